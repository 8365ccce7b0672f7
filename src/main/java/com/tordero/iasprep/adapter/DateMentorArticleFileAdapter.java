/*
 * Lists the downloadable files of one mentor article inside DateItemsActivity and lets the user
 * save or open each one. Each row's label and icon are derived at bind time from the activity's
 * shared map of downloads in progress and from whether the file already exists. The click handler
 * later reads that label back to decide what to do. Saving goes through a confirmation dialog that
 * hands the file's URL, name, and both positions to the activity's downloadMentorArticleFile.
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
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class DateMentorArticleFileAdapter extends RecyclerView.Adapter<DateMentorArticleFileAdapter.ViewHolder> {
    ArrayList<MentorArticleFileList> articleFiles;
    Context context;
    DateItemsActivity dateItemsActivity;
    /**
     * Position of the owning article in the date list; combined with each file's position to form
     * the in-progress key checked in onBindViewHolder.
     */
    int articlePosition;

    public DateMentorArticleFileAdapter(Context context, ArrayList<MentorArticleFileList> articleFiles, DateItemsActivity dateItemsActivity, int articlePosition, Context languageContext) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.dateItemsActivity = dateItemsActivity;
        this.articlePosition = articlePosition;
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
        // Night mode only picks the icon variants; the label text is the same in both modes.
        Boolean nightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();
        // Downloads in progress are tracked as "articlePosition;filePosition"
        if (DateItemsActivity.ARTICLES_BEING_DOWNLOADED.containsValue(articlePosition + ";" + position)) {
            // For example, for article 2, file 0 the key is "2;0"; a match hides the static icon,
            // shows the animated one, and sets the label to SAVING.
            holder.imgFileDownload.setVisibility(View.GONE);
            if (nightMode)
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            else
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else {
            // The check takes only the file name, so the SAVED state depends on the name alone and
            // not on which article the file belongs to.
            if (dateItemsActivity.fileExists(currentFile.getFilename())) {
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
                    // Permission is requested when missing, but the click is still processed in
                    // the same pass without waiting for the user's answer.
                    if (!((BaseActivity) context).isPermissionGranted())
                        ((BaseActivity) context).askPermission();
                    // NO_POSITION means the row no longer maps to an adapter item, so the click is
                    // dropped instead of indexing the list with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    MentorArticleFileList currentFile = articleFiles.get(getAdapterPosition());
                    // The decision rides on the label set during bind: SAVED opens the file, SAVE
                    // asks to download, and SAVING matches neither branch, so tapping a row
                    // already marked SAVING does nothing.
                    if (txtFileDownload.getText().equals("SAVED"))
                        dateItemsActivity.showOpenFileConfirmationDialog(currentFile.getFilename());
                    else if (txtFileDownload.getText().equals("SAVE"))
                        showDownloadConfirmationAlert(getAdapterPosition(), currentFile.getFilename(), currentFile.getFileUrl());
                }
            };

            fileDownloadLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * Yes sits on the negative button and No on the positive one. Yes passes the URL, name,
     * article position, and file position to downloadMentorArticleFile, while No only dismisses
     * the dialog.
     */
    public void showDownloadConfirmationAlert(int adapterPosition, String filename, String fileUrl) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(dateItemsActivity);

        alertDialog.setMessage("Are you sure you want to download " + filename + "?");

        alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dateItemsActivity.downloadMentorArticleFile(fileUrl, filename, articlePosition, adapterPosition);
            }
        });

        alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back or an outside tap also closes the dialog without downloading.
        alertDialog.setCancelable(true);

        alertDialog.show();
    }
}
