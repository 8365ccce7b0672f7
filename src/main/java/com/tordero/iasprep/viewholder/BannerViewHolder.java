/*
 * Shows a feed banner image and passes taps to a listener. bindData stores the listener, parses
 * the row's JSON into a BannerItem and loads its image URL with Glide, showing a placeholder until
 * the image arrives. The click listener, set once in the constructor, reads both fields at tap
 * time, so taps do nothing until a bind succeeds.
 */
package com.tordero.iasprep.viewholder;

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
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.util.Log;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    Context context;
    BannerItem bannerItem;
    ImageView imgBanner;
    private BannerClickListener bannerClickListener;

    private static final String TAG = BannerViewHolder.class.getSimpleName();

    public BannerViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        imgBanner = itemView.findViewById(R.id.imgBanner);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both must be set; before the first bind or after a failed one, a tap is ignored.
                if(bannerItem!=null && bannerClickListener!= null){
                    bannerClickListener.onClick(bannerItem);
                }
            }
        };
        imgBanner.setOnClickListener(onClickListener);
    }

    public void bindData(ItemFeed itemFeed, BannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            bannerItem = objectMapper.readValue(itemFeed.getFeedItemString(), BannerItem.class);
            // DiskCacheStrategy.ALL keeps both the downloaded and the transformed image on disk.
            Glide.with(context).load(bannerItem.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.vajiram_logo_placeholder_gray)
                    .into(imgBanner);
        } catch (Exception e) {
            // Nulling the item turns later taps into no-ops, and clearing the view cancels any
            // pending load and removes the previous banner from a recycled row.
            bannerItem = null;
            Glide.with(context).clear(imgBanner);
            e.printStackTrace();
            Log.e(TAG, "Error while populating Banner feed item - " + itemFeed.getFeedItemString());
        }
    }
}
