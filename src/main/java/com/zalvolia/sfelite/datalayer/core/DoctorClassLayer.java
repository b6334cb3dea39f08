/*
 * Reads and writes doctor-class rows in the table named after DoctorClasses, on the inherited
 * database that each method opens with open() before querying. Plain CRUD methods map rows to
 * DoctorClass objects through cursorToList and cursorToObject. The join queries link classes to
 * doctors through InstitutionDoctorMaps, choosing the class key by the isCurrentWeek flag. The
 * count queries reuse DoctorClass and store a per-class customer count in maxVisit in place of the
 * stored column. Every query method catches its own exceptions, prints them and returns its
 * initial value (null, -1 or 0), so callers must handle those values.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.PlanDetails;
import com.zalvolia.sfelite.database.tables.Plans;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.DoctorClass;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class DoctorClassLayer extends CoreLayer implements DatabaseCursor
{

	/**
	 * Sets the inherited context, table, databaseName and columns fields, which SyncUtil and the
	 * query methods read later, so it must run before any other call.
	 */
	public DoctorClassLayer(Context context)
	{
		this.context = context;
		table = DoctorClasses.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString(
				"DATABASE_STORAGE_OPTION");

		// The local array declared next shadows the field, so this.columns is the field; each name
		// lands at its enum ordinal, keeping params in the SyncUtil methods aligned by position.
		columns = new String[DoctorClasses.values().length];
		DoctorClasses[] columns = DoctorClasses.values();
		for (DoctorClasses column : columns)
			this.columns[column.ordinal()] = column.toString();
	}

	/**
	 * add doctor_class rows through SyncUtil
	 * 
	 * @param params
	 *            row values in column order
	 */
	public long add(ArrayList<String> params, Handler handlerResult)
	{
		// Hands the column names built in the constructor to SyncUtil, so params must follow
		// DoctorClasses order, one entry per constant.
		return SyncUtil.add(params, columns, table, databaseName, context, handlerResult);
	}

	public void delete(ArrayList<String> whereArgs, Handler handlerResult)
	{
		// Uses the column at ordinal 0 as the key column for the whereArgs.
		SyncUtil.delete(whereArgs, table, columns[0], databaseName, context, handlerResult);
	}

	/**
	 * Expects a String[] holding at least one value per DoctorClasses constant, in ordinal order;
	 * a shorter array throws inside the try, is printed, and the method returns -1.
	 */
	@Override
	@Deprecated
	public long add(Object params)
	{
		long newId = -1;
		String[] args = (String[]) params;
		open();
		try
		{
			ContentValues values = new ContentValues();
			DoctorClasses[] columns = DoctorClasses.values();
			for (int x = 0; x < columns.length; x++)
				values.put(columns[x].toString(), args[x]);
			// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
			newId = database.insert(table, null, values);
			// On a failed insert the row is treated as existing: the key column is removed from
			// the values and the remaining columns are written to the row whose key equals
			// args[0].
			if (newId == -1)
			{
				values.remove(columns[0].toString());
				// Here newId becomes the number of updated rows, not a row id; for example,
				// updating one existing row returns 1.
				newId = database.update(table, values, columns[0].toString() + " = ? ",
						new String[] { args[0] });
			}
			values.clear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

		}
		return newId;
	}

	@Override
	public void edit(Object object)
	{
	}

	/**
	 * The object is turned into text with String.valueOf and matched against the ID column, so any
	 * type whose text form is the ID works.
	 */
	@Override
	public void delete(Object object)
	{
		String whereClause = DoctorClasses.ID.toString() + "=?";
		open();
		try
		{
			database.delete(table, whereClause, new String[] { String.valueOf(object) });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

		}
	}

	/**
	 * Returns null when no row has that ID or the query throws, because cursorToObject yields null
	 * for an empty cursor.
	 */
	@Override
	public DoctorClass get(Object object)
	{
		String sqlQuery = "SELECT * FROM " + table + " WHERE " + DoctorClasses.ID.toString()
				+ " = ?";
		open();
		DoctorClass doctorClass = null;
		try
		{
			Cursor cursor = database.rawQuery(sqlQuery, new String[] { String.valueOf(object) });
			doctorClass = (DoctorClass) cursorToObject(cursor);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

		}
		return doctorClass;
	}

	@Override
	public ArrayList<DoctorClass> getAll()
	{
		// Sorts by NAME with the default collation, unlike the join queries below, which ignore
		// case.
		String orderBy = DoctorClasses.NAME.toString();
		String sqlQuery = "SELECT * FROM " + table + " ORDER BY " + orderBy;
		open();
		ArrayList<DoctorClass> doctorClasses = null;
		try
		{
			Cursor cursor = database.rawQuery(sqlQuery, null);
			// Yields null, not an empty list, when the table is empty.
			doctorClasses = cursorToList(cursor);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

		}
		return doctorClasses;
	}

	/**
	 * Returns only rows whose CLASS_VALIDITY tests true in SQL (non-zero), in ascending MAX_VISIT
	 * order; null when none match.
	 */
	public ArrayList<DoctorClass> getAllValidClass()
	{
		// The bare column name serves as the whole WHERE condition.
		String whereClause = DoctorClasses.CLASS_VALIDITY.toString();
		String orderBy = DoctorClasses.MAX_VISIT.toString();
		String sqlQuery = "SELECT * FROM " + table + " WHERE " + whereClause + " ORDER BY "
				+ orderBy;

		open();
		ArrayList<DoctorClass> doctorClasses = null;
		try
		{
			Cursor cursor = database.rawQuery(sqlQuery, null);
			doctorClasses = cursorToList(cursor);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

		}
		return doctorClasses;
	}

	/**
	 * Writes ID, CODE, NAME, MAX_VISIT and MAX_VISIT_PER_WEEK only; CLASS_VALIDITY is not set
	 * here. Returns the new row id or -1, with no update fallback as in add(Object).
	 */
	public long add(DoctorClass doctorClass)
	{
		long newId = -1;
		open();
		try
		{
			ContentValues values = new ContentValues();
			values.put(DoctorClasses.ID.toString(), Long.valueOf(doctorClass.getId()));
			values.put(DoctorClasses.CODE.toString(), doctorClass.getCode());
			values.put(DoctorClasses.NAME.toString(), doctorClass.getName());
			values.put(DoctorClasses.MAX_VISIT.toString(), doctorClass.getMaxVisit());
			values.put(DoctorClasses.MAX_VISIT_PER_WEEK.toString(),
					doctorClass.getMaxVisitPerWeek());
			newId = database.insert(table, null, values);
			values.clear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

		}
		return newId;
	}

	/**
	 * get all doctor classes that have doctors (customers) mapped to them
	 * 
	 * @param onlyValid
	 *            Only include Valid Class
	 * @param isCurrentWeek
	 *            Get the latest Class ID if false <br>
	 *            Otherwise, get the last Class ID
	 */
	public ArrayList<DoctorClass> getAllDoctorClass(boolean onlyValid, boolean isCurrentWeek)
	{
		/** construct query */
		StringBuilder sqlQuery = new StringBuilder();
		// DISTINCT is needed because a class joins once per mapping row; without it a class with
		// three mapped doctors would appear three times.
		sqlQuery.append(" SELECT DISTINCT A.* FROM ");
		sqlQuery.append(table);
		sqlQuery.append(" A ");
		sqlQuery.append(" JOIN ");
		sqlQuery.append(InstitutionDoctorMaps.class.getSimpleName());
		sqlQuery.append(" B ");
		sqlQuery.append(" ON A.");
		sqlQuery.append(DoctorClasses.ID);
		// true joins on CLASS_ID_FK and false on NEW_CLASS_ID_FK, so the same class can be
		// returned or left out depending on which mapping column points at it.
		if (isCurrentWeek)
		{
			sqlQuery.append(" = B.");
			sqlQuery.append(InstitutionDoctorMaps.CLASS_ID_FK);
		}
		else
		{
			sqlQuery.append(" = B.");
			sqlQuery.append(InstitutionDoctorMaps.NEW_CLASS_ID_FK);
		}
		// The inner join to Doctors drops mappings whose doctor row is missing, so only classes
		// with at least one existing doctor appear.
		sqlQuery.append(" JOIN ");
		sqlQuery.append(Doctors.class.getSimpleName());
		sqlQuery.append(" C ");
		sqlQuery.append(" ON B.");
		sqlQuery.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		sqlQuery.append(" = C.");
		sqlQuery.append(Doctors.DOC_ID);
		if (onlyValid)
		{
			sqlQuery.append(" WHERE A.");
			sqlQuery.append(DoctorClasses.CLASS_VALIDITY);
		}
		// COLLATE NOCASE puts names that differ only in case next to each other.
		sqlQuery.append(" ORDER BY A.").append(DoctorClasses.NAME).append(" COLLATE NOCASE");
		/** end of query construct */
		open();
		ArrayList<DoctorClass> data = null;
		try
		{
			/** execute query */
			Cursor cursor = database.rawQuery(sqlQuery.toString(), null);
			// Returns null when no class qualifies.
			data = cursorToList(cursor);
			/** end of execute query */
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

		}
		return data;
	}

	/**
	 * 
	 * @param onlyValid
	 *            Only include Valid Class
	 * @param isCurrentWeek
	 *            Get the latest Class ID if false <br>
	 *            Otherwise, get the last Class ID
	 * @return classes with the customer count stored as max visit
	 */
	public ArrayList<DoctorClass> getAllCustomerPerDoctorClass(boolean onlyValid,
			boolean isCurrentWeek)
	{
		/** construct query */
		StringBuilder sqlQuery = new StringBuilder();
		// COUNT(C.DOC_ID) counts joined mapping rows, not distinct doctors: a class with doctor 10
		// mapped at two institutions and doctor 11 at one gets CUSTOMER_COUNT 3.
		sqlQuery.append(" SELECT DISTINCT A.*, COUNT(C.");
		sqlQuery.append(Doctors.DOC_ID);
		sqlQuery.append(") AS CUSTOMER_COUNT FROM ");
		sqlQuery.append(table);
		sqlQuery.append(" A ");
		sqlQuery.append(" JOIN ");
		sqlQuery.append(InstitutionDoctorMaps.class.getSimpleName());
		sqlQuery.append(" B ");
		sqlQuery.append(" ON A.");
		sqlQuery.append(DoctorClasses.ID);
		if (isCurrentWeek)
		{
			sqlQuery.append(" = B.");
			sqlQuery.append(InstitutionDoctorMaps.CLASS_ID_FK);
		}
		else
		{
			sqlQuery.append(" = B.");
			sqlQuery.append(InstitutionDoctorMaps.NEW_CLASS_ID_FK);
		}
		sqlQuery.append(" JOIN ");
		sqlQuery.append(Doctors.class.getSimpleName());
		sqlQuery.append(" C ");
		sqlQuery.append(" ON B.");
		sqlQuery.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		sqlQuery.append(" = C.");
		sqlQuery.append(Doctors.DOC_ID);
		if (onlyValid)
		{
			sqlQuery.append(" WHERE A.");
			sqlQuery.append(DoctorClasses.CLASS_VALIDITY);
		}
		// Grouping by A.ID yields one row per class, so DISTINCT has no further effect here.
		sqlQuery.append(" GROUP BY A.").append(DoctorClasses.ID).append(" ORDER BY A.")
				.append(DoctorClasses.NAME).append(" COLLATE NOCASE");
		/** end of query construct */
		open();
		ArrayList<DoctorClass> data = null;
		try
		{
			/** execute query */
			Cursor cursor = database.rawQuery(sqlQuery.toString(), null);
			// Rows are mapped by hand instead of through cursorToList so that CUSTOMER_COUNT, not
			// MAX_VISIT, goes into maxVisit. Classes with no mapped doctors are absent, not listed
			// with 0.
			if (cursor.moveToFirst())
			{
				data = new ArrayList<DoctorClass>();
				do
				{
					DoctorClass docClass = new DoctorClass();
					docClass.setId(cursor.getInt(cursor.getColumnIndex(DoctorClasses.ID.toString())));
					docClass.setCode(cursor.getString(cursor
							.getColumnIndex(DoctorClasses.CODE.toString())));
					docClass.setName(cursor.getString(cursor.getColumnIndex(DoctorClasses.NAME
							.toString())));
					docClass.setMaxVisit(cursor.getInt(cursor.getColumnIndex("CUSTOMER_COUNT")));
					docClass.setClassValid(FlagHelper.parseBoolean(cursor.getInt(cursor
							.getColumnIndex(DoctorClasses.CLASS_VALIDITY.toString()))));
					docClass.setMaxVisitPerWeek(cursor.getInt(cursor
							.getColumnIndex(DoctorClasses.MAX_VISIT_PER_WEEK.toString())));
					data.add(docClass);
				} while (cursor.moveToNext());
			}
			// Closes the cursor after mapping; the list stays null when the query returned no
			// rows.
			cursor.close();
			/** end of execute query */
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

		}
		return data;
	}

	/**
	 * Same query as getAllCustomerPerDoctorClass narrowed to one class ID, returning only its
	 * count.
	 */
	public int getCustomerCountByDoctorClass(boolean onlyValid, boolean isCurrentWeek,
			long docClassId)
	{
		/** construct query */
		StringBuilder sqlQuery = new StringBuilder();
		sqlQuery.append(" SELECT DISTINCT A.*, COUNT(C.");
		sqlQuery.append(Doctors.DOC_ID);
		sqlQuery.append(") AS CUSTOMER_COUNT FROM ");
		sqlQuery.append(table);
		sqlQuery.append(" A ");
		sqlQuery.append(" JOIN ");
		sqlQuery.append(InstitutionDoctorMaps.class.getSimpleName());
		sqlQuery.append(" B ");
		sqlQuery.append(" ON A.");
		sqlQuery.append(DoctorClasses.ID);
		if (isCurrentWeek)
		{
			sqlQuery.append(" = B.");
			sqlQuery.append(InstitutionDoctorMaps.CLASS_ID_FK);
		}
		else
		{
			sqlQuery.append(" = B.");
			sqlQuery.append(InstitutionDoctorMaps.NEW_CLASS_ID_FK);
		}
		sqlQuery.append(" JOIN ");
		sqlQuery.append(Doctors.class.getSimpleName());
		sqlQuery.append(" C ");
		sqlQuery.append(" ON B.");
		sqlQuery.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		sqlQuery.append(" = C.");
		sqlQuery.append(Doctors.DOC_ID);
		if (onlyValid)
		{
			sqlQuery.append(" WHERE A.");
			sqlQuery.append(DoctorClasses.CLASS_VALIDITY);
		}
		// The ID filter must join the validity filter with AND when a WHERE already exists, and
		// must start the WHERE otherwise.
		sqlQuery.append(onlyValid ? " AND A." : " WHERE A.").append(DoctorClasses.ID).append(" = ")
				.append(String.valueOf(docClassId));
		sqlQuery.append(" GROUP BY A.").append(DoctorClasses.ID).append(" ORDER BY A.")
				.append(DoctorClasses.NAME).append(" COLLATE NOCASE");
		/** end of query construct */
		open();
		// Stays 0 when the class has no mapped doctors, is not valid under onlyValid, or the query
		// fails, so 0 does not tell these cases apart.
		int customer = 0;
		try
		{
			/** execute query */
			Cursor cursor = database.rawQuery(sqlQuery.toString(), null);
			// Grouping by a single ID gives at most one row, so only the first is read.
			if (cursor.moveToFirst())
			{
				customer = cursor.getInt(cursor.getColumnIndex("CUSTOMER_COUNT"));
			}
			cursor.close();
			/** end of execute query */
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

		}
		return customer;
	}

	/**
	 * 
	 * @param isCurrentWeek
	 *            Get the latest Class ID if false <br>
	 *            Otherwise, get the last Class ID
	 * @param onlyValid
	 *            Only include Valid Class
	 * @return classes with the plotted customer count stored as max visit
	 */
	public ArrayList<DoctorClass> getAllPlottedDoctorPerClass(Cycle cycle, boolean isCurrentWeek,
			boolean onlyValid)
	{
		/** construct query */
		StringBuilder sqlQuery = new StringBuilder();
		// COUNT(DISTINCT ...) counts each doctor once per class even when planned on several days:
		// doctor 10 on days 1 and 5 plus doctor 11 on day 2 gives 2.
		sqlQuery.append(" SELECT DISTINCT E.*, COUNT(DISTINCT ");
		sqlQuery.append(Doctors.DOC_ID);
		sqlQuery.append(" ) AS CUSTOMER_COUNT FROM ");
		// Path: Plans to PlanDetails by plan id, to InstitutionDoctorMaps by the detail's
		// institution-doctor key, to Doctors, then to the class chosen by isCurrentWeek.
		sqlQuery.append(Plans.class.getSimpleName());
		sqlQuery.append(" A JOIN ");
		sqlQuery.append(PlanDetails.class.getSimpleName());
		sqlQuery.append(" B ON B.");
		sqlQuery.append(PlanDetails.PLAN_ID_FK);
		sqlQuery.append(" = A.");
		sqlQuery.append(Plans.ID);
		sqlQuery.append(" JOIN ");
		sqlQuery.append(InstitutionDoctorMaps.class.getSimpleName());
		sqlQuery.append(" C ON C.");
		sqlQuery.append(InstitutionDoctorMaps.ID);
		sqlQuery.append(" = B.");
		sqlQuery.append(PlanDetails.INST_DOC_ID_FK);
		sqlQuery.append(" JOIN ");
		sqlQuery.append(Doctors.class.getSimpleName());
		sqlQuery.append(" D ON D.");
		sqlQuery.append(Doctors.DOC_ID);
		sqlQuery.append(" = C.");
		sqlQuery.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		sqlQuery.append(" JOIN ");
		sqlQuery.append(table);
		sqlQuery.append(" E ON E.");
		sqlQuery.append(DoctorClasses.ID);
		if (isCurrentWeek)
		{
			sqlQuery.append(" = C.");
			sqlQuery.append(InstitutionDoctorMaps.CLASS_ID_FK);
		}
		else
		{
			sqlQuery.append(" = C.");
			sqlQuery.append(InstitutionDoctorMaps.NEW_CLASS_ID_FK);
		}
		/* for cycle no */
		sqlQuery.append(" JOIN ");
		sqlQuery.append(CycleDays.class.getSimpleName());
		sqlQuery.append(" F ON F.");
		sqlQuery.append(CycleDays.CYCLE_DAY_ID);
		sqlQuery.append(" = B.");
		sqlQuery.append(PlanDetails.CYCLE_DAY_ID_FK);
		sqlQuery.append(" WHERE F.");
		sqlQuery.append(CycleDays.CYCLE_SET_ID_FK);
		// Both placeholders are bound in order to the cycle's set id and number.
		sqlQuery.append(" = ? AND F.");
		sqlQuery.append(CycleDays.CYCLE_NUMBER);
		sqlQuery.append(" = ? ");
		if (onlyValid)
		{
			sqlQuery.append(" AND E.");
			sqlQuery.append(DoctorClasses.CLASS_VALIDITY);
		}
		sqlQuery.append(" GROUP BY E.").append(DoctorClasses.ID).append(" ORDER BY E.")
				.append(DoctorClasses.NAME).append(" COLLATE NOCASE");
		/** end of query construct */
		open();
		ArrayList<DoctorClass> data = null;
		try
		{
			/** execute query */
			Cursor cursor = database.rawQuery(
					sqlQuery.toString(),
					new String[] { String.valueOf(cycle.getSetId()),
							String.valueOf(cycle.getNumber()) });
			// As above, CUSTOMER_COUNT replaces maxVisit; classes with no plotted doctors in that
			// cycle are not returned.
			if (cursor.moveToFirst())
			{
				data = new ArrayList<DoctorClass>();
				do
				{
					DoctorClass docClass = new DoctorClass();
					docClass.setId(cursor.getInt(cursor.getColumnIndex(DoctorClasses.ID.toString())));
					docClass.setCode(cursor.getString(cursor
							.getColumnIndex(DoctorClasses.CODE.toString())));
					docClass.setName(cursor.getString(cursor.getColumnIndex(DoctorClasses.NAME
							.toString())));
					docClass.setMaxVisit(cursor.getInt(cursor.getColumnIndex("CUSTOMER_COUNT")));
					docClass.setClassValid(FlagHelper.parseBoolean(cursor.getInt(cursor
							.getColumnIndex(DoctorClasses.CLASS_VALIDITY.toString()))));
					docClass.setMaxVisitPerWeek(cursor.getInt(cursor
							.getColumnIndex(DoctorClasses.MAX_VISIT_PER_WEEK.toString())));
					data.add(docClass);
				} while (cursor.moveToNext());
			}
			cursor.close();
			/** end of execute query */
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

		}
		return data;
	}

	/**
	 * Maps every row with the stored MAX_VISIT value and closes the cursor; returns null, not an
	 * empty list, when the cursor has no rows.
	 */
	@Override
	public ArrayList<DoctorClass> cursorToList(Cursor cursor)
	{
		ArrayList<DoctorClass> data = null;
		if (cursor.moveToFirst())
		{
			data = new ArrayList<DoctorClass>();
			do
			{
				DoctorClass doctorClass = new DoctorClass();
				doctorClass.setId(cursor.getInt(cursor.getColumnIndex(DoctorClasses.ID.toString())));
				doctorClass.setCode(cursor.getString(cursor.getColumnIndex(DoctorClasses.CODE
						.toString())));
				doctorClass.setName(cursor.getString(cursor.getColumnIndex(DoctorClasses.NAME
						.toString())));
				doctorClass.setMaxVisit(cursor.getInt(cursor.getColumnIndex(DoctorClasses.MAX_VISIT
						.toString())));
				// The integer validity column is turned into a boolean through
				// FlagHelper.parseBoolean.
				doctorClass.setClassValid(FlagHelper.parseBoolean(cursor.getInt(cursor
						.getColumnIndex(DoctorClasses.CLASS_VALIDITY.toString()))));
				doctorClass.setMaxVisitPerWeek(cursor.getInt(cursor
						.getColumnIndex(DoctorClasses.MAX_VISIT_PER_WEEK.toString())));
				data.add(doctorClass);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}

	/**
	 * Reads only the first row and closes the cursor, so extra rows are ignored; a null cursor or
	 * an empty result gives null.
	 */
	@Override
	public Object cursorToObject(Cursor cursor)
	{
		if (cursor == null)
			return null;

		DoctorClass data = null;
		if (cursor.moveToFirst())
		{
			data = new DoctorClass();
			data.setId(cursor.getInt(cursor.getColumnIndex(DoctorClasses.ID.toString())));
			data.setCode(cursor.getString(cursor.getColumnIndex(DoctorClasses.CODE.toString())));
			data.setName(cursor.getString(cursor.getColumnIndex(DoctorClasses.NAME.toString())));
			data.setMaxVisit(cursor
					.getInt(cursor.getColumnIndex(DoctorClasses.MAX_VISIT.toString())));
			data.setClassValid(FlagHelper.parseBoolean(cursor.getInt(cursor
					.getColumnIndex(DoctorClasses.CLASS_VALIDITY.toString()))));
			data.setMaxVisitPerWeek(cursor.getInt(cursor
					.getColumnIndex(DoctorClasses.MAX_VISIT_PER_WEEK.toString())));
		}
		cursor.close();
		return data;
	}

}
