/*
 * Shows one current-affair article in full and lets the user bookmark it, share it, enlarge its
 * text, open its links and hear it read aloud. The article comes either from the intent's "id",
 * fetched from the server by an AsyncTask that enqueues an OkHttp request, or from a "json" extra
 * parsed with Jackson. Both paths end in populateCurrentAffair, which fills the views and attaches
 * every click listener. Read-aloud goes through the TTSManager singleton: speakCurrentAffair
 * flattens the HTML to plain text and either speaks it at once or passes it to breakTextAndSpeak,
 * which chains chunks through utterance-done callbacks. The Listen/Stop label and its two icons
 * act as the shared playing state, and pause, back, link, share and headset events reset them.
 */
package com.tordero.iasprep.activity.currentaffairs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseTTSActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.fragment.CurrentAffairsBookmarksFragment;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.io.IOException;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Relies on inherited members of BaseTTSActivity for the locale context, toasts, the progress bar,
 * the REST client, bookmark calls and the isActivityRunning flag.
 */
public class CurrentAffairSingleActivity extends BaseTTSActivity {

    private static final String TAG = CurrentAffairSingleActivity.class.getSimpleName();
    RelativeLayout currentAffairLayout;
    /**
     * Locale-adjusted context returned by setLocaleBasedOnPref; every localized string is read
     * through it, while colors come from the activity's own resources. It stays null until
     * onCreate sets it, so no string lookup may run before that.
     */
    Context context;
    ImageView detailImg;
    HeaderTextView heading;
    CustomTextView subHeading;
    CustomTextView detailDate;
    CustomTextView sectionName;
    HtmlTextView detailText;
    RelativeLayout backLayout;
    RelativeLayout hearMoreLayout;
    RelativeLayout currentAffairBookmarkLayout;
    RelativeLayout shareCurrentAffairLayout;

    ImageView imgBookmarkCurrentAffair;
    CustomTextView txtBookmarkCurrentAffair;
    ImageView imgHearMoreCurrentAffair, imgHearMoreCurrentAffairPlaying;
    CustomTextView txtHearMoreCurrentAffairFeed;
    RelativeLayout importantInfoLayout;
    CustomTextView txtImportantInfoHeader;
    CustomTextView txtImportantInfo, txtSource;

