/*
 * Callback that passes the clicked PrelimsQuestionTabModel together with its int position.
 */
package com.tordero.iasprep.interfaces;

import com.tordero.iasprep.model.prelimstest.PrelimsQuestionTabModel;

public interface ExamTabClickListener {
    void onTabClick(PrelimsQuestionTabModel prelimsQuestionTabModel, int position);
}
