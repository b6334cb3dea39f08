/*
 * Links the add and delete command codes of synchronisation data to the TableVersion of the table
 * they change, so a sync step can find which version record a command affects. Only a subset of
 * the codes in SynchCommandMap is present. A code absent here returns null from get, so a caller
 * must handle null or test containsKey first. The map is filled once during class initialisation
 * and never changed afterwards.
 */
package com.zalvolia.sfelite.host.data;

import com.zalvolia.sfelite.database.factories.TableVersion;

import java.util.HashMap;

public abstract class VersionMap {

    /**
     * Values are the very objects held by the VersionList entries, not copies, so both codes of a
     * pair resolve to one shared instance.
     */
    private final static HashMap<String, TableVersion> versionMap = new HashMap<>();

    static{
        // Reading VersionList here forces that enum to initialise first, so each TableVersion
        // exists before it is stored.
        versionMap.put("1C02A", VersionList.CYCLE_DAYS.getTable());
        versionMap.put("1C02D", VersionList.CYCLE_DAYS.getTable());

        versionMap.put("1C01A", VersionList.CYCLE_SETS.getTable());
        versionMap.put("1C01D", VersionList.CYCLE_SETS.getTable());

        // 3J95 and 3J94 are the add and delete codes for day types, matching the ADD and DEL
        // events SynchCommandMap gives them.
        versionMap.put("3J95", VersionList.DAY_TYPES.getTable());
        versionMap.put("3J94", VersionList.DAY_TYPES.getTable());

        versionMap.put("3J24", VersionList.DOCTOR_CLASSES.getTable());
        versionMap.put("3J25", VersionList.DOCTOR_CLASSES.getTable());

        versionMap.put("3J10", VersionList.DOCTORS.getTable());
        versionMap.put("3J11", VersionList.DOCTORS.getTable());

        versionMap.put("3J32", VersionList.INSTITUTION_DOCTOR_MAPS.getTable());
        versionMap.put("3J33", VersionList.INSTITUTION_DOCTOR_MAPS.getTable());

        versionMap.put("3J20", VersionList.INSTITUTIONS.getTable());
        versionMap.put("3J21", VersionList.INSTITUTIONS.getTable());

        versionMap.put("3J42", VersionList.REASONS.getTable());
        versionMap.put("3J43", VersionList.REASONS.getTable());

        versionMap.put("3J50", VersionList.SETTINGS.getTable());
        versionMap.put("3J51", VersionList.SETTINGS.getTable());

        versionMap.put("3J12", VersionList.SPECIALIZATIONS.getTable());
        versionMap.put("3J13", VersionList.SPECIALIZATIONS.getTable());

        versionMap.put("3J91A", VersionList.REASON_TYPE.getTable());
        versionMap.put("3J91D", VersionList.REASON_TYPE.getTable());

        versionMap.put("3J92A", VersionList.OFF_TERRITORY_ACTIVITY.getTable());
        versionMap.put("3J92D", VersionList.OFF_TERRITORY_ACTIVITY.getTable());


        versionMap.put("MN01A", VersionList.DISTRICT_MANAGERS.getTable());
        versionMap.put("MN01D", VersionList.DISTRICT_MANAGERS.getTable());

        versionMap.put("MU01A", VersionList.DISTRICT_USERS.getTable());
        versionMap.put("MU01D", VersionList.DISTRICT_USERS.getTable());

        versionMap.put("SG01A", VersionList.SPECIALZATION_GROUP_VERSION.getTable());
        versionMap.put("SG01D", VersionList.SPECIALZATION_GROUP_VERSION.getTable());

        versionMap.put("DMU1A", VersionList.DASHBOARD_VERSION.getTable());
        versionMap.put("DMU1D", VersionList.DASHBOARD_VERSION.getTable());

        versionMap.put("3J61", VersionList.MODULES.getTable());
        versionMap.put("3J62", VersionList.MODULES.getTable());
    }

    /**
     * Returns the {@code TableVersion} associated with the table code.
     * @param key
     *      The table code
     */
    public static TableVersion get(String key){
        // Exact, case-sensitive match, so the suffixed and unsuffixed forms of a code are separate
        // keys.
        return versionMap.get(key);
    }

    /**
     * Returns true if the key is present in the map, false otherwise.
     * @param key
     *      The table code
     */
    public static boolean containsKey(String key){
        return versionMap.containsKey(key);
    }
}
