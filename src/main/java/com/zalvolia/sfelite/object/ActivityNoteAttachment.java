/*
 * Plain holder for one attachment row, tied to its note through activityNoteId. Every field has a
 * getter and a setter, and nothing is computed or checked.
 */
package com.zalvolia.sfelite.object;

/**
 * An image attached to an activity note. path is the uploaded location, localPath the file on the
 * device; sent is the stored 0/1 flag.
 */
public class ActivityNoteAttachment {

    private long id;
    /**
     * The id of the ActivityNote this attachment belongs to.
     */
    private long activityNoteId;
    private String filename;
    private String path;
    private String localPath;
    /**
     * Kept as an int rather than a boolean, matching its stored form.
     */
    private int sent;
    /**
     * Kept as text; this class sets no format for it.
     */
    private String modifiedDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getActivityNoteId() {
        return activityNoteId;
    }

    public void setActivityNoteId(long activityNoteId) {
        this.activityNoteId = activityNoteId;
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
