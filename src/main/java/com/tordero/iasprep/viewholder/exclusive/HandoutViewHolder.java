/*
 * Binds one handout entry of the exclusive feed into a list row and wires up the row's save,
 * share, bookmark and premium controls. bindData parses the item's JSON string into handoutFeed,
 * and every click handler reads that field, so a tap acts on whatever the last successful bind
 * parsed. The save label also stores the download state: bindData sets it to saving, saved or
 * save, and the download listener picks its action by comparing that text with the localized
 * strings. Downloads go to the fragment after a confirmation dialog, and bookmark changes go to
 * the activity and then to the listener.
 */
package com.tordero.iasprep.viewholder.exclusive;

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
import com.tordero.iasprep.fragment.ExclusiveFeedFragment;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.model.feed.FileList;
import com.tordero.iasprep.model.feed.HandoutFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

/**
 * View references are looked up once in the constructor and reused on every bind. The row's
 * Context must be a BaseActivity, because every handler casts it to one.
 */
public class HandoutViewHolder extends RecyclerView.ViewHolder {
    Context context;
    /**
     * Supplies the label strings. The same strings are used to set labels in bindData and to
     * compare labels in the click handlers, so both sides must use this context.
     */
    Context languageContext;
    ExclusiveFeedFragment feedFragment;
    OnBookmarkChangedListener onBookmarkChangedListener;
    CustomTextView txtStudyMaterialHeader, txtStudyMaterialDate, txtStudyMaterialTag, txtBookmarkStudyMaterial,
            txtDownloadStudyMaterial, txtShareStudyMaterial, txtStudyMaterialDetail;
    LinearLayout feedStudyMaterialLayout;
    RelativeLayout shareStudyMaterialLayout, studyMaterialBookmarkLayout, downloadMaterialLayout, studyMaterialInfoLayout,
    premiumLayout;
    ImageView imgBookmarkStudyMaterial, imgStudyMaterialDownload, imgStudyMaterialDownloading;
    private static final String TAG = HandoutViewHolder.class.getSimpleName();
    /**
     * Set only by bindData. It stays null until the first successful parse, and because readValue
     * throws before the assignment, a failed parse leaves the previous item's value in place.
     */
    HandoutFeed handoutFeed;

