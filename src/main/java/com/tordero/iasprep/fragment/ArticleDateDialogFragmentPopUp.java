/*
 * Shows one article in a full-screen dialog where the reader can bookmark it, listen to it, share
 * it, change its font size and download its attached files. The article is read from
 * SharedPreferenceManager, not from fragment arguments. popupLayoutObjectCreate must first supply
 * the list position, host activity, bookmark listener and language context, because onCreateView
 * and the click handlers read them. Speech state is shared with other screens through the static
 * FeedFragment.ARTICLE_BEING_SPOKEN, where -1 means nothing is playing. Downloads go through the
 * system DownloadManager, and two static maps keyed by download id let the receiver registered in
 * onCreateView and unregistered in onDestroy refresh both this dialog's file list and the host
 * list when a file finishes.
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
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.articles.DateArticleFilePopUpAdapter;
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
 * The dialog is short-lived: onPause and onDetach both dismiss it, so it does not stay open after
 * the host is paused, for example when another app opens.
 */
public class ArticleDateDialogFragmentPopUp extends DialogFragment {

    private static final String TAG = ArticleDialogFragmentPopUp.class.getSimpleName();

    public ImageView imgHearMoreArticle;
    Context context;
    ArticleFeed articleFeed;
    OnBookmarkChangedListener onBookmarkChangedListener;
    DateItemsActivity dateItemsActivity;
    /**
     * Maps a DownloadManager id to the row of that file in this dialog's file adapter. Because the
     * map is static, an entry stays until a completion broadcast for its id reaches a registered
     * receiver, which removes it.
     */
    public static HashMap<Long, Integer> ARTICLES_BEING_DOWNLOADED = new HashMap<Long, Integer>();
    public View popupLayout;
    public HeaderTextView heading;
    public CustomTextView txtHearMoreArticle;
    public ImageView imgHearMoreArticlePlaying;
    Context languageContext;
    /**
     * Set true in onAttach and false in onDetach; being static, one flag is shared by every
     * instance of this dialog.
     */
    public static Boolean isOpen = false;
    /**
     * Position of this article in the host list. It is compared with
     * FeedFragment.ARTICLE_BEING_SPOKEN to tell whether this article is the one being read aloud,
     * and it is passed to the bookmark listener and to the host's notifyAdapterItem.
     */
    int adapterPositionFragment;
    /**
     * Created in onCreateView; the download task and the completion receiver call
     * notifyItemChanged on it, so they rely on the view having been built.
     */
    DateArticleFilePopUpAdapter articleFileAdapter;

