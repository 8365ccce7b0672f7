/*
 * Callback that reports a clicked number string together with its int position.
 */
package com.tordero.iasprep.interfaces;

public interface ExamNumberClickListener {
    void onNumberClick(String number, int position);
}
