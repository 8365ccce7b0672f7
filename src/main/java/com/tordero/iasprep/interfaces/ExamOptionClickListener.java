/*
 * Single-method callback that reports the int position of a clicked option.
 */
package com.tordero.iasprep.interfaces;

public interface ExamOptionClickListener {
    void onOptionClick(int position);
}
