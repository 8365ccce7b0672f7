/*
 * Lists the downloadable files attached to one article in DateItemsActivity and shows each as
 * SAVE, SAVING or SAVED. The state comes from two places in the activity: values in the static
 * ARTICLES_BEING_DOWNLOADED map, which take the form articlePosition;fileIndex, and fileExists
 * checked on the file name. A tap reads the row's label to pick an action: SAVED asks the activity
 * to open the file, and SAVE shows a confirmation dialog that can start downloadArticleFile. The
 * context passed in must be a BaseActivity, because the click handler casts it.
 */
package com.tordero.iasprep.adapter;

import android.annotation.SuppressLint;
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
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class DateArticleFileAdapter extends RecyclerView.Adapter<DateArticleFileAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports no rows.
     */
    ArrayList<ArticleFile> articleFiles;
    Context context;
    DateItemsActivity dateItemsActivity;
    /**
     * Index of the owning article; it is joined with a file index to build the download-tracking
     * value and is passed back when a download starts.
     */
    int articlePosition;

    public DateArticleFileAdapter(Context context, ArrayList<ArticleFile> articleFiles, DateItemsActivity dateItemsActivity, int articlePosition, Context unused) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.dateItemsActivity = dateItemsActivity;
        this.articlePosition = articlePosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final ArticleFile articleFile = articleFiles.get(i);
        viewHolder.txtFileDownloadName.setText(articleFile.getName());
        viewHolder.txtFileSize.setText(articleFile.getSize());
        // Read again at every bind so the icons follow the current night-mode preference.
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // If the file is being downloaded
        if (DateItemsActivity.ARTICLES_BEING_DOWNLOADED.containsValue(articlePosition + ";" + i)) {
            viewHolder.imgFileDownload.setVisibility(View.GONE);
            if (isNightModeEnabled) {
                viewHolder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                viewHolder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }

            viewHolder.imgFileDownloading.setVisibility(View.VISIBLE);
            viewHolder.txtFileDownload.setText("SAVING");
        }
        else {
            // If file already exists
            if (dateItemsActivity.fileExists(articleFile.getName())) {
                viewHolder.imgFileDownload.setVisibility(View.VISIBLE);
                if (isNightModeEnabled) {
                    viewHolder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
                } else {
                    viewHolder.imgFileDownload.setImageResource(R.drawable.downloaded);
                }
                viewHolder.imgFileDownloading.setVisibility(View.GONE);
                viewHolder.txtFileDownload.setText("SAVED");
            }
            // If file is not available in the storage
            else {
                // Neither downloading nor saved: the gray icon and the SAVE label make the row
                // tappable for a download.
                viewHolder.imgFileDownload.setImageResource(R.drawable.download_gray);
                viewHolder.imgFileDownload.setVisibility(View.VISIBLE);
                viewHolder.imgFileDownloading.setVisibility(View.GONE);
                viewHolder.txtFileDownload.setText("SAVE");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than throwing when no file list was supplied.
        return articleFiles != null ? articleFiles.size() : 0;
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

            // The listener is attached once per holder and resolves the row at click time, so it
            // stays correct after the holder is recycled.
            fileDownloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Requests permission if it is missing but does not wait for the answer; the
                    // rest of the click handler still runs.
                    if (!((BaseActivity)context).isPermissionGranted()) {
                        ((BaseActivity)context).askPermission();
                    }

                    // NO_POSITION occurs while the row is being removed or a layout pass is
                    // pending; indexing the list with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final ArticleFile articleFile = articleFiles.get(getAdapterPosition());

                    // The action follows the label set in onBindViewHolder. A row showing SAVING
                    // matches neither branch, so taps are ignored while its file downloads.
                    if (txtFileDownload.getText().equals("SAVED")) {
                        dateItemsActivity.showOpenFileConfirmationDialog(articleFile.getName());
                    } else if(txtFileDownload.getText().equals("SAVE")) {
                        showDownloadConfirmationAlert(getAdapterPosition(), articleFile.getName(), articleFile.getLink());
                    }
                }
            });

        }
    }

    /**
     * Builds a cancelable dialog in which only the button labelled "Yes" starts the download. That
     * button passes articlePosition and the row index, the same pair onBindViewHolder uses to
     * build the download-tracking value.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, final String name, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(dateItemsActivity);
        builder.setMessage("Are you sure you want to download " + name + "?");
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dateItemsActivity.downloadArticleFile(url, name, articlePosition, adapterPosition);
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
