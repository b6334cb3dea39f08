/*
 * Holds the district-manager sign-off for one institution-doctor mapping and writes it as
 * caret-delimited text for the host Serializable contract. Its layout mirrors the activity-based
 * record, with instDocMapId as the leading key. serialize gives five fields and serializeSignature
 * the first three. callId, signaturePath, signatureDate and statusId are kept for callers but are
 * not written by either method.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

public class CallDistrictManager implements Serializable {

    private long instDocMapId;
    private long callId;
    private String districtManagerId;
    private String managerId;
    private String signaturePath;
    private String callStartDate;
    private String callEndDate;
    private String signatureDate;
    private int statusId;

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath) {
        this.signaturePath = signaturePath;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    @Override
    public String serialize() {
        return getInstDocMapId()
                + "^" + getCallStartDate()
                + "^" + getCallEndDate()
                + "^" + getDistrictManagerId().replace(",", "::")
                + "^" + getManagerId().replace(",", "::");
    }

    /**
     * Leaves out the manager ids, so it works even when those are unset.
     */
    public String serializeSignature() {
        return getInstDocMapId()
                + "^" + getCallStartDate()
                + "^" + getCallEndDate();
    }

    public String getCallEndDate() {
        return callEndDate;
    }

    public void setCallEndDate(String callEndDate) {
        this.callEndDate = callEndDate;
    }

    public String getCallStartDate() {
        return callStartDate;
    }

    public void setCallStartDate(String callStartDate) {
        this.callStartDate = callStartDate;
    }

    public long getInstDocMapId() {
        return instDocMapId;
    }

    public void setInstDocMapId(long instDocMapId) {
        this.instDocMapId = instDocMapId;
    }

    public String getSignatureDate() {
        return signatureDate;
    }

    public void setSignatureDate(String signatureDate) {
        this.signatureDate = signatureDate;
    }

    public String getDistrictManagerId() {
        return districtManagerId;
    }

    public void setDistrictManagerId(String districtManagerId) {
        this.districtManagerId = districtManagerId;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }
}
