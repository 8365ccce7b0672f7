/*
 * Shows the user's bookmarked handouts as cards with title, date, subject, optional HTML details,
 * a save-state label and a premium badge. Binding picks the save state from the shared
 * MATERIALS_BEING_DOWNLOADED map, whose Integer values are row positions, and from the host
 * activity's file check. The click listener later reads that label text back to choose between
 * opening the file and offering a download. Removing a bookmark goes through a dialog that edits
 * the list, shifts the map's positions, updates the activity's count and asks the fragment to load
 * more rows or show the empty message. The context is cast to BaseActivity and, for dialogs, to
 * BookmarksActivity, so it must be one.
 */
package com.tordero.iasprep.adapter.bookmarks;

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
import com.tordero.iasprep.fragment.HandoutsBookmarksFragment;
import com.tordero.iasprep.model.feed.HandoutFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

import static com.tordero.iasprep.fragment.HandoutsBookmarksFragment.MATERIALS_BEING_DOWNLOADED;

public class BookmarkedHandoutsAdapter extends RecyclerView.Adapter<BookmarkedHandoutsAdapter.ViewHolder> {

    private static final String TAG = BookmarkedHandoutsAdapter.class.getSimpleName();
    /**
     * The constructor stores the caller's list object itself, so removals made here change that
     * same list.
     */
    ArrayList<HandoutFeed> handoutList;
    /**
     * Cast to BaseActivity for file, permission and bookmark calls; any other Context type throws
     * ClassCastException on bind or click.
     */
    private Context context;
    HandoutsBookmarksFragment handoutsBookmarksFragment;
    Context languageContext;

    public BookmarkedHandoutsAdapter(Context context, ArrayList<HandoutFeed> handoutList, HandoutsBookmarksFragment handoutsBookmarksFragment, Context languageContext) {
        this.context = context;
        this.handoutList = handoutList;
        this.handoutsBookmarksFragment = handoutsBookmarksFragment;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_study_material, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HandoutFeed feed = handoutList.get(position);
        holder.txtStudyMaterialHeader.setText(feed.getTitle());
        holder.txtStudyMaterialHeader.setTypeface(holder.txtStudyMaterialHeader.getTypeface(), Typeface.BOLD);
        holder.txtStudyMaterialDate.setText(feed.getDate());
        holder.txtStudyMaterialTag.setText(feed.getSubjectName());

        // A null or empty details string hides the view with GONE, so the card leaves no blank gap
        // for it.
        String details = "";

        if (feed.getDetails() != null && !feed.getDetails().equals("")) {
            details = feed.getDetails();
        }

        if (details.equals("")) {
            holder.txtStudyMaterialDetail.setVisibility(View.GONE);
        } else {
            // The details are HTML markup, so they are rendered through Html.fromHtml rather than
            // shown as raw text.
            holder.txtStudyMaterialDetail.setText(Html.fromHtml(feed.getDetails()));
            holder.txtStudyMaterialDetail.setVisibility(View.VISIBLE);
        }

        // Every row in this list is a bookmark, so the icon and label are always the bookmarked
        // ones.
        holder.imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        holder.txtBookmarkStudyMaterial.setText("BOOKMARKED");

        Boolean isDarkModeOn = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // An in-progress download takes precedence over an existing file. For example, if the map
        // holds a value of 2, row 2 shows the animated SAVING state even when its file is already
        // on disk. The three labels SAVING, SAVED and SAVE are also the state the click listener
        // reads, so their text must stay exactly in step with the checks there.
        if (MATERIALS_BEING_DOWNLOADED.containsValue(position)) {
            holder.imgStudyMaterialDownload.setVisibility(View.GONE);
            if (isDarkModeOn) {
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgStudyMaterialDownloading.setVisibility(View.VISIBLE);
            holder.txtDownloadStudyMaterial.setText("SAVING");
        } else if (((BaseActivity) context).fileExists(feed.getFileList().get(0).getFilename())) {
            holder.imgStudyMaterialDownload.setVisibility(View.VISIBLE);
            if (isDarkModeOn) {
                holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_complete_night);
            } else {
                holder.imgStudyMaterialDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
            holder.txtDownloadStudyMaterial.setText("SAVED");
        } else {
            holder.imgStudyMaterialDownload.setVisibility(View.VISIBLE);
            holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
            holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_gray);
            holder.txtDownloadStudyMaterial.setText("SAVE");
        }

        // A handout counts as premium only when isSharedPublicly is explicitly false; null is
        // treated like public.
        Boolean isPremiumFeed = false;
        if (feed.getIsSharedPublicly() != null) {
            if (!feed.getIsSharedPublicly()) {
                isPremiumFeed = true;
            }
        }

        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

        // The badge appears only for a premium handout when the stored preference marks the user
        // as an internal student.
        if (isPremiumFeed && isInternalStudent) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of failing.
        return (handoutList != null ? handoutList.size() : 0);
    }

