/*
 * Adds a call count and a plan count to a Cycle, so one object carries the cycle and both tallies;
 * each starts at 0 and is only set by callers.
 */
package com.zalvolia.sfelite.object.utility;

import com.zalvolia.sfelite.object.Cycle;

public class CallReportCycle extends Cycle {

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
