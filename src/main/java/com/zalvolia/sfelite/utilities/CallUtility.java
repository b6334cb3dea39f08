package com.zalvolia.sfelite.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Errors;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.DoctorClass;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.Specialization;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

// PLOT/DCR CALL RELATED UTILITY CLASS
public abstract class CallUtility {

	/**
	 * returns the weekwise count for given cycle and given doctor
	 * 
	 * @return count of calls keyed by week of year
	 */
	private static SparseIntArray getWeeklyPlanCount(Cycle cycle, Doctor doctor) {

		ArrayList<Call> calls = DataLayer.call.getAll(cycle.getSetId(), cycle.getNumber(), doctor.getInstDocId());

		SparseIntArray weeklyCountArray = new SparseIntArray();

		// With no calls the map stays empty, and SparseIntArray.get then returns 0 for every week.
		if (calls != null && !calls.isEmpty()) {

			long firstcall;
			Calendar startCalendar;

			// The reference date is the first listed call's reschedule date when set, else its
			// cycle day. Its signed day is not used here, unlike the per-call date below.
			firstcall = calls.get(0).getRescheduleDate() > 0 ? calls.get(0).getRescheduleDate() : calls.get(0).getCycleDayId();

			// converting cycle date to calendar
			startCalendar = DateUtils.convertToCalendar(DataLayer.cycleDay.getDate(firstcall), "yyyy-MM-dd");

			for (Call call : calls) {
				String date;
				Calendar callDate;
				// converting call date to calendar
				date = DataLayer.cycleDay.get(call.getSignedDayId() > 0 ? call.getSignedDayId()
						: (call.getRescheduleDate() > 0 ? call.getRescheduleDate() : call.getCycleDayId())).getDate();

				callDate = DateUtils.convertToCalendar(date, "yyyy-MM-dd");

				int callDatePatternWeek;
				callDatePatternWeek = callDate.get(Calendar.WEEK_OF_YEAR);

				// A later call that falls in week 1 takes the reference call's week number when
				// both lie inside the window around 31 December.
				if (startCalendar.compareTo(callDate) < 0) {
					if (callDate.get(Calendar.WEEK_OF_YEAR) == 1) {
						if (startCalendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
							if (startCalendar.get(Calendar.WEEK_OF_MONTH) >= 4) {

								Calendar cloneStartCalForDec = (Calendar) startCalendar.clone();
								Calendar cloneEndCalForDec = (Calendar) startCalendar.clone();
								cloneStartCalForDec.set(Calendar.DAY_OF_MONTH, 31);
								cloneEndCalForDec.set(Calendar.DAY_OF_MONTH, 31);
								// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7. The window
								// is the week of 31 December, Sunday to Saturday. When 31 December
								// is a Wednesday (4), it runs from 28 December to 3 January; when it
								// is a Saturday, from 25 to 31 December.
								int startDayOfWeek = cloneStartCalForDec.get(Calendar.DAY_OF_WEEK);
								cloneEndCalForDec.add(Calendar.DAY_OF_MONTH, (Calendar.SATURDAY - startDayOfWeek));
								cloneStartCalForDec.add(Calendar.DAY_OF_MONTH, (Calendar.SUNDAY - startDayOfWeek));
								if (startCalendar.compareTo(cloneStartCalForDec) >= 0 && callDate.compareTo(cloneEndCalForDec) <= 0) {
									callDatePatternWeek = startCalendar.get(Calendar.WEEK_OF_YEAR);
								}

							}
						}
					}
				} else if (startCalendar.compareTo(callDate) > 0) {
					// Mirror case for a call earlier than the reference: such a call inside the
					// December window keeps its own December week number.
					if (startCalendar.get(Calendar.WEEK_OF_YEAR) == 1) {
						if (callDate.get(Calendar.MONTH) == Calendar.DECEMBER) {
							if (callDate.get(Calendar.DAY_OF_MONTH) >= 4) {
								Calendar cloneStartCalForDec = (Calendar) callDate.clone();
								Calendar cloneEndCalForDec = (Calendar) callDate.clone();
								cloneStartCalForDec.set(Calendar.DAY_OF_MONTH, 31);
								cloneEndCalForDec.set(Calendar.DAY_OF_MONTH, 31);
								int startDayOfWeek = cloneStartCalForDec.get(Calendar.DAY_OF_WEEK);
								cloneEndCalForDec.add(Calendar.DAY_OF_MONTH, (Calendar.SATURDAY - startDayOfWeek));
								cloneStartCalForDec.add(Calendar.DAY_OF_MONTH, (Calendar.SUNDAY - startDayOfWeek));
								if (callDate.compareTo(cloneStartCalForDec) >= 0 && startCalendar.compareTo(cloneEndCalForDec) <= 0) {
									callDatePatternWeek = callDate.get(Calendar.WEEK_OF_YEAR);
								}
							}
						}
						// The reference moves back to this earlier call, so later comparisons use
						// it.
						startCalendar = callDate;
					}
				}
				// Relies on get returning 0 for a week not yet seen.
				weeklyCountArray.put(callDatePatternWeek, weeklyCountArray.get(callDatePatternWeek) + 1);

			}
		}
		return weeklyCountArray;
	}

