/*
 * Defines the doctors table as enum constants, one per column, each holding a SQL type string, a
 * description and a null protocol. getTableQuery passes every constant, in declaration order, to
 * TableFactory.generateTable and returns its output.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * Reference table for host db's Doctors table
 */

public enum Doctors implements DatabaseTable{

    //DEFINITIONS
    DOC_ID("INTEGER PRIMARY KEY", "The auto-increment ID of the doctor from the host", null),
    /**
     * UNIQUE on the code makes a second insert with an existing doctor code fail.
     */
    DOC_CODE("TEXT NOT NULL UNIQUE", "The code representation of the doctor", null),
    DOC_NAME("TEXT NOT NULL", "The name of the doctor", null),
    /**
     * The specialization link may be NULL, so a doctor can be stored without a specialization.
     */
    SPECIALIZATION_ID_FK("INTEGER", "The reference key for the Specializations table", null), //FK
    BIRTHDAY("TEXT", "The birthday of the doctor", null),
    SPOUSE("TEXT", "The spouse name of the doctor if any", null),
    CONTACT_NUMBER("TEXT", "The contact number of the doctor", null),
    PRC_LICENSE("TEXT", "The PRC license of the doctor", null),
    /**
     * EDITED defaults to 0, so freshly inserted doctors start as unedited.
     */
    EDITED("INT DEFAULT 0", "Indicated if doctor's info has been edited. [1:YES 0:NO]", null),
    EMAIL_ADDRESS("TEXT", "Doctor's email address", null),
    /**
     * The status defaults to 0 when an insert leaves it out.
     */
    DOCTOR_STATUS_ID_FK("INT DEFAULT 0", "Status to determine if the doctor should be deleted on cycle change", null);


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
    private Doctors(String type, String description, String protocol) {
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
        // The two arguments after values() are always null for this table.
        return TableFactory.generateTable(values(), null, null);
    }
}
