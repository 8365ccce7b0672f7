/*
 * Shows one feed article in a full-screen dialog with its headline, date, section, HTML highlights
 * and attached files, plus buttons for bookmarking, text-to-speech, sharing, font size and a
 * premium notice. The article itself is read from SharedPreferenceManager, while the feed row
 * position, bookmark listener, feed fragment and language context must first be supplied through
 * popupLayoutObjectCreate. Speech state is shared with the feed through
 * FeedFragment.ARTICLE_BEING_SPOKEN, which holds the feed position being read or -1. Long text is
 * spoken piece by piece by breakTextAndSpeak, and each piece is started from the previous one's
 * completion callback. File downloads go through the system DownloadManager, and two static maps
 * keyed by download id let the completion receiver refresh both the file row here and the matching
 * feed row.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.articles.FeedArticleFragmentFilePopupAdapter;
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
 * The download receiver is registered in onCreateView and unregistered in onDestroy. Both onPause
 * and onDetach dismiss the dialog, so it does not stay open once its host pauses.
 */
public class ArticleDialogFragmentPopUp extends DialogFragment {

    /**
     * Adapter for the article's file list. It is notified by file row position when a download is
     * queued and again when that download finishes.
     */
    FeedArticleFragmentFilePopupAdapter articleFileAdapter;
    public View popupLayout;
    public HeaderTextView heading;
    public CustomTextView txtHearMoreArticle;
    public ImageView imgHearMoreArticle, imgHearMoreArticlePlaying;
    ArticleFeed articleFeed;
    /**
     * Position of this article in the feed list. It is compared with
     * FeedFragment.ARTICLE_BEING_SPOKEN to tell whether this article is the one being read, and it
     * is passed to the listener and the feed fragment as the row to update.
     */
    int adapterPositionFragment;
    /**
     * Replaced by getContext() in onCreateView, so the value given to popupLayoutObjectCreate only
     * matters until the view is built. It is cast to BaseActivity in several callbacks, so it must
     * be an activity of that type.
     */
    Context context;
    OnBookmarkChangedListener onBookmarkChangedListener;
    /**
     * The link handler and breakTextAndSpeak's completion callbacks read the 'listen' label from
     * this context rather than from context, so it must be set before those callbacks can run.
     */
    Context languageContext;

    FeedFragment feedFragment;

    /**
     * Static, so one value is shared by every instance: it is true from onAttach until onDetach.
     */
    public static Boolean isOpen = false;
    private static final String TAG = ArticleDialogFragmentPopUp.class.getSimpleName();

    /**
     * Maps a DownloadManager id to the file row position in articleFileAdapter. Entries are added
     * when a download is enqueued and removed by onDownloadComplete; being static, the map
     * outlives any single dialog.
     */
    public static HashMap<Long, Integer> ARTICLES_BEING_DOWNLOADED = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflates with AppTheme layered on the activity, so the layout's theme attributes resolve
        // against that style and not the device-default dialog theme set in onCreate.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        popupLayout = localInflater.inflate(R.layout.layout_article_pop_up, container, false);
        // Overwrites any context given to popupLayoutObjectCreate with the one this fragment is
        // now attached to.
        context = getContext();
        heading = popupLayout.findViewById(R.id.heading);
        CustomTextView detailDate = popupLayout.findViewById(R.id.detailDate);
        CustomTextView sectionName = popupLayout.findViewById(R.id.sectionName);
        HtmlTextView detailText = popupLayout.findViewById(R.id.detailText);

        RelativeLayout backLayout = popupLayout.findViewById(R.id.backLayout);
        RelativeLayout hearMoreLayout = popupLayout.findViewById(R.id.hearMoreLayout);
        RelativeLayout articleBookmarkLayout = popupLayout.findViewById(R.id.articleBookmarkLayout);
        RelativeLayout shareArticleLayout = popupLayout.findViewById(R.id.shareArticleLayout);
        ImageView imgBookmarkArticle = popupLayout.findViewById(R.id.imgBookmarkArticle);
        CustomTextView txtBookmarkArticle = popupLayout.findViewById(R.id.txtBookmarkArticle);
        txtHearMoreArticle =  popupLayout.findViewById(R.id.txtHearMoreArticle);
        imgHearMoreArticlePlaying = popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
        imgHearMoreArticle = popupLayout.findViewById(R.id.imgHearMoreArticle);