	/**
	 * Returns week of year of given calendar; a first week of January that starts in December counts as that December week.
	 */
	private static int getWeekOfYear(Calendar calendar) {
		// Early days of a January week step back DAY_OF_WEEK minus 1 days, to that week's Sunday.
		// If that lands in December, the December day's week number is used. Example: a Tuesday
		// 1 January (value 3) steps back 2 days to 30 December.
		int weekOfYear;
		weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
		if (calendar.get(Calendar.MONTH) == Calendar.JANUARY && calendar.get(Calendar.WEEK_OF_MONTH) == 1) {

			Calendar cloneCal = (Calendar) calendar.clone();
			cloneCal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
			if (cloneCal.get(Calendar.MONTH) == Calendar.DECEMBER) {
				weekOfYear = cloneCal.get(Calendar.WEEK_OF_YEAR);
			}
		}
		return weekOfYear;

	}

	/**
	 * 
	 * Validates reschedule/advance call for below conditions. i. Can Call. ii. Schedule count. iii. Weekly max visits.
	 * 
	 * @return errors occurred if any
	 */
	public static ArrayList<Errors> rescheduleOrAdvanceCall(Cycle cycle, CycleDay fromCycleDay, CycleDay toCycleDay, Doctor doctor, Context context) {

		ArrayList<Errors> errors = new ArrayList<Errors>();

		Call call = DataLayer.call.get(doctor.getInstDocId(), fromCycleDay.getId());

		// An existing plan or signed call on the target date ends validation with only
		// EXISTING_CALL; no other check runs.
		if (DataLayer.call.hasCallOnDate(doctor.getInstDocId(), toCycleDay.getDate(), 0) || DataLayer.call.hasBeenCalledOnDate(doctor.getInstDocId(), toCycleDay.getDate())) {
			errors.add(Errors.EXISTING_CALL);
			return errors;
		}

		// converting cycle date to calendar
		Calendar calendar = DateUtils.convertToCalendar(toCycleDay.getDate(), "yyyy-MM-dd");

		DoctorClass doctorClass = DataLayer.doctorClass.get(DataLayer.institutionDoctorMap.getDoctorClassId(doctor.getInstDocId()));
		final int maxAllowedForWeek = doctorClass.getMaxVisitPerWeek();
		SparseIntArray weeklyCallsMap = getWeeklyPlanCount(cycle, doctor);

		int toSelectedWeek;
		toSelectedWeek = getWeekOfYear(calendar);

		int fromSelectedWeek;

		Calendar callcycledaycal = DateUtils.convertToCalendar(fromCycleDay.getDate(), "yyyy-MM-dd");
		// converting call date to calendar
		fromSelectedWeek = callcycledaycal.get(Calendar.WEEK_OF_YEAR);
		// Same January-to-December adjustment as getWeekOfYear, applied to the source date.
		if (callcycledaycal.get(Calendar.MONTH) == Calendar.JANUARY && callcycledaycal.get(Calendar.WEEK_OF_MONTH) == 1) {

			Calendar cloneCallCycleCal = (Calendar) callcycledaycal.clone();
			cloneCallCycleCal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - callcycledaycal.get(Calendar.DAY_OF_WEEK));
			if (cloneCallCycleCal.get(Calendar.MONTH) == Calendar.DECEMBER) {
				fromSelectedWeek = cloneCallCycleCal.get(Calendar.WEEK_OF_YEAR);
			}
		}

		boolean isfromandtoweek = (fromSelectedWeek == toSelectedWeek);

