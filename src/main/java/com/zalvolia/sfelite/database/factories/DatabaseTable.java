package com.zalvolia.sfelite.database.factories;

/**
 * Interface used for TableFactory method.
 */
public interface DatabaseTable {
    String getProtocol();
    String getTableQuery();
    /**
     * TableFactory writes this after toString() as the column's SQL type.
     */
    String getType();
    String getDescription();
}
