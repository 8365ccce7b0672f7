/*
 * Binds the file attachments of one old class-schedule announcement to rows that show each file's
 * name, its size and a save state of SAVING, SAVED or SAVE. The state comes from the fragment's
 * shared MATERIALS_BEING_DOWNLOADED map and from the hosting BaseActivity's fileExists check.
 * Tapping a row reads that label back. SAVED opens the file through the activity, and SAVE shows a
 * confirmation dialog whose download action calls the fragment's downloadFile. The fragment must
 * be attached to an activity for rows to get a state or react to taps.
 */
package com.tordero.iasprep.adapter.classschedule;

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
import com.tordero.iasprep.fragment.OldClassScheduleAnnouncements;
import com.tordero.iasprep.model.announcements.AnnouncementFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class OldScheduleAnnouncementsFileAdapter extends RecyclerView.Adapter<OldScheduleAnnouncementsFileAdapter.ViewHolder> {

    /**
     * Must be a BaseActivity, because the dialog's download action casts it to one.
     */
    Context context;
    ArrayList<AnnouncementFile> announcementFiles;
    OldClassScheduleAnnouncements oldAnnouncementsFragment;
    /**
     * Index of the parent announcement; it forms the first half of the key used in the download
     * map.
     */
    int announcementPosition;

    public OldScheduleAnnouncementsFileAdapter(Context context, ArrayList<AnnouncementFile> announcementFiles,
                                               OldClassScheduleAnnouncements oldAnnouncementsFragment, int announcementPosition) {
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
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final AnnouncementFile announcementFile = announcementFiles.get(position);
        holder.txtFileDownloadName.setText(announcementFile.getName());
        holder.txtFileSize.setText(announcementFile.getSize());
        // Picks the day or night variant of the downloading and downloaded icons.
        Boolean isDarkModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // Entries being downloaded are stored as "announcementPosition;filePosition"
        if (OldClassScheduleAnnouncements.MATERIALS_BEING_DOWNLOADED.containsValue(announcementPosition + ";" + position)) {
            // Downloads in progress take priority over the saved-on-disk check, so a partly
            // written file still shows SAVING.
            holder.imgFileDownload.setVisibility(View.GONE);
            if (!isDarkModeEnabled)
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            else
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else {
            // When the fragment has no activity, neither branch runs and the row keeps whatever
            // icons and label it last had.
            if (oldAnnouncementsFragment.getActivity() != null) {
                // The match is by file name only, so two files with the same name in different
                // announcements share one saved state.
                if (((BaseActivity) oldAnnouncementsFragment.getActivity()).fileExists(announcementFile.getName())) {
                    holder.imgFileDownload.setVisibility(View.VISIBLE);
                    if (!isDarkModeEnabled)
                        holder.imgFileDownload.setImageResource(R.drawable.downloaded);
                    else
                        holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
                    holder.imgFileDownloading.setVisibility(View.GONE);
                    holder.txtFileDownload.setText("SAVED");
                } else {
                    // The SAVE icon has a single variant and does not follow night mode.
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
        // A null list is treated as empty.
        return announcementFiles != null ? announcementFiles.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName, txtFileSize, txtFileDownload;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fileDownloadLayout = itemView.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = itemView.findViewById(R.id.txtFileDownloadName);
            txtFileSize = itemView.findViewById(R.id.txtFileSize);
            imgFileDownload = itemView.findViewById(R.id.imgFileDownload);
            imgFileDownloading = itemView.findViewById(R.id.imgFileDownloading);
            txtFileDownload = itemView.findViewById(R.id.txtFileDownload);

            // A single listener is created per holder and reads the current adapter position on
            // each tap, so it stays correct after rows are recycled.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (oldAnnouncementsFragment.getActivity() != null) {
                        // Asking for permission does not stop the click; it carries on to the
                        // label checks below.
                        if (!((BaseActivity) oldAnnouncementsFragment.getActivity()).isPermissionGranted()) {
                            ((BaseActivity) oldAnnouncementsFragment.getActivity()).askPermission();
                        }
                        // NO_POSITION means the row is being removed or rebound, so the tap is
                        // ignored.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        AnnouncementFile announcementFile = announcementFiles.get(getAdapterPosition());
                        // Branches on the text set in onBindViewHolder, so a row showing SAVING
                        // ignores taps.
                        if (txtFileDownload.getText().equals("SAVED")) {
                            ((BaseActivity) (oldAnnouncementsFragment.getActivity())).showOpenFileConfirmationDialog(announcementFile.getName());
                        } else if (txtFileDownload.getText().equals("SAVE")) {
                            showDownloadConfirmationAlert(getAdapterPosition(), announcementFile.getName(), announcementFile.getLink());
                        }
                    }
                }
            };
            fileDownloadLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * The adapterPosition parameter, not the field, becomes the file index passed to downloadFile.
     */
    public void showDownloadConfirmationAlert(int adapterPosition, final String fileName, final String filePath) {
        if (oldAnnouncementsFragment.getActivity() != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(oldAnnouncementsFragment.getActivity());
            dialogBuilder.setMessage("Are you sure you want to download " + fileName + "?");
            // The button labelled "Yes" sits in the negative slot and starts the download; the one
            // labelled "No" sits in the positive slot and only dismisses.
            dialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rechecks permission when the button is pressed, because it may have been
                    // refused after the dialog opened; if refused, it asks again and starts no
                    // download.
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    } else {
                        oldAnnouncementsFragment.downloadFile(filePath, fileName, announcementPosition, adapterPosition);
                    }
                }
            });
            dialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setCancelable(true);
            dialogBuilder.show();
        }
    }
}
