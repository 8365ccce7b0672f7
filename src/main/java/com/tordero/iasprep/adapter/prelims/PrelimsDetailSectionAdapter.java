/*
 * Lists the sections of a running prelims test, each with a five-column grid of question cells
 * from PrelimsDetailQuestionAdapter. A section starts expanded when its model is active and
 * collapsed otherwise. Whether the user may toggle a section is read per bind from
 * VajiDataBaseHelper.isSectionWiseTiming for TEST_ID: a value of 0 lets the arrow or name expand
 * and collapse it, and any other value shows a section-switch toast instead. The toast path casts
 * the context to BaseActivity, so this adapter must be created with one.
 */
package com.tordero.iasprep.adapter.prelims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.interfaces.ExamNumberClickListener;
import com.tordero.iasprep.model.prelimstest.PrelimsDetailSectionModel;

import java.util.List;

public class PrelimsDetailSectionAdapter extends RecyclerView.Adapter<PrelimsDetailSectionAdapter.ViewHolder> {
    public ExamNumberClickListener examNumberClickListener;
    public List<PrelimsDetailSectionModel> examDetailSectionModels;
    Context context;
    private String TEST_ID;
    /**
     * Shared across rows and rewritten on every bind, so a click handler reads the value stored by
     * the most recent bind of any row, not necessarily the row tapped.
     */
    private int IS_SECTION_WISE_TIMING = 0;

    public PrelimsDetailSectionAdapter(Context context,
                                       List<PrelimsDetailSectionModel> examDetailSectionModels,
                                       ExamNumberClickListener examNumberClickListener, String test_id) {
        this.examDetailSectionModels = examDetailSectionModels;
        this.examNumberClickListener = examNumberClickListener;
        this.context = context;
        this.TEST_ID = test_id;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prelims_detail_section, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        PrelimsDetailSectionModel examModelInnerList = examDetailSectionModels.get(position);

        // The inner adapter is created per bind with this section's questions and id; the id is
        // what each inner cell reports when tapped.
        PrelimsDetailQuestionAdapter innerAdapter = new PrelimsDetailQuestionAdapter(examDetailSectionModels, examModelInnerList.getPrelimsDetailQuestionModels(), examModelInnerList.getId(), examNumberClickListener);

        // Read from the database once per bind for the whole test, not per section.
        IS_SECTION_WISE_TIMING = VajiDataBaseHelper.getInstance(context).isSectionWiseTiming(TEST_ID);
        // The active flag sets the starting state; both branches set every view explicitly because
        // holders are recycled.
        if (examModelInnerList.isActive()) {
            viewHolder.view.setVisibility(View.VISIBLE);
            viewHolder.rvQuestionDetails.setVisibility(View.VISIBLE);
            viewHolder.sectionExpandCollapse.setRotation(0);
        } else {
            viewHolder.view.setVisibility(View.GONE);
            viewHolder.rvQuestionDetails.setVisibility(View.GONE);
            viewHolder.sectionExpandCollapse.setRotation(180);
        }

        // Replaces whatever inner adapter the recycled holder held, so the grid shows only this
        // section's questions.
        viewHolder.rvQuestionDetails.setAdapter(innerAdapter);
        innerAdapter.notifyDataSetChanged();
        viewHolder.tvSectionName.setText(examModelInnerList.getName());

        viewHolder.sectionExpandCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a flag of 0 permits toggling; any other value leaves the layout as bound
                // and shows the toast, which requires context to be a BaseActivity or the cast
                // throws ClassCastException.
                if (IS_SECTION_WISE_TIMING == 0) {
                    if (viewHolder.rvQuestionDetails.getVisibility() == View.VISIBLE) {
                        viewHolder.view.setVisibility(View.GONE);
                        viewHolder.rvQuestionDetails.setVisibility(View.GONE);
                        viewHolder.sectionExpandCollapse.setRotation(180);
                    } else {
                        viewHolder.view.setVisibility(View.VISIBLE);
                        viewHolder.rvQuestionDetails.setVisibility(View.VISIBLE);
                        viewHolder.sectionExpandCollapse.setRotation(0);
                    }
                } else {
                    ((BaseActivity) context).showToast(true, context.getResources().getString(R.string.section_switch));
                }
            }
        });
        // Tapping the name follows the same flag check and toggle as the arrow.
        viewHolder.tvSectionName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IS_SECTION_WISE_TIMING == 0) {
                    if (viewHolder.rvQuestionDetails.getVisibility() == View.VISIBLE) {
                        viewHolder.view.setVisibility(View.GONE);
                        viewHolder.rvQuestionDetails.setVisibility(View.GONE);
                        viewHolder.sectionExpandCollapse.setRotation(180);
                    } else {
                        viewHolder.view.setVisibility(View.VISIBLE);
                        viewHolder.rvQuestionDetails.setVisibility(View.VISIBLE);
                        viewHolder.sectionExpandCollapse.setRotation(0);
                    }
                } else {
                    ((BaseActivity) context).showToast(true, context.getResources().getString(R.string.section_switch));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // One card per section model; an empty list shows no sections.
        return examDetailSectionModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView rvQuestionDetails;
        public View view;
        public TextView tvSectionName;
        public ImageView sectionExpandCollapse;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rvQuestionDetails = itemView.findViewById(R.id.rvQuestionDetails);
            view = itemView.findViewById(R.id.overlay);
            tvSectionName = itemView.findViewById(R.id.tvsectionname);
            sectionExpandCollapse = itemView.findViewById(R.id.sectionExpandCollapse);
            // The layout manager and nested scrolling are set once when the holder is created,
            // since they do not depend on the bound section; e.g. 7 questions lay out as rows of 5
            // and 2.
            rvQuestionDetails.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5));
            rvQuestionDetails.setNestedScrollingEnabled(false);
        }
    }
}
