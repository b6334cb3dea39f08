/*
 * Reads and writes rows of the Specializations table in the database named by the
 * DATABASE_STORAGE_OPTION preference, and maps them to Specialization objects. Every data method
 * calls the inherited open() before it uses the inherited database handle. getAll and the doctor
 * query pass their cursors to cursorToList, while get maps its single row inline. Bulk add and
 * delete of String lists are handed to SyncUtil with the column array built in the constructor,
 * and the single-row add methods build ContentValues themselves. Errors raised inside the try
 * blocks are printed, so callers get -1 or null back instead of an exception.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Specialization;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class SpecializationLayer extends CoreLayer implements DatabaseCursor {
	
	/**
	 * Column names are placed by enum ordinal, so columns[0] is the first Specializations
	 * constant. delete(ArrayList, Handler) passes that entry as its key column, and the deprecated
	 * add uses the same first constant as its update key.
	 */
	public SpecializationLayer(Context context) {		
		
		this.context      = context;
		table             = Specializations.class.getSimpleName();
		databaseName      = PreferencesManager.getInstance(this.context).getString("DATABASE_STORAGE_OPTION");
		columns           = new String[Specializations.values().length];
		
		for (Specializations specialization : Specializations.values()) 
			columns[specialization.ordinal()] = specialization.toString();
	}

	/**
	 * Delegates to SyncUtil with the full ordinal-ordered column array and returns whatever long
	 * SyncUtil reports. The Handler is passed through unchanged.
	 */
	public long add(ArrayList<String> iSpecializationList, Handler iHandler){
		return SyncUtil.add(iSpecializationList, columns, table, databaseName, context, iHandler);
	}
	
	public void delete(ArrayList<String> iSpecializationList, Handler iHandler){
		SyncUtil.delete(iSpecializationList, table, columns[0], databaseName, context, iHandler);
	}
	
	/**
	 * Expects a String[] whose entries line up with Specializations.values() by position, so
	 * items[0] goes to the first constant. If the array is shorter than the enum, it throws inside
	 * the try and the method returns -1. The insert is tried first; when it reports -1, the row
	 * whose first column equals items[0] is updated instead. The result is therefore the new row
	 * id or the number of rows updated, which is 0 when no row matches.
	 */
	@Deprecated
	@Override
	public long add(Object object) {
		
		String[] items  = (String[]) object;
		long result     = -1;
		
		open();
		
		try {
			
			ContentValues itemValues = new ContentValues();
			
			Specializations[] keyValues = Specializations.values();
			
			for (int x = 0; x < keyValues.length; x++)
				itemValues.put(keyValues[x].toString(), items[x]);
			
			result = database.insert(table, null, itemValues);
			
			// Insert failed: update the existing row keyed by the first column instead
			if(result == -1){
				// The key column is dropped from the values so that the update rewrites only the
				// other fields of the matching row.
				itemValues.remove(keyValues[0].toString());
				result = database.update(table, itemValues, keyValues[0].toString() + " = ? ", new String[] {items[0]});
			}
			
			itemValues.clear();
			
		}catch(Exception e){e.printStackTrace();}

		return result;
	}

	@Override
	public void edit(Object object) {/*Do nothing*/}

	/**
	 * Removes the row whose ID equals String.valueOf(object). open() runs outside the try, so a
	 * failure there propagates, while a failed delete is only printed.
	 */
	@Override
	public void delete(Object object) {

		String where     = Specializations.ID.toString()+"=?";
		String[] keys    = new String[]{String.valueOf(object)};
		open();

		try {database.delete(table, where, keys);} catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Returns the first row matching the ID, or null when no row matches or the query throws.
	 */
	@Override
	public Object get(Object object) {
		
		String query            = "SELECT * FROM " + table + " WHERE " + Specializations.ID.toString() + " = ?";
		Cursor result           = null;
		Specialization specialization = null;
		
		open();
		
		try{
			
			result = database.rawQuery(query, new String[]{String.valueOf(object)});
			
			if(result.moveToFirst()){
				specialization = new Specialization();
				specialization.setId(result.getLong(result.getColumnIndex(Specializations.ID.toString())));
				specialization.setCode(result.getString(result.getColumnIndex(Specializations.CODE.toString())));
				specialization.setName(result.getString(result.getColumnIndex(Specializations.NAME.toString())));
				specialization.setSpecializationGroupCode(result.getString(result.getColumnIndex(Specializations.SPECIALIZATION_GROUP_CODE.toString())));
			}
			
			result.close();
			
		}catch(Exception e){e.printStackTrace();}
		
		return specialization;
		
	}
	
	@Override
	public ArrayList<Specialization> getAll(){
		
		// Rows are ordered by NAME. An empty table yields null, not an empty list, because
		// cursorToList only allocates a list once a first row exists.
		String query                            = "SELECT * FROM " + table + " ORDER BY " + Specializations.NAME;
		Cursor result                           = null;
		ArrayList<Specialization> iSpecializationList = null;

		open();
		
		try{
			result = database.rawQuery(query, null);
			iSpecializationList = cursorToList(result);
		}catch(Exception e){e.printStackTrace();}
		
		return iSpecializationList;
		
	}
	
	public ArrayList<Specialization> getAllSpecializationForAllDoctors(){
		
		// The inner join keeps only specializations that at least one Doctors row references
		// through SPECIALIZATION_ID_FK. DISTINCT collapses a shared specialization into one row,
		// so three doctors with the same specialization return it once.
		String query                            = "SELECT DISTINCT A.* FROM " + table + " A "
													+ "JOIN " + Doctors.class.getSimpleName() + " B "
													+ "ON A." + Specializations.ID + " = B." + Doctors.SPECIALIZATION_ID_FK
													+ " ORDER BY " + Specializations.NAME;
		Cursor result                           = null;
		ArrayList<Specialization> iSpecializationList = null;

		open();
		
		try{
			result = database.rawQuery(query, null);
			iSpecializationList = cursorToList(result);
		}catch(Exception e){e.printStackTrace();}
		
		return iSpecializationList;
		
	}

	/**
	 * A plain insert of ID, CODE and NAME only. The group code is not written, and there is no
	 * update fallback, so an insert the database rejects returns -1.
	 */
	public long add(Specialization iSpecialization){
		long result        = -1;
		
		open();
		
		try {
			
			ContentValues itemValues = new ContentValues();
			
			itemValues.put(Specializations.ID.toString(), iSpecialization.getId());
			itemValues.put(Specializations.CODE.toString(), iSpecialization.getCode());
			itemValues.put(Specializations.NAME.toString(), iSpecialization.getName());
			
			result = database.insert(table, null, itemValues);
			
			itemValues.clear();
			
		}catch(Exception e){e.printStackTrace();}

		return result;
	}
	
	/**
	 * Walks every row from the first and reads each column by name. The cursor is closed before
	 * returning, and an empty cursor yields null.
	 */
	@Override
	public ArrayList<Specialization> cursorToList(Cursor cursor) {

		ArrayList<Specialization> iSpecializationList = null;
		
		if(cursor.moveToFirst()){
			
			iSpecializationList = new ArrayList<Specialization>();
			
			do{
				
				Specialization iSpecialization = new Specialization();
				iSpecialization.setId(cursor.getLong(cursor.getColumnIndex(Specializations.ID.toString())));
				iSpecialization.setCode(cursor.getString(cursor.getColumnIndex(Specializations.CODE.toString())));
				iSpecialization.setName(cursor.getString(cursor.getColumnIndex(Specializations.NAME.toString())));
				iSpecialization.setSpecializationGroupCode(cursor.getString(cursor.getColumnIndex(Specializations.SPECIALIZATION_GROUP_CODE.toString())));
				iSpecializationList.add(iSpecialization);
				
			}while(cursor.moveToNext());
			
		}
		
		cursor.close();
		
		return iSpecializationList;
	}

	/**
	 * Always returns null; get maps single rows itself.
	 */
	@Override
	public Object cursorToObject(Cursor cursor) {return null;}
}
