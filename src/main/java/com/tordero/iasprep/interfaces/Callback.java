/*
 * Callback with three hooks: list loading finished, cancellation with an error message, and a
 * click carrying the ItemFeed and its View.
 */
package com.tordero.iasprep.interfaces;

import android.view.View;

import com.tordero.iasprep.model.feed.ItemFeed;

public interface Callback {
     void onListLoadingFinished();
     void onCanceled(String errorMessage);
     void onItemClick(ItemFeed item, View view);

}
