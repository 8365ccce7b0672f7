/*
 * Renders one article row in the date-items list and opens the article popup when the row is
 * tapped. bindData parses the JSON payload into the articleFeed field and fills the headline,
 * date, section, localized button labels, HTML highlights, file list, bookmark state and premium
 * overlay. Click listeners registered once in the constructor read that field at tap time. Four of
 * them save the article to preferences and show a shared ArticleDateDialogFragmentPopUp under the
 * tag "dialog". The listen one also starts or stops text-to-speech, using the static
 * FeedFragment.ARTICLE_BEING_SPOKEN to track which position is speaking. The bookmark listener
 * toggles the state by comparing the label text and reports through OnBookmarkChangedListener, and
 * every listener that reads articleFeed needs bindData to have run first.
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
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.DateArticleFileAdapter;
import com.tordero.iasprep.fragment.ArticleDateDialogFragmentPopUp;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.model.feed.ArticleFeed;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ArticleDateViewHolder extends RecyclerView.ViewHolder {

    LinearLayout feedImportantArticle;
    LinearLayout importantArticleDetailLayout;
    RelativeLayout readMoreLayout;
    LinearLayout importantArticleTextLayout;
    CustomTextView txtImportantArticleHeader;
    CustomTextView txtImportantArticleDate;
    CustomTextView txtTagImportantArticle;
    CustomTextView txtImportantArticleText;
    CustomTextView txtReadMoreImportantArticleFeed;
    RelativeLayout hearMoreLayout;
    ImageView imgHearMoreImportantArticle;
    GifImageView imgHearMoreImportantArticlePlaying;
    CustomTextView txtHearMoreImportantArticleFeed;
    RelativeLayout importantArticleBookmarkLayout;
    ImageView imgBookmarkImportantArticle;
    CustomTextView txtBookmarkImportantArticle;
    RelativeLayout premiumLayout;
    RecyclerView rvArticlesFile;

    /**
     * Created on the first tap and reused for later taps on this holder; speech-completion
     * callbacks also update its listen button.
     */
    ArticleDateDialogFragmentPopUp atPopUp;
    DateItemsActivity dateItemsActivity;
    /**
     * The field initializer runs right after super(itemView), so itemView is already set. The
     * listeners cast this context to BaseActivity, so the row must be inflated with a context that
     * is such an activity.
     */
    Context context = itemView.getContext();
    private static final String TAG = ArticleDateViewHolder.class.getSimpleName();
    /**
     * Listeners read this at tap time, so they act on whatever article the holder last bound.
     */
    ArticleFeed articleFeed;
    /**
     * Resources from this context supply the localized read, listen, bookmark and bookmarked
     * labels.
     */
    Context languageContext;
    OnBookmarkChangedListener onBookmarkChangedListener;


    /**
     * Listeners are attached once here and hold no per-row data; each tap reads articleFeed and
     * getAdapterPosition at that moment.
     */
    public ArticleDateViewHolder(View itemView, DateItemsActivity dateFragment, OnBookmarkChangedListener onBookmarkChanged, Context languageContext) {
        super(itemView);
        this.dateItemsActivity = dateFragment;
        this.onBookmarkChangedListener = onBookmarkChanged;
        this.languageContext = languageContext;

        feedImportantArticle = (LinearLayout) itemView.findViewById(R.id.feedImportantArticle);
        importantArticleDetailLayout = (LinearLayout) itemView.findViewById(R.id.importantArticleDetailLayout);
        readMoreLayout = (RelativeLayout) itemView.findViewById(R.id.readMoreLayout);
        importantArticleTextLayout = (LinearLayout) itemView.findViewById(R.id.importantArticleTextLayout);
        txtImportantArticleHeader = (CustomTextView) itemView.findViewById(R.id.txtImportantArticleHeader);
        txtImportantArticleDate = (CustomTextView) itemView.findViewById(R.id.txtImportantArticleDate);
        txtTagImportantArticle = (CustomTextView) itemView.findViewById(R.id.txtTagImportantArticle);
        txtImportantArticleText = (CustomTextView) itemView.findViewById(R.id.txtImportantArticleText);
        txtReadMoreImportantArticleFeed = (CustomTextView) itemView.findViewById(R.id.txtReadMoreImportantArticleFeed);
        hearMoreLayout = (RelativeLayout) itemView.findViewById(R.id.hearMoreLayout);
        imgHearMoreImportantArticle = (ImageView) itemView.findViewById(R.id.imgHearMoreImportantArticle);
        imgHearMoreImportantArticlePlaying = (GifImageView) itemView.findViewById(R.id.imgHearMoreImportantArticlePlaying);
        txtHearMoreImportantArticleFeed = (CustomTextView) itemView.findViewById(R.id.txtHearMoreImportantArticleFeed);
        importantArticleBookmarkLayout = (RelativeLayout) itemView.findViewById(R.id.importantArticleBookmarkLayout);
        imgBookmarkImportantArticle = (ImageView) itemView.findViewById(R.id.imgBookmarkImportantArticle);
        txtBookmarkImportantArticle = (CustomTextView) itemView.findViewById(R.id.txtBookmarkImportantArticle);
        premiumLayout = (RelativeLayout) itemView.findViewById(R.id.premiumLayout);
        rvArticlesFile = (RecyclerView) itemView.findViewById(R.id.rvArticlesFile);

        importantArticleDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps are ignored while the static ArticleDateDialogFragmentPopUp.isOpen flag is
                // set.
                if (!ArticleDateDialogFragmentPopUp.isOpen) {
                    if(atPopUp == null){
                        atPopUp = new ArticleDateDialogFragmentPopUp();
                    }

                    // The article is stored in preferences before the popup is prepared and shown.
                    SharedPreferenceManager.getInstance(context).saveArticlePopUp(articleFeed);
                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(), context, dateItemsActivity, onBookmarkChangedListener, languageContext);
                    FragmentTransaction transaction = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    // A fragment already tagged "dialog" is removed in the same transaction. The
                    // transaction goes on the back stack, so Back undoes it and dismisses the
                    // popup.
                    Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        transaction.remove(prev);
                    }
                    transaction.addToBackStack(null);
                    atPopUp.show(transaction, "dialog");
                }
            }
        });

        // Same popup flow as the detail layout.
        readMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!ArticleDateDialogFragmentPopUp.isOpen) {
                    if(atPopUp == null){
                        atPopUp = new ArticleDateDialogFragmentPopUp();
                    }

                    SharedPreferenceManager.getInstance(context).saveArticlePopUp(articleFeed);
                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(), context, dateItemsActivity, onBookmarkChangedListener, languageContext);
                    FragmentTransaction transaction = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        transaction.remove(prev);
                    }
                    transaction.addToBackStack(null);
                    atPopUp.show(transaction, "dialog");
                }
            }
        });

        // Same popup flow as the detail layout.
        importantArticleTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!ArticleDateDialogFragmentPopUp.isOpen) {
                    if(atPopUp == null){
                        atPopUp = new ArticleDateDialogFragmentPopUp();
                    }

                    SharedPreferenceManager.getInstance(context).saveArticlePopUp(articleFeed);
                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(), context, dateItemsActivity, onBookmarkChangedListener, languageContext);
                    FragmentTransaction transaction = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        transaction.remove(prev);
                    }
                    transaction.addToBackStack(null);
                    atPopUp.show(transaction, "dialog");
                }
            }
        });

        // Shows the popup like the other taps, then starts or stops reading the article aloud.
        hearMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!ArticleDateDialogFragmentPopUp.isOpen) {
                    if (atPopUp == null) {
                        atPopUp = new ArticleDateDialogFragmentPopUp();
                    }

                    SharedPreferenceManager.getInstance(context).saveArticlePopUp(articleFeed);
                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(), context, dateItemsActivity, onBookmarkChangedListener, languageContext);
                    FragmentTransaction transaction = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        transaction.remove(prev);
                    }
                    transaction.addToBackStack(null);
                    atPopUp.show(transaction, "dialog");


                    // Cleared when this row is the one already speaking, so a second tap only
                    // stops the speech and resets the marker to -1 without starting it again.
                    Boolean continueAction = true;
                    // Speech runs only on Lollipop (API 21) and later; older devices still get the
                    // popup, and the failure is only logged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // Any current speech is stopped before the choice, so a tap always ends
                        // whatever was being read.
                        TTSManager.getInstance().stopIfSpeaking();
                        try {

                            if (FeedFragment.ARTICLE_BEING_SPOKEN == getAdapterPosition()) {
                                continueAction = false;
                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }

                            if (continueAction) {
                                // Html.fromHtml reduces the headline and highlights, joined by a
                                // newline, to plain text for the speech engine.
                                final String textForSpeech = String.valueOf(Html.fromHtml(articleFeed.getHeadline() + "\n" + articleFeed.getArticleHighlights()));
                                // The marker is set before speaking, so a later tap on this row
                                // sees it and acts as a stop.
                                FeedFragment.ARTICLE_BEING_SPOKEN = getAdapterPosition();

                                // Text longer than TTSManager.TEXTBREAKLIMIT is passed to the
                                // popup's breakTextAndSpeak starting at offset 0; shorter text is
                                // spoken directly and gets the listener below.
                                if (textForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
                                    atPopUp.breakTextAndSpeak(textForSpeech, 0);
                                } else {
                                    TTSManager.getInstance().speak(context, textForSpeech);

                                    // The listener is set on the shared TTSManager instance after
                                    // speak is called, and it replaces whatever listener an
                                    // earlier tap installed.
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String utteranceId) {
                                            // do nothing
                                        }

                                        @Override
                                        public void onDone(String utteranceId) {
                                            // UtteranceProgressListener callbacks do not arrive on
                                            // the main thread, so the view changes are posted with
                                            // runOnUiThread.
                                            if ((BaseActivity) context != null) {
                                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Restores the popup's listen label and icon and
                                                        // clears the speaking marker, so the next tap starts
                                                        // reading again.
                                                        atPopUp.txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                                        atPopUp.imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                        atPopUp.imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                                    }
                                                });
                                            }
                                        }

                                        // Belongs to this listener instance, so each tap's text
                                        // gets at most one retry.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String utteranceId) {
                                            // An error is recorded in preferences and the same
                                            // text is spoken again once. A further error ends the
                                            // reading.
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, textForSpeech);
                                            } else {
                                                // Treated like completion, so the popup's controls
                                                // and the marker are reset even though reading
                                                // failed.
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
            }
        });

        // The current state is read from the label: if it equals the localized "bookmarked"
        // string, the bookmark is removed; otherwise it is added. Label and icon change first,
        // then BaseActivity stores the change under type "AR", the model flag is updated and the
        // listener gets the adapter position. An exception is only logged, so the label may
        // already show the new state.
        importantArticleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (txtBookmarkImportantArticle.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                        txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                        imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);

                        ((BaseActivity) context).removeBookmark(articleFeed.getId(), "AR");
                        articleFeed.setIsBookmarked(false);
                        onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                    } else {
                        txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                        imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));

                        ((BaseActivity) context).addBookmark(articleFeed.getId(), "AR");
                        articleFeed.setIsBookmarked(true);
                        onBookmarkChangedListener.onBookmarked(getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }

            }
        });

        // Tapping the overlay that covers premium articles shows the activity's premium message.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });

    }

    /**
     * pos goes to the file adapter, while the click listeners use getAdapterPosition at tap time.
     */
    public void bindData(ItemFeed itemFeed, int pos) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            articleFeed = objectMapper.readValue(itemFeed.getFeedItemString(), ArticleFeed.class);
            // The row is made visible again because a failed bind hides it, and a recycled holder
            // may carry that state.
            feedImportantArticle.setVisibility(View.VISIBLE);

            txtImportantArticleHeader.setText(articleFeed.getHeadline());
            // Bold is applied on top of the view's current typeface on every bind.
            txtImportantArticleHeader.setTypeface(txtImportantArticleHeader.getTypeface(), Typeface.BOLD);
            txtImportantArticleDate.setText(articleFeed.getDate());
            txtTagImportantArticle.setText(articleFeed.getSectionName());
            txtReadMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.read));
            // This label is set again below from the bookmark flag; the bookmark click handler
            // compares against it.
            txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
            txtHearMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.listen));

            // The cast needs getFiles to return an ArrayList; any other list type throws
            // ClassCastException and the row is hidden.
            ArrayList<ArticleFile> articleFile = (ArrayList<ArticleFile>) articleFeed.getFiles();
            DateArticleFileAdapter dateArticleFileAdapter = new DateArticleFileAdapter(context, articleFile, dateItemsActivity, pos, languageContext);
            rvArticlesFile.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            rvArticlesFile.setAdapter(dateArticleFileAdapter);

            PicassoImageGetter imageGetter1 = new PicassoImageGetter(context, txtImportantArticleText);
            Spannable html;
            // API 24 and later need the mode flag, and FROM_HTML_MODE_LEGACY keeps the older
            // rendering. Both branches load images through the getter and pass no tag handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                html = (Spannable) Html.fromHtml(articleFeed.getArticleHighlights(), Html.FROM_HTML_MODE_LEGACY, imageGetter1, null);
            } else {
                html = (Spannable) Html.fromHtml(articleFeed.getArticleHighlights(), imageGetter1, null);
            }
            txtImportantArticleText.setText(html);


            // A null flag counts as not bookmarked.
            if (articleFeed.getIsBookmarked() != null && articleFeed.getIsBookmarked()) {
                txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
            }


            // An article counts as premium only when isSharedPublicly is explicitly false. The
            // overlay shows only for premium articles when preferences mark the user as an
            // internal student: shared=false with an internal student shows it, while shared=null
            // or an external user hides it.
            Boolean isPremium = false;
            if (articleFeed.getIsSharedPublicly() != null && !articleFeed.getIsSharedPublicly()) {
                isPremium = true;
            }

            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
            if (isPremium && isInternalStudent) {
                premiumLayout.setVisibility(View.VISIBLE);
            }
            else premiumLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while populating Important Articles feed item - " + itemFeed.getFeedItemString());
            // A failed bind hides the whole row rather than showing partial data.
            feedImportantArticle.setVisibility(View.GONE);
        }
    }


}
