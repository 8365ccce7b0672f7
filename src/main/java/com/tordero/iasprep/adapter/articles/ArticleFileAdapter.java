/*
 * Lists the files attached to one article and shows each file's save state. The state is chosen in
 * order. A download in progress comes first, found as the value
 * "datePosition;articlePosition;fileIndex" in ArticlesMonthActivity.ARTICLES_BEING_DOWNLOADED.
 * Next comes a file the month activity reports as present, and otherwise the file is not saved. A
 * tap on a row reads that state back from its label, then either opens a saved file or asks for
 * confirmation of a download, which the month activity carries out.
 */
package com.tordero.iasprep.adapter.articles;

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
import com.tordero.iasprep.activity.articles.ArticlesMonthActivity;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ArticleFileAdapter extends RecyclerView.Adapter<ArticleFileAdapter.ViewHolder> {

    ArrayList<ArticleFile> articleFiles;
    Context context;

    ArticlesMonthActivity articlesMonthActivity;

    /**
     * Positions of the owning date and article in the outer lists; together with a file's index
     * they form the download key.
     */
    int datePosition;
    int articlePosition;

    public ArticleFileAdapter(Context context, ArrayList<ArticleFile> articleFiles, ArticlesMonthActivity articlesMonthActivity, int datePosition, int articlePosition) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.articlesMonthActivity = articlesMonthActivity;
        this.datePosition = datePosition;
        this.articlePosition = articlePosition;
    }

    @NonNull
    @Override
    public ArticleFileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        return new ArticleFileAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleFileAdapter.ViewHolder holder, int position) {
        ArticleFile articleFile = this.articleFiles.get(position);
        holder.txtFileDownloadName.setText(articleFile.getName());
        holder.txtFileSize.setText(articleFile.getSize());
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();
        // Key built for this row: date 2, article 0, file 1 gives "2;0;1". A match shows the
        // animated downloading image and the SAVING label.
        if (ArticlesMonthActivity.ARTICLES_BEING_DOWNLOADED.containsValue(datePosition + ";" + articlePosition + ";" + position)) {
            Log.d("Adapter", "Saving");
            holder.imgFileDownload.setVisibility(View.GONE);
            // Night mode picks the night variant of each icon.
            if (isNightModeEnabled) {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }

            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else {
            // Existence is checked by file name only.
            if (articlesMonthActivity.fileExists(articleFile.getName())) {
                holder.imgFileDownload.setVisibility(View.VISIBLE);
                if (isNightModeEnabled) {
                    holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
                } else {
                    holder.imgFileDownload.setImageResource(R.drawable.downloaded);
                }

                holder.imgFileDownloading.setVisibility(View.GONE);
                holder.txtFileDownload.setText("SAVED");
                Log.d("Adapter", "Saved");
            } else {
                // Neither downloading nor on disk, so the gray save icon is offered.
                holder.imgFileDownload.setImageResource(R.drawable.download_gray);
                holder.imgFileDownload.setVisibility(View.VISIBLE);
                holder.imgFileDownloading.setVisibility(View.GONE);
                holder.txtFileDownload.setText("SAVE");
                Log.d("Adapter", "Save");
            }

        }

    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return articleFiles != null ? articleFiles.size() : 0;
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


            fileDownloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Permission is requested when missing, but the tap still goes on to the
                    // checks below.
                    if (!articlesMonthActivity.isPermissionGranted()) {
                        articlesMonthActivity.askPermission();
                    }
                    // A row with no adapter position, such as one being removed, is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ArticleFile articleFile = articleFiles.get(getAdapterPosition());
                    // The label set in onBindViewHolder doubles as the row's state, so these
                    // strings must match it exactly; a row showing SAVING does nothing.
                    if (txtFileDownload.getText().equals("SAVED")) {
                        articlesMonthActivity.showOpenFileConfirmationDialog(articleFile.getName());
                    } else if (txtFileDownload.getText().equals("SAVE")) {
                        showDownloadConfirmationAlert(getAdapterPosition(), articleFile.getName(), articleFile.getLink());
                    }
                }
            });
        }
    }

    /**
     * Asks the user before downloading. Permission is checked again on confirmation, and only when
     * it is granted does the month activity get the URL, the name and the three positions that
     * make up the in-progress key.
     */
    public void showDownloadConfirmationAlert(int position, String fileName, String fileURL) {


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(articlesMonthActivity);
        alertDialog.setMessage("Are you sure you want to download " + fileName + "?");
        // The Yes label sits on the negative button and No on the positive one; Yes starts the
        // download path.
        alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (!articlesMonthActivity.isPermissionGranted()) {
                    articlesMonthActivity.askPermission();
                } else {
                    articlesMonthActivity.downloadFile(fileURL, fileName, datePosition, articlePosition, position);
                }
            }
        });

        alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Cancelable, so back or a tap outside dismisses the dialog without downloading.
        alertDialog.setCancelable(true);
        alertDialog.show();

    }

}
