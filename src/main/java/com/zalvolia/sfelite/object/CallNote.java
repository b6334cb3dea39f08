/*
 * Holds a note recorded against a call, with note text, a type, an optional attachment file and a
 * storage path, and writes it as caret-delimited text through the host Serializable contract.
 * serialize emits five fields and adds a sixth only when s3Path is non-empty, so records with and
 * without a path differ in field count. toString returns just the note text, which can be null.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

import java.io.File;

public class CallNote implements Serializable {

    private long id;
    private long callId;
    private int callNoteTypeId;
    private long cycleDayId;
    private long instDocMapId;
    private long institutionDoctorMapId;
    /**
     * Shared by two accessor pairs, getDateTime/setDateTime and getDatetime/setDatetime; both
     * pairs read and write this same value.
     */
    private String datetime;
    private String callStartDate;
    private String callEndDate;
    private String notes;
    private String s3Path;

    /**
     * Kept only in memory; serialize writes s3Path and never this file.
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

    public void setInstDocMapId(long instDocMapId) {
        this.instDocMapId = instDocMapId;
    }

    public long getInstDocMapId() {
        return instDocMapId;
    }

    public void setCycleDayId(long cycleDayId) {
        this.cycleDayId = cycleDayId;
    }

    public long getCycleDayId() {
        return cycleDayId;
    }

    @Override
    public String toString() {
        return this.notes;
    }


    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getCallStartDate() {
        return callStartDate;
    }

    public void setCallStartDate(String callStartDate) {
        this.callStartDate = callStartDate;
    }

    public String getCallEndDate() {
        return callEndDate;
    }

    public void setCallEndDate(String callEndDate) {
        this.callEndDate = callEndDate;
    }

    @Override
    public String serialize() {

        StringBuilder builder = new StringBuilder();

        builder.append(instDocMapId).append("^").append(callStartDate).append("^").append(callEndDate).append("^")
                .append(callNoteTypeId).append("^").append(notes);

        // A null or empty s3Path adds nothing, so a note stays at five fields, such as
        // 4^S^E^2^text; a path P makes it 4^S^E^2^text^P.
        if (s3Path != null && s3Path.length() > 0) {
            builder.append("^").append(s3Path == null ? "" : s3Path);
        }

        return builder.toString();

    }

    public long getInstitutionDoctorMapId() {
        return institutionDoctorMapId;
    }

    public void setInstitutionDoctorMapId(long institutionDoctorMapId) {
        this.institutionDoctorMapId = institutionDoctorMapId;
    }

    public File getAttachment() {
        return attachment;
    }

    public void setAttachment(File attachment) {
        this.attachment = attachment;
    }

    public String getS3Path() {
        return s3Path;
    }

    public void setS3Path(String s3Path) {
        this.s3Path = s3Path;
    }

}
