/*
 * Reads and writes rows of the CallDistrictManagers table, which ties a call id to district and
 * manager ids, a signature path, a status and a signature date. It also joins that table to Calls
 * and CallNotes to find signed rows whose call has given status values. Each public method builds
 * its SQL, calls the inherited open() and then uses the inherited database handle, so the methods
 * need no call order among themselves. Rows travel as CallDistrictManager objects: add takes them
 * or a raw string array in, and cursorToList, cursorToObject or inline loops turn cursors back
 * into them. Most methods catch and print errors, so callers get default values such as -1, null,
 * false or 0 instead of exceptions.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CallDistrictManagers;
import com.zalvolia.sfelite.database.tables.CallNotes;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.CallDistrictManager;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Implements the generic CoreLayer and DatabaseCursor operations for this one table. The
 * Object-typed add, get and delete expect a String[] or an id whose String.valueOf form matches
 * the stored call id.
 */
public class CallDistrictManagerLayer extends CoreLayer implements DatabaseCursor {

    /**
     * Constructor assigns the table, database name, and context
     *
     * @param context
     */
    public CallDistrictManagerLayer(Context context) {
        this.context = context;
        // context, table and databaseName are inherited fields. table is the simple class name of
        // the CallDistrictManagers enum, so the SQL table must carry exactly that name.
        table = CallDistrictManagers.class.getSimpleName();
        // The database name is read once from the DATABASE_STORAGE_OPTION preference, so a later
        // change to that preference does not reach this instance.
        databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
    }

