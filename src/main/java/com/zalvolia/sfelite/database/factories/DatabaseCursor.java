/*
 * Declares conversion of an SQLCipher cursor into a list or one object.
 */
package com.zalvolia.sfelite.database.factories;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public interface DatabaseCursor {
    ArrayList<?> cursorToList(Cursor cursor);
    Object cursorToObject(Cursor cursor);
}
