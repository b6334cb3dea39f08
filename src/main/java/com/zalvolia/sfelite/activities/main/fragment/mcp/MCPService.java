/*
 * Holds the planning-screen state for two cycles, current and next, whose set ids and numbers come
 * from saved preferences. On construction it picks the active cycle and loads that cycle's plan.
 * Most queries (calendar days, mapping counts, institution and activity lists, status text, date
 * range) read the active cycle or plan. setCurrentCycleAsActive and setNextCycleAsActive reload
 * the plan, while setActiveCycle only swaps the cycle. A selected cycle day narrows both lists to
 * that day.
 */
package com.zalvolia.sfelite.activities.main.fragment.mcp;

import android.content.Context;
import android.util.SparseArray;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.Plan;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MCPService {

    private Context mContext;
    private PreferencesManager mPrefs;
    private Cycle activeCycle;
    private Cycle mCurrentCycle;
    private Cycle mNextCycle;

    private Plan mActivePlan;
    private SparseArray<Object> mFilterData;
    private List<Institution> institutions;
    private List<OffTerritoryCall> activities;
    private CycleDay selectedCycleDay;
    private Enums.CategoryMode categoryMode;

    public MCPService(Context context) {
        mContext = context;
        // init must run before any query, because activeCycle and mActivePlan stay null until
        // initCycleData sets them.
        init();
    }

    private void init() {
        mPrefs = PreferencesManager.getInstance(mContext);
        // Contact is the default category mode until setCategoryMode changes it.
        categoryMode = Enums.CategoryMode.Contact;
        initCycleData();
    }

    private void initCycleData() {
        //Set the current cycle
        mCurrentCycle = new Cycle();
        mCurrentCycle.setSetId(mPrefs.getLong("CURRENT_CYCLE_SET"));
        mCurrentCycle.setNumber(mPrefs.getInt("CURRENT_CYCLE_NUMBER"));

        //Set next cycle
        mNextCycle = new Cycle();
        mNextCycle.setSetId(mPrefs.getLong("NEXT_CYCLE_SET"));
        mNextCycle.setNumber(mPrefs.getInt("NEXT_CYCLE_NUMBER"));

        //Set the active cycle
        Plan currentPlan = DataLayer.plan.getPlan(mCurrentCycle.getSetId(), mCurrentCycle.getNumber());
        // Status 2 is the value getPlanStatusDescription shows as approved. Once the current cycle
        // has calls or an approved plan, the next cycle becomes active; otherwise the current
        // cycle stays active.
        if (hasCallsOnCurrentCycle() || (currentPlan != null && currentPlan.getStatus() == 2)) {
            activeCycle = mNextCycle;
        }
        else {
            activeCycle = mCurrentCycle;
        }

        //Load the plan of the active cycle
        loadCyclePlan();
    }

    public void loadCyclePlan() {
        // mActivePlan becomes null when no plan exists for the cycle; the status checks and
        // getPlanStatusDescription then report no status.
        mActivePlan = DataLayer.plan.getPlan(activeCycle.getSetId(), activeCycle.getNumber());
    }

    private boolean hasCallsOnCurrentCycle() {
        return DataLayer.call.hasCallsOnCurrentCycle(true, true);
    }

    public boolean isCycleApproved(Cycle cycle) {
        // The four status checks read mActivePlan's status (2 approved, 15 edited, 1 sent, 3
        // disapproved) and return false when no plan is loaded.
        return (mActivePlan != null && mActivePlan.getStatus() == 2);
    }

    public boolean isCycleEdited(Cycle cycle) {
        return (mActivePlan != null && mActivePlan.getStatus() == 15);
    }

    public boolean isCycleSent(Cycle cycle) {
        return (mActivePlan != null && mActivePlan.getStatus() == 1);
    }

    public boolean isCycleDisapproved(Cycle cycle) {
        return (mActivePlan != null && mActivePlan.getStatus() == 3);
    }

    public LinkedHashMap<String, CycleDay> getCalendarCycleDaysData() {
        return DataLayer.cycleDay.getCompleteCycle(activeCycle.getSetId(), activeCycle.getNumber());
    }

    public HashMap<String, HashMap<String, Boolean>> getContactMappingCount() {
        HashMap<String, HashMap<String, Boolean>> map = DataLayer
                .planDetail.generateMCPMappingDataForCycle(activeCycle.getSetId(), activeCycle.getNumber(), -1L);
        // A null map from the data layer is replaced by an empty one, so callers can iterate
        // without a null check.
        return map == null ? new HashMap<>() : map;
    }

    public HashMap<String, HashMap<String, Boolean>> getActivityMappingCount() {
        HashMap<String, HashMap<String, Boolean>> map = DataLayer
                .planDetailOffTerritoryLayer.generateMCPMappingDataForCycle(activeCycle.getSetId(), activeCycle.getNumber(), -1L);
        return map == null ? new HashMap<>() : map;
    }

    public List<Institution> getInstitutionList() {
        // With a day selected, only the doctors planned on that day are listed. Otherwise every
        // institution for the active cycle is listed, and isActiveCurrentCycle tells the lookup
        // whether that cycle is the current one.
        if (selectedCycleDay!= null) {
            institutions = DataLayer.planDetail.getDoctorsOnPlannedDay(selectedCycleDay.getId());
        } else {
            institutions = DataLayer
                    .planDetail.getInstitutionDoctorsv2(activeCycle.getSetId(), activeCycle.getNumber(), isActiveCurrentCycle(), false);
        }

        // Enrichment runs on the stored list before the null fallback, so the objects returned
        // here carry doctor classes and are the same ones getInstitutions hands out.
        populateDoctorClassCount();
        return institutions == null ? new ArrayList<>() : institutions;
    }

    /**
     * For each doctor, looks up its institution-doctor mapping by instDocId and, when one exists,
     * sets the class found by the mapping's new class id. Doctors without a mapping keep their
     * existing class.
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
        if (selectedCycleDay!= null) {
            activities = DataLayer.planDetailOffTerritoryLayer.getActivitiesOnPlannedDay(selectedCycleDay.getId());
        } else {
            activities = DataLayer.planDetailOffTerritoryLayer.getOffTerritoryActivities(activeCycle.getSetId(), activeCycle.getNumber());
        }

        // The activity list gets no enrichment; a null result becomes a fresh empty list that is
        // not kept in the field.
        return activities == null ? new ArrayList<>() : activities;
    }

    public String getPlanStatusDescription() {
        if (mActivePlan != null) {
            switch (mActivePlan.getStatus()) {
                case 2:
                    return mContext.getString(R.string.approved);
                case 1:
                    return mContext.getString(R.string.sent);
                case 3:
                    return mContext.getString(R.string.disapproved);
                case 15:
                    return mContext.getString(R.string.draft);
            }
        }
        // Null is returned both when no plan is loaded and for any status other than 1, 2, 3 or
        // 15.
        return null;
    }

    public String getCycleRange() {
        // The calendar map is a LinkedHashMap, so its values keep the data layer's insertion
        // order. The first and last values are taken as the cycle's start and end days, and each
        // date is reformatted from yyyy-MM-dd to "MMM dd" before joining with " - ".
        Object[] objects = getCalendarCycleDaysData().values().toArray();
        CycleDay cycleDayFrom = ((CycleDay) objects[0]);
        CycleDay cycleDayTo = ((CycleDay)objects[objects.length - 1]);
        String dateFrom = DateUtils.convertToString(cycleDayFrom.getDate(), "yyyy-MM-dd", "MMM dd");
        String dateTo = DateUtils.convertToString(cycleDayTo.getDate(), "yyyy-MM-dd", "MMM dd");

        return dateFrom + " - " + dateTo;
    }

    public void deleteActiveCycleData() {
        // Removes the active cycle's plan data by set and number, then the plan row by its id,
        // which needs mActivePlan to be loaded.
        DataLayer.plan.deleteACP(activeCycle.getSetId(), activeCycle.getNumber());
        DataLayer.plan.delete(mActivePlan.getId());
    }

    public void setCurrentCycleAsActive() {
        activeCycle = mCurrentCycle;
        loadCyclePlan();
    }

    public void setNextCycleAsActive() {
        activeCycle = mNextCycle;
        loadCyclePlan();
    }

    public boolean isActiveCurrentCycle() {
        // This is a reference comparison, true only when activeCycle is the very object built for
        // the current cycle. A Cycle with equal values passed to setActiveCycle compares false.
        return activeCycle == mCurrentCycle;
    }

    public boolean isActiveNextCycle() {
        return activeCycle == mNextCycle;
    }

    public Enums.CategoryMode getCategoryMode() {
        return categoryMode;
    }

    public void setCategoryMode(Enums.CategoryMode categoryMode) {
        this.categoryMode = categoryMode;
    }


    public Cycle getActiveCycle() {
        return activeCycle;
    }

    public void setActiveCycle(Cycle activeCycle) {
        // Unlike the two set-as-active methods, this does not reload mActivePlan.
        this.activeCycle = activeCycle;
    }

    public CycleDay getSelectedCycleDay() {
        return selectedCycleDay;
    }

    public void setSelectedCycleDay(CycleDay selectedCycleDay) {
        // Setting a day switches getInstitutionList and getActivityList to that day's plan;
        // setting null returns them to the whole cycle.
        this.selectedCycleDay = selectedCycleDay;
    }

    public void setFilterData(SparseArray<Object> mFilterData) {
        this.mFilterData = mFilterData;
    }

    public SparseArray<Object> getFilterData() {
        return mFilterData;
    }

    public List<Institution> getInstitutions() {
        return institutions;
    }

    public void setInstitutions(List<Institution> institutions) {
        this.institutions = institutions;
    }

    public Plan getActivePlan() {
        return mActivePlan;
    }
}
