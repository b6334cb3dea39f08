/*
 * Reads and writes signature rows in an SQLCipher database; each row is tied to a call through its
 * call-id column and carries a path and a status. Every method calls open() before it uses the
 * inherited database field. It then builds raw SQL or ContentValues, and it catches any exception
 * by printing it and returning a default of -1, false, 0 or null. Many queries join the call table
 * so they can filter on call status as well as signature status, and the previous-cycle queries
 * also join the cycle-day table. cursorToList and cursorToObject do the shared row mapping, and
 * both close the cursor they receive.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.Signatures;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Signature;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class SignatureLayer extends CoreLayer implements DatabaseCursor {

	/**
	 * The table name comes from the simple name of the Signatures table class and the database
	 * name from the DATABASE_STORAGE_OPTION preference, so both are fixed before any query runs.
	 */
	public SignatureLayer(Context context) {
		this.context = context;
		this.table = Signatures.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString(
				"DATABASE_STORAGE_OPTION");
	}

	/**
	 * This generic overload ignores its argument, touches no table and always returns -1;
	 * add(Signature) is the overload that inserts.
	 */
	@Override
	public long add(Object obj) {
		return -1L;
	}
	
	/**
	 * Use this method to add a new signature
	 * @param sig Signature object to be added
	 * @return New row id 
	 */
	public long add(Signature sig) {
		// Only call id, path and status are written, so the id column gets whatever value the
		// database assigns.
		open();
		long id = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put(Signatures.CALL_ID_FK.toString(), sig.getCallId());
			cv.put(Signatures.PATH.toString(), sig.getPath());
			cv.put(Signatures.STATUS_ID_FK.toString(), sig.getStatus());
			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so -1
			// comes back both for a failed insert and for an exception caught below.
			id = database.insert(table, null, cv);
			cv.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Use this method to update/insert a  signature based on call id.
	 * @param sig Signature object to be added
	 * @return New row id 
	 */
	public long updateInsert(Signature sig) {
		open();
		long id = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put(Signatures.PATH.toString(), sig.getPath());
			cv.put(Signatures.STATUS_ID_FK.toString(), sig.getStatus());
			// update returns the number of rows changed, not a row id, so when a row for this call
			// already exists the method returns that count, for example 1, instead of the row's
			// id.
			id = database.update(table, cv, Signatures.CALL_ID_FK  + " = ? ", new String[]{ String.valueOf(sig.getCallId()) });
			// A count of 0 means the call has no signature row yet; the call id is added to the
			// values only now because the update used it as the WHERE key, and the insert then
			// returns the new row id.
			if(id < 1) { //Call Id doesn't exist
				cv.put(Signatures.CALL_ID_FK.toString(), sig.getCallId());
				id = database.insert(table, null, cv);
			}
			cv.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public void edit(Object obj) {
		// Entries are separated by '|', the two ids of each entry by '^'
		String[] sigData = String.valueOf(obj).split("\\|");
		// For the input "10^20|11^21" the loop runs twice: it resolves a call id from (10, 20) and
		// from (11, 21) and sets signature status 1 on each. Every entry needs two numeric parts,
		// since Long.valueOf throws NumberFormatException and nothing here catches it; entries
		// handled before the bad one stay stamped.
		for(String x : sigData) {
			String[] data = x.split("\\^");
			// The two parts go to DataLayer.call.getId in the order they appear, and the returned
			// id is used as is.
			long callId = DataLayer.call.getId(Long.valueOf(data[0]), Long.valueOf(data[1]));
			stampStatusByCallId(callId, 1);
		}
		
	}

	@Override
	public void delete(Object id) {
		// The key is bound through String.valueOf, so the text form of whatever object is passed
		// becomes the compared value.
		StringBuilder where = new StringBuilder();
		where.append(Signatures.ID.toString()).append("=?");
		open();
		try {
			database.delete(table, where.toString(),
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes signature record with 'call id' = id.
	 * @param id
	 */
	public void deleteByCallId(long id) {
		// Every signature row whose call id matches is removed, so one call id can delete several
		// rows.
		StringBuilder where = new StringBuilder();
		where.append(Signatures.CALL_ID_FK.toString()).append("=?");
		open();
		try {
			database.delete(table, where.toString(), new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes signature for calls involving previous set of cycles
	 * @param cycleSetId Cycle-set-id
	 * @param cycleDayNum Cycle number
	 * 
	 */
	public void deletePreviousCycles(long cycleSetId, int cycleDayNum) {
		// The subquery picks calls whose cycle day is in an earlier cycle set, or in the same set
		// with a lower cycle number, and whose call status is not 16; signatures of those calls
		// are deleted.
		StringBuilder sql = new StringBuilder();
		// Worked example with cycleSetId 5 and cycleDayNum 3: a cycle day in set 4 matches at any
		// number, set 5 number 2 matches, set 5 number 3 and anything in set 6 do not.
		sql.append("DELETE FROM ").append(table).append(" WHERE ")
			.append(Signatures.CALL_ID_FK).append(" IN ( SELECT C.").append(Calls.ID)
			.append(" FROM ")
			.append(Calls.class.getSimpleName()).append(" C ")
			.append(" JOIN ")
			.append(CycleDays.class.getSimpleName()).append(" CD ")
			.append(" ON CD.").append(CycleDays.CYCLE_DAY_ID)
			.append(" = C.").append(Calls.CYCLE_DAY_ID_FK)
			.append(" WHERE ( CD.").append(CycleDays.CYCLE_SET_ID_FK)
			.append(" < ").append(cycleSetId)
			.append(" OR ( CD.").append(CycleDays.CYCLE_NUMBER).append(" < ").append(cycleDayNum)
			.append(" AND CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycleSetId).append("))")
			.append(" AND C.").append(Calls.STATUS_ID_FK).append(" <> ").append(String.valueOf(16))
			.append(")");
		// execSQL returns nothing, so the caller cannot tell how many rows were removed.
		open();
		try {
			database.execSQL(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Use this method to know if all signatures are sent to server.
	 * @return True - has un-sent signatures
	 * 		   False - has sent all sign data.
	 */
	public boolean hasUnsentSignatures() {
		// Counts distinct signatures with status 0 whose call has status 1 or 16; any count above
		// zero gives true.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(DISTINCT A.").append(Signatures.ID)
		.append(") FROM ").append(table).append(" A ")
		.append(" JOIN ")
		.append(Calls.class.getSimpleName()).append(" B ")
		.append(" ON A.").append(Signatures.CALL_ID_FK).append(" = B.").append(Calls.ID)
		.append(" WHERE A.").append(Signatures.STATUS_ID_FK).append(" = ? ")
		.append(" AND (B.").append(Calls.STATUS_ID_FK).append(" = ? OR B.").append(Calls.STATUS_ID_FK)
		.append(" = ? )");
			
		
		open();
		boolean result = false;
		try {
			// The bound values follow the placeholder order: the signature status first, then the
			// two call statuses.
			Cursor c = database.rawQuery(sql.toString(), new String[]{
					String.valueOf(0),
					String.valueOf(1),
					String.valueOf(16)
			});
			// A COUNT query always yields one row, so result stays false only for a zero count or
			// when an exception is caught.
			if (c.moveToFirst()) {
				int count = c.getInt(0);
				if (count > 0)
					result = true;
				else
					result = false;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Checks if all signatures are sent to server for a given inst-doc-id
	 * @param instDocMapId Inst-doc id
	 * @return True - has un-sent signatures 
	 * 		   False - has sent all signatures
	 */
	public boolean hasUnsentSignaturesForInstDoctorId(long instDocMapId) {
		// Unlike hasUnsentSignatures, this query accepts only call status 1, not 16, and it also
		// requires the call's inst-doc id to equal instDocMapId.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(DISTINCT A.").append(Signatures.ID)
		.append(") FROM ").append(table).append(" A ")
		.append(" JOIN ")
		.append(Calls.class.getSimpleName()).append(" B ")
		.append(" ON A.").append(Signatures.CALL_ID_FK).append(" = B.").append(Calls.ID)
		.append(" WHERE A.").append(Signatures.STATUS_ID_FK).append(" = ? ")
		.append(" AND B.").append(Calls.STATUS_ID_FK).append(" = ? AND B.").append(Calls.INST_DOC_ID_FK)
		.append(" = ?");
		
		open();
		boolean result = false;
		try {
			Cursor c = database.rawQuery(sql.toString(), new String[]{
					String.valueOf(0),
					String.valueOf(1),
					String.valueOf(instDocMapId)	
			});
			if (c.moveToFirst()) {
				int count = c.getInt(0);
				if (count > 0)
					result = true;
				else
					result = false;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Use this method to get the number of calls for which signature is to be stamped.
	 * @return Number of calls with signature unsent.
	 */
	public int countUnsentSignatures() {
		// Counts rows with signature status 0 and call status 16, whereas getUnsentSignatureCount
		// uses call status 1, so the two counts can differ for the same data.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(DISTINCT A.").append(Calls.ID)
		.append(") FROM ").append(table).append(" A ")
		.append(" JOIN ")
		.append(Calls.class.getSimpleName()).append(" B ")
		.append(" ON A.").append(Signatures.CALL_ID_FK).append(" = B.").append(Calls.ID)
		.append(" WHERE A.").append(Signatures.STATUS_ID_FK).append(" = ? ")
		.append(" AND B.").append(Calls.STATUS_ID_FK).append(" = ? ");
		
		open();
		int count = 0;
		try {
			Cursor c = database.rawQuery(sql.toString(), new String[]{
					String.valueOf(0),
					String.valueOf(16)
			});
			if (c.moveToFirst())
				count = c.getInt(0);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Use this method to stamp 'status' to the signature record identified by 'id'
	 * @param id Signature database id (PK)
	 * @param status New status value
	 */
	public void stampStatus(long id, int status) {
		// Only the status column changes; an id with no row updates nothing and raises no error.
		StringBuilder where = new StringBuilder();
		where.append(Signatures.ID).append(" = ?");
		open();
		try {
			ContentValues cv = new ContentValues();
			cv.put(Signatures.STATUS_ID_FK.toString(), status);
			database.update(table, cv, where.toString(), new String[]{ String.valueOf(id) });
			cv.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Use this method to stamp 'status' to the signature record identified by 'call_id'
	 * @param callId Call id
	 * @param status New status value
	 */
	public void stampStatusByCallId(long callId, int status) {
		// Every signature row linked to callId gets the new status, not just the first.
		StringBuilder where = new StringBuilder();
		where.append(Signatures.CALL_ID_FK).append(" = ?");
		open();
		try {
			ContentValues cv = new ContentValues();
			cv.put(Signatures.STATUS_ID_FK.toString(), status);
			database.update(table, cv, where.toString(), new String[]{ String.valueOf(callId) });
			cv.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Use this method to get a list of un-sent signatures
	 * @return List of un-sent signatures
	 */
	public ArrayList<Signature> getUnsentSignatures() {
		// Selects every signature column plus the call's inst-doc id and start and end times, so
		// Signature objects built here carry call data that cursorToList does not fill in.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT A.*,B.").append(Calls.INST_DOC_ID_FK).append(",B.").append(Calls.START_DATETIME).append(", B.").append(Calls.END_DATETIME)
		.append(" FROM ").append(table).append(" A ")
		.append(" JOIN ")
		.append(Calls.class.getSimpleName()).append(" B ")
		.append(" ON A.").append(Signatures.CALL_ID_FK).append(" = B.").append(Calls.ID)
		.append(" WHERE B.").append(Calls.STATUS_ID_FK).append(" = ? ")
		.append(" AND A.").append(Signatures.STATUS_ID_FK).append(" = ? ");
			
		
		open();
		// Stays null when no row matches, so callers get null rather than an empty list.
		ArrayList<Signature> list = null;
		try {
			// Here the call status (1) comes before the signature status (0), which matches this
			// WHERE clause's order; the order is reversed from hasUnsentSignatures.
			Cursor c = database.rawQuery(sql.toString(), new String[]{
					String.valueOf(1),
					String.valueOf(0)
			});
			if (c.moveToFirst()) {
				list = new ArrayList<>();
				do {
					Signature obj = new Signature();
					// Columns are looked up by name in the joined result, so the names must stay
					// distinct between A.* and the three call columns added to the query.
					obj.setId(c.getLong(c.getColumnIndex(Signatures.ID.toString())));
					obj.setCallId(c.getLong(c.getColumnIndex(Signatures.CALL_ID_FK.toString())));
					obj.setPath(c.getString(c.getColumnIndex(Signatures.PATH.toString())));
					obj.setStatus(c.getInt(c.getColumnIndex(Signatures.STATUS_ID_FK.toString())));
					obj.setInstDocMapId(c.getLong(c.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
					obj.setCallStartDate(c.getString(c.getColumnIndex(Calls.START_DATETIME.toString())));
					obj.setCallEndDate(c.getString(c.getColumnIndex(Calls.END_DATETIME.toString())));
					list.add(obj);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Use this method to get the number of calls with signature unsent.  
	 * @return Number of calls with signature unsent
	 */
	public int getUnsentSignatureCount() {
		// Counting distinct call ids means a call with two qualifying signature rows counts once.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(DISTINCT B.").append(Calls.ID)
		.append(") FROM ").append(table).append(" A ")
		.append(" JOIN ")
		.append(Calls.class.getSimpleName()).append(" B ")
		.append(" ON A.").append(Signatures.CALL_ID_FK).append(" = B.").append(Calls.ID)
		.append(" WHERE B.").append(Calls.STATUS_ID_FK).append(" = ? ")
		.append(" AND A.").append(Signatures.STATUS_ID_FK).append(" = ? ");
			
		
		open();
		int count = 0;
		try {
			Cursor c = database.rawQuery(sql.toString(), new String[]{
					String.valueOf(1),
					String.valueOf(0)
			});
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * This method is used to get unsent signature for a particular call. 
	 * @param callId
	 * @return Signature
	 */
	public Signature getUnsentSignature(long callId) {
		// Same filters as getUnsentSignatures, narrowed to one call id; if several rows match,
		// only the first is mapped.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT A.*,B.").append(Calls.INST_DOC_ID_FK).append(",B.").append(Calls.START_DATETIME).append(",B.").append(Calls.END_DATETIME)
		.append(" FROM ").append(table).append(" A ")
		.append(" JOIN ")
		.append(Calls.class.getSimpleName()).append(" B ")
		.append(" ON A.").append(Signatures.CALL_ID_FK).append(" = B.").append(Calls.ID)
		.append(" WHERE B.").append(Calls.STATUS_ID_FK).append(" = ? ")
		.append(" AND A.").append(Signatures.STATUS_ID_FK).append(" = ? ")
		.append(" AND A.").append(Signatures.CALL_ID_FK).append(" = ? ");
			
		open();
		Signature obj = null;
		try {
			Cursor c = database.rawQuery(sql.toString(), new String[]{
					String.valueOf(1),
					String.valueOf(0),
					String.valueOf(callId)
			});
			if (c.moveToFirst()) {
				obj = new Signature();
				obj.setId(c.getLong(c.getColumnIndex(Signatures.ID.toString())));
				obj.setCallId(c.getLong(c.getColumnIndex(Signatures.CALL_ID_FK.toString())));
				obj.setPath(c.getString(c.getColumnIndex(Signatures.PATH.toString())));
				obj.setStatus(c.getInt(c.getColumnIndex(Signatures.STATUS_ID_FK.toString())));
				obj.setInstDocMapId(c.getLong(c.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
				obj.setCallStartDate(c.getString(c.getColumnIndex(Calls.START_DATETIME.toString())));
				obj.setCallEndDate(c.getString(c.getColumnIndex(Calls.END_DATETIME.toString())));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public Object get(Object id) {
		// cursorToObject maps the first row, closes the cursor and returns null when no row has
		// this id.
		StringBuilder q = new StringBuilder();
		q.append("SELECT * FROM ").append(table).append(" WHERE ")
				.append(Signatures.ID.toString()).append(" = ?");
		open();
		Signature obj = null;
		try {
			obj = (Signature) cursorToObject(database.rawQuery(q.toString(),
					new String[] { String.valueOf(id) }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public ArrayList<Signature> getAll() {
		// cursorToList returns null for an empty table, so this returns null rather than an empty
		// list.
		StringBuilder q = new StringBuilder();
		q.append("SELECT * FROM ").append(table);
		open();
		ArrayList<Signature> list = null;
		try {
			list = cursorToList(database.rawQuery(q
					.toString(), null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Use this method to get a list of cycle-signatures for previous cycles
	 * @param cycleSetId Cycle-set-id of current cycle
	 * @param cycleDayNum Cycle number of current cycle
	 * @return List of cycle-signatures for previous cycles
	 */
	public ArrayList<Signature> getAllPreviousCycles(long cycleSetId, int cycleDayNum) {
		// Uses the same predicate as deletePreviousCycles, so for the same arguments it returns
		// the rows that method would delete.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ").append(table).append(" WHERE ")
		.append(Signatures.CALL_ID_FK).append(" IN ( SELECT C.").append(Calls.ID)
		.append(" FROM ")
		.append(Calls.class.getSimpleName()).append(" C ")
		.append(" JOIN ")
		.append(CycleDays.class.getSimpleName()).append(" CD ")
		.append(" ON CD.").append(CycleDays.CYCLE_DAY_ID)
		.append(" = C.").append(Calls.CYCLE_DAY_ID_FK)
		.append(" WHERE ( CD.").append(CycleDays.CYCLE_SET_ID_FK)
		.append(" < ").append(cycleSetId)
		.append(" OR ( CD.").append(CycleDays.CYCLE_NUMBER).append(" < ").append(cycleDayNum)
		.append(" AND CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycleSetId).append("))")
		.append(" AND C.").append(Calls.STATUS_ID_FK).append(" <> ").append(String.valueOf(16))
		.append(")");
		open();
		ArrayList<Signature> list = null;
		try {
			list = cursorToList(database.rawQuery(sql.toString(), null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public ArrayList<Signature> cursorToList(Cursor cursor) {
		// Maps only the four signature columns, so call-related fields stay unset; returns null
		// when the cursor has no rows and closes the cursor in either case.
		ArrayList<Signature> list = null;
		if (cursor.moveToFirst()) {
			list = new ArrayList<Signature>();
			do {
				Signature obj = new Signature();
				obj.setId(cursor.getLong(cursor.getColumnIndex(Signatures.ID
						.toString())));
				obj.setCallId(cursor
						.getLong(cursor
								.getColumnIndex(Signatures.CALL_ID_FK.toString())));
				obj.setPath(cursor.getString(cursor
						.getColumnIndex(Signatures.PATH.toString())));
				obj
						.setStatus(cursor.getInt(cursor
								.getColumnIndex(Signatures.STATUS_ID_FK
										.toString())));
				list.add(obj);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	@Override
	public Object cursorToObject(Cursor cursor) {
		// Only the first row is read, and the cursor is closed even when it is empty.
		Signature obj = null;
		if (cursor.moveToFirst()) {
			obj = new Signature();
			obj.setId(cursor.getLong(cursor.getColumnIndex(Signatures.ID
					.toString())));
			obj
					.setCallId(cursor.getLong(cursor
							.getColumnIndex(Signatures.CALL_ID_FK.toString())));
			obj.setPath(cursor.getString(cursor
					.getColumnIndex(Signatures.PATH.toString())));
			obj.setStatus(cursor.getInt(cursor
					.getColumnIndex(Signatures.STATUS_ID_FK.toString())));
		}
		cursor.close();
		return obj;
	}

	/**
	 * Reads the single selected column by index 0 and returns null when the id has no row.
	 */
	public String getPathById(long id) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT S.").append(Signatures.PATH)
		.append(" FROM ").append(table).append(" S ")
		.append(" WHERE S.").append(Signatures.ID).append(" = ?");
		open();
		String path = null;
		try {
			Cursor c = database.rawQuery(sql.toString(), new String[]{
					String.valueOf(id)
			});
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * If several signature rows share the call id, the path of the first returned row wins.
	 */
	public String getPathByCallId(long id) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT S.").append(Signatures.PATH)
		.append(" FROM ").append(table).append(" S ")
		.append(" WHERE S.").append(Signatures.CALL_ID_FK).append(" = ?");
		open();
		String path = null;
		try {
			Cursor c = database.rawQuery(sql.toString(), new String[]{
					String.valueOf(id)
			});
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * Use this method to get a signature object from its call-id
	 * @param id Call id
	 * @return Signature object
	 */
	public Signature getByCallId(long id) {
		// The call id is appended as digits, and no selection arguments are bound; the first
		// matching row is mapped.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ").append(table).append(" WHERE ")
		.append(Signatures.CALL_ID_FK.toString()).append(" = ")
		.append(String.valueOf(id));
		open();
		Signature obj = null;
		try {
			obj = (Signature) cursorToObject(database.rawQuery(sql.toString(),
					null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
