/*
 * Shows one daily reading at a time, stepping between days with the prev and next buttons. curDate
 * is the single shared state. The buttons move it by one day, ubahTanggalIndo turns it into the
 * heading text, and LoaddContent finds that day's row in the local table rh and renders it inside
 * the stored HTML template. The template is read once from the Settingan preferences at creation.
 */
package com.fenlatec.cotwcom;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class renungan extends AppCompatActivity {
    Toolbar toolbar;
    Button btn_prev;
    Button btn_next;
    WebView webView;
    String myTemplate;
    SharedPreferences spref;
    /**
     * Starts at the current moment; each button press moves it, and all display code reads it
     * directly.
     */
    Calendar curDate = Calendar.getInstance();
    SimpleDateFormat formattgl = new SimpleDateFormat("EEEE, MMMM d, yyyy ");
    TextView tvtgl;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renungan);
        spref = getSharedPreferences("Settingan", Context.MODE_PRIVATE);
        myTemplate = spref.getString("htmltemplate","");
        toolbar = findViewById(R.id.toolbar_renungan);
        toolbar.setTitle("Renungan Harian");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        tvtgl = findViewById(R.id.txt_renungan_tanggal);
        tvtgl.setText(ubahTanggalIndo(curDate));
        btn_next = findViewById(R.id.btn_renungan_next);
        btn_prev = findViewById(R.id.btn_renungan_prev);
        webView = findViewById(R.id.web_view_renungan);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);

        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls over month and year boundaries, so stepping back from the
                // first of a month lands on the last day of the month before.
                curDate.add(Calendar.DATE, -1);
                tvtgl.setText(ubahTanggalIndo(curDate));
                LoaddContent();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curDate.add(Calendar.DATE, 1);
                tvtgl.setText(ubahTanggalIndo(curDate));
                LoaddContent();
            }
        });

        LoaddContent();
    }

    /**
     * Builds the heading from curDate's fields. DAY_OF_WEEK runs from 1 for Sunday to 7 for
     * Saturday, so subtracting one gives indexes 0 to 6, and Sunday maps to Minggu; MONTH is
     * already 0-based, so January at 0 maps to Januari.
     */
    public String ubahTanggalIndo (Calendar curTgl)
    {
        int dayofweek = curDate.get(Calendar.DAY_OF_WEEK) - 1;
        int monthofyear = curDate.get(Calendar.MONTH);
        int dayofmonth = curDate.get(Calendar.DAY_OF_MONTH);
        int year = curDate.get(Calendar.YEAR);

        String[] namahari = {"Minggu", "Senin", "Selasa", "Rabu", "Kamis","Jumat","Sabtu"};
        String[] namabulan = {"Januari", "Februari", "Maret", "April", "Mei", "Juni",
                "Juli", "Agustus", "September", "Oktober", "Nopember", "Desember"};

        return namahari[dayofweek]+ ", "+dayofmonth+" "+ namabulan[monthofyear] +" "+ year;
    }

    void LoaddContent(){
        DBSet myDb = new DBSet(renungan.this);
        SQLiteDatabase db = myDb.getWritableDatabase();
        SimpleDateFormat ff = new SimpleDateFormat("yyyyMMdd");
        // The query compares dt with this eight-digit yyyyMMdd string, so rows must store their
        // dates in exactly that form to be found.
        String tglterpilih = ff.format(curDate.getTime());
        Cursor cursor = db.rawQuery("Select  isi from rh where dt = '"+tglterpilih+"'",null);
        // Only the first matching row is shown; when there is none, the placeholder gets a
        // not-found heading instead, so the template loads either way.
        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            webView.loadDataWithBaseURL("", myTemplate.replace("[IniTeksDigantiIsiBody]",cursor.getString(0)),"text/html", "UTF-8", "");
        }else{
            webView.loadDataWithBaseURL("", myTemplate.replace("[IniTeksDigantiIsiBody]","<h5>Data tidak ditemukan</h5>"),"text/html", "UTF-8", "");
        }
        cursor.close();
        myDb.close();
    }
}
