/*
 * Builds one swipeable page per current-affairs article, filling it with the image, heading, HTML
 * body, optional important-info block and source line, and wiring buttons for bookmarking,
 * listening, sharing, font size, going back and a premium notice. Speech state is shared through
 * the static CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN, which holds the position being read
 * or -1 for none. Each page is tagged "CA" plus its position so that speech handlers can find the
 * page whose listen button must be reset, even when another page started the speech. Text longer
 * than TTSManager.TEXTBREAKLIMIT is spoken in chunks by breakTextAndSpeak, where each chunk's
 * completion listener starts the next.
 */
package com.tordero.iasprep.adapter.currentaffairs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.base.BaseTTSActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.activity.currentaffairs.CurrentAffairsSwipeActivity;
import com.tordero.iasprep.fragment.CurrentAffairsBookmarksFragment;
import com.tordero.iasprep.fragment.CurrentAffairsFragment;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.util.ArrayList;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Pager adapter whose pages are plain inflated views; the context given must be an activity,
 * because handlers cast it to BaseActivity, BaseTTSActivity and CurrentAffairsSwipeActivity.
 */
public class CurrentAffairsPagerAdapter extends PagerAdapter {

    /**
     * Used for inflating, preferences, colours and starting intents, while languageContext
     * supplies the localized strings shown on the buttons and dialogs.
     */
    Context context;
    Context languageContext;
    /**
     * Backing list read live by getCount and instantiateItem; the bookmark-removal dialog removes
     * entries from it directly.
     */
    ArrayList<CurrentAffairFeed> currentAffairs;
    /**
     * Adapter-wide flag that, when true, makes every page show the bookmarked state and routes
     * bookmark taps to the removal dialog; it is unboxed in conditions, so it must not be null.
     */
    Boolean isBookmarked;
    /**
     * Searched with findViewWithTag to reach the page of the article being spoken, which may not
     * be the page whose button was tapped.
     */
    ViewPager vpCurrentAffairs;
    private static final String TAG = CurrentAffairsPagerAdapter.class.getSimpleName();

    public CurrentAffairsPagerAdapter(Context context, ArrayList<CurrentAffairFeed> currentAffairs, Boolean isBookmarked, ViewPager vpCurrentAffairs, Context languageContext) {
        this.context = context;
        this.currentAffairs = currentAffairs;
        this.isBookmarked = isBookmarked;
        this.vpCurrentAffairs = vpCurrentAffairs;
        this.languageContext = languageContext;
    }

