/*
 * Fills one study-material row in the feed and handles taps on its save/open, share, bookmark and
 * premium areas. bindData parses the item's JSON into studyMaterialFeed, and the click listeners
 * built in the constructor read that field, so a row must be bound before its taps can work. The
 * download label doubles as state: bindData sets it to the saving, saved or save text, and the
 * shared download listener branches on that text to open the file or offer to download it. Only
 * the first entry of the file list is used, for opening, downloading, sharing and the on-disk
 * check.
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
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.FileList;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.model.feed.StudyMaterialFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

/**
 * Views are looked up once in the constructor and reused every time the recycler rebinds this
 * holder to another item.
 */
public class StudyMaterialViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = StudyMaterialViewHolder.class.getSimpleName();
    /**
     * Holds the item that is currently bound and is replaced on each bindData call. It is null
     * before the first bind, so a tap before binding throws inside the listeners' try blocks and
     * is only logged.
     */
    StudyMaterialFeed studyMaterialFeed;
    RelativeLayout studyMaterialInfoLayout, shareStudyMaterialLayout, studyMaterialBookmarkLayout, downloadMaterialLayout, premiumLayout;
    CustomTextView txtStudyMaterialHeader, txtStudyMaterialDate, txtStudyMaterialTag, txtStudyMaterialDetail,
            txtBookmarkStudyMaterial, txtDownloadStudyMaterial, txtShareStudyMaterial;
    LinearLayout feedStudyMaterialLayout;
    ImageView imgStudyMaterialDownload, imgStudyMaterialDownloading, imgBookmarkStudyMaterial;
    Context context;
    FeedFragment feedFragment;
    OnBookmarkChangedListener onBookmarkChangedListener;
    /**
     * Supplies every displayed string. Labels are both set and compared through it, so the text
     * comparisons in the listeners match what bindData wrote. context is used instead for the
     * BaseActivity calls and drawables.
     */
    Context languageContext;

    public StudyMaterialViewHolder(View itemView, FeedFragment fr, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        super(itemView);
        // The item view's context is later cast to BaseActivity, and to HomeActivity in the
        // download dialog, so the row only works inside such an activity.
        this.context = itemView.getContext();
        this.feedFragment = fr;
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

        // Shared by the download area and the info area, so tapping either one has the same
        // effect.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Asking for permission does not wait for an answer and the code carries on.
                    // The download dialog checks the permission again before it starts.
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }
                    // The label is the state. When it reads the saving text during a download,
                    // neither branch matches and the tap does nothing.
                    if (txtDownloadStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.saved))) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog((studyMaterialFeed.getFileList().get(0)).getFilename());
                    } else if (txtDownloadStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.save))) {
                        // The adapter position reaches feedFragment.downloadFile. bindData later
                        // looks for that same position in MATERIALS_BEING_DOWNLOADED to show the
                        // downloading icon.
                        showDownloadConfirmationAlert(getAdapterPosition(), studyMaterialFeed.getFileList().get(0).getFilename(),
                                studyMaterialFeed.getFileList().get(0).getFileUrl());
                    }
                } catch (Exception e) {
                    // Problems such as an empty file list (IndexOutOfBoundsException) or a context
                    // that is not a BaseActivity end up here, and the tap is ignored.
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error... - " + e.getMessage());
                }
            }
        };

        downloadMaterialLayout.setOnClickListener(listener);
        studyMaterialInfoLayout.setOnClickListener(listener);

        // Shares plain text only. No file is attached; the file's URL goes inside the message.
        shareStudyMaterialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent Shareintent = new Intent(Intent.ACTION_SEND);
                    String subject = languageContext.getResources().getString(R.string.share_material_dialog_title);
                    String title = studyMaterialFeed.getTitle();
                    String filename = studyMaterialFeed.getFileList().get(0).getFilename();
                    String fileUrl = studyMaterialFeed.getFileList().get(0).getFileUrl();
                    String message = languageContext.getResources().getString(R.string.share_material_dialog_text);
                    // Taken from context rather than languageContext, so this line does not follow
                    // the language chosen through languageContext.
                    String playStore = context.getResources().getString(R.string.playstore);
                    Shareintent.setType("text/plain");
                    Shareintent.putExtra(Intent.EXTRA_SUBJECT, "Study Material from Example Academy");
                    // Parts are joined with blank lines between them. For example, title "Notes",
                    // file "a.pdf" and URL "u" give the localized heading, "Notes", "a.pdf - u",
                    // the localized message and the store string.
                    Shareintent.putExtra(Intent.EXTRA_TEXT, subject + "\n\n" + title + "\n\n" + filename + " - " + fileUrl + "\n\n" + message + "\n\n" + playStore);
                    context.startActivity(Intent.createChooser(Shareintent, "Share via"));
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
                    // Toggles on the label text. The order is: update the UI, set the model flag,
                    // persist through BaseActivity with type code "SM", then notify the listener
                    // with the adapter position.
                    if (txtBookmarkStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                        txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmark));
                        imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
                        // This changes only the parsed object. The JSON string that bindData
                        // parses again on the next bind is not touched here.
                        studyMaterialFeed.setIsBookmarked(false);
                        ((BaseActivity) context).removeBookmark(studyMaterialFeed.getId(), "SM");
                        onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                    } else {
                        txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmarked));
                        imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        studyMaterialFeed.setIsBookmarked(true);
                        ((BaseActivity) context).addBookmark(studyMaterialFeed.getId(), "SM");
                        onBookmarkChangedListener.onBookmarked(getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });

        // Only shows a message. Whether this area is visible is decided in bindData.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });
    }

    /**
     * Parses the item and sets every view in this row. position is the bind position that is
     * checked against in-progress downloads. If any step throws, the whole row is hidden instead
     * of being left half filled.
     */
    public void bindData(ItemFeed itemFeed, int position) {
        try {
            feedStudyMaterialLayout.setVisibility(View.VISIBLE);
            ObjectMapper mapper = new ObjectMapper();
            studyMaterialFeed = mapper.readValue(itemFeed.getFeedItemString(), StudyMaterialFeed.class);
            txtStudyMaterialHeader.setText(studyMaterialFeed.getTitle());
            txtStudyMaterialHeader.setTypeface(txtStudyMaterialHeader.getTypeface(), Typeface.BOLD);
            txtStudyMaterialDate.setText(studyMaterialFeed.getDate());
            String tag = studyMaterialFeed.getSectionName();
            // For example, section "Polity" with subsection "Courts" gives "Polity(Courts)". A
            // null or empty subsection leaves just "Polity".
            if (studyMaterialFeed.getSubSectionName() != null && studyMaterialFeed.getSubSectionName().length()>0) {
                tag += "(" + studyMaterialFeed.getSubSectionName() + ")";
            }
            txtStudyMaterialTag.setText(tag);

            txtShareStudyMaterial.setText(languageContext.getResources().getString(R.string.mcq_share));

            // A null flag counts as not bookmarked.
            if (studyMaterialFeed.getIsBookmarked() != null && studyMaterialFeed.getIsBookmarked() == true) {
                txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmarked));
                imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmark));
                imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
            }

            Boolean nightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

            // Matches on the map's values, which are positions. Any download registered at this
            // row's position shows the spinner icon and the saving label.
            if (FeedFragment.MATERIALS_BEING_DOWNLOADED.containsValue(position)) {
                imgStudyMaterialDownload.setVisibility(View.GONE);
                if (nightModeEnabled) {
                    imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
                } else {
                    imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
                }
                imgStudyMaterialDownloading.setVisibility(View.VISIBLE);
                txtDownloadStudyMaterial.setText(languageContext.getResources().getString(R.string.saving));
            } else {
                // A file with the first entry's filename counts as saved. Otherwise the row offers
                // to save it, and the shared download listener then takes the save branch.
                if (((BaseActivity) context).fileExists(studyMaterialFeed.getFileList().get(0).getFilename())) {
                    imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                    if (nightModeEnabled) {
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
            }
            // True only when isSharedPublicly is explicitly false. A null value counts as public.
            // So (false, internal student) shows the premium layout, while (null, internal
            // student) hides it.
            Boolean isSharedPUbliclyValue = studyMaterialFeed.getIsSharedPublicly() != null && studyMaterialFeed.getIsSharedPublicly() == false;
            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
            if (isSharedPUbliclyValue && isInternalStudent){
                premiumLayout.setVisibility(View.VISIBLE);
            }else {
                premiumLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while populating Study Material feed item - " + itemFeed.getFeedItemString());
            // Hides the row when parsing or binding fails, for example on bad JSON or an empty
            // file list.
            feedStudyMaterialLayout.setVisibility(View.GONE);
        }

    }

    /**
     * position is passed unchanged to downloadFile and becomes the key that bindData later matches
     * for the downloading state.
     */
    public void showDownloadConfirmationAlert(final int position, final String fileName, final String filePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder((HomeActivity) context);
        builder.setMessage(languageContext.getResources().getString(R.string.download_bookmark_dialog)
                + " " + fileName + "?");
        // The button labeled with the article_dialog_yes text starts the download, and only if
        // permission is already granted. Without permission it asks again, and the user has to tap
        // save once more.
        builder.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (((BaseActivity) context).isPermissionGranted()) {
                    feedFragment.downloadFile(filePath, fileName, position);
                } else {
                    ((BaseActivity) context).askPermission();
                }
            }
        });
        // The button labeled with the article_dialog_no text just closes the dialog.
        builder.setPositiveButton(languageContext.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back or an outside tap closes the dialog without downloading.
        builder.setCancelable(true);
        builder.show();
    }
}
