/*
 * Single-method callback that passes a string id for an offer to apply.
 */
package com.tordero.iasprep.interfaces;

public interface ApplyOfferListener {
    void onOfferApply(String id);
}
