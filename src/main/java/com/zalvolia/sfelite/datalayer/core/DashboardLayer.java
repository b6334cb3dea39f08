/*
 * Reads and loads the Dashboards table, which pairs each dashboard code with a sequence number.
 * getAll reads every row ordered by SEQUENCE and turns the cursor into Dashboard objects with
 * cursorToList. add(ArrayList, Handler) writes caret-separated lines in one transaction, inserting
 * each line or updating it by code, and reports progress to the handler through SyncUtil. delete
 * hands the lines to SyncUtil, matching on the column at ordinal 1.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Dashboards;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Dashboard;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class DashboardLayer extends CoreLayer implements DatabaseCursor{
	
	/**
	 * Kept so the constructor reads preferences through one instance.
	 */
	private PreferencesManager prefs;
	
	public DashboardLayer(Context context) {
		this.context = context;
		table = Dashboards.class.getSimpleName();
		prefs = PreferencesManager.getInstance(context);
		databaseName = prefs.getString("DATABASE_STORAGE_OPTION");
		columns = new String[Dashboards.values().length];
		for (Dashboards column : Dashboards.values()) {
			columns[column.ordinal()] = column.toString();
		}
	}

	@Override
	public long add(Object params) {
		return 0;
	}

	@Override
	public void edit(Object params) {
		
	}

	@Override
	public void delete(Object params) {
		
	}

	@Override
	public Dashboard get(Object params) {
		return null;
	}

	@Override
	public ArrayList<Dashboard> getAll() {
		String hqlSelect = new StringBuilder()
				.append("SELECT * ")
				.append("FROM ").append(table).append(" ")
				.append("ORDER BY ").append(Dashboards.SEQUENCE)
			.toString();
		
		// Stays null rather than an empty list when the table is empty or the query throws.
		ArrayList<Dashboard> dashboardList = null;
		
		open();
		try{
			dashboardList = cursorToList(database.rawQuery(hqlSelect, null));
		}catch(Exception e){
			e.printStackTrace();
		}
		return dashboardList;
	}


	/**
	 * Builds one Dashboard from each row's code and sequence, and returns null for an empty
	 * cursor.
	 */
	@Override
	public ArrayList<Dashboard> cursorToList(Cursor cursor) {
		ArrayList<Dashboard> dashboardList = null;
		if(cursor.moveToFirst()){
			dashboardList = new ArrayList<Dashboard>();
			do{
				Dashboard dashboard = new Dashboard();
				dashboard.setCode(cursor.getString(cursor.getColumnIndex(Dashboards.CODE.toString())));
				dashboard.setSequence(cursor.getInt(cursor.getColumnIndex(Dashboards.SEQUENCE.toString())));
				dashboardList.add(dashboard);
			}while(cursor.moveToNext());
			cursor.close();
		}
		return dashboardList;
	}
	
	public long add(ArrayList<String> lineList, Handler handler){
		long id = -1;
		open();
		// If open() leaves database null, nothing is written and -1 is returned.
		if(database != null) {
			database.beginTransaction();
			try {
				int countTemp = 0;
				for (String line : lineList) {
					try {
						// The -1 limit keeps trailing empty fields, so "HOME^" becomes ["HOME",
						// ""]. Integer.valueOf("") then throws, and the catch below skips only
						// that line.
						String[] lineSplit = line.split("\\^", -1);
						ContentValues values = new ContentValues();
						values.put(Dashboards.CODE.toString(), lineSplit[0]);
						values.put(Dashboards.SEQUENCE.toString(), Integer.valueOf(lineSplit[1]));
						// When the insert fails, the sequence of the row with the same code is
						// updated instead, and id becomes 0. The value returned comes from the
						// last line that reached this point.
						if ((id = database.insert(table, null, values)) == -1) { // if insert fails
							String code = Dashboards.CODE.toString();
							values.remove(code);
							database.update(table, values, code +" = ? ", new String[]{
									lineSplit[0] 
							});							
							id = 0;
						} 
						String progressMessage = SyncUtil.buildSyncMessage(context, table, Events.ADD);
						// countTemp grows only for lines that get this far. The post-increment
						// passes the count before this line, so the first line reports 0.
						SyncUtil.updateProgress(handler, 1, progressMessage, lineList.size(), countTemp++);
						values.clear();
					}catch(Exception e){
						e.printStackTrace(); 
					}
				}
				// The transaction is committed even when some lines failed, because each line's
				// exception is caught inside the loop.
				database.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// endTransaction runs in finally, so the transaction is closed even if committing
				// or looping throws.
				database.endTransaction();
			}
		}
		return id;		
	}
	
	public void delete(ArrayList<String> lineList, Handler handler){
		SyncUtil.delete(lineList, table, columns[1], databaseName, context, handler);
	}

	/**
	 * Reads only the first row, and returns null for an empty cursor.
	 */
	@Override
	public Dashboard cursorToObject(Cursor cursor) {
		Dashboard dashboard = null;
		if(cursor.moveToFirst()){
			dashboard = new Dashboard();
			dashboard.setCode(cursor.getString(cursor.getColumnIndex(Dashboards.CODE.toString())));
			dashboard.setSequence(cursor.getInt(cursor.getColumnIndex(Dashboards.SEQUENCE.toString())));
		}
		return dashboard;
	}

}
