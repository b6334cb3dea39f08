/*
 * Holds a version code fixed at construction; subclasses implement update and delete against a
 * database object, reporting through a Handler.
 */
package com.zalvolia.sfelite.database.factories;

import android.os.Handler;

public abstract class TableVersion {
    private final String code;

    public TableVersion (String code){
        this.code = code;
    }

    public String getCode(){
        return this.code;
    }

    public abstract void update(Object database, Handler textbox);

    public abstract void delete(Object database, Handler textbox);
}