    /**
     * Views are looked up once and the listeners are attached here. Each listener resolves its row
     * through getAdapterPosition at click time, so it stays correct when the holder is recycled
     * for another item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout studyMaterialLayout;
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
            studyMaterialLayout = view.findViewById(R.id.feedStudyMaterialLayout);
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

            View.OnClickListener openFileListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // NO_POSITION (-1) occurs while the row is being removed or laid out;
                    // returning avoids get(-1).
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    HandoutFeed handoutFeed = handoutList.get(getAdapterPosition());
                    // Permission is only requested here and the flow continues, so the open or
                    // download dialog still appears.
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }
                    // A SAVING label matches neither branch, so taps during a download do nothing.
                    if (txtDownloadStudyMaterial.getText().equals("SAVED")) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog(handoutFeed.getFileList().get(0).getFilename());
                    } else if (txtDownloadStudyMaterial.getText().equals("SAVE")) {
                        showDownloadConfirmationAlert(getAdapterPosition(), handoutFeed.getFileList().get(0).getFilename(), handoutFeed.getFileList().get(0).getFileUrl());
                    }
                }
            };

            studyMaterialLayout.setOnClickListener(openFileListener);
            downloadMaterialLayout.setOnClickListener(openFileListener);

            shareStudyMaterialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Unlike the open listener, there is no NO_POSITION check here; get(-1)
                        // would throw and be logged by the catch below.
                        HandoutFeed handoutFeed = handoutList.get(getAdapterPosition());
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        String feedTitle = handoutFeed.getTitle();
                        String fileName = handoutFeed.getFileList().get(0).getFilename();
                        String fileURL = handoutFeed.getFileList().get(0).getFileUrl();
                        // The share text carries the title, the first file's name and URL, and the
                        // store link taken from a string resource.
                        String playStoreURL = context.getResources().getString(R.string.playstore);
                        String shareBody = "";
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Study Material from Northwind Academy");

                        shareBody = "Hey! Here's a link to an important Study Material I found on the Northwind Academy App - \n\n" + feedTitle + "\n\n" + fileName + " - " + fileURL + "\n\nFor more exclusive content, download the App!\n\n" + playStoreURL;

                        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // The chooser lets the user pick the receiving app; any failure on the way
                        // is caught so a bad row cannot crash the screen.
                        context.startActivity(Intent.createChooser(intent, "Share via"));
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
                        // Any exception, including one from get(-1) on NO_POSITION, is logged and
                        // the tap is ignored.
                        HandoutFeed handoutFeed = handoutList.get(getAdapterPosition());
                        showRemoveBookmarkConfirmation(handoutFeed, getAdapterPosition());
                    } catch (Exception e) {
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
    }

    /**
     * Builds a dialog; all the removal work happens only when the user confirms.
     */
    private void showRemoveBookmarkConfirmation(HandoutFeed handoutFeed, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity) context);
        builder.setMessage("Are you sure you want to remove the Bookmarked Handout ?");

        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int id) {
                // The item is found again by identity at confirm time, because the list may have
                // changed while the dialog was open. An index of -1 means it is already gone, for
                // example after a second confirmation, and then nothing is done.
                int index = handoutList.indexOf(handoutFeed);
                if (index < 0) {
                    return;
                }
                ((BaseActivity) context).removeBookmark(handoutFeed.getId(), "HO");
                // This removes the item by its index in the list when the removal is confirmed.
                handoutList.remove(index);
                // The activity's total count is lowered alongside the local list, and the load
                // decision below reads it.
                BookmarksActivity.reduceHandoutsBookmarksByOne();

                // Download entries for the removed row's position are dropped so that no other row
                // keeps showing "SAVING" for it, and entries for later rows move up by one.
                Iterator<Map.Entry<Long, Integer>> iterator = MATERIALS_BEING_DOWNLOADED.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Integer> entry = iterator.next();
                    // Worked example: removing index 2 with entries {a→1, b→2, c→4} leaves {a→1,
                    // c→3}. The Integer value is unboxed for these comparisons.
                    if (entry.getValue() == index) {
                        iterator.remove();
                    } else if (entry.getValue() > index) {
                        entry.setValue(entry.getValue() - 1);
                    }
                }
                // A full refresh rebinds every row, so rows whose position shifted pick up their
                // new SAVING state.
                notifyDataSetChanged();
                // Refilling is only considered once three or fewer rows remain loaded. A total
                // count of 0 shows the empty message. An empty local list with a count above 0
                // triggers a delayed reload. Otherwise more rows are fetched when the count
                // exceeds what is loaded; for example, 2 loaded with the activity's count reading
                // 9 calls loadMore.
                if (handoutList.size() <= 3) {
                    if (BookmarksActivity.getHandoutsBookmarksCount() == 0) {
                        HandoutsBookmarksFragment.showNoBookmarksMessage();
                    } else {

                        if (handoutList.size() == 0) {
                            handoutsBookmarksFragment.loadAfterSomeTime();
                        } else if (BookmarksActivity.getHandoutsBookmarksCount() > handoutList.size()) {
                            handoutsBookmarksFragment.loadMore();
                        }
                    }
                }
            }

        });

        // Declining just closes the dialog and leaves the bookmark in place.
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Being cancelable means a tap outside or Back acts like No.
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * The position is passed on to the fragment's download, and the binding code looks for that
     * position in MATERIALS_BEING_DOWNLOADED to show the SAVING state.
     */
    public void showDownloadConfirmationAlert(int position, String fileName, String materialLink) {
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity) context);
        builder.setMessage("Are you sure you want to download " + fileName + "?");

        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int id) {
                // If permission is still missing, confirming only requests it and no download
                // starts; the user must tap the row again after granting it.
                if (!((BaseActivity) context).isPermissionGranted()) {
                    ((BaseActivity) context).askPermission();
                } else {
                    handoutsBookmarksFragment.downloadFile(materialLink, fileName, position);
                }
            }

        });

        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(true);
        builder.show();
    }

}
