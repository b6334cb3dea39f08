/*
 * Stores and reads rows of the RescheduledCalls table, each of which points at one row of the
 * Calls table through a call-id foreign key. Typed inserts and status stamps use ContentValues.
 * Lookups join RescheduledCalls (alias A) with Calls (alias B) and map each cursor row into a
 * RescheduledCall. Cycle-based deletes pick their call ids with a subquery over Calls joined to
 * CycleDays. Every database-touching method calls the inherited open() before using the inherited
 * database handle. Exceptions are printed and swallowed, so failures reach callers only as -1 or
 * null results.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.RescheduledCalls;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.RescheduledCall;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Besides the Object-based overrides required by CoreLayer and DatabaseCursor, this class offers
 * typed methods that take or return RescheduledCall.
 */
public class RescheduledCallLayer extends CoreLayer implements DatabaseCursor {

    /**
     * Only sets the inherited context, table and databaseName fields; no database work happens
     * until a method calls open().
     */
    public RescheduledCallLayer(Context context) {
        this.context = context;
        // The table name is the simple class name of the RescheduledCalls column holder, so that
        // class name must match the real SQL table name.
        this.table = RescheduledCalls.class.getSimpleName();
        // The database to open is chosen by the value stored under the DATABASE_STORAGE_OPTION
        // preference key.
        this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
    }

    /**
     * Always returns -1 without touching the database; callers must pass a RescheduledCall so the
     * typed overload below is chosen at compile time.
     */
    @Override
    public long add(Object object) {
        return -1;
    }

