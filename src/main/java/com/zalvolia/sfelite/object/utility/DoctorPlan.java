/*
 * Groups one doctor with its institution, specialization, class and institution map, plus its
 * active and cancelled plan details, and keeps a count of active plans per week of year. setPlans
 * and getWeeklyPlanCount both rebuild that count through organizeWeeklyPlanCount, which looks up
 * each plan's date in DataLayer.cycleDay. Because the count depends on list order, sortDetailDates
 * can change the next result.
 */
package com.zalvolia.sfelite.object.utility;

import android.util.SparseIntArray;

import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.DoctorClass;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;
import com.zalvolia.sfelite.object.PlanDetail;
import com.zalvolia.sfelite.object.Specialization;
import com.zalvolia.sfelite.utilities.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class DoctorPlan {

    public boolean hasChanges;
    private Doctor doctor;
    private Institution institution;
    private Specialization specialization;
    private DoctorClass doctorClass;
    private InstitutionDoctorMap institutionDoctorMap;
    private ArrayList<PlanDetail> plans;
    private ArrayList<PlanDetail> plansCancelled;
    private SparseIntArray weeklyPlanCount;

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public Specialization getSpecialization() {
        return specialization;
    }

    public void setSpecialization(Specialization specialization) {
        this.specialization = specialization;
    }

    public DoctorClass getDoctorClass() {
        return doctorClass;
    }

    public void setDoctorClass(DoctorClass doctorClass) {
        this.doctorClass = doctorClass;
    }

    public InstitutionDoctorMap getInstitutionDoctorMap() {
        return institutionDoctorMap;
    }

    public void setInstitutionDoctorMap(InstitutionDoctorMap institutionDoctorMap) {
        this.institutionDoctorMap = institutionDoctorMap;
    }

    public Institution getInstitution() {
        return institution;
    }

    public void setInstitution(Institution institution) {
        this.institution = institution;
    }

    public ArrayList<PlanDetail> getPlans() {
        return plans;
    }

    /**
     * Counting runs at once, so with a non-empty list DataLayer.cycleDay must already resolve
     * every plan's cycle day id.
     */
    public void setPlans(ArrayList<PlanDetail> plans) {
        this.plans = plans;
        organizeWeeklyPlanCount();
    }

    public ArrayList<PlanDetail> getPlansCancelled() {
        return plansCancelled;
    }

    public void setPlansCancelled(ArrayList<PlanDetail> plansCancelled) {
        this.plansCancelled = plansCancelled;
    }

    /**
     * Counts plans per week of year; dates around the year end that fall in the week
     * spanning December 31 are counted under the December week.
     */
    public void organizeWeeklyPlanCount() {
        weeklyPlanCount = new SparseIntArray();
        if (plans != null && !plans.isEmpty()) {
            // The first plan's date is the starting reference that later plans are compared with.
            Calendar referenceDate = DateUtils.convertToCalendar(DataLayer.cycleDay.getDate(plans.get(0).getCycleDayId()), "yyyy-MM-dd");
            for (PlanDetail plan : plans) {
                Calendar planDate = DateUtils.convertToCalendar(DataLayer.cycleDay.getDate(plan.getCycleDayId()), "yyyy-MM-dd");
                int weekNo = planDate.get(Calendar.WEEK_OF_YEAR);
                // Taken when a plan is later than the reference and falls in week 1, as when the
                // reference is in late December and the plan in early January.
                if (referenceDate.compareTo(planDate) < 0 && planDate.get(Calendar.WEEK_OF_YEAR) == 1) {
                    // The window is the week of Dec 31, Sunday to Saturday: with Dec 31 on a
                    // Wednesday (4), that is Dec 28 to Jan 3.
                    if (referenceDate.get(Calendar.MONTH) == Calendar.DECEMBER && referenceDate.get(Calendar.WEEK_OF_MONTH) >= 4) {
                        // These are clones, so the set and add calls below do not move
                        // referenceDate. Setting day 31 is valid because the month was just
                        // checked to be December.
                        Calendar lower = (Calendar) referenceDate.clone();
                        Calendar upper = (Calendar) referenceDate.clone();
                        lower.set(Calendar.DAY_OF_MONTH, 31);
                        upper.set(Calendar.DAY_OF_MONTH, 31);
                        int lowerDay = lower.get(Calendar.DAY_OF_WEEK);
                        // With SUNDAY as 1 and SATURDAY as 7, a Dec 31 on a Saturday gives an
                        // upper bound of Dec 31 itself and a lower bound of Dec 25. No January
                        // plan then passes the check below, so each keeps its own week.
                        upper.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - lowerDay);
                        lower.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - lowerDay);
                        if (referenceDate.compareTo(lower) >= 0 && planDate.compareTo(upper) <= 0) {
                            // The plan is counted under the reference's week number instead of its
                            // own week 1.
                            weekNo = referenceDate.get(Calendar.WEEK_OF_YEAR);
                        }
                    }
                } else if (referenceDate.compareTo(planDate) > 0 && referenceDate.get(Calendar.WEEK_OF_YEAR) == 1) {
                    // Reached only when a plan dates before a reference in week 1, which needs
                    // plans out of date order. Here the December test uses the plan's day of
                    // month, the 4th or later, and the window is built from the plan's year.
                    if (planDate.get(Calendar.MONTH) == Calendar.DECEMBER && planDate.get(Calendar.DAY_OF_MONTH) >= 4) {
                        Calendar lower = (Calendar) planDate.clone();
                        Calendar upper = (Calendar) planDate.clone();
                        lower.set(Calendar.DAY_OF_MONTH, 31);
                        upper.set(Calendar.DAY_OF_MONTH, 31);
                        int lowerDay = lower.get(Calendar.DAY_OF_WEEK);
                        upper.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - lowerDay);
                        lower.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - lowerDay);
                        if (planDate.compareTo(lower) >= 0 && referenceDate.compareTo(upper) <= 0) {
                            weekNo = planDate.get(Calendar.WEEK_OF_YEAR);
                        }
                    }
                    // Only this branch moves the reference, to the earlier plan's date, whether or
                    // not the week was changed, so later plans are compared with that date.
                    referenceDate = planDate;
                }
                // SparseIntArray.get returns 0 for a missing key, so the first plan in a week
                // stores 1.
                weeklyPlanCount.put(weekNo, weeklyPlanCount.get(weekNo) + 1);
            }
        }
    }

    /**
     * Recounts on each call and returns the new array; an array returned earlier is not updated.
     */
    public SparseIntArray getWeeklyPlanCount() {
        organizeWeeklyPlanCount();
        return weeklyPlanCount;
    }

    public void sortDetailDates() {
        Collections.sort(plans, new Comparator<PlanDetail>()
        {
            @Override
            public int compare(PlanDetail plan1, PlanDetail plan2)
            {
                // Compares ids as numbers, so 9 sorts before 10. plans must not be null.
                return Long.compare(plan1.getCycleDayId(), plan2.getCycleDayId());
            }
        });
    }
}
