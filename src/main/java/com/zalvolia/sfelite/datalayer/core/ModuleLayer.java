/*
 * Stores and reads rows of the Modules table, turning them into Module objects through the
 * database handle and open() inherited from CoreLayer. Construction fixes the table name, a
 * database name from preferences and a column array in enum order, which the SyncUtil-backed add
 * and delete use. get, getName and isModuleEnabled all look rows up by CODE, while delete and the
 * object insert use ID. getAll returns only active modules ordered by priority, and
 * getPositionById searches that list, so positions count active modules only.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Modules;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class ModuleLayer extends CoreLayer implements DatabaseCursor
{

	public ModuleLayer(Context context)
	{
		this.context = context;
		this.table = Modules.class.getSimpleName();
		this.databaseName = PreferencesManager.
								getInstance(context).
								getString("DATABASE_STORAGE_OPTION");
		// columns[i] is the string form of the enum constant with ordinal i; columns[0] is the key
		// column passed to SyncUtil on delete.
		this.columns = new String [Modules.values().length];
		for(Modules column : Modules.values())
			columns[column.ordinal()] = column.toString();
	}
	
	public long add(ArrayList<String> syncDatas, Handler handler)
	{
		return SyncUtil.add(syncDatas, columns, table, databaseName, context, handler);
	}
	
	public void delete(ArrayList<String> syncDatas, Handler handler)
	{
		SyncUtil.delete(syncDatas, table, columns[0], databaseName, context, handler);
	}	

	/**
	 * @deprecated
	 */
	@Deprecated
	@Override
	public long add(Object object) 
	{
		// Values must follow the Modules enum's declaration order, one per column; a short array
		// throws, the catch swallows it and -1 is returned.
		String [] datas = (String []) object;		
		long id = -1;
		open();
		try
		{
			ContentValues values = new ContentValues();
			Modules [] colum = Modules.values();
			for(int index = 0; index < colum.length; index++)
			{
				values.put(colum[index].toString(), datas[index]);
			}			
			id = database.insert(table, null, values);
			// Row already exists: update it by its key instead
			if(id == -1)
			{
				// On this path the return value is the number of rows updated rather than a row
				// id.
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
	 * Writes all five columns, with ACTIVE converted by FlagHelper.toInt. A failed insert returns
	 * -1 and is not retried as an update.
	 */
	public long add(com.zalvolia.sfelite.object.Module module)
	{
		long id = -1;
		open();
		try
		{
			ContentValues values = new ContentValues();
			
			values.put(Modules.ID.toString(), module.getId());
			values.put(Modules.CODE.toString(), module.getCode());
			values.put(Modules.NAME.toString(), module.getName());
			values.put(Modules.PRIORITY.toString(), module.getPriority());
			values.put(Modules.ACTIVE.toString(), FlagHelper.toInt(module.isActive()));
			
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
		// Deletion matches on ID, while the lookups below match on CODE.
		String where = Modules.ID.toString() + "=?";	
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
	public void edit(Object object) {}

	@Override
	public Object get(Object object) 
	{
		// The argument is treated as a module code, not an id; returns null when no row matches or
		// the query throws.
		String query = "SELECT * FROM " + table + " WHERE " + Modules.CODE.toString() + " = ?";
		
		open();
		com.zalvolia.sfelite.object.Module module = null;
		try
		{
			Cursor cursor = database.rawQuery(query, new String [] { String.valueOf(object) });
			module = (com.zalvolia.sfelite.object.Module) cursorToObject(cursor);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return module;
	}
	
	public String getName(String code)
	{
		String moduleName = null;
		String [] params = new String [] { String.valueOf(code) };
		// Returns null when the code is not found, when the stored name is NULL, or when the query
		// throws.
		String query = "SELECT " + Modules.NAME + " FROM " + table + " WHERE " + Modules.CODE + " = ? ";
		
		open();
		try
		{
			Cursor cursor = database.rawQuery(query, params);
			if(cursor.moveToFirst())
			{
				if(!cursor.isNull(0))
					moduleName = cursor.getString(0);
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
		return moduleName;
	}

	@Override
	public ArrayList<com.zalvolia.sfelite.object.Module> getAll()
	{
		ArrayList<com.zalvolia.sfelite.object.Module> modules = null;
		// Only rows whose ACTIVE equals the true value from FlagHelper are returned, ascending by
		// PRIORITY. The result is null when no module is active.
		String flag = "SELECT * FROM " + table + " WHERE " + Modules.ACTIVE + " = ? " +
						" ORDER BY " + Modules.PRIORITY;
		open();
		try
		{
			String [] params = new String [] { String.valueOf(FlagHelper.toInt(true)) };
			Cursor cursor = database.rawQuery(flag, params);
			modules = cursorToList(cursor);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return modules;
	}
	
	public boolean isModuleEnabled(String module)
	{
		boolean active = false;
		// Only existence matters: the method returns true when at least one row has this code and
		// is active, and no row is mapped.
		String query = "SELECT * FROM " + table + " WHERE " + Modules.CODE + " = ? AND " +
					Modules.ACTIVE + " = ? ";
		String [] params = new String [] { String.valueOf(module), 
				String.valueOf(FlagHelper.toInt(true)) };
		open();
		try
		{
			Cursor cursor = database.rawQuery(query, params);
			active = cursor.moveToFirst();
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return active;		
	}

	@Override
	public ArrayList<com.zalvolia.sfelite.object.Module> cursorToList(Cursor cursor) 
	{
		ArrayList<com.zalvolia.sfelite.object.Module> modules = null;
		// Returns null rather than an empty list when the cursor has no rows, and closes the
		// cursor in both cases.
		if(cursor.moveToFirst())
		{
			modules = new ArrayList<com.zalvolia.sfelite.object.Module>();
			do 
			{
				com.zalvolia.sfelite.object.Module module = new com.zalvolia.sfelite.object.Module();
				module.setId(cursor.getInt(cursor.getColumnIndex(Modules.ID.toString())));
				module.setCode(cursor.getString(cursor.getColumnIndex(Modules.CODE.toString())));
				module.setName(cursor.getString(cursor.getColumnIndex(Modules.NAME.toString())));
				module.setPriority(cursor.getInt(cursor.getColumnIndex(Modules.PRIORITY.toString())));
				module.setActive(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Modules.ACTIVE.toString()))));
				
				modules.add(module);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return modules;
	}

	@Override
	public Object cursorToObject(Cursor cursor) 
	{
		com.zalvolia.sfelite.object.Module module = null;
		// Only the first row is mapped; any further rows are ignored.
		if(cursor.moveToFirst())
		{
			module = new com.zalvolia.sfelite.object.Module();
			module.setId(cursor.getInt(cursor.getColumnIndex(Modules.ID.toString())));
			module.setCode(cursor.getString(cursor.getColumnIndex(Modules.CODE.toString())));
			module.setName(cursor.getString(cursor.getColumnIndex(Modules.NAME.toString())));
			module.setPriority(cursor.getInt(cursor.getColumnIndex(Modules.PRIORITY.toString())));
			module.setActive(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Modules.ACTIVE.toString()))));
		}
		cursor.close();
		
		return module;
	}
	
	public int getPositionById(String module)
	{
		// Returns the zero-based index of the code in the active, priority-ordered list, comparing
		// codes case-insensitively. It returns -1 for an empty code, an unknown or inactive code,
		// or a null list. For example, with active modules A (priority 1) and B (priority 2), the
		// code "b" gives 1.
		int position = -1;
		ArrayList<com.zalvolia.sfelite.object.Module> modules = getAll();
		
		if(modules != null && module.length() > 0) 
		{
			int index = 0;
			for(com.zalvolia.sfelite.object.Module mod : modules)
			{
				if(mod.getCode().equalsIgnoreCase(module)){
					position = index;
					break;
				} index++;
			}
		}
		return position;
	}
}
