/*
 * Binds one handout entry of a date-grouped feed list to its card and handles the card's save,
 * share, bookmark and premium taps. bindData parses the item's JSON string into the handoutFeed
 * field, which the save, share and bookmark listeners built once in the constructor read on each
 * tap. The save label text doubles as state: bindData sets it to saving, saved or save, and the
 * shared download listener picks its action by comparing that text. A confirmed save goes through
 * showDownloadConfirmationAlert to DateItemsActivity.downloadFile with the adapter position.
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
import com.tordero.iasprep.model.feed.FileList;
import com.tordero.iasprep.model.feed.HandoutFeed;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

/**
 * A RecyclerView reuses this holder for different rows, so the listeners attached in the
 * constructor always act on whichever feed bindData stored last.
 */
public class HandoutDateViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = HandoutDateViewHolder.class.getSimpleName();
    /**
     * The item view's context, cast to BaseActivity for permissions, files, bookmarks and
     * messages, and to DateItemsActivity when building the dialog.
     */
    Context context;
    DateItemsActivity dateItemsActivity;
    /**
     * Supplies every label string; the label comparisons in the listeners only match if they read
     * the same resources that bindData used to set the labels.
     */
    Context languageContext;
    /**
     * Null until the first successful bind; a tap before that throws inside the listener and is
     * caught and logged.
     */
    HandoutFeed handoutFeed;
    OnBookmarkChangedListener onBookmarkChangedListener;
    CustomTextView txtStudyMaterialHeader, txtStudyMaterialDate, txtStudyMaterialTag, txtStudyMaterialDetail,
            txtBookmarkStudyMaterial, txtDownloadStudyMaterial, txtShareStudyMaterial;
    RelativeLayout studyMaterialInfoLayout, shareStudyMaterialLayout, studyMaterialBookmarkLayout, downloadMaterialLayout, premiumLayout;
    ImageView imgBookmarkStudyMaterial, imgStudyMaterialDownload, imgStudyMaterialDownloading;
    LinearLayout feedStudyMaterialLayout;

    public HandoutDateViewHolder(View itemView, DateItemsActivity dateItemsActivity, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        super(itemView);
        this.context = itemView.getContext();
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.dateItemsActivity = dateItemsActivity;
        this.languageContext = languageContext;
        txtStudyMaterialHeader = itemView.findViewById(R.id.txtStudyMaterialHeader);
        feedStudyMaterialLayout = itemView.findViewById(R.id.feedStudyMaterialLayout);
        studyMaterialInfoLayout = itemView.findViewById(R.id.studyMaterialInfoLayout);
        txtStudyMaterialDate = itemView.findViewById(R.id.txtStudyMaterialDate);
        txtStudyMaterialTag = itemView.findViewById(R.id.txtStudyMaterialTag);
        txtStudyMaterialDetail = itemView.findViewById(R.id.txtStudyMaterialDetail);
        shareStudyMaterialLayout = itemView.findViewById(R.id.shareStudyMaterialLayout);
        studyMaterialBookmarkLayout = itemView.findViewById(R.id.studyMaterialBookmarkLayout);
        txtBookmarkStudyMaterial = itemView.findViewById(R.id.txtBookmarkStudyMaterial);
        imgBookmarkStudyMaterial = itemView.findViewById(R.id.imgBookmarkStudyMaterial);
        downloadMaterialLayout = itemView.findViewById(R.id.downloadMaterialLayout);
        imgStudyMaterialDownload = itemView.findViewById(R.id.imgStudyMaterialDownload);
        imgStudyMaterialDownloading = itemView.findViewById(R.id.imgStudyMaterialDownloading);
        txtDownloadStudyMaterial = itemView.findViewById(R.id.txtDownloadStudyMaterial);
        premiumLayout = itemView.findViewById(R.id.premiumLayout);
        txtShareStudyMaterial = itemView.findViewById(R.id.txtShareStudyMaterial);

        // Opens the saved file, or offers to save it, depending on the current save label
        View.OnClickListener downloadListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Asks for permission when missing but does not return, so the label check
                    // below still runs in the same tap.
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }
                    // Only the first entry of the file list is used; an empty list throws and is
                    // caught below. When the label reads saving, neither branch matches and the
                    // tap does nothing.
                    if (txtDownloadStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.saved))) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog(handoutFeed.getFileList().get(0).getFilename());
                    } else if (txtDownloadStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.save))) {
                        // bindData later looks for the row position among the values of
                        // DateItemsActivity.MATERIALS_BEING_DOWNLOADED to show the saving state.
                        showDownloadConfirmationAlert(getAdapterPosition(), handoutFeed.getFileList().get(0).getFilename(), handoutFeed.getFileList().get(0).getFileUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error... - " + e.getMessage());
                }
            }
        };

        // The download button and the info area share one listener, so tapping either opens or
        // offers to save the same file.
        downloadMaterialLayout.setOnClickListener(downloadListener);
        studyMaterialInfoLayout.setOnClickListener(downloadListener);

        shareStudyMaterialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // The shared text combines the title with the first file's name and URL; a
                    // missing file entry throws and is caught below.
                    String detail1 = handoutFeed.getTitle(), detail2 = handoutFeed.getFileList().get(0).getFilename(),
                            detail3 = handoutFeed.getFileList().get(0).getFileUrl();
                    String playStoreLink = context.getResources().getString(R.string.playstore);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Study Material from Sample Academy");
                    String shareQuiz = "Hey! Here's a link to an important Study Material I found on the Sample Academy App - \n\n"
                            + detail1 + "\n\n" + detail2 + " - " + detail3 +
                            "\n\nFor more exclusive content, download the App!\n\n" + playStoreLink;

                    share.putExtra(Intent.EXTRA_TEXT, shareQuiz);
                    // The chooser makes the user pick the target app on each share instead of
                    // reusing a default.
                    context.startActivity(Intent.createChooser(share, "Share via"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error... - " + e.getMessage());
                }
            }
        });


        studyMaterialBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The bookmark state is read from the label text, not from handoutFeed, so the
                    // label must stay in step with the model. Each branch updates the label and
                    // icon, then the model flag, then the stored bookmark, then notifies the
                    // listener with the row position.
                    if (txtBookmarkStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                        txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmark));
                        imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
                        handoutFeed.setIsBookmarked(false);
                        ((BaseActivity) context).removeBookmark(handoutFeed.getId(), "HO");
                        onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                    } else {
                        txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmarked));
                        // The bookmarked icon depends on the display mode, while the plain
                        // bookmark icon is fixed.
                        imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        handoutFeed.setIsBookmarked(true);
                        ((BaseActivity) context).addBookmark(handoutFeed.getId(), "HO");
                        onBookmarkChangedListener.onBookmarked(getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });

        // The premium overlay only shows a message; this listener has no try block and does not
        // touch handoutFeed.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });

    }

    /**
     * Labels are first reset to their defaults because a reused holder may still show the previous
     * row's text.
     */
    public void bindData(ItemFeed itemFeed, int itemPosition) {
        try {
            feedStudyMaterialLayout.setVisibility(View.VISIBLE);
            // A parse failure lands in the catch, which hides the whole card instead of showing
            // stale content.
            handoutFeed = new ObjectMapper().readValue(itemFeed.getFeedItemString(), HandoutFeed.class);
            txtStudyMaterialHeader.setText(handoutFeed.getTitle());
            txtStudyMaterialHeader.setTypeface(txtStudyMaterialHeader.getTypeface(), Typeface.BOLD);
            txtStudyMaterialDate.setText(handoutFeed.getDate());
            txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmark));
            txtShareStudyMaterial.setText(languageContext.getResources().getString(R.string.mcq_share));
            txtDownloadStudyMaterial.setText(languageContext.getResources().getString(R.string.save));
            txtStudyMaterialTag.setText(handoutFeed.getSubjectName());

            // getIsBookmarked returns a Boolean, so null is treated as not bookmarked.
            if (handoutFeed.getIsBookmarked() != null && handoutFeed.getIsBookmarked()) {
                txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmarked));
                imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmark));
                imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
            }

            // Boxed value from preferences; it is unboxed in the if tests below.
            Boolean isNightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

            // An ongoing save takes precedence over an existing file, so a row being saved shows
            // the saving label even if a file of that name is already present. containsValue scans
            // every value in the map.
            if (DateItemsActivity.MATERIALS_BEING_DOWNLOADED.containsValue(itemPosition)) {
                imgStudyMaterialDownload.setVisibility(View.GONE);
                if (isNightMode) {
                    imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
                } else {
                    imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
                }
                imgStudyMaterialDownloading.setVisibility(View.VISIBLE);
                txtDownloadStudyMaterial.setText(languageContext.getResources().getString(R.string.saving));
            } else if (((BaseActivity) context).fileExists(handoutFeed.getFileList().get(0).getFilename())) {
                imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                if (isNightMode) {
                    imgStudyMaterialDownload.setImageResource(R.drawable.download_complete_night);
                } else {
                    imgStudyMaterialDownload.setImageResource(R.drawable.downloaded);
                }
                imgStudyMaterialDownloading.setVisibility(View.GONE);
                txtDownloadStudyMaterial.setText(languageContext.getResources().getString(R.string.saved));
            } else {
                imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                imgStudyMaterialDownload.setImageResource(R.drawable.download_gray);
                imgStudyMaterialDownloading.setVisibility(View.GONE);
                txtDownloadStudyMaterial.setText(languageContext.getResources().getString(R.string.save));
            }

            // A row counts as private only when the flag is explicitly false; null counts as
            // public. For example, a null flag gives isPrivate false and the overlay stays hidden.
            boolean isPrivate = handoutFeed.getIsSharedPublicly() != null && !handoutFeed.getIsSharedPublicly();
            boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

            // The premium overlay covers the card only when both conditions hold; in every other
            // case it is hidden so reused holders do not keep it.
            if (isPrivate && isInternalStudent) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the raw feed string so the unparseable entry can be identified.
            Log.e(TAG, "Error while populating Handout - " + itemFeed.getFeedItemString());
            feedStudyMaterialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a yes/no dialog naming the file; a confirmed save passes the URL, name and row
     * position to the activity.
     */
    public void showDownloadConfirmationAlert(final int position, final String fileName, final String filePath) {
        // The host context must be a DateItemsActivity here, or the cast throws.
        AlertDialog.Builder alert = new AlertDialog.Builder(((DateItemsActivity) context));
        alert.setMessage(languageContext.getResources().getString(R.string.download_bookmark_dialog) + fileName + "?");
        // The yes label is placed on the negative button and the no label on the positive one, so
        // the negative button is the one that starts the save.
        alert.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int id) {
                // Permission is checked again at confirm time; if it is still missing, only the
                // request is shown and the user must tap save again after granting it.
                if (!((BaseActivity) context).isPermissionGranted()) {
                    ((BaseActivity) context).askPermission();
                } else {
                    dateItemsActivity.downloadFile(filePath, fileName, position);
                }
            }
        });
        alert.setPositiveButton(languageContext.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int id) {
                di.dismiss();
            }
        });
        // Back or an outside tap closes the dialog without starting a save, the same as the no
        // button.
        alert.setCancelable(true);
        alert.show();
    }
}
