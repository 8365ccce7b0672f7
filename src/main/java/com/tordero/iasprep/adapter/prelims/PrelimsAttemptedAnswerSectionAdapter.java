/*
 * Shows the sections of an attempted prelims test as expandable cards, each holding a five-column
 * grid of its questions built by PrelimsAttemptedQuestionAdapter. The section at index i of
 * sectionArrayList is paired with the id at the same index of sectionID, which is handed to that
 * section's grid. Every bind starts the card expanded, and tapping either the arrow or the section
 * name toggles the grid and the overlay together and flips the arrow. Question taps inside any
 * grid go to the one OnQuestionSelected listener given to this adapter.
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
import com.tordero.iasprep.interfaces.OnQuestionSelected;
import com.tordero.iasprep.model.prelimstest.AnswerKeySection;
import com.tordero.iasprep.model.prelimstest.Question;

import java.util.ArrayList;

public class PrelimsAttemptedAnswerSectionAdapter extends RecyclerView.Adapter<PrelimsAttemptedAnswerSectionAdapter.ViewHolder> {
    private static final String TAG = PrelimsAttemptedAnswerSectionAdapter.class.getSimpleName();
    private Context context;
    ArrayList<AnswerKeySection> sectionArrayList;
    ArrayList<Question> questionSolutions;
    /**
     * Passed unchanged to every inner grid adapter, so all sections report question taps to the
     * same receiver.
     */
    public OnQuestionSelected examNumberClickListener;
    ArrayList<String> sectionName;
    ArrayList<String> sectionID;
    private String TEST_ID;
    String section;
    private int IS_SECTION_SWITCH_ALLOWED = 0;
    ArrayList<String> question;

    public PrelimsAttemptedAnswerSectionAdapter(Context context, ArrayList<Question> questionSolutions, OnQuestionSelected examNumberClickListener, ArrayList<String> sectionName, ArrayList<String> sectionID, String test_id, String section, ArrayList<AnswerKeySection>sectionArrayList ) {
        this.context = context;
        this.questionSolutions = questionSolutions;
        this.examNumberClickListener = examNumberClickListener;
        this.sectionName = sectionName;
        this.sectionID = sectionID;
        this.TEST_ID = test_id;
        this.section = section;
        this.sectionArrayList = sectionArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prelims_detail_section, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // sectionID.get(position) below requires sectionID to have at least as many entries as
        // sectionArrayList.
        final AnswerKeySection section = sectionArrayList.get(position);
        viewHolder.tvSectionName.setText(section.getName());
        // Visibility and rotation are reset on each bind because holders are recycled; without
        // this, a section collapsed earlier would reappear collapsed at a different position.
        viewHolder.view.setVisibility(View.VISIBLE);
        viewHolder.sectionExpandCollapse.setRotation(0);
        viewHolder.rvQuestionDetails.setVisibility(View.VISIBLE);

        // Five columns place questions in rows of five, e.g. 12 questions give rows of 5, 5 and 2;
        // the layout manager is replaced on every bind.
        viewHolder.rvQuestionDetails.setLayoutManager(new GridLayoutManager(context, 5));
        viewHolder.rvQuestionDetails.setNestedScrollingEnabled(false);

        // A fresh inner adapter per bind receives this section's questions, the shared tap
        // listener and the id taken from sectionID at the same position.
        PrelimsAttemptedQuestionAdapter questionDetailsAdapter = new PrelimsAttemptedQuestionAdapter(context, section.getQuestions(), examNumberClickListener, sectionID.get(position));
        viewHolder.rvQuestionDetails.setAdapter(questionDetailsAdapter);
        questionDetailsAdapter.notifyDataSetChanged();

        viewHolder.sectionExpandCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grid's current visibility is the toggle state: if visible, the overlay and
                // grid are hidden and the arrow turned 180 degrees; otherwise both are shown again
                // and the rotation reset to 0.
                if (viewHolder.rvQuestionDetails.getVisibility() == View.VISIBLE) {
                    viewHolder.view.setVisibility(View.GONE);
                    viewHolder.rvQuestionDetails.setVisibility(View.GONE);
                    viewHolder.sectionExpandCollapse.setRotation(180);
                } else {
                    viewHolder.view.setVisibility(View.VISIBLE);
                    viewHolder.rvQuestionDetails.setVisibility(View.VISIBLE);
                    viewHolder.sectionExpandCollapse.setRotation(0);
                }
            }
        });

        // Tapping the name runs the same toggle as the arrow, so either target expands or
        // collapses the section.
        viewHolder.tvSectionName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.rvQuestionDetails.getVisibility() == View.VISIBLE) {
                    viewHolder.view.setVisibility(View.GONE);
                    viewHolder.rvQuestionDetails.setVisibility(View.GONE);
                    viewHolder.sectionExpandCollapse.setRotation(180);
                } else {
                    viewHolder.view.setVisibility(View.VISIBLE);
                    viewHolder.rvQuestionDetails.setVisibility(View.VISIBLE);
                    viewHolder.sectionExpandCollapse.setRotation(0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One card per section; the count does not look at sectionID, which must still match it in
        // length.
        return sectionArrayList.size();
    }

    /**
     * view refers to the overlay, which is always shown and hidden together with the question
     * grid.
     */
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
        }
    }
}
