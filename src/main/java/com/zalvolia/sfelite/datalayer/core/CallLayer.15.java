package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.MissedCalls;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;
import java.util.Date;
import java.util.LinkedHashMap;

import net.sqlcipher.Cursor;

/**
 * Every method calls open() before using database. Query failures are printed and turned into a
 * default return value instead of being thrown.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {

    /**
     * Deletes the calls of doctors whose status is 7.
     */
    public void deleteCallDetailsOfDoctorsTaggedAsInactive() {
        StringBuilder whereClause = new StringBuilder();
        // The subquery walks from each call through its institution-doctor map to the doctor. Only
        // calls whose doctor has the bound status are deleted.
        whereClause.append(Calls.ID).append(" IN ( ")
                .append("SELECT C.").append(Calls.ID)
                .append(" FROM ").append(CallLayer.this.table).append(" C ")
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" I ")
                .append(" ON C.").append(Calls.INST_DOC_ID_FK)
                .append(" = I.").append(InstitutionDoctorMaps.ID)
                .append(" JOIN ").append(Doctors.class.getSimpleName()).append(" D ")
                .append(" ON I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" = D.").append(Doctors.DOC_ID)
                .append(" WHERE D.").append(Doctors.DOCTOR_STATUS_ID_FK)
                .append(" = ?").append(")");

        open();

        try {
            // The number of deleted rows is discarded, and a failure is only printed.
            database.delete(CallLayer.this.table, whereClause.toString(),
                    new String[]{String.valueOf(7)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the other calls of the doctor that fall on the day before, the day of or the day after the input date
     * in the given cycle.
     *
     * @param instDocIdFk  input institution doctor map ID
     * @param date         input current date
     * @param callId       call ID to exclude
     * @param cycleSetIdFk cycle set ID
     * @param cycleNumber  cycle number
     * @return int count
     */
    public int isAnAdjacentCallPresent(long instDocIdFk, String date, long callId, long cycleSetIdFk, int cycleNumber) {

        Date dateFormat = DateUtils.convertToDate(date, "yyyy-MM-dd");

        // The window is the day before through the day after, inclusive. For day D it covers D-1,
        // D and D+1.
        Date nextDate = DateUtils.addDays(dateFormat, 1);
        Date previousDate = DateUtils.subtractDays(dateFormat, 1);

        StringBuilder sqlStatement = new StringBuilder();
        // A call's effective cycle day is its signed day when that is above 0, else its reschedule
        // value when set and above 0, else its planned cycle day. The reschedule column is
        // compared to a cycle day ID here, not to a date. Calls whose effective day has no
        // CycleDays row drop out of the join.
        sqlStatement.append("SELECT COUNT(*) FROM ")
                .append(CallLayer.this.table)
                .append(" A ")
                .append(" JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" B ")
                .append(" ON B.").append(CycleDays.CYCLE_DAY_ID.name())
                .append(" = CASE WHEN A.")
                .append(Calls.SIGNED_DAY_ID.name())
                .append(" > 0 ")
                .append(" THEN A.")
                .append(Calls.SIGNED_DAY_ID.name())
                .append(" WHEN A.")
                .append(Calls.RESCHEDULE_DATE.name())
                .append(" IS NOT NULL ")
                .append(" AND A.")
                .append(Calls.RESCHEDULE_DATE.name())
                .append(" > 0 ")
                .append(" THEN A.")
                .append(Calls.RESCHEDULE_DATE.name())
                .append(" ELSE A.")
                .append(Calls.CYCLE_DAY_ID_FK.name())
                .append(" END ")
                .append(" WHERE A.")
                .append(Calls.INST_DOC_ID_FK.name())
                .append(" = ?")
                .append(" AND B.")
                .append(CycleDays.DATE.name())
                .append(" BETWEEN ? AND ?")
                .append(" AND A.").append(Calls.ID)
                .append(" != ?")
                .append(" AND B.").append(CycleDays.CYCLE_SET_ID_FK.name())
                .append(" = ?")
                .append(" AND B.").append(CycleDays.CYCLE_NUMBER.name())
                .append(" = ?");

        int count = 0;

        open();

        try {
            // Arguments are positional and must follow the placeholder order: map ID, lower date,
            // upper date, excluded call, cycle set, cycle number.
            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{String.valueOf(instDocIdFk), DateUtils.convertToString(previousDate, "yyyy-MM-dd"),
                    DateUtils.convertToString(nextDate, "yyyy-MM-dd"), String.valueOf(callId),
                    String.valueOf(cycleSetIdFk), String.valueOf(cycleNumber)});

            // COUNT always yields one row, so the check only guards against an empty cursor.
            if (cursor.moveToFirst())
                count = cursor.getInt(0);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Zero is returned both when nothing matches and when the query fails, so callers cannot
        // tell the two apart.
        return count;
    }

    /**
     * Counts the other calls of the doctor with status 1 or 16 that fall within the given range of days around
     * the input date in the given cycle.
     *
     * @param instDocIdFk       input institution doctor map ID
     * @param date              input current date
     * @param callId            call ID to exclude
     * @param cycleSetIdFk      cycle set ID
     * @param currentCycleNo    cycle no
     * @param adjacentCallRange adjacent call range
     * @return int count
     */
    public int isAnAdjacentCallPresent(long instDocIdFk, String date, long callId, long cycleSetIdFk, int currentCycleNo, int adjacentCallRange) {

        Date dateFormat = DateUtils.convertToDate(date, "yyyy-MM-dd");

        // The window spans adjacentCallRange days on each side, inclusive. A range of 2 covers
        // five days, and 0 covers only the given day.
        Date nextDate = DateUtils.addDays(dateFormat, adjacentCallRange);
        Date previousDate = DateUtils.subtractDays(dateFormat, adjacentCallRange);

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append(" SELECT COUNT (*) FROM ").append(CallLayer.this.table)
                .append(" A JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON CASE WHEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" > 0 AND A.").append(Calls.SIGNED_DAY_ID)
                .append(" IS NOT NULL THEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" WHEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" > 0 AND A.").append(Calls.RESCHEDULE_DATE)
                .append(" IS NOT NULL ")
                .append(" THEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK)
                .append(" END = B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" WHERE A.").append(Calls.INST_DOC_ID_FK).append(" = ?")
                .append(" AND B.").append(CycleDays.DATE).append(" BETWEEN ? AND ?")
                .append(" AND A.").append(Calls.ID).append(" <> ? AND ( A.").append(Calls.STATUS_ID_FK)
                .append(" = ? OR A.").append(Calls.STATUS_ID_FK).append(" = ? ) AND B.").append(CycleDays.CYCLE_SET_ID_FK.name())
                .append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER.name())
                .append(" = ? ");

        int count = 0;

        open();

        try {
            // Only calls with status 1 or 16 are counted here. The first overload counts calls of
            // any status.
            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{String.valueOf(instDocIdFk), DateUtils.convertToString(previousDate, "yyyy-MM-dd"),
                    DateUtils.convertToString(nextDate, "yyyy-MM-dd"), String.valueOf(callId), String.valueOf(1),
                    String.valueOf(16), String.valueOf(cycleSetIdFk), String.valueOf(currentCycleNo)});

            if (cursor.moveToFirst())
                count = cursor.getInt(0);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Gets the call status from call table by taking callId as the input parameter.
     *
     * @param callId input call id
     * @return int status id
     */
    public int checkCallStatus(long callId) {

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append(" SELECT ").append(Calls.STATUS_ID_FK)
                .append(" FROM ").append(CallLayer.this.table)
                .append(" WHERE ").append(Calls.ID).append(" = ?");


        int statusID = 0;

        open();

        try {
            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{String.valueOf(callId)});

            if (cursor.moveToFirst())
                statusID = cursor.getInt(cursor.getColumnIndex(Calls.STATUS_ID_FK.name()));

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is 0 when the call does not exist or the query fails.
        return statusID;
    }

    /**
     * Counts the calls of the given instDocIdFk on the cycle days between the input dates in the cycle of the
     * given cycle day, excluding the given call ID.
     *
     * @param instDocIdFk inputed institution doctor map ID
     * @param callId      call ID to exclude
     * @param startDate   start cycle day date
     * @param endDate     end cycle day date
     * @param cycleDay    cycle day giving the cycle set and number
     * @return int count
     */
    public int callCountForGivenDatesForDoctor(long instDocIdFk, long callId, String startDate,
                                               String endDate, CycleDay cycleDay) {

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append(" SELECT COUNT(*) FROM ").append(CallLayer.this.table)
                .append(" A ").append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON CASE WHEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" > 0 AND A.").append(Calls.SIGNED_DAY_ID)
                .append(" IS NOT NULL THEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" WHEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" > 0 AND A.").append(Calls.RESCHEDULE_DATE)
                .append(" IS NOT NULL THEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" END ")
                .append(" = B.").append(CycleDays.CYCLE_DAY_ID).append(" WHERE B.").append(CycleDays.DATE)
                .append(" >= ?").append(" AND B.").append(CycleDays.DATE).append(" <= ?").append(" AND A.")
                .append(Calls.INST_DOC_ID_FK).append(" = ? ").append(" AND A.").append(Calls.ID).append(" <> ? AND B.")
                .append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? ");

        int callCount = 0;

        open();

        try {

            // The dates come first in this argument list, unlike the adjacency queries. Both
            // bounds are inclusive and must be yyyy-MM-dd text. A null cycleDay throws inside the
            // try, so the method returns 0.
            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{startDate, endDate,
                    String.valueOf(instDocIdFk), String.valueOf(callId),
                    String.valueOf(cycleDay.getCycleSetId()),
                    String.valueOf(cycleDay.getCycleNumber())});

            if (cursor.moveToFirst())
                callCount = cursor.getInt(0);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return callCount;
    }

    /**
     * Counts the calls with status 16 or 1 of the given instDocIdFk on the cycle days between the input dates in
     * the cycle of the given cycle day, excluding the given call ID.
     *
     * @param instDocIdFk inputed institution doctor map ID
     * @param callId      call ID to exclude
     * @param startDate   start cycle day date
     * @param endDate     end cycle day date
     * @param cycleDay    cycle day giving the cycle set and number
     * @return int count
     */
    public int unsignedCallCountForGivenDatesForDoctor(long instDocIdFk, long callId, String startDate,
                                                       String endDate, CycleDay cycleDay) {

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append(" SELECT COUNT(*) FROM ").append(CallLayer.this.table)
                .append(" A ").append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON CASE WHEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" > 0 AND A.").append(Calls.SIGNED_DAY_ID)
                .append(" IS NOT NULL THEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" WHEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" > 0 AND A.").append(Calls.RESCHEDULE_DATE)
                .append(" IS NOT NULL THEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" END ")
                .append(" = B.").append(CycleDays.CYCLE_DAY_ID).append(" WHERE B.").append(CycleDays.DATE)
                .append(" >= ?").append(" AND B.").append(CycleDays.DATE).append(" <= ?").append(" AND A.")
                .append(Calls.INST_DOC_ID_FK).append(" = ? ").append(" AND A.").append(Calls.ID).append(" <> ? AND B.")
                .append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? ")
                .append(" AND A.").append(Calls.STATUS_ID_FK).append(" IN (?, ?) ");

        int callCount = 0;

        open();

        try {

            // The last two arguments fill the IN list with statuses 16 and 1. The remaining order
            // matches the plain date-range count.
            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{startDate, endDate,
                    String.valueOf(instDocIdFk), String.valueOf(callId),
                    String.valueOf(cycleDay.getCycleSetId()),
                    String.valueOf(cycleDay.getCycleNumber()), String.valueOf(16), String.valueOf(1)});

            if (cursor.moveToFirst())
                callCount = cursor.getInt(0);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return callCount;
    }

    /**
     * Gets the start time of the call ID.
     *
     * @param callId call ID
     * @return String start time of call
     */
    public String getStartTimeOfCallId(long callId) {

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append(" SELECT ").append(Calls.START_DATETIME).append(" FROM ")
                .append(table).append(" WHERE ").append(Calls.ID).append(" = ? ");

        String startTime = null;
        open();

        try {

            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{String.valueOf(callId)});

            if (cursor.moveToFirst())
                startTime = cursor.getString(0);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is null when no row matches, when the stored value is null, or when the query
        // fails.
        return startTime;
    }

    /**
     * Updates the start time for the call ID in call table.
     *
     * @param callId    call ID
     * @param startTime start time
     * @return int count
     */
    public int updateStartTimeOfCallId(long callId, String startTime) {

        ContentValues newValue = new ContentValues();

        open();

        int count = 0;

        try {

            newValue.put(Calls.START_DATETIME.name(), startTime);

            // The result is the number of rows changed. It is 0 when no call has this ID or the
            // update fails.
            count = database.update(table, newValue, Calls.ID + " = ? ", new String[]{String.valueOf(callId)});

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }


    /**
     * Gets the call map for each day for current cycle
     *
     * @return map of cycle day date to call count
     */
    public LinkedHashMap<String, Integer> getCallCountPerCycleDayForCurrentCycle(boolean planned) {
        Cycle cycle = new Cycle();
        // The current cycle is taken from the CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER
        // preferences on every call.
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return getCallCountPerCycleDay(cycle, planned);
    }

    /**
     * Gets the call map per cycle day, leaving out calls with an approved (2) missed call entry
     *
     * @param cycle          cycle
     * @param includePlanned if false then only planned calls are counted, else all calls
     * @return map of cycle day date to call count
     */
    public LinkedHashMap<String, Integer> getCallCountPerCycleDay(Cycle cycle, boolean includePlanned) {

        StringBuilder sqlStatement = new StringBuilder();

        // Unlike the adjacency and date-range counts, this joins only on the planned cycle day.
        // Signed and rescheduled calls are still counted on their original day.
        sqlStatement.append("SELECT ")
                .append("COUNT(1)")
                .append(",")
                .append(CycleDays.DATE)
                .append(" FROM ")
                .append("(" +
                        "SELECT ")
                .append("A.")
                .append(Calls.ID)
                .append(" , ")
                .append("B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" , ")
                .append("B.")
                .append(CycleDays.DATE)
                .append(" , ")
                .append("B.")
                .append(CycleDays.DAY_NUMBER)
                .append(" FROM ")
                .append(CallLayer.this.table)
                .append(" A JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" B ")
                .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" =  B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = IDM.").append(InstitutionDoctorMaps.ID)
                .append(" LEFT JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? ")
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY);
        // The flag reads inversely to its name. Passing false restricts the count to rows with
        // PLANNED = 1, while true counts every call.
        if(!includePlanned){
            sqlStatement.append(" AND A.").append(Calls.PLANNED).append(" = ").append(1);
        }
        // EXCEPT keeps only rows not found in the second query, matched on all four columns. Both
        // halves must select the same columns in the same order. It also returns distinct rows, so
        // a call repeated by the joins is counted once per day.
        sqlStatement.append(" EXCEPT " +
                "SELECT ").append("A.").append(Calls.ID).append(" , ")
                .append("B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" , ").append("B.").append(CycleDays.DATE)
                .append(" , ").append("B.").append(CycleDays.DAY_NUMBER)
                .append(" FROM ").append(Calls.class.getSimpleName()).append(" A JOIN ")
                .append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" =  B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = IDM.").append(InstitutionDoctorMaps.ID)
                .append(" LEFT JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" JOIN ").append(MissedCalls.class.getSimpleName()).append(" M ")
                .append(" ON A.").append(Calls.ID).append(" = M.").append(MissedCalls.CALL_ID_FK)
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? ")
                .append(" AND M.").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2)
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY)
                .append(" ORDER BY ").append(CycleDays.DAY_NUMBER)
                .append(") GROUP BY ")
                .append(CycleDays.CYCLE_DAY_ID);

        open();

        LinkedHashMap<String, Integer> out = null;

        try {
            // The set and number are bound twice because each half of the EXCEPT has its own pair
            // of placeholders, in that order.
            String[] vararg = {String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()),
                               String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())};

            Cursor cursor = database.rawQuery(sqlStatement.toString(), vararg);

            if (cursor.moveToFirst()) {
                out = new LinkedHashMap<>();
                do {

                    // Keys are cycle day dates while grouping is by cycle day ID. If two cycle
                    // days share a date, the later row overwrites the earlier count.
                    out.put(cursor.getString(1), cursor.getInt(0));

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is null, not an empty map, when no rows match or the query fails.
        return out;

    }

    /**
     * Gets the count of calls with status 16 or 1 per cycle day for the current cycle.
     *
     * @return map of cycle day and respective counts
     */

    public LinkedHashMap<String,Integer> getCoveredCallCountPerCycleDayForCurrentCycle(boolean planned) {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return getCoveredCallCountPerCycleDay(cycle, planned);
    }

    /**
     * Counts calls with status 16 or 1 per cycle day of the given cycle, keyed by cycle day date.
     * Calls are placed on their planned cycle day and must have a valid doctor class. When
     * includePlanned is false, only rows with PLANNED = 1 are counted. The result is null when
     * nothing matches or the query fails.
     */
    public LinkedHashMap<String, Integer> getCoveredCallCountPerCycleDay(Cycle cycle, boolean includePlanned) {
        StringBuilder sqlStatement = new StringBuilder();

        sqlStatement.append("SELECT ")
                .append("COUNT(1)")
                .append(",")
                .append(CycleDays.DATE)
                .append(" FROM ")
                .append("(" +
                        "SELECT ")
                .append("A.")
                .append(Calls.ID)
                .append(" , ")
                .append("B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" , ")
                .append("B.")
                .append(CycleDays.DATE)
                .append(" , ")
                .append("B.")
                .append(CycleDays.DAY_NUMBER)
                .append(" FROM ")
                .append(CallLayer.this.table)
                .append(" A JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" B ")
                .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" =  B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = IDM.").append(InstitutionDoctorMaps.ID)
                .append(" LEFT JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? ")
                .append(" AND (A.").append(Calls.STATUS_ID_FK).append(" = ? ")
                .append(" OR A.").append(Calls.STATUS_ID_FK).append(" = ? )")
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY);
        if(!includePlanned){
            sqlStatement.append(" AND ").append(Calls.PLANNED).append(" = ").append(1);
        }
        // The ORDER BY sits inside the subquery and the outer GROUP BY has none. The map keeps
        // whatever row order the cursor returns.
        sqlStatement.append(" ORDER BY ").append(CycleDays.DAY_NUMBER)
                .append(") GROUP BY ")
                .append(CycleDays.CYCLE_DAY_ID);
        open();

        LinkedHashMap<String, Integer> out = null;

        try {
            // The status values are bound after the set and number, matching the placeholder order
            // in the WHERE clause.
            String[] vararg = {String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()),
                String.valueOf(16), String.valueOf(1)};

            Cursor cursor = database.rawQuery(sqlStatement.toString(), vararg);

            if (cursor.moveToFirst()) {
                out = new LinkedHashMap<>();
                do {

                    out.put(cursor.getString(1), cursor.getInt(0));

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

}
