/*
 * Shows one mentor-article card inside a feed list and handles its four tap actions. bindData
 * parses the item's JSON into a MentorArticlesFeed, fills the headline, date, section, file list,
 * HTML highlights, bookmark state and premium banner, and keeps the parsed article in articleFeed
 * for later taps. The click listeners set up in the constructor read that field: the detail, read
 * and listen areas open a shared MentorArticleDialogFragmentPopUp, the listen area also starts or
 * stops text-to-speech, and the bookmark area flips the bookmark state. Speaking state is shared
 * with other cards through the static FeedFragment.ARTICLE_BEING_SPOKEN, which holds the position
 * being spoken or -1.
 */
package com.tordero.iasprep.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.FeedMentorArticleFileAdapter;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.fragment.MentorArticleDialogFragmentPopUp;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * Binds a single mentor-article feed row; the itemView's context must be a BaseActivity, because
 * every click handler casts it to one to reach the fragment manager, bookmark calls and premium
 * message.
 */
public class ImportantMentorArticleViewHolder extends RecyclerView.ViewHolder {
    LinearLayout feedImportantArticle, importantArticleDetailLayout, importantArticleTextLayout;
    RelativeLayout readMoreLayout, hearMoreLayout, importantArticleBookmarkLayout, premiumLayout;
    CustomTextView txtImportantArticleHeader,txtImportantArticleDate,txtTagImportantArticle,txtImportantArticleText,txtReadMoreImportantArticleFeed,txtHearMoreImportantArticleFeed,txtBookmarkImportantArticle;
    ImageView imgHearMoreImportantArticle;
    GifImageView imgHearMoreImportantArticlePlaying;
    ImageView imgBookmarkImportantArticle;
    RecyclerView rvArticlesFile;

    private static final String TAG = ImportantMentorArticleViewHolder.class.getSimpleName();

    Context context;
    /**
     * Separate context used only to load localized strings such as the read, listen and bookmark
     * labels, so the labels follow the chosen language rather than the view's own context.
     */
    Context languageContext;
    /**
     * Set by bindData on each successful parse and read by all the click handlers, so a tap always
     * acts on the most recently bound article; it stays null until the first successful bind.
     */
    MentorArticlesFeed articleFeed;
    FeedFragment feedFragment;
    /**
     * Created lazily on the first tap and then reused for every later tap on this holder, so its
     * speech helpers and views outlive a single dialog showing.
     */
    MentorArticleDialogFragmentPopUp atPopUp;
    OnBookmarkChangedListener onBookmarkChangedListener;

