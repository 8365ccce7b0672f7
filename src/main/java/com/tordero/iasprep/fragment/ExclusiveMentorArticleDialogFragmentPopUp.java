/*
 * Shows one mentor article, read from shared preferences, as a full-screen dialog with its
 * headline, date, section, HTML body, attached files and buttons for back, bookmark, listen,
 * share, font size and a premium notice. onCreateView binds the views and installs the click
 * handlers; listening goes through the TTSManager singleton, and long bodies go to
 * breakTextAndSpeak, which speaks one chunk per completion callback. The static
 * ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN position is shared with the feed so that both screens
 * agree on which article is being read, with -1 meaning none. File downloads go through
 * DownloadManager, and each download id is stored both in this class's map and in the feed's map;
 * the receiver registered in onCreateView and removed in onDestroy refreshes both lists when a
 * matching download finishes. popupLayoutObjectCreate must be called before the dialog is shown,
 * because the view code reads the position, listener, feed fragment and language context that it
 * stores.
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
import com.tordero.iasprep.adapter.feed.ExclusiveFeedMentorArticleFilePopupAdapter;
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

public class ExclusiveMentorArticleDialogFragmentPopUp extends DialogFragment {
    /**
     * Root of the inflated layout; breakTextAndSpeak looks up its Listen views through it when a
     * chunked reading ends.
     */
    public View popupLayout;
    /**
     * Set first by popupLayoutObjectCreate and then replaced by getContext() in onCreateView; it
     * is cast to BaseActivity for the bookmark, premium, table and UI-thread calls, so the host
     * must be a BaseActivity.
     */
    Context context;
    public CustomTextView txtHearMoreArticle;
    public HeaderTextView heading;
    /**
     * Source of the listen string in the link handler and in the breakTextAndSpeak callbacks,
     * where the fragment's own resources are not used.
     */
    Context languageContext;
    /**
     * Feed position of this article. It is compared with
     * ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN, passed to the bookmark listener and stored as
     * the first part of the feed's download map value. It stays 0 if popupLayoutObjectCreate is
     * not called.
     */
    int adapterPositionFragment;
    OnBookmarkChangedListener onBookmarkChangedListener;
    /**
     * Idle state shows imgHearMoreArticle with the listen label; speaking state hides it, shows
     * imgHearMoreArticlePlaying and switches the label to stop.
     */
    public ImageView imgHearMoreArticle, imgHearMoreArticlePlaying;
    /**
     * The article shown, loaded from preferences in onCreateView; the bookmark handler updates its
     * isBookmarked flag in place.
     */
    MentorArticlesFeed articleFeed;
    ExclusiveFeedMentorArticleFilePopupAdapter articleFileAdapter;
    /**
     * Maps a DownloadManager id to the row position in this dialog's file list. It is static, so
     * entries carry over from one dialog instance to the next until onReceive removes them on
     * completion.
     */
    public static HashMap<Long, Integer> ARTICLES_BEING_DOWNLOADED = new HashMap<>();


    private static final String TAG = ExclusiveMentorArticleDialogFragmentPopUp.class.getSimpleName();

    /**
     * Set true in onAttach and false in onDetach; being static, it reflects whichever instance
     * attached or detached last.
     */
    public static Boolean isOpen = false;
    /**
     * Feed screen told through notifyItemAdapter when a download starts or finishes.
     */
    ExclusiveFeedFragment feedFragment;

    /**
     * The empty public constructor lets the framework create the fragment; every other input
     * arrives through popupLayoutObjectCreate.
     */
    public ExclusiveMentorArticleDialogFragmentPopUp(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, so these
        // window calls come first; the transparent drawable removes the window's default
        // background so that only the inflated layout shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflating through a clone wrapped in R.style.AppTheme resolves theme attributes from the
        // app theme instead of the Theme_DeviceDefault style set in onCreate.
        LayoutInflater inflaterwithNightmodeSupport = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),R.style.AppTheme));
        popupLayout = inflaterwithNightmodeSupport.inflate(R.layout.layout_article_pop_up, container, false);
        context = getContext();
        heading= popupLayout.findViewById(R.id.heading);
        CustomTextView dateText = popupLayout.findViewById(R.id.detailDate);
        CustomTextView sectionNameText = popupLayout.findViewById(R.id.sectionName);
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
        RecyclerView articleFilesRecycler = popupLayout.findViewById(R.id.rvArticlesFile);
        // Starts false and becomes true only when the article is marked as not shared publicly.
        Boolean isPremium = false;

        // Registered on the activity for download-complete broadcasts in general; onReceive
        // filters them by id, and onDestroy unregisters the receiver.
        getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The caller must store the article in preferences before showing the dialog; a null
        // result fails on the next line and lands in the final catch, which leaves the layout
        // unbound.
        articleFeed = SharedPreferenceManager.getInstance(context).getMentorArticlePopUp();

        // All binding below runs inside one try, so an exception at any step leaves the later
        // views and click handlers unset while the dialog still opens.
        try {
            heading.setText(articleFeed.getHeadline());
            heading.setHighlightColor(context.getResources().getColor(R.color.textCopy));
            heading.setTextIsSelectable(true);
            dateText.setText(articleFeed.getDate());
            sectionNameText.setText(articleFeed.getSectionName());

            // Fires the view-count request in the background; its outcome does not change this
            // screen.
            new GetArticleViewCount().execute();

            ArrayList<MentorArticleFileList> fileList = (ArrayList) articleFeed.getFileList();
            articleFileAdapter = new ExclusiveFeedMentorArticleFilePopupAdapter(context,fileList,this);
            articleFilesRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            articleFilesRecycler.setAdapter(articleFileAdapter);

            // A null or false flag leaves the layout's default bookmark icon and label, which the
            // click handler later reads as not bookmarked.
            if (articleFeed.getIsBookmarked() != null) {
                if (articleFeed.getIsBookmarked()) {
                    imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                    txtBookmarkArticle.setText(getResources().getString(R.string.bookmarked));
                }
            }
            // Restores the stop state when this article is already the one being read, for example
            // when it is reopened while the feed keeps speaking.
            if (ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment) {
                txtHearMoreArticle.setText(getResources().getString(R.string.stop));
                imgHearMoreArticle.setVisibility(View.GONE);
                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
            }

            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP,SharedPreferenceManager.getInstance(context).getReadingFontSize());
            String content = articleFeed.getMentorArticleHighlights();
            detailText.setHtml(content, new PicassoImageGetterHtmlText(context, detailText));
            // For table content, the clickable table span and the link span are configured and
            // then the size and HTML are applied a second time, so the body renders again with
            // those spans in place; a table body is not made selectable.
            if (articleFeed.getMentorArticleHighlights().contains("<table")) {
                detailText.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                detailText.setDrawTableLinkSpan(drawTableLinkSpan);
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP,SharedPreferenceManager.getInstance(context).getReadingFontSize());
                detailText.setHtml(content, new PicassoImageGetterHtmlText(context, detailText));
            }else{
                detailText.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                detailText.setTextIsSelectable(true);
            }

            // Only bodies containing "href" get BetterLinkMovementMethod; its listener opens each
            // tapped URL through an ACTION_VIEW intent and returns true to consume the click.
            if(articleFeed.getMentorArticleHighlights().contains("href")) {
                BetterLinkMovementMethod.linkifyHtml(detailText)
                        .setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                            @Override
                            public boolean onClick(TextView textView, String url) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    // NEW_TASK lets the intent start from a context that may not
                                    // be an activity; a failure to start is caught and shown as a
                                    // toast.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                }catch (Exception e){
                                    Log.e(TAG, "Error while opening Link: " + e.toString());
                                    Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                                }
                                // Leaving for a link ends any reading in progress and resets the
                                // shared spoken position and the Listen views.
                                if(TTSManager.getInstance().isSpeaking()){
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
            // Premium means explicitly not shared publicly; a null flag counts as public.
            if (articleFeed.getIsSharedPublicly() != null) {
                if(!articleFeed.getIsSharedPublicly()){
                    isPremium = true;
                }
            }

            Boolean isInternal = SharedPreferenceManager.getInstance(context).isInternalStudent();
            // The premium notice is shown only to internal students viewing a non-public article.
            if (isPremium && isInternal) {
                premiumLayout.setVisibility(View.VISIBLE);
            }else {
                premiumLayout.setVisibility(View.GONE);
            }
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then stops any speech and clears the shared spoken
                    // position.
                    dismiss();
                    if(TTSManager.getInstance().isSpeaking()){
                        TTSManager.getInstance().stop();
                        ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                    }
                }
            });

            articleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The label text decides the current state, not articleFeed, so the label
                        // must stay in step with the bookmark. The listener receives the feed
                        // position so that the feed can update its own row.
                        if (txtBookmarkArticle.getText().equals(getResources().getString(R.string.bookmarked))) {
                            txtBookmarkArticle.setText(getResources().getString(R.string.bookmark));
                            imgBookmarkArticle.setImageResource(R.drawable.bookmark);
                            articleFeed.setIsBookmarked(false);
                            ((BaseActivity)getActivity()).removeBookmark(articleFeed.getId(),"MAR");
                            onBookmarkChangedListener.onUnBookmarked(adapterPositionFragment);
                        }else {
                            txtBookmarkArticle.setText(getResources().getString(R.string.bookmarked));
                            imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            articleFeed.setIsBookmarked(true);
                            ((BaseActivity)getActivity()).addBookmark(articleFeed.getId(),"MAR");
                            onBookmarkChangedListener.onBookmarked(adapterPositionFragment);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,"Unexpected error...");
                    }
                }
            });
            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works as a toggle: any speech is stopped first, and if this article was the
                    // one speaking, the shared position is cleared and nothing restarts. Example:
                    // feed position 5 with ARTICLE_BEING_SPOKEN at 3 stops article 3 and starts 5;
                    // with it already at 5, reading just stops.
                    Boolean startSpeak = true;
                    // Below Lollipop the tap only logs.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        if(TTSManager.getInstance().isSpeaking()){
                            TTSManager.getInstance().stop();
                            txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }
                        try{
                            if(ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN==adapterPositionFragment){
                                startSpeak = false;
                                ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }
                            if(startSpeak){
                                // Headline and body are converted from HTML to plain text so that
                                // markup is not read aloud.
                                String textForSpeech = String.valueOf(Html.fromHtml(articleFeed.getHeadline()+"\n"+articleFeed.getMentorArticleHighlights()));
                                ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = adapterPositionFragment;
                                txtHearMoreArticle.setText(getResources().getString(R.string.stop));
                                imgHearMoreArticle.setVisibility(View.GONE);
                                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
                                // Text longer than TTSManager.TEXTBREAKLIMIT goes to
                                // breakTextAndSpeak; shorter text is spoken as one utterance.
                                if(textForSpeech.length()>TTSManager.TEXTBREAKLIMIT){
                                    breakTextAndSpeak(textForSpeech,0);
                                }else{
                                    TTSManager.getInstance().speak(context,textForSpeech);
                                    // The listener is installed after speak and replaces any
                                    // earlier one on the singleton; its callbacks may arrive on
                                    // another thread, hence runOnUiThread for the view changes.
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String utteranceId) {

                                        }

                                        @Override
                                        public void onDone(String utteranceId) {
                                            if((BaseActivity)context != null){
                                                ((BaseActivity)context).runOnUiThread(new Runnable() {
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

                                        // Belongs to this listener instance only, so each new tap
                                        // starts with a fresh retry allowance.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String utteranceId) {
                                            // On an error the failure is recorded in preferences
                                            // and the same text is spoken once more from the
                                            // start; a second error ends as onDone does.
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context,textForSpeech);
                                            } else {
                                                onDone(utteranceId);
                                            }
                                        }
                                    });
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Log.e(TAG,"Unexpected error - "+e.getMessage());
                        }
                    }else{
                        Log.e(TAG,"Unsupported");
                    }
                }
            });
            // Shares the headline with a fixed invitation and the store link from resources
            // through a chooser, then stops any reading.
            shareArticleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        String headline = articleFeed.getHeadline();
                        String link = context.getResources().getString(R.string.playstore);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Articles from Study Hub");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey! I just came to know about :- \n\n" + headline + "\n\nTo read similar articles and boost your IAS Preparation, download the Study Hub App!\n\n" + link);
                        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                        if(TTSManager.getInstance().isSpeaking()){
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
            articleFontSizeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size is read from preferences on each tap, applied to the body and named
                    // in the toast.
                    int fontSize = SharedPreferenceManager.getInstance(context).getIncreasedFontSize();
                    detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
                    // The click already runs on the UI thread, so runOnUiThread runs the toast
                    // immediately.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,getResources().getString(R.string.article_font_size)+Helper.getFontSizeName(context,fontSize),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            // Hands the premium message to the host activity together with this fragment's root
            // view.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)context).showPremiumMessage(getView());
                }
            });

        }catch (Exception e){
            // A failure while binding is only logged; the partly bound layout is still returned.
            e.printStackTrace();
            Log.e(TAG,"Unexpected error - "+e.getMessage());
        }
        return  popupLayout;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which onCreate ensures;
        // Theme_DeviceDefault is a regular, non-dialog theme for the window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Must be called after construction and before show. The stored context is replaced in
     * onCreateView, while the position, listener, feed fragment and language context are read only
     * from what is set here.
     */
    public void popupLayoutObjectCreate(int adapterPosition, Context caller, ExclusiveFeedFragment feedFragment, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext)
    {
        this.context=caller;
        this.adapterPositionFragment=adapterPosition;
        this.onBookmarkChangedListener=onBookmarkChangedListener;
        this.feedFragment = feedFragment;
        this.languageContext = languageContext;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isOpen = true;
    }

    @Override
    public void onDetach() {
        // Stops reading and clears the shared position so that the feed no longer treats this
        // article as spoken; dismiss is wrapped because the dialog may already be closing.
        isOpen = false;
        if(TTSManager.getInstance().isSpeaking()){
            TTSManager.getInstance().stop();
            ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
        }
        try{
            dismiss();
        }catch (Exception e){
            Log.e(TAG,"Error while dismissing");
        }
        super.onDetach();
    }
    // Speaks long text in chunks of at most 3500 characters, cut after the last full stop
    public void breakTextAndSpeak(final String textToSpeak, int lastIdx){
        // Worked example with a limit of 10: for "One. Two three four." the first chunk "One. Two
        // t" has its last dot at 3, so "One." is spoken. onDone recurses on "Two three four.",
        // whose chunk "Two three " has no dot, so the whole chunk is spoken. The rest, "four.",
        // fits the limit and is spoken by the else branch, whose onDone restores Listen.
        if(textToSpeak.length()>TTSManager.TEXTBREAKLIMIT){
            String brokenString = textToSpeak.substring(0,TTSManager.TEXTBREAKLIMIT);
            // With no dot, the index becomes the chunk length, so the min below keeps the whole
            // chunk and onDone can tell that no dot was found.
            int lastIdxOfDot = brokenString.lastIndexOf(".")<0?brokenString.length():brokenString.lastIndexOf(".");
            String textTillDot = brokenString.substring(0,Math.min(lastIdxOfDot+1,brokenString.length())).trim();
            TTSManager.getInstance().speak(context,textTillDot);
            // Each chunk installs a fresh listener, and the next chunk starts only from onDone, so
            // the pieces play in order and one at a time.
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    if((BaseActivity)context != null)
                        ((BaseActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Boolean flag = false;
                                // Recursion goes on with the text after the dot, or after the
                                // whole chunk when no dot was found; once nothing remains the
                                // Listen state is restored below.
                                if(lastIdxOfDot!=brokenString.length()){
                                    String remainingText = textToSpeak.substring(lastIdxOfDot+1).trim();
                                    if(remainingText.length()>0){
                                        breakTextAndSpeak(remainingText,lastIdxOfDot+1);
                                    }else {
                                        flag = true;
                                    }
                                }else{
                                    // With no dot, reading continues right after the full chunk,
                                    // so a long stretch without dots is cut at the limit, possibly
                                    // mid-word.
                                    breakTextAndSpeak(textToSpeak.substring(lastIdxOfDot).trim(),lastIdxOfDot);
                                }
                                if(flag){
                                    ((CustomTextView)popupLayout.findViewById(R.id.txtHearMoreArticle)).setText(languageContext.getResources().getString(R.string.listen));
                                    ((ImageView)popupLayout.findViewById(R.id.imgHearMoreArticle)).setVisibility(View.VISIBLE);
                                    ((ImageView)popupLayout.findViewById(R.id.imgHearMoreArticlePlaying)).setVisibility(View.GONE);
                                    ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                }
                            }
                        });
                }

                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    // A failed chunk is retried once; a second failure goes to onDone, which moves
                    // on to the next chunk instead of stopping.
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context,textTillDot);
                    } else {
                        onDone(utteranceId);
                    }
                }
            });
        }else{
            // This branch handles the last piece, or any text already within the limit: it is
            // spoken whole, and its onDone resets the Listen views and the shared position.
            TTSManager.getInstance().speak(context,textToSpeak);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    if((BaseActivity)context != null)
                        ((BaseActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((CustomTextView)popupLayout.findViewById(R.id.txtHearMoreArticle)).setText(languageContext.getResources().getString(R.string.listen));
                                ((ImageView)popupLayout.findViewById(R.id.imgHearMoreArticle)).setVisibility(View.VISIBLE);
                                ((ImageView)popupLayout.findViewById(R.id.imgHearMoreArticlePlaying)).setVisibility(View.GONE);
                                ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }
                        });
                }

                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    // Retried once as in the chunked branch, then treated as done.
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context,textToSpeak);
                    } else {
                        onDone(utteranceId);
                    }
                }
            });
        }
    }
    @Override
    public void onPause() {
        // Pausing the host, for example when another activity comes to the front, closes the
        // dialog.
        super.onPause();
        try{
            dismiss();
        }catch (Exception e){
            Log.e(TAG,"Error while dismissing");
        }
    }

    /**
     * Reports one view of this article to the server. onPostExecute does nothing with the returned
     * string; the server's answer arrives in the OkHttp callback.
     */
    private class GetArticleViewCount extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject articleJSONObject;
            // An empty JSON object is posted; the article id travels in the URL path.
            RequestBody body = null;

            try {
                articleJSONObject = new JSONObject();
                body = RequestBody.create(APIConstants.CONTENT_TYPE, articleJSONObject.toString());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }

            // The token from preferences is sent in a Bearer Authorization header.
            Request request = new Request.Builder()
                    .url("https://learning.example/api/add-mentor-mentor-article-view-count/" + articleFeed.getId() + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(body)
                    .build();

            // enqueue returns at once, so doInBackground finishes before the server answers.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // The activity is checked because the dialog may have gone away before the
                    // request failed.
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
                    final String message = response.body().string();
                    Log.d(TAG, "Swipe Response -" + message);

                    // A 200 body is only parsed to check that it is JSON and nothing is shown; a
                    // 401 opens LoginActivity; any other code is logged.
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
    }

    /**
     * The position travels as a string because the AsyncTask parameters share one type;
     * doInBackground parses it back to an int.
     */
    public void downloadArticleFile(String fileDownloadURL, String fileName, int position){
        new DownloadArticleFileWithFileManager().execute(fileDownloadURL,fileName,String.valueOf(position));
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreateView. The feed's download map is emptied here,
        // while this class's static map keeps its entries.
        getActivity().unregisterReceiver(onDownloadComplete);
        ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.clear();
        super.onDestroy();
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        // Runs for each completion broadcast received; an id found in neither map is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (ARTICLES_BEING_DOWNLOADED.containsKey(id)) {
                // The toast needs both a live activity and a successful download; the file row is
                // refreshed and the entry removed in either case.
                if(getActivity()!=null && Helper.isDownloadSuccessful(context, id)){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(),"Download Completed!",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                int position = ARTICLES_BEING_DOWNLOADED.get(id);
                articleFileAdapter.notifyItemChanged(position);
                ARTICLES_BEING_DOWNLOADED.remove(id);
            }
            if (ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.containsKey(id)) {
                // Feed map values have the form "feedPosition;filePosition", for example "4;2";
                // only the feed position, 4, is used to refresh the feed row.
                String[] splitString = ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.get(id).split(";");
                int position = Integer.parseInt(splitString[0]);
                feedFragment.notifyItemAdapter(position);
                ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.remove(id);
            }
        }
    };

    /**
     * Queues one file with DownloadManager and records its id so that onDownloadComplete can
     * refresh both lists.
     */
    public class DownloadArticleFileWithFileManager extends AsyncTask<String,Void,Void> {

        DownloadArticleFileWithFileManager() {
            // Sets a permit-all StrictMode thread policy on the thread that constructs the task,
            // and the policy stays on that thread after the task ends.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        @Override
        protected Void doInBackground(final String... args) {
            String fileDownloadURL = args[0];
            String fileName = args[1];
            // The arguments are the URL, the file name and the position, in that order.
            final int adapterPosition = Integer.parseInt(args[2]);
            try {
                final DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(fileDownloadURL));

                // Allows Wi-Fi or mobile data, keeps the notification after completion, and saves
                // the file under fileName in a download subfolder of the app's external files
                // directory.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/studyhub_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                if (getActivity() != null) {
                    // The enqueue and the map updates run on the main thread, the same thread
                    // onReceive runs on.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //Saving the enqueued download id
                                long downloadID = dm.enqueue(dlrequest);
                                Log.d(TAG, "downloadID = " + downloadID);
                                Log.d(TAG,"announcementPosition = "+adapterPosition);
                                //Add the enqueued download id to the article position maps
                                ARTICLES_BEING_DOWNLOADED.put(downloadID, adapterPosition);
                                // Example: an article at feed position 4 with file row 2 puts 2 in
                                // this map and "4;2" in the feed map under the same download id.
                                ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.put(downloadID,adapterPositionFragment+";"+adapterPosition);
                                // Both lists are notified so that their rows are redrawn for the
                                // queued download.
                                articleFileAdapter.notifyItemChanged(adapterPosition);
                                feedFragment.notifyItemAdapter(adapterPositionFragment);
                            }
                            catch (Exception e) {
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
            } catch (final Exception e) {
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

    public FragmentTransaction onGetLayoutInflater(View view) {
        return null;
    }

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
}
