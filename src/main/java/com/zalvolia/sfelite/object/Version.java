/*
 * Holds one table version: a code identifying the table, a name and an int value. id can be set
 * but is never read back here.
 */
package com.zalvolia.sfelite.object;

/**
 * The version of a table, by its protocol code.
 */
public class Version {

    private long id;
    private String code;
    private String name;
    /**
     * Starts at 0 until set; the comparison with any other value happens outside this class.
     */
    private int value;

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

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
