/*
 * Holds a reason row: id, code, display name, whether remarks must go with it, the type_id of its
 * reason type and an int flag. The class only stores these; nothing here checks that remarks are
 * present.
 */
package com.zalvolia.sfelite.object;

/**
 * A missed or rescheduled call reason. The spinner that lists reasons shows toString, the name.
 */
public class Reason {

    private long id;
    private String code;
    private String name;
    /**
     * Only carried here; enforcing it is left to the screen that reads isRemarksRequired.
     */
    private boolean remarksRequired;
    private long type_id;
    private int flag;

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

    public boolean isRemarksRequired() {
        return remarksRequired;
    }

    public void setRemarksRequired(boolean remarksRequired) {
        this.remarksRequired = remarksRequired;
    }

    public long getType_id() {
        return type_id;
    }

    public void setType_id(long type_id) {
        this.type_id = type_id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        // Returns name as is, so it is null when no name was set.
        return name;
    }
}
