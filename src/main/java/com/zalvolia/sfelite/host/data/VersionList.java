/*
 * Enumerates the local tables whose synchronised version is tracked, pairing each with one
 * TableVersion object built from its table code. The declaration order is the order values()
 * returns. VersionManager relies on that order both to seed every code at version 0 on first sync
 * and to insert rows into the Versions table from a starting index. An entry inserted in the
 * middle shifts the index of every entry after it.
 */
package com.zalvolia.sfelite.host.data;

import com.zalvolia.sfelite.database.factories.TableVersion;
import com.zalvolia.sfelite.database.versions.CycleDayVersion;
import com.zalvolia.sfelite.database.versions.CycleSetVersion;
import com.zalvolia.sfelite.database.versions.DashboardVersion;
import com.zalvolia.sfelite.database.versions.DayTypeVersion;
import com.zalvolia.sfelite.database.versions.DistrictManagerVersion;
import com.zalvolia.sfelite.database.versions.DistrictUserVersion;
import com.zalvolia.sfelite.database.versions.DoctorClassVersion;
import com.zalvolia.sfelite.database.versions.DoctorVersion;
import com.zalvolia.sfelite.database.versions.InstitutionDoctorMapVersion;
import com.zalvolia.sfelite.database.versions.InstitutionVersion;
import com.zalvolia.sfelite.database.versions.ModuleVersion;
import com.zalvolia.sfelite.database.versions.OffTerritoryActivityVersion;
import com.zalvolia.sfelite.database.versions.ReasonTypeVersion;
import com.zalvolia.sfelite.database.versions.ReasonVersion;
import com.zalvolia.sfelite.database.versions.SettingVersion;
import com.zalvolia.sfelite.database.versions.SpecializationGroupVersion;
import com.zalvolia.sfelite.database.versions.SpecializationVersion;

public enum VersionList
{
    /**
     * Each constant constructs its TableVersion once, when the enum is initialised. That one
     * object is then shared by everything that reads it through getTable, including VersionMap.
     */
    CYCLE_DAYS(new CycleDayVersion("1C02")),
    CYCLE_SETS(new CycleSetVersion("1C01")),
    DASHBOARD_VERSION(new DashboardVersion("DMU1")),
    DAY_TYPES(new DayTypeVersion("9999")),
    DISTRICT_MANAGERS(new DistrictManagerVersion("MN01")),
    DISTRICT_USERS(new DistrictUserVersion("MU01")),
    DOCTORS(new DoctorVersion("3J02")),
    DOCTOR_CLASSES(new DoctorClassVersion("3J09")),
    INSTITUTIONS(new InstitutionVersion("3J07")),
    INSTITUTION_DOCTOR_MAPS(new InstitutionDoctorMapVersion("3J31")),
    MODULES(new ModuleVersion("3J60")),
    OFF_TERRITORY_ACTIVITY(new OffTerritoryActivityVersion("3J92")),
    REASONS(new ReasonVersion("3J41")),
    REASON_TYPE(new ReasonTypeVersion("3J91")),
    SETTINGS(new SettingVersion("3J49")),
    SPECIALIZATIONS(new SpecializationVersion("3J03")),
    SPECIALZATION_GROUP_VERSION(new SpecializationGroupVersion("SG01"));
    
    /**
     * Set only by the constructor and never reassigned in this enum.
     */
    private TableVersion table;
    
    /**
     * Constructor
     * @param table
     */
    private VersionList(TableVersion table){
        this.table = table;
    }
    
    /**
     * Returns the code of the table whose version is being controlled.
     * @return 
     *      The table version code.
     */
    public String getCode(){
        // Delegates to the wrapped TableVersion, so the code comes from that object, not from the
        // constant's name.
        return table.getCode();
    }
    
    /**
     * Returns the {@code TableVersion} object associated with this {@code VersionList}.
     * @return 
     *      The associated {@code TableVersion}
     */
    public TableVersion getTable(){
        return table;
    }
}
