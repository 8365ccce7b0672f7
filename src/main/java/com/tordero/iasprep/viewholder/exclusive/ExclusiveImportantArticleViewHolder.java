/*
 * Shows one important-article item of the exclusive feed inside a RecyclerView row. bindData
 * parses the item's JSON string into an ArticleFeed with Jackson and fills in the header, date,
 * section tag, attached-file list, HTML highlights, bookmark state and premium overlay. The click
 * listeners are set once in the constructor and act on whichever articleFeed the latest bindData
 * stored, so bindData must run before any click. The read and listen areas open an
 * ExclusiveArticleDialogFragmentPopUp, and the listen area also starts or stops text-to-speech,
 * which is tracked through the static ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN. The bookmark
 * area toggles the bookmark through the activity and reports the change to the listener.
 */
package com.tordero.iasprep.viewholder.exclusive;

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
import com.tordero.iasprep.adapter.feed.ExclusiveFeedArticleFileAdapter;
import com.tordero.iasprep.fragment.ArticleDialogFragmentPopUp;
import com.tordero.iasprep.fragment.ExclusiveArticleDialogFragmentPopUp;
import com.tordero.iasprep.fragment.ExclusiveFeedFragment;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.model.feed.ArticleFeed;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ExclusiveImportantArticleViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = ExclusiveImportantArticleViewHolder.class.getSimpleName();
    /**
     * context is the row view's own context, which the click handlers cast to BaseActivity;
     * languageContext is used only to look up localized strings such as listen, bookmark and
     * bookmarked.
     */
    Context context,languageContext;

    /**
     * Replaced on every bindData call and read by all click handlers; it stays null until the
     * first successful parse.
     */
    ArticleFeed articleFeed;
    ExclusiveFeedFragment feedFragment;
    /**
     * Created lazily on the first click and then reused for later clicks on this holder, even
     * after the holder is rebound to another article.
     */
    ExclusiveArticleDialogFragmentPopUp atPopUp;

    OnBookmarkChangedListener onBookmarkChangedListener;



    LinearLayout feedImportantArticle,importantArticleDetailLayout,importantArticleTextLayout;
    RelativeLayout readMoreLayout;

    CustomTextView txtImportantArticleHeader,txtImportantArticleDate,txtTagImportantArticle,txtImportantArticleText,txtReadMoreImportantArticleFeed,txtHearMoreImportantArticleFeed;
    ImageView imgHearMoreImportantArticle;
    GifImageView imgHearMoreImportantArticlePlaying;
    RelativeLayout hearMoreLayout;

    RelativeLayout importantArticleBookmarkLayout, premiumLayout;

    CustomTextView txtBookmarkImportantArticle;
    ImageView imgBookmarkImportantArticle;

    RecyclerView rvArticlesFile;


    public ExclusiveImportantArticleViewHolder(View itemView, ExclusiveFeedFragment feedFragment, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        super(itemView);

        context = itemView.getContext();
        this.feedFragment = feedFragment;
        this.onBookmarkChangedListener = onBookmarkChangedListener;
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

        // One shared listener, so tapping the detail area, the read-more area or the text area all
        // open the same popup.
        View.OnClickListener listener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while the static isOpen flag reports that a popup is already
                // showing, which stops double taps from stacking dialogs.
                if(!ArticleDialogFragmentPopUp.isOpen){
                    if (atPopUp == null)
                        atPopUp = new ExclusiveArticleDialogFragmentPopUp();
                    // The article is handed to SharedPreferenceManager before the popup is set up
                    // and shown, so whatever the popup loads from there is the current row's
                    // article.
                    SharedPreferenceManager.getInstance(context).saveArticlePopUp(articleFeed);

          // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is being removed
          // or rebound at the moment of the click.
          atPopUp.popupLayoutObjectCreate(getAdapterPosition(), context, feedFragment,onBookmarkChangedListener,languageContext);

                    // Any fragment already tagged "dialog" is removed in the same transaction that
                    // shows the new one, so only one is left; addToBackStack lets the back button
                    // dismiss it.
                    FragmentTransaction ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    atPopUp.show(ft,"dialog");
                }
            }
        };

        importantArticleDetailLayout.setOnClickListener(listener);
        readMoreLayout.setOnClickListener(listener);
        importantArticleTextLayout.setOnClickListener(listener);

        hearMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ArticleDialogFragmentPopUp.isOpen){
                    if (atPopUp == null)
                        atPopUp = new ExclusiveArticleDialogFragmentPopUp();
                    SharedPreferenceManager.getInstance(context).saveArticlePopUp(articleFeed);

                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(), context, feedFragment,onBookmarkChangedListener,languageContext);

                    FragmentTransaction ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    atPopUp.show(ft,"dialog");

                    // Starts as true and is cleared only when the tap targets the article that is
                    // already being spoken.
                    Boolean startSpeaking = true;

                    // Speech is attempted only on API 21 and above. Below that, only "Unsupported"
                    // is logged, but the popup has still been shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


                        // Speech is stopped before deciding, so a tap always ends the current
                        // utterance. Example: with row 3 speaking, ARTICLE_BEING_SPOKEN is 3.
                        // Tapping listen on row 3 again stops speech and sets it to -1. Tapping
                        // row 5 stops row 3 and then speaks row 5.
                        TTSManager.getInstance().stopIfSpeaking();
                        try {
                            if (ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN == getAdapterPosition()) { //Intending to stop
                                startSpeaking = false;
                                ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }

                            if (startSpeaking) {
                                // The headline and highlights are joined by a newline, and
                                // Html.fromHtml strips the markup so the engine gets plain text;
                                // its length then picks between the chunked and direct paths.
                                final String textForSpeech = String.valueOf(Html.fromHtml(articleFeed.getHeadline()+"\n" + articleFeed.getArticleHighlights()));
                                ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = getAdapterPosition();
                                final int textLength = textForSpeech.length();
                                //Text length is more than Max-Input of TTS-Engine, we need to break the text into chunks.
                                if (textLength > TTSManager.TEXTBREAKLIMIT) {
                                    // The popup splits the text starting at offset 0 and speaks it
                                    // chunk by chunk, so this direct-path listener is not
                                    // installed for long texts.
                                    atPopUp.breakTextAndSpeak(textForSpeech, 0);
                                } else {
                                    TTSManager.getInstance().speak(context, textForSpeech);
                                    // The listener is registered after speak is called and updates
                                    // the popup's listen controls, not this row's controls.
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String utteranceId) {
                                        }

                                        @Override
                                        public void onDone(String utteranceId) {
                                            if (((BaseActivity) context) != null) {
                                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        atPopUp.txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                                        atPopUp.imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                        atPopUp.imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                        ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                                                    }
                                                });
                                            }
                                        }

                                        // This flag is held per listener instance, so each
                                        // utterance from this path gets exactly one retry.
                                        private boolean retried = false;

                                        @Override
                                        public void onError (String utteranceId){
                                            //Remember in preferences that TTS failed.
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            // Try speaking the text again
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, textForSpeech);
                                            } else {
                                                // After the second failure it is treated as
                                                // finished, which restores the listen button and
                                                // clears ARTICLE_BEING_SPOKEN.
                                                onDone(utteranceId);
                                            }

                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Any exception during the TTS calls is only logged; the popup opened
                            // above stays open.
                            e.printStackTrace();
                            com.tordero.iasprep.util.Log.e(TAG, "Unexpected error - " + e.getMessage());
                        }
                    } else{
                        Log.e(TAG, "Unsupported");
                    }
                }
            }
        });

        importantArticleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The current state is read from the label text, compared against the
                    // localized bookmarked string. This works because bindData and this handler
                    // always set the label together with the icon and the articleFeed flag.
                    if (txtBookmarkImportantArticle.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                        txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                        imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
                        ((BaseActivity) context).removeBookmark(articleFeed.getId(), "AR");
                        articleFeed.setIsBookmarked(false);
                        // The listener receives this row's adapter position so the owner can
                        // update its own list for that item.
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

        // The overlay is visible only for premium items shown to internal students (see bindData),
        // so this message appears only in that case.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });



    }

    /**
     * position is passed on to the file adapter. Any exception while parsing or populating is
     * caught at the end, and the whole item is hidden instead of being shown half-filled.
     */
    public void bindData(ExclusiveItemFeed feedObject, int position) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Jackson maps the raw JSON string onto ArticleFeed. Malformed JSON or unknown
            // properties throw here and lead to the catch below.
            articleFeed = mapper.readValue(feedObject.getFeedItemString(), ArticleFeed.class);
            // A recycled holder may have been hidden by an earlier failed bind, so visibility is
            // restored on every successful parse.
            feedImportantArticle.setVisibility(View.VISIBLE);

            txtImportantArticleHeader.setText(articleFeed.getHeadline());
            txtImportantArticleHeader.setTypeface(txtImportantArticleHeader.getTypeface(),Typeface.BOLD);
            txtImportantArticleDate.setText(articleFeed.getDate());

            txtTagImportantArticle.setText(articleFeed.getSectionName());

            List<ArticleFile> articleFileList = articleFeed.getFiles();
            // The cast requires the parsed list to be an ArrayList. Any other List type throws
            // ClassCastException, which the catch turns into a hidden item.
            ArrayList<ArticleFile> articleFiles = (ArrayList<ArticleFile>) articleFileList ;
            // A new adapter and layout manager are installed on every bind, so the nested list
            // never keeps the files of the article this holder showed before.
            ExclusiveFeedArticleFileAdapter docAdapter =  new ExclusiveFeedArticleFileAdapter(context, articleFiles, feedFragment, position);
            rvArticlesFile.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            rvArticlesFile.setAdapter(docAdapter);

            // Get html content and load to text view
            PicassoImageGetter picassoImageGetter = new PicassoImageGetter(context, txtImportantArticleText);
            Spannable html;
            // API 24 added the overload that takes flags. FROM_HTML_MODE_LEGACY keeps the same
            // block spacing as the older call in the else branch.
            if (Build.VERSION.SDK_INT >= 24) {
                html = (Spannable) Html.fromHtml(articleFeed.getArticleHighlights(), Html.FROM_HTML_MODE_LEGACY, picassoImageGetter, null);
            } else {
                html = (Spannable) Html.fromHtml(articleFeed.getArticleHighlights(), picassoImageGetter, null);
            }

            txtImportantArticleText.setText(html);

            txtReadMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.read));

            txtHearMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.listen));

            txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
            // A null isBookmarked counts as not bookmarked. This branch sets both the label and
            // the icon, which the click handler above relies on.
            if (articleFeed.getIsBookmarked() != null && articleFeed.getIsBookmarked() == true) {
                txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
            }

            // An item is premium only when isSharedPublicly is explicitly false; null counts as
            // public.
            Boolean isPremiumContent = (articleFeed.getIsSharedPublicly() != null && !articleFeed.getIsSharedPublicly()) ? true : false;
            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
            // Example: isSharedPublicly is false and the user is an internal student, so the
            // overlay is shown. If isSharedPublicly is null, or the user is not an internal
            // student, the overlay is hidden.
            if (isPremiumContent && isInternalStudent) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The raw JSON string is logged so the item that failed to parse can be identified.
            Log.e(TAG, "Error while populating Important Articles feed item - " + feedObject.getFeedItemString());
            feedImportantArticle.setVisibility(View.GONE);
        }
    }

}
