/*
 * Shows a list of Quiz records as cards in a RecyclerView, built from layout_mcq_card. Binding
 * fills in the day, short month, bold title, question count and time limit. It picks the start and
 * bookmark icons from each quiz's flags, and shows a premium marker only for non-public quizzes
 * seen by a user whose stored preference marks them as an internal student. Each holder wires its
 * click listeners once, when it is created, and they look up the quiz by adapter position at click
 * time. Opening a quiz starts TestStartActivity, sharing sends plain text through a chooser, and
 * bookmark and premium taps call into the context cast to BaseActivity.
 */
package com.tordero.iasprep.adapter.mcq;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.tordero.iasprep.activity.mcq.TestStartActivity;
import com.tordero.iasprep.model.mcq.Quiz;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class RecentMCQsAdapter extends RecyclerView.Adapter<RecentMCQsAdapter.MonthMCQHolder> {

    private static final String TAG = RecentMCQsAdapter.class.getSimpleName();
    /**
     * Kept as the caller's list reference, so the bookmark listener's flag changes land in the
     * same objects the caller holds.
     */
    ArrayList<Quiz> quizzes;
    private Context context;
    /**
     * Used only for the question and minute labels, so those two strings can come from a different
     * resource configuration than context.
     */
    Context languageContext;

    public RecentMCQsAdapter(Context context, ArrayList<Quiz> list, Context languageContext) {
        this.context = context;
        this.quizzes = list;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public MonthMCQHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mcq_card, parent, false);
        return new MonthMCQHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MonthMCQHolder holder, int position) {
        Quiz model = quizzes.get(position);
        // Splitting on hyphens treats index 2 as the day and index 1 as the month. A value in
        // yyyy-MM-dd form with month 07 and day 15 shows day text 15 and passes 7 to
        // getShortMonthName after parseInt; a value with fewer than three parts throws here.
        String date = model.getDate().split("-")[2];
        String month = model.getDate().split("-")[1];

        holder.txtQuizDate.setText(date);
        holder.txtQuizMonth.setText(Helper.getShortMonthName(Integer.parseInt(month)));
        holder.txtQuizName.setText(model.getTitle());
        // Keeps the current typeface family and only adds bold.
        holder.txtQuizName.setTypeface(holder.txtQuizName.getTypeface(), Typeface.BOLD);

        int queCount = model.getQuestionsCount();
        int timeLimit = model.getTimeLimit();

        holder.txtQuizQuestions.setText(queCount + " " + languageContext.getResources().getString(R.string.mcq_question));
        holder.txtQuizTime.setText(timeLimit + " " + languageContext.getResources().getString(R.string.mcq_minutes));

        // Both branches set an icon because holders are recycled; setting only one would leave the
        // previous quiz's icon on a reused card.
        if (model.getHasAttempted()) {
            holder.imgStartTest.setImageResource(R.drawable.reattempt_gray);
        } else {
            holder.imgStartTest.setImageResource(R.drawable.paper_plane);
        }

        if (model.getIsBookmarked()) {
            holder.imgBookmarkQuiz.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        } else {
            holder.imgBookmarkQuiz.setImageResource(R.drawable.bookmark);
        }

        // Only an explicit false marks the quiz as premium; a null flag counts as public.
        Boolean premiumQuiz = false;
        if(model.getIsSharedPublicly() != null && !model.getIsSharedPublicly()) {
            premiumQuiz = true;
        }

        Boolean premiumStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        // The marker needs both a premium quiz and an internal student; otherwise it is set to
        // GONE so a recycled card does not keep a stale marker.
        if(premiumQuiz && premiumStudent) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items instead of throwing.
        if (quizzes != null)
            return quizzes.size();
        return 0;
    }

    /**
     * Non-static inner class, so its listeners can reach the adapter's quizzes list and context
     * directly.
     */
    public class MonthMCQHolder extends RecyclerView.ViewHolder {

        public LinearLayout quizDetailLayout;
        public CustomTextView txtQuizDate, txtQuizMonth, txtQuizName;
        public CustomTextView txtQuizQuestions, txtQuizTime;
        public RelativeLayout startTestLayout, shareQuizLayout, quizBookmarkLayout;

        public ImageView imgStartTest, imgBookmarkQuiz;
        RelativeLayout premiumLayout;

        public MonthMCQHolder(View view) {
            super(view);

            quizDetailLayout = (LinearLayout) view.findViewById(R.id.quizDetailLayout);

            txtQuizDate = (CustomTextView) view.findViewById(R.id.txtQuizDate);
            txtQuizMonth = (CustomTextView) view.findViewById(R.id.txtQuizMonth);

            txtQuizName = (CustomTextView) view.findViewById(R.id.txtQuizName);

            txtQuizQuestions = (CustomTextView) view.findViewById(R.id.txtQuizQuestions);
            txtQuizTime = (CustomTextView) view.findViewById(R.id.txtQuizTime);

            startTestLayout = (RelativeLayout) view.findViewById(R.id.startTestLayout);
            shareQuizLayout = (RelativeLayout) view.findViewById(R.id.shareQuizLayout);
            quizBookmarkLayout = (RelativeLayout) view.findViewById(R.id.quizBookmarkLayout);

            imgStartTest = (ImageView) view.findViewById(R.id.imgStartTest);
            imgBookmarkQuiz = (ImageView) view.findViewById(R.id.imgBookmarkQuiz);
            premiumLayout = view.findViewById(R.id.premiumLayout);

            // One listener instance serves both the detail area and the start button, so both open
            // the same quiz.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Position is read at click time so it follows moves since binding; any
                        // failure, including a bad position, is logged and the click does nothing.
                        Quiz model = quizzes.get(getAdapterPosition());
                        Intent intent = new Intent(context, TestStartActivity.class);
                        intent.putExtra("quiz_id", model.getId());
                        intent.putExtra("quiz_name", model.getTitle());
                        intent.putExtra("quiz_bookmarked", model.getIsBookmarked());

                        // NEW_TASK lets startActivity work from a non-activity context, and
                        // CLEAR_TOP drops activities above an existing TestStartActivity in the
                        // task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            };

            quizDetailLayout.setOnClickListener(listener);
            startTestLayout.setOnClickListener(listener);

            shareQuizLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Ignores taps while the holder has no adapter position, such as during
                    // removal or a pending layout.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Quiz model = quizzes.get(position);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    String prefix = context.getResources().getString(R.string.mcq_dialog_title);
                    String quizName = model.getTitle();
                    String shareMsg = context.getResources().getString(R.string.mcq_dialog_text);
                    String playstore = context.getResources().getString(R.string.playstore);
                    sharingIntent.setType("text/plain");
                    String shareSub = "Daily MCQ Test from Northwind Academy";
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                    // The body joins the prefix, quiz title, message and store text with blank
                    // lines between them.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, prefix + "\n\n" + quizName + "\n\n" + shareMsg + "\n\n" + playstore);
                    context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            });

            quizBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Quiz model = quizzes.get(getAdapterPosition());
                        // The toggle updates the icon at once, flips the flag in the list so later
                        // rebinds show the new state, then asks BaseActivity to add or remove the
                        // bookmark under the "DMT" type.
                        if (model.getIsBookmarked()) {
                            imgBookmarkQuiz.setImageResource(R.drawable.bookmark);
                            quizzes.get(getAdapterPosition()).setIsBookmarked(false);

                            ((BaseActivity) context).removeBookmark(model.getId(), "DMT");
                        } else {
                            imgBookmarkQuiz.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            quizzes.get(getAdapterPosition()).setIsBookmarked(true);

                            ((BaseActivity) context).addBookmark(model.getId(), "DMT");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });
            // The tap is forwarded to BaseActivity.showPremiumMessage with no per-quiz data.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showPremiumMessage();
                }
            });
        }
    }
}
