/*
 * Binds one study-material entry from a date-filtered list into its card and handles the card's
 * download, share, bookmark and premium taps. The constructor wires the click listeners once, and
 * bindData later parses the item's JSON into studyMaterialFeed, which every handler then reads.
 * The label text of the download and bookmark views doubles as their state, so bindData must set
 * those labels before a click is interpreted. Downloads go through a confirmation dialog that
 * calls DateItemsActivity.downloadFile, while bookmark and permission work is delegated to the
 * hosting BaseActivity.
 */
package com.tordero.iasprep.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.model.feed.StudyMaterialFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

/**
 * Holds the views of one study-material card; a single instance is reused for different feed
 * items, so all per-item state lives in studyMaterialFeed and the view contents set by bindData.
 */
public class StudyMaterialDateViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = StudyMaterialDateViewHolder.class.getSimpleName();
    /**
     * Context of the item view, cast to BaseActivity for permissions, bookmarks, file checks and
     * dialogs, so the card must be hosted by a BaseActivity or those casts throw.
     */
    Context context;

    CustomTextView txtStudyMaterialHeader;
    LinearLayout feedStudyMaterialLayout;
    RelativeLayout studyMaterialInfoLayout;
    CustomTextView txtStudyMaterialDate;
    CustomTextView txtStudyMaterialTag;
    CustomTextView txtStudyMaterialDetail;
    RelativeLayout shareStudyMaterialLayout;
    RelativeLayout studyMaterialBookmarkLayout;
    CustomTextView txtBookmarkStudyMaterial;
    ImageView imgBookmarkStudyMaterial;
    RelativeLayout downloadMaterialLayout;
    ImageView imgStudyMaterialDownload;
    ImageView imgStudyMaterialDownloading;
    CustomTextView txtDownloadStudyMaterial;
    CustomTextView txtShareStudyMaterial;
    RelativeLayout premiumLayout;
    /**
     * Told the adapter position after each bookmark toggle so the owner can react to the change.
     */
    OnBookmarkChangedListener onBookmarkChangedListener;

    /**
     * Source of localized strings; the same context must supply both the labels set in bindData
     * and the strings they are compared against in the click handlers, or the comparisons fail.
     */
    Context languageContextt;
    DateItemsActivity dateItemsActivity;
    /**
     * Set only by bindData and null before the first bind; click handlers that read it rely on
     * their try blocks if tapped earlier.
     */
    StudyMaterialFeed studyMaterialFeed;

    /**
     * Looks up every child view once and attaches listeners that read whatever studyMaterialFeed
     * is bound at click time, rather than capturing one item.
     */
    public StudyMaterialDateViewHolder(View itemView, DateItemsActivity dateItemsActivity, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContextt) {
        super(itemView);
        context = itemView.getContext();
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.dateItemsActivity = dateItemsActivity;
        this.languageContextt = languageContextt;

        txtStudyMaterialHeader = (CustomTextView) itemView.findViewById(R.id.txtStudyMaterialHeader);
        feedStudyMaterialLayout = (LinearLayout) itemView.findViewById(R.id.feedStudyMaterialLayout);
        studyMaterialInfoLayout = (RelativeLayout) itemView.findViewById(R.id.studyMaterialInfoLayout);
        txtStudyMaterialDate = (CustomTextView) itemView.findViewById(R.id.txtStudyMaterialDate);
        txtStudyMaterialTag = (CustomTextView) itemView.findViewById(R.id.txtStudyMaterialTag);
        txtStudyMaterialDetail = (CustomTextView) itemView.findViewById(R.id.txtStudyMaterialDetail);
        shareStudyMaterialLayout = (RelativeLayout) itemView.findViewById(R.id.shareStudyMaterialLayout);
        studyMaterialBookmarkLayout = (RelativeLayout) itemView.findViewById(R.id.studyMaterialBookmarkLayout);
        txtBookmarkStudyMaterial = (CustomTextView) itemView.findViewById(R.id.txtBookmarkStudyMaterial);
        imgBookmarkStudyMaterial = (ImageView) itemView.findViewById(R.id.imgBookmarkStudyMaterial);
        downloadMaterialLayout = (RelativeLayout) itemView.findViewById(R.id.downloadMaterialLayout);
        imgStudyMaterialDownload = (ImageView) itemView.findViewById(R.id.imgStudyMaterialDownload);
        imgStudyMaterialDownloading = (ImageView) itemView.findViewById(R.id.imgStudyMaterialDownloading);
        txtDownloadStudyMaterial = (CustomTextView) itemView.findViewById(R.id.txtDownloadStudyMaterial);
        premiumLayout = (RelativeLayout) itemView.findViewById(R.id.premiumLayout);
        txtShareStudyMaterial = (CustomTextView) itemView.findViewById(R.id.txtShareStudyMaterial);

        // Chooses between opening and downloading purely from the current download label, which
        // bindData sets to saved, save or saving.
        View.OnClickListener downloadClickListner= new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                // Asks for permission without returning, so the label check below still runs in
                // the same tap.
                if(!((BaseActivity)context).isPermissionGranted()) {
                    ((BaseActivity)context).askPermission();
                }
                // A label of saved opens the existing file; a label of saving matches neither
                // branch, so taps during a download do nothing.
                if (txtDownloadStudyMaterial.getText().equals(languageContextt.getResources().getString(R.string.saved))) {
                    ((BaseActivity)context).showOpenFileConfirmationDialog(studyMaterialFeed.getFileList().get(0).getFilename());
                } else if(txtDownloadStudyMaterial.getText().equals(languageContextt.getResources().getString(R.string.save))) {
                    // Only the first entry of the file list is offered for download or opening.
                    showDownloadConfirmationAlert(getAdapterPosition(), studyMaterialFeed.getFileList().get(0).getFilename(),
                            studyMaterialFeed.getFileList().get(0).getFileUrl());
                }
                }catch (Exception ex) {
                    // Any failure here, such as an empty file list or an unbound feed, is logged
                    // and the tap is ignored.
                    ex.printStackTrace();
                    Log.e(TAG, "Unexpected error... - " + ex.getMessage());
                }

            }
        };

        // The download area and the info area share one listener, so tapping the card body behaves
        // like tapping download.
        downloadMaterialLayout.setOnClickListener(downloadClickListner);
        studyMaterialInfoLayout.setOnClickListener(downloadClickListner);

        // Set once here rather than in bindData because the share label is the same for every
        // item.
        txtShareStudyMaterial.setText(languageContextt.getResources().getString(R.string.mcq_share));
        shareStudyMaterialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds a plain-text share message from the bound item's title and its first
                    // file.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    String topText = languageContextt.getResources().getString(R.string.share_material_dialog_title);
                    String shareStudyMaterialTitle = studyMaterialFeed.getTitle();
                    String shareStudyMaterialFileName = studyMaterialFeed.getFileList().get(0).getFilename();
                    String shareStudyMaterialURL = studyMaterialFeed.getFileList().get(0).getFileUrl();
                    String download = languageContextt.getResources().getString(R.string.share_material_dialog_text);
                    String appLink = context.getResources().getString(R.string.playstore);
                    // Fill it with Data
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Study Material from Example Academy");
                    // The parts are separated by blank lines, except the file name and URL, which
                    // are joined by " - " on one line, e.g. "Notes.pdf - " followed by the URL.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, topText + "\n\n" +
                            shareStudyMaterialTitle + "\n\n" + shareStudyMaterialFileName + " - " + shareStudyMaterialURL + "\n\n" + download + "\n\n" + appLink);
                    // Wrapping in a chooser shows the app picker each time instead of using a
                    // saved default.
                    context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error... - " + e.getMessage());
                }

            }
        });

        // Toggles the bookmark, treating the current label text as the source of truth for the
        // current state.
        studyMaterialBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // On a match the item is un-bookmarked: the label and icon are reset, the
                    // model flag is cleared, the host activity removes the stored bookmark, and
                    // the listener is notified.
                    if (txtBookmarkStudyMaterial.getText().equals(languageContextt.getResources().getString(R.string.bookmarked))) {
                        txtBookmarkStudyMaterial.setText(languageContextt.getResources().getString(R.string.bookmark));
                        imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
                        studyMaterialFeed.setIsBookmarked(false);
                        ((BaseActivity)context).removeBookmark(studyMaterialFeed.getId(), "SM");
                        onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                    } else {
                        txtBookmarkStudyMaterial.setText(languageContextt.getResources().getString(R.string.bookmarked));
                        // The bookmarked icon is chosen by the helper from the current display
                        // mode, matching what bindData shows.
                        imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        studyMaterialFeed.setIsBookmarked(true);
                        ((BaseActivity)context).addBookmark(studyMaterialFeed.getId(), "SM");
                        onBookmarkChangedListener.onBookmarked(getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure partway through can leave the label changed while the stored
                    // bookmark is not.
                    Log.e(TAG, "Unexpected error...");
                }
            }});

        // Tapping the premium overlay only shows the host activity's premium message; it does not
        // start a download.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)context).showPremiumMessage();
            }
        });

    }

    /**
     * Parses the item's JSON, fills the text views, and derives the bookmark, download and premium
     * states; the position argument is used only to look up in-progress downloads.
     */
    public void bindData(ItemFeed feed, final int position) {
        try {
            feedStudyMaterialLayout.setVisibility(View.VISIBLE);
            // A new mapper is created on every bind; unknown or malformed JSON throws and falls
            // into the catch below.
            ObjectMapper objectMapper = new ObjectMapper();
            studyMaterialFeed = objectMapper.readValue(feed.getFeedItemString(), StudyMaterialFeed.class);
            txtStudyMaterialHeader.setText(studyMaterialFeed.getTitle());
            txtStudyMaterialHeader.setTypeface(txtStudyMaterialHeader.getTypeface(), Typeface.BOLD);
            txtStudyMaterialDate.setText(studyMaterialFeed.getDate());

            /* Set Tag Info.... */
            String tag = studyMaterialFeed.getSectionName();
            // Appends the sub-section in brackets with no space, e.g. section "Polity" and
            // sub-section "Acts" give "Polity(Acts)"; a null or empty sub-section leaves the tag
            // as the section alone.
            if (studyMaterialFeed.getSubSectionName() != null && studyMaterialFeed.getSubSectionName().length() > 0) {
                tag += "(" + studyMaterialFeed.getSubSectionName() + ")";
            }
            txtStudyMaterialTag.setText(tag);

            // A null flag is treated the same as false.
            if(studyMaterialFeed.getIsBookmarked() != null && studyMaterialFeed.getIsBookmarked()) {
                txtBookmarkStudyMaterial.setText(languageContextt.getResources().getString(R.string.bookmarked));
                imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                txtBookmarkStudyMaterial.setText(languageContextt.getResources().getString(R.string.bookmark));
                imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
            }

            Boolean nightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();
            // In-progress takes priority over an existing file: any recorded download whose value
            // equals this position shows the saving state even if the file is already on disk.
            if (DateItemsActivity.MATERIALS_BEING_DOWNLOADED.containsValue(position)) {
                imgStudyMaterialDownload.setVisibility(View.GONE);
                if(nightMode) {
                    imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
                } else {
                    imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
                }
                imgStudyMaterialDownloading.setVisibility(View.VISIBLE);
                txtDownloadStudyMaterial.setText(languageContextt.getResources().getString(R.string.saving));
            }else if(((BaseActivity)context).fileExists(studyMaterialFeed.getFileList().get(0).getFilename())) {
                // The file exists, so the saved label is set, which the download listener turns
                // into an open action.
                imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                if(nightMode) {
                    imgStudyMaterialDownload.setImageResource(R.drawable.download_complete_night);
                } else {
                    imgStudyMaterialDownload.setImageResource(R.drawable.downloaded);
                }
                imgStudyMaterialDownloading.setVisibility(View.GONE);
                txtDownloadStudyMaterial.setText(languageContextt.getResources().getString(R.string.saved));
            } else {
                // Neither downloading nor present, so the save label enables the confirmation
                // dialog.
                imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                imgStudyMaterialDownload.setImageResource(R.drawable.download_gray);
                imgStudyMaterialDownloading.setVisibility(View.GONE);
                txtDownloadStudyMaterial.setText(languageContextt.getResources().getString(R.string.save));
            }
            Boolean premium = false;

            // Only an explicit false marks the item premium; a null sharing flag is treated as
            // public.
            if(studyMaterialFeed.getIsSharedPublicly() != null && !studyMaterialFeed.getIsSharedPublicly()) {
                premium = true;
            }

            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

            // The overlay appears only when the item is premium and the user is flagged as an
            // internal student; every other combination hides it.
            if(premium && isInternalStudent) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }

        } catch (Exception ex) {

            // Any parse or binding failure hides the whole card and logs the raw JSON so the bad
            // item can be identified.
            ex.printStackTrace();
            Log.e(TAG, "Error while populating Study Material feed item - " + feed.getFeedItemString());
            feedStudyMaterialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the user to confirm downloading the named file and, on confirmation, hands the URL,
     * name and adapter position to the hosting DateItemsActivity.
     */
    public void showDownloadConfirmationAlert(final int position, final String studyMaterialFileName, final String filePath) {
        // Requires the context to be a DateItemsActivity, or the cast throws before any dialog is
        // built.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder((DateItemsActivity) context);

        // Message is the localized prompt, a space, the file name and a question mark, e.g. prompt
        // + " Notes.pdf?".
        alertDialog.setMessage(languageContextt.getResources().getString(R.string.download_bookmark_dialog) + " " + studyMaterialFileName + "?");
        // The negative-button slot carries the yes label and is the one that starts the download.
        alertDialog.setNegativeButton(languageContextt.getResources().getString(R.string.article_dialog_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Permission is checked again because the earlier request in the click
                        // listener may not have been granted; without it the user must confirm
                        // again after granting.
                        if(!((BaseActivity)context).isPermissionGranted()) {
                            ((BaseActivity)context).askPermission();
                        } else {
                            dateItemsActivity.downloadFile(filePath, studyMaterialFileName, position);
                        }

                    }
                }
        );

        // The positive-button slot carries the no label and only closes the dialog.
        alertDialog.setPositiveButton(languageContextt.getResources().getString(R.string.article_dialog_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Back press or an outside tap closes the dialog without starting a download.
        alertDialog.setCancelable(true);
        alertDialog.show();
    }
}
