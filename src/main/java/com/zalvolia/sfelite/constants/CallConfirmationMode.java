/*
 * Confirmation modes whose ids run 0 to 5 in declaration order, so get indexes values() directly:
 * get(2) returns EMAIL, and any other id throws ArrayIndexOutOfBoundsException.
 */
package com.zalvolia.sfelite.constants;

public enum CallConfirmationMode {

    SIGNATURE ((long) 0),
    SMS ((long) 1),
    EMAIL ((long) 2),
    PHOTO ((long) 3),
    ALL ((long) 4),
    NONE ((long) 5);

    private long id;

    CallConfirmationMode(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public static CallConfirmationMode get(long id) {
        return values()[(int)id];
    }
}
