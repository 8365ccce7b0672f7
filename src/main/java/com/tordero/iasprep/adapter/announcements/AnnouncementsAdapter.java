/*
 * Shows a feed of announcements in a RecyclerView, with a localized heading, a title, a date, an
 * HTML body and a nested list of attached files on each row. getItemViewType chooses between an
 * announcement row and a progress row, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it in. The isLoaderVisible flag is shared state: addLoading and
 * removeLoading set it, and while it is true the final list entry is drawn as the progress row.
 * Each announcement row builds its own AnnouncementsFileAdapter and gives it the row's position,
 * so each file row can be matched to its parent announcement.
 */
package com.tordero.iasprep.adapter.announcements;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.fragment.ActiveAnnouncementsFragment;
import com.tordero.iasprep.model.announcements.Announcement;
import com.tordero.iasprep.model.announcements.AnnouncementFile;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class AnnouncementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * User-facing strings come from languageContext, while colors, the reading font size and image
     * loading use context.
     */
    Context context;
    ArrayList<Announcement> announcements;
    /**
     * Supplies the activity for table taps and is handed to each nested file adapter.
     */
    ActiveAnnouncementsFragment activeAnnouncementsFragment;
    Context languageContext;

    /**
     * Read by getItemViewType and by the progress row's bind, so changing it affects only rows
     * that are bound after the change.
     */
    public boolean isLoaderVisible = false;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int PROGRESS_BAR = 0;
    private static final int ANNOUNCEMENT = 1;

    public AnnouncementsAdapter(Context context, ArrayList<Announcement> announcements, ActiveAnnouncementsFragment activeAnnouncementsFragment, Context languageContext){
        this.context = context;
        this.announcements = announcements;
        this.activeAnnouncementsFragment = activeAnnouncementsFragment;
        this.languageContext  = languageContext;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 entries and the flag set, position 4 gets PROGRESS_BAR and positions 0 to 3 get
        // ANNOUNCEMENT. The last entry still counts in getItemCount, so it takes up a slot, but
        // its data is not shown while the flag is set.
        return (isLoaderVisible && position==announcements.size()-1) ? PROGRESS_BAR: ANNOUNCEMENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only returns the two constants handled below, so either case assigns a
        // holder.
        RecyclerView.ViewHolder viewHolder = null;
        switch(viewType){
            case PROGRESS_BAR:
                viewHolder = new ProgressBarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false));
                break;
            case ANNOUNCEMENT:
                viewHolder = new AnnouncementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_announcement, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof AnnouncementViewHolder) {
            // Null details or files are bound as empty. Any other exception in this bind is logged
            // and the recycled holder's content is cleared.
            try {
                final Announcement announcement = announcements.get(position);

                ((AnnouncementViewHolder)viewHolder).announcementHead.setText(languageContext.getResources().getString(R.string.title_announcement));
                ((AnnouncementViewHolder)viewHolder).imgAnnouncement.setVisibility(View.GONE);
                ((AnnouncementViewHolder)viewHolder).feedAnnouncementBarLayout.setVisibility(View.GONE);
                ((AnnouncementViewHolder)viewHolder).txtAnnouncementHeader.setText(announcement.getTitle());
                ((AnnouncementViewHolder)viewHolder).txtAnnouncementDate.setText(announcement.getDate());
                ((AnnouncementViewHolder)viewHolder).txtAnnouncement.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                // List markup becomes paragraphs, with each item starting with an em space and a
                // bullet. For example, "<ul><li>A</li></ul>" turns into "<p><p>&emsp; &#9679;
                // A</p><br></p>".
                String announcementDetails = announcement.getAnnouncementDetails() != null ? announcement.getAnnouncementDetails() : "";
                String firstTextReplacement = announcementDetails.replace("<ul>", "<p>");
                String secondTextReplacement = firstTextReplacement.replace("</ul>", "</p>");
                String thirdTextReplacement = secondTextReplacement.replace("<li>", "<p>&emsp; &#9679; ");
                String fourthTextReplacement = thirdTextReplacement.replace("</li>", "</p><br>");


                Log.d("View holder", "Second detail text " + secondTextReplacement);
                ((AnnouncementViewHolder) viewHolder).txtAnnouncement.setHtml(fourthTextReplacement, new PicassoImageGetterHtmlText(context, ((AnnouncementViewHolder) viewHolder).txtAnnouncement));
                // The check runs on the unmodified details, so a body containing a table gets a
                // tappable link span in place of the table and cannot be selected. Any other body
                // is selectable, with the textCopy highlight color.
                if (announcementDetails.contains("<table")) {
                    ((AnnouncementViewHolder) viewHolder).txtAnnouncement.setTextIsSelectable(false);
                    ((AnnouncementViewHolder) viewHolder).txtAnnouncement.setClickableTableSpan(new ClickableTableSpanImpl(activeAnnouncementsFragment.getActivity()));
                    // The table link text and color are set on the span before the font size and
                    // HTML are applied a second time, so the re-rendered body uses this span
                    // configuration.
                    DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                    drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                    drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                    ((AnnouncementViewHolder) viewHolder).txtAnnouncement.setDrawTableLinkSpan(drawTableLinkSpan);
                    ((AnnouncementViewHolder) viewHolder).txtAnnouncement.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                    ((AnnouncementViewHolder) viewHolder).txtAnnouncement.setHtml(fourthTextReplacement, new PicassoImageGetterHtmlText(context, ((AnnouncementViewHolder) viewHolder).txtAnnouncement));

                } else {
                    ((AnnouncementViewHolder) viewHolder).txtAnnouncement.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                    ((AnnouncementViewHolder)viewHolder).txtAnnouncement.setTextIsSelectable(true);
                }

                //Make links in the text view clickable
                if (announcementDetails.contains("href")) {
                    ((AnnouncementViewHolder)viewHolder).txtAnnouncement.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // An ArrayList from getFiles is used as is. Any other list is copied, and null
                // becomes an empty list.
                ArrayList<AnnouncementFile> announcementFiles = announcement.getFiles() == null ? new ArrayList<AnnouncementFile>()
                        : announcement.getFiles() instanceof ArrayList ? (ArrayList<AnnouncementFile>) announcement.getFiles() : new ArrayList<AnnouncementFile>(announcement.getFiles());

                // This row's position becomes the first half of the file adapter's
                // "announcement;file" key for downloads in progress.
                AnnouncementsFileAdapter announcementsFileAdapter = new AnnouncementsFileAdapter(context, announcementFiles, activeAnnouncementsFragment, position, languageContext);

                ((AnnouncementViewHolder)viewHolder).rvFiles.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                ((AnnouncementViewHolder)viewHolder).rvFiles.setAdapter(announcementsFileAdapter);
            }catch (Exception e){
                // Setting the adapter to null also drops the file list left by a previous bind of
                // this recycled holder.
                Log.e("TAG", "Error " + e.getMessage());
                ((AnnouncementViewHolder)viewHolder).txtAnnouncementHeader.setText("");
                ((AnnouncementViewHolder)viewHolder).txtAnnouncementDate.setText("");
                ((AnnouncementViewHolder)viewHolder).txtAnnouncement.setText("");
                ((AnnouncementViewHolder)viewHolder).rvFiles.setAdapter(null);
            }

        }else {
            if(viewHolder instanceof ProgressBarHolder) {
                Log.d("TAG", "viewHolder instanceof ProgressBarHolder = true. isLoaderVisible = "+ isLoaderVisible);
                // The spinner follows the flag at bind time, so a progress row bound after
                // removeLoading shows nothing.
                if(isLoaderVisible) {
                    ((ProgressBarHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
                }else {
                    ((ProgressBarHolder) viewHolder).progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return announcements != null ? announcements.size() : 0;
    }

    /**
     * Appends at the end and reports one insertion at the new last index. For example, going from
     * 3 to 4 items reports index 3. The list must not be null here.
     */
    public void add(Announcement announcement) {
        announcements.add(announcement);
        notifyItemInserted(announcements.size() - 1);
    }

    /**
     * Only sets the flag and makes no notify call, so existing rows change type only when the
     * RecyclerView binds them again.
     */
    public void addLoading() {
        isLoaderVisible = true;
    }

    public void removeLoading() {
        isLoaderVisible = false;
    }

    /**
     * Looks up the row's views once; every bind hides the image and bar layouts again.
     */
    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout feedAnnouncementBarLayout, imgAnnouncementLayout;
        ImageView imgAnnouncement;
        HeaderTextView txtAnnouncementHeader;
        CustomTextView txtAnnouncementDate, announcementHead;
        HtmlTextView txtAnnouncement;
        RecyclerView rvFiles;

        public AnnouncementViewHolder(@NonNull View itemView) {
            super(itemView);
            feedAnnouncementBarLayout = itemView.findViewById(R.id.feedAnnouncementBarLayout);
            imgAnnouncementLayout = itemView.findViewById(R.id.imgAnnouncementLayout);
            imgAnnouncement = itemView.findViewById(R.id.imgAnnouncement);
            txtAnnouncementHeader = itemView.findViewById(R.id.txtAnnouncementHeader);
            txtAnnouncementDate = itemView.findViewById(R.id.txtAnnouncementDate);
            txtAnnouncement = itemView.findViewById(R.id.txtAnnouncement);
            rvFiles = itemView.findViewById(R.id.rvFiles);
            announcementHead = itemView.findViewById(R.id.announcementHead);



        }
    }

    /**
     * Holds the spinner for the row that getItemViewType marks as PROGRESS_BAR.
     */
    private class ProgressBarHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        public ProgressBarHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
