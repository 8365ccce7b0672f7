/*
 * Lists the files attached to a single mentor article, each row showing SAVING, SAVED or SAVE. The
 * state comes from MentorArticleSingleActivity: a row is SAVING when its position appears among
 * the values of the static MATERIALS_BEING_DOWNLOADED map, SAVED when fileExists reports the file
 * name, otherwise SAVE. Row taps read that label text back to decide whether to offer opening the
 * file or a download confirmation, whose confirm button passes the row position to downloadFile.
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
import com.tordero.iasprep.activity.mentorarticles.MentorArticleSingleActivity;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class SingleMentorArticleFileAdapter extends RecyclerView.Adapter<SingleMentorArticleFileAdapter.ViewHolder> {

    Context context;
    ArrayList<MentorArticleFileList> articleFiles;
    /**
     * Used for permission checks, file lookups, downloads and as the owner of the confirmation
     * dialog.
     */
    MentorArticleSingleActivity articleSingleActivity;

    public SingleMentorArticleFileAdapter(@NonNull Context context, @NonNull ArrayList<MentorArticleFileList> articleFiles, MentorArticleSingleActivity articleSingleActivity) {
        this.articleSingleActivity = articleSingleActivity;
        this.articleFiles=articleFiles;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        MentorArticleFileList file = articleFiles.get(position);
        holder.txtFileDownloadName.setText(file.getFilename());
        holder.txtFileSize.setText(file.getSize());

        // Night mode only swaps the downloading and downloaded icons; the SAVE icon is the same in
        // both modes.
        Boolean nightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // The in-progress check runs before fileExists, so a file still being written shows SAVING
        // even if it already exists on disk.
        if(MentorArticleSingleActivity.MATERIALS_BEING_DOWNLOADED.containsValue(position))
        {
            holder.imgFileDownload.setVisibility(View.GONE);
            if(nightModeEnabled)
            {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else if(articleSingleActivity.fileExists(file.getFilename())){

            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if(nightModeEnabled) {
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
            } else {
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVED");
        }
        else{
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVE");
        }

    }

    @Override
    public int getItemCount() {
        return articleFiles!=null?articleFiles.size():0;
    }



    public class ViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName;
        CustomTextView txtFileSize;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;
        CustomTextView txtFileDownload;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);

            fileDownloadLayout = itemView.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = itemView.findViewById(R.id.txtFileDownloadName);
            txtFileSize = itemView.findViewById(R.id.txtFileSize);
            imgFileDownload = itemView.findViewById(R.id.imgFileDownload);
            imgFileDownloading = itemView.findViewById(R.id.imgFileDownloading);
            txtFileDownload = itemView.findViewById(R.id.txtFileDownload);

            View.OnClickListener fileDownloadListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A missing permission triggers a request but does not stop the click; the
                    // dialog's confirm button checks permission again before downloading.
                    if(!articleSingleActivity.isPermissionGranted()){
                        articleSingleActivity.askPermission();
                    }
                    // NO_POSITION is returned while the adapter is laying out, and indexing the
                    // list with it would throw.
                    if(getAdapterPosition() == RecyclerView.NO_POSITION){
                        return;
                    }
                    MentorArticleFileList file = articleFiles.get(getAdapterPosition());

                    // The label set in onBindViewHolder drives the action, so these strings must
                    // match exactly; a row showing SAVING matches neither branch and ignores taps.
                    if(txtFileDownload.getText().equals("SAVED")){
                        articleSingleActivity.showOpenFileConfirmationDialog(file.getFilename());
                    }
                    else if(txtFileDownload.getText().equals("SAVE")){
                        showDownloadConfirmationAlert(getAdapterPosition(),file.getFilename(),file.getFileUrl());
                    }

                }
            };

            fileDownloadLayout.setOnClickListener(fileDownloadListener);

        }
    }

    /**
     * The builder takes the activity rather than the stored context because a dialog needs an
     * activity window to show in.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, final String fileName, final String filePath){

        final android.app.AlertDialog.Builder downloadAlert = new android.app.AlertDialog.Builder(articleSingleActivity);
        downloadAlert.setMessage("Are you sure you want to download "+fileName+"?");
        // The negative button carries the Yes label and starts the download, passing the row
        // position so the activity can track that row.
        downloadAlert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // If permission is still missing at confirmation, only the request is made and the
                // user has to tap the row again.
                if(!articleSingleActivity.isPermissionGranted()) {
                    articleSingleActivity.askPermission();
                }
                else{
                    articleSingleActivity.downloadFile(filePath,fileName,adapterPosition);
                }

            }
        });

        // The positive button carries the No label and just closes the dialog.
        downloadAlert.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back or an outside touch also dismisses the dialog without downloading.
        downloadAlert.setCancelable(true);
        downloadAlert.show();

    }

}
