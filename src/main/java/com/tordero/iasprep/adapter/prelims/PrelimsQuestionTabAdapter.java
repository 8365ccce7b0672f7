/*
 * Shows a row of exam tabs: an active tab shows its indicator view and black text, and an inactive
 * tab hides the indicator and uses dark gray text. A tap passes the tapped tab's model and
 * position to the ExamTabClickListener. The adapter never changes a tab's active flag itself, so a
 * tab's look changes only after its model is updated and the adapter is notified.
 */
package com.tordero.iasprep.adapter.prelims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.interfaces.ExamTabClickListener;
import com.tordero.iasprep.model.prelimstest.PrelimsQuestionTabModel;

import java.util.List;

public class PrelimsQuestionTabAdapter
        extends RecyclerView.Adapter<PrelimsQuestionTabAdapter.ViewHolder> {

    public List<PrelimsQuestionTabModel> examQuestionTabModels;
    public ExamTabClickListener examTabClickListener;
    Context context;

    public PrelimsQuestionTabAdapter(Context context,
                                     List<PrelimsQuestionTabModel> examQuestionTabModels, ExamTabClickListener examTabClickListener) {
        this.examQuestionTabModels = examQuestionTabModels;
        this.examTabClickListener = examTabClickListener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_exam_tab, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PrelimsQuestionTabModel questionTabModel = examQuestionTabModels.get(position);
        holder.tvTabName.setText(questionTabModel.getName());

        // Both branches set both the indicator and the text color, because recycled holders would
        // otherwise keep the state of the tab they showed before.
        if (questionTabModel.isActive()) {
            holder.viewTab.setVisibility(View.VISIBLE);
            holder.tvTabName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black));

        } else {
            // GONE, unlike INVISIBLE, also drops the indicator's space from the layout.
            holder.viewTab.setVisibility(View.GONE);
            holder.tvTabName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.darkergray));
        }

    }

    @Override
    public int getItemCount() {
        return examQuestionTabModels.size();
    }


    public class ViewHolder
            extends RecyclerView.ViewHolder {
        private TextView tvTabName;
        private View viewTab;

        public ViewHolder(View view) {
            super(view);

            tvTabName = view.findViewById(R.id.tvTabName);
            viewTab = view.findViewById(R.id.viewTab);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than captured at bind time, so the position stays
                    // correct after items move.
                    int position = getAdapterPosition();
                    // A tap that arrives after the item was removed, or before layout settles,
                    // yields NO_POSITION (-1), and get(-1) would throw.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    examTabClickListener.onTabClick(examQuestionTabModels.get(position), position);
                }
            });

        }


    }


}
