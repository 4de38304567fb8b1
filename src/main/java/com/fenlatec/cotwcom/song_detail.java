package com.fenlatec.cotwcom;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public class song_detail extends AppCompatActivity {

    Toolbar toolbar;
    SharedPreferences spref;
    String myTemplate;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songdetail);

        /** menyiapkan template html yang telah disimpan di sharedpreferences */
        spref = getSharedPreferences("Settingan", MODE_PRIVATE);
        myTemplate = spref.getString("htmltemplate", "");

        /** mengambil intent*/
        Bundle gt = getIntent().getExtras();
        String mjudul = gt.getString("judul");
        String isi = gt.getString("isi");
        String halaman = gt.getString("hal");

        /** judul nyanyian */
        TextView textView = findViewById(R.id.tv_song_detail_title);
        textView.setText(mjudul);

        /** nomor halaman nyanyian */
        TextView textView1 = findViewById(R.id.tv_song_detail_page);
        textView1.setText(halaman);

        /** mengatur backgroundcolor webview */
        webView = findViewById(R.id.web_view_song_detail);
        webView.setBackgroundColor(Color.TRANSPARENT);

        /** mengaktifkan java script webview */
        webView.getSettings().setJavaScriptEnabled(true);

        /** mengisi isi nyanyian ke dalam template html */
        String myCompleteHTML = myTemplate.replace("[IniTeksDigantiIsiBody]", isi);

        /** menampilkan data ke dalam web view */
        webView.loadDataWithBaseURL("", myCompleteHTML, "text/html", "UTF-8", ""); //load data
        toolbar = findViewById(R.id.toolbar_song_detail);
        toolbar.setTitle("Suara Pengharapan");
        setSupportActionBar(toolbar);

        /** menambahkan tombol kembali */
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


    }
}
