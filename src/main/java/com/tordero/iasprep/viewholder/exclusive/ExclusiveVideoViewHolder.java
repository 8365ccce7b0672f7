/*
 * Shows one video row of the exclusive feed. bindData parses the item's JSON into the videosList
 * field, then fills the title, category and date line, duration, thumbnail, premium overlay and
 * bookmark icon. The click listeners are created once in the constructor and read that same field
 * when tapped, so each tap acts on the most recently bound item. A bookmark tap flips the model
 * flag, tells the hosting BaseActivity and reports the adapter position to the listener. A
 * thumbnail tap opens a detail screen chosen by the video's source.
 */
package com.tordero.iasprep.viewholder.exclusive;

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
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.videoseries.VideoDetailActivity;
import com.tordero.iasprep.activity.videoseries.VimeoVideoDetailActivity;
import com.tordero.iasprep.fragment.ExclusiveFeedFragment;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.Video.VideosList;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;

public class ExclusiveVideoViewHolder extends RecyclerView.ViewHolder {
    Context context;
    private static final String TAG = ExclusiveVideoViewHolder.class.getSimpleName();
    ImageView video_thumbnail;
    CardView selectedVideosCard;
    RelativeLayout layoutVideoDesc;
    ImageView btnPlay;
    CustomTextView txtVideoName;
    TextView txtvideoCategoryAndDate;
    LinearLayout iconPlay;
    View view1;
    TextView txtVideoTimeInVS;
    RelativeLayout videoThumbnailLayout;
    /**
     * Written only by bindData and read by every click handler. It stays null until the first
     * successful parse.
     */
    VideosList videosList;
    OnBookmarkChangedListener onBookmarkChangedListeners;
    RelativeLayout bookmarkLayout;
    ImageView ivBookmark;
    ImageView ivTag;
    LinearLayout layoutVideoTimeInVS;
    ExclusiveFeedFragment feedFragments;
    RelativeLayout premiumLayout;

