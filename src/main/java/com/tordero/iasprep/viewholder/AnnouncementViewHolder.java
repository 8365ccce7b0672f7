/*
 * Binds one announcement row of the feed. The row's JSON payload is parsed with Jackson into an
 * Announcement, and its type, title, date, HTML body and attached files are written into views
 * looked up once in the constructor. List tags in the body are rewritten before it is rendered
 * with an image getter. A body that holds a table gets a tappable table link that opens through
 * the feed fragment's activity. Attached files go to a nested vertical list whose adapter receives
 * the fragment, the row's adapter position and the language context, and on any failure the row is
 * blanked instead.
 */
package com.tordero.iasprep.viewholder;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.adapter.announcements.FeedAnnouncementsFileAdapter;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.model.announcements.Announcement;
import com.tordero.iasprep.model.announcements.AnnouncementFile;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class AnnouncementViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = AnnouncementViewHolder.class.getSimpleName();
    /**
     * Taken from the item view and used for preferences, colours, image loading and the file
     * list's layout manager.
     */
    Context context;
    /**
     * Replaced on each successful parse; a failed parse leaves the earlier value in place.
     */
    Announcement announcement;

    RelativeLayout imgAnnouncementLayout;
    HeaderTextView txtAnnouncementHeader;
    CustomTextView txtAnnouncementDate;
    CustomTextView announcementHead;
    HtmlTextView txtAnnouncement;
    ImageView imgSpeaker;
    RecyclerView rvFiles;

    FeedFragment feedFragment;
    /**
     * Used here only to pass on to the file adapter.
     */
    Context languageContext;

    /**
     * View lookups run once per holder, because RecyclerView reuses holders and bindData then only
     * writes into these cached views.
     */
    public AnnouncementViewHolder(View itemView, FeedFragment feedFragment, Context languageContext) {
        super(itemView);

        this.context = itemView.getContext();
        this.feedFragment = feedFragment;
        this.languageContext = languageContext;

        imgAnnouncementLayout = (RelativeLayout) itemView.findViewById(R.id.imgAnnouncementLayout);
        txtAnnouncementHeader = (HeaderTextView) itemView.findViewById(R.id.txtAnnouncementHeader);
        txtAnnouncementDate = (CustomTextView) itemView.findViewById(R.id.txtAnnouncementDate);
        announcementHead = (CustomTextView) itemView.findViewById(R.id.announcementHead);
        txtAnnouncement = (HtmlTextView) itemView.findViewById(R.id.txtAnnouncement);
        imgSpeaker = (ImageView) itemView.findViewById(R.id.imgSpeaker);
        rvFiles = (RecyclerView) itemView.findViewById(R.id.rvFiles);


    }

    public void bindData(ItemFeed itemFeed) {

        try{
            ObjectMapper objectMapper = new ObjectMapper();
            // Malformed JSON makes readValue throw, which goes straight to the catch block and
            // blanks the row.
            announcement = objectMapper.readValue(itemFeed.getFeedItemString(), Announcement.class);

            // Hidden on every bind whatever the type. A null type makes the equals call below
            // throw a NullPointerException, which also ends in the catch block.
            imgAnnouncementLayout.setVisibility(View.GONE);
            // Only "SCH" and "GEN" set the heading and icon. Any other type clears them.
            if(announcement.getType().equals("SCH")){
                announcementHead.setText("CLASS SCHEDULE ANNOUNCEMENT");
                imgSpeaker.setImageResource(R.drawable.notification_time_white);
            } else if(announcement.getType().equals("GEN")){
                announcementHead.setText("ANNOUNCEMENT");
                imgSpeaker.setImageResource(R.drawable.loudspeaker);
            } else {
                announcementHead.setText("");
                imgSpeaker.setImageDrawable(null);
            }

            txtAnnouncementHeader.setText(announcement.getTitle());
            txtAnnouncementDate.setText(announcement.getDate());

            // Size comes from the saved reading font size in scaled pixels, so it follows the
            // system font scale, and it is set before the HTML is rendered.
            txtAnnouncement.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            // List markup is flattened into paragraphs with an em space and a filled-circle
            // bullet. For example "<ul><li>A</li></ul>" becomes "<p><p>&emsp; &#9679;
            // A</p><br></p>".
            String data = announcement.getAnnouncementDetails().replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br>");
            // The image getter loads pictures referenced by the body into this same text view.
            txtAnnouncement.setHtml(data, new PicassoImageGetterHtmlText(context, txtAnnouncement));

            // The check runs on the raw body, which the list rewrites above do not change for
            // "<table". Selection is turned off, a clickable table span built on the fragment's
            // activity and an orange "[Click here to view Table]" link span are attached. Size and
            // HTML are then set again so the text is rendered with these spans, which the first
            // setHtml call ran without.
            if(announcement.getAnnouncementDetails().contains("<table")){
                txtAnnouncement.setTextIsSelectable(false);
                ClickableTableSpanImpl clickableTableSpan = new ClickableTableSpanImpl(feedFragment.getActivity());
                txtAnnouncement.setClickableTableSpan(clickableTableSpan);
                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));

                txtAnnouncement.setDrawTableLinkSpan(drawTableLinkSpan);
                txtAnnouncement.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());

                txtAnnouncement.setHtml(data, new PicassoImageGetterHtmlText(context, txtAnnouncement));
            } else {
                // Bodies without a table stay selectable, with the textCopy colour as the
                // selection highlight.
                txtAnnouncement.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                txtAnnouncement.setTextIsSelectable(true);
            }

            // Links respond to taps only when the raw body contains "href" somewhere.
            if(announcement.getAnnouncementDetails().contains("href")){
                txtAnnouncement.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // The cast needs getFiles to return an ArrayList; any other list type throws
            // ClassCastException and ends in the catch block.
            ArrayList<AnnouncementFile> announcementFile = (ArrayList<AnnouncementFile>) announcement.getFiles();
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) if the holder is not attached
            // to a position at bind time.
            FeedAnnouncementsFileAdapter feedAnnouncementsFileAdapter = new FeedAnnouncementsFileAdapter(context, announcementFile, feedFragment, getAdapterPosition(), languageContext);
            // A new layout manager and adapter are set on every bind, so a recycled row drops the
            // files of the announcement it showed before.
            rvFiles.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            rvFiles.setAdapter(feedAnnouncementsFileAdapter);

        } catch (Exception e){
            // Any parse or bind failure is logged with the raw payload, and the texts and files
            // are cleared so that a recycled row does not show the previous announcement.
            e.printStackTrace();
            announcementHead.setText("");
            txtAnnouncementHeader.setText("");
            txtAnnouncementDate.setText("");
            txtAnnouncement.setText("");
            rvFiles.setAdapter(null);
            Log.e(TAG, "Error while populating Announcement feed item - " + itemFeed.getFeedItemString());
        }

    }
}
