/*
 * Holds one specialization group: id, code and name. Built either empty and filled by setters, or
 * all at once by the three-value constructor.
 */
package com.zalvolia.sfelite.object;

/**
 * A group of specializations, keyed by its code.
 */
public class SpecializationGroup {

    private long id;
    private String code;
    private String name;

    /**
     * Leaves id 0 and code and name null until the setters run.
     */
    public SpecializationGroup() {
    }

    public SpecializationGroup(long id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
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