    /**
     * Returns the id of the inserted row, or -1 if the insert reports failure or an exception is
     * caught before the id is assigned.
     */
    public long add(RescheduledCall call) {
        long id = -1;
        open();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(RescheduledCalls.CALL_ID_FK.toString(), call.getCallId());
            contentValues.put(RescheduledCalls.CYCLE_DAY_ID.toString(), call.getCycleDayId());
            contentValues.put(RescheduledCalls.REASON_ID_FK.toString(), call.getReasonId());
            // When remarks are null the REMARKS column is left out of the insert values entirely,
            // so no explicit null is written.
            if (call.getRemarks() != null)
                contentValues.put(RescheduledCalls.REMARKS.toString(), call.getRemarks());
            // The SENT column receives the rescheduled call status; the getUnsent queries below
            // select rows whose SENT value is 0.
            contentValues.put(RescheduledCalls.SENT.toString(), call.getRescheduledCallStatus());
            // The insert returns the new row id, or -1 on failure, following the Android
            // SQLiteDatabase API that sqlcipher mirrors.
            id = database.insert(table, null, contentValues);
            contentValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public void edit(Object object) {

    }

    /**
     * The argument is treated as a call id and turned into text with String.valueOf, so a Long 42
     * binds as "42" in both deletes.
     */
    @Override
    public void delete(Object object) {
        // The same placeholder condition is reused for the first delete; the second delete builds
        // its own condition on Calls.ID.
        String condition = RescheduledCalls.CALL_ID_FK.toString() + "=?";
        open();
        try {
            //start transaction so it will not do any changes to db if failure occurs
            database.beginTransaction();
            //delete the entry in tblreschedule calls first
            database.delete(table, condition, new String[]{String.valueOf(object)});
            //then delete the entry in tblcalls
            database.delete(Calls.class.getSimpleName(), Calls.ID.toString().concat("=?"),
                    new String[]{String.valueOf(object)});
            // Marking success only after both deletes means an exception in either one skips this
            // line, and endTransaction then rolls back both.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs in finally so the transaction is always closed, committing only
            // if setTransactionSuccessful was reached.
            database.endTransaction();
        }
    }

    /**
     * Delete the entries in the rescheduled call for the specific cycle number
     *
     * @param cycleSetId
     * @param cycleNumber
     */
    public void deleteByCycle(long cycleSetId, int cycleNumber) {
        // The subquery collects ids of calls whose cycle day has exactly this cycle set and cycle
        // number, and the outer delete removes their rescheduled rows. For example, set 3 and
        // number 2 removes rescheduled rows only for calls on cycle days with set 3 and number 2.
        // The two numbers are appended into the SQL text, not bound as parameters.
        StringBuilder builder = new StringBuilder()
                .append("DELETE FROM ")
                .append(table)
                .append(" WHERE ")
                .append(RescheduledCalls.CALL_ID_FK)
                .append(" IN ")
                .append("(SELECT A.")
                .append(Calls.ID)
                .append(" FROM ")
                .append(Calls.class.getSimpleName()).append(" A ")
                .append(" JOIN ")
                .append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON A.")
                .append(Calls.CYCLE_DAY_ID_FK)
                .append(" = B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" WHERE B.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ")
                .append(cycleSetId)
                .append(" AND B.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" = ")
                .append(cycleNumber)
                .append(")");

        // execSQL runs the statement with no row count returned, so callers cannot tell how many
        // rows were removed.
        open();
        try {
            database.execSQL(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete the entries in the rescheduled call for cycles before the given cycle set and cycle number
     *
     * @param cycleSetId
     * @param cycleNumber
     */
    public void deletePreviousCycles(long cycleSetId, int cycleNumber) {

        // A cycle day counts as earlier when its set id is lower, or when it has the same set and
        // a lower cycle number. Calls whose status id is 16 are excluded. With set 3 and number 2,
        // a day in set 2 number 5 matches and a day in set 3 number 1 matches. A day in set 3
        // number 2 does not match, and neither does one in set 4 number 1.
        StringBuilder builder = new StringBuilder()
                .append("DELETE FROM ")
                .append(table)
                .append(" WHERE ")
                .append(RescheduledCalls.CALL_ID_FK)
                .append(" IN ")
                .append("( ").append("SELECT C.")
                .append(Calls.ID)
                .append(" FROM ")
                .append(Calls.class.getSimpleName()).append(" C ")
                .append(" JOIN ")
                .append(CycleDays.class.getSimpleName()).append(" CD ")
                .append(" ON CD.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" = C.")
                .append(Calls.CYCLE_DAY_ID_FK)
                .append(" WHERE ( CD.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" < ")
                .append(cycleSetId)
                .append(" OR ( CD.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" < ")
                .append(cycleNumber)
                .append(" AND CD.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ")
                .append(cycleSetId)
                .append("))")
                .append(" AND C.")
                .append(Calls.STATUS_ID_FK)
                .append(" <> ")
                .append(String.valueOf(16))
                .append(")");

        // As in deleteByCycle, any SQL error is printed and ignored, so callers never learn of a
        // failed delete.
        open();
        try {
            database.execSQL(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is a call id. The method returns the single matching call with its rescheduling
     * details, or null when no row matches or the query throws.
     */
    @Override
    public Object get(Object object) {

        // B.* supplies every Calls column, and only reason, remarks and sent come from A. This
        // gives the column shape that cursorToObject and cursorToList read by name.
        StringBuilder builder = new StringBuilder()
                .append("SELECT B.*,")
                .append(" A.").append(RescheduledCalls.REASON_ID_FK.toString())
                .append(" , ")
                .append(" A.").append(RescheduledCalls.REMARKS.toString())
                .append(" , ")
                .append(" A.").append(RescheduledCalls.SENT.toString())
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(RescheduledCalls.CALL_ID_FK.toString())
                .append(" = B.").append(Calls.ID.toString())
                .append(" WHERE ").append(RescheduledCalls.CALL_ID_FK.toString())
                .append(" = ")
                .append(String.valueOf(object));

        RescheduledCall call;

        open();
        try {
            // cursorToObject takes ownership of the cursor and closes it after reading the first
            // row.
            Cursor cursor = database.rawQuery(builder.toString(), null);
            call = (RescheduledCall) cursorToObject(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            // A failing query is reported the same way as a missing row, by returning null.
            call = null;
        }
        return call;
    }

    /**
     * Uses the same join as get but without a filter, so it returns one entry per rescheduled row
     * that has a matching call.
     */
    @Override
    public ArrayList<RescheduledCall> getAll() {

        StringBuilder builder = new StringBuilder()
                .append("SELECT B.*,")
                .append(" A.").append(RescheduledCalls.REASON_ID_FK.toString())
                .append(" , ")
                .append(" A.").append(RescheduledCalls.REMARKS.toString())
                .append(" , ")
                .append(" A.").append(RescheduledCalls.SENT.toString())
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(RescheduledCalls.CALL_ID_FK.toString())
                .append(" = B.").append(Calls.ID.toString());
        ArrayList<RescheduledCall> list;
        open();
        try {
            Cursor cursor = database.rawQuery(builder.toString(), null);
            // cursorToList returns null rather than an empty list when no rows exist, so callers
            // must check for null.
            list = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            // Both an exception and an empty result give null here, so null does not signal an
            // error on its own.
            list = null;
        }
        return list;
    }

    /**
     * Selects rescheduled rows whose call has status id 16 and whose SENT value is 0. The objects
     * are built inline from the A.* columns plus three Calls columns.
     */
    public ArrayList<RescheduledCall> getUnsentSignedRescheduledCalls() {
        StringBuilder builder = new StringBuilder()
                .append("SELECT A.*,B.").append(Calls.INST_DOC_ID_FK)
                .append(",B.").append(Calls.CYCLE_DAY_ID_FK)
                .append(",B.").append(Calls.RESCHEDULE_DATE)
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(Calls.class.getSimpleName())
                .append(" B ")
                .append(" ON A.").append(RescheduledCalls.CALL_ID_FK)
                .append(" = B.").append(Calls.ID)
                .append(" WHERE B.").append(Calls.STATUS_ID_FK).append(" = ? ")
                .append(" AND A.").append(RescheduledCalls.SENT).append(" = ? ");

        // Stays null when the cursor is empty or an exception is thrown, so an empty list is never
        // returned.
        ArrayList<RescheduledCall> list = null;
        open();
        try {
            // The two arguments bind, in order, to the call status placeholder and the SENT
            // placeholder.
            Cursor cursor = database.rawQuery(builder.toString(),
                    new String[]{String.valueOf(16), String.valueOf(0)});
            // moveToFirst returns false for an empty result, which skips creating the list.
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    RescheduledCall call = new RescheduledCall();
                    // Here the id is the RescheduledCalls row id, the same key stampStatus
                    // matches, not the call's own id.
                    call.setId(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.ID.toString())));
                    call.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
                    call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
                    call.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.CYCLE_DAY_ID.toString())));
                    call.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.REASON_ID_FK.toString())));
                    // Remarks are set only when the column is non-null, so the object keeps its
                    // default otherwise.
                    if (!cursor.isNull(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())))
                        call.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())));
                    list.add(call);
                } while (cursor.moveToNext());
            }
            // The cursor is closed after the loop; the list built so far is returned to the
            // caller.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same mapping as getUnsentSignedRescheduledCalls, but with no call status filter: every
     * rescheduled row with SENT equal to 0 and a matching call is returned.
     */
    public ArrayList<RescheduledCall> getUnsentRescheduledCalls() {
        StringBuilder builder = new StringBuilder()
                .append("SELECT A.*,B.").append(Calls.INST_DOC_ID_FK)
                .append(",B.").append(Calls.CYCLE_DAY_ID_FK)
                .append(",B.").append(Calls.RESCHEDULE_DATE)
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(Calls.class.getSimpleName())
                .append(" B ")
                .append(" ON A.").append(RescheduledCalls.CALL_ID_FK)
                .append(" = B.").append(Calls.ID)
                .append(" WHERE A.").append(RescheduledCalls.SENT).append(" = ? ");

        ArrayList<RescheduledCall> list = null;
        open();
        try {
            // Only one placeholder is bound here, the SENT value 0.
            Cursor cursor = database.rawQuery(builder.toString(),
                    new String[]{String.valueOf(0)});
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    RescheduledCall call = new RescheduledCall();
                    call.setId(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.ID.toString())));
                    call.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
                    call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
                    call.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.CYCLE_DAY_ID.toString())));
                    call.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.REASON_ID_FK.toString())));
                    if (!cursor.isNull(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())))
                        call.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())));
                    list.add(call);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The parameter is compared with the CALL_ID_FK column, so it narrows the status-16, SENT-0
     * result to rescheduled rows of that one call. The result is still a list, or null when
     * nothing matches.
     */
    public ArrayList<RescheduledCall> getUnsentSignedRescheduledCalls(long rescheduledCallId) {
        StringBuilder builder = new StringBuilder()
                .append("SELECT A.*,B.").append(Calls.INST_DOC_ID_FK)
                .append(",B.").append(Calls.CYCLE_DAY_ID_FK)
                .append(",B.").append(Calls.RESCHEDULE_DATE)
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(Calls.class.getSimpleName())
                .append(" B ")
                .append(" ON A.").append(RescheduledCalls.CALL_ID_FK)
                .append(" = B.").append(Calls.ID)
                .append(" WHERE B.").append(Calls.STATUS_ID_FK).append(" = ? ")
                .append(" AND A.").append(RescheduledCalls.SENT).append(" = ? AND ")
                .append(" A.").append(RescheduledCalls.CALL_ID_FK).append(" = ? ");

        ArrayList<RescheduledCall> list = null;
        open();
        try {
            // Bind order follows the WHERE clause: status id 16, SENT 0, then the call id.
            Cursor cursor = database.rawQuery(builder.toString(),
                    new String[]{String.valueOf(16), String.valueOf(0),
                            String.valueOf(rescheduledCallId)});
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    RescheduledCall call = new RescheduledCall();
                    call.setId(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.ID.toString())));
                    call.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
                    call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
                    call.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.CYCLE_DAY_ID.toString())));
                    call.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.REASON_ID_FK.toString())));
                    if (!cursor.isNull(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())))
                        call.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())));
                    list.add(call);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Narrows getUnsentRescheduledCalls to rows whose CALL_ID_FK equals the argument, with no
     * status filter; returns null when none match.
     */
    public ArrayList<RescheduledCall> getUnsentRescheduledCalls(long rescheduledCallId) {
        StringBuilder builder = new StringBuilder()
                .append("SELECT A.*,B.").append(Calls.INST_DOC_ID_FK)
                .append(",B.").append(Calls.CYCLE_DAY_ID_FK)
                .append(",B.").append(Calls.RESCHEDULE_DATE)
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(Calls.class.getSimpleName())
                .append(" B ")
                .append(" ON A.").append(RescheduledCalls.CALL_ID_FK)
                .append(" = B.").append(Calls.ID)
                .append(" WHERE ")
                .append(" A.").append(RescheduledCalls.SENT).append(" = ? AND ")
                .append(" A.").append(RescheduledCalls.CALL_ID_FK).append(" = ? ");

        ArrayList<RescheduledCall> list = null;
        open();
        try {
            // The first argument binds to SENT and the second to CALL_ID_FK, in the order the
            // placeholders appear.
            Cursor cursor = database.rawQuery(builder.toString(),
                    new String[]{String.valueOf(0), String.valueOf(rescheduledCallId)});
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    RescheduledCall call = new RescheduledCall();
                    call.setId(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.ID.toString())));
                    call.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
                    call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
                    call.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.CYCLE_DAY_ID.toString())));
                    call.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.REASON_ID_FK.toString())));
                    if (!cursor.isNull(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())))
                        call.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())));
                    list.add(call);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Writes the given status into SENT for the row whose RescheduledCalls ID equals the argument.
     * Passing an id from one of the getUnsent lists marks that row. Any status other than 0 keeps
     * it out of those queries from then on.
     */
    public void stampStatus(long rescheduledCallId,int status){
        StringBuilder builder = new StringBuilder()
                .append(RescheduledCalls.ID)
                .append(" = ? ");
        open();
        try {
            ContentValues values = new ContentValues();
            values.put(RescheduledCalls.SENT.toString(), status);
            // update matches on the row id, so a nonexistent id changes nothing and raises no
            // error.
            database.update(table, values, builder.toString(),
                    new String[]{String.valueOf(rescheduledCallId)});
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the column shape of get and getAll, meaning all Calls columns plus reason, remarks
     * and sent. Returns null for an empty cursor and closes the cursor in both cases.
     */
    @Override
    public ArrayList<RescheduledCall> cursorToList(Cursor cursor) {
        ArrayList<RescheduledCall> list;
        // An empty cursor takes the else branch and yields null, not an empty list.
        if (cursor.moveToFirst()) {
            list = new ArrayList<>();
            do {
                RescheduledCall call = new RescheduledCall();
                // The id here is the call's own id from the Calls columns, whereas the getUnsent
                // methods fill id with the rescheduled row id.
                call.setId(cursor.getLong(cursor.getColumnIndex(Calls.ID.toString())));
                call.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
                call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
                call.setStatus(cursor.getInt(cursor.getColumnIndex(Calls.STATUS_ID_FK.toString())));
                // Planned and makeup are stored as integers and turned into booleans through
                // FlagHelper.parseBoolean.
                call.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.PLANNED.toString()))));
                call.setMakeUp(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.MAKEUP.toString()))));
                call.setLatitude(cursor.getFloat(cursor.getColumnIndex(Calls.LATITUDE.toString())));
                call.setLongitude(cursor.getFloat(cursor.getColumnIndex(Calls.LONGITUDE.toString())));
                // Start time, end time and reschedule date are set only when their columns are
                // non-null, so nullable call fields keep the object defaults.
                if (!cursor.isNull(cursor.getColumnIndex(Calls.START_DATETIME.toString())))
                    call.setStartDateTime(cursor.getString(cursor.getColumnIndex(Calls.START_DATETIME.toString())));
                if (!cursor.isNull(cursor.getColumnIndex(Calls.END_DATETIME.toString())))
                    call.setEndDateTime(cursor.getString(cursor.getColumnIndex(Calls.END_DATETIME.toString())));
                // The reschedule date column is read with getInt here, while the getUnsent methods
                // pass a long into the same setter.
                if (!cursor.isNull(cursor.getColumnIndex(Calls.RESCHEDULE_DATE.toString())))
                    call.setRescheduleDate(cursor.getInt(cursor.getColumnIndex(Calls.RESCHEDULE_DATE.toString())));
                call.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.REASON_ID_FK.toString())));
                if (!cursor.isNull(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())))
                    call.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())));
                // The SENT value is kept as the rescheduled call status, so a value of 0 here
                // marks a row the getUnsent queries still return.
                call.setRescheduledCallStatus(cursor.getInt(cursor.getColumnIndex(RescheduledCalls.SENT.toString())));
                list.add(call);
            } while (cursor.moveToNext());
        } else {
            // Returning null keeps the same empty-result contract as the getUnsent methods.
            list = null;
        }

        // The cursor is closed here, so callers passing a cursor in must not use it afterwards.
        cursor.close();
        return list;
    }

    /**
     * Maps only the first row of the cursor, with the same columns as cursorToList; any further
     * rows are ignored.
     */
    @Override
    public Object cursorToObject(Cursor cursor) {
        RescheduledCall call;
        // An empty cursor gives null, which get returns to its caller unchanged.
        if (cursor.moveToFirst()) {
            call = new RescheduledCall();
            call.setId(cursor.getLong(cursor.getColumnIndex(Calls.ID.toString())));
            call.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
            call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
            call.setStatus(cursor.getInt(cursor.getColumnIndex(Calls.STATUS_ID_FK.toString())));
            call.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.PLANNED.toString()))));
            call.setMakeUp(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.MAKEUP.toString()))));
            call.setLatitude(cursor.getFloat(cursor.getColumnIndex(Calls.LATITUDE.toString())));
            call.setLongitude(cursor.getFloat(cursor.getColumnIndex(Calls.LONGITUDE.toString())));
            if (!cursor.isNull(cursor.getColumnIndex(Calls.START_DATETIME.toString())))
                call.setStartDateTime(cursor.getString(cursor.getColumnIndex(Calls.START_DATETIME.toString())));
            if (!cursor.isNull(cursor.getColumnIndex(Calls.END_DATETIME.toString())))
                call.setEndDateTime(cursor.getString(cursor.getColumnIndex(Calls.END_DATETIME.toString())));
            if (!cursor.isNull(cursor.getColumnIndex(Calls.RESCHEDULE_DATE.toString())))
                call.setRescheduleDate(cursor.getInt(cursor.getColumnIndex(Calls.RESCHEDULE_DATE.toString())));
            call.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledCalls.REASON_ID_FK.toString())));
            if (!cursor.isNull(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())))
                call.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledCalls.REMARKS.toString())));
            // As in cursorToList, the SENT column becomes the rescheduled call status.
            call.setRescheduledCallStatus(cursor.getInt(cursor.getColumnIndex(RescheduledCalls.SENT.toString())));
        } else {
            call = null;
        }
        // The cursor is closed whether or not a row was found, ending its ownership passed in from
        // get.
        cursor.close();
        return call;
    }
}
