/*
 * Inflates the policy layout and installs its toolbar as the action bar, replacing the up arrow
 * with the app's back icon.
 */
package com.brasalio.bostupgspeed.gcactivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brasalio.bostupgspeed.R;

/**
 * Shows the privacy policy text under a toolbar whose back arrow closes the screen.
 */
public class GcPrivacyPolicy extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_privacy_policy);
        toolbar = findViewById(R.id.layoutActionBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The arrow calls onBackPressed, so it acts like the system back key instead of navigating
        // up to a parent screen.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }
}
