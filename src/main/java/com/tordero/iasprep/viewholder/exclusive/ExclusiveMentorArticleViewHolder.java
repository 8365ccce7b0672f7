/*
 * Binds one mentor-article entry of the exclusive feed to a list row and wires the row's taps.
 * bindData parses the item's JSON string into a MentorArticlesFeed, keeps it in articleFeed, and
 * fills the header, date, section tag, file list, HTML highlights, bookmark state and premium
 * overlay from it. The click handlers set up in the constructor all read that same articleFeed
 * field, so a tap acts on whatever was bound last. Read and listen taps save the article to shared
 * preferences, prepare the shared pop-up and show it under the "dialog" tag. A listen tap also
 * starts or stops text-to-speech, tracked through the static
 * ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN position.
 */
package com.tordero.iasprep.viewholder.exclusive;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.feed.ExclusiveFeedMentorArticleFileAdapter;
import com.tordero.iasprep.fragment.ExclusiveFeedFragment;
import com.tordero.iasprep.fragment.ExclusiveMentorArticleDialogFragmentPopUp;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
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
 * Holds one row's views plus the fragment, bookmark listener and language context passed in at
 * creation; of these fields, bindData replaces only articleFeed.
 */
public class ExclusiveMentorArticleViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = ExclusiveMentorArticleViewHolder.class.getSimpleName();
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
    /**
     * context is the row view's own context and is cast to BaseActivity for fragment and bookmark
     * calls; languageContext supplies every label read from R.string, so labels follow it rather
     * than context.
     */
    Context context, languageContext;
    ExclusiveFeedFragment feedFragment;
    MentorArticlesFeed articleFeed;
    /**
     * Created on the first read or listen tap and reused by later taps on this row; the speech
     * listener also writes to its views.
     */
    ExclusiveMentorArticleDialogFragmentPopUp atPopUp;
    RelativeLayout premiumLayout;
    RecyclerView rvArticlesFile;
    OnBookmarkChangedListener onBookmarkChangedListener;

    public ExclusiveMentorArticleViewHolder(@NonNull View itemView, ExclusiveFeedFragment feedFragment, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        super(itemView);

        // Every handler below casts this to BaseActivity, so the row must be inflated inside a
        // BaseActivity.
        context = itemView.getContext();
        this.feedFragment = feedFragment;
        this.onBookmarkChangedListener=onBookmarkChangedListener;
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

        // Shared by the detail, read-more and text areas, so a tap on any of the three does the
        // same thing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isOpen is static, so while any pop-up of this type is open, taps on every row
                // are ignored.
                if (!ExclusiveMentorArticleDialogFragmentPopUp.isOpen) {
                    if (atPopUp == null)
                        atPopUp = new ExclusiveMentorArticleDialogFragmentPopUp();

                    SharedPreferenceManager.getInstance(context).saveMentorArticlePopUp(articleFeed);
                    // The article is stored in preferences before the pop-up is prepared and
                    // shown; getAdapterPosition is read at tap time, so it is the row's current
                    // adapter position, or -1 if the row is being removed.
                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(), context, feedFragment, onBookmarkChangedListener, languageContext);

                    // Any fragment already tagged "dialog" is removed in the same transaction, and
                    // the transaction goes on the back stack, so popping the back stack removes
                    // the dialog again.
                    FragmentTransaction fragmentTransaction = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        fragmentTransaction.remove(prev);
                    }
                    fragmentTransaction.addToBackStack(null);
                    atPopUp.show(fragmentTransaction, "dialog");
                }
            }
        };

        importantArticleDetailLayout.setOnClickListener(onClickListener);
        readMoreLayout.setOnClickListener(onClickListener);
        importantArticleTextLayout.setOnClickListener(onClickListener);


        // Opens the pop-up exactly as the read areas do, then toggles speech for this row.
        hearMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ExclusiveMentorArticleDialogFragmentPopUp.isOpen) {

                    if (atPopUp == null)
                        atPopUp = new ExclusiveMentorArticleDialogFragmentPopUp();

                    SharedPreferenceManager.getInstance(context).saveMentorArticlePopUp(articleFeed);

                    atPopUp.popupLayoutObjectCreate(getAdapterPosition(), context, feedFragment, onBookmarkChangedListener, languageContext);

                    FragmentTransaction fragmentTransaction = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        fragmentTransaction.remove(prev);
                    }
                    fragmentTransaction.addToBackStack(null);
                    atPopUp.show(fragmentTransaction, "dialog");
                    Boolean startSpeaking = true;
                    // Speech runs only on API 21 and above; older devices still get the pop-up and
                    // only a log entry.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Stopping first means a tap never leaves two articles speaking at once.
                        TTSManager.getInstance().stopIfSpeaking();

                        try {
                            // Tapping the article that is already being spoken only stops it
                            if (ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN == getAdapterPosition()) {
                                // Example: row 3 is speaking and row 3 is tapped, so speech was
                                // stopped above, the marker becomes -1 and nothing new starts;
                                // tapping row 5 instead would start speaking row 5.
                                startSpeaking = false;
                                ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = -1;
                            }
                            if (startSpeaking) {
                                // The headline and highlights are joined and parsed as HTML, and
                                // String.valueOf keeps only the plain text of the Spanned, without
                                // markup; the "\n" is ordinary whitespace to the HTML parser.
                                Spanned htmlText = Html.fromHtml(articleFeed.getHeadline() + "\n" + articleFeed.getMentorArticleHighlights());
                                String textToSpeech = String.valueOf(htmlText);
                                // Set before speaking starts, so a second tap on this row finds a
                                // match and stops it.
                                ExclusiveFeedFragment.ARTICLE_BEING_SPOKEN = getAdapterPosition();

                                // Long texts are spoken in chunks by the pop-up
                                if (textToSpeech.length() > TTSManager.TEXTBREAKLIMIT) {
                                    atPopUp.breakTextAndSpeak(textToSpeech, 0);
                                } else {
                                    TTSManager.getInstance().speak(context, textToSpeech);
                                    // Reset the listen button once speech finishes
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String s) {

                                        }

                                        @Override
                                        public void onDone(String s) {
                                            // UtteranceProgressListener callbacks run off the main
                                            // thread, so the reset of the pop-up's listen label,
                                            // icon and playing GIF is posted with runOnUiThread.
                                            if ((BaseActivity) context != null) {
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

                                        // Lives in this anonymous listener, so each listen tap
                                        // gets a new listener with its retry still unused.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String s) {
                                            // A failed utterance sets the TTS error flag and
                                            // speaks the same text once more; a second failure
                                            // ends as onDone does.
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, textToSpeech);
                                            } else {
                                                onDone(s);
                                            }

                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions in the speech branch are logged and dropped; by then the
                            // pop-up has already been shown.
                            e.printStackTrace();
                            Log.e(TAG, "Unexpected error - " + e.getMessage());
                        }
                    } else {
                        Log.e(TAG, "Unsupported");
                    }
                }
            }
        });


        // The current state is read from the label text, not from articleFeed, so the label must
        // equal languageContext's "bookmarked" string exactly for a tap to unbookmark. Each branch
        // flips label and icon, calls the activity with the article id and type "MAR", updates
        // articleFeed, then reports the adapter position to the listener.
        importantArticleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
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


        // Tapping the premium overlay only asks the activity to show its premium message.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });
    }

    /**
     * Called for each bind with the item and its adapter position. Any exception, including a JSON
     * parse failure, hides the whole row instead of leaving it half filled; articleFeed is
     * replaced only when parsing succeeds.
     */
    public void bindData(ExclusiveItemFeed item, int position) {
        try {
            articleFeed = new ObjectMapper().readValue(item.getFeedItemString(), MentorArticlesFeed.class);
            // Shown again because a recycled row may have been hidden by an earlier failed bind.
            feedImportantArticle.setVisibility(View.VISIBLE);

            txtImportantArticleHeader.setText(articleFeed.getHeadline());
            txtImportantArticleHeader.setTypeface(txtImportantArticleHeader.getTypeface(), Typeface.BOLD);
            txtImportantArticleDate.setText(articleFeed.getDate());
            txtTagImportantArticle.setText(articleFeed.getSectionName());

            // The cast expects getFileList to return an ArrayList; a new adapter and layout
            // manager are set on every bind, and the row position is passed to the adapter with
            // the fragment.
            ArrayList<MentorArticleFileList> fileList = (ArrayList<MentorArticleFileList>) articleFeed.getFileList();

            ExclusiveFeedMentorArticleFileAdapter adapter = new ExclusiveFeedMentorArticleFileAdapter(context, fileList, feedFragment, position);
            rvArticlesFile.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            rvArticlesFile.setAdapter(adapter);


            // Images inside the highlight HTML are loaded through PicassoImageGetter into
            // txtImportantArticleText; API 24 and above use the flags overload with
            // FROM_HTML_MODE_LEGACY, which matches the older single-argument parsing.
            PicassoImageGetter imageGetter = new PicassoImageGetter(context, txtImportantArticleText);
            Spannable html;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                html = (Spannable) Html.fromHtml(articleFeed.getMentorArticleHighlights(), Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
            } else {
                html = (Spannable) Html.fromHtml(articleFeed.getMentorArticleHighlights(), imageGetter, null);
            }
            txtImportantArticleText.setText(html);


            // Labels are set again on every bind because rows are recycled; the bookmark label
            // here is overwritten just below.
            txtReadMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.read));
            txtHearMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.listen));
            txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));

            // A null isBookmarked counts as not bookmarked.
            if (articleFeed.getIsBookmarked() != null && articleFeed.getIsBookmarked()) {
                txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
            }

            // The overlay shows only when isSharedPublicly is explicitly false and the user is an
            // internal student: false with an internal student shows it, null with an internal
            // student hides it, and false with any other user hides it.
            Boolean showPremium = articleFeed.getIsSharedPublicly() != null && !articleFeed.getIsSharedPublicly() ? true : false;
            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
            if (showPremium && isInternalStudent) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while populating Important Articles feed item - " + item.getFeedItemString());
            feedImportantArticle.setVisibility(View.GONE);
        }
    }
}
