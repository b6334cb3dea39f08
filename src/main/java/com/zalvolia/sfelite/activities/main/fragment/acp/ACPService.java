package com.zalvolia.sfelite.activities.main.fragment.acp;

import android.content.Context;
import android.util.SparseArray;

import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.Plan;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen-level service for the current cycle and cycle day. It reads and writes contact calls and
 * off-territory activities through DataLayer for that day.
 */
public class ACPService {

    private Context mContext;

    private PreferencesManager mPrefs;

    private Cycle mCycle;
    private CycleDay mCycleDay;
    private List<Institution> institutions;
    private List<OffTerritoryCall> activities;

    private SparseArray<Object> mFilterData;

    private Enums.CategoryMode categoryMode;

    private boolean isWithinCycle;

    // public cycle settings
    private boolean restrictIncidental;
    private int missedCallAdditionalSetting;

    public ACPService(Context context){
        mContext = context;

        init();

    }

    /**
     * Order matters. The fallback cycle day copies the set id and number from mCycle, and the
     * within-cycle check needs mCycleDay's id.
     */
    private void init(){
        initVariables();
        initCycle();
        initCycleDay();

        loadCycleValidationValues();

        initSetting();
    }

    private void initVariables(){
        mPrefs = PreferencesManager.getInstance(mContext);
        categoryMode = Enums.CategoryMode.Contact;
    }

    private void initCycle(){
        mCycle = new Cycle();
        // Cycle identity comes from preferences, not from the cycle table.
        mCycle.setSetId(mPrefs.getLong("CURRENT_CYCLE_SET"));
        mCycle.setNumber(mPrefs.getInt("CURRENT_CYCLE_NUMBER"));
    }

    /**
     * Loads the current cycle day, or builds an unsaved one for today when none exists
     */
    private void initCycleDay(){
        mCycleDay = DataLayer.cycleDay.getCurrentCycleDay();

        if(mCycleDay == null){
            mCycleDay = new CycleDay();
            // An id of -1 marks a day that has not been saved yet. isCycleDayValid treats any id
            // of 0 or below the same way.
            mCycleDay.setId(-1L);
            mCycleDay.setCycleSetId(mCycle.getSetId());
            mCycleDay.setCycleNumber(mCycle.getNumber());
            mCycleDay.setDate(DateUtils.getCurrentDate("yyyy-MM-dd"));
        }
    }

    /**
     * Initialize setting...
     */
    private void initSetting(){
        // These are fixed here and are not read from preferences or the cycle.
        restrictIncidental = true;

        missedCallAdditionalSetting = 0;
    }

    /**
     * This is public so callers can recompute the cached flag after replacing the cycle day with
     * setCycleDay.
     */
    public void loadCycleValidationValues(){
        isWithinCycle = DataLayer.cycleDay.isWithinCycle(mCycleDay.getId(),mCycle);
    }

    /**
     * checks if current cycleday is within cycle
     * @return true if cycleday is within cycle otherwise false
     */
    public boolean isWithinCycle(){
        return isWithinCycle;
    }

    /**
     * Checks current cycle day against today's date
     * @return true if the cycle day date differs from today or the cycle day is not yet saved
     */
    public boolean isCycleDayValid(){
        String currentDate = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");


        // Both sides use the "yyyy-MM-dd" pattern, so this string comparison is an exact day
        // comparison. It returns true when the stored day is not today or the day is unsaved.
        return mCycleDay.getDate().compareToIgnoreCase(currentDate) != 0 || mCycleDay.getId() <= 0;
    }

    /**
     * get current CycleDay String description
     * @return
     */
    public String getCurrentCycleDayDescription(){
        // The stored date is parsed with the same pattern it was written in. The result is the
        // short month name plus a two-digit day.
        Date cycleDay = DateUtils.convertToCalendar(mCycleDay.getDate(),"yyyy-MM-dd").getTime();


        return DateUtils.convertToString(cycleDay,"MMM dd");
    }

    /**
     * Get institutions with doctors on current cycle day
     * @return
     */
    public List<Institution> getInstitutionList(){
        // The raw result is kept in institutions for getInstitutions. A null result becomes an
        // empty list only in the return value; the field stays null.
        institutions = DataLayer.call.getDoctorsOnDay(mCycleDay.getId());

        return institutions == null ? new ArrayList<>() : institutions;
    }

    /**
     * Get off territory activities on current cycle day
     * @return
     */
    public List<OffTerritoryCall> getActivityList() {

        // The same applies here: activities keeps the raw, possibly null, result.
        activities = DataLayer.offTerritoryCallLayer.getActivitiesOnDay(mCycleDay.getId());

        return activities == null ? new ArrayList<>() : activities;
    }

