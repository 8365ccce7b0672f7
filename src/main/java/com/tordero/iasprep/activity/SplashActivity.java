package com.tordero.iasprep.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.ShowcaseAdapter;
import com.tordero.iasprep.util.SharedPreferenceManager;

/**
 * The launcher. Counts the launch, then opens home when a token is stored; otherwise it shows the
 * three intro pages, whose login area opens the login screen.
 */
public class SplashActivity extends BaseActivity {

    ViewPager showcasePager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferenceManager preferenceManager = SharedPreferenceManager.getInstance(getApplicationContext());
        // The feed screens offer the notification settings dialog when this reaches 5.
        preferenceManager.setLaunchCount(preferenceManager.getLaunchCount() + 1);

        if (!preferenceManager.getToken().equals("not_found")) {
            Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
        showcasePager = findViewById(R.id.showcasePager);
        showcasePager.setAdapter(new ShowcaseAdapter(this, this));
    }
}
