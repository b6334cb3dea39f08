/*
 * Checks whether one more visit can be planned for a doctor on a given cycle day. It also narrows
 * a list of institutions and their doctors by selected institutions, specializations and doctor
 * classes, and by plan status. tryToAddPlanAndGetErrors only reads the DoctorPlan's weekly counts,
 * plan list and class limits, and returns the rules that would be broken, which is an empty list
 * when the visit fits. filterInstitutionAndDoctors applies its filters in a fixed order, each
 * stage feeding the next, and reads DataLayer for class mappings and plan data. From the
 * specialization stage on, each institution that is kept is a clone carrying only the doctors that
 * passed.
 */
package com.zalvolia.sfelite.utilities;

import com.zalvolia.sfelite.constants.Errors;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.DoctorClass;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;
import com.zalvolia.sfelite.object.Specialization;
import com.zalvolia.sfelite.object.utility.DoctorPlan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class PlanUtility
{
    public static ArrayList<Errors> tryToAddPlanAndGetErrors (DoctorPlan doctorPlan, CycleDay toAddCycleDay)
    {
        ArrayList<Errors> errors = new ArrayList<> ();

        // Both null checks run before returning, so the caller receives every null-input error at
        // once.
        if (doctorPlan == null)
        {
            errors.add (Errors.PLAN_REFERENCE_NULL);
        }

        if (toAddCycleDay == null)
        {
            errors.add (Errors.CYCLE_DAY_NULL);
        }

        if (!errors.isEmpty ())
        {
            return errors;
        }

        // The cycle day's date string must follow yyyy-MM-dd to be parsed here.
        Calendar cal = DateUtils.convertToCalendar (toAddCycleDay.getDate (), "yyyy-MM-dd");

        // Week of year of the selected day, used as key for "WeeklyPlanCount"
        int scheduleWeek = cal.get (Calendar.WEEK_OF_YEAR);

        // In the first week of January, use the week of year of the days
        // of that week which still belong to December of the previous year
        if ((cal.get (Calendar.MONTH) == Calendar.JANUARY) && (cal.get (Calendar.WEEK_OF_MONTH) == 1))
        {
            // Cloning keeps cal, and so scheduleWeek, unaffected when the copy is moved back.
            Calendar lastWeekCal = (Calendar) cal.clone ();
            // Moves back to that week's Sunday. Example: Wednesday 3 January (DAY_OF_WEEK 4) moves
            // back 3 days to 31 December.
            lastWeekCal.add (Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get (Calendar.DAY_OF_WEEK));

            // The week number is replaced only when that Sunday falls in December. A January week
            // whose Sunday is the 1st moves back 0 days and keeps its own number.
            if (lastWeekCal.get (Calendar.MONTH) == Calendar.DECEMBER)
            {
                // Use Real week of year for December month
                scheduleWeek = lastWeekCal.get (Calendar.WEEK_OF_YEAR);
            }
        }

        // The number of visits already planned in the schedule week.
        int weekSchedule = doctorPlan.getWeeklyPlanCount ().get (scheduleWeek);

        // The cycle count stays 0 when the plan list is null or empty.
        int cycleSchedule = 0;
        if (doctorPlan.getPlans () != null && !doctorPlan.getPlans ().isEmpty ())
        {
            cycleSchedule = doctorPlan.getPlans ().size ();
        }

        int maxCycleVisit = doctorPlan.getDoctorClass ().getMaxVisit ();
        int maxWeekVisit = doctorPlan.getDoctorClass ().getMaxVisitPerWeek ();

        // A maxWeekVisit of 0 or less turns the weekly limit off. Example: a limit of 2 with 2
        // visits already planned this week adds MAX_VISIT_WEEK.
        if ((weekSchedule >= maxWeekVisit) && (maxWeekVisit > 0))
        {
            errors.add (Errors.MAX_VISIT_WEEK);
        }

        // The cycle limit has no such guard. Example: a maxVisit of 4 with 4 plans adds
        // MAX_VISIT_CYCLE, while 3 plans does not; a maxVisit of 0 always adds it.
        if (cycleSchedule >= maxCycleVisit)
        {
            errors.add (Errors.MAX_VISIT_CYCLE);
        }

        // Flags a weekly count that already exceeds the whole cycle's limit, for example 5 this
        // week against a cycle maximum of 4.
        if (weekSchedule > maxCycleVisit)
        {
            errors.add (Errors.MAX_VISIT_WEEK_GT_MAX_VISIT_CYCLE);
        }

        return errors;
    }

    /**
     * The Cycle built from currentSetId and calendarCycleNumber is compared with currentCycle only
     * to choose which class column the class filter reads. An empty or null selection skips its
     * stage.
     */
    public static ArrayList<Institution> filterInstitutionAndDoctors (Cycle currentCycle, int planFilterStatus,
                                                                      List<Institution> filterableInstList,
                                                                      List<Institution> selectedInstList,
                                                                      List<Specialization> selectedSpecList,
                                                                      List<DoctorClass> selectedDocClassList,
                                                                      long currentSetId, int calendarCycleNumber)
    {
        Cycle cycle = new Cycle ();
        cycle.setSetId (currentSetId);
        cycle.setNumber (calendarCycleNumber);

        ArrayList<Institution> basicFilteredList;

        // A null source list gives an empty result, and every later stage is then skipped.
        if (filterableInstList != null)
        {
            basicFilteredList = new ArrayList<> (filterableInstList);
        }
        else
        {
            basicFilteredList = new ArrayList<> ();
        }

        // Check if institution filter is selected
        if (selectedInstList != null && !selectedInstList.isEmpty ())
        {
            // Remove all filterInstList items for which matching criteria is missing
            ArrayList<Institution> filteredList = new ArrayList<> ();

            // Institutions are matched to the selection by id, and they keep their order from the
            // source list; the break stops a repeated selection from adding an institution twice.
            for (Institution filterInstItem : basicFilteredList)
            {
                for (Institution instItem : selectedInstList)
                {
                    if (filterInstItem.getId () == instItem.getId ())
                    {
                        filteredList.add (filterInstItem);
                        break;
                    }
                }
            }

            basicFilteredList = new ArrayList<> (filteredList);
        }

        // Check if doctor specialization filter is selected
        if (!basicFilteredList.isEmpty () && (selectedSpecList != null &&
                !selectedSpecList.isEmpty ()))
        {
            ArrayList<Institution> filteredList = new ArrayList<> ();

            for (Institution inst : basicFilteredList)
            {
                ArrayList<Doctor> filteredDoctorList = new ArrayList<> ();

                // Because the loop runs over specializations first, kept doctors are grouped in
                // selection order. A specialization repeated in selectedSpecList adds the same
                // doctor again.
                for (Specialization spc : selectedSpecList)
                {
                    for (Doctor doc : inst.getDoctors ())
                    {
                        if (doc.getSpecializationId () == spc.getId ())
                        {
                            filteredDoctorList.add (doc);
                        }
                    }
                }

                // An institution left with no matching doctor drops out of the result.
                if (!filteredDoctorList.isEmpty ())
                {
                    try
                    {
                        // The clone receives the narrowed doctor list. If cloning fails, the
                        // exception is printed and the institution is dropped.
                        Institution selectedInstitution = (Institution) inst.clone ();
                        selectedInstitution.setDoctors (filteredDoctorList);
                        filteredList.add (selectedInstitution);
                    }
                    catch (CloneNotSupportedException e)
                    {
                        e.printStackTrace ();
                    }
                }
            }

            basicFilteredList = new ArrayList<> (filteredList);
        }

        if (!basicFilteredList.isEmpty () && (selectedDocClassList != null &&
                !selectedDocClassList.isEmpty ()))
        {
            ArrayList<Institution> filteredList = new ArrayList<> ();

            for (Institution inst : basicFilteredList)
            {
                ArrayList<Doctor> filteredDoctorList = new ArrayList<> ();

                for (Doctor doc : inst.getDoctors ())
                {
                    for (DoctorClass dc : selectedDocClassList)
                    {
                        InstitutionDoctorMap instDocMap_;
                        instDocMap_ = DataLayer.institutionDoctorMap.get (doc.getInstDocId ());

                        // The doctor's new class from the mapping is tried first. When it is set
                        // and equals dc, the doctor is kept, and the break ensures the doctor is
                        // added only once.
                        if (instDocMap_ != null && instDocMap_.getNewDoctorClassId () != 0
                                && DataLayer.doctorClass.get (instDocMap_.getNewDoctorClassId ()).getId () == dc.getId ())
                        {
                            filteredDoctorList.add (doc);
                            break;
                        }
                        else
                        {
                            long doctorClassId = 0;

                            try
                            {
                                // Otherwise the class depends on the cycle: the current class when
                                // currentCycle matches the given set and number, and the new class
                                // for any other cycle.
                                if (currentCycle.getSetId () == cycle.getSetId () &&
                                        currentCycle.getNumber () == cycle.getNumber ())
                                {
                                    doctorClassId = DataLayer.doctorClass.
                                            get (DataLayer.institutionDoctorMap.
                                                    get (doc.getInstDocId ()).getDoctorClassId ()).getId ();
                                }
                                else
                                {
                                    doctorClassId = DataLayer.doctorClass.
                                            get (DataLayer.institutionDoctorMap.
                                                    get (doc.getInstDocId ()).getNewDoctorClassId ()).getId ();
                                }
                            }
                            catch (Exception e)
                            {
                                // Any lookup failure, such as a missing mapping, leaves
                                // doctorClassId at 0, which then matches only a DoctorClass whose
                                // id is 0.
                                e.printStackTrace ();
                            }

                            if (doctorClassId == dc.getId ())
                            {
                                filteredDoctorList.add (doc);
                                break;
                            }
                        }
                    }
                }

                if (!filteredDoctorList.isEmpty ())
                {
                    try
                    {
                        Institution selectedInstitution = (Institution) inst.clone ();
                        selectedInstitution.setDoctors (filteredDoctorList);
                        filteredList.add (selectedInstitution);
                    }
                    catch (CloneNotSupportedException e)
                    {
                        e.printStackTrace ();
                    }
                }
            }

            basicFilteredList = new ArrayList<> (filteredList);
        }

        // Codes other than 1, 2 and 3 leave the list unchanged, because the switch has no default.
        if (!basicFilteredList.isEmpty ())
        {
            ArrayList<Institution> filteredList = new ArrayList<> ();

            // Additional filter
            // 1 = doctors with a plan
            // 2 = doctors without a plan
            // 3 = doctors planned fewer times than their maximum visits
            // Any other value leaves the list unchanged

            switch (planFilterStatus)
            {
                case 1:

                    for (Institution inst : basicFilteredList)
                    {
                        ArrayList<Doctor> filteredDoctorList = new ArrayList<> ();

                        for (Doctor doc : inst.getDoctors ())
                        {
                            // The plan is checked against currentCycle, not against the cycle
                            // built from the arguments.
                            if (DataLayer.plan.hasPlan (currentCycle, doc.getInstDocId ()))
                            {
                                filteredDoctorList.add (doc);
                            }
                        }

                        if (!filteredDoctorList.isEmpty ())
                        {
                            try
                            {
                                Institution selectedInstitution = (Institution) inst.clone ();
                                selectedInstitution.setDoctors (filteredDoctorList);
                                filteredList.add (selectedInstitution);
                            }
                            catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace ();
                            }
                        }
                    }

                    basicFilteredList = new ArrayList<> (filteredList);

                    break;

                case 2:

                    for (Institution inst : basicFilteredList)
                    {
                        ArrayList<Doctor> filteredDoctorList = new ArrayList<> ();

                        for (Doctor doc : inst.getDoctors ())
                        {
                            // Keeps doctors without a plan and removes institutions where every
                            // doctor has a plan.
                            if (!DataLayer.plan.hasPlan (currentCycle, doc.getInstDocId ()))
                            {
                                filteredDoctorList.add (doc);
                            }
                        }

                        if (!filteredDoctorList.isEmpty ())
                        {
                            try
                            {
                                Institution selectedInstitution = (Institution) inst.clone ();
                                selectedInstitution.setDoctors (filteredDoctorList);
                                filteredList.add (selectedInstitution);
                            }
                            catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace ();
                            }
                        }
                    }

                    basicFilteredList = new ArrayList<> (filteredList);

                    break;

                case 3:

                    for (Institution inst : basicFilteredList)
                    {
                        ArrayList<Doctor> filteredDoctorList = new ArrayList<> ();

                        for (Doctor doc : inst.getDoctors ())
                        {
                            // Here the maximum always comes from the new class, whatever the
                            // cycle. Example: a maxVisit of 3 keeps doctors with 1 or 2 plans and
                            // drops those with 0 or 3.
                            int planCount = DataLayer.plan.getPlanCount (currentCycle, doc.getInstDocId ());
                            int maxVal = DataLayer.doctorClass.get (DataLayer.institutionDoctorMap.
                                    get (doc.getInstDocId ()).getNewDoctorClassId ()).getMaxVisit ();

                            // Keep doctors that are planned but below their maximum visits
                            if (planCount > 0 && planCount < maxVal )
                            {
                                filteredDoctorList.add (doc);
                            }
                        }

                        if (!filteredDoctorList.isEmpty ())
                        {
                            try
                            {
                                Institution selectedInstitution = (Institution) inst.clone ();
                                selectedInstitution.setDoctors (filteredDoctorList);
                                filteredList.add (selectedInstitution);
                            }
                            catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace ();
                            }
                        }
                    }

                    basicFilteredList = new ArrayList<> (filteredList);

                    break;
            }
        }

        return basicFilteredList;
    }
}
