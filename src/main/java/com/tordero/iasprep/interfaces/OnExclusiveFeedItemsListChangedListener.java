/*
 * Callback pair that delivers either a new list of ExclusiveItemFeed objects or an error string on
 * cancellation.
 */
package com.tordero.iasprep.interfaces;

import com.tordero.iasprep.model.feed.ExclusiveItemFeed;

import java.util.List;

public interface OnExclusiveFeedItemsListChangedListener {
    void onCanceled(String error);

    void onListChanged(List<ExclusiveItemFeed> list);
}
