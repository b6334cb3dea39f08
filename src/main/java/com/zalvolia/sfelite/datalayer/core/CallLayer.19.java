package com.zalvolia.sfelite.datalayer.core;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.MissedCalls;
import com.zalvolia.sfelite.database.tables.PlanDetails;
import com.zalvolia.sfelite.database.tables.Plans;
import com.zalvolia.sfelite.database.tables.SpecializationGroups;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CallReport;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.utility.DoctorCallReach;
import com.zalvolia.sfelite.utilities.ArrayUtility;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.Cursor;

/**
 * Counting and lookup queries over calls, joined to doctors, institutions, classes and cycle days.
 * Every query here reads columns of the inherited table with Calls column names, so that table
 * must hold Calls rows.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {




    /**
     * Call Count and Plan Count in a Cycle for a particular Specialization Group
     * @param cycle
     * @param institutionFilter : 1 for non-generic institutions only, 2 for generic ones only
     * @param unplannedFilter : Whether to include Unplanned Calls
     * @return
     */
    public DoctorCallReach getCallReachBySpecializationGroupForCycle(Cycle cycle, int institutionFilter, boolean unplannedFilter, String specializationGroup) {
        DoctorCallReach doctorCallReach = new DoctorCallReach();

        StringBuilder query = new StringBuilder();
        query.append(" SELECT SG.").append(SpecializationGroups.NAME);
        // IDM1 is non-null only for rows that pass the extra LEFT JOIN conditions below, so
        // COMPLETED counts distinct maps with a signed call whose map has a planned call
        // somewhere. A map with two signed planned calls adds 1, not 2.
        query.append(" , COUNT(DISTINCT IDM1.").append(InstitutionDoctorMaps.ID).append(" ) AS ").append("COMPLETED");
        // TARGET counts each map with a planned call once, however many planned calls it has.
        query.append(" , COUNT(DISTINCT(CASE WHEN C.").append(Calls.PLANNED).append(" THEN IDM.").append(InstitutionDoctorMaps.ID).append(" ELSE NULL END)) AS ").append("TARGET");
        query.append(" FROM ").append(SpecializationGroups.class.getSimpleName()).append(" SG ");
        query.append(" JOIN ").append(Specializations.class.getSimpleName()).append(" S ");
        query.append(" ON SG.").append(SpecializationGroups.CODE);
        query.append(" = S.").append(Specializations.SPECIALIZATION_GROUP_CODE);
        query.append(" JOIN ").append(Doctors.class.getSimpleName()).append(" D ");
        query.append(" ON S.").append(Specializations.ID);
        query.append(" = D.").append(Doctors.SPECIALIZATION_ID_FK);
        query.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ");
        query.append(" ON D.").append(Doctors.DOC_ID);
        query.append(" = IDM.").append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" JOIN ").append(Institutions.class.getSimpleName()).append(" I ");
        query.append(" ON I.").append(Institutions.INST_ID);
        query.append(" = IDM.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC");
        query.append(" ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK);
        query.append(" = DC.").append(DoctorClasses.ID);
        // DC is an inner join, so the GENERIC condition in its ON clause drops rows just as a
        // WHERE condition would. Any filter value other than 1 or 2 keeps both kinds.
        switch(institutionFilter)
        {
            case 1:
                query.append(" AND I.").append(Institutions.GENERIC).append(" = 0 ");
                break;
            case 2:
                query.append(" AND I.").append(Institutions.GENERIC).append(" = 1 ");
                break;
            default:
                break;
        }
        query.append(" JOIN ").append(Calls.class.getSimpleName()).append(" C ");
        query.append(" ON IDM.").append(InstitutionDoctorMaps.ID);
        query.append(" = C.").append(Calls.INST_DOC_ID_FK);
        query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ");
        query.append(" ON C.").append(Calls.CYCLE_DAY_ID_FK);
        query.append(" = CD.").append(CycleDays.CYCLE_DAY_ID);
        query.append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM1 ");
        query.append(" ON IDM.").append(InstitutionDoctorMaps.ID);
        query.append(" = IDM1.").append(InstitutionDoctorMaps.ID);
        query.append(" AND C.").append(Calls.SIGNED_DAY_ID);
        // The subquery has no cycle condition, so a planned call for the map in any cycle
        // qualifies it.
        query.append(" > 0 AND C.").append(Calls.INST_DOC_ID_FK).append(" IN ");
        query.append("(SELECT ").append(Calls.INST_DOC_ID_FK);
        query.append(" FROM ").append(Calls.class.getSimpleName());
        query.append(" WHERE ").append(Calls.PLANNED).append(" ) ");
        // The three placeholders are bound in text order: set id, cycle number, then group code.
        query.append(" WHERE CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND CD.").append(CycleDays.CYCLE_NUMBER).append(" = ? ");
        query.append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY);
        query.append(" AND SG.").append(SpecializationGroups.CODE).append(" = ? ");
        if(!unplannedFilter)
        {
            query.append(" AND C.").append(Calls.PLANNED).append(" = ").append(1);
        }
        // Only the first row is read. With no matching calls the returned object keeps whatever
        // counts it was created with.
        query.append(" GROUP BY SG.").append(SpecializationGroups.NAME);
        open();
        try
        {
            Cursor cursor = database.rawQuery(query.toString(),
                    new String[] {String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), specializationGroup });
            if(cursor.moveToFirst())
            {
                doctorCallReach.setCallCount(cursor.getInt(cursor.getColumnIndex("COMPLETED")));
                doctorCallReach.setPlanCount(cursor.getInt(cursor.getColumnIndex("TARGET")));
            }
            cursor.close();
        }catch (Exception e)
        {
            // Errors are only printed; the caller still gets a DoctorCallReach.
            e.printStackTrace();
        }
        return doctorCallReach;
    }

    /**
     * Get the Ongoing Call
     * @return  Call Object
     */
    public Call getOnGoingCall()
    {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(table);
        // START_DATETIME is used as a truth value, so calls with a null or zero start are skipped.
        // SIGNED_DAY_ID = 0 keeps unsigned calls only.
        query.append(" WHERE ").append(Calls.START_DATETIME);
        query.append(" AND ").append(Calls.SIGNED_DAY_ID).append(" = 0 ");
        query.append(" AND ").append(Calls.STATUS_ID_FK).append(" <> ").append("?");
        // With several open calls, the one with the earliest start is returned.
        query.append(" ORDER BY ").append(Calls.START_DATETIME);
        query.append(" LIMIT 1");
        Call call = null;
        open();
        try
        {
            Cursor cursor = database.rawQuery(query.toString(),
                    new String[] {String.valueOf(505)});
            if(cursor.moveToFirst())
            {
                call = cursorToObject(cursor);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Null when no call matches or the query fails.
        return call;
    }

    /**
     * Get Call report for each Doctors
     * @param cycle
     * @param institutionIds
     * @param classIds
     * @param allIds
     * @param includeMissedCall
     * @param monthEndMissedCallContext
     * @param classValidity
     * @param isCycleTemplated
     * @param unplannedFilter
     * @return
     */
    public HashMap<String, CallReport> getCallRateCountPerCycle(Cycle cycle, ArrayList<Long> institutionIds,
                                                                ArrayList<Long> classIds, ArrayList<Integer> allIds,
                                                                boolean includeMissedCall, int monthEndMissedCallContext, boolean classValidity,
                                                                boolean isCycleTemplated, boolean unplannedFilter)
    {
        HashMap<String, CallReport> callReports = new HashMap<String, CallReport>();

        StringBuilder query = new StringBuilder();
        query.append(" SELECT C.").append(Doctors.DOC_ID);
        query.append(", C.").append(Doctors.DOC_NAME);
        query.append(", D.").append(InstitutionDoctorMaps.ID).append(" AS ").append("INST_DOC_ID");
        query.append(", G.").append(DoctorClasses.ID).append(" AS ").append("CLASS_ID");
        query.append(", G.").append(DoctorClasses.MAX_VISIT);
        query.append(", D.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" AS ").append("INST_ID");
        // Q joins only when the call is signed, so this counts signed call rows per doctor.
        query.append(", SUM(CASE WHEN Q.").append(InstitutionDoctorMaps.ID).append(" IS NOT NULL THEN 1 ELSE 0 END) AS ").append("CALL_COUNT_COLUMN");
        query.append(", SUM(E.").append(Calls.PLANNED).append(") AS ").append("PLAN_COUNT_COLUMN");
        // This placeholder comes before the WHERE placeholders, so it is bound first (see the
        // argument array).
        query.append(", SUM(CASE WHEN H.").append(MissedCalls.STATUS_APPROVED).append(" = ? THEN 1 ELSE 0 END) AS ").append("MISSED_CALL_COLUMN");
        query.append(" FROM ").append(Specializations.class.getSimpleName()).append(" B JOIN ");
        query.append(Doctors.class.getSimpleName()).append(" C ON B.").append(Specializations.ID);
        query.append(" = C.").append(Doctors.SPECIALIZATION_ID_FK);
        query.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" D ON C.").append(Doctors.DOC_ID);
        query.append(" = D.").append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" JOIN ").append(table).append(" E ON D.").append(InstitutionDoctorMaps.ID);
        query.append(" = E.").append(Calls.INST_DOC_ID_FK);
        query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" F ON E.").append(Calls.CYCLE_DAY_ID_FK);
        query.append(" = F.").append(CycleDays.CYCLE_DAY_ID);
        query.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" G ON D.").append(InstitutionDoctorMaps.CLASS_ID_FK);
        query.append(" = G.").append(DoctorClasses.ID);
        query.append(" LEFT JOIN ").append(MissedCalls.class.getSimpleName()).append(" H ON E.").append(Calls.ID);
        query.append(" = H.").append(MissedCalls.CALL_ID_FK);
        // Q is a LEFT JOIN, so unsigned calls stay in the rows and still count toward
        // PLAN_COUNT_COLUMN.
        query.append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" Q ON D.").append(InstitutionDoctorMaps.ID);
        query.append(" = Q.").append(InstitutionDoctorMaps.ID).append(" AND E.").append(Calls.SIGNED_DAY_ID).append(" > 0 ");
        query.append(" WHERE F.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND F.").append(CycleDays.CYCLE_NUMBER).append(" = ? ");
        // For templated cycles, any call to a map planned in this cycle's plan details is kept,
        // even if the call itself is unplanned. Otherwise only calls flagged PLANNED are kept.
        if(isCycleTemplated)
        {
            query.append(" AND E.").append(Calls.INST_DOC_ID_FK);
            query.append(" IN ( SELECT ").append(PlanDetails.INST_DOC_ID_FK);
            query.append(" FROM ").append(Plans.class.getSimpleName()).append(" A ");
            query.append(" JOIN ").append(PlanDetails.class.getSimpleName()).append(" B ");
            query.append(" ON A.").append(Plans.ID).append(" = B.").append(PlanDetails.PLAN_ID_FK);
            query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" C ");
            query.append(" ON B.").append(PlanDetails.CYCLE_DAY_ID_FK).append(" = C.").append(CycleDays.CYCLE_DAY_ID);
            // Set id and number are concatenated into the text, not bound, so the argument array
            // keeps exactly three values.
            query.append(" WHERE C.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycle.getSetId());
            query.append(" AND C.").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycle.getNumber());
            query.append(" )");
        }
        else
        {
            query.append(" AND E.").append(Calls.PLANNED);
        }
        // A null or empty list applies no institution filter rather than matching nothing.
        if(institutionIds != null && institutionIds.size() != 0)
        {
            query.append(" AND D.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
            query.append(" IN (").append(ArrayUtility.listToCsv(institutionIds, null)).append(")");
        }
        if(classIds != null && classIds.size() != 0)
        {
            query.append(" AND D.").append(InstitutionDoctorMaps.CLASS_ID_FK);
            query.append(" IN (").append(ArrayUtility.listToCsv(classIds, null)).append(")");
        }
        if(classValidity)
        {
            query.append(" AND G.").append(DoctorClasses.CLASS_VALIDITY);
        }
        // Set id and number are fixed by the WHERE clause, so each doctor forms one group. If a
        // doctor has several maps, SQLite takes INST_DOC_ID, CLASS_ID and INST_ID from one row of
        // that group.
        query.append(" GROUP BY C.").append(Doctors.DOC_ID);
        query.append(", F.").append(CycleDays.CYCLE_SET_ID_FK);
        query.append(", F.").append(CycleDays.CYCLE_NUMBER);
        query.append(" ORDER BY C.").append(Doctors.DOC_ID);
        open();
        try
        {
            Cursor cursor = database.rawQuery(query.toString(),
                    new String[] {String.valueOf(2), String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});
            if(cursor.moveToFirst())
            {
                callReports = new HashMap<String, CallReport>();
                do
                {
                    CallReport callReport = new CallReport();
                    callReport.setCycleSetId(cycle.getSetId());
                    callReport.setCycleNumber(cycle.getNumber());
                    callReport.setDoctorId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
                    callReport.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex("INST_DOC_ID")));
                    callReport.setClassId(cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                    callReport.setInstitutionId(cursor.getLong(cursor.getColumnIndex("INST_ID")));
                    int planCount = cursor.getInt(cursor.getColumnIndex("PLAN_COUNT_COLUMN"));
                    int callCount = cursor.getInt(cursor.getColumnIndex("CALL_COUNT_COLUMN"));
                    // Approved missed calls either lower the plan count or add to the call count.
                    // Example: plan 5, calls 3, missed 1 gives 3 of 4 when missed calls are
                    // excluded or context is 1, and 4 of 5 otherwise.
                    if(includeMissedCall)
                    {
                        if(monthEndMissedCallContext == 1)
                        {
                            planCount = planCount - cursor.getInt(cursor.getColumnIndex("MISSED_CALL_COLUMN"));
                        }
                        else
                        {
                            callCount = callCount + cursor.getInt(cursor.getColumnIndex("MISSED_CALL_COLUMN"));
                        }
                    }
                    else
                    {
                        planCount = planCount - cursor.getInt(cursor.getColumnIndex("MISSED_CALL_COLUMN"));
                    }
                    callReport.setCallCount(callCount);
                    callReport.setPlanCount(planCount);
                    callReport.setDoctorMaxVisit(cursor.getInt(cursor.getColumnIndex(DoctorClasses.MAX_VISIT.toString())));
                    // Keyed by the doctor id as a string, one report per doctor.
                    callReports.put(String.valueOf(callReport.getDoctorId()), callReport);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Empty, not null, when nothing matches. After an error it holds only the reports added
        // before the failure.
        return callReports;
    }

    /**
     * Get Call count for a particular Specialization Group
     * @param specializationGroup
     * @param signedOnly
     * @param distinctDoctorCount
     * @return
     */
    public double getCallCountBySpecializationGroup(String specializationGroup, boolean signedOnly,
                                                   boolean distinctDoctorCount)
    {
        // Returned as a double; it stays 0 when the query fails, because the exception is
        // swallowed.
        double callCount = 0;
        StringBuilder query = new StringBuilder();
        // True counts calls once per map; false counts every call row.
        if(distinctDoctorCount)
        {
            query.append("SELECT COUNT(DISTINCT E.").append(Calls.INST_DOC_ID_FK).append(")");
        }
        else
        {
            query.append("SELECT COUNT(E.").append(Calls.INST_DOC_ID_FK).append(")");
        }

        query.append(" FROM ").append(Specializations.class.getSimpleName()).append(" B ");
        query.append(" LEFT JOIN ").append(Doctors.class.getSimpleName()).append(" C ");
        query.append("ON B.").append(Specializations.ID);
        query.append(" = C.").append(Doctors.SPECIALIZATION_ID_FK);
        query.append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" D ON C.").append(Doctors.DOC_ID);
        query.append(" = D.").append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" LEFT JOIN ").append(table).append(" E ON D.").append(InstitutionDoctorMaps.ID);
        query.append(" = E.").append(Calls.INST_DOC_ID_FK);
        // Rows without a call have a null PLANNED and fail this test, so the LEFT JOINs keep only
        // doctors with planned calls. No cycle condition applies, so all cycles are counted.
        query.append(" WHERE E.").append(Calls.PLANNED);
        query.append(" AND B.").append(Specializations.SPECIALIZATION_GROUP_CODE).append(" = ? ");
        if(signedOnly)
        {
            query.append(" AND E.").append(Calls.SIGNED_DAY_ID);
            query.append(" > ").append(0);
        }
        open();
        try
        {
            Cursor cursor = database.rawQuery(query.toString(),
                    new String[] {specializationGroup});
            if(cursor.moveToFirst())
            {
                // COUNT always yields one row, so with no matches the count read here is 0.
                callCount = cursor.getDouble(0);
            }
            cursor.close();
        }catch (Exception e)
        {
        }
        return callCount;
    }
}
