/*
 * Defines the activity notes table: each constant pairs a SQL type string with a description and a
 * null protocol. getTableQuery feeds all constants, in declaration order, to
 * TableFactory.generateTable.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum ActivityNotes implements DatabaseTable{

    /**
     * The database assigns the key when an insert leaves ID out.
     */
    ID("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null),
    /**
     * Both reference columns are NOT NULL, so every note must name an activity call and a note
     * type at insert time or the insert fails.
     */
    ACTIVITY_CALL_ID_FK("INT NOT NULL", "The reference activity id.", null),
    CALL_NOTE_TYPE_ID_FK("INT NOT NULL", "The reference call note type id.", null),
    NOTES("TEXT", "The call notes/message/remarks.", null),
    DATETIME("DATETIME", "The date and time the note was made", null);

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
    private ActivityNotes(String type, String description, String protocol){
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
