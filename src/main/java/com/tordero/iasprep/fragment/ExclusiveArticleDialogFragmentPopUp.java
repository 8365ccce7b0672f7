/*
 * Shows one article, read from shared preferences, in a full-screen dialog with bookmark,
 * read-aloud, share, font-size and premium-notice controls. It also lists the article's attached
 * files for download and sends a background POST that records a view. The caller must call
 * popupLayoutObjectCreate before showing the dialog, because onCreateView and the click handlers
 * rely on the feed position, feed fragment, bookmark listener and language context it stores.
 * Read-aloud state is shared with the feed through ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN,
 * which is set to this article's feed position while speaking and reset to -1 when speech stops or
 * ends. Each download is recorded by its DownloadManager id in two static maps; the completion
 * receiver registered in onCreateView uses them to refresh the matching file row and feed row
 * until onDestroy unregisters it.
 */
package com.tordero.iasprep.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.feed.ExclusiveFeedArticleFilePopupAdapter;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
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
import java.util.concurrent.TimeUnit;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Both onPause and onDetach dismiss the dialog, so it closes whenever the host leaves the
 * foreground or the fragment is detached.
 */
public class ExclusiveArticleDialogFragmentPopUp extends DialogFragment {

    /**
     * Feed whose row at adapterPositionFragment is redrawn when a download of one of this
     * article's files starts or finishes.
     */
    ExclusiveFeedFragment feedFragment;
    /**
     * Root of the inflated layout; breakTextAndSpeak looks up the listen controls through it again
     * after speech ends.
     */
    public View popupLayout;
    public CustomTextView txtHearMoreArticle;
    public ImageView imgHearMoreArticlePlaying, imgHearMoreArticle;
    ArticleFeed articleFeed;
    ExclusiveFeedArticleFilePopupAdapter articleFileAdapter;
    /**
     * context is first set by popupLayoutObjectCreate and then replaced by getContext() in
     * onCreateView; languageContext supplies the listen label when speech is stopped by a link tap
     * or finishes in breakTextAndSpeak.
     */
    Context context, languageContext;

    /**
     * Position of this article in the feed list; compared with
     * ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN to tell whether this article is the one being
     * read aloud, and passed to the bookmark listener.
     */
    int adapterPositionFragment;
    OnBookmarkChangedListener onBookmarkChangedListener;
    /**
     * Maps a DownloadManager id to the file's row in this dialog's file list; being static,
     * entries outlive the instance that added them, and every access shown runs on the main
     * thread.
     */
    public static HashMap<Long, Integer> ARTICLES_BEING_DOWNLOADED = new HashMap<Long, Integer>();

    private static final String TAG = ExclusiveArticleDialogFragmentPopUp.class.getSimpleName();
    /**
     * True from onAttach until onDetach; static, so it reflects whichever instance attached or
     * detached last.
     */
    public static Boolean isOpen = false;
    public HeaderTextView heading;