		// GET all schedule of current week
		int scheduleCount = (isfromandtoweek == true ? weeklyCallsMap.get(fromSelectedWeek) : weeklyCallsMap.get(toSelectedWeek));
		// GET max visits allowed per cycle
		final int allowedPerMonth = doctorClass.getMaxVisit();

		// The moved call is already counted in its own week, so when it stays in that week it must
		// not count against itself. Example: a weekly maximum of 2 with 2 calls in the week, this
		// one included, leaves 1 and passes.
		if (isfromandtoweek == true)
			--scheduleCount;

		// reduces one plot while calendaring adding check whether the appointment is from the current week.
		String currentDate = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");

		// Plain string comparison orders dates correctly because the yyyy-MM-dd form is fixed
		// width and zero padded.
		int dateComparisonWithCurrentDate = toCycleDay.getDate().compareToIgnoreCase(currentDate);

		if (scheduleCount >= maxAllowedForWeek) {
			// A weekly maximum of 0 raises no weekly error.
			if (maxAllowedForWeek > 0) {
				errors.add(Errors.MAX_VISIT_WEEK);
			}
		}

		// The count of calls in the target week is compared with the per-cycle maximum.
		if (scheduleCount > allowedPerMonth) {
			errors.add(Errors.MAX_VISIT_WEEK_GT_MAX_VISIT_CYCLE);
		}

		if (dateComparisonWithCurrentDate < 0) {
			errors.add(Errors.PASSED_DATE);
		}

		String callCycleDayDate = fromCycleDay.getDate();
		String asgnCallCycleDayDate = toCycleDay.getDate();

		int compare = callCycleDayDate.compareToIgnoreCase(asgnCallCycleDayDate);
		// Both helpers always return false, so any move onto today adds this error.
		if (dateComparisonWithCurrentDate == 0 && (!canRescheduleToday() || !canAdvanceCall())) {
			errors.add(Errors.RESCHEDULE_FOR_TODAY_NOT_ALLOWED);
		}
		// Type 0 is passed, which neither direction helper accepts, so every forward or backward
		// move adds its error.
		if (compare < 0 && !canRescheduleForward(callCycleDayDate, asgnCallCycleDayDate, 0)) {
			errors.add(Errors.RESCHEDULE_FORWARD);
		}
		if (compare > 0 && !canRescheduleBackward(callCycleDayDate, asgnCallCycleDayDate, 0)) {
			errors.add(Errors.RESCHEDULE_BACKWARD);
		}

		DataLayer.call.isAnAdjacentCallPresent(doctor.getInstDocId(), toCycleDay.getDate(), call.getId(), cycle.getSetId(), cycle.getNumber(),
				0);

