/*
 * Manages the specialization-group table. Bulk add and delete of records pass to SyncUtil together
 * with the column list built in the constructor. Single rows are read into SpecializationGroup
 * objects, and one query returns only groups linked to at least one doctor through a
 * specialization. As in the other layers, each method that uses the database calls open() first
 * and catches exceptions by printing them.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.SpecializationGroups;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.SpecializationGroup;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class SpecializationGroupLayer extends CoreLayer implements DatabaseCursor {

	public SpecializationGroupLayer(Context context) {
		this.context = context;
		this.table = SpecializationGroups.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
		// Each name is stored at its enum constant's ordinal, so columns follows declaration order
		// and columns[0] is the first constant, which delete and add use as the key.
		columns = new String[SpecializationGroups.values().length];
		for (SpecializationGroups column : SpecializationGroups.values()) //copying all to String[]
			columns[column.ordinal()] = column.toString();
	}

	public long add(ArrayList<String> records, Handler handler) {
		return SyncUtil.add(records,columns, table, databaseName, context, handler);
	}
	
	/**
	 * Rows are matched on the first column, columns[0].
	 */
	public void delete(ArrayList<String> records, Handler handler) {
		SyncUtil.delete(records, table, columns[0], databaseName, context, handler);
	}
	
	@Deprecated
	@Override
	public long add(Object obj) {
		// The cast happens before the try, so an argument that is not a String[] throws to the
		// caller. A shorter array makes data[i] throw inside the try, which returns -1 with
		// nothing written.
		String[] data = (String[]) obj;
		open();
		long id = -1;
		try {
			ContentValues cv = new ContentValues();
			
			int i = 0;
			for(SpecializationGroups column : SpecializationGroups.values()) {
				// data[i] is paired with the i-th constant, so the array must list values in enum
				// declaration order.
				cv.put(column.toString(), data[i]);
				i++;
			}
			id = database.insert(table, null, cv);
			// A -1 insert result is treated as an existing key: the first column is removed from
			// the values and the row whose key equals data[0] is updated, and id then becomes the
			// count of updated rows.
			if(id == -1) { //record exists. update it now
				cv.remove(SpecializationGroups.values()[0].toString()); //removing PK
				id = database.update(table, cv, SpecializationGroups.values()[0].toString() + " = ? ", new String[]{ data[0] });
			}
			cv.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public void edit(Object obj) {	}

	@Override
	public void delete(Object id) {
		StringBuilder where = new StringBuilder();
		where.append(SpecializationGroups.ID.toString()).append("=?");
		open();
		try {
			database.delete(table, where.toString(),
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the object from this cursor directly, because cursorToObject in this class always
	 * returns null.
	 */
	@Override
	public Object get(Object id) {
		StringBuilder q = new StringBuilder();
		q.append("SELECT * FROM ").append(table).append(" WHERE ").append(
				SpecializationGroups.ID.toString()).append(" = ?");
		open();
		SpecializationGroup obj = null;
		try {
			Cursor c = database.rawQuery(q.toString(),
					new String[] { String.valueOf(id) });
			if (c.moveToFirst()) {
				obj = new SpecializationGroup();
				obj.setId(c.getLong(c
						.getColumnIndex(SpecializationGroups.ID.toString())));
				obj.setCode(c.getString(c
						.getColumnIndex(SpecializationGroups.CODE.toString())));
				obj.setName(c.getString(c
						.getColumnIndex(SpecializationGroups.NAME.toString())));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public ArrayList<SpecializationGroup> getAll() {
		StringBuilder q = new StringBuilder();
		q.append("SELECT * FROM ").append(table).append(" ORDER BY ").
				append(SpecializationGroups.NAME);
		// The empty list is replaced by cursorToList's result, which is null for an empty table;
		// only a caught exception leaves the empty list in place.
		ArrayList<SpecializationGroup> list = new ArrayList<SpecializationGroup>();
		open();
		try {
			list = cursorToList(database.rawQuery(q.toString(), null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public ArrayList<SpecializationGroup> cursorToList(Cursor cursor) {
		// Returns null when the cursor has no rows and closes the cursor in every case.
		ArrayList<SpecializationGroup> list = null;
		if (cursor.moveToFirst()) {
			list = new ArrayList<SpecializationGroup>();
			do {
				SpecializationGroup obj = new SpecializationGroup();
				obj.setId(cursor
						.getLong(cursor
								.getColumnIndex(SpecializationGroups.ID
										.toString())));
				obj
						.setCode(cursor.getString(cursor
								.getColumnIndex(SpecializationGroups.CODE
										.toString())));
				obj
						.setName(cursor.getString(cursor
								.getColumnIndex(SpecializationGroups.NAME
										.toString())));
				list.add(obj);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	@Override
	public Object cursorToObject(Cursor cursor) {
		return null;
	}
	
	/**
	 * Use this method to get all specialization-groups for all doctors. Returns only those specialization-group with specializations for assigned doctors.
	 * @return All specialization-groups for all doctors.
	 */
	public ArrayList<SpecializationGroup> getAllSpecializationGroupForAllDoctors() {
		StringBuilder q = new StringBuilder();
		// Groups join specializations on group code, and specializations join doctors on
		// specialization id; DISTINCT keeps a group with many doctors to one row, and groups with
		// no doctor are left out.
		q.append("SELECT DISTINCT A.* FROM ").append(table).append(" A ")
		.append(" JOIN ")
		.append(Specializations.class.getSimpleName()).append(" B ")
		.append(" ON A.").append(SpecializationGroups.CODE).append(" = B.").append(Specializations.SPECIALIZATION_GROUP_CODE)
		.append(" JOIN ")
		.append(Doctors.class.getSimpleName()).append(" C ")
		.append(" ON B.").append(Specializations.ID).append(" = C.").append(Doctors.SPECIALIZATION_ID_FK)
		.append(" ORDER BY A.").append(SpecializationGroups.NAME);
		ArrayList<SpecializationGroup> list = new ArrayList<SpecializationGroup>();
		open();
		try {
			list = cursorToList(database.rawQuery(q.toString(), null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
