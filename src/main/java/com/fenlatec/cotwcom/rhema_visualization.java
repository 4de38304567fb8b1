/*
 * Shows three texts passed in by the launching Intent, each in its own text view under a titled
 * toolbar with an up arrow.
 */
package com.fenlatec.cotwcom;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public class rhema_visualization extends AppCompatActivity {
    Toolbar toolbar;
    TextView tvbacaan;
    TextView tvayat;
    TextView tvulasan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rhema_visualization);
        toolbar = findViewById(R.id.toolbar_rhema_vis);
        toolbar.setTitle("Rhema Hari Ini");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        tvbacaan = findViewById(R.id.tv_rhema_vis_bacaan);
        tvayat = findViewById(R.id.tv_rhema_vis_ayat);
        tvulasan = findViewById(R.id.tv_rhema_vis_ulasan);
        // The launching Intent must carry extras with the keys bacaan, ayat and ulasan. Without
        // any extras gt is null and the getString calls below throw; a missing key only yields
        // null for that one view.
        Bundle gt = getIntent().getExtras();
        String bacaan = gt.getString("bacaan");
        String ayat = gt.getString("ayat");
        String ulasan = gt.getString("ulasan");
        tvbacaan.setText(bacaan);
        tvayat.setText(ayat);
        tvulasan.setText(ulasan);
    }
}