    /**
     * Builds the layout and fills it from the article stored in preferences. Everything after the
     * receiver registration sits in one try block, so a failure partway through is only logged and
     * the partly filled layout is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // return pop up layout
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // No title bar and a transparent window background let the inflated layout draw the whole
        // dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflating through a wrapper with AppTheme gives the layout the app theme, even though
        // onCreate set the dialog window to the device default theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        popupLayout = localInflater.inflate(R.layout.layout_article_pop_up, container, false);
        // This overwrites the context passed to popupLayoutObjectCreate with the fragment's own
        // context; the casts to BaseActivity below assume the host is a BaseActivity.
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
        final CustomTextView txtBookmarkArticle = (CustomTextView) popupLayout.findViewById(R.id.txtBookmarkArticle);
        txtHearMoreArticle = (CustomTextView) popupLayout.findViewById(R.id.txtHearMoreArticle);
        imgHearMoreArticlePlaying = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
        imgHearMoreArticle = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticle);
        RelativeLayout articleFontSizeLayout = (RelativeLayout) popupLayout.findViewById(R.id.articleFontSizeLayout);
        RelativeLayout premiumLayout = (RelativeLayout) popupLayout.findViewById(R.id.premiumLayout);
        RecyclerView rvArticlesFile = (RecyclerView) popupLayout.findViewById(R.id.rvArticlesFile);

        // listen for completed downloads
        getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Whoever opens the dialog must store the article in preferences first. If this returns
        // null, the first getter throws, the outer catch logs it, and the dialog shows an empty
        // layout.
        articleFeed = SharedPreferenceManager.getInstance(context).getArticlePopUp();
        try {
            // now prepare the layout
            heading.setText(articleFeed.getHeadline());
            heading.setHighlightColor(context.getResources().getColor(R.color.textCopy));
            heading.setTextIsSelectable(true);
            detailDate.setText(articleFeed.getDate());
            sectionName.setText(articleFeed.getSectionName());

            // increase the views on an article
            GetArticleViewCount getArticleViewCount = new GetArticleViewCount();
            // Fires a request that records one more view of this article each time the view is
            // created; its outcome does not change what the dialog shows.
            getArticleViewCount.execute();

            // get files
            List<ArticleFile> files = articleFeed.getFiles();

            // The adapter takes an ArrayList, so the list from getFiles is cast. The adapter is
            // also given this fragment, whose public downloadArticleFile starts a download for a
            // file row.
            articleFileAdapter = new DateArticleFilePopUpAdapter(context, (ArrayList<ArticleFile>) files, ArticleDateDialogFragmentPopUp.this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            rvArticlesFile.setLayoutManager(linearLayoutManager);
            rvArticlesFile.setAdapter(articleFileAdapter);

            // A null bookmark flag counts as not bookmarked and leaves the layout's default icon
            // and label.
            if (articleFeed.getIsBookmarked() != null) {
                if (articleFeed.getIsBookmarked()) {
                    imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                    txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                }
            }
            // If the dialog is reopened while this article is still being read, the button shows
            // the stop state instead of listen.
            if (FeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment) {
                txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.stop));
                imgHearMoreArticle.setVisibility(View.GONE);
                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
            }
            // The reading size from preferences is applied before the HTML is set; the font button
            // later replaces it with getIncreasedFontSize.
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            final String textForSpeech = articleFeed.getArticleHighlights();
            // Images inside the HTML are loaded into detailText through
            // PicassoImageGetterHtmlText.
            detailText.setHtml(textForSpeech, new PicassoImageGetterHtmlText(context, detailText));
            // For HTML that contains a table, the table click span and the orange link label are
            // configured, then the size and the HTML are set again so the second render uses them.
            // Text like this is not made selectable.
            if (articleFeed.getArticleHighlights().contains("<table")) {
                detailText.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
                DrawTableLinkSpan tableLinkSpan = new DrawTableLinkSpan();
                tableLinkSpan.setTableLinkText("[Click here to view Table]");
                tableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                detailText.setDrawTableLinkSpan(tableLinkSpan);
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                detailText.setHtml(textForSpeech, new PicassoImageGetterHtmlText(context, detailText));
            } else {
                // Only table-free text becomes selectable, with the same highlight colour as the
                // heading.
                detailText.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                detailText.setTextIsSelectable(true);
            }
            if (articleFeed.getArticleHighlights().contains("href")) {
                // The HTML links are made clickable after the HTML is set, so links in the rendered
                // text open. Opening a link also stops any speech and resets the listen button.
                BetterLinkMovementMethod movementMethod = BetterLinkMovementMethod.linkifyHtml(detailText);
                movementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                    @Override
                    public boolean onClick(TextView textView, String url) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is
                            // not an Activity. Any failure, such as no app that can open the URL,
                            // is logged and shown as a toast.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "Error while opening Link: " + e.toString());
                            Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                        }
                        // check if we are already playing the audio
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }
                        // Returning true tells BetterLinkMovementMethod the click was handled, so
                        // the default link handling does not also run.
                        return true;
                    }
                });
            }
            // An article is premium only when getIsSharedPublicly is explicitly false; null counts
            // as not premium.
            Boolean isPremium = false;
            if (articleFeed.getIsSharedPublicly() != null) {
                if (!articleFeed.getIsSharedPublicly()) {
                    isPremium = true;
                }
            }
            // Read from preferences each time the view is built.
            Boolean internalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

            // check if it is a premium content and the student is internal
            if (isPremium && internalStudent) {
                // The premium badge shows only for a premium article viewed by an internal
                // student.
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }


            // configure back button
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Speech is stopped after dismissing. The button labels are not reset because
                    // the dialog is closing, and onDetach stops speech as well.
                    ArticleDateDialogFragmentPopUp.this.dismiss();

                    // check if we are already playing the audio
                    if (TTSManager.getInstance().isSpeaking()) {
                        TTSManager.getInstance().stop();
                        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                    }
                }
            });

            articleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The current state is read from the label text, not from articleFeed, so
                        // the label and the article flag must stay in step. Each branch flips
                        // both, updates the stored bookmark of type AR through the host activity,
                        // and passes the list position to the listener.
                        if (txtBookmarkArticle.getText().equals(languageContext.getResources().getString(R.string.bookmarked))){
                            txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                            imgBookmarkArticle.setImageResource(R.drawable.bookmark);
                            articleFeed.setIsBookmarked(false);
                            ((BaseActivity)getActivity()).removeBookmark(articleFeed.getId(), "AR");
                            onBookmarkChangedListener.onUnBookmarked(adapterPositionFragment);
                        } else {
                            txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                            imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            articleFeed.setIsBookmarked(true);
                            ((BaseActivity)getActivity()).addBookmark(articleFeed.getId(), "AR");
                            onBookmarkChangedListener.onBookmarked(adapterPositionFragment);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error..." );
                    }
                }
            });

            // Works as a toggle. Tapping while this article plays stops it; tapping while another
            // article plays, or nothing plays, stops any speech and starts this article.
            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays true unless the check below finds this article was the one playing.
                    Boolean startTTSIfNotPlaying = true;
                    // check android version. It should be Lollipop or above
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // check if we are already playing the audio
                        if (TTSManager.getInstance().isSpeaking()) {
                            // Any speech is stopped first, even another article's, and the button
                            // is reset; the code below then decides whether to start again.
                            TTSManager.getInstance().stop();
                            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }
                        try {
                            // A match means the tap was a stop request, so speech stays off and
                            // the shared marker is cleared.
                            if (FeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment) {
                                startTTSIfNotPlaying = false;
                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }
                            // if it is not playing
                            if (startTTSIfNotPlaying) {
                                // Headline and highlights are converted from HTML to plain text,
                                // so the speech engine reads the words without tags.
                                final String textForSpeech = String.valueOf(Html.fromHtml(articleFeed.getHeadline() + "\n" + articleFeed.getArticleHighlights()));
                                // start speaking the current article
                                FeedFragment.ARTICLE_BEING_SPOKEN = adapterPositionFragment;
                                txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.stop));
                                imgHearMoreArticle.setVisibility(View.GONE);
                                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);


                                // break if length is more than 3500 char
                                if (textForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
                                    // Long text is spoken in chunks by breakTextAndSpeak, which
                                    // installs its own listeners.
                                    breakTextAndSpeak(textForSpeech, 0);
                                } else {
                                    // Short text is spoken as one utterance; the listener below
                                    // resets the button when it ends.
                                    TTSManager.getInstance().speak(context, textForSpeech);
                                    // setting on complete listener
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String utteranceId) {

                                        }

                                        @Override
                                        public void onDone(String utteranceId) {
                                            // Completion is reported by the speech engine, so the
                                            // view changes are posted to the host activity's UI
                                            // thread.
                                            if ((BaseActivity) context != null) {
                                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                                    }
                                                });
                                            }
                                        }

                                        // One flag per listener: the first error speaks the same
                                        // text once more, and a second error is treated as
                                        // completion so the button returns to listen.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String utteranceId) {
                                            // Each error is recorded in preferences before the
                                            // retry decision.
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, textForSpeech);
                                            } else {
                                                onDone(utteranceId);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e(TAG, "Unexpected error - " + ex.getMessage());
                        }
                    } else {
                        Log.e(TAG, "Unsupported");
                    }
                }
            });


            shareArticleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        String subject = articleFeed.getHeadline();
                        // The shared text is the headline plus a fixed promotional message and the
                        // store link from the playstore string resource.
                        String messageToShare = "Hey! I just came to know about :- \n\n" + subject + "\n\n" + "To read similar articles and boost your IAS Preparation, download the Civil Prep Academy App!" + "\n\n" + context.getResources().getString(R.string.playstore);
                        i.setType("text/plain");
                        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Articles from Civil Prep Academy");
                        i.putExtra(android.content.Intent.EXTRA_TEXT, messageToShare);
                        // The chooser lets the user pick the target app. Speech is stopped only
                        // after the chooser is started, and the listen button and shared marker
                        // are reset.
                        context.startActivity(Intent.createChooser(i, "Share via"));

                        // check if we are already playing the audio
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(TAG, "Error while sharing current affair - " + ex.getMessage());
                    }

                }
            });

            articleFontSizeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size returned by getIncreasedFontSize is applied in sp to the body text
                    // only; the heading keeps its size. The toast names the size through
                    // Helper.getFontSizeName.
                    int fs = SharedPreferenceManager.getInstance(context).getIncreasedFontSize();
                    detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, languageContext.getResources().getString(R.string.article_font_size) + Helper.getFontSizeName(context, fs), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });


            // Tapping the badge asks the host activity to show its premium message, anchored on
            // this dialog's view.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).showPremiumMessage(ArticleDateDialogFragmentPopUp.this.getView());
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Unexpected error - " + ex.getMessage());
        }
        // The layout is returned even when setup threw, so the dialog still opens.
        return popupLayout;
    }


    public ArticleDateDialogFragmentPopUp() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL with the device default theme sets the window style; onCreateView then
        // removes the title and the background.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public FragmentTransaction onGetLayoutInflater(View currentView) {
        return null;
    }

    /**
     * Must run before the dialog is shown. languageContext supplies every localized label and is
     * read in onCreateView; dateItemsActivity and onBookmarkChangedListener are called from the
     * click handlers and download code. The context stored here is replaced in onCreateView.
     */
    public void popupLayoutObjectCreate(int adapterPositionFragment, final Context context, DateItemsActivity dateItemsActivity, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        this.context = context;
        this.adapterPositionFragment = adapterPositionFragment;
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.dateItemsActivity = dateItemsActivity;
        this.languageContext = languageContext;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Marks the dialog as open for code that reads the static isOpen.
        isOpen = true;
    }

