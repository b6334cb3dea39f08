/*
 * Holds one doctor's profile together with call state: call date, scheduled and signed cycle day
 * ids, status, plan, make-up and joint-call flags, institution and class. serialize() turns part
 * of it into a caret-separated record. Values come in through plain setters, and getName() and
 * getSpecialization() are the only reads that change what was stored, upper-casing it. The call
 * fields, the DoctorClass reference and the planned count are kept for callers and are not part of
 * the serialized record.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;
import com.zalvolia.sfelite.utilities.FlagHelper;

public class Doctor implements Serializable{

	private long id;
	private long instDocId;
	private String code;
	private String name;
	private String prcLicense;
	private long specializationId;
	private String specialization;
	private String birthday;
	private String spouse;
	private String contactNumber;
	private String email;
	private boolean selected;
	private String callDate;
	private long callCycleDayId;
	private long callSignedDayId;	
	private int callStatus;
	private boolean planned;
	private boolean hasProductPlan;
	private boolean makeUp;
	
	private long callId;
	private boolean jointCall;
	private String institutionName;
	private boolean isEdited;
	/**
	 * Read and written through getCallRescheduleDate and setCallRescheduleDate rather than
	 * accessors named after the field.
	 */
	private long rescheduleDate;
	
	private DoctorClass doctorClass;
	private long institutionId;
	
	private int plannedCount;
	
	/**
	 * Upper-cases on every read, so the stored value keeps its original case. toUpperCase is
	 * called on the field directly, so specialization must be set before this is read.
	 */
	public String getSpecialization() {
		return specialization.toUpperCase();
	}

	public void setSpecialization(String specialization) {
		this.specialization = specialization;
	}

	public String getPrcLicense() {
		return prcLicense;
	}

	public void setPrcLicense(String prcLicense) {
		this.prcLicense = prcLicense;
	}

	public boolean isEdited() {
		return isEdited;
	}

	public void setEdited(boolean isEdited) {
		this.isEdited = isEdited;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getInstDocId() {
		return instDocId;
	}

	public void setInstDocId(long instDocId) {
		this.instDocId = instDocId;
	}

	public String getCode() {
		return code;
	}


	public void setCode(String code) {
		this.code = code;
	}


	/**
	 * Upper-cased on read like the specialization, while toString() and serialize() use the stored
	 * name unchanged: a stored "Ana" gives "ANA" here but "Ana" in serialize().
	 */
	public String getName() {
		return name.toUpperCase();
	}


	public void setName(String name) {
		this.name = name;
	}	

	public long getSpecializationId() {
		return specializationId;
	}


	public void setSpecializationId(long specializationId) {
		this.specializationId = specializationId;
	}	
	
	public String getBirthday() {
		return birthday;
	}


	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}


	public String getSpouse() {
		return spouse;
	}


	public void setSpouse(String spouse) {
		this.spouse = spouse;
	}

	
	public String getContactNumber() {
		return contactNumber;
	}


	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}


	public boolean isSelected() {
		return selected;
	}


	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	
	public int getCallStatus() {
		return callStatus;
	}

	public void setCallStatus(int callStatus) {
		this.callStatus = callStatus;
	}


	public boolean isPlanned() {
		return planned;
	}


	public void setPlanned(boolean planned) {
		this.planned = planned;
	}


	public boolean hasProductPlan() {
		return hasProductPlan;
	}


	public void setHasProductPlan(boolean hasProductPlan) {
		this.hasProductPlan = hasProductPlan;
	}
	
	public boolean isMakeUp() {
		return makeUp;
	}


	public void setMakeUp(boolean makeUp) {
		this.makeUp = makeUp;
	}
	
	/**
	 * Returns the raw stored name, not the upper-cased form that getName() gives.
	 */
	@Override
	public String toString() {
		return this.name;
	}


	public String getCallDate() {
		return callDate;
	}


	public void setCallDate(String callDate) {
		this.callDate = callDate;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public String getEmail() {
		return email;
	}


	public long getCallCycleDayId() {
		return callCycleDayId;
	}


	public void setCallCycleDayId(long callCycleDayId) {
		this.callCycleDayId = callCycleDayId;
	}


	public long getCallSignedDayId() {
		return callSignedDayId;
	}


	public void setCallSignedDayId(long callSignedDayId) {
		this.callSignedDayId = callSignedDayId;
	}
	
	public long getCallRescheduleDate() {
		return rescheduleDate;
	}


	public void setCallRescheduleDate(long rescheduleDate) {
		this.rescheduleDate = rescheduleDate;
	}

	/**
	 * Writes ten fields joined by '^': id, code, name, specializationId, birthday, spouse, contact
	 * number, PRC license, the edited flag as FlagHelper.toInt renders it, and email. The four
	 * optional text fields become empty when null. Code, name and email are concatenated
	 * unchecked, so a null there appears as the text null. Example: id 5, code D1, name Ana,
	 * specialization 3, no optional fields and email x give 5^D1^Ana^3^^^^^, then the edited flag,
	 * ^ and x.
	 */
	@Override
	public String serialize() {
		return id +"^"+ 
							code +"^"+
							name  +"^" + 
							specializationId +"^" +
							(birthday != null ? birthday : "") +"^" +
							(spouse != null ? spouse : "") +"^" +
							(contactNumber != null ? contactNumber : "") +"^" +
							(prcLicense != null ? prcLicense : "") +"^" +
							FlagHelper.toInt(isEdited) +"^"+
							(email);
	}


	public long getCallId() {
		return callId;
	}


	public void setCallId(long callId) {
		this.callId = callId;
	}


	public boolean isJointCall() {
		return jointCall;
	}


	public void setJointCall(boolean jointCall) {
		this.jointCall = jointCall;
	}


	public String getInstitutionName() {
		return institutionName;
	}


	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}


	public long getInstitutionId() {
		return institutionId;
	}


	public void setInstitutionId(long institutionId) {
		this.institutionId = institutionId;
	}


	public DoctorClass getDoctorClass() {
		return doctorClass;
	}


	public void setDoctorClass(DoctorClass doctorClass) {
		this.doctorClass = doctorClass;
	}


	public int getPlannedCount() {
		return plannedCount;
	}


	public void setPlannedCount(int plannedCount) {
		this.plannedCount = plannedCount;
	}
	
}
