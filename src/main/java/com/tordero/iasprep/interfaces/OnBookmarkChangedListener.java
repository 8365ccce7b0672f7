/*
 * Callback pair reporting the int position where a bookmark was added or removed.
 */
package com.tordero.iasprep.interfaces;

public interface OnBookmarkChangedListener {
    void onBookmarked(int position);

    void onUnBookmarked(int position);
}
