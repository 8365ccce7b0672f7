/*
 * Lists the downloadable files attached to one article as RecyclerView rows, each showing a name,
 * a size and a save status. Binding picks one of three states: saving, when the activity's static
 * MATERIALS_BEING_DOWNLOADED map holds the value "articlePosition;position"; saved, when the
 * activity finds a file with that name; otherwise save. A tap reads the status label back to
 * choose the action: SAVED opens the file through the activity, SAVE asks for confirmation, and
 * SAVING does nothing. A confirmed download passes the article index and the row index to the
 * activity's downloadFile, the same pair that binding looks up.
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
import com.tordero.iasprep.activity.articles.ArticlesSwipeActivity;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ArticlesFilePagerAdapter extends RecyclerView.Adapter<ArticlesFilePagerAdapter.ViewHolder> {

    ArrayList<ArticleFile> articleFiles;
    ArticlesSwipeActivity articlesSwipeActivity;
    Context context;
    /**
     * Index of the article that owns these files; it is combined with each row index to build the
     * in-progress key.
     */
    int articlePosition;

    public ArticlesFilePagerAdapter(Context context, ArrayList<ArticleFile> articleFiles, ArticlesSwipeActivity articlesSwipeActivity, int articlePosition) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.articlesSwipeActivity = articlesSwipeActivity;
        this.articlePosition = articlePosition;
    }

    @NonNull
    @Override
    public ArticlesFilePagerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        ArticlesFilePagerAdapter.ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The position is the row's index in articleFiles, which is also the second half of the
        // download key.
        ArticleFile articleFile = articleFiles.get(position);
        holder.txtFileDownloadName.setText(articleFile.getName());
        holder.txtFileSize.setText(articleFile.getSize());

        Boolean nightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // The map's values are searched, not its keys. For example, row 1 of article 3 shows
        // SAVING while some entry holds "3;1".
        if (ArticlesSwipeActivity.MATERIALS_BEING_DOWNLOADED.containsValue(articlePosition + ";" + position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if (nightModeEnabled) {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else if (articlesSwipeActivity.fileExists(articleFile.getName())) {
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if (nightModeEnabled) {
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
            } else {
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVED");
        } else {
            // The idle icon is the same in night and day mode, unlike the other two states.
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVE");
        }
    }

    @Override
    public int getItemCount() {

        // A null list gives an empty list of rows instead of failing.
        return articleFiles != null ? articleFiles.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView txtFileDownloadName, txtFileSize, txtFileDownload;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;
        RelativeLayout fileDownloadLayout;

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
                public void onClick(View view) {
                    // Asking for permission does not end the tap. The action below still runs, and
                    // the confirmation dialog checks permission again.
                    if (!articlesSwipeActivity.isPermissionGranted()) {
                        articlesSwipeActivity.askPermission();
                    }
                    final int adapterPosition = getAdapterPosition();
                    // The holder has no position when its row is being removed or is not yet laid
                    // out. Leaving here keeps articleFiles.get from receiving -1.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final ArticleFile articleFile = articleFiles.get(adapterPosition);
                    // The label text set in onBindViewHolder is the only state read here, so those
                    // strings must match exactly. A SAVING row matches neither check and ignores
                    // taps.
                    if (txtFileDownload.getText().equals("SAVED")) {
                        articlesSwipeActivity.showOpenFileConfirmationDialog(articleFile.getName());
                    } else if (txtFileDownload.getText().equals("SAVE")) {
                        showDownloadConfirmationAlert(getAdapterPosition(), articleFile.getName(), articleFile.getLink());
                    }
                }
            };

            fileDownloadLayout.setOnClickListener(onClickListener);
        }
    }


    /**
     * filePath receives the file's link and adapterPosition its row index. Both go to the activity
     * unchanged along with articlePosition.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, final String fileName, final String filePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(articlesSwipeActivity);
        builder.setMessage("Are you sure you want to download " + fileName + "?");
        // The button labelled Yes starts the download. If permission is still missing, it only
        // asks again, so the user must confirm a second time.
        builder.setNegativeButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!articlesSwipeActivity.isPermissionGranted()) {
                            articlesSwipeActivity.askPermission();
                        } else {
                            articlesSwipeActivity.downloadFile(filePath, fileName, articlePosition, adapterPosition);
                        }

                    }
                });
        builder.setPositiveButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // Back or an outside tap closes the dialog without downloading, the same as choosing No.
        builder.setCancelable(true);
        builder.show();
    }


}
