/*
 * Binds the files attached to one article in the exclusive feed, and shows each file as saving,
 * saved or ready to save. The state comes first from the fragment's shared in-progress map and
 * then from whether the activity reports a file of that name. It is written as a fixed English
 * label into txtFileDownload. The click handler reads that label back: saved opens the file
 * through the activity, and save opens a confirmation dialog whose yes button downloads through
 * the fragment. context is cast to BaseActivity for the file, permission and open calls, so it
 * must be that activity.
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
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ExclusiveFeedArticleFileAdapter extends RecyclerView.Adapter<ExclusiveFeedArticleFileAdapter.ViewHolder> {

    /**
     * Backing list; a null list gives zero rows.
     */
    ArrayList<ArticleFile> articleFiles;
    Context context;
    ExclusiveFeedFragment feedFragment;
    /**
     * Index of the parent article, joined with each row index to form the in-progress key.
     */
    int articlePosition;

    public ExclusiveFeedArticleFileAdapter(Context context, ArrayList<ArticleFile> articleFiles, ExclusiveFeedFragment feedFragment, int articlePosition) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.feedFragment = feedFragment;
        this.articlePosition = articlePosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ArticleFile file = articleFiles.get(position);
        holder.txtFileDownloadName.setText(file.getName());
        holder.txtFileSize.setText(file.getSize());
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context)
                .isNightModeEnabled();
        // Values are matched as articlePosition;position, so file 2 of article 0 looks for the
        // string 0;2. This check runs before the file check, so an in-progress entry wins over an
        // existing file.
        if (ExclusiveFeedFragment.ARTICLES_BEING_DOWNLOADED.containsValue(articlePosition+";"+position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if(isNightModeEnabled){
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            // These literals must equal the ones the click handler compares against; changing one
            // without the other leaves the row with no click action.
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
            // The gray icon is reset because a recycled holder may still show the saved icon from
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
                    // A missing permission is requested, but the handler keeps going in the same
                    // click.
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }
                    // The row was removed or the data changed before a new layout, so there is no
                    // file at this position.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ArticleFile file = articleFiles.get(getAdapterPosition());
                    // Saving matches neither branch, so clicking a row while it downloads has no
                    // effect beyond the permission check.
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

    /**
     * itemPosition and articlePosition are the same pair that onBindViewHolder uses for its
     * in-progress key.
     */
    public void showDownloadConfirmationAlert(int itemPosition, String fileName, String filePath) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(feedFragment.getActivity());
        alertDialogBuilder.setMessage("Are you sure you want to download " + fileName + "?");

        alertDialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Permission is checked again here. When it is still missing, the code asks again
                // and starts no download, so the user has to tap the row once more after granting
                // it.
                if (!((BaseActivity) context).isPermissionGranted()) {
                    ((BaseActivity) context).askPermission();
                } else {
                    feedFragment.downloadArticleFile(filePath, fileName, articlePosition,itemPosition);
                }
            }
        });

        // The no label is placed on the positive button and only dismisses the dialog.
        alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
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
