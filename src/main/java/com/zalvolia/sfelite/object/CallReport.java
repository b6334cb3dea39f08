/*
 * Holds one doctor's call tally for a cycle, with call and plan counts, class details and
 * concentration figures, and writes a compact caret-delimited summary for the host Serializable
 * contract. Only five fields reach the output: institutionDoctorId, cycleSetId, cycleNumber,
 * callCount and planCount. The remaining fields are reached only through their accessors.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

public class CallReport implements Serializable   {

    private long id;
	private long institutionDoctorId;
	private long classId;
	private long cycleSetId;
	private long doctorId;
	private long institutionId;
	private int cycleNumber;
	private int callCount;
	private int planCount;
	private int doctorMaxVisit;
	private String doctorClassCode;
	private int callConcentrationActual;
	/**
	 * The concentration figures are set on their own; nothing in this class derives them from
	 * callCount or planCount.
	 */
	private int callConcentrationPlanned;

	public String getDoctorClassCode() {
		return doctorClassCode;
	}

	public void setDoctorClassCode(String doctorClassCode) {
		this.doctorClassCode = doctorClassCode;
	}

	public int getDoctorMaxVisit() {
		return doctorMaxVisit;
	}

	public void setDoctorMaxVisit(int doctorMaxVisit) {
		this.doctorMaxVisit = doctorMaxVisit;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public long getInstitutionDoctorId() {
		return institutionDoctorId;
	}

	public void setInstitutionDoctorId(long institutionDoctorId) {
		this.institutionDoctorId = institutionDoctorId;
	}

	public long getCycleSetId() {
		return cycleSetId;
	}

	public void setCycleSetId(long cycleSetId) {
		this.cycleSetId = cycleSetId;
	}

	public int getCycleNumber() {
		return cycleNumber;
	}

	public void setCycleNumber(int cycleNumber) {
		this.cycleNumber = cycleNumber;
	}

	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	public int getPlanCount() {
		return planCount;
	}

	public void setPlanCount(int planCount) {
		this.planCount = planCount;
	}

	public int getCallConcentrationActual() {
		return callConcentrationActual;
	}

	public void setCallConcentrationActual(int callConcentrationActual) {
		this.callConcentrationActual = callConcentrationActual;
	}

	public int getCallConcentrationPlanned() {
		return callConcentrationPlanned;
	}

	public void setCallConcentrationPlanned(int callConcentrationPlanned) {
		this.callConcentrationPlanned = callConcentrationPlanned;
	}
	
	@Override
	public String serialize() {
		return institutionDoctorId
				+ "^" + cycleSetId
				+ "^" + cycleNumber
				+ "^" + callCount
				+ "^" + planCount;
	}
	
	public long getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(long doctorId) {
		this.doctorId = doctorId;
	}

	public long getInstitutionId() {
		return institutionId;
	}

	public void setInstitutionId(long institutionId) {
		this.institutionId = institutionId;
	}
}
