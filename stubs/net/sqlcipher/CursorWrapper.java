// Stand-in for SQLCipher for Android on the JVM host: hands on to android.database.sqlite.
package net.sqlcipher;

/**
 * Wraps the android cursor that android.database.sqlite returned.
 */
public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

	public CursorWrapper(android.database.Cursor cursor) {
		super(cursor);
	}
}
