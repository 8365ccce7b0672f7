/*
 * Binds a list of handouts into study-material cards showing the title, the date, optional HTML
 * details, a subject tag, bookmark state, download state and a locked overlay. The download state
 * has two sources: a shared map in HandoutsSubjectActivity whose values are "<date>;<position>"
 * strings, and whether the first attached file exists according to BaseActivity.fileExists. The
 * ViewHolder listeners read the labels written during binding ("SAVE", "SAVED", "BOOKMARK",
 * "BOOKMARKED") to decide what a click does. Downloads go through a confirmation dialog into
 * HandoutsSubjectActivity.downloadFile, and bookmark toggles update both the view and the
 * HandoutFeed model. The context is cast directly to BaseActivity, and to HandoutsSubjectActivity
 * for downloads, so it must be such an activity.
 */
package com.tordero.iasprep.adapter.handouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.handouts.HandoutsSubjectActivity;
import com.tordero.iasprep.model.feed.HandoutFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class HandoutAdapter extends RecyclerView.Adapter<HandoutAdapter.ViewHolder> {

    private static final String TAG = HandoutAdapter.class.getSimpleName();

    Context context;
    ArrayList<HandoutFeed> handoutList;
    LinearLayoutManager linearLayoutManager;
    /**
     * Date key of the group this adapter shows; it is combined with a row position to match
     * in-progress downloads and is passed on to downloadFile.
     */
    String date;

    /**
     * The list is kept by reference, so bookmark toggles write into the same HandoutFeed objects
     * the caller holds.
     */
    public HandoutAdapter(Context context,ArrayList<HandoutFeed> handoutList,String date){
        this.context = context;
        this.handoutList = handoutList;
        this.date = date;
        linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_study_material, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final HandoutFeed feed = handoutList.get(position);
        holder.txtStudyMaterialHeader.setText(feed.getTitle());
        holder.txtStudyMaterialDate.setText(feed.getDate());
        // getDetails() must be non-null because equals is called on it; an empty string hides the
        // detail view instead of showing blank space.
        if(!feed.getDetails().equals("")){
            holder.txtStudyMaterialDetail.setVisibility(View.VISIBLE);
            holder.txtStudyMaterialDetail.setText(Html.fromHtml(feed.getDetails()));
            // LinkMovementMethod makes links inside the parsed HTML tappable.
            holder.txtStudyMaterialDetail.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            holder.txtStudyMaterialDetail.setVisibility(View.GONE);
        }

        String subjectName = feed.getSubjectName();
        holder.txtStudyMaterialTag.setText(subjectName);

        // Boolean.TRUE.equals treats a null bookmark flag as not bookmarked.
        if(Boolean.TRUE.equals(feed.getIsBookmarked())){
            holder.txtBookmarkStudyMaterial.setText("BOOKMARKED");
            holder.imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        }else{
            holder.txtBookmarkStudyMaterial.setText("BOOKMARK");
            holder.imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
        }

        Boolean nightMode = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // Downloads in progress are keyed by "<date>;<position>"
        boolean isDownloading = HandoutsSubjectActivity.MATERIALS_BEING_DOWNLOADED.containsValue(date + ";" + position);
        // A row that is not downloading checks only the first entry of getFileList(), so each feed
        // needs at least one file.
        if(!isDownloading) {
            boolean isDownloaded = ((BaseActivity)context).fileExists(feed.getFileList().get(0).getFilename());
            if (isDownloaded) {
                holder.imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                if(nightMode){
                    holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_complete_night);
                }else{
                    holder.imgStudyMaterialDownload.setImageResource(R.drawable.downloaded);
                }
                holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
                // This label is also the row's state: the click listener opens the file when it
                // reads "SAVED" and offers a download when it reads "SAVE".
                holder.txtDownloadStudyMaterial.setText("SAVED");
            } else {
                holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_gray);
                holder.imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
                holder.txtDownloadStudyMaterial.setText("SAVE");
            }
        }else{
            // While a download is in progress the static icon is hidden and the animated GIF view
            // is shown, with the label set to "SAVING".
            holder.imgStudyMaterialDownload.setVisibility(View.GONE);
            if(nightMode){
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
            }else{
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgStudyMaterialDownloading.setVisibility(View.VISIBLE);
            holder.txtDownloadStudyMaterial.setText("SAVING");
        }

        // A handout counts as locked only when getIsSharedPublicly() is non-null and false; a null
        // value leaves it unlocked.
        Boolean isLocked = feed.getIsSharedPublicly()!=null && !feed.getIsSharedPublicly() ? true : false;
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        // Every branch in this method sets visibility explicitly because recycled holders still
        // carry the state of the row they showed before.
        if(isLocked && isInternalStudent) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than an exception.
        return handoutList!=null? handoutList.size():0;
    }

    /**
     * Views are looked up once per holder. The listeners resolve the current HandoutFeed through
     * getAdapterPosition() at click time, so they follow the row even after the holder is rebound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout feedStudyMaterialLayout;
        CustomTextView txtStudyMaterialHeader;
        CustomTextView txtStudyMaterialDate;
        CustomTextView txtStudyMaterialTag;
        CustomTextView txtStudyMaterialDetail;
        RelativeLayout downloadMaterialLayout;
        CustomTextView txtDownloadStudyMaterial;
        RelativeLayout shareStudyMaterialLayout;
        RelativeLayout studyMaterialBookmarkLayout;
        ImageView imgBookmarkStudyMaterial;
        CustomTextView txtBookmarkStudyMaterial;
        ImageView imgStudyMaterialDownload;
        GifImageView imgStudyMaterialDownloading;
        RelativeLayout premiumLayout;

        public ViewHolder(View view) {
            super(view);
            feedStudyMaterialLayout = view.findViewById(R.id.feedStudyMaterialLayout);
            txtStudyMaterialHeader = view.findViewById(R.id.txtStudyMaterialHeader);
            txtStudyMaterialDate = view.findViewById(R.id.txtStudyMaterialDate);
            txtStudyMaterialTag = view.findViewById(R.id.txtStudyMaterialTag);
            txtStudyMaterialDetail = view.findViewById(R.id.txtStudyMaterialDetail);
            downloadMaterialLayout = view.findViewById(R.id.downloadMaterialLayout);
            txtDownloadStudyMaterial = view.findViewById(R.id.txtDownloadStudyMaterial);
            shareStudyMaterialLayout = view.findViewById(R.id.shareStudyMaterialLayout);
            studyMaterialBookmarkLayout = view.findViewById(R.id.studyMaterialBookmarkLayout);
            imgBookmarkStudyMaterial = view.findViewById(R.id.imgBookmarkStudyMaterial);
            txtBookmarkStudyMaterial = view.findViewById(R.id.txtBookmarkStudyMaterial);
            imgStudyMaterialDownload = view.findViewById(R.id.imgStudyMaterialDownload);
            imgStudyMaterialDownloading = view.findViewById(R.id.imgStudyMaterialDownloading);
            premiumLayout = view.findViewById(R.id.premiumLayout);
            // A single listener serves both the whole card and the download area, so tapping
            // either one behaves the same way.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION occurs while the row is being removed or laid out, so the click
                    // is ignored instead of indexing the list with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    HandoutFeed feed = handoutList.get(getAdapterPosition());
                    // A missing permission is requested, but the click still continues; the
                    // dialog's confirm handler checks the permission again before it downloads.
                    if(!((BaseActivity)context).isPermissionGranted()){
                        ((BaseActivity)context).askPermission();
                    }
                    // The branch is chosen by the label text, so a row showing "SAVING" matches
                    // neither case and a tap during a download does nothing.
                    if(txtDownloadStudyMaterial.getText().equals("SAVED")) {
                        ((BaseActivity)context).showOpenFileConfirmationDialog(feed.getFileList().get(0).getFilename());
                    }
                    else if(txtDownloadStudyMaterial.getText().equals("SAVE")){
                        // The file URL is passed as the filePath argument of the dialog.
                        showDownloadConfirmationAlert(getAdapterPosition(), feed.getFileList().get(0).getFilename(),feed.getFileList().get(0).getFileUrl());
                    }
                }
            };
            feedStudyMaterialLayout.setOnClickListener(clickListener);
            downloadMaterialLayout.setOnClickListener(clickListener);

            shareStudyMaterialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The share text is built from the title, the first file's name and URL,
                        // and the store link from the R.string.playstore resource.
                        HandoutFeed feed = handoutList.get(getAdapterPosition());
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        String heading = feed.getTitle();
                        String filename = feed.getFileList().get(0).getFilename();
                        // The shared text reads "filename - URL".
                        String fileUrl = feed.getFileList().get(0).getFileUrl();
                        String playStoreUrl = context.getResources().getString(R.string.playstore);
                        String shareText = "Hey! Here's a link to an important Study Material I found on the Northwind Academy App - \n\n"+heading+"\n\n"+filename+" - "+fileUrl+"\n\nFor more exclusive content, download the App!\n\n"+playStoreUrl;
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Study Material from Northwind Academy");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        // A chooser lets the user pick the target app; any failure here, such as
                        // an empty file list, is logged instead of crashing the list.
                        context.startActivity(Intent.createChooser(intent, "Share via"));
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,"Unexpected error...");
                    }
                }
            });

            studyMaterialBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        HandoutFeed feed = handoutList.get(getAdapterPosition());
                        // The toggle direction comes from the current label. Each branch updates
                        // the label, the icon, the model flag and then the activity's bookmark
                        // store with the "HO" type, so a later rebind shows the same state.
                        if(txtBookmarkStudyMaterial.getText().equals("BOOKMARKED")){
                            txtBookmarkStudyMaterial.setText("BOOKMARK");
                            imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
                            handoutList.get(getAdapterPosition()).setIsBookmarked(false);
                            ((BaseActivity)context).removeBookmark(feed.getId(),"HO");
                        }else {
                            txtBookmarkStudyMaterial.setText("BOOKMARKED");
                            imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            handoutList.get(getAdapterPosition()).setIsBookmarked(true);
                            ((BaseActivity)context).addBookmark(feed.getId(),"HO");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,"Unexpected error...");
                    }

                }
            });

            // The locked overlay sits over the card and sends taps to the activity's premium
            // message.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });

        }
    }

    /**
     * The dialog needs HandoutsSubjectActivity as its context. Its "Yes" label sits on the
     * negative button and starts the download, while "No" on the positive button only dismisses.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition,final String fileName,final String filePath) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(((HandoutsSubjectActivity)context));
        dialog.setMessage("Are you sure you want to download " + fileName + "?");
        dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Without permission this only asks for it and starts nothing, so the user has to
                // tap again after granting it.
                if(!((BaseActivity)context).isPermissionGranted()){
                    ((BaseActivity)context).askPermission();
                }else {
                    ((HandoutsSubjectActivity)context).downloadFile(filePath,fileName,date,adapterPosition);
                }
            }
        });
        dialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog can also be closed with back or an outside tap, which leaves the row
        // unchanged.
        dialog.setCancelable(true);
        dialog.show();
    }

}
