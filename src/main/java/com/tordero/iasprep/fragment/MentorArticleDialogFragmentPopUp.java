/*
 * Shows one mentor article, read from shared preferences, as a full-screen dialog with its
 * headline, date, section, HTML body and attached files, and wires buttons for bookmarking,
 * reading aloud, sharing, font size and a premium notice. The host calls popupLayoutObjectCreate
 * before the dialog is shown, so the feed position, bookmark listener, feed fragment and language
 * context are set when onCreateView runs. Reading aloud goes through the shared TTSManager, and
 * FeedFragment.ARTICLE_BEING_SPOKEN holds the feed position being read, or -1 for none; text over
 * the break limit is spoken chunk by chunk by breakTextAndSpeak, each chunk starting the next from
 * its done callback. File downloads go to the system DownloadManager, and a receiver registered in
 * onCreateView and unregistered in onDestroy matches finished download ids against static maps
 * here and in FeedFragment to refresh both lists.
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
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.mentorarticles.FeedMentorArticleFragmentFilePopupAdapter;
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

/**
 * Lives only while its screen is in front: onPause dismisses it, and onDetach stops any speech and
 * clears the spoken-article marker.
 */
public class MentorArticleDialogFragmentPopUp extends DialogFragment {

    private static final String TAG = MentorArticleDialogFragmentPopUp.class.getSimpleName();
    /**
     * Root of the inflated layout, kept so the speech callbacks in breakTextAndSpeak can look up
     * the listen button views by id.
     */
    public View popupLayout;
    /**
     * Static, so it is shared by all instances: set to true in onAttach and back to false in
     * onDetach, it reflects the last dialog attached or detached.
     */
    public static Boolean isOpen = false;
    Context context;
    OnBookmarkChangedListener onBookmarkChangedListener;
    MentorArticlesFeed articleFeed;
    /**
     * Position of this article in the feed list. It is compared with
     * FeedFragment.ARTICLE_BEING_SPOKEN to decide whether this article is the one being read, and
     * passed to the bookmark listener and to feedFragment.notifyItemAdapter.
     */
    int adapterPositionFragment;
    public HeaderTextView heading;
    public CustomTextView txtHearMoreArticle;
    public ImageView imgHearMoreArticlePlaying, imgHearMoreArticle;
    FeedMentorArticleFragmentFilePopupAdapter articleFileAdapter;
    /**
     * Maps a DownloadManager id to the row of the file in this dialog's file list. It is static,
     * so entries outlive a single dialog; the completion receiver removes each entry once it has
     * refreshed that row.
     */
    public static HashMap<Long, Integer> ARTICLES_BEING_DOWNLOADED = new HashMap<>();
    /**
     * Used for the "listen" label in the link-click handler and in the done callbacks of
     * breakTextAndSpeak, while the other button labels come from this fragment's own resources.
     */
    Context languageContext;

