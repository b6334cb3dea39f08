/*
 * Extends Call with reschedule data and writes part of it as one caret-separated line through
 * serialize. The copy constructor takes the base fields from an existing Call, and the reschedule
 * fields are filled in afterwards through setters.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

public class RescheduledCall extends Call implements Serializable {

    private long callId, reasonId;
    private String remarks;
    private int rescheduledCallStatus;

    public RescheduledCall() {
    }

    /**
     * Copies twelve fields as they stand. callId, reasonId, remarks and rescheduledCallStatus stay
     * 0 or null until set, and status is the Call's own status, not rescheduledCallStatus.
     */
    public RescheduledCall(Call call) {
        id = call.getId();
        institutionDoctorId = call.getInstitutionDoctorId();
        cycleDayId = call.getCycleDayId();
        status = call.getStatus();
        isPlanned = call.isPlanned();
        isMakeUp = call.isMakeUp();
        startDateTime = call.getStartDateTime();
        endDateTime = call.getEndDateTime();
        latitude = call.getLatitude();
        longitude = call.getLongitude();
        rescheduleDate = call.getRescheduleDate();
        provider = call.getProvider();
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public long getCallId() {
        return callId;
    }

    public long getReasonId() {
        return reasonId;
    }

    public void setReasonId(long reasonId) {
        this.reasonId = reasonId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getRescheduledCallStatus() {
        return rescheduledCallStatus;
    }

    public void setRescheduledCallStatus(int rescheduledCallStatus) {
        this.rescheduledCallStatus = rescheduledCallStatus;
    }

    @Override
    public String serialize() {
        // callId and rescheduledCallStatus are left out. Remarks are trimmed and each newline
        // becomes ~: ids 12 and 305, reschedule date d, reason 4 and remarks " Late\nagain " give
        // 12^305^d^4^Late~again, and null remarks end the line with ^.
        return institutionDoctorId + "^" + cycleDayId + "^" + rescheduleDate + "^" + reasonId + "^" +
                (remarks == null ? "" : remarks.trim().replaceAll("\n", "~"));
    }
}
