/*
 * Shows one row per date, each with a formatted date heading and a nested vertical RecyclerView
 * backed by a new HandoutAdapter for that date's handouts. Every inner adapter created during
 * binding is stored in the public static datewiseAdapters map under its date string, so it can be
 * looked up by date from outside this class. The constructor replaces that map, so creating a new
 * instance drops the adapters registered by an earlier one.
 */
package com.tordero.iasprep.adapter.handouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.handouts.HandoutsForDate;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;

public class HandoutDatewiseAdapter extends RecyclerView.Adapter<HandoutDatewiseAdapter.ViewHolder> {

    /**
     * Static and shared across instances; it holds only the adapter from the most recent bind of
     * each date.
     */
    public static HashMap<String, HandoutAdapter> datewiseAdapters;
    Context context;
    ArrayList<HandoutsForDate> handoutsForDatesList;

    public HandoutDatewiseAdapter(Context context, ArrayList<HandoutsForDate> handoutsForDatesList){
        this.context = context;
        this.handoutsForDatesList = handoutsForDatesList;
        this.datewiseAdapters = new HashMap<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_datewise_handouts, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HandoutsForDate tempHandoutForDate = handoutsForDatesList.get(position);

        holder.txtHandoutDate.setText(Helper.getFormattedDateByMonthName(tempHandoutForDate.getDate()));
        // Each bind builds a new layout manager and a new HandoutAdapter instead of reusing the
        // ones held by a recycled holder.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.rvHandouts.setLayoutManager(linearLayoutManager);
        // With no item animator, changes to single rows in the inner list redraw in place without
        // change animations.
        holder.rvHandouts.setItemAnimator(null);
        HandoutAdapter tempAdapter = new HandoutAdapter(context,tempHandoutForDate.getHandoutList(),tempHandoutForDate.getDate());
        holder.rvHandouts.setAdapter(tempAdapter);
        // put overwrites any earlier adapter for the same date, so rebinding a date points the map
        // at the adapter that is currently attached.
        datewiseAdapters.put(tempHandoutForDate.getDate(),tempAdapter);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero date groups.
        return handoutsForDatesList!=null? handoutsForDatesList.size():0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView txtHandoutDate;
        RecyclerView rvHandouts;

        public ViewHolder(View view) {
            super(view);
            txtHandoutDate = view.findViewById(R.id.txtHandoutDate);
            rvHandouts = view.findViewById(R.id.rvHandouts);
        }
    }
}
