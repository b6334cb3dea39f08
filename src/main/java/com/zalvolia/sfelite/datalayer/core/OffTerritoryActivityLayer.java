/*
 * Maps rows of the off-territory activity table in a SQLCipher database to OffTerritoryActivity
 * objects and back. The constructor fixes the table name, the database name from preferences and
 * the column names. The handler-based add and delete pass those to SyncUtil, while the other
 * methods call open() and then use the inherited database handle directly. Writes insert first and
 * fall back to an update keyed on ID. Reads build SQL, then convert the cursor through
 * cursorToList or cursorToObject, which close it.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.OffTerritoryActivities;
import com.zalvolia.sfelite.database.tables.OffTerritoryCalls;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.OffTerritoryActivity;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class OffTerritoryActivityLayer extends CoreLayer implements DatabaseCursor {

    /**
     * Columns are stored by enum ordinal, so columns[0] is whichever OffTerritoryActivities
     * constant is declared first; the handler-based delete uses that entry as its match column.
     */
    public OffTerritoryActivityLayer(Context context) {
        this.context = context;
        this.table = OffTerritoryActivities.class.getSimpleName();
        this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
        this.columns = new String[OffTerritoryActivities.values().length];
        for (OffTerritoryActivities entry : OffTerritoryActivities.values())
            columns[entry.ordinal()] = entry.toString();
    }

    /**
     * Hands the raw values and the ordinal-ordered column names to SyncUtil with the caller's
     * handler; the returned value is whatever SyncUtil returns, not an id computed here.
     */
    public long add(ArrayList<String> values, Handler callerHandler) {
        return SyncUtil.add(values, columns, table, databaseName, context, callerHandler);
    }

    /**
     * Deletes every id in the list by matching it against columns[0]; any result is reported
     * through SyncUtil and the handler, not returned.
     */
    public void delete(ArrayList<String> ids, Handler callerHandler) {
        SyncUtil.delete(ids, table, columns[0], databaseName, context, callerHandler);
    }

    @Override
    public void edit(Object object) {

    }

    /**
     * Expects a String[] of at least five entries in this order: id, name, signature flag as
     * integer text, code, picture flag as integer text.
     */
    @Deprecated
    @Override
    public long add(Object object) {
        // The cast sits outside the try, so an argument that is not a String[] throws
        // ClassCastException to the caller instead of returning -1.
        String[] objects = (String[]) object;

        // A short array or non-numeric id or flag text is caught and yields -1 before anything is
        // written.
        try {
            OffTerritoryActivity offTerritoryActivity = new OffTerritoryActivity();
            offTerritoryActivity.setId(Long.valueOf(objects[0]));
            offTerritoryActivity.setName(objects[1]);
            offTerritoryActivity.setSignatureRequired(FlagHelper.parseBoolean(Integer.valueOf(objects[2])));
            offTerritoryActivity.setCode(objects[3]);
            offTerritoryActivity.setPictureRequired(FlagHelper.parseBoolean(Integer.valueOf(objects[4])));

            return add(offTerritoryActivity);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Upsert by ID: returns the new row id when the insert works, the object's own id when it
     * falls back to the update, and -1 when an exception occurs before either succeeds.
     */
    public long add(OffTerritoryActivity offTerritoryActivity) {
        open();
        long id = -1;
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put(OffTerritoryActivities.ID.name(), offTerritoryActivity.getId());
            contentValues.put(OffTerritoryActivities.NAME.name(), offTerritoryActivity.getName());
            contentValues.put(OffTerritoryActivities.IS_SIGN_REQUIRED.name(), FlagHelper.toInt(offTerritoryActivity.isSignatureRequired()));
            contentValues.put(OffTerritoryActivities.CODE.name(), offTerritoryActivity.getCode());
            contentValues.put(OffTerritoryActivities.IS_PICTURE_REQUIRED.name(), FlagHelper.toInt(offTerritoryActivity.isPictureRequired()));

            id = database.insert(table, null, contentValues);
            // insert failed (row exists): update the existing row instead
            if (id == -1) {
                // ID is removed so the update rewrites only the other columns; the row is found
                // through the WHERE clause bound to the same id.
                contentValues.remove(OffTerritoryActivities.ID.toString());
                if (database.update(table, contentValues, OffTerritoryActivities.ID.toString() + " = ? ",
                        new String[] { String.valueOf(offTerritoryActivity.getId()) }) != -1)
                    id = offTerritoryActivity.getId();
            }

            contentValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * The argument is bound through String.valueOf, so a null argument becomes the text "null".
     * Exceptions are swallowed, and the caller gets no signal of how many rows went.
     */
    @Override
    public void delete(Object object) {
        String condition = OffTerritoryActivities.ID + "=?";

        open();
        try {
            database.delete(table, condition, new String[] { String.valueOf(object) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the distinct activities that still have matching calls in the given cycle, or null
     * when there are none or the query fails.
     */
    public ArrayList<OffTerritoryActivity> getActivitiesWithUnprocessedCalls(Cycle cycle, CycleDay currentCycleDay) {
        ArrayList<OffTerritoryActivity> list = null;
        // A call qualifies when its cycle day belongs to the cycle's set id and number, its status
        // id is 0 or 15, and PLANNED is non-zero. It must also be due: with a positive reschedule
        // date, that date is compared with the current cycle day id; otherwise the call's own
        // cycle day id is used. Example: current day id 12, a call on day 10 with no reschedule
        // counts; the same call rescheduled to 14 does not.
        StringBuilder query = new StringBuilder("SELECT DISTINCT C.* " +
                " FROM " + OffTerritoryCalls.class.getSimpleName() + " A " +
                " JOIN " + CycleDays.class.getSimpleName() + " B ON A." + OffTerritoryCalls.CYCLE_DAY_ID_FK + " = B." + CycleDays.CYCLE_DAY_ID +
                " JOIN " + table + " C ON A." + OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK + " = C." + OffTerritoryActivities.ID +
                " WHERE B." + CycleDays.CYCLE_SET_ID_FK + " = ? " +
                " AND B." + CycleDays.CYCLE_NUMBER + " = ? " +
                " AND (A." + OffTerritoryCalls.STATUS_ID_FK + " = ? " +
                " OR A." + OffTerritoryCalls.STATUS_ID_FK + " = ?) " +
                " AND A." + OffTerritoryCalls.PLANNED +
                " AND CASE WHEN A." + OffTerritoryCalls.RESCHEDULE_DATE + " IS NOT NULL AND A." + OffTerritoryCalls.RESCHEDULE_DATE + " > 0 " +
                " THEN A." + OffTerritoryCalls.RESCHEDULE_DATE + " <= ? " +
                " ELSE A." + OffTerritoryCalls.CYCLE_DAY_ID_FK + " <= ? " +
                " END ");

        // Unlike getAll, no COLLATE NOCASE is added here, so names sort with SQLite's default
        // case-sensitive collation.
        query.append(" ORDER BY ").append(OffTerritoryActivities.NAME.name());

        open();
        try {
            // The six values fill the placeholders in order: set id, cycle number, the two status
            // ids, then the current cycle day id twice for the two CASE branches.
            list = cursorToList(database.rawQuery(query.toString(), new String[]{String.valueOf(cycle.getSetId()),
                    String.valueOf(cycle.getNumber()), String.valueOf(0), String.valueOf(15),
                    String.valueOf(currentCycleDay.getId()), String.valueOf(currentCycleDay.getId())}));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Looks up one activity by ID; returns null when no row matches or the query throws.
     */
    @Override
    public OffTerritoryActivity get(Object object) {
        StringBuilder query = new StringBuilder("SELECT * FROM ")
                .append(table)
                .append(" WHERE ")
                .append(OffTerritoryActivities.ID.toString())
                .append(" = ?");

        OffTerritoryActivity offTerritoryActivity = null;
        open();
        try {
            offTerritoryActivity = (OffTerritoryActivity) cursorToObject(database.rawQuery(query.toString(),
                    new String[] { String.valueOf(object) }));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return offTerritoryActivity;
    }

    /**
     * The empty list is replaced by cursorToList's result, so an empty table returns null; the
     * empty list survives only when the query throws.
     */
    @Override
    public ArrayList<OffTerritoryActivity> getAll() {
        StringBuilder query = new StringBuilder("SELECT * FROM ")
                .append(table)
                .append(" ORDER BY ")
                .append(OffTerritoryActivities.NAME.name())
                .append(" COLLATE NOCASE ");

        ArrayList<OffTerritoryActivity> list = new ArrayList<>();

        open();
        try {
            list = cursorToList(database.rawQuery(query.toString(), null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns null rather than an empty list when the cursor has no rows. The cursor is closed
     * after reading unless a column read throws first.
     */
    @Override
    public ArrayList<OffTerritoryActivity> cursorToList(Cursor cursor) {
        ArrayList<OffTerritoryActivity> list = null;

        if (cursor.moveToFirst()) {
            list = new ArrayList<>();
            do {
                OffTerritoryActivity offTerritoryActivity = new OffTerritoryActivity();
                offTerritoryActivity.setId(cursor.getLong(cursor.getColumnIndex(OffTerritoryActivities.ID.name())));
                offTerritoryActivity.setName(cursor.getString(cursor.getColumnIndex(OffTerritoryActivities.NAME.name())));
                offTerritoryActivity.setSignatureRequired(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryActivities.IS_SIGN_REQUIRED.name()))));
                offTerritoryActivity.setCode(cursor.getString(cursor.getColumnIndex(OffTerritoryActivities.CODE.name())));
                offTerritoryActivity.setPictureRequired(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryActivities.IS_PICTURE_REQUIRED.name()))));

                list.add(offTerritoryActivity);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Reads only the first row and ignores any further rows; returns null for an empty cursor,
     * closing it in both cases.
     */
    @Override
    public Object cursorToObject(Cursor cursor) {
        OffTerritoryActivity offTerritoryActivity = null;

        if (cursor.moveToFirst()) {
            offTerritoryActivity = new OffTerritoryActivity();
            offTerritoryActivity.setId(cursor.getLong(cursor.getColumnIndex(OffTerritoryActivities.ID.toString())));
            offTerritoryActivity.setName(cursor.getString(cursor.getColumnIndex(OffTerritoryActivities.NAME.toString())));
            offTerritoryActivity.setSignatureRequired(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryActivities.IS_SIGN_REQUIRED.name()))));
            offTerritoryActivity.setCode(cursor.getString(cursor.getColumnIndex(OffTerritoryActivities.CODE.name())));
            offTerritoryActivity.setPictureRequired(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryActivities.IS_PICTURE_REQUIRED.name()))));
        }

        cursor.close();

        return offTerritoryActivity;
    }
}
