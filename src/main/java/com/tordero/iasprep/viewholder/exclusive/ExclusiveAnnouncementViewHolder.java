/*
 * Renders an announcement row in the exclusive feed. bindData parses the item's JSON into an
 * Announcement and sets the heading and icon by type, the title, the date and the HTML body. It
 * chooses between table-link handling and selectable text, turns on link taps when needed, and
 * attaches a nested file list. If any step throws, every field is blanked and the file adapter is
 * removed, so a recycled row shows no leftover content. The fragment and the appContext passed to
 * the constructor are forwarded to the file adapter.
 */
package com.tordero.iasprep.viewholder.exclusive;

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
import com.tordero.iasprep.adapter.feed.ExclusiveFeedAnnouncementsFileAdapter;
import com.tordero.iasprep.fragment.ExclusiveFeedFragment;
import com.tordero.iasprep.model.announcements.Announcement;
import com.tordero.iasprep.model.announcements.AnnouncementFile;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ExclusiveAnnouncementViewHolder extends RecyclerView.ViewHolder{
    Context context;

    private static final String TAG = ExclusiveAnnouncementViewHolder.class.getSimpleName();

    RelativeLayout imgAnnouncementLayout;

    HeaderTextView txtAnnouncementHeader;

    CustomTextView txtAnnouncementDate,announcementHead;

    HtmlTextView txtAnnouncement;

    ImageView imgSpeaker;

    RecyclerView rvFiles;

    Announcement announcement;

    /**
     * The appContext constructor argument, used only to build the file adapter.
     */
    Context languageContext;

    /**
     * Supplies the activity for table clicks and is passed to the file adapter.
     */
    ExclusiveFeedFragment feedFragment;

    public ExclusiveAnnouncementViewHolder(View v, ExclusiveFeedFragment feedFragment, Context appContext) {
        super(v);
        context=v.getContext();
        this.feedFragment = feedFragment;
        languageContext = appContext;
        imgAnnouncementLayout=v.findViewById(R.id.imgAnnouncementLayout);
        txtAnnouncementHeader=v.findViewById(R.id.txtAnnouncementHeader);
        txtAnnouncementDate=v.findViewById(R.id.txtAnnouncementDate);
        announcementHead=v.findViewById(R.id.announcementHead);
        txtAnnouncement = v.findViewById(R.id.txtAnnouncement);
        imgSpeaker=v.findViewById(R.id.imgSpeaker);
        rvFiles = v.findViewById(R.id.rvFiles);

    }

    public void bindData(ExclusiveItemFeed feedItem) {
        try{

            announcement = new ObjectMapper().readValue(feedItem.getFeedItemString(), Announcement.class);

            // Hidden on every bind, whatever the announcement contains.
            imgAnnouncementLayout.setVisibility(View.GONE);

            // A type other than SCH or GEN clears the heading and icon. A null type throws and is
            // caught below.
            if (announcement.getType().equals("SCH")) {
                announcementHead.setText("CLASS SCHEDULE ANNOUNCEMENT");
                imgSpeaker.setImageResource(R.drawable.notification_time_white);
            }
            else
            if (announcement.getType().equals("GEN")) {
                announcementHead.setText("ANNOUNCEMENT");
                imgSpeaker.setImageResource(R.drawable.loudspeaker);
            }
            else {
                announcementHead.setText("");
                imgSpeaker.setImageDrawable(null);
            }
            txtAnnouncementHeader.setText(announcement.getTitle());
            txtAnnouncementDate.setText(announcement.getDate());

            // The reading size is read from preferences on each bind, so a changed setting applies
            // when rows rebind.
            txtAnnouncement.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());

            // List tags become paragraphs with an em-space and bullet prefix. For example,
            // "<ul><li>A</li></ul>" becomes "<p><p>&emsp; &#9679; A</p><br></p>".
            String details = announcement.getAnnouncementDetails().replace("<ul>","<p>")
                    .replace("</ul>","</p>")
                    .replace("<li>","<p>&emsp; &#9679; ")
                    .replace("</li>","</p><br>");

            // The image getter is handed the same view so it can load images referenced in the
            // HTML.
            txtAnnouncement.setHtml(details
                    ,new PicassoImageGetterHtmlText(context, txtAnnouncement));

            // Checks the raw details rather than the converted string. Table and list rewriting
            // are independent of each other.
            if(announcement.getAnnouncementDetails().contains("<table")){
                // With a table present, text selection is turned off and a link labelled "[Click
                // here to view Table]" is drawn in orange.
                txtAnnouncement.setTextIsSelectable(false);
                txtAnnouncement.setClickableTableSpan(new ClickableTableSpanImpl(feedFragment.getActivity()));
                DrawTableLinkSpan tableLinkSpan = new DrawTableLinkSpan();
                tableLinkSpan.setTableLinkText("[Click here to view Table]");
                tableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                txtAnnouncement.setDrawTableLinkSpan(tableLinkSpan);
                txtAnnouncement.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                // The size and HTML are set again after the table spans are configured, so the
                // second parse uses them.
                txtAnnouncement.setHtml(details
                        ,new PicassoImageGetterHtmlText(context, txtAnnouncement));
            }else{
                // setting highlight color while selecting text
                txtAnnouncement.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                // Selection is enabled only in the branch without a table.
                txtAnnouncement.setTextIsSelectable(true);
            }
            // This is set after the selectability call because setTextIsSelectable replaces the
            // movement method. Setting it here keeps links tappable.
            if(announcement.getAnnouncementDetails().contains("href")){
                txtAnnouncement.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // The cast throws if getFiles returns a list that is not an ArrayList. That exception
            // falls into the catch below.
            ArrayList<AnnouncementFile> files= (ArrayList<AnnouncementFile>) announcement.getFiles();

            // A new adapter and layout manager are built on every bind, using the holder's current
            // adapter position.
            ExclusiveFeedAnnouncementsFileAdapter exclusiveFeedAnnouncementsFileAdapter = new ExclusiveFeedAnnouncementsFileAdapter(
                    context,files,feedFragment,getAdapterPosition(),languageContext);
            rvFiles.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
            rvFiles.setAdapter(exclusiveFeedAnnouncementsFileAdapter);

        } catch (Exception e) {
            // Every bound field is reset, so a row whose data fails to parse or render appears
            // empty instead of showing another item's content.
            e.printStackTrace();
            announcementHead.setText("");
            imgSpeaker.setImageDrawable(null);
            txtAnnouncementHeader.setText("");
            txtAnnouncementDate.setText("");
            txtAnnouncement.setText("");
            rvFiles.setAdapter(null);

            // The raw JSON is logged so the failing item can be identified.
            Log.e(TAG, "Error while populating Announcement feed item - " + feedItem.getFeedItemString());
        }
    }
}
