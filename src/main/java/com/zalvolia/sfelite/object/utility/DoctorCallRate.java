/*
 * Adds two int counts to a DoctorClass. The class does no division, so a rate of callCount over
 * planCount is computed by the caller, who has to guard a planCount of 0.
 */
package com.zalvolia.sfelite.object.utility;

import com.zalvolia.sfelite.object.DoctorClass;

/**
 * A DoctorClass with call and plan counts attached, for call rate. Callers set both counts, and
 * they start at 0.
 */
public class DoctorCallRate extends DoctorClass {

    private int callCount;
    private int planCount;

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
}
