/*
 * Lists the downloadable files of a mentor article shown in the
 * MentorArticleDateDialogFragmentPopUp and lets the user save or open each one. Rows are labelled
 * SAVING, SAVED, or SAVE at bind time, based on the fragment's static map of downloads in progress
 * and a file-existence check on the hosting BaseActivity, and clicks read that label back.
 * Downloads are confirmed in a dialog and then handed to the fragment's downloadArticleFile with
 * the file's position.
 */
package com.tordero.iasprep.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.MentorArticleDateDialogFragmentPopUp;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class DateMentorArticleFilePopUpAdapter extends RecyclerView.Adapter<DateMentorArticleFilePopUpAdapter.ViewHolder> {
    ArrayList<MentorArticleFileList> articleFiles;
    /**
     * Must be a BaseActivity: binding, clicks, and the open-file dialog all cast it to reach file
     * checks, permission handling, and dialogs, and any other context throws ClassCastException.
     */
    Context context;
    /**
     * Receives confirmed downloads from showDownloadConfirmationAlert.
     */
    MentorArticleDateDialogFragmentPopUp articleDateDialogFragmentPopUp;

    public DateMentorArticleFilePopUpAdapter(Context context, ArrayList<MentorArticleFileList> articleFiles, MentorArticleDateDialogFragmentPopUp articleDateDialogFragmentPopUp) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.articleDateDialogFragmentPopUp = articleDateDialogFragmentPopUp;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        MentorArticleFileList currentFile = articleFiles.get(position);
        holder.txtFileDownloadName.setText(currentFile.getFilename());
        holder.txtFileSize.setText(currentFile.getSize());
        Boolean nightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();
        // Here the in-progress map is matched against the plain file position, not an article;file
        // string. The int is boxed, so it matches only an Integer value equal to it; for example,
        // a value of 1 marks the second row as SAVING.
        if (MentorArticleDateDialogFragmentPopUp.ARTICLES_BEING_DOWNLOADED.containsValue(position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if (nightMode)
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            else
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else {
            // The check takes only the file name, so SAVED depends on the name alone.
            if (((BaseActivity) context).fileExists(currentFile.getFilename())) {
                holder.imgFileDownload.setVisibility(View.VISIBLE);
                if (nightMode)
                    holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
                else
                    holder.imgFileDownload.setImageResource(R.drawable.downloaded);
                holder.imgFileDownloading.setVisibility(View.GONE);
                holder.txtFileDownload.setText("SAVED");
            } else {
                // Not downloading and not on disk: show the gray icon and offer SAVE.
                holder.imgFileDownload.setImageResource(R.drawable.download_gray);
                holder.imgFileDownload.setVisibility(View.VISIBLE);
                holder.imgFileDownloading.setVisibility(View.GONE);
                holder.txtFileDownload.setText("SAVE");
            }
        }
    }

    @Override
    public int getItemCount() {
        return articleFiles != null ? articleFiles.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName, txtFileSize, txtFileDownload;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            fileDownloadLayout = itemView.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = itemView.findViewById(R.id.txtFileDownloadName);
            txtFileSize = itemView.findViewById(R.id.txtFileSize);
            imgFileDownload = itemView.findViewById(R.id.imgFileDownload);
            imgFileDownloading = itemView.findViewById(R.id.imgFileDownloading);
            txtFileDownload = itemView.findViewById(R.id.txtFileDownload);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permission is requested when missing, but the click still proceeds in the
                    // same pass without waiting for the answer.
                    if (!((BaseActivity) context).isPermissionGranted())
                        ((BaseActivity) context).askPermission();
                    // NO_POSITION means the row no longer maps to an item, so the click is dropped
                    // instead of indexing with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    MentorArticleFileList currentFile = articleFiles.get(getAdapterPosition());

                    // The label from bind decides the action: SAVED opens the file through the
                    // activity, SAVE asks to download, and SAVING matches neither branch, so the
                    // tap does nothing.
                    if (txtFileDownload.getText().equals("SAVED"))
                        ((BaseActivity) context).showOpenFileConfirmationDialog(currentFile.getFilename());
                    else if (txtFileDownload.getText().equals("SAVE"))
                        showDownloadConfirmationAlert(getAdapterPosition(), currentFile.getFilename(), currentFile.getFileUrl());
                }
            };

            fileDownloadLayout.setOnClickListener(onClickListener);
        }
    }

    public void showDownloadConfirmationAlert(int adapterPosition, String filename, String fileUrl) {
        // Logs the position that will be handed to the fragment.
        Log.d("FilePopUp", "adapterPosition = " + adapterPosition);
        // The dialog is built from the stored context, the same one the click handler casts to
        // BaseActivity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setMessage("Are you sure you want to download " + filename + "?");

        // Yes sits on the negative button and No on the positive one; Yes passes only the file's
        // position to downloadArticleFile, with no article position.
        alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                articleDateDialogFragmentPopUp.downloadArticleFile(fileUrl, filename, adapterPosition);
            }
        });

        alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back or an outside tap closes the dialog without downloading.
        alertDialog.setCancelable(true);

        alertDialog.show();
    }
}
