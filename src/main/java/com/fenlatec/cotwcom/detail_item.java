/*
 * Shows one item in a WebView. It reads the HTML template that MainActivity saved in the shared
 * preferences and puts the isi extra into it at the [IniTeksDigantiIsiBody] placeholder. The
 * judul, note and sender extras become the title, the subtitle and the toolbar title.
 */
package com.fenlatec.cotwcom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public class detail_item extends AppCompatActivity {

    private WebView webView;
    private Toolbar toolbar;
    SharedPreferences spref;
    String myTemplate;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_item);
        spref = getSharedPreferences(MainActivity.myPREFERENCES, Context.MODE_PRIVATE);
        myTemplate = spref.getString(MainActivity.htmlTemplate,"");

        // Extras must be present and must include isi, since replace with a null replacement
        // throws; missing judul, note or sender come back as null.
        Bundle gt = getIntent().getExtras();
        String mjudul = gt.getString("judul");
        String isi = gt.getString("isi");
        String msender = gt.getString("sender");
        String mnote = gt.getString("note");

        TextView txtJudul = findViewById(R.id.txtdetailitem_judul);
        txtJudul.setText(mjudul);

        TextView txtSubJudul = findViewById(R.id.txtdetailitem_subjudul);
        txtSubJudul.setText(mnote);

        // tampilkan isi berita
        webView = findViewById(R.id.webview_detail);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // JavaScript is enabled, so scripts in the template or in the passed body run in the page.
        webView.getSettings().setJavaScriptEnabled(true);
        //Replace Text No Squence

        myTemplate = myTemplate.replace("[IniTeksDigantiIsiBody]", isi);

        // The page is loaded from the filled template string as UTF-8 HTML, with empty base and
        // history URLs.
        webView.loadDataWithBaseURL("", myTemplate, "text/html", "UTF-8", "");

        toolbar = findViewById(R.id.toolbar_sermon_big);
        toolbar.setTitle(msender);
        setSupportActionBar(toolbar);

        // The toolbar is set as the action bar just before this, which is what makes
        // getSupportActionBar non-null here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

    }
}
