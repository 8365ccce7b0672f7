/*
 * Binds one dated mentor-article row in a RecyclerView. bindData parses the item's JSON string
 * into a MentorArticlesFeed and fills the header, date, section, HTML highlights, a nested list of
 * files, the bookmark state and a premium overlay. Tapping the body, the read area or the listen
 * area saves the current article to shared preferences and opens a
 * MentorArticleDateDialogFragmentPopUp under the tag "dialog". The listen area also drives
 * text-to-speech, and the static FeedFragment.ARTICLE_BEING_SPOKEN records which row is speaking.
 * Every click handler reads articleFeed, which only bindData sets, so a row must be bound before
 * its clicks do anything useful.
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
import com.tordero.iasprep.adapter.DateMentorArticleFileAdapter;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.fragment.MentorArticleDateDialogFragmentPopUp;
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

public class MentorArticleDateViewHolder extends RecyclerView.ViewHolder{

    private static final String TAG = MentorArticleDateViewHolder.class.getSimpleName();
    LinearLayout feedImportantArticle;
    LinearLayout importantArticleDetailLayout;
    RelativeLayout readMoreLayout;
    LinearLayout importantArticleTextLayout;
    CustomTextView txtImportantArticleHeader;
    CustomTextView txtImportantArticleDate;
    CustomTextView txtImportantArticleText;
    CustomTextView txtTagImportantArticle;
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
     * Field initializers run after super(itemView) returns, so itemView is already assigned here.
     * The click handlers cast this context to BaseActivity, so the row must be inflated inside a
     * BaseActivity.
     */
    Context context = itemView.getContext();
    /**
     * Stays null until bindData parses an item, and each later bind replaces it. The click
     * handlers always act on the most recently bound article.
     */
    MentorArticlesFeed articleFeed;
    OnBookmarkChangedListener onBookmarkChangedListener;
    /**
     * Created lazily on the first tap and then reused for every later tap on this holder,
     * including by the speech callbacks below.
     */
    MentorArticleDateDialogFragmentPopUp atPopUp;
    /**
     * All localized labels come from this context rather than from context, so the row follows the
     * chosen language.
     */
    Context languageContext;
    DateItemsActivity dateItemsActivity;

    public MentorArticleDateViewHolder(View itemView, DateItemsActivity dateItemsActivity,  OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        super(itemView);
        this.dateItemsActivity = dateItemsActivity;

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

        // One listener is shared by the detail, read and text areas, so all three open the same
        // popup.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static isOpen flag stops a second popup from stacking on top of one already
                // showing.
                if(!MentorArticleDateDialogFragmentPopUp.isOpen){
                    if(atPopUp==null) {
                        atPopUp = new MentorArticleDateDialogFragmentPopUp();
                    }
                    // The article is saved before the popup is built, because the popup receives
                    // only the position and the contexts, not the article itself.
                    SharedPreferenceManager.getInstance(context).saveMentorArticlePopUp(articleFeed);
                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(), context, dateItemsActivity, onBookmarkChangedListener, languageContext);
                    FragmentTransaction ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    // Any fragment already tagged "dialog" is removed in the same transaction.
                    // Adding the transaction to the back stack lets the back button undo it.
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

        // The listen area repeats the popup steps above and then starts or stops speech.
        hearMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!MentorArticleDateDialogFragmentPopUp.isOpen){
                    if(atPopUp==null) {
                        atPopUp = new MentorArticleDateDialogFragmentPopUp();
                    }
                    SharedPreferenceManager.getInstance(context).saveMentorArticlePopUp(articleFeed);
                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(), context, dateItemsActivity, onBookmarkChangedListener, languageContext);
                    FragmentTransaction ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    atPopUp.show(ft, "dialog");

                    Boolean flag = true;
                    // Speech runs only on API 21 and above. On older devices the popup still
                    // opens, and only a log line is written.
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Any speech in progress is stopped first, whichever row started it.
                        TTSManager.getInstance().stopIfSpeaking();
                        try {

                            // A second tap on the row that is speaking acts as a stop toggle. If
                            // row 3 is speaking and row 3 is tapped, speech stops, the marker
                            // becomes -1 and nothing new starts. If row 5 is tapped instead, row 3
                            // stops and row 5 starts.
                            if (FeedFragment.ARTICLE_BEING_SPOKEN == getAdapterPosition()) {
                                flag = false;
                                FeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }

                            if (flag) {
                                // Html.fromHtml strips the markup, so the engine is given the
                                // headline, a newline and then the highlights as plain text.
                                final String textForSpeech = String.valueOf(Html.fromHtml(articleFeed.getHeadline() + "\n" + articleFeed.getMentorArticleHighlights()));
                                // The marker is set before speaking starts, so a tap made during
                                // speech is recognised as a stop.
                                FeedFragment.ARTICLE_BEING_SPOKEN = getAdapterPosition();
                                if (textForSpeech.length() > TTSManager.TEXTBREAKLIMIT) {    //Long text is split into chunks before speaking
                                    // Splitting and speaking long text is delegated to the popup,
                                    // starting at offset 0.
                                    atPopUp.breakTextAndSpeak(textForSpeech, 0);
                                } else {
                                    TTSManager.getInstance().speak(context, textForSpeech);
                                    // This listener is set only on the short-text path. It resets
                                    // the popup's listen controls when speech ends.
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String s) {
                                        }

                                        @Override
                                        public void onDone(String s) {
                                            // Views may only change on the UI thread, so the reset
                                            // is posted to the activity.
                                            if ((BaseActivity) context != null) {
                                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The controls restored here belong to the popup,
                                                        // not to this row.
                                                        atPopUp.txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                                        atPopUp.imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                        atPopUp.imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                        FeedFragment.ARTICLE_BEING_SPOKEN = -1;   //Speaking DONE
                                                    }
                                                });
                                            }
                                        }

                                        // The flag belongs to this listener instance, so each
                                        // spoken text gets at most one retry.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String s) {
                                            // The error flag is written on every failure,
                                            // including the one that triggers the retry.
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(Boolean.TRUE);
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, textForSpeech); //Retry again
                                            } else {
                                                // A second failure is handled like a normal finish,
                                                // so the listen button and the speaking marker are
                                                // still reset.
                                                onDone(s);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // A speech failure is only logged; the popup opened above stays open.
                            e.printStackTrace();
                            Log.e(TAG, "Unexpected error - " + e.getMessage());
                        }
                    } else {
                        Log.e(TAG, "Unsupported");
                    }
                }
            }
        });

        importantArticleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The state is read from the label shown on screen, which bindData sets from
                    // the article. The label, the icon, the stored bookmark, the model and the
                    // listener are then updated together in this order.
                    if (txtBookmarkImportantArticle.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                        txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                        imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
                        ((BaseActivity) context).removeBookmark(articleFeed.getId(), "MAR");
                        articleFeed.setIsBookmarked(false);
                        onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                    } else {
                        txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                        imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        ((BaseActivity) context).addBookmark(articleFeed.getId(), "MAR");
                        articleFeed.setIsBookmarked(true);
                        onBookmarkChangedListener.onBookmarked(getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });

        // The overlay shown for premium-only articles forwards taps to the activity's premium
        // message.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)context).showPremiumMessage();
            }
        });

    }

    /**
     * The position is passed on to the nested file adapter. Any failure while binding hides the
     * whole row instead of showing partial data.
     */
    public void bindData(ItemFeed itemFeed, int position){
        try {
            // Holders are recycled, and a failed earlier bind may have hidden this row, so it is
            // made visible again first.
            feedImportantArticle.setVisibility(View.VISIBLE);
            ObjectMapper mapper = new ObjectMapper();
            articleFeed = mapper.readValue(itemFeed.getFeedItemString(), MentorArticlesFeed.class);     //Parse the Mentor Article
            txtImportantArticleHeader.setText(articleFeed.getHeadline());
            txtImportantArticleHeader.setTypeface(txtImportantArticleHeader.getTypeface(), Typeface.BOLD);
            txtImportantArticleDate.setText(articleFeed.getDate());  //Set Date
            txtTagImportantArticle.setText(articleFeed.getSectionName());
            txtReadMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.read));
            // This default label is overwritten further down once the bookmark flag is read.
            txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
            txtHearMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.listen));
            // The cast assumes the model returns an ArrayList; any other list type throws here and
            // the row is hidden.
            ArrayList<MentorArticleFileList> mafl = (ArrayList<MentorArticleFileList>)articleFeed.getFileList();

            // A new adapter and layout manager are attached on every bind, so the nested list
            // always shows this article's files.
            DateMentorArticleFileAdapter dateMentorArticleFileAdapter = new DateMentorArticleFileAdapter(context, mafl, dateItemsActivity, position, languageContext);
            rvArticlesFile.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            rvArticlesFile.setAdapter(dateMentorArticleFileAdapter);

            // The image getter lets images inside the highlights HTML load into the text view.
            PicassoImageGetter imageGetter = new PicassoImageGetter(context, txtImportantArticleText);
            Spannable html;
            // API 24 and above require an explicit parsing mode; older versions use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                html = (Spannable) Html.fromHtml(articleFeed.getMentorArticleHighlights(), Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
            } else {
                html = (Spannable) Html.fromHtml(articleFeed.getMentorArticleHighlights(), imageGetter, null);
            }
            txtImportantArticleText.setText(html);

            // A null flag is treated as not bookmarked.
            if (articleFeed.getIsBookmarked() != null && articleFeed.getIsBookmarked()) {
                txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
            }

            // Only an explicit false marks the article as premium; true or null leaves the overlay
            // hidden.
            Boolean showPremiumLayout = false;
            if(articleFeed.getIsSharedPublicly()!=null && !articleFeed.getIsSharedPublicly()){
                showPremiumLayout = true;
            }

            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
            // The overlay is shown only when both flags hold. For example, isSharedPublicly false
            // with an internal student shows it, while the same article for any other user hides
            // it.
            if(showPremiumLayout && isInternalStudent){
                premiumLayout.setVisibility(View.VISIBLE);
            }else{
                premiumLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The raw JSON is logged so the bad feed item can be identified.
            Log.e(TAG, "Error while populating Important Articles feed item - " + itemFeed.getFeedItemString());
            feedImportantArticle.setVisibility(View.GONE);
        }
    }
}
