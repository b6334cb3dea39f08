/*
 * Holds one activity's district-manager sign-off record and renders it as caret-delimited text for
 * the host's Serializable contract. Setters fill the fields. serialize emits a five-field row,
 * while serializeSignature emits only the first three: the activity id and the call's start and
 * end. signaturePath, signatureDate, statusId and callId are stored here but are not written by
 * either method.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

public class ActivityDistrictManager implements Serializable {

    private long activityId;
    /**
     * May hold several ids separated by commas; serialize rewrites each comma to "::", so "a,b"
     * goes out as "a::b".
     */
    private String districtManagerId;
    private String managerId;
    private String signaturePath;
    private String callStartDate;
    private String callEndDate;
    private String signatureDate;
    private int statusId;
    private long callId;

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
        return getActivityId()
                + "^" + getCallStartDate()
                + "^" + getCallEndDate()
                + "^" + getDistrictManagerId().replace(",", "::")
                + "^" + getManagerId().replace(",", "::");
    }

    /**
     * Uses the same leading three fields as serialize but no manager ids, so none of its fields
     * has to be non-null.
     */
    public String serializeSignature() {
        return getActivityId()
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

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }
}
