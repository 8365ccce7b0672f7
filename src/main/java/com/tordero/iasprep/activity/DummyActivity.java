package com.tordero.iasprep.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.VideoFragment;

/**
 * Hosts a single VideoFragment in R.id.flTest. A new one is added only on first creation; after
 * recreation the restored fragment is kept.
 */
public class DummyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.flTest, new VideoFragment()).commit();
        }

    }

}
