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
     * Looks a mode up by getId(): the ids are 1 and 2 in declaration order, other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public static AttendanceMode get(long id) {
        return values()[(int)id - 1];
    }
}