    @Override
    public int getCount() {
        // Follows the list size at each call, so a removal followed by notifyDataSetChanged
        // changes the page count.
        return currentAffairs.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough here.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final CurrentAffairFeed currentAffair = currentAffairs.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View itemView = layoutInflater.inflate(R.layout.current_affair_detail_list, container, false);
        // This tag is the only link between a position and its page view; the speech handlers and
        // breakTextAndSpeak build the same "CA" plus position string to find it.
        itemView.setTag("CA" + position);

        final ImageView imgBookmarkCurrentAffair, detailImage, imgHearMoreCurrentAffair, imgHearMoreCurrentAffairPlaying;
        final CustomTextView subHeading, date, sectionName, txtBookmarkCurrentAffair, txtHearMoreCurrentAffairFeed, importantInfoHeader, importantInfo, detailLink;
        HeaderTextView heading;
        HtmlTextView detailText;
        RelativeLayout bookmarkLayout, hearMoreLayout, shareLayout, fontSizeLayout, importantInfoLayout, premium, backLayout;


        detailImage = itemView.findViewById(R.id.detailImg);
        heading = itemView.findViewById(R.id.heading);
        subHeading = itemView.findViewById(R.id.subHeading);
        date = itemView.findViewById(R.id.detailDate);
        sectionName = itemView.findViewById(R.id.sectionName);
        detailText = itemView.findViewById(R.id.detailText);
        bookmarkLayout = itemView.findViewById(R.id.currentAffairBookmarkLayout);
        shareLayout = itemView.findViewById(R.id.shareCurrentAffairLayout);
        imgBookmarkCurrentAffair = itemView.findViewById(R.id.imgBookmarkCurrentAffair);
        txtBookmarkCurrentAffair = itemView.findViewById(R.id.txtBookmarkCurrentAffair);
        txtHearMoreCurrentAffairFeed = itemView.findViewById(R.id.txtHearMoreCurrentAffairFeed);
        hearMoreLayout = itemView.findViewById(R.id.hearMoreLayout);

        imgHearMoreCurrentAffair = itemView.findViewById(R.id.imgHearMoreCurrentAffair);
        imgHearMoreCurrentAffairPlaying = itemView.findViewById(R.id.imgHearMoreCurrentAffairPlaying);

        importantInfoLayout = itemView.findViewById(R.id.importantInfoLayout);
        importantInfoHeader = itemView.findViewById(R.id.txtImportantInfoHeader);
        importantInfo = itemView.findViewById(R.id.txtImportantInfo);
        detailLink = itemView.findViewById(R.id.txtSource);
        backLayout = itemView.findViewById(R.id.backLayout);
        fontSizeLayout = itemView.findViewById(R.id.currentAffairFontSizeLayout);
        premium = itemView.findViewById(R.id.premiumLayout);


        // A null sharing flag counts as not premium; only an explicit false marks the article as
        // premium.
        Boolean isPremium = currentAffair.getIsSharedPublicly() != null && !currentAffair.getIsSharedPublicly();
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

        // The premium overlay appears only when both conditions hold, for example a premium
        // article opened by an internal student; every other combination hides it.
        if (isPremium && isInternalStudent) {
            premium.setVisibility(View.VISIBLE);
        } else {
            premium.setVisibility(View.GONE);
        }

        // The image is cached on disk for both source and decoded forms and shows the placeholder
        // until it loads, without a fade-in.
        Glide.with(context)
                .load(currentAffair.getImageUrl())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.vajiram_logo_placeholder_gray)
                .into(detailImage);
        heading.setText(currentAffair.getHeadline());
        heading.setTextIsSelectable(true);
        heading.setHighlightColor(context.getResources().getColor(R.color.textCopy));

        subHeading.setText(currentAffair.getSubHeading());
        // The subheading starts at the reading font size saved in preferences; the font-size
        // button later overrides it for this page only.
        subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
        subHeading.setTypeface(subHeading.getTypeface(), Typeface.BOLD);
        subHeading.setHighlightColor(context.getResources().getColor(R.color.textCopy));

