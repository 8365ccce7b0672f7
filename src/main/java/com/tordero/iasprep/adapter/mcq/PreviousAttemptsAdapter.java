/*
 * Lists previous attempts at a test, one row each with a reformatted date, a shortened time, the
 * marks and an analyze link. Dates and times arrive as strings and are rearranged by splitting
 * them. Tapping the link opens TestResultActivity for that attempt's id.
 */
package com.tordero.iasprep.adapter.mcq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.mcq.TestResultActivity;
import com.tordero.iasprep.model.mcq.TestAttempt;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class PreviousAttemptsAdapter extends RecyclerView.Adapter<PreviousAttemptsAdapter.ViewHolder> {

    private static final String TAG = PreviousAttemptsAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<TestAttempt> testAttempts;
    Context languageContext;

    public PreviousAttemptsAdapter(Context context, ArrayList<TestAttempt> testAttempts, Context languageContext) {
        this.context = context;
        this.testAttempts = testAttempts;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_previous_attempt, parent, false);
        return new ViewHolder(view);
    }

    /**
     * SetTextI18n is suppressed because the date and time text is built by concatenating split
     * parts rather than taken from resources.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TestAttempt testAttempt = testAttempts.get(position);
        String date = testAttempt.getAttemptDate();
        // Reverses the hyphen-separated parts, so a yyyy-MM-dd date reads dd-MM-yyyy; each split
        // call reparses the original string.
        date = date.split("-")[2] + "-" + date.split("-")[1] + "-" + date.split("-")[0];
        holder.attemptDate.setText(date);
        String time = testAttempt.getAttemptTime();
        // Keeps only the first two colon-separated parts, so "09:05:30" shows as "09:05".
        time = time.split(":")[0] +":"+ time.split(":")[1];
        holder.attemptTime.setText(time);
        // Marks are shown through toString on the returned object, with no extra formatting.
        holder.attemptMarks.setText(testAttempt.getMarksObtained().toString());
        // The link label comes from languageContext, while launching uses context.
        holder.attemptReport.setText(languageContext.getResources().getString(R.string.analyze));

        holder.attemptReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TestResultActivity.class);
                // Only the attempt id travels with the intent.
                intent.putExtra("attempt_id", testAttempt.getId());
                // NEW_TASK lets the start succeed from a non-Activity context; CLEAR_TOP removes
                // activities stacked above an existing TestResultActivity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() { return testAttempts.size(); }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public CustomTextView attemptDate;
        public CustomTextView attemptTime;
        public CustomTextView attemptMarks;
        public CustomTextView attemptReport;

        public ViewHolder(View itemView) {
            super(itemView);

            attemptDate = itemView.findViewById(R.id.attemptDate);
            attemptTime = itemView.findViewById(R.id.attemptTime);
            attemptMarks = itemView.findViewById(R.id.attemptMarks);
            attemptReport = itemView.findViewById(R.id.attemptReport);

        }
    }

}
