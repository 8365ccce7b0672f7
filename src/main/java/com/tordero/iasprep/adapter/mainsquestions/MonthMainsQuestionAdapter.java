/*
 * Lists months as cards labelled with the month name and year, plus that month's total count of
 * daily mains questions. Tapping a card opens MainsMonthActivity and passes the month's year and
 * month as string extras. The row layout and view ids are those of the current-affairs month card.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.mainsquestions.MainsMonthActivity;
import com.tordero.iasprep.model.mainsquestions.MainsQuestionsMonth;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class MonthMainsQuestionAdapter extends RecyclerView.Adapter<MonthMainsQuestionAdapter.MonthMainsQuestionsHolder> {

    /**
     * Starts MainsMonthActivity. Inflation uses the parent's context instead.
     */
    private Context context;
    ArrayList<MainsQuestionsMonth> months;
    private static final String TAG = MonthMainsQuestionAdapter.class.getSimpleName();

    public MonthMainsQuestionAdapter(Context context, ArrayList<MainsQuestionsMonth> months) {
        this.context = context;
        this.months = months;
    }

    @NonNull
    @Override
    public MonthMainsQuestionsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_month_current_affairs, parent, false);
        return new MonthMainsQuestionsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MonthMainsQuestionsHolder holder, int position) {

        final MainsQuestionsMonth mainsQuestionsMonth = months.get(position);

        // Each bind derives bold from the label's current typeface.
        holder.txtMonthLabel.setTypeface(holder.txtMonthLabel.getTypeface(), Typeface.BOLD);

        // The label is the month name, a comma and a space, then the year.
        holder.txtMonthLabel.setText(mainsQuestionsMonth.getMonthName() + ", " + mainsQuestionsMonth.getYear());
        holder.txtMonthMainsQuestions.setText("Total Questions : " + mainsQuestionsMonth.getMainsDailyQuestionCount());

        // A listener is created per bind and captures this row's month object, so a recycled card
        // opens the month it currently shows.
        holder.cardMonthMainsQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainsMonthActivity.class);
                // With CLEAR_TOP, an existing MainsMonthActivity in the task has the activities
                // above it cleared instead of another being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Year and month travel as strings through toString(), so the receiver must read
                // them with getStringExtra. A null getYear or getMonth throws here, on the tap.
                intent.putExtra("year", mainsQuestionsMonth.getYear().toString());
                intent.putExtra("month", mainsQuestionsMonth.getMonth().toString());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException, so no row is ever bound.
        if (months != null) {
            return months.size();
        }
        return 0;
    }

    public class MonthMainsQuestionsHolder extends RecyclerView.ViewHolder {

        public CardView cardMonthMainsQuestions;
        public CustomTextView txtMonthLabel;
        public CustomTextView txtMonthMainsQuestions;

        public MonthMainsQuestionsHolder(@NonNull View itemView) {
            super(itemView);

            // Ids from the current-affairs card layout are assigned to the mains-named fields.
            cardMonthMainsQuestions = itemView.findViewById(R.id.cardMonthCurrentAffairs);
            txtMonthLabel = itemView.findViewById(R.id.txtMonthLabel);
            txtMonthMainsQuestions = itemView.findViewById(R.id.txtMonthCurrentAffairs);
        }
    }
}
