/*
 * Shows one mentor article and provides bookmarking, sharing, font resizing, text-to-speech
 * reading and downloads of attached files. onCreate takes the article either by id, which starts a
 * server fetch, or as JSON in the launching intent, and both paths end in populateArticle.
 * populateArticle fills the views and installs click listeners that hold the article. Reading
 * aloud goes through the TTSManager singleton: each speak call is followed by setListener, and
 * breakTextAndSpeak starts each next chunk from the previous chunk's onDone. Downloads go to the
 * system DownloadManager, and the static map MATERIALS_BEING_DOWNLOADED ties each download id to
 * an adapter row so the completion receiver can redraw that row.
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
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseTTSActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.adapter.mentorarticles.SingleMentorArticleFileAdapter;
import com.tordero.iasprep.fragment.MentorArticlesBookmarksFragment;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * The helpers called here but not defined in this class, such as showProgressBar, showToast,
 * getRESTClient, setLocaleBasedOnPref, addBookmark, removeBookmark and isActivityRunning, come
 * from the inherited base class.
 */
public class MentorArticleSingleActivity extends BaseTTSActivity {

    RelativeLayout articleLayout, backLayout, hearMoreLayout, articleBookmarkLayout, shareArticleLayout, articleFontSizeLayout, premiumLayout;
    ImageView imgBookmarkArticle, imgHearMoreArticle, imgHearMoreArticlePlaying;
    CustomTextView txtBookmarkArticle, txtHearMoreArticle, detailDate, sectionName;
    HtmlTextView detailText;
    HeaderTextView heading;
    /**
     * The two ways of supplying the article. onCreate checks id first, so when both extras are
     * present the server copy wins and json is ignored.
     */
    String id, json;
    private static final String TAG = MentorArticleSingleActivity.class.getSimpleName();
    /**
     * Locale-adjusted context returned by setLocaleBasedOnPref. The retry dialogs read their
     * strings through it so those strings follow the user's chosen language.
     */
    Context context;
    /**
     * showBookmarked is true when the screen is opened from the bookmarks list, which makes the
     * bookmark button ask for confirmation and then remove. needToPlay starts reading at once, and
     * the headset receiver also reads and clears it.
     */
    Boolean showBookmarked, needToPlay;
    /**
     * Row index of this article in the bookmarks fragment's list, or -1 when the extra is absent.
     * It is used only when removing a bookmark from the confirmation dialog.
     */
    int bookmarkPosition;
    RecyclerView rvArticleFile;
    SingleMentorArticleFileAdapter articleFileAdapter;

