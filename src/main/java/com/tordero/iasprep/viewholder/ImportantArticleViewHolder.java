/*
 * Binds one important-article feed item to a card in a RecyclerView. bindData parses the item's
 * JSON string into an ArticleFeed and fills the headline, date, section, highlights HTML, nested
 * file list, bookmark state and premium overlay. The constructor looks up the views once and
 * installs click handlers that read the articleFeed field set by the latest bindData call, so a
 * bind must happen before any tap. Tapping the text, detail or read area opens
 * ArticleDialogFragmentPopUp. Tapping listen opens the same dialog and starts or stops
 * text-to-speech, tracked through the static FeedFragment.ARTICLE_BEING_SPOKEN position that all
 * holders share. The bookmark tap toggles the label, icon, model flag and activity-side bookmark,
 * then notifies the listener.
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
import com.tordero.iasprep.adapter.FeedArticleFileAdapter;
import com.tordero.iasprep.fragment.ArticleDialogFragmentPopUp;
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

public class ImportantArticleViewHolder extends RecyclerView.ViewHolder  {

    private static final String TAG = ImportantArticleViewHolder.class.getSimpleName();
    /**
     * Dialog created lazily on this holder's first tap and reused afterwards; the speech callbacks
     * reach its listen views directly.
     */
    ArticleDialogFragmentPopUp atPopUp;
    FeedFragment feedFragment;
    /**
     * Context of the item view, cast to BaseActivity for fragment transactions, bookmarking and
     * the premium message, so the item view must belong to a BaseActivity.
     */
    Context context;


    LinearLayout feedImportantArticle;
    RelativeLayout readMoreLayout,hearMoreLayout,importantArticleBookmarkLayout,premiumLayout;
    LinearLayout importantArticleDetailLayout,importantArticleTextLayout;
    ImageView imgHearMoreImportantArticle,imgBookmarkImportantArticle;
    GifImageView imgHearMoreImportantArticlePlaying;
    CustomTextView txtImportantArticleHeader,txtImportantArticleDate,
            txtTagImportantArticle,txtImportantArticleText,txtReadMoreImportantArticleFeed,
            txtHearMoreImportantArticleFeed,txtBookmarkImportantArticle;
    RecyclerView rvArticlesFile;
    /**
     * The read, listen, bookmark and bookmarked labels are resolved from this context rather than
     * from context, so they follow its locale configuration.
     */
    Context languageContext ;
    /**
     * Set only by bindData: it is null until the first successful bind, and a bind whose parse
     * throws leaves the previous item's value here.
     */
    ArticleFeed articleFeed;
    OnBookmarkChangedListener onBookmarkChangedListener;

    public ImportantArticleViewHolder(View itemView, FeedFragment feedFragment,
                                      OnBookmarkChangedListener onBookmarkChangedListener,
                                      Context languageContext) {
        super(itemView);
        this.context = itemView.getContext();
        this.feedFragment = feedFragment;
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.languageContext = languageContext;

        feedImportantArticle = (LinearLayout) itemView.findViewById(R.id.feedImportantArticle);
        importantArticleDetailLayout = (LinearLayout) itemView.findViewById(R.id.importantArticleDetailLayout);
        readMoreLayout = (RelativeLayout) itemView.findViewById(R.id.readMoreLayout);
        importantArticleTextLayout = (LinearLayout) itemView.findViewById(R.id.importantArticleTextLayout);
        txtImportantArticleHeader = (CustomTextView) itemView.findViewById(R.id.txtImportantArticleHeader);
        txtImportantArticleDate =  (CustomTextView) itemView.findViewById(R.id.txtImportantArticleDate);
        txtTagImportantArticle = (CustomTextView) itemView.findViewById(R.id.txtTagImportantArticle);
        txtImportantArticleText = (CustomTextView) itemView.findViewById(R.id.txtImportantArticleText);
        txtReadMoreImportantArticleFeed = (CustomTextView) itemView.findViewById(R.id.txtReadMoreImportantArticleFeed);
        hearMoreLayout = (RelativeLayout) itemView.findViewById(R.id.hearMoreLayout);
        imgHearMoreImportantArticle = (ImageView) itemView.findViewById(R.id.imgHearMoreImportantArticle);
        imgHearMoreImportantArticlePlaying = (GifImageView) itemView.findViewById(R.id.imgHearMoreImportantArticlePlaying);
        txtHearMoreImportantArticleFeed = (CustomTextView) itemView.findViewById(R.id.txtHearMoreImportantArticleFeed);


        importantArticleBookmarkLayout = (RelativeLayout) itemView.findViewById(R.id.importantArticleBookmarkLayout);
        imgBookmarkImportantArticle = (ImageView) itemView.findViewById(R.id.imgBookmarkImportantArticle);
        txtBookmarkImportantArticle =(CustomTextView) itemView.findViewById(R.id.txtBookmarkImportantArticle);

        premiumLayout = (RelativeLayout) itemView.findViewById(R.id.premiumLayout);
        rvArticlesFile = (RecyclerView) itemView.findViewById(R.id.rvArticlesFile);



        // Shared handler for the three tap targets that show the article dialog. The static isOpen
        // check stops a second dialog from opening while one is showing. The article is saved to
        // shared preferences before the dialog is configured. Any fragment already tagged "dialog"
        // is removed in the same transaction, so one such fragment remains, and addToBackStack
        // lets Back dismiss it.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!ArticleDialogFragmentPopUp.isOpen){
                    if(atPopUp==null){
                        atPopUp = new ArticleDialogFragmentPopUp();
                    }
                    SharedPreferenceManager.getInstance(context).saveArticlePopUp(articleFeed);
                    // getAdapterPosition is read at tap time, so the dialog gets the holder's
                    // current position even after items above it were inserted or removed; during
                    // a pending layout it can be RecyclerView.NO_POSITION (-1).
                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(),context,feedFragment,
                            onBookmarkChangedListener,languageContext);
                    FragmentTransaction ft = ((BaseActivity)context).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((BaseActivity)context).getSupportFragmentManager().findFragmentByTag("dialog");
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

        // Opens the same dialog as the read handler, then on Lollipop and above drives speech; any
        // current utterance is stopped first, so every tap interrupts whatever is playing.
        hearMoreLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!ArticleDialogFragmentPopUp.isOpen){

                    if(atPopUp==null){
                        atPopUp = new ArticleDialogFragmentPopUp();
                    }
                    SharedPreferenceManager.getInstance(context).saveArticlePopUp(articleFeed);
                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(),context,feedFragment,
                            onBookmarkChangedListener,languageContext);
                    FragmentTransaction ft = ((BaseActivity)context).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((BaseActivity)context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    atPopUp.show(ft,"dialog");

                    // Decides whether new speech starts after the stop; it turns false only when
                    // this holder's position equals ARTICLE_BEING_SPOKEN, making the tap a toggle.
                    // Example: the holder at position 3 is speaking, so ARTICLE_BEING_SPOKEN is 3.
                    // Tapping it again stops speech and resets the marker to -1. Tapping the
                    // holder at position 5 instead stops 3 and starts 5.
                    Boolean ttsClick = true;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        TTSManager.getInstance().stopIfSpeaking();
                        try{
                            // A second tap on the article currently being spoken only stops it
                            if(FeedFragment.ARTICLE_BEING_SPOKEN==getAdapterPosition()){
                                ttsClick = false;
                                FeedFragment.ARTICLE_BEING_SPOKEN=-1;
                            }
                            if(ttsClick){
                                // Html.fromHtml strips markup from the headline plus highlights,
                                // so the engine receives plain text.
                                String textForSpeech = String.valueOf(Html.fromHtml(articleFeed.getHeadline()+"\n"+articleFeed.getArticleHighlights()));
                                FeedFragment.ARTICLE_BEING_SPOKEN=getAdapterPosition();

                                // Text longer than TTSManager.TEXTBREAKLIMIT goes to the dialog's
                                // breakTextAndSpeak with 0 as its second argument. Only the
                                // shorter path below installs this holder's progress listener.
                                if (textForSpeech.length()>TTSManager.TEXTBREAKLIMIT){
                                    atPopUp.breakTextAndSpeak(textForSpeech,0);
                                }
                                else{
                                    TTSManager.getInstance().speak(context, textForSpeech);

                                    // The listener is set after speak is called.
                                    // UtteranceProgressListener callbacks may arrive off the main
                                    // thread, which is why onDone hops to runOnUiThread before
                                    // touching views.
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String utteranceId) {
                                            return;
                                        }

                                        @Override
                                        public void onDone(String utteranceId) {
                                            if (((BaseActivity) context) == null) return;
                                            ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Restores the dialog's listen label and static
                                                    // icon, hides the playing animation, and clears
                                                    // ARTICLE_BEING_SPOKEN so the next listen tap on any
                                                    // holder starts speech instead of only stopping it.
                                                    atPopUp.txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                                                    atPopUp.imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                    atPopUp.imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                    FeedFragment.ARTICLE_BEING_SPOKEN=-1;
                                                }
                                            });
                                        }

                                        // Each listener instance has its own flag, so the single
                                        // retry in onError is counted once per listen tap rather
                                        // than globally.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String utteranceId) {
                                            // An error records the failure flag and speaks the
                                            // same text again once; a further error ends it.
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, textForSpeech);
                                            } else {
                                                // Routing the second failure through onDone resets
                                                // the dialog views and the spoken-position marker
                                                // the same way a normal finish does.
                                                onDone(utteranceId);
                                            }
                                            return;
                                        }
                                    });
                                }

                            }
                        }
                        catch (Exception e) {
                            // Exceptions during speech setup are logged and swallowed; the dialog
                            // has already been shown by then, so it stays open without speech.
                            e.printStackTrace();
                            Log.e(TAG,"Unexpected error - "+e.getMessage());
                        }
                    } else {
                        // Below Lollipop the dialog still opens, but no speech is attempted.
                        Log.e(TAG,"Unsupported");
                    }
                }

            }
        });

        // The toggle compares the label currently shown, not articleFeed.getIsBookmarked(), so it
        // depends on bindData having set the label to match the model. Each branch updates the
        // label, the icon, the activity-side bookmark with type "AR", the model flag and finally
        // the listener with the current adapter position.
        importantArticleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(txtBookmarkImportantArticle.getText().equals(languageContext.getResources().getString(R.string.bookmarked))){
                        txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                        imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
                        ((BaseActivity) context).removeBookmark(articleFeed.getId(), "AR");
                        articleFeed.setIsBookmarked(false);
                        onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                    }
                    else{
                        txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                        // Uses the same Helper.getBookmarkIconBasedOnMode drawable as bindData, so
                        // a rebind shows the icon the tap set.
                        imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        ((BaseActivity) context).addBookmark(articleFeed.getId(), "AR");
                        articleFeed.setIsBookmarked(true);
                        onBookmarkChangedListener.onBookmarked(getAdapterPosition());
                    }
                }
                catch (Exception e){
                    // A failure, such as articleFeed still being null before the first bind, is
                    // logged; label and icon changes made before the failing call stay applied.
                    e.printStackTrace();
                    Log.e(TAG,"Unexpected error...");
                }

            }
        });

        // The overlay's taps go to the activity's premium message; bindData makes the overlay
        // visible only for premium items shown to internal students.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)context).showPremiumMessage();
            }
        });

    }

    /**
     * Parses the item's JSON string with a new Jackson ObjectMapper on each call, then fills every
     * view from the result; index is passed to the file adapter and not stored. Any exception,
     * from parsing or from a null field, hides the whole card instead of leaving partial data.
     */
    public void bindData(ItemFeed itemFeed, int index) {
       try{
           ObjectMapper mapper = new ObjectMapper();
           ArticleFeed articleFeed = mapper.readValue(itemFeed.getFeedItemString(), ArticleFeed.class);
           this.articleFeed = articleFeed;
           // Visibility is restored here because an earlier failed bind of this recycled holder
           // may have set the card to GONE.
           feedImportantArticle.setVisibility(View.VISIBLE);
           txtImportantArticleHeader.setText(articleFeed.getHeadline());
           // Bold is reapplied on every bind while keeping the view's current typeface family.
           txtImportantArticleHeader.setTypeface(txtImportantArticleHeader.getTypeface(), Typeface.BOLD);
           txtImportantArticleDate.setText(this.articleFeed.getDate());
           txtTagImportantArticle.setText(this.articleFeed.getSectionName());
           // A new adapter and layout manager are attached on every bind, so the nested list never
           // keeps the previous item's files.
           ArrayList<ArticleFile> files = (ArrayList<ArticleFile>) this.articleFeed.getFiles();
           FeedArticleFileAdapter feedArticleFileAdapter = new FeedArticleFileAdapter(context,files,feedFragment,index);
           LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
           rvArticlesFile.setLayoutManager(linearLayoutManager);
           rvArticlesFile.setAdapter(feedArticleFileAdapter);

           Spannable sequence;
           // PicassoImageGetter supplies images referenced in the highlights HTML. API 24 and
           // above takes the explicit FROM_HTML_MODE_LEGACY flag, while older versions use the
           // overload without flags.
           PicassoImageGetter picassoImageGetter =  new PicassoImageGetter(context,txtImportantArticleText);
           if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               sequence = (Spannable) Html.fromHtml(this.articleFeed.getArticleHighlights(),Html.FROM_HTML_MODE_LEGACY,picassoImageGetter,null);
           } else {
               sequence = (Spannable) Html.fromHtml(this.articleFeed.getArticleHighlights(),picassoImageGetter, null);
           }

           txtImportantArticleText.setText(sequence);

           txtReadMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.read));
           txtHearMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.listen));
           txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));

           // A null isBookmarked is treated as not bookmarked.
           if (this.articleFeed.getIsBookmarked()!=null&&this.articleFeed.getIsBookmarked()){
               txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
               imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
           }
           else{
               txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
               imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
           }

           // An item counts as premium only when isSharedPublicly is explicitly false; null counts
           // as public. The overlay shows only when the item is premium and the preference reports
           // an internal student. Every other combination sets it to GONE, which also clears it on
           // recycled holders that showed it before.
           Boolean isPremiumFeedItem = this.articleFeed.getIsSharedPublicly()!=null &&!this.articleFeed.getIsSharedPublicly();
           Boolean isStudentInternal = SharedPreferenceManager.getInstance(context).isInternalStudent();
           if (isPremiumFeedItem&&isStudentInternal){
               premiumLayout.setVisibility(View.VISIBLE);
           }
           else{
               premiumLayout.setVisibility(View.GONE);
           }
       }
       catch (Exception e){
           e.printStackTrace();
           // The raw feed string is logged to identify the item that failed to bind.
           Log.e(TAG,"Error while populating Important Articles feed item - "+itemFeed.getFeedItemString());
           feedImportantArticle.setVisibility(View.GONE);
       }

    }
}
