/*
 * Reads and writes rows of the Institutions table through the database handle and open() inherited
 * from CoreLayer, turning each row into an Institution object. The constructor fixes the table
 * name, a database name read from preferences and a column-name array in enum order, which the
 * sync-driven add and delete pass straight to SyncUtil. Each query method calls open() first, then
 * hands its cursor to cursorToObject or cursorToList, which read it and close it. The EDITED
 * column links several methods: updateInstitutionLocation writes it from the object,
 * getEditedInstitutions and hasEdited read rows where it is true, and stampEditedInstitutions
 * resets it to false.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class InstitutionLayer extends CoreLayer implements DatabaseCursor 
{	
	public InstitutionLayer(Context context)
	{
		this.context = context;
		// The table name is the enum's simple class name, so the enum class must be named exactly
		// like the SQL table.
		this.table = Institutions.class.getSimpleName();
		// The database name is read once here, so a later change to this preference does not
		// affect an existing instance.
		this.databaseName = PreferencesManager.
								getInstance(context).
								getString("DATABASE_STORAGE_OPTION");
		
		// columns[i] holds the string form of the enum constant with ordinal i, so the array
		// follows declaration order and columns[0] is the first declared column.
		this.columns = new String [Institutions.values().length];
		for(Institutions column : Institutions.values())
			columns[column.ordinal()] = column.toString();
	}

	@Override
	public void edit(Object object) {
	}
	
	public long add(ArrayList<String> syncDatas, Handler handler)
	{
		// Bulk path used for sync rows: the raw strings, this table's column order and the handler
		// are all passed to SyncUtil, and its result is returned unchanged.
		return SyncUtil.add(syncDatas, columns, table, databaseName, context, handler);
	}
	
	public void delete(ArrayList<String> syncDatas, Handler handler)
	{
		// The first declared column is passed to SyncUtil as the key column for the deletes.
		SyncUtil.delete(syncDatas, table, columns[0], databaseName, context, handler);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	@Override
	public long add(Object object) 
	{
		// The array must hold one value per enum column in declaration order; a shorter array
		// throws in the loop before any insert, the catch swallows it and -1 is returned.
		String [] datas = (String []) object;		
		long id = -1;
		open();
		try
		{
			ContentValues values = new ContentValues();
			Institutions [] colum = Institutions.values();
			for(int index = 0; index < colum.length; index++)
			{
				values.put(colum[index].toString(), datas[index]);
			}			
			id = database.insert(table, null, values);
			// Row already exists: update it by its key instead
			if(id == -1)
			{
				// The key column is dropped so the update rewrites only the other columns, with
				// datas[0] binding the key in the WHERE clause. On this path the returned value is
				// the update's affected-row count, not a row id.
				values.remove(colum[0].toString());
				id = database.update(table, values, colum[0].toString() + " = ? ", new String [] {datas[0]});
			}
			values.clear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Writes only id, code, name and, when present, location, so the other columns take their
	 * table defaults. An insert that fails returns -1; unlike the array version there is no update
	 * afterwards.
	 */
	public long add(Institution institution)
	{
		long id = -1;
		open();
		try
		{
			ContentValues values = new ContentValues();			
			values.put(Institutions.INST_ID.toString(), institution.getId());
			values.put(Institutions.INST_CODE.toString(), institution.getCode());
			values.put(Institutions.INST_NAME.toString(), institution.getName());
			// Skipping a null location leaves the column at its default instead of writing an
			// explicit NULL.
			if(institution.getLocation() != null)
				values.put(Institutions.INST_LOCATION.toString(), institution.getLocation());
			id = database.insert(table, null, values);
			values.clear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public void delete(Object object)
	{
		// The argument is bound through String.valueOf, so a Long id and a numeric String select
		// the same row.
		String where = Institutions.INST_ID.toString() + "=?";	
		open();
		try
		{
			database.delete(table, where, new String [] {String.valueOf(object)});			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public Institution get(Object object) 
	{
		// Returns null when no row has this id or when the query throws.
		String query = "SELECT * FROM " + table + " WHERE " + Institutions.INST_ID + " = ?";
		open();
		Institution inst = null;
		try
		{
			Cursor cursor = database.rawQuery(query, new String [] {String.valueOf(object)});
			inst = cursorToObject(cursor);			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return inst;
	}
	
	public long getId(String code)
	{
		// Returns 0 when no row has the code or the query throws; if several rows share a code,
		// the first row returned supplies the id.
		String query = "SELECT " + Institutions.INST_ID.toString() + " FROM " + table + " WHERE " + Institutions.INST_CODE.toString() + " = ? ";
		open();
		long id = 0;
		try
		{
			Cursor cursor = database.rawQuery(query, new String [] {code});
			if(cursor.moveToFirst())
				id = cursor.getLong(0);
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return id;
	}

	@Override
	public ArrayList<Institution> getAll() 
	{
		ArrayList<Institution> institutions = null;
		// Rows come back sorted by name. An empty table yields null, not an empty list, because
		// cursorToList only builds a list when there is a first row.
		String query = "SELECT * FROM " + table + " ORDER BY " + Institutions.INST_NAME;
		open();
		try
		{			
			Cursor cursor = database.rawQuery(query, null);
			institutions = cursorToList(cursor);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return institutions;
	}

	@Override
	public ArrayList<Institution> cursorToList(Cursor cursor) 
	{
		// Fields are read by column name through getColumnIndex, so the query must include every
		// column used below; every caller in this class uses SELECT *.
		if(cursor == null) return null;
		
		ArrayList<Institution> institutions = null; 		
		if(cursor.moveToFirst())
		{
			institutions = new ArrayList<Institution>();
			do
			{
				Institution inst = new Institution();
				inst.setId(cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString())));
				inst.setCode(cursor.getString(cursor.getColumnIndex(Institutions.INST_CODE.toString())));
				inst.setName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
				inst.setDeliveryLeadTime(cursor.getInt(cursor.getColumnIndex(Institutions.DELIVERY_LEAD_TIME.toString())));
				// Location and contact person are set only when the column is non-null, so the
				// Institution keeps its own default for those fields.
				if(!cursor.isNull(cursor.getColumnIndex(Institutions.INST_LOCATION.toString())))					
					inst.setLocation(cursor.getString(cursor.getColumnIndex(Institutions.INST_LOCATION.toString())));
				inst.setPaymentTermId(cursor.getLong(cursor.getColumnIndex(Institutions.PAYMENT_TERMS_ID.toString())));
				if(!cursor.isNull(cursor.getColumnIndex(Institutions.CONTACT_PERSON.toString())))
					inst.setContactPerson(cursor.getString(cursor.getColumnIndex(Institutions.CONTACT_PERSON.toString())));
				inst.setPaymentTermId(cursor.getLong(cursor.getColumnIndex(Institutions.PAYMENT_TERMS_ID.toString())));
				inst.setBillToId(cursor.getLong(cursor.getColumnIndex(Institutions.BILL_TO_ID_FK.toString())));
				inst.setShipToId(cursor.getLong(cursor.getColumnIndex(Institutions.SHIP_TO_ID_FK.toString())));
				inst.setLongitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LONGITUDE.toString())));
				inst.setLatitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LATITUDE.toString())));
				// EDITED is stored as an integer and turned back into a boolean by FlagHelper,
				// mirroring FlagHelper.toInt used when the flag is written.
				inst.setEdited(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Institutions.EDITED.toString()))));
				inst.setInstitutionTypeId(cursor.getLong(cursor.getColumnIndex(Institutions.INSTITUTION_TYPE_ID_FK.name())));
				
				institutions.add(inst);
			} while(cursor.moveToNext());
		}
		// The cursor is closed here, so callers must not read from it after this returns.
		cursor.close();
		return institutions;
	}
	
	@Override
	public Institution cursorToObject(Cursor cursor)
	{
		if(cursor == null) return null;
		
		Institution inst = null; 		
		// Only the first row is read; any other rows in the cursor are ignored.
		if(cursor.moveToFirst())
		{
			inst = new Institution();			
			inst.setId(cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString())));
			inst.setCode(cursor.getString(cursor.getColumnIndex(Institutions.INST_CODE.toString())));
			inst.setName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
			inst.setDeliveryLeadTime(cursor.getInt(cursor.getColumnIndex(Institutions.DELIVERY_LEAD_TIME.toString())));
			if(!cursor.isNull(cursor.getColumnIndex(Institutions.INST_LOCATION.toString())))					
				inst.setLocation(cursor.getString(cursor.getColumnIndex(Institutions.INST_LOCATION.toString())));
			if(!cursor.isNull(cursor.getColumnIndex(Institutions.CONTACT_PERSON.toString())))
				inst.setContactPerson(cursor.getString(cursor.getColumnIndex(Institutions.CONTACT_PERSON.toString())));
			inst.setPaymentTermId(cursor.getLong(cursor.getColumnIndex(Institutions.PAYMENT_TERMS_ID.toString())));
			inst.setBillToId(cursor.getLong(cursor.getColumnIndex(Institutions.BILL_TO_ID_FK.toString())));
			inst.setShipToId(cursor.getLong(cursor.getColumnIndex(Institutions.SHIP_TO_ID_FK.toString())));
			inst.setLongitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LONGITUDE.toString())));
			inst.setLatitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LATITUDE.toString())));
			inst.setEdited(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Institutions.EDITED.toString()))));
			inst.setInstitutionTypeId(cursor.getLong(cursor.getColumnIndex(Institutions.INSTITUTION_TYPE_ID_FK.name())));
		}
		cursor.close();
		
		return inst;
	}
	
	public ArrayList<Institution> getInstitutionBySearchKey(String key)
	{
		ArrayList<Institution> institutions = null;
		try
		{
			String query = "SELECT * FROM " + table + " WHERE " + Institutions.INST_NAME.name() + " LIKE ?";			
			open();
			// The key is wrapped in % and bound as a parameter, so "ab" becomes "%ab%" and matches
			// any name containing it. A % or _ typed inside the key still acts as a LIKE wildcard.
			Cursor cursor = database.rawQuery(query, new String[] { "%" + key + "%" });
			institutions = cursorToList(cursor);
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}		
		return institutions;
	}
	
	/**
	 * Updates location, both coordinates and the EDITED flag for the row matching the object's id.
	 * The flag is copied from the object, so the caller decides whether the row is marked as
	 * edited.
	 */
	public void updateInstitutionLocation(Institution institution)
	{
		open();
		try
		{
			ContentValues values = new ContentValues();
			values.put(Institutions.INST_LOCATION.toString(), institution.getLocation());
			values.put(Institutions.LATITUDE.toString(), institution.getLatitude());
			values.put(Institutions.LONGITUDE.toString(), institution.getLongitude());
			values.put(Institutions.EDITED.toString(), FlagHelper.toInt(institution.isEdited()));
			database.update(table, values, Institutions.INST_ID + " = ? ", new String[] { String.valueOf(institution.getId())});
			values.clear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<Institution> getEditedInstitutions() 
	{
		ArrayList<Institution> institutions = null;
		// Returns every row whose flag equals the true value from FlagHelper, or null when there
		// are none or the query throws.
		String query = "SELECT * FROM " + table + " WHERE " + Institutions.EDITED + " = ? ";
		open();
		try
		{
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(FlagHelper.toInt(true)) });
			institutions = cursorToList(cursor);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return institutions;
	}

	public boolean hasEdited() 
	{
		boolean isEdited = false;
		// Counts the flagged rows instead of loading them. Any exception is swallowed without a
		// trace, and the method then reports false.
		String query = "SELECT COUNT(*) FROM " + table + " WHERE " + Institutions.EDITED + " = ? ";
		open();
		try
		{
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(FlagHelper.toInt(true)) });
			if(cursor.moveToFirst())
			{
				if(!cursor.isNull(0))
				{
					int count = cursor.getInt(0);
					if(count > 0) isEdited = true;
				}
			}
			cursor.close();
		}
		catch(Exception e)
		{
		}
		return isEdited;
	}

	public void stampEditedInstitutions()
	{
		// Clears the flag on every edited row in a single update. Run it only after the rows from
		// getEditedInstitutions have been handled, because rows flagged in between are cleared as
		// well.
		String whereClause = Institutions.EDITED + " = ? ";
		open();
		try
		{
			ContentValues values = new ContentValues();
			values.put(Institutions.EDITED.toString(), FlagHelper.toInt(false));
			database.update(table, values, whereClause, new String [] { String.valueOf(FlagHelper.toInt(true)) });
			values.clear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
}
