/*
 * Plain holder for a menu module. priority and active have getters and setters, but nothing here
 * sorts or filters by them.
 */
package com.zalvolia.sfelite.object;

/**
 * A menu module. code names the screen and name is its title.
 */
public class Module {

    private int id;
    private String code;
    private String name;
    /**
     * An int with no ordering rule in this class; callers decide whether lower values come first.
     */
    private int priority;
    private boolean active;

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

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
