/*
 * Shows one feed item's image, headline, HTML body, optional important info and source, and offers
 * bookmark, listen, share, font size and premium controls. popUpObjectCreate supplies the feed
 * position, listener and language context; onCreateView then reads the item from preferences,
 * fills the views and wires each control. Speech state is shared with the feed through the static
 * FeedFragment.ARTICLE_BEING_SPOKEN, which holds the feed position now spoken or -1 for none. Long
 * text is spoken piece by piece by breakTextAndSpeak, each piece starting the next from its done
 * callback. Pausing the host dismisses the dialog, and detaching stops speech that is still
 * playing.
 */
package com.tordero.iasprep.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Full-screen reader for one current affair of the feed. The item comes from the "ca_popup"
 * preference, which the feed card saves before showing this dialog; the page layout is the one
 * the current-affairs swipe reader uses.
 */
public class CurrentAffairDialogFragmentPopUp extends DialogFragment {

    public View popupLayout;
    /**
     * Found in onCreateView; until then they are null, and showSpeaking returns without touching
     * them.
     */
    public CustomTextView txtHearMoreCurrentAffairFeed;
    public ImageView imgHearMoreCurrentAffair, imgHearMoreCurrentAffairPlaying;
    CurrentAffairFeed currentAffairFeed;
    /**
     * The item's position in the feed; it is compared with FeedFragment.ARTICLE_BEING_SPOKEN and
     * passed to the bookmark listener.
     */
    int adapterPositionFragment;
    Context context;
    OnBookmarkChangedListener onBookmarkChangedListener;
    /**
     * Used for the visible strings, while context is used for preferences, resources such as
     * colours, and starting activities.
     */
    Context languageContext;

    /**
     * True from onAttach to onDetach, so other code can tell whether a popup is showing.
     */
    public static Boolean isOpen = false;
    private static final String TAG = CurrentAffairDialogFragmentPopUp.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen device theme for the dialog window; the layout itself is inflated with the
        // app theme below.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog sets its content, which happens
        // after this method returns the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The inflater is rewrapped with AppTheme so the shared detail layout gets the app's
        // styles rather than the dialog's device theme.
        LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        popupLayout = themedInflater.inflate(R.layout.current_affair_detail_list, container, false);
        // Replaces the context passed to popUpObjectCreate with the one the fragment is attached
        // to; the casts to BaseActivity below depend on it being that activity.
        context = getContext();

        ImageView detailImage = popupLayout.findViewById(R.id.detailImg);
        HeaderTextView heading = popupLayout.findViewById(R.id.heading);
        final CustomTextView subHeading = popupLayout.findViewById(R.id.subHeading);
        CustomTextView detailDate = popupLayout.findViewById(R.id.detailDate);
        CustomTextView sectionName = popupLayout.findViewById(R.id.sectionName);
        final HtmlTextView detailText = popupLayout.findViewById(R.id.detailText);
        RelativeLayout importantInfoLayout = popupLayout.findViewById(R.id.importantInfoLayout);
        final CustomTextView importantInfoHeader = popupLayout.findViewById(R.id.txtImportantInfoHeader);
        final CustomTextView importantInfo = popupLayout.findViewById(R.id.txtImportantInfo);
        CustomTextView detailLink = popupLayout.findViewById(R.id.txtSource);
        RelativeLayout backLayout = popupLayout.findViewById(R.id.backLayout);
        RelativeLayout bookmarkLayout = popupLayout.findViewById(R.id.currentAffairBookmarkLayout);
        final ImageView imgBookmarkCurrentAffair = popupLayout.findViewById(R.id.imgBookmarkCurrentAffair);
        final CustomTextView txtBookmarkCurrentAffair = popupLayout.findViewById(R.id.txtBookmarkCurrentAffair);
        RelativeLayout hearMoreLayout = popupLayout.findViewById(R.id.hearMoreLayout);
        txtHearMoreCurrentAffairFeed = popupLayout.findViewById(R.id.txtHearMoreCurrentAffairFeed);
        imgHearMoreCurrentAffair = popupLayout.findViewById(R.id.imgHearMoreCurrentAffair);
        imgHearMoreCurrentAffairPlaying = popupLayout.findViewById(R.id.imgHearMoreCurrentAffairPlaying);
        RelativeLayout shareLayout = popupLayout.findViewById(R.id.shareCurrentAffairLayout);
        RelativeLayout fontSizeLayout = popupLayout.findViewById(R.id.currentAffairFontSizeLayout);
        RelativeLayout premiumLayout = popupLayout.findViewById(R.id.premiumLayout);

