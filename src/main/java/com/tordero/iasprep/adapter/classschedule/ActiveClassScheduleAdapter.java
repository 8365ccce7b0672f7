/*
 * Feeds a RecyclerView with announcement cards from a shared list, or with a spinner row while
 * more items load. getItemViewType picks the row kind from isLoaderVisible and the position, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then fills a card with its
 * title, date, HTML body and a nested ClassScheduleFileAdapter for the attachments. The list is
 * held by reference, so growth should go through add or be followed by a notify call. addLoading
 * and removeLoading only flip the flag that getItemViewType reads.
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
import com.tordero.iasprep.fragment.ActiveClassScheduleFragment;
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

public class ActiveClassScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for colours, preferences and image loading; strings shown to the user come from
     * languageContext instead.
     */
    Context context;
    /**
     * Held by reference, not copied; null makes getItemCount report zero rows.
     */
    ArrayList<Announcement> announcements;
    private static final int PROGRESS_BAR = 0;
    private static final int ANNOUNCEMENT = 1;
    /**
     * While true, the last list entry is drawn as the spinner rather than as an announcement.
     */
    public boolean isLoaderVisible = false;
    ActiveClassScheduleFragment activeAnnouncementsFragment;
    Context languageContext;

    public ActiveClassScheduleAdapter(Context context, ArrayList<Announcement> announcements, ActiveClassScheduleFragment activeAnnouncementsFragment, Context languageContext)
    {
        this.context = context;
        this.announcements = announcements;
        this.activeAnnouncementsFragment = activeAnnouncementsFragment;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the two view types returned by getItemViewType reach here; any other value gets
        // null.
        switch (viewType)
        {
            case PROGRESS_BAR:
                return new ProgressBarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false));
            case ANNOUNCEMENT:
                return new AnnouncementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_announcement, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The holder type, not the list entry, picks the branch, so a spinner holder never reads
        // announcements.get.
        if (viewHolder instanceof AnnouncementViewHolder)
        {
            Announcement announcement = announcements.get(position);
            AnnouncementViewHolder holder = (AnnouncementViewHolder) viewHolder;

            // The header label is read from languageContext, so it follows that context's language
            // rather than the one of context.
            holder.scheduleHead.setText(languageContext.getResources().getString(R.string.title_announcement));
            holder.imgSchedule.setVisibility(View.GONE);
            holder.feedScheduleBarLayout.setVisibility(View.GONE);
            holder.txtScheduleHeader.setText(announcement.getTitle());
            holder.txtScheduleDate.setText(announcement.getDate());
            // Font size comes from the saved reading preference on every bind, so a changed
            // setting shows once rows are rebound.
            holder.txtSchedule.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());

            // Flattens lists into paragraphs. Each item becomes an indented paragraph starting
            // with the &#9679; entity and followed by a line break. For example,
            // "<ul><li>A</li></ul>" becomes "<p><p>&emsp; &#9679; A</p><br></p>". Only bare
            // lowercase tags are matched, so a tag such as <li class=...> is left unchanged.
            String announcementString = announcement.getAnnouncementDetails()
                    .replace("<ul>", "<p>")
                    .replace("</ul>", "</p>")
                    .replace("<li>", "<p>&emsp; &#9679; ")
                    .replace("</li>", "</p><br>");

            // First render, which stands as is when the body has no table.
            holder.txtSchedule.setHtml(announcementString, new PicassoImageGetterHtmlText(context, holder.txtSchedule));

            // The table spans take effect when the HTML is parsed, so the body is set a second
            // time after they are attached. Text selection is turned off in this case, and tables
            // are reached through the orange link text.
            if (announcement.getAnnouncementDetails().contains("<table")) {
                holder.txtSchedule.setTextIsSelectable(false);
                holder.txtSchedule.setClickableTableSpan(new ClickableTableSpanImpl(activeAnnouncementsFragment.getActivity()));
                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                holder.txtSchedule.setDrawTableLinkSpan(drawTableLinkSpan);
                holder.txtSchedule.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                holder.txtSchedule.setHtml(announcementString, new PicassoImageGetterHtmlText(context, holder.txtSchedule));
            }
            else {
                // Bodies without a table stay selectable so the text can be copied, with the
                // textCopy colour marking the selection.
                holder.txtSchedule.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                holder.txtSchedule.setTextIsSelectable(true);
            }

            // Anchor spans react to taps only with a LinkMovementMethod set; bodies without "href"
            // keep the default.
            if(announcement.getAnnouncementDetails().contains("href")) {
                holder.txtSchedule.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // The nested adapter gets this row's position, which it joins with each file's index
            // to look up downloads in progress.
            ArrayList<AnnouncementFile> files = (ArrayList<AnnouncementFile>) announcement.getFiles();

            // A new file adapter and layout manager are made on each bind, so a recycled card
            // never shows a previous announcement's files.
            ClassScheduleFileAdapter classScheduleFileAdapter = new ClassScheduleFileAdapter(context, files, activeAnnouncementsFragment, position, languageContext);
            holder.rvFiles.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            holder.rvFiles.setAdapter(classScheduleFileAdapter);
        }
        else if (viewHolder instanceof ProgressBarHolder) {
            Log.d("TAG", "viewHolder instanceof ProgressBarHolder = true. isLoaderVisible = " + isLoaderVisible);
            // Visibility follows the flag at bind time; flipping the flag later changes nothing
            // until the row is bound again.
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
        // A null list reads as empty.
        return announcements != null ? announcements.size() : 0;
    }

    /**
     * Appends and announces only the new last index; with three items, the new one sits at index
     * 3.
     */
    public void add(Announcement announcement) {
        announcements.add(announcement);
        notifyItemInserted(announcements.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with isLoaderVisible true and five entries, position 4 is PROGRESS_BAR and 0 to
        // 3 are ANNOUNCEMENT. This runs only when getItemCount is positive, so size is never read
        // on a null list.
        return (isLoaderVisible && position == announcements.size() - 1) ?
                PROGRESS_BAR : ANNOUNCEMENT;
    }

    /**
     * Neither this nor removeLoading notifies the adapter; the caller must refresh the affected
     * row for the spinner to appear or vanish.
     */
    public void addLoading() {
        isLoaderVisible = true;
    }

    public void removeLoading() {
        isLoaderVisible = false;
    }

    /**
     * Holds only the spinner from the progress_bar layout.
     */
    private class ProgressBarHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressBarHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
    /**
     * Looks up the card's views once so each bind only sets their content. Field names differ from
     * the ids they hold, for example imgSchedule holds imgAnnouncement.
     */
    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout feedScheduleBarLayout;
        RelativeLayout imgScheduleLayout;
        ImageView imgSchedule;
        HeaderTextView txtScheduleHeader;
        CustomTextView txtScheduleDate;
        HtmlTextView txtSchedule;
        RecyclerView rvFiles;
        CustomTextView scheduleHead;

        public AnnouncementViewHolder(@NonNull View itemView) {
            super(itemView);
            feedScheduleBarLayout = itemView.findViewById(R.id.feedAnnouncementBarLayout);
            imgScheduleLayout = itemView.findViewById(R.id.imgAnnouncementLayout);
            imgSchedule = itemView.findViewById(R.id.imgAnnouncement);
            txtScheduleHeader = itemView.findViewById(R.id.txtAnnouncementHeader);
            txtScheduleDate = itemView.findViewById(R.id.txtAnnouncementDate);
            txtSchedule = itemView.findViewById(R.id.txtAnnouncement);
            rvFiles = itemView.findViewById(R.id.rvFiles);
            scheduleHead = itemView.findViewById(R.id.announcementHead);
        }
    }
}
