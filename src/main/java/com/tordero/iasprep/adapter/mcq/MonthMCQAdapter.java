/*
 * Lists month cards for MCQ tests, each showing month and year, the total test count and a
 * coverage percentage with a matching progress bar. Binding derives coverage from the attempted
 * and total counts of the MonthMCQ item. Tapping a card opens TestMonthActivity with that month's
 * identifiers and counts as extras. Label text comes from languageContext's resources, so it
 * follows whatever configuration that context carries rather than the hosting context's.
 */
package com.tordero.iasprep.adapter.mcq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.mcq.TestMonthActivity;
import com.tordero.iasprep.model.mcq.MonthMCQ;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class MonthMCQAdapter extends RecyclerView.Adapter<MonthMCQAdapter.MonthMCQHolder> {

    private static final String TAG = MonthMCQAdapter.class.getSimpleName();
    private Context context;
    ArrayList<MonthMCQ> months;
    Context languageContext;

    public MonthMCQAdapter(Context context, ArrayList<MonthMCQ> months, Context languageContext) {
        this.context = context;
        this.months = months;
        this.languageContext = languageContext;
    }

    @Override
    public MonthMCQHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_month_mcq, parent, false);
        return new MonthMCQHolder(view);
    }

    @Override
    public void onBindViewHolder(final MonthMCQHolder holder, int position) {

        final MonthMCQ monthMCQ = months.get(position);

        // The bold style is layered onto the view's current typeface so its family is kept.
        holder.txtMonthLabel.setTypeface(holder.txtMonthLabel.getTypeface(), Typeface.BOLD);

        holder.txtMonthLabel.setText(monthMCQ.getMonthName() + ", " + monthMCQ.getYear());
        holder.txtMonthTests.setText(languageContext.getResources().getString(R.string.total_test) + " " +
                monthMCQ.getTestCount());

        holder.txtCoveredLabel.setText(languageContext.getResources().getString(R.string.covered));

        // Coverage stays 0 when no attempted count is present; otherwise it is attempted times 100
        // over the total, computed in double and truncated by the int cast, e.g. 7 of 12 tests
        // gives 58.33 and shows 58%.
        int covered = 0;
        if(monthMCQ.getAttemptedTestCount() != null)
            covered = (int) (monthMCQ.getAttemptedTestCount().intValue() * 100.0 / monthMCQ.getTestCount().intValue());

        // The same truncated value drives both the bar and the percentage text, so the two always
        // agree.
        holder.monthProgressBar.setProgress(covered);

        holder.txtCovered.setText(covered + "%");

        holder.cardMonthTests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw month number is sent for lookup alongside the display name and both
                // counts; the attempted count can be null and is put as is.
                Intent intent = new Intent(context, TestMonthActivity.class);
                intent.putExtra("year", monthMCQ.getYear());
                intent.putExtra("month", monthMCQ.getMonth());
                intent.putExtra("month_name", monthMCQ.getMonthName());
                intent.putExtra("total_tests", monthMCQ.getTestCount());
                intent.putExtra("attempted_tests", monthMCQ.getAttemptedTestCount());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                // Activity; CLEAR_TOP removes activities stacked above an existing
                // TestMonthActivity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() { return (months != null) ?  months.size() : 0; }

    public class MonthMCQHolder extends RecyclerView.ViewHolder {

        public CardView cardMonthTests;
        public CustomTextView txtMonthLabel;
        public CustomTextView txtMonthTests;
        public ProgressBar monthProgressBar;
        public CustomTextView txtCovered;
        public CustomTextView txtCoveredLabel;

        public MonthMCQHolder(View itemView) {

            super(itemView);

            cardMonthTests = itemView.findViewById(R.id.cardMonthTests);
            txtMonthLabel = itemView.findViewById(R.id.txtMonthLabel);
            txtMonthTests = itemView.findViewById(R.id.txtMonthTests);
            monthProgressBar = itemView.findViewById(R.id.monthProgressBar);
            txtCovered = itemView.findViewById(R.id.txtCovered);
            txtCoveredLabel = itemView.findViewById(R.id.txtCoveredLabel);

        }
    }
}
