package com.tordero.iasprep.activity.base;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tordero.iasprep.R;
import com.tordero.iasprep.util.AppEnvironment;

/**
 * Base for screens with a toolbar and an up arrow. setContentView places the subclass layout under
 * a toolbar, which becomes the support action bar, so getSupportActionBar() is set right after it.
 * The toolbar frame also holds a hidden search view and its voice icon.
 */
public class BaseBackActivity extends BaseActivity {

    protected Toolbar toolbar;
    /**
     * The payment environment a purchase screen runs in (PaymentActivity sets SANDBOX).
     */
    protected AppEnvironment appEnvironment;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout fullView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_base_back, null);
        FrameLayout activityContainer = (FrameLayout) fullView.findViewById(R.id.activity_content);
        getLayoutInflater().inflate(layoutResID, activityContainer, true);

        super.setContentView(fullView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        voiceSearch = (ImageView) findViewById(R.id.voice_search);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void setAppEnvironment(AppEnvironment appEnvironment) {
        this.appEnvironment = appEnvironment;
    }

    /**
     * The up arrow acts as back, so subclasses that change back also change up.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
