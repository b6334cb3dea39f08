/*
 * A doctor specialization that doubles as a CheckListViewItem, so it can sit in a checkable list
 * whose row text comes from getLabel.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.object.utility.CheckListViewItem;

/**
 * A doctor specialization, listed by name in the contact filter.
 */
public class Specialization extends CheckListViewItem {

    private long id;
    private String code;
    private String name;
    /**
     * Set only; no getter here reads it back.
     */
    private String specializationGroupCode;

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

    public void setSpecializationGroupCode(String specializationGroupCode) {
        this.specializationGroupCode = specializationGroupCode;
    }

    @Override
    public String getLabel() {
        // Returns name as is, null when never set.
        return name;
    }
}
