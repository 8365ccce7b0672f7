/*
 * Plain holder pairing an int type code, a string and a count, with no JSON or parcel support;
 * callers use SECTION or QUESTION as the type.
 */
package com.tordero.iasprep.model.prelimstest;

public class ItemAnswerKey {
    public static final int SECTION = 0;
    public static final int QUESTION = 1;

    public int type;
    public String itemString;
    public int count;

    /**
     * Nothing checks that type is one of the two constants, so any int is accepted.
     */
    public ItemAnswerKey(int type, String itemString, int count) {
        this.type = type;
        this.itemString = itemString;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getItemString() {
        return itemString;
    }

    public void setItemString(String itemString) {
        this.itemString = itemString;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
