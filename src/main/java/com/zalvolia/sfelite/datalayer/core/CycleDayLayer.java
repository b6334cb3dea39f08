/*
 * Reads and writes rows of the CycleDays table, where each row is one dated day of a numbered
 * cycle within a cycle set, with a day-type foreign key and a label. Each query method calls
 * open() from CoreLayer before using the inherited database handle, builds SQL from the CycleDays,
 * DayTypes and Calls enum names, and turns rows into CycleDay objects through cursorToObject or
 * cursorToList, which close the cursor, or through inline loops that map the same seven columns.
 * The "today" lookups format TimerUtil's current date as yyyy-MM-dd and compare it to the stored
 * DATE text, so they match only rows stored in that form. Errors are caught and printed, and the
 * method returns a default such as null, -1, 0 or an empty string instead of throwing. Batch
 * inserts and deletes are handed to SyncUtil with this layer's table name, column list and
 * database name.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DayTypes;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.utility.DateRange;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.sqlcipher.Cursor;

/*
 * Provide CRUD operation for the CycleDay table
 */
public class CycleDayLayer extends CoreLayer implements DatabaseCursor {

    /**
     * The table name is the simple name of the CycleDays enum, so the SQL table must carry that
     * exact name. The database name comes from the DATABASE_STORAGE_OPTION preference at
     * construction time and is passed only to the SyncUtil batch calls.
     */
    public CycleDayLayer(Context context) {
        this.context = context;
        this.table = CycleDays.class.getSimpleName();
        this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
        // Filling the array by ordinal keeps columns in enum declaration order, so columns[0] is
        // the first declared constant; the batch delete uses it as the key column.
        columns = new String[CycleDays.values().length];
        for (CycleDays column : CycleDays.values()) {
            columns[column.ordinal()] = column.toString();
        }
    }

