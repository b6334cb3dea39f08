/*
 * Backs a contact-selection dialog. At construction it loads the institutions with their doctors
 * and the off-territory activities that the dialog mode allows, then answers questions about calls
 * for whatever contact or activity the caller marks as selected. The constructor runs its setup
 * steps in a fixed order: preferences, the current cycle, the cycle day that depends on it, fixed
 * settings, the lists, and finally the unprocessed counts, which read the activity list. Selection
 * state lives in fields the caller sets. The call-list queries return null until a contact or
 * activity is selected, and saving a missed call needs a selected call and contact set beforehand.
 */
package com.zalvolia.sfelite.activities.main.dialog.contact;

import android.content.Context;
import android.util.SparseArray;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.MissedCall;
import com.zalvolia.sfelite.object.OffTerritoryActivity;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.Reason;
import com.zalvolia.sfelite.utilities.CallUtility;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.TimelineUtil;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactDialogService {

	private Context mContext;
	private Enums.ContactDialogMode mContactDialogMode;
	private Enums.CategoryMode categoryMode;
	private PreferencesManager mPrefs;

	/**
	 * Current cycle, built from preferences in initCurrentCycle; it scopes most of the call
	 * queries below.
	 */
	private Cycle mCycle;
	/**
	 * Never null after construction, because a placeholder is built when no current cycle day is
	 * stored.
	 */
	private CycleDay mCycleDay;

	private List<Institution> institutions;
	private List<OffTerritoryCall> activities;
	private SparseArray<Object> filterData;
	private Doctor contactSelected;
	private OffTerritoryCall activitySelected;
	private Call callSelected;
	private OffTerritoryCall offTerritoryCallSelected;

	/**
	 * Both counts are filled only in Unprocessed mode; in the other modes they stay at 0.
	 */
	private int unprocessedCallCount;
	private int unprocessedActivityCallCount;

	/**
	 * These settings are assigned constants in initSetting rather than read from preferences.
	 */
	private int incidentalListSetting;
	private int rescheduleModeSetting;
	private boolean rescheduleCurrentDateSetting;
	private boolean recoveryCallSetting;
	private boolean declaredMissedCallSetting;
	private int sandwichCoverageIntervalSetting;

	public ContactDialogService (Context context, Enums.ContactDialogMode contactDialogMode, Enums.CategoryMode categoryMode) {
		mContext = context;
		mContactDialogMode = contactDialogMode;
		this.categoryMode = categoryMode;
		init();
	}

	/**
	 * Order matters here. initCurrentCycleDay copies values from mCycle, initList's incidental
	 * query reads incidentalListSetting, and initUnprocessedCount iterates the activity list that
	 * initList builds.
	 */
	private void init() {
		initVariables();
		initCurrentCycle();
		initCurrentCycleDay();
		initSetting();
		initList();
		initUnprocessedCount();
	}

	private void initVariables() {
		mPrefs = PreferencesManager.getInstance(mContext);
	}

	private void initCurrentCycle() {
		mCycle = new Cycle();
		mCycle.setSetId(mPrefs.getLong("CURRENT_CYCLE_SET"));
		mCycle.setNumber(mPrefs.getInt("CURRENT_CYCLE_NUMBER"));
	}

	/**
	 * When no current cycle day is stored, builds a placeholder with id -1, the current cycle's
	 * set and number, and today's date in yyyy-MM-dd form, so later code always has a cycle day to
	 * pass.
	 */
	private void initCurrentCycleDay() {
		CycleDay cycleDay = DataLayer.cycleDay.getCurrentCycleDay();
		mCycleDay = cycleDay;
		if (cycleDay == null) {
			mCycleDay = new CycleDay();
			mCycleDay.setId(-1L);
			mCycleDay.setCycleSetId(mCycle.getSetId());
			mCycleDay.setCycleNumber(mCycle.getNumber());
			mCycleDay.setDate(DateUtils.getCurrentDate("yyyy-MM-dd"));
		}
	}

	private void initSetting() {
		incidentalListSetting = 2;
		rescheduleModeSetting = 0;
		rescheduleCurrentDateSetting = false;
		recoveryCallSetting = true;
		declaredMissedCallSetting = true;
		sandwichCoverageIntervalSetting = 0;
	}

	/**
	 * A mode without a case here leaves both institutions and activities null.
	 */
	private void initList() {
		switch (mContactDialogMode) {
			case Default:
				initAllInstitutionList();
				initAllActivityList();
				break;
			case Incidental:
				initIncidentalInstitutionList();
				initIncidentalActivityList();
				break;
			case Unprocessed:
				initUnprocessedInstitutionList();
				initUnprocessedActivityList();
				break;
		}
	}

	/**
	 * A null result from the data layer becomes an empty list, so callers can iterate without a
	 * null check.
	 */
	private void initAllInstitutionList() {
		institutions = DataLayer.institutionDoctorMap.getAllInstitutionAndDoctors();
		if (institutions == null) {
			institutions = new ArrayList<Institution>();
		}
	}

	/**
	 * Wraps each activity in an OffTerritoryCall so the dialog handles activities and their calls
	 * through one type.
	 */
	private void initAllActivityList() {
		activities = new ArrayList<OffTerritoryCall>();
		List<OffTerritoryActivity> allActivities = DataLayer.offTerritoryActivityLayer.getAll();
		for (OffTerritoryActivity activity : allActivities) {
			activities.add(new OffTerritoryCall(activity));
		}
	}

	private void initUnprocessedInstitutionList() {
		institutions = DataLayer.institutionDoctorMap.getInstitutionAndDoctorsWithUnprocessedCalls(mCycle, mCycleDay);
		if (institutions == null) {
			institutions = new ArrayList<Institution>();
		}
	}

	/**
	 * A null result yields an empty list; each unprocessed activity is wrapped the same way as in
	 * the Default mode.
	 */
	private void initUnprocessedActivityList() {
		activities = new ArrayList<OffTerritoryCall>();
		List<OffTerritoryActivity> unprocessed = DataLayer.offTerritoryActivityLayer.getActivitiesWithUnprocessedCalls(mCycle, mCycleDay);
		if (unprocessed != null) {
			for (OffTerritoryActivity activity : unprocessed) {
				activities.add(new OffTerritoryCall(activity));
			}
		}
	}

	/**
	 * The institution list for incidental calls depends on incidentalListSetting, which is why
	 * initSetting runs before initList.
	 */
	private void initIncidentalInstitutionList() {
		institutions = DataLayer.call.getInstitutionDoctorsForIncidentalCallWith(incidentalListSetting, mCycle.getSetId(), mCycle.getNumber());
		if (institutions == null) {
			institutions = new ArrayList<Institution>();
		}
	}

	/**
	 * Keeps only activities with no call on the current cycle day; for example, activities A, B
	 * and C with a call for B today give A and C. Each activity is checked against every call on
	 * that day, and a null day list keeps all activities.
	 */
	private void initIncidentalActivityList() {
		activities = new ArrayList<OffTerritoryCall>();
		List<OffTerritoryActivity> allActivities = DataLayer.offTerritoryActivityLayer.getAll();
		List<OffTerritoryCall> activitiesOnDay = DataLayer.offTerritoryCallLayer.getActivitiesOnDay(mCycleDay.getId());
		if (allActivities != null) {
			for (OffTerritoryActivity activity : allActivities) {
				boolean hasActivity = false;
				if (activitiesOnDay != null) {
					for (OffTerritoryCall call : activitiesOnDay) {
						if (activity.getId() == call.getOffTerritoryActivityId()) {
							hasActivity = true;
							break;
						}
					}
				}
				if (!hasActivity) {
					activities.add(new OffTerritoryCall(activity));
				}
			}
		}
	}

	private void initUnprocessedCount() {
		if (mContactDialogMode == Enums.ContactDialogMode.Unprocessed) {
			initUnprocessedCallCount();
			initUnprocessedActivityCallCount();
		}
	}

	private void initUnprocessedCallCount() {
		unprocessedCallCount = DataLayer.call.getUnprocessedCallCountForCurrentCycle(false);
	}

	/**
	 * Runs one query per activity in the list and adds up the sizes; for example, three activities
	 * with 2, 0 and 1 unprocessed calls give 3.
	 */
	private void initUnprocessedActivityCallCount() {
		unprocessedActivityCallCount = 0;
		for (OffTerritoryCall off : activities) {
			unprocessedActivityCallCount += DataLayer.offTerritoryCallLayer.getUnprocessedOffTerritoryCalls(mCycle, mCycleDay, off.getOffTerritoryActivityId()).size();
		}
	}

	/**
	 * Returns null when no contact is selected, or when the mode has no case here, such as
	 * Incidental.
	 */
	public List<Call> getContactCallList() {
		List<Call> calls = null;
		if (contactSelected != null) {
			switch (mContactDialogMode) {
				case Default:
					calls = DataLayer.call.getAllIncludingMissed(mCycle.getSetId(), mCycle.getNumber(), contactSelected.getInstDocId());
					break;
				case Unprocessed:
					calls = DataLayer.call.getUnprocessedCalls(mCycle, mCycleDay, contactSelected.getInstDocId());
					break;
			}
		}
		return calls;
	}

	/**
	 * Returns null when no activity is selected, or when the mode has no case here.
	 */
	public List<OffTerritoryCall> getActivityCallList() {
		List<OffTerritoryCall> calls = null;
		if (activitySelected != null) {
			switch (mContactDialogMode) {
				case Default:
					calls = DataLayer.offTerritoryCallLayer.getAll(mCycle.getSetId(), mCycle.getNumber(), activitySelected.getOffTerritoryActivityId());
					break;
				case Unprocessed:
					calls = DataLayer.offTerritoryCallLayer.getUnprocessedOffTerritoryCalls(mCycle, mCycleDay, activitySelected.getOffTerritoryActivityId());
					break;
			}
		}
		return calls;
	}

	/**
	 * True when the doctor has not been called today and either has no call on today's date for
	 * the third argument 0, or the call is not a make-up for today.
	 */
	public boolean hasNoContactCallToday(Call call) {
		return (!DataLayer.call.hasBeenCalledOnDate(call.getInstitutionDoctorId(), TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")))
				&& (!DataLayer.call.hasCallOnDate(call.getInstitutionDoctorId(), TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd"), 0) || !CallUtility.isMakeUpForToday(call, mContext));
	}

	public boolean hasNoContactCallDeclaredMissed(Call call) {
		return !DataLayer.missedCall.callHasDeclaredMissedCall(call.getId());
	}

	public boolean hasContactCallMissed(Call call, String dbFormatDate) {
		return DataLayer.call.hasMissed(dbFormatDate, call.getInstitutionDoctorId());
	}

	/**
	 * Same test as hasNoContactCallToday, keyed by the activity id and using the call's own
	 * make-up check.
	 */
	public boolean hasNoActivityCallToday(OffTerritoryCall call) {
		return (!DataLayer.offTerritoryCallLayer.hasBeenCalledOnDate(call.getOffTerritoryActivityId(), TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")))
				&& (!DataLayer.offTerritoryCallLayer.hasCallOnDate(call.getOffTerritoryActivityId(), TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd"), 0) || !call.isMakeUpForToday(mContext));
	}

	public boolean hasActivityCallMissed(OffTerritoryCall call, String dbFormatDate) {
		return DataLayer.offTerritoryCallLayer.hasMissed(dbFormatDate, call.getOffTerritoryActivityId());
	}

	public List<Institution> getInstitutions() {
		return institutions;
	}

	public List<OffTerritoryCall> getActivities() {
		return activities;
	}

	public Enums.CategoryMode getCategoryMode() {
		return categoryMode;
	}

	public void setCategoryMode(Enums.CategoryMode categoryMode) {
		this.categoryMode = categoryMode;
	}

	public void setFilterData(SparseArray<Object> filterData) {
		this.filterData = filterData;
	}

	public SparseArray<Object> getFilterData() {
		return filterData;
	}

	public Cycle getCycle() {
		return mCycle;
	}

	public CycleDay getCycleDay() {
		return mCycleDay;
	}

	public Enums.ContactDialogMode getContactDialogMode() {
		return mContactDialogMode;
	}

	public Doctor getContactSelected() {
		return contactSelected;
	}

	/**
	 * Flags the new contact before clearing the previous one. Passing the already selected doctor
	 * therefore leaves it stored but with its flag cleared.
	 */
	public void setContactSingleSelect(Doctor contact) {
		contact.setSelected(true);
		if (contactSelected != null) {
			contactSelected.setSelected(false);
		}
		contactSelected = contact;
	}

	/**
	 * Stores the doctor without touching any selected flags, unlike setContactSingleSelect.
	 */
	public void setContactSelected(Doctor doctor) {
		contactSelected = doctor;
	}

	public OffTerritoryCall getActivitySelected() {
		return activitySelected;
	}

	/**
	 * Same flag handling as setContactSingleSelect: passing the current activity again leaves it
	 * stored but unflagged.
	 */
	public void setActivitySingleSelect(OffTerritoryCall activity) {
		activity.setSelected(true);
		if (activitySelected != null) {
			activitySelected.setSelected(false);
		}
		activitySelected = activity;
	}

	public void setActivitySelected(OffTerritoryCall activity) {
		activitySelected = activity;
	}

	/**
	 * Requires callSelected to be set. The missed call is linked to that call's id, and a timeline
	 * entry is added only when the insert returns a value above -1.
	 */
	public void saveMissedCall(MissedCall missedCall) {
		missedCall.setCallId(callSelected.getId());
		if (DataLayer.missedCall.add(missedCall) > -1) {
			addMissedCallTimelineEntry(missedCall);
		}
	}

	/**
	 * Builds the timeline text in two parts. The first line is the declared-missed post, with the
	 * selected call's cycle-day date converted from yyyy-MM-dd to MMM dd, yyyy. After a line
	 * separator comes the reason line, followed by " - " and the remarks when the remarks are not
	 * blank. The entry is attached to contactSelected, so a contact must be selected as well.
	 */
	private void addMissedCallTimelineEntry(MissedCall missedCall) {
		StringBuilder builder = new StringBuilder();
		Reason reason = (Reason) DataLayer.reason.getById(missedCall.getReasonId());

		String date = DataLayer.cycleDay.getDate(callSelected.getCycleDayId());
		Date d = DateUtils.convertToDate(date, "yyyy-MM-dd");
		String postDate = DateUtils.convertToString(d, "MMM dd, yyyy");
		String post = mContext.getString(R.string.post_entry_declared_missed);
		post = String.format(post, postDate);
		builder.append(post);
		builder.append(System.getProperty("line.separator"));

		post = mContext.getString(R.string.post_entry_reason);
		post = String.format(post, reason.getName());
		builder.append(post);

		if (missedCall.getRemarks() != null && missedCall.getRemarks().trim().length() > 0) {
			builder.append(" - ");
			builder.append(missedCall.getRemarks());
		}

		TimelineUtil.addTimelineEntry(mContext, contactSelected, TimelineUtil.TimelineCodes.MISSED_CALL, builder.toString(), 1, missedCall);
	}

	public int getUnprocessedCallCount() {
		return unprocessedCallCount;
	}

	public int getUnprocessedActivityCallCount() {
		return unprocessedActivityCallCount;
	}

	public int getRescheduleModeSetting() {
		return rescheduleModeSetting;
	}

	public boolean isRecoveryCallSetting() {
		return recoveryCallSetting;
	}

	public boolean isDeclaredMissedCallSetting() {
		return declaredMissedCallSetting;
	}

	public boolean isRescheduleCurrentDateSetting() {
		return rescheduleCurrentDateSetting;
	}

	public int getSandwichCoverageIntervalSetting() {
		return sandwichCoverageIntervalSetting;
	}

	/**
	 * This call is the one whose id and cycle day saveMissedCall and its timeline entry use.
	 */
	public void setCallSelected(Call callSelected) {
		this.callSelected = callSelected;
	}

	public Call getCallSelected() {
		return callSelected;
	}

	public void setOffTerritoryCallSelected(OffTerritoryCall offTerritoryCallSelected) {
		this.offTerritoryCallSelected = offTerritoryCallSelected;
	}

	public OffTerritoryCall getOffTerritoryCallSelected() {
		return offTerritoryCallSelected;
	}
}
