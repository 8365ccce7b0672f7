/*
 * Single-method callback that hands the clicked BannerItem to its implementer.
 */
package com.tordero.iasprep.interfaces;

import com.tordero.iasprep.model.feed.BannerItem;

public interface BannerClickListener {
    void onClick(BannerItem banner);
}
