/*
 * Shows one row per date group, each with a formatted date heading and a nested vertical list of
 * that date's materials, backed by a new `StudyMaterialAdapter`. Each child adapter is recorded in
 * the static `datewiseAdapters` map under its group's date, so code elsewhere can reach the
 * adapter for one date. Building this adapter replaces that map with an empty one.
 */
package com.tordero.iasprep.adapter.studymaterial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.studymaterials.StudyMaterialsForDate;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;

public class StudyMaterialDatewiseAdapter extends RecyclerView.Adapter<StudyMaterialDatewiseAdapter.ViewHolder> {

    Context context;
    ArrayList<StudyMaterialsForDate> studyMaterialsForDatesList;
    /**
     * Keyed by the raw date string; binding a date again overwrites its entry with the newer child
     * adapter, and constructing this adapter discards all previous entries.
     */
    public static HashMap<String, StudyMaterialAdapter> datewiseAdapters;
    Context languageContext;

    public StudyMaterialDatewiseAdapter(Context context, ArrayList<StudyMaterialsForDate> studyMaterialsForDatesList, Context languageContext) {
        this.context = context;
        this.studyMaterialsForDatesList = studyMaterialsForDatesList;
        this.languageContext = languageContext;
        datewiseAdapters = new HashMap<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_datewise_study_materials, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        StudyMaterialsForDate studyMaterialsForDate = studyMaterialsForDatesList.get(position);
        // The stored date string is shown in month-name form by `Helper`.
        holder.txtStudyMaterialDate.setText(Helper.getFormattedDateByMonthName(studyMaterialsForDate.getDate()));
        LinearLayoutManager linearLayoutManagerCat = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.rvStudyMaterials.setLayoutManager(linearLayoutManagerCat);
        // With no item animator, updates to the nested list redraw at once without change
        // animations.
        holder.rvStudyMaterials.setItemAnimator(null);

        // A new child adapter and layout manager are created on every bind, so a recycled row
        // never keeps the previous date's adapter.
        StudyMaterialAdapter studyMaterialAdapter = new StudyMaterialAdapter(context, studyMaterialsForDate.getStudyMaterialList(), studyMaterialsForDate.getDate(), languageContext);
        holder.rvStudyMaterials.setAdapter(studyMaterialAdapter);
        // Registered after being attached, so the map holds the adapter that the visible row is
        // actually using.
        datewiseAdapters.put(studyMaterialsForDate.getDate(), studyMaterialAdapter);
    }

    @Override
    public int getItemCount() {
        return studyMaterialsForDatesList != null ? studyMaterialsForDatesList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView txtStudyMaterialDate;
        RecyclerView rvStudyMaterials;

        public ViewHolder(View view) {
            super(view);
            txtStudyMaterialDate = view.findViewById(R.id.txtStudyMaterialDate);
            rvStudyMaterials = view.findViewById(R.id.rvStudyMaterials);
        }
    }
}
