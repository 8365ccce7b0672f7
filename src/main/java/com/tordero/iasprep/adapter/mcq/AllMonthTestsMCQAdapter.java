/*
 * Renders MCQ feed entries as cards and handles their start, share, bookmark and premium actions.
 * Labels come from languageContext so they follow the chosen language, while activity calls go
 * through context, which must be a BaseActivity for the bookmark and premium taps. Each card shows
 * the day and short month from the entry's date, a bold title, the question count and time limit,
 * whether it was attempted, and its bookmark state. A premium badge appears only for quizzes not
 * shared publicly when the user is an internal student. A tap on the card body or the start button
 * opens TestStartActivity with the quiz id, name and bookmark flag. The bookmark tap flips the
 * model's flag in place and asks BaseActivity to persist it under type "DMT".
 */
package com.tordero.iasprep.adapter.mcq;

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
import com.tordero.iasprep.activity.mcq.TestMonthActivity;
import com.tordero.iasprep.activity.mcq.TestStartActivity;
import com.tordero.iasprep.model.feed.MCQFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class AllMonthTestsMCQAdapter extends RecyclerView.Adapter<AllMonthTestsMCQAdapter.MonthMCQHolder>{

  private static final String TAG  = AllMonthTestsMCQAdapter.class.getSimpleName();
  private Context context;
  ArrayList<MCQFeed> mcqList;
  /**
   * Used for the card and share labels, so they can be in a language different from the one in
   * context.
   */
  Context languageContext;

  public AllMonthTestsMCQAdapter(Context context, ArrayList<MCQFeed> mcqList, Context languageContext) {
    this.context = context;
    this.mcqList = mcqList;
    this.languageContext = languageContext;
  }

  @NonNull
  @Override
  public AllMonthTestsMCQAdapter.MonthMCQHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_mcq,
        parent, false);
    return new AllMonthTestsMCQAdapter.MonthMCQHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull AllMonthTestsMCQAdapter.MonthMCQHolder holder, int position) {

    MCQFeed mcqFeed = mcqList.get(position);

    // The date must split on "-" into at least three parts. Part 2 is shown as the day text
    // unchanged, keeping any leading zero. Part 1 is parsed as the month, so "03" becomes 3 and is
    // passed to getShortMonthName. Fewer parts throw ArrayIndexOutOfBoundsException, and a
    // non-numeric month throws NumberFormatException.
    String date = (mcqFeed.getDate().split("-"))[2];
    String month = mcqFeed.getDate().split("-")[1];

    holder.txtQuizDate.setText(date);
    holder.txtQuizMonth.setText(Helper.getShortMonthName(Integer.parseInt(month)));
    holder.txtQuizName.setText(mcqFeed.getTitle());

    // The current typeface is kept and only bold is added, which gives recycled rows the same
    // style.
    holder.txtQuizName.setTypeface(holder.txtQuizName.getTypeface(), Typeface.BOLD);

    int totalQuestions = mcqFeed.getQuestionsCount();
    int testDuration = mcqFeed.getTimeLimit();

    // The count and a localized label are joined with a space, for example 25 gives "25 " followed
    // by the question label.
    holder.txtQuestionCount.setText(totalQuestions + " " + languageContext.getResources().getString(R.string.mcq_question));
    holder.txtTestDuration.setText(testDuration + " " + languageContext.getResources().getString(R.string.mcq_minutes));

    holder.txtShareTest.setText(languageContext.getResources().getString(R.string.mcq_share));

    // Attempted quizzes get the re-attempt icon and label, and all others get the start icon and
    // label.
    if (mcqFeed.getHasAttempted()){
      holder.imgStartTest.setImageResource(R.drawable.reattempt_gray);
       holder.txtStartTest.setText(languageContext.getResources().getString(R.string.mcq_re_attempt));
    }else {
      holder.imgStartTest.setImageResource(R.drawable.paper_plane);
      holder.txtStartTest.setText(languageContext.getResources().getString(R.string.mcq_start));
    }

    // A null bookmark flag runs neither branch, so this bind leaves the bookmark label and icon as
    // they were.
    if (mcqFeed.getIsBookmarked() != null){
      if (mcqFeed.getIsBookmarked()){
        holder.txtBookmarkMcq.setText(languageContext.getResources().getString(R.string.bookmarked));
        holder.imgBookmarkMcq.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
      }else {
        holder.txtBookmarkMcq.setText(languageContext.getResources().getString(R.string.bookmark));
        holder.imgBookmarkMcq.setImageResource(R.drawable.bookmark);
      }
    }
    // Only an explicit false for isSharedPublicly makes a quiz premium. A null value counts as
    // public.
    Boolean premiumQuiz=false;
    Boolean isPrivateQuiz = mcqFeed.getIsSharedPublicly() != null && !mcqFeed.getIsSharedPublicly();
    if(isPrivateQuiz){
      premiumQuiz = true;
    }
    // The badge needs both conditions. A quiz with isSharedPublicly false shows it for an internal
    // student and hides it for everyone else.
    Boolean internalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
    if(premiumQuiz && internalStudent){
      holder.premiumLayout.setVisibility(View.VISIBLE);
    }else{
      holder.premiumLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public int getItemCount() {
    // A null list is treated as empty.
    return mcqList != null ? mcqList.size() : 0;
  }

  public class MonthMCQHolder extends RecyclerView.ViewHolder {

    public LinearLayout mcqInfoLayout;
    public CustomTextView txtQuizDate, txtQuizMonth, txtQuizName, txtQuestionCount, txtTestDuration, txtShareTest, txtStartTest, txtBookmarkMcq;
    public RelativeLayout startTestLayout, shareTestLayout, mcqBookmarkLayout, premiumLayout;
    public ImageView imgStartTest, imgBookmarkMcq;

    public MonthMCQHolder(@NonNull View itemView) {
      super(itemView);

      mcqInfoLayout = (LinearLayout) itemView.findViewById(R.id.mcqInfoLayout);
      txtQuizDate = (CustomTextView) itemView.findViewById(R.id.txtQuizDate);
      txtQuizMonth = (CustomTextView) itemView.findViewById(R.id.txtQuizMonth);
      txtQuizName = (CustomTextView) itemView.findViewById(R.id.txtQuizName);
      txtQuestionCount = (CustomTextView) itemView.findViewById(R.id.txtQuestionCount);
      txtTestDuration = (CustomTextView) itemView.findViewById(R.id.txtTestDuration);
      startTestLayout = (RelativeLayout) itemView.findViewById(R.id.startTestLayout);
      shareTestLayout = (RelativeLayout) itemView.findViewById(R.id.shareTestLayout);
      mcqBookmarkLayout = (RelativeLayout) itemView.findViewById(R.id.mcqBookmarkLayout);
      imgStartTest = itemView.findViewById(R.id.imgStartTest);
      imgBookmarkMcq = itemView.findViewById(R.id.imgBookmarkMcq);
      txtBookmarkMcq =  itemView.findViewById(R.id.txtBookmarkMcq);
      txtStartTest =  itemView.findViewById(R.id.txtStartTest);
      premiumLayout = itemView.findViewById(R.id.premiumLayout);
      txtShareTest = itemView.findViewById(R.id.txtShareTest);

      //Start Test
      View.OnClickListener openQuizClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // If the row has no position, get(-1) throws here. That exception, like any failure to
          // start the activity, is caught and logged, so the tap does nothing.
          try {
            MCQFeed mcqFeed = mcqList.get(getAdapterPosition());
            Intent openQuizIntent = new Intent(context, TestStartActivity.class);
            openQuizIntent.putExtra("quiz_id", mcqFeed.getId());
            openQuizIntent.putExtra("quiz_name", mcqFeed.getTitle());
            openQuizIntent.putExtra("quiz_bookmarked", mcqFeed.getIsBookmarked());
            // NEW_TASK lets startActivity run from a context that is not an activity. CLEAR_TOP
            // closes activities above an existing TestStartActivity in the task instead of
            // stacking a new one.
            openQuizIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openQuizIntent);
          } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Unexpected error...");
          }
        }
      };
      // The card body and the start button share one listener, so both open the same quiz.
      mcqInfoLayout.setOnClickListener(openQuizClickListener);
      startTestLayout.setOnClickListener(openQuizClickListener);

      //Share Test
      shareTestLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Without this guard, a tap during removal or layout would index the list with -1.
          if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
          }
          MCQFeed mcqFeed = mcqList.get(getAdapterPosition());
          Intent sharingIntent = new Intent(Intent.ACTION_SEND);

          // The title and message come from context, but the store link comes from
          // languageContext.
          String titleMessage = context.getResources().getString(R.string.mcq_dialog_title);
          String quizTitle = mcqFeed.getTitle();
          String messageText = context.getResources().getString(R.string.mcq_dialog_text);
          String playStoreLink = languageContext.getResources().getString(R.string.playstore);
          // The share text has four parts separated by blank lines: title, quiz name, message and
          // link.
          String shareBody = titleMessage + "\n\n" + quizTitle + "\n\n" + messageText + "\n\n" + playStoreLink;

          sharingIntent.setType("text/plain");
          sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Daily MCQ Test from Example Academy");
          sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

          // The chooser lets the user pick the target app for the plain-text share.
          context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
      });

      //Bookmark Test
      mcqBookmarkLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            MCQFeed mcqFeed = mcqList.get(getAdapterPosition());
            // A null bookmark flag makes the tap do nothing.
            if (mcqFeed.getIsBookmarked() != null) {
              if (mcqFeed.getIsBookmarked()) {
                // The row's views and the model flag are updated at once, without notifying the
                // adapter, so later binds read the new flag. BaseActivity is then asked to remove
                // the bookmark.
                txtBookmarkMcq.setText(languageContext.getResources().getString(R.string.bookmark));
                imgBookmarkMcq.setImageResource(R.drawable.bookmark);
                mcqList.get(getAdapterPosition()).setIsBookmarked(false);
                ((BaseActivity)context).removeBookmark(mcqFeed.getId(), "DMT");
              } else {
                // The same steps as above run in reverse: the views and flag are set to bookmarked
                // before BaseActivity is asked to add the bookmark.
                txtBookmarkMcq.setText(languageContext.getResources().getString(R.string.bookmarked));
                imgBookmarkMcq.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                mcqList.get(getAdapterPosition()).setIsBookmarked(true);
                ((BaseActivity)context).addBookmark(mcqFeed.getId(), "DMT");
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Unexpected error...");
          }
        }
      });

      // The badge tap only asks BaseActivity to show its premium message, and needs context to be
      // a BaseActivity.
      premiumLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view ) {
          ((BaseActivity)context).showPremiumMessage();
        }
      });

    }
  }

  /**
   * Asks before starting a quiz. The "Yes" button opens TestStartActivity with the same extras and
   * flags as a card tap, while "No", a back press or an outside tap only dismisses the dialog. The
   * context must be a TestMonthActivity for the builder cast.
   */
  private void showStartQuizConfirmationDialog(final String quizID, final String quizName, final Boolean isBookmarked) {
    AlertDialog.Builder builder = new AlertDialog.Builder((TestMonthActivity)context);
    builder.setMessage("Do you want to start " + quizName + "?");
    builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });
    builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        Intent openQuizIntent = new Intent(context, TestStartActivity.class);
        openQuizIntent.putExtra("quiz_id", quizID);
        openQuizIntent.putExtra("quiz_name", quizName);
        openQuizIntent.putExtra("quiz_bookmarked", isBookmarked);
        openQuizIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(openQuizIntent);
      }
    });
    builder.setCancelable(true);
    builder.show();
  }
}
