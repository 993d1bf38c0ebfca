/*
 * Inflates activity_about and sets the action bar title to "About"; it reads nothing from its
 * intent.
 */
package com.albelio.hdwallpapers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setTitle("About");
    }
}
