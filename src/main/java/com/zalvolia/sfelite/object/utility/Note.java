/*
 * Mutable holder that pairs a category mode and an integer status with four optional related
 * objects: a call note, an activity note, a call and an off-territory call. The accessors only
 * read and write fields, so nothing keeps the objects consistent with each other or with the mode.
 * Each object field stays null, and the status stays 0, until its setter is called.
 */
package com.zalvolia.sfelite.object.utility;

import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.object.ActivityNote;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CallNote;
import com.zalvolia.sfelite.object.OffTerritoryCall;

public class Note {
    private Enums.CategoryMode categoryMode;
    private int status;
    private CallNote callNote;
    private ActivityNote activityNote;
    private Call call;
    private OffTerritoryCall offTerritoryCall;

    public Enums.CategoryMode getCategoryMode() {
        return categoryMode;
    }

    public void setCategoryMode(Enums.CategoryMode categoryMode) {
        this.categoryMode = categoryMode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public CallNote getCallNote() {
        return callNote;
    }

    public void setCallNote(CallNote callNote) {
        this.callNote = callNote;
    }

    public ActivityNote getActivityNote() {
        return activityNote;
    }

    public void setActivityNote(ActivityNote activityNote) {
        this.activityNote = activityNote;
    }

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public OffTerritoryCall getOffTerritoryCall() {
        return offTerritoryCall;
    }

    public void setOffTerritoryCall(OffTerritoryCall offTerritoryCall) {
        this.offTerritoryCall = offTerritoryCall;
    }
}
