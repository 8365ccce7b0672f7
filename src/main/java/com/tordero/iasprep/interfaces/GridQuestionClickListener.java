/*
 * Single-method callback that reports the int position of a clicked question.
 */
package com.tordero.iasprep.interfaces;

public interface GridQuestionClickListener {
    void onQuestionClick(int position);
}
