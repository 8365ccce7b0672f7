/*
 * Shows a list of course cards in a RecyclerView, each marked as purchased, free or paid, and
 * sends taps to a course screen or to payment. Rows are read from courseListFiltered, which starts
 * as the same list passed to the constructor and is replaced by the Filter from getFilter.
 * getItemCount and onBindViewHolder both read that list, so the row count and the bound rows stay
 * in step. Each bind builds new click listeners that capture that row's CourseFeed.
 */
package com.tordero.iasprep.adapter.courses;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.activity.courses.CourseChapterActivity;
import com.tordero.iasprep.activity.courses.CourseSubjectActivity;
import com.tordero.iasprep.model.feed.CourseFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;

public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.ViewHolder>
        {
    /**
     * courseList is the full source and is never changed here; courseListFiltered is what is
     * displayed, and is either that same object or a new subset list built by the filter.
     */
    ArrayList<CourseFeed> courseList,courseListFiltered;
    Context context,languageContext;

    public CoursesAdapter(Context context, ArrayList<CourseFeed> courseList,Context languageContext) {
        this.context = context;
        this.courseList = courseList;
        this.languageContext = languageContext;
        // Both fields start on one list, so every course shows until a filter result is published.
        this.courseListFiltered = courseList;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_courses, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The position indexes the filtered list, not courseList, because the filter may have
        // dropped rows.
        CourseFeed courseFeed = courseListFiltered.get(position);
        holder.tvCourseHeader.setText(courseFeed.getTitle());
        // The subtitle is parsed as HTML so its markup renders as styled text rather than as
        // literal tags.
        holder.tvCourseDescription.setText(Html.fromHtml(courseFeed.getSubTitle()));
        holder.tvCourseDate.setText(Helper.getFormattedDateByShortMonthName(courseFeed.getCreated_on()));
        // The actual price is rounded to the nearest whole number before formatting, e.g. 499.6
        // becomes 500 and 499.4 becomes 499.
        holder.courseActualPrice.setText(Helper.getPackagePrice("",Math.round(courseFeed.getActualPrice().doubleValue())));
        // The discounted price is shown as stored, after a rupee sign and a space, with no
        // rounding.
        holder.coursePrice.setText("₹ " + courseFeed.getDiscountedPrice());

        // Purchase takes priority over the pricing model, so a purchased course reads Purchased
        // even if its model is paid. Every branch sets the badge, the lock, the price block, the
        // buy button and the detail layout, so a recycled holder never keeps the previous row's
        // state.
        if(courseFeed.getHasPurchased()){
            holder.paidLayout.setBackgroundResource(R.drawable.background_rounded_free);
            holder.tvPaidCourse.setText("Purchased");
            holder.lockImg.setVisibility(View.GONE);
            holder.buyCourse.setVisibility(View.GONE);
            holder.amountLayout.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.VISIBLE);
        }else {
            // The pricing model is compared case-insensitively, so "F" and "f" both mean free; any
            // other value, including an empty one, falls through to the paid layout.
            if (courseFeed.getPricingModel().toLowerCase().equals("f")) {
                holder.paidLayout.setBackgroundResource(R.drawable.background_rounded_free);
                holder.tvPaidCourse.setText("Free");
                holder.lockImg.setVisibility(View.GONE);
                holder.amountLayout.setVisibility(View.GONE);
                holder.buyCourse.setVisibility(View.GONE);
                holder.detailLayout.setVisibility(View.VISIBLE);
            } else {
                // Only a paid, unpurchased course shows the lock, the price block and the buy
                // button, and it hides the detail layout.
                holder.paidLayout.setBackgroundResource(R.drawable.background_rounded_paid);
                holder.tvPaidCourse.setText("Paid Course");
                holder.lockImg.setVisibility(View.VISIBLE);
                holder.amountLayout.setVisibility(View.VISIBLE);
                holder.buyCourse.setVisibility(View.VISIBLE);
                holder.detailLayout.setVisibility(View.GONE);
            }
        }

        holder.feedCourses.bringToFront();
        // One listener serves both the card and its detail layout, so both open the same screen
        // for this row.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Courses grouped by subject open the subject list; all others go straight to the
                // chapter list.
                if (courseFeed.getGroupByChapterSubject()){
                    Log.d("Course Adapter", " subject - true" + courseFeed.getGroupByChapterSubject());
                    Intent intent = new Intent(context, CourseSubjectActivity.class);
                    intent.putExtra("title", courseFeed.getTitle());
                    intent.putExtra("id", courseFeed.getId());
                    intent.putExtra("url", courseFeed.getSubjectIconUrl());
                    intent.putExtra("has_purchased", courseFeed.getHasPurchased());
                    intent.putExtra("actual_price", courseFeed.getActualPrice());
                    intent.putExtra("offer_price", courseFeed.getDiscountedPrice());
                    intent.putExtra("price_model", courseFeed.getPricingModel());
                    // CLEAR_TOP: if the target activity is already in the task, the activities
                    // above it are cleared instead of a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
                else{
                    Log.d("Course Adapter", " subject - false" + courseFeed.getGroupByChapterSubject());
                    Intent intent = new Intent(context, CourseChapterActivity.class);
                    intent.putExtra("title", courseFeed.getTitle());
                    // The chapter screen is given an empty subtitle, because a course opened
                    // directly has no subject level above it.
                    intent.putExtra("sub_title", "");
                    intent.putExtra("id", courseFeed.getId());
                    intent.putExtra("url", courseFeed.getSubjectIconUrl());
                    intent.putExtra("has_purchased", courseFeed.getHasPurchased());
                    intent.putExtra("actual_price", courseFeed.getActualPrice());
                    intent.putExtra("offer_price", courseFeed.getDiscountedPrice());
                    intent.putExtra("price_model", courseFeed.getPricingModel());
                    // This extra is sent only on the chapter path; the subject path omits it.
                    intent.putExtra("has_course_subject", "course");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }

            }
        };

        holder.feedCourses.setOnClickListener(clickListener);
        holder.detailLayout.setOnClickListener(clickListener);

        holder.buyCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buy button goes straight to payment with purchase type "co" and both prices;
                // it is visible only in the paid branch above.
                Intent intent = new Intent(context, PaymentActivity.class);
                context.startActivity(intent.putExtra("id",courseFeed.getId())
                        .putExtra("purchase_type","co")
                        .putExtra("name",courseFeed.getTitle())
                        .putExtra("actual_price",courseFeed.getActualPrice())
                        .putExtra("discounted_price",courseFeed.getDiscountedPrice()));

            }
        });
    }

    @Override
    public int getItemCount() {
        return courseListFiltered.size();
    }

    /**
     * Looks up every view once at creation, so binding only sets content and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout feedCourses,dateLayout,premiumLayout,paidLayout,detailLayout;
        TextView tvCourseHeader,coursePrice;
        CustomTextView tvCourseDescription,tvCourseDate,tvPaidCourse,courseActualPrice;
        LinearLayout amountLayout;
        ImageView ivCourse,lockImg;
        CardView buyCourse;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            feedCourses = itemView.findViewById(R.id.feedCourses);
            ivCourse = itemView.findViewById(R.id.ivCourse);
            amountLayout = itemView.findViewById(R.id.amountLayout);
            dateLayout  = itemView.findViewById(R.id.dateLayout);
            tvCourseHeader = itemView.findViewById(R.id.tvCourseHeader);
            tvCourseDate  = itemView.findViewById(R.id.courseStartDate);
            tvCourseDescription = itemView.findViewById(R.id.tvCourseDescription);
            courseActualPrice = itemView.findViewById(R.id.courseActualPrice);
            coursePrice = itemView.findViewById(R.id.coursePrice);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            paidLayout  = itemView.findViewById(R.id.paidLayout);
            lockImg = itemView.findViewById(R.id.lockImg);
            tvPaidCourse = itemView.findViewById(R.id.tvPaidCourse);
            detailLayout  = itemView.findViewById(R.id.detailLayout);
            buyCourse= itemView.findViewById(R.id.buyCourse);

        }
    }


    /**
     * Builds a new Filter on each call. A row is kept when its subject id contains the query as a
     * case-sensitive substring, e.g. the query "12" keeps ids "12" and "3125" but not "1-2". An
     * empty query restores the whole source list.
     */
    public Filter getFilter(){
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must not be null, because toString is called on it directly.
                String charString = constraint.toString();
                ArrayList<CourseFeed> resultList;
                if (charString.isEmpty()) {
                    resultList =courseList;
                }
                else {
                    ArrayList<CourseFeed> filteredList = new ArrayList<>();
                    // Always scans courseList rather than the current filtered list, so each query
                    // starts from all courses instead of narrowing the previous result.
                    for (CourseFeed row : courseList) {

                        if (row.getSubjectId().contains(charString)  ) {
                            filteredList.add(row);
                        }
                    }

                    resultList =filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter runs publishResults on the UI thread, so the displayed list is swapped
                // there before the full refresh.
                courseListFiltered  = (ArrayList<CourseFeed>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
