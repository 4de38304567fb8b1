/*
 * Fetches a channel's video search results from the YouTube Data API and lists them, and tapping
 * one opens youtube_player with that video's details. onCreate calls hitAPI, which sends one
 * Volley GET request. The response listener passes the JSON to createList, which parses each entry
 * into a cItem and then calls buildRecycler. Until a response arrives mItemList is null and no
 * adapter is attached, and a failed request only shows a toast. Clicks reach itemClicked through
 * cItemAdapter's OnItemClickListener.
 */
package com.fenlatec.cotwcom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class youtube_channel extends AppCompatActivity {

    private RecyclerView mRecycleView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private Toolbar toolbar;
    private TextView tv_wj_judul;
    private TextView tv_wj_isi;
    SharedPreferences spref;
    private String BASEURL;
    private String curVersionterpilih;
    private String curJSON;

    private ArrayList<cItem> mItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_channel);

        spref = getSharedPreferences("Settingan",MODE_PRIVATE);
        BASEURL = spref.getString("baseURL","");

        // The request runs asynchronously, so onCreate finishes and the toolbar is set up before
        // any list exists.
        hitAPI();

        toolbar = findViewById(R.id.toolbar_youtube_channel);
        toolbar.setTitle("Youtube Channel");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Builds a fresh RequestQueue for this single request and stops it in both callbacks, so its
     * dispatcher threads do not outlive the request. The JSON object with the stored version and
     * the content tag is passed as the request body.
     */
    void hitAPI(){

        String myVersion = spref.getString("Version","0");
        String myContent = "versi";
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        JSONObject object = new JSONObject();
        try {
            object.put("ver", myVersion);
            object.put("content", myContent);
        } catch (JSONException e){
            e.printStackTrace();
        }

        // The query asks for snippet data on up to 25 results, newest first, and appends the key
        // from youtube_config.
        String ChannelURL = "https://www.googleapis.com/youtube/v3/search?part=snippet&channelId=YOUR_CHANNEL_ID&maxResults=25&order=date&eventtype=live&key=" + youtube_config.getApiKey();

        // Volley delivers both callbacks on the main thread, which is why createList can build
        // views directly.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ChannelURL, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                createList(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // On failure createList is never called, so no adapter is attached and the screen
                // shows only this message.
                Toast.makeText(youtube_channel.this, error.getMessage(), Toast.LENGTH_LONG).show();

            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    private void buildRecycler(){
        mRecycleView = findViewById(R.id.recycler_youtube_channel);
        mRecycleView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new cItemAdapter(mItemList);

        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setAdapter(mAdapter);

        ((cItemAdapter) mAdapter).setOnItemClickListener(new cItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                itemClicked(position,"entahlah");
            }
        });
    }

    /**
     * Passes the five strings of the tapped item to youtube_player under intentteks1 to
     * intentteks5. In order, these are the title, the description, the publish time, the video id
     * and the thumbnail URL.
     */
    public void itemClicked(int position, String text) {

        String intentTeks1 = mItemList.get(position).mTeks1;
        String intentTeks2 = mItemList.get(position).mTeks2;
        String intentTeks3 = mItemList.get(position).mTeks3;
        String intentTeks4 = mItemList.get(position).mTeks4;
        String intentTeks5 = mItemList.get(position).mTeks5;

        Bundle basket = new Bundle();
        basket.putString("intentteks1",intentTeks1);
        basket.putString("intentteks2",intentTeks2);
        basket.putString("intentteks3",intentTeks3);
        basket.putString("intentteks4",intentTeks4);
        basket.putString("intentteks5",intentTeks5);

        Intent a = new Intent(this,youtube_player.class);
        a.putExtras(basket);

        startActivity(a);


    }

    /**
     * For each entry, parses items[i].id.videoId plus the snippet's title, description,
     * publishedAt and thumbnails.default.url. A missing key throws JSONException and ends the
     * loop: with three entries where the second lacks id.videoId, the list holds only the first.
     * buildRecycler runs in finally, so the adapter is created whether parsing finished or not,
     * and a response without items gives an empty list.
     */
    private void createList(JSONObject myData){
        mItemList = new ArrayList<>();

        try{
            JSONArray videoItem = myData.getJSONArray("items");
            int loopsize = videoItem.length();
            for(int i = 0; i<loopsize; i++){
                JSONObject dataobj = videoItem.getJSONObject(i);
                JSONObject itemID = dataobj.getJSONObject("id");
                String videoID = itemID.getString("videoId");

                JSONObject mSnippet = dataobj.getJSONObject("snippet");
                String vtitle = mSnippet.getString("title");
                String vdescription = mSnippet.getString("description");
                String vdtpublish = mSnippet.getString("publishedAt");

                JSONObject mThumbnail = mSnippet.getJSONObject("thumbnails");
                JSONObject mThumbnailDefault = mThumbnail.getJSONObject("default");
                String vthumbnailurl = mThumbnailDefault.getString("url");

                // The argument order fixes the meaning of mTeks1 to mTeks5 that the adapter and
                // itemClicked rely on.
                mItemList.add(new cItem(vtitle,vdescription,vdtpublish,videoID,vthumbnailurl));

            }

        }
        catch (JSONException e){
            // malformed data: show whatever was parsed so far
        }
        finally {
            buildRecycler();
        }

    }

    /**
     * Binds cItem rows to card_item_youtube_videos cards. It writes all five strings into text
     * views and loads the thumbnail from its URL.
     */
    public static class cItemAdapter extends RecyclerView.Adapter<cItemAdapter.cItemViewHolder>{
        private ArrayList<cItem> mItemList;
        private OnItemClickListener mListener;

        public interface  OnItemClickListener{
            void onItemClick(int position);
        }

        public void setOnItemClickListener(OnItemClickListener listener){
            mListener = listener;
        }

        public class cItemViewHolder extends RecyclerView.ViewHolder{
            public ImageView mImageView;
            public TextView mTextView1;
            public TextView mTextView2;
            public TextView mTextView3;
            public TextView mTextView4;
            public TextView mTextView5;
            public TextView mPos;
            public CardView cContainer;

            /**
             * The listener is captured when the holder is created, so it must already be set on
             * the adapter; clicks that resolve to NO_POSITION are ignored.
             */
            public cItemViewHolder(final View itemView, final OnItemClickListener listener){
                super(itemView);

                mImageView = itemView.findViewById(R.id.iv_youtube_video_thumbnail);
                mTextView1 = itemView.findViewById(R.id.tv_youtube_channel_title);
                mTextView2 = itemView.findViewById(R.id.tv_youtube_channel_desc);
                mTextView3 = itemView.findViewById(R.id.tv_youtube_channel_DT);
                mTextView4 = itemView.findViewById(R.id.tv_youtube_channel_videoid);
                mTextView5 = itemView.findViewById(R.id.tv_youtube_channel_url);
                cContainer = itemView.findViewById(R.id.youtube_video_container);

                itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if (listener != null){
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
        public cItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_youtube_videos,parent,false);
            return new cItemViewHolder(v, mListener);
        }

        @Override
        public void onBindViewHolder(cItemViewHolder holder, int position){
            cItem currentItem = mItemList.get(position);

            holder.mTextView1.setText(currentItem.mTeks1);
            holder.mTextView2.setText(currentItem.mTeks2);
            holder.mTextView3.setText(currentItem.mTeks3);

            holder.mTextView4.setText(currentItem.mTeks4);
            holder.mTextView5.setText(currentItem.mTeks5);
            // Picasso loads the thumbnail asynchronously into the recycled ImageView, and the
            // launcher image shows while loading and if the load fails. Picasso ties each request
            // to its target view, so a rebind replaces the previous load instead of letting an old
            // image land on a reused card.
            Picasso.get().load(Uri.parse(currentItem.mTeks5)).placeholder(R.mipmap.ic_launcher_foreground).error(R.mipmap.ic_launcher_foreground).into(holder.mImageView);

        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }
    }

    /**
     * Holds the five strings parsed from one search result, in the order the constructor receives
     * them.
     */
    public class cItem{

        private int mImageResource;

        private String mTeks1; //title

        private String mTeks2; //deskripsi

        private String mTeks3; //publishdatetime

        private String mTeks4; //videoID

        private String mTeks5; //default url thumbnail

        public  cItem(String text1, String text2, String text3, String text4, String text5){
            mTeks1 = text1;
            mTeks2 = text2;
            mTeks3 = text3;
            mTeks4 = text4;
            mTeks5 = text5;
        }

        public void dItemClicked(String text){
            mTeks1 = text;
        }

        public String getmTeks1(){
            return mTeks1;
        }

        public String getmTeks2(){
            return mTeks2;
        }

        public String getmTeks3(){
            return mTeks3;
        }

    }


}
