/*
 * Lets the user pick which stored content version is current. createList reads every row of the
 * wj_ver table into cItem objects, and buildRecycler shows them through cItemAdapter. A tap on a
 * card reaches itemClicked through the adapter's OnItemClickListener. itemClicked writes the
 * chosen ver value under the "Version" key of the "Settingan" preferences, which is the same key
 * wartajemaat and youtube_channel read when they start, and shows it in the header text.
 * createList must run before buildRecycler, because the adapter keeps the list reference it is
 * given.
 */
package com.fenlatec.cotwcom;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import java.util.ArrayList;
import java.util.Objects;

public class version_control extends AppCompatActivity {

    private RecyclerView mRecycleView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private Toolbar toolbar;

    LinearLayout llCheckUpdate;
    SharedPreferences spref;
    TextView tvVersion;
    /**
     * Mirrors the stored "Version" value; it is "0" until something has been saved, and
     * itemClicked updates it on every pick.
     */
    String curVersion;

    private ArrayList<cItem> mItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_control);

        spref = getSharedPreferences("Settingan",MODE_PRIVATE);
        // The default "0" is used until a version has been picked once.
        curVersion = spref.getString("Version","0");
        tvVersion = findViewById(R.id.tv_version_cur_version);
        tvVersion.setText(curVersion);

        llCheckUpdate = findViewById(R.id.ll_version_toolbar_update);
        llCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(view.getContext(),"Menu Ini belum diimplementasi",Toast.LENGTH_LONG).show();
            }
        });

        toolbar = findViewById(R.id.toolbar_version_control);
        toolbar.setTitle("Arsip Saya");
        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail here with a NullPointerException instead
        // of at a later call; after setSupportActionBar the bar is backed by the toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Order matters: the list must exist before buildRecycler hands it to the adapter, or
        // getItemCount would have no list to size.
        createList();
        buildRecycler();
    }

    private void buildRecycler(){
        mRecycleView = findViewById(R.id.version_control_recycler);
        // Card size does not depend on the content, so the recycler can skip remeasuring itself
        // when items change.
        mRecycleView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        // Holders copy mListener when onCreateViewHolder makes them, so the click listener must be
        // set before holders are created; a listener set after that would not reach existing
        // cards.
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
     * Looks up the tapped item by adapter position; mTeks1 holds the ver column, which is what
     * gets saved, and mTeks2 holds the var_human column, which the toast shows.
     */
    public void itemClicked(int position, String text) {

        String versiTerpilih = mItemList.get(position).mTeks1;

        tvVersion.setText(versiTerpilih);
        curVersion = versiTerpilih;

        SharedPreferences.Editor editor = spref.edit();
        editor.putString("Version",versiTerpilih);
        // commit writes synchronously and returns only after the value is stored, so a screen
        // opened right after this reads the new version.
        editor.commit();

        Toast.makeText(this, "Anda memilih Warta Jemaat versi " + mItemList.get(position).mTeks2 + " ", Toast.LENGTH_LONG).show();

    }

    /**
     * Runs one query and copies each row into a cItem in descending ver order. An empty table
     * gives an empty list and an empty screen. The cursor and the helper are closed before
     * returning, so the items keep only the strings copied out of them.
     */
    private void createList(){
        mItemList = new ArrayList<>();

        DBSet mydb = new DBSet(this);
        SQLiteDatabase dbHelper = mydb.getWritableDatabase();
        Cursor cVer = dbHelper.rawQuery("Select ver,var_human from wj_ver order by ver desc",null);
        cVer.moveToFirst();
        // getCount bounds the loop and moveToPosition selects each row, so the earlier moveToFirst
        // does not change which rows are read.
        for (int cc = 0; cc<cVer.getCount();cc++){
            cVer.moveToPosition(cc);
            // Column 0 (ver) becomes the title and column 1 (var_human) the detail line; every row
            // gets the same icon.
            mItemList.add(new cItem(R.drawable.ic_png_version,cVer.getString(0),cVer.getString(1)));
        }
        cVer.close();
        mydb.close();

    }

    /**
     * Binds cItem rows to card_item_version cards. It holds the activity's list by reference, so a
     * later change to that list shows only after the adapter is notified.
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
            public TextView mPos;
            public CardView cContainer;

            /**
             * The listener is captured once here. Each click resolves the current adapter
             * position, and NO_POSITION, which is reported while an item is being removed or the
             * data is changing, is ignored.
             */
            public cItemViewHolder(final View itemView, final OnItemClickListener listener){
                super(itemView);

                mImageView = itemView.findViewById(R.id.iv_version_image);
                mTextView1 = itemView.findViewById(R.id.txt_version_title);
                mTextView2 = itemView.findViewById(R.id.txt_version_detail);
                cContainer = itemView.findViewById(R.id.card_item_version_container);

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
                    .inflate(R.layout.card_item_version,parent,false);
            return new cItemViewHolder(v, mListener);
        }

        @Override
        public void onBindViewHolder(cItemViewHolder holder, int position){
            // Both text fields and the icon are overwritten on every bind, so a recycled card
            // never keeps the previous item's values.
            cItem currentItem = mItemList.get(position);

            holder.mImageView.setImageResource(currentItem.getmImageResource());
            holder.mTextView1.setText(currentItem.mTeks1);
            holder.mTextView2.setText(currentItem.mTeks2);
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }
    }

    /**
     * Row model holding an icon resource, the ver value as mTeks1 and the var_human value as
     * mTeks2. As an inner class, each instance is tied to a version_control instance.
     */
    public class cItem{
        private int mImageResource;
        private String mTeks1;

        private String mTeks2;

        public  cItem(int imageResource,String judulVersion,String detailVersion){
            mImageResource = imageResource;
            mTeks1 = judulVersion;
            mTeks2 = detailVersion;
        }

        public void dItemClicked(String text){
            mTeks1 = text;
        }

        public int getmImageResource(){
            return mImageResource;
        }

        public String getmTeks1(){
            return mTeks1;
        }

        public String getmTeks2(){
            return mTeks2;
        }

    }


}
