/*
 * Holds one report row: doctor, class, institution, date and an int status. Everything is display
 * data; a field the current report does not read stays null, or 0 for status.
 */
package com.zalvolia.sfelite.object.utility;

/**
 * One row of a call report list (declared missed calls, incidental calls). The date is already in
 * display form. institutionName and className are only filled by the reports that read them.
 */
public class ReportObject {

    private String doctorName;
    /**
     * Null for reports that do not fill it.
     */
    private String className;
    private String institutionName;
    private String date;
    /**
     * An int code; its meaning comes from the report that sets it.
     */
    private int status;

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
