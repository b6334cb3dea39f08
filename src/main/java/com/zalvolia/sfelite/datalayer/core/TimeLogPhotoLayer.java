/*
 * Keeps photo records for time logs in the TimeLogPhotos table and tracks their state through
 * STATUS_ID_FK and SENT. add(TimeLogPhoto) upserts by time log id, and updateStatus sets status
 * and SENT to 1. getAllPhotoForDeletion later selects photos in that state whose time log is dated
 * before today. Every lookup, update and delete is keyed on TIME_LOG_ID_FK, never on the photo's
 * own ID, even where the parameter is called photoId. Each operation calls the inherited open()
 * first and prints, rather than rethrows, errors raised inside its try block.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.TimeLogPhotos;
import com.zalvolia.sfelite.database.tables.TimeLogSignatures;
import com.zalvolia.sfelite.database.tables.TimeLogs;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.TimeLogPhoto;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class TimeLogPhotoLayer extends CoreLayer implements DatabaseCursor{

    /**
     * Unlike SpecializationLayer, no columns array is built, because every method names its
     * columns directly through the enum.
     */
    public TimeLogPhotoLayer(Context context) {
        this.context  = context;
        table         = TimeLogPhotos.class.getSimpleName();
        databaseName  = PreferencesManager.getInstance(this.context).getString("DATABASE_STORAGE_OPTION");
    }

    /**
     * The generic add does nothing and reports 0; inserts go through add(TimeLogPhoto).
     */
    @Override
    public long add(Object Object) {
        return 0;
    }

    @Override
    public void edit(Object Object) {

    }

    /**
     * Despite the parameter name, the value is matched against TIME_LOG_ID_FK, so every photo row
     * of that time log is removed, not one photo by its ID.
     */
    @Override
    public void delete(Object photoId) {

        String where     = TimeLogPhotos.TIME_LOG_ID_FK.name() + " = ?";
        String[] keys    = new String[]{String.valueOf(photoId)};

        try {
            open();
            database.delete(table, where, keys);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The generic single and list readers return null. Lookups go through getPhotoByTimeLogId or
     * getAllPhotoForDeletion.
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
     * Updates the row for photo.getTimeLogIdRef() first and inserts only when no row changed.
     * Calling it twice for the same time log therefore leaves one row holding the latest values.
     */
    public void add(TimeLogPhoto photo){
        try {

            ContentValues itemValues = new ContentValues();
            itemValues.put(TimeLogPhotos.FILENAME.name(),photo.getFilename());
            itemValues.put(TimeLogPhotos.PATH.name(),photo.getPath());
            itemValues.put(TimeLogPhotos.LOCAL_PATH.name(),photo.getLocalPath());
            itemValues.put(TimeLogPhotos.STATUS_ID_FK.name(),photo.getStatus());
            itemValues.put(TimeLogPhotos.SENT.name(),photo.getSent());
            itemValues.put(TimeLogPhotos.MODIFIED_DATE.name(),photo.getModifiedDate());

            open();
            long row = database.update(table, itemValues, TimeLogPhotos.TIME_LOG_ID_FK.name() + " = ?", new String[]{String.valueOf(photo.getTimeLogIdRef())});

            // No existing photo for this time log: insert a new row
            if (row == 0) {
                // The FK is left out of the update values because it is already the match key. It
                // is added only here, so the inserted row is linked to its time log.
                itemValues.put(TimeLogPhotos.TIME_LOG_ID_FK.name(),photo.getTimeLogIdRef());
                database.insert(table, null, itemValues);
            }

            itemValues.clear();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<TimeLogPhoto> cursorToList(Cursor cursor) {
        // Starts from an empty list, so an empty cursor yields an empty list rather than null as
        // in SpecializationLayer. The cursor is closed before returning.
        ArrayList<TimeLogPhoto> iPhotoList =  new ArrayList<TimeLogPhoto>();;

        if(cursor.moveToFirst()){
            iPhotoList =  new ArrayList<TimeLogPhoto>();

            do{
                TimeLogPhoto item = new TimeLogPhoto();
                item.setId(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.ID.name())));
                item.setTimeLogIdRef(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.TIME_LOG_ID_FK.name())));
                item.setFilename(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.FILENAME.name())));
                item.setPath(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.PATH.name())));
                item.setLocalPath(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.LOCAL_PATH.name())));
                item.setStatus(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.STATUS_ID_FK.name())));
                item.setSent(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.SENT.name())));
                item.setModifiedDate(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.MODIFIED_DATE.name())));
                iPhotoList.add(item);

            }while(cursor.moveToNext());
        }

        cursor.close();

        return iPhotoList;
    }

    /**
     * Returns null for a null cursor or one with no rows; otherwise it maps only the first row.
     * The cursor it was given is closed before returning.
     */
    @Override
    public TimeLogPhoto cursorToObject(Cursor cursor) {
        TimeLogPhoto iPhoto = null;

        if(cursor == null){
            return null;
        }

        if(cursor.moveToFirst()){
            iPhoto = new TimeLogPhoto();
            iPhoto.setId(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.ID.name())));
            iPhoto.setTimeLogIdRef(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.TIME_LOG_ID_FK.name())));
            iPhoto.setFilename(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.FILENAME.name())));
            iPhoto.setPath(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.PATH.name())));
            iPhoto.setLocalPath(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.LOCAL_PATH.name())));
            iPhoto.setStatus(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.STATUS_ID_FK.name())));
            iPhoto.setSent(cursor.getInt(cursor.getColumnIndex(TimeLogSignatures.SENT.name())));
            iPhoto.setModifiedDate(cursor.getString(cursor.getColumnIndex(TimeLogSignatures.MODIFIED_DATE.name())));
        }


        cursor.close();

        return iPhoto;
    }

    /**
     * The argument is bound as the TIME_LOG_ID_FK value. If several rows match, only the first row
     * the query returns is mapped.
     */
    public TimeLogPhoto getPhotoByTimeLogId(int photoId){
        TimeLogPhoto iPhoto = null;
        try{
            String query  = "SELECT * FROM " + table + " WHERE " +TimeLogPhotos.TIME_LOG_ID_FK.name()+ " = ?";
            open();
            iPhoto =  cursorToObject(database.rawQuery(query, new String[]{String.valueOf(photoId)}));

        }catch(Exception e){
            e.printStackTrace();
        }

        return iPhoto;

    }

    /**
     * Sets STATUS_ID_FK and SENT to 1 for the time log's photo. These are the two photo-side
     * values getAllPhotoForDeletion requires, so the photo becomes selectable once its time log
     * also qualifies.
     */
    public void updateStatus(String selectedId){
        try{

            ContentValues itemValues = new ContentValues();
            itemValues.put(TimeLogPhotos.STATUS_ID_FK.name(), 1);
            itemValues.put(TimeLogPhotos.SENT.name(), 1);
            open();
            database.update(table, itemValues, TimeLogPhotos.TIME_LOG_ID_FK.name() +" = ?", new String[]{selectedId});

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets STATUS_ID_FK to 8, which takes the photo out of getAllPhotoForDeletion's results
     * because that query requires a status of 1.
     */
    public void updateToDeleteStatus(long photoId){
        try{

            ContentValues itemValues = new ContentValues();
            itemValues.put(TimeLogPhotos.STATUS_ID_FK.name(), 8);
            open();
            database.update(table, itemValues, TimeLogPhotos.TIME_LOG_ID_FK.name() +" = ?", new String[]{String.valueOf(photoId)});

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /* For deleting the images of expired time logs*/
    public ArrayList<TimeLogPhoto> getAllPhotoForDeletion(){
        ArrayList<TimeLogPhoto> iPhotoList = new ArrayList<TimeLogPhoto>();

        // DATE('NOW') is SQLite's current UTC date with no time part, so time logs from today are
        // not selected. The other filters require the time log's status, the photo's status and
        // SENT all to be 1, written as literals rather than bound parameters.
        String query  = "SELECT A.* FROM " + table + " A "
                + "JOIN " + TimeLogs.class.getSimpleName() + " B "
                + "ON B." + TimeLogs.ID  +" = A." + TimeLogPhotos.TIME_LOG_ID_FK
                + " WHERE " + "B."+TimeLogs.TIME + " < DATE('NOW') "
                + " AND B." + TimeLogs.STATUS_ID_FK + " = " + 1
                + " AND A." + TimeLogPhotos.STATUS_ID_FK + " = " + 1
                + " AND A." + TimeLogPhotos.SENT + " = " + 1;
        open();
        try{
            iPhotoList = cursorToList(database.rawQuery(query, null));
        }catch(Exception e){
            e.printStackTrace();
        }

        // If the query throws, the initial empty list is returned, so this method does not return
        // null.
        return iPhotoList;
    }
}
