/*
 * Holds one activity note with its optional file and turns it into the host's caret-separated
 * record. Callers set the fields, including activityId and callStartDate, before calling
 * serialize. The record carries activityId, callStartDate, callNoteTypeId, notes and a non-empty
 * s3Path. id, callId, datetime and attachment are not part of it.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

import java.io.File;

/**
 * A note attached to an off-territory (activity) call. callId is the OffTerritoryCall id; activityId
 * and callStartDate are filled from that call before sending, and only some fields are serialized.
 */
public class ActivityNote implements Serializable {

    private long id;
    private long callId;
    private long activityId;
    private int callNoteTypeId;
    private String notes;
    private String datetime;
    private String callStartDate;
    /**
     * A null or empty value leaves this field out of the record.
     */
    private String s3Path;
    /**
     * The local file; serialize never writes it.
     */
    private File attachment;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public int getCallNoteTypeId() {
        return callNoteTypeId;
    }

    public void setCallNoteTypeId(int callNoteTypeId) {
        this.callNoteTypeId = callNoteTypeId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDateTime() {
        return datetime;
    }

    public void setDateTime(String datetime) {
        this.datetime = datetime;
    }

    public void setCallStartDate(String callStartDate) {
        this.callStartDate = callStartDate;
    }

    public void setS3Path(String s3Path) {
        this.s3Path = s3Path;
    }

    public File getAttachment() {
        return attachment;
    }

    public void setAttachment(File attachment) {
        this.attachment = attachment;
    }

    @Override
    public String serialize() {
        // Keyed by activityId and the call's start date, as CallNote is keyed by its mapping id.
        StringBuilder builder = new StringBuilder();

        // For activityId 7, callNoteTypeId 2 and notes "ok" the record is 7^start^2^ok, where
        // start is callStartDate. A null String is appended as the text "null".
        builder.append(activityId).append("^").append(callStartDate).append("^")
                .append(callNoteTypeId).append("^").append(notes);

        // As in CallNote, s3Path is a last field only when it is non-empty.
        if (s3Path != null && s3Path.length() > 0) {
            builder.append("^").append(s3Path);
        }

        return builder.toString();
    }
}
