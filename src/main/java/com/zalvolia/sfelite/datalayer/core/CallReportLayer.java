/*
 * Reads and writes rows of the CallReports table in a SQLCipher database and turns them into
 * per-cycle call statistics. Rows arrive as caret-delimited strings of nine fields, either one at
 * a time or as a batch inside one transaction with progress reported through a Handler, and both
 * paths read the fields in the same order. Methods call open() before using the inherited database
 * field, build their SQL with a StringBuilder, bind scalar values as string arguments and inline
 * id lists. Cursor rows are mapped into CallReport, CallReportCycle, DoctorCallRate,
 * DoctorCallReach or CallConcentration objects. Database errors are caught and printed, so callers
 * see -1 or null, and list queries return null rather than an empty list when nothing matches.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CallReports;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.CallReport;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.DoctorClass;
import com.zalvolia.sfelite.object.utility.CallConcentration;
import com.zalvolia.sfelite.object.utility.CallReportCycle;
import com.zalvolia.sfelite.object.utility.DoctorCallRate;
import com.zalvolia.sfelite.object.utility.DoctorCallReach;
import com.zalvolia.sfelite.utilities.ArrayUtility;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;

import net.sqlcipher.Cursor;

/**
 * Implements DatabaseCursor through cursorToList and cursorToObject at the bottom of the class;
 * those two mappers serve only the SELECT * queries, while the aggregate queries map their own
 * positional or aliased columns inline.
 */
public class CallReportLayer extends CoreLayer implements DatabaseCursor{

    /**
     * Sets the inherited context, table and databaseName fields. The table name is the simple
     * class name of the CallReports column enum, so every query string built below names the table
     * through this field; databaseName comes from the preference stored under
     * DATABASE_STORAGE_OPTION.
     */
    public CallReportLayer(Context context) {
        this.context = context;
        this.table = CallReports.class.getSimpleName();
        this.databaseName = PreferencesManager.getInstance(context).
        		getString("DATABASE_STORAGE_OPTION");
    }

    /**
     * @param newRow is the string representation of one row
     *               of the CallReports table.
     *
     * split on the ^ character which is the field delimeter
     */
    @Override
    public long add(Object newRow) {
        // The caret is escaped because split takes a regex. With no limit argument, trailing empty
        // fields are removed, so a row ending in empty values yields fewer than nine entries; a
        // row with fewer than nine fields, or a non-numeric value in a numeric position, throws
        // here because nothing in this method catches it.
        String[] fields = String.valueOf(newRow).split("\\^");

        CallReport callReport = new CallReport();
        // Field order is fixed: institution-doctor map id, cycle set id, cycle number, call count,
        // plan count, doctor max visit, class code, actual concentration, planned concentration.
        // The batch add below reads the same positions, so both paths must change together.
        callReport.setInstitutionDoctorId(Long.valueOf(fields[0]));
        callReport.setCycleSetId(Long.valueOf(fields[1]));
        callReport.setCycleNumber(Integer.valueOf(fields[2]));
        callReport.setCallCount(Integer.valueOf(fields[3]));
        callReport.setPlanCount(Integer.valueOf(fields[4]));
        callReport.setDoctorMaxVisit(Integer.valueOf(fields[5]));
        callReport.setDoctorClassCode(fields[6]);
        callReport.setCallConcentrationActual(Integer.valueOf(fields[7]));
        callReport.setCallConcentrationPlanned(Integer.valueOf(fields[8]));

        // Delegates to the CallReport overload, which opens the database and performs the insert;
        // its row id or -1 is passed straight back.
        return add(callReport);
    }

    /**
     * @param value is the Call report Object to be added
     */
    public long add(CallReport value) {

        // Stays -1 if the insert throws, so callers can tell failure from a real row id;
        // database.insert also returns -1 on its own when the row cannot be written.
        long insertId = -1;

        open();

        try {

            // Nine columns are filled and the ID column is not put, so the value insert returns is
            // the row id the database chose for this record.
            ContentValues initialValues = new ContentValues();
            initialValues.put(CallReports.INST_DOC_ID_FK.toString(), value.getInstitutionDoctorId());
            initialValues.put(CallReports.CYCLE_SET_ID_FK.toString(), value.getCycleSetId());
            initialValues.put(CallReports.CYCLE_NUMBER.toString(), value.getCycleNumber());
            initialValues.put(CallReports.CALL_COUNT.toString(), value.getCallCount());
            initialValues.put(CallReports.PLAN_COUNT.toString(), value.getPlanCount());
            initialValues.put(CallReports.DOCTOR_MAX_VISIT.toString(), value.getDoctorMaxVisit());
            initialValues.put(CallReports.DOCTOR_CLASS_CODE.toString(), value.getDoctorClassCode());
            initialValues.put(CallReports.CALL_CONCENTRATION_ACTUAL.toString(), value.getCallConcentrationActual());
            initialValues.put(CallReports.CALL_CONCENTRATION_PLANNED.toString(), value.getCallConcentrationPlanned());
            // Insert the new record..then return the id that was inserted
            insertId = database.insert(table, null, initialValues);

            initialValues.clear();

        } catch (Exception e) {
            // Any exception from the insert, including the one thrown when database is still null
            // after open(), is printed and swallowed, leaving insertId at -1.
            e.printStackTrace();
        }

        return insertId;
    }

