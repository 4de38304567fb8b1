/*
 * Shows the songs stored in the local SQLite song table as a searchable card list, and lets the
 * user refresh that table from a web API. onCreate opens the database and calls createList, which
 * reads every row ordered by title into cItem objects; buildRecycler then hands that list to
 * cItemAdapter. Typing in the SearchView runs the adapter's filter against a snapshot taken when
 * the adapter was built. The download menu item calls downloadSong, whose response handler
 * replaces rows by id and then calls createList again, which builds a new list and a new adapter.
 * Tapping a card sends that item's three texts and image to song_detail in an Intent bundle.
 */
package com.fenlatec.cotwcom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class song_list extends AppCompatActivity {

    private RecyclerView mRecycleView;
    private cItemAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * This is the same list object the adapter displays, because the adapter keeps the reference
     * it is given. Filtering clears and refills it in place, so a position reported by a click
     * indexes the filtered rows the user actually sees.
     */
    private ArrayList<cItem> mItemList;
    private Cursor cursor;
    private DBSet dbSet;
    /**
     * Opened in onCreate and written by downloadSong's response handler. createList opens its own
     * separate handle instead of using this one.
     */
    SQLiteDatabase mdb;
    TextView tvSearch;
    public String BASEURL;

    String curVersion;
    SharedPreferences spref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);

        Toolbar toolbar = findViewById(R.id.toolbar_song_list);
        toolbar.setTitle("Suara Pengharapan");
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above installs the toolbar as the action bar, so
        // getSupportActionBar returns it here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        spref = getSharedPreferences("Settingan", MODE_PRIVATE);
        curVersion = spref.getString("Version", "0");
        BASEURL = "http://203.0.113.10/app/caapi";

        dbSet = new DBSet(this);
        mdb = dbSet.getWritableDatabase();

        // Must run before the search listener is registered, because the listener uses mAdapter,
        // which createList creates through buildRecycler.
        createList();
        SearchView svSearch = findViewById(R.id.tv_sp_search_caption);
        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs asynchronously, and empty text restores the full snapshot.
                // Returning false leaves the SearchView's default handling in place.
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_song_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.menu_item_song_list_download){
            downloadSong();
        }
        return true;
    }

    void downloadSong(){
        RequestQueue requestQueue;
        // Each download creates its own queue, and both callbacks stop it once the single request
        // has finished.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        JSONObject object = new JSONObject();
        try {
            object.put("ver", "");
            object.put("content", "song");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, BASEURL + "/wj.php", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray dataArray;
                        try {
                            // A missing values array throws here and skips the whole loop. A
                            // missing field inside one row is caught by the inner handler, which
                            // shows a toast and moves on to the next row.
                            dataArray = response.getJSONArray("values");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataobj = dataArray.getJSONObject(i);
                                try {
                                    // Deleting before inserting replaces an existing song with the
                                    // same id. For example, if song 7 is already stored, it is
                                    // removed and re-inserted with the downloaded title and lyric,
                                    // so repeated downloads create no duplicates.
                                    String sql = "delete from song where id = ?";
                                    mdb.execSQL(sql, new Object[]{dataobj.getString("id")});
                                    sql = "Insert into song(id,title,lyric,oripage) values (?,?,?,?)";
                                    mdb.execSQL(sql, new Object[]{
                                            dataobj.getString("id"),
                                            dataobj.getString("title"),
                                            dataobj.getString("lyric"),
                                            dataobj.getString("oripage")});
                                }
                                catch (Exception e){
                                    Toast.makeText(song_list.this, e.getMessage(),Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(song_list.this, e.getMessage(),Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        finally {
                            // The finally block runs after success and after a JSON failure alike.
                            // The queue is stopped, the completion toast is shown and the list is
                            // reloaded from the database either way.
                            requestQueue.stop();
                            Toast.makeText(song_list.this, "Download Selesai",Toast.LENGTH_SHORT).show();
                            // createList builds a new list and a new adapter, so search text that
                            // is still in the SearchView is not applied to the reloaded list.
                            createList();
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error nothing has been written, and the list stays as it
                // was.
                requestQueue.stop();
                Toast.makeText(song_list.this, "Download Gagal",Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
        // Shown right away, because the request runs asynchronously and its callbacks arrive later
        // on the main thread.
        Toast.makeText(this, "Proses Download",Toast.LENGTH_SHORT).show();
    }

    private void buildRecycler() {
        mRecycleView = findViewById(R.id.recycler_song);
        mRecycleView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        // The adapter keeps this list as its display list and copies it as the source for
        // filtering.
        mAdapter = new cItemAdapter(mItemList);

        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new cItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                itemClicked(position, "entahlah");
            }
        });
    }

    public void itemClicked(int position, String message) {
        // The position comes from the adapter. Because the adapter shares mItemList, the index
        // still matches the shown item after filtering.
        String mJudul = mItemList.get(position).mTeks1;
        String mIsi = mItemList.get(position).mTeks2;
        String mHal = mItemList.get(position).mTeks3;
        Bundle basket = new Bundle();
        basket.putString("hal", mHal);
        basket.putString("judul", mJudul);
        basket.putString("isi", "<div class=\"flow-text\">"+mIsi+"</div>");
        basket.putInt("image_id",mItemList.get(position).getmImageResource());
        //pass the bundle to a new intent
        Intent intent = new Intent(this, song_detail.class);
        intent.putExtras(basket);
        startActivity(intent);
    }

    private void createList() {
        // A fresh list on every call; an earlier adapter keeps the list it was given.
        mItemList = new ArrayList<>();
        String sqlQuery = "";
        DBSet mydb = new DBSet(this);
        // This local handle belongs to a second helper, which is closed in finally; the field mdb
        // opened in onCreate is left open.
        SQLiteDatabase mdb = mydb.getWritableDatabase();
        try {
            sqlQuery = "Select * from song order by title";
            Cursor cursor = mdb.rawQuery(sqlQuery, null);
            cursor.moveToFirst();
            // Columns 1, 2 and 3 of each row fill the item's three texts in that order; column 0
            // is not read. An empty table produces an empty list and an empty recycler.
            for(int cc = 0;cc<cursor.getCount();cc++) {
                cursor.moveToPosition(cc);
                mItemList.add(new cItem(R.drawable.ic_music_item,
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3)));
            }
            cursor.close();
        }
        catch(Exception e) {
            // Even on this early return the finally block still runs, so the recycler is built
            // from whatever rows were added before the failure, possibly none.
            return;
        }
        finally {
            mydb.close();
            buildRecycler();
        }
    }


    /**
     * Displays mItemList and filters from mItemListFull, a copy taken in the constructor. Changes
     * made later to the caller's list do not reach that copy.
     */
    public static class cItemAdapter extends RecyclerView.Adapter<cItemAdapter.cItemViewHolder> implements Filterable {
        private ArrayList<cItem> mItemList;
        private ArrayList<cItem> mItemListFull;

        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mListener = listener;
        }

        public class cItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImageView;
            public TextView mTextView1;
            public TextView mTextView2;
            public TextView mTextView3;
            public TextView mPos;
            public CardView cContainer;

            /**
             * The click listener is captured when the holder is created. A holder created before
             * setOnItemClickListener carries null and ignores taps.
             */
            public cItemViewHolder(View itemView, final OnItemClickListener listener) {
                super(itemView);
                mImageView = itemView.findViewById(R.id.iv_song_image);
                mTextView1 = itemView.findViewById(R.id.txt_song_title);
                mTextView2 = itemView.findViewById(R.id.txt_song_detail);
                mTextView3 = itemView.findViewById(R.id.txt_song_page);
                cContainer = itemView.findViewById(R.id.song_item_container);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // getAdapterPosition returns NO_POSITION while the item is being
                            // removed or a layout is pending, and such taps are dropped.
                            int position = getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                listener.onItemClick(position);
                            }
                        }
                    }
                });
            }

        }
        public cItemAdapter(ArrayList<cItem> itemList) {
            mItemList = itemList;
            mItemListFull = new ArrayList<>(itemList);
        }

        @NonNull
        @Override
        public cItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_song, parent, false);
            return new cItemViewHolder(v, mListener);
        }

        @Override
        public void onBindViewHolder(@NonNull cItemViewHolder holder, final int position) {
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

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        private Filter mFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<cItem> filteredList = new ArrayList<>();

                if (constraint == null || constraint.length() == 0){
                    filteredList.addAll(mItemListFull);
                } else {
                    // Only the title is searched, case-insensitively, after trimming. For example,
                    // " Grace " becomes "grace" and matches "Amazing Grace".
                    String filterPattern = constraint.toString().toLowerCase().trim();

                    for (cItem item : mItemListFull) {
                        if (item.getmTeks1().toLowerCase().contains(filterPattern)) {
                            filteredList.add(item);
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shared list is refilled in place rather than replaced, so the activity's
                // mItemList follows the filter too.
                mItemList.clear();
                mItemList.addAll((ArrayList) results.values);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * As an inner class, each cItem is created from a song_list instance. Its private fields can
     * be read directly by the activity and the adapter because they all sit inside the same
     * top-level class.
     */
    public class cItem {
        private String mTeks1;
        private String mTeks2;
        private String mTeks3;
        private int mImageResource;

        public cItem(int imageRes, String text1, String text2, String text3) {
            mImageResource = imageRes;
            mTeks1 = text1;
            mTeks2 = text2;
            mTeks3 = text3;
        }

        /**
         * Overwrites the first text, which is also the text the filter searches.
         */
        public void dItemClicked(String text) {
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
    }
}
