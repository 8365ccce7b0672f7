/*
 * Single-method callback that passes the string id of a selected question.
 */
package com.tordero.iasprep.interfaces;

public interface OnQuestionSelected {
    void onSelected(String id);
}