        // The item is read back from preferences, not passed in, so the caller must have stored it
        // first.
        currentAffairFeed = SharedPreferenceManager.getInstance(context).getCurrentAffairPopUp();
        // A failure while filling any view is logged and the views after it stay unfilled, but the
        // click listeners below are still attached.
        try {
            Glide.with(context)
                    .load(currentAffairFeed.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(detailImage);
            heading.setText(currentAffairFeed.getHeadline());
            heading.setTextIsSelectable(true);
            subHeading.setText(currentAffairFeed.getSubHeading());
            subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            subHeading.setTypeface(subHeading.getTypeface(), Typeface.BOLD);
            detailDate.setText(currentAffairFeed.getDate());
            sectionName.setText(currentAffairFeed.getSectionName());

            // A null bookmark flag counts as not bookmarked.
            if (currentAffairFeed.getIsBookmarked() != null && currentAffairFeed.getIsBookmarked()) {
                imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmarked));
            } else {
                imgBookmarkCurrentAffair.setImageResource(R.drawable.bookmark);
                txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmark));
            }
            // The feed card may already be speaking this item when the dialog opens.
            if (FeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment) {
                showSpeaking(true);
            } else {
                showSpeaking(false);
            }

            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            String newsHighlights = currentAffairFeed.getNewsHighlights();
            // HTML with a table gets a tappable "view table" link in its place, drawn in orange,
            // and the body is made selectable only when there is no table.
            if (newsHighlights.contains("<table")) {
                detailText.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                drawTableLinkSpan.setTableLinkText(languageContext.getResources().getString(R.string.view_table));
                drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                detailText.setDrawTableLinkSpan(drawTableLinkSpan);
            } else {
                detailText.setTextIsSelectable(true);
            }
            // The image getter loads images embedded in the HTML into this view.
            detailText.setHtml(newsHighlights, new PicassoImageGetterHtmlText(context, detailText));
            // Links are made clickable only when the HTML holds an href, and each link goes to
            // openLink so speech stops when it opens.
            if (newsHighlights.contains("href")) {
                linkify(detailText);
            }

            // The important-info block shows only for a non-null, non-empty value, using the
            // reading font size like the body.
            if (currentAffairFeed.getImportantInfo() != null && !currentAffairFeed.getImportantInfo().equals("")) {
                importantInfoLayout.setVisibility(View.VISIBLE);
                importantInfoHeader.setTypeface(importantInfoHeader.getTypeface(), Typeface.BOLD);
                importantInfoHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                importantInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                importantInfo.setText(Html.fromHtml(currentAffairFeed.getImportantInfo()));
                if (currentAffairFeed.getImportantInfo().contains("href")) {
                    linkify(importantInfo);
                }
            } else {
                importantInfoLayout.setVisibility(View.GONE);
            }

            // The source line links to source_url when there is one, and is plain text otherwise.
            if (currentAffairFeed.getSource() != null && !currentAffairFeed.getSource().equals("")) {
                if (currentAffairFeed.getSourceUrl() != null && !currentAffairFeed.getSourceUrl().equals("")) {
                    // With a URL the source is shown as a link whose text is the source name; both
                    // the link and the whole line open the URL.
                    detailLink.setText(Html.fromHtml("Source: <a href=\"" + currentAffairFeed.getSourceUrl() + "\">"
                            + currentAffairFeed.getSource() + "</a>"));
                    detailLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(currentAffairFeed.getSourceUrl());
                        }
                    });
                } else {
                    detailLink.setText(languageContext.getResources().getString(R.string.source) + " " + currentAffairFeed.getSource());
                }
                // Without a source name the line keeps the layout's own visibility and text.
                detailLink.setVisibility(View.VISIBLE);
            }

            // Only an explicit false marks the item premium; null counts as public. The premium
            // badge shows only when a premium item is viewed by an internal student.
            Boolean isPremium = currentAffairFeed.getIsSharedPublicly() != null && !currentAffairFeed.getIsSharedPublicly();
            if (isPremium && SharedPreferenceManager.getInstance(context).isInternalStudent()) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Unexpected error - " + e.getMessage());
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Flips the label, icon and item flag, then updates the stored bookmark with
                    // type "CF" and tells the listener the feed position, so the feed card can
                    // match.
                    if (currentAffairFeed.getIsBookmarked() != null && currentAffairFeed.getIsBookmarked()) {
                        txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmark));
                        imgBookmarkCurrentAffair.setImageResource(R.drawable.bookmark);
                        currentAffairFeed.setIsBookmarked(false);
                        ((BaseActivity) context).removeBookmark(currentAffairFeed.getId(), "CF");
                        onBookmarkChangedListener.onUnBookmarked(adapterPositionFragment);
                    } else {
                        txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmarked));
                        imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        currentAffairFeed.setIsBookmarked(true);
                        ((BaseActivity) context).addBookmark(currentAffairFeed.getId(), "CF");
                        onBookmarkChangedListener.onBookmarked(adapterPositionFragment);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unexpected error - " + e.getMessage());
                }
            }
        });

        hearMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Lollipop speech is not offered; the toast explains and nothing is spoken.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Toast.makeText(context, languageContext.getResources().getString(R.string.tts_feature), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Speech is always stopped and the button reset first, so a tap either stops this
                // item or replaces whatever else was playing with this item.
                TTSManager.getInstance().stopIfSpeaking();
                showSpeaking(false);
                // A tap while this item is being spoken only stops it.
                if (FeedFragment.ARTICLE_BEING_SPOKEN == adapterPositionFragment) {
                    FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                    return;
                }
                try {
                    // Headline, sub-heading, body and, when present, the important-info heading
                    // and text are joined with newlines; Html.fromHtml below strips the tags
                    // before speaking.
                    String textForSpeech = currentAffairFeed.getHeadline() + "\n" + currentAffairFeed.getSubHeading() + "\n"
                            + currentAffairFeed.getNewsHighlights();
                    if (currentAffairFeed.getImportantInfo() != null && !currentAffairFeed.getImportantInfo().equals("")) {
                        textForSpeech = textForSpeech + "\n" + languageContext.getResources().getString(R.string.important_info)
                                + "\n" + currentAffairFeed.getImportantInfo();
                    }
                    // Set before speaking starts so the feed and this dialog both treat this
                    // position as playing.
                    FeedFragment.ARTICLE_BEING_SPOKEN = adapterPositionFragment;
                    showSpeaking(true);
                    breakTextAndSpeak(String.valueOf(Html.fromHtml(textForSpeech)), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, languageContext.getResources().getString(R.string.tts_unexpected_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // Title, sub-heading, share text and store line are separated by blank lines;
                    // the body and link of the item are not included.
                    String shareContent = context.getResources().getString(R.string.share_article_title) + "\n\n"
                            + currentAffairFeed.getSubHeading() + "\n\n"
                            + context.getResources().getString(R.string.share_current_affair_text) + "\n\n"
                            + context.getResources().getString(R.string.playstore);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, shareContent);
                    context.startActivity(Intent.createChooser(i, "Share via"));
                    // Speech is stopped once the chooser is started, whether or not the user then
                    // shares.
                    stopSpeaking();
                } catch (Exception e) {
                    Log.e(TAG, "Error while sharing current affair - " + e.getMessage());
                }
            }
        });

        fontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size from preferences is applied to the sub-heading, important info and
                // body, but not to the headline or date; the toast names the new size.
                int fontSize = SharedPreferenceManager.getInstance(context).getIncreasedFontSize();
                subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                importantInfoHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                importantInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                ((BaseActivity) context).showToast(true, languageContext.getResources().getString(R.string.article_font_size)
                        + " " + Helper.getFontSizeName(context, fontSize));
            }
        });

        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showPremiumMessage(getView());
            }
        });

        return popupLayout;
    }

    /**
     * Must be called right after show(), before the dialog's view is created: the view reads
     * these fields.
     */
    public void popUpObjectCreate(int adapterPositionFragment, Context context, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        // Must run before onCreateView, since the view reads the position, listener and language
        // context; context is later replaced in onCreateView.
        this.adapterPositionFragment = adapterPositionFragment;
        this.context = context;
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.languageContext = languageContext;
    }

    private void linkify(TextView textView) {
        BetterLinkMovementMethod.linkifyHtml(textView)
                .setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                    @Override
                    public boolean onClick(TextView view, String url) {
                        openLink(url);
                        return true;
                    }
                });
    }

    /**
     * Opens the URL in another app as a new task; if no app can open it, a toast says so. Speech
     * stops in both cases.
     */
    private void openLink(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error while opening Link: " + e.toString());
            Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
        }
        stopSpeaking();
    }

    /**
     * Stops the engine, clears the shared spoken position and resets the button, so the feed sees
     * nothing playing.
     */
    private void stopSpeaking() {
        TTSManager.getInstance().stopIfSpeaking();
        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
        showSpeaking(false);
    }

    private void showSpeaking(boolean speaking) {
        if (txtHearMoreCurrentAffairFeed == null) {
            return;
        }
        txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(speaking ? R.string.stop : R.string.listen));
        imgHearMoreCurrentAffair.setVisibility(speaking ? View.GONE : View.VISIBLE);
        imgHearMoreCurrentAffairPlaying.setVisibility(speaking ? View.VISIBLE : View.GONE);
    }

    /**
     * Speaks the text in pieces of at most 3500 characters, each cut after the last '.' of the
     * window; the next piece starts when the previous one is done.
     */
    public void breakTextAndSpeak(final String textToSpeak, int offset) {
        // Splits off the first window of TTSManager.TEXTBREAKLIMIT characters. For a text longer
        // than the limit with its last '.' at index 3400 of the window, characters 0 to 3400 are
        // spoken and the rest starts at 3401; with no '.' in the window, the cut falls at the
        // window's end. Text no longer than the limit is spoken whole, leaving nothing to follow.
        final String brokenString = textToSpeak.length() > TTSManager.TEXTBREAKLIMIT ? textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT) : textToSpeak;
        final int lastIdxOfDot = textToSpeak.length() > TTSManager.TEXTBREAKLIMIT && brokenString.lastIndexOf(".") >= 0
                ? brokenString.lastIndexOf(".") : brokenString.length() - 1;
        final String textTillDot = brokenString.substring(0, lastIdxOfDot + 1).trim();
        TTSManager.getInstance().speak(context, textTillDot);
        // Each piece installs a new listener, replacing the previous piece's, so the done callback
        // chains only from the piece just started.
        TTSManager.getInstance().setListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                ((BaseActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String remainingText = textToSpeak.substring(lastIdxOfDot + 1).trim();
                        if (remainingText.length() > 0) {
                            breakTextAndSpeak(remainingText, lastIdxOfDot + 1);
                        } else {
                            showSpeaking(false);
                            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                        }
                    }
                });
            }

            // Kept per listener, so each piece gets one retry: the first error speaks the same
            // piece again, and a second error stops speech and resets the button. Every error is
            // recorded in preferences.
            private boolean retried = false;

            @Override
            public void onError(String utteranceId) {
                SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                if (!retried) {
                    retried = true;
                    TTSManager.getInstance().speak(context, textTillDot);
                } else {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSpeaking(false);
                            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Closes the dialog whenever the host pauses, for example when a shared or opened link
            // takes over the screen.
            dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Error while dismissing");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isOpen = true;
    }

    @Override
    public void onDetach() {
        isOpen = false;
        // Speech started here or in the feed is stopped on detach and the shared position cleared,
        // so nothing keeps playing after the dialog closes.
        if (TTSManager.getInstance().isSpeaking()) {
            TTSManager.getInstance().stop();
            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
        }
        super.onDetach();
    }
}
