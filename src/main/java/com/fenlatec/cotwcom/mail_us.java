/*
 * Shows the activity_mail_us layout and nothing more; no views are looked up or wired here.
 */
package com.fenlatec.cotwcom;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class mail_us extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_us);
    }
}
