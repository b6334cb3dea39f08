/*
 * Stores and queries off-territory call rows in an SQLCipher database and converts between those
 * rows and OffTerritoryCall objects. Writes arrive as a serialized batch through add(Object), as
 * whole objects through add, edit and update, or as single-column updates for status, joint flag
 * and start time. The batch path also creates a rescheduled-call row through
 * DataLayer.rescheduledOffTerritoryCallLayer for each record that carries a non-zero reschedule
 * value. Reads build SQL text that joins CycleDays, OffTerritoryActivities, ActivityNotes,
 * ActivityDistrictManagers and the signature and photo tables, and they map whole calls through
 * cursorToList or cursorToObject. Query methods call open() before using the inherited database
 * field, and most of them catch and print exceptions, then return a fallback value.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.ActivityDistrictManagers;
import com.zalvolia.sfelite.database.tables.ActivityNotes;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.OffTerritoryActivities;
import com.zalvolia.sfelite.database.tables.OffTerritoryCalls;
import com.zalvolia.sfelite.database.tables.OffTerritoryPhotos;
import com.zalvolia.sfelite.database.tables.OffTerritorySignatures;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.RescheduledOffTerritoryCall;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Queries place a call on a cycle day in one of three ways, so take care when changing one. Some
 * join only on the base day, CYCLE_DAY_ID_FK. Some use RESCHEDULE_DATE when it is above 0 and the
 * base day otherwise. The date-based counts and lookups first prefer SIGNED_DAY_ID when it is
 * above 0. Example: a call with SIGNED_DAY_ID 0, RESCHEDULE_DATE 57 and base day 40 belongs to day
 * 57 in the CASE-based queries, but to day 40 in cycle filters such as getCoveredCallCount or
 * deleteByCycle.
 */
public class OffTerritoryCallLayer extends CoreLayer implements DatabaseCursor {

    /**
     * The table name is the simple name of the OffTerritoryCalls class, so all SQL built here
     * refers to a table with exactly that name. The database name is read from preferences once,
     * here at construction. A later change to DATABASE_STORAGE_OPTION is not seen by an instance
     * that already exists.
     */
    public OffTerritoryCallLayer(Context context) {
        this.context = context;
        this.table = OffTerritoryCalls.class.getSimpleName();
        this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
    }

    /**
     * Parse and store calls given as '|' separated records with '^' separated fields
     *
     * @param data serialized calls
     */
    @Override
    public long add(Object data) {
        // Records are split on '|' and fields on '^'; both are regex metacharacters, so they are
        // escaped. String.split drops trailing empty strings: an input ending in '|' yields no
        // extra record, and a record ending in '^' (an empty doctor proxy) splits into 14 entries
        // rather than 15. A null argument becomes the text "null" and fails on the first numeric
        // field.
        String[] fields = String.valueOf(data).split("\\|");
        for (String call : fields) {
            String[] entries = call.split("\\^");

            OffTerritoryCall offTerritoryCall = new OffTerritoryCall();
            // Fields 0 to 12 are required, in this fixed order. A missing field throws
            // ArrayIndexOutOfBoundsException and a non-numeric one throws NumberFormatException.
            // Neither is caught here, so the method stops at that record, and records already
            // inserted earlier in the loop stay in the table.
            offTerritoryCall.setOffTerritoryActivityId(Long.valueOf(entries[0]));
            offTerritoryCall.setCycleDayId(Long.valueOf(entries[1]));
            // Remarks arrive with '~' in place of line breaks, and each '~' becomes the platform
            // line separator. Example: "first~second" is stored as two lines. replaceAll treats
            // '~' as a regex, but it has no special meaning there.
            offTerritoryCall.setRemarks(entries[2].replaceAll("~", System.getProperty("line.separator")));
            offTerritoryCall.setSignedDayId(Long.valueOf(entries[3]));
            offTerritoryCall.setPlanned(FlagHelper.parseBoolean(Integer.valueOf(entries[4])));
            offTerritoryCall.setStartDateTime(entries[5]);
            offTerritoryCall.setEndDateTime(entries[6]);
            offTerritoryCall.setLatitude(Double.valueOf(entries[7]));
            offTerritoryCall.setLongitude(Double.valueOf(entries[8]));
            offTerritoryCall.setProvider(entries[9]);
            // Field 10 is stored as RESCHEDULE_DATE. The queries in this class compare that column
            // with CycleDays.CYCLE_DAY_ID, and below it is also copied into the reschedule row as
            // its cycle day id. A value of zero means no reschedule.
            offTerritoryCall.setRescheduleDate(Long.valueOf(entries[10]));
            offTerritoryCall.setStatus(Integer.valueOf(entries[11]));
            offTerritoryCall.setMakeUp(FlagHelper.parseBoolean(Integer.valueOf(entries[12])));

            // Fields 13 and 14 may be missing from shorter records. Reading past the end of the
            // array throws, the exception is ignored, and the object keeps the joint-call and
            // proxy values it was constructed with. Example: a 13-field record is stored with
            // those defaults.
            try {
                offTerritoryCall.setJointCall(FlagHelper.parseBoolean(Integer.valueOf(entries[13])));
            } catch (Exception e) {
            }
            try {
                offTerritoryCall.setDoctorProxy(entries[14]);
            } catch (Exception ex) {
            }

            // The declared type is OffTerritoryCall, so overload resolution picks
            // add(OffTerritoryCall); this is not a recursive call to add(Object). The row id it
            // returns links the reschedule row created below.
            long id = add(offTerritoryCall);

            // Only records with a non-zero reschedule value get a rescheduled-call row. That row
            // gets reason 0, empty remarks and status 1, and its cycle day is the call's
            // reschedule value. The insert itself is done by the rescheduled-call layer's add.
            if (offTerritoryCall.getRescheduleDate() != 0) {
                RescheduledOffTerritoryCall rescheduledCall = new RescheduledOffTerritoryCall();
                rescheduledCall.setCallId(id);
                rescheduledCall.setReasonId(0L);
                rescheduledCall.setRemarks("");
                rescheduledCall.setCycleDayId(offTerritoryCall.getRescheduleDate());
                rescheduledCall.setRescheduledCallStatus(1);
                DataLayer.rescheduledOffTerritoryCallLayer.add(rescheduledCall);
            }
        }
        // The batch form returns 0 no matter how many records were stored. The per-record ids are
        // used only to link the reschedule rows.
        return 0;
    }

