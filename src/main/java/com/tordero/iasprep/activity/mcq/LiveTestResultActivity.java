/*
 * Shows the confirmation screen after a live test, with the date and time when its report will be
 * released. onCreate reads both values from the launching intent, then setupLiveTestResult
 * animates a thumbs-up image in and fills a day/month badge and a full sentence from the date.
 * Pressing back opens HomeActivity, with flags from setIntentFlag, instead of returning to the
 * previous screen.
 */
package com.tordero.iasprep.activity.mcq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.base.BaseBackHomeActivity;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;

public class LiveTestResultActivity extends BaseBackHomeActivity {

    private static final String TAG = LiveTestResultActivity.class.getSimpleName();

    ImageView imgThumbsUp;

    CustomTextView txtQuizDate, txtQuizMonth, liveTestResultDeclarationDateTime;

    String reportReleaseDate, reportReleaseTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_test_result);

        // setupLiveTestResult splits this value on "-" and reads index 2, so the extra must be
        // present and have at least three dash-separated parts, or that method throws.
        reportReleaseDate = getIntent().getStringExtra("report_release_date");
        reportReleaseTime = getIntent().getStringExtra("report_release_time");

        setupLiveTestResult();

        getSupportActionBar().setTitle("Result");
    }

    private void setupLiveTestResult() {

        imgThumbsUp = findViewById(R.id.imgThumbsUp);
        txtQuizDate = findViewById(R.id.txtQuizDate);
        txtQuizMonth = findViewById(R.id.txtQuizMonth);
        liveTestResultDeclarationDateTime = findViewById(R.id.liveTestResultDeclarationDateTime);

        imgThumbsUp.setVisibility(View.VISIBLE);

        imgThumbsUp.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_left));

        // Date is split as year-month-day
        String reportReleaseDay = reportReleaseDate.split("-")[2];
        String reportReleaseMonth = reportReleaseDate.split("-")[1];
        String reportReleaseYear = reportReleaseDate.split("-")[0];

        // The raw day segment is shown as received, so a leading zero is kept: "05" stays "05".
        txtQuizDate.setText(String.valueOf(reportReleaseDay));

        // The month segment is parsed to an int before the lookup, so "07" becomes 7; a
        // non-numeric segment throws NumberFormatException.
        txtQuizMonth.setText(Helper.getShortMonthName(Integer.parseInt(reportReleaseMonth)));

        // The text reads "<day> <full month name>, <year> at <time>", and the time string is shown
        // exactly as it was passed in.
        liveTestResultDeclarationDateTime.setText(reportReleaseDay + " "
                + Helper.getFullMonthName(Integer.parseInt(reportReleaseMonth)) + ", " + reportReleaseYear
                + " at " + reportReleaseTime);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished here; HomeActivity
        // is started with the flags applied by setIntentFlag.
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        setIntentFlag(i);
        startActivity(i);
    }
}
