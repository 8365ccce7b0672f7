/*
 * Single-method callback that passes the selected SubjectList and its int position.
 */
package com.tordero.iasprep.interfaces;

import com.tordero.iasprep.model.courses.SubjectList;

public interface OnSubjectClickListener {
    void OnSelected(SubjectList data, int position);
}
