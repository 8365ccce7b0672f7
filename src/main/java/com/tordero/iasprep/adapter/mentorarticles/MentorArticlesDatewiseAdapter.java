/*
 * Shows mentor articles grouped by date, one row per date with a formatted date heading and a
 * nested vertical list of that date's articles. Each bind builds a fresh MentorArticleAdapter for
 * the nested list, giving it the date row's position, this adapter, the month activity and the
 * language context.
 */
package com.tordero.iasprep.adapter.mentorarticles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.mentorarticles.MentorArticlesMonthActivity;
import com.tordero.iasprep.model.mentorarticles.DateWiseMentorArticleList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;

public class MentorArticlesDatewiseAdapter extends RecyclerView.Adapter<MentorArticlesDatewiseAdapter.ViewHolder> {
    Context context;
    ArrayList<DateWiseMentorArticleList> articlesForDatesList;
    MentorArticlesMonthActivity articlesMonthActivity;
    /**
     * Context handed unchanged to the nested article adapter alongside the plain context.
     */
    Context languageContext;
    String apiPath;

    /**
     * The first parameter is typed as the month activity but is stored as a plain Context.
     */
    public MentorArticlesDatewiseAdapter(MentorArticlesMonthActivity context, ArrayList<DateWiseMentorArticleList> articlesForDatesList, MentorArticlesMonthActivity articlesMonthActivity,Context languageContext ) {
        this.context = context;
        this.articlesForDatesList = articlesForDatesList;
        this.articlesMonthActivity = articlesMonthActivity;
        this.languageContext = languageContext;
        this.apiPath = apiPath;
    }

    @NonNull
    @Override
    public MentorArticlesDatewiseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_datewise_articles, parent, false);
        MentorArticlesDatewiseAdapter.ViewHolder viewHolder = new MentorArticlesDatewiseAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MentorArticlesDatewiseAdapter.ViewHolder holder, int position) {
        DateWiseMentorArticleList dateWiseMentorArticleList = articlesForDatesList.get(position);
        Log.d("MonthAdapter" , "Article Date ="+dateWiseMentorArticleList.getDate());
        // The heading shows the date after Helper formats it by month name; the raw value is
        // logged first.
        holder.txtArticlesDate.setText(Helper.getFormattedDateByMonthName(dateWiseMentorArticleList.getDate()));

        // A new layout manager and adapter are created on every bind, so a recycled row never
        // shows the previous date's articles, though the nested list is rebuilt each time its row
        // is bound.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        holder.rvArticles.setLayoutManager(layoutManager);
        // The date row's position is what the nested adapter receives as its date index.
        MentorArticleAdapter articleAdapter = new MentorArticleAdapter(context, dateWiseMentorArticleList.getMentorArticleList(), position, this,articlesMonthActivity,languageContext);
        holder.rvArticles.setAdapter(articleAdapter);
        // The nested list's item animator is removed so refreshed rows appear without change
        // animations; the null check skips the call when there is no animator.
        if(holder.rvArticles.getItemAnimator()!=null)
           holder.rvArticles.setItemAnimator(null);

    }

    @Override
    public int getItemCount() {
        // A null list yields zero date rows.
        return articlesForDatesList != null ? articlesForDatesList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView txtArticlesDate;
        RecyclerView rvArticles;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtArticlesDate = itemView.findViewById(R.id.txtArticlesDate);
            rvArticles = itemView.findViewById(R.id.rvArticles);
        }
    }
}
