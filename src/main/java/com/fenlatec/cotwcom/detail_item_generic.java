/*
 * Follows the same flow as detail_item with its own layout. It fills the stored HTML template with
 * the isi extra and shows it in a WebView, with judul as the title and sender as the toolbar
 * title. It also shows an image that the caller picks by passing a resource id as image_id.
 */
package com.fenlatec.cotwcom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public class detail_item_generic extends AppCompatActivity {


    private WebView webView;
    private Toolbar toolbar;
    SharedPreferences spref;
    String myTemplate;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_item_generic);
        spref = getSharedPreferences(MainActivity.myPREFERENCES, Context.MODE_PRIVATE);
        myTemplate = spref.getString(MainActivity.htmlTemplate,"");

        // Extras and the isi key must be present, because a null isi makes replace throw; missing
        // judul or sender give null text.
        Bundle gt = getIntent().getExtras();
        String mjudul = gt.getString("judul");
        String isi = gt.getString("isi");
        String msender = gt.getString("sender");
        // getInt gives 0 when image_id is absent, and the value is used directly as a drawable
        // resource id.
        int image_id = gt.getInt("image_id");

        TextView txtJudul = findViewById(R.id.txtdetailitem_generic_judul);
        txtJudul.setText(mjudul);

        ImageView imageget = findViewById(R.id.iv_wj_image);
        imageget.setImageResource(image_id);


        // tampilkan isi berita
        webView = findViewById(R.id.web_view_detail_generic);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.getSettings().setJavaScriptEnabled(true);
        //Replace Text No Squence
        myTemplate = myTemplate.replace("[IniTeksDigantiIsiBody]", isi);

        webView.loadDataWithBaseURL("", myTemplate, "text/html", "UTF-8", "");

        toolbar = findViewById(R.id.toolbar_detail_item_generic);
        toolbar.setTitle(msender);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

    }
}
