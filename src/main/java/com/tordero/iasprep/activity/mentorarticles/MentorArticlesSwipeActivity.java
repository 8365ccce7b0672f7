/*
 * Shows mentor articles in a swipeable pager, loaded from one of three cached JSON lists (recent,
 * bookmarked, or a month grouped by day), with a counter and date header that follow the current
 * page. Page changes post a view count for the article shown and stop any text-to-speech in
 * progress. In month mode, reaching the last loaded article fetches the next server page and
 * appends it to the shared articles list and date map. Speech state lives in the static
 * ARTICLE_BEING_SPOKEN index, which receivers, lifecycle callbacks and TTS listeners reset along
 * with the "MAR"-tagged listen button. Downloads are enqueued through DownloadManager and tracked
 * by id until their completion broadcast arrives.
 */
package com.tordero.iasprep.activity.mentorarticles;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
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
import com.tordero.iasprep.adapter.mentorarticles.MentorArticlesPagerAdapter;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;
import com.tordero.iasprep.model.mentorarticles.DateWiseMentorArticleList;
import com.tordero.iasprep.util.APIConstants;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MentorArticlesSwipeActivity extends BaseTTSActivity {

    /**
     * Pager index of the article being read aloud, or -1 when none. It is static, so it survives
     * this instance; setupArticles resumes speech at creation whenever it is not -1.
     */
    public static int ARTICLE_BEING_SPOKEN = -1;

    private static final String TAG = MentorArticlesSwipeActivity.class.getSimpleName();
    /**
     * Maps DownloadManager ids to "announcementPosition;filePosition" strings. Entries are added
     * when a download is enqueued and removed by the completion receiver or by onDestroy.
     */
    public static HashMap<Long, String> MATERIALS_BEING_DOWNLOADED = new HashMap<>();
    /**
     * Day groups for month mode; appended to as further pages arrive.
     */
    ArrayList<DateWiseMentorArticleList> dateWiseArticleList;
    /**
     * Flat list backing the pager in every mode; its indices are the pager positions.
     */
    ArrayList<MentorArticlesFeed> articles;
    /**
     * Date to that day's articles, used only by the month-mode counter; it stays null in recent
     * and bookmarked modes.
     */
    HashMap<String, ArrayList<MentorArticlesFeed>> dateWiseArticleMap;

    RelativeLayout counterLayout;
    CustomTextView txtArticlesDate, txtArticleCount, txtArticleTotalCount;

    ViewPager vpArticles;
    MentorArticlesPagerAdapter articlesPagerAdapter;
    RelativeLayout articleSwipeLayout;

    String date;
    int pagerPosition;
    Boolean isRecent, isBookmarked, playWhenLaunched, isDatewise;
    /**
     * Set to false once a page response lacks the date-wise list, stopping further fetches;
     * isLoading keeps at most one fetch in flight.
     */
    public Boolean HAS_MORE_ITEMS = true;
    public boolean isLoading = false;
    /**
     * True until the first view count is sent from onPageScrolled, so the opening article is
     * counted once.
     */
    Boolean isArticleOpen = true;
    /**
     * Number of articles in the days before the requested date, used to turn a per-day position
     * into a flat pager index.
     */
    int itemPositionOffset = 0;
    /**
     * Empty until the first updateDate call, so the first header shown does not bounce.
     */
    String previousDate = "";
    /**
     * Locale-adjusted context from setLocaleBasedOnPref, used for string lookups and passed to the
     * adapter.
     */
    Context context;
    /**
     * The headset-plug broadcast is sticky, so registering delivers it immediately. When the
     * activity was launched to play, that first delivery only clears playWhenLaunched, leaving the
     * speech started during setup with its playing button. Later plug changes reset the button and
     * the spoken index.
     */
    private BroadcastReceiver onHeadPhonePlugged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Resets the listen button of the spoken article when the headphone state changes
            if(!playWhenLaunched) {
                if (ARTICLE_BEING_SPOKEN != -1) {
                    // Pages are tagged "MAR" plus their index. The lookup returns null when that
                    // page is not currently attached to the pager, in which case only the index is
                    // cleared.
                    View currentView = vpArticles.findViewWithTag("MAR" + ARTICLE_BEING_SPOKEN);
                    if (currentView != null) {
                        currentView.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                        currentView.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                        ((CustomTextView) currentView.findViewById(R.id.txtHearMoreArticle)).setText(getResources().getString(R.string.listen));
                    }
                    ARTICLE_BEING_SPOKEN = -1;
                }
            }
            if(playWhenLaunched){
                playWhenLaunched = false;
            }

        }
    };
    /**
     * Handles only ids this activity enqueued; completion broadcasts for other downloads are
     * ignored.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (MATERIALS_BEING_DOWNLOADED.containsKey(id)) {
                // The toast appears only on success, but a failed download is still refreshed and
                // removed from the map below.
                if (Helper.isDownloadSuccessful(context, id)) {
                    showToast(true, "Download Completed!");
                }
                String mapValue = MATERIALS_BEING_DOWNLOADED.get(id);
                int announcementPosition = Integer.parseInt(mapValue.split(";")[0]);
                // Refreshing the adapter lets the page redraw its download state before the id is
                // dropped from the map.
                articlesPagerAdapter.notifyDataSetChanged();
                MATERIALS_BEING_DOWNLOADED.remove(id);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_swipe);
        // The returned context is kept for later resource lookups, so strings follow the chosen
        // app language.
        context = setLocaleBasedOnPref();
        getSupportActionBar().hide();

        //Getting details from previous activity
        if (getIntent().getExtras() != null) {
            // The date is the day the caller opened. In month mode it also supplies the year and
            // month for page fetches.
            date = getIntent().getStringExtra("date");
            // In recent and bookmarked modes this is already a flat index. In month mode it is the
            // index within the given date's list until setupArticles adds the offset.
            pagerPosition = getIntent().getIntExtra("position", 0);
            isRecent = getIntent().getBooleanExtra("is_recent", false);
            isBookmarked = getIntent().getBooleanExtra("is_bookmarked", false);
            playWhenLaunched = getIntent().getBooleanExtra("play_when_launched", false);
            isDatewise = getIntent().getBooleanExtra("is_datewise", false);
        }

        // Builds the pager before the receivers are registered, because both receivers use
        // vpArticles or articlesPagerAdapter.
        setupArticles();

        //Registering receivers for headphone plug changes and completed downloads
        registerReceiver(onHeadPhonePlugged, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Both registrations are undone in onDestroy.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


    }

    /**
     * Setting up the Articles and Pager Adapter to be shown in swipe view pager
     */
    private void setupArticles() {
        // Any failure while parsing cached JSON or building the pager lands in the catch at the
        // end, which logs the error and shows a toast.
        articleSwipeLayout = findViewById(R.id.articleSwipeLayout);
        counterLayout = (RelativeLayout) findViewById(R.id.counterLayout);
        txtArticlesDate = (CustomTextView) findViewById(R.id.txtArticlesDate);
        // Recent and bookmarked modes show the passed date as is. In month mode updateDate sets
        // the header from each article's own date.
        if (isRecent || isBookmarked) {
            txtArticlesDate.setText(date);
        }
        txtArticleCount = (CustomTextView) findViewById(R.id.txtArticleCount);
        txtArticleTotalCount = (CustomTextView) findViewById(R.id.txtArticleTotalCount);
        vpArticles = (ViewPager) findViewById(R.id.vpArticles);
        try {
            if (isRecent) {
                Log.d(TAG,"Recent");
                String recentMentorArticlesList = SharedPreferenceManager.getInstance(this).getRecentMentorArticlesList();
                ObjectMapper mapper = new ObjectMapper();
                articles = mapper.readValue(recentMentorArticlesList, new TypeReference<ArrayList<MentorArticlesFeed>>() {
                });
                // In recent mode the spoken index is a flat index into the same cached list, so
                // speech restarts for that article after recreation.
                if (ARTICLE_BEING_SPOKEN != -1) {
                    speakArticle(articles.get(ARTICLE_BEING_SPOKEN));
                }
            } else if (isBookmarked) {
                String bookmarkedMentorArticleList = SharedPreferenceManager.getInstance(this).getBookmarkedMentorArticleList();
                ObjectMapper mapper = new ObjectMapper();
                articles = mapper.readValue(bookmarkedMentorArticleList, new TypeReference<ArrayList<MentorArticlesFeed>>() {
                });
            } else {
                String monthMentorArticlesList = SharedPreferenceManager.getInstance(this).getMonthMentorArticlesList();
                ObjectMapper mapper = new ObjectMapper();
                dateWiseArticleList = mapper.readValue(monthMentorArticlesList, new TypeReference<ArrayList<DateWiseMentorArticleList>>() {
                });
                articles = new ArrayList<>();
                dateWiseArticleMap = new HashMap<>();
                Boolean isDateFound = false;
                itemPositionOffset = 0;
                // Example: days A (3 articles), B (2) and C (4), with date equal to C's date, give
                // an offset of 3 + 2 = 5, so per-day position 1 becomes flat index 6. Days after
                // the match are not counted, and if the date is never found the offset equals the
                // total count.
                for (DateWiseMentorArticleList day : dateWiseArticleList) {
                    dateWiseArticleMap.put(day.getDate(), day.getMentorArticleList());
                    articles.addAll(day.getMentorArticleList());
                    if (day.getDate().equals(date)) {
                        isDateFound = true;
                    } else {
                        if (!isDateFound) {
                            itemPositionOffset += day.getMentorArticleList().size();
                        }
                    }
                }
                // Unlike recent mode, this resumes with the requested article (position plus
                // offset), not with the stored spoken index.
                if (ARTICLE_BEING_SPOKEN != -1) {
                    speakArticle(articles.get(pagerPosition + itemPositionOffset));
                }
            }
            articlesPagerAdapter = new MentorArticlesPagerAdapter(this, articles, isBookmarked, vpArticles, this,context);
            vpArticles.setAdapter(articlesPagerAdapter);
            updatePosition();

            // Bookmarked mode also takes the else branch, but its offset is 0. Afterwards
            // pagerPosition holds a flat index, matching the positions the listener reports.
            if (isRecent) {
                vpArticles.setCurrentItem(pagerPosition);
            } else {
                vpArticles.setCurrentItem(pagerPosition + itemPositionOffset);
                pagerPosition += itemPositionOffset;
            }
            vpArticles.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Fires for every newly selected page, so each swiped-to article sends its own
                    // view count.
                    super.onPageSelected(position);
                    //Update View Count Whenever new Article is Open
                    new GetArticleViewCount().execute(articles.get(position).getId());
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    //Update View Count Whenever an Article is Open
                    if ((position == 0 && isArticleOpen) || (isRecent && isArticleOpen) || (isDatewise && isArticleOpen)) {
                        isArticleOpen = false;
                        new GetArticleViewCount().execute(articles.get(position).getId());
                    }
                    //A flag to hold if the pager position has changed or not
                    Boolean changed = pagerPosition != position;
                    pagerPosition = position;
                    updatePosition();
                    updateDate();
                    // Speech stops only when the position actually changed, not on every scroll
                    // frame of the same page.
                    if (changed && TTSManager.getInstance().isSpeaking()) {
                        //Stop the current article that is being spoken
                        View currentView = vpArticles.findViewWithTag("MAR" + ARTICLE_BEING_SPOKEN);
                        if (currentView != null) {
                            currentView.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                            currentView.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                            ((CustomTextView) currentView.findViewById(R.id.txtHearMoreArticle)).setText("LISTEN");
                        }
                        TTSManager.getInstance().stop();
                        ARTICLE_BEING_SPOKEN = -1;
                    }
                    //Fetch More articles if present
                    if (!isRecent && !isBookmarked && pagerPosition == articles.size() - 1) {
                        // Dates are split on "-" with the day as the third part. A last article
                        // dated on day "01" means the month has nothing earlier, so a snackbar
                        // replaces the fetch.
                        Boolean isLastDayOfMonth = articles.get(articles.size() - 1).getDate().split("-")[2].equals("01");
                        if (isLastDayOfMonth) {
                            showSnackBar(true, articleSwipeLayout, getResources().getString(R.string.month_last_article));
                        } else {
                            if (!isLoading) {
                                if (HAS_MORE_ITEMS) {
                                    isLoading = true;
                                    showProgressBar();
                                    new GetMonthArticlesTask().execute();
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while populating Articles Swipe Activity - " + e.getMessage());
            showToast(true, getResources().getString(R.string.article_swipe_error));
        }
    }

    /**
     * In month mode the counter is the position within the article's own day, for example "3/" and
     * "5" for the third of five articles on that date. In other modes it is the flat index plus
     * one over the list size.
     */
    private void updatePosition() {
        if (!isRecent && !isBookmarked) {
            txtArticleCount.setText(String.valueOf(getPositionInDate(articles.get(pagerPosition))) + "/");
            txtArticleTotalCount.setText(String.valueOf(getTotalInDate(articles.get(pagerPosition))));
        } else {
            txtArticleCount.setText(String.valueOf(pagerPosition + 1) + "/");
            txtArticleTotalCount.setText(String.valueOf(articles.size()));
        }
    }

    /**
     * Formats the current article's date for the header and bounces the date and counter views
     * only when the date differs from the last one shown.
     */
    private void updateDate() {
        if (!isRecent && !isBookmarked) {
            String currentDate = Helper.getFormattedDateByMonthName(articles.get(pagerPosition).getDate());
            txtArticlesDate.setText(currentDate);
            if (previousDate.equals("")) {
                previousDate = currentDate;
            } else {
                if (!currentDate.equals(previousDate)) {
                    txtArticlesDate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
                    txtArticleCount.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
                    txtArticleTotalCount.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
                    previousDate = currentDate;
                }
            }
        }
    }

    /**
     * Returns a 1-based position by matching ids within the article's day list; an id that is not
     * found yields the day's size. It relies on dateWiseArticleMap, which exists only in month
     * mode, so callers check the mode first.
     */
    private int getPositionInDate(MentorArticlesFeed current) {
        int count = 0;
        String date = current.getDate();
        for (MentorArticlesFeed item : dateWiseArticleMap.get(date)) {
            count++;
            if (item.getId().equals(current.getId())) {
                return count;
            }
        }
        return count;
    }

    private int getTotalInDate(MentorArticlesFeed current) {
        String date = current.getDate();
        return dateWiseArticleMap.get(date).size();
    }

    /**
     * The dialog cannot be dismissed without retrying. The retry requests the same page number,
     * because the page counter is saved only after a 200 response.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetMonthArticlesTask().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onBackPressed() {
        // The base call runs first; speech is then stopped and the index cleared, so a later
        // launch does not resume this article.
        super.onBackPressed();
        TTSManager.getInstance().stopIfSpeaking();
        ARTICLE_BEING_SPOKEN = -1;
    }

    /**
     * Speaks the Article in passed as Parameter (Since API 21)
     *
     * @param item Article to be spoken
     */
    private void speakArticle(MentorArticlesFeed item) {
        // Nothing is spoken below API 21. The headline and highlights are joined and passed
        // through Html.fromHtml, so markup is not read aloud; text longer than TEXTBREAKLIMIT goes
        // to the chunked path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String textToSpeak = String.valueOf(Html.fromHtml(item.getHeadline() + "\n" + item.getMentorArticleHighlights()));
            if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
                breakTextAndSpeak(textToSpeak, 0);
            } else {
                TTSManager.getInstance().speak(getApplicationContext(), textToSpeak);
                // Each listener retries once; a second error is handled as completion. Every error
                // also records a TTS failure flag in preferences.
                TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    private boolean retried = false;

                    @Override
                    public void onError(String utteranceId) {
                        SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                        if (!retried) {
                            retried = true;
                            TTSManager.getInstance().speak(getApplicationContext(), textToSpeak);
                        } else {
                            onDone(utteranceId);
                        }
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        // Progress callbacks do not run on the UI thread, so the button reset is
                        // posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ARTICLE_BEING_SPOKEN != -1) {
                                    View currentView = vpArticles.findViewWithTag("MAR" + ARTICLE_BEING_SPOKEN);
                                    if (currentView != null) {
                                        currentView.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                        currentView.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                        ((CustomTextView) currentView.findViewById(R.id.txtHearMoreArticle)).setText("LISTEN");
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

    /**
     * Breaks and speaks the text in maximum string length of 3500 characters
     * Used when length of string is over 3500 characters
     *
     * @param textToSpeak Text that is to be spoken out
     * @param startIndex  Starting index of the next break
     */
    private void breakTextAndSpeak(String textToSpeak, int startIndex) {
        // Each call speaks one chunk and installs a new listener whose onDone recurses on the rest
        // of the text. The listen button is reset only when nothing remains.
        if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
            String brokenString = textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT);
            // Cuts at the last '.' inside the first TEXTBREAKLIMIT characters, or keeps the whole
            // slice if there is none. With a limit of 10 and "Ab. Cdefgh. Ijk", the slice "Ab.
            // Cdefgh" has its dot at index 2. It speaks "Ab." and recurses on "Cdefgh. Ijk".
            int lastIdxOfDot = brokenString.lastIndexOf(".") < 0 ? brokenString.length() - 1 : brokenString.lastIndexOf(".");
            String textTillDot = brokenString.substring(0, lastIdxOfDot + 1).trim();
            TTSManager.getInstance().speak(getApplicationContext(), textTillDot);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(getApplicationContext(), textTillDot);
                    } else {
                        onDone(utteranceId);
                    }
                }

                @Override
                public void onDone(String utteranceId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Boolean isTTSFinished = true;
                            if (lastIdxOfDot != brokenString.length()) {
                                // Text after the spoken chunk is trimmed; an empty remainder ends
                                // the chain.
                                String remaining = textToSpeak.substring(lastIdxOfDot + 1).trim();
                                if (remaining.length() > 0) {
                                    breakTextAndSpeak(remaining, lastIdxOfDot + 1);
                                    isTTSFinished = false;
                                }
                            }
                            if (isTTSFinished) {
                                if (ARTICLE_BEING_SPOKEN != -1) {
                                    View currentView = vpArticles.findViewWithTag("MAR" + ARTICLE_BEING_SPOKEN);
                                    if (currentView != null) {
                                        currentView.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                        currentView.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                        ((CustomTextView) currentView.findViewById(R.id.txtHearMoreArticle)).setText("LISTEN");
                                    }
                                    ARTICLE_BEING_SPOKEN = -1;
                                }
                            }
                        }
                    });

                }
            });
        } else {
            // A remainder within the limit is spoken whole, and this listener's onDone ends the
            // chain.
            TTSManager.getInstance().speak(getApplicationContext(), textToSpeak);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(getApplicationContext(), textToSpeak);
                    } else {
                        onDone(utteranceId);
                    }
                }

                @Override
                public void onDone(String utteranceId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ARTICLE_BEING_SPOKEN != -1) {
                                View currentView = vpArticles.findViewWithTag("MAR" + ARTICLE_BEING_SPOKEN);
                                if (currentView != null) {
                                    currentView.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                    currentView.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                    ((CustomTextView) currentView.findViewById(R.id.txtHearMoreArticle)).setText(context.getResources().getString(R.string.listen));
                                }
                                ARTICLE_BEING_SPOKEN = -1;
                            }
                        }
                    });

                }
            });
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen clears the spoken state and restores the listen button, so a
        // recreated activity does not resume speech.
        if (ARTICLE_BEING_SPOKEN != -1) {
            //Reset the listen button of the spoken article if Activity is Paused
            View currentView = vpArticles.findViewWithTag("MAR" + ARTICLE_BEING_SPOKEN);
            if (currentView != null) {
                currentView.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                currentView.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                ((CustomTextView) currentView.findViewById(R.id.txtHearMoreArticle)).setText(getResources().getString(R.string.listen));
            }
            ARTICLE_BEING_SPOKEN = -1;
        }
        super.onPause();
    }

    /**
     * Unregistering receivers on Activity Destroy
     */
    @Override
    public void onDestroy() {
        // Clearing the map means completions arriving after destruction no longer match any
        // tracked id.
        unregisterReceiver(onHeadPhonePlugged);
        unregisterReceiver(onDownloadComplete);
        MATERIALS_BEING_DOWNLOADED.clear();
        super.onDestroy();
    }

    /**
     * Download file from given url to the app's external files directory
     *
     * @param url                  Download url of the file
     * @param fileName             Desired name of the file
     * @param announcementPosition Position of the feed that is being downloaded
     * @param filePosition         Position of the file being downloaded
     */
    public void downloadFile(String url, String fileName, int announcementPosition, int filePosition) {
        try {
            // Positions travel as strings because the task takes String parameters; doInBackground
            // parses them back to ints.
            new DownloadFileWithFileManager().execute(url, fileName, String.valueOf(announcementPosition), String.valueOf(filePosition));
        } catch (Exception e) {
            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
        }
    }

    /**
     * AsyncTask class to store view count for the particular article
     */
    private class GetArticleViewCount extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            // doInBackground only builds the request and enqueues it on OkHttp, which runs it
            // asynchronously. The task returns at once, and its return value goes to an empty
            // onPostExecute.
            String id = strings[0];
            String url = "https://coaching.example/api/add-mentor-mentor-article-view-count/" + id + "/";
            RequestBody body = null;
            try {
                JSONObject requestData = new JSONObject();
                // The view count is posted with an empty JSON object as body.
                body = RequestBody.create(APIConstants.CONTENT_TYPE, requestData.toString());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }

            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(body)
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning) {
                                hideProgressBar();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is saved in message for logging and
                    // parsing.
                    final String message = response.body().string();
                    Log.d(TAG, "Swipe Response -" + message);
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(message);

                                } catch (Exception e) {
                                    Log.e(TAG, "Error while fetching Article Detail - " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        Log.e(TAG, "Error while fetching Article Detail - " + message);
                    }
                    // The progress bar is hidden for every response code.
                    hideProgressBar();
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Class to download files from given url using DownloadManager and its notification
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {
        /**
         * The constructor runs on the thread that creates the task (here the caller of
         * downloadFile), so the relaxed policy applies to that thread.
         */
        DownloadFileWithFileManager() {
            //Relax the StrictMode thread policy of the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {
            hideProgressBar();
            // Parameters arrive in the order downloadFile passes them: url, file name,
            // announcement position, file position.
            String downloadURL = strings[0];
            String fileName = strings[1];
            int announcementPosition = Integer.parseInt(strings[2]);
            int filePosition = Integer.parseInt(strings[3]);
            try {
                DownloadManager dm = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(downloadURL));
                // The file is saved under the app-specific external files directory, in
                // Downloads/coaching_downloads. The notification stays visible after completion.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)// Title of the Download Notification
                        .setDescription("Downloading in Progress..")// Description of the Download Notification
                        .setDestinationInExternalFilesDir(getBaseContext(), Environment.DIRECTORY_DOWNLOADS + "/coaching_downloads/", fileName)// Destination of the downloaded file
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)// Notification stays visible after completion
                        .allowScanningByMediaScanner();// Lets the media scanner index the file

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //Enqueue a new download and save the referenceId
                            long downloadID = dm.enqueue(dlrequest);
                            Log.d(TAG, "downloadID = " + downloadID);
                            Log.d(TAG, "announcementPosition = " + announcementPosition);
                            Log.d(TAG, "filePosition = " + filePosition);
                            // The completion receiver splits this value on ';' to read the
                            // announcement position.
                            MATERIALS_BEING_DOWNLOADED.put(downloadID, announcementPosition + ";" + filePosition);
                            articlesPagerAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            MentorArticlesSwipeActivity.this.showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                MentorArticlesSwipeActivity.this.showToast(true, "Error while downloading file - " + fileName);
            }
            return null;
        }
    }

    /**
     * TASK : Service call to fetch the next page of mentor articles for the month
     */
    private class GetMonthArticlesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Dates are split as year-month-day, so the request targets the year and month of the
            // date the activity was opened with.
            isLoading = true;
            String year = date.split("-")[0];
            String month = date.split("-")[1];
            // Requests the page after the last one saved in preferences.
            int page = SharedPreferenceManager.getInstance(getApplicationContext()).getMonthArticlePage() + 1;
            String url;
            if (SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode()) {
                // Exclusive mode adds exclusive=true to the same month query.
                url = "https://coaching.example/api/mentor-articles/" + year + "/" + month + "?page=" + page + "&exclusive=true";
            } else {
                url = "https://coaching.example/api/mentor-articles/" + year + "/" + month + "?page=" + page;
            }
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning) {
                                showNoInternetDialog();
                            }
                        }
                    });
                    // Clearing isLoading lets the pager or the retry dialog start a new fetch.
                    isLoading = false;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    // A response without the date-wise list means the month has no
                                    // more pages, so HAS_MORE_ITEMS turns false and later swipes
                                    // stop fetching.
                                    if (jsonObject.has("date_wise_mentor_article_list")) {
                                        JSONArray dateWiseMentorArticleList = jsonObject.getJSONArray("date_wise_mentor_article_list");
                                        ObjectMapper objectMapper = new ObjectMapper();
                                        ArrayList<DateWiseMentorArticleList> pageDateWiseArticleList = objectMapper.readValue(dateWiseMentorArticleList.toString(), new TypeReference<ArrayList<DateWiseMentorArticleList>>() {
                                        });
                                        // New days are added to the day list, the date map and the
                                        // flat article list, so the counters and pager indices
                                        // cover the new articles.
                                        dateWiseArticleList.addAll(pageDateWiseArticleList);
                                        for (DateWiseMentorArticleList day : pageDateWiseArticleList) {
                                            dateWiseArticleMap.put(day.getDate(), day.getMentorArticleList());
                                            articles.addAll(day.getMentorArticleList());
                                        }
                                        articlesPagerAdapter.notifyDataSetChanged();
                                        showSnackBar(true, articleSwipeLayout, getResources().getString(R.string.article_swipe_right));
                                    } else {
                                        HAS_MORE_ITEMS = false;
                                        showToast(true, getResources().getString(R.string.article_swipe_last_item));
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while fetching Month Articles - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, getResources().getString(R.string.article_swipe_error));
                                }
                                // The page number is saved after any 200 response, even one whose
                                // parsing failed.
                                SharedPreferenceManager.getInstance(getApplicationContext()).saveMonthArticlePage(page);
                                isLoading = false;
                            }
                        });
                    } else if (response.code() == 401) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        Log.e(TAG, "Error while fetching Month Articles - " + message);
                        showToast(true, getResources().getString(R.string.article_swipe_fetching_error));
                    }
                    hideProgressBar();
                    // For 200 responses isLoading is cleared inside the posted runnable after
                    // processing; other codes clear it here.
                    if (response.code() != 200) isLoading = false;
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