    /**
     * @param newRows is the array of string representation of the records
     *
     * All rows are inserted in a single transaction
     */
    public long add(String[] newRows, Handler progressBaHandler) {

        // Holds only the id of the last row inserted; earlier ids are overwritten on each pass,
        // and it stays -1 when newRows is empty or the database could not be opened.
        long insertId = -1;

        open();

        // When database is still null after open(), nothing is inserted and -1 is returned without
        // an exception.
        if (database != null) {
            // One transaction wraps the whole batch, so the rows are committed together when
            // endTransaction runs instead of one commit per insert.
            database.beginTransaction();

            try {

                int count = 0;
                // Rows are processed in array order; progress is reported after each insert, so
                // the Handler receives count values 0, 1, 2 and so on up to newRows.length - 1
                // when every row gets that far.
                for (String each : newRows) {

                    // Each row has its own try, so a malformed row is printed and skipped while
                    // the loop continues. The split uses limit -1, keeping trailing empty fields
                    // so positions never shift. Example: "5^2^3^1^2^4^A^1^" gives nine fields with
                    // an empty last one, and Integer.valueOf("") then throws, dropping just that
                    // row.
                    try {

                        // Split the new row to get the fields
                        String[] fields = each.split("\\^", -1);

                        // Create the object to insert the new record
                        ContentValues initialValues = new ContentValues();
                        // Values are parsed as they are put, so a non-numeric field throws before
                        // the insert for that row and the failed row does not advance count.
                        initialValues.put(CallReports.INST_DOC_ID_FK.toString(), Long.valueOf(fields[0]));
                        initialValues.put(CallReports.CYCLE_SET_ID_FK.toString(), Long.valueOf(fields[1]));
                        initialValues.put(CallReports.CYCLE_NUMBER.toString(), Integer.valueOf(fields[2]));
                        initialValues.put(CallReports.CALL_COUNT.toString(), Integer.valueOf(fields[3]));
                        initialValues.put(CallReports.PLAN_COUNT.toString(), Integer.valueOf(fields[4]));
                        initialValues.put(CallReports.DOCTOR_MAX_VISIT.toString(), Integer.valueOf(fields[5]));
                        initialValues.put(CallReports.DOCTOR_CLASS_CODE.toString(), fields[6]);
                        initialValues.put(CallReports.CALL_CONCENTRATION_ACTUAL.toString(), Integer.valueOf(fields[7]));
                        initialValues.put(CallReports.CALL_CONCENTRATION_PLANNED.toString(), Integer.valueOf(fields[8]));

                        // Insert the new record..then return the id that was inserted
                        insertId = database.insert(table, null, initialValues);

                        // The message and progress update run once insert returns, whether it
                        // wrote the row or returned -1; an exception earlier in the row skips
                        // them, so after a skipped row count trails the loop position.
                        String msg = SyncUtil.buildSyncMessage(context, table, Events.ADD);
                        SyncUtil.updateProgress(progressBaHandler, 1, msg,
                                newRows.length, count++);

                        initialValues.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reached after the loop however many rows failed, because per-row exceptions are
                // caught inside; the transaction is marked successful and the rows that did insert
                // are committed.
                database.setTransactionSuccessful();
            } finally {
                // endTransaction in finally always closes the transaction; if an exception escaped
                // before setTransactionSuccessful, the batch is rolled back instead of committed.
                database.endTransaction();
            }
        }

        return insertId;
    }

    @Override
    public void delete(Object value) {
        // We only want to delete by record id
        StringBuilder sb = new StringBuilder();
        // Matches only the ID column, with the value bound as an argument rather than inlined; the
        // object is turned into text with String.valueOf, and a value matching no row deletes
        // nothing.
        sb.append(CallReports.ID.toString()).append("=?");

        open();

        try {
            database.delete(table, sb.toString(), new String[]{String.valueOf(value)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        open();

        try {
            // A null where clause makes delete remove every row of the table; the returned count
            // is ignored and failures are only printed.
            database.delete(table, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void edit(Object value) {
    }

    @Override
    public Object get(Object value) {
        // SELECT * FROM xxxxxxxx WHERE ID = ?
        StringBuilder sb = new StringBuilder();
        // Selects every column so cursorToObject can read each one by name, including ID.
        sb.append("SELECT * FROM ")
                .append(table)
                .append(" WHERE ")
                .append(CallReports.ID.toString())
                .append(" = ?");

        open();

        CallReport result = null;

        try {
            // cursorToObject closes the cursor and returns null when no row has that ID, so a
            // missing record and a failed query both come back as null.
            result = (CallReport) cursorToObject(database.rawQuery(sb.toString(), new String[]{String.valueOf(value)}));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public ArrayList<CallReportCycle> getCycles() {
        // SELECT DISTINCT COL_A, COL_B FROM XXXXXX ORDER BY COL_A, COL_B
        StringBuilder sb = new StringBuilder();
        // DISTINCT over the two columns lists each cycle once however many report rows it holds,
        // sorted by set id then cycle number. Example: rows for (set 1, cycle 2), (set 1, cycle
        // 1), (set 1, cycle 2) give [(1,1), (1,2)].
        sb.append("SELECT DISTINCT ")
                .append(CallReports.CYCLE_SET_ID_FK.toString())
                .append(",")
                .append(CallReports.CYCLE_NUMBER.toString())
                .append(" FROM ")
                .append(table)
                .append(" ORDER BY ")
                .append(CallReports.CYCLE_SET_ID_FK.toString())
                .append(",")
                .append(CallReports.CYCLE_NUMBER.toString());

        open();

        ArrayList<CallReportCycle> result = null;

        try {
            Cursor cursor = database.rawQuery(sb.toString(), null);
            // The list is created only when a first row exists, so an empty table returns null
            // rather than an empty list; callers must check for null.
            if (cursor.moveToFirst()) {
                result = new ArrayList<CallReportCycle>();
                do {
                    CallReportCycle cycle = new CallReportCycle();
                    cycle.setSetId(cursor.getLong(0));
                    cycle.setNumber(cursor.getInt(1));

                    result.add(cycle);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public ArrayList<CallReportCycle> getCycles(int currentCycleNumber) {
        // SELECT DISTINCT COL_A, COL_B FROM XXXXXX ORDER BY COL_A, COL_B LIMIT N - 1
        StringBuilder sb = new StringBuilder();
        // Same query as getCycles(), with LIMIT given as an expression SQLite evaluates:
        // currentCycleNumber 5 yields LIMIT 5 - 1, the first four cycles in ascending order. A
        // value of 1 gives LIMIT 0, no rows and a null result; 0 or less gives a negative limit,
        // which SQLite treats as no limit.
        sb.append("SELECT DISTINCT ")
                .append(CallReports.CYCLE_SET_ID_FK.toString())
                .append(",")
                .append(CallReports.CYCLE_NUMBER.toString())
                .append(" FROM ")
                .append(table)
                .append(" ORDER BY ")
                .append(CallReports.CYCLE_SET_ID_FK.toString())
                .append(",")
                .append(CallReports.CYCLE_NUMBER.toString())
                .append(" LIMIT ")
                .append(String.valueOf(currentCycleNumber))
                .append(" - 1");

        open();

        ArrayList<CallReportCycle> result = null;

        try {
            Cursor cursor = database.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<CallReportCycle>();
                do {
                    CallReportCycle cycle = new CallReportCycle();
                    cycle.setSetId(cursor.getLong(0));
                    cycle.setNumber(cursor.getInt(1));

                    result.add(cycle);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public ArrayList<CallReportCycle> getCyclesForDashboard() {
        // SELECT DISTINCT COL_A, COL_B FROM XXXXXX ORDER BY COL_A DESC, COL_B DESC LIMIT ?
        StringBuilder sb = new StringBuilder();
        // Sorting both columns descending puts the newest cycles first, so the LIMIT keeps the
        // most recent ones rather than the oldest.
        sb.append("SELECT DISTINCT ")
                .append(CallReports.CYCLE_SET_ID_FK.toString())
                .append(",")
                .append(CallReports.CYCLE_NUMBER.toString())
                .append(" FROM ")
                .append(table)
                .append(" ORDER BY ")
                .append(CallReports.CYCLE_SET_ID_FK.toString())
                .append(" DESC,")
                .append(CallReports.CYCLE_NUMBER.toString())
                .append(" DESC ")
                .append(" LIMIT ? ");

        open();

        ArrayList<CallReportCycle> result = null;

        try {
            // The row limit comes from the setting fetched with id 51L and is bound as text to the
            // single placeholder.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{
            		DataLayer.setting.getValue(51L)
            		});
            if (cursor.moveToFirst()) {
                result = new ArrayList<CallReportCycle>();
                do {
                    CallReportCycle cycle = new CallReportCycle();
                    cycle.setSetId(cursor.getLong(0));
                    cycle.setNumber(cursor.getInt(1));

                    result.add(cycle);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Note we used desc for the ordering sorting ascending cycle after list creation
        if (result != null) {
            // Reversing restores ascending order after the descending limit. Example: cycles (1,1)
            // to (1,4) with a limit of 3 come back as (1,4), (1,3), (1,2) and are reversed to
            // (1,2), (1,3), (1,4).
            Collections.reverse(result);
        }

        return result;
    }

    /**
     * We are going to get cycles based on specialization and or class ids.
     * Remember that when building the years available to the call swipe filter,
     * the filter is nt a cumulative filter
     *
     * @param specializationIds is the array of ids of specializations we want to filter
     * @param classIds          is the array of the class ids we want to filter
     */
    @Deprecated
    public ArrayList<CallReportCycle> getCycles(ArrayList<Long> specializationIds,
            ArrayList<Long> classIds) {
        StringBuilder sb = new StringBuilder();
        // Unlike the other getCycles overloads, this one aggregates: it sums calls and plans per
        // cycle across doctors reached through the InstitutionDoctorMaps and Doctors joins. The
        // inner joins drop report rows whose map or doctor record is absent, and COALESCE turns a
        // NULL sum into 0.
        sb.append("SELECT ")
                .append(CallReports.CYCLE_SET_ID_FK.toString())
                .append(",")
                .append(CallReports.CYCLE_NUMBER.toString())
                .append(",")
                .append("COALESCE(SUM(")
                .append(CallReports.CALL_COUNT.toString())
                .append(")")
                .append(",0) ,")
                .append("COALESCE(SUM(")
                .append(CallReports.PLAN_COUNT.toString())
                .append(")")
                .append(",0) ")
                .append(" FROM ")
                .append(table)
                .append(" A ")
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" B ")
                .append(" ON A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(" = B.")
                .append(InstitutionDoctorMaps.ID)
                .append(" JOIN ")
                .append(Doctors.class.getSimpleName())
                .append(" C ")
                .append(" ON B.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" = C.")
                .append(Doctors.DOC_ID);

        // WHERE is written only when at least one list is non-null and non-empty; a null list and
        // an empty list both mean no filter on that dimension.
        if ((specializationIds != null && specializationIds.size() != 0)
                || (classIds != null && classIds.size() != 0)) {
            sb.append(" WHERE ");
        }

        if (specializationIds != null && specializationIds.size() != 0) {
            sb.append(" C.")
                    .append(Doctors.SPECIALIZATION_ID_FK)
                    .append(" IN (")
                    .append(ArrayUtility.listToCsv(specializationIds, null))
                    .append(")");
        }

        if (classIds != null && classIds.size() != 0) {

            // AND is needed only when the specialization clause was written first, so the class
            // clause opens the WHERE on its own when specializations are absent. Example:
            // specializations [2] and classes [5, 6] give a WHERE with both IN clauses joined by
            // AND.
            if (specializationIds != null && specializationIds.size() != 0) {
                sb.append(" AND ");
            }

            sb.append(" B.")
                    .append(InstitutionDoctorMaps.CLASS_ID_FK)
                    .append(" IN (")
                    .append(ArrayUtility.listToCsv(classIds, null))
                    .append(")");
        }

        // Grouping by set and number yields one row per cycle; ORDER BY keeps them ascending like
        // the plain overload.
        sb.append(" GROUP BY ")
                .append(CallReports.CYCLE_SET_ID_FK.toString())
                .append(",")
                .append(CallReports.CYCLE_NUMBER.toString())
                .append(" ORDER BY ")
                .append(CallReports.CYCLE_SET_ID_FK.toString())
                .append(",")
                .append(CallReports.CYCLE_NUMBER.toString());

        open();

        ArrayList<CallReportCycle> result = null;

        try {
            // Columns are read by position: 0 set id, 1 cycle number, 2 summed calls, 3 summed
            // plans, matching the SELECT order above.
            Cursor cursor = database.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<CallReportCycle>();
                do {
                    CallReportCycle cycle = new CallReportCycle();
                    cycle.setSetId(cursor.getLong(0));
                    cycle.setNumber(cursor.getInt(1));
                    cycle.setCallCount(cursor.getInt(2));
                    cycle.setPlanCount(cursor.getInt(3));

                    result.add(cycle);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param doctorId is the id of the institution-doctor map
     * @return the list of Call Reports taken
     */
    public ArrayList<CallReport> getByInstitutionDoctorId(long doctorId) {

        StringBuilder sb = new StringBuilder();
        // Raw rows for one institution-doctor map, without aggregation, so one cycle may appear
        // more than once if several report rows share it.
        sb.append("SELECT * FROM ")
                .append(table)
                .append(" WHERE ")
                .append(CallReports.INST_DOC_ID_FK.toString())
                .append(" = ? ");

        open();

        ArrayList<CallReport> result = null;

        try {

            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(doctorId)});
            // cursorToList closes the cursor itself and returns null when nothing matches; it does
            // not read the two concentration columns, so those fields are not filled on the
            // returned objects.
            result = cursorToList(cursor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param doctorId is the id of the doctor the institution-doctor
     *                 maps are associated with
     * @return the list of Call Reports taken by cycle set id and cycle number for the given doctor id
     */
    public ArrayList<CallReport> getByDoctorId(long doctorId) {

        StringBuilder sb = new StringBuilder();
        // Sums calls and plans per institution-doctor map and cycle for one doctor, so a doctor
        // linked to two institutions gets two rows per cycle. B's class id is not aggregated, yet
        // it has one value per group because the group key A.INST_DOC_ID_FK equals B.ID through
        // the join.
        sb.append("SELECT ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_NUMBER)
                .append(",")
                .append(" SUM(A.")
                .append(CallReports.CALL_COUNT)
                .append("),")
                .append(" SUM(A.")
                .append(CallReports.PLAN_COUNT)
                .append("),")
                .append(" B.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" FROM ")
                .append(table)
                .append(" A ")
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" B ")
                .append(" ON ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(" = ")
                .append("B.")
                .append(InstitutionDoctorMaps.ID)

                .append(" WHERE ")
                .append("B.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" = ? ")
                .append(" GROUP BY ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_NUMBER);

        open();

        ArrayList<CallReport> result = null;

        try {

            // Only the doctor id is bound; column 5 holds the class id of the map and is stored
            // with setClassId, not setDoctorClassCode.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(doctorId)});

            if (cursor.moveToFirst()) {
                result = new ArrayList<CallReport>();
                do {
                    CallReport report = new CallReport();
                    report.setInstitutionDoctorId(cursor.getLong(0));
                    report.setCycleSetId(cursor.getLong(1));
                    report.setCycleNumber(cursor.getInt(2));
                    report.setCallCount(cursor.getInt(3));
                    report.setPlanCount(cursor.getInt(4));
                    report.setClassId(cursor.getLong(5));
                    result.add(report);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param doctorId is the id of the doctor the institution-doctor
     *                 maps are associated with
     * @return the Call Report taken in the current cycle for the given doctor id
     */
    public CallReport getByDoctorIdForCurrentCycle(long doctorId) {

        // The current cycle day is read before the query is built, and its cycle number and cycle
        // set become the second and third bound arguments.
        CycleDay cycleDay = DataLayer.cycleDay.getCurrentCycleDay();

        StringBuilder sb = new StringBuilder();
        // The same per-map aggregate as getByDoctorId, narrowed to one cycle: the doctor id, the
        // cycle number and the cycle set id are bound in that order to the three placeholders.
        sb.append("SELECT ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_NUMBER)
                .append(",")
                .append(" SUM(A.")
                .append(CallReports.CALL_COUNT)
                .append("),")
                .append(" SUM(A.")
                .append(CallReports.PLAN_COUNT)
                .append("),")
                .append(" B.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" FROM ")
                .append(table)
                .append(" A ")
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" B ")
                .append(" ON ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(" = ")
                .append("B.")
                .append(InstitutionDoctorMaps.ID)

                .append(" WHERE ")
                .append("B.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" = ? ")
                .append(" AND ")
                .append(CallReports.CYCLE_NUMBER)
                .append(" = ? ")
                .append(" AND A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append(" GROUP BY ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_NUMBER);

        open();

        CallReport report = null;

        try {

            // The cycle number and its cycle set are both filtered, so reports of the same cycle
            // number in another set are not matched. Only the first row returned is kept.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{
                    String.valueOf(doctorId), String.valueOf(cycleDay.getCycleNumber()), String.valueOf(cycleDay.getCycleSetId())});

            // If getCurrentCycleDay returned null, building the argument array above throws inside
            // the try, the exception is printed, and null is returned just as when no row matches.
            if (cursor.moveToFirst()) {

                report = new CallReport();
                report.setInstitutionDoctorId(cursor.getLong(0));
                report.setCycleSetId(cursor.getLong(1));
                report.setCycleNumber(cursor.getInt(2));
                report.setCallCount(cursor.getInt(3));
                report.setPlanCount(cursor.getInt(4));
                report.setClassId(cursor.getLong(5));
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return report;
    }

    /**
     * @param doctorId       is the id of the doctor the institution-doctor
     *                       maps are associated with
     * @param institutionIds List of the institution ids to filter if any
     * @param classIds       List of the class ids to filter if any
     * @param cycleNumbers   not used for filtering
     * @return the list of Call Reports taken
     * <p/>
     * Assume I am sitting inside of a doctor giving the doctor id
     * I am to filter the call reports based on the institution and or classification that I am currently looking at
     * The institution id in the parameters are need because here, it is not about what the doctor is, but what the
     * doctor relationship with the institution is.
     */
    public ArrayList<CallReport> getByDoctorId(long doctorId,
            ArrayList<Long> institutionIds, ArrayList<Long> classIds, ArrayList<Integer> cycleNumbers) {

        StringBuilder sb = new StringBuilder();
        // cycleNumbers is accepted but never added to the query, so every cycle of the doctor is
        // returned; only the institution and class lists narrow the rows.
        sb.append("SELECT ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_NUMBER)
                .append(",")
                .append(" SUM(A.")
                .append(CallReports.CALL_COUNT)
                .append("),")
                .append(" SUM(A.")
                .append(CallReports.PLAN_COUNT)
                .append("),")
                .append(" B.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" FROM ")
                .append(table)
                .append(" A ")
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" B ")
                .append(" ON ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(" = ")
                .append("B.")
                .append(InstitutionDoctorMaps.ID)

                .append(" WHERE ")
                .append("B.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" = ? ");

        // Filter by the list of institution ids sent
        if ((institutionIds != null && institutionIds.size() != 0)) {
            // The clause starts with AND because the doctor-id condition already opened the WHERE.
            // The ids are inlined through listToCsv rather than bound, so only the doctor id uses
            // a placeholder.
            sb.append(" AND ")
                    .append(" B.")
                    .append(InstitutionDoctorMaps.INSTITUTION_ID_FK)
                    .append(" IN (")
                    .append(ArrayUtility.listToCsv(institutionIds, null))
                    .append(")");
        }

        // Filter by the list of class id sent
        if ((classIds != null && classIds.size() != 0)) {
            // Filters on the class recorded on the map, so the result reflects how the doctor is
            // classified at each institution; with both lists given, only maps matching both pass.
            sb.append(" AND ")
                    .append(" B.")
                    .append(InstitutionDoctorMaps.CLASS_ID_FK)
                    .append(" IN (")
                    .append(ArrayUtility.listToCsv(classIds, null))
                    .append(")");
        }

        // Group by (FK, SET ID, number)
        sb.append(" GROUP BY ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_NUMBER);

        open();

        ArrayList<CallReport> result = null;

        try {

            // Column positions match the SELECT: 0 map id, 1 set id, 2 cycle number, 3 and 4 the
            // summed counts, 5 the map's class id.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(doctorId)});

            if (cursor.moveToFirst()) {
                result = new ArrayList<CallReport>();
                do {
                    CallReport report = new CallReport();
                    report.setInstitutionDoctorId(cursor.getLong(0));
                    report.setCycleSetId(cursor.getLong(1));
                    report.setCycleNumber(cursor.getInt(2));
                    report.setCallCount(cursor.getInt(3));
                    report.setPlanCount(cursor.getInt(4));
                    report.setClassId(cursor.getLong(5));
                    result.add(report);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param institutionId is the id of the institution we want calls for
     * @param institutionIds List of the other associated institutions if any
     * @param classIds       List of the class ids to filter if any
     * @return the list of Call Reports taken
     */
    public ArrayList<CallReport> getByInstitutionId(long institutionId,
            ArrayList<Long> institutionIds, ArrayList<Long> classIds) {


        StringBuilder sb = new StringBuilder();
        // Aggregates across every doctor map of one institution: grouping by institution, set and
        // number gives one row per cycle. The map id and class id in the SELECT are not in that
        // key, so SQLite takes them from one of the grouped rows and they describe a single map,
        // not the institution as a whole.
        sb.append("SELECT ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_NUMBER)
                .append(",")
                .append(" SUM(A.")
                .append(CallReports.CALL_COUNT)
                .append("),")
                .append(" SUM(A.")
                .append(CallReports.PLAN_COUNT)
                .append("),")
                .append(" B.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" FROM ")
                .append(table)
                .append(" A ")
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" B ")
                .append(" ON ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(" = ")
                .append("B.")
                .append(InstitutionDoctorMaps.ID)

                .append(" WHERE ")
                .append("B.")
                .append(InstitutionDoctorMaps.INSTITUTION_ID_FK)
                .append(" = ? ");

        // Filter by the list of institution ids sent
        if ((institutionIds != null && institutionIds.size() != 0)) {
            // Combined with the equality on the same column, this list can only narrow the result:
            // if it does not contain institutionId, no row passes. Example: institutionId 7 with
            // institutionIds [3, 4] returns null.
            sb.append(" AND ")
                    .append(" B.")
                    .append(InstitutionDoctorMaps.INSTITUTION_ID_FK)
                    .append(" IN (")
                    .append(ArrayUtility.listToCsv(institutionIds, null))
                    .append(")");
        }

        // Filter by the list of class ids sent
        if ((classIds != null && classIds.size() != 0)) {
            // Class filtering happens before grouping, so the per-cycle sums count only maps whose
            // class is in the list.
            sb.append(" AND ")
                    .append(" B.")
                    .append(InstitutionDoctorMaps.CLASS_ID_FK)
                    .append(" IN (")
                    .append(ArrayUtility.listToCsv(classIds, null))
                    .append(")");
        }

        // GROUP BY ID, CYCLE ID, CYCLE NUMBER
        sb.append(" GROUP BY ")
                .append("B.")
                .append(InstitutionDoctorMaps.INSTITUTION_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_NUMBER);

        open();

        ArrayList<CallReport> result = null;

        try {


            // Only institutionId is bound; the lists were inlined into the SQL text above.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(institutionId)});


            if (cursor.moveToFirst()) {
                result = new ArrayList<CallReport>();
                do {
                    CallReport report = new CallReport();
                    report.setInstitutionDoctorId(cursor.getLong(0));
                    report.setCycleSetId(cursor.getLong(1));
                    report.setCycleNumber(cursor.getInt(2));
                    report.setCallCount(cursor.getInt(3));
                    report.setPlanCount(cursor.getInt(4));
                    report.setClassId(cursor.getLong(5));
                    result.add(report);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param doctorId is the id of the institution-doctor map
     * @return the list of Call Reports taken
     */
    public ArrayList<CallReport> getByInstDocId(long doctorId) {

        StringBuilder sb = new StringBuilder();
        // Same aggregate as getByDoctorId but keyed on a single map: B.ID equals A.INST_DOC_ID_FK,
        // so each cycle yields one row whose counts are the sums of that map's report rows for the
        // cycle. getByInstitutionDoctorId returns the same rows unsummed.
        sb.append("SELECT ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_NUMBER)
                .append(",")
                .append(" SUM(A.")
                .append(CallReports.CALL_COUNT)
                .append("),")
                .append(" SUM(A.")
                .append(CallReports.PLAN_COUNT)
                .append("),")
                .append(" B.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" FROM ")
                .append(table)
                .append(" A ")
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" B ")
                .append(" ON ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(" = ")
                .append("B.")
                .append(InstitutionDoctorMaps.ID)

                .append(" WHERE ")
                .append("B.")
                .append(InstitutionDoctorMaps.ID)
                .append(" = ? ")
                .append(" GROUP BY ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(",")
                .append(" A.")
                .append(CallReports.CYCLE_NUMBER);

        open();

        ArrayList<CallReport> result = null;

        try {

            // The argument is bound to B.ID, so it must be an institution-doctor map id.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(doctorId)});

            if (cursor.moveToFirst()) {
                result = new ArrayList<CallReport>();
                do {
                    CallReport report = new CallReport();
                    report.setInstitutionDoctorId(cursor.getLong(0));
                    report.setCycleSetId(cursor.getLong(1));
                    report.setCycleNumber(cursor.getInt(2));
                    report.setCallCount(cursor.getInt(3));
                    report.setPlanCount(cursor.getInt(4));
                    report.setClassId(cursor.getLong(5));
                    result.add(report);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Get the Call Count and the Plan Count for the period passed,
     * counting only doctors that are no longer in the Doctors table
     *
     * @param year         is the set id of the year the call was taken
     * @param currentCycle is the current call cycle
     * @return the Call Report row of the filtered result
     */
    public DoctorCallRate getInactiveDoctorCallRate(long year, long currentCycle) {
        StringBuilder sb = new StringBuilder();
        // Totals calls and plans for one cycle over report rows whose map points at a doctor id
        // not present in the Doctors table; report rows whose map is missing from
        // InstitutionDoctorMaps are dropped by the inner join and are not counted here.
        sb.append("SELECT ")
                .append("SUM(A.")
                .append(CallReports.CALL_COUNT)
                .append(")")
                .append(",")
                .append(" SUM(A.")
                .append(CallReports.PLAN_COUNT)
                .append(")")
                .append(" FROM ")
                .append(table)
                .append(" A ")
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" B ")
                .append(" ON ")
                .append("A.")
                .append(CallReports.INST_DOC_ID_FK)
                .append(" = ")
                .append("B.")
                .append(InstitutionDoctorMaps.ID)

                .append(" WHERE ")
                .append("A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append(" AND ")
                .append("A.")
                .append(CallReports.CYCLE_NUMBER)
                .append(" = ? ")
                .append(" AND ")
                .append("B.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" NOT IN (")
                .append("SELECT ")
                .append(Doctors.DOC_ID)
                .append(" FROM ")
                .append(Doctors.class.getSimpleName())
                .append(" )");

        open();

        DoctorCallRate result = null;

        try {

            // year is bound as the cycle set id and currentCycle as the cycle number, matching the
            // order of the two placeholders.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(year), String.valueOf(currentCycle)});

            // An aggregate without GROUP BY always produces exactly one row, so a DoctorCallRate
            // is created whenever the query runs, even when no matching report exists; both sums
            // are NULL in that case.
            if (cursor.moveToFirst()) {
                result = new DoctorCallRate();
                result.setCallCount(cursor.getInt(0));
                result.setPlanCount(cursor.getInt(1));
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public ArrayList<CallReport> getAll() {
        // SELECT * FROM TABLE
        StringBuilder sb = new StringBuilder();
        // Every row and column, mapped by cursorToList; the result is null when the table is
        // empty.
        sb.append("SELECT * FROM ").append(table);

        open();

        ArrayList<CallReport> result = null;

        try {
            result = cursorToList(database.rawQuery(sb.toString(), null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Get the Call Count and the Plan Count for the period passed
     *
     * @param yearSet      is the set id of the year the call was taken
     * @param currentCycle is the current call cycle
     * @return the Call Report row of the filtered result
     */
    public DoctorCallRate getCallRateDataForCycle(long yearSet, long currentCycle) {
     
        StringBuilder sb = new StringBuilder();      
        // No join is made, so every report row of the cycle is counted whether or not its map or
        // doctor still exists. Example: rows with (calls 3, plans 4) and (calls 1, plans 2) give
        // calls 4 and plans 6.
        sb.append(" SELECT SUM(A.")
                .append(CallReports.CALL_COUNT)
                .append("), SUM(A.")
                .append(CallReports.PLAN_COUNT)
                .append(") FROM ")
                .append(table)
                .append(" A")
                .append(" WHERE ")
                .append("A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(" = ? AND ")
                .append("A.")
                .append(CallReports.CYCLE_NUMBER)
                .append(" = ? ");

        open();

        DoctorCallRate result = null;

        try {
        	
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(yearSet), String.valueOf(currentCycle)});

            // As with the inactive-doctor query, the single aggregate row always exists; with no
            // rows in the cycle both sums are NULL.
            if (cursor.moveToFirst()) {
                result = new DoctorCallRate();
                result.setCallCount(cursor.getInt(0));
                result.setPlanCount(cursor.getInt(1));
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Counts the rows with calls taken and the rows with calls planned for the period passed
     */
    public DoctorCallReach getCallReachDataForCycle(long yearSet, long currentCycle) {
        StringBuilder sb = new StringBuilder();
        // Counts rows rather than summing counts: each row adds 1 to the actual reach when its
        // call count is above 0, and 1 to the planned reach when its plan count is above 0.
        // Example: (calls 0, plans 2), (calls 3, plans 3), (calls 1, plans 0) give actual 2 and
        // planned 2.
        sb.append(" SELECT SUM(CASE WHEN ")
                .append(CallReports.CALL_COUNT)
                .append(" > 0 THEN 1 ELSE 0 END) AS ")
                .append("ACTUAL_REACH_COUNT")
                .append(", SUM(CASE WHEN ")
                .append(CallReports.PLAN_COUNT)
                .append(" > 0 THEN 1 ELSE 0 END) AS ")
                .append("PLANNED_REACH_COUNT")
                .append(" FROM ")
                .append(table)
                .append(" WHERE ")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(" = ? AND ")
                .append(CallReports.CYCLE_NUMBER)
                .append(" = ? ");

        open();

        DoctorCallReach result = null;

        try {

            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(yearSet), String.valueOf(currentCycle)});

            if (cursor.moveToFirst()) {
                result = new DoctorCallReach();
                // The aliases are looked up by name, so they must match the AS names written in
                // the query text.
                result.setCallCount(cursor.getInt(cursor.getColumnIndex("ACTUAL_REACH_COUNT")));
                result.setPlanCount(cursor.getInt(cursor.getColumnIndex("PLANNED_REACH_COUNT")));
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param yearSet      is the set id of the year the call was taken
     * @param currentCycle is the current call cycle
     * @return the Call Report row for the list of doctor calls for the specific
     * cycle grouped by class
     */
    public ArrayList<DoctorCallRate> getCallRateByDoctorForCycle(long yearSet, long currentCycle) {

        StringBuilder sb = new StringBuilder();
        // Per class: the join on class code keeps only report rows whose code exists in
        // DoctorClasses, and the bare CLASS_VALIDITY column in WHERE passes only rows where it is
        // non-zero. COALESCE turns an empty sum into 0. Max visit is not grouped, so SQLite takes
        // it from one row of each class, and rows come out ordered by it.
        sb.append(" SELECT COALESCE(SUM(A.")
                .append(CallReports.CALL_COUNT)
                .append("), 0) AS ")
                .append("ACTUAL_REACH_COUNT")
                .append(", COALESCE(SUM(A.")
                .append(CallReports.PLAN_COUNT)
                .append("), 0) AS ")
                .append("PLANNED_REACH_COUNT")
                .append(", A.")
                .append(CallReports.DOCTOR_CLASS_CODE)
                .append(", A.")
                .append(CallReports.DOCTOR_MAX_VISIT)
                .append(" FROM ")
                .append(table)
                .append(" A ")
                .append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName())
                .append(" B ")
                .append(" ON ")
                .append("A.")
                .append(CallReports.DOCTOR_CLASS_CODE)
                .append(" = ")
                .append("B.")
                .append(DoctorClasses.CODE)
                .append(" WHERE ")
                .append("B.")
                .append(DoctorClasses.CLASS_VALIDITY)
                .append(" AND ")
                .append("A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(" = ? AND ")
                .append("A.")
                .append(CallReports.CYCLE_NUMBER)
                .append(" = ? ")
                .append(" GROUP BY A.")
                .append(CallReports.DOCTOR_CLASS_CODE)
                .append(" ORDER BY ")
                .append("A.")
                .append(CallReports.DOCTOR_MAX_VISIT);

        open();

        ArrayList<DoctorCallRate> result = null;

        try {

            // Unlike the single-row aggregates, a GROUP BY with no matching rows returns no rows,
            // so this method yields null when the cycle has no reports in a valid class.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(yearSet), String.valueOf(currentCycle)});

            if (cursor.moveToFirst()) {
                result = new ArrayList<DoctorCallRate>();
                do {
                    DoctorCallRate rate = new DoctorCallRate();
                    // Class code and max visit are read through their enum text, the sums through
                    // the aliases, which reuse the reach-query names but here hold summed call and
                    // plan counts.
                    rate.setCode(cursor.getString(cursor.getColumnIndex(CallReports.DOCTOR_CLASS_CODE.toString())));
                    rate.setMaxVisit(cursor.getInt(cursor.getColumnIndex(CallReports.DOCTOR_MAX_VISIT.toString())));
                    rate.setCallCount(cursor.getInt(cursor.getColumnIndex("ACTUAL_REACH_COUNT")));
                    rate.setPlanCount(cursor.getInt(cursor.getColumnIndex("PLANNED_REACH_COUNT")));

                    result.add(rate);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param yearSet      is the set id of the year the call was taken
     * @param currentCycle is the current call cycle
     * @return the Call Report row for the list of doctor calls for the specific
     * cycle grouped by class
     */
    public ArrayList<DoctorCallReach> getCallReachByDoctorForCycle(long yearSet, long currentCycle) {

        StringBuilder sb = new StringBuilder();
        // The per-class form of getCallReachDataForCycle: within each valid class, rows with a
        // call count above 0 and rows with a plan count above 0 are counted. Example: a class with
        // rows (calls 2, plans 2) and (calls 0, plans 1) gives actual 1 and planned 2.
        sb.append(" SELECT SUM(CASE WHEN ")
                .append("A.")
                .append(CallReports.CALL_COUNT)
                .append(" > 0 THEN 1 ELSE 0 END) AS ")
                .append("ACTUAL_REACH_COUNT")
                .append(", SUM(CASE WHEN ")
                .append("A.")
                .append(CallReports.PLAN_COUNT)
                .append(" > 0 THEN 1 ELSE 0 END) AS ")
                .append("PLANNED_REACH_COUNT")
                .append(", A.")
                .append(CallReports.DOCTOR_CLASS_CODE)
                .append(", A.")
                .append(CallReports.DOCTOR_MAX_VISIT)
                .append(" FROM ")
                .append(table)
                .append(" A ")
                .append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName())
                .append(" B ")
                .append(" ON ")
                .append("A.")
                .append(CallReports.DOCTOR_CLASS_CODE)
                .append(" = ")
                .append("B.")
                .append(DoctorClasses.CODE)
                .append(" WHERE ")
                .append("B.")
                .append(DoctorClasses.CLASS_VALIDITY)
                .append(" AND ")
                .append("A.")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(" = ? AND ")
                .append("A.")
                .append(CallReports.CYCLE_NUMBER)
                .append(" = ? ")
                .append(" GROUP BY A.")
                .append(CallReports.DOCTOR_CLASS_CODE)
                .append(" ORDER BY ")
                .append("A.")
                .append(CallReports.DOCTOR_MAX_VISIT);

        open();

        ArrayList<DoctorCallReach> result = null;

        try {

            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(yearSet), String.valueOf(currentCycle)});

            if (cursor.moveToFirst()) {
                result = new ArrayList<DoctorCallReach>();
                do {
                    DoctorCallReach reach = new DoctorCallReach();
                    // Mapping mirrors getCallRateByDoctorForCycle, but the two counts are numbers
                    // of report rows reached rather than call totals.
                    reach.setCode(cursor.getString(cursor.getColumnIndex(CallReports.DOCTOR_CLASS_CODE.toString())));
                    reach.setMaxVisit(cursor.getInt(cursor.getColumnIndex(CallReports.DOCTOR_MAX_VISIT.toString())));
                    reach.setCallCount(cursor.getInt(cursor.getColumnIndex("ACTUAL_REACH_COUNT")));
                    reach.setPlanCount(cursor.getInt(cursor.getColumnIndex("PLANNED_REACH_COUNT")));

                    result.add(reach);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param yearSet      is the set id of the year the call was taken
     * @param currentCycle is the current call cycle
     * @param byClass      is a boolean parameter which says if the result should be grouped by class or not
     * @return the Call Report row for the list of doctor calls for the specific
     * cycle grouped by class
     */
    public ArrayList<CallConcentration> getCallConcentrationByCycle(long yearSet, long currentCycle, boolean byClass) {

        // This is the basis, whether completed should be counted by Plan (actually taken)
        // or by Max Visit (Max requirement)
        int basis = 0;

        try {

            // The setting must parse as an integer; if it is missing or not numeric the exception
            // is printed and basis stays 0, so completion is measured against plan.
            basis = Integer.valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.CALL_CONCENTRATION_BASIS.name()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        // COUNT ignores NULL, and each CASE without ELSE yields NULL when its test fails, so every
        // column counts the rows passing its test. Completed by plan needs calls at least equal to
        // plans, completed by max visit needs calls at least equal to max visit, and both need a
        // plan above 0. Planned-without counts rows with any plan; planned-with counts rows whose
        // plan equals max visit.
        sb.append("SELECT COUNT ")
                .append("(CASE WHEN ")
                .append(CallReports.CALL_COUNT)
                .append(" >= ")
                .append(CallReports.PLAN_COUNT)
                .append(" AND ")
                .append(CallReports.PLAN_COUNT)
                .append(" > 0 THEN 1 END) AS ")
                .append(CallLayer.CallConFields.COMPLETED_BY_PLAN)
                .append(", COUNT ")
                .append("(CASE WHEN ")
                .append(CallReports.CALL_COUNT)
                .append(" >= ")
                .append(CallReports.DOCTOR_MAX_VISIT)
                .append(" AND ")
                .append(CallReports.PLAN_COUNT)
                .append(" > 0 THEN 1 END) AS ")
                .append(CallLayer.CallConFields.COMPLETED_BY_MAX_VISIT)
                .append(", COUNT ")
                .append("( CASE WHEN ")
                .append(CallReports.PLAN_COUNT)
                .append(" > 0 THEN ")
                .append(CallReports.PLAN_COUNT)
                .append(" END ) AS ")
                .append(CallLayer.CallConFields.PLANNED_WITHOUT_MAX_VISIT)
                .append(", COUNT ")
                .append("(CASE WHEN ")
                .append(CallReports.PLAN_COUNT)
                .append(" = ")
                .append(CallReports.DOCTOR_MAX_VISIT)
                .append(" AND ")
                .append(CallReports.PLAN_COUNT)
                .append(" > 0 THEN 1 END) AS ")
                .append(CallLayer.CallConFields.PLANNED_WITH_MAX_VISIT)
                .append(", ")
                .append(CallReports.DOCTOR_MAX_VISIT)
                .append(", ")
                .append(CallReports.DOCTOR_CLASS_CODE)

                .append(" FROM ")
                .append(table)

                .append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName())
                .append(" ON ")
                .append(CallReports.DOCTOR_CLASS_CODE)
                .append(" = ")
                .append(DoctorClasses.CODE)

                .append(" WHERE ")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(" = ? AND ")
                .append(CallReports.CYCLE_NUMBER)
                .append(" = ? AND ")
                .append(DoctorClasses.CLASS_VALIDITY);

        // If we are supposed to group by class...do so
        if (byClass) {
            // Without grouping the query is one aggregate over the whole cycle, returning one row
            // even when nothing matches, with class code and max visit taken from one arbitrary
            // report row. With grouping there is one row per class and none when nothing matches.
            sb.append(" GROUP BY ")
                    .append(CallReports.DOCTOR_CLASS_CODE);
        }

        open();

        ArrayList<CallConcentration> result = null;

        try {

            // Set id and cycle number are bound in that order to the two placeholders.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(yearSet), String.valueOf(currentCycle)});

            if (cursor.moveToFirst()) {
                result = new ArrayList<CallConcentration>();

                do {
                    CallConcentration concentration = new CallConcentration();
                    DoctorClass dc = new DoctorClass();
                    dc.setCode(cursor.getString(cursor.getColumnIndex(CallReports.DOCTOR_CLASS_CODE.name())));
                    dc.setMaxVisit(cursor.getInt(cursor.getColumnIndex(CallReports.DOCTOR_MAX_VISIT.name())));
                    concentration.setDoctorClass(dc);
                    // The aliases were written with the enum's string form and are read back with
                    // name(), so both must give the same text for getColumnIndex to find each
                    // column.
                    concentration.setCompletedByPlan(cursor.getInt(cursor.getColumnIndex(CallLayer.CallConFields.COMPLETED_BY_PLAN.name())));
                    concentration.setCompletedByMaxVisit(cursor.getInt(cursor.getColumnIndex(CallLayer.CallConFields.COMPLETED_BY_MAX_VISIT.name())));
                    concentration.setPlannedWithoutMaxVisit(cursor.getInt(cursor.getColumnIndex(CallLayer.CallConFields.PLANNED_WITHOUT_MAX_VISIT.name())));
                    concentration.setPlannedWithMaxVisit(cursor.getInt(cursor.getColumnIndex(CallLayer.CallConFields.PLANNED_WITH_MAX_VISIT.name())));

                    // Basis 0 takes completion by plan, basis 1 by max visit; both use rows with
                    // any plan as the denominator, and any other basis leaves completed and
                    // planned as the new object holds them. Example rows (calls 3, plans 2, max
                    // 4), (4, 4, 4), (0, 3, 3), (2, 0, 2): by plan 2, by max visit 1, planned 3,
                    // so basis 0 gives 2 of 3 and basis 1 gives 1 of 3.
                    if (basis == 0) {
                        concentration.setCompleted(concentration.getCompletedByPlan());
                        concentration.setPlanned(concentration.getPlannedWithoutMaxVisit());
                    } else if (basis == 1) {
                        concentration.setCompleted(concentration.getCompletedByMaxVisit());
                        concentration.setPlanned(concentration.getPlannedWithoutMaxVisit());
                    }

                    // Calculate the percentage
                    if (concentration.getPlanned() > 0) {
                        // The percentage is a fraction, not multiplied by 100: 2 of 3 gives about
                        // 0.667. It is set only when planned is above 0, avoiding division by
                        // zero; for bases 0 and 1 every completed row also has a plan above 0, so
                        // the fraction lies between 0 and 1.
                        concentration.setPercentage(concentration.getCompleted() / (double) concentration.getPlanned());
                    }

                    // Add to the list of concentrations
                    result.add(concentration);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * @param yearSet      is the set id of the year the call was taken
     * @param currentCycle is the current call cycle
     * @param byClass      is a boolean parameter which says if the result should be grouped by class or not
     * @return the Call Report row for the list of doctor calls for the specific
     * cycle grouped by class
     */
    public ArrayList<CallConcentration> getSummarizedCallConcentration(long yearSet, long currentCycle, boolean byClass) {

        StringBuilder sb = new StringBuilder();
        // Sums the concentration values stored on each row at add time instead of deriving them
        // from call and plan counts, so no basis setting is read. The join, validity test and
        // optional grouping are the same as in getCallConcentrationByCycle.
        sb.append("SELECT SUM(")
                .append(CallReports.CALL_CONCENTRATION_ACTUAL)
                .append(") AS ")
                .append(CallReports.CALL_CONCENTRATION_ACTUAL)
                .append(", SUM(")
                .append(CallReports.CALL_CONCENTRATION_PLANNED)
                .append(") AS ")
                .append(CallReports.CALL_CONCENTRATION_PLANNED)
                .append(", ")
                .append(CallReports.DOCTOR_MAX_VISIT)
                .append(", ")
                .append(CallReports.DOCTOR_CLASS_CODE)
                .append(" FROM ")
                .append(table)

                .append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName())
                .append(" ON ")
                .append(CallReports.DOCTOR_CLASS_CODE)
                .append(" = ")
                .append(DoctorClasses.CODE)

                .append(" WHERE ")
                .append(CallReports.CYCLE_SET_ID_FK)
                .append(" = ? AND ")
                .append(CallReports.CYCLE_NUMBER)
                .append(" = ? AND ")
                .append(DoctorClasses.CLASS_VALIDITY);


        // If we are supposed to group by class...do so
        if (byClass) {
            sb.append(" GROUP BY ")
                    .append(CallReports.DOCTOR_CLASS_CODE);
        }

        open();

        ArrayList<CallConcentration> result = null;

        try {

            Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(yearSet), String.valueOf(currentCycle)});

            if (cursor.moveToFirst()) {

                result = new ArrayList<CallConcentration>();

                do {
                    CallConcentration concentration = new CallConcentration();
                    DoctorClass dc = new DoctorClass();
                    dc.setCode(cursor.getString(cursor.getColumnIndex(CallReports.DOCTOR_CLASS_CODE.name())));
                    dc.setMaxVisit(cursor.getInt(cursor.getColumnIndex(CallReports.DOCTOR_MAX_VISIT.name())));
                    concentration.setDoctorClass(dc);
                    // Completed and planned come straight from the two summed columns, read
                    // through aliases that repeat the column names. Example: a class with stored
                    // actual 2 and 1 and planned 3 and 2 gives completed 3, planned 5 and a
                    // percentage of 0.6.
                    concentration.setCompleted(cursor.getInt(cursor.getColumnIndex(CallReports.CALL_CONCENTRATION_ACTUAL.name())));
                    concentration.setPlanned(cursor.getInt(cursor.getColumnIndex(CallReports.CALL_CONCENTRATION_PLANNED.name())));

                    if (concentration.getPlanned() > 0) {
                        concentration.setPercentage(concentration.getCompleted() / (double) concentration.getPlanned());
                    }

                    result.add(concentration);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public ArrayList<CallReport> cursorToList(
            Cursor cursor) {
        ArrayList<CallReport> result = null;

        // Fills eight columns, every stored column but the two concentration ones, looking each up
        // by name, so the cursor must come from a query selecting all of them, as SELECT * does.
        // Returns null when the cursor is empty.
        if (cursor.moveToFirst()) {

            result = new ArrayList<CallReport>();

            do {
                CallReport callReport = new CallReport();
                callReport.setId(cursor.getLong(cursor.getColumnIndex(CallReports.ID.toString())));
                callReport.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(CallReports.INST_DOC_ID_FK.toString())));
                callReport.setCycleSetId(cursor.getLong(cursor.getColumnIndex(CallReports.CYCLE_SET_ID_FK.toString())));
                callReport.setCycleNumber(cursor.getInt(cursor.getColumnIndex(CallReports.CYCLE_NUMBER.toString())));
                callReport.setCallCount(cursor.getInt(cursor.getColumnIndex(CallReports.CALL_COUNT.toString())));
                callReport.setPlanCount(cursor.getInt(cursor.getColumnIndex(CallReports.PLAN_COUNT.toString())));
                callReport.setDoctorMaxVisit(cursor.getInt(cursor.getColumnIndex(CallReports.DOCTOR_MAX_VISIT.toString())));
                callReport.setDoctorClassCode(cursor.getString(cursor.getColumnIndex(CallReports.DOCTOR_CLASS_CODE.toString())));
                result.add(callReport);
            }
            while (cursor.moveToNext());
        }

        // The cursor is closed here, so callers must not use it after passing it in.
        cursor.close();

        return result;
    }

    @Override
    public Object cursorToObject(
            Cursor cursor) {
        CallReport result = null;

        // Reads only the first row and ignores any further ones. Returns null on an empty cursor,
        // and closes the cursor in both cases.
        if (cursor.moveToFirst()) {
            result = new CallReport();
            result.setId(cursor.getLong(cursor.getColumnIndex(CallReports.ID.toString())));
            result.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(CallReports.INST_DOC_ID_FK.toString())));
            result.setCycleSetId(cursor.getLong(cursor.getColumnIndex(CallReports.CYCLE_SET_ID_FK.toString())));
            result.setCycleNumber(cursor.getInt(cursor.getColumnIndex(CallReports.CYCLE_NUMBER.toString())));
            result.setCallCount(cursor.getInt(cursor.getColumnIndex(CallReports.CALL_COUNT.toString())));
            result.setPlanCount(cursor.getInt(cursor.getColumnIndex(CallReports.PLAN_COUNT.toString())));
            result.setDoctorMaxVisit(cursor.getInt(cursor.getColumnIndex(CallReports.DOCTOR_MAX_VISIT.toString())));
            result.setDoctorClassCode(cursor.getString(cursor.getColumnIndex(CallReports.DOCTOR_CLASS_CODE.toString())));
        }

        cursor.close();

        return result;
    }

}
