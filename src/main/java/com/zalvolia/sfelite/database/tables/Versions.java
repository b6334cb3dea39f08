/*
 * Defines the columns of the version table, one row per table code and name with a numeric version
 * value. Each constant supplies its column type and description, and getTableQuery passes all
 * constants in declaration order to TableFactory.generateTable.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum Versions implements DatabaseTable {
    //@formatter:off
    ID("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null), //0
    CODE("TEXT NOT NULL", "The protocol code for the given table.", null), //1
    NAME("TEXT NOT NULL", "The table version name.", null), //2
    /**
     * A row inserted without VALUE reads as version 0.
     */
    VALUE("DOUBLE DEFAULT 0", "The table version.",null); //3
    //@formatter:on

    private String type, description, protocol;

    Versions(String type, String description, String protocol) {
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
        return TableFactory.generateTable(Versions.values(), null, null);
    }
}
