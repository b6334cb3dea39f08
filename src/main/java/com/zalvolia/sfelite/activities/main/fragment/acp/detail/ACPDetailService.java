/*
 * Runs the detail screen for one call, which is either a Contact call with its doctor or an
 * off-territory Activity call with its activity. It checks whether the call may start, starts or
 * cancels it, and finalizes it. Finalizing copies signature images into the folder named by the
 * SIGNATURE_STORAGE_OPTION preference and records the call's status and location. It also stores
 * work-with manager selections and builds status, warning and timeline text. The constructor reads
 * preferences and the manager list, and setCycle, setCycleDay and setCategoryMode must run before
 * the other methods, because those dereference the cycle, cycle-day and call fields. Each write
 * first captures the fields it changes and puts them back when the data-layer update fails, so the
 * object in memory matches the stored row.
 */
package com.zalvolia.sfelite.activities.main.fragment.acp.detail;

import android.content.Context;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.CallConfirmationMode;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Errors;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.ActivityDistrictManager;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CallDistrictManager;
import com.zalvolia.sfelite.object.CallNote;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.DistrictManager;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.OffTerritoryActivity;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.OffTerritorySignature;
import com.zalvolia.sfelite.object.Reason;
import com.zalvolia.sfelite.object.RescheduledCall;
import com.zalvolia.sfelite.object.Signature;
import com.zalvolia.sfelite.object.utility.CallResult;
import com.zalvolia.sfelite.object.utility.CustomListObject;
import com.zalvolia.sfelite.object.utility.SignatureTypeResult;
import com.zalvolia.sfelite.utilities.CallConfirmationUtil;
import com.zalvolia.sfelite.utilities.CallUtility;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FileUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.TimelineUtil;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.locations.LocationCoordinate;
import com.zalvolia.sfelite.utilities.locations.LocationUtility;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance tracks a single call. The mode-dependent methods switch on mCategoryMode and touch
 * only the call object that belongs to that mode.
 */
public class ACPDetailService {

    private Context mContext;

    private CallConfirmationUtil mCallConfirmationUtil;

    private PreferencesManager mPrefs;

    /**
     * Set to true by initSettings. It is passed to CallUtility.checkValidity, and
     * checkValidityOffTerritory uses it to decide whether a make-up off-territory call is
     * rejected.
     */
    private boolean isRecoveryCallEnabled;

    /**
     * Set to 0 by initSettings. It is only passed through to CallUtility.checkValidity and
     * returned by getSandwhichCoverageInterval.
     */
    private int sandwhichCoverageInterval;

    /**
     * Null until setCategoryMode runs. A Java switch on a null enum throws NullPointerException,
     * so nearly every public method depends on that call having happened.
     */
    private Enums.CategoryMode mCategoryMode;

    /**
     * Kept so reloadCallData can fetch the same call again after other screens change it.
     */
    private long mCallId;

    private long mOffTerritoryCallId;

    /**
     * Choices for the manager dialog. Entry 0 is the logged-in user's DM with tag 1, followed by
     * every stored district manager with tag 2. It is built once in the constructor, so managers
     * stored later appear only in a new instance.
     */
    private List<CustomListObject> mDistrictManagerList;

    private Cycle mCycle;

    /**
     * Today's cycle day, loaded by setCycleDay. Its id becomes the signed day when a call is
     * finalized, and its date is the reference point for isCallValid and isAdvanceCall.
     */
    private CycleDay mCycleDay;

    /**
     * The call's own cycle day. setCycleDay sets it from the id it is given, and
     * getCoverageDescription replaces it with the signed or scheduled day, which
     * validateRescheduleCall then also sees.
     */
    private CycleDay mCallCycleDay;

    /**
     * Loaded only in Contact mode, together with mDoctor. Activity mode leaves both unchanged.
     */
    private Call mCall;

    /**
     * Loaded only in Activity mode, together with mActivity.
     */
    private OffTerritoryCall mOffTerritoryCall;

    private Doctor mDoctor;

    private OffTerritoryActivity mActivity;

    /**
     * The order matters: initVariables must run before initDistrictManagerList, because building
     * the list reads the logged-in DM through mPrefs.
     */
    public ACPDetailService(Context mContext) {
        this.mContext = mContext;
        initSettings();
        initVariables();
        initDistrictManagerList();
    }

    /**
     * Initializes the variables used by the service.
     */
    private void initVariables() {
        // Reloads the confirmation settings on the shared singleton. The photo-mode checks below
        // read from this same instance.
        mCallConfirmationUtil = CallConfirmationUtil.getInstance();
        mCallConfirmationUtil.loadSettings();
        mPrefs = PreferencesManager.getInstance(mContext);
    }

    /**
     * Initializes the settings used by the service
     */
    private void initSettings() {
        isRecoveryCallEnabled = true;
        sandwhichCoverageInterval = 0;
    }

    /**
     * Acquires data for the DM List dialog
     */
    private void initDistrictManagerList() {
        mDistrictManagerList = new ArrayList<>();
        // The logged-in DM's name and id come from the "userdm" and "userdmid" preference keys.
        // The id also becomes the code, so an id of 12 gives the code "12".
        String key = "userdm";
        String loggedInDM = mPrefs.getString(key);
        key = "userdmid";
        int loggedInDMId = mPrefs.getInt(key);

        DistrictManager districtManagerLoggedIn = new DistrictManager();
        districtManagerLoggedIn.setId(loggedInDMId);
        districtManagerLoggedIn.setCode(String.valueOf(loggedInDMId));
        districtManagerLoggedIn.setName(loggedInDM);

        // Wraps the DistrictManager as a list row. Id, code and name are copied onto the row, and
        // the original object is attached for the dialog.
        CustomListObject objectLoggedInDM = new CustomListObject();
        objectLoggedInDM.setId(districtManagerLoggedIn.getId());
        objectLoggedInDM.setCode(districtManagerLoggedIn.getCode());
        objectLoggedInDM.setValue(districtManagerLoggedIn.getName());
        objectLoggedInDM.setObject(districtManagerLoggedIn);
        // Tag 1 marks the logged-in DM and tag 2 marks rows from the district manager table.
        // Saving and selection split the ids into two comma-separated fields by this tag.
        objectLoggedInDM.setTag(1);
        // Preselected, so a call with no stored work-with record shows the logged-in DM as chosen.
        objectLoggedInDM.setSelected(true);
        mDistrictManagerList.add(objectLoggedInDM);

        ArrayList<DistrictManager> allDistrictManagers = DataLayer.districtManagerLayer.getAll();

        // A null or empty table leaves only the logged-in row, so index 0 exists in every case,
        // which the selection methods rely on.
        if (allDistrictManagers != null && allDistrictManagers.size() > 0) {
            CustomListObject objectDistrictManager;
            for (DistrictManager dm : allDistrictManagers) {
                objectDistrictManager = new CustomListObject();
                objectDistrictManager.setId(dm.getId());
                objectDistrictManager.setCode(dm.getCode());
                objectDistrictManager.setValue(dm.getName());
                objectDistrictManager.setObject(dm);
                objectDistrictManager.setTag(2);
                objectDistrictManager.setSelected(false);
                mDistrictManagerList.add(objectDistrictManager);
            }
        }
    }

    /**
     * Sets the current cycle
     *
     * @param cycleId the set id of the cycle
     * @param year    the number of the cycle
     */
    public void setCycle(long cycleId, int year) {
        // The Cycle is built in memory from the two arguments rather than loaded. The year
        // argument becomes the cycle number, and isWithinCycle later receives this object.
        mCycle = new Cycle();
        mCycle.setSetId(cycleId);
        mCycle.setNumber(year);
    }

    /**
     * Sets the current cycle day
     *
     * @param callCycleDayId the id of the call's cycle day
     */
    public void setCycleDay(long callCycleDayId) {
        // Both lookups go through DataLayer.cycleDay. The first gives today's day and the second
        // the call's scheduled day, which validateRescheduleCall compares.
        mCycleDay = DataLayer.cycleDay.getCurrentCycleDay();
        mCallCycleDay = DataLayer.cycleDay.get(callCycleDayId);
    }

