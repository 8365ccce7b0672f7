/*
 * Shows one card per month with its name, year and article count, and opens that month's article
 * list when a card is tapped. Binding turns each MonthArticles into display text, and the click
 * passes the year and month as string extras to ArticlesMonthActivity.
 */
package com.tordero.iasprep.adapter.articles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.articles.ArticlesMonthActivity;
import com.tordero.iasprep.model.articles.MonthArticles;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class MonthArticlesAdapter extends RecyclerView.Adapter<MonthArticlesAdapter.MonthCurrentAffairsHolder> {

    private static final String TAG = MonthArticlesAdapter.class.getSimpleName();
    private Context context;
    ArrayList<MonthArticles> months;
    Context languageContext;

    public MonthArticlesAdapter(Context context, ArrayList<MonthArticles> months, Context languageContext) {
        this.context = context;
        this.months = months;
        this.languageContext = languageContext;
    }

    @Override
    public MonthCurrentAffairsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_month_current_affairs, parent, false);
        MonthCurrentAffairsHolder holder = new MonthCurrentAffairsHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MonthCurrentAffairsHolder holder, int position) {
        final MonthArticles monthArticles = months.get(position);
        // Applies bold on top of the current typeface, so the view's font family is kept and only
        // the style changes.
        holder.txtMonthLabel.setTypeface(holder.txtMonthLabel.getTypeface(), Typeface.BOLD);
        // The label is the month name, a comma and a space, then the year.
        holder.txtMonthLabel.setText(monthArticles.getMonthName() + ", " + monthArticles.getYear());
        // The count follows the localized "total articles" string from the context's resources,
        // separated by one space.
        holder.txtMonthCurrentAffairs.setText(context.getResources().getString(R.string.total_articles) + " " + monthArticles.getArticlesCount());
        // A new listener is set on every bind and replaces the old one, so a recycled card always
        // opens the month it now shows.
        holder.cardMonthCurrentAffairs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticlesMonthActivity.class);
                // With CLEAR_TOP, if an ArticlesMonthActivity is already in the task, the
                // activities above it are finished rather than another copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Both extras are sent as strings through toString, so getYear and getMonth must
                // not return null.
                intent.putExtra("year", monthArticles.getYear().toString());
                intent.putExtra("month", monthArticles.getMonth().toString());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cards instead of a NullPointerException.
        return months != null ? months.size() : 0;
    }

    public class MonthCurrentAffairsHolder extends RecyclerView.ViewHolder {
        public CardView cardMonthCurrentAffairs;
        public CustomTextView txtMonthLabel, txtMonthCurrentAffairs;

        public MonthCurrentAffairsHolder(View itemView) {
            super(itemView);
            cardMonthCurrentAffairs = itemView.findViewById(R.id.cardMonthCurrentAffairs);
            txtMonthLabel = itemView.findViewById(R.id.txtMonthLabel);
            txtMonthCurrentAffairs = itemView.findViewById(R.id.txtMonthCurrentAffairs);
        }
    }

}
