/*
 * Lists chapter questions and labels each row "Question n" from its 1-based position. The holder
 * looks up views for the question body, the answer heading, the answer text and a see-answer
 * control, but bind sets only the heading. The other views keep what the layout gives them.
 */
package com.tordero.iasprep.adapter.courses;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.courses.QuestionData;

import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PreparationQuestionAdapter extends RecyclerView.Adapter<PreparationQuestionAdapter.ViewHolder> {

    /**
     * Held by reference; getItemCount reads its size on every call, so the list must not be null.
     */
    ArrayList<QuestionData> questionDataList;

    public PreparationQuestionAdapter(ArrayList<QuestionData> questionDataList) {
        this.questionDataList = questionDataList;
    }

    @NonNull
    @Override
    public PreparationQuestionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_question, parent, false);
        return new PreparationQuestionAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PreparationQuestionAdapter.ViewHolder holder, int position) {

        QuestionData data = questionDataList.get(position);
        // Position 0 shows "Question 1", so the numbering follows the list order rather than any
        // field of the item.
        holder.tvQuestionHead.setText("Question " + (position + 1));

    }

    @Override
    public int getItemCount() {
        return questionDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvQuestionHead;
        HtmlTextView tvQuantitativeSubject;
        TextView tvSeeAnswer, tvAnswerHead;
        HtmlTextView tvChapterAnswer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvQuestionHead = itemView.findViewById(R.id.tvQuestionHead);
            tvQuantitativeSubject = (HtmlTextView) itemView.findViewById(R.id.tvQuantitativeSubject);
            tvSeeAnswer = itemView.findViewById(R.id.tvSeeAnswer);
            tvAnswerHead = itemView.findViewById(R.id.tvAnswerHead);
            tvChapterAnswer = itemView.findViewById(R.id.tvChapterAnswer);
            tvAnswerHead = itemView.findViewById(R.id.tvAnswerHead);
            tvAnswerHead = itemView.findViewById(R.id.tvAnswerHead);
        }
    }
}
