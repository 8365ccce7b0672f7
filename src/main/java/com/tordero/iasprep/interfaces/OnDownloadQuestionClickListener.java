/*
 * Single-method callback that passes the QuestionModel whose download was requested.
 */
package com.tordero.iasprep.interfaces;

import com.tordero.iasprep.model.mainsquestions.QuestionModel;

public interface OnDownloadQuestionClickListener {
    void onQuestionDownloadClick(QuestionModel questionModel);
}
