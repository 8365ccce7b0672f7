/*
 * Renders one numbered cell per question in a section of an in-progress prelims test, styling each
 * cell by the answer state stored in VajiDataBaseHelper and showing a review marker when the
 * question's status is 1. Taps report the section id and the zero-based position through
 * ExamNumberClickListener. PrelimsDetailSectionAdapter builds one of these per section and
 * supplies that section's id.
 */
package com.tordero.iasprep.adapter.prelims;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.interfaces.ExamNumberClickListener;
import com.tordero.iasprep.model.prelimstest.PrelimsDetailQuestionModel;
import com.tordero.iasprep.model.prelimstest.PrelimsDetailSectionModel;

import java.util.List;

public class PrelimsDetailQuestionAdapter extends RecyclerView.Adapter<PrelimsDetailQuestionAdapter.ViewHolder> {
    public List<PrelimsDetailQuestionModel> prelimsDetailQuestionModelList;
    public List<PrelimsDetailSectionModel> prelimsDetailSectionModelList;
    public ExamNumberClickListener examNumberClickListener;
    public String sectionId;

    public PrelimsDetailQuestionAdapter(List<PrelimsDetailSectionModel> prelimsDetailSectionModelList,
                                        List<PrelimsDetailQuestionModel> prelimsDetailQuestionModelList,
                                        String sectionId, ExamNumberClickListener examNumberClickListener) {
        this.prelimsDetailQuestionModelList = prelimsDetailQuestionModelList;
        this.examNumberClickListener = examNumberClickListener;
        this.prelimsDetailSectionModelList = prelimsDetailSectionModelList;
        this.sectionId = sectionId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        PrelimsDetailQuestionModel questionModel = prelimsDetailQuestionModelList.get(position);
        viewHolder.tvquestionnumber.setText(Integer.toString(position + 1));
        // Status 1 shows the review marker; any other value hides it, which also clears a marker
        // left on a recycled view.
        if (questionModel.getStatus() == 1) {
            viewHolder.tvreview.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvreview.setVisibility(View.GONE);
        }
        // Lookup result: 0 or more means an option is selected and gets the attempted style with
        // white text; -1 gets the unseen style with the original text colours; -2 gets the
        // unattempted style with white text. Values below -2 match no branch and leave the cell's
        // previous styling in place. Each branch tested calls the database again with the same
        // question id.
        if (VajiDataBaseHelper.getInstance(viewHolder.itemView.getContext()).getSelectedFromQuestionId(questionModel.getQuestionId()) >= 0) {
            viewHolder.tvquestionnumber.setBackgroundResource(R.drawable.bg_attempted);
            viewHolder.tvquestionnumber.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.white));
        } else if (VajiDataBaseHelper.getInstance(viewHolder.itemView.getContext()).getSelectedFromQuestionId(questionModel.getQuestionId()) == -1) {
            viewHolder.tvquestionnumber.setBackgroundResource(R.drawable.bg_unseen);
            // defaultTextColors was captured before any bind, so this undoes the white text a
            // recycled holder may still carry.
            viewHolder.tvquestionnumber.setTextColor(viewHolder.defaultTextColors);
        } else if (VajiDataBaseHelper.getInstance(viewHolder.itemView.getContext()).getSelectedFromQuestionId(questionModel.getQuestionId()) == -2) {
            viewHolder.tvquestionnumber.setBackgroundResource(R.drawable.bg_unattempted);
            viewHolder.tvquestionnumber.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.white));
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the final parameter captured at bind time and is zero-based, e.g.
                // the cell labelled 3 reports 2.
                examNumberClickListener.onNumberClick(sectionId, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One cell per question model; the section list passed to the constructor does not affect
        // the count.
        return prelimsDetailQuestionModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvquestionnumber, tvreview;
        /**
         * Copy of the number view's colours taken from the freshly inflated layout, before any
         * bind changes them.
         */
        ColorStateList defaultTextColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvquestionnumber = itemView.findViewById(R.id.tvquestionnumber);
            defaultTextColors = tvquestionnumber.getTextColors();
            tvreview = itemView.findViewById(R.id.tvreview);
        }
    }
}
