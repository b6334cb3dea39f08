/*
 * Holds one row of the custom list dialog, pairing shown text with the object it stands for. It
 * only stores what it is given and never checks that object matches tag.
 */
package com.zalvolia.sfelite.object.utility;

/**
 * One row of the custom list dialog. value is the text shown and filtered on, object holds the
 * item the row stands for, and tag tells the kinds of item apart. Not selected until set.
 */
public class CustomListObject {

    private long id;
    /**
     * Separate from value, so the shown text can change without changing the key.
     */
    private String code;
    private String value;
    /**
     * Typed Object, so readers cast it back, and they should check tag first to know which type to
     * cast to.
     */
    private Object object;
    /**
     * Defaults to 0 until set.
     */
    private int tag;
    private boolean selected;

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

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
