/*
 * Extends OffTerritoryCall with reschedule data and serializes it as one caret-separated line. The
 * layout matches RescheduledCall, but the line is led by the off-territory activity id.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

public class RescheduledOffTerritoryCall extends OffTerritoryCall implements Serializable {

    private long callId, reasonId;
    private String remarks;
    private int rescheduledCallStatus;

    public RescheduledOffTerritoryCall() {
    }

    /**
     * Copies twelve fields from call but not its remarks, so getRemarks returns null until
     * setRemarks is called on this object.
     */
    public RescheduledOffTerritoryCall(OffTerritoryCall call) {
        id = call.getId();
        offTerritoryActivityId = call.getOffTerritoryActivityId();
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

    /**
     * Overrides the parent accessors with this class's own remarks field. Remarks therefore reach
     * serialize only through this setter, even when the object is handled as an OffTerritoryCall.
     */
    @Override
    public String getRemarks() {
        return remarks;
    }

    @Override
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
        // Example: activity 7, cycle day 305, reason 2 and remarks "a\nb" give 7^305^d^2^a~b,
        // where d is the reschedule date.
        return offTerritoryActivityId + "^" + cycleDayId + "^" + rescheduleDate + "^" + reasonId + "^" +
                (remarks == null ? "" : remarks.trim().replaceAll("\n", "~"));
    }
}
