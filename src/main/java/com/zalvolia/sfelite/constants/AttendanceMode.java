package com.zalvolia.sfelite.constants;

public enum AttendanceMode {

    USER ((long) 1),
    INSTITUTION ((long)2);

    private long id;

    AttendanceMode(long mode) {
        this.id = mode;
    }

    public long getId() {
        return id;
    }

    /**
     * Indexes by declaration order, not by getId(); only 0 and 1 are valid, other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public static AttendanceMode get(long id) {
        return values()[(int)id];
    }
}
