/*
 * Reads and writes call notes in the SQLite table named after the CallNotes class, and turns rows
 * into CallNote objects through cursorToList and cursorToObject. Every method that touches the
 * database calls open() first, then builds its SQL with a StringBuilder and either binds values or
 * writes them into the text. Database failures are caught and printed, so callers get -1, null or
 * false instead of an exception. List and single-note queries give null rather than an empty
 * result when nothing matches. Several queries join Calls, CycleDays and CallDistrictManagers to
 * pick notes by the state of their call, and the send-related queries also attach an S3 path taken
 * from the attachment layer.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CallDistrictManagers;
import com.zalvolia.sfelite.database.tables.CallNotes;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.CallNote;
import com.zalvolia.sfelite.object.CallNoteAttachment;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * The context, table and database name are set by the constructor, and the database field is only
 * used after open() has been called.
 */
public class CallNoteLayer extends CoreLayer implements DatabaseCursor {
	public CallNoteLayer(Context context) {
		this.context = context;
		// The table name in every statement is the simple name of the CallNotes class, so renaming
		// that class changes the table this layer reads and writes.
		this.table = CallNotes.class.getSimpleName();
		// The database name is read once from the DATABASE_STORAGE_OPTION preference, so a later
		// change of that preference does not reach an instance that already exists.
		this.databaseName = PreferencesManager.getInstance(context).
				getString("DATABASE_STORAGE_OPTION");
	}

	@Override
	public long add(Object obj) {
		return -1;
	}

	/**
	 * No ID value is put, so the database assigns the row id and returns it. A result of -1 means
	 * the insert failed or threw, and the id on callNote itself is never updated here.
	 */
	public long add(CallNote callNote) {
		open();
		long insertId = -1;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(CallNotes.CALL_ID_FK.toString(),callNote.getCallId());  
			contentValues.put(CallNotes.CALL_NOTE_TYPE_ID_FK.toString(),callNote.getCallNoteTypeId());
			contentValues.put(CallNotes.NOTES.toString(), callNote.getNotes());	   			   
			contentValues.put(CallNotes.DATETIME.toString(), callNote.getDateTime());
			contentValues.put(CallNotes.INST_DOC_ID_FK.toString(), callNote.getInstitutionDoctorMapId());

			insertId = database.insert(table, null, contentValues);
			contentValues.clear();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return insertId;
	}

