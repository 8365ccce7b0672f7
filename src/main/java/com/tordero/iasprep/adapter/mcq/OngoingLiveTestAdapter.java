/*
 * Shows ongoing live tests as cards with a status ribbon, a date badge, title, question count and
 * duration. Binding computes the attempt deadline as the start date and time plus the start time
 * limit in minutes. It then picks one of four ribbon states in fixed priority: interrupted,
 * attempted, deadline passed, or available until the deadline. Tapping either the info area or the
 * open-test button launches LiveTestStartActivity with the test's schedule and details as extras,
 * reading the item at the holder's current adapter position.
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

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.mcq.LiveTestListActivity;
import com.tordero.iasprep.activity.mcq.LiveTestStartActivity;
import com.tordero.iasprep.model.mcq.MCQLive;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OngoingLiveTestAdapter extends RecyclerView.Adapter<OngoingLiveTestAdapter.OngoingTestHolder> {

    private static final String TAG = OngoingLiveTestAdapter.class.getSimpleName();
    private Context context;
    ArrayList<MCQLive> ongoingTests;

    public OngoingLiveTestAdapter(Context context, ArrayList<MCQLive> ongoingTests) {
        this.context = context;
        this.ongoingTests = ongoingTests;
    }

    @Override
    public OngoingTestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_mcq_live_ongoing, parent, false);
        return new OngoingTestHolder(view);
    }

    @Override
    public void onBindViewHolder(OngoingTestHolder holder, int position) {

        MCQLive ongoingTest = ongoingTests.get(position);

        try {
            // Date and time are joined into one "yyyy-MM-dd HH:mm:ss" string and parsed in the
            // device's default time zone; a parse failure skips all ribbon work, leaving
            // ribbonLayout's visibility as it was.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date strDate = df.parse(ongoingTest.getLiveTestStartDate() + " " + ongoingTest.getLiveTestStartTime());
            int startTimeLimit = ongoingTest.getStartTimeLimit();

            Calendar c = Calendar.getInstance();
            c.setTime(strDate);
            // Example: a start of 10:00:00 with a limit of 30 gives a deadline of 10:30:00;
            // Calendar carries over into hours and days when the sum crosses them.
            c.add(Calendar.MINUTE, startTimeLimit);
            strDate = c.getTime();

            //if test is interrupted
            if (ongoingTest.getHasExited() != null && ongoingTest.getHasExited()) {
                // An exited test takes priority over every other state, so it offers resuming even
                // if an attempt id is set or the deadline has passed.
                holder.ribbonText.setText("Interrupted");
                holder.imgRibbon.setImageResource(R.drawable.ribbon);
                holder.txtOpenTest.setText("RESUME TEST");
            }
            //if test is attempted
            else if (ongoingTest.getAttemptId() != null && !ongoingTest.getAttemptId().equals("")) {
                // A non-empty attempt id marks the test as attempted regardless of the deadline.
                holder.ribbonText.setText("Attempted");
                holder.imgRibbon.setImageResource(R.drawable.ribbon_green);
                holder.txtOpenTest.setText("OPEN TEST");
            }
            //if test is not attempted but its time to attempt is over
            else if ((new Date()).after(strDate)) {
                // Reached only for unattempted tests, comparing the current time with the deadline
                // computed above.
                holder.ribbonText.setText(context.getResources().getString(R.string.live_test_time_over));
                holder.imgRibbon.setImageResource(R.drawable.ribbon);
                holder.txtOpenTest.setText("OPEN TEST");
            }
            //if test is not attempted and can be attempted
            else {

                // The string resource is formatted with the deadline as HH:mm, e.g. 10:30.
                holder.ribbonText.setText(context.getResources().getString(R.string.live_test_available_till, new SimpleDateFormat("HH:mm").format(strDate)));

                holder.imgRibbon.setImageResource(R.drawable.ribbon);
                holder.txtOpenTest.setText("ATTEMPT TEST");
            }
            // Every branch above fills the ribbon, so it is shown on any bind that gets this far.
            holder.ribbonLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Log.e(TAG, "Exception Occured while populating Ribbon text");
        }

        // The badge splits the start date on hyphens outside the try block, so it relies on the
        // yyyy-MM-dd form: a date ending in -07-15 gives day "15" and month "07", which parseInt
        // turns into 7 for Helper.getShortMonthName.
        String day = ongoingTest.getLiveTestStartDate().split("-")[2];
        String month = ongoingTest.getLiveTestStartDate().split("-")[1];

        holder.txtQuizDate.setText(day);
        holder.txtQuizMonth.setText(Helper.getShortMonthName(Integer.parseInt(month)));
        holder.txtQuizName.setText(ongoingTest.getTitle());
        holder.txtQuizName.setTypeface(holder.txtQuizName.getTypeface(), Typeface.BOLD);

        int noOfQuestions = ongoingTest.getQuestionsCount();
        int timeLimit = ongoingTest.getTimeLimit();

        holder.txtQuestionCount.setText(noOfQuestions + " Questions");
        holder.txtTestDuration.setText(timeLimit + " Minutes");

    }

    @Override
    public int getItemCount() {
        // A null list of tests yields no rows.
        return (ongoingTests != null) ? ongoingTests.size() : 0;
    }

    /**
     * Builds a dismissible dialog with the already-attempted message; the context is cast to
     * LiveTestListActivity, so any other context type throws ClassCastException here.
     */
    private void showTestAlreadyAttemptedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((LiveTestListActivity) context);
        builder.setMessage(R.string.already_attempted_quiz);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    public class OngoingTestHolder extends RecyclerView.ViewHolder {

        public LinearLayout mcqInfoLayout;
        public RelativeLayout ribbonLayout;
        public CustomTextView ribbonText;
        public ImageView imgRibbon;
        public CustomTextView txtQuizDate;
        public CustomTextView txtQuizMonth;
        public CustomTextView txtQuizName;
        public CustomTextView txtQuestionCount;
        public CustomTextView txtTestDuration;
        public RelativeLayout openTestLayout;
        public CustomTextView txtOpenTest;

        public OngoingTestHolder(View itemView) {

            super(itemView);

            mcqInfoLayout = itemView.findViewById(R.id.mcqInfoLayout);
            ribbonLayout = itemView.findViewById(R.id.ribbonLayout);
            ribbonText = itemView.findViewById(R.id.ribbonText);
            imgRibbon = itemView.findViewById(R.id.imgRibbon);
            txtQuizDate = itemView.findViewById(R.id.txtQuizDate);
            txtQuizMonth = itemView.findViewById(R.id.txtQuizMonth);
            txtQuizName = itemView.findViewById(R.id.txtQuizName);
            txtQuestionCount = itemView.findViewById(R.id.txtQuestionCount);
            txtTestDuration = itemView.findViewById(R.id.txtTestDuration);
            openTestLayout = itemView.findViewById(R.id.openTestLayout);
            txtOpenTest = itemView.findViewById(R.id.txtOpenTest);

            // One listener serves both the info layout and the open-test button, so either tap
            // performs the same launch.
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        // The item is looked up through getAdapterPosition at tap time, so it
                        // reflects the current list; any failure, including an index of
                        // NO_POSITION, is caught and logged instead of crashing.
                        MCQLive ongoingTest = ongoingTests.get(getAdapterPosition());
                        Intent intent = new Intent(context, LiveTestStartActivity.class);
                        intent.putExtra("test_id", ongoingTest.getId());
                        intent.putExtra("test_name", ongoingTest.getTitle());
                        intent.putExtra("test_start_date", ongoingTest.getLiveTestStartDate());
                        intent.putExtra("test_start_time", ongoingTest.getLiveTestStartTime());
                        intent.putExtra("test_start_time_limit", ongoingTest.getStartTimeLimit());
                        intent.putExtra("test_publish_date", ongoingTest.getPublishedOn());
                        intent.putExtra("test_description", ongoingTest.getDescription());
                        intent.putExtra("question_count", ongoingTest.getQuestionsCount());
                        intent.putExtra("report_release_date", ongoingTest.getLiveTestReportReleaseDate());
                        // The report release time is cut to hours and minutes, e.g. "18:00:00"
                        // becomes "18:00".
                        intent.putExtra("report_release_time", ongoingTest.getLiveTestReportReleaseTime().split(":")[0] + ":" + ongoingTest.getLiveTestReportReleaseTime().split(":")[1]);
                        // has_exited is added only when the flag is known, so a receiver sees the
                        // extra as absent rather than false when it is null.
                        if (ongoingTest.getHasExited() != null)
                            intent.putExtra("has_exited", ongoingTest.getHasExited());


                        // NEW_TASK allows launching from a non-Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }

                }
            };

            mcqInfoLayout.setOnClickListener(onClickListener);
            openTestLayout.setOnClickListener(onClickListener);
        }
    }

}
