// Stand-in for SQLCipher for Android on the JVM host: hands on to android.database.sqlite.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

/**
 * Wraps an android.database.sqlite.SQLiteDatabase. Passphrases are taken and not applied, so the
 * files are plain SQLite.
 */
public class SQLiteDatabase {

	public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

	/**
	 * Only null is passed; no factory is applied.
	 */
	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * There are no native libraries to load.
	 */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
	}

	/**
	 * The password is dropped, so a file that real SQLCipher encrypted cannot be read through this
	 * stub, whereas SQLCipher would decrypt it with the right passphrase.
	 */
	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
	}

	android.database.sqlite.SQLiteDatabase getDatabase() {
		return db;
	}

	/**
	 * The passphrase is taken and not applied.
	 */
	public void changePassword(String password) {
	}

	public void rawExecSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new CursorWrapper(db.rawQuery(sql, selectionArgs));
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public int getVersion() {
		return db.getVersion();
	}

	public void setVersion(int version) {
		db.setVersion(version);
	}

	public String getPath() {
		return db.getPath();
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void close() {
		db.close();
	}
}
