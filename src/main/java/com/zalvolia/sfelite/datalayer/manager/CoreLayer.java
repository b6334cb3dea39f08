/*
 * Base for the per-table data classes: each subclass sets context, table and databaseName, and
 * open() re-fetches the shared database handle from the OpenHelper singleton before each use.
 */
package com.zalvolia.sfelite.datalayer.manager;

import android.content.Context;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class CoreLayer {

	protected SQLiteDatabase database;
	protected Context context;
	protected String table;
	protected String databaseName;
	protected String[] columns;
	
	protected void open() {
		database = OpenHelper.getInstance(context).getDatabase();
	}
	
	public abstract long add(Object object);
	public abstract void edit(Object object);
	public abstract void delete(Object id);
	public abstract Object get(Object id);
	public abstract ArrayList<?> getAll();
}
