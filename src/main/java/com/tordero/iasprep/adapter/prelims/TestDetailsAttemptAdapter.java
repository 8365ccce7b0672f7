/*
 * Lists a test's previous attempts with date, marks and one action button per row. Attempts whose
 * status is not "A" show "NA" and a green "Resume" button that calls back into
 * PrelimsTestStartActivity.loadResumeTest with the attempt id. Status "A" attempts open
 * PrelimsTestResultActivity with the attempt and test ids. reportReleased only decides whether
 * marks are shown for "A" attempts. Since rows are recycled, the "A" path restores the button text
 * and background the holder captured when its layout was inflated.
 */
package com.tordero.iasprep.adapter.prelims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.prelims.PrelimsTestResultActivity;
import com.tordero.iasprep.activity.prelims.PrelimsTestStartActivity;
import com.tordero.iasprep.model.prelimstest.Attempt;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;

import java.util.List;

public class TestDetailsAttemptAdapter extends RecyclerView.Adapter<TestDetailsAttemptAdapter.ViewHolder> {

    Context context;
    List<Attempt> attemptArrayList;
    PrelimsTestStartActivity prelimsTestStartActivity;
    /**
     * Forwarded to the result screen as "test_id" so it knows which test the attempt belongs to.
     */
    String TEST_ID;
    /**
     * True shows the marks of "A" attempts; false shows "NA" while still allowing the result
     * screen to open.
     */
    Boolean reportReleased;

    public TestDetailsAttemptAdapter(Context context, List<Attempt> attemptArrayList, PrelimsTestStartActivity prelimsTestStartActivity, String TEST_ID, Boolean reportReleased) {

        this.context = context;
        this.attemptArrayList = attemptArrayList;
        this.prelimsTestStartActivity = prelimsTestStartActivity;
        this.TEST_ID = TEST_ID;
        this.reportReleased = reportReleased;


    }

    @NonNull
    @Override
    public TestDetailsAttemptAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.previous_attempt, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TestDetailsAttemptAdapter.ViewHolder viewHolder, int position) {
        Attempt testAttempt = attemptArrayList.get(position);

        viewHolder.attemptDate.setText(Helper.getFormattedDate(testAttempt.getDateTime()));


        if(reportReleased)
        {
            // Any status other than "A" is treated as resumable, so it gets the Resume action.
            if(!testAttempt.getStatus().equals("A")){

                viewHolder.attemptMarks.setText("NA");
                // These changes persist on the recycled holder; the "A" branch undoes them through
                // restoreReportDefaults.
                viewHolder.reportLayout.setBackgroundColor(Color.parseColor("#32bea6"));
                viewHolder.attemptReport.setText("Resume");

                viewHolder.attemptReport.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Resuming is handled by the hosting activity rather than by starting a
                        // new screen here.
                        prelimsTestStartActivity.loadResumeTest(testAttempt.getId());

                    }
                });

            }else{

                viewHolder.attemptMarks.setText(testAttempt.getMarksObtained().toString());
                // Undoes the green Resume styling in case this holder last showed a resumable
                // attempt.
                viewHolder.restoreReportDefaults();

                viewHolder.attemptReport.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, PrelimsTestResultActivity.class);
                        intent.putExtra("attempt_id", testAttempt.getId());
                        intent.putExtra("test_id", TEST_ID);
                        // NEW_TASK lets the activity start from a non-activity context; CLEAR_TOP
                        // reuses an existing result screen in the task and closes the activities
                        // above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    }
                });

            }

        }else{


            if(!testAttempt.getStatus().equals("A")){

                viewHolder.attemptMarks.setText("NA");
                viewHolder.reportLayout.setBackgroundColor(Color.parseColor("#32bea6"));
                viewHolder.attemptReport.setText("Resume");

                viewHolder.attemptReport.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        prelimsTestStartActivity.loadResumeTest(testAttempt.getId());

                    }
                });

            }else{

                // Marks stay hidden until the report is released.
                viewHolder.attemptMarks.setText("NA");
                viewHolder.restoreReportDefaults();
                viewHolder.attemptReport.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, PrelimsTestResultActivity.class);
                        intent.putExtra("attempt_id", testAttempt.getId());
                        intent.putExtra("test_id", TEST_ID);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {

        return attemptArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CustomTextView attemptDate,attemptTime,attemptMarks,attemptReport;
        public RelativeLayout reportLayout;
        /**
         * Captured from the freshly inflated layout, before any bind changes the text.
         */
        private CharSequence defaultReportText;
        private Drawable.ConstantState defaultReportBackground;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            attemptDate = (CustomTextView) itemView.findViewById(R.id.attemptDate);
            attemptTime = (CustomTextView) itemView.findViewById(R.id.attemptTime);
            attemptMarks = (CustomTextView) itemView.findViewById(R.id.attemptMarks);
            attemptReport = (CustomTextView) itemView.findViewById(R.id.attemptReport);
            reportLayout = (RelativeLayout) itemView.findViewById(R.id.reportLayout);
            defaultReportText = attemptReport.getText();
            Drawable background = reportLayout.getBackground();
            // A ConstantState is kept instead of the Drawable so each restore can build a fresh
            // drawable; a layout without a background stays null.
            defaultReportBackground = background == null ? null : background.getConstantState();
        }

        /**
         * Resets the report button to its inflated text and background so it does not keep the
         * Resume styling.
         */
        private void restoreReportDefaults() {
            attemptReport.setText(defaultReportText);
            // newDrawable creates a new Drawable from the saved state, which replaces the color
            // background set in the Resume case.
            reportLayout.setBackground(defaultReportBackground == null ? null : defaultReportBackground.newDrawable());
        }
    }
}
