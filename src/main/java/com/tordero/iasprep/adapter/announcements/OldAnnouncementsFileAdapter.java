/*
 * Lists one announcement's attached files. Each row shows the name, the size and a save state
 * worked out from the fragment's shared map of running downloads and from whether the hosting
 * activity reports the file exists. A tap reads that state back from the row's label: "SAVED"
 * opens the file through the activity, and "SAVE" asks for confirmation, then starts the download
 * through the fragment using the announcement and file positions. The fragment's activity is cast
 * to BaseActivity, and so is the Context given to the constructor when the dialog is confirmed.
 */
package com.tordero.iasprep.adapter.announcements;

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
import com.tordero.iasprep.fragment.OldAnnouncementsFragment;
import com.tordero.iasprep.model.announcements.AnnouncementFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class OldAnnouncementsFileAdapter extends RecyclerView.Adapter<OldAnnouncementsFileAdapter.ViewHolder> {
    Context context;

    ArrayList<AnnouncementFile> announcementFiles;
    OldAnnouncementsFragment oldAnnouncementsFragment;
    /**
     * This is the parent announcement's position in the outer list. It is joined with the file
     * position to form the download key.
     */
    int announcementPosition;

    public OldAnnouncementsFileAdapter(Context context, ArrayList<AnnouncementFile> announcementFiles, OldAnnouncementsFragment oldAnnouncementsFragment, int announcementPosition) {
        this.context = context;
        this.announcementFiles = announcementFiles;
        this.oldAnnouncementsFragment = oldAnnouncementsFragment;
        this.announcementPosition = announcementPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AnnouncementFile announcementFile = announcementFiles.get(position);

        holder.txtFileDownloadName.setText(announcementFile.getName());
        holder.txtFileSize.setText(announcementFile.getSize());

        // Night mode is read fresh on every bind, so the icons follow the current preference.
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();
        // Running downloads are keyed as "announcementPosition;filePosition"
        if (OldAnnouncementsFragment.MATERIALS_BEING_DOWNLOADED.containsValue(announcementPosition + ";" + position)) {
            // The map's values are checked, not its keys. For announcement 2 and file 0 the value
            // searched is "2;0". A match shows the animated icon and the "SAVING" label.
            holder.imgFileDownload.setVisibility(View.GONE);
            if (isNightModeEnabled)
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            else
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else {
            // With no activity attached, the state views keep whatever a reused holder showed
            // before.
            if (oldAnnouncementsFragment.getActivity() != null) {
                // Saved status is looked up by the file name alone.
                if (((BaseActivity) (oldAnnouncementsFragment.getActivity())).fileExists(announcementFile.getName())) {
                    holder.imgFileDownload.setVisibility(View.VISIBLE);
                    if (isNightModeEnabled)
                        holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
                    else
                        holder.imgFileDownload.setImageResource(R.drawable.downloaded);
                    holder.imgFileDownloading.setVisibility(View.GONE);
                    holder.txtFileDownload.setText("SAVED");
                } else {
                    // Files that are neither running nor saved get the gray icon and the "SAVE"
                    // label that the click handler checks for.
                    holder.imgFileDownload.setImageResource(R.drawable.download_gray);
                    holder.imgFileDownload.setVisibility(View.VISIBLE);
                    holder.imgFileDownloading.setVisibility(View.GONE);
                    holder.txtFileDownload.setText("SAVE");
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null file list gives an empty nested list.
        return announcementFiles != null ? announcementFiles.size() : 0;
    }

    /**
     * The holder caches the row's views and attaches one click listener to the whole file layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName;
        CustomTextView txtFileSize;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;
        CustomTextView txtFileDownload;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            fileDownloadLayout = itemView.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = itemView.findViewById(R.id.txtFileDownloadName);
            txtFileSize = itemView.findViewById(R.id.txtFileSize);
            imgFileDownload = itemView.findViewById(R.id.imgFileDownload);
            imgFileDownloading = itemView.findViewById(R.id.imgFileDownloading);
            txtFileDownload = itemView.findViewById(R.id.txtFileDownload);

            // The listener is created once per holder, so it reads the adapter position at click
            // time, because the holder may have been bound to another file since.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (oldAnnouncementsFragment.getActivity() != null) {
                        // The permission request does not stop the click, which goes on to open
                        // the file or show the dialog.
                        if (!((BaseActivity) (oldAnnouncementsFragment.getActivity())).isPermissionGranted())
                            ((BaseActivity) (oldAnnouncementsFragment.getActivity())).askPermission();

                        int position = getAdapterPosition();
                        // NO_POSITION means the holder is not bound to an item at this moment, so
                        // the click is ignored.
                        if (position == RecyclerView.NO_POSITION)
                            return;
                        AnnouncementFile file = announcementFiles.get(position);
                        // The branch depends on the label set in onBindViewHolder. A row labelled
                        // "SAVING" does nothing on click.
                        if (txtFileDownload.getText().equals("SAVED")) {
                            ((BaseActivity) (oldAnnouncementsFragment.getActivity())).showOpenFileConfirmationDialog(file.getName());
                        } else if (txtFileDownload.getText().equals("SAVE")) {
                            // The current adapter position is passed on as the file position,
                            // which becomes the second half of the download key.
                            showDownloadConfirmationAlert(getAdapterPosition(), file.getName(), file.getLink());
                        }
                    }
                }
            };

            fileDownloadLayout.setOnClickListener(onClickListener);

        }
    }

    /**
     * Asks whether to download the named file. On confirmation, it hands the link, the name and
     * both positions to the fragment.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, String fileName, final String downloadLink) {
        if (oldAnnouncementsFragment.getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(oldAnnouncementsFragment.getActivity());
            builder.setMessage("Are you sure you want to download " + fileName + "?");
            // "Yes" is set as the negative button and "No" as the positive one. "Yes" is the one
            // that starts the download.
            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If permission is still missing, this only asks for it and does not download,
                    // so the user must tap the file again after granting it.
                    if (!((BaseActivity) (context)).isPermissionGranted())
                        ((BaseActivity) (context)).askPermission();
                    else
                        oldAnnouncementsFragment.downloadFile(downloadLink, fileName, announcementPosition, adapterPosition);

                }
            });
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The dialog can be cancelled, so back or a tap outside closes it without downloading.
            builder.setCancelable(true);
            builder.show();
        }
    }
}
