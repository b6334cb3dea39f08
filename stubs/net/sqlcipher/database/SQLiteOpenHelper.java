// Stand-in for SQLCipher for Android on the JVM host: hands on to android.database.sqlite.
package net.sqlcipher.database;

import android.content.Context;

/**
 * Hands creation and versioning on to an android.database.sqlite.SQLiteOpenHelper and passes its
 * callbacks back wrapped. The passphrase is taken and not applied.
 */
public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper helper;

	private SQLiteDatabase wrapped;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}
		};
	}

	private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
		if(wrapped == null || wrapped.getDatabase() != db) {
			wrapped = new SQLiteDatabase(db);
		}
		return wrapped;
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return wrap(helper.getWritableDatabase());
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
