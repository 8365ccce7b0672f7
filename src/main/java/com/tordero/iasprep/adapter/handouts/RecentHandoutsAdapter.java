/*
 * Shows a list of handout feed items as cards with a title, date, subject tag, bookmark icon, save
 * state and premium badge, and turns taps on a card into open, download, share, bookmark or
 * premium-message actions. onBindViewHolder picks the save state in a fixed order: a position
 * listed in HandoutsFragment.MATERIALS_BEING_DOWNLOADED, then a file that already exists, then not
 * saved. It writes the result into the label text, and the click listener later reads that label
 * back to choose its action. A confirmed download goes to the owning HandoutsFragment's
 * downloadFile. The Context must be a BaseActivity for binding and clicks, and a HomeActivity for
 * the download dialog, because both are cast without a check.
 */
package com.tordero.iasprep.adapter.handouts;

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
import com.tordero.iasprep.fragment.HandoutsFragment;
import com.tordero.iasprep.model.feed.FileList;
import com.tordero.iasprep.model.feed.HandoutFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class RecentHandoutsAdapter extends RecyclerView.Adapter<RecentHandoutsAdapter.ViewHolder> {

    private static final String TAG = RecentHandoutsAdapter.class.getSimpleName();

    /**
     * Items shared with the caller; the bookmark listener changes their bookmark flag in place.
     */
    ArrayList<HandoutFeed> handoutList;
    private Context context;
    /**
     * Receives download requests confirmed in showDownloadConfirmationAlert.
     */
    HandoutsFragment handoutsFragment;

    public RecentHandoutsAdapter(Context context, ArrayList<HandoutFeed> handoutList, HandoutsFragment handoutsFragment) {
        this.context = context;
        this.handoutList = handoutList;
        this.handoutsFragment = handoutsFragment;
    }

    @Override
    public RecentHandoutsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_study_material_card, parent, false);
        return new RecentHandoutsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentHandoutsAdapter.ViewHolder holder, int position) {

        HandoutFeed handoutFeed = handoutList.get(position);

        holder.txtStudyMaterialHeader.setText(handoutFeed.getTitle());
        holder.txtStudyMaterialHeader.setTypeface(holder.txtStudyMaterialHeader.getTypeface(), Typeface.BOLD);
        holder.txtStudyMaterialDate.setText(handoutFeed.getDate());
        holder.txtStudyMaterialTag.setText(handoutFeed.getSubjectName());

        // A null bookmark flag is shown as not bookmarked, the same as false.
        if (handoutFeed.getIsBookmarked() != null && handoutFeed.getIsBookmarked()) {
            holder.imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        } else {
            holder.imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
        }

        //Show downloading, downloaded or download icon
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();
        // Matches this row by adapter position against the map's values, not its keys, so an entry
        // follows the position rather than the item.
        if (HandoutsFragment.MATERIALS_BEING_DOWNLOADED.containsValue(position)) {
            holder.imgStudyMaterialDownload.setVisibility(View.GONE);
            if (isNightModeEnabled) {
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgStudyMaterialDownloading.setVisibility(View.VISIBLE);
            // The label text also records state: the shared click listener reads "SAVING", "SAVED"
            // or "SAVE" back to decide what a tap does.
            holder.txtStudyMaterialDownload.setText("SAVING");
        } else if (((BaseActivity) context).fileExists(handoutFeed.getFileList().get(0).getFilename())) {
            holder.imgStudyMaterialDownload.setVisibility(View.VISIBLE);
            if (isNightModeEnabled) {
                holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_complete_night);
            } else {
                holder.imgStudyMaterialDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
            holder.txtStudyMaterialDownload.setText("SAVED");
        } else {
            holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_gray);
            holder.imgStudyMaterialDownload.setVisibility(View.VISIBLE);
            holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
            holder.txtStudyMaterialDownload.setText("SAVE");
        }

        //Show premium icon if available
        Boolean isPremiumResource = false;
        // Only an explicit false marks the item as premium. A null flag gives false, a non-premium
        // card, and true also gives a non-premium card.
        if (handoutFeed.getIsSharedPublicly() != null && !handoutFeed.getIsSharedPublicly()) {
            isPremiumResource = true;
        }
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        // The badge needs both conditions, so a premium item shown to a user who is not an
        // internal student has no badge.
        if (isPremiumResource && isInternalStudent) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter shows zero rows instead of throwing.
        return handoutList != null ? handoutList.size() : 0;
    }

    /**
     * Holds one card's views and sets every click listener once, when the holder is created.
     * Listeners therefore look up the current item through getAdapterPosition when tapped, because
     * a recycled holder can show a different row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout studyMaterialLayout, downloadMaterialLayout, shareStudyMaterialLayout,
                studyMaterialBookmarkLayout, premiumLayout;
        CustomTextView txtStudyMaterialHeader, txtStudyMaterialDate, txtStudyMaterialTag, txtStudyMaterialDetail,
                txtStudyMaterialDownload;
        ImageView imgBookmarkStudyMaterial, imgStudyMaterialDownload;
        GifImageView imgStudyMaterialDownloading;

        public ViewHolder(View itemView) {
            super(itemView);
            studyMaterialLayout = (RelativeLayout) itemView.findViewById(R.id.studyMaterialLayout);
            txtStudyMaterialHeader = (CustomTextView) itemView.findViewById(R.id.txtStudyMaterialHeader);
            txtStudyMaterialDate = (CustomTextView) itemView.findViewById(R.id.txtStudyMaterialDate);
            txtStudyMaterialTag = (CustomTextView) itemView.findViewById(R.id.txtStudyMaterialTag);
            txtStudyMaterialDetail = (CustomTextView) itemView.findViewById(R.id.txtStudyMaterialDetail);
            downloadMaterialLayout = (RelativeLayout) itemView.findViewById(R.id.downloadMaterialLayout);
            shareStudyMaterialLayout = (RelativeLayout) itemView.findViewById(R.id.shareStudyMaterialLayout);
            studyMaterialBookmarkLayout = (RelativeLayout) itemView.findViewById(R.id.studyMaterialBookmarkLayout);
            imgBookmarkStudyMaterial = (ImageView) itemView.findViewById(R.id.imgBookmarkStudyMaterial);
            imgStudyMaterialDownload = (ImageView) itemView.findViewById(R.id.imgStudyMaterialDownload);
            imgStudyMaterialDownloading = (GifImageView) itemView.findViewById(R.id.imgStudyMaterialDownloading);
            txtStudyMaterialDownload = (CustomTextView) itemView.findViewById(R.id.txtStudyMaterialDownload);
            premiumLayout = (RelativeLayout) itemView.findViewById(R.id.premiumLayout);

            // The card body and the download area share this listener.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The permission request does not stop the handler, so the tap still goes on
                    // to open the file or show the download prompt.
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }

                    // NO_POSITION is returned while the holder is not bound to a live row, for
                    // example during removal; indexing the list with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    HandoutFeed handoutFeed = handoutList.get(getAdapterPosition());
                    // A row showing "SAVING" matches neither branch, so taps during a download do
                    // nothing.
                    if (txtStudyMaterialDownload.getText().equals("SAVED")) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog(handoutFeed.getFileList().get(0).getFilename());
                    } else if (txtStudyMaterialDownload.getText().equals("SAVE")) {
                        showDownloadConfirmationAlert(getAdapterPosition(), handoutFeed.getFileList().get(0).getFilename(), handoutFeed.getFileList().get(0).getFileUrl());
                    }
                }
            };

            studyMaterialLayout.setOnClickListener(onClickListener);

            downloadMaterialLayout.setOnClickListener(onClickListener);

            // Builds a plain-text share message from the item's title, first file name and first
            // file URL plus the store string resource, and opens the system chooser. Any failure,
            // such as an empty file list or an invalid position, is caught and logged so the tap
            // has no effect.
            shareStudyMaterialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        HandoutFeed handoutFeed = handoutList.get(getAdapterPosition());

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        String shareTitle = handoutFeed.getTitle();
                        String shareExtra = (handoutFeed.getFileList().get(0).getFilename());
                        String shareExtraUrl = (handoutFeed.getFileList().get(0).getFileUrl());
                        String playStore = context.getResources().getString(R.string.playstore);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Study Material from Example Academy");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Here's a link to an important Study Material I found on the Example Academy App - \n\n" + shareTitle + "\n\n" + shareExtra + " - " + shareExtraUrl + "\n\nFor more exclusive content, download the App!\n\n" + playStore);
                        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // Swaps the icon at once and sends the change through the activity with type "HO". The
            // in-memory flag is flipped, so the next bind and the next tap see the new state
            // without a reload.
            studyMaterialBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        HandoutFeed handoutFeed = handoutList.get(getAdapterPosition());
                        // A null flag counts as not bookmarked, as in onBindViewHolder.
                        if (handoutFeed.getIsBookmarked() != null && handoutFeed.getIsBookmarked()) {
                            imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
                            ((BaseActivity) context).removeBookmark(handoutFeed.getId(), "HO");
                            // handoutFeed is the same list element, so this line and the next one
                            // set the same flag.
                            handoutFeed.setIsBookmarked(false);
                            handoutList.get(getAdapterPosition()).setIsBookmarked(false);
                        } else {
                            imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            ((BaseActivity) context).addBookmark(handoutFeed.getId(), "HO");
                            handoutFeed.setIsBookmarked(true);
                            handoutList.get(getAdapterPosition()).setIsBookmarked(true);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // The badge is visible only when onBindViewHolder judged the item premium for an
            // internal student.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).showPremiumMessage();
                }
            });
        }
    }

    /**
     * Asks before a download and forwards the position, file name and file URL unchanged to
     * HandoutsFragment.downloadFile. The Context is cast to HomeActivity, so this dialog can only
     * be used inside that activity.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, final String fileName, final String filePath) {
        AlertDialog.Builder alert = new AlertDialog.Builder((HomeActivity) context);
        alert.setMessage("Are you sure you want to download " + fileName + "?");
        alert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // If permission is still missing, this asks for it and skips the download, so the
                // user has to tap again after granting it.
                if (!((BaseActivity) context).isPermissionGranted()) {
                    ((BaseActivity) context).askPermission();
                } else {
                    handoutsFragment.downloadFile(filePath, fileName, adapterPosition);
                }
            }
        });

        alert.setPositiveButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // Back or an outside tap closes the dialog without starting a download.
        alert.setCancelable(true);
        alert.show();
    }
}
