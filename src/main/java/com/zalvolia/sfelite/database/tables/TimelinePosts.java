/*
 * Defines the columns of the timeline post table, holding a doctor's posts with type, message,
 * status, sent flag, dates and links to the institution doctor mapping and cycle day. Each
 * constant supplies its column type and description, and getTableQuery passes all constants in
 * declaration order to TableFactory.generateTable with both trailing arguments null.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum TimelinePosts implements DatabaseTable {
    //@formatter:off
    ID("INTEGER PRIMARY KEY", "The unique identifier.", null), //0
    /**
     * CODE is UNIQUE but not NOT NULL, so several rows may lack a code while any given code can
     * appear only once.
     */
    CODE("TEXT UNIQUE","The timeline code.", null), //1
    /**
     * DOCTOR_ID_FK, POST_TYPE_ID_FK, STATUS_ID_FK, CREATED_DATE and MODIFIED_DATE must be supplied
     * on insert; SENT is also NOT NULL but takes 0 when left out.
     */
    DOCTOR_ID_FK("INT NOT NULL","Doctor's id for the post", null), //2
    POST_TYPE_ID_FK("INT NOT NULL", "Type id for the timeline post", null), //3
    MESSAGE("TEXT", "Message included in the timeline post", null), //4
    STATUS_ID_FK("INT NOT NULL", "Determine if the post has been deleted or tagged as inactive", null), //5
    SENT("INT NOT NULL DEFAULT 0", "Flag to determine if the post has been sent to the host", null), //6
    CREATED_DATE("DATE NOT NULL", "Date the post is created", null), //7
    MODIFIED_DATE("DATE NOT NULL", "Date the post is modified", null), //8
    /**
     * INST_DOC_ID_FK, CYCLE_DAY_ID_FK and PLANNED default to 0 when an insert omits them.
     */
    INST_DOC_ID_FK("INT DEFAULT 0", "The institution doctor mapping id.", null), //9
    CYCLE_DAY_ID_FK("INT DEFAULT 0", "The reference cycle day id of the call.", null), //10
    PLANNED("INT DEFAULT 0", "The flag to determine if the call is planned [1:Yes 0:No]", null); //11
    //@formatter:on

    private String type, description, protocol;

    TimelinePosts(String type, String description, String protocol) {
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
        // Column order follows declaration order, which the trailing position markers track.
        return TableFactory.generateTable(TimelinePosts.values(), null, null);
    }
}
