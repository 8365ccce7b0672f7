/*
 * Outer list of the month screen. Each DateWiseMainsDailyQuestionList becomes a date header plus a
 * vertical nested RecyclerView of that date's questions, filled by a new MainsDailyAdapter. The
 * activity and languageContext pass down unchanged, so the inner cards use the same host for
 * bookmarks, sharing and strings. The inner adapter receives this item's own question list, so
 * bookmark toggles made there change the objects held here.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.mainsquestions.MainsMonthActivity;
import com.tordero.iasprep.model.mainsquestions.DateWiseMainsDailyQuestionList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;

public class MainsDatewiseAdapter extends RecyclerView.Adapter<MainsDatewiseAdapter.ViewHolder> {

    ArrayList<DateWiseMainsDailyQuestionList> mainsForDateList;
    MainsMonthActivity mainsMonthActivity;
    Context languageContext;

    public MainsDatewiseAdapter(MainsMonthActivity mainsMonthActivity, ArrayList<DateWiseMainsDailyQuestionList> mainsForDateList, Context languageContext) {
        this.mainsMonthActivity = mainsMonthActivity;
        this.mainsForDateList = mainsForDateList;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_month_wise_mains, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final DateWiseMainsDailyQuestionList dateWiseMainsDailyQuestionList = mainsForDateList.get(position);
        // Debug log of the raw date string for each bound row.
        Log.d("MonthAdapter", "Article Date =" + dateWiseMainsDailyQuestionList.getDate());

        // Helper reformats the raw date string into a month-name form before display.
        holder.txtMainsDailyDate.setText(Helper.getFormattedDateByMonthName(dateWiseMainsDailyQuestionList.getDate()));

        // A new layout manager and adapter are built on each bind. A holder recycled from another
        // date gets its inner list fully replaced.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainsMonthActivity, LinearLayoutManager.VERTICAL, false);
        holder.rvMainsDaily.setLayoutManager(linearLayoutManager);
        // The outer row position is handed on as the inner adapter's position argument.
        holder.rvMainsDaily.setAdapter(new MainsDailyAdapter(mainsMonthActivity, dateWiseMainsDailyQuestionList.getMainsDailyQuestionList(), position, languageContext));
        // With the item animator removed, changes in the inner list appear without animation.
        holder.rvMainsDaily.setItemAnimator(null);
    }

    @Override
    public int getItemCount() {
        return mainsForDateList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView txtMainsDailyDate;
        RecyclerView rvMainsDaily;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtMainsDailyDate = itemView.findViewById(R.id.txtMainsDailyDate);
            rvMainsDaily = itemView.findViewById(R.id.rvMainsDaily);
        }
    }
}
