/*
 * Lists the attached files of one announcement and lets the user save or open each one. At bind
 * time each row's label is set to saving, saved or save, from the fragment's static
 * MATERIALS_BEING_DOWNLOADED map and a file check on the host BaseActivity. The click listener
 * later reads that label back to decide what to do. Saving goes through a confirmation dialog that
 * hands the file's link, name and both positions to the fragment's downloadFile.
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
import com.tordero.iasprep.fragment.ActiveClassScheduleFragment;
import com.tordero.iasprep.model.announcements.AnnouncementFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ClassScheduleFileAdapter extends RecyclerView.Adapter<ClassScheduleFileAdapter.ViewHolder> {

    Context context;
    ArrayList<AnnouncementFile> announcementFiles;
    ActiveClassScheduleFragment activeAnnouncementsFragment;
    /**
     * Position of the parent announcement row; together with a file's index it forms the key of a
     * download in progress.
     */
    int announcementPosition;
    /**
     * Source of every label string, both when setting row text and when comparing it in the click
     * listener, so the two match.
     */
    Context languageContext;

    public ClassScheduleFileAdapter(Context context, ArrayList<AnnouncementFile> announcementFiles, ActiveClassScheduleFragment activeAnnouncementsFragment, int announcementPosition, Context languageContext) {
        this.context = context;
        this.announcementFiles = announcementFiles;
        this.activeAnnouncementsFragment = activeAnnouncementsFragment;
        this.announcementPosition = announcementPosition;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AnnouncementFile announcementFile = announcementFiles.get(position);

        holder.txtFileDownloadName.setText(announcementFile.getName());
        holder.txtFileSize.setText(announcementFile.getSize());

        // Read once per bind to pick the light or night icon variant.
        boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // Downloads in progress are matched by value as "announcementPosition;position", for
        // example "2;0" for the first file of the third announcement. This check comes first, so
        // the saving state wins over the file check below.
        if (ActiveClassScheduleFragment.MATERIALS_BEING_DOWNLOADED.containsValue(announcementPosition + ";" + position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if (isNightModeEnabled) {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            }
            else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }

            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.saving));
        }
        else if(activeAnnouncementsFragment.getActivity() != null){
            // The lookup is by file name only, so two attachments with the same name share the
            // saved state.
            if(((BaseActivity)activeAnnouncementsFragment.getActivity()).fileExists(announcementFile.getName())){
                holder.imgFileDownload.setVisibility(View.VISIBLE);

                if (isNightModeEnabled) {
                    holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
                }
                else {
                    holder.imgFileDownload.setImageResource(R.drawable.downloaded);
                }

                holder.imgFileDownloading.setVisibility(View.GONE);

                holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.saved));
            }
            else{
                // Neither downloading nor saved: the gray icon and the save label, which the click
                // listener treats as a request to download.
                holder.imgFileDownload.setImageResource(R.drawable.download_gray);
                holder.imgFileDownload.setVisibility(View.VISIBLE);
                holder.imgFileDownloading.setVisibility(View.GONE);
                holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.save));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null file list reads as empty.
        return announcementFiles != null ? announcementFiles.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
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

            // One listener per holder, fixed at creation; it finds the current file through
            // getAdapterPosition, so it stays correct after rows move.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activeAnnouncementsFragment.getActivity() != null){
                        // The permission prompt does not end the click; the label check below
                        // still runs.
                        if (!((BaseActivity) activeAnnouncementsFragment.getActivity()).isPermissionGranted()) {
                            ((BaseActivity) activeAnnouncementsFragment.getActivity()).askPermission();
                        }

                        // NO_POSITION means the row was removed or is waiting for layout, so there
                        // is no file to act on.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        AnnouncementFile file = announcementFiles.get(getAdapterPosition());

                        // The shown label decides the action; while it reads saving, neither
                        // branch matches and the tap does nothing.
                        if (txtFileDownload.getText().equals(languageContext.getResources().getString(R.string.saved))) {
                            ((BaseActivity)activeAnnouncementsFragment.getActivity()).showOpenFileConfirmationDialog(file.getName());
                        }
                        else if (txtFileDownload.getText().equals(languageContext.getResources().getString(R.string.save))) {
                            showDownloadConfirmationAlert(getAdapterPosition(), file.getName(), file.getLink());
                        }
                    }
                }
            };
            fileDownloadLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * Builds a yes/no dialog asking to download the named file, and does nothing if the fragment
     * has no activity. The message is the localized prompt with the file name and a question mark
     * appended.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, final String fileNameWithExtension, final String fileURL){
        if(activeAnnouncementsFragment.getActivity() != null){
            AlertDialog.Builder downloadDialogBuilder = new AlertDialog.Builder(activeAnnouncementsFragment.getActivity());
            downloadDialogBuilder.setMessage(languageContext.getResources().getString(R.string.download_bookmark_dialog)+fileNameWithExtension+"?");

            // The negative slot carries the yes label, so confirming runs here. Permission is
            // checked again through context, which must be a BaseActivity for the cast to hold;
            // without permission the user is asked and no download starts.
            downloadDialogBuilder.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }
                    else {
                        activeAnnouncementsFragment.downloadFile(fileURL, fileNameWithExtension, announcementPosition, adapterPosition);
                    }
                }
            });

            // The positive slot carries the no label and only closes the dialog.
            downloadDialogBuilder.setPositiveButton(languageContext.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Back or a tap outside also closes the dialog without downloading.
            downloadDialogBuilder.setCancelable(true);
            downloadDialogBuilder.show();
        }
    }
}
