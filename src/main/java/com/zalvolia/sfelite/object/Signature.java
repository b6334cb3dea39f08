/*
 * Holds one call signature file: row id, owning call, stored path and sent status, plus the doctor
 * mapping id and call start and end used only by serialize. Those three have setters and no
 * getters, so they must be filled before serialize runs or it sends 0 and "null".
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

/**
 * The signature of a call. status is the sent status of the file.
 */
public class Signature implements Serializable {

    private long id;
    private long callId;
    private String path;
    private int status;
    private long instDocMapId;
    /**
     * Kept as the text given; nothing here formats or parses it.
     */
    private String callStartDate;
    private String callEndDate;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setInstDocMapId(long instDocMapId) {
        this.instDocMapId = instDocMapId;
    }

    public void setCallStartDate(String callStartDate) {
        this.callStartDate = callStartDate;
    }

    public void setCallEndDate(String callEndDate) {
        this.callEndDate = callEndDate;
    }

    /**
     * The mapping of the file to its call: mapping id, call start, call end, as in
     * CallDistrictManager.serializeSignature. Senders append the file name.
     */
    @Override
    public String serialize() {
        // Joined with "^", unescaped; mapping 40 with start S and end E gives "40^S^E".
        return instDocMapId + "^" + callStartDate + "^" + callEndDate;
    }
}
