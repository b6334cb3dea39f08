/*
 * Each enum constant defines one column of this table through a SQL type-and-constraint string, a
 * description and a protocol value, which is null for every column here. getTableQuery hands all
 * constants, in declaration order, to TableFactory.generateTable and returns the string it builds.
 * Adding, removing or reordering constants therefore changes what the factory receives.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * The table definitions for activity_district_managers
 */

public enum ActivityDistrictManagers implements DatabaseTable {

    /**
     * As the primary key, the call id allows at most one district-manager row per call.
     */
    CALL_ID_FK("INTEGER PRIMARY KEY", "The reference id for the call.", null),
    DM_ID("TEXT NOT NULL", "The reference ids for the district managers [comma-delimited]", null),
    PM_ID("TEXT NOT NULL", "The reference ids for the managers [comma-delimited]", null),
    SIGNATURE_PATH("TEXT", "The path/location of the signature in the file system.", null),
    STATUS_ID_FK("INTEGER", "The reference status id [SENT,UNSENT].", null),
    SIGNATURE_DATE("TEXT", "The date signature was signed.", null);

    //Properties
    private String type;
    private String description;
    private String protocol;

    /**
     * Constructor
     *
     * @param type        The type of the field
     * @param description The description of the field
     * @param protocol    The protocol for that field
     */
    private ActivityDistrictManagers(String type, String description, String protocol){
        this.type = type;
        this.description = description;
        this.protocol = protocol;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getProtocol() {
        return protocol;
    }

    @Override
    public String getTableQuery() {
        // values() returns the constants in declaration order, and the two remaining arguments are
        // passed as null.
        return TableFactory.generateTable(values(), null, null);
    }
}
