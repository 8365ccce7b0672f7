/*
 * Shows mains questions in a ViewPager, one per page, opened at the position given in the intent.
 * In recent mode, the recent-questions JSON saved in SharedPreferenceManager is deserialized into
 * the list handed to the pager adapter. A page-scroll listener then keeps pagerPosition and the
 * "n/total" counter in step as the user swipes. In recent or bookmarked mode, the date extra is
 * shown in the header as received. Permission results for two request codes prompt for a further
 * permission when the first was granted.
 */
package com.tordero.iasprep.activity.mainsquestions;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseTTSActivity;
import com.tordero.iasprep.adapter.mainsquestions.MainsQuestionsPagerAdapter;
import com.tordero.iasprep.fragment.UploadFragment;
import com.tordero.iasprep.model.feed.MainsQuestionFeed;
import com.tordero.iasprep.model.mainsquestions.MainsQuestionsForDate;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MainsQuestionSwipeActivity extends BaseTTSActivity {

    private static final String TAG = MainsQuestionSwipeActivity.class.getSimpleName();
    /**
     * Shown in the header only in recent or bookmarked mode.
     */
    String date;
    Boolean isRecent, isBookmarked;
    MainsQuestionsPagerAdapter mainsQuestionsPagerAdapter;
    ViewPager vpMainsQuestions;
    RelativeLayout mainsQuestionSwipeLayout;
    /**
     * Starts at the "position" extra (default 0) and is then overwritten from onPageScrolled.
     */
    int pagerPosition;
    public Boolean HAS_MORE_ITEMS = true;
    public boolean isLoading = false;
    CustomTextView txtMainsQuestionDate, txtMainsQuestionCount, txtMainsQuestionTotalCount;
    UploadFragment uploadFragment;
    /**
     * Added to the start position outside recent mode; nothing here changes it from 0.
     */
    int itemPositionOffset = 0;
    RelativeLayout counterLayout;
    String previousDate = "";
    static HashMap<String, ArrayList<MainsQuestionFeed>> dateWiseMainsQuestionsMap;
    static ArrayList<MainsQuestionsForDate> dateWiseMainsQuestionsList;
    ArrayList<MainsQuestionFeed> mainsQuestions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mains_question_swipe);
        getSupportActionBar().hide();

        date = getIntent().getStringExtra("date");
        pagerPosition = getIntent().getIntExtra("position", 0);
        isRecent = getIntent().getBooleanExtra("is_recent", false);
        isBookmarked = getIntent().getBooleanExtra("is_bookmarked", false);

        setupCurrentAffairs();
    }

    private void setupCurrentAffairs() {
        mainsQuestionSwipeLayout = (RelativeLayout) findViewById(R.id.mainsQuestionSwipeLayout);
        counterLayout = (RelativeLayout) findViewById(R.id.counterLayout);
        txtMainsQuestionDate = (CustomTextView) findViewById(R.id.txtMainsQuestionDate);
        if(isRecent || isBookmarked) {
            txtMainsQuestionDate.setText(date);
        }
        txtMainsQuestionCount = (CustomTextView) findViewById(R.id.txtMainsQuestionCount);
        txtMainsQuestionTotalCount = (CustomTextView) findViewById(R.id.txtMainsQuestionTotalCount);
        vpMainsQuestions = findViewById(R.id.vpMainsQuestions);

        try {
            if (isRecent){
                String recent_mains_list = SharedPreferenceManager.getInstance(this).getRecentMainsQuestionsList();
                ObjectReader reader = new ObjectMapper().readerFor(new TypeReference<ArrayList<MainsQuestionFeed>>() {
                });
                // If the stored JSON fails to parse, the exception goes to the catch below: no
                // adapter is set and an error toast is shown.
                mainsQuestions = reader.readValue(recent_mains_list);
            }

            mainsQuestionsPagerAdapter = new MainsQuestionsPagerAdapter(this, mainsQuestions,
                    isBookmarked, vpMainsQuestions);
            vpMainsQuestions.setAdapter(mainsQuestionsPagerAdapter);

            // Fills the counter once for the starting position; afterwards the page listener keeps
            // it current.
            updatePosition();
            if(isRecent) {
                vpMainsQuestions.setCurrentItem(pagerPosition);
            } else {
                vpMainsQuestions.setCurrentItem(pagerPosition + itemPositionOffset);
            }
        vpMainsQuestions.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                pagerPosition = position;
                updatePosition();
                updateDate();
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while populating Current Affairs Swipe Activity - " + e.getMessage());
            showToast(true, "Unexpected Error occurred. Please contact Customer Care.");
        }
    }

    private void updatePosition() {
        if (isRecent || isBookmarked) {
            // For example, page index 4 of a 10-item list shows "5/" followed by "10".
            txtMainsQuestionCount.setText(String.valueOf(pagerPosition + 1) + "/");
            if (mainsQuestions != null) {
                txtMainsQuestionTotalCount.setText(String.valueOf(mainsQuestions.size()));
            }
        }
    }

    private void updateDate() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each case acts only if the first result was granted, then requests the camera permission
        // or the other permission if it is still not held.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!isCameraPermissionGranted()) {
                        askCameraPermission();
                    }
                }
                break;

            case 246:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!isPermissionGranted()) {
                        askPermission();
                    }
                }
                break;
        }
    }
}
