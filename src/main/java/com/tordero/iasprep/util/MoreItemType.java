/*
 * Kinds of items in a list, each holding an integer type code fixed at declaration and read back
 * through getTypeCode.
 */
package com.tordero.iasprep.util;

public enum MoreItemType {

    PRELIMS_TEST_SERIES(0),
    MAINS_DAILY(1),
    VIDEOS(2),
    ARTICLE(3),
    CLASS_SCHEDULE(3),
    NEWS(4),
    MATERIALS(5),
    MENTOR_ARTICLE(6),
    COURSES(7),
    MAINS(8);

    private final int typeCode;

    MoreItemType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
