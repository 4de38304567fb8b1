/*
 * Shows one video from its intent extras. The title, description and publish time fill three text
 * views. The video id is appended to the YouTube embed address, which a WebView loads with
 * JavaScript on.
 */
package com.fenlatec.cotwcom;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

/**
 * Opened from youtube_channel with intentteks1 to intentteks5: title, description, publishedAt,
 * videoId and thumbnail URL. It shows the texts and plays the video in the YouTube embed page.
 */
public class youtube_player extends AppCompatActivity {
    Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        toolbar = findViewById(R.id.toolbar_youtube_player);
        toolbar.setTitle("Youtube Channel");
        setSupportActionBar(toolbar);
        // setDisplayHomeAsUpEnabled acts on the action bar, so this must follow
        // setSupportActionBar. requireNonNull makes a missing action bar fail here at once.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Each extra is read by key. getString returns null for an absent key, and a TextView
        // given null shows empty text.
        Bundle gt = getIntent().getExtras();
        TextView tvjudul = findViewById(R.id.tv_youtube_player_title);
        tvjudul.setText(gt.getString("intentteks1"));
        TextView tvdeskripsi = findViewById(R.id.tv_youtube_player_desc);
        tvdeskripsi.setText(gt.getString("intentteks2"));
        TextView tvtanggal = findViewById(R.id.tv_youtube_player_date);
        tvtanggal.setText(gt.getString("intentteks3"));

        webView = findViewById(R.id.web_view_youtube_player);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/" + gt.getString("intentteks4"));
    }
}
