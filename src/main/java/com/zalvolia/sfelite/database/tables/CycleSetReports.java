package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * Reference table for host db's Cycle Set Reports table
 */
public enum CycleSetReports implements DatabaseTable {

    //DEFINITIONS
    ID("INTEGER PRIMARY KEY", "The auto-increment ID", null),
    /**
     * The default 0 matches neither listed type. A row inserted without a type is neither call
     * rate nor call reach.
     */
    CYCLE_SET_REPORT_TYPE("INTEGER DEFAULT 0", "1 - Call Rate, 2 - Call Reach", null),
    CYCLE_SET_ID_FK("INTEGER NOT NULL", "The reference key to the cycle set", null),
    CYCLE_NUMBER("INT NOT NULL", "The cycle number", null),
    PERCENTAGE("INTEGER DEFAULT 0", "", null),
    /**
     * Required, so each report row is tied to one specialization group.
     */
    SPECIALIZATION_GROUP_CODE("TEXT NOT NULL", "The specialization group code",null);

    //PROPERTIES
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
    private CycleSetReports(String type, String description, String protocol) {
        this.type = type;
        this.description = description;
        this.protocol = protocol;
    }

    //METHODS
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
        // The constants are passed in declaration order.
        return TableFactory.generateTable(values(), null, null);
    }
}
