/*
 * Links one doctor mapping to one cycle day inside a plan, identified by planId. Only the doctor
 * mapping and the day go into serialize, so its own row id and planId stay on the device.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

/**
 * A doctor planned on a cycle day of a plan.
 */
public class PlanDetail implements Serializable {

    private long id;
    private long planId;
    private long cycleDayId;
    private long institutionDoctorId;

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

    public long getInstitutionDoctorId() {
        return institutionDoctorId;
    }

    public void setInstitutionDoctorId(long institutionDoctorId) {
        this.institutionDoctorId = institutionDoctorId;
    }

    /**
     * Mapping id, then cycle day id; the order PlanDetailLayer.addMcpPlan reads.
     */
    @Override
    public String serialize() {
        // Two values joined by "^", no escaping; doctor mapping 40 on cycle day 7 gives "40^7".
        // Unset ids print as 0.
        return institutionDoctorId + "^" + cycleDayId;
    }
}