    public ExclusiveVideoViewHolder(View itemView, ExclusiveFeedFragment feedFragment, OnBookmarkChangedListener onBookmarkChangeListener, Context context) {
        super(itemView);
        this.feedFragments = feedFragment;
        this.onBookmarkChangedListeners = onBookmarkChangeListener;
        // The view's own context is used rather than the passed-in one
        this.context = itemView.getContext();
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
        premiumLayout = (RelativeLayout) itemView.findViewById(R.id.premiumLayout);


        // Each holder loads the typeface from assets when it is constructed; bindData later
        // re-applies it with the BOLD style.
        Typeface ttf = Typeface.createFromAsset(this.context.getAssets(), "font/Roboto-Bold1.ttf");
        txtVideoName.setTypeface(ttf);

        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The icon and the model flag change before the activity call, so a later
                    // rebind of this row shows the new state.
                    if (videosList.getIsBookmarked()) {
                        ivBookmark.setImageResource(R.drawable.bookmark);
                        videosList.setIsBookmarked(false);
                        ((BaseActivity) ExclusiveVideoViewHolder.this.context).removeBookmark(videosList.getId(), "VI");
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                        // holder is detached or an adapter update is pending, and the listener
                        // receives that value as is.
                        onBookmarkChangedListeners.onUnBookmarked(getAdapterPosition());
                    } else {
                        // The selected icon depends on the mode, and bindData uses the same helper
                        // call so both paths pick the same drawable.
                        ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(ExclusiveVideoViewHolder.this.context));
                        videosList.setIsBookmarked(true);
                        ((BaseActivity) ExclusiveVideoViewHolder.this.context).addBookmark(videosList.getId(), "VI");
                        onBookmarkChangedListeners.onBookmarked(getAdapterPosition());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    com.tordero.iasprep.util.Log.e(TAG, "Unexpected error...");
                }
            }
        });

        // One listener instance is built here and attached only to the thumbnail, not to the whole
        // row or the card.
        View.OnClickListener videoItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sources are matched exactly and case-sensitively. YOUTUBE opens
                // VideoDetailActivity and VIMEO or RALRONIA open VimeoVideoDetailActivity. Any
                // other source opens nothing, but the id is still logged below.
                if (videosList.getSource().equals("YOUTUBE")) {
                    Intent i = new Intent(ExclusiveVideoViewHolder.this.context, VideoDetailActivity.class);
                    // CLEAR_TOP makes a running instance of the target activity in the task finish
                    // the activities above it. NEW_TASK lets the start succeed even when the
                    // context is not an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("video_details_id", videosList.getVideoId());
                    i.putExtra("video_name", videosList.getTitle());
                    i.putExtra("video_desc", videosList.getDescription());
                    i.putExtra("video_id", videosList.getId());
                    i.putExtra("video_source",videosList.getSource());
                    i.putExtra("video_date", videosList.getCreatedOn());
                    i.putExtra("video_category", videosList.getVideoCategoryName());
                    i.putExtra("on_back_press","feed");
                    Log.d(TAG,"Youtubevideo");
                    ExclusiveVideoViewHolder.this.context.startActivity(i);
                } else if (videosList.getSource().equals("VIMEO") || videosList.getSource().equals("RALRONIA")){
                    // Apart from the target class and the debug log text, this branch puts the
                    // same extras under the same keys as the YouTube branch, so both detail
                    // screens read identical data.
                    Intent i = new Intent(ExclusiveVideoViewHolder.this.context, VimeoVideoDetailActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("video_details_id", videosList.getVideoId());
                    i.putExtra("video_name", videosList.getTitle());
                    i.putExtra("video_desc", videosList.getDescription());
                    i.putExtra("video_id", videosList.getId());
                    i.putExtra("video_source",videosList.getSource());
                    i.putExtra("video_date", videosList.getCreatedOn());
                    i.putExtra("video_category", videosList.getVideoCategoryName());
                    i.putExtra("on_back_press","feed");
                    Log.d(TAG,"Vimeovideo");
                    ExclusiveVideoViewHolder.this.context.startActivity(i);
                }
                Log.d(TAG, videosList.getId());
            }
        };

        video_thumbnail.setOnClickListener(videoItemClickListener);

        // The overlay catches taps on top of the row and asks the activity to show its premium
        // message; its visibility is decided in bindData.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) ExclusiveVideoViewHolder.this.context).showPremiumMessage();
            }
        });
    }

    public void bindData(ExclusiveItemFeed videoItemFeed, int position) {
        try {
            // A video becomes premium only when isSharedPublicly is explicitly false. A null value
            // leaves it non-premium.
            Boolean isPremium = false;
            ObjectMapper objectMapper = new ObjectMapper();
            // The model is parsed from the feed item's JSON string on every bind. On an
            // IOException the catch below hides the row, so the previous item is neither shown
            // nor opened.
            videosList = objectMapper.readValue(videoItemFeed.getFeedItemString(), VideosList.class);
            // A recycled holder may have been hidden by an earlier failed parse, so visibility is
            // restored on every successful bind.
            itemView.setVisibility(View.VISIBLE);
            txtVideoName.setTypeface(txtVideoName.getTypeface(), Typeface.BOLD);
            txtVideoName.setText(Html.fromHtml(videosList.getTitle()));
            // Both category and creation date must be present. The expiry date is not checked and
            // is formatted as given.
            if (videosList.getVideoCategoryName() != null && videosList.getCreatedOn() != null) {
                txtvideoCategoryAndDate.setVisibility(View.VISIBLE);
                ivTag.setVisibility(View.VISIBLE);
                txtvideoCategoryAndDate.setText(Html.fromHtml(videosList.getVideoCategoryName() + "   |   " + Helper.getFormattedDate(videosList.getCreatedOn()) + "<br><i><b>Valid upto</b> - " + Helper.getFormattedDate(videosList.getExpiryDate()) + "</i>"));
                // This call replaces the HTML text set just above, so only this plain form is
                // displayed. Only the category goes through Html.fromHtml, and the concatenation
                // turns it back into a plain String, for example "Polity   |   <created>  -
                // <expiry>".
                txtvideoCategoryAndDate.setText(Html.fromHtml(videosList.getVideoCategoryName()) + "   |   " + Helper.getFormattedDate(videosList.getCreatedOn()) + "  -  " + Helper.getFormattedDate(videosList.getExpiryDate()));
            } else {
                txtvideoCategoryAndDate.setVisibility(View.GONE);
                ivTag.setVisibility(View.GONE);
            }
            // With no length, the whole duration block is hidden instead of showing an empty time.
            if (videosList.getLength() != null) {
                txtVideoTimeInVS.setText(Helper.getFormattedTime(videosList.getLength()));
                layoutVideoTimeInVS.setVisibility(View.VISIBLE);
            } else {
                layoutVideoTimeInVS.setVisibility(View.GONE);
            }
            // The placeholder shows until the preview loads. DiskCacheStrategy.ALL stores both the
            // original and the resized image on disk.
            Glide.with(context).load(videosList.getPreviewImageUrl()).placeholder(R.drawable.video_thumbnail).diskCacheStrategy(DiskCacheStrategy.ALL).into(video_thumbnail);
            if(videosList.getIsSharedPublicly() != null && !videosList.getIsSharedPublicly()) {
                isPremium = true;
            }
            // The overlay shows only when the video is premium and the student is internal.
            // isSharedPublicly false for an internal student gives VISIBLE; true, null, or a
            // non-internal student gives GONE.
            Boolean isStudentEnrolled = SharedPreferenceManager.getInstance(context).isInternalStudent();
            if(isPremium && isStudentEnrolled) {
                premiumLayout.setVisibility(View.VISIBLE);
            }
            else {
                premiumLayout.setVisibility(View.GONE);
            }

            // The icon is set on every bind because recycled holders keep the previous item's
            // drawable.
            if (videosList.getIsBookmarked()) {
                ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                ivBookmark.setImageResource(R.drawable.bookmark);
            }
        } catch (IOException e) {
            Log.e(TAG, "Unexpected error...");
            itemView.setVisibility(View.GONE);
        }
    }
}
