/*
 * Has getters only, so nothing shown here assigns its fields. year is an int, and uploaded is kept
 * as text.
 */
package com.zalvolia.sfelite.object;

/**
 * A cycle set as stored in the CycleSets table.
 */
public class CycleSet {

    private long id;
    private String code;
    private int year;
    private String uploader;
    private String uploaded;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getYear() {
        return year;
    }

    public String getUploader() {
        return uploader;
    }

    public String getUploaded() {
        return uploaded;
    }
}
