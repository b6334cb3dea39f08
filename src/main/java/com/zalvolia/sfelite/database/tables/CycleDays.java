package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * Reference table for host db's Cycle Days table
 */
public enum CycleDays implements DatabaseTable {

    //DEFINITIONS
    CYCLE_DAY_ID("INTEGER PRIMARY KEY", "The auto-increment ID from the host", null),
    /**
     * Required, so every cycle day belongs to a cycle set.
     */
    CYCLE_SET_ID_FK("INTEGER NOT NULL","The reference key to the cycle set", null),
    CYCLE_NUMBER("INT NOT NULL", "The cycle number", null),
    DAY_NUMBER("INT NOT NULL", "The zone number treated as a day number with respect to the cycle", null),
    /**
     * Unique on its own, so only one cycle day can exist per date across all cycle sets. A second
     * set covering the same date fails on insert.
     */
    DATE("DATE NOT NULL UNIQUE", "The date associated with the cycle day", null),
    DAY_TYPE_ID_FK("INTEGER NOT NULL", "The reference ID from the day type table", null),
    /**
     * The only optional column, so a day may have no label.
     */
    LABEL("TEXT", "The day label", null);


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
    private CycleDays(String type, String description, String protocol) {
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
        // Reordering constants changes the sequence TableFactory receives.
        return TableFactory.generateTable(values(), null, null);
    }
}
