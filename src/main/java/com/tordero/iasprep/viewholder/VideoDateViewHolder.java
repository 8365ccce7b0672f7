/*
 * Fills one dated video row: title, category with created and expiry dates, duration, thumbnail
 * and bookmark icon. bindData parses the item's JSON into videosList, which both constructor
 * listeners read, so a row must be bound before its taps can work. A tap on the thumbnail opens a
 * detail screen chosen by the video's source. A tap on the bookmark area flips the bookmark,
 * persists it through the BaseActivity context and tells the listener the adapter position.
 * Bookmark state comes from the model's isBookmarked flag.
 */
package com.tordero.iasprep.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.videoseries.VideoDetailActivity;
import com.tordero.iasprep.activity.videoseries.VimeoVideoDetailActivity;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.Video.VideosList;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;

import java.io.IOException;

public class VideoDateViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = VideoDateViewHolder.class.getSimpleName();
    CardView selectedVideosCard;
    ImageView video_thumbnail, btnPlay, ivBookmark, ivTag;
    CustomTextView txtVideoName;
    RelativeLayout layoutVideoDesc, videoThumbnailLayout, bookmarkLayout;
    Context context;
    DateItemsActivity dateItemsActivity;
    LinearLayout iconPlay, layoutVideoTimeInVS;
    OnBookmarkChangedListener onBookmarkChangedListeners;
    View view1;
    TextView txtVideoTimeInVS, txtvideoCategoryAndDate;
    /**
     * Holds the item that is currently bound and is replaced when a parse succeeds. It is null
     * before the first bind.
     */
    VideosList videosList;

    public VideoDateViewHolder(View itemView, DateItemsActivity dateItemsActivity, OnBookmarkChangedListener onBookmarkChangedListeners) {
        super(itemView);
        this.dateItemsActivity = dateItemsActivity;
        this.onBookmarkChangedListeners = onBookmarkChangedListeners;
        // Later cast to BaseActivity for bookmark calls, so the row only works inside such an
        // activity.
        context = itemView.getContext();
        video_thumbnail = (ImageView) itemView.findViewById(R.id.ivSelectedVideo);
        selectedVideosCard = (CardView) itemView.findViewById(R.id.selectedVideosCard);
        layoutVideoDesc = (RelativeLayout) itemView.findViewById(R.id.layoutVideoDesc);
        btnPlay = (ImageView) itemView.findViewById(R.id.btnPlay);
        txtVideoName = (CustomTextView) itemView.findViewById(R.id.txtvideoName);
        txtvideoCategoryAndDate = (TextView) itemView.findViewById(R.id.txtvideoCategoryAndDate);
        iconPlay = (LinearLayout) itemView.findViewById(R.id.iconPlay);
        view1 = itemView.findViewById(R.id.view1);
        txtVideoTimeInVS = (TextView) itemView.findViewById(R.id.txtVideoTimeInVS);
        videoThumbnailLayout = (RelativeLayout) itemView.findViewById(R.id.videoThumbnailLayout);
        bookmarkLayout = (RelativeLayout) itemView.findViewById(R.id.bookmarkLayout);
        ivBookmark = (ImageView) itemView.findViewById(R.id.ivBookmark);
        ivTag = (ImageView) itemView.findViewById(R.id.ivTag);
        layoutVideoTimeInVS = (LinearLayout) itemView.findViewById(R.id.layoutVideoTimeInVS);


        // The font is loaded from assets once per holder. bindData then asks for bold on top of it
        // each time it binds.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Bold1.ttf");
        txtVideoName.setTypeface(custom_font);

        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reads the model flag, not the icon. Any exception here, such as a null flag
                    // or a non-BaseActivity context, is logged and the tap is ignored.
                    if (videosList.getIsBookmarked()) {
                        ivBookmark.setImageResource(R.drawable.bookmark);
                        videosList.setIsBookmarked(false);
                        ((BaseActivity) context).removeBookmark(videosList.getId(), "VI");
                        onBookmarkChangedListeners.onUnBookmarked(getAdapterPosition());
                    } else {
                        ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        videosList.setIsBookmarked(true);
                        ((BaseActivity) context).addBookmark(videosList.getId(), "VI");
                        onBookmarkChangedListeners.onBookmarked(getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });

        // Opens a detail screen chosen by source. "YOUTUBE" goes to VideoDetailActivity, and
        // "VIMEO" or "RALRONIA" go to VimeoVideoDetailActivity with the same extras. Any other
        // source opens nothing. The comparisons are case-sensitive.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (videosList.getSource().equals("YOUTUBE")) {
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    // CLEAR_TOP returns to an existing instance of the detail screen and closes
                    // the screens above it, instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("video_details_id", videosList.getVideoId());
                    intent.putExtra("video_name", videosList.getTitle());
                    intent.putExtra("video_desc", videosList.getDescription());
                    intent.putExtra("video_id", videosList.getId());
                    intent.putExtra("video_source", videosList.getSource());
                    intent.putExtra("video_date", videosList.getCreatedOn());
                    intent.putExtra("video_category", videosList.getVideoCategoryName());
                    // Both branches send the same extras. The value "datevideos" is passed under
                    // on_back_press for the detail screen to read.
                    intent.putExtra("on_back_press", "datevideos");
                    context.startActivity(intent);

                } else if (videosList.getSource().equals("VIMEO") || videosList.getSource().equals("RALRONIA")) {
                    Intent intent = new Intent(context, VimeoVideoDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("video_details_id", videosList.getVideoId());
                    intent.putExtra("video_name", videosList.getTitle());
                    intent.putExtra("video_desc", videosList.getDescription());
                    intent.putExtra("video_id", videosList.getId());
                    intent.putExtra("video_source", videosList.getSource());
                    intent.putExtra("video_date", videosList.getCreatedOn());
                    intent.putExtra("video_category", videosList.getVideoCategoryName());
                    intent.putExtra("on_back_press", "datevideos");
                    context.startActivity(intent);
                }
                // Runs after either branch and also for sources that opened nothing.
                Log.d("TAG", videosList.getId());

            }
        };
        // Only the thumbnail opens the detail screen.
        video_thumbnail.setOnClickListener(listener);
    }

    /**
     * Parses the item and fills the views. position is not used. Jackson's parse and mapping
     * errors are IOException subtypes, so a bad item stops the bind silently and the views keep
     * whatever they showed before.
     */
    public void bindData(ItemFeed itemFeed, int position) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            videosList = mapper.readValue(itemFeed.getFeedItemString(), VideosList.class);
            txtVideoName.setTypeface(txtVideoName.getTypeface(), Typeface.BOLD);
            // The title is read as HTML, so entities and tags in it are rendered rather than shown
            // as text.
            txtVideoName.setText(Html.fromHtml(videosList.getTitle()));
            // Needs both category and created date. The expiry date is formatted whenever this
            // branch runs. The result is like "Polity   |   <created>", then a new line with
            // "Valid upto - <expiry>" in italics.
            if (videosList.getVideoCategoryName() != null && videosList.getCreatedOn() != null) {
                String categ_Date = videosList.getVideoCategoryName() + "   |   " + Helper.getFormattedDate(videosList.getCreatedOn()) + "<br><i><b>Valid upto</b> - " + Helper.getFormattedDate(videosList.getExpiryDate()) + "</i>";
                txtvideoCategoryAndDate.setText(Html.fromHtml(categ_Date));
                txtvideoCategoryAndDate.setVisibility(View.VISIBLE);
                ivTag.setVisibility(View.VISIBLE);
            } else {
                txtvideoCategoryAndDate.setVisibility(View.GONE);
                ivTag.setVisibility(View.GONE);
            }

            // Duration is formatted by Helper.getFormattedTime. Its block is hidden when no length
            // is present.
            if (videosList.getLength() != null) {
                txtVideoTimeInVS.setText(Helper.getFormattedTime(videosList.getLength()));
                layoutVideoTimeInVS.setVisibility(View.VISIBLE);
            } else {
                layoutVideoTimeInVS.setVisibility(View.GONE);
            }

            // Shows the placeholder until the preview image loads. Both the source and the
            // transformed images are cached on disk.
            Glide.with(context)
                    .load(videosList.getPreviewImageUrl())
                    .placeholder(R.drawable.video_thumbnail)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(video_thumbnail);

            // Sets the icon from the flag so a recycled row does not keep the previous item's
            // icon.
            if (videosList.getIsBookmarked()) {
                ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                ivBookmark.setImageResource(R.drawable.bookmark);
            }
        } catch (IOException e) {

        }
    }
}
