/*
 * Describes the specialization table as enum constants, each holding an SQL column definition, a
 * description and a null protocol; getTableQuery hands every constant, in declaration order, to
 * TableFactory.generateTable to build the table query string.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum Specializations implements DatabaseTable {
    //@formatter:off
    ID("INTEGER PRIMARY KEY","The auto-increment ID for the specialization from the host",null),
    /**
     * CODE is NOT NULL UNIQUE, so the database rejects a row without a code or with a code already
     * stored.
     */
    CODE("TEXT NOT NULL UNIQUE","The code of the specialization",null),
    NAME("TEXT","The name of the specialization",null),
    SPECIALIZATION_GROUP_CODE("TEXT NOT NULL","The group of the specialization.",null);
    //@formatter:on

    private String type, description, protocol;

    Specializations(String type, String description, String protocol) {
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
        // Both trailing arguments are null here, while the time log tables pass column names as
        // the third argument.
        return TableFactory.generateTable(Specializations.values(),null,null);
    }
}