    /**
     * Told through notifyItemAdapter when a download starts or finishes, so the feed row of this
     * article can redraw.
     */
    FeedFragment feedFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title feature has to be requested before the dialog's content is added to its
        // window. The transparent background lets the layout draw its own background.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflates through a copy of the inflater themed with AppTheme, so the views take the app
        // theme and not the DeviceDefault theme set on the dialog in onCreate.
        LayoutInflater inflate = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),R.style.AppTheme));
        View v = inflate.inflate(R.layout.layout_article_pop_up, container,false);
        popupLayout = v;
        // Replaces the context stored by popupLayoutObjectCreate with the fragment's own context;
        // all later lookups and casts to BaseActivity use this one.
        context = getContext();

        heading = (HeaderTextView) v.findViewById(R.id.heading);
        CustomTextView detailDate = (CustomTextView) v.findViewById(R.id.detailDate);
        CustomTextView sectionName = (CustomTextView) v.findViewById(R.id.sectionName);
        HtmlTextView detailText = (HtmlTextView) v.findViewById(R.id.detailText);

        RelativeLayout backLayout = (RelativeLayout) v.findViewById(R.id.backLayout);
        RelativeLayout hearMoreLayout = (RelativeLayout) v.findViewById(R.id.hearMoreLayout);
        RelativeLayout articleBookmarkLayout = (RelativeLayout) v.findViewById(R.id.articleBookmarkLayout);
        RelativeLayout shareArticleLayout = (RelativeLayout) v.findViewById(R.id.shareArticleLayout);
        ImageView imgBookmarkArticle = (ImageView) v.findViewById(R.id.imgBookmarkArticle);
        CustomTextView txtBookmarkArticle = (CustomTextView) v.findViewById(R.id.txtBookmarkArticle);
        txtHearMoreArticle = (CustomTextView) v.findViewById(R.id.txtHearMoreArticle);
        imgHearMoreArticlePlaying = (ImageView) v.findViewById(R.id.imgHearMoreArticlePlaying);
        imgHearMoreArticle = (ImageView) v.findViewById(R.id.imgHearMoreArticle);

        RelativeLayout articleFontSizeLayout = (RelativeLayout) v.findViewById(R.id.articleFontSizeLayout);
        RelativeLayout premiumLayout = (RelativeLayout) v.findViewById(R.id.premiumLayout);

        RecyclerView rvArticlesFile = (RecyclerView) v.findViewById(R.id.rvArticlesFile);

        // Registered before the try block, so the receiver is in place even if filling the views
        // fails; onDestroy unregisters it from the same activity.
        getActivity().registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        // The article comes from shared preferences, not from fragment arguments, so it has to be
        // stored there before this view is created.
        articleFeed = SharedPreferenceManager.getInstance(context).getMentorArticlePopUp();

        // All view setup sits in one try: an exception part way leaves the later listeners unset,
        // but the view is still returned and shown.
        try {
            heading.setText(articleFeed.getHeadline());
            heading.setHighlightColor(context.getResources().getColor(R.color.textCopy));
            heading.setTextIsSelectable(true);
            detailDate.setText(articleFeed.getDate());
            sectionName.setText(articleFeed.getSectionName());

            // Reports the view to the server in the background; nothing on screen waits for or
            // uses its result.
            new GetArticleViewCount().execute();

            ArrayList<MentorArticleFileList> filesInArticle = (ArrayList<MentorArticleFileList>) articleFeed.getFileList();
            // The adapter receives this dialog along with the article's file list, and the
            // download flow later notifies it by row position.
            articleFileAdapter = new FeedMentorArticleFragmentFilePopupAdapter(context,filesInArticle,this);
            rvArticlesFile.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL,false));
            rvArticlesFile.setAdapter(articleFileAdapter);

            // The flag is a nullable Boolean; null is treated as not bookmarked, leaving the
            // layout's default icon and label.
            if(articleFeed.getIsBookmarked()!=null && articleFeed.getIsBookmarked()){
                imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                txtBookmarkArticle.setText(getResources().getString(R.string.bookmarked));
            }

            // When the feed is already reading this article, the button opens in its stop state so
            // a tap here stops that reading. With no reading going on the marker is -1, which
            // never matches a list position.
            if(FeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment){
                txtHearMoreArticle.setText(getResources().getString(R.string.stop));
                imgHearMoreArticle.setVisibility(View.GONE);
                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
            }

            // Body text size comes from the stored reading size, in scaled pixels so it follows
            // the system font scale.
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    SharedPreferenceManager.getInstance(context).getReadingFontSize());

            String detail = articleFeed.getMentorArticleHighlights();
            detailText.setHtml(detail, new PicassoImageGetterHtmlText(context, detailText));
            // Bodies with a table get a clickable "view table" link span, and the size and HTML
            // are set a second time so the text is drawn with that span in place. Text selection
            // is only turned on in the other branch.
            if(articleFeed.getMentorArticleHighlights().contains("<table")){
                detailText.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                detailText.setDrawTableLinkSpan(drawTableLinkSpan);
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        SharedPreferenceManager.getInstance(context).getReadingFontSize());
                detailText.setHtml(detail, new PicassoImageGetterHtmlText(context, detailText));
            }
            else{
                // Without tables the body is made selectable, with the same highlight colour as
                // the headline.
                detailText.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                detailText.setTextIsSelectable(true);
            }

            // When the body has links, taps are routed through BetterLinkMovementMethod to open
            // the address in an outside viewer. Returning true marks the tap handled; any speech
            // is stopped and the button reset because the user is leaving the article.
            if(articleFeed.getMentorArticleHighlights().contains("href")){
                BetterLinkMovementMethod.linkifyHtml(detailText).setOnLinkClickListener(((textView, url) -> {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                    catch(Exception e){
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
                }));
            }

            // The premium banner shows only for an article marked as not shared publicly (null
            // counts as shared) and a user stored as an internal student. For example, false and
            // an internal student shows it; null, or any user who is not internal, hides it.
            Boolean showPremiumLayout = articleFeed.getIsSharedPublicly() != null && !articleFeed.getIsSharedPublicly();
            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

            if(showPremiumLayout && isInternalStudent){
                premiumLayout.setVisibility(View.VISIBLE);
            }
            else{
                premiumLayout.setVisibility(View.GONE);
            }

            // Closes the dialog and stops any reading, clearing the marker so the feed no longer
            // shows this article as playing.
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (TTSManager.getInstance().isSpeaking()) {
                        TTSManager.getInstance().stop();
                        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                    }
                }
            });

            // Toggles the bookmark by comparing the label text with the "bookmarked" string rather
            // than by reading the article's flag. Each branch updates the label, the icon, the
            // model, the server through BaseActivity with the type code "MAR", and then the
            // listener with this article's feed position.
            articleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View customView) {
                    try {
                        /*
                         *Method to work on clicks on Bookmark button */
                        if (txtBookmarkArticle.getText().equals(getResources().getString(R.string.bookmarked))) {
                            txtBookmarkArticle.setText(getResources().getString(R.string.bookmark));
                            imgBookmarkArticle.setImageResource(R.drawable.bookmark);
                            articleFeed.setIsBookmarked(false);
                            ((BaseActivity) getActivity()).removeBookmark(articleFeed.getId(), "MAR");
                            onBookmarkChangedListener.onUnBookmarked(adapterPositionFragment);
                        } else {
                            txtBookmarkArticle.setText(getResources().getString(R.string.bookmarked));
                            imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(MentorArticleDialogFragmentPopUp.this.context));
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
            // Toggles reading aloud. Any speech going on is stopped first and the button reset. If
            // the stopped speech was this article, the marker is cleared and nothing restarts, so
            // the tap acts as stop; otherwise this article starts. For example, with feed item 5
            // playing and this dialog showing item 3, one tap stops item 5 and starts item 3.
            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View customView) {

                    /*
                     * Method to implement Text To Speech service */
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        String textToSpeak = "";
                        Boolean startSpeaking = true;
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }
                        try {

                            if(FeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment){
                                startSpeaking = false;
                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }

                            if(startSpeaking){
                                // Headline and body are joined with a newline, and Html.fromHtml
                                // turns the markup into plain text so the engine does not read
                                // tags aloud.
                                textToSpeak = articleFeed.getHeadline() +
                                        "\n" +
                                        articleFeed.getMentorArticleHighlights();
                                textToSpeak = String.valueOf(Html.fromHtml(textToSpeak));
                                FeedFragment.ARTICLE_BEING_SPOKEN = adapterPositionFragment;
                                txtHearMoreArticle.setText(getResources().getString(R.string.stop));
                                imgHearMoreArticle.setVisibility(View.GONE);
                                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
                                // Text longer than TEXTBREAKLIMIT is handed to the chunked path;
                                // anything at or under it is spoken in one call with its own
                                // listener.
                                if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
                                    breakTextAndSpeak(textToSpeak,0);
                                } else {
                                    TTSManager.getInstance().speak(context,textToSpeak);
                                    // Copied into an effectively final local so the anonymous
                                    // listener can speak the same text again on error.
                                    String finalTextToSpeak = textToSpeak;
                                    // The listener is set right after speak; its callbacks may
                                    // arrive off the main thread, so the button is reset inside
                                    // runOnUiThread.
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String s) {

                                        }

                                        @Override
                                        public void onDone(String s) {
                                            if ((BaseActivity) context != null) {
                                                ((BaseActivity)context).runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                txtHearMoreArticle.setText(getResources().getString(R.string.listen));
                                                                imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                                imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                                            }
                                                        }
                                                );
                                            }
                                        }

                                        // Kept per listener, so each new reading gets its own
                                        // single retry.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String s) {
                                            // On error the flag is stored and the whole text is
                                            // spoken again once. A further error ends the reading.
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, finalTextToSpeak);
                                            } else {
                                                onDone(s);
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
                        // Below Lollipop the button does nothing except log.
                        Log.e(TAG, "Unsupported");
                    }
                }
            });

            // Shares a plain-text message with the headline and the store link through a system
            // chooser. Since the user leaves the article, any reading is stopped and the button
            // reset after the chooser opens.
            shareArticleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View customView) {
                    /*
                     *Method to share the article headline through a chooser */
                    try {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        String heading = articleFeed.getHeadline();
                        String playStoreUrl = context.getResources().getString(R.string.playstore);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Articles from Example Academy");
                        shareIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                "Hey! I just came to know about :- " + "\n\n" + heading
                                        + "\n\n" + "To read similar articles and boost your IAS Preparation, download the Example Academy App!" + "\n\n" + playStoreUrl);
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

            // Applies the size returned by getIncreasedFontSize to the body only, then shows a
            // toast naming that size through Helper.getFontSizeName.
            articleFontSizeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View customView) {
                    int fontSize = SharedPreferenceManager.getInstance(context).getIncreasedFontSize();
                    detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getResources().getString(R.string.article_font_size) + Helper.getFontSizeName(context, fontSize), Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            });

            // Passes the fragment's root view to BaseActivity so it can show the premium message
            // there.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).showPremiumMessage(getView());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Unexpected error - " + e.getMessage());
        }

        return v;
    }

    /**
     * The style must be set before the dialog is created; the DeviceDefault theme makes the dialog
     * full screen.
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



        public FragmentTransaction onGetLayoutInflater(@NonNull View view) {
        return null;
    }

    /**
     * Must be called before the dialog is shown: onCreateView and the listeners read these fields.
     * The context stored here is later replaced in onCreateView by the fragment's own context.
     */
    public void popupLayoutObjectCreate(int adapterPositionFragment,
                                        Context context, FeedFragment feedFragment, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        this.context = context;
        this.adapterPositionFragment = adapterPositionFragment;
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.feedFragment = feedFragment;
        this.languageContext = languageContext;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isOpen = true;
    }

    /**
     * Stops any speech and clears the marker so the feed does not keep a stale playing state after
     * the dialog goes. Errors from dismiss at this late stage are only logged.
     */
    @Override
    public void onDetach() {
        isOpen = false;
        if (TTSManager.getInstance().isSpeaking())
        {
            TTSManager.getInstance().stop();
            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
        }
        try {
            dismiss();
        }
        catch(Exception e){
            Log.e(TAG,"Error while dismissing");
        }
        super.onDetach();
    }


    /**
     * Speaks long text as a chain of chunks. Each chunk is cut at the last dot within the first
     * TEXTBREAKLIMIT characters, and its done callback speaks the rest. For example, if the limit
     * were 20, "Go home. Then eat lunch now." (28 characters) gives a first window whose last dot
     * is at index 7, so "Go home." is spoken; the remaining "Then eat lunch now." is 19 characters
     * and is spoken whole, after which the button is reset.
     */
    public void breakTextAndSpeak(String string, int currentIndex){

        if(string.length()>TTSManager.TEXTBREAKLIMIT) {
            String tempString = string.substring(0, TTSManager.TEXTBREAKLIMIT);

            // Takes the position of the last dot in the chunk, or the chunk's last index when the
            // chunk has no dot.
            int lastIdxOfDot = tempString.lastIndexOf(".")<0?tempString.length() - 1:tempString.lastIndexOf(".");
            // Without a dot the cut point is the window's last index, so the chunk is the whole
            // window and may end mid-word.
            String textTillDot = tempString.substring(0, lastIdxOfDot + 1).trim();
            TTSManager.getInstance().speak(context,textTillDot);
            // Each chunk installs a fresh listener in place of the previous one, so only the chunk
            // now playing drives the chain.
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {
                    if ((BaseActivity) context != null) {
                        ((BaseActivity) context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Boolean resetPicture = false;
                                        // The rest after the chunk is spoken as the next chunk,
                                        // and a blank rest ends the chain and resets the button.
                                        if(lastIdxOfDot!= tempString.length()) {
                                            // Starts after the dot, so the dot belongs to the
                                            // chunk just spoken, and trimming drops the space
                                            // before the next sentence.
                                            String remainingString = string.substring(lastIdxOfDot + 1).trim();
                                            if (remainingString.length() > 0) {
                                                breakTextAndSpeak(remainingString, lastIdxOfDot + 1);
                                            }
                                            else{
                                                resetPicture = true;
                                            }
                                        }
                                        else{
                                            resetPicture = true;
                                        }

                                        if(resetPicture){
                                            // Views are looked up again from the stored root
                                            // layout, in the same way as in the single-call branch
                                            // below.
                                            CustomTextView txtHearMoreArticle = popupLayout.findViewById(R.id.txtHearMoreArticle);
                                            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                            ImageView imgHearMoreArticle = popupLayout.findViewById(R.id.imgHearMoreArticle);
                                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                                            ImageView imgHearMoreArticlePlaying = popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
                                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                        }
                                    }
                                }
                        );
                    }
                }

                // One flag per chunk's listener, so each chunk is retried at most once before the
                // chain moves on.
                private boolean retried = false;

                @Override
                public void onError(String s) {
                    // Any TTS error sets the stored error flag and speaks the same chunk again once,
                    // so the chain picks up where it failed. A further error moves on.
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, textTillDot);
                    } else {
                        onDone(s);
                    }
                }
            });
        }
        else{
            // Reached for text at or under the limit, which includes the last chunk of a chain;
            // its done callback resets the button and clears the marker.
            TTSManager.getInstance().speak(context, string);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {
                    if ((BaseActivity) context != null) {
                        ((BaseActivity)context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomTextView txtHearMoreArticle = popupLayout.findViewById(R.id.txtHearMoreArticle);
                                        txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                        ImageView imgHearMoreArticle = popupLayout.findViewById(R.id.imgHearMoreArticle);
                                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                                        ImageView imgHearMoreArticlePlaying = popupLayout.findViewById(R.id.imgHearMoreArticlePlaying);
                                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                    }
                                }
                        );
                    }
                }

                private boolean retried = false;

                // Same rule as the other listeners: the error flag is stored and the text is
                // spoken once more, and a second error ends the reading through onDone.
                @Override
                public void onError(String s) {
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, string);
                    } else {
                        onDone(s);
                    }
                }
            });
        }
    }

    /**
     * Dismisses whenever the fragment pauses, so the dialog is not there on return; errors from
     * dismiss are only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            dismiss();
        }
        catch(Exception e){
            Log.e(TAG,"Error while dismissing");
        }
    }

    /**
     * AsyncTask parameters are all Strings, so the row position is sent as text and parsed back in
     * doInBackground.
     */
    public void downloadArticleFile(String url, String fileName, int adapterPosition){
        new DownloadArticleFileWithFileManager().execute(url,fileName,String.valueOf(adapterPosition));
    }

    /*
     * Reports a view of the current mentor article to the server */
    private class GetArticleViewCount extends AsyncTask<String,Void,String> {

        public GetArticleViewCount(){

        }

        @Override
        protected void onPostExecute(String result) {}

        /**
         * Builds a POST carrying an empty JSON object and the stored bearer token, then enqueues
         * it with OkHttp. enqueue returns at once, so this task ends before any reply; the
         * callbacks run on OkHttp's own thread.
         */
        @Override
        protected String doInBackground(final String... strings) {

            RequestBody body = null;

            try {
                // Empty JSON body for the view count call
                body = RequestBody.create(APIConstants.CONTENT_TYPE,new JSONObject().toString());
            } catch (Exception e) {
                Log.d(TAG,e.getMessage());
            }

            // The article id is added as the last path segment of the address, followed by a
            // slash.
            Request request = new Request.Builder()
                    .url("https://coaching.example/api/add-mentor-mentor-article-view-count/" +articleFeed.getId() + "/")
                    .header("Authorization","Bearer " + SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(body)
                    .build();

            // A new client is built for each call from getRESTClient.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG,"Request Failure - " + e.toString());

                    if(getActivity()!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG,getResources().getString(R.string.disonnectmessage));
                            }
                        });
                    }
                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check so it can be logged in every
                    // branch.
                    final String message = response.body().string();
                    Log.d(TAG,"Swipe Response -" + message);
                    int responseCode = response.code();
                    // Status 200 has its body parsed on the UI thread; 401 opens the login screen;
                    // any other status only logs the body.
                    if (responseCode == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonobject = new JSONObject(message);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while fetching Article Detail - " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if (responseCode == 401) {
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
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
     * Queues one file download and records its id so the completion receiver can redraw the right
     * rows.
     */
    public class DownloadArticleFileWithFileManager extends AsyncTask<String,Void,Void> {

        DownloadArticleFileWithFileManager(){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        /**
         * Parameters are, in order: file address, file name and file row position.
         */
        @Override
        protected Void doInBackground(String... strings) {

            String announcementUrl = strings[0];
            String fileName = strings[1];
            int adapterPosition = Integer.parseInt(strings[2]);

            try{
                final DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                // The file goes to a subfolder of the app's own external Downloads folder, over
                // Wi-Fi or mobile data, with a system notification shown while running and after
                // completion.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(announcementUrl));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/academy_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                if(getActivity()!=null){
                    // The request is enqueued on the UI thread, and the maps and adapters are
                    // updated there too. For example, download id 57 for file row 1 of feed item 4
                    // stores 57 to 1 here and 57 to "4;1" in FeedFragment's map, then both lists
                    // redraw the affected rows.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                long downloadid = dm.enqueue(request);
                                Log.d(TAG,"downloadID = " + downloadid);
                                Log.d(TAG,"announcementPosition = " + adapterPosition);
                                ARTICLES_BEING_DOWNLOADED.put(downloadid,adapterPosition);
                                FeedFragment.ARTICLES_BEING_DOWNLOADED.put(downloadid,adapterPositionFragment +";" + adapterPosition);
                                articleFileAdapter.notifyItemChanged(adapterPosition);
                                feedFragment.notifyItemAdapter(adapterPositionFragment);
                            }
                            catch(Exception e){
                                // Enqueue failures show a general download error toast; the maps
                                // are left unchanged because the put calls come after enqueue.
                                if(getActivity()!=null){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(),getResources().getString(R.string.downloading_error),Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Log.e(TAG,"Error occurred while downloading file");
                // Setup failures, such as no activity or an address that cannot be parsed, show a
                // toast with the file name.
                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(),getResources().getString(R.string.download_error) + fileName,Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

            return null;
        }
    }

    /**
     * Receives every finished download in the system, so only ids found in one of the two maps are
     * acted on. A missing id extra becomes -1, which never matches a DownloadManager id.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if(ARTICLES_BEING_DOWNLOADED.containsKey(id)){
                // The toast appears only when Helper reports success, but the row is redrawn and
                // the entry removed whether the download succeeded or not.
                if(getActivity()!=null && Helper.isDownloadSuccessful(context, id)){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(),"Download Completed!",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                int clickedArticle = ARTICLES_BEING_DOWNLOADED.get(id);
                articleFileAdapter.notifyItemChanged(clickedArticle);
                ARTICLES_BEING_DOWNLOADED.remove(id);
            }

            if(FeedFragment.ARTICLES_BEING_DOWNLOADED.containsKey(id)){

                // The stored value is "feedPosition;fileRow", and only the first part is used
                // here. For example, "4;1" redraws feed row 4.
                String[] item_article_info = FeedFragment.ARTICLES_BEING_DOWNLOADED.get(id).split(";");
                int articleAdapterPosition = Integer.parseInt(item_article_info[0]);
                feedFragment.notifyItemAdapter(articleAdapterPosition);
                FeedFragment.ARTICLES_BEING_DOWNLOADED.remove(id);
            }

        }

    };

    /**
     * Unregisters the receiver added in onCreateView, and empties FeedFragment's whole download
     * map, so downloads that finish after this no longer redraw feed rows through it.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(onDownloadComplete);
        FeedFragment.ARTICLES_BEING_DOWNLOADED.clear();
        super.onDestroy();
    }

    /**
     * Built fresh on each call, with OkHttp retrying a request once the connection fails.
     */
    public OkHttpClient getRESTClient() {
        // returns okhttp instance with 60 second timeouts
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }
}
