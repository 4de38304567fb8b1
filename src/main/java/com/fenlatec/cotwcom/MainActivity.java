/*
 * Builds the home screen. On creation it copies a bundled HTML template into the shared
 * preferences file, stores the server base URL, reads the saved bulletin version, fills the sermon
 * card from the local rk table, wires each menu tile to its screen, and then requests today's
 * rhema from the server. The preferences file is shared state: the detail screens read the
 * template back from it, so this onCreate must have run before they can render anything. WJVer and
 * BASEURL are read before LoadRingkasanKhotbah and loadRhemaHariIni use them.
 */
package com.fenlatec.cotwcom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {



    /**
     * Creating the helper here does not open the database; getWritableDatabase opens it later,
     * inside LoadRingkasanKhotbah and createSample.
     */
    DBSet dbSet = new DBSet(this);
    /**
     * Holds the rk query result; LoadRingkasanKhotbah closes it on both the empty path and the
     * found path.
     */
    protected Cursor cursor;
    PubFunc pubfunc = new PubFunc();
    SharedPreferences spref;
    SharedPreferences.Editor editor;
    private TextView tvwasup;
    private ScrollView rv_wasup;
    private TextView tv_jenisform;
    private CardView cvrhema;

    private GridLayout grdMenu;
    private TextView tv_isi;
    private LinearLayout llMenuAddCreateSample, llMenuAddVersionControl, llMenuAddSong, lldoayuk, LLMenuRenungan;
    private LinearLayout llmenuhead, lladditionalmenu, LLSermon, LLMenuWJ, LLEvent;

    private TextView tv_html;
    private TextView tv_rhema_verseadd;
    private TextView tv_rhema_verse_detail;
    private TextView tv_rhema_comment;

    String htmltmp;
    String WJVer;
    String BASEURL;

    /**
     * Keys and file name for the shared preferences. detail_item and detail_item_generic read the
     * same file and the htmlTemplate key, so renaming these changes both sides.
     */
    public static final String htmlTemplate = "htmltemplate";
    public static final String curWJVERSION = "Version" ;
    public static final String baseURL = "baseURL";
    public static final String myPREFERENCES = "Settingan" ;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Setting data HTML tempate ke shared Preferences
        try (InputStream is = getResources().openRawResource(R.raw.htm_template)) {

            // The buffer is sized from available(), so the whole raw resource is expected to fit
            // in one array; new String then decodes it with the platform default charset.
            byte[] buffer = new byte[is.available()];
            while ( is.read(buffer) != -1 );
            htmltmp = new String(buffer);
        } catch ( IOException e ) {
        }

        //setting preference
        spref = getSharedPreferences(myPREFERENCES, Context.MODE_PRIVATE);
        editor = spref.edit();
        // The base URL is overwritten on every launch, so the value read back below equals this
        // one and the fallback default is not reached.
        editor.putString(baseURL, "http://203.0.113.10/app/caapi");
        editor.commit();
        // WJVer stays "0" until a value is saved under the Version key, and it selects which rk
        // row the sermon card shows.
        WJVer = spref.getString(curWJVERSION,"0");
        BASEURL =  spref.getString(baseURL,"http://203.0.113.10/app/caapi"); //dari server
        try {
            SharedPreferences.Editor editor = spref.edit();
            // If reading the raw template failed, htmltmp is still null, and putting null removes
            // the key, so the detail screens fall back to an empty template.
            editor.putString(htmlTemplate, htmltmp); //Template HTML dari lokal
            editor.commit();
        } catch ( Exception e ) {
        }

        /* --------------------------------------------------------------------------------------------------------------- Section Khotbah */
        /* Section Khotbah: Set Data ke TextView*/
        tv_jenisform = findViewById(R.id.txt_dashboard_sermon_windowtext);
        tv_isi = findViewById(R.id.txt_dashboard_sermon_review);
        tv_html = findViewById(R.id.txt_dashboard_sermon_html);

        /* Section Khotbah: Agar terisi data ringkasan khotbah*/
        LoadRingkasanKhotbah();

        /* Tombol Home: Renungan */
        LLMenuRenungan = findViewById(R.id.ll_menu_renungan);
        LLMenuRenungan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent bukaRenungan = new Intent(MainActivity.this, renungan.class);
                startActivity(bukaRenungan);
            }
        });

        /* Tombol Home: Youtube Channel */
        LLEvent = findViewById(R.id.ll_event_calendar);
        LLEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent bukaChannelYoutube = new Intent().setPackage("com.google.android.youtube").setData(Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000"));
                startActivity(bukaChannelYoutube);
            }
        });


        /* Tombol Home: Warta Jemaat */
        LLMenuWJ = findViewById(R.id.ll_menu_wj);
        LLMenuWJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent bukaWJ = new Intent(MainActivity.this, wartajemaat.class);
                startActivity(bukaWJ);
            }
        });

        /* Tombol Home: Khotbah Utama */
        LLSermon = findViewById(R.id.ll_sermon);

        // Opens detail_item with the window title as its toolbar title and the full stored sermon
        // HTML, wrapped in a paragraph, as the body; tv_html holds that HTML only after
        // LoadRingkasanKhotbah found a row.
        LLSermon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                String jenisform = tv_jenisform.getText().toString();
                String isi = tv_html.getText().toString();

                Bundle basket = new Bundle();
                basket.putString("sender", jenisform);
                basket.putString("isi", "<p>"+isi+"</p>");

                Intent a = new Intent(MainActivity.this, detail_item.class);
                a.putExtras(basket);
                startActivity(a);

            }

        });

        /* --------------------------------------------------------------------------------------------------------------- Section Additional Menu */

        //===== Menu Add Create Sample

        llMenuAddCreateSample = findViewById(R.id.ll_menu_additional_create_sample);
        llMenuAddCreateSample.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
               Intent asArcRoom = new Intent(MainActivity.this,server_archives.class);
               startActivity(asArcRoom);

            }
        });
        //===== Menu Add WJ Ver
        llMenuAddVersionControl = findViewById(R.id.ll_menu_additional_wjver);
        llMenuAddVersionControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent bukaVersionControl = new Intent(MainActivity.this, version_control.class);
                startActivity(bukaVersionControl);
            }
        });
        //===== Menu Add Song
        llMenuAddSong = findViewById(R.id.ll_menu_additional_suara_pengharapan);
        llMenuAddSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                Intent bukaSongList = new Intent(MainActivity.this, song_list.class);
                startActivity(bukaSongList);
            }
        });
        //===== Tombol Doa Kita
        lldoayuk = findViewById(R.id.ll_bantuan_doa);
        lldoayuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                Intent bukaPrayer = new Intent(MainActivity.this, prayer.class);
                startActivity(bukaPrayer);
            }
        });

        llmenuhead = findViewById(R.id.ll_menu); //id header
        tvwasup = findViewById(R.id.tv_whatsup);
        rv_wasup = findViewById(R.id.scrollViewwasup);
        grdMenu = findViewById(R.id.grd_menu2);
        // Each block starts shifted away and fully transparent, then slides back to its layout
        // position while fading in; the start delays of 300, 600, 800 and 1000 ms make the blocks
        // appear one after another.
        llmenuhead.setTranslationX(400);
        grdMenu.setTranslationY(400);
        tvwasup.setTranslationY(800);
        rv_wasup.setTranslationY(800);


        llmenuhead.setAlpha(0);
        grdMenu.setAlpha(0);
        tvwasup.setAlpha(0);
        rv_wasup.setAlpha(0);

        llmenuhead.animate().translationX(0).alpha(1).setDuration(800).setStartDelay(300).start();
        grdMenu.animate().translationY(0).alpha(1).setDuration(400).setStartDelay(600).start();
        tvwasup.animate().translationY(0).alpha(1).setDuration(800).setStartDelay(800).start();
        rv_wasup.animate().translationY(0).alpha(1).setDuration(800).setStartDelay(1000).start();


        tv_rhema_verseadd = findViewById(R.id.txt_dashboard_rhema_verse_address);
        tv_rhema_verse_detail = findViewById(R.id.txt_dashboard_rhema_verse);
        tv_rhema_comment = findViewById(R.id.txt_dashboard_rhema_ulasan);
        // Called after the three rhema TextViews are found, because the response listener writes
        // into them, and after BASEURL is set in the preferences step above.
        loadRhemaHariIni();

        cvrhema = findViewById(R.id.cv_rhema);
        // Passes the three rhema texts currently shown, whether they came from the server or are
        // still the layout text, to rhema_visualization under the keys bacaan, ayat and ulasan.
        cvrhema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bukaRhema = new Intent(MainActivity.this,rhema_visualization.class);
                Bundle basket = new Bundle();
                basket.putString("bacaan",(String)tv_rhema_verse_detail.getText());
                basket.putString("ayat",(String)tv_rhema_verseadd.getText());
                basket.putString("ulasan",(String)tv_rhema_comment.getText());
                bukaRhema.putExtras(basket);
                startActivity(bukaRhema);
            }
        });

    }

    /**
     * Sends one POST with a JSON body to the wj.php endpoint under BASEURL and fills the rhema
     * card from the first element of the values array in the reply, reading its verseadd,
     * versedetail and comment fields.
     */
    void loadRhemaHariIni() {

        // A new queue is created for each call and stopped in both callbacks, so its worker
        // threads end once the single request has finished.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        JSONObject parameter = new JSONObject();
        try {
            parameter.put("ver","1536");
            parameter.put("content","rhema");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley runs these listeners on the main thread, so they can set TextView text directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,BASEURL+"/wj.php", parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                                requestQueue.stop();

                                try {
                                    // An empty values array or a missing field throws
                                    // JSONException, which is only logged; fields set before the
                                    // failure keep their new text and the rest stay unchanged.
                                    JSONArray jsonArray = response.getJSONArray("values");
                                    JSONObject dataobj = jsonArray.getJSONObject(0);
                                     tv_rhema_verseadd.setText(dataobj.getString("verseadd"));
                                    tv_rhema_verse_detail.setText(dataobj.getString("versedetail"));
                                    tv_rhema_comment.setText(dataobj.getString("comment"));


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        // Any network or server error, not only a missing connection, shows this
                        // offline notice and leaves the rhema card unchanged.
                        Toast.makeText(MainActivity.this, "Anda tidak terhubung ke Internet, aplikasi akan berjalan offline", Toast.LENGTH_LONG).show();

                    }
                }
        );

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Reads the isi column of the rk row whose ver equals WJVer, then shows the full HTML in
     * tv_html and a plain-text teaser of its blockquote in tv_isi. With no matching row, both
     * views keep their layout text.
     */
    void LoadRingkasanKhotbah() {

        SQLiteDatabase db = dbSet.getWritableDatabase();
        // Column index 3 in the select list is isi; if several rows share one version, only the
        // first returned row is used.
        cursor = db.rawQuery("Select ver,title,subtitle,isi from rk where ver = ?", new String[]{ WJVer });
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        String mHTML = cursor.getString(3);
        cursor.close();
        // The stored HTML must contain both blockquote tags, opening before closing, or
        // extractString throws. The result keeps the opening tag but not the closing one.
        String blokquote = pubfunc.extractString(mHTML, "<blockquote>", "</blockquote>");

        tv_html.setText(mHTML);

        // Worked example: for isi "<p>Intro</p><blockquote>Grace</blockquote>" the extract is
        // "<blockquote>Grace", fromHtml drops the tag, trim removes surrounding whitespace, and
        // tv_isi shows " ... Grace...".
        Spanned result = Html.fromHtml(blokquote);
        String textReview = result.toString();
        tv_isi.setText(" ... " + textReview.trim() + "...");
    }


    /**
     * Loads the dummy_sample raw resource, splits it on the pipe character and runs each piece as
     * one SQL statement on the writable database. A failing statement shows a toast with the error
     * message followed by the statement text, and the loop goes on with the next piece.
     */
    public void createSample() {
        Toast.makeText(this, "Create sample data", Toast.LENGTH_LONG).show();
        try (InputStream is = getResources().openRawResource(R.raw.dummy_sample)) {

            byte[] buffer = new byte[is.available()];
            while ( is.read(buffer) != -1 );
            String sampleData = new String(buffer);
            SQLiteDatabase mdb = dbSet.getWritableDatabase();

            String sql = "";
            StringTokenizer sqlsample = new StringTokenizer(sampleData, "|");
            while ( sqlsample.hasMoreTokens() ) {
                try {

                    sql = sqlsample.nextToken();
                    if ( sql != "" ) {
                        mdb.execSQL(sql);
                    }
                } catch ( Exception e ) {
                    Toast.makeText(this, e.getMessage() + sql, Toast.LENGTH_LONG).show();
                }
            }
        } catch ( IOException e ) {
        }
    }
}
