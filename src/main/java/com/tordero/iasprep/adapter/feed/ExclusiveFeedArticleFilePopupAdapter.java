/*
 * Binds the files attached to an article shown inside the exclusive article popup, with the same
 * saving, saved and save states as the feed file adapters. Here the in-progress lookup uses only
 * the row position, and confirmed downloads go to the popup dialog fragment. The label written at
 * bind time is read back by the click handler, which either opens a saved file or asks before
 * downloading. context is cast to BaseActivity for the file check, the permission calls, opening
 * the file and hosting the confirmation dialog.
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
import com.tordero.iasprep.fragment.ArticleDialogFragmentPopUp;
import com.tordero.iasprep.fragment.ExclusiveArticleDialogFragmentPopUp;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ExclusiveFeedArticleFilePopupAdapter extends RecyclerView.Adapter<ExclusiveFeedArticleFilePopupAdapter.ViewHolder> {

    ArrayList<ArticleFile> articleFiles;
    Context context;
    /**
     * Receives each confirmed download together with the file's row index.
     */
    ExclusiveArticleDialogFragmentPopUp articleDialogFragmentPopUp;

    public ExclusiveFeedArticleFilePopupAdapter(Context context, ArrayList<ArticleFile> articleFiles, ExclusiveArticleDialogFragmentPopUp articleDialogFragmentPopUp) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.articleDialogFragmentPopUp = articleDialogFragmentPopUp;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows are indexed directly into the list, so the list must not change size without the
        // adapter being notified.
        ArticleFile file = articleFiles.get(position);
        holder.txtFileDownloadName.setText(file.getName());
        holder.txtFileSize.setText(file.getSize());
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context)
                .isNightModeEnabled();
        // The position is autoboxed to an Integer and compared by value, so row 2 matches only an
        // Integer value 2. With no parent index in the key, it identifies a row only within this
        // one list.
        if (ArticleDialogFragmentPopUp.ARTICLES_BEING_DOWNLOADED.containsValue(position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if(isNightModeEnabled){
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else if (((BaseActivity) context).fileExists(file.getName())) {
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if(isNightModeEnabled){
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
            }else{
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVED");
        } else {
            // The gray icon is reset because a recycled holder may hold the saved icon from
            // another row.
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVE");
        }
    }

    @Override
    public int getItemCount() {
        return articleFiles == null ? 0 : articleFiles.size();
    }

    /**
     * Holds one row's views; the click listener reads the adapter position when the click happens.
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
                    // A missing permission is requested, and the handler still continues in the
                    // same click.
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }
                    // Guards against clicks on a row that was removed or is waiting for a layout
                    // pass.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ArticleFile file = articleFiles.get(getAdapterPosition());
                    // Saving matches neither literal, so clicks during a download do nothing more.
                    if (txtFileDownload.getText().equals("SAVED")) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog(file.getName());
                    } else if (txtFileDownload.getText().equals("SAVE")) {
                        showDownloadConfirmationAlert(getAdapterPosition(), file.getName(), file.getLink());
                    }
                }
            };
            fileDownloadLayout.setOnClickListener(onClickListener);
        }
    }

    public void showDownloadConfirmationAlert(int itemPosition, String fileName, String filePath) {
        // The dialog is hosted by the activity taken from context, not by the popup fragment.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((BaseActivity) context);
        alertDialogBuilder.setMessage("Are you sure you want to download " + fileName + "?");

        alertDialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the row index is passed, the same value onBindViewHolder looks up in its
                // in-progress map.
                articleDialogFragmentPopUp.downloadArticleFile(filePath, fileName, itemPosition);
            }
        });

        // The no label is placed on the positive button and only dismisses the dialog.
        alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A back press or an outside touch closes the dialog without starting a download.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

}
