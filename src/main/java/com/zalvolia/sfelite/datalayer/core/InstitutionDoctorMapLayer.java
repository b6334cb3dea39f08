/*
 * Reads and writes rows of the InstitutionDoctorMaps table, each linking one doctor to one
 * institution with a class, stage, room number, best time to call and a default product list. It
 * also joins that table to the doctor, institution, specialization, doctor-class, call and
 * cycle-day tables to build Institution objects that carry their Doctor lists. Every method calls
 * open() from CoreLayer before using the inherited database field, and the constructor fills the
 * table name and column list that the queries use. Sync code feeds caret-delimited rows through
 * the batch add inside one transaction and reports progress through a Handler; applyUpdates later
 * copies NEW_CLASS_ID_FK into CLASS_ID_FK. Most failures are caught and printed, so callers
 * usually see -1, 0, null or an empty list rather than an exception.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.DoctorClass;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;
import com.zalvolia.sfelite.utilities.ArrayUtility;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.sqlcipher.Cursor;

/**
 * @see {@link InstitutionDoctorMaps}
 */
public class InstitutionDoctorMapLayer extends CoreLayer implements DatabaseCursor {

	/**
	 * Fills the inherited context, table, databaseName and columns fields that every method here
	 * depends on. The table name is the enum's simple class name, so the SQL table and the enum
	 * share one name.
	 */
	public InstitutionDoctorMapLayer(Context context) {

		this.context = context;

		this.table = InstitutionDoctorMaps.class.getSimpleName();

		// The storage option is read from preferences once, here, and stored in databaseName; only
		// delete(ArrayList) passes it on, to SyncUtil.
		this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");

		// Each name is written at its enum ordinal, so columns stays in declaration order and
		// columns[0] is the first constant. The batch add relies on this to line field i of a sync
		// row up with column i. Both the update fallback and the batch delete use columns[0] as
		// the column to match on.
		this.columns = new String[InstitutionDoctorMaps.values().length];
		for (InstitutionDoctorMaps column : InstitutionDoctorMaps.values()) {
			this.columns[column.ordinal()] = column.toString();
		}
	}

