package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * Reference table for host db's Cycle Sets table
 */

public enum CycleSets implements DatabaseTable{

    //DEFINITIONS
    ID("INTEGER PRIMARY KEY", "The auto-increment ID", null),
    /**
     * Unique, so two cycle sets cannot share a code. Inserting a repeated code fails.
     */
    CODE("TEXT NOT NULL UNIQUE", "The unique code for the cycle set", null),
    /**
     * Nullable, so a cycle set may carry no year.
     */
    YEAR("INT", "The year associated for the cycle", null),
    UPLOADER("TEXT", "The person that uploaded the cycle set", null),
    UPLOADED("DATE", "The date the cycle set was uploaded", null);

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
    private CycleSets(String type, String description, String protocol) {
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
        // Declaration order of the constants is what gets passed on.
        return TableFactory.generateTable(values(), null, null);
    }
}