		return errors;
	}

	/**
	 * Validates adhoc call
	 * 
	 * @return error occured if any
	 */
	public static ArrayList<Errors> addIncidentalCall(Cycle cycle, CycleDay toCycleDay, Doctor doctor, Context context) {

		ArrayList<Errors> errors = new ArrayList<Errors>();
		if (DataLayer.call.hasCallOnDate(doctor.getInstDocId(), toCycleDay.getDate(), 0) || DataLayer.call.hasBeenCalledOnDate(doctor.getInstDocId(), toCycleDay.getDate())) {
			errors.add(Errors.EXISTING_CALL);
			return errors;
		}
		// converting cycle date to calendar
		Calendar calendar = DateUtils.convertToCalendar(toCycleDay.getDate(), "yyyy-MM-dd");
		DoctorClass doctorClass = DataLayer.doctorClass.get(DataLayer.institutionDoctorMap.getDoctorClassId(doctor.getInstDocId()));
		SparseIntArray weeklyCallsMap;

		weeklyCallsMap = getWeeklyPlanCount(cycle, doctor);

		int assignedWeek;

		assignedWeek = getWeekOfYear(calendar);

		// Nothing is deducted here, since the incidental call is new and not yet counted.
		int scheduleCount = weeklyCallsMap.get(assignedWeek);

		// GET max call allowed per cycle
		int allowedPerMonth = 0;

		// GET total calls under the cycle
		int totalCallPerSelectedMonth = DataLayer.call.getCallCount(cycle, doctor.getInstDocId(), true, false);

		allowedPerMonth = doctorClass.getMaxVisit();

		int maxAllowedForWeek = doctorClass.getMaxVisitPerWeek();

		String currentDate = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");

		int dateComparisonWithCurrentDate = toCycleDay.getDate().compareToIgnoreCase(currentDate);

		if (scheduleCount >= maxAllowedForWeek) {
			if (maxAllowedForWeek > 0) {
				errors.add(Errors.MAX_VISIT_WEEK);
			}
		}

		// Reaching the cycle maximum already means one more call would exceed it.
		if (totalCallPerSelectedMonth >= allowedPerMonth) {
			errors.add(Errors.MAX_VISIT_CYCLE);
		}

		if (scheduleCount > allowedPerMonth) {
			errors.add(Errors.MAX_VISIT_WEEK_GT_MAX_VISIT_CYCLE);
		}

		if (dateComparisonWithCurrentDate < 0) {
			errors.add(Errors.PASSED_DATE);
		}

		return errors;
	}

	/**
	 * Returns whether a call may be moved from fromdate to a later todate for the given setting type.
	 */
	public static boolean canRescheduleForward(String fromdate, String todate, int type) {
		// Only types 1, 4 and 5 allow a later date; any other type, or equal dates, yields false.
		return fromdate.compareToIgnoreCase(todate) < 0
				&& (type == 1 || type == 4 || type == 5);
	}

	/**
	 * Returns whether a call may be moved from fromdate to an earlier todate for the given setting type.
	 */
	public static boolean canRescheduleBackward(String fromdate, String todate, int type) {
		// Types 2, 3, 4 and 5 allow an earlier date; equal dates yield false.
		return fromdate.compareToIgnoreCase(todate) > 0
				&& (type == 2 || type == 4 || type == 5 || type == 3);
	}

	/**
	 * Always false, so rescheduling onto today is never allowed.
	 */
	public static boolean canRescheduleToday() {
		return false;
	}

	/**
	 * Always false; rescheduleOrAdvanceCall also rejects a move onto today through this check.
	 */
	public static boolean canAdvanceCall() {
		return false;
	}

	/**
	 * Checks whether call is a makeup call for today
	 */
	public static boolean isMakeUpForToday(Call call, Context context) {

		// Only planned calls can be makeup calls. A planned call is one when its reschedule date,
		// else its cycle day, is before today.
		String daydate = DataLayer.cycleDay.getDate(call.getRescheduleDate() > 0 ? call.getRescheduleDate() : call.getCycleDayId());
		return call.isPlanned() ? daydate.compareToIgnoreCase(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")) < 0 : false;

	}

	/**
	 * Checks whether call can be started or not.
	 * 
	 * @param call
	 * @return TRUE if call has not started, FALSE otherwise
	 */
	public static boolean callNotStarted(Call call) {

		// A start time stored as the text "null" counts as not started, as does status 16 with a
		// negative signed day id.
		return call.getStartDateTime() == null || call.getStartDateTime().isEmpty() || call.getStartDateTime().equalsIgnoreCase("null")
				|| (call.getStatus() == 16 && call.getSignedDayId() < 0);
	}

	/**
	 * Checks whether call can be started or not.
	 *
	 * @param activity
	 * @return TRUE if call has not started, FALSE otherwise
	 */
	public static boolean activityNotStarted(OffTerritoryCall activity) {

		// Same rule as callNotStarted, applied to off-territory activities.
		return activity.getStartDateTime() == null || activity.getStartDateTime().isEmpty() || activity.getStartDateTime().equalsIgnoreCase("null")
				|| (activity.getStatus() == 16 && activity.getSignedDayId() < 0);
	}

	/**
	 * Filters institutions and its doctors based on given data.
	 * 
	 * @param allInstitutions
	 *            ALL Institutions for current cycle
	 * @param filteredInstitutions
	 *            FILTERED institutions from Filter Criteria Dialog
	 * @param filteredSpecializationList
	 *            FILTERED specialization from Filter Criteria Dialog
	 * @param filteredDoctorClassList
	 *            FILTERED doctor class from Filter Criteria Dialog
	 * @return sub set of given institutions list and its doctors based on given mode
	 */
	public static ArrayList<Institution> filterInstitutionAndDoctors(int callMode, Cycle cycle, CycleDay todayCycleDay, int attendanceMode, List<Institution> allInstitutions, List<Institution> filteredInstitutions,
			List<Specialization> filteredSpecializationList, List<DoctorClass> filteredDoctorClassList) {

		// Works on a copy, so the caller's list is never trimmed; a null list yields an empty
		// result.
		ArrayList<Institution> finalInstitutions = (allInstitutions != null ? new ArrayList<Institution>(allInstitutions) : new ArrayList<Institution>());

		// Each filter runs only when its list is non-empty; a null or empty list leaves the
		// previous stage unchanged. Institutions match by id.
		if (filteredInstitutions != null && !filteredInstitutions.isEmpty()) {
			ArrayList<Institution> foundInstitutions = new ArrayList<Institution>();
			for (Institution oldInstitution : finalInstitutions) {
				for (Institution selectedInstitution : filteredInstitutions) {
					if (oldInstitution.getId() == selectedInstitution.getId()) {
						foundInstitutions.add(oldInstitution);
						break;
					}
				}
			}

			finalInstitutions = new ArrayList<Institution>(foundInstitutions);
		}

		if (!finalInstitutions.isEmpty() && filteredSpecializationList != null && !filteredSpecializationList.isEmpty()) {
			ArrayList<Doctor> doctors = null;
			ArrayList<Institution> foundInstitutions = new ArrayList<Institution>();
			for (Institution oldInstitution : finalInstitutions) {
				doctors = new ArrayList<Doctor>();
				// A doctor is added once for each matching entry in the specialization list.
				for (Specialization selectedSpecialization : filteredSpecializationList) {
					for (Doctor doctor : oldInstitution.getDoctors()) {
						if (doctor.getSpecializationId() == selectedSpecialization.getId()) {
							doctors.add(doctor);
						}
					}
				}
				// Institutions left without doctors are dropped. The doctor subset is set on a
				// clone, not on the listed institution, and if cloning fails the institution is
				// left out.
				if (!doctors.isEmpty()) {
					try {
						Institution cloneInstitution = (Institution) oldInstitution.clone();

						cloneInstitution.setDoctors(doctors);

						foundInstitutions.add(cloneInstitution);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}

				}
			}

			finalInstitutions = new ArrayList<Institution>(foundInstitutions);
		}

		if (!finalInstitutions.isEmpty() && filteredDoctorClassList != null && !filteredDoctorClassList.isEmpty()) {
			ArrayList<Doctor> doctors = null;
			ArrayList<Institution> foundInstitutions = new ArrayList<Institution>();
			for (Institution oldInstitution : finalInstitutions) {
				doctors = new ArrayList<Doctor>();
				for (Doctor doctor : oldInstitution.getDoctors()) {
					for (DoctorClass selectedDoctorClass : filteredDoctorClassList) {
						// The class is looked up through the institution-doctor map for each
						// doctor.
						long doctorClassid = DataLayer.doctorClass.get(DataLayer.institutionDoctorMap.get(doctor.getInstDocId()).getDoctorClassId()).getId();
						if (doctorClassid == selectedDoctorClass.getId()) {
							doctors.add(doctor);
							break;
						}

					}
				}
				if (!doctors.isEmpty()) {
					try {
						Institution cloneInstitution = (Institution) oldInstitution.clone();

						cloneInstitution.setDoctors(doctors);

						foundInstitutions.add(cloneInstitution);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}

				}
			}

			finalInstitutions = new ArrayList<Institution>(foundInstitutions);
		}

		if (!finalInstitutions.isEmpty()) {
			ArrayList<Doctor> doctors = null;
			ArrayList<Institution> foundInstitutions = new ArrayList<Institution>();

			// Mode 2 keeps doctors without a call and mode 1 keeps doctors with one; any other
			// mode returns the list as filtered so far.
			switch (attendanceMode) {
				case 2: {
					for (Institution oldInstitution : finalInstitutions) {
						doctors = new ArrayList<Doctor>();
						for (Doctor doctor : oldInstitution.getDoctors()) {
							switch (callMode) {
								default:
									if (!DataLayer.call.hasCall(cycle, doctor.getInstDocId(), true)) {
										doctors.add(doctor);
									}
									break;
								case 1:
									// In call mode 1, a null today yields no doctors, so every
									// institution is dropped.
									if (todayCycleDay != null) {
										if (!DataLayer.call.hasBeenCalledOnDate(doctor.getInstDocId(), todayCycleDay.getDate())) {
											doctors.add(doctor);
										}
									}
									break;
							}

						}
						if (!doctors.isEmpty()) {
							try {
								Institution cloneInstitution = (Institution) oldInstitution.clone();

								cloneInstitution.setDoctors(doctors);

								foundInstitutions.add(cloneInstitution);
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}

						}
					}
					finalInstitutions = new ArrayList<Institution>(foundInstitutions);
				}
				break;
				case 1: {
					for (Institution oldInstitution : finalInstitutions) {
						doctors = new ArrayList<Doctor>();
						for (Doctor doctor : oldInstitution.getDoctors()) {
							switch (callMode) {
								default:
									if (DataLayer.call.hasCall(cycle, doctor.getInstDocId(), true)) {
										doctors.add(doctor);
									}
									break;
								case 1:
									if (todayCycleDay != null) {
										if (DataLayer.call.hasBeenCalledOnDate(doctor.getInstDocId(), todayCycleDay.getDate())) {
											doctors.add(doctor);
										}
									}
									break;
							}
						}
						if (!doctors.isEmpty()) {
							try {
								Institution cloneInstitution = (Institution) oldInstitution.clone();

								cloneInstitution.setDoctors(doctors);

								foundInstitutions.add(cloneInstitution);
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}

						}
					}
					finalInstitutions = new ArrayList<Institution>(foundInstitutions);
				}
				break;
			}

		}

		return finalInstitutions;
	}

	/**
	 * Checks validity of call
	 * 
	 * @return error message, or null if the call is valid
	 */
	public static String checkValidity(Call currentCall, Doctor crmForThisCall, Resources res, CycleDay cycleDay, boolean canPlanRecoveryCall, int recoveryCallForEachCrm, Cycle recentCycle,
			Context context) {

		// GET max call allowed per week for given crm
		// get doctor class for the given crm
		DoctorClass doctorClass;
		// Checks run in order and the first failure's message is returned; null means valid.
		doctorClass = DataLayer.doctorClass.get(DataLayer.institutionDoctorMap.getDoctorClassId(crmForThisCall.getInstDocId()));
		int allowedPerWeek = doctorClass.getMaxVisitPerWeek();

		// checking for duplicate call for the current crm
		if (DataLayer.call.hasCallOnDate(currentCall.getInstitutionDoctorId(), TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd"), 0)) {

			if (isMakeUpForToday(currentCall, context))
				return String.format(res.getString(R.string.recovery_call_not_allowed), crmForThisCall.getName());
		}

		// checking for duplicate call for the current crm
		if (DataLayer.call.hasBeenCalledOnDate(currentCall.getInstitutionDoctorId(), TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd"))) {

			return String.format(res.getString(R.string.call_duplicate_error), CustomerDescription.getCustomer().toLowerCase());

		}
		else if (isMakeUpForToday(currentCall, context) && !canPlanRecoveryCall)
			return res.getString(R.string.recovery_call_not_enabled_error);

		// checking for adjacent call
		int adjacentCallCount;
		adjacentCallCount = DataLayer.call.isAnAdjacentCallPresent(crmForThisCall.getInstDocId(), cycleDay.getDate(), currentCall.getId(), recentCycle.getSetId(), recentCycle.getNumber(), recoveryCallForEachCrm);
		// Adjacent calls block only when a positive recovery count is set.
		if (adjacentCallCount > 0 && recoveryCallForEachCrm > 0)
			return String.format(res.getString(R.string.continue_error_adjacent), crmForThisCall.getName(), String.valueOf(recoveryCallForEachCrm));

		// GET total calls calendared under selected week
		LocalDate cycledate = new LocalDate();

		// Joda weeks start on Monday, so the window runs from the Sunday before this week's Monday
		// to this week's Saturday. On a Sunday it is the seven days ending the day before.
		LocalDate weekstart = cycledate.withDayOfWeek(DateTimeConstants.MONDAY);
		LocalDate previousSunDay = weekstart.minusDays(1);
		LocalDate nextSaturday = cycledate.withDayOfWeek(DateTimeConstants.SATURDAY);
		int totalCallPerCycleForSelectedCRM = DataLayer.call.unsignedCallCountForGivenDatesForDoctor(currentCall.getInstitutionDoctorId(), currentCall.getId(), previousSunDay.toString("yyyy-MM-dd"),
				nextSaturday.toString("yyyy-MM-dd"), cycleDay);

		if (totalCallPerCycleForSelectedCRM >= allowedPerWeek) {
			// A weekly maximum of 0 disables this limit.
			if (allowedPerWeek != 0) {
				return res.getString(R.string.max_plot_week_error);
			}
		}

		return null;
	}

}
