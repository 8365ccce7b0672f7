package com.tordero.iasprep.activity.base;

import android.content.Intent;

import com.tordero.iasprep.activity.HomeActivity;

/**
 * A back screen whose up arrow leads to the home screen rather than the previous one.
 */
public class BaseBackHomeActivity extends BaseBackActivity {

    @Override
    public boolean onSupportNavigateUp() {
        Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
        setIntentFlag(homeIntent);
        startActivity(homeIntent);
        return true;
    }
}
