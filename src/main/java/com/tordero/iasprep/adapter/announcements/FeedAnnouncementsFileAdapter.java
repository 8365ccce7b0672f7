/*
 * Lists the files attached to one announcement on the feed screen and lets the user save or open
 * each one, using FeedFragment's static ANNOUNCEMENTS_BEING_DOWNLOADED map to track downloads in
 * progress. Bind chooses one of three labels (saving, saved or save), and the click listener reads
 * the label back to pick an action. A confirmed download passes the file's link and name, plus the
 * parent announcement position and the file position, to the fragment. Every activity access casts
 * feedFragment.getActivity() to BaseActivity without a null check, so the fragment must be
 * attached to a BaseActivity whenever rows are bound or clicked.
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
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.model.announcements.AnnouncementFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class FeedAnnouncementsFileAdapter extends RecyclerView.Adapter<FeedAnnouncementsFileAdapter.ViewHolder> {

    Context context;
    ArrayList<AnnouncementFile> announcementFiles;
    FeedFragment feedFragment;
    /**
     * Index of the parent announcement row and the first half of the "announcement;file" key.
     */
    int announcementPosition;
    /**
     * Labels are written and compared through this same context, which keeps the click checks
     * consistent with bind.
     */
    Context languageContext;

    public FeedAnnouncementsFileAdapter(Context context, ArrayList<AnnouncementFile> announcementFiles, FeedFragment feedFragment, int announcementPosition, Context languageContext) {
        this.context = context;
        this.announcementFiles = announcementFiles;
        this.feedFragment = feedFragment;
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

        Boolean nightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // Matches map values only. For example, file 0 of announcement 2 is in progress when some
        // value equals "2;0".
        if(FeedFragment.ANNOUNCEMENTS_BEING_DOWNLOADED.containsValue(announcementPosition + ";" + position)){
            holder.imgFileDownload.setVisibility(View.GONE);
            if (nightMode){
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else
            holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.saving));
        }else{
            // fileExists is checked by file name alone, so two attachments with the same name show
            // the same saved state.
            if(((BaseActivity)feedFragment.getActivity()).fileExists(announcementFile.getName())){
                holder.imgFileDownload.setVisibility(View.VISIBLE);
                if (nightMode){
                    holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
                } else
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);
                holder.imgFileDownloading.setVisibility(View.GONE);
                holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.saved));
            }else{
                // The not-saved icon has no night variant.
                holder.imgFileDownload.setImageResource(R.drawable.download_gray);

                holder.imgFileDownload.setVisibility(View.VISIBLE);
                holder.imgFileDownloading.setVisibility(View.GONE);
                holder.txtFileDownload.setText(languageContext.getResources().getString(R.string.save));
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

                    // The permission request does not stop the click; the label check below runs
                    // either way.
                    if (!((BaseActivity)feedFragment.getActivity()).isPermissionGranted()) {
                        ((BaseActivity)feedFragment.getActivity()).askPermission();
                    }

                    final int adapterPosition = getAdapterPosition();
                    // Returns on NO_POSITION (-1), which is reported while the row is removed or a
                    // layout is pending, so get(-1) is never called.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    final AnnouncementFile announcementFile = announcementFiles.get(adapterPosition);

                    // A row in the saving state matches neither label, so taps during a download
                    // are ignored.
                    if(txtFileDownload.getText().equals(languageContext.getResources().getString(R.string.saved))){ // open downloaded file

                        ((BaseActivity)feedFragment.getActivity()).showOpenFileConfirmationDialog(announcementFile.getName());
                    }else if(txtFileDownload.getText().equals(languageContext.getResources().getString(R.string.save))){

                        showDownloadConfirmationAlert(getAdapterPosition(), announcementFile.getName(), announcementFile.getLink());
                    }

                }
            };
            fileDownloadLayout.setOnClickListener(listener);
        }
    }

    /**
     * The negative button carries the "yes" text and the positive button carries "no". Yes hands
     * the link, the name and both positions to the fragment; these are the same two positions bind
     * joins into the "announcement;file" key.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, final String fileName, final String filePath){

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(feedFragment.getActivity());
        builder.setMessage(languageContext.getResources().getString(R.string.download_bookmark_dialog) + fileName + "?");

        builder.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                feedFragment.downloadAnnouncementFile(filePath, fileName, announcementPosition, adapterPosition);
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
