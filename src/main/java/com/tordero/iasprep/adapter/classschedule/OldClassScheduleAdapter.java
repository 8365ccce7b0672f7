/*
 * Feeds a RecyclerView with past announcement cards, or with a spinner row while more items load.
 * getItemViewType chooses the row kind from isLoaderVisible and the position, and
 * onCreateViewHolder inflates the layout for it. onBindViewHolder fills a card with title, date,
 * HTML body and a nested OldScheduleAnnouncementsFileAdapter built with the card's position.
 * addLoading and removeLoading only set the flag; the list is shared by reference and grows
 * through add.
 */
package com.tordero.iasprep.adapter.classschedule;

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
import com.tordero.iasprep.fragment.OldClassScheduleAnnouncements;
import com.tordero.iasprep.model.announcements.Announcement;
import com.tordero.iasprep.model.announcements.AnnouncementFile;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class OldClassScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies colours, preferences and image loading; user-facing strings go through
     * languageContext.
     */
    Context context;
    /**
     * Held by reference; when null, getItemCount reports no rows.
     */
    ArrayList<Announcement> announcements;
    private static final int PROGRESS_BAR = 0;
    private static final int ANNOUNCEMENT = 1;
    /**
     * While true, the list's last entry is shown as the spinner instead of a card.
     */
    public boolean isLoaderVisible = false;
    OldClassScheduleAnnouncements oldAnnouncementsFragment;
    Context languageContext;

    public OldClassScheduleAdapter(Context context, ArrayList<Announcement> schedule, OldClassScheduleAnnouncements oldAnnouncementsFragment, Context languageContext) {
        this.context = context;
        this.announcements = schedule;
        this.oldAnnouncementsFragment = oldAnnouncementsFragment;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the two constants from getItemViewType arrive here; anything else yields null.
        switch (viewType) {
            case PROGRESS_BAR:
                return new ProgressBarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false));
            case ANNOUNCEMENT:
                return new AnnouncementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_announcement, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The holder class picks the branch, so a spinner row never reads from the list.
        if (viewHolder instanceof AnnouncementViewHolder) {
            Announcement announcement = announcements.get(position);
            AnnouncementViewHolder holder = (AnnouncementViewHolder) viewHolder;

            // The image and bar sections of the shared card layout are hidden; the
            // announcementHead label is not set here, so it keeps whatever the layout holds.
            holder.imgAnnouncement.setVisibility(View.GONE);
            holder.feedAnnouncementBarLayout.setVisibility(View.GONE);
            holder.txtAnnouncementHeader.setText(announcement.getTitle());
            holder.txtAnnouncementDate.setText(announcement.getDate());
            // The reading font size is reapplied from the saved preference on every bind.
            holder.txtAnnouncement.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());

            // Turns lists into bulleted paragraphs. For example, "<li>A</li>" becomes "<p>&emsp;
            // &#9679; A</p><br>". The replacement is an exact, case-sensitive match on tags
            // without attributes.
            String announcementString = announcement.getAnnouncementDetails()
                    .replace("<ul>", "<p>")
                    .replace("</ul>", "</p>")
                    .replace("<li>", "<p>&emsp; &#9679; ")
                    .replace("</li>", "</p><br>");

            // This render stands when the body contains no table.
            holder.txtAnnouncement.setHtml(announcementString, new PicassoImageGetterHtmlText(context, holder.txtAnnouncement));

            // Table spans apply only while the HTML is parsed, so the body is set again after they
            // are attached. Selection is disabled in this case, and tables open through the orange
            // link text.
            if (announcement.getAnnouncementDetails().contains("<table")) {
                holder.txtAnnouncement.setTextIsSelectable(false);
                holder.txtAnnouncement.setClickableTableSpan(new ClickableTableSpanImpl(oldAnnouncementsFragment.getActivity()));
                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                holder.txtAnnouncement.setDrawTableLinkSpan(drawTableLinkSpan);
                holder.txtAnnouncement.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                holder.txtAnnouncement.setHtml(announcementString, new PicassoImageGetterHtmlText(context, holder.txtAnnouncement));
            }
            else {
                // Bodies without tables stay selectable for copying, with the textCopy colour as
                // highlight.
                holder.txtAnnouncement.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                holder.txtAnnouncement.setTextIsSelectable(true);
            }

            // Anchor spans respond to taps only once LinkMovementMethod is set.
            if (announcement.getAnnouncementDetails().contains("href")) {
                holder.txtAnnouncement.setMovementMethod(LinkMovementMethod.getInstance());
            }

            ArrayList<AnnouncementFile> files = (ArrayList<AnnouncementFile>) announcement.getFiles();

            // Built fresh on every bind with this row's position, so a recycled card never keeps
            // another announcement's files.
            OldScheduleAnnouncementsFileAdapter announcementsFileAdapter = new OldScheduleAnnouncementsFileAdapter(context, files, oldAnnouncementsFragment, position);
            holder.rvFiles.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            holder.rvFiles.setAdapter(announcementsFileAdapter);

        }
        else if (viewHolder instanceof ProgressBarHolder) {
            // Visibility reflects the flag at bind time; flipping it later changes nothing until
            // the row rebinds.
            if (isLoaderVisible) {
                ((ProgressBarHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
            }
            else {
                ((ProgressBarHolder) viewHolder).progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return announcements != null ? announcements.size() : 0;
    }

    /**
     * Appends and notifies only the new last index; with seven items, the added one is index 7.
     */
    public void add(Announcement announcement) {
        announcements.add(announcement);
        notifyItemInserted(announcements.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With the flag set and four entries, position 3 is the spinner and 0 to 2 are cards. This
        // is called only when the count is positive, so a null list is never read here.
        return (isLoaderVisible && position == announcements.size() - 1) ?
                PROGRESS_BAR : ANNOUNCEMENT;
    }

    /**
     * Neither this nor removeLoading sends a notification; the caller must refresh the row for the
     * change to show.
     */
    public void addLoading() {
        isLoaderVisible = true;
    }

    public void removeLoading() {
        isLoaderVisible = false;
    }

    private class ProgressBarHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressBarHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
    /**
     * Finds the card's views once per holder so binding only sets their content.
     */
    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout feedAnnouncementBarLayout;
        RelativeLayout imgAnnouncementLayout;
        ImageView imgAnnouncement;
        HeaderTextView txtAnnouncementHeader;
        CustomTextView txtAnnouncementDate;
        HtmlTextView txtAnnouncement;
        RecyclerView rvFiles;
        CustomTextView announcementHead;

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
}
