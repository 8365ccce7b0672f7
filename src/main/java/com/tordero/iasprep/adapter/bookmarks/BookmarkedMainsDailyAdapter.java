/*
 * Shows bookmarked Mains daily questions in a RecyclerView. Each row has its date, the question
 * text rendered from HTML, a horizontal strip of subject tags, and share, bookmark and answer
 * actions. onBindViewHolder fills a row and attaches per-bind listeners that capture the bound
 * question to open its detail screen. The share and bookmark listeners are set once in the holder
 * and find the row by adapter position when tapped. Confirming a removal asks BookmarksActivity to
 * drop the bookmark, removes it from the shared list, lowers the activity's static Mains bookmark
 * count, and may prompt the fragment to show an empty message or load more. The context must be a
 * BookmarksActivity for the dialog and a BaseActivity for the premium tap.
 */
package com.tordero.iasprep.adapter.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.activity.mainsquestions.MainsQuestionDetailActivity;
import com.tordero.iasprep.adapter.mainsquestions.MainsDailySubjectAdapter;
import com.tordero.iasprep.fragment.MainsDailyBookmarkFragment;
import com.tordero.iasprep.model.mainsquestions.MainsDailyQuestionList;
import com.tordero.iasprep.model.mainsquestions.Subject;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class BookmarkedMainsDailyAdapter extends RecyclerView.Adapter<BookmarkedMainsDailyAdapter.ViewHolder> {

    /**
     * Backing list shared by reference with the caller, so removals made here are visible to it.
     * It must be non-null because getItemCount reads its size directly.
     */
    ArrayList<MainsDailyQuestionList> mainsDailyQuestion;
    /**
     * context drives preferences, icons, intents and the activity casts, while languageContext
     * supplies the localized bookmark labels.
     */
    Context context,languageContext;
    private static String TAG = BookmarkedMainsDailyAdapter.class.getSimpleName();
    MainsDailyBookmarkFragment mainsDailyBookmarkFragment;

    public BookmarkedMainsDailyAdapter(Context context, ArrayList<MainsDailyQuestionList> mainsDailyQuestion, MainsDailyBookmarkFragment mainsDailyBookmarkFragment, Context languageContext) {
        this.context = context;
        this.mainsDailyBookmarkFragment = mainsDailyBookmarkFragment;
        this.mainsDailyQuestion = mainsDailyQuestion;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public BookmarkedMainsDailyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.layout_feed_important_mains_daily, parent, false);

        return new BookmarkedMainsDailyAdapter.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkedMainsDailyAdapter.ViewHolder holder, int position) {
        /*----------Fetching the specific Model from the Array List----------*/
        final MainsDailyQuestionList mainsDailyQuestionList = mainsDailyQuestion.get(position);

        // Html.fromHtml turns the stored markup into styled text for display.
        holder.txtMainsDailyQuestion.setText(Html.fromHtml(mainsDailyQuestionList.getQuestionText()));
        holder.txtImportantMainsDailyDate.setText(mainsDailyQuestionList.getDate());

        // A true flag shows the theme-dependent bookmarked icon and label; a false or null flag
        // shows the plain icon and the bookmark label.
        if (mainsDailyQuestionList.getIsBookmarked() != null && mainsDailyQuestionList.getIsBookmarked()) {
            /*----------Apply the required Bookmark Icon based on being in Light or Night Mode----------*/
            holder.imgBookmarkMainsDaily.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            holder.txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmarked));
        } else {
            holder.imgBookmarkMainsDaily.setImageResource(R.drawable.bookmark);
            holder.txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmark));
        }

        // Here null counts as bookmarked, so this result overrides the block above. A true or null
        // flag ends with the bookmarked icon and label and a visible feedMainsDaily layout. An
        // explicit false sets that layout to GONE, though the item keeps its position in the list.
        // For example, a null flag first shows "bookmark", and this block then replaces it with
        // "bookmarked".
        Boolean isBookmarked = (mainsDailyQuestionList.getIsBookmarked() != null && !mainsDailyQuestionList.getIsBookmarked()) ? false : true;
        if (isBookmarked) {
            holder.txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmarked));
            holder.imgBookmarkMainsDaily.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            holder.feedMainsDaily.setVisibility(View.VISIBLE);
        } else {
            holder.feedMainsDaily.setVisibility(View.GONE);
        }

        /*----------Check whether to show the Premium layout----------*/
        Boolean showPremiumMessage = (mainsDailyQuestionList.getIsSharedPublicly() != null && !mainsDailyQuestionList.getIsSharedPublicly()) ? true : false;
        // Premium is marked only by an explicit false sharing flag, and null counts as public. The
        // overlay appears only when that holds and the user is an internal student.
        Boolean isInternal = SharedPreferenceManager.getInstance(context).isInternalStudent();
        if (showPremiumMessage && isInternal) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }

        /*----------Initializing and Populating Subject Title Adapter----------*/
        ArrayList<Subject> subjects = (ArrayList<Subject>) mainsDailyQuestionList.getSubjects();
        // getSubjects must return an ArrayList at runtime for the cast above. A fresh subject
        // adapter and horizontal LinearLayoutManager are set on each bind, replacing whatever a
        // recycled holder showed before.
        MainsDailySubjectAdapter mainsDailySubjectAdapter = new MainsDailySubjectAdapter(context, subjects);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.rvTagMains.setLayoutManager(linearLayoutManager);
        holder.rvTagMains.setAdapter(mainsDailySubjectAdapter);

        // The listener captures the bound question rather than a position, so it needs no position
        // lookup. It is recreated on each bind, so a recycled row points at its new item.
        View.OnClickListener getAnswerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainsDailyAnswer = new Intent(context, MainsQuestionDetailActivity.class);
                mainsDailyAnswer.putExtra("question_id", mainsDailyQuestionList.getId());
                // The question id is the only extra MainsQuestionDetailActivity receives.
                // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance in the
                // task.
                mainsDailyAnswer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mainsDailyAnswer);
            }
        };
        // Both the question area and the view-answer button open the detail screen.
        holder.mainsDailyDetailLayout.setOnClickListener(getAnswerClickListener);
        holder.viewAnswerLayout.setOnClickListener(getAnswerClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list throws here.
        return mainsDailyQuestion.size();
    }

    /**
     * Asks before removing one bookmark; the question is located with indexOf on the object
     * itself, not by position. The dialog texts are fixed English strings rather than
     * languageContext resources.
     */
    private void showRemoveBookmarkConfirmation(MainsDailyQuestionList mainsDailyQuestionList, int adapterPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity)context);
        builder.setMessage("Are you sure you want to remove the Bookmarked Mains Question ?");
        // The confirming action sits on the negative button labelled Yes; the positive button
        // labelled No only dismisses.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int index = mainsDailyQuestion.indexOf(mainsDailyQuestionList);
                // If the item is already gone from the list, for example after an earlier
                // confirmation removed it, the tap does nothing, so neither the server call nor
                // the count decrement repeats.
                if (index < 0) {
                    return;
                }
                ((BookmarksActivity)context).removeBookmark(mainsDailyQuestionList.getId(), "MDQ");
                // The question's index is looked up again when the removal is confirmed.
                mainsDailyQuestion.remove(index);
                // The static Mains count is lowered right after the list removal so the total and
                // the local list agree before the refill checks. notifyDataSetChanged then rebinds
                // all rows and refreshes the positions the holder listeners read.
                BookmarksActivity.reduceMainsQuestionBookmarksByOne();
                notifyDataSetChanged();
                // With three or fewer rows left, a total of zero shows the empty message, and an
                // emptied local list with bookmarks remaining schedules a delayed reload.
                // Otherwise loadMore runs when the total exceeds what is held: a total of 8 with 2
                // held loads more, while 2 with 2 held does nothing.
                if (mainsDailyQuestion.size() <= 3) {
                    if (BookmarksActivity.getMainsQuestionBookmarksCount() == 0) {
                        MainsDailyBookmarkFragment.showNoBookmarksMessage();
                    } else if (mainsDailyQuestion.size() == 0) {
                        mainsDailyBookmarkFragment.loadAfterSomeTime();
                    } else if (BookmarksActivity.getMainsQuestionBookmarksCount() > mainsDailyQuestion.size()) {
                        mainsDailyBookmarkFragment.loadMore();
                    }
                }
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Back or a tap outside closes the dialog and keeps the bookmark.
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Holds one row's views. The share, bookmark and premium listeners are attached once here,
     * while the detail listeners are set in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainsDailyDetailLayout, feedMainsDaily;
        CustomTextView txtMainsDailyQuestion;
        RelativeLayout viewAnswerLayout, bookmarkLayout, premiumLayout, shareLayout;
        CustomTextView txtBookmarkMainsDaily,txtImportantMainsDailyDate;
        ImageView imgBookmarkMainsDaily;
        RecyclerView rvTagMains;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mainsDailyDetailLayout = itemView.findViewById(R.id.mainsDailyDetailLayout);
            txtMainsDailyQuestion = itemView.findViewById(R.id.txtMainsDailyQuestion);
            viewAnswerLayout = itemView.findViewById(R.id.viewAnswerLayout);
            bookmarkLayout = itemView.findViewById(R.id.bookmarkLayout);
            txtBookmarkMainsDaily = itemView.findViewById(R.id.txtBookmarkMainsDaily);
            imgBookmarkMainsDaily = itemView.findViewById(R.id.imgBookmarkMainsDaily);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            txtImportantMainsDailyDate = itemView.findViewById(R.id.txtImportantMainsDailyDate);
            rvTagMains = itemView.findViewById(R.id.rvTagMains);
            feedMainsDaily = itemView.findViewById(R.id.feedMainsDaily);
            shareLayout = itemView.findViewById(R.id.shareLayout);


            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A detached holder reports NO_POSITION, and the tap is ignored rather than
                    // indexing the list with it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MainsDailyQuestionList mainsDailQuestionList = mainsDailyQuestion.get(getAdapterPosition());
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    String dialogTitle = context.getResources().getString(R.string.mains_dialog_title);
                    String questionText = Html.fromHtml(mainsDailQuestionList.getQuestionText()).toString();
                    String dialogText = context.getResources().getString(R.string.mains_dialog_text);
                    String playstoreTitle = context.getResources().getString(R.string.playstore);
                    // The share body is the title, the question text as shown (markup converted to
                    // plain text), the blurb and the store text, separated by blank lines.
                    String shareBody = dialogTitle + "\n\n" + questionText + "\n\n" + dialogText + "\n\n" + playstoreTitle;
                    // The chooser makes the system show an app picker for the plain-text share
                    // each time.
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mains Daily Answer Writing from Example Academy");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
            });

            // The bookmark button offers removal whatever the row's bookmark flag. An invalid
            // position makes the list lookup throw, which is caught and logged.
            bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        MainsDailyQuestionList myObj = mainsDailyQuestion.get(getAdapterPosition());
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
