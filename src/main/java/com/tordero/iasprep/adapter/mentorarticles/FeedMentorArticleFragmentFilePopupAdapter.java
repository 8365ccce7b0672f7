/*
 * Shows each attachment of a mentor article as a row in a popup dialog, with its name, size and
 * one of three save states, and sends taps either to opening a saved file or to a download
 * confirmation. The state is checked in a fixed order. First comes the static map of in-progress
 * downloads kept by the dialog fragment, then whether the hosting activity finds the file on the
 * device. Confirming a download hands the URL, file name and row position to the dialog fragment.
 * The context given to the constructor is cast to BaseActivity during binding and on clicks, so it
 * must be one.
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

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.MentorArticleDialogFragmentPopUp;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class FeedMentorArticleFragmentFilePopupAdapter extends RecyclerView.Adapter<FeedMentorArticleFragmentFilePopupAdapter.ViewHolder> {

    /**
     * Backing rows; a null list makes the adapter report zero items.
     */
    ArrayList<MentorArticleFileList> articleFiles;
    Context context;
    /**
     * Dialog fragment that runs downloads; the confirmation dialog's Yes button forwards to it.
     */
    MentorArticleDialogFragmentPopUp articleDialogFragmentPopUp;

    public FeedMentorArticleFragmentFilePopupAdapter(Context context, ArrayList<MentorArticleFileList> articleFiles, MentorArticleDialogFragmentPopUp articleDialogFragmentPopUp) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.articleDialogFragmentPopUp = articleDialogFragmentPopUp;
    }

    @Override
    public FeedMentorArticleFragmentFilePopupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infalte the item Layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        FeedMentorArticleFragmentFilePopupAdapter.ViewHolder vh = new FeedMentorArticleFragmentFilePopupAdapter.ViewHolder(v); // pass the view to View Holder
        return vh;
    }

    @Override
    public void onBindViewHolder(FeedMentorArticleFragmentFilePopupAdapter.ViewHolder holder, int position) {
        // set the data in items
        MentorArticleFileList mentorArticleFileList = articleFiles.get(position);
        holder.txtFileDownloadName.setText(mentorArticleFileList.getFilename());
        holder.txtFileSize.setText(mentorArticleFileList.getSize());
        Boolean isNightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();
        // A row counts as downloading when its position is one of the values in the shared static
        // map, so the check is by index, not by file name. This state takes priority over a file
        // already on disk, and shows the animated icon and the SAVING label.
        if (MentorArticleDialogFragmentPopUp.ARTICLES_BEING_DOWNLOADED.containsValue(position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if (isNightMode) {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else {
            // The disk check runs only when no download is in progress. An existing file gets the
            // completed icon chosen by night mode, otherwise the gray download icon.
            if (((BaseActivity) context).fileExists(mentorArticleFileList.getFilename())) {
                holder.imgFileDownload.setVisibility(View.VISIBLE);
                if (isNightMode) {
                    holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
                } else {
                    holder.imgFileDownload.setImageResource(R.drawable.downloaded);
                }
                holder.imgFileDownloading.setVisibility(View.GONE);
                holder.txtFileDownload.setText("SAVED");
            } else {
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


    /**
     * Holds one file row; its click listener reads the label that binding last set, so the row's
     * state comes from the bound text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName;
        CustomTextView txtFileSize;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;
        CustomTextView txtFileDownload;

        public ViewHolder(View itemView) {
            super(itemView);
            fileDownloadLayout = (RelativeLayout) itemView.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = (CustomTextView) itemView.findViewById(R.id.txtFileDownloadName);
            txtFileSize = (CustomTextView) itemView.findViewById(R.id.txtFileSize);
            imgFileDownload = (ImageView) itemView.findViewById(R.id.imgFileDownload);
            imgFileDownloading = (GifImageView) itemView.findViewById(R.id.imgFileDownloading);
            txtFileDownload = (CustomTextView) itemView.findViewById(R.id.txtFileDownload);

            fileDownloadLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // show confirmation dialog to download
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }
                    // NO_POSITION means the holder is detached or its data is changing, so there
                    // is no row to read.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MentorArticleFileList mentorArticleFileList = articleFiles.get(getAdapterPosition());
                    // The bound label doubles as the row state: SAVED opens the file and SAVE asks
                    // to download. SAVING matches neither, so taps during a download do nothing.
                    if (txtFileDownload.getText().equals("SAVED")) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog(mentorArticleFileList.getFilename());
                    } else if (txtFileDownload.getText().equals("SAVE")) {
                        showDownloadConfirmationAlert(getAdapterPosition(), mentorArticleFileList.getFilename(), mentorArticleFileList.getFileUrl());
                    }
                }
            });
        }
    }


    /**
     * Builds a cancelable dialog naming the file. Yes, registered through setNegativeButton, calls
     * the fragment's download with this position, URL and name; No and a back-press cancel only
     * close it.
     */
    public void showDownloadConfirmationAlert(int position, String filename, String url) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(((BaseActivity) context));
        String msg = "Are you sure you want to download " + filename + "?";
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setNegativeButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        articleDialogFragmentPopUp.downloadArticleFile(url, filename, position);
                    }
                });
        alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }
}
