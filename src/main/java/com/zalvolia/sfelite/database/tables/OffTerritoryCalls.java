/*
 * Describes the off-territory call table, with one constant per column carrying SQL type text, a
 * description and a protocol value. The constructor stores those values, and the DatabaseTable
 * getters return them. getTableQuery passes all constants, in declaration order, to
 * TableFactory.generateTable with no extra column arrays. A row refers to an activity, a cycle day
 * and a status, and it records timing, location and signing details.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum OffTerritoryCalls implements DatabaseTable {

    //	Column  	"TYPE", 	DESCRIPTION , 																	PROTOCOL
    ID ("INTEGER PRIMARY KEY", "The unique identifier.", null),
    /**
     * The activity, cycle day and status references are the only NOT NULL columns, so an insert
     * must provide all three.
     */
    OFF_TERRITORY_ACT_ID_FK ("INTEGER NOT NULL", "The off territory activity id.", null),
    CYCLE_DAY_ID_FK("INT NOT NULL", "The reference cycle day id.", null),
    STATUS_ID_FK("INT NOT NULL", "The reference status id [NEW, EDITED, SIGNED, SENT]", null),
    /**
     * PLANNED, MAKEUP, JOINT_CALL and CALL_STARTED default to 0, so an omitted flag reads as 0
     * (no).
     */
    PLANNED("INT DEFAULT 0", "The flag to determine if the call is planned [1:Yes 0:No]", null),
    MAKEUP("INT DEFAULT 0", "The flag to determine make-up calls. [1:Yes 0:No]", null),
    REMARKS("TEXT", "Remarks for the call", null),
    START_DATETIME("DATETIME", "The start datetime of the call.", null),
    END_DATETIME("DATETIME", "The end datetime of the call.", null),
    /**
     * Both coordinates default to 0, so a call saved without a location reads back as latitude 0,
     * longitude 0.
     */
    LATITUDE("DOUBLE DEFAULT 0", "The latitude of the location when the signature was made.", null),
    LONGITUDE("DOUBLE DEFAULT 0", "The longitude of the location when the signature was made.", null),
    /**
     * The description uses 0 for a call that was not rescheduled, but the column has no SQL
     * default, so an insert that omits it stores null instead of 0.
     */
    RESCHEDULE_DATE("INTEGER", "The reschedule date. Value used is the reference cycle day id of the date. 0 if call was not rescheduled.", null),
    SIGNED_DAY_ID("INTEGER", "The day the call was actually finalized.", null),
    PROVIDER ("TEXT", "The provider used for the acquired GPS", null),
    JOINT_CALL ("INT DEFAULT 0", "The flag to determine if the call was with a manager", null),
    /**
     * TEXT holds both cases the description gives: a string before signing and 1/0 afterwards.
     */
    DOCTOR_PROXY ("TEXT", "The doctor proxy for the call (String if not signed, 1/0 if signed)", null),
    CALL_STARTED ("INT DEFAULT 0", "Flag to determine of the call has already been started", null);

    /**
     * Filled from the constant arguments; every constant here passes null as protocol.
     */
    private String type;
    private String description;
    private String protocol;

    OffTerritoryCalls(String type, String description, String protocol) {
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
        return TableFactory.generateTable(OffTerritoryCalls.values(), null, null);
    }
}
