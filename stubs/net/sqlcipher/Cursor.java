// Stand-in for SQLCipher for Android on the JVM host: hands on to android.database.sqlite.
package net.sqlcipher;

/**
 * Result of a query, as android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
