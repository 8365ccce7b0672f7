/*
 * Shows a RecyclerView list of bookmarked MCQ tests and lets the user open, share or un-bookmark
 * each one. onBindViewHolder fills a row from the MCQFeed at that position. The click listeners
 * are attached once in the holder constructor and read the row's current adapter position when
 * tapped. Removing a bookmark goes through a confirmation dialog. It calls BookmarksActivity to
 * drop the bookmark, shrinks the shared list, lowers the activity's static MCQ bookmark count, and
 * may ask the fragment to show an empty message or load more. The context must be a
 * BookmarksActivity for the dialog and a BaseActivity for the premium tap, since it is cast to
 * both.
 */
package com.tordero.iasprep.adapter.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.activity.mcq.TestStartActivity;
import com.tordero.iasprep.adapter.mcq.RecentMCQsAdapter;
import com.tordero.iasprep.fragment.MCQTestBookmarksFragment;
import com.tordero.iasprep.model.feed.MCQFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class BookmarkedMCQAdapter extends RecyclerView.Adapter<BookmarkedMCQAdapter.BookmarkedMCQHolder> {
    private static final String TAG = RecentMCQsAdapter.class.getSimpleName();
    /**
     * Host context, used for preferences, the theme-dependent bookmark icon, starting activities
     * and the casts to the hosting activity types.
     */
    private Context context;
    /**
     * Backing list held by reference, so removals made here also change the caller's list.
     */
    ArrayList<MCQFeed> mcqList;
    MCQTestBookmarksFragment mcqTestBookmarksFragment;
    /**
     * Context whose resources supply the localized labels for question counts, minutes and the
     * dialog text and buttons.
     */
    Context languageContext;

    public BookmarkedMCQAdapter(Context context, ArrayList<MCQFeed> mcqList, MCQTestBookmarksFragment mcqTestBookmarksFragment, Context languageContext) {
        this.context = context;
        this.mcqList = mcqList;
        this.mcqTestBookmarksFragment = mcqTestBookmarksFragment;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public BookmarkedMCQHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.layout_feed_mcq, parent, false);

        return new BookmarkedMCQHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkedMCQHolder holder, int position) {
        MCQFeed mcq = mcqList.get(position);

        // The date is split on hyphens and read as year-month-day. The third part is shown as the
        // day, and the second part, parsed as an integer, becomes the short month name; a month
        // part "07" gives 7. A date with fewer than three parts or a non-numeric month throws
        // while binding.
        String date = mcq.getDate().split("-")[2];
        String month = mcq.getDate().split("-")[1];
        holder.txtQuizDate.setText(date);
        holder.txtQuizMonth.setText(Helper.getShortMonthName(Integer.parseInt(month)));

        /*----------Binding the data to the UI----------*/
        holder.txtQuizName.setText(mcq.getTitle());
        holder.txtQuizName.setTypeface(holder.txtQuizName.getTypeface(), Typeface.BOLD);

        int questionsCount = mcq.getQuestionsCount();
        int duration = mcq.getTimeLimit();
        // Counts are joined with localized unit words: 25 questions and 30 minutes show "25" plus
        // the question label and "30" plus the minutes label.
        holder.txtQuestionCount.setText(questionsCount + " " + languageContext.getResources().getString(R.string.mcq_question));
        holder.txtTestDuration.setText(duration + " " + languageContext.getResources().getString(R.string.mcq_minutes));
        holder.imgBookmarkMcq.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        // Every row in this list is a bookmarked test, so the label is fixed rather than read from
        // the item.
        holder.txtBookmarkMcq.setText("BOOKMARKED");
        /*----------Check whether to show the Premium layout----------*/
        Boolean showPremiumMessage = false;
        // A null sharing flag counts as public, and only an explicit false marks the test as
        // premium. The premium overlay appears only when the user is also an internal student
        // according to SharedPreferenceManager.
        if (mcq.getIsSharedPublicly() != null && !mcq.getIsSharedPublicly()) {
            showPremiumMessage = true;
        }
        Boolean isInternal = SharedPreferenceManager.getInstance(context).isInternalStudent();
        if (showPremiumMessage && isInternal) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty adapter instead of an exception.
        return (null != mcqList ? mcqList.size() : 0);
    }

    /**
     * Asks before removing one bookmark. On confirmation the item is located in the list with
     * indexOf on the MCQFeed itself rather than by the position passed in.
     */
    private void showRemoveBookmarkConfirmation(MCQFeed mcq, int adapterPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity)context);
        builder.setMessage(languageContext.getResources().getString(R.string.remove_bookmark_mcq));
        // The confirming action is attached to the negative button, which carries the localized
        // yes string; the positive button, labelled no, only dismisses.
        builder.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int index = mcqList.indexOf(mcq);
                // If the item is no longer in the list, for example because an earlier
                // confirmation already removed it, the tap does nothing, so the server call and
                // the count decrement are not repeated.
                if (index < 0) {
                    return;
                }
                ((BookmarksActivity)context).removeBookmark(mcq.getId(), "DMT");
                // The test's index is looked up again when the removal is confirmed.
                mcqList.remove(index);
                // The server removal, the list removal and the static count decrement happen
                // together so the activity's total and the local list stay in step.
                // notifyDataSetChanged then rebinds all rows, which also refreshes the adapter
                // positions the holders' listeners read.
                BookmarksActivity.reduceMCQBookmarksByOne();
                notifyDataSetChanged();
                // With three or fewer rows left, the list may need more data. A total of zero
                // shows the empty message, and an empty local list with bookmarks still remaining
                // triggers a delayed reload. Otherwise loadMore runs when the total exceeds what
                // is held: a total of 10 with 3 held loads more, while 3 with 3 held does nothing.
                if (mcqList.size() <= 3) {
                    if (BookmarksActivity.getMCQBookmarksCount() == 0) {
                        MCQTestBookmarksFragment.showNoBookmarksMessage();
                    } else if (mcqList.size() == 0) {
                        mcqTestBookmarksFragment.loadAfterSomeTime();
                    } else if (BookmarksActivity.getMCQBookmarksCount() > mcqList.size()) {
                        mcqTestBookmarksFragment.loadMore();
                    }
                }
            }
        });
        builder.setPositiveButton(languageContext.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Back or a tap outside closes the dialog without removing anything.
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Holds one row's views and wires its click listeners once per holder, so each listener finds
     * its item through getAdapterPosition at tap time instead of capturing a bound item.
     */
    public class BookmarkedMCQHolder extends RecyclerView.ViewHolder {

        public LinearLayout mcqInfoLayout;
        public CustomTextView txtQuizDate, txtQuizMonth;
        public CustomTextView txtQuizName, txtQuestionCount, txtTestDuration;
        public RelativeLayout startTestLayout, shareTestLayout, mcqBookmarkLayout;
        public ImageView imgStartTest, imgBookmarkMcq;
        public CustomTextView txtBookmarkMcq, txtShareTest, txtStartTest;
        RelativeLayout premiumLayout;

        public BookmarkedMCQHolder(View itemView) {
            super(itemView);
            mcqInfoLayout = itemView.findViewById(R.id.mcqInfoLayout);
            txtQuizDate = itemView.findViewById(R.id.txtQuizDate);
            txtQuizMonth = itemView.findViewById(R.id.txtQuizMonth);
            txtQuizName = itemView.findViewById(R.id.txtQuizName);
            txtQuestionCount = itemView.findViewById(R.id.txtQuestionCount);
            txtTestDuration = itemView.findViewById(R.id.txtTestDuration);
            startTestLayout = itemView.findViewById(R.id.startTestLayout);
            shareTestLayout = itemView.findViewById(R.id.shareTestLayout);
            mcqBookmarkLayout = itemView.findViewById(R.id.mcqBookmarkLayout);
            imgStartTest = itemView.findViewById(R.id.imgStartTest);
            imgBookmarkMcq = itemView.findViewById(R.id.imgBookmarkMcq);
            txtBookmarkMcq = itemView.findViewById(R.id.txtBookmarkMcq);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            txtShareTest = itemView.findViewById(R.id.txtShareTest);
            txtStartTest = itemView.findViewById(R.id.txtStartTest);

            View.OnClickListener startTestOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // For a detached holder getAdapterPosition returns NO_POSITION and the
                        // list lookup throws; the catch below logs it instead of crashing.
                        MCQFeed myObj = mcqList.get(getAdapterPosition());
                        Intent myIntent = new Intent(context, TestStartActivity.class);
                        myIntent.putExtra("quiz_id", myObj.getId());
                        myIntent.putExtra("quiz_name", myObj.getTitle());
                        // The extras mark the test as bookmarked and opened from bookmarks, and
                        // pass the row position, for TestStartActivity to read.
                        myIntent.putExtra("quiz_bookmarked", true);
                        myIntent.putExtra("from_my_bookmarks", true);
                        myIntent.putExtra("position", getAdapterPosition());
                        // FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an
                        // activity, and FLAG_ACTIVITY_CLEAR_TOP closes activities above an
                        // existing instance in the task.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(myIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            };
            // Tapping the info area and tapping the start button both open the test.
            mcqInfoLayout.setOnClickListener(startTestOnClickListener);
            startTestLayout.setOnClickListener(startTestOnClickListener);

            shareTestLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The share listener checks NO_POSITION explicitly and ignores the tap.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MCQFeed myObj = mcqList.get(getAdapterPosition());
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    String quizName = myObj.getTitle();
                    String playStoreLink = context.getResources().getString(R.string.playstore);
                    // The share text embeds the test title and the store text from resources.
                    // Intent.createChooser makes the system show an app picker each time.
                    String dailyMCQTest = "Hey! I just took an MCQ test by Example Academy:-\n\n" + quizName + "\n\nTo give daily MCQ tests and boost your IAS Preparation, download the Example Academy App!" + "\n\n" + playStoreLink;
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Daily MCQ Test from Example Academy");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, dailyMCQTest);
                    context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
            });
            mcqBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MCQFeed myObj = mcqList.get(getAdapterPosition());
                        // This only opens the confirmation; nothing is removed until the user
                        // confirms.
                        showRemoveBookmarkConfirmation(myObj, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });
            // A tap on the premium overlay is handed to the hosting BaseActivity to show its
            // premium message.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });
        }
    }
}
