/*
 * Holds one section of the prelims overview panel: its name, its id, the question cells shown
 * under it, and whether it is the active section. Only the active flag can change after
 * construction. The list is kept as passed, so later changes by the caller show through here.
 */
package com.tordero.iasprep.model.prelimstest;

import java.util.List;

/**
 * One section of the prelims test overview panel with its question grid; id is the section id.
 */
public class PrelimsDetailSectionModel {
    private String name;
    private String id;
    private List<PrelimsDetailQuestionModel> prelimsDetailQuestionModels;
    private boolean active;

    public PrelimsDetailSectionModel(String name, String id, List<PrelimsDetailQuestionModel> prelimsDetailQuestionModels, boolean active) {
        this.name = name;
        this.id = id;
        this.prelimsDetailQuestionModels = prelimsDetailQuestionModels;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public List<PrelimsDetailQuestionModel> getPrelimsDetailQuestionModels() {
        return prelimsDetailQuestionModels;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
