/*
 * Represents a call that was not made. It extends Call with a reason id, remarks, a missed-call
 * status and its own status value. It can be built from an existing Call by copying that call's
 * id, schedule, timing and location data. serialize() reduces it to institution-doctor id, cycle
 * day id, reason id and remarks, joined by '^', with null remarks written as empty.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

public class MissedCall extends Call implements Cloneable, Serializable{
	private long callId;
	private long reasonId;
	private int missedCallStatus;
	private String remarks;
	private int status;
	
	
	
	public MissedCall() {
		super();
	}
	
	/**
	 * The call's status is copied into this class's own status field, which the overridden
	 * getStatus and setStatus use. callId, reasonId, remarks and missedCallStatus keep their
	 * defaults until set.
	 */
	public MissedCall(Call call) {
		this.id = call.getId();
		this.institutionDoctorId = call.getInstitutionDoctorId();
		this.cycleDayId= call.getCycleDayId();
		
		this.status = call.getStatus();
		this.isPlanned= call.isPlanned();
		this.isMakeUp = call.isMakeUp();
		this.startDateTime = call.getStartDateTime();
		this.endDateTime = call.getEndDateTime();
		this.latitude = call.getLatitude();
		this.longitude = call.getLongitude();
		this.rescheduleDate = call.getRescheduleDate();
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
	
	
	public int getMissedCallStatus() {
		return missedCallStatus;
	}

	public void setMissedCallStatus(int missedCallStatus) {
		this.missedCallStatus = missedCallStatus;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {	
		return super.clone();
	}

	@Override
	public String serialize() {
		return this.institutionDoctorId+"^"+cycleDayId+"^"+reasonId+"^"+(remarks != null ? remarks : "") ;
	}

	

}
