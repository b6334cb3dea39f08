package com.zalvolia.sfelite.datalayer.core;

import android.util.Log;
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
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Builds raw SQL over the Calls table and its cycle, doctor and missed-call tables. Every query
 * method opens the database first and returns 0 or null instead of throwing when the query fails.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {
    /**
     * Counts the calls of the given cycle, leaving out approved missed calls.
     *
     * @param cycle
     *            - the cycle whose calls are counted
     * @param planned
     *            - if false, only planned calls are counted
     * @param doctorType
     *            - 1 for non-generic institutions, 2 for generic ones, anything else for all
     * @param psm
     *            - specialization group code to filter on, or null for all
     * @return the number of calls
     */
    public int getCallCount(Cycle cycle, boolean planned, int doctorType,
                            String psm) {

        // The SQL placeholders appear in text order: the psm one comes inside the joins, before
        // the WHERE clause. The parameters array below must keep that order.
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT COUNT(*) FROM ( ");
        sb.append(" SELECT C.*");
        sb.append(" FROM ");
        sb.append(table);
        sb.append(" C JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" CD ON C.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" =  CD.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" LEFT JOIN ");
        sb.append(InstitutionDoctorMaps.class.getSimpleName());
        sb.append(" IDM ON C.");
        sb.append(Calls.INST_DOC_ID_FK);
        sb.append(" = IDM.");
        sb.append(InstitutionDoctorMaps.ID);
        sb.append(" LEFT JOIN ");
        sb.append(DoctorClasses.class.getSimpleName());
        sb.append(" DC ON IDM.");
        sb.append(InstitutionDoctorMaps.CLASS_ID_FK);
        sb.append(" = DC.");
        sb.append(DoctorClasses.ID);
        sb.append(" AND DC.");
        sb.append(DoctorClasses.CLASS_VALIDITY);
        sb.append(" LEFT JOIN ");
        sb.append(Institutions.class.getSimpleName());
        sb.append(" INS ");
        sb.append(" ON INS.");
        sb.append(Institutions.INST_ID);
        sb.append(" = IDM.");
        sb.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);

        // This condition goes into the ON clause of the institution join. It must be appended
        // right after that join and before any further JOIN. Any doctorType other than 1 or 2 adds
        // nothing.
        switch (doctorType) {
            case 1:
                sb.append(" AND INS.");
                sb.append(Institutions.GENERIC);
                sb.append(" = 0 ");
                break;
            case 2:
                sb.append(" AND INS.");
                sb.append(Institutions.GENERIC);
                sb.append(" = 1 ");
                break;
        }
        // Inner joins, so when psm is given, only calls whose doctor has a specialization in that
        // group are counted.
        if (psm != null) {
            sb.append(" JOIN ");
            sb.append(Doctors.class.getSimpleName());
            sb.append(" DOC");
            sb.append(" ON IDM.");
            sb.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
            sb.append(" = DOC.");
            sb.append(Doctors.DOC_ID);
            sb.append(" JOIN ");
            sb.append(Specializations.class.getSimpleName());
            sb.append(" SPEC");
            sb.append(" ON DOC.");
            sb.append(Doctors.SPECIALIZATION_ID_FK);
            sb.append(" = SPEC.");
            sb.append(Specializations.ID);
            sb.append(" AND SPEC.");
            sb.append(Specializations.SPECIALIZATION_GROUP_CODE);
            sb.append(" = ?");
        }

        sb.append(" WHERE CD.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ? AND CD.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ? ");

        // Requires a true class validity on the joined class row. A call with no matching class
        // row gets NULL here and is left out.
        sb.append(" AND DC.");
        sb.append(DoctorClasses.CLASS_VALIDITY);

        if (!planned) {
            sb.append(" AND C.");
            sb.append(Calls.PLANNED);
            sb.append(" = ");
            sb.append(1);
        }

        // EXCEPT compares whole rows, so both sides must select C.* from the same table. EXCEPT
        // also drops duplicate rows, so each call is counted once. Only missed calls with approval
        // status 2 are taken out.
        sb.append(" EXCEPT SELECT C.* FROM ");
        sb.append(Calls.class.getSimpleName());
        sb.append(" C JOIN ");
        sb.append(MissedCalls.class.getSimpleName());
        sb.append(" M ON C.");
        sb.append(Calls.ID);
        sb.append(" = M.");
        sb.append(MissedCalls.CALL_ID_FK);
        sb.append(" JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" CD ON C.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" =  CD.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE CD.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ? AND CD.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ? AND M.");
        sb.append(MissedCalls.STATUS_APPROVED);
        sb.append(" = ");
        sb.append(2);

        sb.append(")");

        // Stays 0 when the query fails or returns no row.
        int count = 0;
        open();
        try {
            String[] parameters;
            // Five values when psm is set (psm, then set id and number for the main query, then
            // set id and number again for the EXCEPT part). Four values otherwise.
            if (psm != null) {
                parameters = new String[]{
                        psm,
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber()),
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber())};
            } else {
                parameters = new String[]{
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber()),
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber())};
            }
            Cursor cursor = database.rawQuery(sb.toString(), parameters);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Counts one doctor mapping's calls in a cycle. A call is placed on its signed day if set,
     * else on its reschedule day, else on its original cycle day.
     */
    public int getCallCount(Cycle cycle, long doctorId, boolean planned,
                            boolean countCancelled) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT COUNT(*) FROM ");
        sb.append(table);
        sb.append(" A ");
        sb.append(" JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" B ");
        // The CASE picks the first positive, non-null day id. A signed day wins over a reschedule
        // date, so a call is counted in the cycle where it ended up.
        sb.append(" ON CASE WHEN ");
        sb.append(Calls.SIGNED_DAY_ID);
        sb.append(" > 0 AND A.");
        sb.append(Calls.SIGNED_DAY_ID);
        sb.append(" IS NOT NULL THEN A.");
        sb.append(Calls.SIGNED_DAY_ID);
        sb.append(" WHEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" > 0 AND A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" IS NOT NULL THEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" ELSE A.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" END = B.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE B.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ? AND B.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ? AND A.");
        sb.append(Calls.INST_DOC_ID_FK);
        sb.append(" = ? ");

        if (!planned) {
            sb.append(" AND A.");
            sb.append(Calls.PLANNED);
            sb.append(" = ");
            sb.append(1);
        }
        // Status 14 is left out only when countCancelled is false.
        if (!countCancelled) {
            sb.append(" AND A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" <> ");
            sb.append(14);
        }

        int count = 0;
        open();
        try {
            // The order is set id, cycle number, doctor id, matching the three placeholders.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{
                    String.valueOf(cycle.getSetId()),
                    String.valueOf(cycle.getNumber()), String.valueOf(doctorId)});

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Unlike the overload above, this one places calls only by their original cycle day and
     * ignores signed and reschedule days.
     */
    public int getCallCount(Cycle cycle, long rxnId, boolean planned, boolean countCancelled, boolean excludeMissed) {

        StringBuilder sb = new StringBuilder();
        // COUNT over a subquery so the optional EXCEPT can remove approved missed calls by id
        // before counting.
        sb.append("SELECT COUNT(1) FROM (");
        sb.append("SELECT A.");
        sb.append(Calls.ID);
        sb.append(" FROM ");
        sb.append(table);
        sb.append(" A JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" B ON A.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" =  B.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE B.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ? AND B.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ? ");
        sb.append("AND A.");
        sb.append(Calls.INST_DOC_ID_FK);
        sb.append(" = ? ");

        if (!planned) {
            sb.append(" AND A.");
            sb.append(Calls.PLANNED);
            sb.append(" = ");
            sb.append(1);
        }
        if (!countCancelled) {
            sb.append(" AND A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" <> ");
            sb.append(14);
        }

        // Compares call ids only. The excluded ids are limited to the same cycle by two more
        // placeholders.
        if (excludeMissed) {
            sb.append(" EXCEPT SELECT CALL.");
            sb.append(Calls.ID);
            sb.append(" FROM ");
            sb.append(MissedCalls.class.getSimpleName());
            sb.append(" MISS ");
            sb.append(" JOIN ");
            sb.append(Calls.class.getSimpleName());
            sb.append(" CALL ");
            sb.append(" ON MISS.");
            sb.append(MissedCalls.CALL_ID_FK);
            sb.append(" = CALL.");
            sb.append(Calls.ID);
            sb.append(" AND MISS.");
            sb.append(MissedCalls.STATUS_APPROVED);
            sb.append(" = ");
            sb.append(2);
            sb.append(" JOIN ");
            sb.append(CycleDays.class.getSimpleName());
            sb.append(" B ");
            sb.append(" ON CALL.");
            sb.append(Calls.CYCLE_DAY_ID_FK);
            sb.append(" =  B.");
            sb.append(CycleDays.CYCLE_DAY_ID);
            sb.append(" WHERE B.");
            sb.append(CycleDays.CYCLE_SET_ID_FK);
            sb.append(" = ? AND B.");
            sb.append(CycleDays.CYCLE_NUMBER);
            sb.append(" = ? ");
        }
        sb.append(")");

        int count = 0;
        open();
        try {
            String[] parameters;
            // Three values for the main query, and two more for the EXCEPT part when excludeMissed
            // is true.
            if (excludeMissed) {
                parameters = new String[]{
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber()), String.valueOf(rxnId),
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber())};
            } else {
                parameters = new String[]{
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber()), String.valueOf(rxnId)};
            }
            Cursor cursor = database.rawQuery(sb.toString(), parameters);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts a doctor mapping's calls across all cycles, with no cycle filter.
     */
    public int getCallCount(long doctorId, boolean planned,
                            boolean countCancelled) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) FROM ");
        sb.append(table);
        sb.append(" A");
        sb.append(" WHERE A.");
        sb.append(Calls.INST_DOC_ID_FK);
        sb.append(" = ? ");
        if (!planned) {
            sb.append(" AND A.");
            sb.append(Calls.PLANNED);
            sb.append(" = ");
            sb.append(1);
        }
        if (!countCancelled) {
            sb.append(" AND A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" <> ");
            sb.append(14);
        }
        int count = 0;
        open();
        try {
            Cursor cursor = database.rawQuery(sb.toString(),
                    new String[]{String.valueOf(doctorId)});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Gets all undone calls up to today
     */
    public ArrayList<Call> getAllUnprocessedCallsAsOfToday(long cycleSetId, int cycleNumber) {
        // Values are written straight into the SQL, so no parameters are passed to rawQuery.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT A.*");
        sb.append(" FROM ");
        sb.append(Calls.class.getSimpleName());
        sb.append(" A ");
        sb.append(" JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" B ");
        // Places a call on its reschedule day when that is positive, else on its original cycle
        // day. Signed days are not considered here.
        sb.append(" ON CASE WHEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" IS NOT NULL AND A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" > 0 THEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" ELSE A.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" END = B.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE B.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ");
        sb.append(cycleSetId);
        sb.append(" AND B.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ");
        sb.append(cycleNumber);
        sb.append(" AND B.");
        sb.append(CycleDays.DATE);
        // The date is compared as text, for example '2023-04-09' <= '2023-04-10'. This only gives
        // date order if the stored dates use the same yyyy-MM-dd form.
        sb.append(" <= '");

        sb.append(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd"));

        sb.append("'");

        sb.append(" AND A.");
        sb.append(Calls.PLANNED);
        sb.append(" = ");
        sb.append(1);
        // Only status 0 or 15 counts as undone.
        sb.append(" AND (A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" = ");
        sb.append(0);
        sb.append(" OR A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" = ");
        sb.append(15);
        sb.append(")");
        open();
        try {
            Cursor cursor = database.rawQuery(sb.toString(), null);
            ArrayList<Call> calls = cursorToList(cursor);
            return calls;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null, not an empty list, when the query fails.
            return null;
        }
    }

    /**
     * Gets the planned, not yet processed calls of the given cycle day
     */
    public ArrayList<Call> getAllUnprocessedCalls(long cycleDayId) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT A.*");
        sb.append(" FROM ");
        sb.append(Calls.class.getSimpleName());
        sb.append(" A");
        sb.append(" JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" B");
        sb.append(" ON A.");
        sb.append(Calls.STATUS_ID_FK);
        // These three placeholders get 16, 1 and 14 in that order. A call with any of those
        // statuses is left out.
        sb.append(" <> ? AND");
        sb.append(" A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" <> ? AND");
        sb.append(" A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" <> ? AND");
        // Planned
        sb.append(" A.");
        // The PLANNED column is used as a truth value, so any non-zero value counts as planned.
        sb.append(Calls.PLANNED);
        sb.append(" AND CASE WHEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" IS NOT NULL AND A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" > 0 THEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" ELSE A.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" END = B.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE B.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" = ?");

        // Leaves out every call that has a missed-call row, whatever its approval status.
        sb.append(" AND A.");
        sb.append(Calls.ID);
        sb.append(" NOT IN ( SELECT ");
        sb.append(MissedCalls.CALL_ID_FK);
        sb.append(" FROM ");
        sb.append(MissedCalls.class.getSimpleName());
        sb.append(" )");

        open();
        try {
            // The order must match: the three statuses first, then the cycle day id.
            Cursor cursor = database.rawQuery(sb.toString(),
                    new String[]{String.valueOf(16),
                            String.valueOf(1),
                            String.valueOf(14),
                            String.valueOf(cycleDayId)});

            ArrayList<Call> calls = cursorToList(cursor);

            return calls;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached after a failed query, so callers get null rather than an empty list.
        return null;
    }

    /**
     * Counts unprocessed planned calls in the cycle up to the current cycle day's date. When
     * include is true, it also adds the planned calls of that period that have a missed-call row.
     */
    public int getUnprocessedCallCount(Cycle cycle, boolean include) {
        // The current cycle day must be set. Its date bounds both parts of the query and is read
        // before the try block.
        CycleDay currentCycleDay = DataLayer.cycleDay.getCurrentCycleDay();
        StringBuilder sb = new StringBuilder();

        // This part does not filter on status, so a missed call is counted whatever its status.
        if (include) {
            sb.append(" SELECT COUNT(*) FROM ");
            sb.append(table);
            sb.append(" A ");
            sb.append(" JOIN ");
            sb.append(InstitutionDoctorMaps.class.getSimpleName());
            sb.append(" IDM ON IDM.");
            sb.append(InstitutionDoctorMaps.ID);
            sb.append(" = A.");
            sb.append(Calls.INST_DOC_ID_FK);
            sb.append(" JOIN ");
            sb.append(MissedCalls.class.getSimpleName());
            sb.append(" B ");
            sb.append(" ON A.");
            sb.append(Calls.ID);
            sb.append(" = B.");
            sb.append(MissedCalls.CALL_ID_FK);
            sb.append(" JOIN ");
            sb.append(CycleDays.class.getSimpleName());
            sb.append(" C ");
            sb.append(" ON CASE WHEN A.");
            sb.append(Calls.RESCHEDULE_DATE);
            sb.append(" > 0 AND A.");
            sb.append(Calls.RESCHEDULE_DATE);
            sb.append(" IS NOT NULL THEN A.");
            sb.append(Calls.RESCHEDULE_DATE);
            sb.append(" ELSE A.");
            sb.append(Calls.CYCLE_DAY_ID_FK);
            sb.append(" END = C.");
            sb.append(CycleDays.CYCLE_DAY_ID);
            sb.append(" WHERE C.");
            sb.append(CycleDays.DATE);
            sb.append(" <= '");
            // The date is inlined between quotes and compared as text against the stored cycle day
            // dates.
            sb.append(currentCycleDay.getDate());
            sb.append("' AND C.");
            sb.append(CycleDays.CYCLE_SET_ID_FK);
            sb.append(" = ");
            sb.append(cycle.getSetId());
            sb.append(" AND C.");
            sb.append(CycleDays.CYCLE_NUMBER);
            sb.append(" = ");
            sb.append(cycle.getNumber());
            sb.append(" AND A.");
            sb.append(Calls.PLANNED);
            // UNION ALL keeps both counts even when they are equal
            sb.append(" UNION ALL");
        }

        sb.append(" SELECT COUNT(*) FROM ");
        sb.append(table);
        sb.append(" A ");
        sb.append(" JOIN ");
        sb.append(InstitutionDoctorMaps.class.getSimpleName());
        sb.append(" IDM ON IDM.");
        sb.append(InstitutionDoctorMaps.ID);
        sb.append(" = A.");
        sb.append(Calls.INST_DOC_ID_FK);
        sb.append(" JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" C ");
        sb.append(" ON CASE WHEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" > 0 AND A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" IS NOT NULL THEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" ELSE A.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" END = C.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE C.");
        sb.append(CycleDays.DATE);
        sb.append(" <= '");
        sb.append(currentCycleDay.getDate());
        sb.append("' AND C.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ");
        sb.append(cycle.getSetId());
        sb.append(" AND C.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ");
        sb.append(cycle.getNumber());

        // The main part counts calls with no missed-call row and status 0 or 15. Rows in missed
        // calls are counted only by the optional part above.
        sb.append(" AND A.");
        sb.append(Calls.ID);
        sb.append(" NOT IN ( SELECT ");
        sb.append(MissedCalls.CALL_ID_FK);
        sb.append(" FROM ");
        sb.append(MissedCalls.class.getSimpleName());
        sb.append(" ) AND (A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" = ");
        sb.append(0);
        sb.append(" OR A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" = ");
        sb.append(15);
        sb.append(" ) ");
        sb.append(" AND A.");
        sb.append(Calls.PLANNED);

        // With include true, the query returns two rows. They are summed below, so a call can only
        // add to the total through one of the two parts.
        int count = 0;
        Log.d("CallLayer", "Query: " + sb.toString());
        open();
        try {
            Cursor cursor = database.rawQuery(sb.toString(), null);
            // Sums every returned row. It is one row without include and two with it.
            if (cursor.moveToFirst()) {
                do {
                    int temp = cursor.getInt(0);
                    count += temp;
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public int getUnprocessedCallCountRegardlessStatus(boolean include,
                                                       boolean include2) {

        // The cycle comes from the stored CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER preferences,
        // not from the caller.
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong(
                "CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt(
                "CURRENT_CYCLE_NUMBER"));

        return getUnprocessedCallCountRegardlessOfStatus(cycle, include,
                include2);
    }

}
