/*
 * Plain holder for one day row. cycleSetId and cycleNumber place it in a cycle, and dayNumber
 * places it within that cycle. All fields are plain get and set, with nothing checked.
 */
package com.zalvolia.sfelite.object;

/**
 * One day of a cycle. date is yyyy-MM-dd and type is the DayType id.
 */
public class CycleDay {

    private long id;
    private long cycleSetId;
    private int cycleNumber;
    private int dayNumber;
    private String date;
    /**
     * A long here, while DayType.getId returns an int; comparing the two widens the int.
     */
    private long type;
    /**
     * Free text with no rule applied here; it is null until set.
     */
    private String label;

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

    public int getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
