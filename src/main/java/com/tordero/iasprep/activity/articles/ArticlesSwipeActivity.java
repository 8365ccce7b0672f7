/*
 * Shows articles in a swipeable pager with a position counter and a date header. The articles come
 * from JSON lists stored in preferences: recent, bookmarked, or grouped by date for a month.
 * setupArticles parses the chosen list, flattens the date groups into one list plus a map from
 * date to group, and adds a page listener. That listener updates the counters, stops speech on a
 * swipe, reports views and fetches the next month page at the last item. Speech goes through the
 * shared TTSManager, with long text split into chunks, and file downloads are tracked by
 * DownloadManager ID in a static map that a completion receiver reads.
 */
package com.tordero.iasprep.activity.articles;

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
import com.tordero.iasprep.adapter.articles.ArticlesPagerAdapter;
import com.tordero.iasprep.model.articles.ArticlesForDate;
import com.tordero.iasprep.model.feed.ArticleFeed;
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

/**
 * Relies on helpers called here but defined in BaseTTSActivity, such as getRESTClient, showToast,
 * showSnackBar, the progress bar methods, setLocaleBasedOnPref, setIntentFlag and the
 * isActivityRunning flag.
 */
public class ArticlesSwipeActivity extends BaseTTSActivity {

    private static final String TAG = ArticlesSwipeActivity.class.getSimpleName();
    /**
     * Index of the article whose speech is playing, or -1 when none. It is static, so it survives
     * into a new instance of this activity. Pager views are found by the tag "AR" followed by this
     * value so their LISTEN button can be reset. A swipe during speech, back, pause, speech
     * completion and headset broadcasts all set it back to -1.
     */
    public static int ARTICLE_BEING_SPOKEN = -1;
    /**
     * Maps a DownloadManager ID to "articlePosition;filePosition". An entry is added when a
     * download is enqueued and removed by the completion receiver. The whole map is cleared in
     * onDestroy.
     */
    public static HashMap<Long, String> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    ViewPager vpArticles;
    ArticlesPagerAdapter articlesPagerAdapter;
    CustomTextView txtArticlesDate, txtArticleCount, txtArticleTotalCount;
    /**
     * Locale-adjusted context from setLocaleBasedOnPref, used for localized strings in the retry
     * dialog, the final speech reset and the adapter.
     */
    Context context;

    /**
     * Date from the intent. GetMonthArticlesTask splits it on '-' into year and month, so it needs
     * at least two dash-separated parts.
     */
    String date;
    /**
     * Read from intent extras with false as the default. They are only assigned when the intent
     * carries extras.
     */
    Boolean isRecent, isBookmarked, playWhenLaunched;
    Boolean isDatewise;
    /**
     * Flat list backing the pager. In date-wise mode it holds every date group in stored order,
     * and groups from later page fetches are appended at the end.
     */
    ArrayList<ArticleFeed> articles;
    ArrayList<ArticlesForDate> dateWiseArticleList;
    /**
     * Date string to that date's articles, used for the per-date counter. A later group with the
     * same date replaces the earlier map entry, while its articles are still appended to the flat
     * list.
     */
    HashMap<String, ArrayList<ArticleFeed>> dateWiseArticleMap;

