/*
 * Shows a grid of numbered circles, one per question solution, coloured by each question's
 * outcome. Correct answers are green, wrong answers with marked options are red, and questions
 * with no marked option or an unknown result are blue. Tapping a circle passes its zero-based
 * position to the grid listener.
 */
package com.tordero.iasprep.adapter.mcq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.interfaces.GridQuestionClickListener;
import com.tordero.iasprep.model.mcq.QuestionSolution;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class AttemptedAnswersAdapter extends RecyclerView.Adapter<AttemptedAnswersAdapter.QuestionHolder>{

  private static final String TAG  = AttemptedAnswersAdapter.class.getSimpleName();
  private Context context;
  ArrayList<QuestionSolution> questionSolutions;
  GridQuestionClickListener gridQuestionClickListener;

  public AttemptedAnswersAdapter(Context context, ArrayList<QuestionSolution> questionSolutions, GridQuestionClickListener gridQuestionClickListener) {
    this.context = context;
    this.questionSolutions = questionSolutions;
    this.gridQuestionClickListener = gridQuestionClickListener;
  }

  @NonNull
  @Override
  public AttemptedAnswersAdapter.QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gridquestion,
        parent, false);
    return new AttemptedAnswersAdapter.QuestionHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull AttemptedAnswersAdapter.QuestionHolder holder, int position) {
    QuestionSolution questionSolution = questionSolutions.get(position);

    // There are four cases: null gives blue, true gives green, false with an empty marked-option
    // list gives blue as skipped, and false with marks gives red.
    if (questionSolution.getHasSolvedCorrectly() != null){
      if (questionSolution.getHasSolvedCorrectly()){
        holder.questionCircleLayout.setBackground(context.getResources().getDrawable(R.drawable.green_circle));
      }else {
        // When the correctness flag is false, the marked-option list must be non-null, or this
        // size call throws.
        if (questionSolution.getMarkedOptionIdList().size() == 0){
          holder.questionCircleLayout.setBackground(context.getResources().getDrawable(R.drawable.blue_circle));
        }else {
          holder.questionCircleLayout.setBackground(context.getResources().getDrawable(R.drawable.red_circle));
        }
      }
    }else {
      holder.questionCircleLayout.setBackground(context.getResources().getDrawable(R.drawable.blue_circle));
    }

    // Numbers are shown one-based, so position 0 is labelled "1".
    holder.questionNumberInGrid.setText(String.valueOf(position + 1));

    // A new listener is set on each bind, replacing the one a recycled holder had. It captures the
    // position at bind time and passes it zero-based.
    holder.questionCircleLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gridQuestionClickListener.onQuestionClick(position);
      }
    });

  }

  @Override
  public int getItemCount() {
    // A null list gives an empty grid rather than throwing.
    return questionSolutions != null ? questionSolutions.size() : 0;
  }

  public class QuestionHolder extends RecyclerView.ViewHolder {
    public CustomTextView questionNumberInGrid;
    public RelativeLayout questionCircleLayout;
    public QuestionHolder(@NonNull View itemView) {
      super(itemView);
      questionCircleLayout = (RelativeLayout) itemView.findViewById(R.id.questionCircleLayout);
      questionNumberInGrid = (CustomTextView) itemView.findViewById(R.id.questionNumberInGrid);
    }
  }
}
