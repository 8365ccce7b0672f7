/*
 * Binds one current-affairs entry of a feed list to its card views and wires up the card's taps.
 * bindData parses the item's JSON into the currentAffairFeed field, and every click handler reads
 * that field, so each handler acts on the entry bound most recently. Tapping the text, detail or
 * read-more areas stores the entry through SharedPreferenceManager and opens the shared pop-up
 * dialog. The listen button toggles text-to-speech through TTSManager, using the static
 * FeedFragment.ARTICLE_BEING_SPOKEN to track the speaking position, and also opens the pop-up. The
 * bookmark button flips the flag locally, calls the hosting BaseActivity and notifies the
 * listener.
 */
package com.tordero.iasprep.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.CurrentAffairDialogFragmentPopUp;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import pl.droidsonroids.gif.GifImageView;

/**
 * Holds the views of one current-affairs card and reacts to taps on it. The item view's context
 * must be a BaseActivity, because the handlers cast it to one to reach the fragment manager, the
 * bookmark calls and the premium message.
 */
public class CurrentAffairsViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = CurrentAffairsViewHolder.class.getSimpleName();

    public View popupLayout;

    LinearLayout feedCurrentAffair;
    RelativeLayout readMoreLayout;
    LinearLayout currentAffairTextLayout;

    RelativeLayout hearMoreLayout;
    LinearLayout currentAffairDetailLayout;
    RelativeLayout currentAffairBookmarkLayout;
    ImageView imgCurrentAffair;
    HeaderTextView txtCurrentAffairHeader;
    CustomTextView txtCurrentAffairSubHeader;
    CustomTextView txtCurrentAffairText;
    CustomTextView txtReadMoreCurrentAffairFeed;
    ImageView imgHearMoreCurrentAffair;
    GifImageView imgHearMoreCurrentAffairPlaying;
    CustomTextView txtHearMoreCurrentAffairFeed;
    ImageView imgBookmarkCurrentAffair;
    CustomTextView txtBookmarkCurrentAffair;
    /**
     * Context of the item view, used for Glide, preferences, toasts and the BaseActivity casts,
     * while languageContext supplies the localized label strings.
     */
    Context context;
    /**
     * Stays null until bindData parses an item, and is replaced on every bind as the holder is
     * recycled.
     */
    CurrentAffairFeed currentAffairFeed;
    /**
     * A new pop-up is created on each open, so this always refers to the most recently created
     * dialog.
     */
    CurrentAffairDialogFragmentPopUp caPopUp;
    OnBookmarkChangedListener onBookmarkChangedListener;
    CustomTextView txtCurrentAffairDate;
    CustomTextView txtTagCurrentAffairs;
    RelativeLayout premiumLayout;
    Context languageContext;


    /**
     * Views are looked up once here, and the handlers built here read the fields that bindData
     * fills in later.
     */
    public CurrentAffairsViewHolder(View itemView, final OnBookmarkChangedListener onBookmarkChangedListener,Context languageContext) {
        super(itemView);
        context = itemView.getContext();
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.languageContext = languageContext;

        feedCurrentAffair = itemView.findViewById(R.id.feedCurrentAffair);
        readMoreLayout = itemView.findViewById(R.id.readMoreLayout);
        currentAffairTextLayout = itemView.findViewById(R.id.currentAffairTextLayout);
        currentAffairDetailLayout = itemView.findViewById(R.id.currentAffairDetailLayout);
        imgCurrentAffair = itemView.findViewById(R.id.imgCurrentAffair);
        txtCurrentAffairHeader = itemView.findViewById(R.id.txtCurrentAffairHeader);
        txtCurrentAffairSubHeader = itemView.findViewById(R.id.txtCurrentAffairSubHeader);
        txtCurrentAffairDate = itemView.findViewById(R.id.txtCurrentAffairDate);
        txtTagCurrentAffairs = itemView.findViewById(R.id.txtTagCurrentAffairs);
        txtCurrentAffairText = itemView.findViewById(R.id.txtCurrentAffairText);
        txtReadMoreCurrentAffairFeed = itemView.findViewById(R.id.txtReadMoreCurrentAffairFeed);
        imgHearMoreCurrentAffair = itemView.findViewById(R.id.imgHearMoreCurrentAffair);
        hearMoreLayout = itemView.findViewById(R.id.hearMoreLayout);
        imgHearMoreCurrentAffairPlaying = itemView.findViewById(R.id.imgHearMoreCurrentAffairPlaying);
        txtHearMoreCurrentAffairFeed = itemView.findViewById(R.id.txtHearMoreCurrentAffairFeed);
        currentAffairBookmarkLayout = itemView.findViewById(R.id.currentAffairBookmarkLayout);
        imgBookmarkCurrentAffair = itemView.findViewById(R.id.imgBookmarkCurrentAffair);
        txtBookmarkCurrentAffair = itemView.findViewById(R.id.txtBookmarkCurrentAffair);
        premiumLayout = itemView.findViewById(R.id.premiumLayout);

        // One listener is shared by the detail, text and read-more areas, so tapping any of them
        // opens the same dialog.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a pop-up reports itself open, taps are ignored, so a second dialog is not
                // stacked on the first.
                if (!CurrentAffairDialogFragmentPopUp.isOpen) {
                    caPopUp = new CurrentAffairDialogFragmentPopUp();
                    // The entry is stored in preferences before the dialog is shown.
                    SharedPreferenceManager.getInstance(context).saveCurrentAffairPopUp(currentAffairFeed);
                    try {
                        FragmentTransaction ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                        // Any fragment already tagged "dialog" is removed in the same transaction,
                        // so at most one such dialog is attached.
                        Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        // Adding the transaction to the back stack lets the back button undo the
                        // show.
                        ft.addToBackStack(null);
                        caPopUp.show(ft, "dialog");

                        // The pop-up receives this card's adapter position, the listener and
                        // languageContext only after show has been called.
                        caPopUp.popUpObjectCreate(getAdapterPosition(), context, onBookmarkChangedListener,languageContext);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while opening CA Pop up - " + e.getMessage());
                    }

                }
            }
        };
        currentAffairDetailLayout.setOnClickListener(onClickListener);
        readMoreLayout.setOnClickListener(onClickListener);
        currentAffairTextLayout.setOnClickListener(onClickListener);

        // Acts as a play/stop toggle: a tap always stops current speech, then either starts this
        // card or stays silent if this card was the one speaking.
        hearMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CurrentAffairDialogFragmentPopUp.isOpen) {
                    Boolean shouldSpeak = true;
                    // Devices below API 21 only get a toast, and nothing is spoken.
                    if (Build.VERSION.SDK_INT >= 21) {
                        TTSManager.getInstance().stopIfSpeaking();
                        try {
                            // FeedFragment.ARTICLE_BEING_SPOKEN is shared by all cards, with -1
                            // meaning nothing is being read. Tapping the card that is already
                            // speaking clears it and skips speaking, so the stop call above acts
                            // as "stop".
                            if (getAdapterPosition() == FeedFragment.ARTICLE_BEING_SPOKEN) {
                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                shouldSpeak = false;
                            }
                            if (shouldSpeak) {
                                // The spoken text is headline, subheading and highlights joined by
                                // newlines. The important-info block is appended with its
                                // localized label only when it is non-null and non-empty.
                                String textForSpeech = currentAffairFeed.getHeadline() + "\n" +
                                        currentAffairFeed.getSubHeading() + "\n" +
                                        currentAffairFeed.getNewsHighlights();
                                if (currentAffairFeed.getImportantInfo() != null && !currentAffairFeed.getImportantInfo().equals(""))
                                    textForSpeech = textForSpeech + "\n"+
                                            languageContext.getResources().getString(R.string.important_info) + "\n"+
                                            currentAffairFeed.getImportantInfo();
                                // Html.fromHtml removes markup so tags are not read aloud, and
                                // String.valueOf turns the resulting Spanned into plain text.
                                final String finalTextForSpeech = String.valueOf(Html.fromHtml(textForSpeech));
                                // The position is recorded before speech starts, so a second tap
                                // on this card is recognised as a stop request.
                                FeedFragment.ARTICLE_BEING_SPOKEN = getAdapterPosition();

                                caPopUp = new CurrentAffairDialogFragmentPopUp();

                                // Long texts are split into chunks by the pop-up before speaking
                                if (finalTextForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
                                    caPopUp.breakTextAndSpeak(finalTextForSpeech, 0);
                                } else {
                                    // Speech starts before the listener is attached. The listener
                                    // resets the pop-up's listen controls when the utterance ends.
                                    TTSManager.getInstance().speak(context, finalTextForSpeech);
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String s) {

                                        }

                                        @Override
                                        public void onDone(String s) {
                                            if (((BaseActivity) context) != null) {
                                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Uses the holder's caPopUp field as it is when
                                                        // speech ends, restoring the listen label and icon
                                                        // and clearing the speaking position.
                                                        caPopUp.txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
                                                        caPopUp.imgHearMoreCurrentAffair.setVisibility(View.VISIBLE);
                                                        caPopUp.imgHearMoreCurrentAffairPlaying.setVisibility(View.GONE);
                                                        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                                    }
                                                });

                                            }
                                        }

                                        // Belongs to this one listener instance, so each new
                                        // utterance gets its own single retry.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String s) {
                                            // An error sets the flag and speaks the whole text
                                            // again once; a further error ends the reading.
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, finalTextForSpeech);
                                            } else {
                                                onDone(s);
                                            }
                                        }
                                    });
                                }

                                // The dialog is opened the same way as the read handler, after
                                // speech has already been started.
                                SharedPreferenceManager.getInstance(context).saveCurrentAffairPopUp(currentAffairFeed);
                                FragmentTransaction ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                                Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                                if (prev != null) {
                                    ft.remove(prev);
                                }
                                ft.addToBackStack(null);
                                caPopUp.show(ft, "dialog");

                                caPopUp.popUpObjectCreate(getAdapterPosition(), context, onBookmarkChangedListener,languageContext);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG,"Unexpected error...");
                            Toast.makeText(context, "Unexpected Error Occured while playing.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "This feature is not supported on this phone.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Toggles the bookmark. A null flag counts as not bookmarked, so the first tap on such an
        // entry adds a bookmark.
        currentAffairBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (currentAffairFeed != null) {
                        // Example: with the flag true, the label returns to "bookmark", the
                        // activity removes the id with type "CF", the flag becomes false and
                        // onUnBookmarked gets this position. The else branch mirrors this with add
                        // and onBookmarked.
                        if (currentAffairFeed.getIsBookmarked() != null && currentAffairFeed.getIsBookmarked()) {
                            txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmark));
                            imgBookmarkCurrentAffair.setImageResource(R.drawable.bookmark);
                            ((BaseActivity) context).removeBookmark(currentAffairFeed.getId(), "CF");
                            currentAffairFeed.setIsBookmarked(false);
                            // The listener is told the adapter position, not the entry id.
                            onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                        } else {
                            txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmarked));
                            // The filled icon comes from Helper and depends on the current mode,
                            // unlike the single drawable used for the empty state.
                            imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            ((BaseActivity) context).addBookmark(currentAffairFeed.getId(), "CF");
                            currentAffairFeed.setIsBookmarked(true);
                            onBookmarkChangedListener.onBookmarked(getAdapterPosition());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unexpected error - " + e.getMessage());
                }

            }
        });

        // This handler has no try block, so a host that is not a BaseActivity would throw here.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });
    }

    /**
     * Fills the card from a feed item whose payload is a JSON string for CurrentAffairFeed. A new
     * ObjectMapper is built on every call.
     */
    public void bindData(ItemFeed feed) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            currentAffairFeed = mapper.readValue(feed.getFeedItemString(), CurrentAffairFeed.class);
            // The card is made visible again because an earlier failed bind of this recycled
            // holder may have hidden it.
            feedCurrentAffair.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(currentAffairFeed.getIconUrl())
                    .placeholder(R.drawable.vajiram_logo_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgCurrentAffair);
            // The full image is fetched without a target and stored with the ALL disk strategy, so
            // a later load of the same URL can be served from cache.
            Glide.with(context)
                    .load(currentAffairFeed.getImageUrl())
                    .placeholder(R.drawable.vajiram_logo_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .preload();
            txtCurrentAffairHeader.setText(currentAffairFeed.getHeadline());
            txtCurrentAffairHeader.setTypeface(txtCurrentAffairHeader.getTypeface(), Typeface.BOLD);
            txtCurrentAffairSubHeader.setText(currentAffairFeed.getSubHeading());
            txtCurrentAffairDate.setText(currentAffairFeed.getDate());
            txtTagCurrentAffairs.setText(currentAffairFeed.getSectionName());
            // From API N on, the flags overload is used with 0. Both branches pass a
            // PicassoImageGetter so img tags in the highlights load into this text view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                txtCurrentAffairText.setText(Html.fromHtml(currentAffairFeed.getNewsHighlights(), 0, new PicassoImageGetter(context, txtCurrentAffairText), null));
            else
                txtCurrentAffairText.setText(Html.fromHtml(currentAffairFeed.getNewsHighlights(), new PicassoImageGetter(context, txtCurrentAffairText), null));
            // LinkMovementMethod makes links in the rendered highlights respond to taps.
            txtCurrentAffairText.setMovementMethod(LinkMovementMethod.getInstance());
            txtCurrentAffairHeader.setText(currentAffairFeed.getHeadline());
            // Labels are reset on every bind because holders are reused for other entries with
            // different state.
            txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmark));
            txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
            txtReadMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.read));
            // Overrides the default bookmark label just set above. A null flag is shown as not
            // bookmarked.
            if (currentAffairFeed.getIsBookmarked() != null && currentAffairFeed.getIsBookmarked()) {
                txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmarked));
                imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmark));
                imgBookmarkCurrentAffair.setImageResource(R.drawable.bookmark);
            }
            Boolean isPremium = false;
            // An entry is premium only when isSharedPublicly is explicitly false, while null
            // counts as public. Example: false with an internal student shows the banner, but null
            // or true hides it.
            if (currentAffairFeed.getIsSharedPublicly() != null && !currentAffairFeed.getIsSharedPublicly()) {
                isPremium = true;
            }
            // The banner needs both conditions, so an entry that is not internal never shows it
            // even when premium.
            Boolean isInternal = SharedPreferenceManager.getInstance(context).isInternalStudent();
            if (isPremium && isInternal) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"Error while populating Current Affairs feed item - "+feed.getFeedItemString());
            feedCurrentAffair.setVisibility(View.GONE);
        }
    }
}