    RelativeLayout currentAffairFontSizeLayout, premiumLayout;
    /**
     * Server id of the article; when it is non-null the article is fetched and the json extra is
     * ignored.
     */
    String id;
    /**
     * True when the screen was opened from the bookmarks list; this forces the bookmarked look and
     * turns the bookmark button into a remove-with-confirmation action.
     */
    Boolean showBookmarked;
    String json;
    /**
     * Row index in the bookmarks fragment list, removed on confirmed unbookmark; it defaults to -1
     * when the extra is absent.
     */
    int bookmarkPosition;
    /**
     * Requests speech as soon as the article is populated; the headset receiver also reads it to
     * skip its first label reset.
     */
    Boolean needToPlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affair_single);
        // Must precede every use of context below, including the action bar title.
        context = setLocaleBasedOnPref();
        getSupportActionBar().setTitle(context.getResources().getString(R.string.current_affair));

        id = getIntent().getStringExtra("id");

        json = getIntent().getStringExtra("json");

        showBookmarked = getIntent().getBooleanExtra("bookmarked", false);

        bookmarkPosition = getIntent().getIntExtra("position", -1);

        needToPlay = getIntent().getBooleanExtra("need_to_play", false);

        // Binds every view field first, because both loading paths and the listeners dereference
        // them.
        setupCurrentAffair();

        // The id takes priority over json; with neither extra nothing is loaded and
        // currentAffairLayout keeps its inflated visibility, since only populateCurrentAffair
        // makes it visible.
        if (id != null) {
            // The progress bar is hidden again by the network callback, on both failure and
            // response.
            showProgressBar();
            new GetCurrentAffairDetail().execute();
        } else if (json != null) {
            try {
                CurrentAffairFeed currentAffairFeed = new ObjectMapper().readValue(json, CurrentAffairFeed.class);
                populateCurrentAffair(currentAffairFeed);
            } catch (Exception e) {
                Log.d(TAG, "Error while opening Current Affair - " + e.getMessage());
                showToast(true, context.getResources().getString(R.string.current_affair_not_fetch));
            }
        }

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(onHeadPhonePlugged, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering can deliver the current headset
     * state at once. When needToPlay is set, that first delivery leaves the Stop label shown by
     * the auto-start alone. needToPlay is then cleared, so every later plug or unplug event resets
     * the label to Listen.
     */
    private BroadcastReceiver onHeadPhonePlugged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reassigns the callback's own parameter, not the field, so the label is read in the
            // preferred locale.
            context = setLocaleBasedOnPref();
            if (!needToPlay) {
                txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.listen));
                imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
            }
            needToPlay = false;
        }
    };

    private void setupCurrentAffair() {

        currentAffairLayout = findViewById(R.id.currentAffairLayout);
        detailImg = findViewById(R.id.detailImg);
        heading = findViewById(R.id.heading);
        subHeading = findViewById(R.id.subHeading);
        detailDate = findViewById(R.id.detailDate);
        sectionName = findViewById(R.id.sectionName);
        detailText = findViewById(R.id.detailText);
        backLayout = findViewById(R.id.backLayout);
        hearMoreLayout = findViewById(R.id.hearMoreLayout);
        currentAffairBookmarkLayout = findViewById(R.id.currentAffairBookmarkLayout);
        shareCurrentAffairLayout = findViewById(R.id.shareCurrentAffairLayout);
        imgBookmarkCurrentAffair = findViewById(R.id.imgBookmarkCurrentAffair);
        txtBookmarkCurrentAffair = findViewById(R.id.txtBookmarkCurrentAffair);

        txtHearMoreCurrentAffairFeed = findViewById(R.id.txtHearMoreCurrentAffairFeed);
        imgHearMoreCurrentAffair = findViewById(R.id.imgHearMoreCurrentAffair);
        imgHearMoreCurrentAffairPlaying = findViewById(R.id.imgHearMoreCurrentAffairPlaying);
        importantInfoLayout = findViewById(R.id.importantInfoLayout);
        txtImportantInfoHeader = findViewById(R.id.txtImportantInfoHeader);
        txtImportantInfo = findViewById(R.id.txtImportantInfo);
        txtSource = findViewById(R.id.txtSource);

        currentAffairFontSizeLayout = findViewById(R.id.currentAffairFontSizeLayout);
        premiumLayout = findViewById(R.id.premiumLayout);
    }

    /**
     * Fills every view from the model and attaches all listeners; the listeners capture
     * currentAffairFeed, so bookmark, share and speech all act on this instance.
     */
    private void populateCurrentAffair(final CurrentAffairFeed currentAffairFeed) {
        Glide
                .with(getApplicationContext())
                .load(currentAffairFeed.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.vajiram_logo_placeholder_gray)
                .into(detailImg);

        heading.setText(currentAffairFeed.getHeadline());
        heading.setHighlightColor(getResources().getColor(R.color.textCopy));
        heading.setTextIsSelectable(true);
        subHeading.setText(currentAffairFeed.getSubHeading());
        // The reading size from preferences is applied to the subheading, body and important-info
        // views; the heading and date keep their layout sizes.
        int textSize = SharedPreferenceManager.getInstance(getApplicationContext()).getReadingFontSize();
        subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        subHeading.setTypeface(subHeading.getTypeface(), Typeface.BOLD);
        detailDate.setText(currentAffairFeed.getDate());
        sectionName.setText(currentAffairFeed.getSectionName());

        // A null bookmark flag counts as not bookmarked unless the screen came from the bookmarks
        // list.
        if ((currentAffairFeed.getIsBookmarked() != null && currentAffairFeed.getIsBookmarked()) ||
                showBookmarked) {
            imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(getApplicationContext()));
            txtBookmarkCurrentAffair.setText(context.getResources().getString(R.string.bookmarked));
        } else {
            imgBookmarkCurrentAffair.setImageResource(R.drawable.bookmark);
            txtBookmarkCurrentAffair.setText(context.getResources().getString(R.string.bookmark));
        }

        // Speech is built from the model's fields, not from the views, so starting it before the
        // body is rendered is fine.
        if (needToPlay)
            speakCurrentAffair(currentAffairFeed);

        detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(getApplicationContext()).getReadingFontSize());

        String htmlText = currentAffairFeed.getNewsHighlights();

        // The body is the subheading in bold, two line breaks, then the highlights HTML; inline
        // images load through PicassoImageGetterHtmlText.
        detailText.setHtml("<b>" + currentAffairFeed.getSubHeading() + "</b>" + " <br/><br/>" + htmlText, new PicassoImageGetterHtmlText(this, detailText));

        // For bodies containing a table, the clickable table span and its orange view-table link
        // are set up before setHtml runs again, so the new rendering includes them. In this branch
        // the body is not made selectable.
        if (currentAffairFeed.getNewsHighlights().contains("<table")) {
            detailText.setClickableTableSpan(new ClickableTableSpanImpl(this));
            DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
            drawTableLinkSpan.setTableLinkText(context.getResources().getString(R.string.view_table));
            drawTableLinkSpan.setTextColor(getResources().getColor(R.color.orange));
            detailText.setDrawTableLinkSpan(drawTableLinkSpan);

            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(getApplicationContext()).getReadingFontSize());
            htmlText = currentAffairFeed.getNewsHighlights();
            detailText.setHtml("<b>" + currentAffairFeed.getSubHeading() + "</b>" + " <br/><br/>" + htmlText, new PicassoImageGetterHtmlText(this, detailText));
        } else {
            detailText.setHighlightColor(getResources().getColor(R.color.textCopy));
            detailText.setTextIsSelectable(true);
        }

        // Turns anchors in the body into clickable links handled by BetterLinkMovementMethod
        // instead of the default link handling.
        if (currentAffairFeed.getNewsHighlights().contains("href")) {
            BetterLinkMovementMethod movementMethod = BetterLinkMovementMethod.linkifyHtml(detailText);
            movementMethod
                    .setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                        @Override
                        public boolean onClick(TextView textView, String url) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // NEW_TASK with CLEAR_TOP launches the link target as its own
                                // task.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } catch (Exception e) {
                                Log.e(TAG, "Error while opening Link: " + e.toString());
                                showToast(true, "Unable to open link");
                            }
                            // Leaving for the browser stops any speech and resets the label, since
                            // this screen will not receive utterance-done events to do it.
                            if (TTSManager.getInstance().isSpeaking()) {
                                TTSManager.getInstance().stop();
                                txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.listen));
                                imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                                imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                            }
                            // Returning true marks the click as handled, so the library does not
                            // also open the link.
                            return true;
                        }
                    });
        }

        // The section appears only for non-null, non-empty info; otherwise the layout keeps its
        // inflated visibility.
        if (currentAffairFeed.getImportantInfo() != null && !currentAffairFeed.getImportantInfo().equals("")) {
            importantInfoLayout.setVisibility(View.VISIBLE);
            txtImportantInfoHeader.setTypeface(txtImportantInfoHeader.getTypeface(), Typeface.BOLD);
            txtImportantInfoHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(getApplicationContext()).getReadingFontSize());
            txtImportantInfoHeader.setTextIsSelectable(true);
            txtImportantInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(getApplicationContext()).getReadingFontSize());
            // Rendered with Html.fromHtml rather than HtmlTextView, so tables and images here are
            // not specially handled.
            txtImportantInfo.setText(Html.fromHtml(currentAffairFeed.getImportantInfo()));
            txtImportantInfo.setTextIsSelectable(true);
            // Same link handling as the body: open the URL externally, then stop speech.
            if (currentAffairFeed.getImportantInfo().contains("href")) {
                BetterLinkMovementMethod movementMethod = BetterLinkMovementMethod.linkifyHtml(txtImportantInfo);
                movementMethod
                        .setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                            @Override
                            public boolean onClick(TextView textView, String url) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while opening Link: " + e.toString());
                                    showToast(true, "Unable to open link");
                                }
                                if (TTSManager.getInstance().isSpeaking()) {
                                    TTSManager.getInstance().stop();
                                    txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.listen));
                                    imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                                    imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                                }
                                return true;
                            }
                        });
            }
        }


        // With a URL, the text is an anchor such as "Source: PIB" and a tap anywhere on the view
        // opens the URL. Without one, it is the localized source label plus the name. An empty or
        // null source leaves txtSource in its inflated visibility.
        if (currentAffairFeed.getSource() != null && !currentAffairFeed.getSource().equals("")) {
            if (currentAffairFeed.getSourceUrl() != null && !currentAffairFeed.getSourceUrl().equals("")) {
                String text = "Source: <a href=\"" + currentAffairFeed.getSourceUrl() + "\">" + currentAffairFeed.getSource() + "</a>";
                txtSource.setText(Html.fromHtml(text));
                txtSource.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(currentAffairFeed.getSourceUrl()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.listen));
                            imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                            imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                txtSource.setText(context.getResources().getString(R.string.source) + " " + currentAffairFeed.getSource());
            }
            txtSource.setVisibility(View.VISIBLE);
        }

        // A missing sharing flag counts as shared publicly
        boolean isSharedPublicly = currentAffairFeed.getIsSharedPublicly() == null || currentAffairFeed.getIsSharedPublicly();

        // Flag from preferences, read on each population.
        boolean isEnrolledInInternalCourse = SharedPreferenceManager.getInstance(getApplicationContext()).isInternalStudent();

        // The banner shows only for a non-public article and an internal student: flag false with
        // internal true shows it; a null flag counts as public and hides it.
        if (!isSharedPublicly && isEnrolledInInternalCourse) {
            premiumLayout.setVisibility(View.VISIBLE);
        } else {
            premiumLayout.setVisibility(View.GONE);
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops speech before onBackPressed, which checks again and resets the label.
                TTSManager.getInstance().stopIfSpeaking();
                onBackPressed();
            }
        });

        currentAffairBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // From the bookmarks list, removal needs confirmation. The button labelled
                    // article_dialog_yes decrements the BookmarksActivity counter, drops row
                    // bookmarkPosition from the fragment's list, calls removeBookmark and leaves
                    // the screen.
                    if (showBookmarked) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CurrentAffairSingleActivity.this);
                        builder.setMessage(context.getResources().getString(R.string.remove_bookmark_dialog));
                        builder.setNegativeButton(context.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookmarksActivity.reduceCurrentAffairBookmarksByOne();
                                CurrentAffairsBookmarksFragment.removeCurrentAffair(bookmarkPosition);
                                removeBookmark(currentAffairFeed.getId(), "CF");
                                onBackPressed();
                            }
                        });
                        builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.show();
                    } else {
                        // Outside the bookmarks list, the current state is read from the label
                        // text compared with the localized "bookmarked" string. The label, icon
                        // and model flag are flipped together before the add or remove call.
                        if (txtBookmarkCurrentAffair.getText().equals(context.getResources().getString(R.string.bookmarked))) {
                            txtBookmarkCurrentAffair.setText(context.getResources().getString(R.string.bookmark));
                            imgBookmarkCurrentAffair.setImageResource(R.drawable.bookmark);
                            currentAffairFeed.setIsBookmarked(false);
                            removeBookmark(currentAffairFeed.getId(), "CF");

                        } else {
                            txtBookmarkCurrentAffair.setText(context.getResources().getString(R.string.bookmarked));
                            imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(getApplicationContext()));
                            currentAffairFeed.setIsBookmarked(true);
                            addBookmark(currentAffairFeed.getId(), "CF");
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
            public void onClick(View view) {

                // The button toggles: a tap while speaking stops and resets; a tap while idle
                // starts speech from the start of the article.
                boolean shouldSpeak = true;
                if (TTSManager.getInstance().isSpeaking()) {
                    TTSManager.getInstance().stop();
                    txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.listen));
                    imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                    imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                    shouldSpeak = false;
                }

                if (shouldSpeak) {
                    speakCurrentAffair(currentAffairFeed);
                }
            }
        });

        shareCurrentAffairLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);

                    // The title and share text come from the activity's resources, and the store
                    // line from the localized context.
                    String shareText1 = getResources().getString(R.string.share_article_title);
                    String shareText2 = currentAffairFeed.getSubHeading();
                    String shareText3 = getResources().getString(R.string.share_current_affair_text);
                    String shareText4 = context.getResources().getString(R.string.playstore);

                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Current Affairs from Example Academy");
                    // The four parts are joined with blank lines, for example title, subheading,
                    // pitch and store line in that order.
                    i.putExtra(Intent.EXTRA_TEXT, shareText1 + "\n\n" + shareText2 + "\n\n" + shareText3 + "\n\n" + shareText4);
                    startActivity(Intent.createChooser(i, "Share via"));
                    // Speech is stopped after the chooser launches, because the user is leaving
                    // the screen.
                    if (TTSManager.getInstance().isSpeaking()) {
                        TTSManager.getInstance().stop();
                        txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.listen));
                        imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                        imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error while sharing current affair - " + e.getMessage());
                }
            }
        });

        currentAffairFontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the size returned by getIncreasedFontSize to the subheading, body and
                // both important-info views, then names that size in a toast through
                // Helper.getFontSizeName.
                int sizeInDP = SharedPreferenceManager.getInstance(getApplicationContext()).getIncreasedFontSize();
                subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInDP);
                txtImportantInfoHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInDP);
                txtImportantInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInDP);

                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInDP);

                showToast(true, context.getResources().getString(R.string.article_font_size) + " " + Helper.getFontSizeName(getApplicationContext(), sizeInDP));
            }
        });
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPremiumMessage();
            }
        });

        // The article becomes visible only once every field and listener is in place.
        currentAffairLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Not cancelable, so the only way out is the retry button, which runs the fetch again without
     * reshowing the progress bar.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetCurrentAffairDetail().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * doInBackground only builds and enqueues the request, then returns; the OkHttp callbacks do
     * the real work on OkHttp's thread and hop to the UI thread where needed. The returned string
     * and onPostExecute play no part.
     */
    private class GetCurrentAffairDetail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // GET on the article endpoint for this id, authorized with the stored bearer token.
            Request sectionFeedRequest = new Request.Builder()
                    .url("https://prep-portal.example/api/current-affairs/" + id + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            // enqueue is asynchronous, so doInBackground returns before any response arrives.
            getRESTClient().newCall(sectionFeedRequest).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips UI work once the activity is no longer running, so no dialog
                            // is shown on a finished screen.
                            if (!isActivityRunning) {
                                return;
                            }
                            hideProgressBar();
                            showNoInternetDialog();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once, before the status check, because an OkHttp body can
                    // be consumed only once and both the success and error paths need it.
                    final String responseDataString = response.body().string();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // The response is a JSON object whose "current_affairs" member
                                    // is read as text with getString and then mapped to the model
                                    // by Jackson.
                                    JSONObject jsonObject = new JSONObject(responseDataString);

                                    CurrentAffairFeed currentAffairFeed = new ObjectMapper().readValue(jsonObject.getString("current_affairs"), CurrentAffairFeed.class);
                                    populateCurrentAffair(currentAffairFeed);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while fetching Current Affair Detail - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, context.getResources().getString(R.string.current_affair_error));
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // A 401 sends the user to LoginActivity, with flags set by the inherited
                        // setIntentFlag.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        Log.e(TAG, "Error while fetching Current Affair Detail - " + responseDataString);
                        showToast(true, context.getResources().getString(R.string.current_affair_error));
                    }
                    // Runs for every status code, so the progress bar is hidden whether the
                    // response succeeded or not.
                    hideProgressBar();
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops speech and resets the label before the activity leaves; the back layout and the
     * bookmark dialog also route through here.
     */
    @Override
    public void onBackPressed() {

        if (TTSManager.getInstance().isSpeaking()) {
            TTSManager.getInstance().stop();
            txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.listen));
            imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
            imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
        }
        super.onBackPressed();
    }

    /**
     * Only on API 21 and above; on older versions nothing is spoken and the label stays Listen.
     * The text is headline, subheading and highlights, plus the localized important-info header
     * and the info when present, all flattened to plain text by Html.fromHtml.
     */
    private void speakCurrentAffair(CurrentAffairFeed currentAffairFeed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String textToFocusOnForSpeech = currentAffairFeed.getHeadline() + "\n" + currentAffairFeed.getSubHeading() + "\n" + currentAffairFeed.getNewsHighlights();
            if (currentAffairFeed.getImportantInfo() != null && !currentAffairFeed.getImportantInfo().equals(""))
                textToFocusOnForSpeech += "\n" + context.getResources().getString(R.string.important_info) + "\n" + currentAffairFeed.getImportantInfo();
            final String finalTextForSpeech = String.valueOf(Html.fromHtml(textToFocusOnForSpeech));
            // Switches the button to Stop before speech starts; the onDone callbacks switch it
            // back.
            txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.stop));
            imgHearMoreCurrentAffair.setVisibility(View.GONE);
            imgHearMoreCurrentAffairPlaying.setVisibility(View.VISIBLE);
            // Text longer than TTSManager.TEXTBREAKLIMIT goes through breakTextAndSpeak; shorter
            // text is spoken in one utterance.
            if (finalTextForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
                breakTextAndSpeak(finalTextForSpeech, 0);
            } else {
                TTSManager.getInstance().speak(getApplicationContext(), finalTextForSpeech);
                // The listener is set right after speak and replaces any earlier one on the shared
                // TTSManager.
                TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {

                    }

                    @Override
                    public void onDone(String utteranceId) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.listen));
                                imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                                imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Per-utterance retry flag: the first error speaks the same text again, a
                    // second error is treated as done. Every error is recorded with
                    // updateErrorWhileTTS.
                    private boolean retried = false;

                    @Override
                    public void onError(String utteranceId) {
                        SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                        if (!retried) {
                            retried = true;
                            TTSManager.getInstance().speak(getApplicationContext(), finalTextForSpeech);
                        } else {
                            onDone(utteranceId);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        // Only the label and icons are reset here; nothing in this method calls TTSManager.
        txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.listen));
        imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
        imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        unregisterReceiver(onHeadPhonePlugged);
        super.onDestroy();
    }

    // Speaks long text in chunks of at most 3500 characters, cut after the last full stop of each chunk
    private void breakTextAndSpeak(final String textToSpeak, final int startIndex) {

        // Takes the first TEXTBREAKLIMIT characters and speaks up to and including the last full
        // stop in them. With a limit of 10, "Ab. Cdefghijkl." speaks "Ab." first; the remainder
        // "Cdefghijkl." has 11 characters and is split again.
        if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {

            final String brokenString = textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT);

            // With no full stop in the window, the whole window is spoken, so a cut can land
            // mid-word, as with "Cdefghijkl" in the example.
            final int lastIdxOfDot = brokenString.lastIndexOf(".") < 0 ? brokenString.length() - 1 : brokenString.lastIndexOf(".");

            final String textTillDot = brokenString.substring(0, lastIdxOfDot + 1).trim();
            TTSManager.getInstance().speak(getApplicationContext(), textTillDot);
            // A fresh listener per chunk, so the next onDone belongs to the chunk just queued; the
            // next chunk starts only from that callback, so chunks play in order.
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean doneSpeaking = false;
                            if (lastIdxOfDot != brokenString.length()) {

                                // The remainder starts right after the cut and is trimmed; in the
                                // example it is "." for the second chunk, which fits the limit and
                                // goes to the else branch.
                                String textToBreak = textToSpeak.substring(lastIdxOfDot + 1).trim();
                                // An empty remainder means the text ended exactly at the cut, so
                                // the label returns to Listen.
                                if (textToBreak.length() > 0) {
                                    breakTextAndSpeak(textToBreak, lastIdxOfDot + 1);
                                } else {
                                    doneSpeaking = true;
                                }
                            } else {
                                doneSpeaking = true;
                            }

                            if (doneSpeaking) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.listen));
                                        imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                                        imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    });
                }

                // The retry re-speaks only the current chunk; after a second error onDone moves on
                // to the remainder.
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
            });
        } else {
            // Text within the limit, either a short input or the final chunk, is spoken in one
            // utterance whose onDone resets the label.
            TTSManager.getInstance().speak(getApplicationContext(), textToSpeak);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHearMoreCurrentAffairFeed.setText(context.getResources().getString(R.string.listen));
                            imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                            imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                        }
                    });
                }

                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    // Records the error, retries once with the same text, and on a second error
                    // resets the label through onDone.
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
}
