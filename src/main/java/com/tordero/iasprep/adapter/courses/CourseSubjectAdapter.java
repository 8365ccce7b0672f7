/*
 * Lists the subjects of a course along with their chapter counts. Tapping a subject opens
 * CourseChapterActivity for a result. The course id, the titles, the purchase flag and the prices
 * given to the constructor are only stored and forwarded unchanged as intent extras. The subject's
 * own name and id are added to these.
 */
package com.tordero.iasprep.adapter.courses;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.courses.CourseChapterActivity;
import com.tordero.iasprep.activity.courses.CourseSubjectActivity;
import com.tordero.iasprep.model.courses.CourseSubjectList;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class CourseSubjectAdapter extends RecyclerView.Adapter<CourseSubjectAdapter.ViewHolder> {

    ArrayList<CourseSubjectList> courseSubjectLists;
    CourseSubjectActivity activity;
    /**
     * Passed on as Double extras, so nulls are forwarded as they are.
     */
    Double actualPrice, offerPrice;
    String priceModel, course_id, title;
    Boolean hasPurchased;

    public CourseSubjectAdapter(CourseSubjectActivity activity, ArrayList<CourseSubjectList> courseSubjectLists, Double actualPrice, Double offerPrice, String priceModel, Boolean hasPurchased, String course_id, String title) {
        this.courseSubjectLists = courseSubjectLists;
        this.activity = activity;
        this.actualPrice = actualPrice;
        this.offerPrice = offerPrice;
        this.priceModel = priceModel;
        this.hasPurchased = hasPurchased;
        this.course_id = course_id;
        this.title = title;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_course_subject, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CourseSubjectList courseSubjectList = courseSubjectLists.get(position);
        holder.tvQuantitativeSubject.setText(courseSubjectList.getName());
        // For example, 1 shows "1 Chapter", 4 shows "4 Chapters", and 0 or less hides the count
        // view.
        if (courseSubjectList.getChapterCount() > 0) {
            holder.tvQuantitativeNoOfSubject.setVisibility(View.VISIBLE);
            if (courseSubjectList.getChapterCount() > 1)
                holder.tvQuantitativeNoOfSubject.setText(courseSubjectList.getChapterCount() + " Chapters");
            else
                holder.tvQuantitativeNoOfSubject.setText(courseSubjectList.getChapterCount() + " Chapter");
        } else {
            // Hiding it here also clears the visible state left by a recycled holder.
            holder.tvQuantitativeNoOfSubject.setVisibility(View.GONE);
        }

        holder.clMainTechnical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCourseChapter = new Intent(activity, CourseChapterActivity.class);
                intentCourseChapter.putExtra("title", title);
                intentCourseChapter.putExtra("sub_title", courseSubjectList.getName());
                intentCourseChapter.putExtra("id", course_id);
                intentCourseChapter.putExtra("subject_id", courseSubjectList.getId());
                intentCourseChapter.putExtra("has_purchased", hasPurchased);
                intentCourseChapter.putExtra("actual_price", actualPrice);
                intentCourseChapter.putExtra("offer_price", offerPrice);
                intentCourseChapter.putExtra("price_model", priceModel);
                // Sends the fixed marker "subject" under has_course_subject.
                intentCourseChapter.putExtra("has_course_subject", "subject");
                intentCourseChapter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 200 sends the result back to the CourseSubjectActivity that hosts
                // this list.
                activity.startActivityForResult(intentCourseChapter, 200);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, or size() throws.
        return courseSubjectLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout clMainTechnical;
        TextView tvQuantitativeSubject;
        CustomTextView tvQuantitativeNoOfSubject;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvQuantitativeNoOfSubject = (CustomTextView) itemView.findViewById(R.id.tvQuantitativeNoOfSubject);
            tvQuantitativeSubject = (TextView) itemView.findViewById(R.id.tvQuantitativeSubject);
            clMainTechnical = (ConstraintLayout) itemView.findViewById(R.id.clMainTechnical);
        }
    }
}