    public boolean hasCallOnCurrentCycle(){
        // This is true only when neither the contact layer nor the off-territory layer reports
        // calls on the current cycle.
        return !DataLayer.call.hasCallsOnCurrentCycle(true,true) &&
                !DataLayer.offTerritoryCallLayer.hasCallsOnCurrentCycle(true);
    }

    public boolean hasUnsentCalls(){
        // This is true if either the contact or the off-territory signatures have unsent entries.
        return DataLayer.signature.hasUnsentSignatures() || DataLayer.offTerritorySignLayer.hasUnsentSignatures();
    }

    /**
     * Get plan of the current cycle
     * @return
     */
    public Plan getPlan(){
        return DataLayer.plan.getPlan(mCycle.getSetId(),mCycle.getNumber());
    }

    /**
     * Adds contact and off territory non-planned calls
     * @param incidentalDoctors
     * @param incidentalActivities
     */
    public void insertIncidentalCalls(List<Doctor> incidentalDoctors, List<OffTerritoryCall> incidentalActivities) {
        // Contact calls are inserted first. Each list is skipped on its own when null or empty.
        insertContactIncidental(incidentalDoctors);
        insertOffTerritoryIncidental(incidentalActivities);
    }

    /**
     * Add incidental non planned calls
     * @param incidentalDoctors
     */
    private void insertContactIncidental(List<Doctor> incidentalDoctors){
        if(incidentalDoctors == null || incidentalDoctors.isEmpty()) return;

        // One new unplanned call is created per list entry, with no duplicate check. A doctor
        // listed twice gets two calls, both tied to the current day id, which is -1 if the day is
        // unsaved.
        for(Doctor doctor:incidentalDoctors){
            Call call = new Call(); // create instance
            call.setInstitutionDoctorId(doctor.getInstDocId()); //institution doctor id
            call.setCycleDayId(mCycleDay.getId()); // Cycle day id
            call.setStatus(0); // save status
            call.setPlanned(false); //set as non planned

            DataLayer.call.add(call);
        }
    }

    /**
     * Add incidental non planned off territory activity
     * @param incidentalActivities
     */
    private void insertOffTerritoryIncidental(List<OffTerritoryCall> incidentalActivities){
        if(incidentalActivities == null || incidentalActivities.isEmpty()) return;

        // The caller's objects are changed in place before being added.
        for(OffTerritoryCall activity:incidentalActivities){
            activity.setCycleDayId(mCycleDay.getId());
            activity.setStatus(0);
            activity.setPlanned(false);

            DataLayer.offTerritoryCallLayer.add(activity);
        }
    }

    /**
     * Tag call as missed
     */
    public void tagCallAsMissed(Call call){
        // The call object is changed and persisted in the same step.
        call.setStatus(14);
        DataLayer.call.update(call);
    }

    /**
     * Get doctor of call
     * @param call
     * @return
     */
    public Doctor getCallDoctor(Call call){

        // The call id is copied onto the returned doctor so the caller can link back to the call.
        // A null doctor from the map would throw here.
        Doctor doctor = DataLayer.institutionDoctorMap.getDoctor(call.getInstitutionDoctorId());
        doctor.setCallId(call.getId());

        return doctor;
    }

    // below are getters and setters
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * get cycle day by cycleDayId
     * @param cycleDayId
     * @return
     */
    public CycleDay getCycleDay(long cycleDayId){
        return DataLayer.cycleDay.get(cycleDayId);
    }

    public Doctor getDoctor(long institutionDoctorId){return  DataLayer.doctor.get(institutionDoctorId);}

    /**
     * Setter for {@link #mCycleDay}
     * @param cycleDay
     */
    public void setCycleDay(CycleDay cycleDay){mCycleDay = cycleDay;}

    public Enums.CategoryMode getCategoryMode() {
        return categoryMode;
    }

    public void setCategoryMode(Enums.CategoryMode categoryMode) {
        this.categoryMode = categoryMode;
    }

    /**
     * Getter for {@link #mFilterData}
     * @return
     */
    public SparseArray<Object> getFilterData(){
        return mFilterData;
    }

    /**
     * Setter for {@link #mFilterData}
     * @param filterData
     */
    public void setFilterData(SparseArray<Object> filterData){
        mFilterData = filterData;
    }

    /**
     * Getter for {@link #mCycle}
     * @return
     */
    public Cycle getCycle(){return mCycle;}

    /**
     *
     * @return {@link #institutions}
     */
    public List<Institution> getInstitutions(){
        return institutions;
    }

    /**
     * Getter for {@link #mCycleDay}
     * @return
     */
    public CycleDay getCycleDay(){
        return mCycleDay;
    }

    /**
     * Getter for {@link #restrictIncidental}
     * @return
     */
    public boolean isRestrictIncidental() {
        return restrictIncidental;
    }

    /**
     * Getter {@link #missedCallAdditionalSetting}
     * @return
     */
    public int getMissedCallAdditionalSetting() {
        return missedCallAdditionalSetting;
    }
}
