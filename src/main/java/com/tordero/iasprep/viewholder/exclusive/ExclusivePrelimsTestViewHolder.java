package com.tordero.iasprep.viewholder.exclusive;

import android.content.Context;
import android.view.View;

import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.viewholder.PrelimsTestViewHolder;

/**
 * Prelims test card of the exclusive feed: the public feed's card, bound from an exclusive feed
 * item. Only the item's JSON is used, so the type code does not matter.
 */
public class ExclusivePrelimsTestViewHolder extends PrelimsTestViewHolder {

    public ExclusivePrelimsTestViewHolder(View itemView, OnBookmarkChangedListener onBookmarkChangedListeners, Context languageContext) {
        super(itemView, onBookmarkChangedListeners, languageContext);
    }

    public void bindData(ExclusiveItemFeed currentItem, int position) {
        bindData(new ItemFeed(ItemFeed.PRELIMS_TEST, currentItem.getFeedItemString()), position);
    }
}
