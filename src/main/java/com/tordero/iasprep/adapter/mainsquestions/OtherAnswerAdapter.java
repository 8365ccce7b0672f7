/*
 * Renders each OtherAnswer as one card showing its author, a two-column grid of answer images, and
 * either a feedback list or a no-feedback panel. onCreateViewHolder inflates the card, and
 * ViewHolder looks up its views once. onBindViewHolder then builds fresh nested adapters for the
 * images and the feedback on every bind, so a recycled card never keeps another answer's child
 * lists. The detail activity given at construction is passed on to those nested adapters as their
 * context.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.mainsquestions.MainsQuestionDetailActivity;
import com.tordero.iasprep.model.mainsquestions.AnswerFeedback;
import com.tordero.iasprep.model.mainsquestions.OtherAnswer;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class OtherAnswerAdapter extends RecyclerView.Adapter<OtherAnswerAdapter.ViewHolder> {

    private static final String TAG = OtherAnswerAdapter.class.getSimpleName();
    private MainsQuestionDetailActivity context;
    /**
     * Held by reference, not copied; getItemCount treats null as an empty list.
     */
    ArrayList<OtherAnswer> otherAnswers;
    /**
     * Replaced on every bind of an answer that has feedback, so it holds the list of the most
     * recently bound such answer rather than that of any particular row.
     */
    List<AnswerFeedback> answerFeedbackArrayList = new ArrayList<>();

    public OtherAnswerAdapter(MainsQuestionDetailActivity context, ArrayList<OtherAnswer> otherAnswers) {
        this.context = context;
        this.otherAnswers = otherAnswers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mains_daily_answer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OtherAnswer answerObject = otherAnswers.get(position);
        holder.txtAnswerByHeader.setText("ANSWER BY: " + answerObject.getAuthorName());
        holder.answerByLayout.setVisibility(View.VISIBLE);
        // A new adapter is made on every bind; with two columns, five images fill three rows and
        // leave the last cell empty.
        AnswerImagesAdapter answerImagesAdapter = new AnswerImagesAdapter(context, answerObject.getAnswerImagesAndIcons());
        holder.rvAnswerImages.setLayoutManager(new GridLayoutManager(context, 2));
        // Turns off item animations for the nested image list; the feedback list below does the
        // same.
        holder.rvAnswerImages.setItemAnimator(null);
        holder.rvAnswerImages.setAdapter(answerImagesAdapter);
        holder.answerImagesLayout.setVisibility(View.VISIBLE);

        // Both panels are set in each branch because a recycled holder may still show the other
        // state from a previous answer.
        if(answerObject.getIsFeedbackAvailable()) {
            answerFeedbackArrayList = answerObject.getAnswerFeedbackList();
            FeedbackAdapter feedbackAdapter = new FeedbackAdapter(context, answerFeedbackArrayList);
            holder.rvFeedback.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            holder.rvFeedback.setItemAnimator(null);
            holder.rvFeedback.setAdapter(feedbackAdapter);
            holder.feedbackLayout.setVisibility(View.VISIBLE);
            holder.noFeedbackLayout.setVisibility(View.GONE);
        } else {
            holder.noFeedbackLayout.setVisibility(View.VISIBLE);
            holder.feedbackLayout.setVisibility(View.GONE);
        }
        holder.answerImagesLayout.setVisibility(View.VISIBLE);
        // The divider separates cards, so only the last row hides it; with three answers,
        // positions 0 and 1 show it and position 2 hides it. The check runs at bind time, so after
        // answers are appended the old last row shows its divider only once it is rebound.
        if(position != otherAnswers.size() -1) holder.divider.setVisibility(View.VISIBLE);
        else holder.divider.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return otherAnswers != null ? otherAnswers.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout answerByLayout;
        CustomTextView txtAnswerByHeader;
        LinearLayout answerImagesLayout;
        RecyclerView rvAnswerImages;
        RelativeLayout noFeedbackLayout;
        LinearLayout feedbackLayout;
        CustomTextView txtRating;
        RecyclerView rvYellowStars;
        RecyclerView rvGrayStars;
        CustomTextView txtAnswerFeedback;
        View divider;
        RecyclerView rvFeedback;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            answerByLayout = itemView.findViewById(R.id.answerByLayout);
            txtAnswerByHeader = itemView.findViewById(R.id.txtAnswerByHeader);
            answerImagesLayout = itemView.findViewById(R.id.answerImagesLayout);
            rvAnswerImages = itemView.findViewById(R.id.rvAnswerImages);
            noFeedbackLayout = itemView.findViewById(R.id.noFeedbackLayout);
            feedbackLayout = itemView.findViewById(R.id.feedbackLayout);
            txtRating = itemView.findViewById(R.id.txtRating);
            rvYellowStars = itemView.findViewById(R.id.rvYellowStars);
            rvGrayStars = itemView.findViewById(R.id.rvGrayStars);
            txtAnswerFeedback = itemView.findViewById(R.id.txtAnswerFeedback);
            divider = itemView.findViewById(R.id.divider);
            rvFeedback = itemView.findViewById(R.id.rvFeedback);
        }
    }
}
