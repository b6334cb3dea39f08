/*
 * Holds one progress step as a message and two ints. Nothing keeps progress within 0 and max; the
 * sender sets both.
 */
package com.zalvolia.sfelite.object.utility;

/**
 * One progress report of a send or sync step: a message, plus progress out of max for a
 * determinate dialog. Both counts start at 0.
 */
public class Progress {

    private String message;
    /**
     * Stays 0 until set, so a reader that divides by it must check for 0 first.
     */
    private int max;
    private int progress;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