    /**
     * Maps a DownloadManager id to the position of the file's row in rvArticleFile. Entries are
     * added when a download is enqueued and removed in onDownloadComplete. onDestroy clears the
     * whole map, so a download that finishes after the screen closes finds no entry.
     */
    public static HashMap<Long, Integer> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before setupArticle, because setupArticle looks views up in this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_single);

        // The returned context is kept separately because the activity itself is not what later
        // reads locale-specific strings for the dialogs.
        context = setLocaleBasedOnPref();
        getSupportActionBar().setTitle(getResources().getString(R.string.important_mentor_article));

        id = getIntent().getStringExtra("id");
        json = getIntent().getStringExtra("json");
        showBookmarked = getIntent().getBooleanExtra("bookmarked", false);
        // -1 marks that no bookmark position was passed.
        bookmarkPosition = getIntent().getIntExtra("position", -1);
        needToPlay = getIntent().getBooleanExtra("need_to_play", false);

        setupArticle();

        // If neither extra is present, nothing is fetched or populated. populateArticle then never
        // runs, so articleLayout is never made visible by this class.
        if (id != null) {
            // The detail request and the view-count request run at the same time and
            // independently. A failure of one does not stop the other, and each has its own retry
            // dialog.
            showProgressBar();
            new GetArticleDetail().execute();
            new GetArticleViewCount().execute(id);
        } else if (json != null) {
            try {
                // The JSON extra must map directly onto MentorArticlesFeed. Any parse error falls
                // to the catch below, which only logs and shows a toast.
                ObjectMapper objectMapper = new ObjectMapper();
                MentorArticlesFeed article = objectMapper.readValue(json, MentorArticlesFeed.class);
                // On this path the view count is keyed by the id inside the parsed article,
                // because the id extra is null here.
                new GetArticleViewCount().execute(article.getId());

                populateArticle(article);

            } catch (Exception e) {
                Log.d(TAG, "Error while opening Article - " + e.getMessage());
                showToast(true, getResources().getString(R.string.article_not_fetch));
            }
        }

        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current headset
        // state right away. onHeadPhonePlugged relies on that first delivery.
        registerReceiver(onHeadPhonePlugged, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Both receivers registered here are unregistered in onDestroy. Any new receiver must be
        // added to both places.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Only binds the view fields. It must run after setContentView and before populateArticle,
     * which uses every field set here.
     */
    private void setupArticle() {
        articleLayout = findViewById(R.id.articleLayout);
        heading = findViewById(R.id.heading);
        detailDate = findViewById(R.id.detailDate);
        sectionName = findViewById(R.id.sectionName);
        detailText = findViewById(R.id.detailText);
        backLayout = findViewById(R.id.backLayout);
        hearMoreLayout = findViewById(R.id.hearMoreLayout);
        articleBookmarkLayout = findViewById(R.id.articleBookmarkLayout);
        shareArticleLayout = findViewById(R.id.shareArticleLayout);
        imgBookmarkArticle = findViewById(R.id.imgBookmarkArticle);
        txtBookmarkArticle = findViewById(R.id.txtBookmarkArticle);
        txtHearMoreArticle = findViewById(R.id.txtHearMoreArticle);
        imgHearMoreArticlePlaying = findViewById(R.id.imgHearMoreArticlePlaying);
        imgHearMoreArticle = findViewById(R.id.imgHearMoreArticle);
        articleFontSizeLayout = findViewById(R.id.articleFontSizeLayout);
        premiumLayout = findViewById(R.id.premiumLayout);
        rvArticleFile = findViewById(R.id.rvArticlesFile);
    }

    /**
     * Runs on the UI thread: directly from onCreate on the JSON path, or through runOnUiThread on
     * the network path. The listeners it installs capture this article, so calling it again
     * rebinds them to the newer copy.
     */
    private void populateArticle(MentorArticlesFeed article) {

        heading.setText(article.getHeadline());
        heading.setTextIsSelectable(true);
        heading.setHighlightColor(getResources().getColor(R.color.textCopy));
        detailDate.setText(article.getDate());
        sectionName.setText(article.getSectionName());

        List<MentorArticleFileList> mentorArticlesFeedList = article.getFileList();
        // The cast needs getFileList to return an ArrayList, or null. Any other List
        // implementation throws ClassCastException here.
        articleFileAdapter = new SingleMentorArticleFileAdapter(getApplicationContext(), (ArrayList<MentorArticleFileList>) mentorArticlesFeedList, this);
        rvArticleFile.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        rvArticleFile.setAdapter(articleFileAdapter);

        // A null flag from the server counts as not bookmarked.
        Boolean isBookmarked = article.getIsBookmarked() != null && article.getIsBookmarked();


        // Either the server flag or the launch flag is enough to show the bookmarked icon and
        // label. Later taps on the bookmark button use this label as the current state.
        if (isBookmarked || showBookmarked) {
            imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(getApplicationContext()));
            txtBookmarkArticle.setText(getResources().getString(R.string.bookmarked));
        }

        // Reading starts before the body HTML is set on detailText. speakArticle builds its own
        // text from the article, so it does not depend on the view.
        if (needToPlay) {
            speakArticle(article);
        }

        // The stored reading size is applied before the HTML is rendered, so the first layout
        // already uses the user's size.
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(getApplicationContext()).getReadingFontSize());

        String html = article.getMentorArticleHighlights();
        detailText.setHtml(html, new PicassoImageGetterHtmlText(this, detailText));

        // In the table branch the clickable table span and the "view table" link span are set
        // first, and then the HTML is set a second time. Tables are only given their link text
        // when the HTML is parsed, so the first render lacks them. Text in this branch is not made
        // selectable. Selection is enabled only in the else branch.
        if (article.getMentorArticleHighlights().contains("<table")) {
            detailText.setClickableTableSpan(new ClickableTableSpanImpl(this));

            DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
            drawTableLinkSpan.setTableLinkText(getResources().getString(R.string.view_table));
            drawTableLinkSpan.setTextColor(getResources().getColor(R.color.orange));
            detailText.setDrawTableLinkSpan(drawTableLinkSpan);

            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(getApplicationContext()).getReadingFontSize());

            detailText.setHtml(html, new PicassoImageGetterHtmlText(this, detailText));
        } else {
            detailText.setHighlightColor(getResources().getColor(R.color.textCopy));
            detailText.setTextIsSelectable(true);
        }

        // Links are routed through BetterLinkMovementMethod only when the body contains "href".
        // Returning true marks the click as handled, so the default link handling does not also
        // run.
        if (article.getMentorArticleHighlights().contains("href")) {
            BetterLinkMovementMethod.linkifyHtml(detailText)
                    .setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {

                        public boolean onClick(TextView textView, String url) {
                            try {
                                // Any URL is handed to the system as ACTION_VIEW. If no app can
                                // take it, startActivity throws and the user sees a toast instead.
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "Error while opening Link: " + e.toString());
                                showToast(true, "Unable to open link");
                            }
                            // Leaving for the link stops any reading in progress and puts the
                            // listen control back to its idle look.
                            if (TTSManager.getInstance().isSpeaking()) {
                                TTSManager.getInstance().stop();
                                txtHearMoreArticle.setText("LISTEN");
                                imgHearMoreArticle.setVisibility(View.VISIBLE);
                                imgHearMoreArticlePlaying.setVisibility(View.GONE);
                            }
                            return true;
                        }
                    });
        }

        // A null sharing flag counts as public. The premium overlay shows only when the article is
        // not public and the user is an internal student. For example, flag false with internal
        // true shows it, while flag null with internal true hides it.
        Boolean sharedPublicly = article.getIsSharedPublicly() == null || article.getIsSharedPublicly();
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(getApplicationContext()).isInternalStudent();

        if (!sharedPublicly && isInternalStudent) {
            premiumLayout.setVisibility(View.VISIBLE);
        } else {
            premiumLayout.setVisibility(View.GONE);
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speech is stopped before leaving, although onBackPressed would also stop it if
                // still speaking.
                TTSManager.getInstance().stopIfSpeaking();
                onBackPressed();
            }
        });

        articleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // When opened from bookmarks, a tap always means remove. After confirmation,
                    // the bookmark count and the fragment's list are updated by bookmarkPosition
                    // before the server removal, and then the screen closes.
                    if (showBookmarked) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MentorArticleSingleActivity.this);
                        builder.setMessage(getResources().getString(R.string.article_dialog_text));
                        // The confirming action is attached to the negative button and the
                        // cancelling action to the positive one. Their labels come from
                        // article_dialog_yes and article_dialog_no.
                        builder.setNegativeButton(getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                BookmarksActivity.reduceMentorArticlesBookmarksByOne();
                                MentorArticlesBookmarksFragment.removeArticle(bookmarkPosition);

                                removeBookmark(article.getId(), "MAR");
                                onBackPressed();
                            }
                        });
                        builder.setPositiveButton(getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.setCancelable(true);
                        builder.show();
                    } else {
                        // Outside the bookmarks flow the button toggles. The label text is the
                        // only record of state, so it is compared with the localized "bookmarked"
                        // string and must stay in step with what addBookmark and removeBookmark
                        // were last asked to do. "MAR" is the content type passed with each call.
                        if (txtBookmarkArticle.getText().equals(getResources().getString(R.string.bookmarked))) {
                            txtBookmarkArticle.setText(getResources().getString(R.string.bookmark));
                            imgBookmarkArticle.setImageResource(R.drawable.bookmark);

                            removeBookmark(article.getId(), "MAR");

                        } else {
                            txtBookmarkArticle.setText(getResources().getString(R.string.bookmarked));
                            imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(getApplicationContext()));

                            addBookmark(article.getId(), "MAR");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });


        hearMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One control both starts and stops reading: a tap while speaking only stops, and
                // a tap while silent starts speakArticle.
                Boolean speakArticle = true;
                if (TTSManager.getInstance().isSpeaking()) {
                    TTSManager.getInstance().stop();
                    txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                    imgHearMoreArticle.setVisibility(View.VISIBLE);
                    imgHearMoreArticlePlaying.setVisibility(View.GONE);

                    speakArticle = false;
                }
                if (speakArticle) {
                    speakArticle(article);
                }
            }
        });

        shareArticleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    String shareSub = getResources().getString(R.string.share_article_title);
                    String shareBody = article.getHeadline();
                    String shareBodyText = getResources().getString(R.string.share_article_text);
                    String shareAppLinkText = getResources().getString(R.string.playstore);

                    // Shares plain text only: the title string, headline, body string and store
                    // text joined by blank lines. The article body itself is not included.
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Articles from Example Academy");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareSub + "\n\n" + shareBody + "\n\n" + shareBodyText + "\n\n" + shareAppLinkText);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));

                    // Reading is stopped once the chooser has been started, so audio does not
                    // continue behind the share target.
                    if (TTSManager.getInstance().isSpeaking()) {
                        TTSManager.getInstance().stop();
                        txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Error while sharing Article - " + e.getMessage());
                }
            }
        });

        articleFontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only applies the size returned by preferences and names it in a toast. How that
                // size changes from one tap to the next is decided in SharedPreferenceManager. The
                // size is not reapplied when the HTML is set again.
                int increasedFontSize = SharedPreferenceManager.getInstance(getApplicationContext()).getIncreasedFontSize();
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, increasedFontSize);
                showToast(true, getResources().getString(R.string.article_font_size) + " " + Helper.getFontSizeName(getApplicationContext(), increasedFontSize));
            }
        });

        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPremiumMessage();
            }
        });
        // The article area is made visible only after every view and listener is in place.
        articleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * doInBackground only builds the request and enqueues it with OkHttp, so the AsyncTask ends at
     * once. The real work happens in OkHttp's callbacks on its own thread. The returned string is
     * never used, because onPostExecute is empty.
     */
    private class GetArticleDetail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Request request = new Request.Builder()
                    .url("https://prep-academy.example/api/mentor-articles/" + id + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            // The callbacks run off the UI thread, so every view change inside them is posted
            // through runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is shown only while the activity is still running, so a
                            // failure that arrives after the screen has closed is only logged.
                            if (isActivityRunning) {
                                hideProgressBar();
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is read before branching on the status
                    // code.
                    final String myResponse = response.body().string();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject articleObject = new JSONObject(myResponse);

                                    ObjectMapper objectMapper = new ObjectMapper();
                                    // The response wraps the article under the key "article". For
                                    // a response like {"article":{...}}, getString returns the
                                    // inner object as JSON text, which Jackson then maps onto
                                    // MentorArticlesFeed.
                                    MentorArticlesFeed article = objectMapper.readValue(articleObject.getString("article"), MentorArticlesFeed.class);
                                    populateArticle(article);

                                } catch (Exception e) {
                                    Log.e(TAG, "Error while fetching Article Detail - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, getResources().getString(R.string.article_error));
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // A 401 means the stored token was rejected, so the user is sent to login.
                        // setIntentFlag decides how the login screen replaces the task.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        Log.e(TAG, "Error while fetching Article Detail - " + myResponse);
                        showToast(true, getResources().getString(R.string.article_error));
                    }

                    hideProgressBar();
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String finalResult) {
        }
    }

    /**
     * Not cancelable, so the only way out is the retry button, which runs the detail fetch again.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MentorArticleSingleActivity.this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new GetArticleDetail().execute();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same retry pattern as showNoInternetDialog, but for the view-count request. The id is
     * captured so a retry posts for the same article.
     */
    private void showNoInternetViewDialog(final String articleId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MentorArticleSingleActivity.this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new GetArticleViewCount().execute(articleId);
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onResume() {
        // Adds nothing to the base class behaviour.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Stops reading and resets the listen control before the default back handling closes the
        // screen.
        if (TTSManager.getInstance().isSpeaking()) {
            TTSManager.getInstance().stop();
            txtHearMoreArticle.setText(getResources().getString(R.string.listen));
            imgHearMoreArticle.setVisibility(View.VISIBLE);
            imgHearMoreArticlePlaying.setVisibility(View.GONE);
        }
        super.onBackPressed();
    }

    /**
     * Does nothing below Lollipop, and the control keeps showing LISTEN there. Html.fromHtml
     * strips the markup, so the engine receives the headline, a newline and the plain body text.
     */
    private void speakArticle(MentorArticlesFeed article) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String textForSpeech = String.valueOf(Html.fromHtml(article.getHeadline() + "\n" + article.getMentorArticleHighlights()));

            // The control switches to its playing state before speech starts. Every finish or stop
            // path sets it back to LISTEN.
            txtHearMoreArticle.setText("STOP");
            imgHearMoreArticle.setVisibility(View.GONE);
            imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);

            // Text longer than TTSManager.TEXTBREAKLIMIT is split into chunks by
            // breakTextAndSpeak. Shorter text is spoken in one call.
            if (textForSpeech.length() > TTSManager.TEXTBREAKLIMIT)
                breakTextAndSpeak(textForSpeech, 0);
            else {
                TTSManager.getInstance().speak(getApplicationContext(), textForSpeech);

                // The listener is attached only after speak has been called for this text.
                TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    // Records the failure in preferences and speaks the same text once more;
                    // a second failure ends as onDone does.
                    private boolean retried = false;

                    @Override
                    public void onError(String utteranceId) {
                        SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                        if (!retried) {
                            retried = true;
                            TTSManager.getInstance().speak(getApplicationContext(), textForSpeech);
                        } else {
                            onDone(utteranceId);
                        }
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        // TTS progress callbacks arrive off the UI thread, so the control is reset
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtHearMoreArticle.setText("LISTEN");
                                imgHearMoreArticle.setVisibility(View.VISIBLE);
                                imgHearMoreArticlePlaying.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        // Resets the listen control whenever the screen goes to the background. Only the control
        // changes here, and no TTSManager call is made.
        txtHearMoreArticle.setText("LISTEN");
        imgHearMoreArticle.setVisibility(View.VISIBLE);
        imgHearMoreArticlePlaying.setVisibility(View.GONE);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Must pair with the registerReceiver calls in onCreate.
        unregisterReceiver(onHeadPhonePlugged);
        unregisterReceiver(onDownloadComplete);

        // Clears the shared static map as the screen goes away, so no row positions from this
        // screen remain for the next instance.
        MATERIALS_BEING_DOWNLOADED.clear();

        super.onDestroy();
    }

    /**
     * With needToPlay set, the first delivery, which is the sticky headset state at registration,
     * leaves the playing label alone so the automatic reading keeps its STOP control. needToPlay
     * is then cleared, so every later plug or unplug resets the control to LISTEN. The receiver
     * makes no TTSManager call.
     */
    private BroadcastReceiver onHeadPhonePlugged = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (!needToPlay) {
                txtHearMoreArticle.setText("LISTEN");
                imgHearMoreArticle.setVisibility(View.VISIBLE);
                imgHearMoreArticlePlaying.setVisibility(View.GONE);
            }
            needToPlay = false;
        }
    }; // broadcast receiver for handling ACTION_HEADSET_PLUG event

    // Speaks long text in chunks of up to 3500 characters, each cut at the last full stop
    private void breakTextAndSpeak(final String textToSpeak, final int startIndex) {
        // Example with a limit of 10 and the text "One. Two three. Four" (20 chars). The window is
        // "One. Two t", its last dot is at 3, and "One." is spoken. Its onDone continues with "Two
        // three. Four" (15 chars), whose window "Two three." ends at a dot at 9. The last part
        // "Four" fits the limit, so the else branch speaks it and resets the control.
        if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
            final String brokenString = textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT);
            // When the window holds no dot, the cut index is the window's last character, so the
            // whole window of limit characters is spoken as one chunk.
            final int lastIdxOfDot = brokenString.lastIndexOf(".") < 0 ? brokenString.length() - 1 : brokenString.lastIndexOf(".");

            final String textTillDot = brokenString.substring(0, lastIdxOfDot + 1).trim();

            TTSManager.getInstance().speak(getApplicationContext(), textTillDot);

            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                // After one retry of this chunk, a second failure calls onDone. Reading then moves
                // on to the remaining text instead of stopping.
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
                            Boolean done = false;
                            if (lastIdxOfDot != brokenString.length()) {
                                // The next chunk starts just after the spoken dot. Trimming drops
                                // the space between sentences, and if only whitespace is left,
                                // reading ends.
                                final String remaining = textToSpeak.substring(lastIdxOfDot + 1).trim();
                                if (remaining.length() > 0)
                                    breakTextAndSpeak(remaining, lastIdxOfDot + 1);
                                else
                                    done = true;
                            } else
                                done = true;

                            if (done)
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        txtHearMoreArticle.setText("LISTEN");
                                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                    }
                                });
                        }
                    });
                }
            });
        } else {
            // The last piece, or text that was already short enough, is spoken whole. Its onDone
            // ends the reading and resets the control.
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
                            txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Entry point for a file download. It takes the file URL, the display name and the row
     * position. The position travels as a string because the task takes String varargs.
     */
    public void downloadFile(String filePath, String fileName, int filePosition) {
        try {
            new DownloadFileWithFileManager().execute(filePath, fileName, String.valueOf(filePosition));
        } catch (Exception e) {
            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
        }
    }

    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            hideProgressBar();
            final String urlToDownload = arg0[0];
            String fileName = arg0[1];

            // The row position is parsed back from the string passed by downloadFile.
            final int articlePosition = Integer.parseInt(arg0[2]);

            try {
                final DownloadManager dm = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // The request allows mobile and Wi-Fi and is titled with the file name. It saves
                // into the app's external files directory under Downloads/academy_downloads/. Its
                // notification stays visible while running and after completion.
                final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(urlToDownload));
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI).setTitle(fileName).setDescription("Downloading in Progress..").setDestinationInExternalFilesDir(
                        getBaseContext(), Environment.DIRECTORY_DOWNLOADS + "/academy_downloads/", fileName).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).allowScanningByMediaScanner();

                // Enqueueing, recording the id and redrawing the row all run in one UI-thread
                // block. The completion receiver also runs on the main thread, so it cannot handle
                // this download before the id is in the map.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long downloadID = dm.enqueue(dlrequest);

                            Log.d(TAG, "downloadID = " + downloadID);
                            Log.d(TAG, "filePosition = " + articlePosition);

                            MATERIALS_BEING_DOWNLOADED.put(downloadID, articlePosition);
                            // The row is redrawn once its position is in
                            // MATERIALS_BEING_DOWNLOADED.
                            articleFileAdapter.notifyItemChanged(articlePosition);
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
     * Receives completion broadcasts for every download on the device. Only ids recorded in
     * MATERIALS_BEING_DOWNLOADED are handled, so other downloads, and the default id of -1, are
     * ignored.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (MATERIALS_BEING_DOWNLOADED.containsKey(downloadID)) {
                // The toast appears only on success. The row is redrawn and the entry removed
                // either way, so a failed download leaves the map as well.
                if (Helper.isDownloadSuccessful(context, downloadID)) {
                    showToast(true, "Download Completed!");
                }
                // The position is read before the entry is removed, because the redraw needs it.
                int filePosition = MATERIALS_BEING_DOWNLOADED.get(downloadID);

                articleFileAdapter.notifyItemChanged(filePosition);
                MATERIALS_BEING_DOWNLOADED.remove(downloadID);
            }
        }
    };

    /**
     * Posts to the server so it records one view of the article. It reports problems the same way
     * as GetArticleDetail: a retry dialog on network failure and the login screen on 401.
     */
    private class GetArticleViewCount extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String artId = params[0];
            RequestBody body = null;
            try {
                // The request body is an empty JSON object, "{}". The article id travels only in
                // the URL.
                JSONObject requestBody = new JSONObject();

                body = RequestBody.create(APIConstants.CONTENT_TYPE, requestBody.toString());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }

            // If creating the body failed, body stays null when it is passed to post.
            Request request = new Request.Builder()
                    .url("https://prep-academy.example/api/add-mentor-mentor-article-view-count/" + artId + "/")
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
                                showNoInternetViewDialog(artId);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String myResponse = response.body().string();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject articleObject = new JSONObject(myResponse);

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
                        Log.e(TAG, "Error while fetching Article Detail - " + myResponse);
                    }

                    // The progress bar is hidden after every response here as well, and the detail
                    // callback also hides it.
                    hideProgressBar();
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String finalResult) {
        }
    }

}
