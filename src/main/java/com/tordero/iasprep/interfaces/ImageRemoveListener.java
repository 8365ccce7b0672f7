/*
 * Single-method callback that reports the int position of an image to remove.
 */
package com.tordero.iasprep.interfaces;

public interface ImageRemoveListener {
    public void onImageRemove(int position);
}
