/*
 * Lists an article's attached files for the feed pop-up, each row showing a name, a size and a
 * status label of "SAVING", "SAVED" or "SAVE". The status comes from the fragment's static map of
 * running downloads first and the activity's stored-file check second. A tap reads the label back:
 * a saved file opens through the activity's confirmation dialog, while an unsaved one asks for
 * confirmation and then calls the fragment's downloadArticleFile. Rows that are being saved ignore
 * taps.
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

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.ArticleDialogFragmentPopUp;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class FeedArticleFragmentFilePopupAdapter extends RecyclerView.Adapter<FeedArticleFragmentFilePopupAdapter.ViewHolder> {

    ArrayList<ArticleFile> articleFiles;
    Context context;
    /**
     * Owning pop-up fragment; it receives the link, name and row position once a download is
     * confirmed.
     */
    ArticleDialogFragmentPopUp articleDialogFragmentPopUp;

    /**
     * The context must be a BaseActivity, since it is cast to one when binding, on click and when
     * building the dialog.
     */
    public FeedArticleFragmentFilePopupAdapter(Context context, ArrayList<ArticleFile> articleFiles, ArticleDialogFragmentPopUp articleDialogFragmentPopUp) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.articleDialogFragmentPopUp = articleDialogFragmentPopUp;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each branch below sets both images and the label, because a recycled holder keeps
        // whatever the previous row left on it.
        final ArticleFile file = articleFiles.get(position);
        holder.txtFileDownloadName.setText(file.getName());
        holder.txtFileSize.setText(file.getSize());
        Boolean nightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();
        // The static map is searched by value for this position; a match means a download for this
        // row is running, so the animated view takes the icon's place.
        if(ArticleDialogFragmentPopUp.ARTICLES_BEING_DOWNLOADED.containsValue(position)){
            holder.imgFileDownload.setVisibility(View.GONE);
            if (nightMode) {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText("SAVING");
        } else if(((BaseActivity)context).fileExists(file.getName())){
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if (nightMode) {
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
            } else {
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);
            }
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
        // Returns 0 for a null list so the list stays empty.
        return articleFiles != null ? articleFiles.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName;
        CustomTextView txtFileSize;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;
        CustomTextView txtFileDownload;

        public ViewHolder(View itemView) {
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
                    // If permission is missing, the activity is asked to request it, but the tap
                    // is still handled in the same call.
                    if(!((BaseActivity)context).isPermissionGranted()){
                        ((BaseActivity)context).askPermission();
                    }
                    // Guards against a tap that lands after the row has left the adapter, when the
                    // position is NO_POSITION.
                    if(getAdapterPosition() == RecyclerView.NO_POSITION){
                        return;
                    }
                    ArticleFile file = articleFiles.get(getAdapterPosition());
                    // The label doubles as the row's state; any other text, such as "SAVING",
                    // falls through with no action.
                    if(txtFileDownload.getText().equals("SAVED")){
                        ((BaseActivity)context).showOpenFileConfirmationDialog(file.getName());
                    } else if(txtFileDownload.getText().equals("SAVE")){
                        showDownloadConfirmationAlert(getAdapterPosition(), file.getName(), file.getLink());
                    }
                }
            };
            fileDownloadLayout.setOnClickListener(onClickListener);

        }
    }

    public void showDownloadConfirmationAlert(final int adapterPosition, final String fileName, final String filePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity)context);
        builder.setMessage("Are you sure you want to download " + fileName + "?");
        // The confirming "Yes" uses the negative-button slot and "No" the positive one; only "Yes"
        // starts the download.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                articleDialogFragmentPopUp.downloadArticleFile(filePath, fileName, adapterPosition);
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // The back key or a tap outside dismisses the dialog without downloading.
        builder.setCancelable(true);
        builder.show();
    }

}