    /**
     * Binds the article's fields, starts the view-count request, fills the file list and wires
     * every control; an exception inside the try is only logged and the partly filled layout is
     * still returned, so controls after the failing step have no listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog window receives its content,
        // which happens after onCreateView returns; the transparent background lets the layout's
        // own background show through.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The inflater is re-themed with AppTheme so the layout's attributes resolve against the
        // app theme rather than the device-default theme set in onCreate.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater layoutInflaterAndroid = inflater.cloneInContext(contextThemeWrapper);
        popupLayout = layoutInflaterAndroid.inflate(R.layout.layout_article_pop_up, container, false);
        context = getContext();
        heading = (HeaderTextView) popupLayout.findViewById(R.id.heading);
        CustomTextView detailDate = (CustomTextView) popupLayout.findViewById(R.id.detailDate);
        CustomTextView sectionName = (CustomTextView) popupLayout.findViewById(R.id.sectionName);
        HtmlTextView detailText = (HtmlTextView) popupLayout.findViewById(R.id.detailText);
        RelativeLayout backLayout = (RelativeLayout) popupLayout.findViewById(R.id.backLayout);
        RelativeLayout hearMoreLayout = (RelativeLayout) popupLayout.findViewById(R.id.hearMoreLayout);
        RelativeLayout articleBookmarkLayout = (RelativeLayout) popupLayout.findViewById(R.id.articleBookmarkLayout);
        RelativeLayout shareArticleLayout = (RelativeLayout) popupLayout.findViewById(R.id.shareArticleLayout);
        ImageView imgBookmarkArticle = (ImageView) popupLayout.findViewById(R.id.imgBookmarkArticle);
        CustomTextView txtBookmarkArticle = (CustomTextView) popupLayout.findViewById(R.id.txtBookmarkArticle);
        txtHearMoreArticle = (CustomTextView) popupLayout.findViewById(R.id.txtHearMoreArticle);
        imgHearMoreArticlePlaying = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
        imgHearMoreArticle = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticle);
        RelativeLayout articleFontSizeLayout = (RelativeLayout) popupLayout.findViewById(R.id.articleFontSizeLayout);
        RelativeLayout premiumLayout = (RelativeLayout) popupLayout.findViewById(R.id.premiumLayout);

        RecyclerView rvArticlesFile = (RecyclerView) popupLayout.findViewById(R.id.rvArticlesFile);

        // Registered once per created view and unregistered in onDestroy; it hears every
        // DownloadManager completion and onDownloadComplete filters them by id.
        getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The article comes from shared preferences rather than fragment arguments, so the feed
        // must store it there before showing the dialog.
        articleFeed = SharedPreferenceManager.getInstance(context).getArticlePopUp();
        try {
            heading.setText(articleFeed.getHeadline());
            heading.setHighlightColor(context.getResources().getColor(R.color.textCopy));
            heading.setTextIsSelectable(true);
            detailDate.setText(articleFeed.getDate());
            sectionName.setText(articleFeed.getSectionName());
            // Fire-and-forget: the task only records a view on the server, and nothing in this
            // dialog waits for its result.
            GetArticleViewCount getArticleViewCount = new GetArticleViewCount();
            getArticleViewCount.execute();

            List<ArticleFile> files = articleFeed.getFiles();
            // The cast requires getFiles to return an ArrayList; any other List type throws here,
            // and the outer catch then skips the rest of the setup, including every click
            // listener.
            articleFileAdapter = new ExclusiveFeedArticleFilePopupAdapter(context, (ArrayList<ArticleFile>) files, this);
            rvArticlesFile.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            rvArticlesFile.setAdapter(articleFileAdapter);

            // A null flag counts as not bookmarked; the null check keeps the Boolean from being
            // unboxed when the flag is absent.
            if (articleFeed.getIsBookmarked() != null && articleFeed.getIsBookmarked()) {
                imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                txtBookmarkArticle.setText(getResources().getString(R.string.bookmarked));
            }

            // Reopening the dialog for the article that is still being read shows the stop state,
            // because the speech state lives in the feed fragment's static field and not in this
            // dialog.
            if (ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment) {
                txtHearMoreArticle.setText(getResources().getString(R.string.stop));
                imgHearMoreArticle.setVisibility(View.GONE);
                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
            }

            // The starting size comes from the reading-font preference; the font-size button later
            // overrides it for this view only.
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SharedPreferenceManager.getInstance(context).getReadingFontSize());
            String articleHighlights = articleFeed.getArticleHighlights();
            detailText.setHtml(articleHighlights, new PicassoImageGetterHtmlText(context, detailText));

            // For HTML containing a table, the table span objects are installed and the HTML is
            // set again so that the second render is built with them; the text is made selectable
            // only in the else branch, that is, when there is no table.
            if (articleFeed.getArticleHighlights().contains("<table")) {
                detailText.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                drawTableLinkSpan.setTextColor((context.getResources().getColor(R.color.orange)));
                detailText.setDrawTableLinkSpan(drawTableLinkSpan);
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SharedPreferenceManager.getInstance(context).getReadingFontSize());

                detailText.setHtml(articleHighlights, new PicassoImageGetterHtmlText(context, detailText));
            } else {
                detailText.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                detailText.setTextIsSelectable(true);
            }


            // Link handling is installed only when the HTML contains a link;
            // BetterLinkMovementMethod passes each tapped URL to the listener below.
            if (articleFeed.getArticleHighlights().contains("href")) {
                BetterLinkMovementMethod.linkifyHtml(detailText)
                        .setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                    // Opens the URL in whatever app handles ACTION_VIEW and then, whether or not
                    // that worked, stops reading aloud and resets the listen control, since the
                    // user is leaving the article; returning true marks the tap as handled.
                    @Override
                    public boolean onClick(TextView textView, String url) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(i);
                        } catch (Exception e) {
                            Log.e(TAG, "Error while opening Link: " + e.toString());
                            Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                        }
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }
                        return true;
                    }
                });
            }

            // A null sharing flag counts as shared publicly, so the premium banner appears only
            // when the flag is explicitly false and the account is an internal student.
            Boolean showPremiumMessage = articleFeed.getIsSharedPublicly() != null && !articleFeed.getIsSharedPublicly();
            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

            if (showPremiumMessage && isInternalStudent) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }

            // Closing stops speech whichever article is being read; onDetach repeats the same stop
            // when the fragment goes away.
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (TTSManager.getInstance().isSpeaking()) {
                        TTSManager.getInstance().stop();
                        ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                    }
                }
            });

            // The current label text, not articleFeed's flag, decides which way the toggle goes.
            // Each tap flips the label, icon and flag, asks the activity to add or remove the
            // bookmark with type "AR", and reports the feed position to the listener so the feed
            // row can match. A missing listener throws, and the catch only logs it.
            articleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (txtBookmarkArticle.getText().equals(getResources().getString(R.string.bookmarked))) {
                            txtBookmarkArticle.setText(getResources().getString(R.string.bookmark));
                            imgBookmarkArticle.setImageResource(R.drawable.bookmark);
                            articleFeed.setIsBookmarked(false);
                            ((BaseActivity) getActivity()).removeBookmark(articleFeed.getId(), "AR");
                            onBookmarkChangedListener.onUnBookmarked(adapterPositionFragment);
                        } else {
                            txtBookmarkArticle.setText(getResources().getString(R.string.bookmarked));
                            imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            articleFeed.setIsBookmarked(true);
                            ((BaseActivity) getActivity()).addBookmark(articleFeed.getId(), "AR");
                            onBookmarkChangedListener.onBookmarked(adapterPositionFragment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // Toggles reading aloud. Any ongoing speech is stopped first; if this article was the
            // one being spoken, the tap only ends it, and otherwise this article starts. For
            // example, with article 3 speaking and this dialog at position 5, a tap stops 3 and
            // sets ARTICLE_BEING_SPOKEN to 5, and a second tap stops it and sets -1. Below
            // Lollipop the tap is only logged.
            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean speakText = true;


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }

                        try {
                            if (ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment) {

                                speakText = false;
                                ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }

                            if (speakText) {
                                // Html.fromHtml strips the markup so only readable text is spoken;
                                // the plain newline is treated as whitespace by the HTML parse.
                                final String textForSpeech = String.valueOf(Html.fromHtml(articleFeed.getHeadline() + "\n" + articleFeed.getArticleHighlights()));


                                // The article is marked before speech starts, so the feed, or a
                                // reopened dialog, already sees it as being read.
                                ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = adapterPositionFragment;
                                txtHearMoreArticle.setText(getResources().getString(R.string.stop));
                                imgHearMoreArticle.setVisibility(View.GONE);
                                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
                                // Text longer than TTSManager.TEXTBREAKLIMIT goes through
                                // breakTextAndSpeak, which feeds it to the engine chunk by chunk;
                                // shorter text is spoken in one call.
                                if (textForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
                                    breakTextAndSpeak(textForSpeech, 0);
                                } else {
                                    TTSManager.getInstance().speak(context, textForSpeech);
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {

                                        // onDone is delivered on the speech engine's thread, so
                                        // the UI reset is posted to the activity's main thread.
                                        @Override
                                        public void onDone(String utteranceId) {
                                            // Casting a null context gives null, so this check
                                            // skips the reset when no context is set.
                                            if ((BaseActivity) context != null) {
                                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                                                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                        ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                                    }
                                                });
                                            }
                                        }


                                        // Per-listener flag: the first error triggers one retry of
                                        // the same text, and a second error is handled as
                                        // completion so that the controls still reset.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String utteranceId) {
                                            // Every error is recorded in preferences, including
                                            // the one that precedes the retry.
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, textForSpeech);
                                            } else {
                                                onDone(utteranceId);
                                            }
                                        }

                                        @Override
                                        public void onStart(String utteranceId) {

                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Unexpected error - " + e.getMessage());
                        }
                    } else {
                        Log.e(TAG, "Unsupported");
                    }
                }
            });

            // Shares the headline plus a store link as plain text through the system chooser, and
            // stops any reading aloud since the user is leaving the dialog.
            shareArticleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        String eachCurrentAffairHeadline = articleFeed.getHeadline();
                        String eachAppLink = context.getResources().getString(R.string.playstore);
                        sharingIntent.setType("text/plain");
                        String shareSub = "Articles from Example Academy";
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                        String shareBody = "Hey! I just came to know about :- \n\n" + eachCurrentAffairHeadline + "\n\nTo read similar articles and boost your IAS Preparation, download the Example Academy App!\n\n" + eachAppLink;
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                            ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error while sharing current affair - " + e.getMessage());
                    }
                }
            });

            // The increased size is read from preferences on each tap and applied only to the
            // article body; the toast names that size through Helper.getFontSizeName.
            articleFontSizeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int fontSize = SharedPreferenceManager.getInstance(context).getIncreasedFontSize();
                    detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) fontSize);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getResources().getString(R.string.article_font_size) + Helper.getFontSizeName(context, fontSize), Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            });

            // The premium message is shown by the host activity, so context has to be a
            // BaseActivity here.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity activity = (BaseActivity) context;
                    activity.showPremiumMessage(getView());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Unexpected error - " + e.getMessage());
        }
        return popupLayout;

    }

    /**
     * STYLE_NORMAL with a device-default full-window theme, rather than a dialog theme, makes the
     * dialog cover the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Stores the collaborators the dialog depends on and must run before the dialog is shown; the
     * context passed here is used only until onCreateView replaces it with getContext().
     */
    public void popupLayoutObjectCreate(int adapterPositionFragment, Context context, ExclusiveFeedFragment feedFragment, OnBookmarkChangedListener onBookmarkChanged, Context languageContext) {

        this.context = context;
        this.adapterPositionFragment = adapterPositionFragment;
        this.onBookmarkChangedListener = onBookmarkChanged;
        this.feedFragment = feedFragment;
        this.languageContext = languageContext;
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        isOpen = true;


    }

