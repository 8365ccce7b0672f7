/*
 * Shows the files attached to an article as rows with a name, a size and a save-status label, and
 * lets a tap either open a saved file or start a download. Each bind picks one of three states,
 * first from the fragment's static in-progress map and then from the activity's file check, and
 * writes that state as the label text "SAVING", "SAVED" or "SAVE". The click handler later reads
 * the same label to decide what to do, so the label is the state shared between binding and
 * clicking. Confirmed downloads are handed to the owning pop-up fragment.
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
import com.tordero.iasprep.fragment.ArticleDateDialogFragmentPopUp;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class DateArticleFilePopUpAdapter extends RecyclerView.Adapter<DateArticleFilePopUpAdapter.ViewHolder> {

    ArrayList<ArticleFile> articleFiles;
    Context context;
    /**
     * Owning fragment that receives each confirmed download through downloadArticleFile.
     */
    ArticleDateDialogFragmentPopUp articleDateDialogFragmentPopUp;

    /**
     * The context is cast to BaseActivity when binding and clicking, so it must be a BaseActivity
     * or those casts throw ClassCastException.
     */
    public DateArticleFilePopUpAdapter(Context context, ArrayList<ArticleFile> articleFiles, ArticleDateDialogFragmentPopUp articleDateDialogFragmentPopUp) {
        this.articleFiles = articleFiles;
        this.context = context;
        this.articleDateDialogFragmentPopUp = articleDateDialogFragmentPopUp;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ArticleFile file = articleFiles.get(position);
        holder.txtFileDownloadName.setText(file.getName());
        holder.txtFileSize.setText(file.getSize());
        // Read on every bind, so a night-mode change shows up once rows are rebound.
        Boolean nightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();
        // The map is searched by value, so this row shows the in-progress state when any entry
        // maps to this position; the animated view then replaces the plain download icon.
        if(ArticleDateDialogFragmentPopUp.ARTICLES_BEING_DOWNLOADED.containsValue(position)){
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
        // A null list gives an empty list rather than a NullPointerException.
        return articleFiles != null ? articleFiles.size() : 0;
    }


    /**
     * Inner, not static, so the click handler can read the adapter's context and file list.
     */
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
                    // The permission request does not end the click; handling continues below
                    // whatever the answer.
                    if(!((BaseActivity)context).isPermissionGranted()){
                        ((BaseActivity)context).askPermission();
                    }
                    // NO_POSITION is returned when the row is being removed or the layout is not
                    // yet updated, and indexing the list with it would throw.
                    if(getAdapterPosition() == RecyclerView.NO_POSITION){
                        return;
                    }
                    ArticleFile file = articleFiles.get(getAdapterPosition());
                    // Compares against the label written in onBindViewHolder; a "SAVING" row
                    // matches neither branch, so taps during a download do nothing, and renaming a
                    // label there means changing it here too.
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

    /**
     * The position is logged and then passed on to the fragment together with the link and name;
     * it is read at tap time, not captured at bind time.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, final String fileName, final String filePath) {
        Log.d("FilePopUp", "adapterPosition = " + adapterPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure you want to download " + fileName + "?");
        // "Yes" is registered in the negative-button slot and is the only button that starts the
        // download; "No" sits in the positive slot and just dismisses.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                articleDateDialogFragmentPopUp.downloadArticleFile(filePath, fileName, adapterPosition);
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Cancelable lets the back key or a tap outside close the dialog without any download.
        builder.setCancelable(true);
        builder.show();
    }

}
