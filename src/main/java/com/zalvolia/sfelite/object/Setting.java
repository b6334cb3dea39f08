/*
 * Plain holder for one setting row; value stays text, so callers convert it to a number or flag
 * themselves and handle null.
 */
package com.zalvolia.sfelite.object;

/**
 * A host setting: a code and its text value.
 */
public class Setting {

    private long id;
    private String code;
    private String value;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
