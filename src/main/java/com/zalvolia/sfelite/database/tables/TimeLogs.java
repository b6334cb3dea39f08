/*
 * Defines the columns of the time log table, one row per captured time in or time out with user,
 * institution, position, remarks and batch header. Each constant supplies its column type and
 * description, and getTableQuery sends all constants in declaration order, plus the names of two
 * columns, to TableFactory.generateTable.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum TimeLogs implements DatabaseTable {
    //@formatter:off
    ID("INTEGER PRIMARY KEY","The unique identifier of the table",null), //0
    USER("TEXT","The user the time log belongs",null), //1
    INSTITUTION_ID("INTEGER","The id of the institution where the time log belongs and reference to the institution table",null), //2
    /**
     * TIME, LATITUDE and LONGITUDE are plain TEXT with no constraint, so the database stores
     * whatever string is given.
     */
    TIME("TEXT","The captured datetime of the user's time log",null), //3
    LATITUDE("TEXT","The captured latitude of the time log",null), //4
    LONGITUDE("TEXT","The captured longitude of the time log",null), //5
    LOG_TYPE("INTEGER","The type of the time log whether its time in or time out",null), //6
    REMARKS("TEXT","Written remarks for the time log",null),
    STATUS_ID_FK("INTEGER DEFAULT 0", "The status of the time log",null),
    BATCH_HEADER("TEXT","The reference batch header for time in and time out",null);
    //@formatter:on
    private String type, description, protocol;

    TimeLogs(String type, String description, String protocol) {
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
        // The third argument lists "LOG_TYPE" then "BATCH_HEADER", in that order, taken from the
        // constants' default toString.
        return TableFactory.generateTable(TimeLogs.values(), null, new String[]{LOG_TYPE.toString(), BATCH_HEADER.toString()});
    }
}
