/*
 * Lists subjects as cards showing the subject name and the number of handouts in that subject.
 * Tapping a card opens HandoutsSubjectActivity and passes the subject's id and name as the
 * "subject_id" and "subject_name" extras. The cards reuse the current-affairs month layout, with
 * the month label holding the subject name.
 */
package com.tordero.iasprep.adapter.handouts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.handouts.HandoutsSubjectActivity;
import com.tordero.iasprep.model.handouts.SubjectHandouts;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class SubjectHandoutsAdapter extends RecyclerView.Adapter<SubjectHandoutsAdapter.ViewHolder> {

    ArrayList<SubjectHandouts> subjectHandoutList;
    private Context context;

    private static final String TAG = SubjectHandoutsAdapter.class.getSimpleName();

    public SubjectHandoutsAdapter(Context context, ArrayList<SubjectHandouts> subjectHandoutList) {
        this.context = context;
        this.subjectHandoutList = subjectHandoutList;
    }

    @Override
    public SubjectHandoutsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This reuses the month card layout, so the view ids below keep their month-based names.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_month_current_affairs, parent, false);
        return new SubjectHandoutsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubjectHandoutsAdapter.ViewHolder holder, int position) {

        final SubjectHandouts subjectHandouts = subjectHandoutList.get(position);

        holder.txtMonthLabel.setTypeface(holder.txtMonthLabel.getTypeface(), Typeface.BOLD);
        holder.txtMonthLabel.setText(subjectHandouts.getSubjectName());
        // The count is joined to the label as is; for example, a count of 12 shows "Total Handouts
        // : 12".
        holder.txtMonthCurrentAffairs.setText("Total Handouts : " + subjectHandouts.getHandoutCount());

        // A new listener is attached on every bind and captures the final item for this position,
        // so a recycled card always opens the subject it now shows.
        holder.cardMonthCurrentAffairs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent subjectHandoutIntent = new Intent(context, HandoutsSubjectActivity.class);
                // If HandoutsSubjectActivity is already in the task, the activities above it are
                // closed instead of stacking another copy on top.
                subjectHandoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                subjectHandoutIntent.putExtra("subject_id", subjectHandouts.getSubjectId());
                subjectHandoutIntent.putExtra("subject_name", subjectHandouts.getSubjectName());
                context.startActivity(subjectHandoutIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are shown.
        return subjectHandoutList != null ? subjectHandoutList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CustomTextView txtMonthLabel, txtMonthCurrentAffairs;
        public CardView cardMonthCurrentAffairs;

        public ViewHolder(View itemView) {
            super(itemView);

            cardMonthCurrentAffairs = (CardView) itemView.findViewById(R.id.cardMonthCurrentAffairs);
            txtMonthLabel = (CustomTextView) itemView.findViewById(R.id.txtMonthLabel);
            txtMonthCurrentAffairs = (CustomTextView) itemView.findViewById(R.id.txtMonthCurrentAffairs);
        }
    }
}
