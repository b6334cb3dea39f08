/*
 * Defines the columns of the time log photo table, where each photo row points at a time log
 * through TIME_LOG_ID_FK. Each constant carries its column type and description, and getTableQuery
 * passes all constants plus the name of that link column to TableFactory.generateTable to get the
 * table query.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum TimeLogPhotos implements DatabaseTable {
    //@formatter:off
    ID("INTEGER PRIMARY KEY", "The unique identifier of the table",null), //0
    TIME_LOG_ID_FK("INTEGER", "The reference to the Time Log table",null), //1
    FILENAME("TEXT", "The filename of the image taken by the user", null), //2
    PATH("TEXT", "The path of the image", null), //3
    LOCAL_PATH("TEXT", "The local path of the image", null), //4
    STATUS_ID_FK("INTEGER DEFAULT 0", "The status of the image", null), //5
    SENT("INTEGER DEFAULT 0","The status of the image if sent or not",null), //6
    MODIFIED_DATE("DATETIME","The modified date of the record",null); //7

    //@formatter:on

    private String type, description, protocol;

    TimeLogPhotos(String type, String description, String protocol) {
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
        // TIME_LOG_ID_FK.toString() yields the constant name "TIME_LOG_ID_FK", because this enum
        // does not override toString.
        return TableFactory.generateTable(TimeLogPhotos.values(), null, new String[]{TIME_LOG_ID_FK.toString()});
    }
}