    @Override
    public void onDetach() {
        isOpen = false;
        // Leaving the dialog stops speech, so no article keeps playing after it closes, and clears
        // the shared marker.
        if (TTSManager.getInstance().isSpeaking()) {
            TTSManager.getInstance().stop();
            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
        }

        try {
            // A failure in dismiss is only logged, so super.onDetach still runs.
            dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Error while dismissing");
        }
        super.onDetach();
    }


    /**
     * Speaks textForSpeech one chunk at a time. Each chunk ends at the last period within the
     * first TEXTBREAKLIMIT characters, and that chunk's onDone calls this method again with the
     * rest. Text within the limit is spoken whole, and its onDone resets the listen button. The
     * button views are looked up again from popupLayout, so this relies on onCreateView having
     * built it.
     */
    public void breakTextAndSpeak(final String textForSpeech, final int textIndex) {

        // break if length is more than 3500 char
        if (textForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
            // Only the first TEXTBREAKLIMIT characters are searched for a break point.
            String brokenString = textForSpeech.substring(0, TTSManager.TEXTBREAKLIMIT);
            // Chunks are cut at the last period inside the first 3500 characters, period included.
            // Example: a 5000-character text with its last period in that window at index 3200
            // speaks characters 0 to 3200, then onDone passes the remaining 1799 characters back
            // in, which fit in one utterance. With no period in the window, lastIdxOfDot becomes
            // 3500, the whole 3500-character slice is spoken, and onDone continues from character
            // 3500.
            final int lastIdxOfDot = brokenString.lastIndexOf(".") < 0 ? brokenString.length() : brokenString.lastIndexOf(".");
            // Math.min keeps the end inside the slice when no period was found, since lastIdxOfDot
            // is then the slice length. Trimming drops the whitespace left at the cut.
            String textTillDot = brokenString.substring(0, Math.min(lastIdxOfDot + 1, brokenString.length())).trim();
            // The listener set right after this call handles this chunk's completion and errors.
            TTSManager.getInstance().speak(context, textTillDot);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    if ((BaseActivity) context != null) {
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                                   public void run() {
                                                                       Boolean isDone = false;

                                                                       // The rest of textForSpeech after the spoken chunk,
                                                                       // trimmed, is fed back into this method, and an
                                                                       // empty rest ends speech.
                                                                       String remainingText = textForSpeech.substring(Math.min(lastIdxOfDot + 1, brokenString.length()));
                                                                       remainingText = remainingText.trim();
                                                                       if (remainingText.length() > 0) {
                                                                           // The recursion runs on the UI thread, so the next
                                                                           // chunk's speak and listener are set up from there.
                                                                           breakTextAndSpeak(remainingText, lastIdxOfDot + 1);
                                                                       } else isDone = true;
                                                                       if (isDone) {
                                                                           // Only after the last chunk does the button return
                                                                           // to listen and the shared marker get cleared.
                                                                           CustomTextView txtHearMoreArticle = (CustomTextView) popupLayout.findViewById(R.id.txtHearMoreArticle);
                                                                           txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                                                           ImageView imgHearMoreArticle = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticle);
                                                                           imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                                           ImageView imgHearMoreArticlePlaying = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
                                                                           imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                                           FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                                                       }
                                                                   }
                                                               }

                        );
                    }
                }

                // Retry flag for this chunk only; each chunk gets a new listener and so a fresh
                // flag.
                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    // A failed chunk is recorded in preferences and spoken again once; a second
                    // error moves on as if the chunk had finished.
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, textTillDot);
                    } else {
                        onDone(utteranceId);
                    }
                }
            });
        } else {
            // Text within the limit is spoken whole. This includes the last piece of a long text,
            // which reaches this branch through the recursion.
            TTSManager.getInstance().speak(context, textForSpeech);
            // setting on complete listener
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    if ((BaseActivity) context != null) {
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            public void run() {

                                // When this final utterance ends, the button and marker are reset
                                // the same way as after the last chunk.
                                CustomTextView txtHearMoreArticle = (CustomTextView) popupLayout.findViewById(R.id.txtHearMoreArticle);
                                txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                ImageView imgHearMoreArticle = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticle);
                                imgHearMoreArticle.setVisibility(View.VISIBLE);
                                ImageView imgHearMoreArticlePlaying = (ImageView) popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
                                imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }
                        });
                    }
                }

                // Same single-retry rule as the chunked path: a second error ends speech as if it
                // had finished.
                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, textForSpeech);
                    } else {
                        onDone(utteranceId);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed whenever it pauses, for example when the share chooser or a link
        // opens another app.
        try {
            dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Error while dismissing");
        }
    }

    /**
     * The position travels as a string because the task takes String varargs; doInBackground
     * parses it back.
     */
    public void downloadArticleFile(String fileUrl, String fileName, int position) {
        DownloadArticleFileWithFileManager downloadArticleFileWithFileManager = new DownloadArticleFileWithFileManager();
        downloadArticleFileWithFileManager.execute(fileUrl, fileName, String.valueOf(position));
    }

    /**
     * Builds a DownloadManager request off the main thread and enqueues it on the UI thread. It
     * then records the id in both static maps so onDownloadComplete can refresh the right rows.
     */
    public class DownloadArticleFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadArticleFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Arguments are positional: URL, file name, then the row position in this dialog's
            // file list.
            String fileUrl = strings[0];
            final String fileName = strings[1];
            // This parse cannot fail on input from downloadArticleFile, which builds the string
            // with String.valueOf.
            final int position = Integer.parseInt(strings[2]);

            try {
                final DownloadManager dm = (DownloadManager) ArticleDateDialogFragmentPopUp.this.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(fileUrl);
                final DownloadManager.Request dlrequest = new DownloadManager.Request(downloadUri);
                // The file is saved in the app's external files directory under
                // Downloads/academy_downloads/ with the given name. It may use Wi-Fi or mobile
                // data, and the system notification stays after completion.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(ArticleDateDialogFragmentPopUp.this.getContext(), Environment.DIRECTORY_DOWNLOADS + "/" + "academy_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                // If the fragment has lost its activity, nothing is enqueued and no message is
                // shown.
                if (ArticleDateDialogFragmentPopUp.this.getActivity() != null) {
                    ArticleDateDialogFragmentPopUp.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long downloadID = dm.enqueue(dlrequest);
                                // The value is the file row, so the completion handler can redraw
                                // exactly that row.
                                ARTICLES_BEING_DOWNLOADED.put(downloadID, position);

                                // The host's map stores the article's list position and the file
                                // row joined by a semicolon, e.g. 4;2 for file row 2 of article 4.
                                // The receiver reads only the part before the semicolon.
                                DateItemsActivity.ARTICLES_BEING_DOWNLOADED.put(downloadID, adapterPositionFragment + ";" + position);

                                Log.d(TAG, "notifyItemChanged on start = " + position);
                                // Both adapters are notified so their rows can redraw with the new
                                // map entries.
                                articleFileAdapter.notifyItemChanged(position);
                                dateItemsActivity.notifyAdapterItem(adapterPositionFragment);
                            } catch (Exception dmException) {
                                // A failed enqueue shows the downloading_error toast; a failure
                                // while building the request, in the outer catch, shows
                                // download_error followed by the file name.
                                if (ArticleDateDialogFragmentPopUp.this.getActivity() != null) {
                                    ArticleDateDialogFragmentPopUp.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ArticleDateDialogFragmentPopUp.this.getActivity(), languageContext.getResources().getString(R.string.downloading_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                        }
                    });
                }
            } catch (final Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                if (ArticleDateDialogFragmentPopUp.this.getActivity() != null) {
                    ArticleDateDialogFragmentPopUp.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ArticleDateDialogFragmentPopUp.this.getActivity(), languageContext.getResources().getString(R.string.download_error) + fileName, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Handles completed downloads. Ids found in neither map are ignored, and each map is checked
     * and cleared on its own.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the intent carries no id, the value is -1.
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The toast appears only when the activity is attached and Helper reports success; the
            // row refresh and map removal happen either way.
            if (ARTICLES_BEING_DOWNLOADED.containsKey(downloadID)) {
                // in case app is in the background
                if (ArticleDateDialogFragmentPopUp.this.getActivity() != null && Helper.isDownloadSuccessful(context, downloadID)) {
                    ArticleDateDialogFragmentPopUp.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ArticleDateDialogFragmentPopUp.this.getActivity(), languageContext.getResources().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                int position = ARTICLES_BEING_DOWNLOADED.get(downloadID);
                Log.d(TAG, "notifyItemChanged on complete = " + position);
                articleFileAdapter.notifyItemChanged(position);
                // remove from downloading
                ARTICLES_BEING_DOWNLOADED.remove(downloadID);
            }
            if (DateItemsActivity.ARTICLES_BEING_DOWNLOADED.containsKey(downloadID)) {
                String idToGetPosition = DateItemsActivity.ARTICLES_BEING_DOWNLOADED.get(downloadID);
                // For a stored value of 4;2 this yields 4, the article's row in the host list,
                // which is the row the host redraws.
                int currSectionPosition = Integer.parseInt(idToGetPosition.split(";")[0]);
                Log.d(TAG, "notifyItemChanged on complete for DateItemsActivity = " + currSectionPosition);
                dateItemsActivity.notifyAdapterItem(currSectionPosition);
                // remove from downloading
                DateItemsActivity.ARTICLES_BEING_DOWNLOADED.remove(downloadID);
            }
        }
    };

    /**
     * Builds a new client on each call, with 60-second connect, read and write timeouts and
     * retries on connection failure.
     */
    public OkHttpClient getRESTClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView.
        getActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    /**
     * Posts to the view-count endpoint with the stored bearer token. OkHttp's enqueue runs the
     * call on its own thread, so doInBackground returns at once and the outcome is handled in the
     * Callback.
     */
    private class GetArticleViewCount extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            RequestBody body;

            try {
                // The body is an empty JSON object; the endpoint takes the article id from the
                // URL.
                JSONObject userArticleLikeRequestBody = new JSONObject();
                body = RequestBody.create(APIConstants.CONTENT_TYPE, userArticleLikeRequestBody.toString());
            } catch (Exception e){
                Log.d(TAG , e.getMessage());
                body = null;
            }

            // The article id is the last path segment, followed by a trailing slash.
            Request request = new Request.Builder()
                    .url("https://prep-academy.example/api/add-article-view-count/" + articleFeed.getId() + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(body)
                    .build();

            OkHttpClient client = getRESTClient();

            // get response here
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Log.d(TAG, getResources().getString(R.string.disonnectmessage));
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read once, before the status check, because an OkHttp response
                    // body can be consumed only once; both branches use the same string.
                    final String message = response.body().string();
                    Log.d(TAG, "Swipe Response -" + message);
                    // On 200 the body is only parsed as JSON to check it; nothing from it is kept.
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        new JSONObject(message);
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error while fetching Article Detail - " + ex.getMessage());
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // A 401 sends the user to LoginActivity; other codes are only logged.
                        if (response.code() == 401) {
                            final android.app.Activity activity = getActivity();
                            if (activity != null) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                            }
                        } else {
                            Log.e(TAG, "Error while fetching Article Detail - " + message);
                        }
                    }
                }
            });
            return "kuchbhi";
        }

        /**
         * Empty, because the request's outcome is handled in the OkHttp Callback.
         */
        @Override
        protected void onPostExecute(String description) {

        }
    }
}
