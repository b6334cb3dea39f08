/*
 * Builds a CREATE TABLE IF NOT EXISTS statement from an array of column descriptors. The table
 * name is the simple class name of the first descriptor, and each column is written as its
 * toString() followed by its type. Optional PRIMARY KEY and UNIQUE clauses are then appended by
 * the two private helpers.
 */
package com.zalvolia.sfelite.database.factories;

import android.util.Log;

/**
 * Creates tables that complies with data.
 */
public abstract class TableFactory {
    /**
     * Set by generateTable before either key helper runs, because both helpers read it for their
     * log lines.
     */
    private static String TABLE_NAME;

    public static String generateTable(DatabaseTable[] tables, String[] primaryKey, String[] uniqueKey){
        StringBuilder table = new StringBuilder();

        // tables must be non-null and non-empty; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        TABLE_NAME = tables[0].getClass().getSimpleName();

        table.append("CREATE TABLE IF NOT EXISTS ");
        table.append(TABLE_NAME);
        table.append(" (");

        for(int i = 0; i < tables.length; i++){
            table.append(tables[i].toString());
            table.append(" ");
            table.append(tables[i].getType());

            // Two columns a INTEGER and b TEXT give "a INTEGER, b TEXT" with no trailing comma.
            if(i < tables.length - 1) table.append(", ");
        }

        if(primaryKey != null) {
            table.append(", ");
            table.append(addPrimaryKey(primaryKey));
        }

        if(uniqueKey != null) {
            table.append(", ");
            table.append(addUniqueKey(uniqueKey));
        }

        table.append(")");

        Log.i(TableFactory.class.getSimpleName(), TABLE_NAME + " created.");

        return table.toString();
    }

    private static String addPrimaryKey(String[] primaryKey){
        StringBuilder pKey = new StringBuilder();

        pKey.append("PRIMARY KEY (");

        // Joins the names with commas, so {"id", "code"} yields PRIMARY KEY (id, code).
        for(int i = 0; i < primaryKey.length; i++){
            pKey.append(primaryKey[i]);

            if(i <primaryKey.length - 1) pKey.append(", ");
        }

        pKey.append(")");

        Log.i(TableFactory.class.getSimpleName(), TABLE_NAME + " adding primary key.");

        return pKey.toString();
    }

    private static String addUniqueKey(String[] uniqueKey){
        StringBuilder uKey = new StringBuilder();

        uKey.append("UNIQUE (");

        for(int i = 0; i < uniqueKey.length; i++){
            uKey.append(uniqueKey[i]);

            if(i <uniqueKey.length - 1) uKey.append(", ");
        }

        uKey.append(")");

        Log.i(TableFactory.class.getSimpleName(), TABLE_NAME + " adding unique key.");

        return uKey.toString();
    }

    /**
     * Returns the first descriptor's own query, or an empty string for a null or empty array.
     */
    public static String getTableQuery(DatabaseTable[] table){
        if(table != null && table.length > 0) return table[0].getTableQuery();
        return "";
    }
}
