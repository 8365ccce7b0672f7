/*
 * Shows course handouts as rows with a title, a size and date line, and a save control. The save
 * control's state comes from the item's downloading flag and from whether its first file already
 * exists on the device. A tap on the row or the save area reads the label written at bind time
 * ("SAVE" or "SAVED") to choose between a download confirmation and an open-file dialog. A
 * confirmed download goes to the hosting fragment's downloadFile with the adapter position, and
 * updateItem sets that item's downloading flag and rebinds just that row. The context must be a
 * BaseActivity, because permission checks, file lookups and dialogs are cast to it.
 */
package com.tordero.iasprep.adapter.courses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.DynamicChapterFragment;
import com.tordero.iasprep.model.courses.File;
import com.tordero.iasprep.model.courses.HandoutData;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class PreparationHandoutAdapter extends RecyclerView.Adapter<PreparationHandoutAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor, so updateItem writes straight into the caller's
     * items and the next bind reads that state.
     */
    ArrayList<HandoutData> handoutDataList;
    Context context;
    /**
     * Receives downloadFile calls from the confirmation dialog.
     */
    DynamicChapterFragment fragment;

    public PreparationHandoutAdapter(ArrayList<HandoutData> handoutDataList, Context context, DynamicChapterFragment fragment) {
        this.handoutDataList = handoutDataList;
        this.context = context;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public PreparationHandoutAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_handout, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Stores the downloading flag on the item at position and rebinds only that row, so
     * onBindViewHolder swaps the icon and label; position must be a valid index into the list.
     */
    public void updateItem(int position, Boolean isDownloading) {
        Log.d("ADAPTER", position + "-" + isDownloading);
        handoutDataList.get(position).setIs_downloading(isDownloading);
        notifyItemChanged(position);
    }


    @Override
    public void onBindViewHolder(@NonNull PreparationHandoutAdapter.ViewHolder holder, int position) {

        HandoutData handoutData = handoutDataList.get(position);
        holder.tvHandoutTitle.setText(handoutData.getTitle());
        // The subtitle prefers the size plus a short-month date, then the size alone, then the raw
        // createdOn string. Only the first file's size is used, and an empty size counts as
        // absent. For example, size "2 MB" with a date gives "2 MB | " followed by the formatted
        // date. If no branch matches, tvNoOfPage keeps whatever text the recycled holder already
        // had.
        if (handoutData.getFiles() != null && handoutData.getCreatedOn() != null && handoutData.getFiles().get(0).getSize() != null && !handoutData.getFiles().get(0).getSize().equals("")) {
            holder.tvNoOfPage.setText(handoutData.getFiles().get(0).getSize() + " | " + Helper.getFormattedDateByShortMonthName(handoutData.getCreatedOn()));
        } else if (handoutData.getFiles() != null && handoutData.getFiles().get(0).getSize() != null && !handoutData.getFiles().get(0).getSize().equals("")) {
            holder.tvNoOfPage.setText(handoutData.getFiles().get(0).getSize());
        } else if (handoutData.getCreatedOn() != null) {
            holder.tvNoOfPage.setText(handoutData.getCreatedOn());
        }


        // Night mode selects the alternate drawables for the downloading and saved states.
        Boolean nightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // Downloading is checked first, so a row shows the animated SAVING state even when the
        // file already exists.
        if (handoutData.getIs_downloading()) {
            holder.ivDownload.setVisibility(View.GONE);
            if (nightModeEnabled) {
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgStudyMaterialDownloading.setVisibility(View.VISIBLE);
            // The click listener compares against these label strings, so a change here must be
            // matched there.
            holder.txtDownloadStudyMaterial.setText("SAVING");
        } else if (handoutData.getFiles() != null && ((BaseActivity) context).fileExists(handoutData.getFiles().get(0).getFilename())) {
            holder.ivDownload.setVisibility(View.VISIBLE);
            if (nightModeEnabled) {
                holder.ivDownload.setImageResource(R.drawable.download_complete_night);
            } else {
                holder.ivDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
            holder.txtDownloadStudyMaterial.setText("SAVED");
        } else {
            // Every branch sets the visibility of both the icon and the GIF, because a recycled
            // holder may still show another row's state.
            holder.ivDownload.setImageResource(R.drawable.ic_import);
            holder.ivDownload.setVisibility(View.VISIBLE);
            holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
            holder.txtDownloadStudyMaterial.setText("SAVE");
        }
    }

    @Override
    public int getItemCount() {
        return handoutDataList.size();
    }

    public static void notify(int position) {

    }

    /**
     * Rebinds one row for callers outside the adapter that changed an item in the shared list.
     */
    public void notifyItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Asks the user to confirm a download. On Yes it either requests permission or calls the
     * fragment's downloadFile with the URL, the name and this row's position.
     */
    public void showDownloadConfirmationAlert(int adapterPosition, String fileName, String filePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity) this.context);
        builder.setMessage("Are you sure you want to download " + fileName + "?");
        // Yes is registered through setNegativeButton and No through setPositiveButton, so the
        // labels, not the button roles, decide what each button does.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!((BaseActivity) context).isPermissionGranted()) {
                    ((BaseActivity) context).askPermission();
                } else {
                    fragment.downloadFile(filePath, fileName, adapterPosition);
                }
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is cancelable, so back or a tap outside it closes it just as No does.
        builder.setCancelable(true);
        builder.show();
    }


    /**
     * Holds one row's views and wires a single listener to both the download area and the whole
     * row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvHandoutTitle;
        GifImageView imgStudyMaterialDownloading;
        CustomTextView tvNoOfPage;
        RelativeLayout rlDownload;
        ImageView ivDownload;
        CustomTextView txtDownloadStudyMaterial;
        ConstraintLayout clMainTechnical;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvHandoutTitle = itemView.findViewById(R.id.tvHandoutTitle);
            imgStudyMaterialDownloading = itemView.findViewById(R.id.imgMaterialDownloading);
            tvNoOfPage = itemView.findViewById(R.id.tvNoOfPage);
            rlDownload = itemView.findViewById(R.id.rlDownload);
            ivDownload = itemView.findViewById(R.id.ivDownload);
            txtDownloadStudyMaterial = itemView.findViewById(R.id.txtDownloadHandout);
            clMainTechnical = itemView.findViewById(R.id.clMainTechnical);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row that is being removed or not yet laid out reports NO_POSITION, which
                    // would index the list at -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    HandoutData handoutData = handoutDataList.get(getAdapterPosition());
                    // A handout without files has nothing to open or save.
                    if (handoutData.getFiles() == null) return;
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }
                    // The action follows the label last written by onBindViewHolder: SAVED opens
                    // the file and SAVE asks to download. SAVING matches neither branch, so a tap
                    // during a download does nothing.
                    if (txtDownloadStudyMaterial.getText().equals("SAVED")) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog(handoutData.getFiles().get(0).getFilename());
                    } else if (txtDownloadStudyMaterial.getText().equals("SAVE")) {
                        // The file's URL is passed as filePath and is handed on to the fragment's
                        // download.
                        showDownloadConfirmationAlert(getAdapterPosition(), handoutData.getFiles().get(0).getFilename(), handoutData.getFiles().get(0).getFileUrl());
                    }
                }
            };
            rlDownload.setOnClickListener(listener);
            clMainTechnical.setOnClickListener(listener);
        }

    }

}