    /**
     * Clears isOpen and stops speech so that no article stays marked as being spoken. dismiss can
     * throw during teardown, for example after state has been saved, so its failure is only
     * logged.
     */
    @Override
    public void onDetach() {
        isOpen = false;
        if (TTSManager.getInstance().isSpeaking()) {
            TTSManager.getInstance().stop();
            ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
        }
        try {
            dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Error while dismissing");
        }
        super.onDetach();
    }

    // Speaks long text in chunks of at most 3500 characters, each cut at its last full stop.
    public void breakTextAndSpeak(final String textToSpeak, final int offset) {
        if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
            final String brokenString = textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT);

            final int lastIdxOfDot;
            // With no full stop in the chunk, lastIdxOfDot becomes the chunk length, so the whole
            // chunk is spoken and Math.min below keeps the substring end inside the chunk.
            if (brokenString.lastIndexOf(".") < 0) {
                lastIdxOfDot = brokenString.length();
            } else {
                lastIdxOfDot = brokenString.lastIndexOf(".");
            }

            final String textTillDot = brokenString.substring(0, Math.min(lastIdxOfDot + 1, brokenString.length())).trim();
            TTSManager.getInstance().speak(context, textTillDot);
            // Each chunk installs its own listener, and the next chunk starts only from onDone, so
            // chunks play one after another instead of all being queued at once.
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                // The retry repeats only the current chunk; a second error is treated as
                // completion so the chain still moves on.
                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, textTillDot);
                    } else {
                        onDone(utteranceId);
                    }

                }

                @Override
                public void onDone(String utteranceId) {


                    if ((BaseActivity) context != null) {
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Boolean completedSpeaking = false;
                                // lastIdxOfDot equals the chunk length only when the chunk had no
                                // full stop; that path continues from the end of this chunk.
                                if (lastIdxOfDot != brokenString.length()) {
                                    // Skips the full stop itself, which ended the chunk just
                                    // spoken; with the stop at index 2, the remainder starts at
                                    // index 3.
                                    String remainingText = textToSpeak.substring(lastIdxOfDot + 1).trim();
                                    if (remainingText.length() > 0) {

                                        // The recursive call installs its own listener, so the
                                        // chain continues until a remainder fits within the limit
                                        // or is empty.
                                        breakTextAndSpeak(remainingText, lastIdxOfDot + 1);
                                    } else {
                                        completedSpeaking = true;
                                    }
                                } else {
                                    // Without a full stop the whole chunk was spoken, so the rest
                                    // starts right after it.
                                    String remainingText = textToSpeak.substring(lastIdxOfDot).trim();
                                    if (remainingText.length() > 0) {
                                        breakTextAndSpeak(remainingText, lastIdxOfDot);
                                    } else {
                                        completedSpeaking = true;
                                    }
                                }

                                // Speech is finished: the listen controls are found again through
                                // popupLayout, reset with languageContext's label, and the spoken
                                // marker is cleared.
                                if (completedSpeaking) {
                                    CustomTextView txtHearMoreArticle = (CustomTextView) popupLayout.findViewById(R.id.txtHearMoreArticle);
                                    ImageView imgHearMoreArticle = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticle);
                                    ImageView imgHearMoreArticlePlaying = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
                                    txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                    imgHearMoreArticle.setVisibility(View.VISIBLE);
                                    imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                    ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                }
                            }

                        });
                    }
                }
            });
        } else {
            // Short enough for one utterance; uses the same single retry and the same reset as the
            // chunked path.
            TTSManager.getInstance().speak(context, textToSpeak);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, textToSpeak);
                    } else {
                        onDone(utteranceId);
                    }

                }

                @Override
                public void onDone(String utteranceId) {


                    if ((BaseActivity) context != null) {
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomTextView txtHearMoreArticle = (CustomTextView) popupLayout.findViewById(R.id.txtHearMoreArticle);
                                ImageView imgHearMoreArticle = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticle);
                                ImageView imgHearMoreArticlePlaying = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
                                txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                imgHearMoreArticle.setVisibility(View.VISIBLE);
                                imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }

                        });
                    }
                }
            });
        }
    }

    /**
     * Dismisses whenever the fragment pauses, for example when the host goes to the background; a
     * failure to dismiss at that point is only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Error while dismissing");
        }
    }

    public FragmentTransaction onGetLayoutInflater(View view) {
        return null;
    }


    /**
     * The row position travels as a string because the task takes only String parameters;
     * doInBackground parses it back to an int.
     */
    public void downloadArticleFile(String url, String fileName, int AdapterPosition) {
        new DownloadArticleFileWithFileManager().execute(url, fileName, String.valueOf(AdapterPosition));
    }


    /**
     * Builds the DownloadManager request off the main thread, then enqueues it on the main thread
     * and records the returned id so that onDownloadComplete can find the rows to refresh.
     */
    public class DownloadArticleFileWithFileManager extends AsyncTask<String, Void, Void> {
        /**
         * The constructor runs on the thread that creates the task, so the permissive StrictMode
         * policy applies to that thread, not to the background thread.
         */
        DownloadArticleFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = params[0];
            String fileName = params[1];
            final int adapterPosition = Integer.parseInt(params[2]);

            try {
                final DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // The file is saved in the app's external files directory under
                // Downloads/academy_downloads, over Wi-Fi or mobile data, with a system
                // notification that remains after completion.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/academy_downloads/", fileName).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long downloadID = downloadManager.enqueue(request);
                                Log.d(TAG, "downloadID = " + downloadID);
                                Log.d(TAG, "announcementPosition = " + adapterPosition);
                                // Two records are kept per download: the file row for this
                                // dialog's adapter, and "feedPosition;fileRow" for the feed. For
                                // example, feed row 4, file row 2 and id 17 give 17→2 here and
                                // 17→"4;2" in the feed map; both rows are then redrawn.
                                ARTICLES_BEING_DOWNLOADED.put(downloadID, adapterPosition);
                                ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.put(downloadID, adapterPositionFragment + ";" + adapterPosition);
                                articleFileAdapter.notifyItemChanged(adapterPosition);
                                feedFragment.notifyItemAdapter(adapterPositionFragment);


                            } catch (Exception e) {
                                // A failure to enqueue shows downloading_error, while a failure
                                // while building the request falls to the outer catch, which shows
                                // download_error followed by the file name.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.downloading_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getResources().getString(R.string.download_error) + fileName, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            return null;
        }
    }


    /**
     * Runs for every completed DownloadManager download; the id, or -1 when the extra is missing,
     * is looked up in both maps, and ids that are in neither map are ignored.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (ARTICLES_BEING_DOWNLOADED.containsKey(id)) {
                // The toast appears only when Helper.isDownloadSuccessful reports success, but the
                // row is refreshed and the entry removed either way, so a failed download also
                // stops being tracked.
                if (getActivity() != null && Helper.isDownloadSuccessful(context, id)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Download Completed!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                int adapterPosition = ARTICLES_BEING_DOWNLOADED.get(id);
                articleFileAdapter.notifyItemChanged(adapterPosition);
                ARTICLES_BEING_DOWNLOADED.remove(id);
            }

            if (ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.containsKey(id)) {
                String adapterPositionString = ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.get(id);
                // The text before ';' is the feed row, so for "4;2" row 4 of the feed is redrawn.
                int adapterPositionFragment = Integer.parseInt(adapterPositionString.split(";")[0]);

                feedFragment.notifyItemAdapter(adapterPositionFragment);
                ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.remove(id);
            }


        }
    };


    /**
     * Downloads still running after this no longer reach this receiver, and the feed fragment's
     * whole download map is emptied.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(onDownloadComplete);
        ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.clear();
        super.onDestroy();
    }

    /**
     * Posts an empty JSON object to the view-count endpoint with the stored bearer token. The call
     * is enqueued on OkHttp's own threads, so doInBackground returns at once, and the string it
     * returns is ignored by the empty onPostExecute.
     */
    private class GetArticleViewCount extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            RequestBody body = null;
            try {
                JSONObject jsonObject = new JSONObject();
                body = RequestBody.create(APIConstants.CONTENT_TYPE, jsonObject.toString());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }

            Request request = new Request.Builder()
                    .url("https://academy.example/api/add-article-view-count/" + articleFeed.getId() + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(body)
                    .build();

            // onFailure only logs. On 200 the body is parsed only so that a malformed reply is
            // logged, a 401 opens the login screen, and other codes are logged with the body.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, getResources().getString(R.string.disonnectmessage));
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The response body can be read only once, so it is kept as a string for both
                    // the log and the parse.
                    final String message = response.body().string();
                    Log.d(TAG, "Swipe Response -" + message);
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        new JSONObject(message);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while fetching Article Detail - " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        }
                    } else {
                        Log.e(TAG, "Error while fetching Article Detail - " + message);
                    }

                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Builds a new client on each call, with 60-second connect, read and write timeouts and
     * retries on connection failure.
     */
    public OkHttpClient getRESTClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

}
