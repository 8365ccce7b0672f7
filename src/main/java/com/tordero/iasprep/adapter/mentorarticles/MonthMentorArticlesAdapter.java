/*
 * Binds one card per month of mentor articles, showing the month name with its year and the
 * article total, and opens MentorArticlesMonthActivity for the tapped month with the year and
 * month passed as string extras. Two contexts are held: context is used only to start that
 * activity, languageContext only to read the total_articles string, and inflation uses the
 * parent's own context.
 */
package com.tordero.iasprep.adapter.mentorarticles;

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
import com.tordero.iasprep.activity.mentorarticles.MentorArticlesMonthActivity;
import com.tordero.iasprep.model.mentorarticles.MentorArticlesMonthList;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class MonthMentorArticlesAdapter extends RecyclerView.Adapter<MonthMentorArticlesAdapter.MonthCurrentAffairsHolder>
{
    private static final String TAG = MonthMentorArticlesAdapter.class.getSimpleName();

    private Context context;
    /**
     * Backing list. A null list is allowed and simply yields zero rows through getItemCount.
     */
    ArrayList<MentorArticlesMonthList> months;
    Context languageContext;

    public MonthMentorArticlesAdapter(Context context, ArrayList<MentorArticlesMonthList> months,Context languageContext)
    {
        this.context = context;
        this.months = months;
        this.languageContext = languageContext;
    }



    @NonNull
    @Override
    public MonthCurrentAffairsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_month_current_affairs, parent, false);
        return new MonthCurrentAffairsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MonthCurrentAffairsHolder holder, final int position)
    {
        // Captured as final so the click listener built below opens the month this row was bound
        // to; each rebind of a recycled holder installs a fresh listener for the new item.
        final MentorArticlesMonthList monthArticles = months.get(position);
        // Passing the current typeface together with BOLD keeps the font family from the layout
        // and only adds weight.
        holder.txtMonthLabel.setTypeface(holder.txtMonthLabel.getTypeface(), Typeface.BOLD);
        holder.txtMonthLabel.setText(monthArticles.getMonthName() + ", " + monthArticles.getYear());
        // For example, a count of 12 shows the total_articles text, a single space, then 12.
        holder.txtMonthCurrentAffairs.setText(languageContext.getResources().getString(R.string.total_articles)+" "+ monthArticles.getMentorArticlesCount());

        //Detect when user clicks on a month....
        holder.cardMonthCurrentAffairs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //Open activity displaying affairs for selected month....
                Intent monthActIntent = new Intent(context, MentorArticlesMonthActivity.class);
                // If MentorArticlesMonthActivity is already in the task, the activities above it
                // are finished, so repeated taps do not pile up screens.
                monthActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // toString is called on both the year and the month, so both must be non-null or
                // the tap throws.
                monthActIntent.putExtra("year", monthArticles.getYear().toString());
                monthActIntent.putExtra("month", monthArticles.getMonth().toString());

                context.startActivity(monthActIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return months != null ? months.size() : 0;
    }

    public class MonthCurrentAffairsHolder extends RecyclerView.ViewHolder
    {
        public CardView cardMonthCurrentAffairs;
        public CustomTextView txtMonthLabel;
        public CustomTextView txtMonthCurrentAffairs;

        public MonthCurrentAffairsHolder(View view)
        {
            super(view);

            cardMonthCurrentAffairs = view.findViewById(R.id.cardMonthCurrentAffairs);
            txtMonthLabel = view.findViewById(R.id.txtMonthLabel);
            txtMonthCurrentAffairs = view.findViewById(R.id.txtMonthCurrentAffairs);
        }

    }

}
