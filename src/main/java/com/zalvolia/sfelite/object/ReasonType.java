/*
 * Write-only as shown: id and code can be set but have no getters.
 */
package com.zalvolia.sfelite.object;

/**
 * A reason type, as stored in the ReasonTypes table.
 */
public class ReasonType {

    private long id;
    private String code;

    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
