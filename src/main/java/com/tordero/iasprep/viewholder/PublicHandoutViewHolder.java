/*
 * Binds one handout feed item to a RecyclerView row and handles the row's taps. bindData parses
 * the item's JSON into a HandoutFeed kept in a field, then sets the title, date, subject, bookmark
 * state, save state and premium overlay. The click listeners built in the constructor read that
 * field and the labels bindData wrote, so they always act on the most recently bound item. Opening
 * files, bookmarking, permissions and the premium message go through the hosting BaseActivity.
 * Downloads go to FeedFragment after a confirmation dialog, and bookmark changes are reported to
 * the OnBookmarkChangedListener with the adapter position.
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
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.FileList;
import com.tordero.iasprep.model.feed.HandoutFeed;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

public class PublicHandoutViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = PublicHandoutViewHolder.class.getSimpleName();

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
    RelativeLayout premiumLayout;

    /**
     * Null until bindData first runs, and replaced on each bind. A tap before binding throws
     * inside the listeners' try blocks and is only logged.
     */
    HandoutFeed handoutFeed;
    /**
     * Taken from the item view and cast to BaseActivity in every listener, so the row must be
     * inflated inside a BaseActivity.
     */
    Context context;
    FeedFragment feedFragment;
    OnBookmarkChangedListener onBookmarkChangedListener;
    CustomTextView txtShareStudyMaterial;
    /**
     * Supplies every user-visible label. The listeners compare the shown text against strings from
     * this same context, so both must use it or the comparisons never match.
     */
    Context languageContext;

    /**
     * Looks up each view once and attaches listeners for the holder's whole life. The listeners
     * read per-item data only from fields set later in bindData.
     */
    public PublicHandoutViewHolder(View itemView, FeedFragment feedFragment, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        super(itemView);
        context = itemView.getContext();
        this.feedFragment = feedFragment;
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.languageContext = languageContext;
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

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing permission is requested, but the click still continues below. A
                    // download started from the dialog checks the permission again.
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }

                    // The label doubles as the row's download state. If it reads "saved", the
                    // first file opens. If it reads "save", a download confirmation appears. If it
                    // reads "saving", nothing happens, because neither branch matches.
                    if (txtDownloadStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.saved))) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog(handoutFeed.getFileList().get(0).getFilename());
                    } else if (txtDownloadStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.save))) {
                        // Only the first entry of the file list is used. An empty list throws
                        // here, and the catch below logs it.
                        showDownloadConfirmationAlert(getAdapterPosition(), handoutFeed.getFileList().get(0).getFilename(), handoutFeed.getFileList().get(0).getFileUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error... - " + e.getMessage());
                }
            }
        };

        downloadMaterialLayout.setOnClickListener(onClickListener);

        // The info area shares the download listener, so tapping the item body also opens or
        // downloads the file.
        studyMaterialInfoLayout.setOnClickListener(onClickListener);

        shareStudyMaterialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // The share text uses the title, the first file's name and URL, and a store
                    // link from resources. It goes through a chooser so the user picks the target
                    // app.
                    String articleTitle = handoutFeed.getTitle();
                    String fileName = handoutFeed.getFileList().get(0).getFilename();
                    String articleUrl = handoutFeed.getFileList().get(0).getFileUrl();
                    String playstoreUrl = context.getResources().getString(R.string.playstore);

                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Study Material from Example Academy");
                    share.putExtra(Intent.EXTRA_TEXT, "Hey! Here's a link to an important Study Material I found on the Example Academy App - \n\n" +
                            articleTitle + "\n\n" + fileName + " - " + articleUrl + "\n\nFor more exclusive content, download the App!\n\n" + playstoreUrl);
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
                    // Toggles based on the current label. The order is: update the label and icon,
                    // update the model flag, persist through BaseActivity under type "HO", then
                    // notify the listener with this row's adapter position.
                    if (txtBookmarkStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                        txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmark));
                        imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
                        handoutFeed.setIsBookmarked(false);
                        ((BaseActivity) context).removeBookmark(handoutFeed.getId(), "HO");
                        onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                    } else {
                        txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmarked));
                        // The bookmarked icon depends on the display mode, whereas the
                        // unbookmarked icon is fixed.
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

        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });

    }

    public void bindData(ItemFeed itemFeed, int position) {
        try {
            // A new mapper is created on every bind to turn the item's JSON string into a
            // HandoutFeed. Malformed JSON throws and reaches the catch at the end.
            ObjectMapper objectMapper = new ObjectMapper();
            handoutFeed = objectMapper.readValue(itemFeed.getFeedItemString(), HandoutFeed.class);
            // Shown again because a recycled holder may have been hidden by an earlier failed
            // bind.
            feedStudyMaterialLayout.setVisibility(View.VISIBLE);

            txtStudyMaterialHeader.setText(handoutFeed.getTitle());
            // Passing the current typeface keeps its family and only adds bold.
            txtStudyMaterialHeader.setTypeface(txtStudyMaterialHeader.getTypeface(), Typeface.BOLD);
            txtStudyMaterialDate.setText(handoutFeed.getDate());
            // These defaults reset text left over from a previously bound item. The branches below
            // overwrite the bookmark and save labels.
            txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmark));
            txtShareStudyMaterial.setText(languageContext.getResources().getString(R.string.mcq_share));
            txtDownloadStudyMaterial.setText(languageContext.getResources().getString(R.string.save));

            String commaSeparatedSubjectString = handoutFeed.getSubjectName();
            txtStudyMaterialTag.setText(commaSeparatedSubjectString);

            // A null bookmark flag counts as not bookmarked.
            if(handoutFeed.getIsBookmarked() != null && handoutFeed.getIsBookmarked()) {
                txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmarked));
                imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmark));
                imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
            }

            Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

            // A row counts as downloading when any value in the map equals this position. In that
            // case the spinner icon and "saving" label are shown, whatever the file's state on
            // disk.
            if (FeedFragment.MATERIALS_BEING_DOWNLOADED.containsValue(position)) {
                imgStudyMaterialDownload.setVisibility(View.GONE);
                if (isNightModeEnabled) {
                    imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
                } else {
                    imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
                }
                imgStudyMaterialDownloading.setVisibility(View.VISIBLE);
                txtDownloadStudyMaterial.setText(languageContext.getResources().getString(R.string.saving));
            } else if (((BaseActivity) context).fileExists(handoutFeed.getFileList().get(0).getFilename())) {
                imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                if (isNightModeEnabled) {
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

            // A null public-sharing flag counts as public. For example, a false flag for an
            // internal student shows the premium overlay, while a null flag hides it.
            Boolean isNonPubliclyShared = handoutFeed.getIsSharedPublicly() != null && !handoutFeed.getIsSharedPublicly();
            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

            if (isNonPubliclyShared && isInternalStudent) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any failure hides the whole row, so it shows neither partial data nor data from a
            // previous item.
            e.printStackTrace();
            // The raw JSON is logged to show which item failed.
            Log.e(TAG, "Error while populating Study Material feed item - " + itemFeed.getFeedItemString());
            feedStudyMaterialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The position is stored with the download request so FeedFragment can track which row is
     * downloading. That tracking is what bindData checks through MATERIALS_BEING_DOWNLOADED.
     */
    public void showDownloadConfirmationAlert(final int position, final String fileName, final String filePath) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((BaseActivity) context);

        // The message is the resource prefix followed directly by the file name and a question
        // mark.
        alertDialogBuilder.setMessage(languageContext.getResources().getString(R.string.download_bookmark_dialog) + fileName + "?");

        // The "yes" label is placed on the negative button, and that button is the one that starts
        // the download.
        alertDialogBuilder.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // If permission is still missing, it is requested and no download starts. The user
                // must tap save again after granting it.
                if (!((BaseActivity) context).isPermissionGranted()) {
                    ((BaseActivity) context).askPermission();
                } else {
                    feedFragment.downloadFile(filePath, fileName, position);
                }
            }
        });

        alertDialogBuilder.setPositiveButton(languageContext.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Cancelling with back or an outside tap closes the dialog without downloading.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

}
