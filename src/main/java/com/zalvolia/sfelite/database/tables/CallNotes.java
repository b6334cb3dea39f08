/*
 * Defines the call notes table, one enum constant per column with a SQL type string, a description
 * and a null protocol. getTableQuery passes every constant, in declaration order, to
 * TableFactory.generateTable and returns the result.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum CallNotes implements DatabaseTable{

    ID("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null),
    /**
     * CALL_ID_FK and CALL_NOTE_TYPE_ID_FK are NOT NULL, so an insert fails unless it supplies
     * both.
     */
    CALL_ID_FK("INT NOT NULL", "The reference call id.", null),
    CALL_NOTE_TYPE_ID_FK("INT NOT NULL", "The reference call note type id.", null),
    NOTES("TEXT", "The call notes/message/remarks.", null),
    DATETIME("DATETIME", "The date and time the note was made", null),
    /**
     * An insert without an institution-doctor mapping stores 0 here rather than NULL.
     */
    INST_DOC_ID_FK("INT DEFAULT 0", "The institution doctor mapping id.", null);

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
    private CallNotes(String type, String description, String protocol){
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
