package com.zalvolia.sfelite.datalayer.core;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import net.sqlcipher.Cursor;

/**
 * Each method builds one SELECT COUNT(*) over table and reduces it to a boolean or an int. If the
 * query throws, the error is printed and the method's starting value is returned.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor
{

    public boolean hasCallOnDate(long instDocId, String date, int planned)
    {
        // Cycle day id of the given date; the call's effective day is its signed day,
        // else its reschedule day, else its scheduled cycle day.
        StringBuilder scheduledDayQuery = new StringBuilder();
        // The parentheses let this work as a scalar subquery after "=". If several cycle days
        // share the date, SQLite uses only the first row.
        scheduledDayQuery.append("(");
        scheduledDayQuery.append("SELECT ");
        scheduledDayQuery.append(CycleDays.CYCLE_DAY_ID);
        scheduledDayQuery.append(" FROM ");
        scheduledDayQuery.append(CycleDays.class.getSimpleName());
        scheduledDayQuery.append(" WHERE ");
        scheduledDayQuery.append(CycleDays.DATE);
        scheduledDayQuery.append(" = ");
        scheduledDayQuery.append("?");
        scheduledDayQuery.append(")");

        StringBuilder builder = new StringBuilder();

        builder.append("SELECT COUNT(*) FROM ");
        builder.append(table);
        // Each call is matched on exactly one day, picked by the first branch that applies. For
        // example, a call with SIGNED_DAY_ID 0, RESCHEDULE_DATE 7 and CYCLE_DAY_ID_FK 5 compares 7
        // to the day id, so it does not count on day 5. If the date has no cycle day, the subquery
        // yields NULL and no call matches.
        builder.append(" WHERE CASE WHEN ");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" NOT NULL AND ");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" > 0 THEN ");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" = ");
        builder.append(scheduledDayQuery);
        builder.append(" WHEN ");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" NOT NULL AND ");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" > 0 THEN ");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" = ");
        builder.append(scheduledDayQuery);
        builder.append(" ELSE ");
        builder.append(Calls.CYCLE_DAY_ID_FK);
        builder.append(" = ");
        builder.append(scheduledDayQuery);
        builder.append(" END AND ");
        builder.append(Calls.INST_DOC_ID_FK);
        builder.append(" = ? AND ");
        builder.append(Calls.STATUS_ID_FK);
        builder.append(" <> ?");

        // 1 keeps only unplanned calls and 2 keeps only planned ones. Any other value adds no
        // PLANNED filter.
        switch (planned)
        {

            case 1:
                builder.append(" AND NOT ");
                builder.append(Calls.PLANNED);
                break;

            case 2:
                builder.append(" AND ");
                builder.append(Calls.PLANNED);
                break;

        }

        boolean results = false;
        open();
        try
        {
            // A null date becomes the text "null", which matches no cycle day.
            String dateArg = String.valueOf(date);
            // Values bind to the placeholders from left to right. The date goes in three times,
            // once for each copy of the day subquery, then the inst-doc id, then the excluded
            // status 14. If the CASE branches or the filters are reordered, this array must be
            // reordered to match.
            Cursor cursor = database.rawQuery(builder.toString(), new String[]{dateArg, dateArg, dateArg, String.valueOf(instDocId), String.valueOf(14)});
            if (cursor.moveToFirst())
            {
                if (cursor.getInt(0) > 0)
                {
                    results = true;
                }
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Counts calls for this inst-doc with status 16 or 1 whose end time falls on the given date.
     */
    public boolean hasBeenCalledOnDate(long instDocId, String date)
    {

        StringBuilder statement = new StringBuilder();
        statement.append("SELECT COUNT(*) FROM ");
        statement.append(table);
        statement.append(" WHERE ");
        statement.append(Calls.INST_DOC_ID_FK);
        statement.append(" = ? AND ");
        // SQLite's DATE() yields YYYY-MM-DD, so date must use that form or no row matches.
        statement.append("DATE(");
        statement.append(Calls.END_DATETIME);
        statement.append(") = ? AND (");
        statement.append(Calls.STATUS_ID_FK);
        statement.append(" = ? OR ");
        statement.append(Calls.STATUS_ID_FK);
        statement.append(" = ?)");

        // The result starts as true, so if the query throws, this method reports the doctor as
        // called.
        boolean results = true;
        open();
        try
        {
            Cursor cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(instDocId), date, String.valueOf(16), String.valueOf(1)});
            if (cursor.moveToFirst())
            {
                if (cursor.getInt(0) == 0)
                {
                    results = false;
                }
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Works like the String overload, but a call also matches when it was signed on this cycle
     * day, even if its end time is on another date. cycleDay is dereferenced for both its date and
     * its id, so it must not be null.
     */
    public boolean hasBeenCalledOnDate(long instDocId, CycleDay cycleDay)
    {

        StringBuilder statement = new StringBuilder();
        statement.append("SELECT COUNT(*) FROM ");
        statement.append(table);
        statement.append(" WHERE ");
        statement.append(Calls.INST_DOC_ID_FK);
        statement.append(" = ? AND (");
        statement.append("DATE(");
        statement.append(Calls.END_DATETIME);
        statement.append(") = ? OR ");
        statement.append(Calls.SIGNED_DAY_ID);
        statement.append(" = ? ");
        statement.append(") AND (");
        statement.append(Calls.STATUS_ID_FK);
        statement.append(" = ? OR ");
        statement.append(Calls.STATUS_ID_FK);
        statement.append(" = ?)");

        boolean results = true;
        open();
        try
        {
            Cursor cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(instDocId), cycleDay.getDate(), String.valueOf(cycleDay.getId()), String.valueOf(16), String.valueOf(1)});
            if (cursor.moveToFirst())
            {
                if (cursor.getInt(0) == 0)
                {
                    results = false;
                }
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Counts unplanned calls whose effective day lies in the given cycle set and cycle number. The
     * effective day follows the same signed, reschedule, scheduled rule as hasCallOnDate. When
     * completed is true, only status 16 or 1 counts.
     */
    public int getIncidentalCount(long cycleSetId, int cycleNumber, boolean completed)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*) FROM ");
        builder.append(table);
        // These are inner joins. A call whose inst-doc id has no map row, or whose map row has no
        // class row, is left out of the count.
        builder.append(" A JOIN ");
        builder.append(InstitutionDoctorMaps.class.getSimpleName());
        builder.append(" IDM ON A.");
        builder.append(Calls.INST_DOC_ID_FK);
        builder.append(" = IDM.");
        builder.append(InstitutionDoctorMaps.ID);
        builder.append(" JOIN ");
        builder.append(DoctorClasses.class.getSimpleName());
        builder.append(" DC ON IDM.");
        builder.append(InstitutionDoctorMaps.CLASS_ID_FK);
        builder.append(" = DC.");
        builder.append(DoctorClasses.ID);
        builder.append(" JOIN ");
        builder.append(CycleDays.class.getSimpleName());
        builder.append(" B ON B.");
        builder.append(CycleDays.CYCLE_SET_ID_FK);
        builder.append(" = ? AND B.");
        builder.append(CycleDays.CYCLE_NUMBER);
        builder.append(" = ? AND ");
        builder.append("CASE WHEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" NOT NULL AND A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" WHEN ");
        builder.append(" A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" IS NOT NULL AND A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" ELSE A.");
        builder.append(Calls.CYCLE_DAY_ID_FK);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" END WHERE NOT A.");
        builder.append(Calls.PLANNED);
        // The statuses are written as literals rather than bound, so the argument array stays at
        // two values whether or not completed is set.
        if (completed)
        {
            builder.append(" AND (A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(16);
            builder.append(" OR A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(1);
            builder.append(") ");

        }


        open();
        int count = 0;
        try
        {
            Cursor cursor = database.rawQuery(builder.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber)});
            if (cursor.moveToFirst())
            {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Gives the same count as the three-argument overload, further narrowed by the inner join to
     * Institutions and by the institution's GENERIC flag.
     */
    public int getIncidentalCount(long cycleSetId, int cycleNumber, boolean completed, int generic)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*) FROM ");
        builder.append(table);
        builder.append(" A JOIN ");
        builder.append(InstitutionDoctorMaps.class.getSimpleName());
        builder.append(" IDM ON A.");
        builder.append(Calls.INST_DOC_ID_FK);
        builder.append(" = IDM.");
        builder.append(InstitutionDoctorMaps.ID);
        builder.append(" JOIN ");
        builder.append(DoctorClasses.class.getSimpleName());
        builder.append(" DC ON IDM.");
        builder.append(InstitutionDoctorMaps.CLASS_ID_FK);
        builder.append(" = DC.");
        builder.append(DoctorClasses.ID);
        builder.append(" JOIN ");
        builder.append(Institutions.class.getSimpleName());
        builder.append(" I ON I.");
        builder.append(Institutions.INST_ID);
        builder.append(" = IDM.");
        builder.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        builder.append(" JOIN ");
        builder.append(CycleDays.class.getSimpleName());
        builder.append(" B ON B.");
        builder.append(CycleDays.CYCLE_SET_ID_FK);
        builder.append(" = ? AND B.");
        builder.append(CycleDays.CYCLE_NUMBER);
        builder.append(" = ? AND ");
        builder.append("CASE WHEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" NOT NULL AND A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" WHEN ");
        builder.append(" A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" IS NOT NULL AND A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" ELSE A.");
        builder.append(Calls.CYCLE_DAY_ID_FK);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" END WHERE NOT A.");
        builder.append(Calls.PLANNED);
        if (completed)
        {
            builder.append(" AND (A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(16);
            builder.append(" OR A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(1);
            builder.append(") ");

        }

        // 1 keeps GENERIC = 0 and 2 keeps GENERIC = 1. Any other value applies no filter.
        switch (generic)
        {
            case 1:
                builder.append(" AND I.");
                builder.append(Institutions.GENERIC);
                builder.append(" = 0 ");
                break;

            case 2:
                builder.append(" AND I.");
                builder.append(Institutions.GENERIC);
                builder.append(" = 1 ");
                break;
        }

        open();
        int count = 0;
        try
        {
            Cursor cursor = database.rawQuery(builder.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber)});
            if (cursor.moveToFirst())
            {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * This overload has no map or class joins, so calls count even without those rows. The third
     * bound value, institutionId, is compared with INST_DOC_ID_FK.
     */
    public int getIncidentalCount(long cycleSetId, int cycleNumber, long institutionId, boolean completed)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*) FROM ");
        builder.append(table);
        builder.append(" A JOIN ");
        builder.append(CycleDays.class.getSimpleName());
        builder.append(" B ON B.");
        builder.append(CycleDays.CYCLE_SET_ID_FK);
        builder.append(" = ? AND B.");
        builder.append(CycleDays.CYCLE_NUMBER);
        builder.append(" = ? AND ");
        builder.append("CASE WHEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" NOT NULL AND A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" WHEN ");
        builder.append(" A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" IS NOT NULL AND A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" ELSE A.");
        builder.append(Calls.CYCLE_DAY_ID_FK);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" END WHERE NOT A.");
        builder.append(Calls.PLANNED);
        builder.append(" AND A.");
        builder.append(Calls.INST_DOC_ID_FK);
        builder.append(" = ?");
        if (completed)
        {
            builder.append(" AND (A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(16);
            builder.append(" OR A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(1);
            builder.append(") ");

        }

        open();
        int count = 0;
        try
        {
            Cursor cursor = database.rawQuery(builder.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber), String.valueOf(institutionId)});
            if (cursor.moveToFirst())
            {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * The current cycle set and number are read from preferences on every call, so any change
     * stored there is picked up.
     */
    public boolean hasCallsOnCurrentCycle(boolean planned, boolean canceled)
    {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return hasCall(cycle, planned, canceled);
    }

    /**
     * Calls are matched by their scheduled cycle day only. Signed and reschedule days are ignored
     * here, unlike the date-based queries above.
     */
    public boolean hasCall(Cycle cycle, boolean planned, boolean canceled)
    {

        StringBuilder statement = new StringBuilder();
        statement.append("SELECT COUNT(*) FROM ");
        statement.append(table);
        statement.append(" A JOIN ");
        statement.append(CycleDays.class.getSimpleName());
        statement.append(" B ON A.");
        statement.append(Calls.CYCLE_DAY_ID_FK);
        statement.append(" =  B.");
        statement.append(CycleDays.CYCLE_DAY_ID);
        statement.append(" WHERE B.");
        statement.append(CycleDays.CYCLE_SET_ID_FK);
        statement.append(" = ? AND B.");
        statement.append(CycleDays.CYCLE_NUMBER);
        statement.append(" = ? ");
        // When canceled is false, rows with status 14 are dropped.
        if(!canceled)
        {
            statement.append(" AND A.");
            statement.append(Calls.STATUS_ID_FK);
            statement.append(" <> ");
            statement.append(14);
        }
        if (!planned)
        {
            statement.append(" AND A.");
            statement.append(Calls.PLANNED);
            statement.append(" = ");
            statement.append(1);
        }
        boolean results = false;
        open();
        try
        {
            Cursor cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});
            if (cursor.moveToFirst())
            {
                if (cursor.getInt(0) > 0)
                {
                    results = true;
                }
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * The excluded status 14 is bound last, after the cycle set, cycle number and inst-doc id.
     */
    public boolean hasCall(Cycle cycle, long instDocId, boolean planned)
    {
        StringBuilder statement = new StringBuilder();
        statement.append("SELECT COUNT(*) FROM ");
        statement.append(table);
        statement.append(" A JOIN ");
        statement.append(CycleDays.class.getSimpleName());
        statement.append(" B ON A.");
        statement.append(Calls.CYCLE_DAY_ID_FK);
        statement.append(" =  B.");
        statement.append(CycleDays.CYCLE_DAY_ID);
        statement.append(" WHERE B.");
        statement.append(CycleDays.CYCLE_SET_ID_FK);
        statement.append(" = ? AND B.");
        statement.append(CycleDays.CYCLE_NUMBER);
        statement.append(" = ? AND A.");
        statement.append(Calls.INST_DOC_ID_FK);
        statement.append(" = ? AND A.");
        statement.append(Calls.STATUS_ID_FK);
        statement.append(" <> ?");

        if (!planned)
        {
            statement.append(" AND A.");
            statement.append(Calls.PLANNED);
            statement.append(" = ");
            statement.append(1);
        }

        boolean results = false;
        open();
        try
        {
            Cursor cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(instDocId), String.valueOf(14)});
            if (cursor.moveToFirst())
            {
                if (cursor.getInt(0) > 0)
                {
                    results = true;
                }
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return results;
    }

    public int getCallCountForCurrentCycle(boolean planned, int generalId)
    {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return getCallCount(cycle, planned, generalId, null);
    }

    public int getCallCountForCurrentCycle(boolean planned, int generalId, String filter)
    {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return getCallCount(cycle, planned, generalId, filter);
    }

}
