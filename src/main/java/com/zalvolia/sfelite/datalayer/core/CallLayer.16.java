package com.zalvolia.sfelite.datalayer.core;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.MissedCalls;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.utility.CallConcentration;
import com.zalvolia.sfelite.object.utility.GraphData;
import com.zalvolia.sfelite.utilities.NumberUtility;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.sqlcipher.Cursor;

/**
 * Builds raw SQL on the inherited table name, with the other tables named by their class's simple
 * name, so each of those classes must be named exactly like its table. Every query opens the
 * database first and leaves it open when it returns.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {

    /**
     * Get a count of reached doctors per cycle day for a cycle
     *
     * @param cycle Cycle
     * @return LinkedHashMap<String, Integer>
     */
    public LinkedHashMap<String, Integer> getReachedDoctorCountPerCycleDayForCycle(Cycle cycle) {
        StringBuilder query = new StringBuilder();

        query.append(" SELECT");
        query.append(" COUNT(");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append("), ");
        query.append(CycleDays.DATE);
        query.append(", ");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" FROM ( SELECT C.");
        query.append(Calls.ID);
        query.append(", I.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(", CD.");
        query.append(CycleDays.DATE);
        query.append(", CD.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" FROM ");
        query.append(table);
        query.append(" C ");
        query.append(" JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" I ");
        query.append(" ON C.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = I.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" JOIN ");
        query.append(DoctorClasses.class.getSimpleName());
        query.append(" DC ");
        query.append(" ON I.");
        query.append(InstitutionDoctorMaps.CLASS_ID_FK);
        query.append(" = DC.");
        query.append(DoctorClasses.ID);
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" CD ");
        query.append(" ON CD.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" = C.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" WHERE CD.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ? AND CD.");
        query.append(CycleDays.CYCLE_NUMBER);
        // SQL binds AND tighter than OR, so as written the class validity check applies only to
        // the status 16 branch, and status 1 calls pass without it.
        query.append(" = ? AND (C.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ");
        query.append(1);
        query.append(" OR C.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ");
        query.append(16);
        query.append(" AND DC.");
        query.append(DoctorClasses.CLASS_VALIDITY);
        query.append(" ) ");
        query.append(" AND I.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        // Only doctors that have a planned call in the same cycle are counted.
        query.append(" IN ( SELECT I.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" FROM ");
        query.append(table);
        query.append(" C ");
        query.append(" JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" I ");
        query.append(" ON C.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = I.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" JOIN ");
        query.append(DoctorClasses.class.getSimpleName());
        query.append(" DC ");
        query.append(" ON I.");
        query.append(InstitutionDoctorMaps.CLASS_ID_FK);
        query.append(" = DC.");
        query.append(DoctorClasses.ID);
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" CD ");
        query.append(" ON CD.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" = C.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" WHERE C.");
        query.append(Calls.PLANNED);
        query.append(" = ? AND CD.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ? AND CD.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" = ? ) ");
        query.append(" AND DC.");
        query.append(DoctorClasses.CLASS_VALIDITY);
        // Grouping by doctor leaves one row per doctor, so a doctor with several qualifying calls
        // is counted once. The cycle day columns are bare in this grouping, so SQLite takes them
        // from one of that doctor's rows. The outer GROUP BY then counts doctors per cycle day.
        query.append(" GROUP BY I.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" ORDER BY CD.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(") GROUP BY ");
        query.append(CycleDays.CYCLE_DAY_ID);

        // open() is outside the try, so a failure to open propagates instead of returning null.
        open();
        // Stays null when the query returns no rows or throws, so callers get null rather than an
        // empty map.
        LinkedHashMap<String, Integer> linkedHashMap = null;
        try {
            // The five bind values fill the placeholders in the order they appear in the text: set
            // id and cycle number in the outer filter, then planned = 1, set id and cycle number
            // in the doctor subquery. Reordering the SQL means reordering this array too.
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(1), String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});
            if (cursor.moveToFirst()) {
                linkedHashMap = new LinkedHashMap<>();
                do {
                    // Keyed by date text (column 1) with the count (column 0). Two cycle days with
                    // the same date would share one key, and the later row would overwrite the
                    // earlier one. The map keeps the cursor's row order.
                    linkedHashMap.put(cursor.getString(1), cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return linkedHashMap;
    }

    /**
     * Get a count of reached doctors per cycle day for the current cycle
     *
     * @return LinkedHashMap<String, Integer>
     */
    public LinkedHashMap<String, Integer> getReachedDoctorCountPerCycleDayForCurrentCycle() {
        Cycle cycle = new Cycle();
        // The current cycle is identified only by these two preference keys, the set id and the
        // cycle number.
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));
        return getReachedDoctorCountPerCycleDayForCycle(cycle);
    }

    /**
     * Get call concentrations by class for the current cycle
     *
     * @return GraphData
     */
    public GraphData getCallConcentrationsByClassForCurrentCycle() {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        ArrayList<CallConcentration> callConcentrationsByClass = getCallConcentrationsByClass(cycle, true, 1, null);
        GraphData graphData = null;
        // Returns null rather than an empty GraphData when there are no concentrations.
        if (callConcentrationsByClass != null && callConcentrationsByClass.size() > 0) {
            graphData = new GraphData();
            for (CallConcentration callConcentration : callConcentrationsByClass) {
                // Keyed by class code, so two entries with the same code keep only the last
                // percentage.
                graphData.put(callConcentration.getDoctorClass().getCode(), NumberUtility.decimalToPercent(callConcentration.getPercentage()));
            }
        }
        return graphData;
    }

    /**
     * Get a count of uncovered calls for the cycle of a cycle day
     *
     * @param cycleDay CycleDay
     * @return int
     */
    public int uncoveredCallCountForCycle(CycleDay cycleDay) {
        // Counts planned calls with no signed day (null or 0) across the whole cycle of the given
        // day, matched on set id and cycle number, not just that day.
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(1) FROM ");
        query.append(table);
        query.append(" A ");
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" B ");
        query.append(" ON A.");
        query.append(Calls.CYCLE_DAY_ID_FK.toString());
        query.append(" = B.");
        query.append(CycleDays.CYCLE_DAY_ID.toString());
        query.append(" WHERE A.");
        // PLANNED is used as a bare truth value, so any non-zero value counts as planned.
        query.append(Calls.PLANNED.toString());
        query.append(" AND (A.");
        query.append(Calls.SIGNED_DAY_ID.toString());
        query.append(" IS NULL ");
        query.append(" OR A.");
        query.append(Calls.SIGNED_DAY_ID.toString());
        query.append(" = 0)");
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_SET_ID_FK.toString());
        query.append(" = ? ");
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_NUMBER.toString());
        query.append(" = ? ");

        // Stays 0 when there is no row or the query throws, which looks the same as a real zero
        // count.
        int i = 0;
        try {
            open();
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycleDay.getCycleSetId()), String.valueOf(cycleDay.getCycleNumber())});
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Get a count of uncovered calls for the cycle of a cycle day, optionally
     * leaving out calls with an approved missed call in that cycle
     *
     * @param cycleDay CycleDay
     * @return int
     */
    public int uncoveredCallCountForCycle(CycleDay cycleDay, boolean excludeApprovedMissedCalls) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) FROM ");
        query.append("(");
        query.append("SELECT A.* FROM ");
        query.append(table);
        query.append(" A");
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" B ");
        query.append(" ON A.");
        query.append(Calls.CYCLE_DAY_ID_FK.toString());
        query.append(" = B.");
        query.append(CycleDays.CYCLE_DAY_ID.toString());
        query.append(" JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" C ");
        query.append(" ON A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = C.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" JOIN ");
        query.append(DoctorClasses.class.getSimpleName());
        query.append(" D ON C.");
        query.append(InstitutionDoctorMaps.CLASS_ID_FK);
        query.append(" = D.");
        query.append(DoctorClasses.ID);
        query.append(" WHERE B.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ? AND B.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" = ? AND (A.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ? OR A.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ? OR A.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ?) AND D.");
        query.append(DoctorClasses.CLASS_VALIDITY);
        // Only calls whose doctor class has a validity of exactly 1 are counted.
        query.append(" = 1");

        // EXCEPT compares whole rows and also removes duplicates. Both sides select every column
        // of the calls table only (A.* and C.*), so the column lists line up. Adding a column to
        // one side alone breaks the query.
        if (excludeApprovedMissedCalls) {
            query.append(" EXCEPT ");
            query.append("SELECT C.* FROM ");
            query.append(table);
            query.append(" C ");
            query.append(" JOIN ");
            query.append(MissedCalls.class.getSimpleName());
            query.append(" M ");
            query.append(" ON M.");
            query.append(MissedCalls.CALL_ID_FK);
            query.append(" = C.");
            query.append(Calls.ID);
            query.append(" JOIN ");
            query.append(CycleDays.class.getSimpleName());
            query.append(" CD ");
            query.append(" ON CD.");
            query.append(CycleDays.CYCLE_DAY_ID);
            query.append(" = C.");
            query.append(Calls.CYCLE_DAY_ID_FK);
            query.append(" WHERE M.");
            query.append(MissedCalls.STATUS_APPROVED);
            query.append(" = ");
            query.append(String.valueOf(2));
            query.append(" AND CD.");
            query.append(CycleDays.CYCLE_SET_ID_FK);
            query.append(" = ");
            // Set id and cycle number are written into the text here rather than bound, because
            // the bind array below covers only the five placeholders in the first SELECT. A
            // placeholder added here would need a matching value in that array, in order.
            query.append(String.valueOf(cycleDay.getCycleSetId()));
            query.append(" AND CD.");
            query.append(CycleDays.CYCLE_NUMBER);
            query.append(" = ");
            query.append(String.valueOf(cycleDay.getCycleNumber()));
        }

        // Closes the derived table opened before the inner SELECT. COUNT(*) counts its rows after
        // any EXCEPT.
        query.append(")");
        int i = 0;
        try {
            open();
            // The bind values follow the text order: set id, cycle number, then the three status
            // values for the OR list.
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycleDay.getCycleSetId()), String.valueOf(cycleDay.getCycleNumber()), String.valueOf(0), String.valueOf(15), String.valueOf(14)});
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Get a count of calls for a cycle day that may still be recovered
     *
     * @param cycleDay CycleDay
     * @return int
     */
    public int getForPossibleRecoveryCount(CycleDay cycleDay) {
        // Every branch works out a call's effective day the same way. The signed day is used if it
        // is set and above 0. Otherwise the reschedule value is used if it is set and above 0.
        // Otherwise the scheduled cycle day is used. The result is matched against a cycle day id.
        // For example, signed 0, reschedule 42 and scheduled day 17 give 42.
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) FROM ");
        query.append("(");
        query.append("SELECT * FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" B ON ");
        query.append("CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = B.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" C ON A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = C.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" JOIN ");
        query.append(Institutions.class.getSimpleName());
        query.append(" D ON C.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" = D.");
        query.append(Institutions.INST_ID);
        query.append(" JOIN ");
        query.append(Doctors.class.getSimpleName());
        query.append(" E ON C.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" = E.");
        query.append(Doctors.DOC_ID);
        query.append(" JOIN ");
        query.append(Specializations.class.getSimpleName());
        query.append(" F ON E.");
        query.append(Doctors.SPECIALIZATION_ID_FK);
        query.append(" = F.");
        query.append(Specializations.ID);
        // Limits the result to institutions that have at least one call whose effective day is the
        // given cycle day.
        query.append(" WHERE C.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" IN ");
        query.append("( SELECT B.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" B ON ");
        query.append("A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = B.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" WHERE ");
        query.append("CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = ");
        query.append(cycleDay.getId());
        query.append(") AND ");
        query.append("A.");
        query.append(Calls.ID);
        query.append(" NOT IN ");
        query.append("(SELECT ");
        query.append(Calls.ID);
        query.append(" FROM ");
        query.append(table);
        query.append(" WHERE CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = ");
        query.append(cycleDay.getId());
        query.append(") AND ");
        query.append("B.");
        query.append(CycleDays.DATE);
        // The date is written into the SQL as a quoted literal, so the earlier-than test depends
        // on how the stored dates compare against that text.
        query.append(" < ");
        query.append("'");
        query.append(cycleDay.getDate());
        query.append("'");
        // Keeps planned, unsigned calls whose effective day falls earlier in the same cycle (same
        // set id and cycle number).
        query.append(" AND A.");
        query.append(Calls.PLANNED);
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ");
        query.append(cycleDay.getCycleSetId());
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" = ");
        query.append(cycleDay.getCycleNumber());
        query.append(" AND (A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NULL OR A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" = 0 )");
        // One row per institution-doctor mapping, whatever the number of matching calls.
        query.append(" GROUP BY A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" UNION ");
        query.append("SELECT *, NULL, NULL, NULL, NULL FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" B ON CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = B.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" C ON A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = C.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" JOIN ");
        query.append(Institutions.class.getSimpleName());
        query.append(" D ON C.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" = D.");
        query.append(Institutions.INST_ID);
        query.append(" JOIN ");
        query.append(Doctors.class.getSimpleName());
        query.append(" E ON C.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" = E.");
        query.append(Doctors.DOC_ID);
        query.append(" JOIN ");
        query.append(Specializations.class.getSimpleName());
        query.append(" F ON E.");
        query.append(Doctors.SPECIALIZATION_ID_FK);
        query.append(" = F.");
        query.append(Specializations.ID);
        query.append(" WHERE C.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" IN ");
        query.append("( SELECT B.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" B ON ");
        query.append("A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = B.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" WHERE ");
        query.append("CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = ");
        query.append(cycleDay.getId());
        query.append(") AND ");
        query.append("A.");
        query.append(Calls.ID);
        query.append(" NOT IN ");
        query.append("(SELECT ");
        query.append(Calls.ID);
        query.append(" FROM ");
        query.append(table);
        query.append(" WHERE CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = ");
        query.append(cycleDay.getId());
        query.append(") AND ");
        query.append("B.");
        query.append(CycleDays.DATE);
        query.append(" < ");
        query.append("'");
        query.append(cycleDay.getDate());
        query.append("'");
        query.append(" AND A.");
        query.append(Calls.PLANNED);
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ");
        query.append(cycleDay.getCycleSetId());
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" = ");
        query.append(cycleDay.getCycleNumber());
        query.append(" AND (A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NULL OR A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" = 0 )");
        query.append(" GROUP BY A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(")");
        // Ordering only affects row order, not the count read below.
        query.append(" ORDER BY ");
        query.append(Institutions.INST_NAME);
        query.append(", ");
        query.append(Doctors.DOC_NAME);

        // open() is outside the try, so a failure to open propagates instead of returning 0.
        open();
        int i = 0;
        try {
            // All values are concatenated into the text, so no bind arguments are passed.
            Cursor cursor = database.rawQuery(query.toString(), null);
            if (cursor.moveToFirst()) {
                // The outer query is a single COUNT(*), so only the first column of the first row
                // is read. The result is 0 when the query throws.
                i = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

}
