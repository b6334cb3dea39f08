/*
 * Same two counts as the call-rate type, kept as a distinct type for call reach. Any ratio is the
 * caller's job, including the case where planCount is 0.
 */
package com.zalvolia.sfelite.object.utility;

import com.zalvolia.sfelite.object.DoctorClass;

/**
 * A DoctorClass with reached and planned doctor counts attached, for call reach. Callers set both
 * counts, and they start at 0.
 */
public class DoctorCallReach extends DoctorClass {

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
