/*
 * Lists the entries of the currently selected version and opens one in a detail screen. onCreate
 * reads the "Version" value that version_control saves, createList loads the wj rows with that
 * ver, and buildRecycler shows them through cItemAdapter. A tap goes through the adapter's
 * OnItemClickListener to itemClicked, which packs the entry into a Bundle and starts
 * detail_item_generic. Each cItem keeps both the stored HTML and a plain-text copy: the card shows
 * the plain text and the detail screen gets the HTML.
 */
package com.fenlatec.cotwcom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class wartajemaat extends AppCompatActivity {

    private RecyclerView mRecycleView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private Toolbar toolbar;
    private TextView tv_wj_judul;
    private TextView tv_wj_isi;
    SharedPreferences spref;

    private String wjVer = "";
    private static String myTemplate;

    private ArrayList<cItem> mItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wartajemaat);

        spref = getSharedPreferences("Settingan",MODE_PRIVATE);
        // With no saved version the value is "0", and the query then matches only rows whose ver
        // is "0".
        wjVer = spref.getString("Version","0");
        myTemplate = spref.getString("htmltemplate","");

        // createList needs wjVer to be read already, and it must run before buildRecycler, which
        // hands the list to the adapter.
        createList();
        buildRecycler();

        toolbar = findViewById(R.id.toolbar_wjList);
        toolbar.setTitle("COTW News");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void buildRecycler(){
        mRecycleView = findViewById(R.id.wj_recycler);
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
     * Sends the title, the HTML body wrapped in a paragraph tag and the card's icon id to the
     * detail screen. For a body "Hello", the detail screen gets "<p>Hello</p>".
     */
    public void itemClicked(int position, String text) {

        String artTittle = mItemList.get(position).mTeks1;
        String artDetail = mItemList.get(position).mTeks2;
        String artHuman = mItemList.get(position).mTeks3;

        Bundle basket = new Bundle();

        basket.putString("sender","Warta Jemaat Detail");
        basket.putString("judul",artTittle);
        basket.putString("isi","<p>"+artDetail+"</p>");
        basket.putInt("image_id", mItemList.get(position).getmImageResource());

        Intent a = new Intent(this,detail_item_generic.class);
        a.putExtras(basket);

        startActivity(a);


    }

    /**
     * Loads every wj row whose ver equals the selected version, in whatever order SQLite returns
     * them, since the query has no order by. Only columns 1 (title) and 2 (isi) are copied into
     * items. If nothing matches, the list is empty.
     */
    private void createList(){
        mItemList = new ArrayList<>();

        DBSet mydb = new DBSet(this);
        SQLiteDatabase dbHelper = mydb.getWritableDatabase();
        // The version is bound as a ? argument, so it is matched as a value instead of being
        // spliced into the SQL text.
        Cursor cTittle = dbHelper.rawQuery("Select ver,title,isi from wj where ver = ?",new String[]{wjVer});
        cTittle.moveToFirst();
        for (int cc = 0; cc<cTittle.getCount();cc++){
            cTittle.moveToPosition(cc);
            mItemList.add(new cItem(R.drawable.ic_event,cTittle.getString(1),cTittle.getString(2)));
        }
        cTittle.close();
        mydb.close();
    }

    /**
     * Binds cItem rows to card_item_news cards, showing the title, the plain-text body and a
     * running number.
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
             * The listener is fixed when the holder is made, so it must already be set on the
             * adapter; clicks that resolve to NO_POSITION are dropped.
             */
            public cItemViewHolder(final View itemView, final OnItemClickListener listener){
                super(itemView);

                mImageView = itemView.findViewById(R.id.iv_wj_image);
                mTextView1 = itemView.findViewById(R.id.txt_wj_title);
                mTextView2 = itemView.findViewById(R.id.txt_wj_detail);
                mPos = itemView.findViewById(R.id.txt_wj_position);
                cContainer = itemView.findViewById(R.id.wj_item_container);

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
                    .inflate(R.layout.card_item_news,parent,false);
            return new cItemViewHolder(v, mListener);
        }

        @Override
        public void onBindViewHolder(cItemViewHolder holder, int position){
            cItem currentItem = mItemList.get(position);

            holder.mImageView.setImageResource(currentItem.getmImageResource());
            holder.mTextView1.setText(currentItem.mTeks1);
            holder.mTextView2.setText(currentItem.mTeks3);
            // Positions are zero-based, so the first card shows "1"; the number follows the card's
            // current position and not any stored id.
            holder.mPos.setText(String.valueOf(position+1));
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }
    }

    /**
     * Row model with the HTML body in mTeks2 and its text-only rendering in mTeks3.
     */
    public class cItem{
        private int mImageResource;
        private String mTeks1;

        private String mTeks2; //html

        private String mTeks3; //non html

        public  cItem(int imageResource,String text1,String text2){
            mImageResource = imageResource;
            mTeks1 = text1;
            mTeks2 = text2;
            // Html.fromHtml drops the markup and decodes entities, so "<b>Sun</b> &amp; Moon"
            // becomes "Sun & Moon". The text is computed once here instead of on every bind.
            mTeks3 = Html.fromHtml(text2).toString();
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

        public String getmTeks3(){
            return mTeks3;
        }

    }


}
