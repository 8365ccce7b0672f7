/*
 * Callback pair that delivers either a changed ItemFeed object or an error string.
 */
package com.tordero.iasprep.interfaces;

import com.tordero.iasprep.model.feed.ItemFeed;

public interface OnFeedItemChangedListener {
    void onObjectChanged(ItemFeed notes);

    void onError(String error);
}