    /**
     * Sets the category mode of the detail screen
     *
     * @param categoryMode the category mode of the detail screen
     * @param callId       the id of call that we are using
     */
    public void setCategoryMode(Enums.CategoryMode categoryMode, long callId, long offTerritoryCallId) {
        // For Contact mode the call is loaded first and its institution-doctor id then resolves
        // mDoctor. For Activity mode the off-territory call's activity id resolves mActivity. The
        // id for the other mode is stored but not loaded, and a missing record makes the second
        // lookup of the branch throw.
        mCategoryMode = categoryMode;
        mCallId = callId;
        mOffTerritoryCallId = offTerritoryCallId;
        switch (mCategoryMode) {
            case Contact:
                mCall = (Call) DataLayer.call.get(mCallId);
                mDoctor = DataLayer.institutionDoctorMap.getDoctor(mCall.getInstitutionDoctorId());
                break;
            case Activity:
                mOffTerritoryCall = (OffTerritoryCall) DataLayer.offTerritoryCallLayer.get(mOffTerritoryCallId);
                mActivity = DataLayer.offTerritoryActivityLayer.get(mOffTerritoryCall.getOffTerritoryActivityId());
                break;
        }
    }

    /**
     * Reloads the call or off territory call object from the database
     */
    public void reloadCallData() {
        // Refreshes only the call object. mDoctor and mActivity keep what setCategoryMode loaded.
        switch (mCategoryMode) {
            case Contact:
                mCall = (Call) DataLayer.call.get(mCallId);
                break;
            case Activity:
                mOffTerritoryCall = (OffTerritoryCall) DataLayer.offTerritoryCallLayer.get(mOffTerritoryCallId);
                break;
        }
    }

    public int getStatus() {
        // For a mode outside both cases the status stays 0, which getStatusDescription shows as
        // "New".
        int status = 0;
        switch (mCategoryMode) {
            case Contact:
                status = mCall.getStatus();
                break;
            case Activity:
                status = mOffTerritoryCall.getStatus();
                break;
        }
        return status;
    }

    /**
     * Checks if the call is valid or not valid based on the current date
     *
     * @return true if the call is valid
     */
    public boolean isCallValid() {
        // Starts true, and is cleared below only when today falls outside the cycle or the call
        // date is later than today.
        boolean isValid = true;

        long callCycleDayId = 0;

        switch (mCategoryMode) {
            case Contact:
                // A positive reschedule value takes priority over the scheduled cycle day. Both
                // are cycle-day ids resolved through DataLayer.cycleDay.getDate.
                callCycleDayId = mCall.getRescheduleDate() > 0 ? mCall.getRescheduleDate() : mCall.getCycleDayId();
                break;
            case Activity:
                callCycleDayId = mOffTerritoryCall.getRescheduleDate() > 0 ? mOffTerritoryCall.getRescheduleDate() : mOffTerritoryCall.getCycleDayId();
                break;
        }

        // Outside the current cycle the call is never valid. Inside it the two date strings are
        // compared as text, and for the yyyy-MM-dd form that getCoverageDescription parses these
        // dates with, text order is calendar order. A call dated after today is rejected, while
        // today or an earlier day passes.
        if (DataLayer.cycleDay.isWithinCycle(mCycleDay.getId(), mCycle)) {
            // call date is later than current date
            if (DataLayer.cycleDay.getDate(callCycleDayId)
                    .compareToIgnoreCase(mCycleDay.getDate()) > 0) {
                isValid = false;
            }

        } else isValid = false;

        return isValid;
    }

    /**
     * Checks if the call is an advance call or not an advance call based on the current date
     *
     * @return true if the call is an advance call
     */
    public boolean isAdvanceCall() {
        // Starts true, and is cleared below when today is outside the cycle or the call date is
        // not after today.
        boolean isAdvance = true;

        long callCycleDayId = 0;

        switch (mCategoryMode) {
            case Contact:
                // Picks the same cycle day as isCallValid: the reschedule day when positive,
                // otherwise the scheduled day.
                callCycleDayId = mCall.getRescheduleDate() > 0 ? mCall.getRescheduleDate() : mCall.getCycleDayId();
                break;
            case Activity:
                callCycleDayId = mOffTerritoryCall.getRescheduleDate() > 0 ? mOffTerritoryCall.getRescheduleDate() : mOffTerritoryCall.getCycleDayId();
                break;
        }

        // Inside the cycle this is the exact opposite of isCallValid, so a call dated after today
        // is advance and any other call is valid. Outside the cycle both methods return false.
        if (DataLayer.cycleDay.isWithinCycle(mCycleDay.getId(), mCycle)) {
            // call date is not later than current date
            if (DataLayer.cycleDay.getDate(callCycleDayId)
                    .compareToIgnoreCase(mCycleDay.getDate()) <= 0) {
                isAdvance = false;
            }

        } else isAdvance = false;

        return isAdvance;
    }

    /**
     * Checks if the call is not yet started or not.
     *
     * @return true if the call has not been started nor initiated.
     */
    public boolean isCallNotStarted() {
        // Contact mode delegates to CallUtility and Activity mode to the off-territory call
        // itself. For a mode outside both cases the call counts as not started.
        switch (mCategoryMode) {
            case Contact:
                return CallUtility.callNotStarted(mCall);
            case Activity:
                return mOffTerritoryCall.callNotStarted();
        }

        return true;
    }

    /**
     * Validates the call to see if it can be started
     *
     * @return the error message if it occurs
     */
    public String validateCall() {
        // Null means the call may start. For Contact mode, CallUtility.checkValidity receives both
        // cycle objects, the recovery flag and the coverage interval, and produces the message
        // itself.
        String errorMessage = null;
        switch (mCategoryMode) {
            case Contact:
                errorMessage = CallUtility.checkValidity(mCall, mDoctor, mContext.getResources(), mCycleDay,
                        isRecoveryCallEnabled, sandwhichCoverageInterval, mCycle, mContext);
                break;
            case Activity:
                errorMessage = checkValidityOffTerritory();
                break;
        }
        return errorMessage;
    }

    /**
     * Validates reschedule or advance call before the start of the call
     *
     * @return the error list if there is
     */
    public ArrayList<Errors> validateRescheduleCall() {
        // Both paths compare the cycle, the call's cycle day and today's cycle day, so setCycle
        // and setCycleDay must have run. A mode outside both cases yields null.
        ArrayList<Errors> errorList = null;
        switch (mCategoryMode) {
            case Contact:
                errorList = CallUtility.rescheduleOrAdvanceCall(mCycle, mCallCycleDay, mCycleDay, mDoctor, mContext);
                break;
            case Activity:
                errorList = mOffTerritoryCall.rescheduleOrAdvanceCall(mCycle, mCallCycleDay, mCycleDay, mContext);
                break;
        }
        return errorList;
    }

    /**
     * Attempts to cancel the call
     *
     * @return true if successful
     */
    public boolean cancelCall() {
        // Contact mode only, since it reads mCall directly. The call returns to status 0 ("New" in
        // getStatusDescription) with no start time and with the make-up and started flags cleared.
        // The old values are captured first so that a failed update leaves mCall as it was stored.
        boolean isCancelSuccessful;
        String startDate = mCall.getStartDateTime();
        int status = mCall.getStatus();
        boolean isMakeup = mCall.isMakeUp();
        boolean callStarted = mCall.isCallStarted();
        mCall.setStartDateTime(null);
        mCall.setStatus(0);
        mCall.setMakeUp(false);
        mCall.setCallStarted(false);
        isCancelSuccessful = DataLayer.call.update(mCall);
        if (!isCancelSuccessful) {
            mCall.setStartDateTime(startDate);
            mCall.setStatus(status);
            mCall.setMakeUp(isMakeup);
            mCall.setCallStarted(callStarted);
        }
        return isCancelSuccessful;
    }

    /**
     * Attempts to start the call
     *
     * @return true if successful
     */
    public boolean startCall() {
        // Returns false without touching storage when the mode matches neither case.
        boolean isStartCallSuccessful = false;
        switch (mCategoryMode) {
            case Contact:
                isStartCallSuccessful = startContactCall();
                break;
            case Activity:
                isStartCallSuccessful = startActivityCall();
                break;
        }
        return isStartCallSuccessful;
    }

    /**
     * The start fields are captured first so they can be put back if the update below fails.
     */
    private boolean startContactCall() {
        boolean isStartCallSuccessful;
        String startDateTime = mCall.getStartDateTime();
        int status = mCall.getStatus();
        boolean isMakeup = mCall.isMakeUp();
        boolean callStarted = mCall.isCallStarted();
        // The start time uses the yyyy-MM-dd HH:mm:ss form, which addTimelineEntry later parses
        // back. Status 15 is shown as "Draft" by getStatusDescription.
        mCall.setStartDateTime(TimerUtil.getInstance().getCurrentDate()
                .getDate("yyyy-MM-dd HH:mm:ss"));
        mCall.setStatus(15);
        // Make-up is judged for today through CallUtility and replaces any earlier value.
        mCall.setMakeUp(CallUtility.isMakeUpForToday(mCall, mContext));
        mCall.setCallStarted(true);
        isStartCallSuccessful = DataLayer.call.update(mCall);
        // A failed update puts back all four captured fields, so the screen never shows a start
        // that was not saved.
        if (!isStartCallSuccessful) {
            mCall.setStartDateTime(startDateTime);
            mCall.setStatus(status);
            mCall.setMakeUp(isMakeup);
            mCall.setCallStarted(callStarted);
        }
        return isStartCallSuccessful;
    }