    public ImportantMentorArticleViewHolder(View itemView,FeedFragment feedFragment, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        super(itemView);

        this.context = itemView.getContext();
        this.feedFragment = feedFragment;
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.languageContext = languageContext;

        feedImportantArticle = itemView.findViewById(R.id.feedImportantArticle);
        importantArticleDetailLayout = itemView.findViewById(R.id.importantArticleDetailLayout);
        readMoreLayout = itemView.findViewById(R.id.readMoreLayout);
        importantArticleTextLayout = itemView.findViewById(R.id.importantArticleTextLayout);
        txtImportantArticleHeader = itemView.findViewById(R.id.txtImportantArticleHeader);
        txtImportantArticleDate = itemView.findViewById(R.id.txtImportantArticleDate);
        txtTagImportantArticle = itemView.findViewById(R.id.txtTagImportantArticle);
        txtImportantArticleText = itemView.findViewById(R.id.txtImportantArticleText);
        txtReadMoreImportantArticleFeed = itemView.findViewById(R.id.txtReadMoreImportantArticleFeed);

        hearMoreLayout = itemView.findViewById(R.id.hearMoreLayout);
        imgHearMoreImportantArticle = itemView.findViewById(R.id.imgHearMoreImportantArticle);
        imgHearMoreImportantArticlePlaying = itemView.findViewById(R.id.imgHearMoreImportantArticlePlaying);
        txtHearMoreImportantArticleFeed = itemView.findViewById(R.id.txtHearMoreImportantArticleFeed);

        importantArticleBookmarkLayout = itemView.findViewById(R.id.importantArticleBookmarkLayout);
        imgBookmarkImportantArticle = itemView.findViewById(R.id.imgBookmarkImportantArticle);
        txtBookmarkImportantArticle = itemView.findViewById(R.id.txtBookmarkImportantArticle);

        premiumLayout = itemView.findViewById(R.id.premiumLayout);
        rvArticlesFile = itemView.findViewById(R.id.rvArticlesFile);

        //This ONClick will help to redirect to PopUp
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static isOpen flag keeps a second popup from being stacked while one is
                // already showing.
                if(!MentorArticleDialogFragmentPopUp.isOpen) {
                    if (atPopUp == null) {
                        atPopUp = new MentorArticleDialogFragmentPopUp();
                    }

                    // The bound article is written to preferences before the popup is configured
                    // and shown.
                    SharedPreferenceManager.getInstance(context).saveMentorArticlePopUp(articleFeed);
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the holder is
                    // no longer bound, and that value is passed on unchanged.
                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(),context, feedFragment,onBookmarkChangedListener, languageContext);
                    FragmentTransaction ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    // Any fragment already tagged "dialog" is removed in the same transaction, and
                    // the transaction is put on the back stack so that the back button undoes the
                    // show.
                    Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    atPopUp.show(ft, "dialog");
                }
            }
        };

        importantArticleDetailLayout.setOnClickListener(onClickListener);
        readMoreLayout.setOnClickListener(onClickListener);
        importantArticleTextLayout.setOnClickListener(onClickListener);

        //Hear More functionality layout
        hearMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listen tap opens the same popup as the read tap, then handles speech on top
                // of that.
                if (!MentorArticleDialogFragmentPopUp.isOpen) {
                    if (atPopUp == null) {
                        atPopUp = new MentorArticleDialogFragmentPopUp();
                    }

                    SharedPreferenceManager.getInstance(context).saveMentorArticlePopUp(articleFeed);
                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(),context, feedFragment, onBookmarkChangedListener, languageContext);
                    FragmentTransaction ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    atPopUp.show(ft, "dialog");

                    //check if action is valid  i.e Api is supported currently by the android device
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Boolean enableSpeech = true;

                        //First stop speech engine if audio is already playing
                        TTSManager.getInstance().stopIfSpeaking();

                        try {


                            /*
                            Checking if current article is being spoken. This condition Should Hit only when the user taps the hear more when the
                            same article is being spoken. Hence the audio is stopped on TTS.STOP method call and same article in which the
                            hear more is being called should not be speaks out.*/

                            if (FeedFragment.ARTICLE_BEING_SPOKEN == getAdapterPosition()) {
                                enableSpeech = false;
                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }

                            if (enableSpeech) {
                                // The spoken text is the headline plus a newline plus the
                                // highlights, passed through Html.fromHtml to drop markup before
                                // it is turned into a plain string.
                                String textToSpeak = String.valueOf(Html.fromHtml(articleFeed.getHeadline() + "\n" + articleFeed.getMentorArticleHighlights()));

                                // The position is recorded before speaking starts, so a second tap
                                // on this card is seen as a stop request.
                                FeedFragment.ARTICLE_BEING_SPOKEN = getAdapterPosition();
                                // Text longer than TTSManager.TEXTBREAKLIMIT is handed to the
                                // popup, which splits it and speaks the pieces starting from index
                                // 0. Shorter text is spoken directly, with a listener that resets
                                // the popup's listen controls when the speech finishes.
                                if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
                                    atPopUp.breakTextAndSpeak(textToSpeak, 0);
                                } else {
                                    TTSManager.getInstance().speak(context, textToSpeak);
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String s) {

                                        }

                                        @Override
                                        public void onDone(String s) {

                                            // Progress callbacks may arrive off the main thread,
                                            // so the view updates are posted to the activity's UI
                                            // thread.
                                            if (((BaseActivity) context) != null) {
                                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The reset touches the popup's listen label and
                                                        // icons, not this card's, and it clears the shared
                                                        // marker so the next tap starts speech again.
                                                        atPopUp.txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                                        atPopUp.imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                        atPopUp.imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                                    }
                                                });
                                            }
                                        }

                                        // This flag belongs to this one listener instance, so each
                                        // short utterance gets at most one retry.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String s) {
                                            //Record the TTS error and retry speaking the text
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, textToSpeak);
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
                        Log.e(TAG, "Unsupported");
                    }
                }
            }
        });

        //This ONClick will help to BookMark the article
        importantArticleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The current bookmark state is read from the label text, so the label must
                    // exactly match the localized "bookmarked" string from languageContext for an
                    // unbookmark to happen.
                    if (txtBookmarkImportantArticle.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                        txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                        imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
                        ((BaseActivity) context).removeBookmark(articleFeed.getId(),"MAR");
                        articleFeed.setIsBookmarked(false);
                        onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                    } else {
                        txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                        imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        ((BaseActivity) context).addBookmark(articleFeed.getId(),"MAR");
                        articleFeed.setIsBookmarked(true);
                        onBookmarkChangedListener.onBookmarked(getAdapterPosition());
                    }
                } catch (Exception e) {
                    // Any failure here, such as articleFeed still being null before a successful
                    // bind, is logged and the tap is ignored. Label changes made before the
                    // failure stay on screen.
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });

        //Shows the premium message
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            // The premium overlay intercepts taps and hands them to the activity's premium
            // message.
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });
    }

    /**
     * adapterPosition is only forwarded to the file-list adapter; the click handlers use
     * getAdapterPosition at tap time instead.
     */
    public void bindData(ItemFeed itemFeed, int adapterPosition) {
        //Based on the Feed we render the Views
        try {
            // The feed item carries its payload as a JSON string. A parse failure, or any later
            // error while binding, falls into the catch below and hides the whole card.
            ObjectMapper mapper = new ObjectMapper();
            articleFeed = mapper.readValue(itemFeed.getFeedItemString(), MentorArticlesFeed.class);
            feedImportantArticle.setVisibility(View.VISIBLE);

            txtImportantArticleHeader.setText(articleFeed.getHeadline());
            // Passing the current typeface keeps the font family and only adds bold.
            txtImportantArticleHeader.setTypeface(txtImportantArticleHeader.getTypeface(), Typeface.BOLD);
            txtImportantArticleDate.setText(articleFeed.getDate());
            txtTagImportantArticle.setText(articleFeed.getSectionName());

            // The cast requires getFileList to return an ArrayList; any other list type throws,
            // and the card is hidden.
            ArrayList<MentorArticleFileList> mentorArticleFileLists = (ArrayList<MentorArticleFileList>) articleFeed.getFileList();

            // A new adapter and layout manager are created on each bind, so a recycled holder
            // never shows the previous article's files.
            FeedMentorArticleFileAdapter feedMentorArticleFileAdapter = new FeedMentorArticleFileAdapter(context,mentorArticleFileLists,feedFragment,adapterPosition);

            rvArticlesFile.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
            rvArticlesFile.setAdapter(feedMentorArticleFileAdapter);



            // Html Content updated for Important Article Text
            PicassoImageGetter articleTextGetter = new PicassoImageGetter(context, txtImportantArticleText);
            // The flags overload of Html.fromHtml exists only from API 24 (N); older devices use
            // the legacy two-argument form. PicassoImageGetter supplies the images for any img
            // tags in the highlights.
            Spannable articleText = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                    ? (Spannable) Html.fromHtml(articleFeed.getMentorArticleHighlights(), Html.FROM_HTML_MODE_LEGACY, articleTextGetter, null)
                    : (Spannable) Html.fromHtml(articleFeed.getMentorArticleHighlights(), articleTextGetter, null);
            txtImportantArticleText.setText(articleText);

            txtReadMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.read));

            txtHearMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.listen));

            txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));

            // A null bookmark flag counts as not bookmarked. Both branches set the label and the
            // icon, because a recycled holder may still show the previous item's state.
            if (articleFeed.getIsBookmarked() != null && articleFeed.getIsBookmarked()) {
                txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
            }

            //Checking for premium article
            Boolean isPremiumFeed = false;

            // An article counts as premium only when isSharedPublicly is explicitly false; null or
            // true leaves it non-premium.
            if (articleFeed.getIsSharedPublicly() != null && !articleFeed.getIsSharedPublicly()) {
                isPremiumFeed = true;
            }

            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

            // The premium overlay is shown only when the article is premium and the stored user is
            // an internal student; in every other case it is hidden.
            if (isPremiumFeed && isInternalStudent) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
            // The raw JSON string is logged to help trace items that fail to parse.
            Log.e(TAG, "Error while populating Important Articles feed item - " + itemFeed.getFeedItemString());
            feedImportantArticle.setVisibility(View.GONE);
        }
    }
}
