package com.tordero.iasprep.activity.base;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.util.SharedPreferenceManager;

/**
 * Drawer base of the home screen, which also speaks text. Adds the exclusive mode notices for
 * internal students.
 */
public class BaseDrawerTTSActivity extends BaseDrawerActivity {

    /**
     * Shown once, after the tour, to tell an internal student that exclusive mode exists.
     */
    public void showFirstPremiumMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.base_first_premium_message);
        builder.setPositiveButton(R.string.base_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shown when a notification leads to exclusive content outside exclusive mode. An internal
     * student may switch, which turns exclusive mode on and reopens home on the same page; anyone
     * else gets the premium notice.
     */
    public void showPremiumContentMessage(final int pageNumber) {
        if (!SharedPreferenceManager.getInstance(getApplicationContext()).isInternalStudent()) {
            showPremiumMessage();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.base_premium_content_message);
        builder.setPositiveButton(R.string.base_switch_exclusive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferenceManager.getInstance(getApplicationContext()).setExclusiveMode(true);
                Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homeIntent.putExtra("pageNumber", pageNumber);
                startActivity(homeIntent);
                finish();
            }
        });
        builder.setNegativeButton(R.string.base_not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