    private boolean startActivityCall() {
        boolean isStartCallSuccessful;
        // The same capture, change and restore sequence as startContactCall, applied to the
        // off-territory call.
        String startDateTime = mOffTerritoryCall.getStartDateTime();
        int status = mOffTerritoryCall.getStatus();
        boolean isMakeup = mOffTerritoryCall.isMakeUp();
        boolean callStarted = mOffTerritoryCall.isCallStarted();
        mOffTerritoryCall.setStartDateTime(TimerUtil.getInstance().getCurrentDate()
                .getDate("yyyy-MM-dd HH:mm:ss"));
        mOffTerritoryCall.setStatus(15);
        // The off-territory call judges its own make-up status instead of going through
        // CallUtility.
        mOffTerritoryCall.setMakeUp(mOffTerritoryCall.isMakeUpForToday(mContext));
        mOffTerritoryCall.setCallStarted(true);
        isStartCallSuccessful = DataLayer.offTerritoryCallLayer.update(mOffTerritoryCall);
        if (!isStartCallSuccessful) {
            mOffTerritoryCall.setStartDateTime(startDateTime);
            mOffTerritoryCall.setStatus(status);
            mOffTerritoryCall.setMakeUp(isMakeup);
            mOffTerritoryCall.setCallStarted(callStarted);
        }
        return isStartCallSuccessful;
    }

    public void updateRetryCount() {
        switch (mCategoryMode) {
            case Contact:
                // Contact mode only: the retry count goes up by one and is saved. Activity mode
                // does nothing.
                mCall.setRetryCount(mCall.getRetryCount() + 1);
                DataLayer.call.update(mCall);
                break;
            case Activity:
                break;
        }
    }

    /**
     * Updates the detail if it is a joint call or not
     *
     * @param isJointCall a flag that determines if it is a joint call or not.
     */
    public void updateJointCall(boolean isJointCall) {
        switch (mCategoryMode) {
            case Contact:
                // The joint flag is saved at once, and later finalization reads it back through
                // mCall and the work-with records.
                mCall.setJointCall(isJointCall);
                DataLayer.call.update(mCall);
                break;
            case Activity:
                mOffTerritoryCall.setJointCall(isJointCall);
                DataLayer.offTerritoryCallLayer.update(mOffTerritoryCall);
                break;
        }
    }

    /**
     * Updates the contact of the confirmation mode.
     *
     * @param callConfirmationMode the chosen call confirmation mode.
     */
    public void updateCallConfirmationMode(CallConfirmationMode callConfirmationMode) {
        // Contact mode only: sets the mode on mCall and saves it right away.
        mCall.setCallConfirmationMode(callConfirmationMode);
        DataLayer.call.update(mCall);
    }

    /**
     * update OffTerritory Remarks
     *
     * @param remarks remarks of the OffTerritory
     */
    public void updateActivityRemarks(String remarks) {
        // A null argument leaves the remarks unchanged, while an empty string is saved. If the
        // update fails, the previous remarks go back on the object.
        if (remarks != null) {
            String temp = mOffTerritoryCall.getRemarks();
            mOffTerritoryCall.setRemarks(remarks);
            if (!DataLayer.offTerritoryCallLayer.update(mOffTerritoryCall))
                mOffTerritoryCall.setRemarks(temp);
        }
    }

    /**
     * Attempts to finalize call with signature photo
     *
     * @param result the call result from survey, signature, email, or sms
     * @return true if successfully finalized
     */
    public boolean finalizeCallWithSignaturePhoto(CallResult result) {
        // Returns false for a mode outside both cases.
        boolean isFinalizationSuccess = false;
        switch (mCategoryMode) {
            case Contact:
                isFinalizationSuccess = finalizeContact(result);
                break;
            case Activity:
                isFinalizationSuccess = finalizeActivity(result);
                break;
        }
        return isFinalizationSuccess;
    }

    private boolean finalizeContact(CallResult result) {
        // The order matters. saveSignaturePhoto puts the signature filename on mCall, and
        // saveSignedCall uses that name to delete the copied file if its update fails. The
        // timeline entry reads the end time and coordinates that saveSignedCall has just stored. A
        // result without a signature goes straight to saving the call.
        boolean isFinalizationSuccess = false;
        if (result.getSignatureTypeResult() != null) {
            isFinalizationSuccess = saveSignaturePhoto(result.getSignatureTypeResult());
        } else {
            isFinalizationSuccess = true;
        }

        if (isFinalizationSuccess) {
            isFinalizationSuccess = saveSignedCall(result);
        }
        if (isFinalizationSuccess) {
            addTimelineEntry();
        }
        return isFinalizationSuccess;
    }

    private boolean finalizeActivity(CallResult result) {
        boolean isFinalizationSuccess = false;
        // A signature is stored only when the result carries one and the activity requires it.
        // Otherwise finalization goes straight to marking the call, and no timeline entry is
        // written in this mode.
        if (result.getSignatureTypeResult() != null && mActivity.isSignatureRequired()) {
            isFinalizationSuccess = saveOffTerritorySignature(result.getSignatureTypeResult());
        } else {
            isFinalizationSuccess = true;
        }
        if (isFinalizationSuccess) {
            isFinalizationSuccess = saveSignedOffTerritoryCall();
        }
        return isFinalizationSuccess;
    }

