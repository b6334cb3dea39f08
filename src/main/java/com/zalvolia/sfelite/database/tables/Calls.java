/*
 * Defines the calls table as enum constants, each carrying a SQL type-and-constraint string, a
 * description and a protocol value. Most protocols are null, while the last three constants use
 * empty strings. getTableQuery passes every constant, in declaration order, to
 * TableFactory.generateTable and returns the string it builds.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * Reference table for host db's Calls table
 */
public enum Calls implements DatabaseTable {

    //DEFINITIONS
    ID("INTEGER PRIMARY KEY", "The unique identifier.", null),
    /**
     * The doctor mapping, cycle day and status are the NOT NULL columns added after ID, so an
     * insert must supply all three.
     */
    INST_DOC_ID_FK("INT NOT NULL","The institution doctor mapping id.", null),   //FK
    CYCLE_DAY_ID_FK("INT NOT NULL","The reference cycle day id.", null),          //FK
    STATUS_ID_FK("INT NOT NULL", "The reference status id [NEW, EDITED, SIGNED, SENT]", null),
    /**
     * The flag columns default to 0, so a call inserted without them counts as unplanned, not a
     * make-up call, not joint and not quick-signed.
     */
    PLANNED("INT DEFAULT 0", "The flag to determine if the call is planned [1:Yes 0:No]", null),
    MAKEUP("INT DEFAULT 0", "The flag to determine make-up calls. [1:Yes 0:No]", null),
    START_DATETIME("DATETIME", "The start datetime of the call.", null),
    END_DATETIME("DATETIME", "The end datetime of the call.", null),
    /**
     * Coordinates default to 0 rather than NULL, so a call without a GPS fix stores 0 in both.
     */
    LATITUDE("DOUBLE DEFAULT 0", "The latitude of the location when the signature was made.", null),
    LONGITUDE("DOUBLE DEFAULT 0", "The longitude of the location when the signature was made.", null),
    /**
     * The value is a cycle day id, not a date string, and 0 marks a call that was never
     * rescheduled.
     */
    RESCHEDULE_DATE("INTEGER", "The reschedule date. Value used is the reference cycle day id of " +
            "the date. 0 if call was not rescheduled.", null),
    SIGNED_DAY_ID("INTEGER", "The day the call was actually finalized.", null),
    /**
     * RETRY_COUNT is declared LONG, unlike the INT flag columns around it.
     */
    RETRY_COUNT("LONG DEFAULT 0", "The count of times a signature is retried", null),
    JOINT_CALL("INT DEFAULT 0", "The flag to determine if the call was with a manager", null),
    QUICK_SIGN("INT DEFAULT 0", "The flag to determine if the a quick sign was used", null),
    PROVIDER("TEXT", "The provider used for the acquired GPS", null),
    CALL_INSTRUCT_ID_FK("INTEGER DEFAULT 0", "The call instruction id that was used on the call", null),
    LOCATION_TIMESTAMP("TEXT", "The datetime of the acquried GPS", null),
    /**
     * The column's content changes form once the call is signed, so readers must handle both a
     * name string and a 1/0 flag.
     */
    DOCTOR_PROXY("TEXT", "The doctor proxy for the call (String if not signed, 1/0 if signed)", null),
    CALL_STARTED("INT DEFAULT 0", "Flag to determine of the call has already been started", null),
    /**
     * These three constants use empty strings, not null, for both description and protocol, and
     * are the only constants here with a non-null protocol.
     */
    LAST_POSTED_DATE("TEXT", "", ""),
    CALL_MODE_ID("INTEGER", "", ""),
    CONTACTLESS_MODE("INTEGER", "", "");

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
    private Calls(String type, String description, String protocol) {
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
        // values() returns the constants in declaration order, so the three newest columns are
        // handed to the factory last.
        return TableFactory.generateTable(values(), null, null);
    }
}
