package com.tordero.iasprep.model.feed;

/**
 * One state in the billing address picker, built from the state_list entries (name, id, code).
 */
public class StateList {

    private String name;
    private int id;
    private String code;

    public StateList(String name, int id, String code) {
        this.name = name;
        this.id = id;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
