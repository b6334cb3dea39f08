/*
 * Stores and reads rows of the DayTypes table, which holds an id, code, name and enabled flag.
 * add(Object) inserts one row or updates it from a positional string array, with the first enum
 * column as the key. The list-based add and delete pass batches to SyncUtil with a progress
 * Handler. get maps one row by ID back into a DayType. Each database method first calls the
 * inherited open().
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.tables.DayTypes;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.DayType;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class DayTypeLayer extends CoreLayer{
	
	/**
	 * Column names sit at their enum ordinals, so columns[0] is the key column used by the
	 * SyncUtil delete.
	 */
	public DayTypeLayer(Context context) {
		this.context = context;
		table = DayTypes.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
		columns = new String[DayTypes.values().length];
		for (DayTypes column : DayTypes.values()) {
			columns[column.ordinal()] = column.toString();
		}
	}

	/**
	 * Element i of the String[] goes to the column with ordinal i. A short array causes a caught
	 * index error, and -1 is returned.
	 */
	@Override
	public long add(Object params) {
		long id = -1;
		String[] fields = (String[])params;
		open();
		try{
			ContentValues values = new ContentValues();
			DayTypes[] params_ = DayTypes.values();
			for (int i = 0; i < params_.length; i++) {
				values.put(params_[i].toString(), fields[i]);
			}
			id = database.insert(table, null , values);
			// When the insert fails, the row whose first column equals fields[0] is updated,
			// without rewriting that key. The value returned is then the count of updated rows.
			if(id == -1){ // if insert fails
				String code = params_[0].toString();
				values.remove(code);				
				id = database.update(table, values, code +" = ? ", new String[]{
							fields[0] 
					});
			}
			values.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
		return id;
	}
	
	public long add(ArrayList<String> lineList, Handler handler){
		return SyncUtil.add(lineList, columns, table, databaseName, context, handler);
	}
	
	public void delete(ArrayList<String> lineList, Handler handler){
		SyncUtil.delete(lineList, table, columns[0], databaseName, context, handler);
	}

	@Override
	public void edit(Object params) {

	}

	/**
	 * params goes through String.valueOf, so an Integer 7 matches ID "7".
	 */
	@Override
	public void delete(Object params) {
		String where = DayTypes.ID.toString() + "=?";
		open();
		try{
			database.delete(table, where, new String[]{
					String.valueOf(params)
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no row has this ID or the query throws.
	 */
	@Override
	public DayType get(Object params) {
		String hqlGet = "SELECT * FROM " + table 
				+ " WHERE " + DayTypes.ID.toString() + " = ?"; //id
		DayType dayType = null;
		
		open();
		try{
			Cursor cursor = database.rawQuery(hqlGet, new String[]{
					String.valueOf(params)
			});
			if(cursor.moveToFirst()){
				dayType = new DayType();
				dayType.setId(cursor.getInt(cursor.getColumnIndex(DayTypes.ID.toString())));
				dayType.setCode(cursor.getString(cursor.getColumnIndex(DayTypes.CODE.toString())));
				dayType.setName(cursor.getString(cursor.getColumnIndex(DayTypes.NAME.toString())));
				// ENABLED is read as an integer, so 1 gives true and 0 gives false.
				dayType.setEnabled(cursor.getInt(cursor.getColumnIndex(DayTypes.ENABLED.toString()))>0?true:false);
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return dayType;
	}

	@Override
	public ArrayList<?> getAll() {
		return null;
	}
	
	/**
	 * There is no update fallback here, so a failed insert returns -1. The boolean ENABLED value
	 * is written through ContentValues and read back by get as an integer.
	 */
	public long add(DayType dayType) {
		long id = -1;
		open();
		try{
			ContentValues values = new ContentValues();
			values.put(DayTypes.ID.toString(), dayType.getId());
			values.put(DayTypes.CODE.toString(), dayType.getCode());
			values.put(DayTypes.NAME.toString(), dayType.getName());
			values.put(DayTypes.ENABLED.toString(), dayType.isEnabled());
			id = database.insert(table, null , values);
			values.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
		return id;
	}
}
