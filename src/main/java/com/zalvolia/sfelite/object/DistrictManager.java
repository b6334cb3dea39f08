/*
 * Plain holder for a district manager's id, code and name, each with a getter and a setter;
 * nothing is derived or checked.
 */
package com.zalvolia.sfelite.object;

/**
 * A district manager that can join a call.
 */
public class DistrictManager {

    private long id;
    private String code;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
