/*
 * Shows one video in a feed row and handles taps on it. The constructor finds the child views,
 * sets the title font and attaches three click handlers: one toggles the bookmark, one on the
 * thumbnail opens a detail screen, and one on the premium overlay shows a premium message.
 * bindData parses the feed item's JSON string into the videosList field and fills the title,
 * category and date line, duration, thumbnail, premium overlay and bookmark icon from it. The
 * click handlers read whatever videosList the most recent bindData call stored. The view's context
 * is cast to BaseActivity for bookmark and premium calls.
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
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.videoseries.VideoDetailActivity;
import com.tordero.iasprep.activity.videoseries.VimeoVideoDetailActivity;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.Video.VideosList;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    /**
     * Taken from the item view rather than the appContext argument, so it is the context the row
     * was inflated with.
     */
    Context context;
    OnBookmarkChangedListener onBookmarkChangedListeners;
    FeedFragment feedFragments;
    private static final String TAG = VideoViewHolder.class.getSimpleName();

    ImageView video_thumbnail,btnPlay,ivBookmark,ivTag;

    CustomTextView txtVideoName;

    CardView selectedVideosCard;

    TextView txtvideoCategoryAndDate,txtVideoTimeInVS;

    RelativeLayout layoutVideoDesc,bookmarkLayout,premiumLayout,videoThumbnailLayout;

    LinearLayout  iconPlay,layoutVideoTimeInVS;

    /**
     * Replaced on every successful bindData; shared with the click handlers set up in the
     * constructor.
     */
    VideosList videosList;

    View view1;

    public VideoViewHolder(View v, FeedFragment feedFragment, OnBookmarkChangedListener onBookmarkChangedListener,
                           Context appContext){
        super(v);
        this.feedFragments = feedFragment;
        this.onBookmarkChangedListeners = onBookmarkChangedListener;
        context = v.getContext();
        video_thumbnail = v.findViewById(R.id.ivSelectedVideo);
        selectedVideosCard = v.findViewById(R.id.selectedVideosCard);
        layoutVideoDesc=v.findViewById(R.id.layoutVideoDesc);
        btnPlay=v.findViewById(R.id.btnPlay);
        txtVideoName=v.findViewById(R.id.txtvideoName);
        txtvideoCategoryAndDate=v.findViewById(R.id.txtvideoCategoryAndDate);
        iconPlay=v.findViewById(R.id.iconPlay);
        view1=v.findViewById(R.id.view1);
        txtVideoTimeInVS=v.findViewById(R.id.txtVideoTimeInVS);
        videoThumbnailLayout=v.findViewById(R.id.videoThumbnailLayout);
        bookmarkLayout=v.findViewById(R.id.bookmarkLayout);
        ivBookmark=v.findViewById(R.id.ivBookmark);
        ivTag=v.findViewById(R.id.ivTag);
        layoutVideoTimeInVS=v.findViewById(R.id.layoutVideoTimeInVS);
        premiumLayout=v.findViewById(R.id.premiumLayout);

        // The asset font is loaded once per holder; bindData later adds a bold style on top of it.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Bold1.ttf");
        txtVideoName.setTypeface(font);

        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The flag on the model is flipped right away, so a later bind or tap of this
                    // holder sees the new state without a reload.
                    if (videosList.getIsBookmarked()) {
                        ivBookmark.setImageResource(R.drawable.bookmark);
                        videosList.setIsBookmarked(false);
                        ((BaseActivity) context).removeBookmark(videosList.getId(),"VI");
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the holder
                        // is not bound to an adapter position, and that value is passed on
                        // unchanged.
                        onBookmarkChangedListeners.onUnBookmarked(getAdapterPosition());
                    } else {
                        // The filled icon comes from Helper and depends on the current mode, so it
                        // matches the icon bindData shows for bookmarked items.
                        ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        videosList.setIsBookmarked(true);
                        ((BaseActivity) context).addBookmark(videosList.getId(),"VI");
                        onBookmarkChangedListeners.onBookmarked(getAdapterPosition());
                    }
                }
                catch (Exception e){
                    // Any exception is logged and not rethrown. Icon or flag changes made before
                    // the failing step are not undone.
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }


            }
        });

        // Only the thumbnail gets this listener, so taps elsewhere on the card do not open a
        // detail screen.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The source must be non-null, since equals is called on it. Any value other than
                // YOUTUBE, VIMEO or RALRONIA opens nothing and only logs the id.
                if(videosList.getSource().equals("YOUTUBE")){


                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    // CLEAR_TOP brings an existing instance of the detail activity forward and
                    // finishes the activities above it, instead of stacking another copy. NEW_TASK
                    // allows the start from the view's context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Both branches send the same extra keys. video_details_id carries getVideoId
                    // and video_id carries getId, which are two different fields.
                    intent.putExtra("video_details_id", videosList.getVideoId());
                    intent.putExtra("video_name", videosList.getTitle());
                    intent.putExtra("video_desc", videosList.getDescription());
                    intent.putExtra("video_id", videosList.getId());
                    intent.putExtra("video_source", videosList.getSource());

                    intent.putExtra("video_date", videosList.getCreatedOn());
                    intent.putExtra("video_category", videosList.getVideoCategoryName());

                    intent.putExtra("on_back_press","feed");


                    Log.d(TAG,"Youtubevideo");

                    context.startActivity(intent);
                }
                else if(videosList.getSource().equals("VIMEO") || videosList.getSource().equals("RALRONIA")){
                    Intent intent = new Intent(context, VimeoVideoDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("video_details_id", videosList.getVideoId());
                    intent.putExtra("video_name", videosList.getTitle());
                    intent.putExtra("video_desc", videosList.getDescription());
                    intent.putExtra("video_id", videosList.getId());
                    intent.putExtra("video_source", videosList.getSource());
                    intent.putExtra("video_date", videosList.getCreatedOn());
                    intent.putExtra("video_category", videosList.getVideoCategoryName());
                    intent.putExtra("on_back_press","feed");

                    Log.d(TAG,"Vimeovideo");

                    context.startActivity(intent);
                }


                // Runs after either branch, and also when the source matched nothing.
                Log.d(TAG,videosList.getId());
            }
        };

        video_thumbnail.setOnClickListener(onClickListener);

        // The overlay catches the tap, so a premium row shows the message rather than starting
        // playback through this layout.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showPremiumMessage();
            }
        });

    }

    public void bindData(ItemFeed feedItem, int pos) {
        try{

            // A new ObjectMapper parses the raw JSON on every bind. An IOException leaves the
            // views and videosList as they were.
            videosList = new ObjectMapper().readValue(feedItem.getFeedItemString(), VideosList.class);
            // Adds BOLD to the current typeface, which is the asset font set in the constructor.
            txtVideoName.setTypeface(txtVideoName.getTypeface(), Typeface.BOLD);
            // The title is parsed as HTML, so tags and entities in it render rather than appearing
            // as literal text.
            txtVideoName.setText(Html.fromHtml(videosList.getTitle()));


            // Both the category and the created date must be present. The expiry date is not
            // checked. For example, the text becomes "Polity   |   <created>" and then a second
            // italic line "Valid upto - <expiry>".
            if(videosList.getVideoCategoryName()!=null&&videosList.getCreatedOn()!=null) {

                txtvideoCategoryAndDate.setVisibility(View.VISIBLE);
                ivTag.setVisibility(View.VISIBLE);
                txtvideoCategoryAndDate.setText(Html.fromHtml(videosList.getVideoCategoryName() + "   |   " + Helper.getFormattedDate(videosList.getCreatedOn())+
                        "<br><i><b>Valid upto</b> - "+Helper.getFormattedDate(videosList.getExpiryDate())+"</i>"));
            }
            else {
                txtvideoCategoryAndDate.setVisibility(View.GONE);
                ivTag.setVisibility(View.GONE);
            }

            // A null length hides the whole duration block, not just the text.
            if(videosList.getLength()!=null) {
                layoutVideoTimeInVS.setVisibility(View.VISIBLE);
                txtVideoTimeInVS.setText(Helper.getFormattedTime(videosList.getLength()));
            }
            else {
                layoutVideoTimeInVS.setVisibility(View.GONE);
            }

            // The placeholder shows until the image loads. DiskCacheStrategy.ALL caches both the
            // source and the transformed image.
            Glide.with(context).load(videosList.getPreviewImageUrl()).placeholder(R.drawable.video_thumbnail).diskCacheStrategy(DiskCacheStrategy.ALL).into(video_thumbnail);

            // Non-public videos are shown as premium to internal students
            Boolean isExclusiveVideo = false;
            // A null value counts as shared publicly. Only an explicit false marks the video as
            // exclusive.
            if(videosList.getIsSharedPublicly()!=null && !videosList.getIsSharedPublicly()) {
                isExclusiveVideo = true;
            }
            Boolean isInternalStudent =  SharedPreferenceManager.getInstance(context).isInternalStudent();
            // The overlay shows only when both conditions hold. If isSharedPublicly is false and
            // the student is not internal, the result is GONE.
            if(isExclusiveVideo && isInternalStudent){
                premiumLayout.setVisibility(View.VISIBLE);
            }else{
                premiumLayout.setVisibility(View.GONE);
            }
            // Both branches set the icon explicitly, so a recycled holder never keeps the icon of
            // the item it showed before.
            if ((videosList.getIsBookmarked())) {
                ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                ivBookmark.setImageResource(R.drawable.bookmark);
            }

        } catch (IOException e) {

        }


    }

}
