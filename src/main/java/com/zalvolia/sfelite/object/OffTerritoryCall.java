/*
 * Models one off-territory activity as a call, with its cycle day, optional reschedule day,
 * timing, location, signature day and flags, and writes these as a caret-separated record. It is
 * built from an OffTerritoryActivity, whose id is stored in offTerritoryActivityId while this
 * object's own id answers getId. rescheduleOrAdvanceCall checks a proposed move between cycle days
 * against DataLayer lookups, today's date from TimerUtil and week numbers, and returns the
 * problems it finds without changing anything. Wherever a reschedule day above 0 is set, it
 * replaces the cycle day in date lookups.
 */
package com.zalvolia.sfelite.object;

import android.content.Context;
import android.util.SparseIntArray;

import com.zalvolia.sfelite.constants.Errors;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class OffTerritoryCall extends OffTerritoryActivity implements Cloneable, Serializable{
	
	/**
	 * Shadows the activity's id: getId and setId are overridden to use this field.
	 */
	protected long id;
	protected long offTerritoryActivityId;
	
	protected long cycleDayId;
	protected int status;
	protected boolean isPlanned;
	protected boolean isMakeUp;
	protected String remarks ="";
	protected String startDateTime;
	protected String endDateTime;
	protected double latitude;
	protected double longitude;
	protected long rescheduleDate;
	
	protected long signedDayId;
	protected String provider;
	protected String doctorProxy;
		
	protected boolean isJointCall;
	
	protected boolean isEdited;
	protected boolean callStarted;
	
	private CycleDay cycleDay;
	private boolean selected;
	private int plannedCount;
	
	/**
	 * Both return false here, so unless a subclass overrides them, rescheduleOrAdvanceCall reports
	 * RESCHEDULE_FOR_TODAY_NOT_ALLOWED for every move to today.
	 */
	public boolean canAdvanceCall() {
		return false;
	}
	
	public boolean canRescheduleToday() {
		return false;
	}
	
	public OffTerritoryCall(){}
	
	/**
	 * Stores the activity's id in offTerritoryActivityId and passes its name and signature
	 * requirement to the inherited setters. The call's own id stays 0.
	 */
	public OffTerritoryCall(OffTerritoryActivity ota) {
		setOffTerritoryActivityId(ota.getId());
		setName(ota.getName());
		setSignatureRequired(ota.isSignatureRequired());
	}
	
	
	public boolean isCallStarted() {
		return callStarted;
	}
	
	public void setCallStarted(boolean callStarted) {
		this.callStarted = callStarted;
	}
	
	@Override
	public long getId() {
		return id;
	}
	@Override
	public void setId(long id) {
		this.id = id;
	}
	public long getOffTerritoryActivityId() {
		return offTerritoryActivityId;
	}
	public void setOffTerritoryActivityId(long offTerritoryActivityId) {
		this.offTerritoryActivityId = offTerritoryActivityId;
	}
	
	public long getCycleDayId() {
		return cycleDayId;
	}
	public void setCycleDayId(long cycleDayId) {
		this.cycleDayId = cycleDayId;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean isPlanned() {
		return isPlanned;
	}
	public void setPlanned(boolean isPlanned) {
		this.isPlanned = isPlanned;
	}
	public boolean isMakeUp() {
		return isMakeUp;
	}
	public void setMakeUp(boolean isMakeUp) {
		this.isMakeUp = isMakeUp;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getStartDateTime() {
		return startDateTime;
	}
	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}
	public String getEndDateTime() {
		return endDateTime;
	}
	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public long getRescheduleDate() {
		return rescheduleDate;
	}
	
	public void setRescheduleDate(long rescheduleDate) {
		this.rescheduleDate = rescheduleDate;
	}
	
	public long getSignedDayId() {
		return signedDayId;
	}
	public void setSignedDayId(long signedDayId) {
		this.signedDayId = signedDayId;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public String getDoctorProxy() {
		return doctorProxy;
	}
	public void setDoctorProxy(String doctorProxy) {
		this.doctorProxy = doctorProxy;
	}
	
	
	
	public boolean isJointCall() {
		return isJointCall;
	}


	public void setJointCall(boolean isJointCall) {
		this.isJointCall = isJointCall;
	}

	
	public boolean isEdited() {
		return isEdited;
	}


	public void setEdited(boolean isEdited) {
		this.isEdited = isEdited;
	}
	/**
	 * True only when no start time was recorded (null, blank, or the text null in any case) and
	 * signedDayId is below 1. A recorded start or a signed day makes it false.
	 */
	public boolean callNotStarted() {
		return  (getStartDateTime() == null || 
				(getStartDateTime() != null && 
				( getStartDateTime().trim().length() == 0 || getStartDateTime().equalsIgnoreCase("null")) ) ) 
			&& getSignedDayId() < 1;
	}
	
	public boolean isMakeUpForToday(Context context) {
		long cycleDayId = (getRescheduleDate() > 0 ? getRescheduleDate() : getCycleDayId());
		String scheduledDate = DataLayer.cycleDay.getDate(cycleDayId) ;
		String today = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
		// Dates are compared as yyyy-MM-dd text, which sorts in date order. A planned call
		// scheduled before today gives true, and one for today or later gives false.
		return isPlanned() && scheduledDate.compareToIgnoreCase(today) < 0;
	}
	
	/**
	 * Counts this activity's calls in the cycle by week number, using each call's reschedule day
	 * when set. The first call's date is the reference. A call on the other side of the new year
	 * takes the December week number when both fall in the Sunday-to-Saturday week that holds
	 * December 31.
	 */
	private SparseIntArray getWeeklyPlanCount(Cycle cycle) {
		ArrayList<OffTerritoryCall> calls = DataLayer.offTerritoryCallLayer.getAll(cycle.getSetId(), cycle.getNumber(), getOffTerritoryActivityId());
		SparseIntArray result= new SparseIntArray();
				
		if (calls != null && !calls.isEmpty()) {
			String mapDate = DataLayer.cycleDay.getDate(calls.get(0).getRescheduleDate() > 0 

					? calls.get(0).getRescheduleDate() : calls.get(0).getCycleDayId());
			
			Calendar _mapDate = DateUtils.convertToCalendar(mapDate, "yyyy-MM-dd");
			
			for (OffTerritoryCall call : calls) {
				String callDate = DataLayer.cycleDay.get(call.getRescheduleDate() > 0 ? call.getRescheduleDate() : call.getCycleDayId()).getDate();
				Calendar _callDate = DateUtils.convertToCalendar(callDate, "yyyy-MM-dd");
				int weekNo = _callDate.get(Calendar.WEEK_OF_YEAR);
				
				// calls around the turn of the year are counted in the week of the December date
				if (_mapDate.compareTo(_callDate) < 0 && _callDate.get(Calendar.WEEK_OF_YEAR) == 1) {
					if (_mapDate.get(Calendar.MONTH) == Calendar.DECEMBER && _mapDate.get(Calendar.WEEK_OF_MONTH) >= 4) {
					
						Calendar weekStart = (Calendar) _mapDate.clone();
						Calendar weekEnd = (Calendar) _mapDate.clone();
						
						weekStart.set(Calendar.DATE, 31);
						weekEnd.set(Calendar.DATE, 31);
						
						int dec31DayOfWeek = weekStart.get(Calendar.DAY_OF_WEEK);
						// Example: if December 31 is a Wednesday (DAY_OF_WEEK 4), weekEnd moves
						// forward 7 - 4 = 3 days to the Saturday and weekStart moves 1 - 4 = -3
						// days back to the Sunday.
						weekEnd.add(Calendar.DAY_OF_MONTH, (Calendar.SATURDAY - dec31DayOfWeek));
						weekStart.add(Calendar.DAY_OF_MONTH, (Calendar.SUNDAY - dec31DayOfWeek));
						
						// Only when the reference is inside that week and the call is not past its
						// Saturday does the call count under the reference's week instead of week
						// 1.
						if (_mapDate.compareTo(weekStart) >= 0 && _callDate.compareTo(weekEnd) <=0) {
							weekNo = _mapDate.get(Calendar.WEEK_OF_YEAR);
						}
					}
				} else if (_mapDate.compareTo(_callDate) > 0 && _mapDate.get(Calendar.WEEK_OF_YEAR) == 1) {
					
					if (_callDate.get(Calendar.MONTH) == Calendar.DECEMBER && _callDate.get(Calendar.DATE) >= 4) {
						
						Calendar weekStart = (Calendar) _callDate.clone();
						Calendar weekEnd = (Calendar) _callDate.clone();
						
						weekStart.set(Calendar.DATE, 31);
						weekEnd.set(Calendar.DATE, 31);
						
						int dec31DayOfWeek = weekStart.get(Calendar.DAY_OF_WEEK);
						weekEnd.add(Calendar.DAY_OF_MONTH, (Calendar.SATURDAY - dec31DayOfWeek));
						weekStart.add(Calendar.DAY_OF_MONTH, (Calendar.SUNDAY - dec31DayOfWeek));
						
						if (_callDate.compareTo(weekStart) >= 0 && _mapDate.compareTo(weekEnd) <=0) {
						
							weekNo = _callDate.get(Calendar.WEEK_OF_YEAR);
						}
					}
					
					// The reference moves to this earlier call, so later calls are compared with
					// it.
					_mapDate = _callDate;
				} 
				
				// SparseIntArray.get returns 0 for a week not yet seen, so the first call of a
				// week stores 1.
				int count = result.get(weekNo);
				result.put(weekNo, ++count);
			}
		}
	
		return result;
	}
	
	
	/**
	 * Example: a Thursday (DAY_OF_WEEK 5) moves back 4 days, to that week's Sunday. A Sunday (1)
	 * does not move and so keeps its own week number.
	 */
	private int getWeekOfYear(Calendar selected) {
		int weekNo = selected.get(Calendar.WEEK_OF_YEAR);
		
		// in the first week of January, use the week number of the December days of that week
		if (selected.get(Calendar.MONTH) == Calendar.JANUARY) { 
			
			if (selected.get(Calendar.WEEK_OF_MONTH) == 1){
				
				Calendar mapDate = (Calendar) selected.clone();
				mapDate.add(Calendar.DATE, (Calendar.SUNDAY - selected.get(Calendar.DAY_OF_WEEK))); // adjust to that week's Sunday
				
				if (mapDate.get(Calendar.MONTH) == Calendar.DECEMBER) {
					weekNo = mapDate.get(Calendar.WEEK_OF_YEAR);
				}
			}
		}
		
		return weekNo;
	}
	
	/**
	 * Dates are compared as text, so both must use one sortable format such as yyyy-MM-dd. A
	 * forward move needs fromDate before toDate and a type of 1, 4 or 5.
	 */
	public boolean canRescheduleForward(String fromDate, String toDate, int type) {
		boolean result = fromDate.compareToIgnoreCase(toDate) < 0 && 
			(type == 1 ||  type == 4 || type == 5)
				;
		return result;
	}
	
	/**
	 * A backward move needs fromDate after toDate and a type of 2, 3, 4 or 5, so type 1 allows
	 * forward moves only.
	 */
	public boolean canRescheduleBackward(String fromDate, String toDate, int type) {
		boolean result = fromDate.compareToIgnoreCase(toDate) > 0 && (type == 2 ||  type == 4 || type ==5 || type == 3);
		return result;		
	}
	
	/**
	 * Validates moving this call from fromCycleDay to toCycleDay and returns every problem found,
	 * where an empty list means none. Nothing is saved. If the activity already has a call on the
	 * target day, or was already called on it, only EXISTING_CALL comes back. Otherwise the
	 * past-date, today and direction checks each add their own error, so several can be returned
	 * together.
	 */
	public ArrayList<Errors> rescheduleOrAdvanceCall(Cycle cycle, CycleDay fromCycleDay, CycleDay toCycleDay, Context context) {
		ArrayList<Errors> errors = new ArrayList<Errors>();
		
		if (!DataLayer.offTerritoryCallLayer.hasCallOnDate(getOffTerritoryActivityId(), toCycleDay.getDate(), 0) && !DataLayer.offTerritoryCallLayer.hasBeenCalledOnDate(getOffTerritoryActivityId(), toCycleDay.getDate())) {
			Calendar newSched = DateUtils.convertToCalendar(toCycleDay.getDate(), "yyyy-MM-dd");
			SparseIntArray weeklyPlan = new SparseIntArray();
			// getWeekOfYear gives an early-January target in a week that began in December the
			// December week number. The block below applies the same rule to the source date, so
			// both keys match across the new year.
			int weekOfYear = getWeekOfYear(newSched);
			
			Calendar oldSched = DateUtils.convertToCalendar(fromCycleDay.getDate(), "yyyy-MM-dd");
			int oldWeekOfYear = oldSched.get(Calendar.WEEK_OF_YEAR);
			
			// in the first week of January, use the week number of the December days of that week
			if (oldSched.get(Calendar.MONTH) == Calendar.JANUARY) { 
				
				if (oldSched.get(Calendar.WEEK_OF_MONTH) == 1){
					
					Calendar mapDate = (Calendar) oldSched.clone();
					mapDate.add(Calendar.DATE, (Calendar.SUNDAY - oldSched.get(Calendar.DAY_OF_WEEK))); // adjust to that week's Sunday
					
					if (mapDate.get(Calendar.MONTH) == Calendar.DECEMBER) {
						oldWeekOfYear = mapDate.get(Calendar.WEEK_OF_YEAR);
					}
				}
			}
			
			boolean isSameWeek = oldWeekOfYear == weekOfYear;
			int allocation = isSameWeek ? weeklyPlan.get(oldWeekOfYear) : weeklyPlan.get(weekOfYear);
			
			int remainingAllocation = isSameWeek ? (allocation - 1) : allocation;
			
			String today = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
			boolean passedDate = toCycleDay.getDate().compareToIgnoreCase(today) < 0;
			
			if (passedDate) {
				errors.add(Errors.PASSED_DATE);
			}
			
			String sourceDate = fromCycleDay.getDate();
			String targetDate = toCycleDay.getDate();
			
			boolean forwardReschedule = sourceDate.compareToIgnoreCase(targetDate) < 0;
			boolean backwardReschedule = sourceDate.compareToIgnoreCase(targetDate) > 0;
			
			boolean rescheduleToToday = targetDate.compareToIgnoreCase(today) == 0;
			if (rescheduleToToday && (!canRescheduleToday() || !canAdvanceCall())) {
				errors.add(Errors.RESCHEDULE_FOR_TODAY_NOT_ALLOWED);
			}
			
			// canRescheduleForward receives type 0, which is none of its allowed types, so any
			// forward move adds RESCHEDULE_FORWARD. The backward check below behaves the same way.
			if (forwardReschedule && !canRescheduleForward(sourceDate, targetDate, 0)) {
				errors.add(Errors.RESCHEDULE_FORWARD);
			}
			
			if (backwardReschedule && !canRescheduleBackward(sourceDate, targetDate, 0)) {
				errors.add(Errors.RESCHEDULE_BACKWARD);
			}
		} else {
			errors.add(Errors.EXISTING_CALL);
		}
		
		return errors;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Writes thirteen fields joined by '^'. Remarks are trimmed and each newline becomes ~, so the
	 * field holds no line break. Start and end times, provider and doctorProxy are written as they
	 * are, and a null shows as null. Example: activity 7, cycle day 12, remarks "a", newline, "b"
	 * and signed day 0 begin 7^12^a~b^0^. Id, status, reschedule day and the edited and started
	 * flags are left out.
	 */
	@Override
	public String serialize() {
		return 
			this.offTerritoryActivityId+ "^"+
			this.cycleDayId+ "^"+
			(this.remarks != null ? this.remarks.trim().replaceAll("\n", "~") : "")+ "^" +
			this.signedDayId + "^"+
			FlagHelper.toInt(this.isPlanned) + "^"+
			this.startDateTime +"^" + 
			this.endDateTime + "^" +
			this.latitude + "^"+
			this.longitude + "^"+
			this.provider + "^"+
			FlagHelper.toInt(this.isMakeUp) +"^"+
			FlagHelper.toInt(this.isJointCall) + "^"+
			this.doctorProxy;
	}

	public CycleDay getCycleDay() {
		return cycleDay;
	}

	public void setCycleDay(CycleDay cycleDay) {
		this.cycleDay = cycleDay;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getPlannedCount() {
		return plannedCount;
	}

	public void setPlannedCount(int plannedCount) {
		this.plannedCount = plannedCount;
	}
}
