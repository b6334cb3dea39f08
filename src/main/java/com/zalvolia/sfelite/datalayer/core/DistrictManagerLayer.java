/*
 * Stores and reads district-manager rows in a table named after the DistrictManagers enum, whose
 * constants also supply the column names in ordinal order. The constructor fills the table,
 * databaseName and columns fields, which the Handler-based add and delete pass to SyncUtil. The
 * single-row methods call open() before using the inherited database. add inserts a positional
 * String array and falls back to an update keyed on the first column. Reads run raw SQL and turn
 * the cursor into DistrictManager objects through cursorToList or cursorToObject, and any failure
 * is printed and leaves a null result.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.DistrictManagers;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.DistrictManager;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class DistrictManagerLayer extends CoreLayer implements DatabaseCursor {

	/**
	 * Columns are stored by ordinal, so columns[0] is the first enum constant, which is the key
	 * column used by the bulk delete.
	 */
	public DistrictManagerLayer(Context context) {

		this.context = context;
		table = DistrictManagers.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
		DistrictManagers[] values = DistrictManagers.values();
		columns = new String[values.length];
		for (int i = 0; i < values.length; ++i) {
			columns[values[i].ordinal()] = values[i].toString();
		}
	}

	@Override
	public void edit(Object data) {

	}

	/**
	 * values must be a String[] in enum order with at least one entry per constant; a shorter
	 * array throws inside the try, and the method returns -1. On success it returns the new row id
	 * from insert, or the number of rows changed by the update fallback.
	 */
	@Override
	public long add(Object objectToAdd) {

		String[] values = (String[]) objectToAdd;

		ContentValues initialValues;
		long flag = -1;
		DistrictManagers[] districtManagersValues = DistrictManagers.values();
		open();
		try {
			initialValues = new ContentValues();
			for (int i = 0; i < districtManagersValues.length; i++) {
				initialValues.put(districtManagersValues[i].toString(), values[i]);
			}
			flag = database.insert(table, null, initialValues);
			// insert failed (e.g. existing id): update the row instead
			if (flag == -1) {
				// The key column is dropped so the update writes only the other columns and
				// matches the row by its key in the WHERE clause.
				initialValues.remove(districtManagersValues[0].toString());
				flag = database.update(table, initialValues, districtManagersValues[0].toString() + " = ? ",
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
	 * columns pairs each column name with a value by position, so values must follow the enum
	 * order.
	 */
	public long add(ArrayList<String> values, Handler handler) {

		return SyncUtil.add(values, columns, table, databaseName, context, handler);
	}

	/**
	 * The rows are matched on columns[0], the first enum column.
	 */
	public void delete(ArrayList<String> values, Handler handler) {

		SyncUtil.delete(values, table, columns[0], databaseName, context, handler);
	}

	/**
	 * The id is turned into text with String.valueOf, and errors are only printed, so the caller
	 * cannot tell whether a row was removed.
	 */
	@Override
	public void delete(Object id) {

		String selection = DistrictManagers.ID.toString() + "=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };

		open();
		try {
			database.delete(table, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no row matches or the query throws; only the first row of the result is
	 * read.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public DistrictManager get(Object id) {

		String selectQuery = "SELECT * FROM " + table + " WHERE " + DistrictManagers.ID.toString() + " = ? ";

		DistrictManager object = null;
		open();
		try {
			object = (DistrictManager) cursorToObject(database.rawQuery(selectQuery, new String[] { String.valueOf(id) }));
		} catch (Exception e) {
			e.printStackTrace();

		}
		return object;
	}

	/**
	 * Rows come back sorted by name; an empty table gives null, not an empty list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<DistrictManager> getAll() {

		String selectQuery = "SELECT * FROM " + table + " ORDER BY " + DistrictManagers.NAME;

		ArrayList<DistrictManager> objects = null;
		open();
		try {
			objects = cursorToList(database.rawQuery(selectQuery, null));

		} catch (Exception e) {
			e.printStackTrace();

		}
		return objects;
	}
	
	/**
	 * return all the district manager sorted with the assigned DM record on top. 
	 * used to display the assigned DM first
	 * @param assignedDmId - id of the record to be displayed first
	 * @return - ArrayList of DistrictManager
	 */
	public ArrayList<DistrictManager> getAllSortByAssignedDM(int assignedDmId) {
		
		// With assignedDmId 7, the row with ID 7 gets SORT_ORDER 0 and every other row gets 1. The
		// trailing ORDER BY sorts the whole UNION, so row 7 comes first and the rest follow by
		// name. If no row has ID 7, the result is all rows by name.
		StringBuilder builder = new StringBuilder();
		
		// query to select the assigned dm record first....
		builder.append("SELECT *, 0 AS SORT_ORDER FROM ").append(table).append(" WHERE ").append(DistrictManagers.ID.toString())
				.append(" = ").append(String.valueOf(assignedDmId))
				.append(" UNION ")
				
				// search other records based on the name.... after the first assigned dm record
				.append("SELECT *, 1 AS SORT_ORDER FROM ").append(table).append(" WHERE ").append(DistrictManagers.ID.toString())
				.append(" <> ").append(String.valueOf(assignedDmId)).append(" ORDER BY SORT_ORDER, ").append(DistrictManagers.NAME);
		
		ArrayList<DistrictManager> objects = null;
		open();
		try {
			objects = cursorToList(database.rawQuery(builder.toString(), null));

		} catch (Exception e) {
			e.printStackTrace();

		}
		return objects;
		
	}

	/**
	 * The text is wrapped in % signs for a substring match, so "ann" matches "Joanne". Any % or _
	 * in the input also acts as a wildcard.
	 */
	public ArrayList<DistrictManager> getAll(String string) {

		String selectQuery = "SELECT * FROM " + table + " WHERE " + DistrictManagers.NAME + " LIKE ?"
				+ " ORDER BY " + DistrictManagers.NAME;
		ArrayList<DistrictManager> objects = null;
		open();
		try {
			objects = cursorToList(database.rawQuery(selectQuery, new String[] { "%" + string + "%" }));

		} catch (Exception e) {
			e.printStackTrace();

		}
		return objects;
	}

	/**
	 * Fields are read by column name, and the cursor is closed on every path that returns. An
	 * empty cursor yields null.
	 */
	@Override
	public ArrayList<DistrictManager> cursorToList(Cursor cursor) {

		ArrayList<DistrictManager> objects = null;
		if (cursor.moveToFirst()) {
			objects = new ArrayList<DistrictManager>();
			DistrictManager object;
			do {
				object = new DistrictManager();
				object.setId(cursor.getLong(cursor.getColumnIndex(DistrictManagers.ID.toString())));
				object.setCode(cursor.getString(cursor.getColumnIndex(DistrictManagers.CODE.toString())));
				object.setName(cursor.getString(cursor.getColumnIndex(DistrictManagers.NAME.toString())));
				objects.add(object);
				object = null;
			} while (cursor.moveToNext());

		}
		cursor.close();
		cursor = null;
		return objects;
	}

	@Override
	public Object cursorToObject(Cursor cursor) {

		Object object = null;

		if (cursor.moveToFirst()) {
			object = new DistrictManager();
			((DistrictManager) object).setId(cursor.getLong(cursor.getColumnIndex(DistrictManagers.ID.toString())));
			((DistrictManager) object).setCode(cursor.getString(cursor.getColumnIndex(DistrictManagers.CODE.toString())));
			((DistrictManager) object).setName(cursor.getString(cursor.getColumnIndex(DistrictManagers.NAME.toString())));

		}
		cursor.close();
		cursor = null;
		return object;
	}

}
