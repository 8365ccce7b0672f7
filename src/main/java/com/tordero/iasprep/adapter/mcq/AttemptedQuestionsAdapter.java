/*
 * Shows a grid of numbered circles, one per question, colored green when the answers map holds an
 * entry for that question's id and blue otherwise. Every bind reads the question list and answers
 * map passed to the constructor, so changes to them appear once the adapter is notified. A tap on
 * a circle sends that question's zero-based list index back through the grid click listener.
 */
package com.tordero.iasprep.adapter.mcq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.interfaces.GridQuestionClickListener;
import com.tordero.iasprep.model.mcq.Question;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AttemptedQuestionsAdapter extends RecyclerView.Adapter<AttemptedQuestionsAdapter.QuestionHolder> {

    private static final String TAG = AttemptedQuestionsAdapter.class.getSimpleName();
    private Context context;
    ArrayList<Question> questions;
    HashMap<String, String> answers;
    GridQuestionClickListener gridQuestionClickListener;
    Context languageContext;

    public AttemptedQuestionsAdapter(Context context, ArrayList<Question> questions, HashMap<String, String> answers, GridQuestionClickListener gridQuestionClickListener, Context languageContext) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
        this.gridQuestionClickListener = gridQuestionClickListener;
        this.languageContext = languageContext;

    }

    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gridquestion, parent, false);
        return new QuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuestionHolder holder, final int position) {
        // Answers are looked up by question id rather than by position, and any entry, whatever
        // its value, counts as answered and turns the circle green.
        final String id = questions.get(position).getId();
        if(answers.containsKey(id))
            holder.questionCircleLayout.setBackground(context.getResources().getDrawable(R.drawable.green_circle));
        else
            holder.questionCircleLayout.setBackground(context.getResources().getDrawable(R.drawable.blue_circle));

        // Labels are one-based: the question at position 0 shows 1.
        holder.questionNumberInGrid.setText(String.valueOf(position+1));
        holder.questionCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time is passed on zero-based, so the listener
                // receives 0 for the circle labeled 1.
                gridQuestionClickListener.onQuestionClick(position);
            }
        });
    }

    @Override
    public int getItemCount() { return (questions != null) ?  questions.size() : 0; }

    public class QuestionHolder extends RecyclerView.ViewHolder {

        public RelativeLayout questionCircleLayout;
        public CustomTextView questionNumberInGrid;

        public QuestionHolder(View itemView) {

            super(itemView);

            questionCircleLayout = itemView.findViewById(R.id.questionCircleLayout);
            questionNumberInGrid = itemView.findViewById(R.id.questionNumberInGrid);

        }
    }

}
