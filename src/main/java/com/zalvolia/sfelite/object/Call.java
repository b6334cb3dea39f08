/*
 * Models a single call, carrying planning ids, timing, location, flags and confirmation settings,
 * and turns it into one caret-delimited record. serialize looks up the matching Signature through
 * DataLayer by call id to get a filename and, when no end time is set, derives one from that
 * filename. It also points the shared CallConfirmationUtil instance at this call and reads the
 * doctor's contact number and email from it to fill the confirmation field. Serializing can
 * rewrite both endDateTime and lastPostedDate on the object. getAssignedCallId picks which of
 * three day ids applies.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.constants.CallConfirmationMode;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;
import com.zalvolia.sfelite.utilities.CallConfirmationUtil;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;

import java.io.File;

/**
 * The model class of call object
 */
public class Call implements Cloneable, Serializable, java.io.Serializable {

    protected String endDateTime;
    protected String startDateTime;
    protected boolean isPlanned;
    protected long cycleDayId;
    protected long institutionDoctorId;
    protected double latitude;
    protected double longitude;
    private String signaturePhotoFilename;
    protected int status;
    protected long id;
    private long callModeId;
    /**
     * Must be set before serialize, which reads its id and switches on it; if it is unset, that
     * call fails with a NullPointerException.
     */
    private CallConfirmationMode callConfirmationMode;
    protected long signedDayId;
    protected long rescheduleDate;
    protected boolean isJointCall;
    protected boolean isCallStarted;
    protected boolean isMakeUp;
    protected String doctorProxy;
    protected boolean isQuickSignMatched;
    protected long retryCount;
    protected String provider;
    protected long callInstructionId;
    protected String locationTimestamp;
    private String lastPostedDate;
    private String address;
    private String callDateString;


    public boolean isCallStarted() {
        return isCallStarted;
    }

    public void setCallStarted(boolean isCallStarted) {
        this.isCallStarted = isCallStarted;
    }

    public String getDoctorProxy() {
        return doctorProxy;
    }

