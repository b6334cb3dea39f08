/*
 * Reads and writes rows of the Reasons table in the database named by the DATABASE_STORAGE_OPTION
 * preference, converting them to and from Reason objects. Write methods build ContentValues keyed
 * by the Reasons enum names. Query methods run SQL and pass the cursor to cursorToList or
 * cursorToObject, which close it. Every database method calls open() first and catches its own
 * exceptions, so a failure shows up only as -1, null or no effect, never as a thrown error. Bulk
 * add and delete of string rows go to SyncUtil, along with the column names, table and database
 * name set up in the constructor.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.ReasonTypes;
import com.zalvolia.sfelite.database.tables.Reasons;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Reason;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;

import net.sqlcipher.Cursor;

public class ReasonLayer extends CoreLayer implements DatabaseCursor
{
    /**
     * Values stored in the REASON_FLAG column; getAllReasonsByFlag adds rows flagged 0 to the
     * results for flags 1 and 2.
     */
    public static final int REASON_FLAG_ALL_DOCTORS = 0;
    public static final int REASON_FLAG_RESCHEDULE_ADVANCE = 1;
    public static final int REASON_FLAG_MISSED_CALL = 2;
    public static final int REASON_FLAG_OFF_TERRITORY = 3;

    /**
     * The table name comes from the Reasons enum's simple class name. columns is filled by
     * ordinal, so columns[0] is the first Reasons constant, which the bulk delete uses as its key
     * column.
     */
    public ReasonLayer(Context context)
    {
        this.context = context;
        table = Reasons.class.getSimpleName();
        databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
        columns = new String[Reasons.values().length];
        for(Reasons value : Reasons.values())
            columns[value.ordinal()] = value.toString();
    }

    /**
     * Hands the string rows to SyncUtil with this table's column names in enum order; the returned
     * long is whatever SyncUtil reports.
     */
    public  long add(ArrayList<String> collection, Handler handler)
    {
        return SyncUtil.add(collection, columns, table, databaseName, context, handler);
    }

    public void delete(ArrayList<String> collection, Handler handler)
    {
        // Rows are matched on columns[0], the first Reasons constant.
        SyncUtil.delete(collection, table, columns[0], databaseName, context, handler);
    }

    @Override
    @Deprecated
    public long add(Object dataObject)
    {
        // temp must hold at least one string per Reasons constant, in enum order; otherwise the
        // loop throws and the catch leaves ret at -1.
        long ret = -1L;
        String[] temp = (String[]) dataObject;
        Log.d("DARREN", "DATA: " + Arrays.toString(temp));
        open();
        try
        {
            ContentValues values = new ContentValues();
            Reasons[] columns = Reasons.values();
            for(int i = 0; i < columns.length; i++)
                values.put(columns[i].toString(), temp[i]);

            ret = database.insert(table, null, values);
            // Insert failed (row already exists): update the row keyed by the first column instead
            if(ret == -1L)
            {
                // The key column is dropped so the update rewrites only the other columns. From
                // here on, ret holds the number of rows updated, not a row id.
                values.remove(columns[0].toString());
                ret = database.update(table, values, columns[0].toString() + " = ? ", new String[] {temp[0]});
            }
            values.clear();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Inserts a new row from a Reason without setting ID. Returns the new row id, or -1 if the
     * insert fails or throws; unlike add(Object), there is no update fallback.
     */
    public long add(Reason reason)
    {
        long ret = -1L;
        open();
        try
        {
            ContentValues values = new ContentValues();
            values.put(Reasons.CODE.toString(), reason.getCode());
            values.put(Reasons.NAME.toString(), reason.getName());
            values.put(Reasons.REMARKS_ENABLED.toString(), FlagHelper.toInt(reason.isRemarksRequired()));
            values.put(Reasons.TYPE_ID_FK.toString(), reason.getType_id());
            values.put(Reasons.REASON_FLAG.toString(), reason.getFlag());
            ret = database.insert(table, null, values);
            values.clear();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void edit(Object data)
    {
        Reason reason = (Reason) data;
        // Updates the row whose ID matches reason.getId(). REASON_FLAG is not among the values, so
        // the stored flag keeps its current value.
        String where = Reasons.ID.toString() + "=?";
        open();
        try
        {
            ContentValues values = new ContentValues();
            values.put(Reasons.CODE.toString(), reason.getCode());
            values.put(Reasons.NAME.toString(), reason.getName());
            values.put(Reasons.REMARKS_ENABLED.toString(), FlagHelper.toInt(reason.isRemarksRequired()));
            values.put(Reasons.TYPE_ID_FK.toString(), reason.getType_id());
            database.update(table, values, where, new String[] { String.valueOf(reason.getId()) });
            values.clear();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(Object refValue)
    {
        // refValue is turned into text with String.valueOf and matched against ID.
        String where = Reasons.ID.toString() + "=?";
        open();
        try
        {
            database.delete(table, where, new String[] { String.valueOf(refValue) });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public Object get(Object data)
    {
        Reason ret = null;
        Reason req = (Reason) data;
        // Only req's ID is read; the result is null if no row matches or the query throws.
        String query = "SELECT * FROM " + table + " WHERE " + Reasons.ID.toString() + " = " + req.getId();
        open();
        try
        {
            ret = (Reason) cursorToObject(database.rawQuery(query, null));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    public Object getById(long id)
    {
        Reason ret = null;
        String query = "SELECT * FROM " + table + " WHERE " + Reasons.ID.toString() + " = " + id;
        open();
        try
        {
            ret = (Reason) cursorToObject(database.rawQuery(query, null));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Joins the two tables to return the reasons whose TYPE_ID_FK points at a ReasonTypes row with
     * the given CODE, which is bound as a parameter. No match yields null, not an empty list.
     */
    public ArrayList<Reason> getByType(String typeCode)
    {
        ArrayList<Reason> ret = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT A.* FROM ").append(table).append(" A ").append(" JOIN ")
                .append(ReasonTypes.class.getSimpleName()).append(" B ").append(" ON A.")
                .append(Reasons.TYPE_ID_FK).append(" = ").append(" B.")
                .append(ReasonTypes.ID).append(" WHERE B.")
                .append(ReasonTypes.CODE.toString()).append(" = ?");

        open();
        try
        {
            ret = cursorToList(database.rawQuery(query.toString(), new String[] {typeCode}));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public ArrayList<Reason> getAll()
    {
        ArrayList<Reason> ret = null;
        // Sorted by NAME; an empty table gives null.
        String query = "SELECT * FROM " + table + " ORDER BY " + Reasons.NAME;
        open();
        try
        {
            ret = cursorToList(database.rawQuery(query, null));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    public ArrayList<Reason> getAllReasonsByFlag(int flag)
    {
        ArrayList<Reason> ret = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ")
        .append(table)
        .append(" WHERE ")
        .append(Reasons.REASON_FLAG)
        .append(" = ? ");
        // For flags 1 and 2 the query also keeps reasons flagged 0. Example: flag 2 becomes WHERE
        // REASON_FLAG = ? OR REASON_FLAG = '0' ORDER BY NAME with ? bound to "2", while flag 3
        // returns only rows flagged 3.
        if(flag == REASON_FLAG_RESCHEDULE_ADVANCE || flag == REASON_FLAG_MISSED_CALL)
            query.append(" OR ")
        .append(Reasons.REASON_FLAG)
        .append(" = '")
        .append(REASON_FLAG_ALL_DOCTORS)
        .append("'");
        query.append(" ORDER BY ").append(Reasons.NAME);

        open();
        try
        {
            ret = cursorToList(database.rawQuery(query.toString(), new String[]{String.valueOf(flag)}));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;

    }

    @Override
    public ArrayList<Reason> cursorToList(Cursor cursor)
    {
        ArrayList<Reason> ret = null;
        // moveToFirst fails on an empty cursor, so an empty result returns null rather than an
        // empty list. Each column is looked up by name, so the column order in the query does not
        // matter.
        if(cursor.moveToFirst())
        {
            ret = new ArrayList<>();
            do
            {
                Reason tmp = new Reason();
                tmp.setId(cursor.getLong(cursor.getColumnIndex(Reasons.ID.toString())));
                tmp.setCode(cursor.getString(cursor.getColumnIndex(Reasons.CODE.toString())));
                tmp.setName(cursor.getString(cursor.getColumnIndex(Reasons.NAME.toString())));
                // REMARKS_ENABLED is stored as an int and turned back into a boolean by
                // FlagHelper, mirroring FlagHelper.toInt on write.
                tmp.setRemarksRequired(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Reasons.REMARKS_ENABLED.toString()))));
                tmp.setType_id(cursor.getLong(cursor.getColumnIndex(Reasons.TYPE_ID_FK.toString())));
                tmp.setFlag(cursor.getInt(cursor.getColumnIndex(Reasons.REASON_FLAG.toString())));
                ret.add(tmp);
            }
            while(cursor.moveToNext());
        }
        // The cursor is closed here, so callers must not use it after this call.
        cursor.close();
        return ret;
    }

    @Override
    public Object cursorToObject(Cursor cursor)
    {
        Reason ret = null;
        // Only the first row is read; any further rows are ignored.
        if(cursor.moveToFirst())
        {
            ret = new Reason();

            ret.setId(cursor.getLong(cursor.getColumnIndex(Reasons.ID.toString())));
            ret.setCode(cursor.getString(cursor.getColumnIndex(Reasons.CODE.toString())));
            ret.setName(cursor.getString(cursor.getColumnIndex(Reasons.NAME.toString())));
            ret.setRemarksRequired(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Reasons.REMARKS_ENABLED.toString()))));
            ret.setType_id(cursor.getLong(cursor.getColumnIndex(Reasons.TYPE_ID_FK.toString())));
            ret.setFlag(cursor.getInt(cursor.getColumnIndex(Reasons.REASON_FLAG.toString())));
        }
        cursor.close();
        return ret;
    }
}
