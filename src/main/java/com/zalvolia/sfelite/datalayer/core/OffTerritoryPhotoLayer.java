/*
 * Reads and writes photo rows in the OffTerritoryPhotos table through the database handle
 * inherited from CoreLayer, and each public method calls open() before touching it. A photo points
 * to its call in OffTerritoryCalls through its call-id foreign key. The "unsent" queries join that
 * table and filter on numeric status codes on both sides, while the previous-cycle queries also
 * join CycleDays to reach the call's cycle. Plain photo rows are mapped by cursorToList and
 * cursorToObject; queries that also pull call columns map them inline. Exceptions are printed and
 * swallowed, so callers get -1, false, 0 or null instead.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.OffTerritoryCalls;
import com.zalvolia.sfelite.database.tables.OffTerritoryPhotos;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.OffTerritoryPhoto;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Photo data layer; table and database name are set once in the constructor and every query below
 * builds its SQL from the enum column constants.
 */
public class OffTerritoryPhotoLayer extends CoreLayer implements DatabaseCursor {

	/**
	 * The table name is the simple class name of OffTerritoryPhotos, so the SQL here addresses a
	 * table with exactly that name, and the database name comes from the DATABASE_STORAGE_OPTION
	 * preference.
	 */
	public OffTerritoryPhotoLayer(Context context) {
		this.context = context;
		table = OffTerritoryPhotos.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
	}

