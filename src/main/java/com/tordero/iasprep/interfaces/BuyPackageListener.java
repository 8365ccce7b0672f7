/*
 * Single-method callback that passes a package id string to its implementer.
 */
package com.tordero.iasprep.interfaces;

public interface BuyPackageListener {
    void onBuyPackage(String packageId);
}
