/*
 * Supplies one QuestionViewHolder page per question model and passes the current language code to
 * each bind. language starts as "E"; because it is read during binding, a new value affects only
 * pages bound after it is set.
 */
package com.tordero.iasprep.adapter.prelims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.prelimstest.PrelimsQuestionModel;
import com.tordero.iasprep.viewholder.QuestionViewHolder;

import java.util.List;

public class PrelimsQuestionPagerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<PrelimsQuestionModel> examQuestionDetailModels;
    /**
     * Holds whichever holder was bound most recently, which need not be the page currently on
     * screen, since RecyclerView can bind pages ahead of time.
     */
    public RecyclerView.ViewHolder viewHolder;
    public String language = "E";
    Context context;

    public PrelimsQuestionPagerAdapter(List<PrelimsQuestionModel> examQuestionDetailModels, Context context) {
        this.examQuestionDetailModels = examQuestionDetailModels;
        this.context = context;
        // With stable ids, each question keeps the same id across rebinds and reorders; getItemId
        // requires getQuestionId to be non-null.
        setHasStableIds(true);
    }
    @Override
    public long getItemId(int position) {
        return examQuestionDetailModels.get(position).getQuestionId().hashCode();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new QuestionViewHolder(layoutInflater.inflate(R.layout.item_exam_mcq, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.viewHolder = holder;
        // The cast holds because onCreateViewHolder creates only QuestionViewHolder instances.
        PrelimsQuestionModel examQuestionDetailModel = examQuestionDetailModels.get(position);
        ((QuestionViewHolder) holder).bindData(examQuestionDetailModel, language);
    }


    @Override
    public int getItemCount() {
        return examQuestionDetailModels.size();
    }
}
