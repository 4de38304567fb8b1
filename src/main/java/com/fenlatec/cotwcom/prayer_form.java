/*
 * Screen opened by prayer's yes option: it inflates activity_prayer_form, makes the titled toolbar
 * the action bar and enables the up arrow, and wires nothing else.
 */
package com.fenlatec.cotwcom;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public class prayer_form extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_form);
        toolbar = findViewById(R.id.toolbar_prayer_form);
        toolbar.setTitle("FORM DOA");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }
}