    @Override
    public long add(Object object) {
        // The argument must be a String[] with one value per CycleDays constant, in declaration
        // order, and data[0] holding the key for the first column. A non-array argument fails on
        // this cast before the try block, so that exception reaches the caller.
        String data [] = (String[])object;

        open();
        long id = -1;
        try {
            ContentValues values   = new ContentValues();
            CycleDays[] cycleDays = CycleDays.values();
            for (int i=0; i<cycleDays.length; i++ ) {
                values.put(cycleDays[i].toString(), data[i]);
            }

            id = database.insert(table, null, values);

            // insert returns -1 when the row cannot be added, for example when the key already
            // exists. The row is then updated in place, and id becomes the count of updated rows:
            // 0 when no row has that key, 1 for a single match.
            if(id == -1){
                //Attempt update when insert fails
                values.remove(cycleDays[0].toString());
                id = database.update(table, values, cycleDays[0].toString() + " = ? ", new String[] { data[0]});
            }

            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * The column list is passed in ordinal order, so values in each list entry must follow the
     * same enum order as add(Object).
     */
    public long add(ArrayList<String> list, Handler handler) {
        return SyncUtil.add(list, columns, table, databaseName, context, handler);
    }

    @Override
    public void edit(Object object) {
    }

    /**
     * Rows are matched on columns[0], the first declared CycleDays column.
     */
    public void delete(ArrayList<String> list, Handler handler) {
        SyncUtil.delete(list, table, columns[0], databaseName, context, handler);
    }

    @Override
    public void delete(Object object) {
        // String.valueOf turns the id into its decimal text, so a Long 42 is bound as "42". A null
        // argument becomes the text "null", which matches no numeric id.
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(CycleDays.CYCLE_DAY_ID.toString());
        whereClause.append("=?");

        open();
        try {
            database.delete(table, whereClause.toString(), new String[] { String.valueOf(object) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CycleDay get(Object object) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" = ?");

        open();
        CycleDay cycleDay = null;
        try {
            cycleDay = cursorToObject(database.rawQuery(sql.toString(), new String[] { String.valueOf(object) }));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycleDay;
    }

    @Override
    public ArrayList<?> getAll() {
        return null;
    }

    /**
     * Returns the earliest and latest DATE of one cycle. MIN and MAX compare the stored text, so
     * the result is chronological only for zero-padded year-month-day strings.
     */
    public DateRange getDateRange(Cycle cycle) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT MIN(");
        sql.append(CycleDays.DATE.toString());
        sql.append("), MAX(");
        sql.append(CycleDays.DATE.toString());
        sql.append(") FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(CycleDays.CYCLE_SET_ID_FK.toString());
        sql.append(" = ? AND ");
        sql.append(CycleDays.CYCLE_NUMBER.toString());
        sql.append(" = ? ");

        open();
        DateRange range = null;
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(cycle.getSetId()),
                    String.valueOf(cycle.getNumber())});
            // An aggregate query always yields one row, with NULL in both columns when no day
            // matches. The isNull checks keep range null in that case instead of building a range
            // from nulls.
            if (cursor.moveToFirst() && !cursor.isNull(0) && !cursor.isNull(1)) {
                range = new DateRange();
                range.setStart(cursor.getString(0));
                range.setEnd(cursor.getString(1));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return range;
    }

    /**
     * CYCLE_DAY_ID is not set here, so its value comes from the table's own default for that
     * column. Unlike add(Object), a failed insert is not retried as an update, and nothing is
     * returned.
     */
    public void add(CycleDay cycleDay) {
        open();
        try {
            ContentValues values = new ContentValues();
            values.put(CycleDays.CYCLE_SET_ID_FK.toString(), cycleDay.getCycleSetId());
            values.put(CycleDays.CYCLE_NUMBER.toString(), cycleDay.getCycleNumber());
            values.put(CycleDays.DAY_NUMBER.toString(), cycleDay.getDayNumber());
            values.put(CycleDays.DATE.toString(), cycleDay.getDate());
            values.put(CycleDays.DAY_TYPE_ID_FK.toString(), cycleDay.getType());
            values.put(CycleDays.LABEL.toString(), cycleDay.getLabel());

            database.insert(table, null, values);
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cycle number of a row dated today, or -1 when today has no row. The query has no
     * ORDER BY, so if several rows share today's date, which row is read is left to the database.
     */
    public int getCycleNumberToday() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(CycleDays.CYCLE_NUMBER.toString());
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(CycleDays.DATE.toString());
        sql.append(" = ?");
        open();
        int cycleNumber = -1;
        try {
            //Get the cycle number from DB
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")});
            if (cursor.moveToFirst()) {
                cycleNumber = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycleNumber;
    }

    /**
     * Runs its own query separate from getCycleNumberToday. When several rows share today's date,
     * the two values are therefore not tied to the same row by this code. Returns -1 when today
     * has no row.
     */
    public long getCycleSetIdToday() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(CycleDays.CYCLE_SET_ID_FK.toString());
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(CycleDays.DATE.toString());
        sql.append(" = ?");

        open();
        long cycleSetId = -1;
        try {
            //Get the cycle set id from DB
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")});
            if (cursor.moveToFirst()) {
                cycleSetId = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycleSetId;
    }

    /**
     * Retrieve the object for the current date
     *
     * @return CycleDay object
     */
    public CycleDay getCurrentCycleDay() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(CycleDays.DATE.toString());
        sql.append(" = ?");

        // The result is null when no row is dated today; when several are, cursorToObject keeps
        // only the first.
        open();
        CycleDay cycleDay = null;
        try {
            cycleDay = cursorToObject(database.rawQuery(sql.toString(), new String[]{TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycleDay;
    }

    /**
     * COUNT always returns exactly one row, so the result is true only when that count is
     * positive. That happens when the given day id belongs to both the set and the cycle number of
     * the cycle.
     */
    public boolean isWithinCycle(long cycleDayId, Cycle cycle) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(0) FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(CycleDays.CYCLE_DAY_ID.toString());
        sql.append(" = ? AND ");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND ");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? ");

        boolean withinCycle = false;
        try {
            open();
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(cycleDayId), String.valueOf(cycle.getSetId()),
                    String.valueOf(cycle.getNumber())});
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    withinCycle = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return withinCycle;
    }

    /**
     * Returns an empty string, not null, when the id has no row or the query fails.
     */
    public String getDate(long cycleDayId) {
        String date = "";
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(CycleDays.DATE);
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" = ?");

        open();
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(cycleDayId)});
            if (cursor.moveToFirst()) {
                date = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns the date <b>x</b> days of day type 'R' from today
     *
     * @param leadTime number of days after today
     * @return the date as yyyy-MM-dd, or blank if no date found
     */
    public String getDateWithDeliveryLeadTime(int leadTime) {
        // Only days whose type code is 'R' are counted, starting from today inclusive, in
        // ascending date order. The LIMIT keeps at most leadTime + 1 of them, so the last row is
        // the day leadTime R-days ahead.
        String date = "";

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(CycleDays.DATE);
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" A ");
        sql.append(" JOIN ");
        sql.append(DayTypes.class.getSimpleName());
        sql.append(" B ");
        sql.append(" ON A.");
        sql.append(CycleDays.DAY_TYPE_ID_FK.toString());
        sql.append(" = B.");
        sql.append(DayTypes.ID.toString());
        sql.append(" WHERE B.");
        sql.append(DayTypes.CODE);
        sql.append(" = 'R'");
        sql.append(" AND DATE(A.");
        sql.append(CycleDays.DATE.toString());
        sql.append(")");
        // Today is TimerUtil's current date, as in the other "today" lookups here.
        sql.append(" >= ?");
        sql.append(" ORDER BY DATE(A.");
        sql.append(CycleDays.DATE.toString());
        sql.append(")");
        sql.append(" LIMIT ");
        // The limit is appended as a literal number rather than bound as a parameter.
        sql.append(leadTime + 1);

        open();
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")});
            // When no R day exists from today onward, moveToLast fails and the empty string is
            // returned.
            if(cursor.moveToLast()) {
                date = cursor.getString(0);
                // When fewer R days exist than requested, the shortfall is added as plain calendar
                // days after the last one found. For example, with leadTime 2 the query asks for 3
                // rows; if only 2 come back, the second date plus 1 day is returned.
                if (cursor.getCount() > 0 && cursor.getCount() < leadTime + 1) {
                    date = DateUtils.convertToString(DateUtils.addDays(DateUtils.convertToDate(date, "yyyy-MM-dd"), leadTime + 1 - cursor.getCount()), "yyyy-MM-dd");
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Matches DATE exactly as given, so the argument must use the same text format as the stored
     * dates. Returns 0, not -1, when no row matches.
     */
    public long getId(String date) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(CycleDays.DATE);
        sql.append(" = ?");

        open();
        long id = 0;
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{date});
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * validDayType 1 and 2 add a filter on the joined day type's ENABLED value used as a truth
     * value. Any other number adds no filter, so any day type matches. Returns -1 when no day
     * matches.
     */
    public long getIdByDayNumber(long cycleSetId, int cycleNumber, int dayNumber, int validDayType) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT A.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(DayTypes.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(CycleDays.DAY_TYPE_ID_FK);
        sql.append(" = B.");
        sql.append(DayTypes.ID);
        sql.append(" WHERE ");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND ");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? AND ");
        sql.append(CycleDays.DAY_NUMBER);
        sql.append(" = ?");
        // The inner join also drops days whose DAY_TYPE_ID_FK has no DayTypes row, even when no
        // ENABLED filter is added.
        switch (validDayType) {
            case 1:
                //Enabled day types only
                sql.append(" AND B.");
                sql.append(DayTypes.ENABLED);
                break;
            case 2:
                //Disabled day types only
                sql.append(" AND NOT B.");
                sql.append(DayTypes.ENABLED);
                break;
        }

        open();
        long id = -1;
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber), String.valueOf(dayNumber)});
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Selecting A.* returns only CycleDays columns, which are the ones cursorToObject maps by
     * name. The result is null when no day matches the set, cycle and day number under the chosen
     * day-type filter.
     */
    public CycleDay getByDayNumber(long cycleSetId, int cycleNumber, int dayNumber, int validDayType) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT A.");
        sql.append("* FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(DayTypes.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(CycleDays.DAY_TYPE_ID_FK);
        sql.append(" = B.");
        sql.append(DayTypes.ID);
        sql.append(" WHERE ");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND ");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? AND ");
        sql.append(CycleDays.DAY_NUMBER);
        sql.append(" = ?");
        switch (validDayType) {
            case 1:
                //Enabled day types only
                sql.append(" AND B.");
                sql.append(DayTypes.ENABLED);
                break;
            case 2:
                //Disabled day types only
                sql.append(" AND NOT B.");
                sql.append(DayTypes.ENABLED);
                break;
        }

        open();
        CycleDay cycleDay = null;
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber), String.valueOf(dayNumber)});
            cycleDay = cursorToObject(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycleDay;
    }

    /**
     * Retrieve the object for a particular cycle on a particular date
     *
     * @return CycleDay object
     */
    public CycleDay getByCycleAndDate(long cycleSetId, int cycleNumber, String date, int validDayType) {
        // SELECT * here returns columns of both joined tables. cursorToObject reads only the
        // CycleDays column names, so the DayTypes columns are left unread. The date is compared
        // exactly as passed, without DATE() normalisation.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(DayTypes.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(CycleDays.DAY_TYPE_ID_FK);
        sql.append(" = B.");
        sql.append(DayTypes.ID);
        sql.append(" WHERE A.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND A.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? AND A.");
        sql.append(CycleDays.DATE);
        sql.append(" = ?");
        switch (validDayType) {
            case 1:
                //Enabled day types only
                sql.append(" AND B.");
                sql.append(DayTypes.ENABLED);
                break;
            case 2:
                //Disabled day types only
                sql.append(" AND NOT B.");
                sql.append(DayTypes.ENABLED);
                break;
        }

        open();
        CycleDay cycleDay = null;
        try {
            cycleDay = cursorToObject(database.rawQuery(sql.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber), date}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycleDay;
    }

    /**
     * Retrieve Calendar Data for the current cycle
     *
     * @return LinkedHashMap of CycleDay keyed by date
     */
    public LinkedHashMap<String, CycleDay> getCompleteCurrentCycle() {
        // Both values come from rows dated today. When today has no row, both are -1, and the map
        // stays null unless rows carry those values.
        int cycleNumber = getCycleNumberToday();
        long cycleSetId = getCycleSetIdToday();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND ");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? ORDER BY ");
        sql.append(CycleDays.DATE.toString());

        open();
        LinkedHashMap<String, CycleDay> cycleDays = null;
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber)});

            // The map is created only when at least one row exists, so callers get null rather
            // than an empty map. getCompleteCycle behaves differently.
            if (cursor.moveToFirst()) {
                cycleDays = new LinkedHashMap<String, CycleDay>();
                do {
                    CycleDay cycleDay = new CycleDay();
                    cycleDay.setId(cursor.getLong(cursor.getColumnIndex(CycleDays.CYCLE_DAY_ID.toString())));
                    cycleDay.setCycleSetId(cursor.getLong(cursor.getColumnIndex(CycleDays.CYCLE_SET_ID_FK.toString())));
                    cycleDay.setCycleNumber(cursor.getInt(cursor.getColumnIndex(CycleDays.CYCLE_NUMBER.toString())));
                    cycleDay.setDayNumber(cursor.getInt(cursor.getColumnIndex(CycleDays.DAY_NUMBER.toString())));
                    cycleDay.setDate(cursor.getString(cursor.getColumnIndex(CycleDays.DATE.toString())));
                    cycleDay.setType(cursor.getLong(cursor.getColumnIndex(CycleDays.DAY_TYPE_ID_FK.toString())));
                    cycleDay.setLabel(cursor.getString(cursor.getColumnIndex(CycleDays.LABEL.toString())));

                    // Keys are dates in DATE order. If two rows share a date, the later row
                    // replaces the value but the key keeps its first position, as LinkedHashMap
                    // does on re-insertion.
                    cycleDays.put(cycleDay.getDate(), cycleDay);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycleDays;
    }

    public LinkedHashMap<String, CycleDay> getCompleteCycle(long cycleSetId, int cycleNumber) {
        // The map is created before the query, so an empty cycle yields an empty map. A failure
        // part-way through returns the entries read so far.
        LinkedHashMap<String, CycleDay> cycleDays = new LinkedHashMap<String, CycleDay>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND ");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? ORDER BY ");
        sql.append(CycleDays.DATE.toString());

        open();
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber)});

            if (cursor.moveToFirst()) {
                do {
                    CycleDay cycleDay = new CycleDay();
                    cycleDay.setId(cursor.getLong(cursor.getColumnIndex(CycleDays.CYCLE_DAY_ID.toString())));
                    cycleDay.setCycleSetId(cursor.getLong(cursor.getColumnIndex(CycleDays.CYCLE_SET_ID_FK.toString())));
                    cycleDay.setCycleNumber(cursor.getInt(cursor.getColumnIndex(CycleDays.CYCLE_NUMBER.toString())));
                    cycleDay.setDayNumber(cursor.getInt(cursor.getColumnIndex(CycleDays.DAY_NUMBER.toString())));
                    cycleDay.setDate(cursor.getString(cursor.getColumnIndex(CycleDays.DATE.toString())));
                    cycleDay.setType(cursor.getLong(cursor.getColumnIndex(CycleDays.DAY_TYPE_ID_FK.toString())));
                    cycleDay.setLabel(cursor.getString(cursor.getColumnIndex(CycleDays.LABEL.toString())));

                    cycleDays.put(cycleDay.getDate(), cycleDay);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycleDays;
    }

    /**
     * Returns null both when the cycle has no days and when the query fails, because cursorToList
     * returns null for an empty cursor.
     */
    public ArrayList<CycleDay> getAll(long cycleSetId, int cycleNumber) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND ");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? ORDER BY ");
        sql.append(CycleDays.DATE.toString());

        open();
        ArrayList<CycleDay> cycleDays = null;
        try {
            cycleDays = cursorToList(database.rawQuery(sql.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber)}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycleDays;
    }

    @Override
    public ArrayList<CycleDay> cursorToList(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        ArrayList<CycleDay> list = null;
        if (cursor.moveToFirst()) {
            list = new ArrayList<CycleDay>();
            do {
                CycleDay cycleDays = new CycleDay();
                cycleDays.setId(cursor.getLong(cursor.getColumnIndex(CycleDays.CYCLE_DAY_ID.toString())));
                cycleDays.setCycleSetId(cursor.getLong(cursor.getColumnIndex(CycleDays.CYCLE_SET_ID_FK.toString())));
                cycleDays.setCycleNumber(cursor.getInt(cursor.getColumnIndex(CycleDays.CYCLE_NUMBER.toString())));
                cycleDays.setDayNumber(cursor.getInt(cursor.getColumnIndex(CycleDays.DAY_NUMBER.toString())));
                cycleDays.setDate(cursor.getString(cursor.getColumnIndex(CycleDays.DATE.toString())));
                cycleDays.setType(cursor.getLong(cursor.getColumnIndex(CycleDays.DAY_TYPE_ID_FK.toString())));
                cycleDays.setLabel(cursor.getString(cursor.getColumnIndex(CycleDays.LABEL.toString())));

                list.add(cycleDays);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    @Override
    public CycleDay cursorToObject(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        CycleDay cycleDays = null;
        if (cursor.moveToFirst()) {
            cycleDays = new CycleDay();
            cycleDays.setId(cursor.getLong(cursor.getColumnIndex(CycleDays.CYCLE_DAY_ID.toString())));
            cycleDays.setCycleSetId(cursor.getLong(cursor.getColumnIndex(CycleDays.CYCLE_SET_ID_FK.toString())));
            cycleDays.setCycleNumber(cursor.getInt(cursor.getColumnIndex(CycleDays.CYCLE_NUMBER.toString())));
            cycleDays.setDayNumber(cursor.getInt(cursor.getColumnIndex(CycleDays.DAY_NUMBER.toString())));
            cycleDays.setDate(cursor.getString(cursor.getColumnIndex(CycleDays.DATE.toString())));
            cycleDays.setType(cursor.getLong(cursor.getColumnIndex(CycleDays.DAY_TYPE_ID_FK.toString())));
            cycleDays.setLabel(cursor.getString(cursor.getColumnIndex(CycleDays.LABEL.toString())));
        }
        cursor.close();
        return cycleDays;
    }

    /**
     * Based on cycle details, identify all days remaining in cycle and return those with calls planned
     * @param cycleDay
     * @return count of remaining days with planned calls
     */
    public int fetchRemainingPlottableDaysForCycle(CycleDay cycleDay) {
        // The date comparison is >=, so the given day itself is counted when it has a planned
        // call. Dates are compared as text. A day counts when its id appears as CYCLE_DAY_ID_FK in
        // any Calls row whose PLANNED value is true. Any failure returns 0.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ")
                .append("COUNT(1) FROM ")
                .append(table)
                .append(" WHERE ").append(CycleDays.CYCLE_SET_ID_FK.toString()).append(" = ? ")
                .append(" AND ").append(CycleDays.CYCLE_NUMBER.toString()).append(" = ? ")
                .append(" AND ").append(CycleDays.DATE.toString()).append(" >= ? ")
                .append(" AND ").append(CycleDays.CYCLE_DAY_ID.toString()).append(" IN ")
                .append(" (SELECT DISTINCT ").append(Calls.CYCLE_DAY_ID_FK)
                .append(" FROM ").append(Calls.class.getSimpleName())
                .append(" WHERE ").append(Calls.PLANNED).append(")");
        try {
            open();

            int remainingPlottableDays = 0;
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(cycleDay.getCycleSetId()),
                    String.valueOf(cycleDay.getCycleNumber()), String.valueOf(cycleDay.getDate())});
            if (cursor.moveToFirst()) {
                remainingPlottableDays = cursor.getInt(0);
            }
            cursor.close();
            return remainingPlottableDays;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Retrieves previous visit date for the specific instDocId and signed day ID
     * @param instDocId
     * @param signedDayId
     * @return CycleDay object of the last visit date
     */
    public CycleDay fetchPreviousVisitDate(long instDocId, long signedDayId) {
        // Calls are joined on SIGNED_DAY_ID and kept only for the given institution-doctor id,
        // with a non-zero signed day below signedDayId. Of the matching days, the one with the
        // highest CYCLE_DAY_ID is returned, which is the latest date only where ids grow with
        // dates. Returns null when none match.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT cd.*")
                .append(String.format(" FROM %s cd", CycleDays.class.getSimpleName()))
                .append(String.format(" JOIN %s cls", Calls.class.getSimpleName()))
                .append(String.format(" ON cd.%s = cls.%s", CycleDays.CYCLE_DAY_ID.name(), Calls.SIGNED_DAY_ID.name()))
                .append(String.format(" AND cls.%s = ?", Calls.INST_DOC_ID_FK.name()))
                .append(String.format(" AND cls.%s <> 0", Calls.SIGNED_DAY_ID.name()))
                .append(String.format(" AND cls.%s < ?", Calls.SIGNED_DAY_ID))
                .append(String.format(" ORDER BY cd.%s DESC", CycleDays.CYCLE_DAY_ID.name()))
                .append(" LIMIT 1");
        try {
            open();
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(instDocId), String.valueOf(signedDayId)});

            return cursorToObject(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The first SELECT finds cycle number - 1 in the same set. The second finds the highest cycle
     * number in set cycleSetId - 1. UNION collapses the first part's per-day rows into one, and
     * ordering by set id descending puts the same-set row first when it exists. For example, set 5
     * cycle 3 returns (5, 2) if set 5 has cycle 2, otherwise set 4 with its highest cycle.
     */
    public Cycle getPreviousCycle(long cycleSetId, int cycleNumber) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(CycleDays.CYCLE_NUMBER.name()).append(", ")
                .append(CycleDays.CYCLE_SET_ID_FK.name()).append(" FROM ")
                .append(table)
                .append(" WHERE ").append(CycleDays.CYCLE_SET_ID_FK.name()).append(" = ? AND ").append(CycleDays.CYCLE_NUMBER.name()).append(" = ?")
                .append(" UNION ")
                .append("SELECT MAX(").append(CycleDays.CYCLE_NUMBER.name()).append("), ")
                .append(CycleDays.CYCLE_SET_ID_FK.name())
                .append(" FROM ").append(table)
                .append(" WHERE ").append(CycleDays.CYCLE_SET_ID_FK.name()).append(" = ?")
                .append(" ORDER BY ").append(CycleDays.CYCLE_SET_ID_FK.name()).append(" DESC ")
                .append("LIMIT 1");
        Cycle cycle = null;

        try {
            open();
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber - 1),
                    String.valueOf(cycleSetId - 1)});
            // The aggregate part always yields a row, with NULL values when the previous set has
            // no days. NULLs sort last under DESC, so this row comes first only when the same-set
            // part is also empty. The null check then returns null instead of a cycle built from
            // NULLs.
            if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex(CycleDays.CYCLE_NUMBER.name()))) {
                cycle = new Cycle();
                cycle.setSetId(cursor.getLong(cursor.getColumnIndex(CycleDays.CYCLE_SET_ID_FK.name())));
                cycle.setNumber(cursor.getInt(cursor.getColumnIndex(CycleDays.CYCLE_NUMBER.name())));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycle;
    }
}
