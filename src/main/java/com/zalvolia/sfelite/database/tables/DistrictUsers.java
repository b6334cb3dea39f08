package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * The table definitions for district_users
 */

public enum DistrictUsers implements DatabaseTable{

    /**
     * Ids are supplied on insert rather than generated with AUTOINCREMENT.
     */
    ID("INTEGER PRIMARY KEY", "The auto-increment ID from the host", null),
    /**
     * Required but not unique, so two users can share a name.
     */
    NAME("TEXT NOT NULL", "The district user name.", null);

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

    private DistrictUsers(String type, String description, String protocol){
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
        // The constants go to TableFactory in declaration order.
        return TableFactory.generateTable(values(), null, null);
    }
}
