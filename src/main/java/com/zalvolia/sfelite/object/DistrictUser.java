/*
 * Holds an id and a name with setters only, so no shown code reads them back.
 */
package com.zalvolia.sfelite.object;

/**
 * A district user, as stored in the DistrictUsers table.
 */
public class DistrictUser {

    private long id;
    private String name;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
