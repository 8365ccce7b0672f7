/*
 * Shows current affairs grouped by day. Each outer row is one CurrentAffairsForDate, drawn as a
 * formatted date heading above a nested vertical RecyclerView of that day's items. The nested list
 * gets a fresh CurrentAffairAdapter on every bind. That adapter receives this row's position, a
 * reference to this outer adapter and both contexts.
 */
package com.tordero.iasprep.adapter.currentaffairs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.currentaffairs.CurrentAffairsForDate;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;

import java.util.ArrayList;

public class CurrentAffairsDatewiseAdapter extends RecyclerView.Adapter<CurrentAffairsDatewiseAdapter.ViewHolder> {

    /**
     * context builds the inner layout managers and adapters, and languageContext is only handed
     * through to the inner adapter.
     */
    Context context, languageContext;
    ArrayList<CurrentAffairsForDate> currentAffairsForDatesList;

    /**
     * The list is kept by reference, so later changes to the caller's list are what getItemCount
     * and binding see.
     */
    public CurrentAffairsDatewiseAdapter(Context context, ArrayList<CurrentAffairsForDate> currentAffairsForDates, Context languageContext) {
        this.context = context;
        currentAffairsForDatesList = currentAffairsForDates;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public CurrentAffairsDatewiseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                       int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_datewise_current_affairs, parent, false);
        CurrentAffairsDatewiseAdapter.ViewHolder viewHolder = new CurrentAffairsDatewiseAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CurrentAffairsDatewiseAdapter.ViewHolder holder,
                                 int position) {
        final CurrentAffairsForDate currentAffairsForDate = currentAffairsForDatesList.get(position);
        holder.txtCurrentAffairsDate.setText(Helper.getFormattedDateByMonthName(currentAffairsForDate.getDate()));
        // A new layout manager and inner adapter are built on each bind because a recycled row may
        // have shown another date, and keeping its old inner adapter would show that date's items.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.rvCurrentAffairs.setLayoutManager(layoutManager);
        holder.rvCurrentAffairs.setAdapter(new CurrentAffairAdapter(context, currentAffairsForDate.getCurrentAffairList(), position, this, languageContext));
        // Null turns off item animations in the nested list, so its rows redraw in place when they
        // change.
        holder.rvCurrentAffairs.setItemAnimator(null);
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty view with zero rows rather than a NullPointerException.
        return currentAffairsForDatesList != null ? currentAffairsForDatesList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView txtCurrentAffairsDate;
        RecyclerView rvCurrentAffairs;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtCurrentAffairsDate = (CustomTextView) itemView.findViewById(R.id.txtCurrentAffairsDate);
            rvCurrentAffairs = (RecyclerView) itemView.findViewById(R.id.rvCurrentAffairs);
        }
    }
}
