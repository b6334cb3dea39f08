/*
 * Holds a period's first and last date as plain text. Nothing checks the format or that start
 * comes before end.
 */
package com.zalvolia.sfelite.object.utility;

/**
 * First and last date of a period, kept as the text they were read as (yyyy-MM-dd for cycle
 * days).
 */
public class DateRange {

    private String start;
    private String end;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
