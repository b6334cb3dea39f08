/*
 * Holds one attendance log row: who logged, at which institution, when and where (latitude and
 * longitude as text), the log type, remarks, a status code and a batch header. The signature and
 * image file names and paths ride along only for sending, so a log read any other way has them
 * null.
 */
package com.zalvolia.sfelite.object;

/**
 * An attendance time in or time out. The signature and image fields are filled only by the
 * unsent-log query, for sending.
 */
public class TimeLog {

    /**
     * An int, while institutionId is a long; ids above the int range will not fit here.
     */
    private int id;
    private String user;
    private long institutionId;
    /**
     * Write-only as shown: there is no getter for it.
     */
    private String institutionName;
    private String time;
    /**
     * Coordinates are text, not numbers, so they keep whatever form they were read in and can be
     * null.
     */
    private String latitude;
    private String longitude;
    /**
     * An int code; the values it takes are fixed by the code that writes logs, not here.
     */
    private int logType;
    private String remarks;
    /**
     * Starts at 0 until set; this class gives the number no meaning of its own.
     */
    private int status;
    /**
     * Text carried with the log as read; nothing here builds or checks it.
     */
    private String batchHeader;
    /**
     * Both signature fields are null unless the unsent-log query filled them.
     */
    private String signatureFilename;
    private String signaturePath;
    /**
     * imagePath is also written by setImage, so either setter replaces the other's value.
     */
    private String imageFilename;
    private String imagePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(long institutionId) {
        this.institutionId = institutionId;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBatchHeader() {
        return batchHeader;
    }

    public void setBatchHeader(String batchHeader) {
        this.batchHeader = batchHeader;
    }

    public String getSignatureFilename() {
        return signatureFilename;
    }

    public void setSignatureFilename(String signatureFilename) {
        this.signatureFilename = signatureFilename;
    }

    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath) {
        this.signaturePath = signaturePath;
    }

    public String getImageFilename() {
        return imageFilename;
    }

    public void setImageFilename(String imageFilename) {
        this.imageFilename = imageFilename;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Sets the same field as setImagePath.
     */
    public void setImage(String imagePath) {
        this.imagePath = imagePath;
    }
}
