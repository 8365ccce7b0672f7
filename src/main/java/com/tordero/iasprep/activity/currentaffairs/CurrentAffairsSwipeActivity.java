/*
 * Shows current-affairs articles one per page in a swipeable ViewPager, in one of three modes
 * chosen by intent extras: a recent list, a bookmarked list, or a month list. All three lists are
 * read from shared preferences. In month mode the date groups are flattened into one list, the
 * pager opens at the chosen date's article, the counter shows the position within that article's
 * date, and reaching the last loaded page fetches the next page over HTTP and appends it. Articles
 * can be read aloud through TTSManager; the static ARTICLE_BEING_SPOKEN holds the spoken article's
 * index, and every path that ends speech restores that page's listen controls and resets it to -1.
 */
package com.tordero.iasprep.activity.currentaffairs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseTTSActivity;
import com.tordero.iasprep.adapter.currentaffairs.CurrentAffairsPagerAdapter;
import com.tordero.iasprep.model.currentaffairs.CurrentAffairsForDate;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentAffairsSwipeActivity extends BaseTTSActivity {

    private static final String TAG = CurrentAffairsSwipeActivity.class.getSimpleName();
    /**
     * Index in currentAffairs of the article being read aloud, or -1 when none. Pages are found by
     * the view tag "CA" plus this index. It is static, so it outlives a single activity instance
     * and is read again in setupCurrentAffairs.
     */
    public static int ARTICLE_BEING_SPOKEN = -1;
    /**
     * Filled only in month mode. Groups from fetched pages are appended to this list, and the map
     * below is kept in step with it.
     */
    static ArrayList<CurrentAffairsForDate> dateWiseCurrentAffairsList;
    /**
     * Maps a date string to that date's articles, for the per-date counter. A later page that
     * repeats a date replaces the earlier entry under that key.
     */
    static HashMap<String, ArrayList<CurrentAffairFeed>> dateWiseCurrentAffairsMap;
    ViewPager vpCurrentAffairs;
    CustomTextView txtCurrentAffairCount, txtCurrentAffairTotalCount, txtCurrentAffairsDate;
    RelativeLayout currentAffairSwipeLayout, counterLayout;
    Context context;
    Boolean isRecent;
    CurrentAffairsPagerAdapter currentAffairsPagerAdapter;
    /**
     * Cleared when a fetched page has no date-wise list, so later swipes to the end no longer
     * start a fetch.
     */
    public Boolean HAS_MORE_ITEMS = true;
    /**
     * Set before a fetch starts and cleared when it ends, so repeated scroll callbacks at the last
     * page start only one request.
     */
    public boolean isLoading = false;
    ArrayList<CurrentAffairFeed> currentAffairs;
    /**
     * When playWhenLaunched is true, the first headset broadcast does not reset playback and only
     * clears the flag.
     */
    Boolean playWhenLaunched, isBookmarked;
    String date;
    /**
     * In month mode, pagerPosition starts as the position within the selected date, and
     * itemPositionOffset turns it into an index in the flattened list. After the first scroll
     * callback, pagerPosition holds the absolute index and the offset is zero.
     */
    int pagerPosition, itemPositionOffset = 0;
    /**
     * The first formatted date seen is stored here without animating, and later dates are compared
     * with it.
     */
    String previousDate = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affair_swipe);

        // All resource strings below are looked up through this returned context rather than
        // through the activity.
        context = setLocaleBasedOnPref();
        getSupportActionBar().hide();

        // The date is expected as dash-separated year, month and day, because the fetch task and
        // the end-of-month check split it on "-".
        date = getIntent().getStringExtra("date");
        pagerPosition = getIntent().getIntExtra("position", 0);
        isRecent = getIntent().getBooleanExtra("is_recent", false);
        isBookmarked = getIntent().getBooleanExtra("is_bookmarked", false);
        playWhenLaunched = getIntent().getBooleanExtra("play_when_launched", false);

        setupCurrentAffairs();

        // Unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(onHeadPhonePlugged, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    private void setupCurrentAffairs() {

        currentAffairSwipeLayout = findViewById(R.id.currentAffairSwipeLayout);
        counterLayout = findViewById(R.id.counterLayout);

        txtCurrentAffairsDate = findViewById(R.id.txtCurrentAffairsDate);
        if (isRecent || isBookmarked)
            txtCurrentAffairsDate.setText(date);

        txtCurrentAffairCount = findViewById(R.id.txtCurrentAffairCount);
        txtCurrentAffairTotalCount = findViewById(R.id.txtCurrentAffairTotalCount);

        vpCurrentAffairs = findViewById(R.id.vpCurrentAffairs);

        // Any parse or index failure below lands in the catch, which shows a toast and leaves the
        // pager without an adapter.
        try {
            if (isRecent) {
                String recentCurrentAffairs = SharedPreferenceManager.getInstance(this).getRecentCurrentAffairList();
                currentAffairs = new ObjectMapper().readValue(recentCurrentAffairs, new TypeReference<ArrayList<CurrentAffairFeed>>() {
                });
                // Only a recent-mode marker can be non -1 here, left over from an earlier
                // instance, and it is used directly as the list index.
                if (ARTICLE_BEING_SPOKEN != -1) {
                    speakCurrentAffair(currentAffairs.get(ARTICLE_BEING_SPOKEN));
                }
            } else if (isBookmarked) {
                String recentCurrentAffairs = SharedPreferenceManager.getInstance(this).getBookmarkedCurrentAffairList();
                currentAffairs = new ObjectMapper().readValue(recentCurrentAffairs, new TypeReference<ArrayList<CurrentAffairFeed>>() {
                });
            } else {
                String monthCurrentAffairList = SharedPreferenceManager.getInstance(this).getMonthCurrentAffairList();
                dateWiseCurrentAffairsList = new ObjectMapper().readValue(monthCurrentAffairList, new TypeReference<ArrayList<CurrentAffairsForDate>>() {
                });
                currentAffairs = new ArrayList<>();
                dateWiseCurrentAffairsMap = new HashMap<>();
                Boolean isDateMatching = false;
                // Worked example: groups A with 3 articles, B with 2 and C with 4, with B
                // selected. A adds 3 to the offset, B sets the match flag, and C is skipped, so
                // the offset is 3. Position 1 then maps to index 4, the second article of B.
                itemPositionOffset = 0;

                // Offset is the number of articles in dates listed before the selected date
                for (CurrentAffairsForDate eachCurrentAffairsForDate : dateWiseCurrentAffairsList) {
                    dateWiseCurrentAffairsMap.put(eachCurrentAffairsForDate.getDate(), eachCurrentAffairsForDate.getCurrentAffairList());
                    currentAffairs.addAll(eachCurrentAffairsForDate.getCurrentAffairList());
                    if (eachCurrentAffairsForDate.getDate().equals(date)) {
                        isDateMatching = true;
                    } else if (!isDateMatching) {
                        itemPositionOffset += eachCurrentAffairsForDate.getCurrentAffairList().size();
                    }
                }

                // In month mode the spoken article is looked up by absolute index, which is the
                // position plus the offset.
                if (ARTICLE_BEING_SPOKEN != -1) {
                    speakCurrentAffair(currentAffairs.get(pagerPosition + itemPositionOffset));
                }
            }

            // The adapter gets the same currentAffairs list that the fetch task later appends to
            // before calling notifyDataSetChanged.
            currentAffairsPagerAdapter = new CurrentAffairsPagerAdapter(this, currentAffairs, isBookmarked, vpCurrentAffairs, context);
            vpCurrentAffairs.setAdapter(currentAffairsPagerAdapter);
            updatePosition();

            if (isRecent) {
                // Bookmarked mode falls to the else branch, but its offset stays 0, so the effect
                // is the same as in recent mode.
                vpCurrentAffairs.setCurrentItem(pagerPosition);
            } else {
                vpCurrentAffairs.setCurrentItem(pagerPosition + itemPositionOffset);
            }

            vpCurrentAffairs.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                    // Compares the previous absolute index with the new one. Example: offset 3 and
                    // position 1 means the callback at position 4 counts as unchanged. Because
                    // onPageScrolled fires many times during a drag, only a real page change stops
                    // speech.
                    Boolean isChanged = isRecent ? pagerPosition != position : (pagerPosition + itemPositionOffset != position);
                    pagerPosition = position;
                    itemPositionOffset = 0;
                    updatePosition();
                    updateDate();

                    if (isChanged) {
                        // Speech is stopped only if it is running. The spoken page's play icon is
                        // swapped back and its label reset before the marker is cleared.
                        if (TTSManager.getInstance().isSpeaking()) {
                            View view = vpCurrentAffairs.findViewWithTag("CA" + ARTICLE_BEING_SPOKEN);
                            if (view != null) {
                                view.findViewById(R.id.imgHearMoreCurrentAffair).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.imgHearMoreCurrentAffairPlaying).setVisibility(View.GONE);
                                ((CustomTextView) view.findViewById(R.id.txtHearMoreCurrentAffairFeed)).setText(context.getResources().getString(R.string.listen));
                            }
                            TTSManager.getInstance().stop();
                            ARTICLE_BEING_SPOKEN = -1;
                        }
                    }

                    // Reaching the last loaded article in month mode may trigger loading of
                    // the next page.
                    if (!isRecent && !isBookmarked && pagerPosition == (currentAffairs.size() - 1)) {
                        // The day part is the third dash-separated field. A last article dated
                        // "01" shows the end-of-list snackbar instead of starting a fetch.
                        String lastArticleDate = currentAffairs.get(currentAffairs.size() - 1).getDate();
                        String day = lastArticleDate.split("-")[2];
                        if (day.equals("01")) {
                            showSnackBar(true, currentAffairSwipeLayout, context.getResources().getString(R.string.last_current_affair));
                        } else if (!isLoading && HAS_MORE_ITEMS) {
                            isLoading = true;
                            new GetMonthCurrentAffairsTask().execute();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while populating Current Affairs Swipe Activity - " + e.getMessage());
            showToast(true, context.getResources().getString(R.string.article_swipe_error));
        }
    }

    /**
     * Recent and bookmarked modes show the 1-based position in the whole list. Month mode shows
     * the position and count within the current article's date. For example, the second of four
     * articles on one date shows "2/" and "4".
     */
    private void updatePosition() {
        if (isRecent || isBookmarked) {
            txtCurrentAffairCount.setText(String.valueOf(pagerPosition + 1) + "/");
            txtCurrentAffairTotalCount.setText(String.valueOf(currentAffairs.size()));
        } else {
            txtCurrentAffairCount.setText(String.valueOf(getPositionInDate(currentAffairs.get(pagerPosition))) + "/");
            txtCurrentAffairTotalCount.setText(String.valueOf(getTotalInDate(currentAffairs.get(pagerPosition))));
        }
    }

    /**
     * Only month mode changes the date label. The three labels bounce when the swiped article's
     * formatted date differs from the one shown before.
     */
    private void updateDate() {
        if (!isRecent && !isBookmarked) {
            String date = Helper.getFormattedDateByMonthName(currentAffairs.get(pagerPosition).getDate());
            txtCurrentAffairsDate.setText(date);

            if (previousDate.equals(""))
                previousDate = date;
            else if (!date.equals(previousDate)) {
                txtCurrentAffairsDate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
                txtCurrentAffairCount.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
                txtCurrentAffairTotalCount.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
                previousDate = date;
            }
        }
    }

    /**
     * Returns a 1-based position by counting group items up to and including the one whose id
     * equals the article's id. If no id matches, it returns the group size.
     */
    private int getPositionInDate(CurrentAffairFeed currentAffair) {
        String date = currentAffair.getDate();

        int counter = 0;
        for (CurrentAffairFeed eachItem : dateWiseCurrentAffairsMap.get(date)) {
            counter++;
            if (eachItem.getId().equals(currentAffair.getId()))
                break;
        }
        return counter;
    }

    /**
     * Counts the articles stored in the map under the article's date.
     */
    private int getTotalInDate(CurrentAffairFeed currentAffair) {
        String date = currentAffair.getDate();

        return dateWiseCurrentAffairsMap.get(date).size();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Speech is stopped and the marker cleared after the back navigation is handled.
        super.onBackPressed();
        TTSManager.getInstance().stopIfSpeaking();
        ARTICLE_BEING_SPOKEN = -1;
    }

    /**
     * Speech is attempted only on API 21 and above; on older versions nothing happens.
     */
    private void speakCurrentAffair(CurrentAffairFeed currentAffair) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Joins headline, sub-heading and highlights with line breaks. The localized
            // important-info label and text are appended only when that field is non-empty.
            String textToSpeak = currentAffair.getHeadline() + "\n" + currentAffair.getSubHeading() + "\n" + currentAffair.getNewsHighlights();

            if (currentAffair.getImportantInfo() != null && !currentAffair.getImportantInfo().equals("")) {
                textToSpeak = textToSpeak + "\n" + context.getResources().getString(R.string.important_info) + "\n" + currentAffair.getImportantInfo();
            }

            // Html.fromHtml drops the markup, so only the plain text is spoken.
            final String finalTextForSpeech = String.valueOf(Html.fromHtml(textToSpeak));

            if (finalTextForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
                breakTextAndSpeak(finalTextForSpeech, 0);
            } else {
                TTSManager.getInstance().speak(getApplicationContext(), finalTextForSpeech);
                TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String f) {
                    }

                    // Each listener allows one retry. Every error is recorded in preferences, the
                    // first one re-speaks the same text, and a second one is treated as
                    // completion.
                    private boolean retried = false;

                    @Override
                    public void onError(String s) {
                        SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                        if (!retried) {
                            retried = true;
                            TTSManager.getInstance().speak(getApplicationContext(), finalTextForSpeech);
                        } else {
                            onDone(s);
                        }
                    }

                    @Override
                    public void onDone(String s) {
                        // UI changes are posted to the main thread, because utterance callbacks
                        // are not guaranteed to arrive on it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ARTICLE_BEING_SPOKEN != -1) {
                                    View view = vpCurrentAffairs.findViewWithTag("CA" + ARTICLE_BEING_SPOKEN);
                                    if (view != null) {
                                        view.findViewById(R.id.imgHearMoreCurrentAffair).setVisibility(View.VISIBLE);
                                        view.findViewById(R.id.imgHearMoreCurrentAffairPlaying).setVisibility(View.GONE);
                                        ((CustomTextView) view.findViewById(R.id.txtHearMoreCurrentAffairFeed)).setText(context.getResources().getString(R.string.listen));
                                    }
                                    ARTICLE_BEING_SPOKEN = -1;
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    // Speaks long text in chunks of up to 3500 characters, cut at the last full stop
    private void breakTextAndSpeak(String textToSpeak, int offset) {

        if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
            // Worked example with a limit of 10 and the text "Ab. Cdefgh ijk.": the chunk is "Ab.
            // Cdefgh" and its last dot is at 2, so "Ab." is spoken. The remainder "Cdefgh ijk." is
            // 11 long, so its chunk "Cdefgh ijk" has no dot and is spoken whole, and the final "."
            // goes to the else branch.
            final String brokenString = textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT);
            // With no full stop in the first 3500 characters, the index is set to the chunk's
            // last character, so the whole chunk is spoken and the rest follows.
            final int lastIdxOfDot = brokenString.lastIndexOf(".") < 0 ? brokenString.length() - 1 : brokenString.lastIndexOf(".");

            // The text is kept through the dot itself and trimmed, so no chunk starts or ends with
            // stray whitespace.
            final String textTillDot = brokenString.substring(0, lastIdxOfDot + 1).trim();

            TTSManager.getInstance().speak(getApplicationContext(), textTillDot);
            // Each call installs its own listener, so the completion of one chunk is what starts
            // the next.
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String f) {
                }

                private boolean retried = false;

                @Override
                public void onError(String s) {
                    SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(getApplicationContext(), textTillDot);
                    } else {
                        onDone(s);
                    }
                }

                @Override
                public void onDone(String s) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Boolean shouldStopSpeaking = true;

                            // The text after this chunk is spoken next, once this chunk
                            // finishes.
                            if (lastIdxOfDot != brokenString.length()) {
                                // The remainder starts right after the chunk's last spoken
                                // character. If only whitespace is left, speech ends here.
                                String remainingText = textToSpeak.substring((lastIdxOfDot + 1));
                                remainingText = remainingText.trim();
                                if (remainingText.length() > 0) {
                                    // Recursing sets up the next chunk and its listener. Skipping
                                    // the reset below keeps the page showing as playing.
                                    breakTextAndSpeak(remainingText, lastIdxOfDot + 1);
                                    shouldStopSpeaking = false;
                                }
                            }

                            // Reached after the final chunk, or after a chunk failed twice with
                            // nothing left to read.
                            if (shouldStopSpeaking) {
                                if (ARTICLE_BEING_SPOKEN != -1) {
                                    View view = vpCurrentAffairs.findViewWithTag("CA" + ARTICLE_BEING_SPOKEN);
                                    if (view != null) {
                                        view.findViewById(R.id.imgHearMoreCurrentAffair).setVisibility(View.VISIBLE);
                                        view.findViewById(R.id.imgHearMoreCurrentAffairPlaying).setVisibility(View.GONE);
                                        ((CustomTextView) view.findViewById(R.id.txtHearMoreCurrentAffairFeed)).setText(context.getResources().getString(R.string.listen));
                                    }
                                    ARTICLE_BEING_SPOKEN = -1;
                                }
                            }
                        }
                    });
                }
            });

        } else {
            // Text within the limit is spoken in one utterance, with the same retry-once listener.
            TTSManager.getInstance().speak(getApplicationContext(), textToSpeak);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String f) {
                }

                private boolean retried = false;

                @Override
                public void onError(String s) {
                    SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(getApplicationContext(), textToSpeak);
                    } else {
                        onDone(s);
                    }
                }

                @Override
                public void onDone(String s) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ARTICLE_BEING_SPOKEN != -1) {
                                View view = vpCurrentAffairs.findViewWithTag("CA" + ARTICLE_BEING_SPOKEN);
                                if (view != null) {
                                    view.findViewById(R.id.imgHearMoreCurrentAffair).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.imgHearMoreCurrentAffairPlaying).setVisibility(View.GONE);
                                    ((CustomTextView) view.findViewById(R.id.txtHearMoreCurrentAffairFeed)).setText(context.getResources().getString(R.string.listen));
                                }
                                ARTICLE_BEING_SPOKEN = -1;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The dialog cannot be dismissed, and its only button starts a fresh fetch task.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                new GetMonthCurrentAffairsTask().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onPause() {
        // Runs before super.onPause so that leaving the screen always stops speech and resets the
        // spoken page's controls.
        if (TTSManager.getInstance().isSpeaking() || ARTICLE_BEING_SPOKEN != -1) {
            View view = vpCurrentAffairs.findViewWithTag("CA" + ARTICLE_BEING_SPOKEN);
            if (view != null) {
                view.findViewById(R.id.imgHearMoreCurrentAffair).setVisibility(View.VISIBLE);
                view.findViewById(R.id.imgHearMoreCurrentAffairPlaying).setVisibility(View.GONE);
                ((CustomTextView) view.findViewById(R.id.txtHearMoreCurrentAffairFeed)).setText(context.getResources().getString(R.string.listen));
            }
            ARTICLE_BEING_SPOKEN = -1;
            TTSManager.getInstance().stopIfSpeaking();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(onHeadPhonePlugged);
        super.onDestroy();
    }

    private BroadcastReceiver onHeadPhonePlugged = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A headset plug change clears the spoken page's controls and marker, unless this is
            // the first broadcast after a launch that asked to play.
            if (!playWhenLaunched && ARTICLE_BEING_SPOKEN != -1) {
                View view = vpCurrentAffairs.findViewWithTag("CA" + ARTICLE_BEING_SPOKEN);
                if (view != null) {
                    view.findViewById(R.id.imgHearMoreCurrentAffair).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imgHearMoreCurrentAffairPlaying).setVisibility(View.GONE);
                    ((CustomTextView) view.findViewById(R.id.txtHearMoreCurrentAffairFeed)).setText(context.getResources().getString(R.string.listen));
                }
                ARTICLE_BEING_SPOKEN = -1;
            }

            if (playWhenLaunched) {
                playWhenLaunched = false;
            }
        }
    };

    /**
     * Fetches the next page of the month's date groups and appends it to the shared lists.
     * doInBackground only builds and enqueues the request, and OkHttp runs the callback on its own
     * thread. The returned string is not used, since onPostExecute does nothing.
     */
    private class GetMonthCurrentAffairsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            isLoading = true;

            // Year and month come from the date passed in the intent. The page number is read from
            // preferences and incremented, and the new value is saved after any 200 response.
            String year = date.split("-")[0];
            String month = date.split("-")[1];
            int currentPage = SharedPreferenceManager.getInstance(getApplicationContext()).getMonthCurrentAffairPage();
            final int nextPage = currentPage + 1;

            String url;
            // In exclusive mode the same request carries an extra exclusive query parameter.
            if (SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode()) {
                url = "https://currentaffairs.example/api/current-affairs/" + year + "/" + month + "?page=" + nextPage + "&exclusive=true";
            } else {
                url = "https://currentaffairs.example/api/current-affairs/" + year + "/" + month + "?page=" + nextPage;
            }

            // Uses the token stored in preferences as a bearer authorization header.
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure shows the retry dialog on the main thread and clears the
                    // loading flag, so the user can try again.
                    hideProgressBar();
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoInternetDialog();
                        }
                    });
                    isLoading = false;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once, before the status is checked, because the error
                    // branches log it as well.
                    final String message = response.body().string();
                    int responseCode = response.code();

                    if (responseCode == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    // The presence of this key decides whether more pages exist;
                                    // without it, HAS_MORE_ITEMS is cleared.
                                    if (jsonObject.has("date_wise_current_affairs_list")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("date_wise_current_affairs_list");
                                        ArrayList<CurrentAffairsForDate> currentAffairsForDates = new ObjectMapper().readValue(jsonArray.toString(), new TypeReference<ArrayList<CurrentAffairsForDate>>() {
                                        });
                                        // New groups are appended to the list, the date map and
                                        // the flattened article list in order, so existing pager
                                        // indexes keep their articles.
                                        dateWiseCurrentAffairsList.addAll(currentAffairsForDates);

                                        for (CurrentAffairsForDate eachCurrentAffairsForDate : currentAffairsForDates) {
                                            dateWiseCurrentAffairsMap.put(eachCurrentAffairsForDate.getDate(), eachCurrentAffairsForDate.getCurrentAffairList());
                                            currentAffairs.addAll(eachCurrentAffairsForDate.getCurrentAffairList());
                                        }

                                        currentAffairsPagerAdapter.notifyDataSetChanged();

                                        showSnackBar(true, currentAffairSwipeLayout, context.getResources().getString(R.string.current_affair_swipe_right));
                                    } else {
                                        HAS_MORE_ITEMS = false;
                                        showToast(true, context.getResources().getString(R.string.article_swipe_last_item));
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while fetching Month Current Affairs - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, context.getResources().getString(R.string.monthly_current_affair_error));
                                }
                                // The page number is saved even when parsing fails, so the next
                                // fetch asks for the following page.
                                SharedPreferenceManager.getInstance(getApplicationContext()).saveMonthCurrentAffairPage(nextPage);
                                isLoading = false;
                            }
                        });
                    } else if (response.code() == 401) {
                        // A 401 response opens the login screen with the flags applied by
                        // setIntentFlag.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        Log.e(TAG, "Error while fetching Month Current Affairs - " + message);
                        showToast(true, context.getResources().getString(R.string.monthly_current_affair_error));
                    }
                    hideProgressBar();

                    // For a 200 response the flag is cleared inside the main-thread runnable after
                    // the page is saved. Until then it stays set, which blocks another fetch.
                    if (responseCode != 200) isLoading = false;
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
