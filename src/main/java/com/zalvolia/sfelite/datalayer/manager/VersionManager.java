/*
 * Compares the server's table versions with the local ones and fills a SyncVersionRequest with the
 * versions to sync from; it also inserts the rows of the Versions table during a schema upgrade.
 * The constructor builds the request with the device id and the sync URL. compareVersions then
 * adds per-table values to that request and records the server's versions in versionUpdates.
 * Callers read versionUpdates and the request afterwards, and getVersionUpdates returns null until
 * compareVersions has run.
 */
package com.zalvolia.sfelite.datalayer.manager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalvolia.sfelite.database.tables.Versions;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.data.VersionList;
import com.zalvolia.sfelite.host.request.SyncVersionRequest;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.HashMap;
import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;

public class VersionManager {
	
	private SyncVersionRequest request;
	
	private boolean fullSync;
	
	private HashMap<String, Double> versionUpdates;
	
	private Context context;
	
	public VersionManager(Context context, RequestDataOwner owner, boolean fullSync) {
		this.context = context;
		prepareRequest(owner);
		this.fullSync = fullSync;
	}
	
	private void prepareRequest(RequestDataOwner owner) {
		request = new SyncVersionRequest(owner);
		// The device id is sent under the request key 3J01.
		request.setValue("3J01", PreferencesManager.getInstance(context).getString("DEVICE_ID"));
		request.setHostURL(URL.getInstance(context).sync);
	}
	
	/**
	 * Example without either full-sync flag: with local {A: 2.0, B: 5.0} and server {A: "3", B:
	 * "5"}, only A is behind, so the request gets A=2.0, versionUpdates becomes {A: 3.0} and the
	 * method returns true.
	 */
	public boolean compareVersions(Hashtable<String, String> versions, boolean fullSync) {
		boolean updatesFound = false;
		boolean needFullSync = false;
		HashMap<String, Double> currentVersions = DataLayer.version.getTableVersions();
		double versionUpdate = 0;
		
		// With no local versions, every server version is recorded, nothing is added to the
		// request, and the result is false.
		if(currentVersions == null) {
			if(versionUpdates == null) {
				versionUpdates = new HashMap<String, Double>();
			}
			for(String code : versions.keySet()) {
				versionUpdate = Double.valueOf(versions.get(code));
				versionUpdates.put(code, versionUpdate);
			}
		} else if(fullSync) {
			versionUpdates = new HashMap<String, Double>();
			
			for(String code : currentVersions.keySet()) {
				if(versions.containsKey(code)) {
					versionUpdate = Double.valueOf(versions.get(code));
					if(versionUpdate > 0) {
						try{versionUpdates.put(code, Double.valueOf(versions.get(code)));}catch(Exception ex){versionUpdates.put(code, 0.0);}
						request.setValue(code, String.valueOf(0));
					}
				}
			}
			return true;
		} else {
			versionUpdates = new HashMap<String, Double>();
			for(String code : currentVersions.keySet()) {
				if(versions.containsKey(code)) {
					// Double.valueOf throws NumberFormatException for a non-numeric server value,
					// and that exception leaves this method.
					if(currentVersions.get(code) < Double.valueOf(versions.get(code))) {
						// the full sync flag given at construction resets every table version
						if(this.fullSync) {
							needFullSync = true;
						} else {
							request.setValue(code, String.valueOf(currentVersions.get(code)));
						}
						versionUpdates.put(code, Double.valueOf(versions.get(code)));
						updatesFound = true;
					}
				}
			}
			// When the constructor flag forced a full sync, every local table is requested from 0,
			// including tables that were already current.
			if(needFullSync) {
				for(String code : currentVersions.keySet()) {
					request.setValue(code, String.valueOf(0));
				}
			}
		}
		
		return updatesFound;
	}
	
	public HashMap<String, Double> getVersionUpdates() {
		return versionUpdates;
	}
	
	public SyncVersionRequest getRequest() {
		return request;
	}
	
	private static void initializeVersions(SQLiteDatabase db, int oldVersion) {
		Log.i(VersionManager.class.getSimpleName(), "Initializing Versions");
		VersionList[] versions = VersionList.values();
		ContentValues values;

		// Starts at index oldVersion of VersionList and writes one row per remaining entry,
		// holding its code and the simple class name of its table object.
		for (int i = oldVersion; i < versions.length; i++) {
			values = new ContentValues();
			values.put(Versions.CODE.toString(), versions[i].getCode());
			values.put(Versions.NAME.toString(), versions[i].getTable().getClass().getSimpleName());
			db.insert(Versions.class.getSimpleName(), null, values);
			values.clear();
		}
	}
	
	public static void addNewVersions(SQLiteDatabase db, int oldVersion) {
		// oldVersion is not passed on, so rows for all VersionList entries are inserted, starting
		// from index 0.
		initializeVersions(db, 0);
	}

}
