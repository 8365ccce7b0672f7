/*
 * Lists a user's bookmarked study materials in a RecyclerView and handles each row's actions:
 * opening or saving the attached file, sharing it as text, removing the bookmark and showing a
 * premium message. Binding reads the static download map in StudyMaterialBookmarksFragment, whose
 * values are row positions, to put each row in a saving, saved or save state. Tap handlers later
 * read the download label set during binding to decide what a tap does. The confirmation dialogs
 * pass work to the hosting activity and fragment. Removing a bookmark renumbers that map's
 * positions, refreshes the list and may ask the fragment for more rows.
 */
package com.tordero.iasprep.adapter.bookmarks;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.fragment.StudyMaterialBookmarksFragment;
import com.tordero.iasprep.model.feed.StudyMaterialFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * The context is cast to BaseActivity throughout, and to BookmarksActivity when dialogs are built,
 * with no check, so it must be an instance of both or the cast throws ClassCastException.
 */
public class BookmarkedStudyMaterialsAdapter extends RecyclerView.Adapter<BookmarkedStudyMaterialsAdapter.RecentStudyMaterialHolder>{
    private static final String TAG = BookmarkedStudyMaterialsAdapter.class.getSimpleName();
    private Context context;
    /**
     * Holds the caller's list itself, since the constructor assigns the reference, so removals
     * made here also show in the caller's list.
     */
    ArrayList<StudyMaterialFeed> studyMaterials;
    /**
     * Receives download requests and the load calls made after a bookmark is removed.
     */
    StudyMaterialBookmarksFragment studyMaterialBookmarksFragment;
    Context languageContext;
    public BookmarkedStudyMaterialsAdapter(Context context, ArrayList<StudyMaterialFeed> studyMaterials,StudyMaterialBookmarksFragment studyMaterialBookmarksFragment,Context languageContext) {
        this.context = context;
        this.studyMaterials = studyMaterials;
        this.studyMaterialBookmarksFragment = studyMaterialBookmarksFragment;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public BookmarkedStudyMaterialsAdapter.RecentStudyMaterialHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_study_material,parent,false);
        return new BookmarkedStudyMaterialsAdapter.RecentStudyMaterialHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkedStudyMaterialsAdapter.RecentStudyMaterialHolder holder, int position) {
        StudyMaterialFeed studyMaterial = studyMaterials.get(position);
        holder.txtStudyMaterialHeader.setText(studyMaterial.getTitle());
        // Bold is applied on top of the view's current typeface, so the font family stays the
        // same.
        holder.txtStudyMaterialHeader.setTypeface(holder.txtStudyMaterialHeader.getTypeface(),Typeface.BOLD);
        holder.txtStudyMaterialDate.setText(studyMaterial.getDate());
        holder.txtStudyMaterialTag.setText(studyMaterial.getSectionName());
        String materialDropDetails = "";
        // Null and empty details are both treated as absent, so the detail view is hidden in
        // either case instead of showing an empty line.
        if (studyMaterial.getDetails() != null && !studyMaterial.getDetails().equals("")) {
            materialDropDetails = studyMaterial.getDetails();
        }
        if (materialDropDetails.equals("")) {
            holder.txtStudyMaterialDetail.setVisibility(GONE);
        } else {
            // Details are parsed as HTML, so markup in the feed text is rendered rather than shown
            // as tags.
            holder.txtStudyMaterialDetail.setText(Html.fromHtml(studyMaterial.getDetails()));
            holder.txtStudyMaterialDetail.setVisibility(VISIBLE);
        }

        // Every label is set again on each bind because holders are recycled, and a reused row
        // could otherwise keep text from its previous item.
        holder.imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        holder.txtBookmarkStudyMaterial.setText(context.getResources().getString(R.string.bookmarked));
        holder.txtShareStudyMaterial.setText(context.getResources().getString(R.string.mcq_share));
        holder.txtDownloadStudyMaterial.setText(context.getResources().getString(R.string.save));


        // The download area ends up in one of three states. It shows saving when a download is
        // mapped to this position, saved when the first file already exists, and save otherwise.
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();
        // Matches on the map's values, which are positions, so the check is only correct while
        // those values are kept in step with row positions. The removal dialog does that.
        if (StudyMaterialBookmarksFragment.MATERIALS_BEING_DOWNLOADED.containsValue(position)){
            holder.imgStudyMaterialDownload.setVisibility(GONE);
            if (isNightModeEnabled){
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
            }else{
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
            }

            holder.imgStudyMaterialDownloading.setVisibility(VISIBLE);
            holder.txtDownloadStudyMaterial.setText(context.getResources().getString(R.string.saving));
        }else{
            // Only the first entry of the file list is checked, so each bookmarked material is
            // expected to carry at least one file; an empty list throws here.
            if (((BaseActivity)context).fileExists(studyMaterial.getFileList().get(0).getFilename())){
                holder.imgStudyMaterialDownload.setVisibility(VISIBLE);
                if (isNightModeEnabled){
                    holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_complete_night);
                }else{
                    holder.imgStudyMaterialDownload.setImageResource(R.drawable.downloaded);
                }
                holder.imgStudyMaterialDownloading.setVisibility(GONE);
                holder.txtDownloadStudyMaterial.setText(context.getResources().getString(R.string.saved));
            }else{
                holder.imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                holder.imgStudyMaterialDownloading.setVisibility(GONE);
                holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_gray);
                holder.txtDownloadStudyMaterial.setText("SAVE");
            }
        }



        // A null sharing flag counts as public. Only an explicit false marks the material as
        // premium.
        Boolean isPremiumUserMaterial = false;
        if (studyMaterial.getIsSharedPublicly() != null && !studyMaterial.getIsSharedPublicly()){
            isPremiumUserMaterial = true;
        }

        Boolean isInternalUser = SharedPreferenceManager.getInstance(context).isInternalStudent();
        // The premium overlay needs both conditions. With isSharedPublicly false and an internal
        // student the overlay shows; with the flag null or true it stays hidden whatever the user
        // type.
        if (isPremiumUserMaterial && isInternalUser){
            holder.premiumLayout.setVisibility(VISIBLE);
        }else{
            holder.premiumLayout.setVisibility(GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of throwing.
        return studyMaterials != null ? studyMaterials.size():0;
    }

    /**
     * Looks up each child view once, when the row is created, and wires the click handlers;
     * binding then only updates their content.
     */
    public class RecentStudyMaterialHolder extends RecyclerView.ViewHolder{
        LinearLayout studyMaterialLayout;
        CustomTextView txtStudyMaterialHeader,txtStudyMaterialDate,txtStudyMaterialTag,txtStudyMaterialDetail,txtDownloadStudyMaterial,txtBookmarkStudyMaterial,txtShareStudyMaterial;
        RelativeLayout shareStudyMaterialLayout,downloadMaterialLayout, studyMaterialBookmarkLayout, premiumLayout;
        ImageView imgStudyMaterialDownload,imgBookmarkStudyMaterial;
        GifImageView imgStudyMaterialDownloading;

        public RecentStudyMaterialHolder(@NonNull View itemView) {
            super(itemView);
            studyMaterialLayout = itemView.findViewById(R.id.feedStudyMaterialLayout);
            txtStudyMaterialHeader = itemView.findViewById(R.id.txtStudyMaterialHeader);
            txtStudyMaterialDate = itemView.findViewById(R.id.txtStudyMaterialDate);
            txtStudyMaterialTag = itemView.findViewById(R.id.txtStudyMaterialTag);
            txtStudyMaterialDetail = itemView.findViewById(R.id.txtStudyMaterialDetail);
            downloadMaterialLayout = itemView.findViewById(R.id.downloadMaterialLayout);
            txtDownloadStudyMaterial = itemView.findViewById(R.id.txtDownloadStudyMaterial);
            shareStudyMaterialLayout = itemView.findViewById(R.id.shareStudyMaterialLayout);
            studyMaterialBookmarkLayout = itemView.findViewById(R.id.studyMaterialBookmarkLayout);
            imgBookmarkStudyMaterial = itemView.findViewById(R.id.imgBookmarkStudyMaterial);
            txtBookmarkStudyMaterial = itemView.findViewById(R.id.txtBookmarkStudyMaterial);
            imgStudyMaterialDownload = itemView.findViewById(R.id.imgStudyMaterialDownload);
            imgStudyMaterialDownloading = itemView.findViewById(R.id.imgStudyMaterialDownloading);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            txtShareStudyMaterial = itemView.findViewById(R.id.txtShareStudyMaterial);

            // The same handler serves both the whole row and the download area, so either tap
            // leads to the same open-or-save decision.
            View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while the row is being removed or before a
                    // pending layout places it, so such taps are ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION){
                        return;
                    }
                    StudyMaterialFeed studyMaterialFeed = studyMaterials.get(getAdapterPosition());

                    // A missing permission is requested, but the tap still goes on to the label
                    // checks below.
                    if (!((BaseActivity)context).isPermissionGranted()){
                        ((BaseActivity)context).askPermission();
                    }
                    // The label text from binding acts as the row's state. A row showing the
                    // saving label matches neither branch, so taps do nothing while its download
                    // runs.
                    if (txtDownloadStudyMaterial.getText().equals(context.getResources().getString(R.string.saved))){
                        ((BaseActivity)context).showOpenFileConfirmationDialog(studyMaterialFeed.getFileList().get(0).getFilename());
                    }else if (txtDownloadStudyMaterial.getText().equals(context.getResources().getString(R.string.save))){
                        // The position is read at tap time and passed on, so the dialog acts on
                        // the row as it was when tapped.
                        showDownloadConfirmationAlert(getAdapterPosition(),studyMaterialFeed.getFileList().get(0).getFilename(),studyMaterialFeed.getFileList().get(0).getFileUrl());
                    }
                }
            };

            studyMaterialLayout.setOnClickListener(itemClickListener);
            downloadMaterialLayout.setOnClickListener(itemClickListener);

            shareStudyMaterialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A stale position or an empty file list throws here and is caught below,
                        // so the share tap is simply ignored.
                        StudyMaterialFeed studyMaterialFeed = studyMaterials.get(getAdapterPosition());

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        String studyMaterialShareDescription = context.getResources().getString(R.string.bookmark_download_dialog_title);
                        String materialTitle = studyMaterialFeed.getTitle();
                        String materialFileName = studyMaterialFeed.getFileList().get(0).getFilename();
                        String materialFileUrl = studyMaterialFeed.getFileList().get(0).getFileUrl();
                        String moreDownloadableContentsFromApp = context.getResources().getString(R.string.more_download_content);
                        String playStoreUrl = context.getResources().getString(R.string.playstore);
                        String subjectFromAppForDownloads = "Study Material from Example Academy";
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT,subjectFromAppForDownloads);
                        // Blocks are separated by blank lines in this order: description, title,
                        // then "filename - url", then the more-content line, then the store link.
                        // For a file "notes.pdf" the third block reads "notes.pdf - " followed by
                        // its URL.
                        shareIntent.putExtra(Intent.EXTRA_TEXT,studyMaterialShareDescription + "\n\n"+materialTitle+"\n\n"+materialFileName+" - "+materialFileUrl+"\n\n"+moreDownloadableContentsFromApp+"\n\n"+playStoreUrl);

                        // A chooser lets the user pick the app that receives the plain text each
                        // time.
                        context.startActivity(Intent.createChooser(shareIntent,"Share via"));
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
                        StudyMaterialFeed studyMaterialFeed = studyMaterials.get(getAdapterPosition());
                        // The material object is passed along with its position; the dialog looks
                        // the row up again by object when confirmed.
                        showRemoveBookmarkConfirmation(studyMaterialFeed, getAdapterPosition());
                    } catch (Exception e) {
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });

        }
    }

    /**
     * Asks for confirmation and then removes the bookmark in three places: on the activity, from
     * the local list and from the activity's bookmark count. It also keeps download positions
     * aligned and may trigger more loading.
     */
    private void showRemoveBookmarkConfirmation(final StudyMaterialFeed studyMaterialFeed, final int adapterPosition){
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity)context);

        String message = context.getResources().getString(R.string.remove_bookmark_material);
        builder.setMessage(message);
        // The yes label is set on the negative button, so that button confirms the removal.
        builder.setNegativeButton(context.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Finds the row by object instead of by the captured position, because rows may
                // have shifted since the tap. If the material was already removed, for example by
                // a second confirmation, the result is -1 and nothing happens.
                int index = studyMaterials.indexOf(studyMaterialFeed);
                if (index < 0) {
                    return;
                }
                ((BaseActivity)context).removeBookmark(studyMaterialFeed.getId(), "SM");
                studyMaterials.remove(index);
                BookmarksActivity.reduceStudyMaterialsBookmarksByOne();
                // Download entries tied to the removed row's position are dropped, so that
                // position no longer shows as downloading for whatever row moves into it, and
                // entries for later rows move up by one to follow their rows.
                if (StudyMaterialBookmarksFragment.MATERIALS_BEING_DOWNLOADED.containsValue(index)){
                    for (Long id : StudyMaterialBookmarksFragment.MATERIALS_BEING_DOWNLOADED.keySet()){
                        if (StudyMaterialBookmarksFragment.MATERIALS_BEING_DOWNLOADED.get(id).equals(index)){
                            StudyMaterialBookmarksFragment.MATERIALS_BEING_DOWNLOADED.remove(id);
                        }
                    }
                }
                // Values above the removed index shift down by one. With entries 7→2 and 9→5,
                // removing index 2 drops entry 7 in the loop above and turns 9→5 into 9→4.
                for (Map.Entry<Long, Integer> entry : StudyMaterialBookmarksFragment.MATERIALS_BEING_DOWNLOADED.entrySet()){
                    if (entry.getValue() > index){
                        entry.setValue(entry.getValue() - 1);
                    }
                }
                // The whole list is refreshed because every later row's position and the download
                // map changed, so rows bound earlier may now show the wrong state.
                notifyDataSetChanged();

                // Extra loading is considered only when three or fewer rows stay loaded. With a
                // total count of 9 and 3 rows loaded, the count is higher, so loadMore runs. A
                // count of 0 shows the empty message. Zero loaded rows with a count above 0 uses
                // the delayed load.
                if (studyMaterials.size() <= 3){
                    if (BookmarksActivity.getStudyMaterialsBookmarksCount() == 0){
                        StudyMaterialBookmarksFragment.showNoBookmarksMessage();
                    }else {
                        if (studyMaterials.size() == 0){
                            studyMaterialBookmarksFragment.loadAfterSomeTime();
                        }else {
                            if (BookmarksActivity.getStudyMaterialsBookmarksCount() > studyMaterials.size()){
                                studyMaterialBookmarksFragment.loadMore();
                            }
                        }
                    }
                }
            }
        });

        builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Confirms saving one file and hands the download to the fragment with the row position, file
     * name and URL captured at tap time.
     */
    public void showDownloadConfirmationAlert(final int position, final String fileName, final String fileUrl){
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity)context);

        String message = context.getResources().getString(R.string.download_bookmark_dialog)+" "+fileName+"?";
        builder.setMessage(message);
        // As in the removal dialog, the confirming yes label sits on the negative button.
        builder.setNegativeButton(context.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The download starts only if permission is already granted. Otherwise the
                // permission is requested and the user must tap save and confirm again afterwards.
                if (!((BaseActivity)context).isPermissionGranted()){
                    ((BaseActivity)context).askPermission();
                }else{
                    studyMaterialBookmarksFragment.downloadFile(fileUrl,fileName, position);
                }
            }
        });

        // The no button only closes the dialog; since the dialog is cancelable, back or an outside
        // tap does the same.
        builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setCancelable(true);
        builder.show();
    }
}
