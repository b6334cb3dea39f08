/*
 * Plain holder pairing setId with number; both stay 0 until set, and nothing else is stored.
 */
package com.zalvolia.sfelite.object;

/**
 * A cycle, named by its cycle set id and its number within the set.
 */
public class Cycle {

    private long setId;
    private int number;

    public long getSetId() {
        return setId;
    }

    public void setSetId(long setId) {
        this.setId = setId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