    /**
     * Add call
     *
     * @param offTerritoryCall
     * @return call id
     */
    public long add(OffTerritoryCall offTerritoryCall) {
        // open() runs before database is used. callId stays -1 if building the values or inserting
        // throws. Like Android's SQLiteDatabase.insert, the insert also returns -1 on failure, so
        // callers check for -1.
        open();
        long callId = -1;
        try {
            ContentValues initialValues = new ContentValues();
            // ID is not put, so the database assigns the new row id. The booleans PLANNED, MAKEUP,
            // JOINT_CALL and CALL_STARTED are written as integers through FlagHelper.toInt.
            // Queries elsewhere in this class test PLANNED and JOINT_CALL directly as SQL truth
            // values, so these columns must keep a numeric form.
            initialValues.put(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name(), offTerritoryCall.getOffTerritoryActivityId());
            initialValues.put(OffTerritoryCalls.CYCLE_DAY_ID_FK.name(), offTerritoryCall.getCycleDayId());
            initialValues.put(OffTerritoryCalls.REMARKS.name(), offTerritoryCall.getRemarks());
            initialValues.put(OffTerritoryCalls.SIGNED_DAY_ID.name(), offTerritoryCall.getSignedDayId());
            initialValues.put(OffTerritoryCalls.PLANNED.name(), FlagHelper.toInt(offTerritoryCall.isPlanned()));
            // A null start or end time is left out of the insert, so that column takes the table's
            // default instead of an explicit value.
            if (offTerritoryCall.getStartDateTime() != null) {
                initialValues.put(OffTerritoryCalls.START_DATETIME.name(), offTerritoryCall.getStartDateTime());
            }
            if (offTerritoryCall.getEndDateTime() != null) {
                initialValues.put(OffTerritoryCalls.END_DATETIME.name(), offTerritoryCall.getEndDateTime());
            }
            initialValues.put(OffTerritoryCalls.LATITUDE.name(), offTerritoryCall.getLatitude());
            initialValues.put(OffTerritoryCalls.LONGITUDE.name(), offTerritoryCall.getLongitude());
            initialValues.put(OffTerritoryCalls.PROVIDER.name(), offTerritoryCall.getProvider());
            initialValues.put(OffTerritoryCalls.RESCHEDULE_DATE.name(), offTerritoryCall.getRescheduleDate());
            initialValues.put(OffTerritoryCalls.STATUS_ID_FK.name(), offTerritoryCall.getStatus());
            initialValues.put(OffTerritoryCalls.MAKEUP.name(), FlagHelper.toInt(offTerritoryCall.isMakeUp()));
            initialValues.put(OffTerritoryCalls.JOINT_CALL.name(), FlagHelper.toInt(offTerritoryCall.isJointCall()));
            initialValues.put(OffTerritoryCalls.DOCTOR_PROXY.name(), offTerritoryCall.getDoctorProxy());
            initialValues.put(OffTerritoryCalls.CALL_STARTED.name(), FlagHelper.toInt(offTerritoryCall.isCallStarted()));

            callId = database.insert(table, null, initialValues);
            initialValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callId;
    }

    /**
     * Overwrites the stored columns of the row whose ID equals the call's id, using the same
     * column set as add. The argument is cast without a check, so anything other than an
     * OffTerritoryCall throws ClassCastException before the database is opened. Unlike update,
     * this method does not report a missing row or a failed update.
     */
    @Override
    public void edit(Object offTerritoryCall) {
        OffTerritoryCall call = (OffTerritoryCall) offTerritoryCall;
        StringBuilder where = new StringBuilder();
        where.append(OffTerritoryCalls.ID.toString());
        where.append("=?");

        open();
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name(), call.getOffTerritoryActivityId());
            updateValues.put(OffTerritoryCalls.CYCLE_DAY_ID_FK.name(), call.getCycleDayId());
            updateValues.put(OffTerritoryCalls.REMARKS.name(), call.getRemarks());
            updateValues.put(OffTerritoryCalls.SIGNED_DAY_ID.name(), call.getSignedDayId());
            updateValues.put(OffTerritoryCalls.PLANNED.name(), FlagHelper.toInt(call.isPlanned()));

            // A null start or end time is left out of the values, so the stored column is left as
            // it is rather than cleared. An edit therefore cannot set a stored time back to NULL.
            if (call.getStartDateTime() != null) {
                updateValues.put(OffTerritoryCalls.START_DATETIME.name(), call.getStartDateTime());
            }
            if (call.getEndDateTime() != null) {
                updateValues.put(OffTerritoryCalls.END_DATETIME.name(), call.getEndDateTime());
            }

            updateValues.put(OffTerritoryCalls.LATITUDE.name(), call.getLatitude());
            updateValues.put(OffTerritoryCalls.LONGITUDE.name(), call.getLongitude());
            updateValues.put(OffTerritoryCalls.PROVIDER.name(), call.getProvider());
            updateValues.put(OffTerritoryCalls.RESCHEDULE_DATE.name(), call.getRescheduleDate());
            updateValues.put(OffTerritoryCalls.STATUS_ID_FK.name(), call.getStatus());
            updateValues.put(OffTerritoryCalls.MAKEUP.name(), FlagHelper.toInt(call.isMakeUp()));
            updateValues.put(OffTerritoryCalls.JOINT_CALL.name(), FlagHelper.toInt(call.isJointCall()));
            updateValues.put(OffTerritoryCalls.DOCTOR_PROXY.name(), call.getDoctorProxy());
            updateValues.put(OffTerritoryCalls.CALL_STARTED.name(), FlagHelper.toInt(call.isCallStarted()));

            // The id is a bound argument matched against ID. The ID column itself is never
            // rewritten.
            database.update(table, updateValues, where.toString(), new String[]{String.valueOf(call.getId())});
            updateValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update off territory call
     *
     * @param offTerritoryCall
     * @return true if success, false otherwise
     */
    public boolean update(OffTerritoryCall offTerritoryCall) {
        // A null call returns false before the database is opened. Otherwise success means
        // database.update reported at least one changed row, so an id with no matching row also
        // gives false.
        boolean success = false;
        if (offTerritoryCall == null) return success;

        StringBuilder where = new StringBuilder();
        where.append(OffTerritoryCalls.ID.toString());
        where.append("=?");

        open();
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name(), offTerritoryCall.getOffTerritoryActivityId());
            updateValues.put(OffTerritoryCalls.CYCLE_DAY_ID_FK.name(), offTerritoryCall.getCycleDayId());
            updateValues.put(OffTerritoryCalls.REMARKS.name(), offTerritoryCall.getRemarks());
            updateValues.put(OffTerritoryCalls.SIGNED_DAY_ID.name(), offTerritoryCall.getSignedDayId());
            updateValues.put(OffTerritoryCalls.PLANNED.name(), FlagHelper.toInt(offTerritoryCall.isPlanned()));

            // As in edit, a null time leaves the stored value in place instead of clearing it.
            if (offTerritoryCall.getStartDateTime() != null) {
                updateValues.put(OffTerritoryCalls.START_DATETIME.name(), offTerritoryCall.getStartDateTime());
            }
            if (offTerritoryCall.getEndDateTime() != null) {
                updateValues.put(OffTerritoryCalls.END_DATETIME.name(), offTerritoryCall.getEndDateTime());
            }

            updateValues.put(OffTerritoryCalls.LATITUDE.name(), offTerritoryCall.getLatitude());
            updateValues.put(OffTerritoryCalls.LONGITUDE.name(), offTerritoryCall.getLongitude());
            updateValues.put(OffTerritoryCalls.PROVIDER.name(), offTerritoryCall.getProvider());
            updateValues.put(OffTerritoryCalls.RESCHEDULE_DATE.name(), offTerritoryCall.getRescheduleDate());
            updateValues.put(OffTerritoryCalls.STATUS_ID_FK.name(), offTerritoryCall.getStatus());
            updateValues.put(OffTerritoryCalls.MAKEUP.name(), FlagHelper.toInt(offTerritoryCall.isMakeUp()));
            updateValues.put(OffTerritoryCalls.JOINT_CALL.name(), FlagHelper.toInt(offTerritoryCall.isJointCall()));
            updateValues.put(OffTerritoryCalls.DOCTOR_PROXY.name(), offTerritoryCall.getDoctorProxy());
            updateValues.put(OffTerritoryCalls.CALL_STARTED.name(), FlagHelper.toInt(offTerritoryCall.isCallStarted()));

            // The variable holds the number of rows changed, not an id.
            int offTerritoryCallId = database.update(table, updateValues, where.toString(), new String[]{String.valueOf(offTerritoryCall.getId())});
            success = offTerritoryCallId > 0;
            updateValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * get covered calls count
     *
     * @param cycle      to check
     * @param plannedAll flag to indicate, if must get only planned calls, or all, accordingly
     * @return calls count
     */
    public int getCoveredCallCount(Cycle cycle, boolean plannedAll) {
        // Counts calls whose base day (CYCLE_DAY_ID_FK, not the reschedule or signed day) belongs
        // to the given set and cycle number, and whose status is 16 or 1. The outer COUNT runs
        // over a subquery of ids from the join.
        int count = 0;
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT COUNT(1) FROM (");
        sql.append(" SELECT A.");
        sql.append(OffTerritoryCalls.ID);
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" =  B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" WHERE B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? ");
        sql.append(" AND (A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? OR A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? )");
        // With plannedAll false, only PLANNED = 1 rows are counted; with it true, rows are counted
        // whatever PLANNED holds. The 1 is written into the SQL text rather than bound, so the
        // argument array below keeps its four entries either way.
        if (!plannedAll) {
            sql.append(" AND ");
            sql.append(OffTerritoryCalls.PLANNED);
            sql.append(" = ");
            sql.append(1);
        }
        sql.append(")");

        open();
        try {
            // Arguments follow the placeholder order: set id, cycle number, then the two status
            // values. Example: set 3, cycle 2 binds "3", "2", "16", "1". A null cycle throws
            // inside the try, and the method returns 0.
            String[] args = new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(16), String.valueOf(1)};
            Cursor cursor = database.rawQuery(sql.toString(), args);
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
     * get covered calls count
     *
     * @param cycle
     * @param plannedAll
     * @return calls count
     */
    public int getCoveredCallCount(Cycle cycle, long offTerritoryActivityId, boolean plannedAll) {
        // Uses the same filter as the two-argument overload plus a match on the activity id. Here
        // the join is counted directly rather than through a subquery.
        int count = 0;
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" =  B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" WHERE B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? ");
        sql.append(" AND (A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? OR A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? ) ");
        sql.append(" AND A.");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        sql.append(" = ? ");
        if (!plannedAll) {
            sql.append(" AND ");
            sql.append(OffTerritoryCalls.PLANNED);
            sql.append(" = ");
            sql.append(1);
        }

        open();
        try {
            // The activity id is the fifth placeholder, after the two statuses, because it comes
            // last in the WHERE clause. If the SQL is reordered, this array must be reordered to
            // match.
            String[] args = new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(16), String.valueOf(1), String.valueOf(offTerritoryActivityId)};
            Cursor cursor = database.rawQuery(sql.toString(), args);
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
     * Get calls count
     *
     * @param cycle      to check
     * @param plannedAll flag to indicate, if must get only planned calls, or all, accordingly
     * @return calls count
     */
    public int getCallCount(Cycle cycle, long offTerritoryActivityId, boolean plannedAll) {
        // Counts one activity's calls whose base day is in the given cycle. There is no status
        // filter, so rows of every status, 14 included, are counted.
        int count = 0;
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" =  B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" WHERE B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? ");
        sql.append("AND A.");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        sql.append(" = ? ");
        if (!plannedAll) {
            sql.append(" AND A.");
            sql.append(OffTerritoryCalls.PLANNED);
            sql.append(" = ");
            sql.append(1);
        }


        open();
        try {
            // There are three placeholders: set id, cycle number and activity id. The optional
            // PLANNED test uses a literal and adds no placeholder.
            String[] args = {String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(offTerritoryActivityId)};
            Cursor cursor = database.rawQuery(sql.toString(), args);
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
     * Get incidental calls count
     *
     * @param setId      set id
     * @param number     cycle number
     * @param statusFlag status
     * @return count
     */
    public int getIncidentalCount(long setId, int number, long activityId, boolean statusFlag) {
        // Here an incidental call is one whose PLANNED is false. The join picks each call's day by
        // precedence: SIGNED_DAY_ID if above 0, else RESCHEDULE_DATE if above 0, else
        // CYCLE_DAY_ID_FK. That day must belong to the given set and number. Example: a call with
        // signed day 62, reschedule 57 and base day 40 is counted only when day 62 is in the
        // cycle.
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? AND CASE WHEN A.");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" NOT NULL AND A.");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" > 0 THEN A.");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" WHEN A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" IS NOT NULL AND A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" > 0 THEN A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" ELSE A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" END");
        // For a NULL PLANNED, NOT PLANNED evaluates to NULL, so those rows are excluded here.
        // getUnprocessedIncidentals differs: it adds an explicit IS NULL test and keeps them.
        sql.append(" WHERE NOT A.");
        sql.append(OffTerritoryCalls.PLANNED);
        sql.append(" AND A.");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        sql.append(" = ?");
        // With statusFlag true, the count is limited to statuses 16 and 1, written as literals.
        // With it false, every status is counted.
        if (statusFlag) {
            sql.append(" AND (A.");
            sql.append(OffTerritoryCalls.STATUS_ID_FK);
            sql.append(" = ");
            sql.append(16);
            sql.append(" OR A.");
            sql.append(OffTerritoryCalls.STATUS_ID_FK);
            sql.append(" = ");
            sql.append(1);
            sql.append(") ");
        }

        open();
        int count = 0;
        try {
            // The argument order follows the SQL text: set id and number sit in the ON clause, and
            // the activity id sits in WHERE.
            String[] args = new String[]{String.valueOf(setId), String.valueOf(number), String.valueOf(activityId)};
            Cursor cursor = database.rawQuery(sql.toString(), args);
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
     * Get incidental calls count
     *
     * @param setId      set id
     * @param number     cycle number
     * @param statusFlag status
     * @return count
     */
    public int getIncidentalCount(long setId, int number, boolean statusFlag) {
        // Uses the same day-precedence join and unplanned filter as the overload above, but
        // without the activity restriction, so it counts across all activities.
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? AND CASE WHEN A.");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" NOT NULL AND A.");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" > 0 THEN A.");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" WHEN A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" IS NOT NULL AND A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" > 0 THEN A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" ELSE A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" END");
        sql.append(" WHERE NOT A.");
        sql.append(OffTerritoryCalls.PLANNED);
        if (statusFlag) {
            sql.append(" AND (A.");
            sql.append(OffTerritoryCalls.STATUS_ID_FK);
            sql.append(" = ");
            sql.append(16);
            sql.append(" OR A.");
            sql.append(OffTerritoryCalls.STATUS_ID_FK);
            sql.append(" = ");
            sql.append(1);
            sql.append(") ");
        }

        open();
        int count = 0;
        try {
            // Only two arguments are bound; the statusFlag literals add no placeholders.
            String[] args = {String.valueOf(setId), String.valueOf(number)};
            Cursor cursor = database.rawQuery(sql.toString(), args);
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
     * get unprocessed incidentals.
     * <p/>
     * Unprocessed incidentals are unplanned calls with status 0 or 15 on days before today.
     *
     * @return off territory calls
     */
    public ArrayList<OffTerritoryCall> getUnprocessedIncidentals() {
        // The conditions sit in the ON clause of an inner join, which filters the same way WHERE
        // would. They select unplanned or NULL-planned calls with status 0 or 15 whose base day
        // has a DATE earlier than today. Reschedule and signed days are not considered.
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON (A.");
        sql.append(OffTerritoryCalls.PLANNED);
        sql.append(" IS NULL OR NOT A.");
        sql.append(OffTerritoryCalls.PLANNED);
        sql.append(") AND (A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? OR A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ?) AND A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" WHERE B.");
        sql.append(CycleDays.DATE);
        sql.append(" < ?");

        open();
        // The list stays null if the query throws, which is also what the method returns when
        // nothing matches.
        ArrayList<OffTerritoryCall> offTerritoryCalls = null;
        try {
            // Today is formatted as yyyy-MM-dd and compared with CycleDays.DATE as text. The
            // comparison orders correctly only while DATE holds the same zero-padded
            // year-month-day form.
            String today = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
            // The placeholder order is the two statuses, then today's date.
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(0), String.valueOf(15), today});
            offTerritoryCalls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offTerritoryCalls;
    }

    /**
     * Deletes the rows that getUnprocessedIncidentals returns, with one DELETE per id. A null or
     * empty list returns 0 before the database is opened. Each delete has its own try, so a
     * failing id is skipped and the others still run. The result sums the rows each delete
     * removed. Example: three matches with one failure return 2.
     */
    public int deleteUnprocessedIncidentals() {
        int affectedRow = 0;
        ArrayList<OffTerritoryCall> incidentals = getUnprocessedIncidentals();
        if (incidentals == null || incidentals.isEmpty()) return 0;

        StringBuilder where = new StringBuilder();
        where.append(OffTerritoryCalls.ID);
        where.append(" = ?");
        open();
        for (OffTerritoryCall c : incidentals) {
            try {
                int affected = database.delete(table, where.toString(), new String[]{String.valueOf(c.getId())});
                affectedRow += affected;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return affectedRow;
    }

    /**
     * get activities on a given cycle day id to a territory
     *
     * @param cycleDayId cycle day id to search
     * @return list of non-deleted off territory calls for the cycle day
     */
    public ArrayList<OffTerritoryCall> getActivitiesOnDay(long cycleDayId) {
        // Returns calls whose effective day (signed, then rescheduled, then base, as in
        // getIncidentalCount) equals the given cycle day and whose status is not 14. Each call
        // carries its activity's name, sign and picture flags and code, and the list is sorted by
        // activity name. It returns null when nothing matches.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT A.*, ");
        sql.append("B.");
        sql.append(OffTerritoryActivities.NAME.name());
        sql.append(", ");
        sql.append("B.");
        sql.append(OffTerritoryActivities.IS_SIGN_REQUIRED.name());
        sql.append(", ");
        sql.append("B.");
        sql.append(OffTerritoryActivities.IS_PICTURE_REQUIRED.name());
        sql.append(", ");
        sql.append("B.");
        sql.append(OffTerritoryActivities.CODE.name());
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(OffTerritoryActivities.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name());
        sql.append(" = B.");
        sql.append(OffTerritoryActivities.ID.name());
        sql.append(" WHERE A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK.name());
        // Numbered parameters let one value fill several places. ?1 is the excluded status, and
        // every ?2 is the cycle day id, so only two arguments are bound even though ?2 appears
        // three times. A plain ? added later would become parameter 3.
        sql.append(" <> ?1 AND CASE WHEN A.");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID.name());
        sql.append(" IS NOT NULL AND A.");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID.name());
        sql.append(" > 0 THEN A.");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID.name());
        sql.append(" = ?2 WHEN A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE.name());
        sql.append(" IS NOT NULL AND A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE.name());
        sql.append(" > 0 THEN A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE.name());
        sql.append(" = ?2 ELSE A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK.name());
        sql.append(" = ?2 END ORDER BY ");
        sql.append(OffTerritoryActivities.NAME);

        open();
        ArrayList<OffTerritoryCall> calls = null;
        try {
            // The extra activity columns are what let cursorToList fill in the name, signature and
            // picture flags and code. Queries that do not select them leave those fields unset.
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(14), String.valueOf(cycleDayId)});
            calls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calls;
    }

    /**
     * Get all non-deleted calls of an activity in the given cycle
     *
     * @param setId      cycle set id
     * @param cycle      cycle number
     * @param activityId off territory activity identifier
     * @return list of off territory calls of the activity, ordered by assigned cycle day
     */
    public ArrayList<OffTerritoryCall> getAll(long setId, int cycle, long activityId) {
        // The inner join with CycleDays filters by the base day's set and number. The result,
        // though, is ordered by CYCLE_DAY, which is the reschedule day when above 0 and the base
        // day otherwise. A NULL RESCHEDULE_DATE fails the > 0 test, so it also falls to the ELSE
        // branch.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT A.*, CASE WHEN ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" > 0 THEN A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" ELSE A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" END AS ");
        sql.append("CYCLE_DAY");
        sql.append(" , C.");
        sql.append(OffTerritoryActivities.NAME.name());
        sql.append(", C.");
        sql.append(OffTerritoryActivities.IS_SIGN_REQUIRED.name());
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        // The activity test sits in the first ON clause. That is why activityId is the first bound
        // argument, ahead of set id, cycle number and the excluded status 14.
        sql.append(" = ? AND A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" JOIN ");
        sql.append(OffTerritoryActivities.class.getSimpleName());
        sql.append(" C ON A.");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name());
        sql.append(" = C.");
        sql.append(OffTerritoryActivities.ID.name());
        sql.append(" WHERE B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? AND A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" <> ? ORDER BY ");
        sql.append("CYCLE_DAY");

        open();
        ArrayList<OffTerritoryCall> calls = null;
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(activityId), String.valueOf(setId), String.valueOf(cycle), String.valueOf(14)});
            calls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calls;
    }

    /**
     * get unprocessed offTerritoryCalls on territory
     *
     * @param cycle                  to filter
     * @param selectedDay            latest assigned day to include
     * @param offTerritoryActivityId off territory activity identifier
     * @return list of off territory calls still to be processed
     */
    public ArrayList<OffTerritoryCall> getUnprocessedOffTerritoryCalls(Cycle cycle, CycleDay selectedDay, long offTerritoryActivityId) {
        // Returns one activity's planned calls in the given cycle with status 0 or 15, limited to
        // those whose assigned day is at or before the selected day. The assigned day is the
        // reschedule day when above 0 and the base day otherwise. The comparison is between cycle
        // day ids, not dates, so it follows the id order of CycleDays rows.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT A.*, CASE WHEN ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" IS NOT NULL AND ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" > 0 THEN ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" ELSE ");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" END AS ASSIGNED_DAY_ID, C.");
        sql.append(OffTerritoryActivities.NAME.name());
        sql.append(", C.");
        sql.append(OffTerritoryActivities.IS_SIGN_REQUIRED.name());
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        sql.append(" = ? AND A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" JOIN ");
        sql.append(OffTerritoryActivities.class.getSimpleName());
        sql.append(" C ON A.");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name());
        sql.append(" = C.");
        sql.append(OffTerritoryActivities.ID.name());
        sql.append(" WHERE B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? AND (A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? OR A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ?) AND A.");
        sql.append(OffTerritoryCalls.PLANNED);
        // A bare A.PLANNED is a truth test: 1 passes, while 0 and NULL do not.
        sql.append(" AND CASE WHEN A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" IS NOT NULL AND A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" > 0 THEN A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        // Both CASE branches carry a placeholder, so the selected day id is bound twice, at the
        // end of the argument array.
        sql.append(" <= ?");
        sql.append(" ELSE A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" <= ?");
        sql.append(" END ");
        sql.append(" ORDER BY ASSIGNED_DAY_ID");

        open();
        ArrayList<OffTerritoryCall> calls = null;
        try {
            // Every value is read inside the try. A null cycle or selectedDay therefore throws
            // there, and the method returns null, the same result as no match.
            String activityId = String.valueOf(offTerritoryActivityId);
            String setId = String.valueOf(cycle.getSetId());
            String cycleNumber = String.valueOf(cycle.getNumber());
            String firstStatus = String.valueOf(0);
            String secondStatus = String.valueOf(15);

            Cursor cursor = database.rawQuery(sql.toString(),
                    new String[]{activityId, setId, cycleNumber, firstStatus, secondStatus, String.valueOf(selectedDay.getId()), String.valueOf(selectedDay.getId())});
            calls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calls;
    }

    /**
     * Get the number of processed calls on a territory at a given cycle day
     *
     * @param date to filter
     * @param all  1 to count only incidental calls, 2 to count only planned calls, any other value to count all calls
     * @return count processed off territory calls on date
     */
    public int getProcessedCallCountOnDate(String date, int all) {
        // The subquery maps a date string to a cycle day id. It is inserted three times into the
        // CASE, so the date is bound three times, ahead of the two statuses.
        StringBuilder subquery = new StringBuilder();
        subquery.append("(SELECT ");
        subquery.append(CycleDays.CYCLE_DAY_ID);
        subquery.append(" FROM ");
        subquery.append(CycleDays.class.getSimpleName());
        subquery.append(" WHERE ");
        subquery.append(CycleDays.DATE);
        subquery.append(" = ?)");

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table);
        // Uses the effective-day precedence of getIncidentalCount: SIGNED_DAY_ID above 0 wins,
        // then RESCHEDULE_DATE above 0, then CYCLE_DAY_ID_FK. There is no activity or cycle
        // filter, so every call on that date is counted.
        sql.append(" WHERE CASE WHEN ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" NOT NULL AND ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" > 0 THEN ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" = ");
        sql.append(subquery);
        sql.append(" WHEN ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" NOT NULL AND ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" > 0 THEN ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" = ");
        sql.append(subquery);
        sql.append(" ELSE ");

        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = ");
        sql.append(subquery);
        sql.append(" END AND (");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? OR ");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ?)");
        // all = 1 keeps only unplanned calls, all = 2 keeps only planned calls, and any other
        // value adds no filter. Both filters test PLANNED as a truth value, so either one drops a
        // NULL PLANNED, while such rows are counted when no filter is added. Example: all = 0
        // counts every call with status 16 or 1 on the date.
        switch (all) {
            case 1:
                sql.append(" AND NOT ");
                sql.append(OffTerritoryCalls.PLANNED);
                break;
            case 2:
                sql.append(" AND ");
                sql.append(OffTerritoryCalls.PLANNED);
                break;
            default:
                break;
        }

        int count = 0;
        open();
        try {
            // If the date matches no CycleDays row, the subquery yields NULL, every comparison
            // fails and the count is 0.
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{date, date, date, String.valueOf(16), String.valueOf(1)});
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
     * Get the number of calls on a territory at a given cycle day
     *
     * @param date to filter
     * @param all  1 to count only incidental calls, 2 to count only planned calls, any other value to count all calls
     * @return count of non-deleted off territory calls on date
     */
    public int getCallCountOnDate(String date, int all) {
        // Works like getProcessedCallCountOnDate, but instead of requiring status 16 or 1 it
        // excludes only status 14, so every other status counts.
        StringBuilder subquery = new StringBuilder();
        subquery.append("(SELECT ");
        subquery.append(CycleDays.CYCLE_DAY_ID);
        subquery.append(" FROM ");
        subquery.append(CycleDays.class.getSimpleName());
        subquery.append(" WHERE ");
        subquery.append(CycleDays.DATE);
        subquery.append(" = ?)");

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table);
        sql.append(" WHERE CASE WHEN ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" NOT NULL AND ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" > 0 THEN ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" = ");
        sql.append(subquery);
        sql.append(" WHEN ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" NOT NULL AND ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" > 0 THEN ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" = ");
        sql.append(subquery);
        sql.append(" ELSE ");

        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = ");
        sql.append(subquery);
        sql.append(" END AND ");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" <> ?");

        switch (all) {
            case 1:
                sql.append(" AND NOT ");
                sql.append(OffTerritoryCalls.PLANNED);
                break;
            case 2:
                sql.append(" AND ");
                sql.append(OffTerritoryCalls.PLANNED);
                break;
            default:
                break;
        }

        int count = 0;
        open();
        try {
            // The bindings are the date three times, once per subquery, then the excluded status.
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{date, date, date, String.valueOf(14)});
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
     * Check, if the cycle has signed unsent calls
     *
     * @param setId  current cycle set id
     * @param number current cycle number
     * @return boolean flag, true if cycle has signed and unsent calls, false otherwise
     */
    public boolean hasSignedCalls(long setId, int number) {
        // Sums two counts of status-16 calls in the given cycle, both joined on the base day: one
        // for PLANNED true and one for PLANNED false. A row whose PLANNED is NULL fits neither
        // branch.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT SUM(CALL_COUNT) FROM ( ");
        sql.append(" SELECT COUNT(*) AS CALL_COUNT FROM ");
        sql.append(table);
        sql.append("  A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" AND A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? ");
        sql.append(" AND A.");
        sql.append(OffTerritoryCalls.PLANNED);
        sql.append(" WHERE B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? ");

        // UNION drops duplicate rows, so equal counts collapse into one. Example: planned 3 and
        // unplanned 3 leave a single row, and SUM gives 3, not 6. The result is only tested for >
        // 0, and the collapse cannot change that outcome.
        sql.append(" UNION ");

        sql.append("SELECT COUNT(*) AS CALL_COUNT FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" AND A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? ");
        sql.append(" AND NOT A.");
        sql.append(OffTerritoryCalls.PLANNED);
        sql.append(" WHERE B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? ");
        sql.append(" ) ");

        boolean result = false;
        open();
        try {
            String stamped = String.valueOf(16);
            String objectSetId = String.valueOf(setId);
            String objectNumber = String.valueOf(number);

            // Six arguments are bound, one group per branch: status, set id and number, then the
            // same three again.
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{stamped, objectSetId, objectNumber, stamped, objectSetId, objectNumber});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0) > 0;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Check, if given territory has been called on specified date
     *
     * @param activityId activity identifier
     * @param date       to check
     * @return true if this territory has been called on given date, false otherwise
     */
    public boolean hasBeenCalledOnDate(long activityId, String date) {
        // Looks at the day part of END_DATETIME rather than any cycle day. SQLite's DATE() reduces
        // a date-time string to yyyy-MM-dd, so date must be given in that form. A NULL or
        // unparsable end time yields NULL, and that row is not counted.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        sql.append(" = ? AND ");
        sql.append("DATE(");
        sql.append(OffTerritoryCalls.END_DATETIME);
        sql.append(") = ? AND (");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? OR ");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ?)");
        boolean result = true;
        open();
        try {
            // The arguments are the activity id, the date, then statuses 16 and 1.
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(activityId), date, String.valueOf(16), String.valueOf(1)});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0) > 0;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Check, if a given territory has a planned or incidental call on a given day
     *
     * @param territoryId identifier of the territory
     * @param dateToSearch to find
     * @param all 1 to check only incidental calls, 2 to check only planned calls, any other value to check all calls
     * @return true if given territory has a planned or incidental call on a given day, false otherwise
     */
    public boolean hasCallOnDate(long territoryId, String dateToSearch, int all) {
        // Uses the same three-way day resolution and date subquery as getCallCountOnDate, narrowed
        // to one territory's activity id. The date is bound three times, then the activity id and
        // the excluded status 14.
        StringBuilder subquery = new StringBuilder();
        subquery.append("(SELECT ");
        subquery.append(CycleDays.CYCLE_DAY_ID);
        subquery.append(" FROM ");
        subquery.append(CycleDays.class.getSimpleName());
        subquery.append(" WHERE ");
        subquery.append(CycleDays.DATE);
        subquery.append(" = ?)");

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table);
        sql.append(" WHERE CASE WHEN ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" NOT NULL AND ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" > 0 THEN ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" = ");
        sql.append(subquery);
        sql.append(" WHEN ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" NOT NULL AND ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" > 0 THEN ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" = ");
        sql.append(subquery);
        sql.append(" ELSE ");

        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = ");
        sql.append(subquery);
        sql.append(" END AND ");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        sql.append(" = ? AND ");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" <> ?");

        // The all codes match those of the date counts: 1 checks only unplanned calls, 2 only
        // planned calls, and any other value both.
        switch (all) {
            case 1:
                sql.append(" AND NOT ");
                sql.append(OffTerritoryCalls.PLANNED);
                break;
            case 2:
                sql.append(" AND ");
                sql.append(OffTerritoryCalls.PLANNED);
                break;
            default:
                break;
        }

        boolean result = false;
        open();
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{dateToSearch, dateToSearch, dateToSearch, String.valueOf(territoryId), String.valueOf(14)});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0) > 0;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Check, if the cycle contains off territory calls
     *
     * @param all flag to indicate, if we should get only planned calls, or all calls
     * @return true id cycle contains off territory calls, false otherwise
     */
    public boolean hasCallsOnCurrentCycle(boolean all) {
        // Builds a Cycle from the CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER preferences on each
        // call, then delegates. Only the set id and number are filled in, and those are the only
        // fields hasCall reads.
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return hasCall(cycle, all);
    }

    /**
     * Check, if the cycle contains off territory calls
     *
     * @param cycle current cycle
     * @param all   flag to indicate, if we should get only planned calls, or all calls
     * @return true id cycle contains off territory calls, false otherwise
     */
    public boolean hasCall(Cycle cycle, boolean all) {
        // Counts calls whose base day is in the cycle. With all true, PLANNED is ignored; with it
        // false, PLANNED = 1 is required. No status is excluded, so every status counts.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" =  B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" WHERE B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? ");
        if (!all) {
            sql.append(" AND A.");
            sql.append(OffTerritoryCalls.PLANNED);
            sql.append(" = ");
            sql.append(1);
        }

        boolean hasCalls = false;
        open();
        try {
            // The arguments are set id then number; the PLANNED test is a literal and adds no
            // placeholder.
            String[] args = {String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())};
            Cursor cursor = database.rawQuery(sql.toString(), args);
            if (cursor.moveToFirst()) {
                hasCalls = cursor.getInt(0) > 0;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasCalls;
    }

    /**
     * Check, if a territory has a missed calls on a cycle day
     *
     * @param date           to search call
     * @param territoryId territory identifier
     * @return true if a territory has a missed call on a cycle day, false otherwise
     */
    public boolean hasMissed(String date, long territoryId) {
        // Here a missed call is a planned call of the territory on the given date whose status is
        // set and is none of 14, 16 and 1. Its day is the reschedule day when above 0 and the base
        // day otherwise; the signed day is not considered.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table);
        sql.append(" A JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON CASE WHEN A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" IS NOT NULL AND A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" > 0 THEN A.");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" ELSE A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        // The IS NOT NULL test keeps rows with no status out explicitly; for those rows the <>
        // comparisons would yield NULL anyway.
        sql.append(" END AND (A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" IS NOT NULL AND (A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" <> ? AND A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" <> ? AND A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" <> ?)) WHERE B.");
        sql.append(CycleDays.DATE);
        sql.append(" = ? AND A.");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        sql.append(" = ? AND A.");
        sql.append(OffTerritoryCalls.PLANNED);

        open();
        boolean result = false;
        try {
            String callStatus0 = String.valueOf(14);
            String callStatus1 = String.valueOf(16);
            String callStatus2 = String.valueOf(1);

            // The placeholder order matches the text: the three excluded statuses sit in the ON
            // clause and come first, then the date and the territory id.
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{callStatus0, callStatus1, callStatus2, date, String.valueOf(territoryId)});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0) > 0;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Delete calls by set id and number
     *
     * @param setId  set id
     * @param number number
     */
    public void deleteByCycle(long setId, int number) {
        // SQLite's DELETE does not accept a JOIN, so the rows are picked by id through a subquery
        // that joins on the base day. Set id and number are appended as text rather than bound;
        // since they are a long and an int, the appended text holds only digits and a sign.
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(OffTerritoryCalls.ID);
        sql.append(" IN ");
        sql.append("(SELECT A.");
        sql.append(OffTerritoryCalls.ID);
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" A ");
        sql.append(" JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ");
        sql.append(" ON A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" WHERE B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ");
        sql.append(setId);
        sql.append(" AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ");
        sql.append(number);
        sql.append(")");

        open();
        try {
            database.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get unsent signed calls
     *
     * @param id
     * @return signed but not uploaded call
     */
    public OffTerritoryCall getUnsentSignedCall(long id) {
        // Returns the call only if it has this id and status 16; otherwise it returns null. A null
        // result does not say whether the id is missing or the row has another status.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? AND ");
        sql.append(OffTerritoryCalls.ID);
        sql.append(" = ? ");

        open();
        OffTerritoryCall call = null;
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(16), String.valueOf(id)});
            call = cursorToObject(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return call;
    }

    /**
     * Get the number of signed but not uploaded calls.
     *
     * @return count
     */
    public int getUnsentSignedCallsCount() {
        // Counts every status-16 call across all cycles, with no cycle or planned filter.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(DISTINCT A.");
        sql.append(OffTerritoryCalls.ID);
        sql.append(") FROM ");
        sql.append(table);
        sql.append(" A ");
        sql.append(" WHERE A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? ");

        int count = 0;
        open();
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(16)});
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
     * get unsent signed calls
     *
     * @param withValidNotes            2 or 3 to require a note on the calls of the first part
     * @param withAllNotes              2 or 3 to require a note on the unplanned calls of the second part
     * @param withValidManagerSignature 2 to require a manager signature on joint calls
     * @return signed but not uploaded calls
     */
    public ArrayList<OffTerritoryCall> getUnsentSignedCalls(int withValidNotes, int withAllNotes, int withValidManagerSignature) {

        // The result is a UNION of two SELECTs over status-16 calls, so a call found by both
        // appears only once. The first part takes all such calls and the second only unplanned
        // ones. Either part may be narrowed by a note requirement and by the manager-signature
        // rule. Every value is a literal in the SQL, so the query runs with no bound arguments.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT A.* FROM ");
        sql.append(table);
        sql.append(" A ");
        // For 2 or 3, an inner join with ActivityNotes keeps only calls that have at least one
        // note of type 2, 3 or 4. A call with several such notes is repeated by the join, and
        // DISTINCT removes the repeats.
        if (withValidNotes == 2 || withValidNotes == 3) {
            sql.append(" JOIN ");
            sql.append(ActivityNotes.class.getSimpleName());
            sql.append(" C ");
            sql.append(" ON C.");
            sql.append(ActivityNotes.ACTIVITY_CALL_ID_FK);
            sql.append(" = A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" AND (C.");
            sql.append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            sql.append(" = ");
            sql.append(3);
            sql.append(" OR C.");
            sql.append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            sql.append(" = ");
            sql.append(4);
            sql.append(" OR C.");
            sql.append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            sql.append(" = ");
            sql.append(2);
            sql.append(" ) ");
        }
        sql.append(" WHERE A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ");
        sql.append(16);
        // For 2, the test ID IN (CASE ...) lets non-joint calls through, because the CASE yields
        // their own id. For a joint call, the CASE runs a subquery that returns the call's id only
        // when a district-manager row has a signature path that is neither NULL nor empty. If
        // there is no such row, the CASE is NULL and the call is dropped.
        if (withValidManagerSignature == 2) {
            sql.append(" AND A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" IN (CASE WHEN A.");
            sql.append(OffTerritoryCalls.JOINT_CALL);
            sql.append(" THEN (SELECT ADM.");
            sql.append(ActivityDistrictManagers.CALL_ID_FK);
            sql.append(" FROM ");
            sql.append(ActivityDistrictManagers.class.getSimpleName());
            sql.append(" ADM WHERE ADM.");
            sql.append(ActivityDistrictManagers.CALL_ID_FK);
            sql.append(" = A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" AND (ADM.");
            sql.append(ActivityDistrictManagers.SIGNATURE_PATH);
            sql.append(" IS NOT NULL AND ADM.");
            sql.append(ActivityDistrictManagers.SIGNATURE_PATH);
            sql.append(" <> '')) ELSE A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" END) ");
        }
        sql.append(" UNION ");
        sql.append(" SELECT DISTINCT A.* FROM ");
        sql.append(table);
        sql.append(" A ");
        // The union keeps rows that either part yields. So an unplanned call rejected by the first
        // part's note requirement can still come back here when withAllNotes sets no requirement.
        // Example: withValidNotes 2 and withAllNotes 0 return the noted calls plus every unplanned
        // status-16 call.
        if (withAllNotes == 2 || withAllNotes == 3) {
            sql.append(" JOIN ");
            sql.append(ActivityNotes.class.getSimpleName());
            sql.append(" C ");
            sql.append(" ON C.");
            sql.append(ActivityNotes.ACTIVITY_CALL_ID_FK);
            sql.append(" = A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" AND (C.");
            sql.append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            sql.append(" = ");
            sql.append(3);
            sql.append(" OR C.");
            sql.append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            sql.append(" = ");
            sql.append(4);
            sql.append(" OR C.");
            sql.append(ActivityNotes.CALL_NOTE_TYPE_ID_FK);
            sql.append(" = ");
            sql.append(2);
            sql.append(" ) ");
        }
        sql.append(" WHERE A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ");
        sql.append(16);
        sql.append(" AND NOT A.");
        sql.append(OffTerritoryCalls.PLANNED);
        // The unplanned part applies the same mode-2 signature rule, so a joint call without a
        // signed manager row is dropped from both parts.
        if (withValidManagerSignature == 2) {
            sql.append(" AND A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" IN (CASE WHEN A.");
            sql.append(OffTerritoryCalls.JOINT_CALL);
            sql.append(" THEN (SELECT ADM.");
            sql.append(ActivityDistrictManagers.CALL_ID_FK);
            sql.append(" FROM ");
            sql.append(ActivityDistrictManagers.class.getSimpleName());
            sql.append(" ADM WHERE ADM.");
            sql.append(ActivityDistrictManagers.CALL_ID_FK);
            sql.append(" = A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" AND (ADM.");
            sql.append(ActivityDistrictManagers.SIGNATURE_PATH);
            sql.append(" IS NOT NULL AND ADM.");
            sql.append(ActivityDistrictManagers.SIGNATURE_PATH);
            sql.append(" <> '')) ELSE A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" END) ");
        }
        ArrayList<OffTerritoryCall> calls = null;
        open();
        try {
            // No arguments are bound, because every value is a literal in the SQL text. The method
            // returns null when nothing matches.
            Cursor cursor = database.rawQuery(sql.toString(), null);

            calls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calls;
    }

    /**
     * get cycle unsent signed calls
     *
     * @param cycle to search
     * @return signed but not uploaded calls
     */
    public ArrayList<OffTerritoryCall> getUnsentSignedCallsForCycle(Cycle cycle) {
        // The signature mode is read from settings on each call. Any exception while reading or
        // parsing it leaves mode 0, which skips the manager-signature filter. Only mode 2 adds
        // that filter.
        int mode = 0;
        try {
            mode = Integer.valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.SIGNATURE_WORK_WITH_OPTION.name()));
        }catch(Exception e) {}

        StringBuilder sql = new StringBuilder();
        // Selects status-16 calls whose base day belongs to the given set and number.
        sql.append("SELECT A.* FROM ");
        sql.append(table);
        sql.append(" A");
        sql.append(" JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" = A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" WHERE A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? ");
        sql.append(" AND B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" = ? AND B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" = ? ");
        if(mode == 2) {
            sql.append(" AND A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" IN (CASE WHEN A.");
            sql.append(OffTerritoryCalls.JOINT_CALL);
            sql.append(" THEN (SELECT ADM.");
            sql.append(ActivityDistrictManagers.CALL_ID_FK);
            sql.append(" FROM ");
            sql.append(ActivityDistrictManagers.class.getSimpleName());
            sql.append(" ADM WHERE ADM.");
            sql.append(ActivityDistrictManagers.CALL_ID_FK);
            sql.append(" = A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" AND (ADM.");
            sql.append(ActivityDistrictManagers.SIGNATURE_PATH);
            sql.append(" IS NOT NULL AND ADM.");
            sql.append(ActivityDistrictManagers.SIGNATURE_PATH);
            sql.append(" <> '')) ELSE A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" END) ");
        }
        ArrayList<OffTerritoryCall> calls = null;
        open();
        try {
            // The arguments follow the placeholder order: status 16, set id, number. The method
            // returns null when nothing matches or the query throws.
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(16), String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});

            calls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calls;
    }

    /**
     * get cycle unsent signed calls that are not related to the current cycle
     *
     * @param cycle to search
     * @return signed but not uploaded calls related to a different cycle
     */
    public ArrayList<OffTerritoryCall> getUnsentSignedCallsNotRelatedToCycle(Cycle cycle) {
        int mode = 0;
        try {
            // Reads the same setting as getUnsentSignedCallsForCycle; any failure leaves mode 0,
            // so no manager-signature filter is applied.
            mode = Integer.valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.SIGNATURE_WORK_WITH_OPTION.name()));
        }catch(Exception e) {}

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT A.* FROM ");
        sql.append(table);
        sql.append(" A");
        sql.append(" JOIN ");
        sql.append(CycleDays.class.getSimpleName());
        sql.append(" B ON B.");
        sql.append(CycleDays.CYCLE_DAY_ID);
        sql.append(" = A.");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" WHERE A.");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" = ? ");
        // Here "not related" means the call's base day has a different set id or a different
        // number. Example: for set 3, cycle 2, days in set 3 cycle 1 and in set 4 cycle 2 both
        // qualify; only set 3 cycle 2 is excluded.
        sql.append(" AND (B.");
        sql.append(CycleDays.CYCLE_SET_ID_FK);
        sql.append(" <> ? OR B.");
        sql.append(CycleDays.CYCLE_NUMBER);
        sql.append(" <> ?) ");
        if(mode == 2) {
            sql.append(" AND A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" IN (CASE WHEN A.");
            sql.append(OffTerritoryCalls.JOINT_CALL);
            sql.append(" THEN (SELECT ADM.");
            sql.append(ActivityDistrictManagers.CALL_ID_FK);
            sql.append(" FROM ");
            sql.append(ActivityDistrictManagers.class.getSimpleName());
            sql.append(" ADM WHERE ADM.");
            sql.append(ActivityDistrictManagers.CALL_ID_FK);
            sql.append(" = A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" AND (ADM.");
            sql.append(ActivityDistrictManagers.SIGNATURE_PATH);
            sql.append(" IS NOT NULL AND ADM.");
            sql.append(ActivityDistrictManagers.SIGNATURE_PATH);
            sql.append(" <> '')) ELSE A.");
            sql.append(OffTerritoryCalls.ID);
            sql.append(" END) ");
        }
        ArrayList<OffTerritoryCall> calls = null;
        open();
        try {
            // The binding order is the same as in the current-cycle query; only the comparison
            // operators differ.
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(16), String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});

            calls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calls;
    }

    /**
     * stamp unique call status
     *
     * @param callId to stamp
     * @param status to stamp
     */
    public void stampStatus(long callId, int status) {
        // Writes only STATUS_ID_FK, so the other columns stay as stored. If no row matches the id,
        // the table is unchanged and nothing is reported.
        StringBuilder where = new StringBuilder();
        where.append(OffTerritoryCalls.ID);
        where.append(" = ? ");

        open();
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put(OffTerritoryCalls.STATUS_ID_FK.toString(), status);
            database.update(table, updateValues, where.toString(), new String[]{String.valueOf(callId)});
            updateValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get call by id
     *
     * @param id call identifier
     * @return off territory call
     */
    @Override
    public Object get(Object id) {
        // The id is turned into text with String.valueOf, so a Long and a numeric String both
        // work. The result is the first matching row, or null.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(OffTerritoryCalls.ID.toString());
        sql.append(" = ?");

        open();
        OffTerritoryCall call = null;
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(id)});
            call = cursorToObject(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return call;
    }

    /**
     * get activity on day
     *
     * @param territoryId identifier of the territory
     * @param dayId       day identifier
     * @return off territory call
     */
    public OffTerritoryCall get(long territoryId, long dayId) {
        // Finds the territory's first call with a status other than 14 whose effective day equals
        // dayId: signed day first, then reschedule day, then base day. The day id fills three
        // placeholders, one per CASE branch. If several calls match, cursorToObject keeps only the
        // first row.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        sql.append(" = ? AND CASE WHEN ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" NOT NULL AND ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" > 0 THEN ");
        sql.append(OffTerritoryCalls.SIGNED_DAY_ID);
        sql.append(" = ? WHEN ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" NOT NULL AND ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" > 0 THEN ");
        sql.append(OffTerritoryCalls.RESCHEDULE_DATE);
        sql.append(" = ? ELSE ");
        sql.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        sql.append(" = ? END AND ");
        sql.append(OffTerritoryCalls.STATUS_ID_FK);
        sql.append(" <> ?");

        open();
        OffTerritoryCall call = null;
        try {
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(territoryId), String.valueOf(dayId), String.valueOf(dayId), String.valueOf(dayId), String.valueOf(14)});
            call = cursorToObject(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return call;
    }

    /**
     * Returns every row, whatever its status. The result is null when the table is empty, because
     * cursorToList returns null when there are no rows.
     */
    @Override
    public ArrayList<OffTerritoryCall> getAll() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(table);

        open();
        ArrayList<OffTerritoryCall> calls = null;
        try {
            Cursor cursor = database.rawQuery(sql.toString(), null);
            calls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calls;
    }

    /**
     * get start time from database using id as query parameter
     *
     * @param callId
     * @return callStartTime
     */
    public String getStartTimeOfCallId(long callId) {
        // Returns the stored START_DATETIME text for the call, or null when no row matches or the
        // query throws.
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ");
        sql.append(OffTerritoryCalls.START_DATETIME);
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(OffTerritoryCalls.ID);
        sql.append(" = ? ");

        open();
        String callStartTime = null;

        try {
            String id = String.valueOf(callId);
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{id});

            if(cursor.moveToFirst()){
                callStartTime = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callStartTime;
    }

    /**
     * Update start time
     *
     * @param callId
     * @param callStartTime
     * @return updated call start time count
     */
    public int updateStartTimeOfCallId(long callId, String callStartTime) {
        // Writes only START_DATETIME and returns the number of rows changed. That number is 0 when
        // no row has the id or an exception occurs. A null time is stored as NULL.
        int updatedRowCount = 0;
        ContentValues values = new ContentValues();
        open();

        try {
            values.put(OffTerritoryCalls.START_DATETIME.name(), callStartTime);
            updatedRowCount = database.update(table, values, OffTerritoryCalls.ID + " = ? ", new String[]{String.valueOf(callId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updatedRowCount;
    }

    @Override
    public void delete(Object id) {
    }

    /**
     * Maps every row of the cursor to an OffTerritoryCall, then closes the cursor. With no rows it
     * returns null, not an empty list, so callers must check for null. Table columns are read by
     * name. The activity columns NAME, IS_SIGN_REQUIRED, CODE and IS_PICTURE_REQUIRED are read
     * only when getColumnIndex finds them (it returns -1 otherwise), which lets the same mapper
     * serve both plain and joined queries.
     */
    @Override
    public ArrayList<OffTerritoryCall> cursorToList(Cursor cursor) {
        ArrayList<OffTerritoryCall> offTerritoryCalls = null;
        if (cursor.moveToFirst()) {
            offTerritoryCalls = new ArrayList<OffTerritoryCall>();
            do {
                OffTerritoryCall offTerritoryCall = new OffTerritoryCall();
                offTerritoryCall.setId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.ID.name())));
                offTerritoryCall.setOffTerritoryActivityId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name())));
                offTerritoryCall.setCycleDayId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.CYCLE_DAY_ID_FK.name())));
                offTerritoryCall.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.STATUS_ID_FK.name())));
                offTerritoryCall.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.PLANNED.name()))));
                offTerritoryCall.setMakeUp(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.MAKEUP.name()))));
                offTerritoryCall.setRemarks(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.REMARKS.name())));
                // Nullable columns are checked with isNull, so the object keeps its own default
                // instead of a value converted from NULL.
                if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.name()))) {
                    offTerritoryCall.setStartDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.name())));
                }
                if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.name()))) {
                    offTerritoryCall.setEndDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.name())));
                }
                offTerritoryCall.setLatitude(cursor.getDouble(cursor.getColumnIndex(OffTerritoryCalls.LATITUDE.name())));
                offTerritoryCall.setLongitude(cursor.getDouble(cursor.getColumnIndex(OffTerritoryCalls.LONGITUDE.name())));

                if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.RESCHEDULE_DATE.toString()))) {
                    offTerritoryCall.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.RESCHEDULE_DATE.toString())));
                }
                if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.SIGNED_DAY_ID.toString()))) {
                    offTerritoryCall.setSignedDayId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.SIGNED_DAY_ID.toString())));
                }
                offTerritoryCall.setProvider(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.PROVIDER.name())));
                if (cursor.getColumnIndex(OffTerritoryActivities.NAME.name()) > -1) {
                    offTerritoryCall.setName(cursor.getString(cursor.getColumnIndex(OffTerritoryActivities.NAME.name())));
                }
                if (cursor.getColumnIndex(OffTerritoryActivities.IS_SIGN_REQUIRED.name()) > -1) {
                    offTerritoryCall.setSignatureRequired(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryActivities.IS_SIGN_REQUIRED.name()))));
                }
                if (cursor.getColumnIndex(OffTerritoryActivities.CODE.name()) > -1) {
                    offTerritoryCall.setCode(cursor.getString(cursor.getColumnIndex(OffTerritoryActivities.CODE.name())));
                }

                if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.DOCTOR_PROXY.name()))) {
                    offTerritoryCall.setDoctorProxy(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.DOCTOR_PROXY.name())));
                }

                if (cursor.getColumnIndex(OffTerritoryActivities.IS_PICTURE_REQUIRED.name()) > -1) {
                    offTerritoryCall.setPictureRequired(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryActivities.IS_PICTURE_REQUIRED.name()))));
                }

                offTerritoryCall.setJointCall(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.JOINT_CALL.name()))));
                offTerritoryCall.setCallStarted(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.CALL_STARTED.name()))));

                offTerritoryCalls.add(offTerritoryCall);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return offTerritoryCalls;
    }

    /**
     * Maps only the first row and closes the cursor either way; with no rows it returns null.
     * Unlike cursorToList, it guards REMARKS against NULL and does not read IS_PICTURE_REQUIRED.
     */
    @Override
    public OffTerritoryCall cursorToObject(Cursor cursor) {
        OffTerritoryCall offTerritoryCall = null;
        if (cursor.moveToFirst()) {
            offTerritoryCall = new OffTerritoryCall();
            offTerritoryCall.setId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.ID.name())));
            offTerritoryCall.setOffTerritoryActivityId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name())));
            offTerritoryCall.setCycleDayId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.CYCLE_DAY_ID_FK.name())));
            offTerritoryCall.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.STATUS_ID_FK.name())));
            offTerritoryCall.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.PLANNED.name()))));
            offTerritoryCall.setMakeUp(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.MAKEUP.name()))));
            if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.REMARKS.name()))) {
                offTerritoryCall.setRemarks(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.REMARKS.name())));
            }
            if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.name()))) {
                offTerritoryCall.setStartDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.name())));
            }
            if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.name()))) {
                offTerritoryCall.setEndDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.name())));
            }
            offTerritoryCall.setLatitude(cursor.getDouble(cursor.getColumnIndex(OffTerritoryCalls.LATITUDE.name())));
            offTerritoryCall.setLongitude(cursor.getDouble(cursor.getColumnIndex(OffTerritoryCalls.LONGITUDE.name())));
            if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.RESCHEDULE_DATE.toString()))) {
                offTerritoryCall.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.RESCHEDULE_DATE.toString())));
            }
            if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.SIGNED_DAY_ID.toString()))) {
                offTerritoryCall.setSignedDayId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.SIGNED_DAY_ID.toString())));
            }
            offTerritoryCall.setProvider(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.PROVIDER.name())));
            if (cursor.getColumnIndex(OffTerritoryActivities.NAME.name()) > -1) {
                offTerritoryCall.setName(cursor.getString(cursor.getColumnIndex(OffTerritoryActivities.NAME.name())));
            }
            if (cursor.getColumnIndex(OffTerritoryActivities.CODE.name()) > -1) {
                offTerritoryCall.setCode(cursor.getString(cursor.getColumnIndex(OffTerritoryActivities.CODE.name())));
            }
            if (cursor.getColumnIndex(OffTerritoryActivities.IS_SIGN_REQUIRED.name()) > -1) {
                offTerritoryCall.setSignatureRequired(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryActivities.IS_SIGN_REQUIRED.name()))));
            }
            if (!cursor.isNull(cursor.getColumnIndex(OffTerritoryCalls.DOCTOR_PROXY.name()))) {
                offTerritoryCall.setDoctorProxy(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.DOCTOR_PROXY.name())));
            }
            offTerritoryCall.setJointCall(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.JOINT_CALL.name()))));
            offTerritoryCall.setCallStarted(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.CALL_STARTED.name()))));
        }
        cursor.close();
        return offTerritoryCall;
    }

    /**
     * Get off territory call, which are already processed, but have unsent signatures for cycle
     *
     * @param cycle to search
     * @return off territory call, which are already processed, but have unsent signatures, corresponding to the searched cycle
     */
    public ArrayList<OffTerritoryCall> sentOffTerritoryCallsWithUnsentSignaturesForCycle(Cycle cycle) {
        // Returns calls with status 1 in the given cycle (by base day) whose activity needs a
        // signature and which have at least one signature row with status 0. GROUP BY A.ID keeps
        // one row per call when several signature rows match. Results are ordered by the day's
        // date, ascending.
        StringBuilder query = new StringBuilder();
        query.append("SELECT A.* FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(OffTerritorySignatures.class.getSimpleName());
        query.append(" B ON B.");
        query.append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK);
        query.append(" = A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" C ON C.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        query.append(" JOIN ");
        query.append(OffTerritoryActivities.class.getSimpleName());
        query.append(" D ON D.");
        query.append(OffTerritoryActivities.ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        query.append(" WHERE B.");
        query.append(OffTerritorySignatures.STATUS_ID_FK);
        query.append(" = ? AND A.");
        query.append(OffTerritoryCalls.STATUS_ID_FK);
        query.append(" = ? AND C.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" = ? AND C.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ? AND ");
        query.append(OffTerritoryActivities.IS_SIGN_REQUIRED);
        query.append(" GROUP BY A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" ORDER BY C.");
        query.append(CycleDays.DATE);
        query.append(" ASC ");

        open();
        ArrayList<OffTerritoryCall> offTerritoryCalls = null;
        try {
            // The arguments are signature status 0, call status 1, then cycle number before set
            // id. This is the reverse of most methods here and matches the C.CYCLE_NUMBER-first
            // order of the WHERE clause.
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
            offTerritoryCalls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offTerritoryCalls;
    }

    /**
     * Get off territory call, which are already processed, but have unsent signatures, not related to the current cycle
     *
     * @param cycle to search
     * @return off territory call, which are already processed, but have unsent signatures, not corresponding to the searched cycle
     */
    public ArrayList<OffTerritoryCall> sentOffTerritoryCallsWithUnsentSignaturesNotRelatedToCycle(Cycle cycle) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT A.* FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(OffTerritorySignatures.class.getSimpleName());
        query.append(" B ON B.");
        query.append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK);
        query.append(" = A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" C ON C.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        query.append(" JOIN ");
        query.append(OffTerritoryActivities.class.getSimpleName());
        query.append(" D ON D.");
        query.append(OffTerritoryActivities.ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        query.append(" WHERE B.");
        query.append(OffTerritorySignatures.STATUS_ID_FK);
        query.append(" = ? AND A.");
        query.append(OffTerritoryCalls.STATUS_ID_FK);
        // The cycle test is inverted: any day whose number or set id differs from the given cycle
        // qualifies.
        query.append(" = ? AND (C.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" <> ? OR C.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" <> ?) AND ");
        query.append(OffTerritoryActivities.IS_SIGN_REQUIRED);
        query.append(" GROUP BY A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" ORDER BY C.");
        query.append(CycleDays.DATE);
        query.append(" ASC ");

        open();
        ArrayList<OffTerritoryCall> offTerritoryCalls = null;
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
            offTerritoryCalls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offTerritoryCalls;
    }

    /**
     * Get off territory call, which are already processed, but have unsent photos for cycle, if photos are required
     *
     * @param cycle to search
     * @return off territory call, which are already processed, but have unsent photos, corresponding to the searched cycle
     */
    public ArrayList<OffTerritoryCall> sentOffTerritoryCallsWithUnsentPhotoForCycle(Cycle cycle) {
        // Has the same shape as the signature query, but over photo rows. It needs a photo row
        // with status 0 and a NULL PATH, a call with status 1, and an activity whose
        // IS_PICTURE_REQUIRED is true.
        StringBuilder query = new StringBuilder();
        query.append("SELECT A.* FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(OffTerritoryPhotos.class.getSimpleName());
        query.append(" B ON B.");
        query.append(OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK);
        query.append(" = A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" C ON C.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        query.append(" JOIN ");
        query.append(OffTerritoryActivities.class.getSimpleName());
        query.append(" D ON D.");
        query.append(OffTerritoryActivities.ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        query.append(" WHERE B.");
        query.append(OffTerritoryPhotos.STATUS_ID_FK);
        query.append(" = ? AND A.");
        query.append(OffTerritoryCalls.STATUS_ID_FK);
        query.append(" = ? AND C.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" = ? AND C.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ? AND ");
        query.append(OffTerritoryActivities.IS_PICTURE_REQUIRED);
        query.append(" AND B.");
        query.append(OffTerritoryPhotos.PATH);
        // A photo row counts only while its PATH is NULL.
        query.append(" IS NULL ");
        query.append(" GROUP BY A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" ORDER BY C.");
        query.append(CycleDays.DATE);
        query.append(" ASC ");

        open();
        ArrayList<OffTerritoryCall> offTerritoryCalls = null;
        try {
            // The bindings match the signature query: photo status 0, call status 1, cycle number,
            // set id.
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
            offTerritoryCalls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offTerritoryCalls;
    }

    /**
     * Get off territory call, which are already processed, but have unsent photos, not related to the current cycle, if photos are required
     *
     * @param cycle to search
     * @return off territory call, which are already processed, but have unsent photos, not corresponding to the searched cycle
     */
    public ArrayList<OffTerritoryCall> sentOffTerritoryCallsWithUnsentPhotoNotRelatedToCycle(Cycle cycle) {
        // The photo counterpart of the not-related signature query; cycle number and set id are
        // bound in that order.
        StringBuilder query = new StringBuilder();
        query.append("SELECT A.* FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(OffTerritoryPhotos.class.getSimpleName());
        query.append(" B ON B.");
        query.append(OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK);
        query.append(" = A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" C ON C.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        query.append(" JOIN ");
        query.append(OffTerritoryActivities.class.getSimpleName());
        query.append(" D ON D.");
        query.append(OffTerritoryActivities.ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        query.append(" WHERE B.");
        query.append(OffTerritoryPhotos.STATUS_ID_FK);
        query.append(" = ? AND A.");
        query.append(OffTerritoryCalls.STATUS_ID_FK);
        query.append(" = ? AND (C.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" <> ? OR C.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" <> ?) AND ");
        query.append(OffTerritoryActivities.IS_PICTURE_REQUIRED);
        query.append(" AND B.");
        query.append(OffTerritoryPhotos.PATH);
        query.append(" IS NULL ");
        query.append(" GROUP BY A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" ORDER BY C.");
        query.append(CycleDays.DATE);
        query.append(" ASC ");

        open();
        ArrayList<OffTerritoryCall> offTerritoryCalls = null;
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
            offTerritoryCalls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offTerritoryCalls;
    }

    /**
     * Get off territory call, which are already processed, but have unsent DM signatures for cycle, if DM signature is required
     *
     * @param cycle to search
     * @return off territory call, which are already processed, but have unsent DM signatures, corresponding to the searched cycle
     */
    public ArrayList<OffTerritoryCall> sentOffTerritoryCallsWithUnsentManagerSignaturesForCycle(Cycle cycle) {
        // Returns joint calls with status 16 in the given cycle whose manager row has status 0 and
        // a signature path that is NULL or empty. The bound values, in order, are manager status
        // 0, call status 16, cycle number and set id. Rows are grouped per call and ordered by
        // date.
        StringBuilder query = new StringBuilder();
        query.append("SELECT A.* FROM ");
        query.append(table);
        query.append(" A LEFT JOIN ");
        query.append(ActivityDistrictManagers.class.getSimpleName());
        query.append(" B ON B.");
        query.append(ActivityDistrictManagers.CALL_ID_FK);
        query.append(" = A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" C ON C.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        query.append(" JOIN ");
        query.append(OffTerritoryActivities.class.getSimpleName());
        query.append(" D ON D.");
        query.append(OffTerritoryActivities.ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        query.append(" WHERE B.");
        query.append(ActivityDistrictManagers.STATUS_ID_FK);
        query.append(" = ? AND A.");
        query.append(OffTerritoryCalls.STATUS_ID_FK);
        query.append(" = ? AND C.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" = ? AND C.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ? AND A.");
        query.append(OffTerritoryCalls.JOINT_CALL);
        query.append(" AND (B.");
        query.append(ActivityDistrictManagers.SIGNATURE_PATH);
        query.append(" IS NULL OR B.");
        query.append(ActivityDistrictManagers.SIGNATURE_PATH);
        query.append(" = '') ");
        query.append(" GROUP BY A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" ORDER BY C.");
        query.append(CycleDays.DATE);
        query.append(" ASC ");

        open();
        ArrayList<OffTerritoryCall> offTerritoryCalls = null;
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(0), String.valueOf(16), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
            offTerritoryCalls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offTerritoryCalls;
    }

    /**
     * Get off territory call, which are already processed, but have unsent DM signatures, not related to the current cycle, if DM signature is required
     *
     * @param cycle to search
     * @return off territory call, which are already processed, but have unsent DM signatures, not corresponding to the searched cycle
     */
    public ArrayList<OffTerritoryCall> sentOffTerritoryCallsWithUnsentManagerSignaturesNotRelatedToCycle(Cycle cycle) {
        // Works like the method above, but for days outside the given cycle, where the number or
        // the set id differs.
        StringBuilder query = new StringBuilder();
        query.append("SELECT A.* FROM ");
        query.append(table);
        query.append(" A LEFT JOIN ");
        query.append(ActivityDistrictManagers.class.getSimpleName());
        query.append(" B ON B.");
        query.append(ActivityDistrictManagers.CALL_ID_FK);
        query.append(" = A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" C ON C.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.CYCLE_DAY_ID_FK);
        query.append(" JOIN ");
        query.append(OffTerritoryActivities.class.getSimpleName());
        query.append(" D ON D.");
        query.append(OffTerritoryActivities.ID);
        query.append(" = A.");
        query.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
        query.append(" WHERE B.");
        query.append(ActivityDistrictManagers.STATUS_ID_FK);
        query.append(" = ? AND A.");
        query.append(OffTerritoryCalls.STATUS_ID_FK);
        query.append(" = ? AND (C.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" <> ? OR C.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" <> ?) AND A.");
        query.append(OffTerritoryCalls.JOINT_CALL);
        query.append(" AND (B.");
        query.append(ActivityDistrictManagers.SIGNATURE_PATH);
        query.append(" IS NULL OR B.");
        query.append(ActivityDistrictManagers.SIGNATURE_PATH);
        query.append(" = '') ");
        query.append(" GROUP BY A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" ORDER BY C.");
        query.append(CycleDays.DATE);
        query.append(" ASC ");

        open();
        ArrayList<OffTerritoryCall> offTerritoryCalls = null;
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(0), String.valueOf(16), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
            offTerritoryCalls = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offTerritoryCalls;
    }

    /**
     * Get off territory call, which are already processed, but have no assigned DM signature, If DM signature is required
     *
     * @return off territory call, which are already processed, but have no assigned DM signature, If DM signature is required
     */
    public ArrayList<String> getUnsentOffTerritoryCallsWithNoManagerSignature() {
        // Returns SIGNED_DAY_ID values as strings for joint calls with status 16 whose left-joined
        // manager row is missing or has a NULL signature path. There is no DISTINCT, so a day with
        // several such calls appears once per call. With no match the method returns null rather
        // than an empty list.
        StringBuilder query = new StringBuilder();
        try {
            Integer.valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.SIGNATURE_WORK_WITH_OPTION.name()));
        }catch(Exception e) {}
        query.append("SELECT A.");
        query.append(OffTerritoryCalls.SIGNED_DAY_ID);
        query.append(" FROM ");
        query.append(table);
        query.append(" A LEFT JOIN ");
        query.append(ActivityDistrictManagers.class.getSimpleName());
        query.append(" B ON A.");
        query.append(OffTerritoryCalls.ID);
        query.append(" = B.");
        query.append(ActivityDistrictManagers.CALL_ID_FK);
        query.append(" WHERE (A.");
        query.append(OffTerritoryCalls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL OR A.");
        query.append(OffTerritoryCalls.SIGNED_DAY_ID);
        query.append(" > 0) AND B.");
        query.append(ActivityDistrictManagers.SIGNATURE_PATH);
        query.append(" IS NULL AND A.");
        query.append(OffTerritoryCalls.STATUS_ID_FK);
        query.append(" = ? AND A.");
        query.append(OffTerritoryCalls.JOINT_CALL);

        open();
        ArrayList<String> offTerritoryCallsDays = null;
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(16)});
            if(cursor.moveToFirst()){
                offTerritoryCallsDays = new ArrayList<String>();
                do {
                    offTerritoryCallsDays.add(cursor.getString(0));
                }while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offTerritoryCallsDays;
    }

    /**
     * Returns the call's STATUS_ID_FK, or 0 when no row has the id or the query fails. Queries
     * here also search for status 0, so a result of 0 does not prove the row exists.
     */
    public int checkCallStatus(long id){
        StringBuilder query = new StringBuilder();
        query.append(" SELECT ");
        query.append(OffTerritoryCalls.STATUS_ID_FK);
        query.append(" FROM ");
        query.append(table);
        query.append(" WHERE ");
        query.append(OffTerritoryCalls.ID);
        query.append(" = ?");

        open();
        int callStatus = 0;
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(id)});
            if(cursor.moveToFirst()) {
                callStatus = cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.STATUS_ID_FK.name()));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callStatus;
    }

    /**
     * set call joint or not
     * @param id call identifier
     * @param jointCall flag
     */
    public void setJointCall(long id, boolean jointCall) {

            // Writes only JOINT_CALL, as an integer through FlagHelper.toInt. The values object is
            // cleared in finally, whether or not the update succeeds. If no row matches the id,
            // nothing changes and nothing is reported.
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(OffTerritoryCalls.ID);
            whereClause.append(" = ?");

            ContentValues cv = new ContentValues();
            open();
            try {
                cv.put(OffTerritoryCalls.JOINT_CALL.toString(), FlagHelper.toInt(jointCall));
                database.update(table, cv, whereClause.toString(), new String[]{String.valueOf(id)});
            }catch(Exception e) {
                e.printStackTrace();
            }finally {
                cv.clear();
            }
    }

    /**
     * get current call status
     * @param callId call identifier
     * @return call status
     */
    public int getStatus(long callId) {
        // Gives the same result as checkCallStatus: the row's status, or 0 when no row is found or
        // the query fails. The id is appended to the SQL as a number, so no arguments are bound.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(OffTerritoryCalls.STATUS_ID_FK.toString());
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(OffTerritoryCalls.ID.toString());
        sql.append(" = ");
        sql.append(String.valueOf(callId));

        open();
        int status = 0;
        try
        {
            Cursor cursor = database.rawQuery(sql.toString(), null);
            if(cursor.moveToFirst()){
                status = cursor.getInt(cursor.getColumnIndex(OffTerritoryCalls.STATUS_ID_FK.toString()));
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return status;
    }
}