	@Override
	public void edit(Object obj) {
		open();
		try {
			// A non-CallNote argument throws ClassCastException here. The exception is caught and
			// printed, so nothing is written.
			CallNote callNote = (CallNote)obj;
			ContentValues contentValues = new ContentValues();
			contentValues.put(CallNotes.CALL_ID_FK.toString(),callNote.getCallId());  
			contentValues.put(CallNotes.CALL_NOTE_TYPE_ID_FK.toString(),callNote.getCallNoteTypeId());
			contentValues.put(CallNotes.NOTES.toString(), callNote.getNotes());	   			   
			contentValues.put(CallNotes.DATETIME.toString(), callNote.getDateTime());
			contentValues.put(CallNotes.INST_DOC_ID_FK.toString(), callNote.getInstitutionDoctorMapId());

			// Only the row whose ID equals callNote.getId() changes. If no row matches, update
			// changes zero rows and reports nothing.
			String strFilter = CallNotes.ID + " = ? ";
	        database.update(table, contentValues, strFilter, new String[] {String.valueOf(callNote.getId())});
	        contentValues.clear();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void delete(Object callNoteId) {
		StringBuilder sb = new StringBuilder();
		sb.append(CallNotes.ID.toString());
		sb.append("=?");

		open();

		try {
			// String.valueOf turns whatever id object is passed into the bound value. An id that
			// matches no row deletes nothing.
			database.delete(table, sb.toString(), new String[]{String.valueOf(callNoteId)});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to get a call note based on call note id
	 */
	@Override
	public Object get(Object callNoteId) {
		CallNote callNote = null;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ");
		sb.append(table);
		sb.append(" WHERE ");
		sb.append(CallNotes.ID.toString());
		sb.append(" = ");
		// The id is written into the SQL text. cursorToObject then reads only the first row and
		// closes the cursor, so an unknown id gives null.
		sb.append(String.valueOf(callNoteId));

		open();

		try {
			Cursor cursor = database.rawQuery(sb.toString(), null);
			callNote = (CallNote)cursorToObject(cursor);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return callNote;
	}

	@Override
	public ArrayList<CallNote> getAll() {
		ArrayList<CallNote> list = null;

		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ");
		query.append(table);

		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), null);
			list = cursorToList(cursor);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	@SuppressWarnings("deprecation")
	public void deleteByCallId(long callId) {
		StringBuilder sb = new StringBuilder();
		// Removes every note of the call, whatever its type. A call with no notes is left as it
		// is.
		sb.append(CallNotes.CALL_ID_FK);
		sb.append(" = ?");

		open();

		try {
			database.delete(table, sb.toString(), new String[]{String.valueOf(callId)});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the notes of calls that sit on a cycle day of the given cycle set and cycle number.
	 * For example, set 7 and number 3 remove notes on days with set 7 and number 3, while days of
	 * set 7 number 4 are untouched. Both numbers are written straight into the SQL text.
	 */
	public void deleteByCycle (long cycleSetId, int cycleNumber) {
		StringBuilder deleteQuery = new StringBuilder();
		deleteQuery.append("DELETE FROM ");
		deleteQuery.append(table);
		deleteQuery.append(" WHERE ");
		deleteQuery.append(CallNotes.CALL_ID_FK);
		deleteQuery.append(" IN (SELECT A.");
		deleteQuery.append(Calls.ID);
		deleteQuery.append(" FROM ");
		deleteQuery.append(Calls.class.getSimpleName());
		deleteQuery.append(" A ");
		deleteQuery.append(" JOIN ");
		deleteQuery.append(CycleDays.class.getSimpleName());
		deleteQuery.append(" B ");
		deleteQuery.append(" ON A.");
		deleteQuery.append(Calls.CYCLE_DAY_ID_FK);
		deleteQuery.append(" = B.");
		deleteQuery.append(CycleDays.CYCLE_DAY_ID);
		deleteQuery.append(" WHERE B.");
		deleteQuery.append(CycleDays.CYCLE_SET_ID_FK);
		deleteQuery.append(" = ");
		deleteQuery.append(cycleSetId);
		deleteQuery.append(" AND B.");
		deleteQuery.append(CycleDays.CYCLE_NUMBER);
		deleteQuery.append(" = ");
		deleteQuery.append(cycleNumber);		
		deleteQuery.append(")");

		open();

		try {
			// execSQL returns no count of deleted rows, and a failure is only printed.
			database.execSQL(deleteQuery.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is to delete the data of previous cycles
	 * @param cycleSetId
	 * @param cycleNumber
	 */
	public void deletePreviousCycles (long cycleSetId, int cycleNumber) {
		StringBuilder deleteQuery = new StringBuilder();
		deleteQuery.append("DELETE FROM ");
		deleteQuery.append(table);
		deleteQuery.append(" WHERE ");
		deleteQuery.append(CallNotes.CALL_ID_FK);
		deleteQuery.append(" IN (SELECT A.");
		deleteQuery.append(Calls.ID);
		deleteQuery.append(" FROM ");
		deleteQuery.append(Calls.class.getSimpleName());
		deleteQuery.append(" A ");
		deleteQuery.append(" JOIN ");
		deleteQuery.append(CycleDays.class.getSimpleName());
		deleteQuery.append(" B ");
		deleteQuery.append(" ON A.");
		deleteQuery.append(Calls.CYCLE_DAY_ID_FK);
		deleteQuery.append(" = B.");
		deleteQuery.append(CycleDays.CYCLE_DAY_ID);
		// A cycle is older when its set is earlier, or when it is in the same set with a lower
		// number. With set 5 and number 2, days of set 4 (any number) and set 5 number 1 match,
		// while set 5 number 2 and anything in set 6 do not.
		deleteQuery.append(" WHERE (B.");
		deleteQuery.append(CycleDays.CYCLE_SET_ID_FK);
		deleteQuery.append(" < ");
		deleteQuery.append(cycleSetId);
		deleteQuery.append(" OR (B.");
		deleteQuery.append(CycleDays.CYCLE_SET_ID_FK);
		deleteQuery.append(" = ");
		deleteQuery.append(cycleSetId);
		deleteQuery.append(" AND B.");
		deleteQuery.append(CycleDays.CYCLE_NUMBER);
		deleteQuery.append(" < ");
		deleteQuery.append(cycleNumber);		
		deleteQuery.append("))");
		// Notes of calls whose status is 16 are kept even when their cycle is older.
		deleteQuery.append(" AND A.");
		deleteQuery.append(Calls.STATUS_ID_FK);
		deleteQuery.append(" <> ");
		deleteQuery.append(String.valueOf(16));
		deleteQuery.append(")");

		open();

		try {
			database.execSQL(deleteQuery.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns all notes of one call in no defined order, or null when the call has none.
	 */
	public ArrayList<CallNote> getByCall(long callId) {		
		ArrayList<CallNote> list = null;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ");
		sb.append(table);
		sb.append(" WHERE ");
		sb.append(CallNotes.CALL_ID_FK);
		sb.append(" = ?");

		open();

		try {
			Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(callId)});
			list = cursorToList(cursor);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public CallNote getByCall(long callId, int callNoteTypeId) {		
		CallNote note = null;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ");
		sb.append(table);
		sb.append(" WHERE ");
		sb.append(CallNotes.CALL_ID_FK);
		sb.append(" = ?");
		sb.append(" AND ");
		sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		// LIMIT 1 is used without ORDER BY, so if a call has several notes of this type, SQLite
		// decides which one comes back.
		sb.append(" = ? LIMIT 1");

		open();

		try {
			Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(callId), 
			String.valueOf(callNoteTypeId)});
			note = (CallNote)cursorToObject(cursor);			
		} catch(Exception e) {
			e.printStackTrace();
		}

		return note;
	}

	/**
	 * Matches on the institution-doctor id stored on the call (alias B), not on the note's own
	 * INST_DOC_ID_FK column, so each note is found through its call. Results are ordered by
	 * DATETIME, newest first.
	 */
	public ArrayList<CallNote> getByInstDocId(long instDocId) {		
		ArrayList<CallNote> list = null;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT A.*");
		sb.append(" FROM ");
		sb.append(table);
		sb.append(" A ");
		sb.append(" JOIN ");
		sb.append(Calls.class.getSimpleName());
		sb.append(" B ");
		sb.append(" ON A.");
		sb.append(CallNotes.CALL_ID_FK);
		sb.append(" = B.");
		sb.append(Calls.ID);
		sb.append(" WHERE B.");
		sb.append(Calls.INST_DOC_ID_FK);
		sb.append(" = ? ");
		sb.append(" ORDER BY ");
		sb.append(CallNotes.DATETIME);
		sb.append(" DESC ");

		open();

		try {
			Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(instDocId)});
			list = cursorToList(cursor);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Saves a batch as an upsert: each note is inserted first and, if that fails, updated by id. A
	 * null or empty list does nothing and does not even open the database.
	 */
	public void saveNotes(ArrayList<CallNote> callNotes) {
		if (callNotes != null && callNotes.isEmpty() == false) {
			open();

			try {
				ContentValues contentValues = new ContentValues();
				for(CallNote callNote : callNotes) {
					contentValues.clear();
					// A positive id is inserted as given, so the local row keeps that id. An id of
					// zero or below is left out and the database picks one.
					if(callNote.getId() > 0) {
						contentValues.put(CallNotes.ID.toString(), callNote.getId());
					}
					contentValues.put(CallNotes.CALL_ID_FK.toString(), callNote.getCallId());
					contentValues.put(CallNotes.CALL_NOTE_TYPE_ID_FK.toString(), callNote.getCallNoteTypeId());		            	
					contentValues.put(CallNotes.DATETIME.toString(), callNote.getDateTime());
					contentValues.put(CallNotes.NOTES.toString(), callNote.getNotes());
					contentValues.put(CallNotes.INST_DOC_ID_FK.toString(), callNote.getInstitutionDoctorMapId());
					// This inner try lets one failing note be skipped while the rest of the batch
					// is still saved.
					try {
						long insertId = database.insert(table, null, contentValues);

						// insert reports a failure, such as an existing row with the same ID, as
						// -1. The ID is then removed from the values and the row with that ID is
						// updated instead. Example: note 42 is already stored, insert gives -1,
						// and row 42 receives the new type, text, date and institution-doctor id.
						if(insertId == -1) {
							contentValues.remove(CallNotes.ID.toString());
							database.update(table, contentValues, CallNotes.ID.toString() + " = ?", 
							new String[]{String.valueOf(callNote.getId())});
						} else {
							// A newly inserted note gets its generated id written back, so the
							// caller's objects match the stored rows after the call.
							callNote.setId(insertId);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}				  
				}
				contentValues.clear();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean hasNotes(long callId) {
		boolean flag = false;

		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT COUNT(*) FROM ");
		queryBuilder.append(table);
		queryBuilder.append(" WHERE ");
		queryBuilder.append(CallNotes.CALL_ID_FK);
		queryBuilder.append(" = ?");

		open();

		try {
			Cursor cursor = database.rawQuery(queryBuilder.toString(), new String[]{String.valueOf(callId)});

			// COUNT(*) always yields one row, so moveToFirst succeeds. The flag turns on only for
			// a count above zero, and any failure leaves it false.
			if(cursor.moveToFirst() && cursor.getInt(0) > 0) {
				flag = true;
			}
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * This method is to return notes of unsent signed calls
	 **/
	public ArrayList<CallNote> getUnsentSignedCallsNotes(boolean withCallNotes) {		
		// Returns notes whose call has status 16, each with the call's institution-doctor id and
		// start and end times copied in. It returns null when no rows match.
		ArrayList<CallNote> list = null;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT A.*,");
		sb.append("B.");
		sb.append(Calls.INST_DOC_ID_FK);
		sb.append(",B.");
		sb.append(Calls.START_DATETIME);
		sb.append(", B.");
		sb.append(Calls.END_DATETIME);
		sb.append(" FROM ");
		sb.append(table);
		sb.append(" A ");
		sb.append(" JOIN ");
		sb.append(Calls.class.getSimpleName());
		sb.append(" B ");
		sb.append(" ON A.");
		sb.append(CallNotes.CALL_ID_FK);
		sb.append(" = B.");
		sb.append(Calls.ID);
		
		// With withCallNotes, the second CallNotes alias C keeps only calls that have a note of
		// type 3, 4 or 2. Because this is a join, each A note appears once for every such C note
		// of its call, so a call with two such notes returns each of its notes twice.
		if(withCallNotes) {
			sb.append(" JOIN ");
			sb.append(CallNotes.class.getSimpleName());
			sb.append(" C ");
			sb.append(" ON C.");
			sb.append(CallNotes.CALL_ID_FK);
			sb.append(" = B.");
			sb.append(Calls.ID);
			sb.append(" AND (C.");
			sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
			sb.append(" = ");
			sb.append(3);
			sb.append(" OR C.");
			sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
			sb.append(" = ");
			sb.append(4);
			sb.append(" OR C.");
			sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
			sb.append(" = ");
			sb.append(2);
			sb.append(" ) ");
		}
		
		sb.append(" WHERE B.");
		sb.append(Calls.STATUS_ID_FK);
		sb.append(" = ? ");
		
		open();

		try {
			Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(16)});

			if(cursor.moveToFirst()) {
				list = new ArrayList<>();
				do {
					CallNote note = new CallNote();
					// Rows are read by hand instead of through cursorToList because the extra call
					// columns are needed. The institution-doctor id here comes from the call and
					// is set with setInstDocMapId, not taken from the note.
					note.setId(cursor.getLong(cursor.getColumnIndex(CallNotes.ID.toString())));
					note.setCallId(cursor.getLong(cursor.getColumnIndex(CallNotes.CALL_ID_FK.toString())));
					note.setCallNoteTypeId(cursor.getInt(cursor.getColumnIndex(CallNotes.CALL_NOTE_TYPE_ID_FK.toString())));
					note.setNotes(cursor.getString(cursor.getColumnIndex(CallNotes.NOTES.toString())));
					note.setDateTime(cursor.getString(cursor.getColumnIndex(CallNotes.DATETIME.toString())));
					note.setInstDocMapId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
					note.setCallStartDate(cursor.getString(cursor.getColumnIndex(Calls.START_DATETIME.toString())));
					note.setCallEndDate(cursor.getString(cursor.getColumnIndex(Calls.END_DATETIME.toString())));

					list.add(note);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Builds a UNION of two halves that differ only in planned versus unplanned calls and in which
	 * flag, dcrNotes or ddlNotes, controls the note-type filter. jcNotes applies to both halves.
	 */
	public List<CallNote> getUnsentSignedCallsNotes(int dcrNotes,int ddlNotes, int jcNotes) {				
		StringBuilder sb = new StringBuilder();
		
		//Query for Planned Calls Notes
		sb.append("SELECT A.*,");
		sb.append("B.");
		sb.append(Calls.INST_DOC_ID_FK);
		sb.append(" AS ");
		sb.append(Calls.INST_DOC_ID_FK);
		sb.append(",B.");
		sb.append(Calls.START_DATETIME);
		sb.append(" AS ");
		sb.append(Calls.START_DATETIME);
		sb.append(", B.");
		sb.append(Calls.END_DATETIME);
		sb.append(" AS ");
		sb.append(Calls.END_DATETIME);
		
		sb.append(" FROM ");
		sb.append(table);
		sb.append(" A ");
		sb.append(" JOIN ");
		sb.append(Calls.class.getSimpleName());
		sb.append(" B ");
		sb.append(" ON A.");
		sb.append(CallNotes.CALL_ID_FK);
		sb.append(" = B.");
		sb.append(Calls.ID);
		
		//This join is added to check signature path for joint calls
		sb.append(" LEFT JOIN ");
		sb.append(CallDistrictManagers.class.getSimpleName());
		// The LEFT JOIN keeps calls that have no CallDistrictManagers row, and their CDM columns
		// are then null.
		sb.append(" CDM ON CDM.");
		sb.append(CallDistrictManagers.CALL_ID_FK);
		sb.append(" = B.");
		sb.append(Calls.ID);
		
		sb.append(" WHERE (B.");
		sb.append(Calls.STATUS_ID_FK);
		sb.append(" = ?");
		sb.append(" OR B.");
		sb.append(Calls.STATUS_ID_FK);
		// Calls with status 16 or 505 qualify. The four placeholders across both halves are bound
		// in that order, 16 then 505 for each half.
		sb.append(" = ?) ");
		sb.append(" AND B.");
		// PLANNED is used as a truth value here, and the unplanned half below takes the opposite
		// with NOT.
		sb.append(Calls.PLANNED);
		
		// With dcrNotes 2 or 3, a planned call must also be in a subquery of calls that have a
		// note of type 3, 4 or 2 and a status of exactly 16. A planned call at status 505 is
		// therefore dropped in this case, even though the outer filter allows it. Any other
		// dcrNotes value keeps planned calls at either status.
		if(dcrNotes == 2 || dcrNotes == 3) {
			sb.append(" AND B.");
			sb.append(Calls.ID);
			sb.append(" IN (SELECT DISTINCT C.");
			sb.append(Calls.ID);
			sb.append(" FROM ");
			sb.append(Calls.class.getSimpleName());
			sb.append(" C ");
			sb.append(" JOIN ");
			sb.append(CallNotes.class.getSimpleName());
			sb.append(" D ");
			sb.append(" ON C.");
			sb.append(Calls.ID);
			sb.append(" = D.");
			sb.append(CallNotes.CALL_ID_FK);
			sb.append(" AND (D.");
			sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
			sb.append(" = ");
			sb.append(3);
			sb.append(" OR D.");
			sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
			sb.append(" = ");
			sb.append(4);
			sb.append(" OR D.");
			sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
			sb.append(" = ");
			sb.append(2);
			sb.append(" ) ");
			sb.append(" WHERE C.");
			sb.append(Calls.STATUS_ID_FK);
			sb.append(" = ");
			sb.append(16);
			sb.append(") ");
		}
		
		//Apply JC sending criteria to call notes
		if(jcNotes == 2) {
			// For a joint call the CASE yields whether the CDM signature path is set, and for any
			// other call it yields 1. A joint call with no CDM row, or with a null path, is
			// therefore left out.
			sb.append(" AND CASE WHEN B.");
			sb.append(Calls.JOINT_CALL);
			sb.append(" THEN CDM.");
			sb.append(CallDistrictManagers.SIGNATURE_PATH);
			sb.append(" IS NOT NULL ELSE 1 END ");			
		}
		
		// UNION, not UNION ALL, drops identical rows. Since no CDM column is selected, several CDM
		// rows for one call collapse back to one row per note.
		sb.append(" UNION ");
		
		//Query for Unplanned Call Notes
		sb.append(" SELECT A.*,");
		sb.append("B.");
		sb.append(Calls.INST_DOC_ID_FK);
		sb.append(" AS ");
		sb.append(Calls.INST_DOC_ID_FK);
		sb.append(",B.");
		sb.append(Calls.START_DATETIME);
		sb.append(" AS ");
		sb.append(Calls.START_DATETIME);
		sb.append(", B.");
		sb.append(Calls.END_DATETIME);
		sb.append(" AS ");
		sb.append(Calls.END_DATETIME);
		
		sb.append(" FROM ");
		sb.append(table);
		sb.append(" A ");
		sb.append(" JOIN ");
		sb.append(Calls.class.getSimpleName());
		sb.append(" B ");
		sb.append(" ON A.");
		sb.append(CallNotes.CALL_ID_FK);
		sb.append(" = B.");
		sb.append(Calls.ID);
		
		//This join is added to check signature path for joint calls
		sb.append(" LEFT JOIN ");
		sb.append(CallDistrictManagers.class.getSimpleName());
		sb.append(" CDM ON CDM.");
		sb.append(CallDistrictManagers.CALL_ID_FK);
		sb.append(" = B.");
		sb.append(Calls.ID);
		
		sb.append(" WHERE (B.");
		sb.append(Calls.STATUS_ID_FK);
		sb.append(" = ?");
		sb.append(" OR B.");
		sb.append(Calls.STATUS_ID_FK);
		sb.append(" = ?) ");
		sb.append(" AND NOT B.");
		sb.append(Calls.PLANNED);
		
		// The same status-16 and note-type subquery as in the planned half, switched on by
		// ddlNotes 2 or 3 for unplanned calls.
		if(ddlNotes == 2 || ddlNotes == 3) {
			sb.append(" AND B.");
			sb.append(Calls.ID);
			sb.append(" IN (SELECT DISTINCT C.");
			sb.append(Calls.ID);
			sb.append(" FROM ");
			sb.append(Calls.class.getSimpleName());
			sb.append(" C ");
			sb.append(" JOIN ");
			sb.append(CallNotes.class.getSimpleName());
			sb.append(" D ");
			sb.append(" ON C.");
			sb.append(Calls.ID);
			sb.append(" = D.");
			sb.append(CallNotes.CALL_ID_FK);
			sb.append(" AND (D.");
			sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
			sb.append(" = ");
			sb.append(3);
			sb.append(" OR D.");
			sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
			sb.append(" = ");
			sb.append(4);
			sb.append(" OR D.");
			sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
			sb.append(" = ");
			sb.append(2);
			sb.append(" ) ");
			sb.append(" WHERE C.");
			sb.append(Calls.STATUS_ID_FK);
			sb.append(" = ");
			sb.append(16);
			sb.append(") ");
		}
		
		//Apply JC sending criteria to call notes
		if(jcNotes == 2) {
			sb.append(" AND CASE WHEN B.");
			sb.append(Calls.JOINT_CALL);
			sb.append(" THEN CDM.");
			sb.append(CallDistrictManagers.SIGNATURE_PATH);
			sb.append(" IS NOT NULL ELSE 1 END ");			
		}
		
		List<CallNote> list = null;
		open();
		
		try {
			// Bind values follow the placeholder order: the status pair for the planned half, then
			// the pair for the unplanned half.
			Cursor cursor = database.rawQuery(sb.toString(), new String[]{
					String.valueOf(16),
					String.valueOf(505),
					String.valueOf(16),
					String.valueOf(505)
			});

			if(cursor.moveToFirst()) {
				list = new ArrayList<>();
				do {
					CallNote note = new CallNote();
					note.setId(cursor.getLong(cursor.getColumnIndex(CallNotes.ID.toString())));
					note.setCallId(cursor.getLong(cursor.getColumnIndex(CallNotes.CALL_ID_FK.toString())));
					note.setCallNoteTypeId(cursor.getInt(cursor.getColumnIndex(CallNotes.CALL_NOTE_TYPE_ID_FK.toString())));
					note.setNotes(cursor.getString(cursor.getColumnIndex(CallNotes.NOTES.toString())));
					note.setDateTime(cursor.getString(cursor.getColumnIndex(CallNotes.DATETIME.toString())));
					note.setInstDocMapId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
					note.setCallStartDate(cursor.getString(cursor.getColumnIndex(Calls.START_DATETIME.toString())));
					note.setCallEndDate(cursor.getString(cursor.getColumnIndex(Calls.END_DATETIME.toString())));

					list.add(note);
				} while(cursor.moveToNext());
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Each note's attachment S3 path is filled in afterwards. A null list passes straight
		// through.
		return getCallNoteAttachment(list);
	}
	
	/**
	 * Returns one call's notes when its status is 16 or 505, without the planned, note-type or
	 * joint-call filters of getUnsentSignedCallsNotes(int, int, int). It returns null when nothing
	 * matches.
	 */
	public List<CallNote> getUnsentSignedCallNotes(long callId) {				
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT A.*,");
		sb.append("B.");
		sb.append(Calls.INST_DOC_ID_FK);
		sb.append(",B.");
		sb.append(Calls.START_DATETIME);
		sb.append(", B.");
		sb.append(Calls.END_DATETIME);
		sb.append(" FROM ");
		sb.append(table);
		sb.append(" A ");
		sb.append(" JOIN ");
		sb.append(Calls.class.getSimpleName());
		sb.append(" B ");
		sb.append(" ON A.");
		sb.append(CallNotes.CALL_ID_FK);
		sb.append(" = B.");
		sb.append(Calls.ID);		
		sb.append(" WHERE (B.");
		sb.append(Calls.STATUS_ID_FK);
		sb.append(" = ?");
		sb.append(" OR B.");
		sb.append(Calls.STATUS_ID_FK);
		sb.append(" = ?)");
		sb.append(" AND A.");
		sb.append(CallNotes.CALL_ID_FK);
		sb.append(" = ?");
	
		List<CallNote> list = null;
		open();
		
		try {
			Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(16),
			String.valueOf(505), String.valueOf(callId)});

			if(cursor.moveToFirst()) {
				list = new ArrayList<>();
				do {
					CallNote note = new CallNote();
					note.setId(cursor.getLong(cursor.getColumnIndex(CallNotes.ID.toString())));
					note.setCallId(cursor.getLong(cursor.getColumnIndex(CallNotes.CALL_ID_FK.toString())));
					note.setCallNoteTypeId(cursor.getInt(cursor.getColumnIndex(CallNotes.CALL_NOTE_TYPE_ID_FK.toString())));
					note.setNotes(cursor.getString(cursor.getColumnIndex(CallNotes.NOTES.toString())));
					note.setDateTime(cursor.getString(cursor.getColumnIndex(CallNotes.DATETIME.toString())));
					note.setInstDocMapId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
					note.setCallStartDate(cursor.getString(cursor.getColumnIndex(Calls.START_DATETIME.toString())));
					note.setCallEndDate(cursor.getString(cursor.getColumnIndex(Calls.END_DATETIME.toString())));

					list.add(note);
				} while(cursor.moveToNext());
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return getCallNoteAttachment(list);
	}

	/**
	 * Builds only the WHERE clause for database.delete. It selects notes of unplanned calls, where
	 * PLANNED equals FlagHelper.toInt(false), whose cycle day DATE is before currentDate and whose
	 * SIGNED_DAY_ID is 0.
	 */
	public void deleteUnprocessedIncidentalCallsCallNotes(String currentDate) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(CallNotes.CALL_ID_FK);
		queryBuilder.append(" IN ( SELECT ");
		queryBuilder.append(Calls.ID);
		queryBuilder.append(" FROM ");
		queryBuilder.append(Calls.class.getSimpleName());
		queryBuilder.append(" A ");
		queryBuilder.append(" JOIN ");
		queryBuilder.append(CycleDays.class.getSimpleName()); 
		queryBuilder.append(" B ");
		queryBuilder.append(" ON  A.");
		queryBuilder.append(Calls.CYCLE_DAY_ID_FK); 
		queryBuilder.append(" = B.");
		queryBuilder.append(CycleDays.CYCLE_DAY_ID);
		queryBuilder.append(" WHERE A.");
		queryBuilder.append(Calls.PLANNED);
		queryBuilder.append(" = ? AND B.");
		queryBuilder.append(CycleDays.DATE);
		// When DATE holds text, the comparison uses string order, so currentDate must use the same
		// format as the stored dates for "before" to hold.
		queryBuilder.append(" < ? AND A.");
		queryBuilder.append(Calls.SIGNED_DAY_ID);
		queryBuilder.append(" = 0 )");

		open();
		try {
			database.delete(table, queryBuilder.toString(), new String[]{
					String.valueOf(FlagHelper.toInt(false)),
					currentDate
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CallNote getPreviousCallNote(CallNote callNote, String callNoteTypeIds) {
		CallNote note = null;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ");
		sb.append(table);
		sb.append(" WHERE ");
		sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		// callNoteTypeIds is pasted into the IN list as it stands, so it must already be a
		// comma-separated list of type ids such as 2,3.
		sb.append(" IN (").append(callNoteTypeIds).append(") AND ");		
		sb.append(CallNotes.INST_DOC_ID_FK);
		sb.append(" = ? AND ");
		sb.append(CallNotes.CALL_ID_FK);
		sb.append(" <> ? AND ");
		sb.append(CallNotes.DATETIME);
		// The order is descending, so with LIMIT 1 this returns the latest earlier note of the
		// same institution-doctor from another call.
		sb.append(" < ? ORDER BY ");
		sb.append(CallNotes.DATETIME);
		sb.append(" DESC LIMIT 1");

		open();

		try {
			// The bound values are the note's institution-doctor id, its call id to exclude, and
			// its DATETIME as a strict upper bound. Notes with exactly the same time are therefore
			// not returned.
			Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(callNote.getInstitutionDoctorMapId()), 
			String.valueOf(callNote.getCallId()), String.valueOf(callNote.getDateTime())});
			note = (CallNote)cursorToObject(cursor);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return note;
	}
	
	public ArrayList<CallNote> getPreviousCallNotes(CallNote callNote, String callNoteTypeIds) {
		ArrayList<CallNote> list = null;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ");
		sb.append(table);
		sb.append(" A ");
		
		//Return only previous notes
		sb.append(" WHERE A.");
		sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		sb.append(" IN (").append(callNoteTypeIds).append(") AND A.");
		sb.append(CallNotes.INST_DOC_ID_FK);
		sb.append(" = ? AND A.");
		sb.append(CallNotes.DATETIME);
		// The correlated subquery reads other-call notes B of A's institution-doctor. Because B is
		// limited to that one id, GROUP BY forms at most one group, so the subquery yields at most
		// one DATETIME. Notes of A that share that timestamp come back together, ordered by time.
		sb.append(" IN (SELECT B.");
		sb.append(CallNotes.DATETIME);
		sb.append(" FROM ");
		sb.append(table);
		sb.append(" B WHERE B.");
		sb.append(CallNotes.INST_DOC_ID_FK);
		sb.append(" = A.");
		sb.append(CallNotes.INST_DOC_ID_FK);
		sb.append(" AND B.");
		sb.append(CallNotes.CALL_ID_FK);
		// This bound refers to the outer A. An A note later than the given datetime gets an empty
		// subquery and is dropped.
		sb.append(" <> ? AND A.");
		sb.append(CallNotes.DATETIME);
		sb.append(" <= ?");
		sb.append(" GROUP BY B.");
		sb.append(CallNotes.INST_DOC_ID_FK);
		sb.append(" HAVING MAX(B.");
		sb.append(CallNotes.DATETIME);
		sb.append("))");
		
		//Order by date
		sb.append(" ORDER BY A.");
		sb.append(CallNotes.DATETIME);

		open();

		try {
			Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(callNote.getInstitutionDoctorMapId()), 
			String.valueOf(callNote.getCallId()), String.valueOf(callNote.getDateTime())});
			list = cursorToList(cursor);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * This method is used to get a list of un-posted callNotes for calls available in local database:
	 * the notes of calls without a posted date from the host
	 * @param callId 
	 * @return callNotes
	 */
	public List<CallNote> getUnpostedCallNotes(long callId) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" SELECT CN.* FROM ");
		queryBuilder.append(table);
		queryBuilder.append(" CN ");
		queryBuilder.append(" JOIN ");
		queryBuilder.append(Calls.class.getSimpleName());
		queryBuilder.append(" C ");
		queryBuilder.append(" ON CN.");
		queryBuilder.append(CallNotes.CALL_ID_FK.toString());
		queryBuilder.append(" = C.");
		queryBuilder.append(Calls.ID.toString());
		// A call counts as unposted when LAST_POSTED_DATE is null or an empty string.
		queryBuilder.append(" WHERE (C.");
		queryBuilder.append(Calls.LAST_POSTED_DATE);
		queryBuilder.append(" IS NULL OR C.");
		queryBuilder.append(Calls.LAST_POSTED_DATE);
		queryBuilder.append(" = '') ");
		
		// A callId of zero or below means every unposted call. A positive one is written into the
		// SQL and narrows the result to that call.
		if (callId > 0) {
			queryBuilder.append(" AND C.");
			queryBuilder.append(Calls.ID);
			queryBuilder.append(" = ");
			queryBuilder.append(String.valueOf(callId));
		}

		open();
		List<CallNote> list = null;
		Cursor cursor = null;

		try {
			cursor = database.rawQuery(queryBuilder.toString(), null);
			list = cursorToList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (cursor != null) {
			cursor.close();
		}
		return getCallNoteAttachment(list);
	}

	/**
	 * Looks up one attachment per note through DataLayer.callNoteAttachment, so n notes cost n
	 * lookups. A note without an attachment keeps its S3 path unchanged, and the same list object
	 * is returned.
	 */
	private List<CallNote> getCallNoteAttachment(List<CallNote> notes) {
		if(notes != null && notes.size() > 0) {
			for(CallNote note: notes) {
				CallNoteAttachment attachment = DataLayer.callNoteAttachment.getAttachmentByCallNoteId(
						note.getId());
				if(attachment != null) {
					note.setS3Path(attachment.getPath());
				}
			}
		}

		return notes;
	}

	@SuppressWarnings("deprecation")
	@Override
	public ArrayList<CallNote> cursorToList(Cursor cursor) {
		ArrayList<CallNote> notes = null;

		// Returns null for an empty cursor. When no exception occurs, the cursor is closed at the
		// end, so callers must not read it afterwards.
		if(cursor.moveToFirst()) {
			notes = new ArrayList<>();
			do {
				CallNote note = new CallNote();
				note.setId(cursor.getLong(cursor.getColumnIndex(CallNotes.ID.toString())));
				note.setCallId(cursor.getLong(cursor.getColumnIndex(CallNotes.CALL_ID_FK.toString())));
				note.setCallNoteTypeId(cursor.getInt(cursor.getColumnIndex(CallNotes.CALL_NOTE_TYPE_ID_FK.toString())));
				note.setNotes(cursor.getString(cursor.getColumnIndex(CallNotes.NOTES.toString())));
				note.setDateTime(cursor.getString(cursor.getColumnIndex(CallNotes.DATETIME.toString())));
				// The institution-doctor id comes from the note's own column here, unlike the send
				// queries, which copy it from the call.
				note.setInstitutionDoctorMapId(cursor.getLong(cursor.getColumnIndex(CallNotes.INST_DOC_ID_FK.toString())));

				notes.add(note);
			} while(cursor.moveToNext());
		}
		cursor.close();

		return notes;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object cursorToObject(Cursor cursor) {
		CallNote note = null;

		// Only the first row is read. Any further rows are ignored, and the cursor is closed
		// either way.
		if(cursor.moveToFirst()) {
			note = new CallNote();
			note.setId(cursor.getLong(cursor.getColumnIndex(CallNotes.ID.toString())));
			note.setCallId(cursor.getLong(cursor.getColumnIndex(CallNotes.CALL_ID_FK.toString())));
			note.setCallNoteTypeId(cursor.getInt(cursor.getColumnIndex(CallNotes.CALL_NOTE_TYPE_ID_FK.toString())));
			note.setNotes(cursor.getString(cursor.getColumnIndex(CallNotes.NOTES.toString())));
			note.setDateTime(cursor.getString(cursor.getColumnIndex(CallNotes.DATETIME.toString())));
			note.setInstitutionDoctorMapId(cursor.getLong(cursor.getColumnIndex(CallNotes.INST_DOC_ID_FK.toString())));
		}
		cursor.close();

		return note;
	}
}