    /**
     * @param array one parameter that is a string array
     * @return the long id of the database
     */
    @Override
    public long add(Object array) {
        // The array is matched to columns by position: value[i] goes to the i-th constant of
        // CallDistrictManagers. Its order must follow the enum's declaration order. If it has
        // fewer entries than there are constants, the loop throws and -1 is returned.
        String[] value = (String[]) array;
        open();
        try {
            long id = -1;
            try {
                ContentValues initialValues = new ContentValues();
                CallDistrictManagers[] fields = CallDistrictManagers.values();

                for (int i = 0; i < fields.length; i++) {
                    initialValues.put(fields[i].toString(), value[i]);
                }

                // insert returns -1 when the row can't be inserted, for example when it clashes
                // with an existing key. The fallback below then rewrites the existing row.
                id = database.insert(table, null, initialValues);
                if (id == -1) {
                    // The first column is dropped from the values and used as the match key, so
                    // the update changes every other column of rows whose first column equals
                    // value[0]. update returns a count of changed rows, so on this path id becomes
                    // 1 when one row matched, not a row id.
                    initialValues.remove(fields[0].toString());
                    id = database.update(table, initialValues, fields[0].toString() + " = ? ", new String[]{value[0]});
                }
                initialValues.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        } finally {

        }
    }

    /**
     * @param districtManager object to be persisted in database
     * @return the long id of the database
     */
    public long add(CallDistrictManager districtManager) {
        // Uses the same insert-then-update scheme as the array form, but keys explicitly on
        // CALL_ID_FK and fills each column from its getter, so column order does not matter here.
        open();
        try {
            long id = -1;
            try {
                ContentValues initialValues = new ContentValues();
                initialValues.put(CallDistrictManagers.CALL_ID_FK.toString(), districtManager.getCallId());
                initialValues.put(CallDistrictManagers.DM_ID.toString(), districtManager.getDistrictManagerId());
                initialValues.put(CallDistrictManagers.PM_ID.toString(), districtManager.getManagerId());
                initialValues.put(CallDistrictManagers.SIGNATURE_PATH.toString(), districtManager.getSignaturePath());
                initialValues.put(CallDistrictManagers.STATUS_ID_FK.toString(), districtManager.getStatusId());
                initialValues.put(CallDistrictManagers.SIGNATURE_DATE.toString(), districtManager.getSignatureDate());

                id = database.insert(table, null, initialValues);
                // id < 0 catches the -1 failure value. The update path then returns the number of
                // rows matched on the call id, for example 1, or 0 if no row has that call id.
                if (id < 0) {
                    initialValues.remove(CallDistrictManagers.CALL_ID_FK.toString());
                    id = database.update(table, initialValues, CallDistrictManagers.CALL_ID_FK.toString() + " = ?", new String[]{String.valueOf(districtManager.getCallId())});
                }
                initialValues.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        } finally {

        }
    }

    /**
     * @param id of the call that needs to be deleted
     */
    @Override
    public void delete(Object id) {
        // Removes every row linked to the given call id, compared through its string form, so a
        // Long 42 matches rows whose CALL_ID_FK is 42. Nothing is returned and failures are only
        // printed.
        String where = CallDistrictManagers.CALL_ID_FK.toString() + "=?";
        open();
        try {
            try {
                database.delete(table, where, new String[]{String.valueOf(id)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {

        }
    }

    @Override
    public void edit(Object o) {

    }

    /**
     * @param id get the district manager when passed in a long id
     * @return the district manager
     */
    @Override
    public CallDistrictManager get(Object id) {
        // Selects all rows for one call id, but cursorToObject keeps only the first. When several
        // rows share the call id the rest are ignored; null is returned when none match or the
        // query throws.
        StringBuilder query = new StringBuilder("SELECT * FROM ")
                .append(table)
                .append(" WHERE ")
                .append(CallDistrictManagers.CALL_ID_FK.toString())
                .append(" = ? ");
        open();
        try {
            CallDistrictManager value = null;
            try {
                value = (CallDistrictManager) cursorToObject(database.rawQuery(query.toString(), new String[]{String.valueOf(id)}));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return value;
        } finally {

        }
    }

    /**
     * @return gets the entire list of district managers
     */
    @Override
    public ArrayList<CallDistrictManager> getAll() {
        // Ordered by call id. An empty table gives null rather than an empty list, because
        // cursorToList creates the list only once the cursor has a first row.
        StringBuilder query = new StringBuilder("SELECT * FROM ")
                .append(table)
                .append(" ORDER BY ")
                .append(CallDistrictManagers.CALL_ID_FK.toString());
        open();
        try {
            ArrayList<CallDistrictManager> value = null;
            try {
                value = cursorToList(database.rawQuery(query.toString(), null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return value;
        } finally {

        }
    }

    /**
     * @param cursor a database cursor is sent in
     * @return an arraylist of the district managers
     */
    @Override
    public ArrayList<CallDistrictManager> cursorToList(Cursor cursor) {
        // list stays null until a first row exists, so an empty cursor yields null and callers
        // must check for it.
        ArrayList<CallDistrictManager> list = null;
        CallDistrictManager districtManager;
        if (cursor.moveToFirst()) {
            list = new ArrayList<CallDistrictManager>();
            do {
                districtManager = new CallDistrictManager();

                // Columns are found by name with getColumnIndex, so the cursor must carry the
                // table's own column names, as SELECT * does. Aliased result sets are read
                // separately in the query methods below.
                districtManager.setCallId(cursor.getLong(cursor.getColumnIndex(CallDistrictManagers.CALL_ID_FK.toString())));
                districtManager.setDistrictManagerId(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.DM_ID.toString())));
                districtManager.setManagerId(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.PM_ID.toString())));
                districtManager.setSignaturePath(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.SIGNATURE_PATH.toString())));
                districtManager.setStatusId(cursor.getInt(cursor.getColumnIndex(CallDistrictManagers.STATUS_ID_FK.toString())));
                districtManager.setSignatureDate(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.SIGNATURE_DATE.toString())));

                list.add(districtManager);
            } while (cursor.moveToNext());
        }
        // The cursor is closed here whether or not it held rows, so the caller hands it over and
        // must not use it afterwards.
        cursor.close();

        return list;
    }

    /**
     * @param cursor the cursor from the database
     * @return the district manager object
     */
    @Override
    public Object cursorToObject(Cursor cursor) {
        // Reads only the first row, and closes the cursor before returning whether or not a row
        // was found.
        CallDistrictManager districtManager = null;
        if (cursor.moveToFirst()) {
            districtManager = new CallDistrictManager();

            districtManager.setCallId(cursor.getLong(cursor.getColumnIndex(CallDistrictManagers.CALL_ID_FK.toString())));
            districtManager.setDistrictManagerId(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.DM_ID.toString())));
            districtManager.setManagerId(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.PM_ID.toString())));
            districtManager.setSignaturePath(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.SIGNATURE_PATH.toString())));
            districtManager.setStatusId(cursor.getInt(cursor.getColumnIndex(CallDistrictManagers.STATUS_ID_FK.toString())));
            districtManager.setSignatureDate(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.SIGNATURE_DATE.toString())));
        }
        cursor.close();

        return districtManager;
    }

    /**
     * Unions the planned and the unplanned calls of status 16, each filtered by its setting.
     */
    public ArrayList<CallDistrictManager> getUnsentSignedCallDistrictManagers(int planned, int unPlanned, int jointCalls) {
        // Both halves of the UNION must list the same columns, in the same order, under the same
        // aliases. UNION pairs columns by position, and the reader below fetches them by the alias
        // names ID, DM_ID and so on, so any change to one half's column list has to be made in the
        // other.
        StringBuilder query = new StringBuilder();

        query.append("SELECT B.");
        query.append(Calls.ID);
        query.append(" AS ");
        query.append("ID");
        query.append(", A.");
        query.append(CallDistrictManagers.DM_ID);
        query.append(" AS ");
        query.append("DM_ID");
        query.append(", A.");
        query.append(CallDistrictManagers.PM_ID);
        query.append(" AS ");
        query.append("PM_ID");
        query.append(", A.");
        query.append(CallDistrictManagers.SIGNATURE_PATH);
        query.append(" AS ");
        query.append("SIGNATURE_PATH");
        query.append(", A.");
        query.append(CallDistrictManagers.STATUS_ID_FK);
        query.append(" AS ");
        query.append("STATUS_ID_FK");
        query.append(", B.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" AS ");
        query.append("INST_DOC_ID_FK");
        query.append(", B.");
        query.append(Calls.START_DATETIME);
        query.append(" AS ");
        query.append("START_DATETIME");
        query.append(", B.");
        query.append(Calls.END_DATETIME);
        query.append(" AS ");
        query.append("END_DATETIME");
        query.append(", A.");
        query.append(CallDistrictManagers.SIGNATURE_DATE);
        query.append(" AS ");
        query.append("SIGNATURE_DATE");

        // A is the district-manager table and B the Calls table. CDM is a second, left-joined copy
        // of the district-manager table that only the joint-call filter reads.
        query.append(" FROM ")
                .append(table)
                .append(" A ");

        query.append(" JOIN ")
                .append(Calls.class.getSimpleName())
                .append(" B ");

        query.append(" ON A.")
                .append(CallDistrictManagers.CALL_ID_FK)
                .append(" = B.")
                .append(Calls.ID);

        query.append(" LEFT JOIN ")
                .append(CallDistrictManagers.class.getSimpleName())
                .append(" CDM ").append("ON CDM.")
                .append(CallDistrictManagers.CALL_ID_FK)
                .append(" = B.")
                .append(Calls.ID);

        // The call status is a placeholder. At execution, 16 is bound to it and to the matching
        // placeholder in the second half, in that order.
        query.append(" WHERE B.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? ");

        // B.PLANNED alone acts as a truth test, since SQLite treats any nonzero value as true.
        // This half keeps planned calls; the second half, with NOT, keeps the rest.
        query.append(" AND B.")
                .append(Calls.PLANNED);

        // For a planned value of 2 or 3, only calls with status 16 that have at least one
        // CallNotes row of type 3, 4 or 2 are kept. Any other planned value adds no note filter.
        // IN already ignores repeated ids, so DISTINCT in the subquery does not change which calls
        // match.
        if (planned == 2 || planned == 3) {
            query.append(" AND B.")
                    .append(Calls.ID)
                    .append(" IN (SELECT DISTINCT C.")
                    .append(Calls.ID)
                    .append(" FROM ")
                    .append(Calls.class.getSimpleName())
                    .append(" C ");

            query.append(" JOIN ")
                    .append(CallNotes.class.getSimpleName())
                    .append(" D ");

            query.append(" ON C.")
                    .append(Calls.ID)
                    .append(" = D.")
                    .append(CallNotes.CALL_ID_FK);

            // The note-type test sits in the join's ON clause rather than in WHERE. With an inner
            // join, both placements keep the same rows.
            query.append(" AND (")
                    .append("D.")
                    .append(CallNotes.CALL_NOTE_TYPE_ID_FK)
                    .append(" = ")
                    .append(3)
                    .append(" OR ")
                    .append("D.")
                    .append(CallNotes.CALL_NOTE_TYPE_ID_FK)
                    .append(" = ")
                    .append(4)
                    .append(" OR ")
                    .append("D.")
                    .append(CallNotes.CALL_NOTE_TYPE_ID_FK)
                    .append(" = ")
                    .append(2)
                    .append(" ) ");

            // Here the status is written into the SQL as a literal 16, not a placeholder, so it
            // takes no slot in the argument array bound below.
            query.append(" WHERE C.")
                    .append(Calls.STATUS_ID_FK)
                    .append(" = ")
                    .append(16)
                    .append(") ");
        }

        // When jointCalls is 2, a joint call (JOINT_CALL nonzero) passes only if the left-joined
        // CDM row has a signature path. A non-joint call falls to ELSE 1 and always passes. For
        // example, a joint call whose CDM.SIGNATURE_PATH is null evaluates to 0 and is dropped.
        // Any other jointCalls value adds no condition.
        if (jointCalls == 2) {
            query.append(" AND CASE WHEN ")
                    .append("B.")
                    .append(Calls.JOINT_CALL)
                    .append(" THEN CDM.")
                    .append(CallDistrictManagers.SIGNATURE_PATH)
                    .append(" IS NOT NULL ")
                    .append("ELSE 1 ")
                    .append("END ");
        }

        // UNION, unlike UNION ALL, removes rows that are identical in every selected column, so a
        // row produced twice is returned once.
        query.append(" UNION ");

        query.append("SELECT B.");
        query.append(Calls.ID);
        query.append(" AS ");
        query.append("ID");
        query.append(", A.");
        query.append(CallDistrictManagers.DM_ID);
        query.append(" AS ");
        query.append("DM_ID");
        query.append(", A.");
        query.append(CallDistrictManagers.PM_ID);
        query.append(" AS ");
        query.append("PM_ID");
        query.append(", A.");
        query.append(CallDistrictManagers.SIGNATURE_PATH);
        query.append(" AS ");
        query.append("SIGNATURE_PATH");
        query.append(", A.");
        query.append(CallDistrictManagers.STATUS_ID_FK);
        query.append(" AS ");
        query.append("STATUS_ID_FK");
        query.append(", B.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" AS ");
        query.append("INST_DOC_ID_FK");
        query.append(", B.");
        query.append(Calls.START_DATETIME);
        query.append(" AS ");
        query.append("START_DATETIME");
        query.append(", B.");
        query.append(Calls.END_DATETIME);
        query.append(" AS ");
        query.append("END_DATETIME");
        query.append(", A.");
        query.append(CallDistrictManagers.SIGNATURE_DATE);
        query.append(" AS ");
        query.append("SIGNATURE_DATE");

        query.append(" FROM ")
                .append(table)
                .append(" A ");

        query.append(" JOIN ")
                .append(Calls.class.getSimpleName())
                .append(" B ");

        query.append(" ON A.")
                .append(CallDistrictManagers.CALL_ID_FK)
                .append(" = B.")
                .append(Calls.ID);

        query.append(" LEFT JOIN ")
                .append(CallDistrictManagers.class.getSimpleName())
                .append(" CDM ").append("ON CDM.")
                .append(CallDistrictManagers.CALL_ID_FK)
                .append(" = B.")
                .append(Calls.ID);

        query.append(" WHERE B.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? ");

        // NOT B.PLANNED keeps calls whose PLANNED is 0. For a NULL PLANNED, NOT NULL is also NULL,
        // so such calls appear in neither half.
        query.append(" AND NOT B.")
                .append(Calls.PLANNED);

        // Applies the same note filter as the planned half, driven by unPlanned instead of
        // planned.
        if (unPlanned == 2 || unPlanned == 3) {
            query.append(" AND B.")
                    .append(Calls.ID)
                    .append(" IN (SELECT DISTINCT C.")
                    .append(Calls.ID)
                    .append(" FROM ")
                    .append(Calls.class.getSimpleName())
                    .append(" C ");

            query.append(" JOIN ")
                    .append(CallNotes.class.getSimpleName())
                    .append(" D ");

            query.append(" ON C.")
                    .append(Calls.ID)
                    .append(" = D.")
                    .append(CallNotes.CALL_ID_FK);

            query.append(" AND (")
                    .append("D.")
                    .append(CallNotes.CALL_NOTE_TYPE_ID_FK)
                    .append(" = ")
                    .append(3)
                    .append(" OR ")
                    .append("D.")
                    .append(CallNotes.CALL_NOTE_TYPE_ID_FK)
                    .append(" = ")
                    .append(4)
                    .append(" OR ")
                    .append("D.")
                    .append(CallNotes.CALL_NOTE_TYPE_ID_FK)
                    .append(" = ")
                    .append(2)
                    .append(" ) ");

            query.append(" WHERE C.")
                    .append(Calls.STATUS_ID_FK)
                    .append(" = ")
                    .append(16)
                    .append(") ");
        }

        // Repeats the joint-call condition of the first half, so the jointCalls setting applies to
        // planned and unplanned calls alike.
        if (jointCalls == 2) {
            query.append(" AND CASE WHEN ")
                    .append("B.")
                    .append(Calls.JOINT_CALL)
                    .append(" THEN CDM.")
                    .append(CallDistrictManagers.SIGNATURE_PATH)
                    .append(" IS NOT NULL ")
                    .append("ELSE 1 ")
                    .append("END ");
        }

        open();
        try {
            ArrayList<CallDistrictManager> list = null;
            CallDistrictManager districtManager;
            try {
                // The two placeholders are the call-status tests of the two halves, both bound to
                // 16.
                Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(16), String.valueOf(16)});
                // list is created only when a first row exists, so no match gives null. The call
                // id comes from B.ID through its alias, and the call's inst-doc id and start and
                // end times are also copied onto each object.
                if (cursor.moveToFirst()) {
                    list = new ArrayList<CallDistrictManager>();
                    do {
                        districtManager = new CallDistrictManager();

                        districtManager.setCallId(cursor.getLong(cursor.getColumnIndex("ID")));
                        districtManager.setDistrictManagerId(cursor.getString(cursor.getColumnIndex("DM_ID")));
                        districtManager.setManagerId(cursor.getString(cursor.getColumnIndex("PM_ID")));
                        districtManager.setSignaturePath(cursor.getString(cursor.getColumnIndex("SIGNATURE_PATH")));
                        districtManager.setStatusId(cursor.getInt(cursor.getColumnIndex("STATUS_ID_FK")));
                        districtManager.setInstDocMapId(cursor.getLong(cursor.getColumnIndex("INST_DOC_ID_FK")));
                        districtManager.setCallStartDate(cursor.getString(cursor.getColumnIndex("START_DATETIME")));
                        districtManager.setCallEndDate(cursor.getString(cursor.getColumnIndex("END_DATETIME")));
                        districtManager.setSignatureDate(cursor.getString(cursor.getColumnIndex("SIGNATURE_DATE")));
                        list.add(districtManager);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return list;
        } finally {

        }
    }

    /**
     * Gets the district manager records of the given joint call when the call has status 16 or 505
     *
     * @param callId the id of calls model
     * @return the district manager records
     */
    public ArrayList<CallDistrictManager> getUnsentSignedCallDistrictManagers(long callId) {
        // Unlike the overload above, no planned or note filter applies. Rows are limited to one
        // call, to call status 16 or 505, and to calls whose JOINT_CALL is nonzero.
        StringBuilder query = new StringBuilder();

        query.append("SELECT B.");
        query.append(Calls.ID);
        query.append(" AS ");
        query.append("ID");
        query.append(", A.");
        query.append(CallDistrictManagers.DM_ID);
        query.append(" AS ");
        query.append("DM_ID");
        query.append(", A.");
        query.append(CallDistrictManagers.PM_ID);
        query.append(" AS ");
        query.append("PM_ID");
        query.append(", A.");
        query.append(CallDistrictManagers.SIGNATURE_PATH);
        query.append(" AS ");
        query.append("SIGNATURE_PATH");
        query.append(", A.");
        query.append(CallDistrictManagers.STATUS_ID_FK);
        query.append(" AS ");
        query.append("STATUS_ID_FK");
        query.append(", B.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" AS ");
        query.append("INST_DOC_ID_FK");
        query.append(", B.");
        query.append(Calls.START_DATETIME);
        query.append(" AS ");
        query.append("START_DATETIME");
        query.append(", B.");
        query.append(Calls.END_DATETIME);
        query.append(" AS ");
        query.append("END_DATETIME");
        query.append(", A.");
        query.append(CallDistrictManagers.SIGNATURE_DATE);
        query.append(" AS ");
        query.append("SIGNATURE_DATE");

        query.append(" FROM ")
                .append(table)
                .append(" A ");

        query.append(" JOIN ")
                .append(Calls.class.getSimpleName())
                .append(" B ");

        query.append(" ON A.")
                .append(CallDistrictManagers.CALL_ID_FK)
                .append(" = B.")
                .append(Calls.ID);

        // The parentheses around the two status tests are needed because AND binds tighter than
        // OR. Without them, every row of any status-16 call would match, whatever its call id or
        // joint flag.
        query.append(" WHERE (B.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ?");
        query.append(" OR ")
                .append("B.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ?)");

        query.append(" AND ")
                .append("A.")
                .append(CallDistrictManagers.CALL_ID_FK)
                .append(" = ?");

        query.append(" AND ")
                .append("B.")
                .append(Calls.JOINT_CALL);

        open();
        try {
            ArrayList<CallDistrictManager> list = null;
            CallDistrictManager districtManager;
            try {
                // Bound in order: 16 and 505 for the two status placeholders, then the call id for
                // CALL_ID_FK.
                Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(16), String.valueOf(505), String.valueOf(callId)});
                // Returns null rather than an empty list when the call has no matching rows.
                if (cursor.moveToFirst()) {
                    list = new ArrayList<CallDistrictManager>();
                    do {
                        districtManager = new CallDistrictManager();

                        districtManager.setCallId(cursor.getLong(cursor.getColumnIndex("ID")));
                        districtManager.setDistrictManagerId(cursor.getString(cursor.getColumnIndex("DM_ID")));
                        districtManager.setManagerId(cursor.getString(cursor.getColumnIndex("PM_ID")));
                        districtManager.setSignaturePath(cursor.getString(cursor.getColumnIndex("SIGNATURE_PATH")));
                        districtManager.setStatusId(cursor.getInt(cursor.getColumnIndex("STATUS_ID_FK")));
                        districtManager.setInstDocMapId(cursor.getLong(cursor.getColumnIndex("INST_DOC_ID_FK")));
                        districtManager.setCallStartDate(cursor.getString(cursor.getColumnIndex("START_DATETIME")));
                        districtManager.setCallEndDate(cursor.getString(cursor.getColumnIndex("END_DATETIME")));
                        districtManager.setSignatureDate(cursor.getString(cursor.getColumnIndex("SIGNATURE_DATE")));
                        list.add(districtManager);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return list;
        } finally {

        }
    }

    /**
     * @param callId this is the call id added in to retrieve the manager
     * @return the manager information
     */
    public CallDistrictManager getUnsentManagerSignature(long callId) {
        // Selects every district-manager column through A.* plus the call's inst-doc id and start
        // and end times. These keep their original column names, so the reader below looks them up
        // by enum names rather than aliases.
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append("A.*,");
        query.append("B.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(",");
        query.append("B.");
        query.append(Calls.START_DATETIME);
        query.append(",");
        query.append("B.");
        query.append(Calls.END_DATETIME);

        query.append(" FROM ");
        query.append(table);
        query.append(" A ");

        query.append(" JOIN ");
        query.append(Calls.class.getSimpleName());
        query.append(" B ");

        query.append(" ON ");
        query.append("A.");
        query.append(CallDistrictManagers.CALL_ID_FK);
        query.append(" = ");
        query.append("B.");
        query.append(Calls.ID);

        // The call must have status 1 and the district-manager row status 0; these values are
        // bound below in that order, followed by the call id.
        query.append(" WHERE ");
        query.append("B.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ?");

        query.append(" AND ");
        query.append("A.");
        query.append(CallDistrictManagers.STATUS_ID_FK);
        query.append(" = ?");

        query.append(" AND ");
        query.append("A.");
        query.append(CallDistrictManagers.CALL_ID_FK);
        query.append(" = ?");

        // A signature counts only when its path is neither NULL nor an empty string. The
        // parentheses keep both tests together inside the AND chain.
        query.append(" AND (");
        query.append("A.");
        query.append(CallDistrictManagers.SIGNATURE_PATH);
        query.append(" IS NOT NULL");

        query.append(" AND ");
        query.append("A.");
        query.append(CallDistrictManagers.SIGNATURE_PATH);
        query.append(" <> '')");
        open();
        try {
            CallDistrictManager districtManager = null;
            try {
                // Only the first matching row is read, so the result is null when the call has no
                // signed row with these statuses.
                Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(1), String.valueOf(0), String.valueOf(callId)});
                if (cursor.moveToFirst()) {
                    districtManager = new CallDistrictManager();

                    districtManager.setCallId(cursor.getLong(cursor.getColumnIndex(CallDistrictManagers.CALL_ID_FK.toString())));
                    districtManager.setDistrictManagerId(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.DM_ID.toString())));
                    districtManager.setManagerId(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.PM_ID.toString())));
                    districtManager.setSignaturePath(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.SIGNATURE_PATH.toString())));
                    districtManager.setStatusId(cursor.getInt(cursor.getColumnIndex(CallDistrictManagers.STATUS_ID_FK.toString())));
                    districtManager.setInstDocMapId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
                    districtManager.setCallStartDate(cursor.getString(cursor.getColumnIndex(Calls.START_DATETIME.toString())));
                    districtManager.setCallEndDate(cursor.getString(cursor.getColumnIndex(Calls.END_DATETIME.toString())));
                    districtManager.setSignatureDate(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.SIGNATURE_DATE.toString())));
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return districtManager;
        } finally {

        }
    }

    /**
     * Applies the same filters as getUnsentManagerSignature, but across all calls. It returns one
     * object per matching row, or null when none match.
     */
    public ArrayList<CallDistrictManager> getUnsentManagerSignatures() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append("A.*,");
        query.append("B.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(",");
        query.append("B.");
        query.append(Calls.START_DATETIME);
        query.append(", B.");
        query.append(Calls.END_DATETIME);

        query.append(" FROM ");
        query.append(table);
        query.append(" A ");

        query.append(" JOIN ");
        query.append(Calls.class.getSimpleName());
        query.append(" B ");

        query.append(" ON ");
        query.append("A.");
        query.append(CallDistrictManagers.CALL_ID_FK);
        query.append(" = ");
        query.append("B.");
        query.append(Calls.ID);

        query.append(" WHERE ");
        query.append("B.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ?");

        query.append(" AND ");
        query.append("A.");
        query.append(CallDistrictManagers.STATUS_ID_FK);
        query.append(" = ?");

        query.append(" AND (");
        query.append("A.");
        query.append(CallDistrictManagers.SIGNATURE_PATH);
        query.append(" <> ''");
        query.append(" AND ");
        query.append("A.");
        query.append(CallDistrictManagers.SIGNATURE_PATH);
        query.append(" IS NOT NULL)");

        open();
        try {
            ArrayList<CallDistrictManager> list = null;
            CallDistrictManager districtManager;
            try {
                // Binds 1 for the call status and 0 for the district-manager status, in
                // placeholder order.
                Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(1), String.valueOf(0)});
                if (cursor.moveToFirst()) {
                    list = new ArrayList<CallDistrictManager>();
                    do {
                        districtManager = new CallDistrictManager();

                        districtManager.setCallId(cursor.getLong(cursor.getColumnIndex(CallDistrictManagers.CALL_ID_FK.toString())));
                        districtManager.setDistrictManagerId(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.DM_ID.toString())));
                        districtManager.setManagerId(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.PM_ID.toString())));
                        districtManager.setSignaturePath(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.SIGNATURE_PATH.toString())));
                        districtManager.setStatusId(cursor.getInt(cursor.getColumnIndex(CallDistrictManagers.STATUS_ID_FK.toString())));
                        districtManager.setInstDocMapId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
                        districtManager.setCallStartDate(cursor.getString(cursor.getColumnIndex(Calls.START_DATETIME.toString())));
                        districtManager.setCallEndDate(cursor.getString(cursor.getColumnIndex(Calls.END_DATETIME.toString())));
                        districtManager.setSignatureDate(cursor.getString(cursor.getColumnIndex(CallDistrictManagers.SIGNATURE_DATE.toString())));
                        list.add(districtManager);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return list;
        } finally {

        }
    }

    /**
     * @param id        long id of the call
     * @param statusMod int status mode
     */
    public void stampStatusByCallId(long id, int statusMod) {
        // Sets STATUS_ID_FK to statusMod on every row of the call. If no row has that call id,
        // nothing changes and no error is reported. Stamping any value other than 0 takes those
        // rows out of the unsent queries here, which require row status 0.
        StringBuilder where = new StringBuilder();
        where.append(CallDistrictManagers.CALL_ID_FK)
                .append(" = ?");
        open();
        try {
            try {
                ContentValues value = new ContentValues();
                value.put(CallDistrictManagers.STATUS_ID_FK.toString(), statusMod);

                database.update(table, value, where.toString(), new String[]{String.valueOf(id)});

                value.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {

        }
    }

    /**
     * @param callId the id for the call
     * @return the string path
     */
    public String getPathByCallId(long callId) {
        // Reads the signature path of the first row for the call. path stays null when no row
        // exists, when the stored path is NULL, or when the query fails.
        StringBuilder query = new StringBuilder();
        query.append("SELECT S.")
                .append(CallDistrictManagers.SIGNATURE_PATH)
                .append(" FROM ")
                .append(table)
                .append(" S ")
                .append(" WHERE S.")
                .append(CallDistrictManagers.CALL_ID_FK)
                .append(" = ?");
        open();
        try {
            String path = null;
            try {
                Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(callId)});
                if (cursor.moveToFirst()) {
                    // Index 0 is the signature path because the query selects only that column.
                    path = cursor.getString(0);
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return path;
        } finally {

        }
    }

    /**
     * Counts calls, not rows: with COUNT(DISTINCT B.ID), a call with two signed district-manager
     * rows adds 1. The filters match getUnsentManagerSignatures: call status 1, row status 0, and
     * a non-empty signature path.
     */
    public int getUnsentManagerSignatureCount() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(DISTINCT B.")
                .append(Calls.ID)
                .append(") FROM ")
                .append(table)
                .append(" A ");

        query.append(" JOIN ")
                .append(Calls.class.getSimpleName())
                .append(" B");

        query.append(" ON A.")
                .append(CallDistrictManagers.CALL_ID_FK)
                .append(" = B.")
                .append(Calls.ID);

        query.append(" WHERE B.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? AND A.")
                .append(CallDistrictManagers.STATUS_ID_FK)
                .append(" = ? ");

        query.append(" AND (");
        query.append("A.");
        query.append(CallDistrictManagers.SIGNATURE_PATH);
        query.append(" IS NOT NULL");

        query.append(" AND ");
        query.append("A.");
        query.append(CallDistrictManagers.SIGNATURE_PATH);
        query.append(" <> ''");

        query.append(")");

        open();
        try {
            int count = 0;
            try {
                // Binds 1 for the call status and 0 for the row status. A query error leaves count
                // at 0.
                Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(1), String.valueOf(0)});
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        } finally {

        }
    }

    /**
     * Returns true when at least one row for the call has a non-empty signature path, judged only
     * by whether the cursor has a first row. Statuses are not checked.
     */
    public boolean checkIfDMSignatureSigned(long callId) {
        try {
            boolean signed = false;
            try {
                StringBuilder query = new StringBuilder("SELECT * FROM ")
                        .append(table)
                        .append(" WHERE ")
                        .append(CallDistrictManagers.CALL_ID_FK.name())
                        .append(" = ? ")
                        .append("AND")
                        .append(" (")
                        .append(CallDistrictManagers.SIGNATURE_PATH.name())
                        .append(" IS NOT NULL")
                        .append(" AND ")
                        .append(CallDistrictManagers.SIGNATURE_PATH.name())
                        .append(" <> ''")
                        .append(")");

                // open() sits inside the inner try here, so a failure while opening is caught and
                // the method returns false.
                open();
                Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(callId)});
                signed = cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return signed;
        } finally {

        }
    }

    /**
     * Returns true when no row anywhere in the table has a NULL or empty signature path, so an
     * empty table also gives true. The check spans all calls, not one.
     */
    public boolean checkDMSignaturesAllSigned() {
        try {
            boolean result = true;
            try {
                String query = "SELECT" + " *  FROM "
                        + table
                        + " WHERE ("
                        + CallDistrictManagers.SIGNATURE_PATH.name()
                        + " IS NULL OR " + CallDistrictManagers.SIGNATURE_PATH.name() + " = '')";

                open();
                Cursor cursor = database.rawQuery(query, null);
                // If the query throws, result keeps its initial value of true.
                result = !cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } finally {

        }
    }

    /**
     * Returns true when at least one call with the given inst-doc id has call status 1 and a
     * district-manager row with status 0. Unlike the other unsent queries, the signature path is
     * not checked.
     */
    public boolean hasUnsentSignaturesForInstDoctorId(long instDocMapId) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(DISTINCT A.")
                .append(CallDistrictManagers.CALL_ID_FK)
                .append(") FROM ")
                .append(table)
                .append(" A ");

        query.append(" JOIN ")
                .append(Calls.class.getSimpleName())
                .append(" B ");

        query.append(" ON A.")
                .append(CallDistrictManagers.CALL_ID_FK)
                .append(" = B.")
                .append(Calls.ID);

        query.append(" WHERE A.")
                .append(CallDistrictManagers.STATUS_ID_FK)
                .append(" = ? AND B.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? AND B.")
                .append(Calls.INST_DOC_ID_FK)
                .append(" = ?");

        open();
        try {
            boolean hasUnsentSignatures = false;
            try {
                // Placeholder order here is row status, then call status, then inst-doc id, so 0
                // and 1 appear in the opposite order from the other unsent queries' arguments.
                Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(instDocMapId)});
                // COUNT always returns exactly one row, so the count alone decides. Zero matching
                // calls gives false.
                if (cursor.moveToFirst() && cursor.getInt(0) > 0)
                    hasUnsentSignatures = true;

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hasUnsentSignatures;
        } finally {

        }
    }
}
