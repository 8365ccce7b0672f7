/*
 * Lists the files attached to one announcement and lets the user save or open each one. On every
 * bind a row is put in one of three states (saving, saved or save), based on the fragment's static
 * MATERIALS_BEING_DOWNLOADED map and the activity's fileExists check, and the state is written as
 * the txtFileDownload label. The click listener reads that label back to choose an action: open a
 * saved file, ask to download one that is not saved, or do nothing while a download runs.
 * showDownloadConfirmationAlert confirms a download and passes the parent announcement position
 * and the file position to the fragment.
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
import com.tordero.iasprep.fragment.ActiveAnnouncementsFragment;
import com.tordero.iasprep.model.announcements.AnnouncementFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class AnnouncementsFileAdapter extends RecyclerView.Adapter<AnnouncementsFileAdapter.ViewHolder> {

    Context context;
    ArrayList<AnnouncementFile> announcementFiles;
    ActiveAnnouncementsFragment activeAnnouncementsFragment;
    /**
     * Index of the parent announcement row and the first half of the "announcement;file" download
     * key.
     */
    int announcementPosition;
    /**
     * Labels are both written and compared through this context, so the state checks only work if
     * bind and click use the same context.
     */
    Context languageContext;

    public AnnouncementsFileAdapter(Context context, ArrayList<AnnouncementFile> announcementFiles, ActiveAnnouncementsFragment activeAnnouncementsFragment, int announcementPosition, Context languageContext) {
        this.context = context;
        this.announcementFiles = announcementFiles;
        this.activeAnnouncementsFragment = activeAnnouncementsFragment;
        this.announcementPosition = announcementPosition;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        return new ViewHolder(viewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final AnnouncementFile announcementFile = announcementFiles.get(position);

        holder.txtFileDownloadName.setText(announcementFile.getName());
        holder.txtFileSize.setText(announcementFile.getSize());

        // Picks the night or day variant of the downloading and downloaded icons; the not-saved
        // icon is the same in both modes.
        Boolean nightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();


        // Only the map's values are searched. For example, file 1 of announcement 3 matches the
        // value "3;1", and the row then shows the saving animation and label.
        if(ActiveAnnouncementsFragment.MATERIALS_BEING_DOWNLOADED.containsValue(announcementPosition+";" + position)){
            holder.imgFileDownload.setVisibility(View.GONE);
            if (nightMode){
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else
            holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.saving));
        }else{

            // With no activity attached, the icons and label are left as an earlier bind of this
            // recycled holder set them.
            if(activeAnnouncementsFragment.getActivity() != null){
                if(((BaseActivity)activeAnnouncementsFragment.getActivity()).fileExists(announcementFile.getName())){
                    holder.imgFileDownload.setVisibility(View.VISIBLE);
                    if (nightMode){
                        holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
                    } else
                    holder.imgFileDownload.setImageResource(R.drawable.downloaded);
                    holder.imgFileDownloading.setVisibility(View.GONE);
                    holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.saved));
                }else{
                    holder.imgFileDownload.setImageResource(R.drawable.download_gray);

                    holder.imgFileDownload.setVisibility(View.VISIBLE);
                    holder.imgFileDownloading.setVisibility(View.GONE);
                    holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.save));
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return announcementFiles != null ? announcementFiles.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName, txtFileSize;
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

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(activeAnnouncementsFragment.getActivity() != null){

                        // Asking for permission does not end the click; the label check below
                        // still runs.
                        if (!((BaseActivity)activeAnnouncementsFragment.getActivity()).isPermissionGranted()) {

                            ((BaseActivity)activeAnnouncementsFragment.getActivity()).askPermission();
                        }

                        final int adapterPosition = getAdapterPosition();
                        // getAdapterPosition returns NO_POSITION (-1) while the row is removed or
                        // a layout is pending. Returning here keeps get(-1) from being called.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }

                        final AnnouncementFile announcementFile = announcementFiles.get(adapterPosition);

                        // A row in the saving state matches neither label, so taps during a
                        // download do nothing.
                        if(txtFileDownload.getText().equals(languageContext.getResources().getString(R.string.saved))){ // open downloaded file

                            ((BaseActivity)activeAnnouncementsFragment.getActivity()).showOpenFileConfirmationDialog(announcementFile.getName());
                        }else if(txtFileDownload.getText().equals(languageContext.getResources().getString(R.string.save))){

                            showDownloadConfirmationAlert(getAdapterPosition(), announcementFile.getName(), announcementFile.getLink());
                        }
                    }

                }
            };
            fileDownloadLayout.setOnClickListener(listener);
        }
    }

    /**
     * The labels are swapped relative to the button roles: the negative button carries the "yes"
     * text and starts the download, and the positive button carries "no" and closes the dialog.
     * context is cast to BaseActivity, so it must be one or the cast throws. If permission is
     * still missing, the yes button only asks for it, and the user has to tap the row again to
     * download.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, final String fileName, final String filePath){

        AlertDialog.Builder builder;
        // When the fragment is detached, no dialog is shown.
        if(activeAnnouncementsFragment.getActivity() != null){

            builder = new AlertDialog.Builder(activeAnnouncementsFragment.getActivity());
            builder.setMessage(languageContext.getResources().getString(R.string.download_bookmark_dialog) + fileName + "?");

            builder.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if(!((BaseActivity)context).isPermissionGranted()){
                        ((BaseActivity)context).askPermission();
                    }else{
                        activeAnnouncementsFragment.downloadFile(filePath, fileName, announcementPosition, adapterPosition);
                    }

                }
            });

            builder.setPositiveButton(languageContext.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });



            // Back or an outside tap closes the dialog without starting a download.
            builder.setCancelable(true);
            builder.show();
        }



    }


}
