/*
 * Links one off-territory activity to one cycle day inside a plan, identified by planId. serialize
 * sends only the activity and the day; the row id and planId are kept locally.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

/**
 * An off-territory activity planned on a cycle day of a plan.
 */
public class PlanDetailOffTerritory implements Serializable {

    private long id;
    private long planId;
    private long cycleDayId;
    private long activityId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public long getCycleDayId() {
        return cycleDayId;
    }

    public void setCycleDayId(long cycleDayId) {
        this.cycleDayId = cycleDayId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    /**
     * Activity id, then cycle day id; the order PlanDetailOffTerritoryLayer.addMcpPlan reads.
     */
    @Override
    public String serialize() {
        // Joined by "^" with no escaping; activity 9 on cycle day 7 gives "9^7", and an unset id
        // prints 0.
        return activityId + "^" + cycleDayId;
    }
}