    /**
     * Listeners are attached once here, not in bindData. They read handoutFeed when clicked, so
     * they always act on the item currently bound.
     */
    public HandoutViewHolder(View rowView, ExclusiveFeedFragment feedFragment, OnBookmarkChangedListener onBookmarkChangedListener, Context languageContext) {
        super(rowView);
        this.context = rowView.getContext();
        this.feedFragment = feedFragment;
        this.onBookmarkChangedListener = onBookmarkChangedListener;
        this.languageContext = languageContext;

        this.txtStudyMaterialHeader = (CustomTextView) rowView.findViewById(R.id.txtStudyMaterialHeader);
        this.feedStudyMaterialLayout = (LinearLayout) rowView.findViewById(R.id.feedStudyMaterialLayout);
        this.studyMaterialInfoLayout = (RelativeLayout) rowView.findViewById(R.id.studyMaterialInfoLayout);
        this.txtStudyMaterialDate = (CustomTextView) rowView.findViewById(R.id.txtStudyMaterialDate);
        this.txtStudyMaterialTag = (CustomTextView) rowView.findViewById(R.id.txtStudyMaterialTag);
        this.txtStudyMaterialDetail = (CustomTextView) rowView.findViewById(R.id.txtStudyMaterialDetail);
        this.shareStudyMaterialLayout = (RelativeLayout) rowView.findViewById(R.id.shareStudyMaterialLayout);
        this.studyMaterialBookmarkLayout = (RelativeLayout) rowView.findViewById(R.id.studyMaterialBookmarkLayout);
        this.txtBookmarkStudyMaterial = (CustomTextView) rowView.findViewById(R.id.txtBookmarkStudyMaterial);
        this.imgBookmarkStudyMaterial = (ImageView) rowView.findViewById(R.id.imgBookmarkStudyMaterial);
        this.downloadMaterialLayout = (RelativeLayout) rowView.findViewById(R.id.downloadMaterialLayout);
        this.imgStudyMaterialDownload = (ImageView) rowView.findViewById(R.id.imgStudyMaterialDownload);
        this.imgStudyMaterialDownloading = (ImageView) rowView.findViewById(R.id.imgStudyMaterialDownloading);
        this.txtDownloadStudyMaterial = (CustomTextView) rowView.findViewById(R.id.txtDownloadStudyMaterial);
        this.premiumLayout = (RelativeLayout) rowView.findViewById(R.id.premiumLayout);
        this.txtShareStudyMaterial = (CustomTextView) rowView.findViewById(R.id.txtShareStudyMaterial);

        // Shared by the download button and the info area, so tapping either one does the same
        // thing. With the saved label the stored file is opened, with the save label a download
        // confirmation is shown, and with the saving label nothing happens.
        View.OnClickListener downloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Asking for permission does not stop this handler, so the label checks below
                    // still run during the same tap.
                    if (!((BaseActivity) context).isPermissionGranted())
                        ((BaseActivity) context).askPermission();
                    // Only the first entry of the file list is used. An empty or null list throws
                    // here, and the catch below logs it.
                    if (txtDownloadStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.saved))) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog(handoutFeed.getFileList().get(0).getFilename());
                    } else if (txtDownloadStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.save))) {
                        // The current adapter position is passed so the fragment can link the
                        // download to this row. bindData later finds that row again through
                        // MATERIALS_BEING_DOWNLOADED.
                        showDownloadConfirmationAlert(getAdapterPosition(), handoutFeed.getFileList().get(0).getFilename(),
                                handoutFeed.getFileList().get(0).getFileUrl());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error... - "+e.getMessage());
                }
            }
        };

        downloadMaterialLayout.setOnClickListener(downloadClickListener);
        studyMaterialInfoLayout.setOnClickListener(downloadClickListener);

        // Builds a plain-text message from the handout title, the first file's name and URL, and
        // the playstore string. It then opens the system chooser so the user can pick an app.
        shareStudyMaterialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    String shareTitleText = handoutFeed.getTitle();
                    String shareFileName = handoutFeed.getFileList().get(0).getFilename();
                    String shareLinkText = handoutFeed.getFileList().get(0).getFileUrl();
                    // This string comes from context, not languageContext, so it follows the
                    // activity's resources rather than the language context.
                    String shareBodyText = context.getResources().getString(R.string.playstore);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Study Material from Northbridge Academy");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey! Here's a link to an important Study Material I found on the Northbridge Academy App - " +
                            "\n\n" + shareTitleText + "\n\n" + shareFileName + " - " + shareLinkText + "\n\nFor more exclusive content, download the App!" +
                            "\n\n" + shareBodyText);
                    context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error... - "+e.getMessage());
                }
            }
        });

        // The toggle decides from the current label text, not from the model flag. The label,
        // icon, model flag and activity bookmark store are all updated together, so the next tap
        // reverses them.
        studyMaterialBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (txtBookmarkStudyMaterial.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                        txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmark));
                        imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
                        // Only the in-memory object changes here. bindData rebuilds handoutFeed
                        // from the item's JSON string, so after a rebind the row shows whatever
                        // that string holds.
                        handoutFeed.setIsBookmarked(false);
                        ((BaseActivity) context).removeBookmark(handoutFeed.getId(), "HO");
                        // Called after the activity update, with the adapter position, so the
                        // listener sees the new bookmark state.
                        onBookmarkChangedListener.onUnBookmarked(getAdapterPosition());
                    } else {
                        txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmarked));
                        imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        handoutFeed.setIsBookmarked(true);
                        ((BaseActivity) context).addBookmark(handoutFeed.getId(), "HO");
                        onBookmarkChangedListener.onBookmarked(getAdapterPosition());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });

        // The premium overlay covers locked items. A tap on it only shows the activity's premium
        // message.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)context).showPremiumMessage();
            }
        });
    }

    /**
     * The holder is reused for other rows, so every changeable view is reset on each bind. Any
     * exception, including a failed parse or an empty file list, hides the whole row through the
     * catch at the end.
     */
    public void bindData(ExclusiveItemFeed exclusiveItemFeed, int position){
        try{
            ObjectMapper om = new ObjectMapper();
            handoutFeed = om.readValue(exclusiveItemFeed.getFeedItemString(), HandoutFeed.class);
            feedStudyMaterialLayout.setVisibility(View.VISIBLE);

            txtStudyMaterialHeader.setText(handoutFeed.getTitle());
            txtStudyMaterialHeader.setTypeface(txtStudyMaterialHeader.getTypeface(), Typeface.BOLD);
            txtStudyMaterialDate.setText(handoutFeed.getDate());

            // Default labels are set first. The branches below overwrite the bookmark and save
            // labels based on the item's state.
            txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmark));
            txtShareStudyMaterial.setText(languageContext.getResources().getString(R.string.mcq_share));
            txtDownloadStudyMaterial.setText(languageContext.getResources().getString(R.string.save));

            String subjectName =  handoutFeed.getSubjectName();
            txtStudyMaterialTag.setText(subjectName);

            // getIsBookmarked returns a Boolean that may be null, and null is treated as not
            // bookmarked.
            if(handoutFeed.getIsBookmarked() != null && handoutFeed.getIsBookmarked()) {
                txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmarked));
                imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            }
            else {
                txtBookmarkStudyMaterial.setText(languageContext.getResources().getString(R.string.bookmark));
                imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
            }

            // Night mode only chooses between the light and dark versions of the download icons
            // below.
            Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

            // MATERIALS_BEING_DOWNLOADED is searched by value for this position, so a download in
            // progress shows the saving state even after the row is recycled and rebound. This
            // check comes before the file check, so an active download takes priority over an
            // existing file.
            if(ExclusiveFeedFragment.MATERIALS_BEING_DOWNLOADED.containsValue(position)){
                imgStudyMaterialDownload.setVisibility(View.GONE);
                if(isNightModeEnabled)
                    imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
                else
                    imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
                imgStudyMaterialDownloading.setVisibility(View.VISIBLE);
                txtDownloadStudyMaterial.setText(languageContext.getResources().getString(R.string.saving));
            }else if(((BaseActivity)context).fileExists(handoutFeed.getFileList().get(0).getFilename())){
                imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                if(isNightModeEnabled)
                    imgStudyMaterialDownload.setImageResource(R.drawable.download_complete_night);
                else
                    imgStudyMaterialDownload.setImageResource(R.drawable.downloaded);
                imgStudyMaterialDownloading.setVisibility(View.GONE);
                txtDownloadStudyMaterial.setText(languageContext.getResources().getString(R.string.saved));
            }else{
                imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                imgStudyMaterialDownload.setImageResource(R.drawable.download_gray);
                imgStudyMaterialDownloading.setVisibility(View.GONE);
                txtDownloadStudyMaterial.setText(languageContext.getResources().getString(R.string.save));
            }

            // The item is marked premium only when getIsSharedPublicly returns an explicit false;
            // null or true leaves it free. For example, false for an internal student shows the
            // overlay, while false for any other user, or null for anyone, hides it.
            Boolean isPremium = false;

            if(handoutFeed.getIsSharedPublicly() != null && !handoutFeed.getIsSharedPublicly()){
                isPremium = true;
            }

            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

            if(isPremium && isInternalStudent){
                premiumLayout.setVisibility(View.VISIBLE);
            }else{
                premiumLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while populating Study Material feed item - "+exclusiveItemFeed.getFeedItemString());
            feedStudyMaterialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the user to confirm before downloading. Only the Yes action reaches the fragment's
     * downloadFile, using the position, name and URL captured when the dialog was opened.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, final String fileName, final String filePath){
        AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity) context);
        // The message is the dialog string followed directly by the file name and a question mark,
        // for example the prompt text then "notes.pdf?".
        builder.setMessage(languageContext.getResources().getString(R.string.download_bookmark_dialog)+fileName+"?");
        // The article_dialog_yes label is placed on the negative button, and that button is the
        // one that starts the download.
        builder.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If permission is missing, it is requested and no download starts in this tap.
                // The user has to tap save again after granting it.
                if(!((BaseActivity) context).isPermissionGranted())
                    ((BaseActivity) context).askPermission();
                else {
                    feedFragment.downloadFile(filePath, fileName, adapterPosition);
                }
            }
        });
        // The article_dialog_no label is placed on the positive button, which only closes the
        // dialog.
        builder.setPositiveButton(languageContext.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Cancelable, so pressing back or tapping outside closes the dialog without downloading,
        // the same as the No button.
        builder.setCancelable(true);
        builder.show();
    }
}
