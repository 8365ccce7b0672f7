/*
 * Builds the month screen's outer list, one row per date, and each row holds its own vertical
 * RecyclerView of that date's articles. Each inner ArticleAdapter gets the row position as its
 * date index and a reference to this adapter. It reads this adapter's articlesForDatesList to
 * count the articles on earlier dates.
 */
package com.tordero.iasprep.adapter.articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.articles.ArticlesMonthActivity;
import com.tordero.iasprep.model.articles.ArticlesForDate;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;

public class ArticlesDatewiseAdapter extends RecyclerView.Adapter<ArticlesDatewiseAdapter.ViewHolder> {

    Context context;
    /**
     * Read directly by ArticleAdapter, so its order must match the rows shown.
     */
    ArrayList<ArticlesForDate> articlesForDatesList;
    ArticlesMonthActivity articlesMonthActivity;

    Context languageContext;

    public ArticlesDatewiseAdapter(Context context, ArrayList<ArticlesForDate> articlesForDatesList, ArticlesMonthActivity articlesMonthActivity, Context languageContext) {
        this.context = context;
        this.articlesForDatesList = articlesForDatesList;
        this.articlesMonthActivity = articlesMonthActivity;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_datewise_articles, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ArticlesForDate articlesForDate = articlesForDatesList.get(position);

        Log.d("MonthAdapter", "Article Date =" + articlesForDate.getDate());

        // Dates are displayed through Helper.getFormattedDateByMonthName.
        holder.txtArticlesDate.setText(Helper.getFormattedDateByMonthName(articlesForDate.getDate()));

        LinearLayoutManager articlesLinearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        holder.rvArticles.setLayoutManager(articlesLinearLayoutManager);

        // A new inner adapter is made per bind, given the date's article list and this row's
        // position.
        ArticleAdapter articleAdapter = new ArticleAdapter(context, articlesForDate.getArticleList(), position, this, articlesMonthActivity,languageContext);
        holder.rvArticles.setAdapter(articleAdapter);

        // Turns off item animations in the inner list.
        holder.rvArticles.setItemAnimator(null);

    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return this.articlesForDatesList != null ? this.articlesForDatesList.size() : 0;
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
