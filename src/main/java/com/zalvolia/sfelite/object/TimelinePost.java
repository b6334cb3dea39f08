/*
 * Holds one doctor timeline post: its code, doctor, post type, message, status, sent flag, created
 * and modified times, the doctor mapping and cycle day, whether it was planned, and the call's
 * start and end. serialize turns the sendable part into one "^"-joined line; id, status, sent,
 * cycleDayId and planned stay local. The row id and the call times have setters only.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

/**
 * A post on a doctor's timeline. startDateTime and endDateTime come from the post's call and are
 * filled only for unsent posts.
 */
public class TimelinePost implements Serializable {

    private long id;
    private String code;
    private long doctorId;
    private long postTypeId;
    private String message;
    /**
     * A long status beside the boolean sent; the two are kept independently and neither updates
     * the other.
     */
    private long status;
    private boolean sent;
    private String createdDate;
    private String modifiedDate;
    private long instDocId;
    private long cycleDayId;
    /**
     * Only stored; serialize does not send it.
     */
    private boolean planned;
    private String startDateTime;
    /**
     * Both null unless filled for an unsent post, in which case serialize writes "null" for them.
     */
    private String endDateTime;

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public long getPostTypeId() {
        return postTypeId;
    }

    public void setPostTypeId(long postTypeId) {
        this.postTypeId = postTypeId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public long getInstDocId() {
        return instDocId;
    }

    public void setInstDocId(long instDocId) {
        this.instDocId = instDocId;
    }

    public long getCycleDayId() {
        return cycleDayId;
    }

    public void setCycleDayId(long cycleDayId) {
        this.cycleDayId = cycleDayId;
    }

    public boolean isPlanned() {
        return planned;
    }

    public void setPlanned(boolean planned) {
        this.planned = planned;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    /**
     * The fields TimelinePostLayer.add(Object) reads, in its order (code, doctor id, message,
     * modified date, post type id, created date), then the call's mapping id, start and end. Line
     * breaks in the message go out as "~", the reverse of that parser.
     */
    @Override
    public String serialize() {
        // Nine fields joined with "^", with no escaping of "^" inside them. The message is matched
        // on the platform line separator and a null message becomes empty text, while other unset
        // strings print "null". For example, code P1, doctor 5, message "Hi" + separator +
        // "there", modified M, type 3, created C, mapping 40, start S and end E give
        // "P1^5^Hi~there^M^3^C^40^S^E".
        return code + "^" + doctorId + "^"
                + (message != null ? message.replace(System.getProperty("line.separator"), "~") : "") + "^"
                + modifiedDate + "^" + postTypeId + "^" + createdDate + "^"
                + instDocId + "^" + startDateTime + "^" + endDateTime;
    }
}
