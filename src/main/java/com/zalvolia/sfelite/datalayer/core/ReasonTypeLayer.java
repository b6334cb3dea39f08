/*
 * Maps rows of the ReasonTypes table, in the database named by the DATABASE_STORAGE_OPTION
 * preference, to ReasonType objects that carry only ID and CODE. String rows are written through
 * the insert-or-update in add(Object) or handed in bulk to SyncUtil. Rows are removed by ID, or in
 * bulk by the first column. Each database method calls open() first and catches its own
 * exceptions, reporting failure as -1 or null.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.ReasonTypes;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.ReasonType;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class ReasonTypeLayer extends CoreLayer implements DatabaseCursor
{

    /**
     * columns is filled by enum ordinal, so columns[0] is the first ReasonTypes constant; the bulk
     * delete uses it as its key.
     */
    public ReasonTypeLayer(Context context)
    {
        super();
        this.context = context;
        table = ReasonTypes.class.getSimpleName();
        databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
        columns = new String[ReasonTypes.values().length];
        for(ReasonTypes value : ReasonTypes.values())
            columns[value.ordinal()] = value.toString();
    }

    public long add(ArrayList<String> collection, Handler handler)
    {
        return SyncUtil.add(collection, columns, table, databaseName, context, handler);
    }

    public void delete(ArrayList<String> collection, Handler handler)
    {
        SyncUtil.delete(collection, table, columns[0], databaseName, context, handler);

    }

    @Override
    public ArrayList<?> getAll()
    {
        return null;
    }

    @Override
    public ArrayList<ReasonType> cursorToList(Cursor cursor)
    {
        ArrayList<ReasonType> ret = null;
        // A null cursor yields null, and so does a cursor with no rows. This method does not close
        // the cursor, so that stays with the caller.
        if(cursor == null)
            return null;
        if(cursor.moveToFirst())
        {
            ret = new ArrayList<>();
            do
            {
                ReasonType tmp = new ReasonType();
                tmp.setId(cursor.getLong(cursor.getColumnIndex(ReasonTypes.ID.toString())));
                tmp.setCode(cursor.getString(cursor.getColumnIndex(ReasonTypes.CODE.toString())));

                ret.add(tmp);
            }
            while(cursor.moveToNext());
        }
        return ret;
    }

    @Override
    public ReasonType cursorToObject(Cursor cursor)
    {
        ReasonType ret = null;
        if(cursor == null)
            return null;
        // Only the first row is read, and only ID and CODE are copied.
        if(cursor.moveToFirst())
        {
            ret = new ReasonType();
            ret.setId(cursor.getLong(cursor.getColumnIndex(ReasonTypes.ID.toString())));
            ret.setCode(cursor.getString(cursor.getColumnIndex(ReasonTypes.CODE.toString())));
        }
        return ret;
    }

    @Override
    public long add(Object dataObject)
    {
        long ret = -1L;
        // temp must list one string per ReasonTypes constant, in enum order. Example: if the
        // insert returns -1, the row whose first column equals temp[0] gets its other columns
        // updated, and ret becomes the updated row count.
        String[] temp = (String[]) dataObject;
        open();
        try
        {
            ContentValues values = new ContentValues();
            ReasonTypes[] columns = ReasonTypes.values();
            for(int i = 0; i < columns.length; i++)
                values.put(columns[i].toString(), temp[i]);
            ret = database.insert(table, null, values);
            // Insert failed (row already exists): update the row keyed by the first column instead
            if(ret == -1L)
            {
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

    @Override
    public void edit(Object data)
    {

    }

    @Override
    public void delete(Object refValue)
    {
        // refValue is converted with String.valueOf and matched against ID.
        String where = ReasonTypes.ID.toString() + "=?";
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
        return null;
    }
}