    public void setDoctorProxy(String doctorProxy) {
        this.doctorProxy = doctorProxy;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getInstitutionDoctorId() {
        return institutionDoctorId;
    }

    public void setInstitutionDoctorId(long institutionDoctorId) {
        this.institutionDoctorId = institutionDoctorId;
    }

    public long getCycleDayId() {
        return cycleDayId;
    }

    public void setCycleDayId(long cycleDayId) {
        this.cycleDayId = cycleDayId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isPlanned() {
        return isPlanned;
    }

    public void setPlanned(boolean planned) {
        isPlanned = planned;
    }

    public boolean isMakeUp() {
        return isMakeUp;
    }

    public void setMakeUp(boolean makeUp) {
        isMakeUp = makeUp;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getRescheduleDate() {
        return rescheduleDate;
    }

    public void setRescheduleDate(long rescheduleDate) {
        this.rescheduleDate = rescheduleDate;
    }

    public long getSignedDayId() {
        return signedDayId;
    }

    public void setSignedDayId(long signedDayId) {
        this.signedDayId = signedDayId;
    }

    public long getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(long retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isJointCall() {
        return isJointCall;
    }

    public void setJointCall(boolean jointCall) {
        isJointCall = jointCall;
    }

    public boolean isQuickSignMatched() {
        return isQuickSignMatched;
    }

    public void setQuickSignMatched(boolean quickSignMatched) {
        isQuickSignMatched = quickSignMatched;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public long getCallInstructionId() {
        return callInstructionId;
    }

    public void setCallInstructionId(long callInstructionId) {
        this.callInstructionId = callInstructionId;
    }

    public String getLocationTimestamp() {
        return locationTimestamp;
    }

    public void setLocationTimestamp(String locationTimestamp) {
        this.locationTimestamp = locationTimestamp;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String serialize() {
        StringBuilder builder = new StringBuilder();

        // Stays empty when no signature row exists for this call, which gives an empty field in
        // the output.
        String sigFilename = "";
        Signature tmpSignature = DataLayer.signature.getByCallId(getId());
        if (tmpSignature != null) {
            // Keeps only the part after the last platform separator; with no separator,
            // lastIndexOf returns -1, so the whole path is kept.
            sigFilename = tmpSignature.getPath().substring(tmpSignature.getPath().lastIndexOf(File.separator) + 1);
            // Construct end time from filename
            try {
                // The end time is taken from the filename only when it is missing, so an end time
                // that was set explicitly is never overwritten here.
                if (endDateTime == null || endDateTime.length() == 0) {
                    // Takes the text after the last underscore, expected in the form
                    // yyyyMMddHHmmss. A name like sig_yyyyMMddHHmmss becomes yyyy-MM-dd HH:mm:ss
                    // after the next line. With no underscore, the whole filename is parsed.
                    endDateTime = sigFilename.substring(sigFilename.lastIndexOf("_") + 1);
                    endDateTime = DateUtils.convertToString(endDateTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
                }
            } catch (Exception e) {
                // Any exception during extraction or conversion leaves the end time blank rather
                // than stopping serialization, and that blank value remains on the object
                // afterwards.
                endDateTime = "";
            }
        }

        // Turns a null posted date into an empty string so that the last field never prints
        // "null".
        if (lastPostedDate == null || lastPostedDate.isEmpty())
            lastPostedDate = "";

        // Points the shared CallConfirmationUtil singleton at this call. This has to come before
        // the two doctor lookups below, or they would read the doctor of whichever call was set
        // last.
        CallConfirmationUtil.getInstance().setCall(this);

        String contactNumber = CallConfirmationUtil.getInstance().getDoctor().getContactNumber();
        String emailAddress = CallConfirmationUtil.getInstance().getDoctor().getEmail();

        // Fields are joined with "^" in a fixed order, twenty in all. This line writes the ids,
        // planned flag, start, end, latitude and longitude. Null string fields are appended by
        // StringBuilder as the literal "null", except lastPostedDate, which was normalized above.
        // Booleans go through FlagHelper.toInt.
        builder.append(institutionDoctorId).append("^").append(cycleDayId).append("^").append(FlagHelper.toInt(isPlanned)).append("^").append(startDateTime).append("^")
                .append(endDateTime).append("^").append(latitude).append("^").append(longitude).append("^");

        // After the signature filename come a constant "1" and then the confirmation mode id.
        // Positions are fixed, so inserting a field shifts every later one.
        builder.append(FlagHelper.toInt(isMakeUp)).append("^").append(retryCount)
                .append("^").append(FlagHelper.toInt(isJointCall)).append("^").append(FlagHelper.toInt(isQuickSignMatched))
                .append("^").append(provider).append("^").append(callInstructionId).append("^").append(locationTimestamp)
                .append("^").append(doctorProxy).append("^").append(sigFilename).append("^").append("1").append("^").append(callConfirmationMode.getId()).append("^");

        // The contact field carries the phone number for SMS, the email for EMAIL, and is empty
        // for any other mode. The field stays in place in every case, so the field count does not
        // change.
        switch (callConfirmationMode) {
            case SMS:
                builder.append(contactNumber);
                break;
            case EMAIL:
                builder.append(emailAddress);
                break;
            default:
                builder.append("");
                break;
        }

        // lastPostedDate is always the final field.
        builder.append("^").append(lastPostedDate);

        return builder.toString();
    }

    /**
     * Returns the first positive value among signedDayId, rescheduleDate and cycleDayId, checked
     * in that order. For example, 0, 5, 3 gives 5, and 0, 0, 3 gives 3. If none is positive,
     * cycleDayId is returned as it is.
     */
    public long getAssignedCallId() {

        if (signedDayId > 0)
            return signedDayId;
        else if (rescheduleDate > 0)
            return rescheduleDate;
        else
            return cycleDayId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLastPostedDate() {
        return lastPostedDate;
    }

    public void setLastPostedDate(String lastPostedDate) {
        this.lastPostedDate = lastPostedDate;
    }

    public long getCallModeId() {
        return callModeId;
    }

    public void setCallModeId(long callModeId) {
        this.callModeId = callModeId;
    }

    public void setCallConfirmationMode(CallConfirmationMode callConfirmationMode) {
        this.callConfirmationMode = callConfirmationMode;
    }

    public CallConfirmationMode getCallConfirmationMode() {
        return callConfirmationMode;
    }

    public String getCallDateString() {
        return callDateString;
    }

    public void setCallDateString(String callDateString) {
        this.callDateString = callDateString;
    }

    public String getSignaturePhotoFilename() {
        return signaturePhotoFilename;
    }

    public void setSignaturePhotoFilename(String signaturePhotoFilename) {
        this.signaturePhotoFilename = signaturePhotoFilename;
    }

}
