/*
 * Stores and reads signature rows linked to off-territory calls, where each row's CALL_ID_FK
 * matches an OffTerritoryCalls.ID. Every method calls open() before touching the database and
 * builds its SQL from the enum column names. Query results are mapped field by field onto
 * ActivityDistrictManager objects. Exceptions are printed rather than thrown, so callers get a
 * default instead: -1, null, 0 or a boolean. Most reads join the call table and filter on the
 * call's status and on the signature row's own STATUS_ID_FK. stampStatusByCallId rewrites that row
 * status.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.ActivityDistrictManagers;
import com.zalvolia.sfelite.database.tables.OffTerritoryCalls;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.ActivityDistrictManager;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * The fields context, table, databaseName and database are not declared here, so they come from
 * the superclass chain; the constructor fills the first three.
 */
public class ActivityDistrictManagerLayer extends CoreLayer implements DatabaseCursor {

	public ActivityDistrictManagerLayer(Context context) {
		this.context = context;
		// The table name is the simple name of the column enum class, so that class's name and the
		// SQL table name must stay identical.
		table = ActivityDistrictManagers.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
	}

	@Override
	public long add(Object object) {
		// The caller must pass a String array whose values are in the same order as
		// ActivityDistrictManagers.values(); any other type fails this cast and is not caught.
		String[] itemToSave = (String[])object;
		
		open();
		long rowId = -1;
		try {
			ContentValues values = new ContentValues();
			
			// Each enum constant is used as a column name and paired with the array entry at its
			// position. An array shorter than the enum throws inside the try, so nothing is
			// inserted and -1 is returned.
			for (int i = 0; i < ActivityDistrictManagers.values().length; i++) {
				values.put(ActivityDistrictManagers.values()[i].toString(), itemToSave[i]);
			}
			
			// insert reports failure with -1, for example when a row with the same key already
			// exists, and that value drives the fallback below.
			rowId = database.insert(table, null, values);
			
			// Insert failed: update the existing row by its key instead
			if (rowId == -1) {
				// The first enum column is removed from the values and used as the WHERE key, so
				// the update keeps the key unchanged. After this fallback the method returns
				// update's count of changed rows, not a row id: 1 when one row matched, 0 when
				// none did.
				values.remove(ActivityDistrictManagers.values()[0].toString());
				rowId = database.update(table, values, ActivityDistrictManagers.values()[0].toString() + " = ? ", new String[]{itemToSave[0]});
			}
			
			values.clear();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return rowId;
	}
	
	/**
	 * Typed variant of the array add. It writes the six columns from the object's getters and
	 * falls back to an update keyed on CALL_ID_FK when the insert returns a negative id.
	 */
	public long add(ActivityDistrictManager itemToSave) {
		open();
		long rowId = -1;
		try {
			ContentValues values = new ContentValues();
			values.put(ActivityDistrictManagers.CALL_ID_FK.toString(), itemToSave.getCallId());
			values.put(ActivityDistrictManagers.DM_ID.toString(), itemToSave.getDistrictManagerId());
			values.put(ActivityDistrictManagers.PM_ID.toString(), itemToSave.getManagerId());
			values.put(ActivityDistrictManagers.SIGNATURE_PATH.toString(), itemToSave.getSignaturePath());
			values.put(ActivityDistrictManagers.STATUS_ID_FK.toString(), itemToSave.getStatusId());
			values.put(ActivityDistrictManagers.SIGNATURE_DATE.toString(), itemToSave.getSignatureDate());

			rowId = database.insert(table, null, values);
			
			// Insert failed: update the existing row by its call id instead
			if (rowId < 0) {
				values.remove(ActivityDistrictManagers.CALL_ID_FK.toString());
				// As in the array add, the value returned from here on is the number of updated
				// rows rather than a row id.
				rowId = database.update(table, values, ActivityDistrictManagers.CALL_ID_FK.toString() + " = ?", new String[]{String.valueOf(itemToSave.getCallId())});
			}
			
			values.clear();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return rowId;
	}
	
	@Override
	public void delete(Object object) {
		// Deletes every row for one call id. The argument is turned into text with String.valueOf,
		// so a Long 42 binds as "42" and a null argument binds the text "null".
		String where = ActivityDistrictManagers.CALL_ID_FK.toString() + "=?";
		open();
		
		try {
			database.delete(table, where, new String[]{String.valueOf(object)});
		} 
		catch (Exception e) { 
			e.printStackTrace();
		}
	}

	@Override
	public void edit(Object object) {
		
	}

	@Override
	public ActivityDistrictManager get(Object object) {
		ActivityDistrictManager activityDistrictManager = null;
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ");
		query.append(table);
		query.append(" WHERE ");
		query.append(ActivityDistrictManagers.CALL_ID_FK.toString());
		query.append(" = ? ");

		open();
		
		try {
			Cursor mCursor = database.rawQuery(query.toString(), new String[]{String.valueOf(object)});
			activityDistrictManager = (ActivityDistrictManager) cursorToObject(mCursor);
		} 
		catch (Exception e) { 
			e.printStackTrace();
		}
		
		return activityDistrictManager;
	}
	

	@Override
	public ArrayList<ActivityDistrictManager> getAll() {
		// The result stays null, not empty, when the table has no rows, because cursorToList
		// creates the list only after a successful moveToFirst.
		ArrayList<ActivityDistrictManager> result = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ");
		query.append(table);
		
		open();
		try {
			Cursor mCursor = database.rawQuery(query.toString(), null);
			result = cursorToList(mCursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	public ArrayList<ActivityDistrictManager> cursorToList(Cursor cursor) {
		ArrayList<ActivityDistrictManager> resultList = null;
		ActivityDistrictManager activityDistrictManager;
		
		if (cursor.moveToFirst()) {
			resultList = new ArrayList<ActivityDistrictManager>();
			
			do {
				activityDistrictManager = new ActivityDistrictManager();

				activityDistrictManager.setCallId(cursor.getLong(cursor.getColumnIndex(ActivityDistrictManagers.CALL_ID_FK.toString())));
				activityDistrictManager.setDistrictManagerId(cursor.getString(cursor.getColumnIndex(ActivityDistrictManagers.DM_ID.toString())));
				activityDistrictManager.setManagerId(cursor.getString(cursor.getColumnIndex(ActivityDistrictManagers.PM_ID.toString())));
				activityDistrictManager.setSignaturePath(cursor.getString(cursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_PATH.toString())));
				activityDistrictManager.setStatusId(cursor.getInt(cursor.getColumnIndex(ActivityDistrictManagers.STATUS_ID_FK.toString())));
				activityDistrictManager.setSignatureDate(cursor.getString(cursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_DATE.toString())));
				
				resultList.add(activityDistrictManager);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return resultList;
	}
	
	@Override
	public Object cursorToObject(Cursor cursor) {
		ActivityDistrictManager activityDistrictManager = null;
		
		// Only the cursor's first row is read and any further rows are ignored; the result is null
		// when the cursor is empty.
		if (cursor.moveToFirst()) {
			activityDistrictManager = new ActivityDistrictManager();

			activityDistrictManager.setCallId(cursor.getLong(cursor.getColumnIndex(ActivityDistrictManagers.CALL_ID_FK.toString())));
			activityDistrictManager.setDistrictManagerId(cursor.getString(cursor.getColumnIndex(ActivityDistrictManagers.DM_ID.toString())));
			activityDistrictManager.setManagerId(cursor.getString(cursor.getColumnIndex(ActivityDistrictManagers.PM_ID.toString())));
			activityDistrictManager.setSignaturePath(cursor.getString(cursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_PATH.toString())));
			activityDistrictManager.setStatusId(cursor.getInt(cursor.getColumnIndex(ActivityDistrictManagers.STATUS_ID_FK.toString())));
			activityDistrictManager.setSignatureDate(cursor.getString(cursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_DATE.toString())));
		}
		
		cursor.close();
		
		return activityDistrictManager;
	}

	/**
	 * The parameter is long, so a call with an int argument such as a literal resolves to the int
	 * overload below; pass a long value to reach this call-id version.
	 */
	public ArrayList<ActivityDistrictManager> getUnsentSignedActivityCallDistrictManagers(long callId) {
		ArrayList<ActivityDistrictManager> activityCallDistrictManagers = null;
		ActivityDistrictManager activityCallDistrictManager;
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append("A.* , B.");
		query.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
		query.append(",B.");
		query.append(OffTerritoryCalls.START_DATETIME);
		query.append(", B.");
		query.append(OffTerritoryCalls.END_DATETIME);
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		// Inner join: signature rows without a matching call row are dropped, and each result row
		// gains the call's activity id and start and end times.
		query.append(" JOIN ");
		query.append(OffTerritoryCalls.class.getSimpleName());
		query.append(" B ");
		query.append(" ON ");
		query.append("A.");
		query.append(ActivityDistrictManagers.CALL_ID_FK);
		query.append(" = B.");
		query.append(OffTerritoryCalls.ID);
		query.append(" WHERE ");
		query.append("B.");
		query.append(OffTerritoryCalls.STATUS_ID_FK);
		query.append(" = ? ");
		query.append("AND ");
		// This second placeholder filters the signature rows down to the one call id passed in.
		query.append(ActivityDistrictManagers.CALL_ID_FK);
		query.append(" = ? ");
		
		open();
		
		try {
			// The first bound value is the fixed call status 16; the second is the call id, in the
			// order the placeholders appear.
			String[] bindParams = new String[]{String.valueOf(16), String.valueOf(callId)};
			Cursor mCursor = database.rawQuery(query.toString(), bindParams);
			
			if (mCursor.moveToFirst()) {
					// The list exists only when at least one row matched, so callers get null
					// rather than an empty list when nothing matches.
					activityCallDistrictManagers = new ArrayList<ActivityDistrictManager>();
				do {
					activityCallDistrictManager = new ActivityDistrictManager();
	
					activityCallDistrictManager.setCallId(mCursor.getLong(mCursor.getColumnIndex(ActivityDistrictManagers.CALL_ID_FK.toString())));
					activityCallDistrictManager.setDistrictManagerId(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.DM_ID.toString())));
					activityCallDistrictManager.setManagerId(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.PM_ID.toString())));
					activityCallDistrictManager.setSignaturePath(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_PATH.toString())));
					activityCallDistrictManager.setStatusId(mCursor.getInt(mCursor.getColumnIndex(ActivityDistrictManagers.STATUS_ID_FK.toString())));
					activityCallDistrictManager.setActivityId(mCursor.getLong(mCursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.toString())));
					activityCallDistrictManager.setCallStartDate(mCursor.getString(mCursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.toString())));
					activityCallDistrictManager.setCallEndDate(mCursor.getString(mCursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.toString())));
					activityCallDistrictManager.setSignatureDate(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_DATE.toString())));

					activityCallDistrictManagers.add(activityCallDistrictManager);
				} 
				while (mCursor.moveToNext());
			}

			mCursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return activityCallDistrictManagers;
	}
	
	/**
	 * Returns signature rows, across all calls, whose joined call has status 16. The
	 * callsModuleType value only decides whether the extra joint-call condition is added to both
	 * halves of the union.
	 */
	public ArrayList<ActivityDistrictManager> getUnsentSignedActivityCallDistrictManagers(final int callsModuleType) {
		ArrayList<ActivityDistrictManager> activityCallDistrictManagers = null;
		ActivityDistrictManager activityCallDistrictManager;
		StringBuilder queryBuilder = new StringBuilder();

		queryBuilder.append("SELECT ");
		queryBuilder.append("A.*,B.");
		queryBuilder.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
		queryBuilder.append(",B.");
		queryBuilder.append(OffTerritoryCalls.START_DATETIME);
		queryBuilder.append(", B.");
		queryBuilder.append(OffTerritoryCalls.END_DATETIME);
		queryBuilder.append(" FROM ");
		queryBuilder.append(table);
		queryBuilder.append(" A ");
		queryBuilder.append(" JOIN ");
		queryBuilder.append(OffTerritoryCalls.class.getSimpleName());
		queryBuilder.append(" B ");
		queryBuilder.append(" ON ");
		queryBuilder.append("A.");
		queryBuilder.append(ActivityDistrictManagers.CALL_ID_FK);
		queryBuilder.append(" = B.");
		queryBuilder.append(OffTerritoryCalls.ID);
		// CDM is a second copy of the signature table joined on the same call id. It exists only
		// to test a signature path inside the CASE; no CDM column is selected.
		queryBuilder.append(" LEFT JOIN ");
		queryBuilder.append(ActivityDistrictManagers.class.getSimpleName());
		queryBuilder.append(" CDM ON CDM.");
		queryBuilder.append(ActivityDistrictManagers.CALL_ID_FK);
		queryBuilder.append(" = B.");
		queryBuilder.append(OffTerritoryCalls.ID);
		queryBuilder.append(" WHERE ");
		queryBuilder.append("B.");
		queryBuilder.append(OffTerritoryCalls.STATUS_ID_FK);
		queryBuilder.append(" = ? ");
		queryBuilder.append(" AND B.");
		// PLANNED is used as a bare boolean expression, so a nonzero value passes. The second half
		// of the union takes the rows where NOT PLANNED is true.
		queryBuilder.append(OffTerritoryCalls.PLANNED);

		// Module type 2: joint calls count only once the district manager has signed
		if(callsModuleType == 2) {
			// CASE yields the IS NOT NULL test for joint calls and 1 for the rest, so non-joint
			// calls always pass and joint calls pass only while some CDM row for that call has a
			// path.
			queryBuilder.append(" AND CASE WHEN B.");
			queryBuilder.append(OffTerritoryCalls.JOINT_CALL);
			queryBuilder.append(" THEN CDM.");
			queryBuilder.append(ActivityDistrictManagers.SIGNATURE_PATH);
			queryBuilder.append(" IS NOT NULL ELSE 1 END ");
		}

		// UNION removes duplicate rows. The CDM join can repeat an A row once per signature row of
		// the same call, and these repeats are collapsed because only A and B columns are
		// selected.
		queryBuilder.append(" UNION ");
		queryBuilder.append(" SELECT ");
		queryBuilder.append("A.*,B.");
		queryBuilder.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
		queryBuilder.append(",B.");
		queryBuilder.append(OffTerritoryCalls.START_DATETIME);
		queryBuilder.append(", B.");
		queryBuilder.append(OffTerritoryCalls.END_DATETIME);
		queryBuilder.append(" FROM ");
		queryBuilder.append(table);
		queryBuilder.append(" A ");
		queryBuilder.append(" JOIN ");
		queryBuilder.append(OffTerritoryCalls.class.getSimpleName());
		queryBuilder.append(" B ");
		queryBuilder.append(" ON ");
		queryBuilder.append("A.");
		queryBuilder.append(ActivityDistrictManagers.CALL_ID_FK);
		queryBuilder.append(" = B.");
		queryBuilder.append(OffTerritoryCalls.ID);
		queryBuilder.append(" LEFT JOIN ");
		queryBuilder.append(ActivityDistrictManagers.class.getSimpleName());
		queryBuilder.append(" CDM ON CDM.");
		queryBuilder.append(ActivityDistrictManagers.CALL_ID_FK);
		queryBuilder.append(" = B.");
		queryBuilder.append(OffTerritoryCalls.ID);
		queryBuilder.append(" WHERE ");
		queryBuilder.append("B.");
		queryBuilder.append(OffTerritoryCalls.STATUS_ID_FK);
		queryBuilder.append(" = ? ");
		// A call whose PLANNED is NULL matches neither half, because both PLANNED and NOT PLANNED
		// are NULL for it.
		queryBuilder.append(" AND NOT B.");
		queryBuilder.append(OffTerritoryCalls.PLANNED);

		if(callsModuleType == 2) {
			queryBuilder.append(" AND CASE WHEN B.");
			queryBuilder.append(OffTerritoryCalls.JOINT_CALL);
			queryBuilder.append(" THEN CDM.");
			queryBuilder.append(ActivityDistrictManagers.SIGNATURE_PATH);
			queryBuilder.append(" IS NOT NULL ELSE 1 END ");
		}

		String query = String.valueOf(queryBuilder);

		open();
		
		try {
			// There are two placeholders, one per union half, and both take the call status 16.
			String[] bindParams = new String[]{String.valueOf(16), String.valueOf(16)};
			Cursor mCursor = database.rawQuery(query, bindParams);
			
			if (mCursor.moveToFirst()) {
					activityCallDistrictManagers = new ArrayList<ActivityDistrictManager>();
				do {
					activityCallDistrictManager = new ActivityDistrictManager();
	
					activityCallDistrictManager.setCallId(mCursor.getLong(mCursor.getColumnIndex(ActivityDistrictManagers.CALL_ID_FK.toString())));
					activityCallDistrictManager.setDistrictManagerId(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.DM_ID.toString())));
					activityCallDistrictManager.setManagerId(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.PM_ID.toString())));
					activityCallDistrictManager.setSignaturePath(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_PATH.toString())));
					activityCallDistrictManager.setStatusId(mCursor.getInt(mCursor.getColumnIndex(ActivityDistrictManagers.STATUS_ID_FK.toString())));
					activityCallDistrictManager.setActivityId(mCursor.getLong(mCursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.toString())));
					activityCallDistrictManager.setCallStartDate(mCursor.getString(mCursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.toString())));
					activityCallDistrictManager.setCallEndDate(mCursor.getString(mCursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.toString())));
					activityCallDistrictManager.setSignatureDate(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_DATE.toString())));

					activityCallDistrictManagers.add(activityCallDistrictManager);
				} 
				while (mCursor.moveToNext());
			}

			mCursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return activityCallDistrictManagers;
	}

	
	/**
	 * Returns the first row for the given call where the call status is 1, the signature row
	 * status is 0 and a signature path is present. It returns null when no row matches.
	 */
	public ActivityDistrictManager getUnsentManagerSignature(long callId) {
		ActivityDistrictManager activityCallDistrictManager = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append("A.*");
		query.append(",B.");
		query.append(OffTerritoryCalls.START_DATETIME);
		query.append(",B.");
		query.append(OffTerritoryCalls.END_DATETIME);
		query.append(",B.");
		query.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		query.append(" JOIN ");
		query.append(OffTerritoryCalls.class.getSimpleName());
		query.append(" B ");
		query.append(" ON ");
		query.append("A.");
		query.append(ActivityDistrictManagers.CALL_ID_FK);
		query.append(" = B.");
		query.append(OffTerritoryCalls.ID);
		query.append(" WHERE ");
		query.append("B.");
		query.append(OffTerritoryCalls.STATUS_ID_FK);
		query.append(" = ? ");
		query.append("AND ");
		query.append("A.");
		query.append(ActivityDistrictManagers.STATUS_ID_FK);
		query.append(" = ? ");
		query.append("AND ");
		query.append("A.");
		query.append(ActivityDistrictManagers.CALL_ID_FK);
		query.append(" = ?");
		query.append(" AND ");
		// NULL <> '' evaluates to NULL in SQL, so both tests together drop rows whose path is null
		// or empty.
		query.append("(A.");
		query.append(ActivityDistrictManagers.SIGNATURE_PATH);
		query.append(" IS NOT NULL" );
		query.append(" AND ");
		query.append("A.");
		query.append(ActivityDistrictManagers.SIGNATURE_PATH);
		query.append(" <> ''");
		query.append(")");

		// Bound in placeholder order: call status 1, then signature row status 0, then the call
		// id.
		String bindParams[] = new String[] {String.valueOf(1), String.valueOf(0), String.valueOf(callId)};

		open();
		
		try {
			Cursor mCursor = database.rawQuery(query.toString(), bindParams);
			
			if(mCursor.moveToFirst()) {
				activityCallDistrictManager = new ActivityDistrictManager();

				activityCallDistrictManager.setCallId(mCursor.getLong(mCursor.getColumnIndex(ActivityDistrictManagers.CALL_ID_FK.toString())));
				activityCallDistrictManager.setActivityId(mCursor.getLong(mCursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.toString())));
				activityCallDistrictManager.setDistrictManagerId(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.DM_ID.toString())));
				activityCallDistrictManager.setManagerId(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.PM_ID.toString())));
				activityCallDistrictManager.setSignaturePath(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_PATH.toString())));
				activityCallDistrictManager.setStatusId(mCursor.getInt(mCursor.getColumnIndex(ActivityDistrictManagers.STATUS_ID_FK.toString())));
				activityCallDistrictManager.setCallStartDate(mCursor.getString(mCursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.toString())));
				activityCallDistrictManager.setCallEndDate(mCursor.getString(mCursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.toString())));
				activityCallDistrictManager.setSignatureDate(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_DATE.toString())));
				
			}
			
			mCursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return activityCallDistrictManager;
	}
	
	/**
	 * Same filters as getUnsentManagerSignature but across all calls. It returns every matching
	 * row, or null when none match or the query throws.
	 */
	public ArrayList<ActivityDistrictManager> getUnsentManagerSignatures() {
		ArrayList<ActivityDistrictManager> params = null;
		ActivityDistrictManager resultElement = null;
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT ");
		query.append("A.*");
		query.append(",B.");
		query.append(OffTerritoryCalls.START_DATETIME);
		query.append(", B.");
		query.append(OffTerritoryCalls.END_DATETIME);
		query.append(", B.");
		query.append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK);
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		query.append(" JOIN ");
		query.append(OffTerritoryCalls.class.getSimpleName());
		query.append(" B ");
		query.append(" ON ");
		query.append("A.");
		query.append(ActivityDistrictManagers.CALL_ID_FK);
		query.append(" = B.");
		query.append(OffTerritoryCalls.ID);
		query.append(" WHERE ");
		query.append("B.");
		query.append(OffTerritoryCalls.STATUS_ID_FK);
		query.append(" = ? ");
		query.append("AND ");
		query.append("A.");
		query.append(ActivityDistrictManagers.STATUS_ID_FK);
		query.append(" = ? ");
		query.append("AND ");
		query.append("(A.");
		query.append(ActivityDistrictManagers.SIGNATURE_PATH);
		query.append(" <> ''");
		query.append(" AND ");
		query.append("A.");
		query.append(ActivityDistrictManagers.SIGNATURE_PATH);
		query.append(" IS NOT NULL)");

		// Call status 1 is bound first and signature row status 0 second, matching the placeholder
		// order in the WHERE clause.
		String bindParams[] = new String[] {String.valueOf(1), String.valueOf(0)};

		open();
		
		try {
			Cursor mCursor = database.rawQuery(query.toString(), bindParams);

			if(mCursor.moveToFirst()) {
				params = new ArrayList<ActivityDistrictManager>();
				
				do {
					resultElement = new ActivityDistrictManager();

					resultElement.setCallId(mCursor.getLong(mCursor.getColumnIndex(ActivityDistrictManagers.CALL_ID_FK.toString())));
					resultElement.setActivityId(mCursor.getLong(mCursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.toString())));
					resultElement.setDistrictManagerId(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.DM_ID.toString())));
					resultElement.setManagerId(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.PM_ID.toString())));
					resultElement.setSignaturePath(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_PATH.toString())));
					resultElement.setStatusId(mCursor.getInt(mCursor.getColumnIndex(ActivityDistrictManagers.STATUS_ID_FK.toString())));
					resultElement.setCallStartDate(mCursor.getString(mCursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.toString())));
					resultElement.setCallEndDate(mCursor.getString(mCursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.toString())));
					resultElement.setSignatureDate(mCursor.getString(mCursor.getColumnIndex(ActivityDistrictManagers.SIGNATURE_DATE.toString())));
					
					params.add(resultElement);
				}
				while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return params;
	}
	
	/**
	 * Sets STATUS_ID_FK on every signature row of the call. Rows with status 0 then drop out of
	 * the status-0 queries in this class. A call id with no rows changes nothing, and no result is
	 * reported.
	 */
	public void stampStatusByCallId(long callId, int newStatusId) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(ActivityDistrictManagers.CALL_ID_FK);
		stringBuilder.append(" = ?");
		
		open();
		
		try {
			ContentValues values = new ContentValues();
			values.put(ActivityDistrictManagers.STATUS_ID_FK.toString(), newStatusId);
			database.update(table, values, stringBuilder.toString(), new String[]{String.valueOf(callId)});
			values.clear();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getUnsentManagerSignatureCount() {
		int count = 0;
		StringBuilder queryBuilder = new StringBuilder();
		// Counts distinct call ids, not signature rows. For example, call 5 with two qualifying
		// signature rows adds 1 to the total.
		queryBuilder.append("SELECT COUNT(");
		queryBuilder.append("DISTINCT ");
		queryBuilder.append("B.");
		queryBuilder.append(OffTerritoryCalls.ID);
		queryBuilder.append(")");

		queryBuilder.append(" FROM ");
		queryBuilder.append(table);
		queryBuilder.append(" A");

		queryBuilder.append(" JOIN ");
		queryBuilder.append(OffTerritoryCalls.class.getSimpleName());
		queryBuilder.append(" B ");

		queryBuilder.append(" ON ");
		queryBuilder.append("A.");
		queryBuilder.append(ActivityDistrictManagers.CALL_ID_FK);
		queryBuilder.append(" = B.");
		queryBuilder.append(OffTerritoryCalls.ID);

		queryBuilder.append(" WHERE ");
		queryBuilder.append("B.");
		queryBuilder.append(OffTerritoryCalls.STATUS_ID_FK);
		queryBuilder.append(" = ? ");

		queryBuilder.append("AND ");
		queryBuilder.append("A.");
		queryBuilder.append(ActivityDistrictManagers.STATUS_ID_FK);
		queryBuilder.append(" = ? ");

		queryBuilder.append("AND ");
		queryBuilder.append("(A.");
		queryBuilder.append(ActivityDistrictManagers.SIGNATURE_PATH);
		queryBuilder.append(" IS NOT NULL" );
		queryBuilder.append(" AND ");
		queryBuilder.append("A.");
		queryBuilder.append(ActivityDistrictManagers.SIGNATURE_PATH);
		queryBuilder.append(" <> ''");
		queryBuilder.append(")");
		
		String query = String.valueOf(queryBuilder);
		// Same bound values and filters as getUnsentManagerSignatures, so the count equals the
		// number of distinct call ids in that list. It stays 0 if the query throws.
		String[] bindParams = new String[]{String.valueOf(1), String.valueOf(0)};

		open();
		
		try {
			Cursor mCursor = database.rawQuery(query, bindParams);
			
			if(mCursor.moveToFirst()) {
				count = mCursor.getInt(0);
			}
			
			mCursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}
	
	/**
	 * Looks only at the signature table, with no join and no status filter. It returns true when
	 * any row of the call has a non-null, non-empty path, and false when none does or the query
	 * throws.
	 */
	public boolean checkIfDMSignatureSigned(long callId) {
		boolean hasSignature = false;

		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT * FROM ");
			query.append(table);
			query.append(" WHERE ");
			query.append(ActivityDistrictManagers.CALL_ID_FK.name());
			query.append(" = ? AND (");
			query.append(ActivityDistrictManagers.SIGNATURE_PATH.name());
			query.append(" IS NOT NULL AND ");
			query.append(ActivityDistrictManagers.SIGNATURE_PATH.name());
			query.append(" <> ''");
			query.append(")");

			open();

			String bindParams[] = new String[] {String.valueOf(callId)};
			Cursor cursor = database.rawQuery(query.toString(), bindParams);
			// Whether a first row exists is the whole answer, so no column is read.
			hasSignature = cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hasSignature;
	}
	
	/**
	 * Starts at true, so an empty table or a query that throws also yields true. It returns false
	 * as soon as one row has a null or empty signature path.
	 */
	public boolean checkDMSignaturesAllSigned() {
		boolean isAllSigned = true;
		
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT *  FROM ");
			query.append(table);
			query.append(" WHERE (");
			query.append(ActivityDistrictManagers.SIGNATURE_PATH.name() );
			query.append(" IS NULL OR ");
			query.append(ActivityDistrictManagers.SIGNATURE_PATH.name());
			query.append(" = ''");
			query.append(")");

			open();
			
			Cursor cursor = database.rawQuery(query.toString(), null);
			// Any row with a missing path makes moveToFirst succeed, which turns the result false.
			isAllSigned = !cursor.moveToFirst();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return isAllSigned;
	}
	
	/**
	 * Returns true when the given call has status 1 and at least one of its signature rows has
	 * status 0. Unlike the other unsent queries, it does not test the signature path.
	 */
	public boolean hasUnsentDMSignatureForOffTerritoryCallId(long offTerritoryCallId) {
		boolean isSigned = false;
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT COUNT(DISTINCT B.");
		query.append(OffTerritoryCalls.ID.name());
		query.append(") FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(OffTerritoryCalls.class.getSimpleName());
		query.append(" B ON A.");
		query.append(ActivityDistrictManagers.CALL_ID_FK.name());
		query.append(" = B.");
		query.append(OffTerritoryCalls.ID.name());
		query.append(" WHERE A.");
		query.append(ActivityDistrictManagers.STATUS_ID_FK.name());
		query.append(" = ? ");
		query.append("AND B.");
		query.append(OffTerritoryCalls.STATUS_ID_FK.name());
		query.append(" = ? ");
		query.append("AND B.");
		query.append(OffTerritoryCalls.ID.name());
		query.append(" = ?");

		open();
		
		// Here the signature row status 0 comes first and the call status 1 second, because the
		// WHERE clause lists A's status before B's.
		String bindParams[] = new String[] {String.valueOf(0), String.valueOf(1), String.valueOf(offTerritoryCallId)};
		
		try {
			Cursor cursor = database.rawQuery(query.toString(), bindParams);
			
			if (cursor.moveToFirst()) {
				// The count can only be 0 or 1, since the query filters on a single call id.
				if (cursor.getInt(0) > 0) {
					isSigned = true;
				}
			}
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isSigned;

	}
}
