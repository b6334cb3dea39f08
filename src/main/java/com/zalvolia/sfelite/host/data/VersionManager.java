/*
 * Decides which table versions to request from the host during synchronisation and records the
 * version each table is expected to reach. The constructor prepares a SyncVersionRequest carrying
 * the device id and the sync endpoint. compareVersions then reads local versions through
 * DataLayer, compares them with the host's, writes request values and fills versionUpdates. It
 * must run before getVersionUpdates, which returns null until then, and before the request from
 * getRequest is sent. Separately, the static methods seed the Versions table with one row per
 * VersionList entry.
 */
package com.zalvolia.sfelite.host.data;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalvolia.sfelite.database.tables.Versions;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.SyncVersionRequest;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

public class VersionManager {

    private SyncVersionRequest request;
    private HashMap<String, Double> versionUpdates;
    private Context context;
    /**
     * When true, a single out-of-date table makes the request ask for every local table from
     * version 0.
     */
    private boolean fullSync;
    
    /**
     * Constructor
     *
     * @param owner
     */
    public VersionManager(Context context, RequestDataOwner owner, boolean fullSync) {
        this.context = context;
        prepareRequest(owner);
        this.fullSync = fullSync;
    }

    /**
     * Prepares the version request. 
     *
     * @param owner
     *         The view, activity, or an object that implements {@code RequestDataOwner}
     *         from where the version requesting was instantiated.
     */
    private void prepareRequest(RequestDataOwner owner){
        request = new SyncVersionRequest(owner);
        request.setValue("3J01", PreferencesManager.getInstance(context).getString("DEVICE_ID"));
        // Uses the shared URL instance, so the address is fixed by whatever host was configured
        // when that instance was first built.
        request.setHostURL(URL.getInstance(context).sync);
    }
    
    /**
     * Compares the table versions provided by the host with those in the local database,
     * collecting the updates and setting the versions to request.
     * 
     * @param given
     *         The versions that are provided by the host
     * 
     * @param isRefresh
     *         Indicates whether this is called due to a manual refresh or through
     *         normal syncing.
     *
     * @return 
     *      True on a refresh, when there are no local versions yet, or if there are
     *      differing versions; False otherwise.
     */
    public boolean compareVersions(Hashtable<String, String> given, boolean isRefresh){

        HashMap<String, Double> tableVersions = DataLayer.version.getTableVersions();
        boolean result = false;
        
        if (tableVersions != null){
            // On a refresh, every local table the host reports with a positive version is
            // requested from 0, and the result is true even if none qualified. Example: local 3J02
            // at 5.0 and host 3J02 = 7 gives versionUpdates {3J02: 7.0} and request 3J02 = 0. A
            // host value of 0 is skipped.
            if (isRefresh) {
                versionUpdates = new HashMap<>();
                for (String key : tableVersions.keySet()) {
                    if (given.containsKey(key)) {
                        if (Double.valueOf(given.get(key)) > 0) {
                            try {
                                versionUpdates.put(key, Double.valueOf(given.get(key)));
                            } catch (Exception e) {
                                versionUpdates.put(key, 0.0);
                            }
                            request.setValue(key, String.valueOf(0));
                        }
                    }
                }
                result = true;
            }
            else {
                versionUpdates = new HashMap<>();
                boolean requiresFullSync = false;

                Set<String> tableVersionsKeys = tableVersions.keySet();
                for (String version : tableVersionsKeys) {
                    if (given.containsKey(version)) {
                        // A table counts as stale only when its local version is strictly lower.
                        // Equal or higher local versions, and keys present on only one side, are
                        // left out of both the request and versionUpdates. Without full sync, the
                        // request carries the local version, e.g. 3.0 is sent as 3.0 when the host
                        // has 4.
                        if (tableVersions.get(version) < Double.valueOf(given.get(version))) {
                            if (fullSync) {
                                requiresFullSync = true;
                            } else {
                                request.setValue(version, String.valueOf(tableVersions.get(version)));
                            }

                            versionUpdates.put(version, Double.valueOf(given.get(version)));
                            result = true;
                        }
                    }
                }

                // Done after the loop so that, once any stale table is found, every local key is
                // set to 0, up-to-date ones included. Example: local A = 3.0 and B = 2.0 against
                // host A = 4 and B = 2 sends both as 0, while versionUpdates holds only A = 4.0.
                if (requiresFullSync) {
                    for (String version : tableVersionsKeys) {
                        request.setValue(version, String.valueOf(0));
                    }
                }
            }
        }
        else {
            // No version has been synched yet since table is still empty. Populate version updates
            // to sync every table.
            versionUpdates = new HashMap<>();
            VersionList[] versionLists = VersionList.values();
            for (int i = 0; i < VersionList.values().length; i++) {
                // Every VersionList code is requested from 0 and recorded as 0.0, so the first
                // sync downloads every tracked table.
                versionUpdates.put(versionLists[i].getCode(), 0.0);
                request.setValue(versionLists[i].getCode(), String.valueOf(0));
            }

            result = true;
        }

        return result;
    }
    
    /**
     * Returns the map of version updates
     */
    public HashMap<String, Double> getVersionUpdates(){
        // Null before the first compareVersions call. Each call replaces the map rather than
        // adding to it.
        return versionUpdates;
    }
    
    /**
     * Returns the {@code SyncVersionRequest} request object
     */
    public SyncVersionRequest getRequest(){
        return request;
    }

    /**
     * Description: initializes versions. This is useful for updating the version table when a new
     * version is added.
     *
     * @param db
     *          The database handler
     * @param idx
     *          The index in the VersionList at where to start initializing.
     */
    private static void initializeVersions(SQLiteDatabase db, int idx){

        Log.i(VersionManager.class.getSimpleName(), "Initializing Versions");

        // Inserts one row per VersionList entry from idx to the end, in enum order. CODE holds the
        // entry's code and NAME the simple class name of its TableVersion.
        VersionList[] versionList = VersionList.values();
        for(int i = idx; i < versionList.length; i++){

            ContentValues contentValues = new ContentValues();
            contentValues.put(Versions.CODE.toString(), versionList[i].getCode());
            contentValues.put(Versions.NAME.toString(), versionList[i].getTable().getClass().getSimpleName());
            db.insert(Versions.class.getSimpleName(), null, contentValues);

            contentValues.clear();
        }
    }

    /**
     * Description: adds new versions whenever a new table version is added to the app.
     *
     * @param db
     *          The database handler
     * @param currentVersion
     *          The current version which the app will be updated to.
     */
    public static void addNewVersions(SQLiteDatabase db, int currentVersion){

        // Starting at 0 inserts a row for every VersionList entry each time this runs.
        int idx = 0;

        initializeVersions(db, idx);

    }

}
