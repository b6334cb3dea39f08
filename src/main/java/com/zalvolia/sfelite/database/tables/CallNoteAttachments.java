/*
 * Defines the call-note attachment table as enum constants that each carry a SQL type string, a
 * description and a null protocol. getTableQuery sends all constants, in declaration order, to
 * TableFactory.generateTable.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum CallNoteAttachments implements DatabaseTable{

    /**
     * Unlike CallNotes.ID, this key has no AUTOINCREMENT keyword.
     */
    ID("INTEGER PRIMARY KEY",  "The unique identifier of the table", null),
    /**
     * The link to a call note is nullable and carries no REFERENCES clause.
     */
    CALL_NOTE_ID_FK("INTEGER", "The reference to the call note table", null),
    FILENAME("TEXT",  "The filename of the image taken by the user", null),
    PATH("TEXT",  "The path of the image", null),
    LOCAL_PATH("TEXT",  "The local path of the image", null),
    /**
     * STATUS_ID_FK and SENT fall back to 0 when an insert omits them.
     */
    STATUS_ID_FK("INTEGER DEFAULT 0", "The status of the image", null),
    SENT("INTEGER DEFAULT 0", "The status of the image if sent or not", null),
    MODIFIED_DATE("DATETIME", "The modified date of the record", null);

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
    private CallNoteAttachments(String type, String description, String protocol){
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
