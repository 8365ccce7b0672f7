/*
 * Lists the files attached to a single article and lets the user save or open each one through
 * ArticleSingleActivity. Each bind chooses between three states, SAVING, SAVED and SAVE, by
 * checking the activity's in-progress download map and then whether the file already exists. The
 * text shown in the row also serves as the state the click handler reads: SAVED opens the file,
 * SAVE asks for confirmation and then downloads, and SAVING ignores the tap. Permission checks and
 * the actual download are delegated to the activity, which receives the row position.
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
import com.tordero.iasprep.activity.articles.ArticleSingleActivity;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class SingleArticleFileAdapter extends RecyclerView.Adapter<SingleArticleFileAdapter.ViewHolder> {
    ArrayList<ArticleFile> articleFiles;
    Context context;
    /**
     * Supplies the download map, the existence check, the permission handling and the download
     * itself; the adapter keeps no download state of its own.
     */
    ArticleSingleActivity articleSingleActivity;

    public SingleArticleFileAdapter(Context mContext, ArrayList<ArticleFile> files, ArticleSingleActivity activity){
        articleSingleActivity = activity;
        articleFiles = files;
        context = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ArticleFile file = articleFiles.get(position);
        holder.txtFileDownloadName.setText(file.getName());
        holder.txtFileSize.setText(file.getSize());
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // The map's values are row positions, so a row counts as in progress when its position
        // appears there. This is checked first, so an in-progress row shows SAVING even if
        // fileExists would also report true.
        if(ArticleSingleActivity.MATERIALS_BEING_DOWNLOADED.containsValue(position)){
            holder.imgFileDownload.setVisibility(View.GONE);
            if(isNightModeEnabled){
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            }else{
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            // SAVING matches neither branch of the click handler, so taps on a row that is
            // downloading do nothing.
            holder.txtFileDownload.setText("SAVING");

        }else if(articleSingleActivity.fileExists(file.getName())){
                holder.imgFileDownload.setVisibility(View.VISIBLE);
                if(isNightModeEnabled){
                    holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
                }else{
                    holder.imgFileDownload.setImageResource(R.drawable.downloaded);
                }
                holder.imgFileDownloading.setVisibility(View.GONE);
                holder.txtFileDownload.setText("SAVED");
            } else{
                // Each state sets both icons' visibility explicitly, because a recycled holder may
                // still show the downloading GIF from another row.
                holder.imgFileDownload.setImageResource(R.drawable.download_gray);
                holder.imgFileDownload.setVisibility(View.VISIBLE);
                holder.imgFileDownloading.setVisibility(View.GONE);
                holder.txtFileDownload.setText("SAVE");
            }
    }

    @Override
    public int getItemCount() {
        return articleFiles!=null? articleFiles.size(): 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView txtFileDownloadName, txtFileSize, txtFileDownload;
        RelativeLayout fileDownloadLayout;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fileDownloadLayout = itemView.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = itemView.findViewById(R.id.txtFileDownloadName);
            txtFileSize = itemView.findViewById(R.id.txtFileSize);
            imgFileDownload = itemView.findViewById(R.id.imgFileDownload);
            imgFileDownloading =  itemView.findViewById(R.id.imgFileDownloading);
            txtFileDownload = itemView.findViewById(R.id.txtFileDownload);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing permission triggers the request, but execution does not stop here;
                    // the tap still goes on to the checks below.
                    if(!articleSingleActivity.isPermissionGranted()) {
                        articleSingleActivity.askPermission();
                    }
                    // Guards against taps on a holder that is no longer bound, where
                    // getAdapterPosition would be -1 and the list lookup would throw.
                    if(getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ArticleFile file = articleFiles.get(getAdapterPosition());
                    // Dispatch relies on the exact strings set in onBindViewHolder; changing those
                    // labels without changing these comparisons would make taps do nothing.
                    if(txtFileDownload.getText().equals("SAVED")){
                        articleSingleActivity.showOpenFileConfirmationDialog(file.getName());
                    }else if(txtFileDownload.getText().equals("SAVE")){
                        showDownloadConfirmationAlert(getAdapterPosition(), file.getName(), file.getLink());
                    }
                }
            };
            fileDownloadLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * Builds the dialog on the activity rather than on the stored context, because an AlertDialog
     * needs an activity window.
     */
    public void showDownloadConfirmationAlert(final int pos, final String fileName, final String link) {
        AlertDialog.Builder builder = new AlertDialog.Builder(articleSingleActivity);
        builder.setMessage("Are you sure you want to download "+fileName+"?");
        // The button labelled Yes checks permission again at confirm time, since it may have been
        // refused after the first tap. Without permission it only asks again, and the user must
        // tap the row a second time to download.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (!articleSingleActivity.isPermissionGranted()) {
                    articleSingleActivity.askPermission();
                } else {
                    // Passes the row position so the activity can record it in its in-progress map
                    // and the row can show SAVING on the next bind.
                    articleSingleActivity.downloadFile(link, fileName, pos);
                }
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back or an outside tap closes the dialog the same way as No, without downloading.
        builder.setCancelable(true);
        builder.show();
    }



}
