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
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.CallReport;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Query helper for call statistics. `table` serves as the call table and is joined to cycle days
 * by cycle day id. Each count opens the database and catches query exceptions, returning 0.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {

    /**
     * Counts calls for one institution-doctor link in the cycle whose status is 16 or 1. With
     * includeUnplanned false, only planned calls count. Returns 0 when nothing matches or the
     * query throws.
     */
    public int getCoveredCallCount(Cycle cycle, long institutionDoctorId, boolean includeUnplanned, boolean planMissed) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
                .append("COUNT(1) FROM (")
                .append("SELECT A.")
                .append(Calls.ID)
                .append(" FROM ")
                .append(table)
                .append(" A JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" B ")
                .append("ON A.")
                .append(Calls.CYCLE_DAY_ID_FK)
                .append(" =  B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" WHERE B.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ")
                .append(" AND (A.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? OR A.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? ) ")
                .append(" AND A.")
                .append(Calls.INST_DOC_ID_FK)
                .append(" = ? ");

        // This applies to the call branch only. The missed-call branch appended below has no
        // planned filter.
        if (!includeUnplanned) {
            query.append(" AND ")
                    .append(Calls.PLANNED)
                    .append(" = ")
                    .append(1);
        }
        // Also count missed calls whose approval status is 3
        if (planMissed) {
            // UNION removes duplicate call ids. A call that is both covered and a missed call with
            // approval status 3 is counted once. This branch checks neither the call's status nor
            // its planned flag.
            query.append(" UNION ")
                    .append("SELECT MISS.")
                    .append(MissedCalls.CALL_ID_FK)
                    .append(" FROM ")
                    .append(MissedCalls.class.getSimpleName())
                    .append(" MISS ")
                    .append(" JOIN ")
                    .append(Calls.class.getSimpleName())
                    .append(" CALL ")
                    .append(" ON MISS.")
                    .append(MissedCalls.CALL_ID_FK)
                    .append(" = CALL.")
                    .append(Calls.ID)
                    .append(" AND MISS.")
                    .append(MissedCalls.STATUS_APPROVED)
                    .append(" = ")
                    .append(3)
                    .append(" JOIN ")
                    .append(CycleDays.class.getSimpleName())
                    .append(" B ")
                    .append(" ON CALL.")
                    .append(Calls.CYCLE_DAY_ID_FK)
                    .append(" =  B.")
                    .append(CycleDays.CYCLE_DAY_ID)
                    .append(" WHERE B.")
                    .append(CycleDays.CYCLE_SET_ID_FK)
                    .append(" = ? AND B.")
                    .append(CycleDays.CYCLE_NUMBER)
                    .append(" = ? ")
                    .append(" AND ")
                    .append("CALL.")
                    .append(Calls.INST_DOC_ID_FK)
                    .append(" = ?");
        }
        // This closes the derived table opened after COUNT(1), in both variants of the query.
        query.append(")");
        open();
        int count = 0;
        try {
            // The argument order matches the placeholders. For the call branch it is cycle set,
            // cycle number, the two statuses and the link. For the missed branch it is cycle set,
            // cycle number and the link again.
            String args[] = planMissed ?
                    new String[]{String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(16),
                            String.valueOf(1),
                            String.valueOf(institutionDoctorId),
                            String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(institutionDoctorId)} :
                    new String[]{String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(16),
                            String.valueOf(1),
                            String.valueOf(institutionDoctorId)};

            Cursor cursor = database.rawQuery(query.toString(), args);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }


    /**
     * Builds one report per institution-doctor link of the institution. Returns null when the link
     * list is null; an empty list gives an empty report list.
     */
    public ArrayList<CallReport> getReports(Cycle cycle, long institutionId, boolean unplanned, boolean missed) {
        ArrayList<Long> instDocIds = DataLayer.institutionDoctorMap.getInstitutionDoctorIdList(institutionId);
        if (instDocIds != null) {
            ArrayList<CallReport> reports = new ArrayList<>();
            CallReport report;
            long classId;
            for (Long instDocId : instDocIds) {
                classId = DataLayer.institutionDoctorMap.getDoctorClassId(instDocId);
                report = new CallReport();
                report.setCycleSetId(cycle.getSetId());
                report.setCycleNumber(cycle.getNumber());
                report.setInstitutionDoctorId(instDocId);
                report.setClassId(classId);
                report.setCallCount(getCoveredCallCount(cycle, instDocId,
                        unplanned));
                report.setPlanCount(getCallCount(cycle, instDocId,
                        unplanned, missed));
                report.setDoctorMaxVisit(DataLayer.doctorClass.get(classId).getMaxVisit());
                reports.add(report);
            }
            return reports;
        }
        return null;
    }

    /**
     * Links are filtered by the doctor, class and specialization lists. Class id and max visit
     * come from each map row rather than from separate lookups. Plan counts are always requested
     * with false for unplanned. Returns null when the map list is null.
     */
    public ArrayList<CallReport> getReports(Cycle cycle, long institutionId, ArrayList<Long> doctorIds,
                                            ArrayList<Long> doctorClassList,
                                            ArrayList<Integer> specificationIdList, boolean unplanned,
                                            boolean missed, boolean plannedMissed, boolean targetCheck) {
        ArrayList<InstitutionDoctorMap> maps =
                DataLayer.institutionDoctorMap.getInstitutionDoctorIdList(institutionId, doctorIds,
                        doctorClassList, specificationIdList);
        if (maps != null) {
            ArrayList<CallReport> reports = new ArrayList<>();
            CallReport report;
            for (InstitutionDoctorMap map : maps) {
                report = new CallReport();
                report.setCycleSetId(cycle.getSetId());
                report.setCycleNumber(cycle.getNumber());
                report.setInstitutionDoctorId(map.getInstitutionId());
                report.setClassId(map.getDoctorClassId());
                report.setCallCount(getCoveredCallCount(cycle, map.getId(),
                        unplanned, plannedMissed));
                report.setPlanCount(getCallCount(cycle, map.getId(),
                        false, missed, targetCheck));
                report.setDoctorMaxVisit(map.getDoctorClassMaxVisit());
                reports.add(report);
            }
            return reports;
        }
        return null;
    }


    /**
     * Builds one report per link matching the institution, doctor and class filters. Covered
     * counts never include approved missed calls. Plan counts are always requested with false and
     * true as the unplanned and last flags. Returns null when the link list is null.
     */
    public ArrayList<CallReport> getReportsByInstitutionId(Cycle cycle, long institutionId,
                                                           ArrayList<Long> doctorIds,
                                                           ArrayList<Long> doctorClassList,
                                                           boolean unplanned, boolean missed) {
        ArrayList<Long> instDocIds =
                DataLayer.institutionDoctorMap.
                        getInstitutionDoctorIdListByInstitutionId(institutionId, doctorIds,
                                doctorClassList);
        if (instDocIds != null) {
            ArrayList<CallReport> reports = new ArrayList<>();
            CallReport report;
            long classId;
            for (Long instDocId : instDocIds) {
                classId = DataLayer.institutionDoctorMap.getDoctorClassId(instDocId);
                report = new CallReport();
                report.setCycleSetId(cycle.getSetId());
                report.setCycleNumber(cycle.getNumber());
                report.setInstitutionDoctorId(instDocId);
                report.setClassId(classId);
                report.setCallCount(getCoveredCallCount(cycle, instDocId,
                        unplanned, false));
                report.setPlanCount(getCallCount(cycle, instDocId,
                        false, missed, true));
                report.setDoctorMaxVisit(DataLayer.doctorClass.get(classId).getMaxVisit());
                reports.add(report);
            }
            return reports;
        }
        return null;
    }


    /**
     * Reads the current cycle set and number from preferences and counts with no specialization
     * filter.
     */
    public int getReachedDoctorCountForCurrentCycle(boolean unplanned, int insType, boolean includePlanDetails) {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).
                getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).
                getInt("CURRENT_CYCLE_NUMBER"));
        return getReachedDoctorCountForCycle(cycle, unplanned, insType, includePlanDetails, null);
    }


    /**
     * Same as the overload above, but restricted to the given specialization group; a null code
     * means no group filter.
     */
    public int getReachedDoctorCountForCurrentCycle(boolean unplanned, int insType, boolean includePlanDetails, String specializationGroupCode) {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).
                getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).
                getInt("CURRENT_CYCLE_NUMBER"));
        return getReachedDoctorCountForCycle(cycle, unplanned, insType, includePlanDetails, specializationGroupCode);
    }


    /**
     * Counts distinct doctors, so a doctor mapped to several institutions counts once. Only calls
     * with status 16 or 1 in the cycle count, and only for doctors who have a plan detail in a
     * plan of the same cycle. Returns 0 when nothing matches or the query throws.
     */
    public int getReachedDoctorCount(Cycle cycle) {
        StringBuilder query = new StringBuilder();
        // Inside the IN subquery the aliases A, B and C are reused and refer to Plans, PlanDetails
        // and InstitutionDoctorMaps, not to the outer tables.
        query.append(" SELECT ")
                .append("COUNT(1)")
                .append(" FROM (")
                .append(" SELECT DISTINCT C.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ")
                .append(table)
                .append(" A ")
                .append(" JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" B ")
                .append(" ON A.")
                .append(Calls.CYCLE_DAY_ID_FK)
                .append(" =  B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" C ")
                .append(" ON A.")
                .append(Calls.INST_DOC_ID_FK)
                .append(" =  C.")
                .append(InstitutionDoctorMaps.ID)
                .append(" WHERE B.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ")
                .append(" AND (A.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? OR A.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? ) ")
                .append(" AND C.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" IN ")
                .append("(SELECT DISTINCT C.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ")
                .append(Plans.class.getSimpleName())
                .append(" A ")
                .append(" JOIN ")
                .append(PlanDetails.class.getSimpleName())
                .append(" B ")
                .append(" ON A.")
                .append(Plans.ID)
                .append(" = B.")
                .append(PlanDetails.PLAN_ID_FK)
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" C ")
                .append(" ON B.")
                .append(PlanDetails.INST_DOC_ID_FK)
                .append(" = C.")
                .append(InstitutionDoctorMaps.ID)
                .append(" WHERE A.")
                .append(Plans.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append(" AND A.")
                .append(Plans.CYCLE_NUMBER)
                .append(" = ? ")
                .append(")")
                .append(")");
        open();
        int count = 0;
        try {
            // The arguments follow placeholder order: cycle set and number for the calls, the two
            // statuses, then cycle set and number for the plan subquery.
            String args[] = new String[]{String.valueOf(cycle.getSetId()),
                    String.valueOf(cycle.getNumber()),
                    String.valueOf(16),
                    String.valueOf(1),
                    String.valueOf(cycle.getSetId()),
                    String.valueOf(cycle.getNumber())};

            Cursor cursor = database.rawQuery(query.toString(), args);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }


    /**
     * Counts distinct institution-doctor links, not doctors, that have a call with status 1 or 16
     * in the given cycle. A link reached by several calls counts once, so three calls on one link
     * and one call on another give 2. Returns 0 when nothing matches or the query throws.
     */
    public int getReachedDoctorCountForCycle(Cycle cycle, boolean unplanned, int insType, boolean includePlanDetails, String specializationGroupCode) {
        StringBuilder query = new StringBuilder();
        // Placeholders appear in text order: cycle set and number in the joined doctor subquery,
        // then the specialization group code when one is given, then cycle set and number in the
        // outer WHERE, then cycle set and number in the trailing IN subquery. The argument arrays
        // below must keep that order.
        query.append(" SELECT ")
                .append("COUNT(DISTINCT ")
                .append(Calls.INST_DOC_ID_FK)
                .append(") FROM ( ")
                .append(" SELECT C.")
                .append(Calls.INST_DOC_ID_FK)
                .append(", I.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(table)
                .append(" C ")
                .append(" LEFT JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" I ")
                .append(" ON C.")
                .append(Calls.INST_DOC_ID_FK)
                .append(" = I.")
                .append(InstitutionDoctorMaps.ID)
                .append(" AND I.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" IN ")
                .append("( SELECT I.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(table)
                .append(" C ")
                .append(" LEFT JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" I ")
                .append(" ON C.")
                .append(Calls.INST_DOC_ID_FK)
                .append(" = I.")
                .append(InstitutionDoctorMaps.ID)
                .append(" LEFT JOIN ")
                .append(DoctorClasses.class.getSimpleName())
                .append(" DC ")
                .append(" ON I.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" LEFT JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" CD ")
                .append(" ON CD.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" = C.")
                .append(Calls.CYCLE_DAY_ID_FK)
                .append(" WHERE ");
        // The condition ends in AND so that the cycle filter appended next always completes the
        // WHERE, whether or not the planned filter is added.
        if (!unplanned) {
            query.append(" C.")
                    .append(Calls.PLANNED)
                    .append(" = ")
                    .append(1)
                    .append(" AND ");
        }
        query.append(" CD.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND CD.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ")
                .append(") ")
                .append(" LEFT JOIN ")
                .append(DoctorClasses.class.getSimpleName())
                .append(" DC ")
                .append(" ON I.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" AND DC.")
                .append(DoctorClasses.CLASS_VALIDITY)
                .append(" LEFT  JOIN ")
                .append(Institutions.class.getSimpleName())
                .append(" INS ")
                .append(" ON INS.")
                .append(Institutions.INST_ID)
                .append(" = I.")
                .append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        // insType 1 keeps non-generic institutions, 2 keeps generic ones, anything else keeps all
        if (insType != 1) {
            if (insType == 2) {
                query.append(" AND INS.")
                        .append(Institutions.GENERIC)
                        .append(" = 1 ");
            }
        } else {
            query.append(" AND INS.")
                    .append(Institutions.GENERIC)
                    .append(" = 0 ");
        }

        // This inner join drops calls with no matching cycle day, so the outer WHERE on CD only
        // sees calls that belong to a cycle day.
        query.append(" JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" CD ")
                .append(" ON CD.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" = C.")
                .append(Calls.CYCLE_DAY_ID_FK);
        // Joining plans of the same cycle, and a plan detail for the same link, keeps only links
        // that were planned in that cycle.
        if (includePlanDetails) {
            query.append(" JOIN ")
                    .append(Plans.class.getSimpleName())
                    .append(" P ")
                    .append(" ON P.")
                    .append(Plans.CYCLE_SET_ID_FK)
                    .append(" = CD.")
                    .append(CycleDays.CYCLE_SET_ID_FK)
                    .append(" AND P.")
                    .append(Plans.CYCLE_NUMBER)
                    .append(" = CD.")
                    .append(CycleDays.CYCLE_NUMBER)
                    .append(" JOIN ")
                    .append(PlanDetails.class.getSimpleName())
                    .append(" PD ")
                    .append(" ON P.")
                    .append(Plans.ID)
                    .append(" = PD.")
                    .append(PlanDetails.PLAN_ID_FK)
                    .append(" AND PD.")
                    .append(PlanDetails.INST_DOC_ID_FK)
                    .append(" = C.")
                    .append(Calls.INST_DOC_ID_FK)
                    .append(" AND PD.")
                    .append(PlanDetails.PLAN_DETAIL_ID)
                    .append(" NOT NULL ");
        }

        // The inner joins to doctors and specializations drop every doctor whose specialization is
        // not in the requested group. With a null code these joins are not added and no
        // specialization filter applies.
        if (specializationGroupCode != null) {
            query.append(" JOIN ").append(Doctors.class.getSimpleName()).append(" DOC")
                    .append(" ON I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" = DOC.")
                    .append(Doctors.DOC_ID).append(" JOIN ").append(Specializations.class.getSimpleName())
                    .append(" SPEC").append(" ON DOC.").append(Doctors.SPECIALIZATION_ID_FK).append(" = SPEC.")
                    .append(Specializations.ID).append(" AND SPEC.").append(Specializations.SPECIALIZATION_GROUP_CODE)
                    .append(" = ?");
        }

        // The IN test here also drops rows where the left join to InstitutionDoctorMaps found no
        // link, because a null doctor id never matches IN. This makes the earlier left join behave
        // like an inner join.
        query.append(" WHERE CD.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append(" AND CD.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ")
                .append(" AND (C.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ")
                .append(1)
                .append(" OR C.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ")
                .append(16)
                .append(" ) ")
                .append(" AND I.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" IN ")
                .append("( SELECT I.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(table)
                .append(" C ")
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" I ")
                .append(" ON C.")
                .append(Calls.INST_DOC_ID_FK)
                .append(" = I.")
                .append(InstitutionDoctorMaps.ID)
                .append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName())
                .append(" DC ")
                .append(" ON I.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" CD ")
                .append(" ON CD.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" = C.")
                .append(Calls.CYCLE_DAY_ID_FK)
                .append(" WHERE ");
        if (!unplanned) {
            query.append(" C.")
                    .append(Calls.PLANNED)
                    .append(" = ")
                    .append(1)
                    .append(" AND ");
        }
        // The outer DC.CLASS_VALIDITY test drops rows whose class join found nothing or whose
        // class is not valid. This turns the left join to DoctorClasses into a filter.
        query.append(" CD.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append("AND CD.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ")
                .append(") ")
                .append(" AND DC.")
                .append(DoctorClasses.CLASS_VALIDITY);
        if (includePlanDetails) {
            query.append(" AND PD.")
                    .append(PlanDetails.PLAN_DETAIL_ID)
                    .append(" NOT NULL ");
        }
        // Grouping by link gives one row per link, and the outer COUNT(DISTINCT) then counts those
        // rows.
        query.append(" GROUP BY C.")
                .append(Calls.INST_DOC_ID_FK)
                .append(")");

        open();
        int count = 0;
        try {
            // The specialization group code placeholder sits between the first subquery and the outer WHERE
            String args[] = specializationGroupCode != null ?
                    new String[]{String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            specializationGroupCode,
                            String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber())} :
                    new String[]{String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber())};
            Cursor cursor = database.rawQuery(query.toString(), args);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }


    /**
     * Reads the current cycle from the same preference keys as the reach counts and delegates with
     * no specialization group.
     */
    public int getDoctorCountForCurrentCycle(boolean unplanned, int insType) {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).
                getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).
                getInt("CURRENT_CYCLE_NUMBER"));
        return getDoctorCountForCycle(cycle, unplanned, insType, null);
    }

}
