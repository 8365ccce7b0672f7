/*
 * Tells whether a question takes one answer or more than one.
 */
package com.tordero.iasprep.util;

public enum QuestionType {

   SINGLE_ANSWER,
    MULTIPLE_ANSWER
}
