/*
 * Binds a list of practice tests to rows that each show the test's title and one line with its
 * question count and time limit. The list is kept as passed in and read directly on every bind and
 * count, so changes to it appear only after the owner notifies the adapter.
 */
package com.tordero.iasprep.adapter.courses;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.courses.PracticeData;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class PracticeTestAdapter extends RecyclerView.Adapter<PracticeTestAdapter.ViewHolder> {
    private ArrayList<PracticeData> practiceDataList;

    public PracticeTestAdapter(ArrayList<PracticeData> practiceDataList) {
        this.practiceDataList = practiceDataList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_practice, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PracticeData practiceData = practiceDataList.get(position);

        holder.tvPracticeSubject.setText(practiceData.getTitle());
        // The count and the limit are joined without formatting, e.g. 25 questions and 30 minutes
        // give "25Ques      30 Mins".
        holder.tvNoOfQuestion.setText(practiceData.getQuestionsCount() + "Ques      " + practiceData.getTimeLimit() + " Mins");

    }

    @Override
    public int getItemCount() {
        return practiceDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPracticeSubject;
        CustomTextView tvNoOfQuestion;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvPracticeSubject = itemView.findViewById(R.id.tvPracticeSubject);
            tvNoOfQuestion = itemView.findViewById(R.id.tvNoOfQuestion);
        }

    }
}
