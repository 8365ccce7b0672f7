/*
 * Shows announcements in a RecyclerView, where each row has a title, a date, a heading in the
 * chosen language, an HTML body and a nested list of attached files run by
 * OldAnnouncementsFileAdapter. getItemViewType picks between an announcement row and a loading
 * row. The loading row takes the last position of the list only while isLoaderVisible is set by
 * addLoading and cleared by removeLoading. Rows come straight from the caller's list, so add
 * appends to that list and reports the insertion itself.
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
import com.tordero.iasprep.fragment.OldAnnouncementsFragment;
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

public class OldAnnouncementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view types are returned by getItemViewType and switched on in onCreateViewHolder to
     * pick which layout to inflate.
     */
    private static final int PROGRESS_BAR = 0;
    private static final int ANNOUNCEMENT = 1;

    /**
     * context serves preferences, colors, image loading and the file adapters, while
     * languageContext is used only to read the heading string from its own resources.
     */
    Context context;
    Context languageContext;
    OldAnnouncementsFragment oldAnnouncementsFragment;

    ArrayList<Announcement> announcements;
    /**
     * This flag is read by both getItemViewType and onBindViewHolder. addLoading and removeLoading
     * only flip it and call no notify method, so the caller must refresh the affected row itself.
     */
    public boolean isLoaderVisible = false;

    public OldAnnouncementsAdapter(Context context, ArrayList<Announcement> announcements, OldAnnouncementsFragment oldAnnouncementsFragment, Context languageContext) {
        this.context = context;
        this.announcements = announcements;
        this.oldAnnouncementsFragment = oldAnnouncementsFragment;
        this.languageContext = languageContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case PROGRESS_BAR:
                return new ProgressBarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false));
            case ANNOUNCEMENT:
                return new AnnouncementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_announcement, parent, false));
        }
        // Any view type other than the two constants gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof AnnouncementViewHolder) {
            Announcement announcement = announcements.get(position);
            AnnouncementViewHolder announcementViewHolder = (AnnouncementViewHolder) viewHolder;
            // The image and the bar are hidden on every bind because a reused holder may still
            // show them from an earlier row.
            announcementViewHolder.imgAnnouncement.setVisibility(View.GONE);
            announcementViewHolder.feedAnnouncementBarLayout.setVisibility(View.GONE);

            announcementViewHolder.txtAnnouncementHeader.setText(announcement.getTitle());
            announcementViewHolder.txtAnnouncementDate.setText(announcement.getDate());
            announcementViewHolder.announcementHead.setText(languageContext.getResources().getString(R.string.title_announcement));
            // The saved reading font size is applied in sp units before the HTML is set.
            announcementViewHolder.txtAnnouncement.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            String announcementDetails = announcement.getAnnouncementDetails();
            // List markup is rewritten as paragraphs with bullet characters
            String announcementDetailsWoTags = announcementDetails.replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br>");
            // For example, "<li>A</li>" becomes "<p>&emsp; &#9679; A</p><br>" before it is
            // rendered.
            announcementViewHolder.txtAnnouncement.setHtml(announcementDetailsWoTags, new PicassoImageGetterHtmlText(context, announcementViewHolder.txtAnnouncement));

            // The check runs on the original details, not the rewritten string. With a table,
            // selection is turned off and the table spans are configured. The HTML is then
            // rendered a second time so that this pass uses those spans.
            if (announcement.getAnnouncementDetails().contains("<table")) {
                announcementViewHolder.txtAnnouncement.setTextIsSelectable(false);
                announcementViewHolder.txtAnnouncement.setClickableTableSpan(new ClickableTableSpanImpl(oldAnnouncementsFragment.getActivity()));
                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                announcementViewHolder.txtAnnouncement.setDrawTableLinkSpan(drawTableLinkSpan);
                announcementViewHolder.txtAnnouncement.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                announcementViewHolder.txtAnnouncement.setHtml(announcementDetailsWoTags, new PicassoImageGetterHtmlText(context, announcementViewHolder.txtAnnouncement));
            } else {
                // Without a table, the text can be selected and uses the copy highlight color.
                announcementViewHolder.txtAnnouncement.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                announcementViewHolder.txtAnnouncement.setTextIsSelectable(true);
            }

            // Links become tappable only when the raw details contain an href attribute.
            if (announcement.getAnnouncementDetails().contains("href")) {
                announcementViewHolder.txtAnnouncement.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // The cast expects getFiles to return an ArrayList. A new file adapter is built on
            // each bind and given this row's position, which it uses to key downloads by
            // announcement.
            ArrayList<AnnouncementFile> files = (ArrayList<AnnouncementFile>) announcement.getFiles();
            OldAnnouncementsFileAdapter oldAnnouncementsFileAdapter = new OldAnnouncementsFileAdapter(context, files, oldAnnouncementsFragment, position);
            announcementViewHolder.rvFiles.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
            announcementViewHolder.rvFiles.setAdapter(oldAnnouncementsFileAdapter);

        } else {
            // The progress row is shown or hidden to match the flag at bind time.
            if (viewHolder instanceof ProgressBarHolder) {
                if (isLoaderVisible)
                    ((ProgressBarHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
                else
                    ((ProgressBarHolder) viewHolder).progressBar.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return announcements != null ? announcements.size() : 0;
    }

    public void add(Announcement announcement) {
        announcements.add(announcement);
        // The index reported is the new last slot. For example, a list of 3 grows to 4 and
        // position 3 is reported as inserted.
        notifyItemInserted(announcements.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The loading row is counted inside announcements.size(). With 5 items and the flag set,
        // position 4 is PROGRESS_BAR and positions 0 to 3 are ANNOUNCEMENT. With the flag clear,
        // all five are ANNOUNCEMENT.
        return (isLoaderVisible && position == announcements.size() - 1) ? PROGRESS_BAR : ANNOUNCEMENT;
    }

    public void addLoading() {
        isLoaderVisible = true;
    }

    public void removeLoading() {
        isLoaderVisible = false;
    }


    /**
     * The holder looks up the child views of layout_feed_announcement once per inflated row, so
     * binding does not repeat findViewById.
     */
    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout feedAnnouncementBarLayout;
        RelativeLayout imgAnnouncementLayout;
        ImageView imgAnnouncement;
        HeaderTextView txtAnnouncementHeader;
        CustomTextView txtAnnouncementDate;
        HtmlTextView txtAnnouncement;
        CustomTextView announcementHead;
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
     * This holder wraps the progress_bar layout and keeps the spinner whose visibility
     * onBindViewHolder toggles.
     */
    private class ProgressBarHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressBarHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
