/*
 * Lists archive versions published by a server and copies a chosen version's content into local
 * SQLite tables. On start it checks connectivity; when online it POSTs to BASEURL + "/wj.php" with
 * content "versi" and fills a RecyclerView from the reply's "values" array. Tapping a row stores
 * that row's version and JSON in fields. The download button writes the version row into wj_ver,
 * then runs three requests in a chain: khotbah into rk, then warta_jemaat into wj, then renungan
 * into rh. Each request gets its own Volley queue, stopped once its reply arrives, and all writes
 * go through the one database handle opened in onCreate.
 */
package com.fenlatec.cotwcom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class server_archives extends AppCompatActivity {

    private RecyclerView mRecycleView;
    /**
     * Built anew by each buildRecycler call, wrapping the same list object as mItemList.
     */
    private cItemAdapter mAdapter;

    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Null until createList runs; after that, row positions in the adapter index straight into
     * this list.
     */
    private ArrayList<cItem> mItemList;
    private Toolbar toolbar;
    private DBSet dbSet;
    /**
     * Writable handle opened once in onCreate and shared by every download callback and by
     * downloadArsipTerpilih.
     */
    SQLiteDatabase mdb;
    SharedPreferences spref;
    /**
     * Read once from the "baseURL" preference with an empty default; every request appends
     * "/wj.php" to it.
     */
    private String BASEURL;
    private LinearLayout btnDownload;
    private TextView tv_arsipterpilih;
    /**
     * Both stay null until a row is tapped: curVersionterpilih is the row's "ver" string sent by
     * the three content requests, and curJSON is the whole row object as text, parsed again by
     * downloadArsipTerpilih.
     */
    private String curVersionterpilih,curJSON;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_archives);


        spref = getSharedPreferences("Settingan", MODE_PRIVATE);
        BASEURL = spref.getString("baseURL", "");

        tv_arsipterpilih = findViewById(R.id.tv_archives_selected);
        // Cleared so no version shows as selected until itemClicked sets it.
        tv_arsipterpilih.setText("");

        btnDownload = findViewById(R.id.ll_button_archives_download);
        btnDownload.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Starts the whole download chain; while no row has been tapped, curJSON is null
                // and this returns at once.
                downloadArsipTerpilih();
            }
        });

        toolbar = findViewById(R.id.toolbar_archives_control);
        toolbar.setTitle("Arsip Server");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        dbSet = new DBSet(this);
        // Opened before any request is sent, so mdb is ready by the time a download callback
        // writes to it.
        mdb = dbSet.getWritableDatabase();

        /** memeriksa network status */
        boolean isConnected;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as offline; a network that is still connecting counts as
        // online.
        isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        final LinearLayout lldisconnected = findViewById(R.id.ll_disconnected);
        ConstraintLayout llbawah = findViewById(R.id.contraint_archives);
        TextView tvnote = findViewById(R.id.tv_archives_note);
        RecyclerView rv = findViewById(R.id.archives_recycler);

        // Offline, only the disconnected panel is shown and no request is sent, so createList
        // never runs and mItemList stays null.
        if (!isConnected) {
            lldisconnected.setVisibility(View.VISIBLE);
            llbawah.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
            tvnote.setVisibility(View.GONE);
        } else {
            lldisconnected.setVisibility(View.GONE);
            llbawah.setVisibility(View.VISIBLE);
            tvnote.setVisibility(View.VISIBLE);
            rv.setVisibility(View.VISIBLE);
            hitAPI();
        }
    }

    /**
     * Asks the server for the list of archive versions, sending {"ver": stored "Version"
     * preference or "0", "content": "versi"}. On success the "values" array goes to createList. A
     * reply without "values" shows the exception message in a toast and builds no list. A network
     * error shows the Volley error message instead.
     */
    @SuppressLint("ShowToast")
    @SuppressWarnings("unchecked")
    void hitAPI(){


        String myVersion = spref.getString("Version", "0");
        String myContent = "versi";

        /** Create Queue */
        RequestQueue requestQueue;
        // A fresh queue per call; since it is stopped in both callbacks, it only ever carries this
        // one request.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        /** Create JSON Objects */
        JSONObject object = new JSONObject();
        try {
            object.put("ver", myVersion);
            object.put("content", myContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JsonObjectRequest sends the object as the POST body and hands the parsed reply to the
        // listeners, which Volley calls on the main thread.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,BASEURL+"/wj.php",object,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            JSONArray dataArray  = response.getJSONArray("values");

                            createList(dataArray);

                        }
                        catch (JSONException e){
                            Toast.makeText(server_archives.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        finally {
                            // In finally, so the queue stops whether or not the reply could be
                            // parsed.
                            requestQueue.stop();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Toast.makeText(server_archives.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });


        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Runs from createList's finally block, so the list is shown even when parsing stopped
     * partway. Each call replaces the adapter with a new one over mItemList.
     */
    private void buildRecycler(){
        mRecycleView = findViewById(R.id.archives_recycler);
        // Tells RecyclerView that its own size does not depend on the adapter's contents.
        mRecycleView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new cItemAdapter(mItemList);

        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setAdapter(mAdapter);

        // Set right after setAdapter, before the RecyclerView has laid out and created any view
        // holders, so every holder receives this listener.
        mAdapter.setOnItemClickListener(new cItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                itemClicked(position, "entahlah");
            }
        });
    }

    /**
     * Shows the tapped row's version and keeps its version string and full JSON for the download.
     * For example, tapping row 0 built from {"ver":"5","var_human":"..."} sets the label and
     * curVersionterpilih to "5" and curJSON to that object's text.
     */
    public void itemClicked(int position, String teks) {
        tv_arsipterpilih.setText(mItemList.get(position).mTeks1);
        curVersionterpilih = mItemList.get(position).mTeks1;
        curJSON = mItemList.get(position).mTeks3;
    }

    /**
     * Turns each element of the reply array into a cItem: text 1 is "ver", text 2 is "var_human"
     * and text 3 is the element re-serialized with toString. An empty array gives an empty list.
     */
    private void createList(JSONArray myData){
        mItemList = new ArrayList<>();
        try{
            for (int i=0; i<myData.length(); i++) {
                JSONObject dataobj = myData.getJSONObject(i);
                mItemList.add(new cItem(R.drawable.ic_png_version,
                        dataobj.getString("ver"),
                        dataobj.getString("var_human"),dataobj.toString()));
            }
        }
        catch (JSONException e){
            Toast.makeText(server_archives.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        finally {
            buildRecycler();
        }
    }

    /**
     * One list row: an icon resource plus three strings. Only the third, the row's JSON text, is
     * read back later, by downloadArsipTerpilih through curJSON.
     */
    public class cItem {

        private int mImageResource;
        private String mTeks1;
        private String mTeks2;
        private String mTeks3;

        public void dItemClicked(String teks) {
            mTeks1 = teks;
        }

        public cItem(int imageResource, String teks1, String teks2, String teks3) {
            mImageResource = imageResource;
            mTeks1 = teks1;
            mTeks2 = teks2;
            mTeks3 = teks3;
        }

        public int getmImageResource() {
            return mImageResource;
        }

        public String getmTeks1() {
            return mTeks1;
        }

        public String getmTeks2() {
            return mTeks2;
        }

        public String getmTeks3() { return mTeks3; }
    }

    /**
     * Keeps a reference to the list it is given rather than a copy, so it always reads the
     * activity's current mItemList.
     */
    public static class cItemAdapter extends RecyclerView.Adapter<cItemAdapter.cItemViewHolder> {
        private ArrayList<cItem> mItemList;
        private OnItemClickListener mListener;
        public interface OnItemClickListener{
            void onItemClick(int position);
        }
        /**
         * The listener is read in onCreateViewHolder, so holders created before this call keep a
         * null listener and ignore taps.
         */
        public void setOnItemClickListener(OnItemClickListener listener){
            mListener = listener;
        }

        public cItemAdapter(ArrayList<cItem> itemList) {
            mItemList = itemList;
        }



        public class cItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImageView;
            public TextView mTextView1;
            public TextView mTextView2;
            public TextView mTextView3;
            public CardView cContainer;

            /**
             * The listener is captured per holder at creation time; a later setOnItemClickListener
             * does not reach existing holders.
             */
            public cItemViewHolder(View itemView , final OnItemClickListener listener) {
                super(itemView);
                mImageView = itemView.findViewById(R.id.iv_version_image);
                mTextView1 = itemView.findViewById(R.id.txt_version_title);
                mTextView2 = itemView.findViewById(R.id.txt_version_detail);
                mTextView3 = itemView.findViewById(R.id.txt_version_json);
                cContainer = itemView.findViewById(R.id.card_item_version_container);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            int position = getAdapterPosition();
                            // getAdapterPosition returns NO_POSITION while the item is being
                            // removed or the data is being rebound; such taps are dropped so
                            // itemClicked never indexes with it.
                            if (position != RecyclerView.NO_POSITION){
                                listener.onItemClick(position);
                            }
                        }
                    }
                });

            }
        }

        @NonNull
        @Override
        public cItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_version, parent, false);
            // Inflated without attaching to parent; RecyclerView attaches the view itself.
            return new cItemViewHolder(v,mListener);
        }

        @Override
        public void onBindViewHolder(@NonNull cItemViewHolder holder, int position) {
            cItem currentItem = mItemList.get(position);

            holder.mImageView.setImageResource(currentItem.getmImageResource());
            holder.mTextView1.setText(currentItem.mTeks1);
            holder.mTextView2.setText(currentItem.mTeks2);
            // The third text view shows the raw JSON string of the row.
            holder.mTextView3.setText(currentItem.mTeks3);

        }

        @Override
        public int getItemCount() {
            // The list is never null here, because an adapter is only built after createList has
            // assigned a new list.
            return mItemList.size();
        }
    }

    /**
     * Last stage of the chain: requests "renungan" for the selected version and writes each
     * returned row into rh. This is the only stage that reports success. If a row lacks a key, the
     * rows written before it stay and "Download Gagal" is shown.
     */
    @SuppressLint("ShowToast")
    @SuppressWarnings("unchecked")
    void downloadContent_Renungan() {


        String myVersion = curVersionterpilih;
        String myContent = "renungan";

        /** Create Queue */
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        /** Create JSON Objects */
        JSONObject object = new JSONObject();
        try {
            object.put("ver", myVersion);
            object.put("content", myContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,BASEURL+"/wj.php",object,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            JSONArray dataArray  = response.getJSONArray("values");

                            for (int i=0; i<dataArray.length(); i++) {

                                JSONObject dataobj = dataArray.getJSONObject(i);
                                // Deleting by id before inserting keeps one row per id, so
                                // downloading the same archive twice replaces rows instead of
                                // adding copies.
                                String sql = "delete from rh where id = ?";
                                mdb.execSQL(sql, new Object[]{dataobj.getString("id")});

                                sql =  "Insert into rh (id,ver,dt,title,subtitle,isi) values (?,?,?,?,?,?)";
                                mdb.execSQL(sql, new Object[]{
                                        dataobj.getString("id"),
                                        dataobj.getString("ver"),
                                        dataobj.getString("dt"),
                                        dataobj.getString("title"),
                                        dataobj.getString("subtitle"),
                                        dataobj.getString("isi")});

                            }
                            // Reached only after every row of every stage has been written, as
                            // each earlier stage starts the next one only on full success.
                            Toast.makeText(server_archives.this , "Download Selesai", Toast.LENGTH_LONG).show();
                        }
                        catch (JSONException e){
                            Toast.makeText(server_archives.this, "Download Gagal", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        finally {
                            requestQueue.stop();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Toast.makeText(server_archives.this, "Download Gagal", Toast.LENGTH_LONG).show();
                    }
                });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Middle stage of the chain: requests "warta_jemaat" for the selected version and replaces
     * rows in wj by id, with the columns id, ver, title and isi.
     */
    @SuppressLint("ShowToast")
    @SuppressWarnings("unchecked")
    void downloadContent_WJ() {


        String myVersion = curVersionterpilih;
        String myContent = "warta_jemaat";

        /** Create Queue */
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        /** Create JSON Objects */
        JSONObject object = new JSONObject();
        try {
            object.put("ver", myVersion);
            object.put("content", myContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,BASEURL+"/wj.php",object,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            JSONArray dataArray  = response.getJSONArray("values");

                            for (int i=0; i<dataArray.length(); i++) {

                                JSONObject dataobj = dataArray.getJSONObject(i);
                                String sql = "delete from wj where id = ?";
                                mdb.execSQL(sql, new Object[]{dataobj.getString("id")});

                                sql =  "Insert into wj (id,ver,title,isi) values (?,?,?,?)";
                                mdb.execSQL(sql, new Object[]{
                                        dataobj.getString("id"),
                                        dataobj.getString("ver"),
                                        dataobj.getString("title"),
                                        dataobj.getString("isi")});
                            }
                            // Called inside the try, so renungan is requested only when every wj
                            // row was written; a parse failure ends the chain here.
                            downloadContent_Renungan();
                        }
                        catch (JSONException e){
                            Toast.makeText(server_archives.this, "Download Gagal", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        finally {
                            // Stopping this queue does not touch the next stage's request, which
                            // was put on its own new queue.
                            requestQueue.stop();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Toast.makeText(server_archives.this, "Download Gagal", Toast.LENGTH_LONG).show();
                    }
                });

        requestQueue.add(jsonObjectRequest);
    }
    /**
     * First stage of the chain: requests "khotbah" for the selected version and replaces rows in
     * rk by id, then moves on to warta_jemaat.
     */
    @SuppressLint("ShowToast")
    @SuppressWarnings("unchecked")
    void downloadContent_Khotbah() {


        String myVersion = curVersionterpilih;
        String myContent = "khotbah";

        /** Create Queue */
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        /** Create JSON Objects */
        JSONObject object = new JSONObject();
        try {
            object.put("ver", myVersion);
            object.put("content", myContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,BASEURL+"/wj.php",object,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            JSONArray dataArray  = response.getJSONArray("values");

                            for (int i=0; i<dataArray.length(); i++) {

                                JSONObject dataobj = dataArray.getJSONObject(i);
                                String sql = "delete from rk where id = ?";
                                mdb.execSQL(sql, new Object[]{dataobj.getString("id")});

                                sql =  "Insert into rk(id,ver,title,subtitle,isi) values (?,?,?,?,?)";
                                mdb.execSQL(sql, new Object[]{
                                        dataobj.getString("id"),
                                        dataobj.getString("ver"),
                                        dataobj.getString("title"),
                                        dataobj.getString("subtitle"),
                                        dataobj.getString("isi")});
                            }
                            // Starts the next stage only after the loop has finished without a
                            // JSONException.
                            downloadContent_WJ();
                        }
                        catch (JSONException e){
                            Toast.makeText(server_archives.this, "Download Gagal", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        finally {
                            requestQueue.stop();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Toast.makeText(server_archives.this, "Download Gagal", Toast.LENGTH_LONG).show();
                    }
                });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Entry point of the download. Re-parses the tapped row's JSON, replaces its wj_ver row keyed
     * by "ver", then starts the content chain. Without a tapped row it does nothing.
     */
    void downloadArsipTerpilih() {
        if (curJSON == null) {
            return;
        }
        try {
            JSONObject dataobj = new JSONObject(curJSON);
            String sql = "delete from wj_ver where ver = ?";
            // Delete then insert on ver, so choosing the same version again leaves a single wj_ver
            // row.
            mdb.execSQL(sql, new Object[]{dataobj.getString("ver")});
            sql =  "Insert into wj_ver(ver,var_human) values (?,?)";
            mdb.execSQL(sql, new Object[]{
                    dataobj.getString("ver"),
                    dataobj.getString("var_human")});
        }
        catch (JSONException e){

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        finally {
            // In finally, so the content chain starts even when the version row could not be
            // parsed or written.
            downloadContent_Khotbah();
        }
    }
}
