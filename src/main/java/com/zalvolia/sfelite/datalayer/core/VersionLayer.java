/*
 * Reads and writes the Versions table, where each row pairs a CODE with a NAME and a numeric
 * VALUE. Every public method calls open() to refresh the shared handle, then runs one statement. A
 * failure is printed and becomes a default result (-1, 0 or null) instead of being thrown. Query
 * cursors go to the cursorTo* helpers, which read the rows and close the cursor.
 * initializeVersions seeds one row per VersionList constant, and update and getVersionValue later
 * find rows by that CODE.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Versions;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.host.data.VersionList;
import com.zalvolia.sfelite.object.Version;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.Cursor;

public class VersionLayer extends CoreLayer implements DatabaseCursor {

	/**
	 * The SQL table name is the simple class name of the Versions type. databaseName is the path
	 * that DataLayer's constructor stores under DATABASE_STORAGE_OPTION before it builds this
	 * layer.
	 */
	public VersionLayer(Context context) {
		this.context = context;
		table = Versions.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
	}
	
	/**
	 * Adds one row per VersionList constant, leaving VALUE unset. No transaction wraps the loop,
	 * so an exception stops it and keeps the rows already inserted. A second call inserts them
	 * again unless a table constraint rejects them.
	 */
	public void initializeVersions(){
		Log.d(getClass().getSimpleName(), "Initializing Versions.");

		open();
		
		try{
			VersionList[] versions = VersionList.values();
			for (int i=0; i<versions.length; i++) {  
				ContentValues values = new ContentValues();
		    	values.put(Versions.CODE.toString(), versions[i].getCode());
		        values.put(Versions.NAME.toString(), versions[i].getTable().getClass().getSimpleName());
		        database.insert(table, null, values);
		        values.clear();
			}
		} catch (Exception err){ 
			err.printStackTrace();
		}		    
	}
	
	/**
	 * Java picks an overload by static type, so a caller holding this object as a CoreLayer
	 * reaches this method and gets -1 with nothing inserted.
	 */
	@Override
	public long add(Object newVersion) {
		return -1;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or throws; VALUE is stored as a Long.
	 */
	public long add(Version newVersion) {
		open();
	    
		long id = -1;
		
		try{
			ContentValues values = new ContentValues();
		    values.put(Versions.CODE.toString(), newVersion.getCode());
	        values.put(Versions.NAME.toString(), newVersion.getName());
	        values.put(Versions.VALUE.toString(), Long.valueOf(newVersion.getValue()));
	        id = database.insert(table, null, values);
	        values.clear();
		} catch (Exception e) {  
			e.printStackTrace();
		}
		
		return id;
	}
	
	/**
	 * Returns how many rows changed. For example, update("X", 3.0) with one row coded X returns 1;
	 * no match or an exception returns 0.
	 */
	public int update(String code, Double newValue){
		String where = Versions.CODE.toString() + "=?";
		Log.d("JORDAN","UPDATE CODE: "+ code + " : "+ newValue );
		open();
	    
		int rows = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(Versions.VALUE.toString(), newValue);
			rows = database.update(table, values, where, new String[]{String.valueOf(code)}); 
			values.clear();
		} catch(Exception e){
			e.printStackTrace();
		}
		
		return rows;
	}
	
	@Override
	public void edit(Object version) {
	}

	/**
	 * id is bound as text through String.valueOf, so a Long 7 matches ID "7".
	 */
	@Override
	public void delete(Object id) {
		String where = Versions.ID.toString() + "=?";
		open();
		
		try{
			database.delete(table, where, new String[]{String.valueOf(id)});
		}
		catch (Exception err) { 
			err.printStackTrace();
		}
	}

	/**
	 * Returns null when no ID matches or the query throws.
	 */
	@Override
	public Object get(Object id) {
		String sqlQuery = "SELECT * FROM " + table
				+ " WHERE " + Versions.ID.toString() + " = ?";
		
	    open();
	    Version version = null;
	    
	    try{
	    	Cursor cursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(id)});
	    	version = (Version) cursorToObject(cursor);
	    }
	    catch (Exception err) { 
			err.printStackTrace();
		}
	    
		return version;
	}

	/**
	 * An empty table yields null rather than an empty list, so callers need a null check.
	 */
	@Override
	public ArrayList<Version> getAll() {
		String sqlQuery = "SELECT * FROM " + table;
		ArrayList<Version> versions = null;
		
	    open();
	    
	    try{
	    	Cursor cursor = database.rawQuery(sqlQuery, null);
			versions = cursorToList(cursor);
	    }
	    catch (Exception err) { 
			err.printStackTrace();
		}
	    
		return versions;
	}
	
	/**
	 * If two rows share a CODE, the row read later overwrites the earlier one; an empty table or a
	 * failure gives null.
	 */
	public HashMap<String,Double> getTableVersions(){
		String sqlQuery = "SELECT " + Versions.CODE.toString() + "," + Versions.VALUE.toString()+ 
						  " FROM " + table;
		
	    open();
	    HashMap<String,Double> tableVersions= null;
	    
	    try{
	    	Cursor cursor = database.rawQuery(sqlQuery, null);
	    	tableVersions = cursorToHashMap(cursor);
	    }
	    catch (Exception err) { 
			err.printStackTrace();
		}
		
		return tableVersions;
	}
	
	/**
	 * The parameter named table is the CODE to look up, while this.table is the SQL table name. A
	 * row with CODE "X" and VALUE 4 returns 4; no row, a NULL VALUE or an exception returns 0.
	 */
	public long getVersionValue(String table) {
		String sqlQuery = "SELECT " + Versions.VALUE.toString() + " FROM " + this.table + " WHERE " + Versions.CODE.toString() + " = ? ";
		open();
		long value = 0;
		
	    try{
	    	Cursor cursor = database.rawQuery(sqlQuery, new String[]{table});
	    	if (cursor.moveToFirst()){
	    		if(!cursor.isNull(cursor.getColumnIndex(Versions.VALUE.toString()))){
	    			value = cursor.getLong(cursor.getColumnIndex(Versions.VALUE.toString()));	
	    		}
	    	}
	    	cursor.close();
	    }
	    catch (Exception err) { 
			err.printStackTrace();
		}
	    
		return value;
	}
	
	public HashMap<String,Double> cursorToHashMap(Cursor cursor) {
		HashMap<String,Double> tableVersions = null;
		
		if (cursor.moveToFirst()){
			tableVersions = new HashMap<String,Double>();
			
			do{
				tableVersions.put(cursor.getString(cursor.getColumnIndex(Versions.CODE.toString())), cursor.getDouble(cursor.getColumnIndex(Versions.VALUE.toString())));
	        }while (cursor.moveToNext());
		}
		
		cursor.close();
		return tableVersions;
	}
	
	/**
	 * Reads VALUE with getInt, and returns null, not an empty list, when there are no rows.
	 */
	@Override
	public ArrayList<Version> cursorToList(Cursor cursor) {
		ArrayList<Version> versions = null;
		
		if (cursor.moveToFirst()){
			versions = new ArrayList<Version>();
			
			do{
				Version version = new Version();
				version.setId(cursor.getLong(cursor.getColumnIndex(Versions.ID.toString())));
				version.setCode(cursor.getString(cursor.getColumnIndex(Versions.CODE.toString())));
				version.setName(cursor.getString(cursor.getColumnIndex(Versions.NAME.toString())));
				version.setValue(cursor.getInt(cursor.getColumnIndex(Versions.VALUE.toString())));
				versions.add(version);
	        }while (cursor.moveToNext());
		}
		
		cursor.close();
		return versions;
	}

	/**
	 * Converts only the first row and ignores the rest.
	 */
	@Override
	public Object cursorToObject(Cursor cursor) {
		Version version = null;
		
		if (cursor.moveToFirst()){
			version = new Version();
			version.setId(cursor.getLong(cursor.getColumnIndex(Versions.ID.toString())));
			version.setCode(cursor.getString(cursor.getColumnIndex(Versions.CODE.toString())));
			version.setName(cursor.getString(cursor.getColumnIndex(Versions.NAME.toString())));
			version.setValue(cursor.getInt(cursor.getColumnIndex(Versions.VALUE.toString())));
		}
		
		cursor.close();
		return version;
	}

}
