package com.tordero.iasprep.model.prelimstest;

/**
 * One section tab of the prelims test screen; id is the section id.
 */
public class PrelimsQuestionTabModel {
    private String name;
    private String id;
    private boolean active;

    public PrelimsQuestionTabModel(String name, String id, boolean active) {
        this.name = name;
        this.id = id;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
