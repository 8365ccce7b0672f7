/*
 * Draws one numbered circle per attempted question in a section's grid, coloured by that
 * question's result, and reports taps by question id through OnQuestionSelected. Colour depends on
 * getHasSolvedCorrectly and on how many options were marked, and the number shown is the one-based
 * position within this list.
 */
package com.tordero.iasprep.adapter.prelims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.interfaces.OnQuestionSelected;
import com.tordero.iasprep.model.prelimstest.AttemptQuestion;
import com.tordero.iasprep.util.CustomTextView;

import java.util.List;

public class PrelimsAttemptedQuestionAdapter extends RecyclerView.Adapter<PrelimsAttemptedQuestionAdapter.ViewHolder> {

    List<AttemptQuestion> questionSolutions;
    Context context;
    OnQuestionSelected gridQuestionClickListener;
    String sectionID;

    public PrelimsAttemptedQuestionAdapter(Context context, List<AttemptQuestion> questionSolutions, OnQuestionSelected gridQuestionClickListener, String sectionID) {
        this.context = context;
        this.questionSolutions = questionSolutions;
        this.gridQuestionClickListener = gridQuestionClickListener;
        this.sectionID = sectionID;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gridquestion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PrelimsAttemptedQuestionAdapter.ViewHolder viewHolder, int position) {
        // Colour rules: a null result gives blue; true gives green; false with no marked options
        // gives blue, the same as null; false with at least one marked option gives red. When the
        // result is false, getMarkedOptions must not return null.
        final AttemptQuestion questionSolution = questionSolutions.get(position);
        if (questionSolution.getHasSolvedCorrectly() != null) {
            if (questionSolution.getHasSolvedCorrectly()) {
                viewHolder.questionCircleLayout.setBackground(context.getResources().getDrawable(R.drawable.green_circle));
            } else {
                if (questionSolution.getMarkedOptions().size() == 0)
                    viewHolder.questionCircleLayout.setBackground(context.getResources().getDrawable(R.drawable.blue_circle));
                else
                    viewHolder.questionCircleLayout.setBackground(context.getResources().getDrawable(R.drawable.red_circle));
            }
        } else {
            viewHolder.questionCircleLayout.setBackground(context.getResources().getDrawable(R.drawable.blue_circle));
        }
        // Numbering restarts at 1 for each section's adapter, e.g. position 0 shows 1 and position
        // 4 shows 5.
        viewHolder.questionNumberInGrid.setText(String.valueOf(position + 1));
        viewHolder.questionCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the question id rather than the grid position, so the receiver gets the
                // same value whichever section grid the tap came from.
                gridQuestionClickListener.onSelected(questionSolution.getQuestionId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // One circle per entry in the list passed in; an empty list shows an empty grid.
        return questionSolutions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout questionCircleLayout;
        public CustomTextView questionNumberInGrid;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            questionCircleLayout = itemView.findViewById(R.id.questionCircleLayout);
            questionNumberInGrid = itemView.findViewById(R.id.questionNumberInGrid);
        }
    }
}
