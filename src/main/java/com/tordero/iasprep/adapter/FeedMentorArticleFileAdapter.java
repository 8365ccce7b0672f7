/*
 * Renders the file attachments of one mentor article in the feed; each row shows a name, a size
 * and a SAVE, SAVING or SAVED status with a matching icon. The status is worked out at bind time,
 * first from the in-progress entries in FeedFragment.ARTICLES_BEING_DOWNLOADED and then from
 * BaseActivity.fileExists on the file name. Tapping a row reads the status label to either offer
 * opening the stored file or ask for download confirmation. A confirmed download goes to
 * FeedFragment.downloadArticleFile with the article and file indexes that the bind step uses as
 * its in-progress key. The context is cast to BaseActivity throughout.
 */
package com.tordero.iasprep.adapter;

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
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class FeedMentorArticleFileAdapter extends RecyclerView.Adapter<FeedMentorArticleFileAdapter.ViewHolder> {
    /**
     * Attachment list for one mentor article; a null list is shown as zero rows.
     */
    ArrayList<MentorArticleFileList> articleFiles;
    Context context;
    FeedFragment feedFragment;
    /**
     * Feed index of the mentor article that owns these files, used as the first half of each
     * in-progress key.
     */
    int articlePosition;

    public FeedMentorArticleFileAdapter(Context context, ArrayList<MentorArticleFileList> data, FeedFragment feedFragment, int articlePosition) {
        this.articleFiles = data;
        this.context = context;
        this.feedFragment = feedFragment;
        this.articlePosition = articlePosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_announcement_file, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(FeedMentorArticleFileAdapter.ViewHolder holder, int position) {
        MentorArticleFileList articleFile = articleFiles.get(position);

        // getFilename serves as the shown name, as the name checked with fileExists and as the
        // name opened or downloaded later, so all three stay consistent.
        holder.txtFileDownloadName.setText(articleFile.getFilename());
        holder.txtFileSize.setText(articleFile.getSize());
        // Picks night-styled drawables for the in-progress and saved states; the unsaved icon is
        // the same in both modes.
        Boolean changeColor = SharedPreferenceManager.getInstance(context).isNightModeEnabled();


        // This is checked before file existence so an active download always reads SAVING. The key
        // is articlePosition, a semicolon, then the row index: article 0, file 2 gives "0;2",
        // which is looked up among the map's values.
        if (FeedFragment.ARTICLES_BEING_DOWNLOADED.containsValue(articlePosition + ";" + position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if (changeColor)
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            else
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);

            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            // The click handler compares against these exact strings, so the two must change
            // together.
            holder.txtFileDownload.setText("SAVING");
        } else if (((BaseActivity) context).fileExists(articleFile.getFilename())) {
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if (changeColor)
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
            else
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);

            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVED");
        } else {
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVE");
        }

    }

    @Override
    public int getItemCount() {
        return articleFiles != null ? articleFiles.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName, txtFileSize, txtFileDownload;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;

        public ViewHolder(View itemView) {
            super(itemView);

            fileDownloadLayout = (RelativeLayout) itemView.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = (CustomTextView) itemView.findViewById(R.id.txtFileDownloadName);
            txtFileSize = (CustomTextView) itemView.findViewById(R.id.txtFileSize);
            imgFileDownload = (ImageView) itemView.findViewById(R.id.imgFileDownload);
            imgFileDownloading = (GifImageView) itemView.findViewById(R.id.imgFileDownloading);
            txtFileDownload = (CustomTextView) itemView.findViewById(R.id.txtFileDownload);

            View.OnClickListener lis = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When permission is absent, a request is made and handling continues without
                    // waiting for the result.
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }
                    // Skips taps on a holder that has no adapter position, such as one being
                    // removed.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MentorArticleFileList articleFile = articleFiles.get(getAdapterPosition());
                    // SAVED leads to a confirmation to open the file, SAVE asks to download it,
                    // and SAVING does nothing.
                    if (txtFileDownload.getText().equals("SAVED"))
                        ((BaseActivity) context).showOpenFileConfirmationDialog(articleFile.getFilename());
                    else if (txtFileDownload.getText().equals("SAVE")) {
                        showDownloadConfirmationAlert(getAdapterPosition(), articleFile.getFilename(), articleFile.getFileUrl());
                    }
                }
            };
            fileDownloadLayout.setOnClickListener(lis);
        }
    }

    /**
     * Confirmation dialog for one attachment; position is the row index within this article's file
     * list.
     */
    public void showDownloadConfirmationAlert(int position, String fileName, String fileLink) {
        AlertDialog.Builder builder = new AlertDialog.Builder(feedFragment.getActivity());
        builder.setMessage("Are you sure you want to download " + fileName + "?");
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!((BaseActivity) context).isPermissionGranted()) {
                    ((BaseActivity) context).askPermission();
                } else {
                    // Passes the same article and row indexes that onBindViewHolder combines into
                    // its in-progress key.
                    feedFragment.downloadArticleFile(fileLink, fileName, articlePosition, position);
                }
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A back press or outside tap closes the dialog without downloading.
        builder.setCancelable(true);
        builder.show();
    }
}
