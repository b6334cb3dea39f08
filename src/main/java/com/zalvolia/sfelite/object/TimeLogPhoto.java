/*
 * Holds one time-log photo row: the log it belongs to, its file name, a path and a separate
 * localPath, a status and a sent value, and the last modified time as text. No link to the TimeLog
 * object is kept, only its int id.
 */
package com.zalvolia.sfelite.object;

/**
 * The photo of a time log. timeLogIdRef is the TimeLog id.
 */
public class TimeLogPhoto {

    private int id;
    /**
     * Matches TimeLog.getId, both ints.
     */
    private int timeLogIdRef;
    private String filename;
    private String path;
    /**
     * A second path beside path; the class keeps both as given and never derives one from the
     * other.
     */
    private String localPath;
    private int status;
    /**
     * An int beside status; both are only stored and both start at 0.
     */
    private int sent;
    private String modifiedDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTimeLogIdRef() {
        return timeLogIdRef;
    }

    public void setTimeLogIdRef(int timeLogIdRef) {
        this.timeLogIdRef = timeLogIdRef;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