        RelativeLayout articleFontSizeLayout = popupLayout.findViewById(R.id.articleFontSizeLayout);

        RelativeLayout premiumLayout = popupLayout.findViewById(R.id.premiumLayout);

        RecyclerView articlesFileRecyclerView = popupLayout.findViewById(R.id.rvArticlesFile);
        // Receives the completion of every DownloadManager download, not just this dialog's; the
        // receiver filters by id.
        getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The article to show comes from preferences, so a caller must store it there before
        // showing the dialog. Any exception below, including one from a null article, is caught at
        // the end and leaves a partly filled layout.
        articleFeed = SharedPreferenceManager.getInstance(context).getArticlePopUp();
        try {
            heading.setText(articleFeed.getHeadline());
            heading.setHighlightColor(context.getResources().getColor(R.color.textCopy));
            heading.setTextIsSelectable(true);
            detailDate.setText(articleFeed.getDate());
            sectionName.setText(articleFeed.getSectionName());

            // Fires the view-count request each time the view is created; nothing here waits for
            // its result.
            new GetArticleViewCount().execute();

            // The cast expects getFiles to return an ArrayList; any other List type throws and
            // ends the setup at the outer catch.
            ArrayList<ArticleFile> files = (ArrayList<ArticleFile>) articleFeed.getFiles();
            articleFileAdapter = new FeedArticleFragmentFilePopupAdapter(context, files, this);
            articlesFileRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            articlesFileRecyclerView.setAdapter(articleFileAdapter);

            // Null counts as not bookmarked. The label text set here is what the bookmark button
            // later reads to decide which way to toggle.
            if (articleFeed.getIsBookmarked() != null && articleFeed.getIsBookmarked()) {
                imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                txtBookmarkArticle.setText(getResources().getString(R.string.bookmarked));
            }

            // Reopening the dialog for the article already being read shows the stop state instead
            // of listen.
            if (FeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment) {
                txtHearMoreArticle.setText(getResources().getString(R.string.stop));
                imgHearMoreArticle.setVisibility(View.GONE);
                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
            }

            // Set Size here
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            String articleHighlights = articleFeed.getArticleHighlights();
            // Rendered at the saved reading size, with image tags loaded through the Picasso-based
            // image getter.
            detailText.setHtml(articleHighlights, new PicassoImageGetterHtmlText(context, detailText));

            // When the HTML has a table, the same HTML is rendered a second time after the table
            // span and link text are configured. The table placeholder then becomes an orange link
            // whose taps go to ClickableTableSpanImpl. Text is made selectable only when there is
            // no table.
            if (articleFeed.getArticleHighlights().contains("<table")) {
                detailText.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
                // draw button 'click here" at the end of table instead of [table]
                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                detailText.setDrawTableLinkSpan(drawTableLinkSpan);
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                detailText.setHtml(articleHighlights, new PicassoImageGetterHtmlText(context, detailText));
            } else {
                detailText.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                detailText.setTextIsSelectable(true);
            }

            // A plain substring test: any 'href' in the HTML turns on link handling. A tapped link
            // opens with ACTION_VIEW, a failure only shows a toast, and in both cases any speech
            // in progress is stopped and the listen button is reset.
            if (articleFeed.getArticleHighlights().contains("href")) {
                BetterLinkMovementMethod movementMethod = BetterLinkMovementMethod.linkifyHtml(detailText);
                movementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                    @Override
                    public boolean onClick(TextView textView, String url) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "Error while opening Link: " + e.toString());
                            Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                        }
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }
                        return true;
                    }
                });
            }

            // The premium banner shows only when the article is explicitly marked as not shared
            // publicly and the user is flagged as an internal student. For example, false and true
            // shows it, while null and true hides it because null counts as shared.
            Boolean showPremium = articleFeed.getIsSharedPublicly() != null && !articleFeed.getIsSharedPublicly();
            Boolean internalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
            if (showPremium && internalStudent) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing also stops speech and clears the shared marker, so the feed no
                    // longer treats this article as being read.
                    dismiss();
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
                        // The current state is taken from the label text, not from articleFeed.
                        // The label, icon, local flag, BaseActivity's add or remove call and the
                        // feed listener are then updated in that order. An exception is logged,
                        // and the steps already done stay in place.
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

            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Speech is offered only on API 21 and later; older devices just log.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Speech in progress, whether for this article or another, is stopped
                        // first and the button is reset.
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }
                        try {
                            Boolean shouldSpeak = true;
                            // If this article was the one being read, the tap only stops it: the
                            // marker is cleared and nothing new starts. Otherwise this article
                            // becomes the one being read, replacing any other.
                            if(FeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment) {
                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                shouldSpeak = false;
                            }
                            if(shouldSpeak) {
                                // The headline and highlights are joined and passed through
                                // Html.fromHtml, so the engine receives text with the markup
                                // removed.
                                String textForSpeech = String.valueOf(Html.fromHtml(articleFeed.getHeadline() + "\n" + articleFeed.getArticleHighlights()));
                                FeedFragment.ARTICLE_BEING_SPOKEN = adapterPositionFragment;
                                txtHearMoreArticle.setText(getResources().getString(R.string.stop));
                                imgHearMoreArticle.setVisibility(View.GONE);
                                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
                                // Text longer than TTSManager.TEXTBREAKLIMIT is spoken in pieces
                                // that end on a sentence. Shorter text goes out in one call, with
                                // a listener that resets the button when it finishes.
                                if (textForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
                                    breakTextAndSpeak(textForSpeech, 0);
                                } else {
                                    TTSManager.getInstance().speak(context, textForSpeech);
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String utteranceId) {

                                        }

                                        @Override
                                        public void onDone(String utteranceId) {
                                            // Resetting the button touches views from a speech
                                            // callback, so the work is posted to the activity's UI
                                            // thread.
                                            if(((BaseActivity) context) != null) {
                                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                                                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                                    }
                                                });
                                            }
                                        }

                                        // The flag belongs to this listener object, so each spoken
                                        // text is retried at most once. A second error is then
                                        // handled as completion.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String utteranceId) {
                                            // An error is recorded in preferences and the same
                                            // text is spoken again once, with the listener left in
                                            // place.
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
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Unexpected error - " + e.getMessage());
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
                        // Shares plain text made of fixed wording, the headline and the store link
                        // from resources. Starting the share also stops any speech and resets the
                        // button.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        String articleHeading = articleFeed.getHeadline();
                        String playStoreURL = context.getResources().getString(R.string.playstore);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Articles from Exam Prep Academy");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! I just came to know about :- \n\n" + articleHeading + "\n\n" + "To read similar articles and boost your IAS Preparation, download the Exam Prep Academy App!\n\n" + playStoreURL);
                        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error while sharing current affair - " + e.getMessage());
                    }
                }
            });

            articleFontSizeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size is read from getIncreasedFontSize and applied only to the body
                    // text; the toast names that size through Helper.getFontSizeName.
                    int increasedFont = SharedPreferenceManager.getInstance(context).getIncreasedFontSize();
                    detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, increasedFont);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getResources().getString(R.string.article_font_size) + Helper.getFontSizeName(context, increasedFont), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            // Delegates to BaseActivity to show the premium notice against this fragment's view.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).showPremiumMessage(getView());
                }
            });

        } catch (Exception e) {
            // A single catch covers the whole setup, so a failure stops the setup at that point
            // and the partly prepared layout is still returned.
            e.printStackTrace();
            Log.e(TAG, "Unexpected error - " + e.getMessage());
        }
        return popupLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen device-default theme; onCreateView then removes the window title and
        // background.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault);
    }

    @Nullable
    public FragmentTransaction onGetLayoutInflater(@NonNull View view) {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Must be called before the dialog is shown, because onCreateView and the click, speech and
     * download callbacks read these fields. The context stored here is replaced once the view is
     * created.
     */
    public void popupLayoutObjectCreate(int adapterPositionFragment, Context context, FeedFragment feedFragment, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        this.context = context;
        this.adapterPositionFragment = adapterPositionFragment;
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.feedFragment = feedFragment;
        this.languageContext = languageContext;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.isOpen = true;
    }

    @Override
    public void onDetach() {
        // Detaching stops any speech and clears the feed's marker, then dismisses; a failed
        // dismiss is only logged.
        this.isOpen = false; // Set flag--

        if (TTSManager.getInstance().isSpeaking()) {
            TTSManager.getInstance().stop();
            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
        }

        try {
            dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Error while dismissing");
        }

        super.onDetach();
    }

    /**
     * Speaks text longer than TTSManager.TEXTBREAKLIMIT one piece at a time. Each piece ends at
     * the last '.' inside the limit window, and when the engine reports that piece done, the rest
     * is passed back into this method. Worked example with a limit of 10: 'One. Two three four.'
     * gives the window 'One. Two t' with its dot at index 3, so the piece is 'One.' and the rest
     * is 'Two three four.'. That rest's window 'Two three ' has no dot, so its piece is 'Two
     * three' and 'four.' goes to the else branch in one call.
     */
    public void breakTextAndSpeak(String textToSpeak, int offset) {
        if(textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
            String brokenString = textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT);
            // Index of the last '.' in the first 3500 characters, so a piece ends on a sentence
            // boundary. With no dot the piece is the whole window, and the rest follows.
            int lastIdxOfDot = brokenString.lastIndexOf(".") < 0? brokenString.length() - 1:brokenString.lastIndexOf(".");
            String textTillDot = brokenString.substring(0, lastIdxOfDot+1).trim();
            // A new listener is set for each piece, and its onDone starts the next one, so pieces
            // are spoken strictly one after another.
            TTSManager.getInstance().speak(context, textTillDot);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    if(((BaseActivity) context) != null) {
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Boolean isDone = false;
                                // The rest of the text after the piece is queued next.
                                if (lastIdxOfDot != brokenString.length()) {
                                    // The remainder is cut from the full text just after the
                                    // chosen dot, or just after the window when there is no dot,
                                    // then trimmed. A remainder that is empty after trimming ends
                                    // the reading.
                                    String remainingText = textToSpeak.substring(lastIdxOfDot + 1).trim();
                                    if (remainingText.length() > 0) {
                                        breakTextAndSpeak(remainingText, lastIdxOfDot+1);
                                    } else {
                                        isDone = true;
                                    }
                                } else {
                                    isDone = true;
                                }

                                // Finishing resets the button through fresh lookups in popupLayout
                                // and clears the shared marker.
                                if (isDone) {
                                    ((CustomTextView) popupLayout.findViewById(R.id.txtHearMoreArticle)).setText(languageContext.getResources().getString(R.string.listen));
                                    ((ImageView) popupLayout.findViewById(R.id.imgHearMoreArticle)).setVisibility(View.VISIBLE);
                                    ((ImageView) popupLayout.findViewById(R.id.imgHearMoreArticlePlaying)).setVisibility(View.GONE);
                                    FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                }

                            }
                        });
                    }
                }

                // A retry repeats only the current piece. A second error is handled as if that
                // piece were done, so the remaining text is still read.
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
            });
        } else {
            // Last or only piece: its completion resets the button and the shared marker with no
            // further piece.
            TTSManager.getInstance().speak(context, textToSpeak);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    if(((BaseActivity) context) != null) {
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((CustomTextView) popupLayout.findViewById(R.id.txtHearMoreArticle)).setText(languageContext.getResources().getString(R.string.listen));
                                ((ImageView) popupLayout.findViewById(R.id.imgHearMoreArticle)).setVisibility(View.VISIBLE);
                                ((ImageView) popupLayout.findViewById(R.id.imgHearMoreArticlePlaying)).setVisibility(View.GONE);
                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }
                        });
                    }
                }

                // Separate per-listener flag, so the final piece also gets at most one retry.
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
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The dialog is dismissed whenever it pauses, for example when a link or the share
            // chooser opens another activity; a failure is only logged.
            dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Error while dismissing");
        }
    }

    public void downloadArticleFile(String fileUrl, String filename, int position) {
        // The position is sent as text because the task takes only String parameters;
        // doInBackground parses it back.
        new DownloadArticleFileWithFileManager().execute(fileUrl, filename, String.valueOf(position));
    }

    public class DownloadArticleFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadArticleFileWithFileManager() {
            // Sets a permit-all StrictMode thread policy on the thread that constructs the task,
            // before the task runs.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {
            final String fileUrl = strings[0];
            final String filename = strings[1];
            // Parameters come in the order URL, file name, file row position. A non-numeric
            // position throws NumberFormatException here, outside the try.
            final int adapterPosition = Integer.parseInt(strings[2]);
            try {
                // Builds a request that runs over mobile data or Wi-Fi, shows a notification that
                // stays after completion, and saves the file under a subfolder of the app's
                // external Downloads directory. If getActivity() is null at this point, the outer
                // catch reports it as a download error.
                final DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(fileUrl));
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setTitle(filename) // Title of the Download Notification
                        .setDescription("Downloading in Progress..") // Description of the Download Notification
                        .setDestinationInExternalFilesDir(
                                getContext(), // Context of the activity
                                Environment.DIRECTORY_DOWNLOADS + "/vajiram_downloads/",
                                filename
                        ) // Destination folder and file name
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                // Enqueue the download on the UI thread
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long downloadID = dm.enqueue(dlrequest);
                                Log.d(TAG, "downloadID = " + downloadID);
                                Log.d(TAG, "announcementPosition = " + adapterPosition);
                                // Both maps are filled under the same id: this one with the file
                                // row, the feed's with 'feedRow;fileRow'. For example, feed row 4
                                // and file 2 give '4;2'. Both adapters are refreshed right away.
                                ARTICLES_BEING_DOWNLOADED.put(downloadID, adapterPosition);
                                FeedFragment.ARTICLES_BEING_DOWNLOADED.put(downloadID, adapterPositionFragment + ";" + adapterPosition);

                                articleFileAdapter.notifyItemChanged(adapterPosition);
                                feedFragment.notifyItemAdapter(adapterPositionFragment);

                            } catch (Exception e) {
                                // A failure to enqueue shows a generic downloading error, and no
                                // map entry is added for it.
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
                            Toast.makeText(getActivity(), getResources().getString(R.string.download_error) + filename, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Only ids found in the maps are handled. A broadcast without the id extra yields -1, which
     * matches no entry.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (ARTICLES_BEING_DOWNLOADED.containsKey(downloadID)) {
                // The toast needs both an attached activity and a success check from Helper. The
                // file row is refreshed and its entry removed either way, so a failed download
                // also updates its row.
                if (getActivity() != null && Helper.isDownloadSuccessful(context, downloadID)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Download Completed!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                int position = ARTICLES_BEING_DOWNLOADED.get(downloadID);
                articleFileAdapter.notifyItemChanged(position);
                ARTICLES_BEING_DOWNLOADED.remove(downloadID);
            }

            if (FeedFragment.ARTICLES_BEING_DOWNLOADED.containsKey(downloadID)) {
                // Takes the feed row from the part before ';', so '4;2' refreshes feed row 4.
                int parentPosition = Integer.parseInt(FeedFragment.ARTICLES_BEING_DOWNLOADED.get(downloadID).split(";")[0]);
                feedFragment.notifyItemAdapter(parentPosition);
                FeedFragment.ARTICLES_BEING_DOWNLOADED.remove(downloadID);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView. Clearing the feed's map drops every pending
        // entry, so downloads still running after this point no longer refresh feed rows.
        getActivity().unregisterReceiver(onDownloadComplete);
        FeedFragment.ARTICLES_BEING_DOWNLOADED.clear();
        super.onDestroy();
    }

    public OkHttpClient getRESTClient() {

        // A new client is built on every call, with 60-second connect, read and write timeouts and
        // retry on connection failure.
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    /**
     * Posts an empty JSON object with the stored bearer token to the view-count endpoint for this
     * article's id. doInBackground only enqueues the call, so OkHttp runs it on its own thread and
     * the task returns at once.
     */
    private class GetArticleViewCount extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            JSONObject requestBodyJSON;
            RequestBody requestBody = null;

            try {
                requestBodyJSON = new JSONObject();
                requestBody = RequestBody.create(APIConstants.CONTENT_TYPE, requestBodyJSON.toString());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }

            Request request = new Request.Builder()
                    .url("https://app.example/api/add-article-view-count/" + articleFeed.getId() + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(requestBody)
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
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
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // The body is read on the OkHttp thread before any switch to the UI thread. A
                    // 200 response is only parsed, a 401 opens the login screen, and any other
                    // code is logged.
                    final String message = response.body().string();
                    Log.d(TAG, "Swipe Response -" + message);

                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(message);
                                        // Do Nothing
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while fetching Article Detail - " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if(response.code() == 401){
                        if (getActivity() != null) {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    } else {
                        Log.e(TAG, "Error while fetching Article Detail - " + message);
                    }
                }
            });
            // The returned string is passed to onPostExecute, which does nothing with it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }
}
