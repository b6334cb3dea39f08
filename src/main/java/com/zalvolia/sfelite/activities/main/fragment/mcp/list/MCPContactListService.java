/*
 * Holds the cycle, category mode and filter data for the contact list screen, and loads its
 * institutions or off-territory activities from the data layer. setupCycle must run before any
 * list query, since each one reads the cycle. The last institution list loaded is kept so the
 * filter task can read it through getInstitutions.
 */
package com.zalvolia.sfelite.activities.main.fragment.mcp.list;

import android.content.Context;
import android.util.SparseArray;

import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class MCPContactListService {

    private PreferencesManager mPrefs;

    private Enums.CategoryMode calendarCategoryMode;
    private Cycle cycle;
    private SparseArray<Object> filterData;
    private List<Institution> institutions;
    private List<OffTerritoryCall> activities;

    public MCPContactListService(Context context) {
        mPrefs = PreferencesManager.getInstance(context);
    }

    private boolean isActiveCurrentCycle(){
        // A cycle counts as current only when both its set id and number match the values saved in
        // preferences. The result is passed to the institution lookup.
        return (cycle.getSetId() == mPrefs.getLong("CURRENT_CYCLE_SET") && cycle.getNumber() == mPrefs.getInt("CURRENT_CYCLE_NUMBER"));
    }

    public void setupCycle(long cycleSetId, int cycleNumber) {
        // A new Cycle is built from the two values, so the current-cycle check compares values
        // rather than object identity.
        cycle = new Cycle();
        cycle.setSetId(cycleSetId);
        cycle.setNumber(cycleNumber);
    }

    public List<Institution> getInstitutionList() {
        institutions = DataLayer
                .planDetail.getInstitutionDoctorsv2(cycle.getSetId(),cycle.getNumber(), isActiveCurrentCycle(), false);
        // Doctors are enriched and the list is kept in the field before the null check.
        // getInstitutions can therefore return null where this method returns an empty list.
        populateDoctorClassCount();
        return institutions == null ? new ArrayList<>() : institutions;
    }

    /**
     * Each doctor's class is taken from its institution-doctor mapping via the mapping's new class
     * id. Doctors without a mapping keep the class they already had.
     */
    private void populateDoctorClassCount() {
        if(institutions != null) {
            for(Institution institution : institutions) {
                for (Doctor doctor: institution.getDoctors()){
                    InstitutionDoctorMap instDocMap = DataLayer.institutionDoctorMap.get(doctor.getInstDocId());

                    if(instDocMap != null){
                        doctor.setDoctorClass(DataLayer.doctorClass.get(instDocMap.getNewDoctorClassId()));
                    }
                }
            }
        }
    }

    public List<OffTerritoryCall> getActivityList() {
        activities = DataLayer.planDetailOffTerritoryLayer.getOffTerritoryActivities(cycle.getSetId(), cycle.getNumber());
        // A null result becomes an empty list, which is not written back to the field.
        return activities == null ? new ArrayList<>() : activities;
    }

    public List<Institution> getInstitutions() {
        return institutions;
    }

    public Cycle getCycle() {
        return cycle;
    }

    public void setCycle(Cycle cycle) {
        this.cycle = cycle;
    }

    public Enums.CategoryMode getCalendarCategoryMode() {
        return calendarCategoryMode;
    }

    public void setCalendarCategoryMode(Enums.CategoryMode calendarCategoryMode) {
        this.calendarCategoryMode = calendarCategoryMode;
    }

    public SparseArray<Object> getFilterData() {
        return filterData;
    }

    public void setFilterData(SparseArray<Object> filterData) {
        this.filterData = filterData;
    }
}
