/*
 * Holds the state of one plotting session and reads and writes plan data through DataLayer's
 * static layers. The activity sets the category mode and cycle first, then the doctor or activity
 * ids, which load the matching display records. getContactMappingCount and getActivityMappingCount
 * load maps from date to (id to true) for the cycle. processAddingPlottedMap toggles dates in the
 * map for the current mode. savePlan gets or creates the cycle's Plan and rewrites that id's
 * detail rows from the map.
 */
package com.zalvolia.sfelite.activities.main.fragment.mcp.plot;

import android.content.Context;

import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.DoctorClass;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;
import com.zalvolia.sfelite.object.OffTerritoryActivity;
import com.zalvolia.sfelite.object.Plan;
import com.zalvolia.sfelite.object.PlanDetail;
import com.zalvolia.sfelite.object.PlanDetailOffTerritory;
import com.zalvolia.sfelite.object.Specialization;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MCPPlotService {

    private Cycle cycle;
    private CycleDay selectedCycleDay;
    private Enums.CategoryMode calendarCategoryMode;

    /**
     * -1 means no institution-doctor map. setInstitutionDoctorMapId only loads a doctor for values
     * above 0.
     */
    private long institutionDoctorMapId = -1;

    private long activityId = -1;

    /**
     * Keyed by the CycleDay date string, with an inner map of id string to true. Both maps stay
     * null until their Count method runs.
     */
    private HashMap<String, HashMap<String, Boolean>> contactMapping;
    private HashMap<String, HashMap<String, Boolean>> activityMapping;

    private Context mContext;

    private Doctor doctor;
    private OffTerritoryActivity activity;


    public MCPPlotService(Context context) {
        mContext = context;

    }

    /**
     * Builds a fresh Cycle holding only the set id and number, which every later query uses.
     */
    public void setupCycle (long cycleSetId, int cycleNumber) {
        cycle = new Cycle();
        cycle.setSetId(cycleSetId);
        cycle.setNumber(cycleNumber);
    }


    public LinkedHashMap<String, CycleDay> getCalendarCycleDaysData () {
        return DataLayer.cycleDay.getCompleteCycle(cycle.getSetId(), cycle.getNumber());
    }


    /**
     * Reloads from DataLayer on every call, which replaces the field and drops any toggles not yet
     * saved. A null result becomes an empty map, so the adapter and later toggles always get a
     * map.
     */
    public HashMap<String, HashMap<String, Boolean>> getContactMappingCount() {

        contactMapping = DataLayer.planDetail.generateMCPMappingDataForCycle(cycle.getSetId(), cycle.getNumber(), institutionDoctorMapId);

        if (contactMapping == null) {
            contactMapping = new HashMap<>();
        }

        return contactMapping;
    }

    public HashMap<String, HashMap<String, Boolean>> getContactMapping() {
        return contactMapping;
    }

    public HashMap<String, HashMap<String, Boolean>> getActivityMapping() {
        return activityMapping;
    }

    public HashMap<String, HashMap<String, Boolean>> getActivityMappingCount() {

        activityMapping = DataLayer.planDetailOffTerritoryLayer.generateMCPMappingDataForCycle(cycle.getSetId(), cycle.getNumber(), activityId);

        if (activityMapping == null) {
            activityMapping = new HashMap<>();
        }

        return activityMapping;
    }

    /**
     * Toggles one date. For id 42, a date with no entry gains {date -> {"42" -> true}}, and
     * tapping it again removes the whole key. The map for the current mode must already be loaded
     * by its Count method, because the fields start as null.
     */
    public void processAddingPlottedMap(CycleDay date) {

        switch (calendarCategoryMode) {
            case Contact: {
                if (contactMapping.containsKey(date.getDate())) {
                    contactMapping.remove(date.getDate());
                } else {

                    HashMap<String,  Boolean> doctorMap = new HashMap<>();
                    doctorMap.put(String.valueOf(institutionDoctorMapId), true);
                    contactMapping.put(date.getDate(), doctorMap);
                }

            }
            break;

            case Activity: {
                if (activityMapping.containsKey(date.getDate())) {
                    activityMapping.remove(date.getDate());
                } else {

                    HashMap<String,  Boolean> activityHashMap = new HashMap<>();
                    activityHashMap.put(String.valueOf(activityId), true);
                    activityMapping.put(date.getDate(), activityHashMap);
                }

            }
            break;
        }

    }

    public void savePlan () {
        switch (calendarCategoryMode) {

            case Contact:
                saveContactPlan();
                break;

            case Activity:
                saveActivityPlan();
                break;
        }
    }

    /**
     * Gets the cycle's plan, or creates it with the status value and a current timestamp. After
     * adding a new plan it reads it back, so the returned Plan carries the id the store gave it.
     * An existing plan gets the same status and a new timestamp and is passed to add again. Both
     * save methods use the returned id for their detail rows.
     */
    private Plan generatePlan () {

        Plan planSummary  = DataLayer.plan.getPlan(cycle.getSetId(), cycle.getNumber());

        if (planSummary == null) {
            planSummary = new Plan();
            planSummary.setCycleSetId(cycle.getSetId());
            planSummary.setCycleNumber(cycle.getNumber());
            planSummary.setStatus(15);
            planSummary.setStatusDate(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
            DataLayer.plan.add(planSummary);

            planSummary  = DataLayer.plan.getPlan(cycle.getSetId(), cycle.getNumber());
        }
        else {
        	planSummary.setStatus(15);
        	planSummary.setStatusDate(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
            DataLayer.plan.add(planSummary);
        }

        return planSummary;
    }


    private void saveContactPlan() {

        Plan plan = generatePlan();

        // This plan's existing details for this id are deleted before writing, so the save replaces
        // them with exactly the dates left in contactMapping. An empty mapping writes nothing.
        DataLayer.planDetail.deletePlanDetailByInstDocId(plan.getId(), institutionDoctorMapId);

        for (Map.Entry<String, HashMap<String, Boolean>> entry : contactMapping.entrySet()) {

            //CycleDayId
            String date = entry.getKey();
            // Each date key is turned back into its cycle day id, which the detail row stores.
            long cycleDayId = DataLayer.cycleDay.getId(date);

            PlanDetail planDetail = new PlanDetail();
            planDetail.setPlanId(plan.getId());
            planDetail.setCycleDayId(cycleDayId);
            planDetail.setInstitutionDoctorId(institutionDoctorMapId);

            DataLayer.planDetail.add(planDetail);
        }

    }

    /**
     * Mirrors saveContactPlan for off-territory rows. It first removes this plan's rows for
     * activityId, then adds one row per date left in activityMapping.
     */
    private void saveActivityPlan() {

        Plan plan = generatePlan();

        DataLayer.planDetailOffTerritoryLayer.deletePlanDetailByInstDocId(plan.getId(), activityId);

        for (Map.Entry<String, HashMap<String, Boolean>> entry : activityMapping.entrySet()) {

            //CycleDayId
            String date = entry.getKey();
            long cycleDayId = DataLayer.cycleDay.getId(date);

            PlanDetailOffTerritory planDetail = new PlanDetailOffTerritory();

            planDetail.setPlanId(plan.getId());
            planDetail.setCycleDayId(cycleDayId);
            planDetail.setActivityId(activityId);

            DataLayer.planDetailOffTerritoryLayer.add(planDetail);
        }

    }


    public Cycle getCycle() {
        return cycle;
    }

    /**
     * Queries the whole cycle again and takes its first and last days in the LinkedHashMap's
     * order. It formats them as "MMM dd - MMM dd" from yyyy-MM-dd dates. The cycle must have at
     * least one day, since the first element is read unconditionally.
     */
    public String getCycleRange() {

        Object[] cal = getCalendarCycleDaysData().values().toArray();
        CycleDay cDayFrom = (CycleDay) cal[0] ;
        CycleDay cDayTo = (CycleDay) cal[cal.length-1] ;

        String out = DateUtils.convertToString(cDayFrom.getDate(), "yyyy-MM-dd", "MMM dd") + " - " + DateUtils.convertToString(cDayTo.getDate(), "yyyy-MM-dd", "MMM dd");

        return out;

    }

    public void setSelectedCycleDay(CycleDay selectedCycleDay) {
        this.selectedCycleDay = selectedCycleDay;
    }

    public CycleDay getSelectedCycleDay() {
        return selectedCycleDay;
    }

    public Enums.CategoryMode getCalendarCategoryMode() {
        return calendarCategoryMode;
    }

    public void setCalendarCategoryMode(Enums.CategoryMode calendarCategoryMode) {
        this.calendarCategoryMode = calendarCategoryMode;
    }

    /**
     * For ids above 0, it loads the map row and its doctor. It sets the specialization name and
     * doctor class only when those lookups find a record. The activity header reads the class from
     * this doctor.
     */
    public void setInstitutionDoctorMapId(long institutionDoctorMapId) {
        this.institutionDoctorMapId = institutionDoctorMapId;

        if (institutionDoctorMapId > 0) {

            InstitutionDoctorMap im = DataLayer.institutionDoctorMap.get(institutionDoctorMapId);

            doctor = DataLayer.institutionDoctorMap.getDoctor(im.getId());

            Specialization specObj = (Specialization) DataLayer.specialization.get(doctor.getSpecializationId());
            if (specObj != null) {
                doctor.setSpecialization(specObj != null ? specObj.getName() : "");
            }

            DoctorClass doctorClass = DataLayer.doctorClass.get(im.getDoctorClassId());
            if (doctorClass != null) {
                doctor.setDoctorClass(doctorClass);
            }
        }

    }

    public Doctor getDoctor() {
        return doctor;
    }

    /**
     * Loads the activity for ids above 0. Otherwise getActivity keeps returning the earlier value,
     * which starts as null.
     */
    public void setActivityId(long activityId) {
        this.activityId = activityId;

        if (activityId > 0) {
            activity = DataLayer.offTerritoryActivityLayer.get(activityId);
        }

    }

    public OffTerritoryActivity getActivity() {
        return activity;
    }
}
