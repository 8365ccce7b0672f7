/*
 * Callback pair for a SpecialNotification: one hook for its close action, one for a click on the
 * notification itself.
 */
package com.tordero.iasprep.interfaces;

import com.tordero.iasprep.model.feed.SpecialNotification;

public interface OnNotificationClickListener {
    void notificationCloseClicked(SpecialNotification specialNotification);
    void notificationClicked(SpecialNotification specialNotification);
}
