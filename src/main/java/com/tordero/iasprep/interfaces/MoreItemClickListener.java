/*
 * Single-method callback that passes the MoreItemType of the clicked entry.
 */
package com.tordero.iasprep.interfaces;

import com.tordero.iasprep.util.MoreItemType;

public interface MoreItemClickListener {
    void onMoreItemClick(MoreItemType moreItemType);
}
