package com.tordero.iasprep.model.prelimstest;

import java.io.Serializable;

/**
 * One option of a prelims test question in both languages, as shown on the question page.
 */
public class PrelimsQuestionOptionModel implements Serializable {
    private String option;
    private String secondLanguageOption;
    private int state;

    public PrelimsQuestionOptionModel(String option, String secondLanguageOption, int state) {
        this.option = option;
        this.secondLanguageOption = secondLanguageOption;
        this.state = state;
    }

    public String getOption() {
        return option;
    }

    public String getSecondLanguageOption() {
        return secondLanguageOption;
    }
}
