/*
 * Shows one banner image in the exclusive feed and reports taps on it. bindData records the click
 * listener, parses the item's JSON into a BannerItem and loads its image with Glide. The click
 * handler forwards the currently bound item to that listener. When parsing or loading fails, the
 * item is cleared and the image request is cancelled, so taps do nothing.
 */
package com.tordero.iasprep.viewholder.exclusive;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.interfaces.BannerClickListener;
import com.tordero.iasprep.model.feed.BannerItem;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.util.Log;

public class ExclusiveBannerViewHolder extends RecyclerView.ViewHolder {

    BannerItem bannerItem;

    private static final String TAG = ExclusiveBannerViewHolder.class.getSimpleName();

    Context context;

    ImageView imgBanner;

    /**
     * Replaced on every bind, so taps go to the listener given most recently.
     */
    private BannerClickListener bannerClickListener;

    public ExclusiveBannerViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        imgBanner = itemView.findViewById(R.id.imgBanner);

        View.OnClickListener bannerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens before the first bind, after a failed bind, or when no listener
                // was given.
                if(bannerItem!=null && bannerClickListener!=null)
                    bannerClickListener.onClick(bannerItem);
            }
        };

        imgBanner.setOnClickListener(bannerOnClickListener);
    }
    public void bindData(ExclusiveItemFeed feedItem, BannerClickListener bannerClickListener) {
        // Stored before parsing, so the listener is updated even if the parse fails.
        this.bannerClickListener = bannerClickListener;
        try {
            bannerItem = new ObjectMapper().readValue(feedItem.getFeedItemString(), BannerItem.class);
            Glide.with(context).load(bannerItem.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.vajiram_logo_placeholder_gray)
                    .into(imgBanner);
        } catch (Exception e) {
            e.printStackTrace();
            // Nulling the item stops the click handler from reporting stale data.
            bannerItem = null;
            // Clearing the view cancels any pending load and drops the previous image from the
            // recycled row.
            Glide.with(context).clear(imgBanner);

            Log.e(TAG, "Error while populating Banner feed item - " + feedItem.getFeedItemString());
        }

    }
}
