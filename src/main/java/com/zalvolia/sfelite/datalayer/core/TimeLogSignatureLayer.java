/*
 * Keeps signature records for time logs in the TimeLogSignatures table, looked up, updated and
 * deleted by TIME_LOG_ID_FK rather than by the signature's own ID. Signatures are inserted with
 * add(TimeLogSignature) and given a status and SENT of 1 by updateStatus.
 * getAllSignatureForDeletion later finds them once their time log is dated before today.
 * deletePreviousCycles removes them in bulk, using a date range obtained from DataLayer.cycleDay.
 * Each operation opens the inherited database handle first and prints, rather than rethrows,
 * errors raised inside its try block.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.TimeLogSignatures;
import com.zalvolia.sfelite.database.tables.TimeLogs;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.TimeLogSignature;
import com.zalvolia.sfelite.object.utility.DateRange;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class TimeLogSignatureLayer extends CoreLayer implements DatabaseCursor {

    public TimeLogSignatureLayer(Context context) {
        this.context  = context;
        table         = TimeLogSignatures.class.getSimpleName();
        databaseName  = PreferencesManager.getInstance(this.context).getString("DATABASE_STORAGE_OPTION");
    }

    /**
     * The generic add does nothing and returns 0; inserts go through add(TimeLogSignature).
     */
    @Override
    public long add(Object object) {
        return 0;
    }

    @Override
    public void edit(Object object) {

    }

    /**
     * The parameter is compared with TIME_LOG_ID_FK, so every signature attached to that time log
     * is deleted, not one signature by ID.
     */
    @Override
    public void delete(Object signatureId) {

        String where     = TimeLogSignatures.TIME_LOG_ID_FK.name() + " = ?";
        String[] keys    = new String[]{String.valueOf(signatureId)};

        try {
            open();
            database.delete(table, where, keys);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The generic single and list readers return null. Lookups go through getSignatureByTimeLogId
     * or getAllSignatureForDeletion.
     */
    @Override
    public Object get(Object object) {
        return null;
    }

    @Override
    public ArrayList<?> getAll() {
        return null;
    }

    /**
     * Sets STATUS_ID_FK to 8 for every signature of the time log. getAllSignatureForDeletion
     * requires status 1, so these rows drop out of its results.
     */
    public void updateToDeleteStatus(long signatureId){
        try{

            ContentValues itemValues = new ContentValues();
            itemValues.put(TimeLogSignatures.STATUS_ID_FK.name(), 8);
            open();
            database.update(table, itemValues, TimeLogSignatures.TIME_LOG_ID_FK.name() +" = ?", new String[]{String.valueOf(signatureId)});

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always inserts, with no update-first step as in the photo layer. Calling it twice for one
     * time log leaves two rows, and getSignatureByTimeLogId then maps only the first row returned.
     */
    public void add(TimeLogSignature signature){
        try {

            ContentValues itemValues = new ContentValues();
            itemValues.put(TimeLogSignatures.TIME_LOG_ID_FK.name(),signature.getTimeLogIdRef());
            itemValues.put(TimeLogSignatures.FILENAME.name(),signature.getFilename());
            itemValues.put(TimeLogSignatures.PATH.name(),signature.getPath());
            itemValues.put(TimeLogSignatures.LOCAL_PATH.name(),signature.getLocalPath());
            itemValues.put(TimeLogSignatures.STATUS_ID_FK.name(),signature.getStatus());
            itemValues.put(TimeLogSignatures.SENT.name(),signature.getSent());
            itemValues.put(TimeLogSignatures.MODIFIED_DATE.name(),signature.getModifiedDate());

            open();
            database.insert(table, null, itemValues);

            itemValues.clear();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<TimeLogSignature> cursorToList(Cursor cursor) {

        // Begins with an empty list, so an empty cursor yields an empty list, not null. The cursor
        // is closed before returning.
        ArrayList<TimeLogSignature> iSignatureList = new ArrayList<TimeLogSignature>();

        if(cursor.moveToFirst()){
            iSignatureList =  new ArrayList<TimeLogSignature>();

            do{
                TimeLogSignature item = new TimeLogSignature();
                item.setId(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.ID.name())));
                item.setTimeLogIdRef(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.TIME_LOG_ID_FK.name())));
                item.setFilename(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.FILENAME.name())));
                item.setPath(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.PATH.name())));
                item.setLocalPath(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.LOCAL_PATH.name())));
                item.setStatus(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.STATUS_ID_FK.name())));
                item.setSent(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.SENT.name())));
                item.setModifiedDate(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.MODIFIED_DATE.name())));
                iSignatureList.add(item);

            }while(cursor.moveToNext());
        }

        cursor.close();

        return iSignatureList;
    }

    /**
     * Returns null for a null cursor or one with no rows; otherwise it maps only the first row.
     */
    @Override
    public TimeLogSignature cursorToObject(Cursor cursor) {
        TimeLogSignature iSignature = null;

        if(cursor == null){
            return null;
        }

        if(cursor.moveToFirst()){
            iSignature = new TimeLogSignature();
            iSignature.setId(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.ID.name())));
            iSignature.setTimeLogIdRef(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.TIME_LOG_ID_FK.name())));
            iSignature.setFilename(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.FILENAME.name())));
            iSignature.setPath(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.PATH.name())));
            iSignature.setLocalPath(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.LOCAL_PATH.name())));
            iSignature.setStatus(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.STATUS_ID_FK.name())));
            iSignature.setSent(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.SENT.name())));
            iSignature.setModifiedDate(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.MODIFIED_DATE.name())));
        }

        return iSignature;
    }

    /**
     * Binds timeLogId as the TIME_LOG_ID_FK value. Returns null when no signature exists for that
     * time log or when the query throws.
     */
    public TimeLogSignature getSignatureByTimeLogId(int timeLogId){
        TimeLogSignature iSignature = null;
        try{
            String query  = "SELECT * FROM " + table + " WHERE " +TimeLogSignatures.TIME_LOG_ID_FK.name()+ " = ?";
            open();
            iSignature =  cursorToObject(database.rawQuery(query, new String[]{String.valueOf(timeLogId)}));

        }catch(Exception e){
            e.printStackTrace();
        }

        return iSignature;

    }

    /**
     * Sets STATUS_ID_FK and SENT to 1 for every signature of the given time log. These match the
     * two signature-side conditions that getAllSignatureForDeletion checks.
     */
    public void updateStatus(String selectedId){
        try{

            ContentValues itemValues = new ContentValues();
            itemValues.put(TimeLogSignatures.STATUS_ID_FK.name(), 1);
            itemValues.put(TimeLogSignatures.SENT.name(), 1);
            open();
            database.update(table, itemValues, TimeLogSignatures.TIME_LOG_ID_FK.name() +" = ?", new String[]{selectedId});

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /*delete the signatures of the time logs before the given cycle*/
    public void deletePreviousCycles(long setId, int iNumber) {

        // The Cycle exists only to carry the set id and number into
        // DataLayer.cycleDay.getDateRange. When that returns null, nothing is deleted.
        Cycle cycle = new Cycle();
        cycle.setSetId(setId);
        cycle.setNumber(iNumber);

        DateRange range       = DataLayer.cycleDay.getDateRange(cycle);

        if(range != null) {

            // The subquery selects every time log whose TIME is earlier than range.getStart(),
            // which is bound as a parameter. All signatures of those time logs are deleted
            // whatever their STATUS_ID_FK or SENT values, so a signature never marked sent is
            // removed too if its time log falls before the start.
            String str1 = "DELETE FROM " + table
                    + " WHERE " + TimeLogSignatures.TIME_LOG_ID_FK + " IN (SELECT " + TimeLogs.ID
                    + " FROM " + TimeLogs.class.getSimpleName()
                    + " WHERE " + TimeLogs.TIME + " < ?)";
            open();

            try {
                database.execSQL(str1, new Object[]{range.getStart()});
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /* For deleting the signatures of expired time logs*/
    public ArrayList<TimeLogSignature> getAllSignatureForDeletion(){
        ArrayList<TimeLogSignature> iSignatureList = new ArrayList<TimeLogSignature>();

        // Uses the same filters as the photo query: a time log dated before SQLite's current UTC
        // date with status 1, joined to signatures whose status and SENT are both 1. Time logs
        // from today are never selected.
        String query  = "SELECT A.* FROM " + table + " A "
                + "JOIN " + TimeLogs.class.getSimpleName() + " B "
                + "ON B." + TimeLogs.ID  +" = A." + TimeLogSignatures.TIME_LOG_ID_FK
                + " WHERE " + "B."+TimeLogs.TIME + " < DATE('NOW') "
                + " AND B." + TimeLogs.STATUS_ID_FK + " = " + 1
                + " AND A." + TimeLogSignatures.STATUS_ID_FK + " = " + 1
                + " AND A." + TimeLogSignatures.SENT + " = " + 1;
        open();
        try{
            iSignatureList = cursorToList(database.rawQuery(query, null));
        }catch(Exception e){
            e.printStackTrace();
        }

        // If the query throws, the initial empty list is returned instead of null.
        return iSignatureList;
    }
}
