/*
 * Lists the files attached to a mentor article shown in ExclusiveMentorArticleDialogFragmentPopUp,
 * and lets the user save or open each one. Binding follows the same three states as the feed
 * adapter: SAVING when the popup's shared ARTICLES_BEING_DOWNLOADED map holds this row position as
 * a value, SAVED when the activity finds the file by name, and SAVE otherwise. A row click reads
 * the label back to either offer opening the file or confirm a download. A confirmed download is
 * passed to the popup's downloadArticleFile with only the row position, because this list belongs
 * to a single article. The context must be a BaseActivity, since it is cast to one for
 * permissions, file checks and the dialog.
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
import com.tordero.iasprep.fragment.ExclusiveMentorArticleDialogFragmentPopUp;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ExclusiveFeedMentorArticleFilePopupAdapter extends RecyclerView.Adapter<ExclusiveFeedMentorArticleFilePopupAdapter.ViewHolder> {
    /**
     * Kept as passed, not copied; getItemCount treats null as empty.
     */
    ArrayList<MentorArticleFileList> articleFiles ;
    Context context;
    /**
     * Receives confirmed downloads; it owns the ARTICLES_BEING_DOWNLOADED map read during binding.
     */
    ExclusiveMentorArticleDialogFragmentPopUp articleDialogFragmentPopUp;
    public ExclusiveFeedMentorArticleFilePopupAdapter(Context context, ArrayList<MentorArticleFileList> filesList, ExclusiveMentorArticleDialogFragmentPopUp articleDialogFragmentPopUp){
        this.articleFiles = filesList;
        this.context = context;
        this.articleDialogFragmentPopUp = articleDialogFragmentPopUp;
    }

    @NonNull
    @Override
    public ExclusiveFeedMentorArticleFilePopupAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_announcement_file, parent, false);
        ExclusiveFeedMentorArticleFilePopupAdapter.ViewHolder vh = new ExclusiveFeedMentorArticleFilePopupAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ExclusiveFeedMentorArticleFilePopupAdapter.ViewHolder holder, int position) {
        MentorArticleFileList mentorArticleFileList = articleFiles.get(position);
        holder.txtFileDownloadName.setText(mentorArticleFileList.getFilename());
        holder.txtFileSize.setText(mentorArticleFileList.getSize());
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // The int position is boxed to an Integer, so it matches only map values equal to that
        // Integer; for example, row 2 matches a stored 2. The check runs before fileExists, so an
        // active download shows SAVING.
        if (ExclusiveMentorArticleDialogFragmentPopUp.ARTICLES_BEING_DOWNLOADED.containsValue(position)) {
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
            // The gray icon is used in both day and night mode.
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVE");
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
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

            // The position is read at click time, so a recycled holder acts on the row it
            // currently shows.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permission is requested, but the click continues; the Yes button below does
                    // not check again.
                    if (!((BaseActivity)context).isPermissionGranted()){
                        ((BaseActivity)context).askPermission();
                    }
                    // NO_POSITION occurs after removal or while a layout is pending, and using it
                    // as an index would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION){
                        return;
                    }
                    MentorArticleFileList mentorArticleFileList =
                            articleFiles.get(getAdapterPosition());
                    // SAVING matches neither label, so taps during a download are ignored.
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

    public void showDownloadConfirmationAlert(final int adapterPosition, final String fileTitle, final String fileUrl) {
        // Built on the adapter's context rather than on the popup's activity.
        AlertDialog.Builder alert = new AlertDialog.Builder(((BaseActivity) context));

        alert.setMessage("Are you sure you want to download " + fileTitle + "?");

        // Yes occupies the negative slot and No the positive; the labels, not the slots, decide
        // the action.
        alert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Starts the download with no permission check of its own, relying on the request
                // made by the row click.
                articleDialogFragmentPopUp.downloadArticleFile(fileUrl, fileTitle, adapterPosition);
            }
        });

        alert.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back or an outside touch closes the dialog without downloading.
        alert.setCancelable(true);
        alert.show();
    }


}
