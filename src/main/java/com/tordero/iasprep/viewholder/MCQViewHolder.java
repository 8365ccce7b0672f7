/*
 * Shows one MCQ test card in a RecyclerView list and handles its four actions: starting the test,
 * toggling a bookmark, sharing, and tapping the premium overlay. The constructor looks up the
 * views and attaches every listener once. bindData parses the item's JSON into the mcqFeed field
 * and fills the views. Each listener reads mcqFeed only when tapped, so it acts on the most
 * recently bound item. Labels come from languageContextt's resources, while context, taken from
 * the item view, starts activities, reads preferences and is cast to BaseActivity for bookmark and
 * premium calls.
 */
package com.tordero.iasprep.viewholder;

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
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.model.feed.MCQFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

public class MCQViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = MCQViewHolder.class.getSimpleName();
    final OnBookmarkChangedListener onBookmarkChangedListener;
    /**
     * Context whose resources supply every label and share string, kept apart from the item view's
     * own context.
     */
    Context languageContextt;
    LinearLayout feedMCQLayout, mcqInfoLayout;
    CustomTextView txtMcqTestName, txtQuizDate, txtQuizMonth, txtQuestionCount, txtTestDuration, txtBookmarkMcq, txtShareTest, txtStartTest;
    RelativeLayout startTestLayout, mcqBookmarkLayout, shareTestLayout;
    ImageView imgBookmarkMcq;
    Context context;
    /**
     * Item parsed by the latest bindData call; null until the first bind, and read by all click
     * listeners when tapped.
     */
    MCQFeed mcqFeed;
    RelativeLayout premiumLayout;

    public MCQViewHolder(View itemView, final OnBookmarkChangedListener onBookmarkChangedListener, Context languageContextt) {
        super(itemView);

        this.context = itemView.getContext();
        this.languageContextt = languageContextt;
        feedMCQLayout = (LinearLayout) itemView.findViewById(R.id.feedMCQLayout);
        mcqInfoLayout = (LinearLayout) itemView.findViewById(R.id.mcqInfoLayout);
        txtMcqTestName = (CustomTextView) itemView.findViewById(R.id.txtQuizName);
        txtQuizDate = (CustomTextView) itemView.findViewById(R.id.txtQuizDate);
        txtQuizMonth = (CustomTextView) itemView.findViewById(R.id.txtQuizMonth);
        txtQuestionCount = (CustomTextView) itemView.findViewById(R.id.txtQuestionCount);
        txtTestDuration = (CustomTextView) itemView.findViewById(R.id.txtTestDuration);
        startTestLayout = (RelativeLayout) itemView.findViewById(R.id.startTestLayout);
        mcqBookmarkLayout = (RelativeLayout) itemView.findViewById(R.id.mcqBookmarkLayout);
        txtBookmarkMcq = (CustomTextView) itemView.findViewById(R.id.txtBookmarkMcq);
        imgBookmarkMcq = (ImageView) itemView.findViewById(R.id.imgBookmarkMcq);
        shareTestLayout = (RelativeLayout) itemView.findViewById(R.id.shareTestLayout);
        txtShareTest = (CustomTextView) itemView.findViewById(R.id.txtShareTest);
        txtStartTest = (CustomTextView) itemView.findViewById(R.id.txtStartTest);
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        premiumLayout = (RelativeLayout) itemView.findViewById(R.id.premiumLayout);
        // One listener serves both the start button and the info area, so tapping either opens the
        // same test screen with the item's id, title and bookmark flag as extras.
        View.OnClickListener startTestClickListenerr = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(MCQViewHolder.this.context, TestStartActivity.class);
                    intent.putExtra("quiz_id", mcqFeed.getId());
                    intent.putExtra("quiz_name", mcqFeed.getTitle());
                    intent.putExtra("quiz_bookmarked", mcqFeed.getIsBookmarked());
                    // NEW_TASK lets startActivity run from a context that is not an activity;
                    // CLEAR_TOP brings back an existing TestStartActivity in the task and finishes
                    // the activities above it instead of stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        };

        startTestLayout.setOnClickListener(startTestClickListenerr);

        mcqInfoLayout.setOnClickListener(startTestClickListenerr);

        mcqBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The current state is read from the label, not from mcqFeed: if the label
                    // equals the localized bookmarked string, the tap unbookmarks, otherwise it
                    // bookmarks. Label and icon change first, then the BaseActivity call with type
                    // code DMT, then the model flag, then the listener.
                    if (txtBookmarkMcq.getText().equals(languageContextt.getResources().getString(R.string.bookmarked))) {
                        txtBookmarkMcq.setText(languageContextt.getResources().getString(R.string.bookmark));
                        imgBookmarkMcq.setImageResource(R.drawable.bookmark);
                        ((BaseActivity) context).removeBookmark(mcqFeed.getId(), "DMT");
                        mcqFeed.setIsBookmarked(false);
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder
                        // has no current position, and that value is passed on unchanged.
                        onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                    } else {
                        txtBookmarkMcq.setText(languageContextt.getResources().getString(R.string.bookmarked));
                        imgBookmarkMcq.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        ((BaseActivity) context).addBookmark(mcqFeed.getId(), "DMT");
                        mcqFeed.setIsBookmarked(true);
                        onBookmarkChangedListener.onBookmarked(getAdapterPosition());
                    }

                } catch (Exception e) {
                    // Any exception here, including a failed cast of context to BaseActivity, is
                    // logged and not rethrown.
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });

        shareTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    String textBelowTitle = languageContextt.getResources().getString(R.string.share_article_title);
                    // The test title becomes the second block of the shared text.
                    String testTitle = mcqFeed.getTitle();
                    String textBelowLink = languageContextt.getResources().getString(R.string.mcq_dialog_text);
                    String playstoreLink = languageContextt.getResources().getString(R.string.playstore);

                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Daily MCQ Test from Example Academy");
                    // Four blocks joined by blank lines: heading string, test title, text string,
                    // store link string.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, textBelowTitle + "\n" + "\n" + testTitle + "\n" + "\n" + textBelowLink + "\n" + "\n" + playstoreLink);
                    context.startActivity(Intent.createChooser(sendIntent, "Share via"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });

        // Tapping the overlay asks BaseActivity to show its premium message; this call sits
        // outside any try block.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });

    }

    public void bindData(ItemFeed itemFeed) {

        try {

            // A new ObjectMapper parses the item's JSON string on each bind; if parsing throws,
            // control jumps to the catch, which hides the card.
            mcqFeed = new ObjectMapper().readValue(itemFeed.getFeedItemString(), MCQFeed.class);
            feedMCQLayout.setVisibility(View.VISIBLE);

            txtMcqTestName.setText(mcqFeed.getTitle());
            txtMcqTestName.setTypeface(txtMcqTestName.getTypeface(), Typeface.BOLD);
            txtQuestionCount.setText(mcqFeed.getQuestionsCount() + " " + languageContextt.getResources().getString(R.string.mcq_question));
            String dateSplit = mcqFeed.getDate();
            // The date must split into at least three dash-separated parts, read as
            // year-month-day: part 2 is shown as the day, and part 1 is parsed as the month
            // number, e.g. a month part of "05" gives 5, which goes to Helper.getShortMonthName. A
            // null date, fewer parts or a non-numeric month throws, and the catch hides the card.
            String[] datesplit = dateSplit.split("-");
            String date = datesplit[2];
            String month = datesplit[1];
            txtQuizDate.setText(date);
            int monthname = Integer.parseInt(month);
            String shortmonth = Helper.getShortMonthName(monthname);
            txtQuizMonth.setText(shortmonth);
            int timelimit = mcqFeed.getTimeLimit();
            txtTestDuration.setText(timelimit + " " + languageContextt.getResources().getString(R.string.mcq_minutes));

            String shareTest = languageContextt.getResources().getString(R.string.mcq_share);
            txtShareTest.setText(shareTest);

            String startTest = languageContextt.getResources().getString(R.string.mcq_start);
            txtStartTest.setText(startTest);

            // A null bookmark flag counts as not bookmarked. The label set here is the value the
            // bookmark listener later compares against to decide the toggle direction.
            if (mcqFeed.getIsBookmarked() != null && mcqFeed.getIsBookmarked()) {
                txtBookmarkMcq.setText(languageContextt.getResources().getString(R.string.bookmarked));
                imgBookmarkMcq.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                txtBookmarkMcq.setText(languageContextt.getResources().getString(R.string.bookmark));
                imgBookmarkMcq.setImageResource(R.drawable.bookmark);
            }

            // Items not shared publicly are premium content
            Boolean isPremium = (mcqFeed.getIsSharedPublicly() != null && !mcqFeed.getIsSharedPublicly()) ? true : false;
            // The overlay shows only when isSharedPublicly is explicitly false and the stored
            // preference marks the user as an internal student; a null sharing flag counts as
            // public. E.g. false with internal gives VISIBLE, false without internal gives GONE.
            Boolean isInternal = SharedPreferenceManager.getInstance(context).isInternalStudent();

            if (isPremium && isInternal) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while populating MCQ feed item - " + itemFeed.getFeedItemString());
            // Only the inner layout is hidden, not itemView, so the row stays in the list but
            // shows nothing.
            feedMCQLayout.setVisibility(View.GONE);
        }

    }
}
