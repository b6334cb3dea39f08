/*
 * Holds one day type and writes it as a caret-separated record through serialize. The setters fill
 * it field by field, and nothing is checked.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;
import com.zalvolia.sfelite.utilities.FlagHelper;

/**
 * A day type (regular, holiday, special, weekend). Only enabled types can be planned.
 */
public class DayType implements Serializable {

    private int id;
    private String code;
    private String name;
    private boolean enabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Caret-separated in DayTypes column order: id, code, name, enabled flag as FlagHelper.toInt.
     */
    @Override
    public String serialize() {
        // Example: id 2, code H, name Holiday and enabled true give 2^H^Holiday^ followed by
        // FlagHelper.toInt(true). A null code or name appears as the text null.
        return id + "^" + code + "^" + name + "^" + FlagHelper.toInt(enabled);
    }
}
