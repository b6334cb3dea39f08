/*
 * Applies a host sync response to local tables on a background thread, then records the new table
 * versions. startSync starts a thread whose run calls processVersionData once. That pass walks the
 * table from getDataTable, hands each key's record list to its VersionMap entry as an add or a
 * delete, and then writes every entry of versionUpdates through DataLayer.version. Progress and
 * outcome reach the caller only as Messages on the constructor's Handler, with arg1 as a status
 * code and obj as a Progress. setVersionUpdates must be called before startSync, because both the
 * key filter and the version pass read that map.
 */
package com.zalvolia.sfelite.host.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.database.tables.Versions;
import com.zalvolia.sfelite.database.versions.SettingVersion;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.SynchCommandMap;
import com.zalvolia.sfelite.host.data.VersionMap;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class SyncVersionManager extends ResponseData implements Runnable {

	/**
	 * Loop flag for run. startSync sets it, and it is cleared after the single pass, or by
	 * updateTableVersions when it succeeds.
	 */
	private boolean isAlive = false;
	private Thread runner = null;

	private Handler handler;
	private HashMap<String, Double> versionUpdates;
	private Context context;
	private PreferencesManager prefs;

	/**
	 * Resets RESTART_APP to false, so that only a setting table applied during this run can set it
	 * to true again.
	 */
	public SyncVersionManager(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
		this.prefs = PreferencesManager.getInstance(context);
		prefs.putBoolean("RESTART_APP", false);
	}

	public void setVersionUpdates(HashMap<String, Double> versionUpdates) {
		this.versionUpdates = versionUpdates;
	}

	/**
	 * Each call starts a new thread. processVersionData is synchronized, so overlapping runs apply
	 * their passes one after another rather than interleaved.
	 */
	public void startSync() {
		this.isAlive = true;
		runner = new Thread(this);
		runner.start();
	}

	public void run() {

		// Gives this worker thread its own Looper, which run quits once the single pass is done.
		Looper.prepare();
		while (isAlive) {
			processVersionData();
			// processVersionData runs to its end on this thread, so the run ends here.
			isAlive = false;
			Looper.myLooper().quit();
			Looper.loop();
		}
		Looper.myLooper().quit();

	}

	/**
	 * Order of the pass: one status 4 message first, then the two fixed keys, then the remaining
	 * keys in the table's iteration order, then the version pass. Any exception from a key skips
	 * the remaining keys and the version pass and is reported as status 2. Tables already applied
	 * stay applied.
	 */
	private synchronized void processVersionData() {

		Hashtable<String, String> dataTable = getDataTable();
		Iterator<String> keyIter = dataTable.keySet().iterator();

		try {
			updateProgress(4, null, 0, 0);
			String rental3J50 = "3J50";
			String rental3J51 = "3J51";
			// these two tables are processed before all others
			doUpdateOrDeleteWithKey(rental3J50, dataTable);
			doUpdateOrDeleteWithKey(rental3J51, dataTable);
			do {

				String key = keyIter.next();

				// Keys 2J01 and 2J02 are never applied here. The two keys already handled above
				// are skipped so they are not applied twice.
				if (key.equals("2J01") || key.equals("2J02")
						|| key.equals(rental3J50) || key.equals(rental3J51)) {
					continue;
				}

				doUpdateOrDeleteWithKey(key, dataTable);

			} while (keyIter.hasNext());
			updateTableVersions();

		} catch (Exception e) {
			e.printStackTrace();
			updateProgress(2, null, 0, 0);
		}

	}

	/**
	 * A key is applied only when the response has data for it, VersionMap knows it, versionUpdates
	 * contains that entry's code, and SynchCommandMap has a command for it; otherwise it is
	 * ignored without error. Data is split on the pipe, so "a|b|c" gives three records in order,
	 * and because split drops trailing empty strings, "a|b||" gives two.
	 */
	private void doUpdateOrDeleteWithKey(String key,
			Hashtable<String, String> dataTable) {

		if (dataTable.get(key) != null) {

			String data = dataTable.get(key);
			ArrayList<String> records = new ArrayList<String>(Arrays
					.asList(data.split("\\|")));

			if (VersionMap.containsKey(key) && versionUpdates.containsKey(VersionMap.get(key).getCode())) {

				if (SynchCommandMap.getCommand(key) != null) {

					// ADD passes the records to update and DEL passes them to delete, each with
					// this class's handler. A command other than these matches no case and applies
					// nothing, but the check below still runs.
					switch (SynchCommandMap.getCommand(key)) {

						case ADD: {
							VersionMap.get(key).update(records, handler);
							break;
						}

						case DEL: {
							VersionMap.get(key).delete(records, handler);
							break;
						}

					}

					// The match is by simple class name, so it fires for any entry whose class is
					// named SettingVersion, after either ADD or DEL. RESTART_APP then stays true
					// for the rest of this run.
					if (VersionMap.get(key).getClass().getSimpleName().equals(SettingVersion.class.getSimpleName())) {
						CustomerDescription.initializeCustomerDescription();
						prefs.putBoolean("RESTART_APP", true);
					}

				}
			}

		}

	}

	/**
	 * Seeds the version table through initializeVersions when it has no rows, then writes each
	 * versionUpdates entry. Status 1 carries max as the map size and a rising count, so three
	 * entries send 0/3, 1/3, 2/3 and 3/3. Status 3 follows when all are written, and status 2 is
	 * sent on any exception.
	 */
	private void updateTableVersions() {

		if (DataLayer.getRowCount(Versions.class.getSimpleName()) == 0) {
			DataLayer.version.initializeVersions();
		}

		try {

			String message = context
					.getString(R.string.synchronize_updating_table_version);
			updateProgress(1, message,
					versionUpdates.size(), 0);

			Iterator<String> keyIter = versionUpdates.keySet().iterator();
			int index = 0;

			while (keyIter.hasNext()) {
				String key = keyIter.next();
				DataLayer.version.update(key, versionUpdates.get(key));
				updateProgress(1, message,
						versionUpdates.size(), ++index);
			}

			updateProgress(3, null, 0, 0);
			this.isAlive = false;
		} catch (Exception e) {
			e.printStackTrace();
			updateProgress(2, null, 0, 0);
		}

	}

	/**
	 * Each call takes a Message from the handler's pool, with arg1 as the status and obj as a new
	 * Progress. Receivers read message, max and progress from obj, where message may be null and
	 * max and progress may be zero.
	 */
	private void updateProgress(int status, String message, int max,
			int progress) {

		Progress p = new Progress();
		p.setMessage(message);
		p.setMax(max);
		p.setProgress(progress);

		Message update = handler.obtainMessage();
		update.arg1 = status;
		update.obj = p;

		handler.sendMessage(update);
	}

	/**
	 * Assigns the response table straight to the inherited data field.
	 */
	public void setMockData(Hashtable<String, String> data) {
		this.data = data;
	}

}
