/*
 * Defines the call report table, one enum constant per column holding a SQL type string, a
 * description and a null protocol. getTableQuery passes all constants, in declaration order, to
 * TableFactory.generateTable, so a column added here must also be declared in the right position.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * The table definitions for call_reports
 */

public enum CallReports implements DatabaseTable{

    ID("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null),
    /**
     * The doctor mapping, cycle set and cycle number are all NOT NULL, so a report row cannot be
     * stored without all three.
     */
    INST_DOC_ID_FK("INTEGER NOT NULL", "The institution doctor mapping id.", null),
    CYCLE_SET_ID_FK("INT NOT NULL", "The reference cycle set id.", null),
    CYCLE_NUMBER("INT NOT NULL", "The cycle number.", null),
    /**
     * The four count columns default to 0, so a report inserted with only its keys reads as zero
     * calls made and planned.
     */
    CALL_COUNT("INT DEFAULT 0", "The actual call made count.", null),
    PLAN_COUNT("INT DEFAULT 0", "The planned call count.", null),
    DOCTOR_MAX_VISIT("INT DEFAULT 0", "The doctor's max visit for the cycle", null),
    /**
     * DOCTOR_CLASS_CODE is the only nullable TEXT column here.
     */
    DOCTOR_CLASS_CODE("TEXT", "The doctor's class code for the cycle", null),
    CALL_CONCENTRATION_ACTUAL("INT DEFAULT 0", "The total count of actual call concentrations; host computed", null),
    CALL_CONCENTRATION_PLANNED("INT DEFAULT 0", "The total count of planned call concentrations; host computed", null);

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

    private CallReports(String type, String description, String protocol){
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
