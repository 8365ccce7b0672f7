/*
 * Shows subject filter rows for the courses screen, each with a selected or unselected circle, and
 * keeps at most one subject selected. The current choice is the is_selected flag on each model
 * together with CoursesFragment.selected_position, where -1 means no selection. On a tap the
 * adapter updates both before it passes the tapped subject and its position to the
 * OnSubjectClickListener.
 */
package com.tordero.iasprep.adapter.courses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.fragment.CoursesFragment;
import com.tordero.iasprep.interfaces.OnSubjectClickListener;
import com.tordero.iasprep.model.courses.SubjectList;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;

public class CourseFilterAdapter extends RecyclerView.Adapter<CourseFilterAdapter.ViewHolder> {

    Context context;
    ArrayList<SubjectList> subjectLists;
    /**
     * Overwritten on each bind, so it only holds the subject bound last.
     */
    SubjectList subject;
    OnSubjectClickListener onSubjectClickListener;
    /**
     * Its selected_position field is read and written by the click handler, so it holds the shared
     * selection state.
     */
    CoursesFragment coursesFragment;


    public CourseFilterAdapter(Context context, ArrayList<SubjectList> subjectLists, OnSubjectClickListener onSubjectClickListener,CoursesFragment coursesFragment) {
        this.context = context;
        this.subjectLists = subjectLists;
        this.onSubjectClickListener = onSubjectClickListener;
        this.coursesFragment = coursesFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder,final int position) {
        subject = subjectLists.get(position);
        holder.tvSubjectTitle.setText(subject.getName());
        // A null selection flag is drawn the same as false.
        if (subject.getIs_selected() != null) {
            if (subject.getIs_selected()) {
                holder.tvSelected.setBackgroundResource(R.drawable.background_filter_circle);
            } else {
                holder.tvSelected.setBackgroundResource(R.drawable.background_handout_circle);
            }
        }else {
            holder.tvSelected.setBackgroundResource(R.drawable.background_handout_circle);
        }
    }

    @Override
    public int getItemCount() {
        return subjectLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvSubjectTitle, tvSelected;
        RelativeLayout rlSubject, clearFilterLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSubjectTitle = itemView.findViewById(R.id.tvSubjectTitle);
            tvSelected = itemView.findViewById(R.id.tvSelected);
            rlSubject = itemView.findViewById(R.id.rlSubject);

            rlSubject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Log.d("FILTER ADAPTER","Filter position -"+ coursesFragment.selected_position+"  " + getAdapterPosition());
                    // Tapping the selected subject clears the filter; otherwise the previous selection is replaced
                    if (coursesFragment.selected_position == getAdapterPosition()) {
                        // Marks the tapped subject as unselected and sets the position to -1; this
                        // row is not passed to notifyItemChanged here.
                        subjectLists.get(getAdapterPosition()).setIs_selected(false);
                        coursesFragment.selected_position = -1;
                    }else {
                        // For example, with position 2 selected and row 5 tapped, row 2 is cleared
                        // and redrawn, then 5 becomes the selection.
                        if (coursesFragment.selected_position != -1){
                            // Unboxes the earlier row's flag, so that flag must be non-null
                            // whenever selected_position points at it.
                            if (subjectLists.get(coursesFragment.selected_position).getIs_selected()) {
                                subjectLists.get(coursesFragment.selected_position).setIs_selected(false);
                                notifyItemChanged(coursesFragment.selected_position);
                            }
                        }
                        coursesFragment.selected_position = getAdapterPosition();
                        subjectLists.get(getAdapterPosition()).setIs_selected(true);
                    }
                    Log.d("Subject model", "Model -" + subjectLists.get(getAdapterPosition()).getName());
                    // Called after the flags and the position are updated, so the listener sees
                    // the new state, including a cleared one.
                    onSubjectClickListener.OnSelected(subjectLists.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
