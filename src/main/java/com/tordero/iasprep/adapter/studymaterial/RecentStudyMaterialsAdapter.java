/*
 * Binds study material feed items to cards that show the title, date, section, bookmark icon,
 * download state and premium badge. On each bind, the download state is worked out from
 * StudyMaterialFragment.MATERIALS_BEING_DOWNLOADED and from whether the item's first file is
 * already on disk. The card's save label is written during binding and then read by the click
 * listener to choose between opening the file and offering a download. A confirmed download is
 * passed to the fragment's downloadFile with the row position. The context is cast to BaseActivity
 * for permissions, file checks and bookmarks, and to HomeActivity for the download dialog.
 */
package com.tordero.iasprep.adapter.studymaterial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.StudyMaterialFragment;
import com.tordero.iasprep.model.feed.StudyMaterialFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class RecentStudyMaterialsAdapter extends RecyclerView.Adapter<RecentStudyMaterialsAdapter.RecentStudyMaterialHolder> {

    private static final String TAG = RecentStudyMaterialsAdapter.class.getSimpleName();

    private Context context;

    ArrayList<StudyMaterialFeed> studyMaterials;

    StudyMaterialFragment studyMaterialFragment;

    Context languageContext;

    public RecentStudyMaterialsAdapter(Context context, ArrayList<StudyMaterialFeed> studyMaterials, StudyMaterialFragment studyMaterialFragment, Context languageContext) {
        this.context = context;
        this.studyMaterials = studyMaterials;
        this.studyMaterialFragment = studyMaterialFragment;
        this.languageContext=languageContext;
    }

    @Override
    public RecentStudyMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_study_material_card, parent, false);
        return new RecentStudyMaterialHolder(v);
    }

    @Override
    public void onBindViewHolder(RecentStudyMaterialHolder holder, final int position) {
        StudyMaterialFeed studyMaterial = studyMaterials.get(position);
        holder.txtStudyMaterialHeader.setText(studyMaterial.getTitle());
        holder.txtStudyMaterialHeader.setTypeface(holder.txtStudyMaterialHeader.getTypeface(), Typeface.BOLD);
        holder.txtStudyMaterialDate.setText(studyMaterial.getDate());
        holder.txtStudyMaterialTag.setText(studyMaterial.getSectionName());
        // A null bookmark flag counts as not bookmarked. The filled icon comes from Helper so that
        // it matches the current display mode.
        if (studyMaterial.getIsBookmarked() != null && studyMaterial.getIsBookmarked()) {
            holder.imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        } else {
            holder.imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
        }
        Boolean nightMode=SharedPreferenceManager.getInstance(context).isNightModeEnabled();
        // The map's values are adapter positions, so a row shows as saving whenever any
        // in-progress download points at its position. This check comes first, so an active
        // download wins over a file that already exists.
        if (StudyMaterialFragment.MATERIALS_BEING_DOWNLOADED.containsValue(position)){
            holder.imgStudyMaterialDownload.setVisibility(View.GONE);
            if (nightMode){
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
            }else{
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgStudyMaterialDownloading.setVisibility(View.VISIBLE);
            // This label is state as well as display: the shared click listener compares its text
            // to decide what a tap does.
            holder.txtStudyMaterialDownload.setText(context.getResources().getString(R.string.saving));
        }else if(((BaseActivity) context).fileExists(studyMaterial.getFileList().get(0).getFilename())) {
            holder.imgStudyMaterialDownload.setVisibility(View.VISIBLE);
            if (nightMode){
                holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_complete_night);
            }else{
                holder.imgStudyMaterialDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
            holder.txtStudyMaterialDownload.setText(context.getResources().getString(R.string.saved));
        } else {
            // Every branch sets the image, both visibilities and the label, because a recycled
            // holder may still show the saving or saved state of another row.
            holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_gray);
            holder.imgStudyMaterialDownload.setVisibility(View.VISIBLE);
            holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
            holder.txtStudyMaterialDownload.setText(context.getResources().getString(R.string.save));
        }

        // Materials that are not shared publicly are premium
        Boolean isPremiumStudyMaterial = false;
        // A null sharing flag counts as public, so only an explicit false marks the item as
        // premium.
        if (studyMaterial.getIsSharedPublicly() != null && !studyMaterial.getIsSharedPublicly()) {
            isPremiumStudyMaterial = true;
        }
        Boolean internalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        // The badge needs both conditions: a non-public item viewed by an internal student shows
        // it, and if either condition is false it is hidden.
        if (isPremiumStudyMaterial && internalStudent) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty list instead of throwing.
        return studyMaterials != null ? studyMaterials.size() : 0;
    }

    /**
     * Listeners are attached once, when the holder is created. They look up the item through
     * getAdapterPosition at click time, so they follow whatever row the holder is bound to now.
     */
    public class RecentStudyMaterialHolder extends RecyclerView.ViewHolder {

        RelativeLayout studyMaterialLayout, downloadMaterialLayout, shareStudyMaterialLayout, studyMaterialBookmarkLayout, premiumLayout;
        CustomTextView txtStudyMaterialHeader, txtStudyMaterialDate, txtStudyMaterialTag, txtStudyMaterialDetail, txtStudyMaterialDownload;
        ImageView imgBookmarkStudyMaterial, imgStudyMaterialDownload;
        GifImageView imgStudyMaterialDownloading;

        public RecentStudyMaterialHolder(View view) {
            super(view);
            studyMaterialLayout = view.findViewById(R.id.studyMaterialLayout);
            txtStudyMaterialHeader = view.findViewById(R.id.txtStudyMaterialHeader);
            txtStudyMaterialDate = view.findViewById(R.id.txtStudyMaterialDate);
            txtStudyMaterialTag = view.findViewById(R.id.txtStudyMaterialTag);
            txtStudyMaterialDetail = view.findViewById(R.id.txtStudyMaterialDetail);
            downloadMaterialLayout = view.findViewById(R.id.downloadMaterialLayout);
            shareStudyMaterialLayout = view.findViewById(R.id.shareStudyMaterialLayout);
            studyMaterialBookmarkLayout = view.findViewById(R.id.studyMaterialBookmarkLayout);
            imgBookmarkStudyMaterial = view.findViewById(R.id.imgBookmarkStudyMaterial);
            imgStudyMaterialDownload = view.findViewById(R.id.imgStudyMaterialDownload);
            imgStudyMaterialDownloading=view.findViewById(R.id.imgStudyMaterialDownloading);
            txtStudyMaterialDownload = view.findViewById(R.id.txtStudyMaterialDownload);
            premiumLayout = view.findViewById(R.id.premiumLayout);

            // One listener serves both the card body and the download area, so tapping either one
            // does the same thing.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If permission is missing, a request is made, but the tap is still handled
                    // below; the download path checks permission again before starting.
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }
                    // NO_POSITION means the holder is no longer tied to a row, for example after
                    // the item was removed. Returning here avoids indexing the list with it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    StudyMaterialFeed studyMaterial = studyMaterials.get(getAdapterPosition());
                    // The action depends on the label set during binding. Only a label equal to
                    // "SAVED" or "SAVE" leads to an action; any other label makes the tap do
                    // nothing.
                    if (txtStudyMaterialDownload.getText().equals("SAVED")) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog(studyMaterial.getFileList().get(0).getFilename());
                    } else if (txtStudyMaterialDownload.getText().equals("SAVE")) {
                        // The current adapter position is passed along so the fragment can record
                        // it, and the next bind can then show this row as saving.
                        showDownloadConfirmationAlert(getAdapterPosition(), studyMaterial.getFileList().get(0).getFilename(), studyMaterial.getFileList().get(0).getFileUrl());
                    }
                }
            };
            studyMaterialLayout.setOnClickListener(listener);
            downloadMaterialLayout.setOnClickListener(listener);

            shareStudyMaterialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure here, such as a bad position or a missing file entry, is caught
                    // and logged, so the tap shares nothing and does not crash.
                    try {
                        StudyMaterialFeed studyMaterial = studyMaterials.get(getAdapterPosition());
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        String title = context.getResources().getString(R.string.share_material_dialog_title);
                        String dialogHeader = studyMaterial.getTitle();
                        String materialTitle = studyMaterial.getFileList().get(0).getFilename();
                        String materialLink = studyMaterial.getFileList().get(0).getFileUrl();
                        String text = context.getResources().getString(R.string.share_material_dialog_text);
                        String playStore = context.getResources().getString(R.string.playstore);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Study Material from Example Academy");
                        // The shared text joins the dialog title, the item title, the file name
                        // with its URL, the promo text and the store line, separated by blank
                        // lines.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + dialogHeader + "\n\n" + materialTitle + " - " + materialLink + "\n\n" + text + "\n\n" + playStore);
                        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            studyMaterialBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Tapping flips the bookmark: a true flag removes the bookmark, and a
                        // false or null flag adds one.
                        StudyMaterialFeed studyMaterial = studyMaterials.get(getAdapterPosition());
                        // A null flag counts as not bookmarked, as in binding.
                        if (Boolean.TRUE.equals(studyMaterial.getIsBookmarked())) {
                            // The icon is changed in place without notifying the adapter, so the
                            // model flag must be updated below to keep later binds consistent.
                            imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
                            ((BaseActivity) context).removeBookmark(studyMaterial.getId(), "SM");
                            // Changing the model object in the shared list makes the next bind of
                            // this position show the new bookmark state.
                            studyMaterial.setIsBookmarked(false);
                            studyMaterials.get(getAdapterPosition()).setIsBookmarked(false);
                        } else {
                            imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            ((BaseActivity) context).addBookmark(studyMaterial.getId(), "SM");
                            studyMaterial.setIsBookmarked(true);
                            studyMaterials.get(getAdapterPosition()).setIsBookmarked(true);
                        }
                    } catch (Exception e) {
                        // Errors are only logged, so a failed toggle leaves whatever icon and flag
                        // changes were made before the exception.
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // Tapping the premium overlay shows the premium message instead of passing the tap
            // through to the card below it.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });
        }
    }

    /**
     * Asks the user to confirm downloading fileName. If they confirm and storage permission is
     * granted, it hands the URL, the name and the row position to the fragment. Casting the
     * context to HomeActivity means this adapter must be hosted by that activity.
     */
    public void showDownloadConfirmationAlert(final int position, String fileName, String fileUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder((HomeActivity) context);
        builder.setMessage(context.getResources().getString(R.string.download_bookmark_dialog) + " " + fileName + "?");
        // The button labelled with the "yes" string is the one that starts the download, even
        // though it is set as the negative button.
        builder.setNegativeButton( context.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without permission, it only asks for permission and does not queue the download,
                // so the user has to tap save again after granting it.
                if (!((BaseActivity) context).isPermissionGranted()) {
                    ((BaseActivity) context).askPermission();
                } else {
                    studyMaterialFragment.downloadFile(fileUrl, fileName, position);
                }

            }
        });
        // The button labelled with the "no" string only closes the dialog.
        builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Pressing back or tapping outside closes the dialog without starting a download.
        builder.setCancelable(true);
        builder.show();
    }

}
