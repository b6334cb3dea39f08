package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * The table definitions for dashboards
 */

public enum Dashboards implements DatabaseTable{

    /**
     * Plain INTEGER PRIMARY KEY, so ids come from whoever inserts the row.
     */
    ID("INTEGER PRIMARY KEY",  "The unique identifier.", null),
    /**
     * Unique, so each dashboard code appears once.
     */
    CODE("TEXT NOT NULL UNIQUE",  "Dashboard code", null),
    /**
     * Nullable, so a dashboard may have no position in the sequence.
     */
    SEQUENCE("INT", "The sequence in which order the dashboard will appear", null);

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

    private Dashboards(String type, String description, String protocol){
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
        // The constants are passed to TableFactory in declaration order.
        return TableFactory.generateTable(values(), null, null);
    }
}
