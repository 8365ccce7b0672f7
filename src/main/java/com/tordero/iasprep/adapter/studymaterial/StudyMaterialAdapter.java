/*
 * Binds a list of study material items into cards that show the title, date, HTML details, a
 * section tag, the bookmark state, the download state and a premium overlay. The download state
 * comes first from whether `StudyMaterialsMonthActivity.MATERIALS_BEING_DOWNLOADED` holds the
 * value "date;position" for this card, and otherwise from whether the first file in the item's
 * file list exists, as checked by the hosting `BaseActivity`. The ViewHolder wires the card,
 * share, bookmark and premium clicks once, and several handlers choose their action by reading the
 * label text that `onBindViewHolder` last set. The save path goes through
 * `showDownloadConfirmationAlert` before asking the activity to download. The context is cast to
 * `BaseActivity` and, for the dialog, to `StudyMaterialsMonthActivity`, so it must be an instance
 * of those.
 */
package com.tordero.iasprep.adapter.studymaterial;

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
import com.tordero.iasprep.activity.studymaterials.StudyMaterialsMonthActivity;
import com.tordero.iasprep.model.feed.FileList;
import com.tordero.iasprep.model.feed.StudyMaterialFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class StudyMaterialAdapter extends RecyclerView.Adapter<StudyMaterialAdapter.ViewHolder> {

    private static final String TAG = StudyMaterialAdapter.class.getSimpleName();
    /**
     * Used for resources and preferences, and cast to the hosting activity types for permission,
     * file, bookmark and download calls.
     */
    Context context;
    /**
     * The caller's list is stored by reference, so bookmark clicks that flip an item's flag change
     * that list's items directly.
     */
    ArrayList<StudyMaterialFeed> studyMaterialList;
    LinearLayoutManager linearLayoutManager;
    /**
     * Identifies the date group this adapter renders; it is combined with a position into the
     * in-progress download key and passed on to `downloadFile`.
     */
    String date;
    Context languageContext;

    public StudyMaterialAdapter(Context context, ArrayList<StudyMaterialFeed> studyMaterialList, String date, Context languageContext) {
        this.context = context;
        this.studyMaterialList = studyMaterialList;
        this.date = date;
        this.languageContext = languageContext;
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so that layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_study_material, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // All text, icons and visibility are set on every bind, because a recycled holder still
        // carries the state of the item it showed before.
        StudyMaterialFeed studyMaterialFeed = studyMaterialList.get(position);
        holder.txtStudyMaterialHeader.setText(studyMaterialFeed.getTitle());
        holder.txtStudyMaterialDate.setText(studyMaterialFeed.getDate());
        // Details must be non-null, since `equals` is called on them; an empty string hides the
        // view so that no blank block takes space.
        if(!studyMaterialFeed.getDetails().equals("")) {

            // `fromHtml` renders the markup, and `LinkMovementMethod` makes any links in it
            // respond to taps.
            holder.txtStudyMaterialDetail.setText(Html.fromHtml(studyMaterialFeed.getDetails()));
            holder.txtStudyMaterialDetail.setMovementMethod(LinkMovementMethod.getInstance());
            holder.txtStudyMaterialDetail.setVisibility(View.VISIBLE);
        } else {
            holder.txtStudyMaterialDetail.setVisibility(View.GONE);
        }
        String tagValue = studyMaterialFeed.getSectionName();
        // Example: section "Polity" with subsection "Courts" gives "Polity(Courts)"; a null or
        // empty subsection leaves just the section name.
        if(studyMaterialFeed.getSubSectionName() != null && studyMaterialFeed.getSubSectionName().length() > 0)
            tagValue = tagValue + "(" + studyMaterialFeed.getSubSectionName() + ")";
        holder.txtStudyMaterialTag.setText(tagValue);

        holder.txtShareStudyMaterial.setText(context.getResources().getString(R.string.mcq_share));

        holder.txtBookmarkStudyMaterial.setText(context.getResources().getString(R.string.bookmark));

        // `Boolean.TRUE.equals` treats a null flag as not bookmarked, without unboxing it.
        if (Boolean.TRUE.equals(studyMaterialFeed.getIsBookmarked())) {
            holder.txtBookmarkStudyMaterial.setText(context.getResources().getString(R.string.bookmarked));
            holder.imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        } else {
            holder.imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
        }

        Boolean nightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // `containsValue` scans the map's values rather than its keys. For date D and position 3
        // the value sought is "D;3", and a match shows the animated icon and the "saving" label
        // instead of the static icon.
        if (StudyMaterialsMonthActivity.MATERIALS_BEING_DOWNLOADED.containsValue(date + ";" + position)) {
            holder.imgStudyMaterialDownload.setVisibility(View.GONE);

            if (nightModeEnabled) {
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgStudyMaterialDownloading.setImageResource(R.drawable.downloading);
            }

            holder.imgStudyMaterialDownloading.setVisibility(View.VISIBLE);
            holder.txtDownloadStudyMaterial.setText(context.getResources().getString(R.string.saving));
        } else {
            // Only the first file entry is checked, so the file list must be non-empty. A file
            // already on disk gets the completed icon and the "saved" label that the click handler
            // treats as open-file.
            if (((BaseActivity) context).fileExists(studyMaterialFeed.getFileList().get(0).getFilename())) {
                holder.imgStudyMaterialDownload.setVisibility(View.VISIBLE);

                if (nightModeEnabled) {
                    holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_complete_night);
                } else {
                    holder.imgStudyMaterialDownload.setImageResource(R.drawable.downloaded);
                }

                holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
                holder.txtDownloadStudyMaterial.setText(context.getResources().getString(R.string.saved));

            } else {
                // Neither downloading nor on disk, so the card shows the gray icon and the "save"
                // label, which the click handler turns into the download dialog.
                holder.imgStudyMaterialDownload.setImageResource(R.drawable.download_gray);
                holder.imgStudyMaterialDownload.setVisibility(View.VISIBLE);
                holder.imgStudyMaterialDownloading.setVisibility(View.GONE);
                holder.txtDownloadStudyMaterial.setText(context.getResources().getString(R.string.save));
            }
        }

        Boolean isPremiumMaterial = false, isInternalStudent = false;
        // Only an explicit false marks the item premium; a null flag counts as public.
        if(studyMaterialFeed.getIsSharedPublicly() != null && !studyMaterialFeed.getIsSharedPublicly()) {
            isPremiumMaterial = true;
        }
        isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        // The overlay is shown only when the item is premium and the stored preference reports an
        // internal student; in every other case it is hidden.
        if(isPremiumMaterial && isInternalStudent) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return studyMaterialList != null ? studyMaterialList.size() : 0;
    }

    /**
     * Holds one card's views and wires its listeners once at creation; each listener looks up its
     * item through `getAdapterPosition` at click time, so it follows whatever item the holder is
     * currently bound to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout feedStudyMaterialLayout;
        CustomTextView txtStudyMaterialHeader, txtStudyMaterialDate, txtStudyMaterialTag, txtStudyMaterialDetail, txtDownloadStudyMaterial, txtShareStudyMaterial, txtBookmarkStudyMaterial;
        RelativeLayout downloadMaterialLayout, shareStudyMaterialLayout, studyMaterialBookmarkLayout, premiumLayout;
        ImageView imgStudyMaterialDownload, imgBookmarkStudyMaterial;
        GifImageView imgStudyMaterialDownloading;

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
            txtShareStudyMaterial = view.findViewById(R.id.txtShareStudyMaterial);
            imgBookmarkStudyMaterial = view.findViewById(R.id.imgBookmarkStudyMaterial);
            txtBookmarkStudyMaterial = view.findViewById(R.id.txtBookmarkStudyMaterial);
            imgStudyMaterialDownload = view.findViewById(R.id.imgStudyMaterialDownload);
            imgStudyMaterialDownloading = view.findViewById(R.id.imgStudyMaterialDownloading);
            premiumLayout = view.findViewById(R.id.premiumLayout);

            // One listener serves both the whole card and the download area, so tapping either one
            // acts the same way.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // `NO_POSITION` means the holder has no current item, for example after
                    // removal, so there is nothing valid to index.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    StudyMaterialFeed studyMaterialFeed = studyMaterialList.get(getAdapterPosition());

                    // A missing permission is requested, yet the click still goes on to the label
                    // check; the download dialog checks permission again when confirmed.
                    if (!((BaseActivity) context).isPermissionGranted())
                        ((BaseActivity) context).askPermission();

                    // The action depends on the label: "saved" opens the first file, "save" asks
                    // whether to download it, and "saving" matches neither branch, so a tap during
                    // a download does nothing.
                    if (txtDownloadStudyMaterial.getText().equals(context.getResources().getString(R.string.saved))) {
                        ((BaseActivity) context).showOpenFileConfirmationDialog(studyMaterialFeed.getFileList().get(0).getFilename());
                    } else if (txtDownloadStudyMaterial.getText().equals(context.getResources().getString(R.string.save))) {
                        StudyMaterialAdapter.this.showDownloadConfirmationAlert(getAdapterPosition(), studyMaterialFeed.getFileList().get(0).getFilename(), studyMaterialFeed.getFileList().get(0).getFileUrl());
                    }
                }
            };
            feedStudyMaterialLayout.setOnClickListener(clickListener);
            downloadMaterialLayout.setOnClickListener(clickListener);

            // Shares the item as plain text through the system chooser, using the first file's
            // name and URL.
            shareStudyMaterialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Any exception, such as indexing with `NO_POSITION` or an empty file list, is
                    // logged, and the tap is ignored.
                    try {
                        StudyMaterialFeed studyMaterialFeed = studyMaterialList.get(getAdapterPosition());
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);

                        String dialogTitle = context.getResources().getString(R.string.share_material_dialog_title);
                        String topic = studyMaterialFeed.getTitle();

                        String fileName = studyMaterialFeed.getFileList().get(0).getFilename();
                        String materialLink = studyMaterialFeed.getFileList().get(0).getFileUrl();
                        String shareMaterialTextInfo = context.getResources().getString(R.string.share_material_dialog_text);
                        String shareMaterialPlayStoreInfo = context.getResources().getString(R.string.playstore);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Study Material" + " from Example Academy");
                        // Example text: title, blank line, topic, blank line, "name - url", blank
                        // line, info text, blank line, store text.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, dialogTitle + "\n\n" + topic + "\n\n" + fileName + " - " + materialLink + "\n\n" + shareMaterialTextInfo + "\n\n" + shareMaterialPlayStoreInfo + "");
                        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // Toggles the bookmark according to the current label. The views are updated at once,
            // the model flag is flipped so that later binds agree, and the activity is asked to
            // add or remove the bookmark with type "SM".
            studyMaterialBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        StudyMaterialFeed studyMaterialFeed = studyMaterialList.get(getAdapterPosition());

                        if (txtBookmarkStudyMaterial.getText().equals(context.getResources().getString(R.string.bookmarked))) {
                            txtBookmarkStudyMaterial.setText(context.getResources().getString(R.string.bookmark));
                            imgBookmarkStudyMaterial.setImageResource(R.drawable.bookmark);
                            // Without this, recycling the card would rebind it from the old flag
                            // and show the previous state again.
                            studyMaterialList.get(getAdapterPosition()).setIsBookmarked(false);
                            ((BaseActivity) context).removeBookmark(studyMaterialFeed.getId(),"SM");
                        } else {
                            txtBookmarkStudyMaterial.setText(context.getResources().getString(R.string.bookmarked));
                            imgBookmarkStudyMaterial.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            studyMaterialList.get(getAdapterPosition()).setIsBookmarked(true);
                            ((BaseActivity) context).addBookmark(studyMaterialFeed.getId(),"SM");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // The overlay's click only asks the activity to show its premium message.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showPremiumMessage();
                }
            });
        }
    }

    /**
     * Asks for confirmation before a download. `filePath` receives the file URL, and
     * `adapterPosition` together with the adapter's `date` identify the card whose label should
     * reflect the download.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, String fileName, final String filePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder((StudyMaterialsMonthActivity) context);
        // Example: a prefix string followed by " report.pdf?" for a file named report.pdf.
        builder.setMessage(context.getResources().getString(R.string.download_bookmark_dialog) + " " + fileName + "?");
        // The button labelled yes sits in the negative slot and the one labelled no in the
        // positive slot, so their on-screen placement follows those slots.
        builder.setNegativeButton(context.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Permission is checked again at confirm time, since it may have been denied when
                // the card was tapped; without it the download is not started and only a request
                // is made.
                if (((BaseActivity) context).isPermissionGranted()) {
                    ((StudyMaterialsMonthActivity) context).downloadFile(filePath, fileName, date, adapterPosition);
                } else {
                    ((BaseActivity) context).askPermission();
                }
            }
        });
        builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Back or an outside tap closes the dialog without downloading, just as the no-labelled
        // button does.
        builder.setCancelable(true);
        builder.show();
    }
}