	//Always uses auto generated photo id
	public long add(OffTerritoryPhoto offTerritoryPhoto) {
		// The ID column is never put, so the database assigns it; the returned value is the new
		// row id, or -1 when the insert fails or throws.
		open();
		long result = -1;

		try {

			ContentValues content = new ContentValues();
			content.put(OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK.toString(), offTerritoryPhoto.getOffTerritoryCallId());
			content.put(OffTerritoryPhotos.PATH.toString(), offTerritoryPhoto.getPath());
			content.put(OffTerritoryPhotos.STATUS_ID_FK.toString(), offTerritoryPhoto.getStatus());
			result = database.insert(table, null, content);
			content.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Insert-or-update: tries an insert first and, if that returns a negative value, updates the
	 * existing row with the same id instead, so the return value is a row id after an insert but
	 * an affected-row count after the fallback update.
	 */
	public long updateInsert(OffTerritoryPhoto offTerritoryPhoto) {
		long result = -1;
		try {
			ContentValues content = new ContentValues();

			// Only a positive id is written, so a photo with id 0 or less gets a database-assigned
			// id on insert.
			if(offTerritoryPhoto.getId() > 0){
				content.put(OffTerritoryPhotos.ID.toString(), offTerritoryPhoto.getId());
			}
			content.put(OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK.toString(), offTerritoryPhoto.getOffTerritoryCallId());
			content.put(OffTerritoryPhotos.PATH.toString(), offTerritoryPhoto.getPath());
			content.put(OffTerritoryPhotos.STATUS_ID_FK.toString(), offTerritoryPhoto.getStatus());

			// Unlike add, the handle is opened only after the values are built.
			open();
			result = database.insert(table, null, content);

			Log.d(getClass().getSimpleName(),"Id:"+offTerritoryPhoto.getId()  	);
			Log.d(getClass().getSimpleName(),"Call Id :" +offTerritoryPhoto.getOffTerritoryCallId());
			Log.d(getClass().getSimpleName(), "Path:" + offTerritoryPhoto.getPath());
			Log.d(getClass().getSimpleName()," Insert Result : "+result);

			// Example: a photo with id 7 that already exists makes the insert return -1, then the
			// update on ID = 7 returns 1; with id 0 a failed insert leads to an update on ID = 0.
			if(result < 0){
				// ID is dropped before updating so the update never rewrites the primary key; the
				// row is still found through the where argument.
				content.remove(OffTerritoryPhotos.ID.toString());
				result =  database.update(table, content, OffTerritoryPhotos.ID.toString() + " = ?", new String[]{ String.valueOf(offTerritoryPhoto.getId()) });
				Log.d(getClass().getSimpleName()," Update Result : "+result);

			}

			content.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void delete(Object id) {
		// The id is passed through String.valueOf, so any object works as a key, and only the row
		// with that ID is removed.
		String where = OffTerritoryPhotos.ID.toString() + "=?";

		open();
		try {
			database.delete(table, where, new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteByCallId(long callId){
		// Removes every photo attached to the given call, whatever its status.
		String where = OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK.toString() + "=?";

		open();
		try {
			database.delete(table, where, new String[] { String.valueOf(callId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deletePreviousCycles(long cycleSetId, int cycleNumber){
		// Deletes photos whose call sits on a cycle day from an earlier cycle set, or from the
		// same set with a lower cycle number; with set 3 and number 2 it removes sets 1 and 2
		// entirely plus cycle 1 of set 3, and keeps cycle 2 onward of set 3 and all later sets.
		// Both numbers are concatenated into the SQL, not bound.
		String sql = "DELETE FROM "+ table + " WHERE "+ OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " IN" +
				" ( SELECT C." + OffTerritoryCalls.ID +
				" FROM " + OffTerritoryCalls.class.getSimpleName()+" C " +
				" JOIN "+ CycleDays.class.getSimpleName() + " CD "+
				" ON CD." + CycleDays.CYCLE_DAY_ID + " = C." + Calls.CYCLE_DAY_ID_FK +
				" WHERE CD." + CycleDays.CYCLE_SET_ID_FK + " < " + cycleSetId +
				" OR (" +
				" CD." + CycleDays.CYCLE_NUMBER + " < " + cycleNumber +
				" AND CD." + CycleDays.CYCLE_SET_ID_FK +  " = " + cycleSetId +
				" ) ) ";

		open();
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//has unsent photos belonging to call done
	public boolean hasUnsentphotos() {
		// Counts distinct photo ids with photo status 0 whose call has status 1 or 16; the three
		// codes are bound in that order to the three placeholders.
		String sql =	"SELECT COUNT(DISTINCT A."+OffTerritoryPhotos.ID+") FROM "+table+" A "+
				" JOIN " + OffTerritoryCalls.class.getSimpleName() +" B "+
				" ON A." + OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " = B." + OffTerritoryCalls.ID +
				" WHERE A." + OffTerritoryPhotos.STATUS_ID_FK + " = ? " +
				" AND (" +
				" B." + OffTerritoryCalls.STATUS_ID_FK + " = ?" +
				" OR" +
				" B." + OffTerritoryCalls.STATUS_ID_FK + " = ?" +
				" )";

		boolean result = false;
		open();
		try {
			Cursor cursor = database.rawQuery(sql, new String[] {
					String.valueOf(0),
					String.valueOf(1),
					String.valueOf(16) });

			// A COUNT query yields one row, and any count above zero gives true.
			if(cursor.moveToFirst()){
				result = cursor.getInt(0) > 0;
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	//has unsent photos belonging to off-territory done
	public boolean hasUnsentphotosForOffTerritoryId(long offTerritoryId) {
		// Same photo status 0 check, but only calls with status 1 that belong to the given
		// off-territory activity id are considered.
		String sql =	"SELECT COUNT(DISTINCT A."+OffTerritoryPhotos.ID+") FROM "+table+" A "+
				" JOIN " + OffTerritoryCalls.class.getSimpleName() +" B "+
				" ON A." + OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " = B." + OffTerritoryCalls.ID +
				" WHERE A." + OffTerritoryPhotos.STATUS_ID_FK + " = ? " +
				" AND B." + OffTerritoryCalls.STATUS_ID_FK + " = ?" +
				" AND B." + OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK + " = ?";

		boolean result = false;
		open();
		try {
			Cursor cursor = database.rawQuery(sql, new String[] {
					String.valueOf(0),
					String.valueOf(1),
					String.valueOf(offTerritoryId) });

			if(cursor.moveToFirst()){
				result = cursor.getInt(0) > 0;
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean hasUnsentPhotosForOffTerritoryCallId(long callId) {
		// Narrows the same check to a single call: photo status 0, call status 1 and call ID equal
		// to callId, so it is false if that call has another status.
		String sql =	"SELECT COUNT(DISTINCT A."+OffTerritoryPhotos.ID+") FROM "+table+" A "+
				" JOIN " + OffTerritoryCalls.class.getSimpleName() +" B "+
				" ON A." + OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " = B." + OffTerritoryCalls.ID +
				" WHERE A." + OffTerritoryPhotos.STATUS_ID_FK + " = ? " +
				" AND B." + OffTerritoryCalls.STATUS_ID_FK + " = ?" +
				" AND B." + OffTerritoryCalls.ID + " = ?";

		boolean result = false;
		open();
		try {
			Cursor cursor = database.rawQuery(sql, new String[] {
					String.valueOf(0),
					String.valueOf(1),
					String.valueOf(callId) });

			if(cursor.moveToFirst()){
				result = cursor.getInt(0) > 0;
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	public void stampStatus(long id, int status){
		// Updates only the status column of the one photo with this ID; a missing id updates
		// nothing and reports nothing.
		String where = OffTerritoryPhotos.ID +" = ?";

		open();
		try {
			ContentValues cv = new ContentValues();
			cv.put(OffTerritoryPhotos.STATUS_ID_FK.name(), status);
			database.update(table, cv, where, new String[] {String.valueOf(id)});
			cv.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Returns photos with status 0 whose call has status 1, or null rather than an empty list when
	 * there are none.
	 */
	public ArrayList<OffTerritoryPhoto>	getUnsentPhotos(){
		ArrayList<OffTerritoryPhoto> result = null;

		// A.* is followed by the call's activity id and start and end times, which is why rows are
		// mapped inline here; cursorToList reads only the photo columns.
		String sql = "SELECT A.*, B."+OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK + ",B."+OffTerritoryCalls.START_DATETIME+", B."+OffTerritoryCalls.END_DATETIME+" FROM "+table+" A " +
				" JOIN " + OffTerritoryCalls.class.getSimpleName() +" B "+
				" ON A." + OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " = B." + OffTerritoryCalls.ID +
				" WHERE B." + OffTerritoryCalls.STATUS_ID_FK + " = ? AND A." + OffTerritoryPhotos.STATUS_ID_FK + " = ? ";

		open();
		try {
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(1), String.valueOf(0)});
			if(cursor.moveToFirst()){
				result = new ArrayList<>();

				do {
					OffTerritoryPhoto object = new OffTerritoryPhoto();
					// Columns are looked up by name, so the selected call columns must keep the
					// same names as the enum constants.
					object.setId(cursor.getLong(cursor.getColumnIndex(OffTerritoryPhotos.ID.name())));
					object.setOffTerritoryCallId(cursor.getLong(cursor.getColumnIndex(OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK.name())));
					object.setPath(cursor.getString(cursor.getColumnIndex(OffTerritoryPhotos.PATH.name())));
					object.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritoryPhotos.STATUS_ID_FK.name())));

					object.setOffTerritoryActivityId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name())));
					object.setStartDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.name())));
					object.setEndDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.name())));

					result.add(object);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same filters as getUnsentPhotos limited to one call, but only the first matching row is
	 * turned into an object even when several photos match.
	 */
	public OffTerritoryPhoto getUnsentPhotoForCallId(long callId){

		OffTerritoryPhoto result = null;

		String sql = "SELECT A.*, B."+OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK + ",B."+OffTerritoryCalls.START_DATETIME+", B."+OffTerritoryCalls.END_DATETIME+" FROM "+table+" A" +
				" JOIN " + OffTerritoryCalls.class.getSimpleName() +" B "+
				" ON A." + OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " = B." + OffTerritoryCalls.ID +
				" WHERE B." + OffTerritoryCalls.STATUS_ID_FK + " = ? AND A." + OffTerritoryPhotos.STATUS_ID_FK + " = ? AND A." + OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " = ?";

		open();
		try {
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(1), String.valueOf(0), String.valueOf(callId)});
			if(cursor.moveToFirst()){
				result = new OffTerritoryPhoto();
					result.setId(cursor.getLong(cursor.getColumnIndex(OffTerritoryPhotos.ID.name())));
					result.setOffTerritoryCallId(cursor.getLong(cursor.getColumnIndex(OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK.name())));
					result.setPath(cursor.getString(cursor.getColumnIndex(OffTerritoryPhotos.PATH.name())));
					result.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritoryPhotos.STATUS_ID_FK.name())));

					result.setOffTerritoryActivityId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name())));
					result.setStartDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.name())));
					result.setEndDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.name())));
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns every photo of the call regardless of photo or call status, with the call's activity
	 * id and times, or null when the call has no photos.
	 */
	public ArrayList<OffTerritoryPhoto> getPhotosForCallId(long callId){
		ArrayList<OffTerritoryPhoto> result = null;

		String sql = "SELECT A.*, B."+OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK + ",B."+OffTerritoryCalls.START_DATETIME+", B."+OffTerritoryCalls.END_DATETIME+" FROM "+table+" A " +
				" JOIN " + OffTerritoryCalls.class.getSimpleName() +" B "+
				" ON A." + OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " = B." + OffTerritoryCalls.ID +
				" WHERE A." + OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " = ?";

		open();
		try {
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(callId)});
			if(cursor.moveToFirst()){
				result = new ArrayList<>();

				do {
					OffTerritoryPhoto object = new OffTerritoryPhoto();
					object.setId(cursor.getLong(cursor.getColumnIndex(OffTerritoryPhotos.ID.name())));
					object.setOffTerritoryCallId(cursor.getLong(cursor.getColumnIndex(OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK.name())));
					object.setPath(cursor.getString(cursor.getColumnIndex(OffTerritoryPhotos.PATH.name())));
					object.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritoryPhotos.STATUS_ID_FK.name())));

					object.setOffTerritoryActivityId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name())));
					object.setStartDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.name())));
					object.setEndDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.name())));

					result.add(object);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	public int getUnsentphotoCount(){
		int result = 0;
		// Counts distinct values of the column named by Calls.ID in the photo alias, under the
		// same call status 1 and photo status 0 filter as getUnsentPhotos; stays 0 on no rows or
		// on an error.
		String sql = "SELECT COUNT(DISTINCT A."+ Calls.ID+") FROM "+table+" A " +
				" JOIN " + OffTerritoryCalls.class.getSimpleName() +" B "+
				" ON A." + OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " = B." + OffTerritoryCalls.ID +
				" WHERE B." + OffTerritoryCalls.STATUS_ID_FK + " = ? AND A." + OffTerritoryPhotos.STATUS_ID_FK + " = ? ";

		open();
		try {
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(1), String.valueOf(0)});
			if(cursor.moveToFirst()){
				result = cursor.getInt(0);
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	@Override
	public Object get(Object id) {
		OffTerritoryPhoto result = null;
		String sql = "SELECT * FROM " + table + " WHERE " + OffTerritoryPhotos.ID.toString() + " = ?";

		open();
		try {
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
			result = (OffTerritoryPhoto) cursorToObject(cursor);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Only the first photo of the call is returned, even if the call has several.
	 */
	public OffTerritoryPhoto getByCallId(Object callId) {
		OffTerritoryPhoto result = null;
		String sql = "SELECT * FROM " + table + " WHERE " + OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK.toString() + " = ?";

		open();
		try {
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(callId)});
			result = (OffTerritoryPhoto) cursorToObject(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public ArrayList<OffTerritoryPhoto> getAll() {
		String sql = "SELECT * FROM "+table;

		ArrayList<OffTerritoryPhoto> result = null;
		open();

		try {
			Cursor cursor = database.rawQuery(sql, null);
			result = cursorToList(cursor);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	public ArrayList<OffTerritoryPhoto> getAllPreviousCycles(long cycleSetId, int cycleNumber){
		// Uses the same earlier-cycle rule as deletePreviousCycles but joins on the
		// OffTerritoryCalls cycle-day column and returns the matching rows instead of removing
		// them.
		String sql = "SELECT * FROM "+ table + " WHERE "+ OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " IN" +
				" ( SELECT C." + OffTerritoryCalls.ID +
				" FROM " + OffTerritoryCalls.class.getSimpleName()+" C " +
				" JOIN "+ CycleDays.class.getSimpleName() + " CD "+
				" ON CD." + CycleDays.CYCLE_DAY_ID + " = C." + OffTerritoryCalls.CYCLE_DAY_ID_FK +
				" WHERE CD." + CycleDays.CYCLE_SET_ID_FK + " < " + cycleSetId +
				" OR (" +
				" CD." + CycleDays.CYCLE_NUMBER + " < " + cycleNumber +
				" AND CD." + CycleDays.CYCLE_SET_ID_FK +  " = " + cycleSetId +
				" ) ) ";

		ArrayList<OffTerritoryPhoto> result = null;
		open();
		try {
			Cursor cursor = database.rawQuery(sql, null);
			result = cursorToList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public long add(Object t) {
		return -1;
	}

	@Override
	public void edit(Object t) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<OffTerritoryPhoto> cursorToList(Cursor cursor) {
		ArrayList<OffTerritoryPhoto> result = null;
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			result = new ArrayList<>();
			do {
				OffTerritoryPhoto object = new OffTerritoryPhoto();
				object.setId(cursor.getLong(cursor.getColumnIndex(OffTerritoryPhotos.ID.toString())));
				object.setOffTerritoryCallId(cursor.getLong(cursor.getColumnIndex(OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK.toString())));
				object.setPath(cursor.getString(cursor.getColumnIndex(OffTerritoryPhotos.PATH.toString())));
				object.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritoryPhotos.STATUS_ID_FK.toString())));

				result.add(object);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return result;
	}

	@Override
	public Object cursorToObject(Cursor cursor) {
		OffTerritoryPhoto result = null;
		if (cursor.moveToFirst()) {
			result = new OffTerritoryPhoto();
			result.setId(cursor.getLong(cursor.getColumnIndex(OffTerritoryPhotos.ID.toString())));
			result.setOffTerritoryCallId(cursor.getLong(cursor.getColumnIndex(OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK.toString())));
			result.setPath(cursor.getString(cursor.getColumnIndex(OffTerritoryPhotos.PATH.toString())));
			result.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritoryPhotos.STATUS_ID_FK.toString())));

		}
		cursor.close();

		return result;
	}


	public String getPathById(long id) {
		String result = null;

		// Only the path is selected, which is why the value is read from column 0.
		String sql = "SELECT S." + OffTerritoryPhotos.PATH + " FROM " + table + " S " +
				" WHERE S." + OffTerritoryPhotos.ID + " = ?";

		open();
		try {
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Without ORDER BY the database may return any of the call's photos first, and that one's path
	 * is returned; null when the call has no photo.
	 */
	public String getPathByCallId(long callId) {
		String result = null;

		String sql = "SELECT S." + OffTerritoryPhotos.PATH + " FROM " + table + " S " +
				" WHERE S." + OffTerritoryPhotos.OFF_TERRITORY_CALL_ID_FK + " = ?";

		open();
		try {
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(callId)});
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
