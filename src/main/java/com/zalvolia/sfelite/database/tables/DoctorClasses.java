package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * Reference table for host db's Doctor Classes table
 */

public enum DoctorClasses implements DatabaseTable{

    //DEFINITIONS
    ID("INTEGER PRIMARY KEY", "The auto-increment ID for the doctor's class", null),
    /**
     * Unique, so each class code can be stored only once. A repeated code fails on insert.
     */
    CODE("TEXT NOT NULL UNIQUE", "The code for the class", null),
    NAME("TEXT", "The name/description for the associated class code.", null),
    /**
     * Both visit limits default to 0, so a class inserted without them reads a limit of 0.
     */
    MAX_VISIT("INT DEFAULT 0", "The maximum visit allowed to a specific class.", null),
    /**
     * Defaults to 1, so a new class is included in device reports unless set to 0.
     */
    CLASS_VALIDITY("INT DEFAULT 1", "The flag to determine if the class will be included on the device reports", null),
    MAX_VISIT_PER_WEEK("INT DEFAULT 0", "The maximum visit per week allowed to a specific class.", null);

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
    private DoctorClasses(String type, String description, String protocol) {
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
        // Adding or reordering constants changes the sequence passed to TableFactory.
        return TableFactory.generateTable(values(), null, null);
    }
}
