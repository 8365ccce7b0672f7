/*
 * Shows a single article: it either fetches the article from the server by an id or parses one
 * passed in as JSON, then renders the headline, date, section, HTML body and attached files, and
 * posts a view-count hit. populateArticle is the one place where the views get their content and
 * every button listener is wired, so all click handlers close over the ArticleFeed it was given.
 * Reading aloud goes through the TTSManager singleton, and long texts are spoken chunk by chunk by
 * breakTextAndSpeak. File downloads are enqueued with DownloadManager and tracked in the static
 * MATERIALS_BEING_DOWNLOADED map, which the download-complete receiver uses to match finished
 * downloads back to adapter rows; that receiver is registered in onCreate and unregistered in
 * onDestroy.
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
import com.tordero.iasprep.adapter.articles.SingleArticleFileAdapter;
import com.tordero.iasprep.fragment.ArticlesBookmarksFragment;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.model.feed.ArticleFeed;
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

public class ArticleSingleActivity extends BaseTTSActivity {

    private static final String TAG = ArticleSingleActivity.class.getSimpleName();

    /**
     * Maps a DownloadManager download id to the adapter position of the file row it belongs to.
     * Entries are added when a download is enqueued and removed when its completion broadcast
     * arrives. Because the map is static, every instance of this screen shares it, and onDestroy
     * clears it.
     */
    public static HashMap<Long, Integer> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    //UI componenets
    HeaderTextView heading;
    CustomTextView detailDate;
    HtmlTextView detailText;
    RelativeLayout backLayout, hearMoreLayout, articleBookmarkLayout, shareArticleLayout, articleFontSizeLayout, articleLayout;
    ImageView imgBookmarkArticle, imgHearMoreArticle, imgHearMoreArticlePlaying;
    CustomTextView txtBookmarkArticle, txtHearMoreArticle, sectionName;
    RelativeLayout premiumLayout;

    //Variables
    String id;
    /**
     * Serialized ArticleFeed from the "json" extra, used only when no "id" extra is present.
     */
    String json;
    /**
     * showBookmarked means the screen was opened from the bookmarks list, which turns the bookmark
     * button into a confirm-and-remove flow. needToPlay starts reading aloud as soon as the
     * article is populated, and it also decides how the first headset broadcast is treated.
     */
    Boolean showBookmarked, needToPlay;
    /**
     * Context returned by setLocaleBasedOnPref; the retry dialogs read their strings from it, so
     * they follow the preferred locale.
     */
    Context context;
    RecyclerView rvArticleFile;
    SingleArticleFileAdapter articleFileAdapter;
    /**
     * Row of this article in the bookmarks list, passed to
     * ArticlesBookmarksFragment.removeArticle; it is -1 when the launcher did not supply a
     * position.
     */
    int bookmarkPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_single);
        context = setLocaleBasedOnPref();
        getSupportActionBar().setTitle(getResources().getString(R.string.important_article));
        // The "id" and "json" extras choose how the article is loaded. "bookmarked" and "position"
        // describe a launch from the bookmarks list, and "need_to_play" asks for immediate
        // reading. The booleans default to false and the position to -1.
        id = getIntent().getStringExtra("id");
        json = getIntent().getStringExtra("json");
        showBookmarked = getIntent().getBooleanExtra("bookmarked", false);
        bookmarkPosition = getIntent().getIntExtra("position", -1);
        needToPlay = getIntent().getBooleanExtra("need_to_play", false);

        // Views must be bound before either loading path below, because populateArticle writes
        // into them.
        setupArticle();

        // An id takes priority: the article is fetched and populated asynchronously, and the view
        // count is posted in parallel. With only JSON, the article is parsed and populated right
        // here on the UI thread. If both extras are missing, populateArticle is never called.
        if (id != null) {
            // The bar is hidden from the detail and view-count response callbacks, whichever
            // finishes first.
            showProgressBar();
            new GetArticleDetail().execute();
            new GetArticleViewCount().execute(id);
        } else if (json != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                ArticleFeed article = objectMapper.readValue(json, ArticleFeed.class);
                // Increment the Article view count
                new GetArticleViewCount().execute(article.getId());
                populateArticle(article);
            } catch (Exception e) {
                Log.d(TAG, "Error while opening Article - " + e.getMessage());
                showToast(true, getResources().getString(R.string.article_not_fetch));
            }
        }

        // Register Broadcast Receiver for handling Headphone Plug related activity
        registerReceiver(onHeadPhonePlugged, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // Register Broadcast Receiver for handling Download Complete related activity
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * Common Code to setup Article View
     */
    private void setupArticle() {
        // Initialize the UI components
        articleLayout = findViewById(R.id.articleLayout);
        // Only view lookups happen here. Content and listeners are added later in populateArticle,
        // which relies on all these fields being bound.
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
     * This method fill the Layout with Article Data
     *
     * @param article Article
     */
    private void populateArticle(ArticleFeed article) {
        // The headline is made selectable with the textCopy highlight so readers can copy it; the
        // body gets the same treatment only when it contains no table.
        heading.setText(article.getHeadline());
        heading.setTextIsSelectable(true);
        heading.setHighlightColor(getResources().getColor(R.color.textCopy));
        detailDate.setText(article.getDate());
        sectionName.setText(article.getSectionName());

        List<ArticleFile> files = article.getFiles();
        // The adapter receives this activity so that its rows can call back into downloadFile. The
        // cast assumes getFiles returns an ArrayList at runtime; any other List type would throw
        // ClassCastException.
        articleFileAdapter = new SingleArticleFileAdapter(getApplicationContext(), (ArrayList<ArticleFile>) files, ArticleSingleActivity.this);
        rvArticleFile.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        rvArticleFile.setAdapter(articleFileAdapter);

        // A null isBookmarked counts as not bookmarked. Either the server flag or a launch from
        // the bookmarks list shows the filled icon and the "bookmarked" label. The bookmark click
        // handler later reads that label text as the current state.
        Boolean isBookmarked = article.getIsBookmarked() != null && article.getIsBookmarked();
        if (isBookmarked || showBookmarked) {
            imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(getApplicationContext()));
            txtBookmarkArticle.setText(getResources().getString(R.string.bookmarked));
        }

        // Speech is built from the ArticleFeed strings, not from the view, so it can start before
        // the body has been rendered.
        if (needToPlay) {
            speakArticle(article);
        }

        //Show Article Font Size based on Preference
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(getApplicationContext()).getReadingFontSize());
        final String articleHighlightsText = article.getArticleHighlights();
        detailText.setHtml(articleHighlightsText, new PicassoImageGetterHtmlText(this, detailText));

        // For a body containing a table, each table is drawn as a tappable orange "view table"
        // link that ClickableTableSpanImpl handles. The HTML is rendered a second time after these
        // spans are configured, so that rendering uses them. Bodies with tables are not made
        // selectable.
        if (article.getArticleHighlights().contains("<table")) {
            detailText.setClickableTableSpan(new ClickableTableSpanImpl(this));
            DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
            drawTableLinkSpan.setTableLinkText(getResources().getString(R.string.view_table));
            drawTableLinkSpan.setTextColor(getResources().getColor(R.color.orange));
            detailText.setDrawTableLinkSpan(drawTableLinkSpan);

            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(getApplicationContext()).getReadingFontSize());
            detailText.setHtml(articleHighlightsText, new PicassoImageGetterHtmlText(this, detailText));
        } else {
            detailText.setHighlightColor(getResources().getColor(R.color.textCopy));
            detailText.setTextIsSelectable(true);
        }

        // When the HTML has links, BetterLinkMovementMethod handles link taps. Each tap opens the
        // URL with ACTION_VIEW in a new task, and any running speech is stopped and the listen
        // button reset. Returning true tells the library the click was handled.
        if (article.getArticleHighlights().contains("href")) {
            BetterLinkMovementMethod linkMovement =
                    BetterLinkMovementMethod.linkifyHtml(detailText);
            linkMovement.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } catch (Exception ex) {
                        Log.e(TAG, "Error while opening Link: " + ex.toString());
                        showToast(true, "Unable to open link");
                    }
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

        // A null isSharedPublicly counts as public. The premium banner appears only for a
        // non-public article viewed by an internal student. For example, false with
        // isInternalStudent() true shows it, while null hides it for any user.
        Boolean sharedPublicly = article.getIsSharedPublicly() == null || article.getIsSharedPublicly();
        Boolean isInternalUser = SharedPreferenceManager.getInstance(getApplicationContext()).isInternalStudent();
        if (!sharedPublicly && isInternalUser) {
            premiumLayout.setVisibility(View.VISIBLE);
        } else {
            premiumLayout.setVisibility(View.GONE);
        }

        //On click for Back Layout
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speech is stopped here as well as in onBackPressed below, which also resets the
                // listen button.
                TTSManager.getInstance().stopIfSpeaking();
                onBackPressed();
            }
        });

        //On click for Bookmark Layout
        articleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // From the bookmarks list, removal needs confirmation. The negative button
                    // carries the confirming label and does the removal: it lowers the bookmarks
                    // count, drops the row at bookmarkPosition from the fragment's list, asks for
                    // the bookmark to be removed, and closes this screen.
                    if (showBookmarked) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ArticleSingleActivity.this);
                        builder.setMessage(getResources().getString(R.string.article_dialog_text));

                        builder.setNegativeButton(getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //Update the article bookmark count and list
                                BookmarksActivity.reduceArticleBookmarksByOne();
                                ArticlesBookmarksFragment.removeArticle(bookmarkPosition);
                                removeBookmark(article.getId(), "AR");
                                onBackPressed();
                            }
                        });

                        // The positive button carries the declining label and only closes the
                        // dialog.
                        builder.setPositiveButton(getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                        builder.setCancelable(true);
                        builder.show();
                    } else {
                        // Outside the bookmarks list, the label doubles as the state: "bookmarked"
                        // means this tap removes the bookmark, and any other text means it adds
                        // one. The icon and label flip before the add or remove call, so the UI
                        // changes at once whatever that call's outcome.
                        if (txtBookmarkArticle.getText().equals(getResources().getString(R.string.bookmarked))) {
                            txtBookmarkArticle.setText(getResources().getString(R.string.bookmark));
                            imgBookmarkArticle.setImageResource(R.drawable.bookmark);
                            removeBookmark(article.getId(), "AR");
                        } else {
                            txtBookmarkArticle.setText(getResources().getString(R.string.bookmarked));
                            imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(getApplicationContext()));
                            addBookmark(article.getId(), "AR");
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
                // The button toggles: a running speech is stopped and the button reset, and
                // otherwise reading starts from the top of the article.
                Boolean shouldSpeak = true;
                // Handle the already speaking scenario
                if (TTSManager.getInstance().isSpeaking()) {
                    TTSManager.getInstance().stop();
                    txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                    imgHearMoreArticle.setVisibility(View.VISIBLE);
                    imgHearMoreArticlePlaying.setVisibility(View.GONE);
                    shouldSpeak = false;
                }
                // Speak the article
                if (shouldSpeak) {
                    speakArticle(article);
                }
            }
        });

        //Implementation for Share Layout
        shareArticleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Initialize the required Text Prefixes
                    String shareBody = getResources().getString(R.string.share_article_title);
                    String shareHeader = article.getHeadline();
                    String shareText = getResources().getString(R.string.share_article_text);
                    String shareLink = getResources().getString(R.string.playstore);

                    // Send Intent for sharing
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Articles from Example Academy");
                    // The shared text is four parts separated by blank lines: a title string, the
                    // headline, a text string and the playstore string.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "\n\n" + shareHeader + "\n\n" + shareText + "\n\n" + shareLink);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                    // Speech is stopped after the chooser is launched, so reading does not carry
                    // on behind the share sheet.
                    if (TTSManager.getInstance().isSpeaking()) {
                        TTSManager.getInstance().stop();
                        txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error while sharing Article - " + ex.getMessage());
                }

            }
        });

        articleFontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increase the Font Size
                int increasedSize = (SharedPreferenceManager.getInstance(getApplicationContext()).getIncreasedFontSize());
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, increasedSize);
                showToast(true, getResources().getString(R.string.article_font_size) + " " + Helper.getFontSizeName(getApplicationContext(), increasedSize));
            }
        });

        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPremiumMessage();
            }
        });
        // The layout is made visible only after its content and listeners are in place.
        articleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This API fetches the Article Detail using Article ID
     */
    private class GetArticleDetail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // The request uses the outer id field and the stored bearer token. enqueue returns at
            // once, so doInBackground finishes before any response arrives, and onPostExecute
            // ignores the returned string.
            Request request = new Request.Builder()
                    .url("https://coaching.example/api/articles/" + id + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp runs these callbacks off the UI thread, so UI work is posted with
                    // runOnUiThread. The isActivityRunning check keeps a dialog from opening on a
                    // screen that is no longer running. The dialog's only option retries this same
                    // request.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning) {
                                hideProgressBar();
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once, up front, because it can be consumed only once and
                    // both the success and error branches need it.
                    final String server_response = response.body().string();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(server_response);
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    // The server wraps the article in an "article" field; its
                                    // string form is mapped to ArticleFeed and passed to
                                    // populateArticle.
                                    ArticleFeed articleFeed = objectMapper.readValue(jsonObject.getString("article"), ArticleFeed.class);
                                    populateArticle(articleFeed);
                                } catch (Exception ex) {
                                    Log.e(TAG, "Error while fetching Article Detail - " + ex.getMessage());
                                    ex.printStackTrace();
                                    showToast(true, getResources().getString(R.string.article_error));
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // A 401 means the stored token was rejected, so the user is sent to
                        // LoginActivity with the flags set by setIntentFlag.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        Log.e(TAG, "Error while fetching Article Detail - " + server_response);
                        showToast(true, getResources().getString(R.string.article_error));
                    }
                    // This runs for every response code, right after the UI work for that code has
                    // been posted or done.
                    hideProgressBar();
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * This API adds a view to the Article every time the Article view is opened
     */
    private class GetArticleViewCount extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The article id arrives as the task parameter rather than from the id field, so this
            // task also works for articles opened from JSON.
            final String articleID = params[0];

            RequestBody body = null;
            try {
                JSONObject jsonBody = new JSONObject();
                // The POST body is an empty JSON object, "{}"; the article is identified only by
                // the id in the path.
                body = RequestBody.create(APIConstants.CONTENT_TYPE, jsonBody.toString());
            } catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
            }
            Request request = new Request.Builder()
                    .url("https://coaching.example/api/add-article-view-count/" + articleID + "/")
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
                                // A failure opens a retry dialog that posts the view count again
                                // for the same id.
                                showNoInternetViewDialog(articleID);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String server_response = response.body().string();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(server_response);
                                } catch (Exception ex) {
                                    Log.e(TAG, "Error while fetching Article Detail - " + ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        Log.e

                                (TAG, "Error while fetching Article Detail - " + server_response);
                    }
                    // The progress bar is hidden here too, so whichever of the two requests
                    // completes first hides it.
                    hideProgressBar();
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * This Alert Dialog is shown when, the Internet is disconnected
     */
    private void showNoInternetDialog() {
        // The dialog cannot be cancelled, so its retry button is the only way out. Retry starts a
        // new GetArticleDetail for the current id, and a further failure shows the dialog again.
        AlertDialog.Builder builder = new AlertDialog.Builder(ArticleSingleActivity.this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));

        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new GetArticleDetail().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * This Alert Dialog is shown when, the Internet is disconnected
     */
    private void showNoInternetViewDialog(final String articleID) {
        // Same non-cancellable retry pattern, but it re-posts the view count for the given
        // articleID.
        AlertDialog.Builder builder = new AlertDialog.Builder(ArticleSingleActivity.this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));

        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new GetArticleViewCount().execute(articleID);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Behaviour for Back Press
     */
    @Override
    public void onBackPressed() {
        // Speech is stopped and the listen button reset before the screen closes; TTSManager is a
        // shared instance, so stopping it here keeps reading from continuing after this screen.
        if (TTSManager.getInstance().isSpeaking()) {
            TTSManager.getInstance().stop();
            txtHearMoreArticle.setText(getResources().getString(R.string.listen));
            imgHearMoreArticle.setVisibility(View.VISIBLE);
            imgHearMoreArticlePlaying.setVisibility(View.GONE);
        }
        super.onBackPressed();
    }

    /**
     * This method will Speak the Article using Text to speech Engine
     */
    private void speakArticle(final ArticleFeed article) {
        // Below Lollipop nothing happens: the button is not changed and no speech starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Html.fromHtml strips the tags, so the engine gets plain text of the headline
            // followed by the body.
            final String textForSpeech = String.valueOf(Html.fromHtml(article.getHeadline() + "\n" + article.getArticleHighlights()));
            // Start the speech by changing the speak button text
            txtHearMoreArticle.setText("STOP");
            imgHearMoreArticle.setVisibility(View.GONE);
            imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
            // Texts longer than TTSManager.TEXTBREAKLIMIT go to breakTextAndSpeak to be spoken in
            // pieces; shorter ones are spoken in a single call.
            if (textForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
                breakTextAndSpeak(textForSpeech, 0);
            } else {
                TTSManager.getInstance().speak(getApplicationContext(), textForSpeech);

                TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    // Each listener instance has its own retried flag, so every utterance gets
                    // exactly one retry before it is treated as done.
                    private boolean retried = false;

                    @Override
                    public void onError(String s) {
                        // Records the failure in preferences and speaks the same text again once.
                        // A further error ends as onDone does, resetting the button.
                        SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                        if (!retried) {
                            retried = true;
                            TTSManager.getInstance().speak(getApplicationContext(), textForSpeech);
                        } else {
                            onDone(s);
                        }
                    }

                    @Override
                    public void onDone(String s) {
                        // The view changes are posted to the UI thread because utterance callbacks
                        // do not arrive on it.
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
        // Only the button is reset here; this method does not stop the speech itself.
        txtHearMoreArticle.setText("LISTEN");
        imgHearMoreArticle.setVisibility(View.VISIBLE);
        imgHearMoreArticlePlaying.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * This method handles the speaking of longer texts, i.e. more than 3500 characters at one shot
     *
     * @param string String to be spoken
     */
    private void breakTextAndSpeak(final String string, int currentIndex) {
        // Speaking is recursive. Each call speaks one piece, and that piece's onDone calls this
        // method again with the rest of the text, until the remainder fits within the limit or is
        // empty.
        if (string.length() > TTSManager.TEXTBREAKLIMIT) {
            final String subString = string.substring(0, TTSManager.TEXTBREAKLIMIT);
            // The cut falls after the last period inside the first TEXTBREAKLIMIT characters; with
            // no period, the whole window is spoken, possibly mid-word. Example with a limit of
            // 10: "Ab. Cd. Efgh ij" gives the window "Ab. Cd. Ef" with its last dot at index 6, so
            // "Ab. Cd." is spoken. The rest, " Efgh ij", is trimmed to "Efgh ij" and spoken whole
            // by the next call.
            final int lastIdxOfDot = subString.lastIndexOf(".") < 0 ? subString.length() - 1 : subString.lastIndexOf(".");
            final String textTillDot = subString.substring(0, lastIdxOfDot + 1).trim();

            TTSManager.getInstance().speak(getApplicationContext(), textTillDot);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                // This piece gets one retry of the same text; a second error moves on through
                // onDone, just as a finished piece does.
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
                            Boolean doneSpeaking = false;
                            if (lastIdxOfDot != subString.length()) {
                                // The remainder starts just after the cut in the full string and
                                // is trimmed. If it is empty, reading ends and the button is
                                // reset; otherwise the next piece is started from the UI thread.
                                final String subTxt = string.substring(lastIdxOfDot + 1).trim();
                                if (subTxt.length() > 0) {
                                    breakTextAndSpeak(subTxt, lastIdxOfDot + 1);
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
                                        txtHearMoreArticle.setText("LISTEN");
                                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    });
                }
            });

        } else {
            // The last or only piece, within the limit, is spoken whole, and its onDone resets the
            // button to listen.
            TTSManager.getInstance().speak(getApplicationContext(), string);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                private boolean retried = false;

                @Override
                public void onError(String s) {
                    SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(getApplicationContext(), string);
                    } else {
                        onDone(s);
                    }
                }

                @Override
                public void onDone(String s) {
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
     * This method can be called to download the file using File Manager
     *
     * @param downloadURL URL of the File
     */
    public void downloadFile(String downloadURL, String filName, int position) {
        // The position is passed as a string because all task parameters are strings, and
        // doInBackground parses it back. Exceptions caught here come only from creating or
        // starting the task.
        try {
            DownloadFileWithFileManager downloadTask = new DownloadFileWithFileManager();
            downloadTask.execute(downloadURL, filName, String.valueOf(position));
        } catch (Exception ex) {
            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
        }
    }

    /**
     * This class downloads the file using File Manager
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadFileWithFileManager() {
            // The constructor runs on the caller's thread, so this permissive StrictMode policy
            // applies to that thread, not to the background worker.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        @Override
        protected Void doInBackground(String... arg0) {
            hideProgressBar();
            String downloadURL = arg0[0];
            String fileName = arg0[1];
            final int articlePosition = Integer.parseInt(arg0[2]);
            try {
                final DownloadManager dm = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(downloadURL));
                // The request allows both Wi-Fi and mobile data, shows a notification that stays
                // after completion, and saves to Downloads/academy_downloads/ under the app's
                // external files directory, using fileName as the file name.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getBaseContext(), Environment.DIRECTORY_DOWNLOADS + "/academy_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                // Enqueueing, the map update and the row refresh all run together on the UI
                // thread, so the map entry is recorded before the row at articlePosition is
                // redrawn.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The returned id is the key that the ACTION_DOWNLOAD_COMPLETE
                            // broadcast later carries.
                            long downloadRef = dm.enqueue(dlrequest);
                            Log.d(TAG, "downloadID = " + downloadRef);
                            Log.d(TAG, "filePosition = " + articlePosition);
                            MATERIALS_BEING_DOWNLOADED.put(downloadRef, articlePosition);
                            articleFileAdapter.notifyItemChanged(articlePosition);
                        } catch (Exception ex) {
                            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
                        }
                    }
                });
            } catch (Exception e) {
                // Failures while building the request, such as getting the DownloadManager or
                // parsing the URL, land here, and the toast names the file.
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, "Error while downloading file - " + fileName);
            }
            return null;
        }
    }

    /**
     * This method unregisters the Broadcast Receivers
     */
    @Override
    public void onDestroy() {
        // These calls pair with the two registerReceiver calls in onCreate. Clearing the static
        // map means completions for downloads still running are ignored by any later instance.
        unregisterReceiver(onHeadPhonePlugged);
        unregisterReceiver(onDownloadComplete);
        MATERIALS_BEING_DOWNLOADED.clear();
        super.onDestroy();
    }

    /**
     * Broadcast Receiver for handling the plugged activity
     */
    private BroadcastReceiver onHeadPhonePlugged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent in) {
            // ACTION_HEADSET_PLUG is a sticky broadcast, so a delivery can arrive as soon as the
            // receiver is registered. When the screen was opened to play at once, that first
            // delivery leaves the playing state alone. needToPlay is then cleared, so every later
            // plug change resets the button to listen, without stopping speech.
            if (!needToPlay) {
                txtHearMoreArticle.setText("LISTEN");
                imgHearMoreArticle.setVisibility(View.VISIBLE);
                imgHearMoreArticlePlaying.setVisibility(View.GONE);
            }
            needToPlay = false;
        }
    };

    /**
     * Broadcast Receiver for handling the Download Completed activity
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent in) {
            // The id defaults to -1 when the extra is missing.
            long downloadRef = in.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Only downloads recorded in the map are handled; completions of other downloads are
            // ignored.
            if (MATERIALS_BEING_DOWNLOADED.containsKey(downloadRef)) {
                // The toast appears only on success, but the row is refreshed and the entry
                // removed either way, so a failed download no longer counts as in progress.
                if (Helper.isDownloadSuccessful(ctx, downloadRef)) {
                    showToast(true, "Download Completed!");
                }
                int filePosition = MATERIALS_BEING_DOWNLOADED.get(downloadRef);
                articleFileAdapter.notifyItemChanged(filePosition);
                MATERIALS_BEING_DOWNLOADED.remove(downloadRef);
            }
        }
    };
}
