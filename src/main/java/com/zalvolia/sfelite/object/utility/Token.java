/*
 * Holds one key and an untyped value. Nothing checks that the value fits the key.
 */
package com.zalvolia.sfelite.object.utility;

/**
 * A key with any value attached. Readers parse the key and cast the value to what that key
 * carries.
 */
public class Token {

    private String key;
    /**
     * Typed Object, so a wrong cast shows up only as a ClassCastException in the reader.
     */
    private Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
