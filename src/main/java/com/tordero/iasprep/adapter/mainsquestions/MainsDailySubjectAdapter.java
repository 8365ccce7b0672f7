/*
 * Shows a list of Subject objects as tag labels, one text view per subject. MainsDatewiseAdapter's
 * inner MainsDailyAdapter creates a new instance of it for each question card's horizontal strip.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.mainsquestions.Subject;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;

public class MainsDailySubjectAdapter extends RecyclerView.Adapter<MainsDailySubjectAdapter.ViewHolder> {

    ArrayList<Subject> subjectArrayList;
    Context mainsMonthActivity;

    public MainsDailySubjectAdapter(Context mainsMonthActivity, ArrayList<Subject> subjectArrayList) {
        this.mainsMonthActivity = mainsMonthActivity;
        this.subjectArrayList = subjectArrayList;
    }

    @NonNull
    @Override
    public MainsDailySubjectAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mains_daily_subject, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainsDailySubjectAdapter.ViewHolder holder, int position) {

        final Subject subject = subjectArrayList.get(position);
        // Logs each subject name as it is bound, through the app's Log wrapper.
        Log.d("Subject","List ="+subject.getName());

        // The name is shown as-is. A null name leaves the tag empty.
        holder.tagText.setText(subject.getName());

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so subjectArrayList must be non-null.
        return subjectArrayList.size();
    }

    /**
     * Caches the single tag view, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView tagText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tagText = itemView.findViewById(R.id.tagText);
        }
    }
}
