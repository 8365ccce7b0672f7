/*
 * Shows one mentor article from a saved feed entry as a full-screen dialog, with its headline,
 * date, section, HTML highlights and a list of attached files, and wires up the buttons for back,
 * bookmark, listen, share, font size and premium. The host must call popupLayoutObjectCreate
 * before the view is built, because onCreateView reads the position, language context, host
 * activity and bookmark listener it stores. Text-to-speech state is shared through
 * FeedFragment.ARTICLE_BEING_SPOKEN, and long text is spoken in pieces by breakTextAndSpeak, each
 * piece chained from the previous one's completion callback. File downloads go through
 * DownloadManager; their ids are kept in two static maps, and a receiver registered in
 * onCreateView and unregistered in onDestroy refreshes the matching rows when a download finishes.
 * A view-count request is posted to the server each time the view is created.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.DateMentorArticleFilePopUpAdapter;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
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

public class MentorArticleDateDialogFragmentPopUp extends DialogFragment {
    private static final String TAG = ArticleDialogFragmentPopUp.class.getSimpleName();
    /**
     * Set true in onAttach and false in onDetach, so other code can tell whether this popup is
     * currently attached.
     */
    public static Boolean isOpen = false;
    /**
     * Maps a DownloadManager download id to the row position of that file in this popup's file
     * list; entries are added when a download is enqueued and removed by the completion receiver.
     */
    public static HashMap<Long, Integer> ARTICLES_BEING_DOWNLOADED = new HashMap<>();
    /**
     * Set by popupLayoutObjectCreate and then replaced in onCreateView by the fragment's own
     * context; several listeners cast it to BaseActivity, so the host activity must be one.
     */
    Context context;
    public View popupLayout;
    OnBookmarkChangedListener onBookmarkChangedListener;
    /**
     * Position of this article in the caller's list; it identifies the article in
     * ARTICLE_BEING_SPOKEN, in bookmark callbacks and in the DateItemsActivity download map.
     */
    int adapterPositionFragment;
    DateMentorArticleFilePopUpAdapter articleFileAdapter;
    /**
     * Context used only to look up localized strings, such as the Listen/Stop and Bookmark labels;
     * it comes from popupLayoutObjectCreate, and view creation fails partway if that was not
     * called first.
     */
    Context languageContext;
    /**
     * The article shown, read from shared preferences in onCreateView; the bookmark button changes
     * its bookmarked flag in place.
     */
    MentorArticlesFeed articleFeed;
    public HeaderTextView heading;
    public CustomTextView txtHearMoreArticle;
    public ImageView imgHearMoreArticlePlaying;
    public ImageView imgHearMoreArticle;
    DateItemsActivity dateItemsActivity;

    /**
     * Builds the dialog view and binds the article to it. All binding and listener setup sits in
     * one try block, so if any step throws, the error is logged and the partly set-up layout is
     * still returned, with the listeners that come after the failing step left unattached.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog window shows content, which is
        // why it is done first, before inflating.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The inflater is cloned with the app theme so the layout's views use app styling rather
        // than the device default theme set in onCreate.
        LayoutInflater inflaterTemp = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        popupLayout = inflaterTemp.inflate(R.layout.layout_article_pop_up, container, false);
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
        txtHearMoreArticle = popupLayout.findViewById(R.id.txtHearMoreArticle);
        imgHearMoreArticlePlaying = popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
        imgHearMoreArticle = popupLayout.findViewById(R.id.imgHearMoreArticle);
        RelativeLayout articleFontSizeLayout = popupLayout.findViewById(R.id.articleFontSizeLayout);
        RelativeLayout premiumLayout = popupLayout.findViewById(R.id.premiumLayout);
        RecyclerView rvArticlesFile = popupLayout.findViewById(R.id.rvArticlesFile);

        // Registered here and unregistered in onDestroy; because of this pairing the receiver is
        // active for as long as this fragment exists.
        getActivity().registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The article comes from shared preferences, not from fragment arguments, so the caller
        // has to save it there before showing the popup.
        articleFeed = SharedPreferenceManager.getInstance(context).getMentorArticlePopUp();
        try {
            heading.setText(articleFeed.getHeadline());

            heading.setHighlightColor(context.getResources().getColor(R.color.textCopy));
            heading.setTextIsSelectable(true);

            detailDate.setText(articleFeed.getDate());
            sectionName.setText(articleFeed.getSectionName());

            // Fires a view-count request each time the view is created; the response does not
            // change what is shown.
            new GetArticleViewCount().execute();

            // The cast requires the feed to hold its file list as an ArrayList; any other List
            // implementation would throw and stop setup at this point.
            ArrayList<MentorArticleFileList> fileList = (ArrayList<MentorArticleFileList>) articleFeed.getFileList();
            articleFileAdapter = new DateMentorArticleFilePopUpAdapter(context, fileList, this);

            rvArticlesFile.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
            rvArticlesFile.setAdapter(articleFileAdapter);

            // A null bookmark flag is treated like false, so the default Bookmark label and icon
            // from the layout stay in place.
            if ((articleFeed.getIsBookmarked() != null) && (articleFeed.getIsBookmarked() == true)) {
                imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
            }

            // If this article is already being read aloud, for example because speech started
            // before the popup was reopened, the button starts in its Stop state.
            if(FeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment){
                txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.stop));
                imgHearMoreArticle.setVisibility(View.GONE);
                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
            }

            // The text size is set before setHtml so the first render already uses the saved
            // reading size.
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            String reading = articleFeed.getMentorArticleHighlights();
            detailText.setHtml(reading, new PicassoImageGetterHtmlText(context,detailText));

            // For HTML containing a table, the table link span is configured and then the HTML is
            // set a second time, so the render happens after these settings are in place; in this
            // branch the text is not made selectable.
            if(articleFeed.getMentorArticleHighlights().contains("<table")) {
                detailText.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
                DrawTableLinkSpan tableLinkSpan = new DrawTableLinkSpan();
                tableLinkSpan.setTableLinkText("[Click here to view Table]");
                tableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                detailText.setDrawTableLinkSpan(tableLinkSpan);
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                detailText.setHtml(reading, new PicassoImageGetterHtmlText(context,detailText));
            } else {
                // Without tables the body text is made selectable with the same highlight colour
                // as the heading.
                detailText.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                detailText.setTextIsSelectable(true);
            }
            // Link handling is only attached when the HTML contains an href, so plain articles
            // keep the selectable text behaviour set above.
            if(articleFeed.getMentorArticleHighlights().contains("href")) {
                BetterLinkMovementMethod
                        .linkifyHtml(detailText)
                        .setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                            @Override
                            public boolean onClick(TextView textView, String url) {
                                // The link opens in a separate task; if no activity can handle it
                                // or the URL is bad, the user gets a toast instead.
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    context.startActivity(browserIntent);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while opening Link: " + e.toString());
                                    Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                                }
                                // Any reading in progress is stopped when a link is followed, and
                                // the shared marker and button are reset so they do not stay in
                                // the Stop state.
                                if (TTSManager.getInstance().isSpeaking()) {
                                    TTSManager.getInstance().stop();
                                    FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                    txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                    imgHearMoreArticle.setVisibility(View.VISIBLE);
                                    imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                }
                                // Return true if this click has been handled.
                                return true;
                            }
                        });
            }

            // Premium layout is shown to internal students for articles that are not shared publicly
            Boolean showPremium = false;
            // Only an explicit false counts as not shared publicly; null is treated as public.
            if ((articleFeed.getIsSharedPublicly() != null) && (articleFeed.getIsSharedPublicly() == false)) {
                showPremium = true;
            }
            // The premium banner appears only when both conditions hold, for example a non-public
            // article opened by an internal student.
            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
            if ((showPremium) && (isInternalStudent)) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed first and speech is then stopped, so reading does
                    // not continue after the user goes back.
                    MentorArticleDateDialogFragmentPopUp.this.dismiss();
                    if (TTSManager.getInstance().isSpeaking()) {
                        TTSManager.getInstance().stop();
                        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                    }
                }
            });

            // Toggles the bookmark. The current state is read from the label text, not from the
            // model, so the label has to be kept in sync with articleFeed's flag.
            articleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // If the label currently reads Bookmarked the article is un-bookmarked,
                        // otherwise it is bookmarked; each path updates the label, icon, model
                        // flag, server-side bookmark through BaseActivity and the caller's
                        // listener, in that order.
                        if (txtBookmarkArticle.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                            txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                            imgBookmarkArticle.setImageResource(R.drawable.bookmark);

                            articleFeed.setIsBookmarked(false);
                            ((BaseActivity) getActivity()).removeBookmark(articleFeed.getId(), "MAR");
                            onBookmarkChangedListener.onUnBookmarked(adapterPositionFragment);
                        } else {
                            txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                            imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));

                            articleFeed.setIsBookmarked(true);
                            ((BaseActivity) getActivity()).addBookmark(articleFeed.getId(), "MAR");
                            onBookmarkChangedListener.onBookmarked(adapterPositionFragment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // Starts or stops reading the article aloud. A click while this article is being
            // spoken stops it; a click at any other time stops any other reading and starts this
            // one.
            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reading is only done on Lollipop and above; older versions only log the
                    // call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Any speech, including another article's, is stopped first and the button
                        // reset; the marker check below then decides whether to start again.
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }
                        try {
                            Boolean speakText = true;
                            // If the shared marker holds this article's position, the click was a
                            // stop request: the marker is cleared and nothing new is spoken.
                            if (FeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment) {
                                speakText = false;
                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }

                            if (speakText == true) {
                                // Headline and highlights are run through Html.fromHtml so tags
                                // are removed and only readable text goes to the speech engine.
                                String textForSpeech = String.valueOf(Html.fromHtml(articleFeed.getHeadline() + "\n" + articleFeed.getMentorArticleHighlights()));

                                // The marker and Stop button state are set before speaking so a
                                // later click is seen as a stop request.
                                FeedFragment.ARTICLE_BEING_SPOKEN = adapterPositionFragment;
                                txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.stop));
                                imgHearMoreArticle.setVisibility(View.GONE);
                                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);

                                // Text longer than TTSManager.TEXTBREAKLIMIT is spoken in pieces;
                                // shorter text is spoken in one call with its own listener.
                                if (textForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
                                    breakTextAndSpeak(textForSpeech, 0);
                                } else {
                                    TTSManager.getInstance().speak(context, textForSpeech);

                                    // The listener is installed after speak is called; its onDone
                                    // resets the button and marker on the UI thread, because
                                    // speech callbacks may arrive on another thread.
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onDone(String utteranceId) {
                                            // All speeches are completed
                                            if ((BaseActivity) context != null) {
                                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                                    }
                                                });
                                            }
                                        }

                                        // Per-listener flag that limits the retry below to one
                                        // attempt for this utterance.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String utteranceId) {
                                            // Every error is recorded in preferences, including
                                            // the one that triggers the retry.
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            // The error is recorded and the whole text is spoken
                                            // again once. A further error ends the reading.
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

            // Shares the headline and a store link as plain text through the system chooser.
            shareArticleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        String headline = articleFeed.getHeadline();
                        String playstore = context.getResources().getString(R.string.playstore);

                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Articles from Sample Academy");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! I just came to know about :- \n\n" + headline + "\n\nTo read similar articles and boost your IAS Preparation, download the Sample Academy App!\n\n" + playstore);
                        // The chooser is started from the stored context, so the share sheet
                        // belongs to the host's task.
                        context.startActivity(Intent.createChooser(sendIntent, "Share via"));

                        // Speech is stopped after the chooser is launched, and the button and
                        // shared marker are reset as well.
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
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

            // Applies the increased font size from preferences to the body text and shows its name
            // in a toast.
            articleFontSizeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The size is read from preferences on each click, so the value shown is
                    // whatever getIncreasedFontSize returns at that moment.
                    int increasedFont = SharedPreferenceManager.getInstance(context).getIncreasedFontSize();
                    detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, increasedFont);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, languageContext.getResources().getString(R.string.article_font_size) + Helper.getFontSizeName(context, increasedFont), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            // Tapping the premium banner asks the BaseActivity host to show its premium message
            // anchored to this fragment's view.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showPremiumMessage(getView());
                }
            });

        } catch (Exception e) {
            // Errors here only get logged; the view is still returned so the dialog opens,
            // possibly with some fields or buttons not set up.
            e.printStackTrace();
            Log.e(TAG, "Unexpected error - "+e.getMessage());
        }

        return popupLayout;
    }

    /**
     * Uses the device default full-screen theme with a normal style so the dialog fills the
     * screen; onCreateView then clears the window background to transparent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Stores what onCreateView needs: the article's list position, the host activity to notify
     * about downloads, the bookmark listener and the language context. It must be called before
     * the dialog is shown; the context stored here is replaced by the fragment's own context once
     * the view is created.
     */
    public void popupLayoutObjectCreate(int adapterPositionFragment, Context context, DateItemsActivity dateItemsActivity, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        this.context = context;
        this.adapterPositionFragment = adapterPositionFragment;
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.dateItemsActivity = dateItemsActivity;
        this.languageContext = languageContext;
    }

    public FragmentTransaction onGetLayoutInflater(View view) {
        return null;
    }

    /**
     * Marks the popup as open as soon as it is attached to an activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isOpen = true;
    }

    /**
     * Clears the open flag, stops any speech and resets the shared marker, then dismisses; the
     * dismiss is guarded because it may fail while the fragment is already being torn down.
     */
    @Override
    public void onDetach() {
        isOpen = false;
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
     * Speaks long text in pieces of at most TTSManager.TEXTBREAKLIMIT characters, cutting each
     * piece at the last full stop inside that window and speaking the rest from the piece's onDone
     * callback. For instance, with a limit of 100 and the last '.' of the first 100 characters at
     * index 79, characters 0 to 79 are spoken first and the trimmed text from index 80 is passed
     * back in; that rest is split again if still too long, or spoken whole.
     */
    public void breakTextAndSpeak(final String textToSpeak, final int startIndex) {
        // Text within the limit goes to the else branch, which speaks it in one call and resets
        // the button when done.
        if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
            // Speak up to the last full stop within the first 3500 characters, then continue with the rest
            final String brokenString = textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT);
            // Without any full stop in the window, the cut falls on the window's last character,
            // so the whole window of TEXTBREAKLIMIT characters is spoken as one piece.
            final int lastIdxOfDot = brokenString.lastIndexOf(".") < 0 ?
                    brokenString.length() - 1 : brokenString.lastIndexOf(".");
            // The piece includes the full stop itself; surrounding whitespace is trimmed before it
            // is spoken.
            final String textTillDot = brokenString.substring(0, lastIdxOfDot + 1).trim();
            TTSManager.getInstance().speak(context, textTillDot);

            // Each piece gets its own new listener; the recursion happens from its onDone, so the
            // next piece is only queued after the current one finishes.
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onDone(String utteranceId) {
                    // The chaining runs on the UI thread because the next step may touch views in
                    // the popup.
                    if ((BaseActivity) context != null) {
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The rest of the text is computed from the original string after
                                // the cut, so pieces never overlap or skip characters.
                                boolean allSpoken = true;
                                // The rest of the text after the piece is queued next.
                                if (lastIdxOfDot != brokenString.length()) {
                                    allSpoken = false;
                                    // Trimming the rest can leave nothing, for example when only
                                    // whitespace follows the last full stop; then the reading
                                    // counts as finished.
                                    String remainingText = textToSpeak.substring(lastIdxOfDot + 1).trim();
                                    if (remainingText.length() > 0) {
                                        allSpoken = false;
                                        breakTextAndSpeak(remainingText, lastIdxOfDot + 1);
                                    } else {
                                        allSpoken = true;
                                    }
                                }
                                // Views are looked up again from popupLayout here instead of using
                                // the fields, and the button is reset only after the last piece.
                                if (allSpoken) {
                                    CustomTextView txtHearMoreArticle =
                                            popupLayout.findViewById(R.id.txtHearMoreArticle);
                                    txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                    ImageView imgHearMoreArticle =
                                            popupLayout.findViewById(R.id.imgHearMoreArticle);
                                    imgHearMoreArticle.setVisibility(View.VISIBLE);
                                    ImageView imgHearMoreArticlePlaying =
                                            popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
                                    imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                    FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                }
                            }
                        });
                    }
                }

                // Retry flag per piece: each piece's listener may re-speak that piece once.
                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    // On a TTS error the failure is recorded in preferences and the same piece is
                    // spoken again once. A further error moves on as if the piece had finished.
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    // On the first error only the current piece is repeated; on a second error
                    // onDone is called, so reading moves on to the next piece instead of stopping.
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, textTillDot);
                    } else {
                        onDone(utteranceId);
                    }
                }

                @Override
                public void onStart(String utteranceId) {

                }
            });
        } else {
            // Final or only piece: once spoken, the button returns to Listen and the shared marker
            // is cleared.
            TTSManager.getInstance().speak(context, textToSpeak);

            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onDone(String utteranceId) {
                    // All speeches are completed
                    if ((BaseActivity) context != null) {
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomTextView txtHearMoreArticle =
                                        popupLayout.findViewById(R.id.txtHearMoreArticle);
                                txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                ImageView imgHearMoreArticle =
                                        popupLayout.findViewById(R.id.imgHearMoreArticle);
                                imgHearMoreArticle.setVisibility(View.VISIBLE);
                                ImageView imgHearMoreArticlePlaying =
                                        popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
                                imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }
                        });
                    }
                }

                // As for the other listeners, an error re-speaks this text once, and a second
                // error ends the reading as if it had finished.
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
                public void onStart(String utteranceId) {

                }
            });
        }
    }

    /**
     * The popup is dismissed whenever its host pauses, so it does not stay open after the user
     * leaves the screen; a failure to dismiss is only logged.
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

    /**
     * Called from the file list adapter; the row position is passed as a string because the task
     * takes only String parameters, and it is parsed back in doInBackground.
     */
    public void downloadArticleFile(String link, String fileName, int position) {
        new DownloadArticleFileWithFileManager().execute(link, fileName, String.valueOf(position));
    }

    /**
     * Matches the registerReceiver call in onCreateView; getActivity must still be available here
     * for the unregister to succeed.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    /**
     * Builds a DownloadManager request for one attached file and enqueues it, recording the
     * download id so the completion receiver can find the row to refresh.
     */
    public class DownloadArticleFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadArticleFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        /**
         * Expects three parameters in order: link, file name and row position; a position that is
         * not a number throws before the try block.
         */
        @Override
        protected Void doInBackground(String... params) {
            String downloadLink = params[0];
            String fileName = params[1];
            int position = Integer.parseInt(params[2]);
            try {
                // Request setup runs in the try block, so a failure here, such as an unusable
                // link, shows a download error toast naming the file.
                DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(downloadLink));
                // The file is allowed over Wi-Fi or mobile data, saved under the app's own
                // external Downloads directory with the given file name, and the notification
                // stays visible after completion.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/sample_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                        .allowScanningByMediaScanner();

                // Enqueueing and the adapter updates happen on the UI thread and only while the
                // fragment is still attached to an activity.
                if(getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The id returned by enqueue is the key used by the completion
                            // broadcast, so both maps must be filled before that broadcast can
                            // arrive for this download.
                            long downloadId = dm.enqueue(dlrequest);
                            // This map stores only the file row; the DateItemsActivity map stores
                            // "articlePosition;fileRow", for example "3;1" for the second file of
                            // the fourth article.
                            ARTICLES_BEING_DOWNLOADED.put(downloadId,position);
                            DateItemsActivity.ARTICLES_BEING_DOWNLOADED.put(downloadId,adapterPositionFragment+";"+position);
                            Log.d(TAG,"notifyItemChanged on start = "+position);
                            // Both this popup's file row and the matching article row in
                            // DateItemsActivity are refreshed so they can reflect that a download
                            // is in progress.
                            articleFileAdapter.notifyItemChanged(position);
                            dateItemsActivity.notifyAdapterItem(adapterPositionFragment);

                        } catch (Exception e) {
                            // A failure to enqueue shows a different message than a failure to
                            // build the request.
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), languageContext.getResources().getString(R.string.downloading_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), languageContext.getResources().getString(R.string.download_error) + fileName, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Handles download completion broadcasts. A toast is shown only for a successful download that
     * this popup started, but in every matching case the rows are refreshed and the ids removed
     * from both maps, failed downloads included.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the broadcast has no id; ids from enqueue are normally not
            // -1, so such a broadcast matches no entry.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Broadcasts for downloads this popup did not start are ignored by this first block.
            if(ARTICLES_BEING_DOWNLOADED.containsKey(id)){
                // The success check uses the receiver's context argument, not the fragment's
                // stored context.
                if(getActivity() != null && Helper.isDownloadSuccessful(context, id)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), languageContext.getResources().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // The row is refreshed whether or not the download succeeded, then the entry is
                // removed so a repeated broadcast for the same id does nothing.
                int position = ARTICLES_BEING_DOWNLOADED.get(id);
                Log.d(TAG,"notifyItemChanged on complete = "+position);
                articleFileAdapter.notifyItemChanged(position);
                ARTICLES_BEING_DOWNLOADED.remove(id);
            }

            // The activity map is checked separately, so an article row is refreshed even if the
            // entry in this popup's own map is gone.
            if(DateItemsActivity.ARTICLES_BEING_DOWNLOADED.containsKey(id)){
                String data = DateItemsActivity.ARTICLES_BEING_DOWNLOADED.get(id);
                // Only the first part, the article position, is used here; for "3;1" article row 3
                // is refreshed.
                String[] positions = data.split(";");

                int positionToBeSentToDateItemsActivity = Integer.parseInt(positions[0]);
                Log.d(TAG,"notifyItemChanged on complete for DateItemsActivity = "+positionToBeSentToDateItemsActivity);
                dateItemsActivity.notifyAdapterItem(positionToBeSentToDateItemsActivity);
                DateItemsActivity.ARTICLES_BEING_DOWNLOADED.remove(id);
            }

        }
    };

    /**
     * Builds a new client on every call, with 60-second connect, read and write timeouts and
     * retries on connection failure.
     */
    public OkHttpClient getRESTClient() {
        return new OkHttpClient.Builder().
                        connectTimeout(60, TimeUnit.SECONDS).
                        readTimeout(60, TimeUnit.SECONDS).
                        writeTimeout(60, TimeUnit.SECONDS).
                        retryOnConnectionFailure(true).
                        build();
    }

    /**
     * Posts an empty JSON body to the server's mentor-article view-count endpoint for the current
     * article, using the saved bearer token.
     */
    private class GetArticleViewCount extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            RequestBody requestBody = null;
            // The article id is put into the URL path, so articleFeed must already be loaded when
            // the task runs.
            String url = "https://prep-portal.example/api/add-mentor-mentor-article-view-count/" + articleFeed.getId() + "/";

            try {
                JSONObject jsonObject = new JSONObject();
                // The body is an empty JSON object; only the path identifies the article.
                requestBody = RequestBody.create(APIConstants.CONTENT_TYPE, jsonObject.toString());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }

            // If creating the body failed above, requestBody is null when it reaches post here.
            Request request = new Request.Builder().url(url)
                    .header("Authorization", "Bearer "+ SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(requestBody).build();

            // enqueue makes the call asynchronously, so doInBackground returns immediately and the
            // callbacks run on OkHttp's own threads.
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
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body can be read only once, so it is read here and reused by the
                    // branches below.
                    final String message = response.body().string();
                    Log.d(TAG, "Swipe Response -" + message);
                    // On 200 the body is parsed as JSON on the UI thread, and a parse failure is
                    // only logged.
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonResponse = new JSONObject(message);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while fetching Article Detail - " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        // A 401 sends the user to the login screen, provided the fragment is still
                        // attached.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent loginIntent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(loginIntent);
                        }
                    } else {
                        // Any other status is logged together with the response body.
                        Log.e(TAG, "Error while fetching Article Detail - " + message);
                    }
                }
            });

            // The return value is not used: onPostExecute does nothing with it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
            // Nothing to show here
        }
    }
}
