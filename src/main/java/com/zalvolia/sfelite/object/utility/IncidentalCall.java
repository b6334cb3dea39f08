/*
 * Holds one unplanned call as three display strings. No ids are kept, so a row cannot be traced
 * back to its records from here.
 */
package com.zalvolia.sfelite.object.utility;

/**
 * Institution, doctor and visit date of one unplanned call, as read for a cycle.
 */
public class IncidentalCall {

    private String institutionName;
    private String doctorName;
    /**
     * Stored as the text read; nothing parses it here.
     */
    private String visitedDate;

    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getVisitedDate() {
        return visitedDate;
    }

    public void setVisitedDate(String visitedDate) {
        this.visitedDate = visitedDate;
    }
}
