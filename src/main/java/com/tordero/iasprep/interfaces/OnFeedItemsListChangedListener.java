/*
 * Callback pair that delivers either a new list of ItemFeed objects or an error string on
 * cancellation.
 */
package com.tordero.iasprep.interfaces;

import com.tordero.iasprep.model.feed.ItemFeed;

import java.util.List;

public interface OnFeedItemsListChangedListener {
    void onListChanged(List<ItemFeed> list);

    void onCanceled(String error);
}
