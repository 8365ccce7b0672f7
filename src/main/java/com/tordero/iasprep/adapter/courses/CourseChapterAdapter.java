/*
 * Lists the chapters of a course subject and numbers them from 1. Each row gets a theory/handout
 * count summary and a lock icon. A chapter is open when the course has been purchased or its
 * pricing model is "f"; tapping an open chapter starts ChapterDetailActivity with the course id,
 * the chapter id and the title. Taps on locked chapters do nothing.
 */
package com.tordero.iasprep.adapter.courses;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.courses.ChapterDetailActivity;
import com.tordero.iasprep.activity.courses.CourseChapterActivity;
import com.tordero.iasprep.model.courses.CourseChapter;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class CourseChapterAdapter extends RecyclerView.Adapter<CourseChapterAdapter.ViewHolder> {

    private CourseChapterActivity activity;
    private ArrayList<CourseChapter> courseChapterList;
    /**
     * Unboxed in onBindViewHolder and on each click, so it must not be null.
     */
    private Boolean hasPurchased;

    public CourseChapterAdapter(CourseChapterActivity activity, ArrayList<CourseChapter> courseChapterList, Boolean hasPurchased) {
        this.activity = activity;
        this.courseChapterList = courseChapterList;
        this.hasPurchased = hasPurchased;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_courses_chapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CourseChapter courseChapter = courseChapterList.get(position);
        // The number comes from the list position, not the chapter data, so position 0 shows "1".
        holder.tvChapterCount.setText("" + (position + 1));

        // A null name clears the text view.
        if (courseChapter.getName() != null) {
            holder.tvQuantitativeChapter.setText(courseChapter.getName());
        } else {
            holder.tvQuantitativeChapter.setText("");
        }
        // Set visible first because a recycled holder may have been hidden by the last branch
        // below.
        holder.tvQuantitativeNoOfChapter.setVisibility(View.VISIBLE);
        // For example, 3 theory and 1 handout gives "3 Theory | 1 Handout", and 3 with 2 gives "3
        // Theory | 2 Handouts".
        if (courseChapter.getTheoryCount() > 0 && courseChapter.getHandoutCount() > 0) {
            if (courseChapter.getHandoutCount() > 1) {
                holder.tvQuantitativeNoOfChapter.setText(courseChapter.getTheoryCount() + " Theory" + " | " + courseChapter.getHandoutCount() + " Handouts");
            } else {
                holder.tvQuantitativeNoOfChapter.setText(courseChapter.getTheoryCount() + " Theory" + " | " + courseChapter.getHandoutCount() + " Handout");
            }
        } else if (courseChapter.getTheoryCount() == 0 && courseChapter.getHandoutCount() > 0) {
            // Only handouts are plural-aware; theory text never takes an "s".
            if (courseChapter.getHandoutCount() > 1) {
                holder.tvQuantitativeNoOfChapter.setText(courseChapter.getHandoutCount() + " Handouts");
            } else {
                holder.tvQuantitativeNoOfChapter.setText(courseChapter.getHandoutCount() + " Handout");
            }
        } else if (courseChapter.getTheoryCount() > 0 && courseChapter.getHandoutCount() == 0) {
            holder.tvQuantitativeNoOfChapter.setText(courseChapter.getTheoryCount() + " Theory");
        } else {
            // This branch is reached when both counts are zero or either is negative. It hides
            // the count view.
            holder.tvQuantitativeNoOfChapter.setVisibility(View.GONE);
        }

        // Free chapters ("f" pricing model) are unlocked even without a purchase
        if (hasPurchased) {
            holder.ivLock.setVisibility(View.GONE);
        } else {
            // The comparison is case-insensitive, so "F" also counts as free, and a null pricing
            // model counts as paid.
            if (courseChapter.getPricingModel() != null && courseChapter.getPricingModel().toLowerCase().equals("f")) {
                holder.ivLock.setVisibility(View.GONE);
            } else {
                holder.ivLock.setVisibility(View.VISIBLE);
            }
        }

        // A new listener is set on each bind, so it always refers to the chapter now bound to this
        // holder.
        holder.clMainTechnical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasPurchased) {
                    Intent intent = new Intent(activity, ChapterDetailActivity.class);
                    intent.putExtra("course_id", courseChapter.getCourseId());
                    intent.putExtra("chapter_id", courseChapter.getId());
                    intent.putExtra("title", courseChapter.getName());
                    // CLEAR_TOP brings back an existing ChapterDetailActivity on the back stack
                    // instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    // Same rule as the lock icon, so tapping a locked chapter starts nothing.
                    if (courseChapter.getPricingModel() != null && courseChapter.getPricingModel().toLowerCase().equals("f")) {
                        Intent intent = new Intent(activity, ChapterDetailActivity.class);
                        intent.putExtra("course_id", courseChapter.getCourseId());
                        intent.putExtra("chapter_id", courseChapter.getId());
                        intent.putExtra("title", courseChapter.getName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, or size() throws.
        return courseChapterList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout clMainTechnical;
        TextView tvQuantitativeChapter, tvChapterCount;
        CustomTextView tvQuantitativeNoOfChapter;
        ImageView ivLock;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvQuantitativeNoOfChapter = (CustomTextView) itemView.findViewById(R.id.tvQuantitativeNoOfChapter);
            tvQuantitativeChapter = (TextView) itemView.findViewById(R.id.tvQuantitativeChapter);
            tvChapterCount = (TextView) itemView.findViewById(R.id.tvChapterCount);
            clMainTechnical = (ConstraintLayout) itemView.findViewById(R.id.clMainTechnical);
            ivLock = itemView.findViewById(R.id.ivLock);
        }
    }
}
