/*
 * Stores and reads district-user rows in a table named after the DistrictUsers enum, with column
 * names taken from its constants in ordinal order. The constructor sets table, databaseName and
 * columns for the Handler-based SyncUtil add and delete. The other methods call open() and use the
 * inherited database directly. add inserts a positional String array and falls back to an update
 * keyed on the first column. Reads map the cursor to DistrictUser objects with only an id and a
 * name, and failures are printed and leave null.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.DistrictManagers;
import com.zalvolia.sfelite.database.tables.DistrictUsers;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.DistrictUser;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class DistrictUserLayer extends CoreLayer implements DatabaseCursor {

	public DistrictUserLayer(Context context) {

		this.context = context;
		table = DistrictUsers.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
		DistrictUsers[] values = DistrictUsers.values();
		columns = new String[values.length];
		for (int i = 0; i < values.length; ++i) {
			columns[values[i].ordinal()] = values[i].toString();
		}
	}

	@Override
	public void edit(Object data) {
		
	}

	/**
	 * values must be a String[] following DistrictUsers order. The method returns the inserted row
	 * id, or the number of rows changed when insert returns -1 and the key-based update runs
	 * instead.
	 */
	@Override
	public long add(Object objectToAdd) {

		String[] values = (String[]) objectToAdd;

		ContentValues initialValues;
		long flag = -1;
		DistrictUsers[] districtUsersValues = DistrictUsers.values();
		open();
		try {
			initialValues = new ContentValues();
			for (int i = 0; i < districtUsersValues.length; i++) {
				initialValues.put(districtUsersValues[i].toString(), values[i]);
			}
			flag = database.insert(table, null, initialValues);
			// insert failed (e.g. existing id): update the row instead
			if (flag == -1) {
				// The key is removed so that only the non-key columns are written, while the WHERE
				// clause still matches on it.
				initialValues.remove(districtUsersValues[0].toString());
				flag = database.update(table, initialValues, districtUsersValues[0].toString() + " = ? ",
						new String[] { values[0] });
			}
			initialValues.clear();
			initialValues = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Pairs values with columns by position, so the list must follow the enum order.
	 */
	public long add(ArrayList<String> values, Handler handler) {

		return SyncUtil.add(values, columns, table, databaseName, context, handler);
	}

	public void delete(ArrayList<String> values, Handler handler) {

		SyncUtil.delete(values, table, columns[0], databaseName, context, handler);
	}

	/**
	 * Errors are only printed, and nothing tells the caller whether a row matched.
	 */
	@Override
	public void delete(Object id) {

		String selection = DistrictUsers.ID.toString() + "=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };

		open();
		try {
			database.delete(table, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives null for an unknown id or a failed query.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public DistrictUser get(Object id) {

		String selectQuery = "SELECT * FROM " + table + " WHERE " + DistrictUsers.ID.toString() + " = ? ";

		DistrictUser object = null;
		open();
		try {
			object = (DistrictUser) cursorToObject(database.rawQuery(selectQuery, new String[] { String.valueOf(id) }));
		} catch (Exception e) {
			e.printStackTrace();

		}
		return object;
	}

	/**
	 * Sorted by name; an empty table returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<DistrictUser> getAll() {

		String selectQuery = "SELECT * FROM " + table + " ORDER BY " + DistrictUsers.NAME;

		ArrayList<DistrictUser> objects = null;
		open();
		try {
			objects = cursorToList(database.rawQuery(selectQuery, null));

		} catch (Exception e) {
			e.printStackTrace();

		}
		return objects;
	}

	/**
	 * Matches any name containing the text; % and _ in the input act as wildcards.
	 */
	public ArrayList<DistrictUser> getAll(String string) {

		String selectQuery = "SELECT * FROM " + table + " WHERE " + DistrictUsers.NAME + " LIKE ?"
				+ " ORDER BY " + DistrictUsers.NAME;
		ArrayList<DistrictUser> objects = null;
		open();
		try {
			objects = cursorToList(database.rawQuery(selectQuery, new String[] { "%" + string + "%" }));

		} catch (Exception e) {
			e.printStackTrace();

		}
		return objects;
	}

	/**
	 * Column indices are looked up with the DistrictManagers ID and NAME names, so this table's
	 * columns must carry those same names. The cursor is closed before returning, and an empty
	 * result gives null.
	 */
	@Override
	public ArrayList<DistrictUser> cursorToList(Cursor cursor) {

		ArrayList<DistrictUser> objects = null;
		if (cursor.moveToFirst()) {
			objects = new ArrayList<DistrictUser>();
			DistrictUser object;
			do {
				object = new DistrictUser();
				object.setId(cursor.getLong(cursor.getColumnIndex(DistrictManagers.ID.toString())));
				object.setName(cursor.getString(cursor.getColumnIndex(DistrictManagers.NAME.toString())));
				objects.add(object);
				object = null;
			} while (cursor.moveToNext());

		}
		cursor.close();
		cursor = null;
		return objects;
	}

	/**
	 * Only the first row is read, using the same DistrictManagers column names as cursorToList.
	 */
	@Override
	public Object cursorToObject(Cursor cursor) {

		Object object = null;

		if (cursor.moveToFirst()) {
			object = new DistrictUser();
			((DistrictUser) object).setId(cursor.getLong(cursor.getColumnIndex(DistrictManagers.ID.toString())));
			((DistrictUser) object).setName(cursor.getString(cursor.getColumnIndex(DistrictManagers.NAME.toString())));

		}
		cursor.close();
		cursor = null;
		return object;
	}

}
