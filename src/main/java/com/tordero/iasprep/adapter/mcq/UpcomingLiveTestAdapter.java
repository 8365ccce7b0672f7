/*
 * Shows upcoming live tests (MCQLive) as RecyclerView cards from layout_feed_mcq_live_upcoming.
 * Binding fills in the date, month, title, question count and duration, then works out a countdown
 * ribbon by parsing the start date and time and comparing it with the device clock. If that
 * parsing fails, the ribbon is hidden. Each holder opens LiveTestStartActivity with the test's
 * schedule and report details, or shares a plain-text invitation through a chooser, looking up the
 * test by adapter position at click time.
 */
package com.tordero.iasprep.adapter.mcq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.mcq.LiveTestStartActivity;
import com.tordero.iasprep.model.mcq.MCQLive;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UpcomingLiveTestAdapter extends RecyclerView.Adapter<UpcomingLiveTestAdapter.UpcomingTestHolder> {

    private static final String TAG = UpcomingLiveTestAdapter.class.getSimpleName();
    ArrayList<MCQLive> upcomingTests;
    private Context context;
    /**
     * One parser per adapter, built with the default locale and time zone; the start date and
     * start time joined by a space must match yyyy-MM-dd HH:mm:ss.
     */
    SimpleDateFormat dateTimeFormat;

    public UpcomingLiveTestAdapter(Context context, ArrayList<MCQLive> liveList) {
        this.context = context;
        this.upcomingTests = liveList;
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @NonNull
    @Override
    public UpcomingTestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mcqView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_mcq_live_upcoming, parent, false);
        return new UpcomingTestHolder(mcqView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull UpcomingTestHolder holder, int position) {
        MCQLive model = upcomingTests.get(position);
        // Uses the same hyphen split as the ribbon's date, taking index 2 as the day and index 1
        // as the month, so a yyyy-MM-dd start date is expected.
        String date = model.getLiveTestStartDate().split("-")[2];
        String month = model.getLiveTestStartDate().split("-")[1];

        holder.txtQuizDate.setText(date);
        holder.txtQuizMonth.setText(Helper.getShortMonthName(Integer.parseInt(month)));
        holder.txtQuizName.setText(model.getTitle());
        holder.txtQuizName.setTypeface(holder.txtQuizName.getTypeface(), Typeface.BOLD);

        int queCount = model.getQuestionsCount();
        int timeLimit = model.getTimeLimit();

        // These labels are fixed English text, not string resources.
        holder.txtQuestionCount.setText(queCount + " Questions");
        holder.txtTestDuration.setText(timeLimit + " Minutes");

        try {
            // A ParseException or a null date or time field falls into the catch below, which
            // hides the ribbon.
            Date upcomingTestDateTime = dateTimeFormat.parse(model.getLiveTestStartDate() + " " + model.getLiveTestStartTime());
            Date currentDateTime = new Date();

            // Milliseconds until the start; the value is negative once the start has passed.
            long diff = upcomingTestDateTime.getTime() - currentDateTime.getTime();

            long seconds = diff / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;

            // Hours and minutes are cut to their remainders within a day and an hour, while days
            // comes from the full difference. For 2 days 5 hours 30 minutes, days is 2, hours 5
            // and minutes 30.
            minutes = minutes % 60;
            hours = hours % 24;
            int days = (int) ((upcomingTestDateTime.getTime() - currentDateTime.getTime())/ (1000 * 60 * 60 * 24));

            // Within the next three days, count the remaining time in hours
            if(days >= 1 & days < 3){
                // Adds 24 hours for each whole day, so under three days the ribbon shows total
                // hours; 2 days 5 hours becomes 53.
                for(int i=1; i<=days; i++){
                    hours = hours + 24;
                }
            }

            // Three or more days shows days, so 3 days 2 hours reads "3 days left". Otherwise the
            // ribbon shows hours, then minutes if under an hour (45 minutes reads "45 mins left").
            // Under a minute, or a start already past, all counts are at most zero and the ribbon
            // reads "Start Now!".
            if (days >= 3) {
                holder.ribbonText.setText(days + " days left");
            } else if(hours >= 1){
                if(hours == 1){
                    holder.ribbonText.setText(hours + " hour left");
                }else{
                    holder.ribbonText.setText(hours + " hours left");
                }
            } else if (minutes >= 1) {
                if(minutes == 1){
                    holder.ribbonText.setText(minutes + " min left");
                }else{
                    holder.ribbonText.setText(minutes + " mins left");
                }
            } else {
                holder.ribbonText.setText("Start Now!");
            }

            // Visibility is set in both the success and failure paths because holders are
            // recycled.
            holder.ribbonLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.ribbonLayout.setVisibility(View.GONE);
        }



    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items.
        if (upcomingTests != null)
            return upcomingTests.size();
        return 0;
    }

    /**
     * Non-static inner class, so its listeners can read upcomingTests and context.
     */
    public class UpcomingTestHolder extends RecyclerView.ViewHolder {

        public LinearLayout mcqInfoLayout;
        public CustomTextView txtQuizDate, txtQuizMonth, txtQuizName;
        public CustomTextView txtQuestionCount, txtTestDuration;
        public RelativeLayout openTestLayout, shareTestLayout, ribbonLayout;
        public CustomTextView ribbonText;

        public UpcomingTestHolder(View view) {
            super(view);

            mcqInfoLayout = (LinearLayout) view.findViewById(R.id.mcqInfoLayout);

            txtQuizDate = (CustomTextView) view.findViewById(R.id.txtQuizDate);
            txtQuizMonth = (CustomTextView) view.findViewById(R.id.txtQuizMonth);

            txtQuizName = (CustomTextView) view.findViewById(R.id.txtQuizName);

            txtQuestionCount = (CustomTextView) view.findViewById(R.id.txtQuestionCount);
            txtTestDuration = (CustomTextView) view.findViewById(R.id.txtTestDuration);

            openTestLayout = (RelativeLayout) view.findViewById(R.id.openTestLayout);
            shareTestLayout = (RelativeLayout) view.findViewById(R.id.shareTestLayout);

            ribbonLayout = (RelativeLayout) view.findViewById(R.id.ribbonLayout);
            ribbonText = (CustomTextView) view.findViewById(R.id.ribbonText);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Position is read at click time; any failure, including a bad position or
                        // a malformed release time, is logged and no activity starts.
                        MCQLive model = upcomingTests.get(getAdapterPosition());

                        Intent intent = new Intent(context, LiveTestStartActivity.class);
                        intent.putExtra("test_id", model.getId());
                        intent.putExtra("test_name", model.getTitle());
                        intent.putExtra("test_start_date", model.getLiveTestStartDate());
                        intent.putExtra("test_start_time", model.getLiveTestStartTime());
                        intent.putExtra("test_start_time_limit", model.getStartTimeLimit());
                        intent.putExtra("test_publish_date", model.getPublishedOn());
                        intent.putExtra("test_description", model.getDescription());
                        intent.putExtra("question_count", model.getQuestionsCount());
                        intent.putExtra("report_release_date", model.getLiveTestReportReleaseDate());
                        // Keeps only the hour and minute of a colon-separated time, so 18:30:00
                        // becomes 18:30.
                        String liveTestReportReleaseTime = model.getLiveTestReportReleaseTime().split(":")[0] + ":"  + model.getLiveTestReportReleaseTime().split(":")[1];
                        intent.putExtra("report_release_time", liveTestReportReleaseTime);

                        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP drops
                        // activities above an existing LiveTestStartActivity in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            };

            mcqInfoLayout.setOnClickListener(listener);
            openTestLayout.setOnClickListener(listener);

            shareTestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Ignores taps while the holder has no adapter position.
                    if (position == RecyclerView.NO_POSITION) return;
                    MCQLive model = upcomingTests.get(position);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    String quizName = model.getTitle();
                    String playstore = context.getResources().getString(R.string.playstore);
                    sharingIntent.setType("text/plain");
                    String shareSub = "Live Test from Northwind Academy";
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                    // The message puts the test title between a fixed invitation line and the
                    // store text, separated by blank lines.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey! Do you know about the Upcoming Live Test by Northwind ?" + "\n\n" +  quizName + "\n\n" + "Download the Northwind Academy App now to attempt this Live Test!" +  "\n\n" +  playstore);
                    context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            });
        }
    }
}