    /**
     * Index into articles of the current page. It starts as the intent position within the chosen
     * date and is shifted by itemPositionOffset in setupArticles.
     */
    int pagerPosition;
    /**
     * Set false when a month page response has no date_wise_article_list, which stops further
     * fetches at the last item.
     */
    public Boolean HAS_MORE_ITEMS = true;
    /**
     * Guards against starting a second month fetch while one is in flight. It is set when a fetch
     * starts and cleared when the response or failure is handled.
     */
    public boolean isLoading = false;
    RelativeLayout articleSwipeLayout, counterLayout;
    /**
     * One-shot flag so that an early onPageScrolled call reports a view for the opening page. It
     * is cleared after that report.
     */
    Boolean isArticleOpen = true;
    /**
     * Number of articles in the date groups before the one matching the intent date. Adding it
     * turns a position within that date into an index in articles.
     */
    int itemPositionOffset = 0;
    /**
     * Last header date shown. It stays empty until updateDate first runs, so the first call
     * records the date without animating.
     */
    String previousDate = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_swipe);
        // Views still come from this activity, while strings are looked up through the
        // locale-adjusted context.
        context = setLocaleBasedOnPref();
        getSupportActionBar().hide();

        if (getIntent().getExtras() != null) {
            date = getIntent().getStringExtra("date");
            pagerPosition = getIntent().getIntExtra("position", 0);
            isRecent = getIntent().getBooleanExtra("is_recent", false);
            isBookmarked = getIntent().getBooleanExtra("is_bookmarked", false);
            playWhenLaunched = getIntent().getBooleanExtra("play_when_launched", false);
            isDatewise = getIntent().getBooleanExtra("is_datewise", false);
        }

        // Builds the pager before the receivers are registered, since both receivers use
        // vpArticles or articlesPagerAdapter.
        setupArticles();

        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current headset
        // state at once. onHeadPhonePlugged uses playWhenLaunched to let that first delivery pass.
        // Both receivers are unregistered in onDestroy.
        registerReceiver(onHeadPhonePlugged, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void setupArticles() {
        articleSwipeLayout = findViewById(R.id.articleSwipeLayout);
        counterLayout = findViewById(R.id.counterLayout);
        txtArticlesDate = findViewById(R.id.txtArticlesDate);
        // Only recent and bookmarked modes show the intent date. In date-wise mode the header is
        // filled by updateDate on scroll.
        if (isRecent || isBookmarked) txtArticlesDate.setText(date);
        txtArticleCount = findViewById(R.id.txtArticleCount);
        txtArticleTotalCount = findViewById(R.id.txtArticleTotalCount);

        vpArticles = findViewById(R.id.vpArticles);
        // Any failure while parsing or indexing below is caught at the end. It is logged, a toast
        // is shown, and the rest of the setup is skipped.
        try {
            if (isRecent) {
                Log.d(TAG, "Recent");
                String recentList = SharedPreferenceManager.getInstance(this).getRecentArticlesList();
                ObjectMapper mapper = new ObjectMapper();
                // Each list is stored as a JSON string and parsed with Jackson through a
                // TypeReference so the generic element type is kept.
                articles = mapper.readValue(recentList, new TypeReference<ArrayList<ArticleFeed>>() {
                });
                // In recent mode the spoken index is used directly as a list index. Speech starts
                // again for that article when the activity is created while ARTICLE_BEING_SPOKEN
                // is set.
                if (ARTICLE_BEING_SPOKEN != -1) speakArticle(articles.get(ARTICLE_BEING_SPOKEN));
            } else if (isBookmarked) {
                String bookmarkedList = SharedPreferenceManager.getInstance(this).getBookmarkedArticleList();
                ObjectMapper mapper = new ObjectMapper();
                articles = mapper.readValue(bookmarkedList, new TypeReference<ArrayList<ArticleFeed>>() {
                });
            } else {
                String datewiseList = SharedPreferenceManager.getInstance(this).getMonthArticlesList();
                ObjectMapper mapper = new ObjectMapper();
                dateWiseArticleList = mapper.readValue(datewiseList, new TypeReference<ArrayList<ArticlesForDate>>() {
                });
                articles = new ArrayList<>();
                dateWiseArticleMap = new HashMap<>();
                // Sums the sizes of the groups before the first group whose date equals the intent
                // date; once it is found, later groups are not counted. Example: groups of 3, 4
                // and 2 articles with the intent date on the second give an offset of 3, so
                // position 1 in that date is index 4 in articles. If no date matches, the offset
                // equals the total count.
                boolean isMonthFound = false;
                itemPositionOffset = 0;
                // The loop variable shadows the date field, so the intent date is read as
                // this.date.
                for (ArticlesForDate date : dateWiseArticleList) {
                    dateWiseArticleMap.put(date.getDate(), date.getArticleList());
                    articles.addAll(date.getArticleList());
                    if (date.getDate().equals(this.date)) isMonthFound = true;
                    else if (!isMonthFound) itemPositionOffset += date.getArticleList().size();
                }
                // In date-wise mode the article to speak is found by the shifted pager index, not
                // by ARTICLE_BEING_SPOKEN itself.
                if (ARTICLE_BEING_SPOKEN != -1)
                    speakArticle(articles.get(pagerPosition + itemPositionOffset));
            }

            // GetMonthArticlesTask and the download code later call notifyDataSetChanged on this
            // adapter.
            articlesPagerAdapter = new ArticlesPagerAdapter(this, articles, isBookmarked, vpArticles, this, context);
            vpArticles.setAdapter(articlesPagerAdapter);
            // Fills the counter for the starting page before any scroll callback arrives.
            updatePosition();
            // Recent mode keeps the intent position as given. The other modes add
            // itemPositionOffset, which stays 0 for bookmarks. The compound assignment also stores
            // the shifted index in pagerPosition, which the swipe check in onPageScrolled compares
            // against.
            if (isRecent) vpArticles.setCurrentItem(pagerPosition);
            else vpArticles.setCurrentItem(pagerPosition += itemPositionOffset);

            // The listener is added after setCurrentItem, so selecting the starting page sends it
            // no onPageSelected call.
            vpArticles.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    super.onPageSelected(position);
                    // Reports a view for each newly selected page, using the article ID at that
                    // index.
                    new GetArticleViewCount().execute(articles.get(position).getId());
                }

                @Override
                public void onPageScrolled(final int position, float positionOffset, final int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    // Fires only once, because the flag is cleared. It fires when position is 0,
                    // or at any position in recent or date-wise mode, which covers the opening
                    // page that onPageSelected missed.
                    if ((position == 0 && isArticleOpen) ||
                            (isRecent && isArticleOpen) || (isDatewise && isArticleOpen)) {
                        isArticleOpen = false;
                        new GetArticleViewCount().execute(articles.get(position).getId());
                    }
                    // This compares the new page with the position stored before it is overwritten
                    // below. Both are indices into the whole list.
                    boolean isSwiped = pagerPosition != position;
                    pagerPosition = position;
                    updatePosition();
                    updateDate();
                    // The view found by tag is the one for the spoken article. It may be null when
                    // that page is not attached, and then only the speech and the index are reset.
                    if (isSwiped && TTSManager.getInstance().isSpeaking()) {
                        View view = vpArticles.findViewWithTag("AR" + ARTICLE_BEING_SPOKEN);
                        if (view != null) {
                            view.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                            ((CustomTextView) view.findViewById(R.id.txtHearMoreArticle)).setText("LISTEN");
                        }
                        TTSManager.getInstance().stop();
                        ARTICLE_BEING_SPOKEN = -1;
                    }
                    // Only date-wise mode loads more. On the last loaded item it either stops at
                    // the start of the month or fetches the next page.
                    if (!isRecent && !isBookmarked && pagerPosition == articles.size() - 1) {
                        // The third dash-separated field of the last article's date is the day of
                        // a year-month-day string. "01" means the first of the month has been
                        // reached.
                        boolean isEndOfMonth = articles.get(articles.size() - 1).getDate().split("-")[2].equals("01");
                        if (isEndOfMonth)
                            showSnackBar(true, articleSwipeLayout, getResources().getString(R.string.month_last_article));
                        else if (!isLoading && HAS_MORE_ITEMS) {
                            isLoading = true;
                            showProgressBar();
                            new GetMonthArticlesTask().execute();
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
     * In date-wise mode the counter shows the current article's 1-based place in its date group
     * over that group's size. Otherwise it shows the 1-based pager position over the whole list.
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
     * Date-wise mode only. It formats the current article's date and bounces the header and both
     * counters when the date differs from the last one shown.
     */
    private void updateDate() {
        if (!isRecent && !isBookmarked) {
            String currentDate = Helper.getFormattedDateByMonthName(articles.get(pagerPosition).getDate());
            txtArticlesDate.setText(currentDate);
            if (previousDate.equals("")) previousDate = currentDate;
            else if (!currentDate.equals(previousDate)) {
                txtArticlesDate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
                txtArticleCount.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
                txtArticleTotalCount.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
                previousDate = currentDate;
            }
        }
    }

    /**
     * Walks the article's date group, counting until an entry with the same ID, which gives a
     * 1-based index. A match at the third entry returns 3, and with no match the group size is
     * returned. The article's date must be a key of dateWiseArticleMap.
     */
    private int getPositionInDate(ArticleFeed article) {
        int position = 0;
        String date = article.getDate();
        ArrayList<ArticleFeed> datewiseList = dateWiseArticleMap.get(date);
        for (ArticleFeed article1 : datewiseList) {
            position += 1;
            if (article1.getId().equals(article.getId())) break;
        }
        return position;
    }

    /**
     * Size of the article's date group. Like getPositionInDate, it needs the date to be a key of
     * the map.
     */
    private int getTotalInDate(ArticleFeed article) {
        String date = article.getDate();
        return dateWiseArticleMap.get(date).size();
    }

    /**
     * Non-cancelable dialog whose only button reruns GetMonthArticlesTask, so the way out of it is
     * a retry of the page fetch.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ArticlesSwipeActivity.this);
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetMonthArticlesTask().execute();
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops any speech and clears the spoken index after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TTSManager.getInstance().stopIfSpeaking();
        ARTICLE_BEING_SPOKEN = -1;
    }

    /**
     * Only on API level 21 and above. It speaks the headline and highlights as plain text,
     * converting their HTML with Html.fromHtml. Text longer than TTSManager.TEXTBREAKLIMIT goes to
     * breakTextAndSpeak; shorter text is spoken whole, with a listener set right after speak.
     */
    private void speakArticle(ArticleFeed article) {
        if (Build.VERSION.SDK_INT >= 21) {
            final String textForSpeech = String.valueOf(Html.fromHtml(article.getHeadline()+"\n"+article.getArticleHighlights()));
            if (textForSpeech.length() > TTSManager.TEXTBREAKLIMIT) breakTextAndSpeak(textForSpeech, 0);
            else {
                TTSManager.getInstance().speak(getApplicationContext(), textForSpeech);
                TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        // UtteranceProgressListener callbacks do not arrive on the main thread, so
                        // the view reset is posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ARTICLE_BEING_SPOKEN != -1) {
                                    View view = vpArticles.findViewWithTag("AR" + ARTICLE_BEING_SPOKEN);
                                    if (view != null) {
                                        view.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                        view.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                        ((CustomTextView) view.findViewById(R.id.txtHearMoreArticle)).setText("LISTEN");
                                    }
                                    ARTICLE_BEING_SPOKEN = -1;
                                }
                            }
                        });
                    }

                    // Belongs to this listener instance, so each spoken text gets at most one
                    // retry.
                    private boolean retried = false;

                    @Override
                    public void onError(String utteranceId) {
                        // On a TTS error, a flag is saved in preferences and the same text is
                        // spoken once more; a second error ends as onDone does.
                        SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                        if (!retried) {
                            retried = true;
                            TTSManager.getInstance().speak(getApplicationContext(), textForSpeech);
                        } else {
                            onDone(utteranceId);
                        }
                    }
                });
            }
        }
    }

    // Speaks long text in chunks of at most 3500 characters, each cut at its last full stop.
    private void breakTextAndSpeak(final String textToSpeak, int processedIdx) {
        // Above the limit, one chunk is spoken and its onDone calls this method again on the rest
        // of the text. A new listener is set for each chunk.
        if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
            String brokenString = textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT);
            // When the first 3500 characters contain no full stop, the cut falls after the chunk's
            // last character, so the whole chunk is spoken and the rest follows. For example, with
            // a full stop at index 3400, characters 0 to 3400 (3401 of them) are spoken and the
            // remainder starts at 3401.
            int lastIdxOfDot = brokenString.lastIndexOf(".") < 0 ? brokenString.length() - 1 : brokenString.lastIndexOf(".");
            // The end index lastIdxOfDot + 1 never exceeds the chunk length, and trim drops
            // whitespace around the cut.
            final String textTillDot = brokenString.substring(0, Math.min(lastIdxOfDot + 1, brokenString.length())).trim();
            TTSManager.getInstance().speak(getApplicationContext(), textTillDot);
            // Captured by the listener to find where the remaining text starts.
            final int finalLastIdxOfDot = lastIdxOfDot;
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    ArticlesSwipeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean finished = true;
                            // Every cut goes on to the rest of the text. The
                            // remainder is trimmed, and an empty remainder ends the sequence and
                            // resets the LISTEN button.
                            if (finalLastIdxOfDot != brokenString.length()) {
                                // The remainder is cut from the whole textToSpeak, not from the
                                // chunk. For 5000 characters with a full stop at index 3400, the
                                // remainder is indices 3401 to 4999, or 1599 characters. If that
                                // is under the limit, the next call speaks it whole.
                                String remainingString = textToSpeak.substring(finalLastIdxOfDot + 1).trim();
                                if (remainingString.length() > 0) {
                                    breakTextAndSpeak(remainingString, finalLastIdxOfDot + 1);
                                    finished = false;
                                }
                            }
                            // Only the last chunk resets the LISTEN button and the spoken index;
                            // earlier chunks hand over to the next call.
                            if (finished && ARTICLE_BEING_SPOKEN != -1) {
                                View view = vpArticles.findViewWithTag("AR" + ARTICLE_BEING_SPOKEN);
                                if (view != null) {
                                    view.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                    ((CustomTextView) view.findViewById(R.id.txtHearMoreArticle)).setText("LISTEN");
                                }
                                ARTICLE_BEING_SPOKEN = -1;
                            }
                        }
                    });
                }

                // Belongs to this chunk's listener, so each chunk is retried at most once.
                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        // Retries the same chunk, not the whole text.
                        TTSManager.getInstance().speak(getApplicationContext(), textTillDot);
                    } else {
                        onDone(utteranceId);
                    }
                }
            });
        } else {
            // Text within the limit is spoken whole. This is also how the last chunk of a long
            // text is spoken.
            TTSManager.getInstance().speak(getApplicationContext(), textToSpeak);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    ArticlesSwipeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ARTICLE_BEING_SPOKEN != -1) {
                                View view = vpArticles.findViewWithTag("AR" + ARTICLE_BEING_SPOKEN);
                                if (view != null) {
                                    view.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                    ((CustomTextView) view.findViewById(R.id.txtHearMoreArticle)).setText(context.getResources().getString(R.string.listen));
                                }
                                ARTICLE_BEING_SPOKEN = -1;
                            }
                        }
                    });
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
            });
        }
    }

    /**
     * Resets the LISTEN button and the spoken index when the activity is paused. This method makes
     * no TTSManager call; the swipe and back handlers stop speech.
     */
    @Override
    public void onPause() {
        if (ARTICLE_BEING_SPOKEN != -1) {
            View view = vpArticles.findViewWithTag("AR" + ARTICLE_BEING_SPOKEN);
            if (view != null) {
                view.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                view.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                ((CustomTextView) view.findViewById(R.id.txtHearMoreArticle)).setText(getResources().getString(R.string.listen));
            }
            ARTICLE_BEING_SPOKEN = -1;
        }

        super.onPause();
    }

    /**
     * Unregisters both receivers registered in onCreate. Clearing the static map means a download
     * that completes later is no longer recognised by any receiver.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(onHeadPhonePlugged);
        unregisterReceiver(onDownloadComplete);
        MATERIALS_BEING_DOWNLOADED.clear();
        super.onDestroy();
    }

    /**
     * Fetches the next page of articles for the year and month in date and appends the returned
     * date groups to the list, the map and the adapter. doInBackground only enqueues the OkHttp
     * call, so the real work happens in its callbacks. onPostExecute runs before any response
     * arrives.
     */
    private class GetMonthArticlesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            isLoading = true;
            final String year = date.split("-")[0];
            final String month = date.split("-")[1];
            // The stored page plus one. The stored page is advanced only after a 200 response, so
            // a failed request asks for the same page again.
            final int page = SharedPreferenceManager.getInstance(getApplicationContext()).getMonthArticlePage() + 1;
            // The exclusive-mode preference adds an exclusive=true query parameter to the same
            // path.
            String url = SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode() ?
                    "https://learning-portal.example/api/articles/" + year + "/" + month + "?page=" + page + "&exclusive=true" :
                    "https://learning-portal.example/api/articles/" + year + "/" + month + "?page=" + page;
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();
            Call call = getRESTClient().newCall(request);

            // enqueue runs the request asynchronously and calls back on an OkHttp thread. UI work
            // is therefore posted with runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the retry dialog only while the base class flag
                            // isActivityRunning is set.
                            if (isActivityRunning) showNoInternetDialog();
                        }
                    });
                    // Cleared on failure so that a retry from the dialog or a later scroll can
                    // fetch again.
                    isLoading = false;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read into a string once, before branching, because an OkHttp
                    // response body can be consumed only once. The string is used both for parsing
                    // and for the error log.
                    final String resStr = response.body().string();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject resObject = new JSONObject(resStr);
                                    // A response without date_wise_article_list marks the end of
                                    // the data. HAS_MORE_ITEMS turns false, so no further fetches
                                    // start.
                                    if (resObject.has("date_wise_article_list")) {
                                        JSONArray list = resObject.getJSONArray("date_wise_article_list");
                                        ObjectMapper objectMapper = new ObjectMapper();
                                        ArrayList<ArticlesForDate> monthArticles = objectMapper.readValue(list.toString(),
                                                new TypeReference<ArrayList<ArticlesForDate>>() {
                                                });
                                        // New groups go after the existing ones in response order.
                                        // A date that is already present replaces its map entry,
                                        // while its articles are still appended.
                                        dateWiseArticleList.addAll(monthArticles);
                                        for (ArticlesForDate date : monthArticles) {
                                            dateWiseArticleMap.put(date.getDate(), date.getArticleList());
                                            articles.addAll(date.getArticleList());
                                        }
                                        // Tells the pager that articles has grown so the new items
                                        // can be swiped to.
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
                                // Runs after the try block, so the page number advances even when
                                // parsing the 200 response fails.
                                SharedPreferenceManager.getInstance(getApplicationContext()).saveMonthArticlePage(page);
                                isLoading = false;
                            }
                        });
                    } else if (response.code() == 401) {
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(loginIntent);
                        startActivity(loginIntent);
                    } else {
                        Log.e(TAG, "Error while fetching Month Articles - " + resStr);
                        showToast(true, getResources().getString(R.string.article_swipe_fetching_error));
                    }
                    // Hides the progress bar for every response code.
                    hideProgressBar();
                    // For a 200 response, isLoading is cleared inside the posted runnable after
                    // the append. It therefore stays true until the new items are in place.
                    if (response.code() != 200) isLoading = false;
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Posts an empty JSON object to the view-count endpoint for the given article ID. Responses
     * are only logged, except 401, which opens the login screen.
     */
    private class GetArticleViewCount extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String articleId = params[0];

            RequestBody body;
            try {
                JSONObject object = new JSONObject();
                // The body is the text of an empty JSONObject, sent with the content type from
                // APIConstants.
                body = RequestBody.create(APIConstants.CONTENT_TYPE, object.toString());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                body = null;
            }

            Request request = new Request.Builder()
                    .url("https://learning-portal.example/api/add-article-view-count/" + articleId + "/")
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
                            // On failure it only hides the progress bar, and only while the
                            // activity is running.
                            if (isActivityRunning) hideProgressBar();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String resStr = response.body().string();
                    Log.d(TAG, "Swipe Response -" + resStr);
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Parsing here only leads to an error log when the body is not
                                    // valid JSON.
                                    JSONObject resObj = new JSONObject(resStr);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while fetching Article Detail - " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(loginIntent);
                        startActivity(loginIntent);
                    } else
                        Log.e(TAG, "Error while fetching Article Detail - " + resStr);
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
     * Headset plug and unplug broadcasts end the LISTEN state of the spoken article's page.
     */
    private BroadcastReceiver onHeadPhonePlugged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When launched with play_when_launched, the first broadcast (the sticky one delivered
            // on registration) only clears the flag, so playback started at launch keeps its
            // state. Every later broadcast resets the button and the spoken index.
            if (!playWhenLaunched) {
                if (ARTICLE_BEING_SPOKEN != -1) {
                    View view = vpArticles.findViewWithTag("AR" + ARTICLE_BEING_SPOKEN);
                    if (view != null) {
                        view.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                        ((CustomTextView) view.findViewById(R.id.txtHearMoreArticle)).setText(getResources().getString(R.string.listen));
                    }
                    ARTICLE_BEING_SPOKEN = -1;
                }
            }
            if (playWhenLaunched) playWhenLaunched = false;
        }
    };

    /**
     * Builds a DownloadManager request and saves the file under Downloads/study_downloads in the
     * app's external files directory. It enqueues the request on the UI thread and records the ID
     * with the article and file positions. The arguments are URL, file name, article position and
     * file position, all as strings.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadFileWithFileManager() {
            // Replaces the StrictMode policy of the thread that creates the task, here the caller
            // of downloadFile, with one that permits every operation.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {
            hideProgressBar();
            final String downloadUrl = strings[0], fileName = strings[1];
            // The positions are parsed before the try block, so non-numeric strings throw out of
            // doInBackground.
            final int articlePosition = Integer.parseInt(strings[2]), filePosition = Integer.parseInt(strings[3]);
            try {
                final DownloadManager dm = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(downloadUrl));
                // Downloads are allowed over Wi-Fi and mobile networks, and the notification stays
                // visible during and after the download.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getBaseContext(), Environment.DIRECTORY_DOWNLOADS + "/study_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                // Enqueueing on the UI thread keeps the map write and the adapter refresh on the
                // main thread. The completion receiver reads the map on that thread too.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long downloadID = dm.enqueue(dlrequest);
                            Log.d(TAG, "downloadID = " + downloadID);
                            Log.d(TAG, "announcementPosition = " + articlePosition);
                            Log.d(TAG, "filePosition = " + filePosition);
                            // Stored as "article;file" because onDownloadComplete splits the value
                            // on ';'.
                            MATERIALS_BEING_DOWNLOADED.put(downloadID, articlePosition + ";" + filePosition);
                            articlesPagerAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, "Error while downloading file - " + fileName);
            }
            return null;
        }
    }

    /**
     * Entry point for starting a download. It passes the positions as strings to
     * DownloadFileWithFileManager, and an exception while creating or starting the task shows the
     * permission toast.
     */
    public void downloadFile(String downloadUrl, String fileName, int articlePosition, int filePosition) {
        try {
            DownloadFileWithFileManager dfwfm = new DownloadFileWithFileManager();
            dfwfm.execute(downloadUrl, fileName, String.valueOf(articlePosition), String.valueOf(filePosition));
        } catch (Exception e) {
            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
        }
    }

    /**
     * Acts only on IDs found in MATERIALS_BEING_DOWNLOADED; a missing extra gives -1. A toast
     * shows when Helper.isDownloadSuccessful reports success. Every tracked ID then refreshes the
     * pager and is removed.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (MATERIALS_BEING_DOWNLOADED.containsKey(downloadID)) {
                if (Helper.isDownloadSuccessful(context, downloadID)) {
                    showToast(true, "Download Completed!");
                }
                // The stored value must be in the "article;file" form written by
                // DownloadFileWithFileManager, because its first field is parsed as an integer.
                int articlePosition = Integer.parseInt(MATERIALS_BEING_DOWNLOADED.get(downloadID).split(";")[0]);
                articlesPagerAdapter.notifyDataSetChanged();
                // Once the ID is removed, a repeated broadcast for it is ignored.
                MATERIALS_BEING_DOWNLOADED.remove(downloadID);
            }
        }
    };
}