    private boolean saveSignedCall(CallResult result) {
        boolean isSaveSuccess;
        // Captures the call's fields before finalization changes them. On a failed update they are
        // put back, and the copied signature file and this call's signature rows are removed,
        // which undoes saveSignaturePhoto.
        int callStatus = mCall.getStatus();
        boolean isMakeup = mCall.isMakeUp();
        long signedDayId = mCall.getSignedDayId();
        boolean isJointCall = mCall.isJointCall();
        double latitude = mCall.getLatitude();
        double longitude = mCall.getLongitude();
        String startDateTime = mCall.getStartDateTime();
        String endDateTime = mCall.getEndDateTime();
        boolean isQuickSign = mCall.isQuickSignMatched();
        long callRetryCount = mCall.getRetryCount();
        String locationProvider = mCall.getProvider();
        String locationTimestamp = mCall.getLocationTimestamp();
        String isDoctorProxy = mCall.getDoctorProxy();

        // Latitude, longitude, provider and address all come from a single coordinate read, so
        // they describe the same fix.
        LocationCoordinate coordinate = LocationUtility.getInstance().getLocationCoordinate();
        mCall.setLatitude(coordinate.getLatitude());
        mCall.setLongitude(coordinate.getLongitude());
        mCall.setProvider(coordinate.getProvider());
        // The timestamp uses the form MMM dd, yyyy HH:mm:ss.SSS. When the coordinate has no
        // timestamp, the current time is written in the same form, so the field never keeps the
        // value from a previous save.
        if (coordinate.getTimeStamp() != null) {
            String locationDateTimeFormat = "MMM dd, yyyy HH:mm:ss.SSS";
            mCall.setLocationTimestamp(DateUtils.convertToString(coordinate.getTimeStamp(), locationDateTimeFormat));
        } else {
            mCall.setLocationTimestamp(TimerUtil.getInstance().getCurrentDate().getDate("MMM dd, yyyy HH:mm:ss.SSS"));
        }

        mCall.setAddress(coordinate.getDescription());

        // The end time uses the same pattern as the start time. The status comes from the result,
        // and the signed day is today's cycle day, which getCoverageDescription later prefers over
        // the scheduled day.
        mCall.setEndDateTime(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
        mCall.setStatus(result.getStatus());
        mCall.setSignedDayId(mCycleDay.getId());
        // Make-up is judged again at signing, since the signing day may differ from the start day.
        mCall.setMakeUp(CallUtility.isMakeUpForToday(mCall, mContext));
        // The doctor proxy is set to "0" and the call instruction id to 0 before the save.
        mCall.setDoctorProxy("0");
        mCall.setCallInstructionId(0L);
        mCall.setCallConfirmationMode(result.getConfirmationMode());
        isSaveSuccess = DataLayer.call.update(mCall);
        if (!isSaveSuccess) {
            mCall.setStatus(callStatus);
            mCall.setMakeUp(isMakeup);
            mCall.setSignedDayId(signedDayId);
            mCall.setJointCall(isJointCall);
            mCall.setLatitude(latitude);
            mCall.setLongitude(longitude);
            mCall.setStartDateTime(startDateTime);
            mCall.setEndDateTime(endDateTime);
            mCall.setQuickSignMatched(isQuickSign);
            mCall.setRetryCount(callRetryCount);
            mCall.setProvider(locationProvider);
            mCall.setLocationTimestamp(locationTimestamp);
            mCall.setDoctorProxy(isDoctorProxy);
            // The folder comes from the same preference saveSignaturePhoto wrote into, and joining
            // it with the bare filename on mCall rebuilds the copied file's full path.
            File directory = new File(mPrefs.getString("SIGNATURE_STORAGE_OPTION"));
            FileUtils.deleteFile(directory.getAbsolutePath() + File.separator + mCall.getSignaturePhotoFilename());
            DataLayer.signature.deleteByCallId(mCall.getId());
        }
        return isSaveSuccess;
    }

    private boolean saveSignaturePhoto(SignatureTypeResult signatureTypeResult) {
        // The returned boolean reports whether both the file copy and the Signature row succeeded.
        // On success mCall holds the new filename, but it is not saved until saveSignedCall runs.
        String srcFile;
        try {
            String systemFolder = mPrefs.getString("SIGNATURE_STORAGE_OPTION");
            String dateNow = DateUtils.getCurrentDate("yyyyMMddHHmmss");
            // The name is built as the confirmation mode, "_signature_", then the current time as
            // yyyyMMddHHmmss. It has no extension.
            srcFile = signatureTypeResult.getConfirmationMode() + "_" +
                    "signature_" + dateNow;
            // The temporary image is copied into the signature folder and then deleted, so from
            // here on only the copy exists.
            FileUtils.copy(signatureTypeResult.getFile(), new File(systemFolder, srcFile));
            FileUtils.deleteFile(signatureTypeResult.getFile().getAbsolutePath());
            String destFile = systemFolder + File.separator + srcFile;

            Signature sig = new Signature();
            sig.setCallId(mCall.getId());
            sig.setPath(destFile);
            // The row is written with status 0 and the full destination path.
            // getWarningDescription and isIncomplete look up signatures through the signature
            // layer by institution doctor.
            sig.setStatus(0);

            // A positive result from updateInsert counts as success. Only then is the bare
            // filename, not the full path, put on mCall. On failure the copy is deleted so no
            // stray file stays in the folder.
            if (DataLayer.signature.updateInsert(sig) > 0) {
                mCall.setSignaturePhotoFilename(srcFile);
                return true;
            } else {
                File directory = new File(mPrefs.getString("SIGNATURE_STORAGE_OPTION"));
                FileUtils.deleteFile(directory.getAbsolutePath() + File.separator + srcFile);
                return false;
            }
        } catch (Exception e) {
            // On any exception the temporary source file is deleted and false returned. The
            // filename on mCall stays as it was.
            e.printStackTrace();
            FileUtils.deleteFile(signatureTypeResult.getFile().getAbsolutePath());
            return false;
        }
    }

    /**
     * Finalizes the manager signature
     *
     * @param signatureTypeResult the signature type result
     * @return true if signature saved successful
     */
    public boolean finalizeManagerSignature(SignatureTypeResult signatureTypeResult) {
        // Returns false for a mode outside both cases.
        boolean isFinalizationSuccess = false;
        switch (mCategoryMode) {
            case Contact:
                isFinalizationSuccess = finalizeManagerSignatureContact(signatureTypeResult);
                break;
            case Activity:
                isFinalizationSuccess = finalizeManagerSignatureActivity(signatureTypeResult);
                break;
        }
        return isFinalizationSuccess;
    }

    public boolean finalizeManagerSignatureContact(SignatureTypeResult signatureTypeResult) {
        // The returned boolean reports whether the manager signature file was copied and its path
        // written onto the call's existing work-with record.
        String sourceFile;
        String destinationFile;
        String systemFolder;

        try {
            systemFolder = mPrefs.getString("SIGNATURE_STORAGE_OPTION");

            String dateNow = DateUtils.getCurrentDate("yyyyMMddHHmmss");
            // Manager signatures are named "signature_manager_" plus the current time as
            // yyyyMMddHHmmss. Unlike the customer signature, the confirmation mode is not part of
            // the name.
            sourceFile = "signature_manager_" + dateNow;
            FileUtils.copy(signatureTypeResult.getFile(), new File(systemFolder, sourceFile));
            FileUtils.deleteFile(signatureTypeResult.getFile().getAbsolutePath());

            destinationFile = systemFolder + File.separator + sourceFile;

            // This expects the record that saveCallDistrictManager created for this call. If there
            // is none, the null dereference on the next line goes to the catch below and the
            // method returns false.
            CallDistrictManager callDistrictManager = DataLayer.callDistrictManagerLayer.get(mCall.getId());
            callDistrictManager.setSignaturePath(destinationFile);
            callDistrictManager.setStatusId(0);
            // The signature date is stored as the same yyyyMMddHHmmss text used in the filename,
            // not as a formatted date.
            callDistrictManager.setSignatureDate(dateNow);

            // A positive result from add counts as success. Otherwise the copied file is deleted
            // from the folder.
            long result = DataLayer.callDistrictManagerLayer.add(callDistrictManager);
            if (result > 0) {
                return true;
            } else {
                File directory = new File(mPrefs.getString("SIGNATURE_STORAGE_OPTION"));
                FileUtils.deleteFile(directory.getAbsolutePath() + File.separator + sourceFile);
                return false;
            }
        } catch (Exception e) {
            // The temporary source is deleted on any failure, including a missing work-with
            // record.
            FileUtils.deleteFile(signatureTypeResult.getFile().getAbsolutePath());
            return false;
        }
    }

    public boolean finalizeManagerSignatureActivity(SignatureTypeResult signatureTypeResult) {
        // The same sequence as finalizeManagerSignatureContact, keyed by the off-territory call id
        // and written through the activity layer.
        String sourceFile;
        String destinationFile;
        String systemFolder;

        try {
            systemFolder = mPrefs.getString("SIGNATURE_STORAGE_OPTION");

            String dateNow = DateUtils.getCurrentDate("yyyyMMddHHmmss");
            sourceFile = "signature_manager_" + dateNow;
            FileUtils.copy(signatureTypeResult.getFile(), new File(systemFolder, sourceFile));
            FileUtils.deleteFile(signatureTypeResult.getFile().getAbsolutePath());

            destinationFile = systemFolder + File.separator + sourceFile;

            // This expects the record that saveActivityDistrictManager created. If it is missing,
            // the exception goes to the catch and the method returns false.
            ActivityDistrictManager offTerritoryDistrictManager = DataLayer.activityDistrictManagerLayer.get(mOffTerritoryCall.getId());
            offTerritoryDistrictManager.setSignaturePath(destinationFile);
            offTerritoryDistrictManager.setStatusId(0);
            offTerritoryDistrictManager.setSignatureDate(dateNow);

            long result = DataLayer.activityDistrictManagerLayer.add(offTerritoryDistrictManager);
            if (result > 0) {
                return true;
            } else {
                File directory = new File(mPrefs.getString("SIGNATURE_STORAGE_OPTION"));
                FileUtils.deleteFile(directory.getAbsolutePath() + File.separator + sourceFile);
                return false;
            }
        } catch (Exception e) {
            FileUtils.deleteFile(signatureTypeResult.getFile().getAbsolutePath());
            return false;
        }
    }

    /**
     * Checks if the OffTerritory call can be started today,
     * rejecting duplicates and recovery calls when they are not enabled
     *
     * @return the error message
     */
    private String checkValidityOffTerritory() {
        // Null means the activity may start today. Both storage checks use today's date formatted
        // as yyyy-MM-dd from TimerUtil.
        String errorMessage = null;

        // The call passes only if the activity has not been called today and it is not true both
        // that a call exists on today's date (queried with 0) and that this call is a make-up for
        // today. For example, a make-up call whose activity already has such a call today gets the
        // duplicate message, as does any activity already called today.
        if (!DataLayer.offTerritoryCallLayer.hasBeenCalledOnDate(mOffTerritoryCall.getOffTerritoryActivityId(), TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd"))
                && !(DataLayer.offTerritoryCallLayer.hasCallOnDate(mOffTerritoryCall.getOffTerritoryActivityId(), TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd"), 0)
                && mOffTerritoryCall.isMakeUpForToday(mContext))) {
            // After the duplicate check, a make-up call is rejected when recovery calls are
            // disabled.
            if (mOffTerritoryCall.isMakeUpForToday(mContext) && !isRecoveryCallEnabled) {
                errorMessage = mContext.getString(R.string.recovery_call_not_enabled_error);
            }
            return errorMessage;
        } else {
            // The message template is filled with the off-territory term from CustomerDescription
            // in lower case.
            return String.format(mContext.getString(R.string.off_territory_duplicate_error), CustomerDescription.getOffTerritory().toLowerCase());
        }
    }

    /**
     * Saves the OffTerritory Signature
     *
     * @param signatureTypeResult the signature type result
     * @return true if the save is successful
     */
    private boolean saveOffTerritorySignature(SignatureTypeResult signatureTypeResult) {
        // The same copy, record and clean-up sequence as saveSignaturePhoto, but the path goes
        // into an OffTerritorySignature row, and no filename is kept on the off-territory call.
        String sourceFile;
        String destinationFile;
        String systemFolder;

        try {
            systemFolder = mPrefs.getString("SIGNATURE_STORAGE_OPTION");
            String dateNow = DateUtils.getCurrentDate("yyyyMMddHHmmss");
            // The name is the confirmation mode, "_signature_", then the current time as
            // yyyyMMddHHmmss.
            sourceFile = signatureTypeResult.getConfirmationMode() + "_" +
                    "signature_" + dateNow;
            FileUtils.copy(signatureTypeResult.getFile(), new File(systemFolder, sourceFile));
            FileUtils.deleteFile(signatureTypeResult.getFile().getAbsolutePath());
            destinationFile = systemFolder + File.separator + sourceFile;

            OffTerritorySignature offTerritorySignature = new OffTerritorySignature();
            offTerritorySignature.setOffTerritoryCallId(mOffTerritoryCall.getId());
            offTerritorySignature.setPath(destinationFile);
            offTerritorySignature.setStatus(0);

            // A positive result from updateInsert counts as success. Otherwise the copied file is
            // removed.
            long result = DataLayer.offTerritorySignLayer.updateInsert(offTerritorySignature);
            if (result > 0) {
                return true;
            } else {
                File directory = new File(mPrefs.getString("SIGNATURE_STORAGE_OPTION"));
                FileUtils.deleteFile(directory.getAbsolutePath() + File.separator + sourceFile);
                return false;
            }
        } catch (Exception e) {
            // On any exception the temporary source is deleted and false returned.
            FileUtils.deleteFile(signatureTypeResult.getFile().getAbsolutePath());
            return false;
        }
    }

    /**
     * Saves the OffTerritoryCall Signature
     *
     * @return true if save is successful
     */
    private boolean saveSignedOffTerritoryCall() {
        boolean isSaveSuccessful = false;

        // back up the current fields
        int offTerritoryCallStatus = mOffTerritoryCall.getStatus();
        boolean offTerritoryCallMakeUp = mOffTerritoryCall.isMakeUp();
        long offTerritoryCallSignedDayId = mOffTerritoryCall.getSignedDayId();
        double offTerritoryCallLatitude = mOffTerritoryCall.getLatitude();
        double offTerritoryCallLongitude = mOffTerritoryCall.getLongitude();
        String offTerritoryCallStartDateTime = mOffTerritoryCall.getStartDateTime();
        String offTerritoryCallEndDateTime = mOffTerritoryCall.getEndDateTime();
        String offTerritoryCallProvider = mOffTerritoryCall.getProvider();
        boolean offTerritoryCallIsJointCall = mOffTerritoryCall.isJointCall();
        String offTerritoryDoctorProxy = mOffTerritoryCall.getDoctorProxy();
        String offTerritoryCallRemarks = mOffTerritoryCall.getRemarks();

        // change status and other parameters
        mOffTerritoryCall.setStatus(16);
        mOffTerritoryCall.setMakeUp(mOffTerritoryCall.isMakeUpForToday(mContext));
        mOffTerritoryCall.setSignedDayId(mCycleDay.getId());
        mOffTerritoryCall.setEndDateTime(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
        // Unlike the Contact path, only coordinates and provider are stored, with no location
        // timestamp or address.
        LocationCoordinate coordinate = LocationUtility.getInstance().getLocationCoordinate();
        mOffTerritoryCall.setLatitude(coordinate.getLatitude());
        mOffTerritoryCall.setLongitude(coordinate.getLongitude());
        mOffTerritoryCall.setProvider(coordinate.getProvider());
        // The doctor proxy is written as the string form of FlagHelper's integer for false.
        mOffTerritoryCall.setDoctorProxy(String.valueOf(FlagHelper.toInt(false)));

        isSaveSuccessful = DataLayer.offTerritoryCallLayer.update(mOffTerritoryCall);

        // put back the original values if saving fails
        if (!isSaveSuccessful) {
            mOffTerritoryCall.setStatus(offTerritoryCallStatus);
            mOffTerritoryCall.setMakeUp(offTerritoryCallMakeUp);
            mOffTerritoryCall.setSignedDayId(offTerritoryCallSignedDayId);
            mOffTerritoryCall.setLatitude(offTerritoryCallLatitude);
            mOffTerritoryCall.setLongitude(offTerritoryCallLongitude);
            mOffTerritoryCall.setStartDateTime(offTerritoryCallStartDateTime);
            mOffTerritoryCall.setEndDateTime(offTerritoryCallEndDateTime);
            mOffTerritoryCall.setProvider(offTerritoryCallProvider);
            mOffTerritoryCall.setJointCall(offTerritoryCallIsJointCall);
            mOffTerritoryCall.setDoctorProxy(offTerritoryDoctorProxy);
            mOffTerritoryCall.setRemarks(offTerritoryCallRemarks);
        }

        return isSaveSuccessful;
    }

    /**
     * Deletes the district manager of the call
     */
    public void deleteDistrictManager() {
        // Removes the work-with record. Afterwards hasSelectedWorkWithManagers returns false and
        // the selection lists fall back to the logged-in DM.
        switch (mCategoryMode) {
            case Contact:
                DataLayer.callDistrictManagerLayer.delete(mCall.getId());
                break;
            case Activity:
                DataLayer.activityDistrictManagerLayer.delete(mOffTerritoryCall.getId());
                break;
        }
    }

    public String getCoverageDescription() {
        // The signed day is used when positive, otherwise the scheduled day. The result replaces
        // mCallCycleDay, which validateRescheduleCall also reads afterwards.
        switch (mCategoryMode) {
            case Contact:
                if (mCall != null) {
                    mCallCycleDay = DataLayer.cycleDay.get(mCall.getSignedDayId() > 0 ? mCall.getSignedDayId() : mCall.getCycleDayId());
                }
                break;
            case Activity:
                if (mOffTerritoryCall != null) {
                    mCallCycleDay = DataLayer.cycleDay.get(mOffTerritoryCall.getSignedDayId() > 0 ? mOffTerritoryCall.getSignedDayId() : mOffTerritoryCall.getCycleDayId());
                }
                break;
        }

        // Gives the cycle day's date in MMM dd form, then " - " and the status label, for example
        // the month and day followed by " - Draft".
        return DateUtils.convertToString(mCallCycleDay.getDate(), "yyyy-MM-dd", "MMM dd") + " - " + getStatusDescription();
    }

    public String getWarningDescription() {
        // Builds the heading, one bullet per kind of unsent item found, and a closing question.
        // When nothing is unsent only the heading and question remain.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("You still have unposted details for the following:");
        stringBuilder.append("\n\n");
        switch (mCategoryMode) {
            case Contact:
                // The check is keyed by institution doctor, so unsent signatures from any call to
                // the same doctor count here.
                if (DataLayer.signature.hasUnsentSignaturesForInstDoctorId(mCall.getInstitutionDoctorId())) {
                    stringBuilder.append("• Unposted" + " " + CustomerDescription.getCustomer() + " Signature");
                    stringBuilder.append("\n\n");
                }

                List<?> callNotes = DataLayer.callNoteAttachment.getUnsentImages(mCall.getId());

                // A null or empty list adds no line. Otherwise the count is shown in brackets, for
                // example "• (3) Unposted call note images".
                if (callNotes != null && callNotes.size() > 0) {
                    stringBuilder.append("• (" + callNotes.size() + ") " + "Unposted" + " " + "call note images");
                }
                break;
            case Activity:
                // The Activity branch checks signatures, photos and note images, each keyed by the
                // off-territory call id.
                if (DataLayer.offTerritorySignLayer.hasUnsentSignaturesForOffTerritoryCallId(mOffTerritoryCall.getId())) {
                    stringBuilder.append("• Unposted" + " " + CustomerDescription.getOffTerritory().toLowerCase() + " Signature");
                    stringBuilder.append("\n\n");
                }

                if (DataLayer.offTerritoryPhotoLayer.hasUnsentPhotosForOffTerritoryCallId(mOffTerritoryCall.getId())) {
                    stringBuilder.append("• Unposted" + " " + CustomerDescription.getOffTerritory().toLowerCase() + " Photo");
                    stringBuilder.append("\n\n");
                }

                List<?> activityNotes = DataLayer.activityNoteAttachment.getUnsentImages(mOffTerritoryCall.getId());

                if (activityNotes != null && activityNotes.size() > 0) {
                    stringBuilder.append("• (" + activityNotes.size() + ") " + "Unposted" + " " + CustomerDescription.getOffTerritory().toLowerCase() + " note images");
                }
                break;
        }
        // The blank line and closing question are added in every mode, after whatever bullets were
        // found.
        stringBuilder.append("\n\n");
        stringBuilder.append("Do you want to re-send the following details?");
        return stringBuilder.toString();
    }

    private String getStatusDescription() {
        // Maps the stored status code to its label. Status 1 also asks isIncomplete, so a sent
        // call with pending signatures, photos or images reads "Partially Sent".
        switch (getStatus()) {
            case 0:
                return "New";
            case 16:
                return "Finalized";
            case 1:
                return isIncomplete() ? "Partially Sent" : "Sent";
            case 15:
                return "Draft";
            case 505:
                return "For Confirmation";
            default:
                return "Status not available.";
        }
    }


    /**
     * Checks if the call still has unsent, pending details
     *
     * @return true if there are unsent details
     */
    public boolean isIncomplete() {
        // Contact mode checks unsent signatures for the doctor and unsent call-note images.
        // Activity mode checks unsent photos and activity-note images. In both cases the image
        // list is read with size() directly.
        boolean hasUnsentDetails = false;
        switch (mCategoryMode) {
            case Contact:
                hasUnsentDetails = DataLayer.signature.hasUnsentSignaturesForInstDoctorId(mCall.getInstitutionDoctorId()) || DataLayer.callNoteAttachment.getUnsentImages(mCall.getId()).size() > 0;
                break;
            case Activity:
                hasUnsentDetails = DataLayer.offTerritoryPhotoLayer.hasUnsentPhotosForOffTerritoryCallId(mOffTerritoryCall.getId()) || DataLayer.activityNoteAttachment.getUnsentImages(mOffTerritoryCall.getId()).size() > 0;
                break;
        }
        return hasUnsentDetails;
    }

    public boolean isJointCall() {
        boolean isJointCall = false;
        switch (mCategoryMode) {
            case Contact:
                isJointCall = mCall.isJointCall();
                break;
            case Activity:
                isJointCall = mOffTerritoryCall.isJointCall();
                break;
        }
        return isJointCall;
    }

    /**
     * Checks if call has a manager signature
     *
     * @return true if call has a district manager signature.
     */
    public boolean hasManagerSignature() {
        // The result comes from the matching district-manager layer, keyed by the call id or the
        // off-territory call id.
        boolean hasDMSign = false;
        switch (mCategoryMode) {
            case Contact:
                hasDMSign = DataLayer.callDistrictManagerLayer.checkIfDMSignatureSigned(mCall.getId());
                break;
            case Activity:
                hasDMSign = DataLayer.activityDistrictManagerLayer.checkIfDMSignatureSigned(mOffTerritoryCall.getId());
                break;
        }
        return hasDMSign;
    }

    public String getManagerSignatureSignatories() {
        // The two comma-separated id fields of the call's work-with record are turned back into
        // list rows: district manager ids get tag 1 and manager ids get tag 2. A record must
        // exist, because its fields are dereferenced directly.
        StringBuilder description = new StringBuilder();
        String[] tempDMIds = null;
        String[] tempManagerIds = null;

        switch (mCategoryMode) {
            case Contact:
                CallDistrictManager callDMManager = DataLayer.callDistrictManagerLayer.get(mCall.getId());
                tempDMIds = callDMManager.getDistrictManagerId().split(",");
                tempManagerIds = callDMManager.getManagerId().split(",");
                break;
            case Activity:
                ActivityDistrictManager offTerritoryDMManager = DataLayer.activityDistrictManagerLayer.get(mOffTerritoryCall.getId());
                tempDMIds = offTerritoryDMManager.getDistrictManagerId().split(",");
                tempManagerIds = offTerritoryDMManager.getManagerId().split(",");
                break;
        }

        ArrayList<CustomListObject> selectedDMList = new ArrayList<>();

        CustomListObject customListObject;
        for (String id : tempDMIds) {
            // Splitting an empty field gives one empty token, which this test skips, so an empty
            // field adds no rows. A token that is not a number makes Integer.parseInt throw.
            if (id.length() > 0) {
                customListObject = new CustomListObject();
                customListObject.setId(Integer.parseInt(id));
                customListObject.setTag(1);

                selectedDMList.add(customListObject);
            }
        }

        for (String id : tempManagerIds) {
            if (id.length() > 0) {
                customListObject = new CustomListObject();
                customListObject.setId(Integer.parseInt(id));
                customListObject.setTag(2);

                selectedDMList.add(customListObject);
            }
        }

        // show at most two signatories
        for (int i = 0; i < selectedDMList.size(); i++) {
            // At most two names are shown. For three rows A, B and C the loop appends A and "; ",
            // then B, then " ... " and stops, giving "A; B ... ". Two rows give "A; B", and one
            // row gives just "A".
            if (i >= 2) {
                description.append(" ... ");
                break;
            }

            customListObject = selectedDMList.get(i);

            switch (customListObject.getTag()) {
                case 1:
                    String key = "userdmid";
                    // A tag-1 row is named only when it matches the logged-in DM id. Any other
                    // tag-1 id adds no text but still uses one of the two slots.
                    if (mPrefs.getInt(key) == customListObject.getId()) {
                        description.append(mPrefs.getString("userdm"));
                    }
                    break;
                case 2:
                    // A tag-2 id with no stored manager adds no name but still uses a slot.
                    DistrictManager districtManager = DataLayer.districtManagerLayer.get(customListObject.getId());
                    if (districtManager != null) {
                        description.append(districtManager.getName());
                    }
                    break;
            }

            // A single row gets no separator. Otherwise "; " follows only the first name.
            if (selectedDMList.size() == 1) {
                break;
            } else if (i < 1) {
                description.append("; ");
            }
        }

        return description.toString();
    }

    /**
     * Saves the work with managers
     *
     * @param object the work with managers chosen in the DM List dialog fragment
     * @return true if district managers are added
     */
    public boolean saveCallDistrictManager(Object object) {
        boolean isDMSelected = false;

        // The dialog's result must be an ArrayList of CustomListObject. The cast is unchecked, so
        // a wrong element type fails later when the rows are read.
        ArrayList<CustomListObject> list = (ArrayList<CustomListObject>) object;
        StringBuilder districtManagerIds = new StringBuilder();
        StringBuilder managerIds = new StringBuilder();

        List<CustomListObject> dmTemp = new ArrayList<>();
        List<CustomListObject> managerTemp = new ArrayList<>();

        // Rows with tags other than 1 or 2 are ignored.
        for (CustomListObject objectItem : list) {
            if (objectItem.getTag() == 1) {
                dmTemp.add(objectItem);
            } else if (objectItem.getTag() == 2) {
                managerTemp.add(objectItem);
            }
        }

        // The ids are joined with commas and no trailing comma. For example, tag-1 ids 5 and tag-2
        // ids 7 and 9 give "5" and "7,9".
        for (int i = 0; i < dmTemp.size(); i++) {
            districtManagerIds.append(((CustomListObject) dmTemp.get(i)).getId());
            if (i < dmTemp.size() - 1) {
                districtManagerIds.append(",");
            }
        }

        for (int i = 0; i < managerTemp.size(); i++) {
            managerIds.append(((CustomListObject) managerTemp.get(i)).getId());
            if (i < managerTemp.size() - 1) {
                managerIds.append(",");
            }
        }

        // The record is written even when both strings are empty, so clearing every choice still
        // leaves a record whose id fields are empty.
        switch (mCategoryMode) {
            case Contact:
                saveCallDistrictManager(districtManagerIds.toString(), managerIds.toString());
                break;
            case Activity:
                saveActivityDistrictManager(districtManagerIds.toString(), managerIds.toString());
                break;
        }

        // The return value reports whether anything was chosen, not whether the save succeeded.
        if (dmTemp.size() > 0 || managerTemp.size() > 0) {
            isDMSelected = true;
        }

        return isDMSelected;
    }

    private void saveCallDistrictManager(String districtManagerIds, String managerIds) {
        // Loads the existing record or creates one linked to this call. Then it sets both id
        // fields and writes through add.
        CallDistrictManager callDistrictManager = DataLayer.callDistrictManagerLayer.get(mCall.getId());
        if (callDistrictManager == null) {
            callDistrictManager = new CallDistrictManager();
            callDistrictManager.setCallId(mCall.getId());
        }
        callDistrictManager.setDistrictManagerId(districtManagerIds);
        callDistrictManager.setManagerId(managerIds);
        DataLayer.callDistrictManagerLayer.add(callDistrictManager);
    }

    private void saveActivityDistrictManager(String districtManagerIds, String managerIds) {
        // The same get-or-create step, keyed by the off-territory call id.
        ActivityDistrictManager offTerritoryDistrictManager = DataLayer.activityDistrictManagerLayer.get(mOffTerritoryCall.getId());
        if (offTerritoryDistrictManager == null) {
            offTerritoryDistrictManager = new ActivityDistrictManager();
            offTerritoryDistrictManager.setCallId(mOffTerritoryCall.getId());
        }
        offTerritoryDistrictManager.setDistrictManagerId(districtManagerIds);
        offTerritoryDistrictManager.setManagerId(managerIds);
        DataLayer.activityDistrictManagerLayer.add(offTerritoryDistrictManager);
    }

    /**
     * Processes the list of district and manager, modifies which are selected.
     *
     * @return the modified list of work with managers
     */
    public List<CustomListObject> getModifiedDistrictManagerList() {
        List<CustomListObject> temp;
        // A mode outside both cases gets an empty list.
        switch (mCategoryMode) {
            case Contact:
                temp = processSelectedCallDistrictManagerList();
                break;
            case Activity:
                temp = processSelectedActivityDistrictManagerList();
                break;
            default:
                temp = new ArrayList<>();
                break;
        }
        return temp;
    }

    private List<CustomListObject> processSelectedCallDistrictManagerList() {
        // This is a shallow copy, so the setSelected calls below change the same row objects held
        // in mDistrictManagerList, and the selections stay for later calls.
        List<CustomListObject> temp = new ArrayList<>(mDistrictManagerList);

        CallDistrictManager callDistrictManager = DataLayer.callDistrictManagerLayer.get(mCall.getId());
        // With a stored record, every selection is cleared first, then rows are marked from the
        // record's ids.
        if (callDistrictManager != null) {
            for (CustomListObject objectItem : temp) {
                objectItem.setSelected(false);
            }

            String[] districtManagerIds = callDistrictManager.getDistrictManagerId().split(",");

            for (String id : districtManagerIds) {
                for (CustomListObject objectItem : temp) {
                    if (id.length() > 0) {
                        // A row is marked only when both its id and its tag match, so the same
                        // number as a DM id and as a manager id marks only the row of the right
                        // kind. The break stops at the first match for each id.
                        if (objectItem.getId() == Long.valueOf(id) && objectItem.getTag() == 1) {
                            objectItem.setSelected(true);
                            break;
                        }
                    }
                }
            }

            String[] managerIds = callDistrictManager.getManagerId().split(",");

            for (String id : managerIds) {
                for (CustomListObject objectItem : temp) {
                    if (id.length() > 0) {
                        if (objectItem.getId() == Long.valueOf(id) && objectItem.getTag() == 2) {
                            objectItem.setSelected(true);
                            break;
                        }
                    }
                }
            }
        } else {
            // With no stored record, the logged-in DM at index 0 is selected. That row is present
            // in every case because initDistrictManagerList adds it first.
            CustomListObject objectItem = (CustomListObject) temp.get(0);
            objectItem.setSelected(true);
        }

        return temp;
    }

    private List<CustomListObject> processSelectedActivityDistrictManagerList() {
        // A shallow copy again, so selections also change the rows in mDistrictManagerList.
        List<CustomListObject> temp = new ArrayList<>(mDistrictManagerList);

        ActivityDistrictManager offTerritoryDistrictManager = DataLayer.activityDistrictManagerLayer.get(mOffTerritoryCall.getId());
        if (offTerritoryDistrictManager != null) {
            for (CustomListObject objectItem : temp) {
                objectItem.setSelected(false);
            }

            String[] districtManagerIds = offTerritoryDistrictManager.getDistrictManagerId().split(",");

            for (String id : districtManagerIds) {
                for (CustomListObject objectItem : temp) {
                    if (id.length() > 0) {
                        // Here the match is on id alone. An id marks whichever row with that id
                        // comes first in the list, whatever its tag.
                        if (objectItem.getId() == Long.valueOf(id)) {
                            objectItem.setSelected(true);
                            break;
                        }
                    }
                }
            }

            String[] managerIds = offTerritoryDistrictManager.getManagerId().split(",");

            for (String id : managerIds) {
                for (CustomListObject objectItem : temp) {
                    if (id.length() > 0) {
                        if (objectItem.getId() == Long.valueOf(id)) {
                            objectItem.setSelected(true);
                            break;
                        }
                    }
                }
            }
        } else {
            // Falls back to the logged-in DM row at index 0 when the off-territory call has no
            // record.
            CustomListObject objectItem = (CustomListObject) temp.get(0);
            objectItem.setSelected(true);
        }


        return temp;
    }


    /**
     * Adds log on how the call was posted
     */
    private void addTimelineEntry() {
        // Builds the timeline text for a posted Contact call. It uses the values saveSignedCall
        // has just stored, so it must run after that succeeds, and it uses mCall throughout.
        Date date = TimerUtil.getInstance().getCurrentDate().getDate();

        StringBuilder builder = new StringBuilder();
        builder.append(String.format(mContext.getString(R.string.post_successful_call), CustomerDescription.getCustomer()));
        builder.append(" ");
        String dateWithoutTime = DateUtils.convertToString(date, "MMM dd, yyyy");
        builder.append(dateWithoutTime);

        // An unplanned call gets the incidental note. A planned call signed on a day other than
        // its scheduled day gets the planned date instead. A planned call signed on schedule gets
        // neither.
        if (!mCall.isPlanned()) {
            builder.append(" ");
            builder.append(mContext.getString(R.string.post_incidental_call));
        } else if (mCall.getCycleDayId() != mCall.getSignedDayId()) {
            builder.append(System.getProperty("line.separator"));
            builder.append(mContext.getString(R.string.post_planned_time));
            builder.append(" ");
            String scheduleDate = DataLayer.cycleDay.getDate(mCall.getCycleDayId());
            // The scheduled day's date is parsed as yyyy-MM-dd and shown as MMM dd, yyyy.
            Date scheduledDate = DateUtils.convertToDate(scheduleDate, "yyyy-MM-dd");
            builder.append(DateUtils.convertToString(scheduledDate, "MMM dd, yyyy"));

            // For a rescheduled call, the reason and any non-blank remarks come from the last
            // entry in the list of unsent signed reschedules.
            if (mCall.getRescheduleDate() > 0) {
                builder.append(System.getProperty("line.separator"));
                ArrayList<RescheduledCall> rescheduledCalls = DataLayer.rescheduledCall.getUnsentSignedRescheduledCalls(mCall.getId());
                if (rescheduledCalls != null) {
                    RescheduledCall rescheduledCall = rescheduledCalls.get(rescheduledCalls.size() - 1);
                    Reason reason = (Reason) DataLayer.reason.getById(rescheduledCall.getReasonId());
                    builder.append(mContext.getString(R.string.post_rescheduled_call));
                    builder.append(" ");
                    builder.append(reason.getName());
                    if (rescheduledCall.getRemarks() != null && rescheduledCall.getRemarks().trim().length() > 0) {
                        builder.append(" - ");
                        builder.append(rescheduledCall.getRemarks());
                    }
                }
            }
        }
        builder.append(System.getProperty("line.separator"));
        builder.append(mContext.getString(R.string.post_call_start_time));
        builder.append(" ");
        String startDate = mCall.getStartDateTime();
        // The stored start and end times are parsed from yyyy-MM-dd HH:mm:ss and shown as MMM dd,
        // yyyy HH:mm:ss.
        String startDateTime = DateUtils.convertToString(
                DateUtils.convertToDate(startDate,
                        "yyyy-MM-dd HH:mm:ss"),
                "MMM dd, yyyy HH:mm:ss");
        builder.append(startDateTime);
        builder.append(System.getProperty("line.separator"));
        builder.append(mContext.getString(R.string.post_call_end_time));
        builder.append(" ");
        String endDate = mCall.getEndDateTime();
        String endDateTime = DateUtils.convertToString(
                DateUtils.convertToDate(endDate,
                        "yyyy-MM-dd HH:mm:ss"),
                "MMM dd, yyyy HH:mm:ss");
        builder.append(endDateTime);
        builder.append(System.getProperty("line.separator"));
        // Longitude comes before latitude, each shown with its label through String.format.
        builder.append(String.format("%s: %s", mContext.getString(R.string.longitude), mCall.getLongitude()));
        builder.append(System.getProperty("line.separator"));
        builder.append(String.format("%s: %s", mContext.getString(R.string.latitude), mCall.getLatitude()));

        // A joint call lists its work-with names. The ids are parsed the same way as in
        // getManagerSignatureSignatories, but every row is shown.
        if (mCall.isJointCall()) {
            builder.append(System.getProperty("line.separator"));
            builder.append(System.getProperty("line.separator"));
            builder.append(mContext.getString(R.string.work_with));
            builder.append(": ");
            CallDistrictManager callDistrictManager = DataLayer.callDistrictManagerLayer.get(mCall.getId());
            if (callDistrictManager != null) {
                String[] districtManagerIds = callDistrictManager.getDistrictManagerId().split(",");

                String[] managerIds = callDistrictManager.getManagerId().split(",");

                ArrayList<CustomListObject> selectedDMList = new ArrayList<>();

                CustomListObject customListObject;
                for (String id : districtManagerIds) {
                    if (id.length() > 0) {
                        customListObject = new CustomListObject();
                        customListObject.setId(Integer.parseInt(id));
                        customListObject.setTag(1);

                        selectedDMList.add(customListObject);
                    }
                }

                for (String id : managerIds) {
                    if (id.length() > 0) {
                        customListObject = new CustomListObject();
                        customListObject.setId(Integer.parseInt(id));
                        customListObject.setTag(2);

                        selectedDMList.add(customListObject);
                    }
                }

                StringBuilder signatories = new StringBuilder();

                for (int i = 0; i < selectedDMList.size(); i++) {
                    customListObject = selectedDMList.get(i);

                    switch (customListObject.getTag()) {
                        case 1:
                            String key = "userdmid";
                            // A tag-1 row adds a name only when it matches the logged-in DM id.
                            if (mPrefs.getInt(key) == customListObject.getId()) {
                                signatories.append(mPrefs.getString("userdm"));
                            }
                            break;
                        case 2:
                            DistrictManager districtManager = DataLayer.districtManagerLayer.get(customListObject.getId());
                            if (districtManager != null) {
                                signatories.append(districtManager.getName());
                            }
                            break;
                    }

                    // "; " follows every row, including the last and those that added no name. For
                    // example, the logged-in DM plus one manager give "DMName; ManagerName; ".
                    signatories.append("; ");
                }
                builder.append(signatories.toString());
            }
        }

        // The notes section appears only when there is at least one note of type 1 or type 5.
        if (callHasPreCallNotes()) {
            // The heading for type 5 notes comes from the PROXY_LABEL_SETTING value.
            String proxyLabel = DataLayer.setting.getValue(SettingIdentifiersStrings.PROXY_LABEL_SETTING.name());
            StringBuilder preCallNotes = new StringBuilder();
            StringBuilder postCallNotes = new StringBuilder();

            ArrayList<CallNote> callNotes = DataLayer.callNote.getByCall(mCall.getId());
            for (CallNote callNote : callNotes) {
                // type 1: pre-call note
                if (callNote.getCallNoteTypeId() == 1) {
                    preCallNotes.append(System.getProperty("line.separator"));
                    preCallNotes.append("      ");
                    preCallNotes.append(DateUtils.convertToString(
                            DateUtils.convertToDate(callNote.getDateTime(), "yyyy-MM-dd HH:mm:ss"),
                            "[MMM dd, yyyy (h:mm:ss)]"));
                    preCallNotes.append(" ");
                    preCallNotes.append(callNote.getNotes());
                }
                // type 5: proxy note
                if (callNote.getCallNoteTypeId() == 5) {
                    postCallNotes.append(System.getProperty("line.separator"));
                    postCallNotes.append("      ");
                    postCallNotes.append(DateUtils.convertToString(
                            DateUtils.convertToDate(callNote.getDateTime(), "yyyy-MM-dd HH:mm:ss"),
                            "[MMM dd, yyyy (h:mm:ss)]"));
                    postCallNotes.append(" ");
                    postCallNotes.append(callNote.getNotes());
                }
            }

            builder.append(System.getProperty("line.separator"));

            // The proxy notes come before the pre-call notes, and each section appears only when
            // it has text.
            if (postCallNotes.toString().trim().length() > 0) {
                builder.append(System.getProperty("line.separator"));
                builder.append(proxyLabel + ":");
                builder.append(postCallNotes);
            }

            if (preCallNotes.toString().trim().length() > 0) {
                builder.append(System.getProperty("line.separator"));
                builder.append(System.getProperty("line.separator"));
                builder.append(mContext.getString(R.string.post_pre_call_note));
                builder.append(preCallNotes);
            }
        }

        String contentDescription = builder.toString();

        // Records the entry against the doctor and call with the CALL code.
        TimelineUtil.addTimelineEntry(mContext, mDoctor, TimelineUtil.TimelineCodes.CALL, contentDescription,
                1, mCall);
    }

    /**
     * Checks if the call has chosen work with managers.
     *
     * @return true if the call has chosen work with managers
     */
    public boolean hasSelectedWorkWithManagers() {
        // This checks only that a record exists, so a record with empty id fields still counts as
        // selected.
        boolean hasSelected = false;

        switch (mCategoryMode) {
            case Contact:
                if (DataLayer.callDistrictManagerLayer.get(mCall.getId()) != null) {
                    hasSelected = true;
                }
                break;
            case Activity:
                if (DataLayer.activityDistrictManagerLayer.get(mOffTerritoryCall.getId()) != null) {
                    hasSelected = true;
                }
                break;
        }

        return hasSelected;
    }

    /**
     * Checks if the call has pre call or proxy notes
     *
     * @return true if the call has at least one pre call or proxy note
     */
    private boolean callHasPreCallNotes() {
        // True as soon as one note has type 1 (pre-call) or type 5 (proxy). A null or empty note
        // list gives false.
        boolean hasPreCallNotes = false;

        ArrayList<CallNote> callNotes = DataLayer.callNote.getByCall(mCall.getId());

        if (callNotes == null || callNotes.isEmpty()) {
            return hasPreCallNotes;
        }

        for (CallNote callNote : callNotes) {
            if (callNote.getCallNoteTypeId() == 1
                    || callNote.getCallNoteTypeId() == 5) {
                hasPreCallNotes = true;
                break;
            }
        }

        return hasPreCallNotes;
    }

    /**
     * Checks if photo gallery is enabled
     *
     * @return true if mode is Photo Gallery or Photo Gallery & Camera.
     */
    public boolean isPhotoGalleryEnabled() {
        // Reads the photo signature mode from the singleton that initVariables loaded settings
        // into.
        return CallConfirmationUtil.getInstance().getPhotoSignatureMode()
                == 1
                || CallConfirmationUtil.getInstance().getPhotoSignatureMode()
                == 3;
    }

    /**
     * Checks if photo is enabled
     *
     * @return true if mode is Camera or Photo Gallery & Camera.
     */
    public boolean isPhotoCameraEnabled() {
        // Mode 3 appears in both this check and the gallery check, so under mode 3 both are
        // enabled.
        return CallConfirmationUtil.getInstance().getPhotoSignatureMode()
                == 2
                || CallConfirmationUtil.getInstance().getPhotoSignatureMode()
                == 3;
    }

    /**
     * Checks if contact confirmation mode is SMS or EMAIL
     *
     * @return true if the contact confirmation mode is SMS or EMAIL
     */
    public boolean isContactlessConfirmation() {
        // Contact mode only, since it reads mCall directly.
        return mCall.getCallConfirmationMode() == CallConfirmationMode.SMS
                || mCall.getCallConfirmationMode() == CallConfirmationMode.EMAIL;
    }

    /**
     * Gets the Off Territory Signature renderer preference message
     *
     * @return the Off Territory Signature renderer preference message
     */
    public String getActivitySignatureMessage() {
        // Looked up by the setting identifier's name.
        return DataLayer.setting.getValue(SettingIdentifiersStrings.OFF_TERRITORY_SIGNATURE_MESSAGE.name());
    }

    /**
     * Gets the Contact Signature renderer preference message
     *
     * @return the Contact Signature renderer preference message
     */
    public String getContactSignatureMessage() {
        // Looked up by a numeric setting id, unlike the Activity message, which uses an identifier
        // name.
        return DataLayer.setting.getValue(7L);
    }

    public Enums.CategoryMode getCategoryMode() {
        return mCategoryMode;
    }

    public CallConfirmationUtil getCallConfirmationUtil() {
        return mCallConfirmationUtil;
    }

    public Call getCall() {
        return mCall;
    }

    public OffTerritoryCall getOffTerritoryCall() {
        return mOffTerritoryCall;
    }

    public Doctor getDoctor() {
        return mDoctor;
    }

    public OffTerritoryActivity getActivity() {
        return mActivity;
    }

    /**
     * Returns the value initSettings set, which is 0.
     */
    public int getSandwhichCoverageInterval() {
        return sandwhichCoverageInterval;
    }
}
