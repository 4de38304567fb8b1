/*
 * Shows an animated start screen, then updates the local database's content from the API before
 * handing over to MainActivity. onCreate saves the base address in the Settingan preferences,
 * reads the newest row of the wj_ver table and checks connectivity; with no network it goes
 * straight to MainActivity. Otherwise downloadVersion or cekVersion fetches version data, and each
 * success handler starts the next download in turn: khotbah content into rk, then warta_jemaat
 * into wj, then renungan into rh, then MainActivity. A request error stops the chain and opens
 * MainActivity, and the get-started text opens it at any time. All handlers share the writable mdb
 * handle and the preferences editor.
 */
package com.fenlatec.cotwcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class splash extends Activity {
    ImageView ivLogo;
    TextView tvTitle, tvSubtitle, tvBtn, tvsalam, tvstatus;

    private Cursor cursor;
    private DBSet dbSet;
    SQLiteDatabase mdb;
    /**
     * Also written to the preferences under baseURL. Every request path is appended to it.
     */
    public String BASEURL;

    String curVersion;
    SharedPreferences spref;
    /**
     * Shared by onCreate and the response handlers. Each put is followed by commit, which writes
     * synchronously, so a download started right afterwards reads the new Version.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        BASEURL = "http://203.0.113.10/app/caapi";

        spref = getSharedPreferences("Settingan", MODE_PRIVATE);
        curVersion = spref.getString("Version", "0");
        editor = spref.edit();
        editor.putString("baseURL", BASEURL);
        editor.commit();



        dbSet = new DBSet(this);
        mdb = dbSet.getWritableDatabase();

        ivLogo = findViewById(R.id.iv_splash);
        tvTitle = findViewById(R.id.tv_splash_title);
        tvSubtitle = findViewById(R.id.tv_splash_subtitle);
        tvBtn = findViewById(R.id.tv_splash_getstarted);
        tvsalam = findViewById(R.id.tv_splash_welcome);
        tvstatus = findViewById(R.id.tv_splash_status);
        // The four texts start 400 px to the right and fully transparent. Each animation slides
        // one in over 800 ms, with start delays stepping by 200 ms from 200 to 1000, so the logo,
        // title, subtitle, welcome text and button appear one after another.
        tvTitle.setTranslationX(+400f);
        tvSubtitle.setTranslationX(+400f);
        tvsalam.setTranslationX(+400f);
        tvBtn.setTranslationX(+400f);

        tvTitle.setAlpha(0f);
        tvSubtitle.setAlpha(0f);
        tvsalam.setAlpha(0f);
        tvBtn.setAlpha(0f);

        ivLogo.animate().translationX(0f).alpha(1f).setDuration(800).setStartDelay(200).start();
        tvTitle.animate().translationX(0f).alpha(1f).setDuration(800).setStartDelay(400).start();
        tvSubtitle.animate().translationX(0f).alpha(1f).setDuration(800).setStartDelay(600).start();
        tvsalam.animate().translationX(0f).alpha(1f).setDuration(800).setStartDelay(800).start();
        tvBtn.animate().translationX(0f).alpha(1f).setDuration(800).setStartDelay(1000).start();

        // The status text is pushed far below the screen and hidden. Only the downloadVersion
        // branch slides it into view, after 2000 ms.
        tvstatus.setTranslationY(3400f);
        tvstatus.setAlpha(0f);

        String mylastVersion = "0";
        try {
            // With rows sorted by ver, moveToLast reaches the highest one, and column 1 of that
            // row is read. On an empty table getString throws, and mylastVersion stays "0".
            cursor = mdb.rawQuery("Select * from wj_ver order by ver", null);
            cursor.moveToLast();
            mylastVersion = cursor.getString(1);
        }
        catch (Exception ex){
            // no stored version yet, keep "0"
        }
        finally {
            cursor.close();
        }

        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            isConnected = true;
        }
        if(!isConnected) {
            // Offline, every download is skipped and the app opens on the content already stored.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // A stored version newer than the stored archives: downloadVersion fetches the versions and
        // that content. Otherwise cekVersion asks the API for the newest version and downloads it.
        if(Integer.parseInt(mylastVersion) < Integer.parseInt(spref.getString("Version", "0"))){
            // Only this branch reveals the status text while the downloads run.
            tvstatus.animate().translationY(0f).alpha(1f).setDuration(800).setStartDelay(2000).start();
            downloadVersion();
        }
        else {
            cekVersion();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }

        // Tapping opens MainActivity without waiting for any download in progress.
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(splash.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Fetches the newest version record, stores it, then starts the content chain. The request
     * sends the fixed ver value shown together with the content value versi.
     */
    void cekVersion() {
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        JSONObject object = new JSONObject();
        try {
            object.put("ver", "1536");
            object.put("content", "versi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, BASEURL + "/wj.php", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject dataobj;
                            // Only the first element is read. An empty or missing values array
                            // throws, the JSON handler catches it, and the finally block still
                            // continues the chain with whatever Version is already stored.
                            dataobj = response.getJSONArray("values").getJSONObject(0);

                            // Version is committed first, so the content downloads that follow
                            // request this new version.
                            editor.putString("Version", dataobj.getString("ver"));
                            editor.commit();
                            // Delete-then-insert keeps a single wj_ver row per ver value.
                            String sql = "delete from wj_ver where ver = ?";
                            mdb.execSQL(sql, new Object[]{dataobj.getString("ver")});

                            sql = "Insert into wj_ver(ver,var_human) values (?,?)";
                            mdb.execSQL(sql, new Object[]{
                                    dataobj.getString("ver"),
                                    dataobj.getString("var_human")});
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            requestQueue.stop();
                            // Runs from finally, so the content chain starts whether or not
                            // parsing succeeded.
                            downloadContent_Khotbah();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // A failed version request skips every content download.
                startActivity(new Intent(splash.this, MainActivity.class));
                finish();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The last step of the chain. It stores renungan rows in rh and then always opens
     * MainActivity, on success, on a parse failure and on a request error alike.
     */
    void downloadContent_Renungan(){
        // The ver sent is whatever Version the earlier version step committed, read at call time.
        String myVersion = spref.getString("Version", "0");
        String myContent = "renungan";
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        JSONObject object = new JSONObject();
        try {
            object.put("ver", myVersion);
            object.put("content", myContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, BASEURL + "/wj.php", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray dataArray;
                        try {
                            dataArray = response.getJSONArray("values");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataobj = dataArray.getJSONObject(i);

                                // Each row with a downloaded id replaces any stored row with that
                                // id. A missing field throws out of the loop; rows written before
                                // it stay, because each execSQL here takes effect on its own.
                                String sql = "delete from rh where id = ?";
                                mdb.execSQL(sql, new Object[]{dataobj.getString("id")});

                                sql = "Insert into rh (id,ver,dt,title,subtitle,isi) values (?,?,?,?,?,?)";
                                mdb.execSQL(sql, new Object[]{
                                        dataobj.getString("id"),
                                        dataobj.getString("ver"),
                                        dataobj.getString("dt"),
                                        dataobj.getString("title"),
                                        dataobj.getString("subtitle"),
                                        dataobj.getString("isi")});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            requestQueue.stop();
                            startActivity(new Intent(splash.this, MainActivity.class));
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                startActivity(new Intent(splash.this, MainActivity.class));
                finish();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The middle step: it stores warta_jemaat rows in wj, keyed by id, and then hands over to
     * downloadContent_Renungan.
     */
    void downloadContent_WJ(){
        String myVersion = spref.getString("Version", "0");
        String myContent = "warta_jemaat";
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        JSONObject object = new JSONObject();
        try {
            object.put("ver", myVersion);
            object.put("content", myContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, BASEURL + "/wj.php", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray dataArray;
                        try {
                            dataArray = response.getJSONArray("values");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataobj = dataArray.getJSONObject(i);

                                String sql = "delete from wj where id = ?";
                                mdb.execSQL(sql, new Object[]{dataobj.getString("id")});
                                sql = "Insert into wj (id,ver,title,isi) values (?,?,?,?)";
                                mdb.execSQL(sql, new Object[]{
                                        dataobj.getString("id"),
                                        dataobj.getString("ver"),
                                        dataobj.getString("title"),
                                        dataobj.getString("isi")});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            requestQueue.stop();
                            // Called from finally, so a parse failure still moves on to the next
                            // content type; only a request error ends the chain.
                            downloadContent_Renungan();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                startActivity(new Intent(splash.this, MainActivity.class));
                finish();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The first content step after the version check. It stores khotbah rows in rk, keyed by id,
     * then continues with downloadContent_WJ.
     */
    void downloadContent_Khotbah(){
        String myVersion = spref.getString("Version", "0");
        String myContent = "khotbah";
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        JSONObject object = new JSONObject();
        try {
            object.put("ver", myVersion);
            object.put("content", myContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, BASEURL + "/wj.php", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray dataArray;
                        try {
                            dataArray = response.getJSONArray("values");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataobj = dataArray.getJSONObject(i);

                                String sql = "delete from rk where id = ?";
                                mdb.execSQL(sql, new Object[]{dataobj.getString("id")});
                                sql = "Insert into rk(id,ver,title,subtitle,isi) values (?,?,?,?,?)";
                                mdb.execSQL(sql, new Object[]{
                                        dataobj.getString("id"),
                                        dataobj.getString("ver"),
                                        dataobj.getString("title"),
                                        dataobj.getString("subtitle"),
                                        dataobj.getString("isi")});
                            }
                        } catch(JSONException e){
                            e.printStackTrace();
                        }finally {
                            requestQueue.stop();

                            // A parse failure here still continues the chain, just as in the other
                            // steps.
                            downloadContent_WJ();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                startActivity(new Intent(splash.this, MainActivity.class));
                finish();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Unlike cekVersion, this stores every version record the response lists, then starts the same
     * content chain with downloadContent_Khotbah.
     */
    void downloadVersion() {
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        JSONObject object = new JSONObject();
        try {
            object.put("ver", "1536");
            object.put("content", "versi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, BASEURL + "/wj.php", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray dataArray;
                        try {
                            dataArray = response.getJSONArray("values");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataobj = dataArray.getJSONObject(i);

                                String sql = "delete from wj_ver where ver = ?";
                                mdb.execSQL(sql, new Object[]{dataobj.getString("ver")});
                                sql = "Insert into wj_ver(ver,var_human) values (?,?)";
                                mdb.execSQL(sql, new Object[]{
                                        dataobj.getString("ver"),
                                        dataobj.getString("var_human")});

                                // Always the first element's ver, written again on each pass. For
                                // example, values [{ver 9}, {ver 8}] stores both rows and leaves
                                // Version at "9". With an empty array the loop body never runs,
                                // and Version is unchanged.
                                editor.putString("Version", dataArray.getJSONObject(0).getString("ver"));
                                editor.commit();
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        } finally{
                            requestQueue.stop();
                            // Runs from finally, so the content chain starts even if the version
                            // response could not be parsed.
                            downloadContent_Khotbah();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                startActivity(new Intent(splash.this, MainActivity.class));
                finish();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
}