	/**
	 * Expects a String[] whose entries follow the enum's declaration order. The cast runs before
	 * the try, so an argument of another type throws ClassCastException to the caller instead of
	 * returning -1.
	 */
	@Override
	@Deprecated
	public long add(Object values) {

		long rowInserted = -1;

		String valuesArray[] = (String[]) values;

		open();

		try {
			ContentValues content = new ContentValues();

			InstitutionDoctorMaps[] values1 = InstitutionDoctorMaps.values();

			// Stops at whichever is shorter, the enum or the array. With three strings, only the
			// first three columns are put and the rest are left out of the row; extra strings
			// beyond the enum length are ignored.
			for (int i = 0; i < values1.length && i < valuesArray.length; i++) {
				content.put(values1[i].toString(), valuesArray[i]);
			}

			// insert returns -1 when the row cannot be inserted, for example when a row with the
			// same key already exists, and that result triggers the update below.
			rowInserted = database.insert(table, null, content);

			if (rowInserted == -1) {
				// Update instead of insert.
				content.remove(values1[0].toString());
				rowInserted = database.update(table, content, values1[0].toString() + " = ? ", new String[] { valuesArray[0] });
			}

			content.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowInserted;
	}

	/**
	 * Each string is one row with fields separated by '^', in column order. All rows run inside
	 * one transaction, so they are committed together at the end. The return value comes from the
	 * last row only: its row id after an insert, its update count after the fallback, or -1 when
	 * the database is null, the list is empty, or the last row failed.
	 */
	public long add(ArrayList<String> values, Handler handler) {

		long rowInserted = -1;

		open();

		// If open() leaves database null, nothing is written and -1 is returned.
		if (database != null) {
			database.beginTransaction();

			try {
				int counter = 0;
				int maxDataSize = values.size();

				for (String data : values) {

					try {
						// The -1 limit keeps trailing empty fields, so "5^3^" splits into three
						// parts, "5", "3" and "", rather than two. This keeps the positions
						// aligned with columns.
						String valuesArray[] = data.split("\\^", -1);

						ContentValues content = new ContentValues();

						// Every column is read by index, so a row with fewer fields than columns
						// throws ArrayIndexOutOfBoundsException. The catch below skips that row
						// and its progress update, and the loop goes on with the next row.
						for (int i = 0; i < columns.length; i++) {
							content.put(columns[i], valuesArray[i]);
						}

						rowInserted = database.insert(table, null, content);

						if (rowInserted == -1) {
							// Update instead of insert.
							content.remove(columns[0]);
							// Same fallback as the single-row add: drop the key column and update
							// the existing row that has that key.
							rowInserted = database.update(table, content, columns[0] + " = ? ",
									new String[] { valuesArray[0] });
						}

						String message = SyncUtil.buildSyncMessage(context, table, Events.ADD);
						// counter++ passes the value before the increment, so the first row
						// reports 0 of maxDataSize and the last row reports maxDataSize - 1.
						SyncUtil.updateProgress(handler, 1, message, maxDataSize, counter++);

						content.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// This is reached after the loop even if some rows failed, so every row that
				// succeeded is committed. endTransaction in the finally block still runs if
				// something outside the per-row catch throws; the transaction is then ended
				// without being marked successful, which rolls it back.
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}

		return rowInserted;
	}

	public void delete(ArrayList<String> keys, Handler handler) {
		// Passes the keys to SyncUtil with the first column as the match column, together with
		// this layer's table and database name and the progress handler.
		SyncUtil.delete(keys, this.table, this.columns[0], this.databaseName, this.context, handler);
	}

	@Override
	public void edit(Object object) {

	}

	/**
	 * Writes every field except ID and NEW_CLASS_ID_FK to the row whose ID equals the map's id. It
	 * returns the number of rows changed: 0 when no row has that id, -1 when an exception was
	 * caught. Products are stored with listToDcsv, the format that cursorToList and getProductList
	 * read back with dcsvToList.
	 */
	public long edit(InstitutionDoctorMap institutionDoctorMap) {

		String whereConditions = InstitutionDoctorMaps.ID.toString() + "=?";

		long rowsAffected = -1;

		open();

		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(InstitutionDoctorMaps.DOCTOR_ID_FK.toString(), institutionDoctorMap.getDoctorId());
			contentValues.put(InstitutionDoctorMaps.INSTITUTION_ID_FK.toString(),
					institutionDoctorMap.getInstitutionId());
			contentValues.put(InstitutionDoctorMaps.CLASS_ID_FK.toString(), institutionDoctorMap.getDoctorClassId());
			contentValues.put(InstitutionDoctorMaps.BEST_TIME_TO_CALL.toString(),
					institutionDoctorMap.getBestTimeToCall());
			contentValues.put(InstitutionDoctorMaps.ROOM_NUMBER.toString(), institutionDoctorMap.getRoomNumber());
			contentValues.put(InstitutionDoctorMaps.DEFAULT_PRODUCTS.toString(),
					ArrayUtility.listToDcsv(institutionDoctorMap.getProducts(), null));
			contentValues.put(InstitutionDoctorMaps.STAGE_ID_FK.toString(), institutionDoctorMap.getStageId());

			rowsAffected = database.update(table, contentValues, whereConditions,
					new String[] { String.valueOf(institutionDoctorMap.getId()) });

			contentValues.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowsAffected;
	}

	/**
	 * Removes the map row, then removes that map's entries from an edited plan if there is one.
	 */
	@Override
	public void delete(Object key) {

		String whereConditions = InstitutionDoctorMaps.ID.toString() + "=?";

		open();

		try {
			database.delete(table, whereConditions, new String[] { String.valueOf(key) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The key is turned into text and then parsed, so it must be a number or numeric text.
		// This step is outside the try, so a non-numeric key throws NumberFormatException after
		// the row has already been deleted.
		long instDocId = Long.valueOf(String.valueOf(key));
		long planId = DataLayer.planDetail.getEditedPlanId(instDocId);

		// Plan details are only touched when getEditedPlanId finds a positive plan id; for 0 or a
		// negative id nothing more happens.
		if (planId > 0) {
			DataLayer.planDetail.deletePlanDetailByInstDocId(planId, instDocId);
		}
	}

	/**
	 * Returns the single row with this ID as built by cursorToObject, or null when no row matches
	 * or the query fails.
	 */
	@Override
	public InstitutionDoctorMap get(Object key) {

		// SELECT * FROM InstitutionDoctorMaps WHERE id = ?.
		StringBuilder query = new StringBuilder("SELECT * FROM ");
		query.append(table);
		query.append(" WHERE ");
		query.append(InstitutionDoctorMaps.ID.toString());
		query.append(" = ?");

		InstitutionDoctorMap instDocMap = null;

		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(key) });
			instDocMap = (InstitutionDoctorMap) cursorToObject(cursor);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return instDocMap;
	}

	/**
	 * Looks up a map by its doctor and institution pair. Only the first matching row is read, and
	 * 0 is returned when there is no match or the query fails.
	 */
	public long getId(long doctorId, long institutionId) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append(InstitutionDoctorMaps.ID.toString());
		query.append(" FROM ");
		query.append(table);
		query.append(" WHERE ");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK.toString());
		query.append(" = ? AND ");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK.toString());
		query.append(" = ? ");

		long id = 0;

		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(),
					new String[] { String.valueOf(doctorId), String.valueOf(institutionId) });

			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Returns the CLASS_ID_FK of the given map, or 0 when the map does not exist or the query
	 * fails.
	 */
	public long getDoctorClassId(long instDocId) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append(InstitutionDoctorMaps.CLASS_ID_FK.toString());
		query.append(" FROM ");
		query.append(table);
		query.append(" WHERE ");
		query.append(InstitutionDoctorMaps.ID.toString());
		query.append(" = ? ");

		long id = 0;

		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(instDocId) });

			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Collects the ids of every map for the doctor. The list is created only once a first row
	 * exists, so a doctor with no maps gives null, not an empty list.
	 */
	public ArrayList<Long> getInstitutionDoctorIdList(long doctorId) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append(InstitutionDoctorMaps.ID.toString());
		query.append(" FROM ");
		query.append(table);
		query.append(" WHERE ");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK.toString());
		query.append(" = ? ");

		ArrayList<Long> instDocIdList = null;

		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(doctorId) });
			if (cursor.moveToFirst()) {
				instDocIdList = new ArrayList<Long>();

				do {
					instDocIdList.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return instDocIdList;
	}

	/**
	 * The inner join with DoctorClasses adds each map's MAX_VISIT and drops maps whose class id
	 * has no DoctorClasses row. A null or empty filter list adds no clause, so passing null for
	 * both lists returns every map of the doctor. Each non-empty list becomes an IN clause
	 * containing the text listToCsv builds from it.
	 */
	public ArrayList<InstitutionDoctorMap> getInstitutionDoctorIdList(long doctorId,
			ArrayList<Long> institutionIdList, ArrayList<Long> drClassIdList, ArrayList<Integer> statusIdList) {

		StringBuilder query = new StringBuilder();

		query.append("SELECT A.");
		query.append(InstitutionDoctorMaps.ID.toString());
		query.append(", A.");
		query.append(InstitutionDoctorMaps.CLASS_ID_FK);
		query.append(", B.");
		query.append(DoctorClasses.MAX_VISIT);

		query.append(" FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(DoctorClasses.class.getSimpleName());
		query.append(" B ON A.");
		query.append(InstitutionDoctorMaps.CLASS_ID_FK);
		query.append(" = B.");
		query.append(DoctorClasses.ID);

		query.append(" WHERE ");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK.toString());
		query.append(" = ? ");

		if (institutionIdList != null && institutionIdList.size() != 0) {
			query.append(" AND ");
			query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
			query.append(" IN (");
			query.append(ArrayUtility.listToCsv(institutionIdList, null));
			query.append(")");
		}

		if (drClassIdList != null && drClassIdList.size() != 0) {
			query.append(" AND ");
			query.append(InstitutionDoctorMaps.CLASS_ID_FK);
			query.append(" IN (");
			query.append(ArrayUtility.listToCsv(drClassIdList, null));
			query.append(")");
		}

		ArrayList<InstitutionDoctorMap> instDocList = null;

		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(doctorId) });
			if (cursor.moveToFirst()) {
				instDocList = new ArrayList<>();

				do {
					InstitutionDoctorMap instDoc = new InstitutionDoctorMap();
					// Columns are looked up by their bare names, which the SELECT list above
					// provides. Each result carries only its id, class id and class max visit;
					// doctor and institution ids are left unset.
					instDoc.setId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
					instDoc.setDoctorClassId(cursor.getLong(cursor
							.getColumnIndex(InstitutionDoctorMaps.CLASS_ID_FK.toString())));
					instDoc.setDoctorClassMaxVisit(cursor.getInt(cursor.getColumnIndex(DoctorClasses.MAX_VISIT
							.toString())));

					instDocList.add(instDoc);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return instDocList;
	}

	/**
	 * Same pattern keyed on the institution: optional IN filters on doctor ids and class ids, and
	 * null when nothing matches.
	 */
	public ArrayList<Long> getInstitutionDoctorIdListByInstitutionId(long institutionId,
			ArrayList<Long> doctorIdList, ArrayList<Long> drClassIdList) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append(InstitutionDoctorMaps.ID.toString());
		query.append(" FROM ");
		query.append(table);
		query.append(" WHERE ");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK.toString());
		query.append(" = ? ");

		if (doctorIdList != null && doctorIdList.size() != 0) {
			query.append(" AND ");
			query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
			query.append(" IN (");
			query.append(ArrayUtility.listToCsv(doctorIdList, null));
			query.append(")");
		}

		if (drClassIdList != null && drClassIdList.size() != 0) {
			query.append(" AND ");
			query.append(InstitutionDoctorMaps.CLASS_ID_FK);
			query.append(" IN (");
			query.append(ArrayUtility.listToCsv(drClassIdList, null));
			query.append(")");
		}

		ArrayList<Long> instDocIdList = null;

		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(institutionId) });
			if (cursor.moveToFirst()) {
				instDocIdList = new ArrayList<Long>();

				do {
					instDocIdList.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return instDocIdList;
	}

	/**
	 * Returns the ids of every map of the doctor, or null when the doctor has none or the query
	 * fails.
	 */
	public ArrayList<Long> getInstitutionDoctorMapIds(long doctorId) {

		// SELECT id FROM InstitutionDoctorMaps WHERE doctorId = ?
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" FROM ");
		query.append(table);
		query.append(" WHERE ");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		query.append(" = ?");

		ArrayList<Long> institutionDoctorMapIds = null;
		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(doctorId) });

			if (cursor.moveToFirst()) {
				institutionDoctorMapIds = new ArrayList<Long>();
				do {
					institutionDoctorMapIds.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return institutionDoctorMapIds;
	}

	/**
	 * Returns every row through cursorToList, which also closes the cursor; the result is null for
	 * an empty table.
	 */
	@Override
	public ArrayList<InstitutionDoctorMap> getAll() {

		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ");
		query.append(table);

		ArrayList<InstitutionDoctorMap> instDocMaps = null;
		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), null);
			instDocMaps = cursorToList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return instDocMaps;
	}

	/**
	 * Plain insert with the id taken from the object. Unlike the String-based adds there is no
	 * update fallback, so a failed insert returns -1 and leaves any existing row as it is.
	 * NEW_CLASS_ID_FK is not set and takes the column's default. If that default is NULL, a later
	 * applyUpdates deletes this row.
	 */
	public long add(InstitutionDoctorMap instDocMap) {

		long rowInserted = -1;

		open();

		try {
			ContentValues content = new ContentValues();
			content.put(InstitutionDoctorMaps.ID.toString(), instDocMap.getId());
			content.put(InstitutionDoctorMaps.DOCTOR_ID_FK.toString(), instDocMap.getDoctorId());
			content.put(InstitutionDoctorMaps.INSTITUTION_ID_FK.toString(), instDocMap.getInstitutionId());
			content.put(InstitutionDoctorMaps.CLASS_ID_FK.toString(), instDocMap.getDoctorClassId());
			content.put(InstitutionDoctorMaps.BEST_TIME_TO_CALL.toString(), instDocMap.getBestTimeToCall());
			content.put(InstitutionDoctorMaps.ROOM_NUMBER.toString(), instDocMap.getRoomNumber());
			content.put(InstitutionDoctorMaps.DEFAULT_PRODUCTS.toString(),
					ArrayUtility.listToDcsv(instDocMap.getProducts(), null));
			content.put(InstitutionDoctorMaps.STAGE_ID_FK.toString(), instDocMap.getStageId());

			rowInserted = database.insert(table, null, content);

			content.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowInserted;
	}

	/**
	 * Attaches to each institution its doctors and keeps only institutions that end up with a
	 * non-empty doctor list. The result is an empty list, never null, when no institution
	 * qualifies.
	 */
	public ArrayList<Institution> getAllInstitutionAndDoctors() {
		ArrayList<Institution> institutions = DataLayer.institution.getAll();
		ArrayList<Institution> doctorWithInstitutionArray = new ArrayList<Institution>();

		if (institutions != null && institutions.size() > 0) {
			for (Institution in : institutions) {

				// getInstitutionDoctors returns null for an institution with no doctors, so the
				// setter only receives a non-empty list. Otherwise the institution keeps whatever
				// doctor list it already had, and the check below decides whether it is returned.
				if (getInstitutionDoctors(in.getId()) != null) {
					in.setDoctors(getInstitutionDoctors(in.getId()));
				}

				if (in.getDoctors() != null && in.getDoctors().isEmpty() == false) {
					doctorWithInstitutionArray.add(in);
				}
			}
		}

		return doctorWithInstitutionArray;
	}

	/**
	 * Rewrites DEFAULT_PRODUCTS in each map, both in the object and in its row, replacing every
	 * comma with "::". For example, "12,15" becomes "12::15". Each map must have a non-null raw
	 * product string: a null throws inside the single try, which stops the loop for all remaining
	 * maps.
	 */
	public void updateArrayDelimiters(ArrayList<InstitutionDoctorMap> instDocMapList) {

		StringBuilder whereConditions = new StringBuilder();
		whereConditions.append(InstitutionDoctorMaps.ID);
		whereConditions.append(" = ? ");

		open();

		try {
			for (InstitutionDoctorMap instDocMap : instDocMapList) {
				instDocMap.setProductsRawString(instDocMap.getProductsRawString().replaceAll(",",
						"::"));
				ContentValues values = new ContentValues();
				values.put(InstitutionDoctorMaps.DEFAULT_PRODUCTS.toString(), instDocMap.getProductsRawString());
				database.update(table, values, whereConditions.toString(),
						new String[] { String.valueOf(instDocMap.getId()) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds planned calls whose status equals one of the two bound values, in the given cycle set
	 * and number, and due on or before the given cycle day. It returns their institutions, each
	 * with the doctors having such calls. DISTINCT works because no call columns are selected: a
	 * map with several qualifying calls yields one row.
	 */
	public ArrayList<Institution> getInstitutionAndDoctorsWithUnprocessedCalls(Cycle cycle, CycleDay cycleDay) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT A.");
		query.append(InstitutionDoctorMaps.ID.toString());
		query.append(" ,B.* ,C.* ,D.");
		query.append(Specializations.NAME.toString());
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		query.append(" JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" B ");
		query.append(" ON A.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK.toString());
		query.append(" = B.");
		query.append(Institutions.INST_ID.toString());
		query.append(" JOIN ");
		query.append(Doctors.class.getSimpleName());
		query.append(" C ");
		query.append(" ON A.");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK.toString());
		query.append(" = C.");
		query.append(Doctors.DOC_ID.toString());
		query.append(" JOIN ");
		query.append(Specializations.class.getSimpleName());
		query.append(" D ");
		// Doctors without a matching specialization row, and maps whose class has no DoctorClasses
		// row, are dropped by these inner joins.
		query.append(" ON C.");
		query.append(Doctors.SPECIALIZATION_ID_FK.toString());
		query.append(" = D.");
		query.append(Specializations.ID.toString());
		query.append(" JOIN ");
		query.append(DoctorClasses.class.getSimpleName());
		query.append(" DC ");
		query.append(" ON A.");
		query.append(InstitutionDoctorMaps.CLASS_ID_FK);
		query.append(" = DC.");
		query.append(DoctorClasses.ID);
		query.append(" JOIN ");
		query.append(Calls.class.getSimpleName());
		query.append(" E ");
		query.append(" ON A.");
		query.append(InstitutionDoctorMaps.ID.toString());
		query.append(" = E.");
		query.append(Calls.INST_DOC_ID_FK.toString());
		query.append(" AND E.");
		query.append(Calls.PLANNED.toString());
		// PLANNED is used as a bare condition, so only calls where that column holds a non-zero
		// value join.
		query.append(" AND (E.");
		query.append(Calls.STATUS_ID_FK.toString());
		query.append(" = ? OR E.");
		query.append(Calls.STATUS_ID_FK.toString());
		query.append(" = ?)");
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" F ");
		query.append(" ON E.");
		query.append(Calls.CYCLE_DAY_ID_FK.toString());
		query.append(" = F.");
		query.append(CycleDays.CYCLE_DAY_ID.toString());
		query.append(" WHERE F.");
		query.append(CycleDays.CYCLE_SET_ID_FK.toString());
		query.append(" = ? AND F.");
		query.append(CycleDays.CYCLE_NUMBER.toString());
		// RESCHEDULE_DATE is compared with a cycle-day id, as the rescheduled-call query further
		// down also joins it to CYCLE_DAY_ID. A positive reschedule value replaces the call's own
		// day. For a call on day 40 rescheduled to 52, a cycleDay id of 45 excludes it and 52
		// includes it; with no reschedule value, day 40 is compared instead.
		query.append(" = ? AND CASE WHEN E.");
		query.append(Calls.RESCHEDULE_DATE.toString());
		query.append(" IS NOT NULL AND E.");
		query.append(Calls.RESCHEDULE_DATE.toString());
		query.append(" > 0 THEN E.");
		query.append(Calls.RESCHEDULE_DATE.toString());
		query.append(" <= ? ELSE E.");
		query.append(Calls.CYCLE_DAY_ID_FK.toString());
		query.append(" <= ? END ");
		// Sorting by institution name and then institution id keeps all rows of one institution
		// next to each other, which the grouping loop below requires. Doctors within an
		// institution are ordered by name and then id.
		query.append(" ORDER BY B.");
		query.append(Institutions.INST_NAME.toString());
		query.append(" ASC ");
		query.append(" , B.");
		query.append(Institutions.INST_ID.toString());
		query.append(" ASC ");
		query.append(" , C.");
		query.append(Doctors.DOC_NAME.toString());
		query.append(" ASC ");
		query.append(" , C.");
		query.append(Doctors.DOC_ID.toString());
		query.append(" ASC ");

		ArrayList<Institution> institutions = null;
		Institution institution = null;
		open();

		try {
			// The values must follow the placeholder order: the two status values, then the set id
			// and cycle number, then the cycle-day id twice, once for each CASE branch.
			Cursor cursor = database.rawQuery(
					query.toString(),
					new String[] { String.valueOf(0), String.valueOf(15),
							String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()),
							String.valueOf(cycleDay.getId()), String.valueOf(cycleDay.getId()) });

			if (cursor.moveToFirst()) {
				institutions = new ArrayList<Institution>();

				long lastInstitutionId = -1;

				do {
					// A new Institution starts whenever INST_ID differs from the previous row's
					// id. Because of the ORDER BY, each institution appears once with all its
					// doctors. The first row always starts one, because lastInstitutionId begins
					// at -1.
					if (lastInstitutionId != cursor.getInt(cursor.getColumnIndex(Institutions.INST_ID.toString()))) {
						// Only create a new instance to add to the list of Institution objects.
						institution = new Institution();
						institution.setId(cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString())));
						institution.setCode(cursor.getString(cursor.getColumnIndex(Institutions.INST_CODE.toString())));
						institution.setName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
						institution.setLocation(cursor.getString(cursor.getColumnIndex(Institutions.INST_LOCATION
								.toString())));
						institution.setDoctors(new ArrayList<Doctor>());

						institutions.add(institution);
						lastInstitutionId = institution.getId();
					}

					Doctor doctor = new Doctor();
					doctor.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
					// The doctor carries the id of the map that links it to this institution,
					// taken from A's ID column.
					doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
					doctor.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
					doctor.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
					doctor.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
					doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK
							.toString())));
					doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
					doctor.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
					doctor.setPrcLicense(cursor.getString(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString())));

					doctor.setSpecialization(cursor.getString(cursor.getColumnIndex(Specializations.NAME.toString())));

					institution.getDoctors().add(doctor);

				} while (cursor.moveToNext());

			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return institutions;
	}

	/**
	 * Returns the doctors mapped to one institution, sorted by name, or null when there are none.
	 * The institution filter sits in the first join's ON clause; for inner joins this filters the
	 * same way a WHERE clause would. The DoctorClasses and Specializations joins drop maps with no
	 * class row and doctors with no specialization row.
	 */
	public ArrayList<Doctor> getInstitutionDoctors(long instId) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT A.");
		query.append(InstitutionDoctorMaps.ID.toString());
		query.append(", C.");
		query.append(Specializations.NAME.toString());
		query.append(", B.* FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(Doctors.class.getSimpleName());
		query.append(" B ON A.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK.toString());
		query.append(" = ? AND A.");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK.toString());
		query.append(" = B.");
		query.append(Doctors.DOC_ID.toString());
		query.append(" JOIN ");
		query.append(Specializations.class.getSimpleName());
		query.append(" C ON B.");
		query.append(Doctors.SPECIALIZATION_ID_FK);
		query.append(" = C.");
		query.append(Specializations.ID);
		query.append(" JOIN ");
		query.append(DoctorClasses.class.getSimpleName());
		query.append(" DC ");
		query.append(" ON A.");
		query.append(InstitutionDoctorMaps.CLASS_ID_FK);
		query.append(" = DC.");
		query.append(DoctorClasses.ID);
		query.append(" ORDER BY B.");
		query.append(Doctors.DOC_NAME.toString());
		query.append(" ASC ");

		ArrayList<Doctor> doctors = null;
		Doctor doctor;
		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(instId) });

			if (cursor.moveToFirst()) {
				doctors = new ArrayList<Doctor>();

				do {

					doctor = new Doctor();
					doctor.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
					doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
					doctor.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
					doctor.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
					doctor.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
					doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK
							.toString())));
					doctor.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
					doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
					doctor.setPrcLicense(cursor.getString(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString())));
					doctor.setSpecialization(cursor.getString(cursor.getColumnIndex(Specializations.NAME.toString())));
					doctor.setEmail(cursor.getString(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString())));

					doctors.add(doctor);

				} while (cursor.moveToNext());

			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doctors;
	}

	/**
	 * Each selected class adds an equality test joined by OR. Class ids 2 and 5 give " WHERE
	 * A.CLASS_ID_FK = 2 OR A.CLASS_ID_FK = 5". An empty list adds no WHERE, so every doctor of the
	 * institution is returned. The list must not be null, because the loop runs before the try.
	 * Specialization name and email are not filled here.
	 */
	@Deprecated
	public ArrayList<Doctor> getInstitutionDoctors(long instId, ArrayList<DoctorClass> selectedClassList) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT A.");
		query.append(InstitutionDoctorMaps.ID.toString());
		query.append(", B.* FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(Doctors.class.getSimpleName());
		query.append(" B ON A.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK.toString());
		query.append(" = ? AND A.");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK.toString());
		query.append(" = B.");
		query.append(Doctors.DOC_ID.toString());

		String prependString = " WHERE A.";
		for (DoctorClass doctorClass : selectedClassList) {
			query.append(prependString);
			query.append(InstitutionDoctorMaps.CLASS_ID_FK);
			query.append(" = " + doctorClass.getId());
			prependString = " OR A.";
		}

		query.append(" ORDER BY B.");
		query.append(Doctors.DOC_NAME.toString());

		ArrayList<Doctor> doctors = null;
		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(instId) });

			if (cursor.moveToFirst()) {
				doctors = new ArrayList<Doctor>();

				do {
					Doctor doctor = new Doctor();
					doctor.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
					doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
					doctor.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
					doctor.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
					doctor.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
					doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK
							.toString())));
					doctor.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
					doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
					doctor.setPrcLicense(cursor.getString(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString())));

					doctors.add(doctor);

				} while (cursor.moveToNext());

			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doctors;
	}

	/**
	 * Finds the doctor of one map. Only the doctor's columns are selected, so the map id is set
	 * from the argument rather than read from the row. Returns null when no map with that id joins
	 * to a doctor.
	 */
	public Doctor getDoctor(long instanceDoctorMapIds) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT B.* FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(Doctors.class.getSimpleName());
		query.append(" B ON A.");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		query.append(" = B.");
		query.append(Doctors.DOC_ID);
		query.append(" WHERE A.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" = ?");

		Doctor doctor = null;
		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(instanceDoctorMapIds) });

			if (cursor.moveToFirst()) {
				doctor = new Doctor();
				doctor.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
				doctor.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
				doctor.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
				doctor.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
				doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
				doctor.setInstDocId(instanceDoctorMapIds);
				doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK
						.toString())));
				doctor.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
				doctor.setPrcLicense(cursor.getString(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString())));
				doctor.setEmail(cursor.getString(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString())));

			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doctor;
	}

	/**
	 * Returns the map's institution id, or -1 when there is no such map; getId and
	 * getDoctorClassId use 0 for the same case.
	 */
	public long getInstitutionId(long instanceDoctorMapIds) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" FROM ");
		query.append(table);
		query.append(" WHERE ");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" = ?");

		long instId = -1;

		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(instanceDoctorMapIds) });

			if (cursor.moveToFirst()) {
				instId = cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.INSTITUTION_ID_FK.toString()));
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return instId;
	}

	/**
	 * The cursor must be non-null, since unlike cursorToObject there is no null check, and it is
	 * closed here. Each column is found by name, so callers pass queries that select every map
	 * column, such as SELECT * or A.*. Returns null when the cursor has no rows.
	 */
	@Override
	public ArrayList<InstitutionDoctorMap> cursorToList(Cursor cursor) {

		InstitutionDoctorMap instDocMap = null;
		ArrayList<InstitutionDoctorMap> dataList = null;

		if (cursor.moveToFirst()) {
			dataList = new ArrayList<InstitutionDoctorMap>();

			do {
				instDocMap = new InstitutionDoctorMap();
				instDocMap.setId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
				instDocMap.setInstitutionId(cursor.getLong(cursor
						.getColumnIndex(InstitutionDoctorMaps.INSTITUTION_ID_FK.toString())));
				instDocMap.setDoctorId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.DOCTOR_ID_FK
						.toString())));
				instDocMap.setDoctorClassId(cursor.getInt(cursor.getColumnIndex(InstitutionDoctorMaps.CLASS_ID_FK
						.toString())));
				instDocMap.setStageId(cursor.getInt(cursor
						.getColumnIndex(InstitutionDoctorMaps.STAGE_ID_FK.toString())));
				instDocMap.setRoomNumber(cursor.getString(cursor.getColumnIndex(InstitutionDoctorMaps.ROOM_NUMBER
						.toString())));
				instDocMap.setBestTimeToCall(cursor.getString(cursor
						.getColumnIndex(InstitutionDoctorMaps.BEST_TIME_TO_CALL.toString())));
				// The raw product text is always kept. The parsed list is set only when the column
				// is neither NULL nor empty, so a map without products keeps the object's default
				// list.
				instDocMap.setProductsRawString(cursor.getString(cursor
						.getColumnIndex(InstitutionDoctorMaps.DEFAULT_PRODUCTS.toString())));
				if (!cursor.isNull(cursor.getColumnIndex(InstitutionDoctorMaps.DEFAULT_PRODUCTS.toString()))
						&& !cursor.getString(cursor.getColumnIndex(InstitutionDoctorMaps.DEFAULT_PRODUCTS.toString()))
								.equalsIgnoreCase("")) {
					instDocMap.setProducts(ArrayUtility.dcsvToList(cursor.getString(cursor
							.getColumnIndex(InstitutionDoctorMaps.DEFAULT_PRODUCTS.toString()))));
				}
				instDocMap.setNewDoctorClassId(cursor.getInt(cursor
						.getColumnIndex(InstitutionDoctorMaps.NEW_CLASS_ID_FK.name())));

				dataList.add(instDocMap);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return dataList;
	}

	/**
	 * Reads only the first row and closes the cursor. Returns null for a null cursor or one with
	 * no rows. Fields are filled the same way as in cursorToList.
	 */
	@Override
	public Object cursorToObject(Cursor cursor) {

		if (cursor == null) {
			return null;
		}

		InstitutionDoctorMap instDocMap = null;

		if (cursor.moveToFirst()) {
			instDocMap = new InstitutionDoctorMap();
			instDocMap.setId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
			instDocMap.setInstitutionId(cursor.getLong(cursor
					.getColumnIndex(InstitutionDoctorMaps.INSTITUTION_ID_FK.toString())));
			instDocMap.setDoctorId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.DOCTOR_ID_FK.toString())));
			instDocMap.setDoctorClassId(cursor.getInt(cursor.getColumnIndex(InstitutionDoctorMaps.CLASS_ID_FK
					.toString())));
			instDocMap.setStageId(cursor.getInt(cursor.getColumnIndex(InstitutionDoctorMaps.STAGE_ID_FK.toString())));
			instDocMap.setRoomNumber(cursor.getString(cursor.getColumnIndex(InstitutionDoctorMaps.ROOM_NUMBER
					.toString())));
			instDocMap.setBestTimeToCall(cursor.getString(cursor.getColumnIndex(InstitutionDoctorMaps.BEST_TIME_TO_CALL
					.toString())));
			instDocMap.setProductsRawString(cursor.getString(cursor
					.getColumnIndex(InstitutionDoctorMaps.DEFAULT_PRODUCTS.toString())));
			if (!cursor.isNull(cursor.getColumnIndex(InstitutionDoctorMaps.DEFAULT_PRODUCTS.toString()))
					&& !cursor.getString(cursor.getColumnIndex(InstitutionDoctorMaps.DEFAULT_PRODUCTS.toString()))
							.equalsIgnoreCase("")) {
				instDocMap.setProducts(ArrayUtility.dcsvToList(cursor.getString(cursor
						.getColumnIndex(InstitutionDoctorMaps.DEFAULT_PRODUCTS.toString()))));
			}
			instDocMap.setNewDoctorClassId(cursor.getInt(cursor.getColumnIndex(InstitutionDoctorMaps.NEW_CLASS_ID_FK
					.name())));
		}

		cursor.close();

		return instDocMap;
	}

	/**
	 * Returns the parsed default products of one map, or null when the map does not exist or its
	 * column is NULL or empty.
	 */
	public ArrayList<String> getProductList(long instDocId) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append(InstitutionDoctorMaps.DEFAULT_PRODUCTS);
		query.append(" FROM ");
		query.append(table);
		query.append(" WHERE ");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" = ? ");

		ArrayList<String> defaultProducts = null;
		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(instDocId) });

			if (cursor.moveToFirst()) {
				if (!cursor.isNull(0) && !cursor.getString(0).equalsIgnoreCase("")) {
					defaultProducts = ArrayUtility.dcsvToList(cursor.getString(0));
				}
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return defaultProducts;
	}

	/**
	 * Returns the maps of doctors whose EDITED column equals the value FlagHelper gives for true,
	 * or null when there are none.
	 */
	public ArrayList<InstitutionDoctorMap> getEditedInstDocMaps() {

		StringBuilder query = new StringBuilder();
		query.append("SELECT A.*");
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		query.append(" JOIN ");
		query.append(Doctors.class.getSimpleName());
		query.append(" B ");
		query.append(" ON A.");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		query.append(" = B.");
		query.append(Doctors.DOC_ID);
		query.append(" WHERE B.");
		query.append(Doctors.EDITED);
		query.append(" = ? ");

		ArrayList<InstitutionDoctorMap> instDocMap = null;
		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(),
					new String[] { String.valueOf(FlagHelper.toInt(true)) });

			instDocMap = cursorToList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return instDocMap;
	}

	/**
	 * instDocIdList is comma-separated id text placed directly inside IN (...), so the caller must
	 * pass it already formatted. DISTINCT I.* collapses several maps at the same institution into
	 * one entry, and the list is sorted by institution name. The result is an empty list, not
	 * null, when nothing matches.
	 */
	public ArrayList<Institution> getAllInstitutionWithInstDocId(String instDocIdList) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT I.* FROM ");
		query.append(table);
		query.append(" IDM ");
		query.append(" JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" I ");
		query.append(" ON I.");
		query.append(Institutions.INST_ID);
		query.append(" = IDM.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" AND IDM.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" IN ( ");
		query.append(instDocIdList);
		query.append(" )");

		query.append(" ORDER BY I.");
		query.append(Institutions.INST_NAME);

		ArrayList<Institution> institutionList = new ArrayList<Institution>();
		Cursor cursor = null;

		open();

		try {
			cursor = database.rawQuery(query.toString(), null);

			if (cursor.moveToFirst()) {
				institutionList = new ArrayList<Institution>();

				do {
					Institution institution = new Institution();
					institution.setId(cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString())));
					institution.setCode(cursor.getString(cursor.getColumnIndex(Institutions.INST_CODE.toString())));
					institution.setName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
					// Location is set only when the column is not NULL, so a missing location
					// keeps the Institution's default value.
					if (!cursor.isNull(cursor.getColumnIndex(Institutions.INST_LOCATION.toString()))) {
						institution.setLocation(cursor.getString(cursor.getColumnIndex(Institutions.INST_LOCATION
								.toString())));
					}

					institutionList.add(institution);

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return institutionList;
	}

	/**
	 * True when at least one map in the id text belongs to the given institution. With the list
	 * "3,8" and institution 2, it is true only if map 3 or map 8 has INSTITUTION_ID_FK 2. It is
	 * false when nothing matches or the query fails.
	 */
	public boolean hasInstitutionWithDoctors(long institutionId, String instDocIdList) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT I.* FROM ");
		query.append(table);
		query.append(" IDM ");
		query.append(" JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" I ");
		query.append(" ON I.");
		query.append(Institutions.INST_ID);
		query.append(" = IDM.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" AND IDM.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" IN ( ");
		query.append(instDocIdList);
		query.append(" )");
		query.append(" AND IDM.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" = ? ");

		boolean hasInstitution = false;

		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(institutionId) });

			hasInstitution = cursor.moveToFirst();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hasInstitution;
	}

	/**
	 * Applies new class assignments in two steps, and the order matters. Rows with a NULL
	 * NEW_CLASS_ID_FK are deleted first, then the UPDATE copies NEW_CLASS_ID_FK into CLASS_ID_FK
	 * where they differ. A row with new 3 and class 2 becomes class 3; a row with new NULL is
	 * deleted; a row with new 4 and class 4 is left alone.
	 */
	public void applyUpdates() {
		open();

		// The delete runs outside the try, so a failure here reaches the caller, while a failure
		// of the UPDATE below is only printed.
		int count = database.delete(table, InstitutionDoctorMaps.NEW_CLASS_ID_FK.name() + " IS NULL ", null);

		Log.d(this.getClass().getSimpleName(), "Deleted " + count + " rows with null "
				+ InstitutionDoctorMaps.NEW_CLASS_ID_FK.name());

		StringBuilder query = new StringBuilder();
		query.append("UPDATE ");
		// This is the same name as the table field, since the constructor sets table to this
		// enum's simple name.
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" SET ");
		query.append(InstitutionDoctorMaps.CLASS_ID_FK.name());
		query.append(" = ");
		query.append(InstitutionDoctorMaps.NEW_CLASS_ID_FK.name());
		query.append(" WHERE ");
		query.append(InstitutionDoctorMaps.NEW_CLASS_ID_FK.name());
		query.append(" IS NOT NULL AND ");
		query.append(InstitutionDoctorMaps.CLASS_ID_FK.name());
		query.append(" <> ");
		query.append(InstitutionDoctorMaps.NEW_CLASS_ID_FK.name());

		try {
			database.execSQL(query.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes every map whose doctor has DOCTOR_STATUS_ID_FK equal to the bound value. The
	 * subquery joins maps to doctors and returns the matching map ids for the outer delete.
	 */
	public void deleteInstitutionDoctorMapsDataWithDoctorsTaggedAsInactive() {
		open();

		StringBuilder whereClause = new StringBuilder();
		whereClause.append(InstitutionDoctorMaps.ID);
		whereClause.append(" IN ( SELECT I.");
		whereClause.append(InstitutionDoctorMaps.ID);
		whereClause.append(" FROM ");
		whereClause.append(table);
		whereClause.append(" I JOIN ");
		whereClause.append(Doctors.class.getSimpleName());
		whereClause.append(" D ON I.");
		whereClause.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		whereClause.append(" = D.");
		whereClause.append(Doctors.DOC_ID);
		whereClause.append(" WHERE D.");
		whereClause.append(Doctors.DOCTOR_STATUS_ID_FK);
		whereClause.append(" = ?)");

		try {
			database.delete(table, whereClause.toString(), new String[] { String.valueOf(7) });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the full institution linked to one map, including lead time, payment term, contact
	 * person, coordinates and the edited flag, or null when there is no such map.
	 */
	public Institution getInstitution(long instDocId) {

		StringBuilder query = new StringBuilder();
		query.append("SELECT B.* FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" B ON A.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" = B.");
		query.append(Institutions.INST_ID);
		query.append(" WHERE A.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" = ?");

		Institution institution = null;
		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(instDocId) });

			if (cursor.moveToFirst()) {

				institution = new Institution();
				institution.setId(cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString())));
				institution.setCode(cursor.getString(cursor.getColumnIndex(Institutions.INST_CODE.toString())));
				institution.setName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
				institution.setLocation(cursor.getString(cursor.getColumnIndex(Institutions.INST_LOCATION.toString())));
				institution.setDeliveryLeadTime(cursor.getInt(cursor
						.getColumnIndex(Institutions.DELIVERY_LEAD_TIME.toString())));
				institution.setPaymentTermId(cursor.getLong(cursor
						.getColumnIndex(Institutions.PAYMENT_TERMS_ID.toString())));
				institution.setContactPerson(cursor.getString(cursor.getColumnIndex(Institutions.CONTACT_PERSON
						.toString())));
				institution.setLatitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LATITUDE.toString())));
				institution.setLongitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LONGITUDE.toString())));
				institution.setEdited(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Institutions.EDITED
						.toString()))));
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return institution;
	}

	/**
	 * Returns map ids as ints; the list is never null and is empty when nothing matches. SQLite
	 * evaluates compound selects from left to right, so the result is (scheduled part UNION
	 * rescheduled part) EXCEPT the maps whose own planned calls fall on the day. UNION also
	 * removes duplicate ids.
	 */
	public ArrayList<Integer> getInstitutionDoctorMapIdsForCycleDay(CycleDay cycleDay) {

		ArrayList<Integer> scheduledInstDocIds = new ArrayList<Integer>();

		Calendar cal = Calendar.getInstance();
		cal.setTime(DateUtils.parseDate(cycleDay.getDate(), "yyyy-MM-dd"));
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		StringBuilder query = new StringBuilder();

		// Select all Institution Doctor Maps that already have scheduled calls for the day.
		query.append(" SELECT G.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		query.append(" JOIN ");
		query.append(Calls.class.getSimpleName());
		query.append(" B ");
		query.append(" ON B.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = A.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" AND (B.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" = 0 ");
		query.append(" OR B.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" IS NULL) ");
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" C ");
		query.append(" ON C.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" = B.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" E ");
		query.append(" ON E.");
		query.append(Institutions.INST_ID);
		query.append(" = A.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		// Joining the table again as F reaches every map at A's institution, including A itself,
		// so A is returned too when it has another call in the cycle.
		query.append(" JOIN ");
		query.append(table);
		query.append(" F ");
		query.append(" ON F.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" = E.");
		query.append(Institutions.INST_ID);
		query.append(" JOIN ");
		query.append(Calls.class.getSimpleName());
		query.append(" G ");
		query.append(" ON G.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = F.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" AND G.");
		query.append(Calls.ID);
		query.append(" <> B.");
		query.append(Calls.ID);
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" H ");
		query.append(" ON H.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" = G.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" AND H.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = C.");
		query.append(CycleDays.CYCLE_NUMBER);

		query.append(" WHERE C.");
		query.append(CycleDays.DATE);
		query.append(" = ? ");
		query.append(" AND B.");
		query.append(Calls.PLANNED);
		query.append(" AND C.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");
		query.append(" AND B.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" IN (?, ?) ");
		query.append(" AND G.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" IN (?, ?) ");

		query.append(" UNION ");

		// Select all Institution Doctor Maps that already have rescheduled calls for the day.
		query.append(" SELECT G.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		query.append(" JOIN ");
		query.append(Calls.class.getSimpleName());
		query.append(" B ");
		query.append(" ON B.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = A.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" C ");
		query.append(" ON C.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" = B.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" E ON E.");
		query.append(Institutions.INST_ID);
		query.append(" = A.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" JOIN ");
		query.append(table);
		query.append(" F ON F.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" = E.");
		query.append(Institutions.INST_ID);
		query.append(" JOIN ");
		query.append(Calls.class.getSimpleName());
		query.append(" G ON G.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = F.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" AND G.");
		query.append(Calls.ID);
		query.append(" <> B.");
		query.append(Calls.ID);
		query.append(" AND G.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" >= C.");
		query.append(CycleDays.CYCLE_DAY_ID);

		query.append(" WHERE C.");
		query.append(CycleDays.DATE);
		query.append(" = ? AND B.");
		query.append(Calls.PLANNED);
		query.append(" AND C.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");
		query.append(" AND G.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" IN (?, ?)");

		// Leave out the maps whose own planned calls fall on the day.
		query.append(" EXCEPT SELECT B.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(Calls.class.getSimpleName());
		query.append(" B ON B.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = A.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" C ON C.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" = CASE WHEN B.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" > 0 THEN B.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" ELSE B.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" END JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" E ON E.");
		query.append(Institutions.INST_ID);
		query.append(" = A.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" WHERE C.");
		query.append(CycleDays.DATE);
		query.append(" = ? AND B.");
		query.append(Calls.PLANNED);

		// Writes the full SQL text to the debug log on every call.
		Log.d(this.getClass().getSimpleName(), query.toString());

		open();

		try {
			// Eleven values fill the placeholders in order: six for the scheduled part (date,
			// cycle number, two status pairs), four for the rescheduled part (date, cycle number,
			// one status pair) and the date for the EXCEPT part.
			Cursor cursor = database.rawQuery(
					query.toString(),
					new String[] {
							cycleDay.getDate(),
							String.valueOf(cycleDay.getCycleNumber()),
							String.valueOf(0),
							String.valueOf(15),
							String.valueOf(0),
							String.valueOf(15),
							cycleDay.getDate(),
							String.valueOf(cycleDay.getCycleNumber()),
							String.valueOf(0),
							String.valueOf(15),
							cycleDay.getDate()
					});

			if (cursor.moveToFirst()) {

				do {

					scheduledInstDocIds.add(cursor.getInt(0));

				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return scheduledInstDocIds;
	}

	/**
	 * instDocIds is comma-separated id text placed directly inside IN (...). GROUP BY on the map
	 * id gives one row per map even if the joins produce more. Results are grouped into
	 * institutions, with their doctors, exactly as in
	 * getInstitutionAndDoctorsWithUnprocessedCalls. Returns null when no map matches.
	 */
	public ArrayList<Institution> getInstitutionsDoctorMapsForInstDocIds(String instDocIds) {
		Date date = DateUtils.getCurrentDateByHost();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int day = cal.get(Calendar.DAY_OF_WEEK);

		StringBuilder query = new StringBuilder();

		// Selecting A.* through D.* together can bring in columns that share a name. The map id is
		// therefore also selected under an alias that no other column uses, so getColumnIndex
		// finds it without ambiguity.
		query.append(" SELECT A.*, B.*, C.*, D.*, A.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" AS ");
		query.append("INST_DOC_ID_FK_ALIAS");
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		query.append(" JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" B ");
		query.append(" ON A.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" = B.");
		query.append(Institutions.INST_ID);
		query.append(" JOIN ");
		query.append(Doctors.class.getSimpleName());
		query.append(" C ");
		query.append(" ON A.");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		query.append(" = C.");
		query.append(Doctors.DOC_ID);
		query.append(" JOIN ");
		query.append(Specializations.class.getSimpleName());
		query.append(" D ");
		query.append(" ON C.");
		query.append(Doctors.SPECIALIZATION_ID_FK);
		query.append(" = D.");
		query.append(Specializations.ID);
		query.append(" WHERE ");
		query.append(" A.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" IN (" + instDocIds + ")");

		query.append(" GROUP BY A.");
		query.append(InstitutionDoctorMaps.ID);

		query.append(" ORDER BY B.");
		query.append(Institutions.INST_NAME);
		query.append(", B.");
		query.append(Institutions.INST_ID);
		query.append(", C.");
		query.append(Doctors.DOC_NAME);

		ArrayList<Institution> institutions = null;
		Institution institution = null;
		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), null);

			if (cursor.moveToFirst()) {
				institutions = new ArrayList<Institution>();

				long lastInstitutionId = -1;

				do {
					// Relies on the ORDER BY placing each institution's rows together. A new
					// Institution starts only when INST_ID changes from the previous row.
					if (lastInstitutionId != cursor.getInt(cursor.getColumnIndex(Institutions.INST_ID.toString()))) {
						// Only create a new instance to add to the list of Institution objects.
						institution = new Institution();
						institution.setId(cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString())));
						institution.setCode(cursor.getString(cursor.getColumnIndex(Institutions.INST_CODE.toString())));
						institution.setName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
						institution.setLocation(cursor.getString(cursor.getColumnIndex(Institutions.INST_LOCATION
								.toString())));

						institution.setDoctors(new ArrayList<Doctor>());

						institutions.add(institution);
						lastInstitutionId = institution.getId();
					}

					Doctor doctor = new Doctor();
					doctor.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
					doctor.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
					doctor.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
					doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
					// The map id is read through the alias rather than by the map's own ID column
					// name.
					doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex("INST_DOC_ID_FK_ALIAS")));
					doctor.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
					doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK
							.toString())));
					doctor.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
					doctor.setSpecialization(cursor.getString(cursor.getColumnIndex(Specializations.NAME.toString())));
					doctor.setEmail(cursor.getString(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString())));
					doctor.setPrcLicense(cursor.getString(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString())));

					institution.getDoctors().add(doctor);

				} while (cursor.moveToNext());

			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return institutions;
	}
}
