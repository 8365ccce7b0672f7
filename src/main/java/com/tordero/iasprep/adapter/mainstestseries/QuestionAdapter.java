/*
 * Binds question models to rows of a download list and marks each row whose file is already on the
 * device. On every bind it checks for a file with the model's name under
 * Download/vajiram_downloads on external storage. It shows the tick drawable when that file exists
 * and restores the row's own background when it does not. Tapping a row hands the model at that
 * position to the download listener.
 */
package com.tordero.iasprep.adapter.mainstestseries;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.interfaces.OnDownloadQuestionClickListener;
import com.tordero.iasprep.model.mainsquestions.QuestionModel;

import java.io.File;
import java.util.ArrayList;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {
    /**
     * The constructor replaces this initial list with the caller's list reference, so the caller's
     * later changes to that list are what the adapter shows.
     */
    ArrayList<QuestionModel> questionModelArrayList =  new ArrayList<>();

    private OnDownloadQuestionClickListener onDownloadQuestionClickListener;

    public QuestionAdapter(ArrayList<QuestionModel> questionModelArrayList, OnDownloadQuestionClickListener onDownloadQuestionClickListener) {
        this.questionModelArrayList = questionModelArrayList;
        this.onDownloadQuestionClickListener = onDownloadQuestionClickListener;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_paper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both branches are needed because holders are recycled, so a row that showed the tick for
        // one file must be reset when it is rebound to another.
        if (FileExists(questionModelArrayList.get(position).getName())) {
            holder.ivQuestion.setBackgroundResource(R.drawable.right);
        } else {
            // The background captured when the holder was created is put back, so the tick set by
            // an earlier bind does not stay.
            holder.ivQuestion.setBackground(holder.defaultBackground);
        }
    }

    /**
     * Resolves the name against the external storage root, for example "paper1.pdf" becomes
     * <root>/Download/vajiram_downloads/paper1.pdf. It returns false when the file is absent or
     * any exception is thrown while building or checking the path, and never returns null.
     */
    public Boolean FileExists(String filename) {
        try {

            String myDirPath = Environment.getExternalStorageDirectory().toString() + "/Download";
            File file = new File(myDirPath, "vajiram_downloads");
            File xlFile = new File(file, filename);
            if(xlFile.exists()) {
                return true;
            }
        }catch (Exception e){
            return false;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return questionModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivQuestion;
        private final Drawable defaultBackground;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivQuestion = itemView.findViewById(R.id.ivQuestion);
            // The background is read before any bind changes it, so it keeps the layout's original
            // drawable for later resets.
            defaultBackground = ivQuestion.getBackground();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the row was removed or is not laid out yet, and indexing
                    // the list with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The listener may be null, and a tap then does nothing.
                    if (onDownloadQuestionClickListener != null){
                        onDownloadQuestionClickListener.onQuestionDownloadClick(questionModelArrayList.get(getAdapterPosition()));
                    }
                }
            });

        }
    }
}
