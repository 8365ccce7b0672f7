/*
 * Lists the files attached to one mentor article in the exclusive feed, and lets the user save or
 * open each one. For each row, onBindViewHolder picks one of three states. It shows SAVING when
 * the fragment's shared ARTICLES_BEING_DOWNLOADED map holds the value "articlePosition;position".
 * It shows SAVED when the activity reports the file exists, and SAVE otherwise. A row click reads
 * that label back to choose between offering to open the file and confirming a download, which is
 * handed to ExclusiveFeedFragment.downloadArticleFile with both the article and file positions.
 * The context must be a BaseActivity, because it is cast to one for the permission and file
 * checks.
 */
package com.tordero.iasprep.adapter.feed;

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
import com.tordero.iasprep.fragment.ExclusiveFeedFragment;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ExclusiveFeedMentorArticleFileAdapter extends RecyclerView.Adapter<ExclusiveFeedMentorArticleFileAdapter.ViewHolder> {
    /**
     * Stored as passed, not copied, so changes the caller makes show up after a notify call;
     * getItemCount treats null as empty.
     */
    ArrayList<MentorArticleFileList> articleFiles ;
    Context context;
    ExclusiveFeedFragment feedFragment;
    /**
     * Position of the parent article in the feed; it is joined with a file's row position to build
     * the download key and is also passed to downloadArticleFile.
     */
    int articlePosition;
    public ExclusiveFeedMentorArticleFileAdapter(Context context, ArrayList<MentorArticleFileList> filesList, ExclusiveFeedFragment feedFragment, int articlePosition){
        this.articleFiles = filesList;
        this.context = context;
        this.feedFragment = feedFragment;
        this.articlePosition = articlePosition;
    }

    @NonNull
    @Override
    public ExclusiveFeedMentorArticleFileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_announcement_file, parent, false);
        ExclusiveFeedMentorArticleFileAdapter.ViewHolder vh = new ExclusiveFeedMentorArticleFileAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ExclusiveFeedMentorArticleFileAdapter.ViewHolder holder, int position) {
        MentorArticleFileList mentorArticleFileList = articleFiles.get(position);
        holder.txtFileDownloadName.setText(mentorArticleFileList.getFilename());
        holder.txtFileSize.setText(mentorArticleFileList.getSize());
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // containsValue scans the map's values, not its keys; for article 3 and file 1 it looks
        // for the string "3;1". This is checked first, so a file still listed as downloading shows
        // SAVING even if fileExists would already report it.
        if (ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.containsValue(this.articlePosition+";"+position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if (isNightModeEnabled) {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        }
        else if (((BaseActivity) context).fileExists(mentorArticleFileList.getFilename())){
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if (isNightModeEnabled) {
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
            } else {
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVED");
        } else {
            // The gray icon has no night-mode variant, unlike the other two states.
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVE");
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return articleFiles!=null?articleFiles.size():0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName, txtFileSize, txtFileDownload;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;

        public ViewHolder(final View itemView) {
            super(itemView);
            fileDownloadLayout = (RelativeLayout) itemView.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = (CustomTextView) itemView.findViewById(R.id.txtFileDownloadName);
            txtFileSize = (CustomTextView) itemView.findViewById(R.id.txtFileSize);
            imgFileDownload = (ImageView) itemView.findViewById(R.id.imgFileDownload);
            imgFileDownloading = (GifImageView) itemView.findViewById(R.id.imgFileDownloading);
            txtFileDownload = (CustomTextView) itemView.findViewById(R.id.txtFileDownload);

            // One listener is built per holder and reads the adapter position at click time, so it
            // still works after the holder is rebound to another row.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permission is requested here, but the click still goes on; the dialog's Yes
                    // button checks it again before downloading.
                    if (!((BaseActivity)context).isPermissionGranted()){
                        ((BaseActivity)context).askPermission();
                    }
                    // NO_POSITION occurs when the row has been removed or a layout is pending, and
                    // indexing the list with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION){
                        return;
                    }
                    MentorArticleFileList mentorArticleFileList =
                            articleFiles.get(getAdapterPosition());
                    // The label set in onBindViewHolder serves as the row state; SAVING matches
                    // neither branch, so clicks during a download do nothing.
                    if (txtFileDownload.getText().equals("SAVED")) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog(mentorArticleFileList.getFilename());
                    } else if (txtFileDownload.getText().equals("SAVE")){
                        showDownloadConfirmationAlert(getAdapterPosition(), mentorArticleFileList.getFilename(), mentorArticleFileList.getFileUrl());
                    }
                }
            };
            fileDownloadLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * The dialog is built on the fragment's activity, so the fragment must still be attached when
     * this runs.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, final String fileTitle, final String fileUrl) {
        AlertDialog.Builder alert = new AlertDialog.Builder(feedFragment.getActivity());

        alert.setMessage("Are you sure you want to download " + fileTitle + "?");

        // Yes sits in the negative button slot and No in the positive one; only the labels carry
        // the meaning. Without permission, Yes only asks for it, and the user must tap the row
        // again.
        alert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!((BaseActivity)context).isPermissionGranted()){
                    ((BaseActivity) context).askPermission();
                } else {
                    feedFragment.downloadArticleFile(fileUrl, fileTitle, articlePosition, adapterPosition);
                }
            }
        });

        alert.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back or an outside touch dismisses the dialog without starting a download.
        alert.setCancelable(true);
        alert.show();
    }


}
