/*
 * Lists the files attached to one mentor article as rows showing name, size and a save status, and
 * lets the user open a saved file or confirm a download. Each row's status comes from two checks
 * on the host month activity, made in order: a static in-progress map matched on the date, article
 * and file positions, then whether a file of that name exists. The status label written during
 * binding is also what the click handler reads, so it acts as the row's state. Permission
 * handling, downloading and opening files are all handed back to the month activity.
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
import com.tordero.iasprep.activity.mentorarticles.MentorArticlesMonthActivity;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class MentorArticleFileAdapter extends RecyclerView.Adapter<MentorArticleFileAdapter.ViewHolder> {

    /**
     * Files of a single article; if this is null the adapter reports no rows.
     */
    ArrayList<MentorArticleFileList> articleFiles;
    Context context;
    /**
     * Host screen that owns permission checks, file lookup and downloading; it is also the context
     * the confirmation dialog is built on.
     */
    MentorArticlesMonthActivity articlesMonthActivity;
    /**
     * Position of the enclosing date group and of the article within it; combined with a file's
     * row position they form the key looked up in the in-progress download map.
     */
    int datePosition, articlePosition ;



    public MentorArticleFileAdapter(Context context, ArrayList<MentorArticleFileList> articleFiles, MentorArticlesMonthActivity articlesMonthActivity, int datePosition, int articlePosition) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.articlesMonthActivity = articlesMonthActivity;
        this.datePosition = datePosition;
        this.articlePosition = articlePosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout is shared with announcement files, so every view id looked up in
        // ViewHolder must exist in it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        MentorArticleFileAdapter.ViewHolder viewHolder = new MentorArticleFileAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MentorArticleFileAdapter.ViewHolder holder, int position) {
        MentorArticleFileList articleFileList = articleFiles.get(position);
        holder.txtFileDownloadName.setText(articleFileList.getFilename());
        holder.txtFileSize.setText(articleFileList.getSize());

        // Night mode only changes which status icons are drawn, and it is read from preferences
        // again on every bind.
        Boolean nightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // In-progress downloads are matched by value, not key, against the string
        // date;article;file. With datePosition 2, articlePosition 0 and row 3, the row shows
        // SAVING when any entry's value equals "2;0;3". This check comes first, so a file that
        // already exists while its entry is present still shows as saving.
        if (MentorArticlesMonthActivity.ARTICLES_BEING_DOWNLOADED.containsValue(datePosition + ";" + articlePosition + ";" + position)) {
            Log.d("Adapter", "Saving");

            holder.imgFileDownload.setVisibility(View.GONE);
            if (nightMode) {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else if (articlesMonthActivity.fileExists(articleFileList.getFilename())) {
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if (nightMode) {
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);

            } else {
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVED");
            Log.d("Adapter", "Saved");
        } else {
            // Every branch sets both images' visibility and the label, because a recycled holder
            // still carries the previous row's state.
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVE");
            Log.d("Adapter", "Save");
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return articleFiles != null ? articleFiles.size() : 0;
    }

    /**
     * Holds one row's views and attaches the click listener once, at creation, reading the row's
     * current position at click time rather than the position it was first bound to.
     */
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
            fileDownloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing permission is requested, but the click still goes on; the download
                    // dialog checks permission again before anything is downloaded.
                    if (!articlesMonthActivity.isPermissionGranted()) {
                        articlesMonthActivity.askPermission();
                    }
                    // The holder has no adapter position while its item is being removed or the
                    // data is changing, and the click is then ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MentorArticleFileList articleFileList = articleFiles.get(getAdapterPosition());
                    // SAVED opens the file and SAVE asks to download it, while SAVING or any other
                    // label does nothing, so a row already downloading cannot start a second
                    // download.
                    if (txtFileDownload.getText().equals("SAVED")) {
                        articlesMonthActivity.showOpenFileConfirmationDialog(articleFileList.getFilename());
                    } else if (txtFileDownload.getText().equals("SAVE")) {
                        showDownloadConfirmationAlert(getAdapterPosition(), articleFileList.getFilename(), articleFileList.getFileUrl());
                    }
                }
            });

        }
    }


    /**
     * Asks the user to confirm a download, where filepath receives the file's URL. Yes is attached
     * as the dialog's negative button and No as its positive one; only Yes acts, passing the date,
     * article and file positions to the activity along with the URL and name.
     */
    public void showDownloadConfirmationAlert(final int position, final String filename, final String filepath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(articlesMonthActivity);
        builder.setMessage("Are you sure you want to download " + filename + "?");
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Permission is checked again because it may still be missing after the row click;
                // if so, it is requested again and nothing is downloaded.
                if (!articlesMonthActivity.isPermissionGranted()) {
                    articlesMonthActivity.askPermission();
                } else {
                    articlesMonthActivity.downloadFile(filepath, filename, datePosition, articlePosition, position);
                }

            }
        });

        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Back or a touch outside the dialog closes it, which has the same effect as No.
        builder.setCancelable(true);
        builder.show();
    }
}
