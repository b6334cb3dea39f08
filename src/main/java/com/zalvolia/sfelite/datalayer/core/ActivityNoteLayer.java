/*
 * Stores and queries activity notes in an SQLCipher database, each note tied to a call by its call
 * id and typed by a note type id. Most methods call open() from CoreLayer before touching database
 * and build their SQL with StringBuilder from the table enums. They catch and print exceptions
 * rather than throwing, so a failure shows up as -1, null, false or no effect. Readers turn rows
 * into ActivityNote objects through cursorToList and cursorToObject, which close the cursor and
 * return null when there are no rows. Cleanup methods remove notes by call, by cycle or by date
 * through subqueries on Calls and CycleDays. The unsent-signed queries select notes of calls in
 * status 16, and some of them fill in attachment paths and call data from other DataLayer layers.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.ActivityDistrictManagers;
import com.zalvolia.sfelite.database.tables.ActivityNotes;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.OffTerritoryCalls;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.ActivityNote;
import com.zalvolia.sfelite.object.ActivityNoteAttachment;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class ActivityNoteLayer extends CoreLayer implements DatabaseCursor {
    public ActivityNoteLayer(Context context) {
        this.context = context;
        // The table name comes from the simple name of the ActivityNotes class, so the database
        // table must carry exactly that name for every query here to work.
        table = ActivityNotes.class.getSimpleName();
        // databaseName is read from the DATABASE_STORAGE_OPTION preference once, when this layer
        // is built.
        databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
    }

    /**
     * Inserts the note's call id, note type, text and time, and the database assigns the id.
     * Returns the new row id, or -1 when the insert fails or throws. Unlike saveActivityNotes, it
     * does not write the new id back into activityNote.
     */
    public long add(ActivityNote activityNote) {
        open();
        long value = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ActivityNotes.ACTIVITY_CALL_ID_FK.toString(), activityNote.getCallId());
            contentValues.put(ActivityNotes.CALL_NOTE_TYPE_ID_FK.toString(), activityNote.getCallNoteTypeId());
            contentValues.put(ActivityNotes.NOTES.toString(), activityNote.getNotes());
            contentValues.put(ActivityNotes.DATETIME.toString(), activityNote.getDateTime());

            // The null column hack argument is not needed because contentValues always holds four
            // values here.
            value = database.insert(table, null, contentValues);
            contentValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Updates the row whose ID equals the note's id, writing the same four columns that add writes
     * and leaving ID untouched. If the argument is not an ActivityNote, the cast throws
     * ClassCastException, which is caught and printed, so the call does nothing.
     */
    @Override
    public void edit(Object entity) {
        open();
        try {
            ActivityNote activityNote = (ActivityNote) entity;
            ContentValues contentValues = new ContentValues();
            contentValues.put(ActivityNotes.ACTIVITY_CALL_ID_FK.toString(), activityNote.getCallId());
            contentValues.put(ActivityNotes.CALL_NOTE_TYPE_ID_FK.toString(), activityNote.getCallNoteTypeId());
            contentValues.put(ActivityNotes.NOTES.toString(), activityNote.getNotes());
            contentValues.put(ActivityNotes.DATETIME.toString(), activityNote.getDateTime());
            String WHERE = String.valueOf(ActivityNotes.ID) + " = ? ";
            String[] WHERE_VALUES = new String[]{String.valueOf(activityNote.getId())};
            database.update(table, contentValues, WHERE, WHERE_VALUES);
            contentValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row whose ID matches key as rendered by String.valueOf. A key that matches no
     * row deletes nothing and reports nothing.
     */
    @Override
    public void delete(Object key) {
        StringBuilder where = new StringBuilder();
        where.append(ActivityNotes.ID.toString());
        where.append("=?");
        open();
        try {
            database.delete(table, where.toString(), new String[]{String.valueOf(key)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the note with the given ID, or null when no row matches or the query throws.
     * cursorToObject reads the first row and closes the cursor.
     */
    @Override
    public Object get(Object key) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(ActivityNotes.ID.toString());
        sql.append(" = ?");
        open();
        ActivityNote value = null;
        try {
            Cursor c = database.rawQuery(sql.toString(), new String[]{String.valueOf(key)});
            value = (ActivityNote) cursorToObject(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns every note in the table, or null rather than an empty list when the table is empty
     * or the query throws, so callers must check for null before iterating.
     */
    @Override
    public ArrayList<ActivityNote> getAll() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        open();
        ArrayList<ActivityNote> list = null;
        try {
            Cursor c = database.rawQuery(sql.toString(), null);
            list = cursorToList(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes all notes of one call. A call id with no notes leaves the table unchanged.
     */
    public void deleteByCallId(long callId) {
        StringBuilder where = new StringBuilder();
        where.append(ActivityNotes.ACTIVITY_CALL_ID_FK.toString());
        where.append(" = ?");
        open();
        try {
            database.delete(table, where.toString(), new String[]{String.valueOf(callId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the notes of every call placed on a cycle day of the given cycle set and cycle
     * number. Both numbers are appended as literals instead of bound parameters and render as
     * plain digits. For example, cycleSetId 7 and cycleNumberId 2 remove the notes whose call's
     * CYCLE_DAY_ID_FK points to a CycleDays row with CYCLE_SET_ID_FK 7 and CYCLE_NUMBER 2.
     */
    public void deleteByCycle(long cycleSetId, int cycleNumberId) {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ");
        sql.append(table);
        sql.append(" WHERE ");

        sql.append(ActivityNotes.ACTIVITY_CALL_ID_FK);
        sql.append(" IN ");
        sql.append("(").append("SELECT ").append("A").append(".").append(Calls.ID);
        sql.append(" FROM ").append(Calls.class.getSimpleName()).append(" A ");
        sql.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ");
        sql.append(" ON ").append("A").append(".").append(Calls.CYCLE_DAY_ID_FK).append(" = ").append("B").append(".").append(CycleDays.CYCLE_DAY_ID);
        sql.append(" WHERE ").append("B").append(".").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycleSetId);
        sql.append(" AND ").append("B").append(".").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycleNumberId).append(")");

        open();
        try {
            // execSQL returns no row count, so this method cannot report how many notes it
            // removed.
            database.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the notes of calls on cycle days before the current position: any earlier cycle set,
     * or the current set with a lower cycle number. With currentCycleSetId 5 and
     * currentCycleDayNumber 3, calls in set 4 lose their notes, as do calls in set 5 with numbers
     * 1 and 2. Calls in set 5 with number 3 or later keep theirs.
     */
    public void deletePreviousCycles(long currentCycleSetId, int currentCycleDayNumber) {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ");
        sql.append(table);
        sql.append(" WHERE ");

        sql.append(ActivityNotes.ACTIVITY_CALL_ID_FK);
        sql.append(" IN ");
        sql.append("(").append("SELECT ").append("A").append(".").append(Calls.ID);
        sql.append(" FROM ").append(Calls.class.getSimpleName()).append(" A ");
        sql.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ");
        sql.append(" ON ").append("A").append(".").append(Calls.CYCLE_DAY_ID_FK).append(" = ").append("B").append(".").append(CycleDays.CYCLE_DAY_ID);
        // The opening parenthesis groups the two OR branches, so the status test appended below
        // applies to both. Without it, that AND would bind only to the second branch.
        sql.append(" WHERE (").append("B").append(".").append(CycleDays.CYCLE_SET_ID_FK).append(" < ").append(currentCycleSetId);
        sql.append(" OR ").append("(").append("B").append(".").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(currentCycleSetId);
        sql.append(" AND ").append("B").append(".").append(CycleDays.CYCLE_NUMBER).append(" < ").append(currentCycleDayNumber).append("))");

        sql.append(" AND ");
        // Calls with status 16 keep their notes.
        sql.append("A").append(".").append(Calls.STATUS_ID_FK).append(" <> ").append(String.valueOf(16));
        // Closes the IN subquery that was opened before SELECT A.ID.
        sql.append(")");

        open();
        try {
            database.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all notes of a call, in no set order because the query has no ORDER BY. Returns null
     * when the call has none or the query throws.
     */
    public ArrayList<ActivityNote> getByCall(long callId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(ActivityNotes.ACTIVITY_CALL_ID_FK);
        sql.append(" = ");
        sql.append("?");

        open();
        ArrayList<ActivityNote> list;
        try {
            Cursor c = database.rawQuery(sql.toString(), new String[]{String.valueOf(callId)});
            list = cursorToList(c);
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Returns at most one note for the given call and note type. If several rows match, LIMIT 1
     * without ORDER BY picks any one of them. Returns null when no row matches.
     */
    public ActivityNote getByCall(long callId, int callNoteTypeId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(ActivityNotes.ACTIVITY_CALL_ID_FK);
        sql.append(" = ");
        sql.append("?");
        sql.append(" AND ");
        sql.append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
        sql.append(" = ");
        sql.append("?");
        sql.append(" LIMIT 1");

        open();
        ActivityNote activityNote;
        try {
            Cursor c = database.rawQuery(sql.toString(), new String[]{String.valueOf(callId), String.valueOf(callNoteTypeId)});
            activityNote = (ActivityNote) cursorToObject(c);
        } catch (Exception e) {
            e.printStackTrace();
            activityNote = null;
        }
        return activityNote;
    }

    /**
     * Collects the notes of every call whose INST_DOC_ID_FK equals instDocId, newest DATETIME
     * first. Only A.* is selected, so cursorToList sees the same columns as in the plain queries.
     * Returns null when nothing matches.
     */
    public ArrayList<ActivityNote> getByInstDocId(long instDocId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append("A.*");
        sql.append(" FROM ").append(table).append(" A ");
        sql.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ");
        sql.append(" ON ").append("A").append(".").append(ActivityNotes.ACTIVITY_CALL_ID_FK);
        sql.append(" = ").append("B").append(".").append(Calls.ID);
        sql.append(" WHERE ").append("B").append(".").append(Calls.INST_DOC_ID_FK);
        sql.append(" = ? ");
        sql.append(" ORDER BY ").append(ActivityNotes.DATETIME).append(" DESC ");
        open();
        ArrayList<ActivityNote> list;
        try {
            Cursor c = database.rawQuery(sql.toString(), new String[]{String.valueOf(instDocId)});
            list = cursorToList(c);
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Writes a batch of notes, inserting new rows and updating existing ones. A positive id goes
     * into the insert so the row keeps that id. An id of zero or less is left out, and the id the
     * database assigns is stored back into the note. A null or empty list does nothing, not even
     * open().
     */
    public void saveActivityNotes(ArrayList<ActivityNote> activityNotes) {
        if (activityNotes != null && !activityNotes.isEmpty()) {
            open();
            try {
                long value;
                ContentValues cv = new ContentValues();
                for (ActivityNote item : activityNotes) {
                    // A single ContentValues is reused for every note, so it is cleared first to
                    // drop the previous note's values, ID included.
                    cv.clear();
                    if (item.getId() > 0)
                        cv.put(ActivityNotes.ID.toString(), item.getId());
                    cv.put(ActivityNotes.ACTIVITY_CALL_ID_FK.toString(), item.getCallId());
                    cv.put(ActivityNotes.CALL_NOTE_TYPE_ID_FK.toString(), item.getCallNoteTypeId());
                    cv.put(ActivityNotes.DATETIME.toString(), item.getDateTime());
                    cv.put(ActivityNotes.NOTES.toString(), item.getNotes());
                    // The inner try lets a failing note be printed and skipped while the loop goes
                    // on with the rest.
                    try {
                        value = database.insert(table, null, cv);
                        // Insert fails for an existing id, so the row is updated instead
                        if (value == -1) {
                            // ID is removed before the update so the SET clause does not rewrite
                            // the key, while the WHERE clause still finds the row by item.getId().
                            cv.remove(ActivityNotes.ID.toString());
                            database.update(table, cv, ActivityNotes.ID.toString() + " = ?", new String[]{String.valueOf(item.getId())});
                        } else {
                            item.setId(value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cv.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts the call's notes and returns true for any count above zero. Returns false both when
     * there are no notes and when the query throws.
     */
    public boolean hasNotes(long callId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*)");
        sql.append(" FROM ").append(table);
        sql.append(" WHERE ").append(ActivityNotes.ACTIVITY_CALL_ID_FK);
        sql.append(" = ?");
        open();
        boolean flag = false;
        try {
            Cursor c = database.rawQuery(sql.toString(), new String[]{String.valueOf(callId)});
            // COUNT(*) always yields one row, so moveToFirst fails only if the cursor itself is
            // unusable.
            if (c.moveToFirst()) {
                int total = c.getInt(0);
                if (total > 0) {
                    flag = true;
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns the notes of calls whose STATUS_ID_FK is 16, joining Calls to copy the call start
     * time into callStartDate. INST_DOC_ID_FK and END_DATETIME are selected but never read.
     * Returns null when no row matches.
     */
    public ArrayList<ActivityNote> getUnsentSignedCallsNotes(boolean hasNotes) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT ").append("A").append(".*");
        sql.append(",B.").append(Calls.INST_DOC_ID_FK);
        sql.append(",B.").append(Calls.START_DATETIME);
        sql.append(", B.").append(Calls.END_DATETIME);

        sql.append(" FROM ").append(table);
        sql.append(" A ");
        sql.append(" JOIN ");
        sql.append(Calls.class.getSimpleName());
        sql.append(" B ");
        sql.append(" ON ");
        sql.append("A.").append(ActivityNotes.ACTIVITY_CALL_ID_FK);
        sql.append(" = ");
        sql.append("B.").append(Calls.ID);

        // With hasNotes, the inner join on a second ActivityNotes alias C keeps only calls that
        // have at least one note of type 3, 4 or 2. Every note of such a call is returned, not
        // only the typed ones.
        if (hasNotes) {
            sql.append(" JOIN ");
            sql.append(ActivityNotes.class.getSimpleName());
            sql.append(" C ");
            sql.append(" ON ");
            sql.append("C.").append(ActivityNotes.ACTIVITY_CALL_ID_FK);
            sql.append(" = ");
            sql.append("B.").append(Calls.ID);
            sql.append(" AND (");
            sql.append("C.").append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            sql.append(" = ");
            sql.append(3);
            sql.append(" OR ");
            sql.append("C.").append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            sql.append(" = ");
            sql.append(4);
            sql.append(" OR ");
            sql.append("C.").append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            sql.append(" = ");
            sql.append(2);
            sql.append(" ) ");
        }

        sql.append(" WHERE ");
        sql.append("B");
        sql.append(".").append(Calls.STATUS_ID_FK);
        sql.append(" = ? ");
        open();
        ArrayList<ActivityNote> list = null;
        try {
            // The status value fills the single ? in the WHERE clause.
            Cursor c = database.rawQuery(sql.toString(), new String[]{String.valueOf(16)});
            if (c.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    ActivityNote item = new ActivityNote();
                    item.setId(c.getLong(c.getColumnIndex(ActivityNotes.ID.toString())));
                    item.setCallId(c.getLong(c.getColumnIndex(ActivityNotes.ACTIVITY_CALL_ID_FK.toString())));
                    item.setCallNoteTypeId(c.getInt(c.getColumnIndex(ActivityNotes.CALL_NOTE_TYPE_ID_FK.toString())));
                    item.setNotes(c.getString(c.getColumnIndex(ActivityNotes.NOTES.toString())));
                    item.setDateTime(c.getString(c.getColumnIndex(ActivityNotes.DATETIME.toString())));
                    item.setCallStartDate(c.getString(c.getColumnIndex(Calls.START_DATETIME.toString())));
                    list.add(item);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Two selects joined by UNION: planned calls, then unplanned ones, each with its own option
     * filter. Both ? are bound to status 16 where the query runs.
     */
    public List<ActivityNote> getUnsentSignedActivityNotes(int plannedOption, int unplannedOption, int jointOption) {
        // Option values 2 and 3 act alike here, and any other value leaves that half unfiltered by
        // note type. For example, plannedOption 1, unplannedOption 3 and jointOption 1 return
        // every note of planned status-16 calls. They also return the notes of unplanned status-16
        // calls that own at least one note of type 3, 4 or 2.
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append("A").append(".*,");
        query.append(" B.").append(OffTerritoryCalls.START_DATETIME);
        // The alias fixes the column name that the cursor is read by.
        query.append(" AS ").append(OffTerritoryCalls.START_DATETIME);
        query.append(", B.").append(OffTerritoryCalls.END_DATETIME);
        query.append(" AS ").append(OffTerritoryCalls.END_DATETIME);
        query.append(" FROM ").append(table);
        query.append(" A ");
        query.append(" JOIN ");
        query.append(OffTerritoryCalls.class.getSimpleName());
        query.append(" B ");
        query.append(" ON ");
        query.append("A.").append(ActivityNotes.ACTIVITY_CALL_ID_FK);
        query.append(" = ").append("B.").append(OffTerritoryCalls.ID);
        // The LEFT JOIN keeps calls that have no ActivityDistrictManagers row. Their CDM columns
        // are then null, which the joint filter below relies on.
        query.append(" LEFT JOIN ").append(ActivityDistrictManagers.class.getSimpleName()).append(" CDM ");
        query.append(" ON ").append("CDM.").append(ActivityDistrictManagers.CALL_ID_FK).append(" = ").append("B.").append(OffTerritoryCalls.ID);
        query.append(" WHERE ");
        query.append("B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ? ");
        query.append(" AND ");
        // PLANNED is used as a bare condition, true for any non-zero value. The second half tests
        // NOT of it, so a non-null flag puts each call into one half only.
        query.append("B.").append(OffTerritoryCalls.PLANNED);
        if (plannedOption == 2 || plannedOption == 3) {
            query.append(" AND ");
            query.append("B.").append(OffTerritoryCalls.ID);
            query.append(" IN ");
            // The subquery lists status-16 calls that own at least one note of type 3, 4 or 2.
            // DISTINCT collapses calls that have several such notes.
            query.append("(SELECT DISTINCT C.").append(OffTerritoryCalls.ID);
            query.append(" FROM ").append(OffTerritoryCalls.class.getSimpleName()).append(" C ");
            query.append(" JOIN ");
            query.append(ActivityNotes.class.getSimpleName()).append(" D ");
            query.append(" ON ");
            query.append("C.").append(OffTerritoryCalls.ID);
            query.append(" = ").append("D.").append(ActivityNotes.ACTIVITY_CALL_ID_FK);
            query.append(" AND ").append("(D.").append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            query.append(" = ").append(3);
            query.append(" OR ").append("D.").append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            query.append(" = ").append(4);
            query.append(" OR ").append("D.").append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            query.append(" = ").append(2);
            query.append(" ) ");
            query.append(" WHERE ");
            query.append("C.").append(OffTerritoryCalls.STATUS_ID_FK);
            query.append(" = ").append(16);
            query.append(") ");
        }
        // For a joint call the CASE yields whether a district manager signature path is present,
        // so a joint call without one, or with no CDM row, is dropped. A non-joint call gets 1 and
        // passes.
        if (jointOption == 2) {
            query.append(" AND ").append("CASE ").append("WHEN ");
            query.append("B").append(".").append(OffTerritoryCalls.JOINT_CALL);
            query.append(" THEN ");
            query.append("CDM").append(".").append(ActivityDistrictManagers.SIGNATURE_PATH);
            query.append(" IS NOT NULL");
            query.append(" ELSE ").append("1").append(" END ");
        }

        // UNION, unlike UNION ALL, removes identical result rows. No CDM column is selected, so a
        // note repeated by several CDM matches appears only once.
        query.append(" UNION ");

        query.append("SELECT ").append("A").append(".*,");
        query.append(" B.").append(OffTerritoryCalls.START_DATETIME);
        query.append(" AS ").append(OffTerritoryCalls.START_DATETIME);
        query.append(", B.").append(OffTerritoryCalls.END_DATETIME);
        query.append(" AS ").append(OffTerritoryCalls.END_DATETIME);
        query.append(" FROM ").append(table);
        query.append(" A ");
        query.append(" JOIN ");
        query.append(OffTerritoryCalls.class.getSimpleName());
        query.append(" B ");
        query.append(" ON ");
        query.append("A.").append(ActivityNotes.ACTIVITY_CALL_ID_FK);
        query.append(" = ").append("B.").append(OffTerritoryCalls.ID);
        query.append(" LEFT JOIN ").append(ActivityDistrictManagers.class.getSimpleName()).append(" CDM ");
        query.append(" ON ").append("CDM.").append(ActivityDistrictManagers.CALL_ID_FK).append(" = ").append("B.").append(OffTerritoryCalls.ID);
        query.append(" WHERE ");
        query.append("B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ? ");
        query.append(" AND ");
        // Mirrors the planned half, with the same note type and joint filters driven by
        // unplannedOption.
        query.append("NOT ").append("B.").append(OffTerritoryCalls.PLANNED);
        if (unplannedOption == 2 || unplannedOption == 3) {
            query.append(" AND ");
            query.append("B.").append(OffTerritoryCalls.ID);
            query.append(" IN ");
            query.append("(SELECT DISTINCT C.").append(OffTerritoryCalls.ID);
            query.append(" FROM ").append(OffTerritoryCalls.class.getSimpleName()).append(" C ");
            query.append(" JOIN ");
            query.append(ActivityNotes.class.getSimpleName()).append(" D ");
            query.append(" ON ");
            query.append("C.").append(OffTerritoryCalls.ID);
            query.append(" = ").append("D.").append(ActivityNotes.ACTIVITY_CALL_ID_FK);
            query.append(" AND ").append("(D.").append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            query.append(" = ").append(3);
            query.append(" OR ").append("D.").append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            query.append(" = ").append(4);
            query.append(" OR ").append("D.").append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            query.append(" = ").append(2);
            query.append(" ) ");
            query.append(" WHERE ");
            query.append("C.").append(OffTerritoryCalls.STATUS_ID_FK);
            query.append(" = ").append(16);
            query.append(") ");
        }
        if (jointOption == 2) {
            query.append(" AND ").append("CASE ").append("WHEN ");
            query.append("B").append(".").append(OffTerritoryCalls.JOINT_CALL);
            query.append(" THEN ");
            query.append("CDM").append(".").append(ActivityDistrictManagers.SIGNATURE_PATH);
            query.append(" IS NOT NULL");
            query.append(" ELSE ").append("1").append(" END ");
        }
        open();
        List<ActivityNote> list = null;
        try {
            Cursor c = database.rawQuery(query.toString(), new String[]{String.valueOf(16), String.valueOf(16)});
            if (c.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    ActivityNote item = new ActivityNote();
                    item.setId(c.getLong(c.getColumnIndex(ActivityNotes.ID.toString())));
                    item.setCallId(c.getLong(c.getColumnIndex(ActivityNotes.ACTIVITY_CALL_ID_FK.toString())));
                    item.setCallNoteTypeId(c.getInt(c.getColumnIndex(ActivityNotes.CALL_NOTE_TYPE_ID_FK.toString())));
                    item.setNotes(c.getString(c.getColumnIndex(ActivityNotes.NOTES.toString())));
                    item.setDateTime(c.getString(c.getColumnIndex(ActivityNotes.DATETIME.toString())));
                    // Read through the alias set in the SELECT, which is the same name in both
                    // halves of the UNION.
                    item.setCallStartDate(c.getString(c.getColumnIndex(OffTerritoryCalls.START_DATETIME.toString())));
                    list.add(item);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays null when nothing matched. Otherwise each note is given its attachment path, if it
        // has one.
        return getActivityNoteAttachment(list);
    }

    /**
     * Returns the notes of one call id if that call is in status 16. Each note then gets its
     * activity id and start time from the call, loaded through offTerritoryCallLayer.
     */
    public List<ActivityNote> getUnsentSignedCallNotes(long activityID) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append("A").append(".*");
        query.append(",B.").append(OffTerritoryCalls.START_DATETIME);
        query.append(", B.").append(OffTerritoryCalls.END_DATETIME);
        query.append(" FROM ").append(table);
        query.append(" A ");
        query.append(" JOIN ");
        query.append(OffTerritoryCalls.class.getSimpleName());
        query.append(" B ");
        query.append(" ON ");
        query.append("A.").append(ActivityNotes.ACTIVITY_CALL_ID_FK);
        query.append(" = ").append("B.").append(OffTerritoryCalls.ID);
        query.append(" WHERE ");
        // There are two parameters, bound below in this order: the status, then the call id.
        query.append("B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ?");
        query.append(" AND ");
        query.append(ActivityNotes.ACTIVITY_CALL_ID_FK).append(" = ? ");

        // Starting with an empty list lets the loop below run without rows, including when the
        // query fails.
        List<ActivityNote> list = new ArrayList<>();

        open();
        ActivityNote item = null;
        try {
            Cursor c = database.rawQuery(query.toString(), new String[]{String.valueOf(16), String.valueOf(activityID)});
            if (c.moveToFirst()) {
                // The list is replaced only when rows exist, so an empty result keeps the initial
                // empty list.
                list = new ArrayList<>();
                do {
                    item = new ActivityNote();
                    item.setId(c.getLong(c.getColumnIndex(ActivityNotes.ID.toString())));
                    item.setCallId(c.getLong(c.getColumnIndex(ActivityNotes.ACTIVITY_CALL_ID_FK.toString())));
                    item.setCallNoteTypeId(c.getInt(c.getColumnIndex(ActivityNotes.CALL_NOTE_TYPE_ID_FK.toString())));
                    item.setNotes(c.getString(c.getColumnIndex(ActivityNotes.NOTES.toString())));
                    item.setDateTime(c.getString(c.getColumnIndex(ActivityNotes.DATETIME.toString())));
                    item.setCallStartDate(c.getString(c.getColumnIndex(OffTerritoryCalls.START_DATETIME.toString())));
                    list.add(item);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Looks up each note's call once. The call's start date replaces the one read from the
        // cursor above.
        for (ActivityNote note : list) {
            OffTerritoryCall call = (OffTerritoryCall) DataLayer.offTerritoryCallLayer.get(note.getCallId());
            note.setActivityId(call.getOffTerritoryActivityId());
            note.setCallStartDate(call.getStartDateTime());
        }
        return getActivityNoteAttachment(list);
    }

    /**
     * Deletes the notes of unplanned calls on cycle days dated before cycleStartDate whose
     * SIGNED_DAY_ID is 0. The built text is only the WHERE clause handed to database.delete, not a
     * full statement.
     */
    public void deleteUnprocessedIncidentalCallsCallNotes(String cycleStartDate) {
        StringBuilder query = new StringBuilder();
        query.append(ActivityNotes.ACTIVITY_CALL_ID_FK);
        query.append(" IN ");
        query.append("( SELECT ");
        query.append(Calls.ID);
        query.append(" FROM ").append(Calls.class.getSimpleName()).append(" A ");
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName()).append(" B ");
        query.append(" ON ");
        query.append(" ").append("A").append(".").append(Calls.CYCLE_DAY_ID_FK).append(" = ").append("B").append(".").append(CycleDays.CYCLE_DAY_ID);
        // PLANNED is matched against FlagHelper.toInt(false) and the date against cycleStartDate,
        // bound in the order of the two ? marks.
        query.append(" WHERE ").append("A").append(".").append(Calls.PLANNED).append(" = ?");
        query.append(" AND ");
        // DATE is compared with the bound string as the database stores it, so cycleStartDate has
        // to be written the same way as the stored dates for "before" to hold.
        query.append("B").append(".").append(CycleDays.DATE).append(" < ?");
        query.append(" AND ").append("A").append(".").append(Calls.SIGNED_DAY_ID).append(" = ").append("0").append(" )");
        open();
        try {
            database.delete(table, query.toString(), new String[]{String.valueOf(FlagHelper.toInt(false)), cycleStartDate});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets s3Path on each note from its attachment, with one lookup per note. Notes without an
     * attachment keep their current value. Returns the same list object, passing null or empty
     * lists through unchanged.
     */
    private List<ActivityNote> getActivityNoteAttachment(List<ActivityNote> list) {
        if (list != null && list.size() > 0) {
            for (ActivityNote item : list) {
                ActivityNoteAttachment activityNoteAttachment = DataLayer.activityNoteAttachment.getAttachmentByActivityNoteId(item.getId());
                if (activityNoteAttachment != null) {
                    item.setS3Path(activityNoteAttachment.getPath());
                }
            }
        }
        return list;
    }

    /**
     * Builds one ActivityNote per row from the five note columns, found by name, so extra columns
     * from joins are ignored. Returns null rather than an empty list when there are no rows, and
     * closes the cursor either way.
     */
    @Override
    public ArrayList<ActivityNote> cursorToList(Cursor c) {
        ArrayList<ActivityNote> list;
        if (c.moveToFirst()) {
            list = new ArrayList<>();
            do {
                ActivityNote item = new ActivityNote();
                item.setId(c.getLong(c.getColumnIndex(ActivityNotes.ID.toString())));
                item.setCallId(c.getLong(c.getColumnIndex(ActivityNotes.ACTIVITY_CALL_ID_FK.toString())));
                item.setCallNoteTypeId(c.getInt(c.getColumnIndex(ActivityNotes.CALL_NOTE_TYPE_ID_FK.toString())));
                item.setNotes(c.getString(c.getColumnIndex(ActivityNotes.NOTES.toString())));
                item.setDateTime(c.getString(c.getColumnIndex(ActivityNotes.DATETIME.toString())));
                list.add(item);
            } while (c.moveToNext());
        } else {
            list = null;
        }
        c.close();
        return list;
    }

    /**
     * Uses the same column mapping as cursorToList but only for the first row, and ignores any
     * further rows. Returns null when the cursor is empty, and closes the cursor in both cases.
     */
    @Override
    public Object cursorToObject(Cursor c) {
        ActivityNote item;
        if (c.moveToFirst()) {
            item = new ActivityNote();
            item.setId(c.getLong(c.getColumnIndex(ActivityNotes.ID.toString())));
            item.setCallId(c.getLong(c.getColumnIndex(ActivityNotes.ACTIVITY_CALL_ID_FK.toString())));
            item.setCallNoteTypeId(c.getInt(c.getColumnIndex(ActivityNotes.CALL_NOTE_TYPE_ID_FK.toString())));
            item.setNotes(c.getString(c.getColumnIndex(ActivityNotes.NOTES.toString())));
            item.setDateTime(c.getString(c.getColumnIndex(ActivityNotes.DATETIME.toString())));
        } else {
            item = null;
        }
        c.close();
        return item;
    }

    // Untyped add is not supported; use add(ActivityNote)
    @Override
    public long add(Object o) {
        // Returns the same -1 that add(ActivityNote) gives for a failed insert.
        return -1L;
    }
}
