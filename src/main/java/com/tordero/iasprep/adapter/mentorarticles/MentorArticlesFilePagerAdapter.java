/*
 * Lists the files attached to one article on the swipe screen, showing each file's name, size and
 * save status, and lets the user open a saved file or confirm its download. Status comes from two
 * checks on the swipe activity, made in order: a static in-progress map whose values are matched
 * against the article and file position, then whether a file with that name exists. The label text
 * written while binding is what the click handler reads to choose between opening, downloading or
 * doing nothing. Permission checks, downloads and opening files are all delegated to the swipe
 * activity.
 */
package com.tordero.iasprep.adapter.mentorarticles;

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
import com.tordero.iasprep.activity.mentorarticles.MentorArticlesSwipeActivity;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class MentorArticlesFilePagerAdapter extends RecyclerView.Adapter<MentorArticlesFilePagerAdapter.ViewHolder> {

    /**
     * Files of the article shown on this page; if this is null the adapter reports no rows.
     */
    ArrayList<MentorArticleFileList> articleFiles;
    Context context;
    /**
     * Host screen providing permission handling, file lookup and downloading; the confirmation
     * dialog is also built on it.
     */
    MentorArticlesSwipeActivity articlesSwipeActivity;
    /**
     * Index of the article this page shows; together with a row position it forms the in-progress
     * key.
     */
    int articlePosition ;



    public MentorArticlesFilePagerAdapter(Context context, ArrayList<MentorArticleFileList> articleFiles, MentorArticlesSwipeActivity articlesSwipeActivity, int articlePosition) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.articlesSwipeActivity = articlesSwipeActivity;
        this.articlePosition = articlePosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the announcement file row layout, so the ids looked up in ViewHolder must exist
        // there.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        MentorArticlesFilePagerAdapter.ViewHolder viewHolder = new MentorArticlesFilePagerAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MentorArticlesFilePagerAdapter.ViewHolder holder, int position) {
        MentorArticleFileList articleFileList = articleFiles.get(position);
        holder.txtFileDownloadName.setText(articleFileList.getFilename());
        holder.txtFileSize.setText(articleFileList.getSize());

        // Night mode only selects the darker status icons, and it is read from preferences again
        // on each bind.
        Boolean nightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // In-progress downloads are found by value using the string article;file, so for
        // articlePosition 4 and row 1 the row shows SAVING when any entry's value equals "4;1".
        // Checked before the file lookup, so a file already on disk still shows as saving while
        // its entry remains.
        if (MentorArticlesSwipeActivity.MATERIALS_BEING_DOWNLOADED.containsValue(articlePosition+";"+position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if(nightMode)
            {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            }
            else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else if (articlesSwipeActivity.fileExists(articleFileList.getFilename())) {
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if(nightMode)
            {
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);

            }
            else{
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVED");
        } else {
            // All three branches reset both images and the label, since a recycled holder keeps
            // whatever the previous row set.
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVE");
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return articleFiles != null ? articleFiles.size() : 0;
    }

    /**
     * Holds one row's views and attaches the click listener once at creation; the row's position
     * is read when the click happens rather than stored.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName, txtFileSize,txtFileDownload;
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
            fileDownloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing permission is requested without stopping the click; the
                    // confirmation dialog checks it again before downloading.
                    if (!articlesSwipeActivity.isPermissionGranted()) {
                        articlesSwipeActivity.askPermission();
                    }
                    // While its item is being removed or the data is changing the holder has no
                    // position, so the click is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MentorArticleFileList articleFileList = articleFiles.get(getAdapterPosition());
                    // The bound label decides the action: SAVED opens the file and SAVE offers a
                    // download, while SAVING does nothing, which keeps a second download of the
                    // same row from starting.
                    if(txtFileDownload.getText().equals("SAVED"))
                    {
                        articlesSwipeActivity.showOpenFileConfirmationDialog(articleFileList.getFilename());
                    }
                    else if(txtFileDownload.getText().equals("SAVE")) {
                        showDownloadConfirmationAlert(getAdapterPosition(), articleFileList.getFilename(), articleFileList.getFileUrl());
                    }
                }
            });

        }
    }


    /**
     * Asks the user to confirm a download, where filepath receives the file's URL. Yes is set as
     * the negative button and No as the positive one; only Yes acts, passing the article and row
     * positions to the activity with the URL and name.
     */
    public void showDownloadConfirmationAlert(final int position, final String filename, final String filepath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(articlesSwipeActivity);
        builder.setMessage("Are you sure you want to download " + filename + "?");
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Permission is checked again at confirmation; if it is still missing, it is
                // requested again and no download starts.
                if (!articlesSwipeActivity.isPermissionGranted()) {
                    articlesSwipeActivity.askPermission();
                } else {
                    articlesSwipeActivity.downloadFile(filepath, filename, articlePosition,position);
                }

            }
        });

        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // The dialog can also be closed by back or an outside touch, which leaves the row
        // unchanged, like No.
        builder.setCancelable(true);
        builder.show();
    }
}
