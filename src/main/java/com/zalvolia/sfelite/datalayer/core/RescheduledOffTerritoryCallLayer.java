/*
 * Stores, reads and deletes rows that record an off-territory call being rescheduled, along with
 * the reason, remarks and a sent flag. The inherited context, table, databaseName and database
 * fields are shared by every method, and each method calls open() before it touches database.
 * Reads join the reschedule table (alias A) to OffTerritoryCalls (alias B) on the off-territory
 * call id and map cursor columns into RescheduledOffTerritoryCall objects by name. The unsent
 * queries pick rows whose SENT column is 0, and stampStatus writes SENT, so stamping a non-zero
 * status drops a row out of those queries. Errors are caught and printed, so callers get -1 or
 * null rather than an exception.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.OffTerritoryCalls;
import com.zalvolia.sfelite.database.tables.RescheduledOffTerritoryCalls;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.RescheduledOffTerritoryCall;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class RescheduledOffTerritoryCallLayer extends CoreLayer implements DatabaseCursor
{
    /**
     * Sets up the shared CoreLayer fields. No database access happens here; that waits until a
     * method calls open().
     */
    public RescheduledOffTerritoryCallLayer(Context context)
    {
        this.context = context;
        // The table name is the simple name of the RescheduledOffTerritoryCalls class, so the SQL
        // below expects a table with exactly that name.
        this.table = RescheduledOffTerritoryCalls.class.getSimpleName();
        // The database name comes from the DATABASE_STORAGE_OPTION preference, read once when the
        // layer is built; a later change to that preference does not reach this instance.
        this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
    }

    /**
     * Untyped override from CoreLayer. It writes nothing and returns -1, so inserts have to go
     * through the RescheduledOffTerritoryCall overload below.
     */
    @Override
    public long add(Object object) {
        return -1;
    }

    /**
     * Inserts one reschedule row linking an off-territory call to a cycle day and a reason.
     * Returns the new row id, or -1 if the insert fails or throws.
     */
    public long add(RescheduledOffTerritoryCall call)
    {
        open();

        long insertId = -1;

        try {

            ContentValues values = new ContentValues();

            values.put(RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK.toString(), call.getCallId());
            values.put(RescheduledOffTerritoryCalls.CYCLE_DAY_ID_FK.toString(), call.getCycleDayId());
            values.put(RescheduledOffTerritoryCalls.REASON_ID_FK.toString(), call.getReasonId());

            // Remarks are optional. When they are null the column is left out of the insert, so
            // the table's default applies instead of an explicit value.
            if (call.getRemarks() != null) {
                values.put(RescheduledOffTerritoryCalls.REMARKS.toString(), call.getRemarks());
            }

            // The status written here feeds the SENT column. A value of 0 makes the row visible to
            // the getUnsent queries below.
            values.put(RescheduledOffTerritoryCalls.SENT.toString(), call.getRescheduledCallStatus());

            // SQLiteDatabase-style insert returns -1 on a constraint or write error without
            // throwing, so -1 can come back either from here or from the catch block.
            insertId = database.insert(table, null, values);

            values.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return insertId;
    }

    /**
     * Deliberately empty. Changes to an existing row are limited to the SENT column through
     * stampStatus.
     */
    @Override
    public void edit(Object object) {

    }

    /**
     * Removes a rescheduled call and the off-territory call it points to. The same argument,
     * turned into a string, is matched against this table's off-territory call foreign key and
     * against OffTerritoryCalls.ID. For example, passing 42 deletes every reschedule row for call
     * 42 and then the call 42 row itself.
     */
    @Override
    public void delete(Object object)
    {
        String _WHERE = RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK.toString() + "=?";

        open();

        try {
            // Both deletes run in one transaction, so the off-territory call is never removed
            // while its reschedule rows survive, or the reverse.
            database.beginTransaction();

            // Delete rescheduled off territory call
            database.delete(table, _WHERE, new String[] { String.valueOf(object) });

            // Delete off territory call
            database.delete(OffTerritoryCalls.class.getSimpleName(), OffTerritoryCalls.ID.toString().concat("=?"), new String[] { String.valueOf(object) });

            // Only reached when both deletes succeed. If either throws, this is skipped and
            // endTransaction rolls back both.
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the transaction is closed even when a delete throws.
            database.endTransaction();
        }
    }

    /**
     * Deletes reschedule rows whose own cycle day falls in the given cycle set and cycle number.
     * The cycle day is resolved through CycleDays because the reschedule row stores only a
     * cycle-day id.
     */
    public void deleteByCycle(long cycleSetId, int cycleNumber)
    {
        // The subquery picks reschedule ids by joining A's cycle-day key to CycleDays. The long
        // and int arguments are appended as plain numbers, so no bind arguments are needed.
        StringBuilder sql = new StringBuilder()
                .append("DELETE FROM ").append(table)
                .append(" WHERE ").append(RescheduledOffTerritoryCalls.ID).append(" IN (")
                .append("SELECT A.").append(RescheduledOffTerritoryCalls.ID).append(" FROM ")
                .append(RescheduledOffTerritoryCalls.class.getSimpleName()).append(" A ")
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(RescheduledOffTerritoryCalls.CYCLE_DAY_ID_FK).append(" = B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycleSetId)
                .append(" AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycleNumber)
                .append(")");

        open();

        try
        {
            // execSQL returns no row count. A failure is only printed, and the caller cannot tell
            // whether anything was deleted.
            database.execSQL(sql.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes reschedule rows whose off-territory call lies in a cycle before the given one.
     * Earlier means a lower cycle set, or the same set with a lower cycle number. For example,
     * with cycleSetId 5 and cycleNumber 3, rows in set 4 (any cycle) and in set 5 cycles 1 and 2
     * go, while set 5 cycle 3 and set 6 stay.
     */
    public void deletePreviousCycles(long cycleSetId, int cycleNumber )
    {
        StringBuilder sb = new StringBuilder();

        // Unlike deleteByCycle, this matches through the off-territory call's cycle day (alias C
        // joined to CD), not the cycle day stored on the reschedule row. The parentheses keep the
        // OR branch tied to the same cycle set.
        sb.append("DELETE FROM ")
                .append(table)
                .append(" WHERE ")
                .append( RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK )
                .append(" IN ( SELECT C.").append( OffTerritoryCalls.ID ).append( " FROM ")
                .append( OffTerritoryCalls.class.getSimpleName() ).append(" C ")
                .append(" JOIN ").append( CycleDays.class.getSimpleName() ).append( " CD ")
                .append(" ON CD.").append( CycleDays.CYCLE_DAY_ID ).append( " = C." ).append( Calls.CYCLE_DAY_ID_FK)
                .append(" WHERE CD.").append( CycleDays.CYCLE_SET_ID_FK).append(" < ").append(cycleSetId)
                .append(" OR ( CD.").append( CycleDays.CYCLE_NUMBER).append(" < ").append(cycleNumber)
                .append(" AND CD.").append( CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycleSetId )
                .append(" ) ) "  );

        open();

        try
        {
            database.execSQL( sb.toString() );

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Looks up one rescheduled call by its off-territory call id. Returns null when nothing
     * matches or when the query throws.
     */
    @Override
    public Object get(Object id)
    {
        RescheduledOffTerritoryCall call = null;

        // Selects every OffTerritoryCalls column plus the reason, remarks and sent columns from A.
        // This is the column set cursorToObject and cursorToList expect.
        StringBuilder sql = new StringBuilder()
                .append("SELECT B.*,").append(" A.").append(RescheduledOffTerritoryCalls.REASON_ID_FK.toString())
                .append(" , ").append(" A.").append(RescheduledOffTerritoryCalls.REMARKS.toString())
                .append(" , ").append(" A.").append(RescheduledOffTerritoryCalls.SENT.toString())
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK.toString())
                .append(" = B.").append(OffTerritoryCalls.ID.toString())
                .append(" WHERE ").append(RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK.toString())
                .append(" = ?");


        open();

        try {
            // The id is passed as a string bind argument, so any object works as long as its
            // String.valueOf form matches the stored key.
            Cursor cursor = database.rawQuery(sql.toString(), new String[] { String.valueOf(id) });

            // cursorToObject reads only the first row and closes the cursor itself, so no close is
            // needed here.
            call = (RescheduledOffTerritoryCall) cursorToObject(cursor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return call;
    }

    /**
     * Lists every rescheduled call joined to its off-territory call. It uses the same column
     * layout as get but has no WHERE clause.
     */
    @Override
    public ArrayList<RescheduledOffTerritoryCall> getAll()
    {
        ArrayList<RescheduledOffTerritoryCall> calls = null;

        StringBuilder sql = new StringBuilder()
                .append("SELECT B.*,").append(" A.").append(RescheduledOffTerritoryCalls.REASON_ID_FK.toString())
                .append(" , ").append(" A.").append(RescheduledOffTerritoryCalls.REMARKS.toString())
                .append(" , ").append(" A.").append(RescheduledOffTerritoryCalls.SENT.toString())
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK.toString())
                .append(" = B.").append(OffTerritoryCalls.ID.toString());

        open();

        try {
            Cursor cursor = database.rawQuery(sql.toString(), null);

            // cursorToList returns null, not an empty list, when the join yields no rows, so
            // callers must check for null.
            calls = cursorToList(cursor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return calls;
    }

    /**
     * Gets unsent signed rescheduled off territory calls
     */
    public ArrayList<RescheduledOffTerritoryCall> getUnsentSignedRescheduledOffTerritoryCalls() {

        // Stays null unless at least one row matches; callers get null rather than an empty list
        // for no results.
        ArrayList<RescheduledOffTerritoryCall> list = null;

        // Pulls all reschedule columns plus three columns from the off-territory call. The filter
        // needs both the call's status and the reschedule row's SENT flag.
        StringBuilder sql = new StringBuilder()
                .append("SELECT A.*")
                .append(",B.").append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK)
                .append(",B.").append(OffTerritoryCalls.CYCLE_DAY_ID_FK)
                .append(",B.").append(OffTerritoryCalls.RESCHEDULE_DATE)
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK)
                .append(" = B.").append(OffTerritoryCalls.ID)
                .append(" WHERE B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ? ")
                .append(" AND A.").append(RescheduledOffTerritoryCalls.SENT).append(" = ? ");

        open();

        // The first bind fills the status placeholder and the second fills SENT, in the order the
        // placeholders appear in the SQL.
        try {
            // 16 is the signed call status
            Cursor cursor = database.rawQuery(sql.toString(), new String[] {
                            String.valueOf(16),
                            String.valueOf(0)});


            // moveToFirst is false for an empty result, so the list is created only when there is
            // a row to add.
            if (cursor.moveToFirst())
            {
                list = new ArrayList<>();

                RescheduledOffTerritoryCall call ;

                do {

                    call = new RescheduledOffTerritoryCall();
                    // The id here is the reschedule row's own ID from A, not the off-territory
                    // call id that cursorToList uses.
                    call.setId(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.ID.toString())));
                    call.setOffTerritoryActivityId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name())));
                    call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.CYCLE_DAY_ID_FK.toString())));
                    call.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.CYCLE_DAY_ID_FK.toString())));
                    call.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REASON_ID_FK.toString())));

                    // Remarks stay unset on the object when the column is NULL, so callers may see
                    // the object's default instead of a string.
                    if (!cursor.isNull(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString()))) {
                        call.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString())));
                    }

                    list.add(call);
                }
                while(cursor.moveToNext());
            }

            // Closed only on the normal path. If mapping throws, control jumps to the catch block
            // before this line.
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;

    }

    /**
     * Gets unsent rescheduled off territory calls
     */
    public ArrayList<RescheduledOffTerritoryCall> getUnsentRescheduledOffTerritoryCalls() {

        // Same mapping as the signed variant, but filtered only by SENT = 0, so unsent rows are
        // returned whatever the call's status.
        ArrayList<RescheduledOffTerritoryCall> list = null;

        StringBuilder sql = new StringBuilder()
                .append("SELECT A.*")
                .append(",B.").append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK)
                .append(",B.").append(OffTerritoryCalls.CYCLE_DAY_ID_FK)
                .append(",B.").append(OffTerritoryCalls.RESCHEDULE_DATE)
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK)
                .append(" = B.").append(OffTerritoryCalls.ID)
                .append(" WHERE A.").append(RescheduledOffTerritoryCalls.SENT).append(" = ? ");

        open();

        try {
            // The single bind argument 0 selects rows not yet marked as sent.
            Cursor cursor = database.rawQuery(sql.toString(), new String[] {String.valueOf(0) });


            if (cursor.moveToFirst())
            {
                list = new ArrayList<>();

                RescheduledOffTerritoryCall call ;

                do {

                    call = new RescheduledOffTerritoryCall();
                    call.setId(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.ID.toString())));
                    call.setOffTerritoryActivityId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name())));
                    call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.CYCLE_DAY_ID_FK.toString())));
                    call.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.CYCLE_DAY_ID_FK.toString())));
                    call.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REASON_ID_FK.toString())));

                    if (!cursor.isNull(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString()))) {
                        call.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString())));
                    }

                    list.add(call);
                }
                while(cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;

    }


    /**
     * Maps every row of a B.* plus reason, remarks and sent cursor into objects. Returns null for
     * an empty cursor and closes the cursor in both cases.
     */
    @Override
    public ArrayList<RescheduledOffTerritoryCall> cursorToList(Cursor cursor)
    {
        ArrayList<RescheduledOffTerritoryCall> calls = null;

        RescheduledOffTerritoryCall rescheduledOffTerritoryCall ;

        if(cursor.moveToFirst())
        {
            calls = new ArrayList<>();

            do {

                rescheduledOffTerritoryCall = new RescheduledOffTerritoryCall();

                // The id comes from OffTerritoryCalls.ID, the joined call's id, so objects from
                // get and getAll carry the off-territory call id, not the reschedule row id.
                rescheduledOffTerritoryCall.setId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.ID.toString())));

                rescheduledOffTerritoryCall.setCycleDayId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.CYCLE_DAY_ID_FK.toString())));

                rescheduledOffTerritoryCall.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.STATUS_ID_FK.toString())));

                // Planned and make-up are stored as integers and turned into booleans through
                // FlagHelper.parseBoolean.
                rescheduledOffTerritoryCall.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.PLANNED.toString()))));

                rescheduledOffTerritoryCall.setMakeUp(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.MAKEUP.toString()))));

                rescheduledOffTerritoryCall.setLatitude(cursor.getFloat(cursor.getColumnIndex(OffTerritoryCalls.LATITUDE.toString())));

                rescheduledOffTerritoryCall.setLongitude(cursor.getFloat(cursor.getColumnIndex(OffTerritoryCalls.LONGITUDE.toString())));

                if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.toString()))) {
                    rescheduledOffTerritoryCall.setStartDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.toString())));
                }

                if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.toString()))) {
                    rescheduledOffTerritoryCall.setEndDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.toString())));
                }

                // The reschedule date may be NULL in the call row; it is only copied when present,
                // leaving the object's default otherwise.
                if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.RESCHEDULE_DATE.toString())))
                {
                    rescheduledOffTerritoryCall.setRescheduleDate(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.RESCHEDULE_DATE.toString())));
                }

                rescheduledOffTerritoryCall.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REASON_ID_FK.toString())));

                if (!cursor.isNull(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString())))
                {
                    rescheduledOffTerritoryCall.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString())));
                }

                // SENT is copied into the rescheduled call status, so a round trip through add and
                // get keeps the sent flag.
                rescheduledOffTerritoryCall.setRescheduledCallStatus(cursor.getInt(cursor.getColumnIndex(RescheduledOffTerritoryCalls.SENT.toString())));

                calls.add(rescheduledOffTerritoryCall);
            }
            while(cursor.moveToNext());

        }

        // Closed after the loop, and also when there are no rows, so the caller must not reuse the
        // cursor.
        cursor.close();

        return calls;
    }

    /**
     * Reads only the first row even if the query returned several, using the same column mapping
     * as cursorToList. Returns null for an empty cursor.
     */
    @Override
    public Object cursorToObject(Cursor cursor)
    {
        RescheduledOffTerritoryCall rescheduledOffTerritoryCall = null;

        if(cursor.moveToFirst())
        {
            rescheduledOffTerritoryCall = new RescheduledOffTerritoryCall();

            rescheduledOffTerritoryCall.setId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.ID.toString())));

            rescheduledOffTerritoryCall.setCycleDayId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.CYCLE_DAY_ID_FK.toString())));

            rescheduledOffTerritoryCall.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.STATUS_ID_FK.toString())));

            rescheduledOffTerritoryCall.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.PLANNED.toString()))));

            rescheduledOffTerritoryCall.setMakeUp(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.MAKEUP.toString()))));

            rescheduledOffTerritoryCall.setLatitude(cursor.getFloat(cursor.getColumnIndex(OffTerritoryCalls.LATITUDE.toString())));

            rescheduledOffTerritoryCall.setLongitude(cursor.getFloat(cursor.getColumnIndex(OffTerritoryCalls.LONGITUDE.toString())));

            if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.toString()))) {
                rescheduledOffTerritoryCall.setStartDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.toString())));
            }

            if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.toString()))) {
                rescheduledOffTerritoryCall.setEndDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.toString())));
            }

            if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.RESCHEDULE_DATE.toString())))
            {
                rescheduledOffTerritoryCall.setRescheduleDate(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.RESCHEDULE_DATE.toString())));
            }

            rescheduledOffTerritoryCall.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REASON_ID_FK.toString())));

            if (!cursor.isNull(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString())))
            {
                rescheduledOffTerritoryCall.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString())));
            }

            rescheduledOffTerritoryCall.setRescheduledCallStatus(cursor.getInt(cursor.getColumnIndex(RescheduledOffTerritoryCalls.SENT.toString())));


        }

        // The cursor is closed whether or not a row was found.
        cursor.close();

        return rescheduledOffTerritoryCall;
    }

    /**
     * Stamp the rescheduled call status
     */
    public void stampStatus(long id, int status)
    {
        // Matches on the reschedule row's own ID. That is the id that the getUnsent methods put on
        // their objects, not the off-territory call id from get.
        String _WHERE = RescheduledOffTerritoryCalls.ID
                + " = ? ";

        open();

        try {
            ContentValues values = new ContentValues();

            // Only SENT changes. For example, stampStatus(12, 1) makes row 12 drop out of every
            // getUnsent query, since those query for SENT = 0.
            values.put(RescheduledOffTerritoryCalls.SENT.toString(), status);

            database.update(table, values, _WHERE, new String[] { String.valueOf(id) });

            values.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gets unsent rescheduled off territory call
     */
    public ArrayList<RescheduledOffTerritoryCall> getUnsentRescheduledOffTerritoryCalls(long callId)
    {

        // Narrows the unsent query to one off-territory call. Returns null when that call has no
        // unsent reschedule rows.
        ArrayList<RescheduledOffTerritoryCall> list = null;

        StringBuilder sql = new StringBuilder()
                .append("SELECT A.*")
                .append(",B.").append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK)
                .append(",B.").append(OffTerritoryCalls.CYCLE_DAY_ID_FK)
                .append(",B.").append(OffTerritoryCalls.RESCHEDULE_DATE)
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK)
                .append(" = B.").append(OffTerritoryCalls.ID)
                .append(" WHERE ")
                .append(" A.").append(RescheduledOffTerritoryCalls.SENT).append(" = ? ")
                .append(" AND ")
                .append(" A.").append(RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK).append(" = ? ")
        ;

        open();

        try {
            // Bind order follows the placeholders: SENT = 0 first, then the off-territory call id.
            Cursor cursor = database.rawQuery(sql.toString(), new String[] {String.valueOf(0), String.valueOf(callId) });


            if (cursor.moveToFirst())
            {
                list = new ArrayList<>();

                RescheduledOffTerritoryCall call ;

                do {

                    call = new RescheduledOffTerritoryCall();
                    call.setId(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.ID.toString())));
                    call.setOffTerritoryActivityId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name())));
                    call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.CYCLE_DAY_ID_FK.toString())));
                    call.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.CYCLE_DAY_ID_FK.toString())));
                    call.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REASON_ID_FK.toString())));

                    if (!cursor.isNull(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString()))) {
                        call.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString())));
                    }

                    list.add(call);
                }
                while(cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;

    }

    /**
     * Gets unsent signed rescheduled off territory calls
     */
    public ArrayList<RescheduledOffTerritoryCall> getUnsentSignedRescheduledOffTerritoryCalls(long callId) {

        // Combines the signed-status, unsent and single-call filters. Returns null unless at least
        // one row passes all three.
        ArrayList<RescheduledOffTerritoryCall> list = null;

        StringBuilder sql = new StringBuilder()
                .append("SELECT A.*")
                .append(",B.").append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK)
                .append(",B.").append(OffTerritoryCalls.CYCLE_DAY_ID_FK)
                .append(",B.").append(OffTerritoryCalls.RESCHEDULE_DATE)
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK)
                .append(" = B.").append(OffTerritoryCalls.ID)
                .append(" WHERE B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ? ")
                .append(" AND A.").append(RescheduledOffTerritoryCalls.SENT).append(" = ? AND ")
                .append(" A.").append(RescheduledOffTerritoryCalls.OFF_TERRITORY_CALL_ID_FK).append(" = ? ")
                ;

        open();

        // Three bind values in placeholder order: call status, SENT = 0, then the off-territory
        // call id.
        try {
            // 16 is the signed call status
            Cursor cursor = database.rawQuery(sql.toString(), new String[] {
                    String.valueOf(16),
                    String.valueOf(0),
                    String.valueOf(callId)});


            // An empty result skips the loop, so the list remains null.
            if (cursor.moveToFirst())
            {
                list = new ArrayList<>();

                RescheduledOffTerritoryCall call ;

                do {

                    call = new RescheduledOffTerritoryCall();
                    call.setId(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.ID.toString())));
                    call.setOffTerritoryActivityId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name())));
                    call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.CYCLE_DAY_ID_FK.toString())));
                    call.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.CYCLE_DAY_ID_FK.toString())));
                    call.setReasonId(cursor.getLong(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REASON_ID_FK.toString())));

                    if (!cursor.isNull(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString()))) {
                        call.setRemarks(cursor.getString(cursor.getColumnIndex(RescheduledOffTerritoryCalls.REMARKS.toString())));
                    }

                    list.add(call);
                }
                while(cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null means no matching rows or a caught exception; the two cases look the same to the
        // caller.
        return list;

    }
}