        date.setText(currentAffair.getDate());
        sectionName.setText(currentAffair.getSectionName());
        // A page counts as bookmarked if either the adapter-wide flag or the article's own flag is
        // set; otherwise the layout's default unbookmarked icon and label remain.
        if (isBookmarked || currentAffair.getIsBookmarked()) {
            imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmarked));
        }
        // A page re-created while its article is still being read (for example after swiping away
        // and back) shows the stop label and playing icon instead of listen.
        if (CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN == position) {
            txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.stop));
            imgHearMoreCurrentAffair.setVisibility(View.GONE);
            imgHearMoreCurrentAffairPlaying.setVisibility(View.VISIBLE);
        }
        // Everything from here up to the source line is guarded. An exception anywhere silently
        // leaves the rest of the detail content unset.
        try {
            // Read once for the body and re-read later for the important-info text, so both start
            // at the same preference value.
            float fontSize = SharedPreferenceManager.getInstance(context).getReadingFontSize();
            try {
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

                String detailNewsText = currentAffair.getNewsHighlights();
                // The body is the subheading in bold, a blank line, then the HTML highlights;
                // inline images are fetched through PicassoImageGetterHtmlText.
                detailText.setHtml("<b>" + currentAffair.getSubHeading() + "</b> <br/><br/>" + detailNewsText, new PicassoImageGetterHtmlText(context, detailText));
                // For bodies with a table, the clickable table span and the "view table" link span
                // are set first and the HTML is rendered again so the second rendering uses them.
                if (currentAffair.getNewsHighlights().contains("<table")) {
                    detailText.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
                    DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                    drawTableLinkSpan.setTableLinkText(languageContext.getResources().getString(R.string.view_table));
                    drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                    detailText.setDrawTableLinkSpan(drawTableLinkSpan);
                    detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                    detailText.setHtml("<b>" + currentAffair.getSubHeading() + "</b> <br/><br/>" + detailNewsText, new PicassoImageGetterHtmlText(context, detailText));
                } else {
                    // Text selection and the copy highlight colour are enabled only for bodies
                    // without a table.
                    detailText.setTextIsSelectable(true);
                    detailText.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                }

                // Links get a custom click handler only when the highlights contain an href.
                if(currentAffair.getNewsHighlights().contains("href")) {
                    // Support for working on links within the textview
                    BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkifyHtml(detailText);
                    // Opening a link leaves the article, so speech is stopped, the shared marker
                    // cleared and this page's button reset whether or not the browser intent
                    // started.
                    linkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                        public boolean onClick(TextView textView, String url) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "Error while opening Link: " + e.toString());
                                Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                            }
                            TTSManager.getInstance().stopIfSpeaking();
                            CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                            txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
                            imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                            imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                            // Returning true marks the click as handled, so
                            // BetterLinkMovementMethod does not run its own link handling.
                            return true;
                        }
                    });
                }

                // An empty or null important-info string keeps the section hidden.
                if (currentAffair.getImportantInfo() != null && !currentAffair.getImportantInfo().equals("")) {
                    // Header and body use the reading font size, bold header, and selectable text
                    // with the copy highlight colour.
                    importantInfoLayout.setVisibility(View.VISIBLE);
                    Typeface custom_font = importantInfoHeader.getTypeface();
                    importantInfoHeader.setTypeface(custom_font, Typeface.BOLD);
                    importantInfoHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                    importantInfoHeader.setTextIsSelectable(true);
                    importantInfoHeader.setHighlightColor(context.getResources().getColor(R.color.textCopy));




                    fontSize = SharedPreferenceManager.getInstance(context).getReadingFontSize();
                    importantInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    // The important info is HTML, so it is rendered into spans rather than shown
                    // as raw markup.
                    importantInfo.setText(Html.fromHtml(currentAffair.getImportantInfo()));
                    importantInfo.setTextIsSelectable(true);
                    importantInfo.setHighlightColor(context.getResources().getColor(R.color.textCopy));

                    if(currentAffair.getImportantInfo().contains("href")) {
                        // Support for working on links within the textview
                        BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkifyHtml(importantInfo);
                        linkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                            public boolean onClick(TextView textView, String url) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while opening Link: " + e.toString());
                                    Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                                }
                                TTSManager.getInstance().stopIfSpeaking();
                                CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                                txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
                                imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                                imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                                return true;
                            }
                        });
                    }

                }
                // This inner guard lets a failure in the source line pass without affecting the
                // body already set above.
                try {
                    if (currentAffair.getSource() != null) {
                        if (!currentAffair.getSource().equals("")) {
                            if (currentAffair.getSourceUrl() != null && !currentAffair.getSourceUrl().equals("")) {
                                // With both a name and a URL, the line is a "Source:" link whose
                                // text is the name and whose target is the URL.
                                detailLink.setText(Html
                                        .fromHtml("Source: <a href=\""
                                                + currentAffair.getSourceUrl()
                                                + "\">" + currentAffair.getSource()
                                                + "</a>"));

                                // Tapping the source line opens the URL in a viewer and, like the
                                // body links, stops speech and resets this page's listen button.
                                detailLink.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentAffair.getSourceUrl()));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            Log.e(TAG, "Error while opening Link: " + e.toString());
                                            Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                                        }
                                        TTSManager.getInstance().stopIfSpeaking();
                                        CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                                        txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
                                        imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                                        imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                // Without a URL the line is the localized source label plus the
                                // plain name, with no click handler.
                                detailLink.setText(languageContext.getResources().getString(R.string.source) + " "+currentAffair.getSource());
                            }
                            // Reached only when the source name is non-null and non-empty;
                            // otherwise the view keeps the visibility set in the layout.
                            detailLink.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                // remaining detail content is skipped on failure
            }
        } catch (Exception e) {
        }

        // Delegates to the activity's back handling.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CurrentAffairsSwipeActivity) context).onBackPressed();
            }
        });
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With the adapter-wide flag set, removal needs confirmation and goes through
                    // showRemoveBookmarkConfirmation instead of toggling here.
                    if (isBookmarked) {
                        showRemoveBookmarkConfirmation(currentAffair, position);
                    } else if (txtBookmarkCurrentAffair.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                        txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmark));
                        imgBookmarkCurrentAffair.setImageResource(R.drawable.bookmark);
                        currentAffairs.get(position).setIsBookmarked(false);
                        ((BaseActivity) context).removeBookmark(currentAffair.getId(), "CF");
                    } else {
                        txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmarked));
                        imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        currentAffairs.get(position).setIsBookmarked(true);
                        ((BaseActivity) context).addBookmark(currentAffair.getId(), "CF");
                    }
                    // update bookmark status in the monthly current affair list
                    SharedPreferenceManager.getInstance(context).updateMonthCurrentAffairList(currentAffair);
                    // Static flag telling CurrentAffairsFragment that some bookmark changed while
                    // this screen was open.
                    CurrentAffairsFragment.BOOKMARK_CHANGES = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });

        hearMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speech is offered only on API level 21 and above; older devices get a toast
                // instead.
                if (Build.VERSION.SDK_INT >= 21) {
                    // Whatever is playing is stopped first, and the page that started it is reset
                    // through its tag as well as this page, since the two can differ.
                    if (TTSManager.getInstance().isSpeaking()) {
                        TTSManager.getInstance().stop();
                        View spokenPage = vpCurrentAffairs.findViewWithTag("CA" + CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN);
                        if (spokenPage != null) {
                            spokenPage.findViewById(R.id.imgHearMoreCurrentAffair).setVisibility(View.VISIBLE);
                            spokenPage.findViewById(R.id.imgHearMoreCurrentAffairPlaying).setVisibility(View.GONE);
                            ((CustomTextView) spokenPage.findViewById(R.id.txtHearMoreCurrentAffairFeed)).setText(languageContext.getResources().getString(R.string.listen));
                        }
                        txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
                        imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                        imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                    }

                    try {
                        boolean start = true;
                        // Tapping listen on the page already being read acts as a stop: the marker
                        // is cleared and no new speech starts.
                        if (CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN == position) {
                            start = false;
                            CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                        }
                        if (start) {
                            // Spoken text is headline, subheading and highlights on separate
                            // lines, plus the localized important-info heading and text when that
                            // text is non-empty.
                            final String speechText = currentAffair.getHeadline() + "\n" + currentAffair.getSubHeading() + "\n" +
                                    currentAffair.getNewsHighlights();
                            final String finalTextForSpeech;
                            if (currentAffair.getImportantInfo() != null) {
                                if (!currentAffair.getImportantInfo().equals("")) {
                                    String importantInfoText = speechText + "\n" + languageContext.getResources().getString(R.string.important_info) + "\n" + currentAffair.getImportantInfo();
                                    // Html.fromHtml turns the combined markup into plain text, so
                                    // tags are not read aloud.
                                    finalTextForSpeech = String.valueOf(Html.fromHtml(importantInfoText));
                                } else {
                                    finalTextForSpeech = String.valueOf(Html.fromHtml(speechText));
                                }
                            } else {
                                finalTextForSpeech = String.valueOf(Html.fromHtml(speechText));
                            }
                            // The marker is set before speaking so that later callbacks and
                            // re-created pages know which page is playing.
                            CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = position;
                            txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.stop));
                            imgHearMoreCurrentAffair.setVisibility(View.GONE);
                            imgHearMoreCurrentAffairPlaying.setVisibility(View.VISIBLE);
                            // Text longer than the limit goes to breakTextAndSpeak in
                            // sentence-sized chunks; shorter text is spoken in one call with its
                            // own listener.
                            if (finalTextForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
                                breakTextAndSpeak(finalTextForSpeech, 0);
                            } else {
                                TTSManager.getInstance().speak(context, finalTextForSpeech);
                                TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                    @Override
                                    public void onStart(String utteranceId) {

                                    }

                                    @Override
                                    public void onDone(String utteranceId) {
                                        // Progress callbacks touch views, so the reset is posted
                                        // to the activity's UI thread.
                                        if ((CurrentAffairsSwipeActivity) context != null) {
                                            ((CurrentAffairsSwipeActivity) context).runOnUiThread(new Runnable() {
                                                public void run() {
                                                    txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
                                                    imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                                                    imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                                                    CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                                                }
                                            });
                                        }
                                    }

                                    // Held by this listener instance, so each speech session gets
                                    // at most one retry.
                                    private boolean retriedAfterError = false;

                                    @Override
                                    public void onError(String utteranceId) {
                                        // On error a flag is saved in preferences and the same
                                        // text is spoken again once, with the same listener still
                                        // attached. A second error resets the button as onDone does.
                                        SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                        if (!retriedAfterError) {
                                            retriedAfterError = true;
                                            TTSManager.getInstance().speak(context, finalTextForSpeech);
                                        } else {
                                            onDone(utteranceId);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                        // Any failure while preparing or starting speech is logged and reported
                        // with a localized toast; the button state may already show stop at that
                        // point.
                        Toast.makeText(context, languageContext.getResources().getString(R.string.tts_unexpected_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, languageContext.getResources().getString(R.string.tts_feature), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //share functionality
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The share text is the tagline, the article subheading, a share statement and
                    // the store link, separated by blank lines, sent as plain text through a
                    // chooser.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    String appLauncherTagLine = context.getResources().getString(R.string.share_article_title);
                    String articleTitle = currentAffair.getSubHeading();
                    String caShareStatement = context.getResources().getString(R.string.share_current_affair_text);
                    String appURL = context.getResources().getString(R.string.playstore);
                    String articleShareContent = appLauncherTagLine+"\n\n"+articleTitle+"\n\n"+caShareStatement+"\n\n"+appURL;
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Current Affairs from Example Academy");
                    i.putExtra(Intent.EXTRA_TEXT, articleShareContent);
                    context.startActivity(Intent.createChooser(i, "Share via"));
                    // Sharing leaves the article, so speech is stopped and this page's button
                    // reset after the chooser is started.
                    TTSManager.getInstance().stopIfSpeaking();
                    CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                    txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
                    imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                    imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e(TAG, "Error while sharing current affair - " + e.getMessage());
                }
            }
        });

        fontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next larger size comes from preferences and is applied to subheading,
                // important-info header and text, and body, but not the heading, then announced by
                // name.
                int fontSize = SharedPreferenceManager.getInstance(context).getIncreasedFontSize();
                subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                importantInfoHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                importantInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                String snackbarText = languageContext.getResources().getString(R.string.article_font_size) + " " + Helper.getFontSizeName(context, fontSize);
                ((BaseActivity) context).showToast(true, snackbarText);
            }
        });

        // Tapping the premium overlay lets the activity show its premium message.
        premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });


        // The pager expects instantiateItem to attach the page to the container itself.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Detaches the page view that instantiateItem added for this position.
        container.removeView((View) object);
    }

    /**
     * Speaks text in chunks that end at the last full stop inside the limit, starting the next
     * chunk from the current chunk's completion callback; e.g. with a limit of 12, "Rain fell.
     * Then it stopped." speaks "Rain fell." and recurses on "Then it stopped.", whose first 12
     * characters "Then it stop" have no dot and are spoken whole, leaving "ped." for a final call.
     */
    private void breakTextAndSpeak(final String textToSpeak, final int startIndex) {
        if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
            final String brokenString = textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT);
            // With no full stop in the chunk, the cut falls at the chunk's last character, so the
            // whole chunk is spoken.
            final int lastIdxOfDot = brokenString.lastIndexOf(".") < 0 ? brokenString.length() - 1 : brokenString.lastIndexOf(".");
            final String textTillDot = brokenString.substring(0, (lastIdxOfDot + 1)).trim();
            TTSManager.getInstance().speak(context, textTillDot);
            // Setting a listener replaces the previous chunk's listener, so only the latest chunk
            // drives the next step.
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    if ((CurrentAffairsSwipeActivity) context != null) {
                        ((CurrentAffairsSwipeActivity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                boolean speakComplete = false;
                                if (lastIdxOfDot != brokenString.length()) {
                                    // The rest after the cut is trimmed; an empty rest ends the
                                    // chain instead of starting an empty utterance.
                                    String remainingText = textToSpeak.substring(lastIdxOfDot + 1).trim();
                                    if (remainingText.length() > 0) {
                                        breakTextAndSpeak(remainingText, lastIdxOfDot + 1);
                                    } else {
                                        speakComplete = true;
                                    }
                                } else {
                                    speakComplete = true;
                                }
                                // At the end, the page still recorded as being spoken is found by
                                // tag and its button reset; a cleared marker means the user
                                // already stopped it, so nothing is reset.
                                if (speakComplete && CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN != -1) {
                                    View viewPagerView = vpCurrentAffairs.findViewWithTag("CA" + CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN);
                                    if (viewPagerView != null) {
                                        ImageView imgHearMoreCurrentAffair = viewPagerView.findViewById(R.id.imgHearMoreCurrentAffair);
                                        ImageView imgHearMoreCurrentAffairPlaying = viewPagerView.findViewById(R.id.imgHearMoreCurrentAffairPlaying);
                                        CustomTextView txtHearMoreCurrentAffairFeed = viewPagerView.findViewById(R.id.txtHearMoreCurrentAffairFeed);
                                        imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                                        imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                                        txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
                                    }
                                    CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                                }
                            }
                        });
                    }
                }

                // Allows one retry of the current chunk per listener, and so per chunk.
                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    // On error only the current chunk is retried, once.
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, textTillDot);
                    } else {
                        onDone(utteranceId);
                    }
                }
            });
        } else {
            // Text within the limit is the last or only chunk; its completion resets the spoken
            // page and clears the marker.
            TTSManager.getInstance().speak(context, textToSpeak);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    if ((CurrentAffairsSwipeActivity) context != null) {
                        ((CurrentAffairsSwipeActivity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                // The marker is checked again on the UI thread, since a stop or a
                                // new speech may have changed it before this runs.
                                if (CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN != -1) {
                                    View viewPagerView = vpCurrentAffairs.findViewWithTag("CA" + CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN);
                                    if (viewPagerView != null) {
                                        ImageView imgHearMoreCurrentAffair = viewPagerView.findViewById(R.id.imgHearMoreCurrentAffair);
                                        ImageView imgHearMoreCurrentAffairPlaying = viewPagerView.findViewById(R.id.imgHearMoreCurrentAffairPlaying);
                                        CustomTextView txtHearMoreCurrentAffairFeed = viewPagerView.findViewById(R.id.txtHearMoreCurrentAffairFeed);
                                        imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                                        imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                                        txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
                                    }
                                    CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                                }
                            }
                        });
                    }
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
            });
        }
    }

    /**
     * Asks before removing a bookmark; confirming updates the list, saved preferences, the
     * bookmark count and fragment, then either leaves the screen or restarts it.
     */
    private void showRemoveBookmarkConfirmation(final CurrentAffairFeed currentAffairFeed, final int adapterPosition) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder((CurrentAffairsSwipeActivity) context);
        alertBuilder.setMessage(languageContext.getResources().getString(R.string.remove_bookmark_dialog));
        // The negative button carries the "yes" label and performs the removal, while the positive
        // button carries "no" and only dismisses.
        alertBuilder.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((BaseTTSActivity) context).removeBookmark(currentAffairFeed.getId(), "CF");
                // The entry is removed by position, so the saved list and the fragment removal
                // below both use the list after this step.
                currentAffairs.remove(adapterPosition);
                notifyDataSetChanged();
                SharedPreferenceManager.getInstance(context).saveBookmarkedCurrentAffairList(currentAffairs);
                BookmarksActivity.reduceCurrentAffairBookmarksByOne();
                CurrentAffairsBookmarksFragment.removeCurrentAffair(adapterPosition);
                // Once the last bookmark is gone the fragment shows its empty message and the
                // screen is left; otherwise the activity is finished and started again with the
                // same intent.
                if (currentAffairs.size() == 0) {
                    CurrentAffairsBookmarksFragment.showNoBookmarksMessage();
                    ((CurrentAffairsSwipeActivity) context).onBackPressed();
                } else {
                    Intent intent = ((CurrentAffairsSwipeActivity) context).getIntent();
                    ((CurrentAffairsSwipeActivity) context).finish();
                    context.startActivity(intent);
                }
                // Speech is stopped and the marker cleared, since the page being read may no
                // longer exist.
                TTSManager.getInstance().stopIfSpeaking();
                CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
            }
        });

        // Declining only closes the dialog; the bookmark and list stay unchanged.
        alertBuilder.setPositiveButton(languageContext.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertBuilder.setCancelable(true);
        alertBuilder.show();
    }
}
