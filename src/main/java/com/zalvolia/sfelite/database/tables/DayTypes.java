package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * Reference table for host db's Day Types table
 */
public enum DayTypes implements DatabaseTable{

    //DEFINITIONS
    ID("INTEGER PRIMARY KEY", "The auto-increment ID from the host", null),
    /**
     * Unique, so each day type code can be stored only once.
     */
    CODE("TEXT NOT NULL UNIQUE", "The code representation of the day type", null),
    NAME("TEXT NOT NULL", "The name of the type", null),
    /**
     * The default is quoted, but in SQLite the INT column's integer affinity stores '1' as the
     * integer 1.
     */
    ENABLED("INT DEFAULT '1'", "The flag if the day type is enabled in planning", null);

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
    private DayTypes(String type, String description, String protocol) {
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
        // Reordering the constants changes the sequence handed to TableFactory.
        return TableFactory.generateTable(values(), null, null);
    }
}
