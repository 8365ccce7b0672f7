package com.tordero.iasprep.util;

public enum ItemType {

    // View type of the null placeholder row shown while the next page loads.
    LOAD(5);

    private final int typeCode;

    ItemType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
