/*
 * Defines the call district-manager table with one enum constant per column, each holding a SQL
 * type string, a description and a null protocol. getTableQuery gives every constant, in
 * declaration order, to TableFactory.generateTable, so the constant order is the order the factory
 * sees.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * The table definitions for call_district_managers
 */
public enum CallDistrictManagers implements DatabaseTable{

    /**
     * PRIMARY KEY on the call id limits the table to one row per call.
     */
    CALL_ID_FK("INTEGER PRIMARY KEY", "The reference id for the call.", null),
    DM_ID("TEXT NOT NULL", "The reference ids for the district managers [comma-delimited]" , null),
    /**
     * Both manager id lists are NOT NULL TEXT, so a row needs at least an empty string in each.
     */
    PM_ID("TEXT NOT NULL", "The reference ids for the project managers [comma-delimited]", null),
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
    private CallDistrictManagers(String type, String description, String protocol){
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
        return TableFactory.generateTable(values(), null, null);
    }
}
