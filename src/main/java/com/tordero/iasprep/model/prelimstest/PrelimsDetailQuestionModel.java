package com.tordero.iasprep.model.prelimstest;

/**
 * One cell of the question grid in the prelims test overview panel. selectedOption and status
 * are the stored values of the question row (status 1 = marked for review).
 */
public class PrelimsDetailQuestionModel {
    private String questionId;
    private int selectedOption;
    private int status;

    public PrelimsDetailQuestionModel(String questionId, int selectedOption, int status) {
        this.questionId = questionId;
        this.selectedOption = selectedOption;
        this.status = status;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getStatus() {
        return status;
    }
}
