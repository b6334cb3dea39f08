/*
 * Holds one doctor class's call concentration figures: completed and planned counts split by plan
 * and by max visit, their totals and a percentage. Every number is stored as callers set it.
 * Nothing here checks that the totals match the parts or computes the percentage.
 */
package com.zalvolia.sfelite.object.utility;

import com.zalvolia.sfelite.object.DoctorClass;

public class CallConcentration {

    private DoctorClass doctorClass;
    private int completedByPlan, completedByMaxVisit, plannedWithMaxVisit, plannedWithoutMaxVisit;
    /**
     * These totals are kept apart from the split counts above; the setters do not update them
     * together.
     */
    private int completed, planned;
    private double percentage;

    public DoctorClass getDoctorClass() {
        return doctorClass;
    }

    public void setDoctorClass(DoctorClass doctorClass) {
        this.doctorClass = doctorClass;
    }

    public int getCompletedByPlan() {
        return completedByPlan;
    }

    public void setCompletedByPlan(int completedByPlan) {
        this.completedByPlan = completedByPlan;
    }

    public int getCompletedByMaxVisit() {
        return completedByMaxVisit;
    }

    public void setCompletedByMaxVisit(int completedByMaxVisit) {
        this.completedByMaxVisit = completedByMaxVisit;
    }

    public int getPlannedWithoutMaxVisit() {
        return plannedWithoutMaxVisit;
    }

    public void setPlannedWithoutMaxVisit(int plannedWithoutMaxVisit) {
        this.plannedWithoutMaxVisit = plannedWithoutMaxVisit;
    }

    public int getPlannedWithMaxVisit() {
        return plannedWithMaxVisit;
    }

    public void setPlannedWithMaxVisit(int plannedWithMaxVisit) {
        this.plannedWithMaxVisit = plannedWithMaxVisit;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getPlanned() {
        return planned;
    }

    public void setPlanned(int planned) {
        this.planned = planned;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    /**
     * Builds a label from the class code and max visit, so code "A" with max visit 4 gives
     * "A(4X)". Throws NullPointerException if doctorClass was never set.
     */
    @Override
    public String toString() {
        return doctorClass.getCode() + "(" + doctorClass.getMaxVisit() + "X)";
    }
}
