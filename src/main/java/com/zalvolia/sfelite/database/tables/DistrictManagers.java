package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

/**
 * The table definitions for district_managers
 */

public enum DistrictManagers implements DatabaseTable{

    /**
     * Not AUTOINCREMENT, so the id is expected from the inserted data.
     */
    ID("INTEGER PRIMARY KEY", "The auto-increment ID from the host", null),
    /**
     * Unlike most code columns here, this one is not UNIQUE, so duplicate manager codes are
     * accepted.
     */
    CODE("TEXT NOT NULL", "The district manager code.", null),
    NAME("TEXT NOT NULL", "The district manager name.", null),
    /**
     * Nullable, so a manager may have no type.
     */
    TYPE("INT", "The manager type.", null);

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

    private DistrictManagers(String type, String description, String protocol){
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
        // The constants are handed to TableFactory in declaration order.
        return TableFactory.generateTable(values(), null, null);
    }
}
