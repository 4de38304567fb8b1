/*
 * Lists prayer requests fetched from a server and lets the user respond to them. onCreate reads
 * the server base from SharedPreferences, checks connectivity, and either shows the disconnected
 * panel or calls hitAPI. hitAPI posts a JSON body with the stored version and a content type. On
 * success the values array goes to createList, which builds cItem objects and then has
 * buildRecycler attach the adapter. Tapping a card calls itemClicked; the confirm panel it reveals
 * opens prayer_form on yes and hides itself on no.
 */
package com.fenlatec.cotwcom;

import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class prayer extends AppCompatActivity {
    SharedPreferences spref;
    /**
     * Read once in onCreate from the Settingan preferences; hitAPI appends /wj.php to it to form
     * the request URL.
     */
    private String BASEURL;
    private Toolbar toolbar;
    private RecyclerView mRecycleView;
    private cItemAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView tvjawabTidak;
    private TextView tvjawabYa;
    private LinearLayout llbutuhdoa;
    /**
     * Stays null until a response reaches createList; buildRecycler is called only from there, so
     * no adapter exists before that point.
     */
    private ArrayList<cItem> mItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer);
        toolbar = findViewById(R.id.toolbar_prayer);
        toolbar.setTitle("Doa Yuk !");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        spref = getSharedPreferences("Settingan", MODE_PRIVATE);
        BASEURL = spref.getString("baseURL","");
        boolean isConnected;
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Only the state at creation is checked; a connection that fails later is handled by
        // onErrorResponse, which shows the same panel.
        isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        LinearLayout lldisconnected = findViewById(R.id.ll_prayer_disconnected);
        RecyclerView llbawah = findViewById(R.id.prayer_recycler);
        llbutuhdoa = findViewById(R.id.ll_form_pray_konfirm);
        // Starts hidden; only itemClicked makes it visible, and the no option hides it again.
        llbutuhdoa.setVisibility(View.GONE);
        tvjawabTidak = findViewById(R.id.tv_pray_jawab_no);
        tvjawabYa = findViewById(R.id.tv_pray_jawab_yes);
        tvjawabTidak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llbutuhdoa.setVisibility(View.GONE);
            }
        });
        tvjawabYa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts prayer_form on top of this activity, which stays in the back stack with
                // its panel still showing.
                Intent bukaform = new Intent(prayer.this, prayer_form.class);
                startActivity(bukaform);
            }
        });
        // Without a network the list is hidden and no request is sent, so the screen stays on the
        // disconnected panel until the activity is created again.
        if (!isConnected)
        {
            lldisconnected.setVisibility(View.VISIBLE);
            llbawah.setVisibility(View.GONE);
        }
        else
        {
            lldisconnected.setVisibility(View.GONE);
            llbawah.setVisibility(View.VISIBLE);
            hitAPI();
        }
    }

    void hitAPI(){
        // Falls back to "0" when no version has been saved.
        String myVersion = spref.getString("Version","0");
        String myContent = "pray";
        // A fresh queue is made on each call, and both the success and error listeners stop it
        // after its single request.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        String URL = BASEURL + "/wj.php";
        JSONObject object = new JSONObject();
        // Both values are non-null strings, so put does not throw here and the body carries ver
        // and content.
        try {
            object.put("ver",myVersion);
            object.put("content",myContent);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                URL,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // If values is missing or is not an array, the exception is caught
                            // here, so createList and buildRecycler never run and the recycler has
                            // no adapter; finally still stops the queue.
                            try{
                                JSONArray dataArray = response.getJSONArray("values");
                                createList(dataArray);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }finally {
                            requestQueue.stop();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // A failed request gets the same treatment as having no network at start: the
                // disconnected panel shows and the list is hidden.
                findViewById(R.id.ll_prayer_disconnected).setVisibility(View.VISIBLE);
                findViewById(R.id.prayer_recycler).setVisibility(View.GONE);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * One request card: a drawable id and three strings bound to tv_pray_detail, tv_pray_name and
     * tv_pray_alamat, in that order.
     */
    public class cItem{
        private int mImageResource;
        private String mTeks1;
        private String mTeks2;
        private String mTeks3;

        public cItem(int imageResource, String text1, String text2, String text3) {
            mImageResource = imageResource;
            mTeks1 = text1;
            mTeks2 = text2;
            mTeks3 = text3;
        }

        public void dItemClicked(String text)
        {
            mTeks1 = text;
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
        public String getmTeks3() {
            return mTeks3;
        }
    }
    private void buildRecycler(){
        mRecycleView = findViewById(R.id.prayer_recycler);
        mRecycleView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new cItemAdapter(mItemList);
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setAdapter(mAdapter);
        // Holders take mListener when they are created, so a holder created before this call would
        // keep a null listener and ignore taps.
        mAdapter.setOnItemClickListener(new cItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                itemClicked(position, "entahlah");
            }
        });
    }

    /**
     * Shows the same thank-you toast for every card; position and text do not change it. Then the
     * confirm panel asks whether the user wants to send a prayer request of their own.
     */
    public void itemClicked(int position, String text){
        Toast.makeText(this, "Terima kasih sudah memohonkan doa ini", Toast.LENGTH_LONG).show();
        llbutuhdoa.setVisibility(View.VISIBLE);
    }

    /**
     * Every array element needs isipermohonan, nama and alamat keys. A JSONException ends the loop
     * but keeps the items already added, and finally still builds the recycler; with three
     * elements where the second lacks nama, only the first card appears.
     */
    private void createList(JSONArray myData){
        mItemList = new ArrayList<>();
        try {
            for (int i = 0; i < myData.length(); i++){
                JSONObject dataobj = myData.getJSONObject(i);
                mItemList.add(new cItem(R.drawable.ic_speaker_notes, dataobj.getString("isipermohonan"),
                        dataobj.getString("nama"), dataobj.getString("alamat")));
            }
        }catch (JSONException e){

        }finally {
            // Runs after every parse, so each response builds a fresh list and a fresh adapter
            // instead of updating the old ones.
            buildRecycler();
        }

    }

    /**
     * Static, so it holds no activity reference; it renders the list it was given and reads cItem
     * fields directly.
     */
    public static class cItemAdapter extends RecyclerView.Adapter<cItemAdapter.cItemViewHolder>{
        private ArrayList<cItem> mItemList;
        private OnItemClickListener mListener;

        public interface OnItemClickListener{
            void onItemClick(int position);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mListener = listener;
        }

        public class cItemViewHolder extends RecyclerView.ViewHolder{
            public ImageView mImageView;
            public TextView mTextView1;
            public TextView mTextView2;
            public TextView mTextView3;
            public CardView cContainer;

            public cItemViewHolder(View itemView, final OnItemClickListener listener )
            {
                super(itemView);
                mImageView = itemView.findViewById(R.id.iv_prayer_image);
                mTextView1 = itemView.findViewById(R.id.tv_pray_detail);
                mTextView2 = itemView.findViewById(R.id.tv_pray_name);
                mTextView3 = itemView.findViewById(R.id.tv_pray_alamat);
                cContainer = itemView.findViewById(R.id.card_item_pray_container);
                // The position is read when the tap happens, so a recycled holder reports its
                // current row; NO_POSITION during removal or before layout is ignored.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            int position = getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION){
                                listener.onItemClick(position);
                            }
                        }
                    }
                });
            }
        }

        public cItemAdapter(ArrayList<cItem> itemList){
            mItemList = itemList;
        }

        @Override
        public cItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_prayer,parent,false);
            return new cItemViewHolder(v, mListener);
        }

        @Override
        public void onBindViewHolder(cItemViewHolder holder, int position) {
            // The adapter holds the caller's list without copying it, so any change to that list
            // must be followed by an adapter notification before the next bind.
            cItem currentItem = mItemList.get(position);
            holder.mImageView.setImageResource(currentItem.getmImageResource());
            holder.mTextView1.setText(currentItem.mTeks1);
            holder.mTextView2.setText(currentItem.mTeks2);
            holder.mTextView3.setText(currentItem.mTeks3);
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }
    }
}
