/*
 * Shows a scrolling list of event cards read from the local SQLite table evnt. onCreate sets up
 * the toolbar, then createList copies every cursor row into cItem objects, and only after that
 * does buildRecycler hand that same list to cItemAdapter, so the two calls must stay in this
 * order. The adapter inflates card_item_event for each item, fills its image and four text views
 * from the item fields, and passes taps on a card back to the activity through OnItemClickListener
 * and itemClicked.
 */
package com.fenlatec.cotwcom;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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
import java.util.Objects;

public class event_calendar extends AppCompatActivity {
    private Toolbar toolbar;
    private RecyclerView mRecycleView;
    private cItemAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Filled once by createList and then shared by reference with the adapter; if buildRecycler
     * ran first, the adapter would get null and getItemCount would throw.
     */
    private ArrayList<cItem> mItemList;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_calendar);
        toolbar = findViewById(R.id.toolbar_event_calendar);
        toolbar.setTitle("Event");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        createList();
        buildRecycler();
    }

    /**
     * One event card's data: a drawable id and four strings that onBindViewHolder copies into
     * tv_event_item_judul, tv_event_date, tv_event_place and tv_event_desc, in that order.
     */
    public class cItem{
        private int mImageResource;
        private String mTeks1;
        private String mTeks2;
        private String mTeks3;
        private String mTeks4;

        public cItem(int imageResource, String text1, String text2, String text3, String text4) {
            mImageResource = imageResource;
            mTeks1 = text1;
            mTeks2 = text2;
            mTeks3 = text3;
            mTeks4 = text4;
        }

        /**
         * Overwrites only the first text; a card already on screen shows the change only after the
         * adapter rebinds that position.
         */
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

        public String getmTeks4(){ return mTeks4;}
    }
    private void buildRecycler(){
        mRecycleView = findViewById(R.id.event_recycler);
        // Lets RecyclerView skip re-measuring itself when items change, because its own size does
        // not depend on the adapter contents.
        mRecycleView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new cItemAdapter(mItemList);
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setAdapter(mAdapter);
        // Holders copy mListener when onCreateViewHolder creates them, so a holder created before
        // this call would keep a null listener and ignore taps.
        mAdapter.setOnItemClickListener(new cItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                itemClicked(position, "entahlah");
            }
        });
    }

    public void itemClicked(int position, String text){}

    private void createList(){
        mItemList = new ArrayList<>();

        DBSet myDb = new DBSet(event_calendar.this);
        SQLiteDatabase db = myDb.getWritableDatabase();

        // Column indexes follow this select list from 0 to 5, so getString(4) is title, 1 is sdt,
        // 3 is place and 5 is isi, while dt and stm are read but not shown.
        Cursor cursor = db.rawQuery("Select dt,sdt,stm,place,title,isi from evnt",null);
        cursor.moveToFirst();
        int ccount = cursor.getCount();
        // Rows are visited by index with moveToPosition, so moveToFirst above does not change
        // which rows are read; with zero rows the loop never runs and the list stays empty.
        for (int cc = 0; cc < ccount ; cc ++){
            cursor.moveToPosition(cc);
            mItemList.add(new cItem(R.drawable.ic_event, cursor.getString(4),
                    cursor.getString(1),cursor.getString(3), cursor.getString(5)));
        }
        // The list holds only strings copied out of the cursor, so nothing uses the cursor or the
        // database after they are closed here.
        cursor.close();
        myDb.close();
    }

    /**
     * Static, so it keeps no activity reference of its own; it renders whatever list it was given
     * and reads cItem fields directly.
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
            public TextView mTextView4;
            public TextView mPos;
            public CardView cContainer;

            public cItemViewHolder(View itemView, final OnItemClickListener listener )
            {
                super(itemView);
                mImageView = itemView.findViewById(R.id.iv_event_date);
                mTextView1 = itemView.findViewById(R.id.tv_event_item_judul);
                mTextView2 = itemView.findViewById(R.id.tv_event_date);
                mTextView3 = itemView.findViewById(R.id.tv_event_place);
                mTextView4 = itemView.findViewById(R.id.tv_event_desc);
                mPos = itemView.findViewById(R.id.tv_event_pos);
                cContainer = itemView.findViewById(R.id.event_container);
                // The position is looked up at tap time rather than bind time, so a recycled
                // holder reports its current row; NO_POSITION, seen while a holder is being
                // removed or before layout, is dropped instead of passed on.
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
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_event,parent,false);
            return new cItemViewHolder(v, mListener);
        }

        @Override
        public void onBindViewHolder(cItemViewHolder holder, int position) {
            cItem currentItem = mItemList.get(position);
            holder.mImageView.setImageResource(currentItem.getmImageResource());
            holder.mTextView1.setText(currentItem.mTeks1);
            holder.mTextView2.setText(currentItem.mTeks2);
            holder.mTextView3.setText(currentItem.mTeks3);
            holder.mTextView4.setText(currentItem.mTeks4);
            // Shows a 1-based row number: position 0 displays 1, position 4 displays 5.
            holder.mPos.setText(String.valueOf(position+1));
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }
    }
}
