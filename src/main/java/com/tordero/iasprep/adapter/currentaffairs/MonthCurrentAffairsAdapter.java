/*
 * Lists months as tappable cards, each showing a month name with its year and a total-news count.
 * Tapping a card opens CurrentAffairsMonthActivity for that month, passing the month and year as
 * string extras "month" and "year". Label text comes from languageContext's resources, while
 * context is what builds and starts the intent.
 */
package com.tordero.iasprep.adapter.currentaffairs;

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
import com.tordero.iasprep.activity.currentaffairs.CurrentAffairsMonthActivity;
import com.tordero.iasprep.model.currentaffairs.MonthCurrentAffairs;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class MonthCurrentAffairsAdapter extends RecyclerView.Adapter<MonthCurrentAffairsAdapter.MonthCurrentAffairsHolder> {
    private static final String TAG = MonthCurrentAffairsAdapter.class.getSimpleName();
    private Context context;
    /**
     * Supplies the total_news string, and context itself is used only to start the month screen.
     */
    Context languageContext;
    ArrayList<MonthCurrentAffairs> months;

    public MonthCurrentAffairsAdapter(Context context, ArrayList<MonthCurrentAffairs> months, Context languageContext) {
        this.context = context;
        this.months = months;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public MonthCurrentAffairsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_month_current_affairs, parent, false);
        MonthCurrentAffairsHolder viewHolder = new MonthCurrentAffairsHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MonthCurrentAffairsHolder holder, int position) {
        final MonthCurrentAffairs monthCurrentAffair = months.get(position);
        // Passing the current typeface keeps its family and adds bold, and reapplying it on each
        // bind leaves a recycled, already bold label unchanged.
        holder.txtMonthLabel.setTypeface(holder.txtMonthLabel.getTypeface(), Typeface.BOLD);
        // For example, month name March with year 2021 gives the label "March, 2021".
        holder.txtMonthLabel.setText(monthCurrentAffair.getMonthName() + ", " + monthCurrentAffair.getYear());
        // The count follows the total_news string after one space, so a count of 12 ends the text
        // with " 12".
        holder.txtMonthCurrentAffairs.setText(languageContext.getResources().getString(R.string.total_news) + " " + monthCurrentAffair.getCurrentAffairsCount());
        // The listener captures this position's month object, so each rebind of a recycled card
        // replaces the listener with one holding the new month.
        holder.cardMonthCurrentAffairs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CurrentAffairsMonthActivity.class);
                // With CLEAR_TOP, if a month screen is already in the task, the activities above
                // it are cleared rather than stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // toString() makes both extras strings, so the month screen has to read them as
                // strings, and a null year or month throws here before any launch.
                intent.putExtra("year", monthCurrentAffair.getYear().toString());
                intent.putExtra("month", monthCurrentAffair.getMonth().toString());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null month list is treated as empty.
        return months != null ? months.size() : 0;
    }

    public class MonthCurrentAffairsHolder extends RecyclerView.ViewHolder {
        public CustomTextView txtMonthLabel, txtMonthCurrentAffairs;
        public CardView cardMonthCurrentAffairs;

        public MonthCurrentAffairsHolder(@NonNull View itemView) {
            super(itemView);

            cardMonthCurrentAffairs = (CardView) itemView.findViewById(R.id.cardMonthCurrentAffairs);
            txtMonthLabel = (CustomTextView) itemView.findViewById(R.id.txtMonthLabel);
            txtMonthCurrentAffairs = (CustomTextView) itemView.findViewById(R.id.txtMonthCurrentAffairs);
        }
    }
}
