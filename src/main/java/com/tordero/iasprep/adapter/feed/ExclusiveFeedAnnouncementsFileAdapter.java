/*
 * Binds the list of files attached to one announcement in the exclusive feed, and shows each file
 * as saving, saved or ready to save. Each bind first checks the fragment's shared in-progress map,
 * then asks the activity whether a file of that name exists, and writes a localized label into
 * txtFileDownload. The click handler reads only that label: a saved row opens the file through the
 * activity, and a savable row shows a confirmation dialog whose yes button hands the link to the
 * fragment. Labels and dialog text come from languageContext, while the night mode preference is
 * read through context.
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
import com.tordero.iasprep.model.announcements.AnnouncementFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ExclusiveFeedAnnouncementsFileAdapter extends RecyclerView.Adapter<ExclusiveFeedAnnouncementsFileAdapter.ViewHolder> {

    /**
     * Backing list; it may be null, in which case getItemCount reports zero rows.
     */
    ArrayList<AnnouncementFile> announcementFiles;
    Context context;
    /**
     * Source of all localized label and dialog strings; bind and click must both use it so the
     * label comparisons in the click handler match what was written.
     */
    Context languageContext;
    ExclusiveFeedFragment feedFragment;
    /**
     * Index of the parent announcement, joined with each file's row index to build the in-progress
     * lookup key.
     */
    int announcementPosition;

    public ExclusiveFeedAnnouncementsFileAdapter(Context context, ArrayList<AnnouncementFile> announcementFiles, ExclusiveFeedFragment feedFragment, int announcementPosition,Context languageContext) {
        this.context = context;
        this.announcementFiles = announcementFiles;
        this.feedFragment = feedFragment;
        this.announcementPosition = announcementPosition;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AnnouncementFile file = announcementFiles.get(position);
        holder.txtFileDownloadName.setText(file.getName());
        holder.txtFileSize.setText(file.getSize());
        // Read from preferences on every bind, so a theme change shows up as rows are rebound.
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context)
                .isNightModeEnabled();
        // Values are matched as announcementPosition;position, so file 1 of announcement 3 looks
        // for the string 3;1. This check runs first, so a file that already exists on disk still
        // shows as saving while its entry is in the map.
        if (ExclusiveFeedFragment.ANNOUNCEMENTS_BEING_DOWNLOADED.containsValue(announcementPosition+";"+position)) {
            // Saving hides the static icon and shows the animated GIF view in its place.
            holder.imgFileDownload.setVisibility(View.GONE);
            if(isNightModeEnabled){
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            }else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.saving));
        } else if (((BaseActivity) feedFragment.getActivity()).fileExists(file.getName())) {
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if(isNightModeEnabled){
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
            }else{
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.saved));
        } else {
            // The gray icon is set explicitly because a recycled holder may still carry the saved
            // icon from another row.
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.save));
        }
    }

    @Override
    public int getItemCount() {
        return announcementFiles == null ? 0 : announcementFiles.size();
    }

    /**
     * Holds one row's views and attaches a single click listener to the whole row layout. The
     * listener reads the adapter position when the click happens, not at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName;
        CustomTextView txtFileDownload;
        CustomTextView txtFileSize;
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

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing permission triggers a request, but the click still goes on to open
                    // or confirm in the same call.
                    if (!((BaseActivity) feedFragment.getActivity()).isPermissionGranted()) {
                        ((BaseActivity) feedFragment.getActivity()).askPermission();
                    }
                    // NO_POSITION means the row was removed or the data changed and no layout has
                    // run since, so there is no file to act on.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AnnouncementFile file = announcementFiles.get(getAdapterPosition());
                    // The visible label chooses the action. A row showing the saving text matches
                    // neither branch, so a click during a download does nothing more.
                    if (txtFileDownload.getText().equals(languageContext.getResources().getString(R.string.saved))) {
                        ((BaseActivity) feedFragment.getActivity()).showOpenFileConfirmationDialog(file.getName());
                    } else if (txtFileDownload.getText().equals(languageContext.getResources().getString(R.string.save))) {
                        showDownloadConfirmationAlert(getAdapterPosition(), file.getName(), file.getLink());
                    }
                }
            };
            fileDownloadLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * itemPosition and the adapter's announcementPosition are the same pair that onBindViewHolder
     * joins into its in-progress key.
     */
    public void showDownloadConfirmationAlert(int itemPosition, String fileName, String filePath) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(feedFragment.getActivity());
        alertDialogBuilder.setMessage(languageContext.getResources().getString(R.string.download_bookmark_dialog) + fileName + "?");

        // The yes label is placed on the negative button. Tapping it passes the link, the name and
        // both indexes to the fragment, which performs the download.
        alertDialogBuilder.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                feedFragment.downloadAnnouncementFile(filePath, fileName, announcementPosition,itemPosition);
            }
        });

        // The no label is placed on the positive button and only dismisses the dialog.
        alertDialogBuilder.setPositiveButton(languageContext.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A back press or a touch outside the dialog closes it without downloading.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

}
