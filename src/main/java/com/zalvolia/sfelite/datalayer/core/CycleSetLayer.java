/*
 * Stores and reads rows of the CycleSets table in the database named by the
 * DATABASE_STORAGE_OPTION preference. The constructor sets the table name and a column list taken
 * from the CycleSets enum. The add and delete methods that take a list hand whole batches to
 * SyncUtil, while add(Object) inserts one row or updates it. getId, getCode and getYear each read
 * one column of one matching row. Every database method calls the inherited open() before it uses
 * database.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.tables.CycleSets;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.CycleSet;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class CycleSetLayer extends CoreLayer{
	
	/**
	 * Each column name is stored at its enum ordinal, so columns[i] names the same column as
	 * CycleSets.values()[i]; add(Object) and the SyncUtil calls rely on that order.
	 */
	public CycleSetLayer(Context context) {
		this.context = context;
		table = CycleSets.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
		columns = new String[CycleSets.values().length];
		for (CycleSets column : CycleSets.values()) {
			columns[column.ordinal()] = column.toString();
		}
	}
	
	/**
	 * params must be a String[] whose element i goes to the column with ordinal i. If the array is
	 * shorter than the enum, the index error is caught and -1 is returned.
	 */
	@Override
	public long add(Object params) {
		long id = -1;
		String[] fields = (String[])params;
		open();
		try{
			ContentValues values = new ContentValues();
			CycleSets[] params_ = CycleSets.values();
			for (int i = 0; i < params_.length; i++) {
				values.put(params_[i].toString(), fields[i]);
			}
			id = database.insert(table, null , values);
			// When the insert fails, the row whose first column equals fields[0] is updated
			// instead. That key column is removed from values first so it is not rewritten. The
			// value returned is then the count of rows updated (for example 1), not a row id.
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
	
	/**
	 * The result is whatever SyncUtil.add returns for this table and its ordered columns.
	 */
	public long add(ArrayList<String> lineList, Handler handler){
		return SyncUtil.add(lineList, columns, table, databaseName, context, handler);
	}
	
	/**
	 * Rows are matched for deletion on columns[0], the first enum column.
	 */
	public void delete(ArrayList<String> lineList, Handler handler){
		SyncUtil.delete(lineList, table, columns[0], databaseName, context, handler);
	}
	
	@Override
	public void edit(Object params) {

	}

	@Override
	public void delete(Object params) {
		// params is turned into text with String.valueOf, so a Long 5 matches ID "5".
		String where = CycleSets.ID.toString() + "=?";
		open();
		try{
			database.delete(table, where, new String[]{
					String.valueOf(params)
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public Object get(Object params) {
		return null;
	}

	@Override
	public ArrayList<?> getAll() {
		return null;
	}

	public long getId(String code) {
		String hqlGet = "SELECT " 
				+ CycleSets.ID.toString() 
				+ " FROM " + table
				+ " WHERE " + CycleSets.CODE.toString() + " = ? ";
		// Stays 0 when no row has this code or the query throws, so callers cannot tell these two
		// cases apart.
		long id = 0;
		
		open();
		try{
			Cursor cursor = database.rawQuery(hqlGet, new String[]{code});
			if(cursor.moveToFirst())
				id = cursor.getLong(cursor.getColumnIndex(CycleSets.ID.toString()));
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return id;
	}
	
	public String getCode(long id){
		String hqlGet = "SELECT "
				+ CycleSets.CODE.toString()
				+ " FROM " + table
				+ " WHERE " + CycleSets.ID.toString() + " = ? ";
		// Stays null when no row has this id.
		String code = null;
		
		open();
		try{
			Cursor cursor = database.rawQuery(hqlGet, new String[]{
					String.valueOf(id)
				});
			if(cursor.moveToFirst())
				code = cursor.getString(cursor.getColumnIndex(CycleSets.CODE.toString()));
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return code;
	}
	
	public int getYear(long id) {
		String hqlGet = "SELECT "
				+ CycleSets.YEAR.toString()
				+ " FROM " + table
				+ " WHERE " + CycleSets.ID.toString() + " = ? ";
		// Stays 0 when no row has this id.
		int year = 0;
		
		open();
		try{
			Cursor cursor = database.rawQuery(hqlGet, new String[]{
					String.valueOf(id)
				});
			if(cursor.moveToFirst())
				year = cursor.getInt(cursor.getColumnIndex(CycleSets.YEAR.toString()));
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return year;
	}
	
	/**
	 * Writes all five fields, including the object's own id. Unlike add(Object) there is no update
	 * fallback, so a failed insert returns -1.
	 */
	public long add(CycleSet cycleSet) {
		long id = -1;
		open();
		try{
			ContentValues values = new ContentValues();
			values.put(CycleSets.ID.toString(), cycleSet.getId());
			values.put(CycleSets.CODE.toString(), cycleSet.getCode());
			values.put(CycleSets.YEAR.toString(), cycleSet.getYear());
			values.put(CycleSets.UPLOADER.toString(), cycleSet.getUploader());
			values.put(CycleSets.UPLOADED.toString(), cycleSet.getUploaded());
			id = database.insert(table, null , values);
			values.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
		return id;
	}

}
