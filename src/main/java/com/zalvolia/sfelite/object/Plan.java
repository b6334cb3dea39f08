/*
 * Carries one plan row: the cycle set and cycle number it belongs to, a status code and the text
 * time that status was set. Pure data with no checks, so any int is taken as cycle number or
 * status.
 */
package com.zalvolia.sfelite.object;

/**
 * The plan of one cycle, with its status and the time the status was set.
 */
public class Plan {

    private long id;
    private long cycleSetId;
    private int cycleNumber;
    private int status;
    /**
     * Text as stored; never parsed here and not updated when status changes, so callers set both
     * together.
     */
    private String statusDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCycleSetId() {
        return cycleSetId;
    }

    public void setCycleSetId(long cycleSetId) {
        this.cycleSetId = cycleSetId;
    }

    public int getCycleNumber() {
        return cycleNumber;
    }

    public void setCycleNumber(int cycleNumber) {
        this.cycleNumber = cycleNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(String statusDate) {
        this.statusDate = statusDate;
    }
}
