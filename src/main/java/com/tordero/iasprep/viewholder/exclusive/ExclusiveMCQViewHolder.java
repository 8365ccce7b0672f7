/*
 * Binds one exclusive-feed card for a daily MCQ test. bindData parses the item's JSON string into
 * an MCQFeed, fills the labels and decides whether the premium overlay shows. The click handlers
 * set up in the constructor read the mcqFeed field at click time, so they act on whichever item
 * was bound last. The view's own context starts activities, reaches BaseActivity for bookmark and
 * premium calls, and loads icons and preferences, while languageContextt supplies every localized
 * string. A bookmark tap updates the label and icon, calls BaseActivity with the type code "DMT",
 * sets the model flag and then tells the listener the adapter position.
 */
package com.tordero.iasprep.viewholder.exclusive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.mcq.TestStartActivity;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.model.feed.MCQFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

public class ExclusiveMCQViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = ExclusiveMCQViewHolder.class.getSimpleName() ;

    Context context;
    /**
     * Source of every localized string on the card. The bookmark toggle compares the label against
     * a string from this context, so bindData must set that label from the same context.
     */
    Context languageContextt;
    /**
     * Replaced on each successful bindData and read by all click handlers. It stays null until the
     * first bind, so a click before then throws inside the handler's try block and is only logged.
     */
    MCQFeed mcqFeed;

    LinearLayout feedMCQLayout;
    LinearLayout mcqInfoLayout;

    CustomTextView txtMcqTestName;

    CustomTextView txtQuizDate;
    CustomTextView txtQuizMonth;

    CustomTextView txtQuestionCount;
    CustomTextView txtTestDuration;

    RelativeLayout startTestLayout;
    RelativeLayout mcqBookmarkLayout;
    CustomTextView txtBookmarkMcq;
    ImageView imgBookmarkMcq;
    RelativeLayout shareTestLayout;
    CustomTextView txtShareTest;
    CustomTextView txtStartTest;
    RelativeLayout premiumLayout;

    /**
     * Told the adapter position after each bookmark toggle, once the model flag has already
     * changed.
     */
    final OnBookmarkChangedListener onBookmarkChangedListener;

    public ExclusiveMCQViewHolder(View itemView , OnBookmarkChangedListener onBookmarkChangedListener , Context languageContextt) {
        super(itemView);

        context=itemView.getContext();
        this.languageContextt=languageContextt;
        feedMCQLayout=itemView.findViewById(R.id.feedMCQLayout);
        mcqInfoLayout = itemView.findViewById(R.id.mcqInfoLayout);
        txtMcqTestName = itemView.findViewById(R.id.txtQuizName);

        txtQuizDate = itemView.findViewById(R.id.txtQuizDate);
        txtQuizMonth = itemView.findViewById(R.id.txtQuizMonth);
        txtQuestionCount=itemView.findViewById(R.id.txtQuestionCount);
        txtTestDuration=itemView.findViewById(R.id.txtTestDuration);
        startTestLayout = itemView.findViewById(R.id.startTestLayout);

        mcqBookmarkLayout=itemView.findViewById(R.id.mcqBookmarkLayout);
        txtBookmarkMcq=itemView.findViewById(R.id.txtBookmarkMcq);
        imgBookmarkMcq = itemView.findViewById(R.id.imgBookmarkMcq);
        shareTestLayout = itemView.findViewById(R.id.shareTestLayout);
        txtShareTest = itemView.findViewById(R.id.txtShareTest);
        txtStartTest=itemView.findViewById(R.id.txtStartTest);
        this.onBookmarkChangedListener=onBookmarkChangedListener;
        premiumLayout = itemView.findViewById(R.id.premiumLayout);

        // One handler serves both the start button and the info area. It reads id, title and
        // bookmark flag from mcqFeed when clicked, so a bookmark toggled on this card is passed
        // on.
        View.OnClickListener detailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent mcqIntent = new Intent(context, TestStartActivity.class);
                    mcqIntent.putExtra("quiz_id", mcqFeed.getId());
                    mcqIntent.putExtra("quiz_name",mcqFeed.getTitle());
                    mcqIntent.putExtra("quiz_bookmarked",mcqFeed.getIsBookmarked());
                    // NEW_TASK allows starting the activity from a context that is not an
                    // Activity. CLEAR_TOP closes any activities above an existing
                    // TestStartActivity in the task.
                    mcqIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(mcqIntent);
                }catch(Exception ex){
                    ex.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        };

        startTestLayout.setOnClickListener(detailClickListener);
        mcqInfoLayout.setOnClickListener(detailClickListener);

        mcqBookmarkLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                try{
                    String bookmarkedString = languageContextt.getResources().getString(R.string.bookmarked);
                    // The toggle follows the shown label, not the model flag. If the label equals
                    // the localized "bookmarked" text the item is unbookmarked; any other text,
                    // including one set by a different locale, leads to bookmarking.
                    if(txtBookmarkMcq.getText().equals(bookmarkedString)){
                        String bookmarkString = languageContextt.getResources().getString(R.string.bookmark);
                        txtBookmarkMcq.setText(bookmarkString);
                        imgBookmarkMcq.setImageResource(R.drawable.bookmark);
                        ((BaseActivity) context).removeBookmark(mcqFeed.getId(), "DMT");
                        mcqFeed.setIsBookmarked(false);
                        // getAdapterPosition gives the holder's current position, which may differ
                        // from its position at bind time if items moved.
                        onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                    }else{
                        txtBookmarkMcq.setText(bookmarkedString);
                        imgBookmarkMcq.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        ((BaseActivity) context).addBookmark(mcqFeed.getId(), "DMT");
                        mcqFeed.setIsBookmarked(true);
                        onBookmarkChangedListener.onBookmarked(getAdapterPosition());
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });

        shareTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    String shareTitle = languageContextt.getResources().getString(R.string.share_article_title);
                    String dialogTitle = mcqFeed.getTitle();
                    String dialogText = languageContextt.getResources().getString(R.string.mcq_dialog_text);
                    String link = languageContextt.getResources().getString(R.string.playstore);
                    // The shared text is four parts separated by blank lines: the share heading,
                    // the test title, the description text and the store link resource.
                    String shareBody =  shareTitle +
                            "\n\n" + dialogTitle +
                            "\n\n" + dialogText +
                            "\n\n" + link;

                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Daily MCQ Test from Example Academy");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    // The chooser lets the user pick the target app each time instead of using a
                    // saved default.
                    context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }catch(Exception ex){
                    ex.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });

        // Only reachable while premiumLayout is visible, which bindData allows only for restricted
        // tests shown to internal students.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });
    }

    public void bindData(ExclusiveItemFeed exclusiveItemFeed){
        try{
            // Reset first because a failed earlier bind on this recycled holder left the card
            // hidden.
            feedMCQLayout.setVisibility(View.VISIBLE);
            ObjectMapper objectMapper=new ObjectMapper();
            // A new ObjectMapper is built on every bind. Any parse error jumps to the catch block,
            // which hides the card.
            mcqFeed=objectMapper.readValue(exclusiveItemFeed.getFeedItemString(),MCQFeed.class);

            txtMcqTestName.setText(mcqFeed.getTitle());
            // Passing the current typeface keeps its family.
            txtMcqTestName.setTypeface(txtMcqTestName.getTypeface(),Typeface.BOLD);

            txtQuestionCount.setText(mcqFeed.getQuestionsCount()+" "+languageContextt.getResources().getString(R.string.mcq_question));

            String dateInfo = mcqFeed.getDate();
            // The date is expected as year-month-day split on "-". The third part is shown as it
            // is, and the second is parsed as the month number. Fewer than three parts or a
            // non-numeric month throws, so the card is hidden by the catch.
            String dateArr[]= dateInfo.split("-");
            String date = dateArr[2];
            String month = dateArr[1];

            txtQuizDate.setText(date);
            txtQuizMonth.setText(Helper.getShortMonthName(Integer.parseInt(month)));

            int duration = mcqFeed.getTimeLimit();
            txtTestDuration.setText(duration+" "+languageContextt.getResources().getString(R.string.mcq_minutes));

            txtShareTest.setText(languageContextt.getResources().getString(R.string.mcq_share));

            txtStartTest.setText(languageContextt.getResources().getString(R.string.mcq_start));
            // A null flag counts as not bookmarked, so the label then shows the "bookmark" text
            // and the next tap bookmarks.
            if(mcqFeed.getIsBookmarked()!=null && mcqFeed.getIsBookmarked()) {
                txtBookmarkMcq.setText(languageContextt.getResources().getString(R.string.bookmarked));
                imgBookmarkMcq.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            }else{
                txtBookmarkMcq.setText(languageContextt.getResources().getString(R.string.bookmark));
                imgBookmarkMcq.setImageResource(R.drawable.bookmark);
            }

            Boolean isFullTest = false;
            // Only an explicit false marks the test as restricted. A null or true value leaves it
            // public.
            if(mcqFeed.getIsSharedPublicly()!=null && (!mcqFeed.getIsSharedPublicly())){
                isFullTest = true;
            }

            SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(context);

            Boolean isInternalStudent = sharedPreferenceManager.isInternalStudent();

            // The overlay shows only when both hold. Every other mix sets it to GONE, which also
            // clears an overlay left visible by an earlier bind of this recycled holder.
            if(isFullTest==true && isInternalStudent==true){
                premiumLayout.setVisibility(View.VISIBLE);
            }else{
                premiumLayout.setVisibility(View.GONE);
            }

        }catch(Exception ex){
            // The raw JSON is logged so a malformed item can be found, and only the inner layout
            // is hidden, not itemView.
            ex.printStackTrace();
            Log.e(TAG, "Error while populating MCQ feed item - "+exclusiveItemFeed.getFeedItemString());
            feedMCQLayout.setVisibility(View.GONE);
        }
    }
}
