/*
 * Stores and queries attendance time logs in the TimeLogs table, through the database opened by
 * the inherited open() and the table and database names set in the constructor. A log is usually
 * created by add, which saves only user, institution, log type and batch header and returns the
 * newest ID; updateTimeLogRecord, updateInstitutionId and updateRemarks fill in the rest later,
 * while insertUpdate writes a whole record in one step. Lookups join Institutions for the
 * institution name, and TimeLogSignatures and TimeLogPhotos for attachments. Rows with institution
 * 0 or null are per-user attendance, rows above 0 are per-institution, and the current user is the
 * PMRNAME preference. Each query method calls open() first, except getLastInsertId, which expects
 * the database to be open already.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalvolia.sfelite.constants.AttendanceMode;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.TimeLogPhotos;
import com.zalvolia.sfelite.database.tables.TimeLogSignatures;
import com.zalvolia.sfelite.database.tables.TimeLogs;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.TimeLog;
import com.zalvolia.sfelite.object.utility.DateRange;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

import static com.zalvolia.sfelite.database.tables.TimeLogs.BATCH_HEADER;
import static com.zalvolia.sfelite.database.tables.TimeLogs.ID;
import static com.zalvolia.sfelite.database.tables.TimeLogs.INSTITUTION_ID;
import static com.zalvolia.sfelite.database.tables.TimeLogs.LATITUDE;
import static com.zalvolia.sfelite.database.tables.TimeLogs.LOG_TYPE;
import static com.zalvolia.sfelite.database.tables.TimeLogs.LONGITUDE;
import static com.zalvolia.sfelite.database.tables.TimeLogs.REMARKS;
import static com.zalvolia.sfelite.database.tables.TimeLogs.STATUS_ID_FK;
import static com.zalvolia.sfelite.database.tables.TimeLogs.TIME;
import static com.zalvolia.sfelite.database.tables.TimeLogs.USER;

/**
 * Implements the DatabaseCursor contract for TimeLog; the generic Object-based members it must
 * provide are mostly inert, and callers use the typed methods instead.
 */
public class TimeLogLayer extends CoreLayer implements DatabaseCursor {

	/**
	 * Source of the database name and of PMRNAME, the user filter in the "current user" queries.
	 */
	private PreferencesManager prefs;

	/**
	 * The context, table and databaseName fields are not declared here, so they come from
	 * CoreLayer and are what open() works with.
	 */
	public TimeLogLayer(Context context) {
		this.context = context;
		// The table name is the simple class name, so the TimeLogs class name must match the SQL
		// table name.
		table = TimeLogs.class.getSimpleName();
		prefs = PreferencesManager.getInstance(context);
		// The database opened later is chosen by the DATABASE_STORAGE_OPTION preference as read at
		// construction time; a later change to that preference does not affect this instance.
		databaseName =  prefs.getString("DATABASE_STORAGE_OPTION");
	}
	
	/**
	 * Maps only the first row of the cursor and then closes it, so a caller cannot read further
	 * rows afterwards. The cursor must include the Institutions INST_NAME column as well as the
	 * TimeLogs columns, because getColumnIndex returns -1 for a missing column and the read then
	 * fails; the three queries that call this add INST_NAME through a LEFT JOIN.
	 */
	@Override
	public TimeLog cursorToObject(Cursor cursor) {
		TimeLog timeLog = null;

		// A null cursor gives null, the same result as a cursor with no rows.
		if (cursor == null) {
			return timeLog;   
		}
		
		if (cursor.moveToFirst()){
			timeLog = new TimeLog();
			timeLog.setId(cursor.getInt(cursor.getColumnIndex(ID.name())));
			timeLog.setUser(cursor.getString(cursor.getColumnIndex(USER.name())));
			timeLog.setInstitutionId(cursor.getLong(cursor.getColumnIndex(INSTITUTION_ID.name())));
			timeLog.setTime(cursor.getString(cursor.getColumnIndex(TIME.name())));
			timeLog.setLatitude(cursor.getString(cursor.getColumnIndex(LATITUDE.name())));
			timeLog.setLongitude(cursor.getString(cursor.getColumnIndex(LONGITUDE.name())));
			timeLog.setLogType(cursor.getInt(cursor.getColumnIndex(LOG_TYPE.name())));
			timeLog.setRemarks(cursor.getString(cursor.getColumnIndex(REMARKS.name())));
			timeLog.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS_ID_FK.name())));
			timeLog.setBatchHeader(cursor.getString(cursor.getColumnIndex(BATCH_HEADER.name())));
			timeLog.setInstitutionName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.name())));
		}
		cursor.close();

		return timeLog;
	}

	/**
	 * Object overload required by the superclass; it writes nothing and always reports -1.
	 */
	@Override
	public long add(Object object) {
		return -1;
	}

	/**
	 * Creates a partial log and returns its ID, or -1 if the insert or the lookup throws or the
	 * table is empty. TIME, LATITUDE and LONGITUDE are not set here; updateTimeLogRecord is
	 * expected to fill them in using the returned ID.
	 */
	public int add(TimeLog timeLog) {
		int id = -1;
		
		try {
			ContentValues values = new ContentValues();
			values.put(USER.name(), timeLog.getUser());
			values.put(INSTITUTION_ID.name(), timeLog.getInstitutionId());
			values.put(LOG_TYPE.name(), timeLog.getLogType());
			values.put(BATCH_HEADER.name(), timeLog.getBatchHeader());
			
			open();
			database.insert(table, null, values);
			values.clear();
			
			// The new ID is taken as the highest ID in the table rather than from insert's return
			// value. If another row with a higher ID is written between the two statements, that
			// row's ID is returned instead.
			String query = "SELECT "+ ID.name() +" FROM "+table+" ORDER BY " +ID.name() + " DESC LIMIT 1";
			
			Cursor cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()){		
				id = cursor.getInt(cursor.getColumnIndex(ID.name()));
			}
			cursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return id;
	}
	
	/**
	 * Overwrites time, coordinates and batch header on the row whose ID matches timeLog.getId();
	 * user, institution, log type and remarks are left unchanged. Exceptions are only printed, so
	 * a failed update is not reported to the caller.
	 */
	public void updateTimeLogRecord(TimeLog timeLog){
		try {
			ContentValues values = new ContentValues();
			values.put(TIME.name(), timeLog.getTime());
			values.put(LATITUDE.name(), timeLog.getLatitude());
			values.put(LONGITUDE.name(), timeLog.getLongitude());
			values.put(BATCH_HEADER.name(), timeLog.getBatchHeader());
			
			open();
			database.update(table, values, ID.name() + " = ?", new String[]{String.valueOf(timeLog.getId())});
			values.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when at least one TimeLogSignatures row points at this log ID; false when none does or
	 * when the query throws.
	 */
	public boolean hasSignature(int id){
		boolean hasSignature = false;
		
		try {
			String query = "SELECT A."+ ID.name() + " FROM " + table + " A JOIN " + TimeLogSignatures.class.getSimpleName() + " B ON A."+ID.name()+" = B."+TimeLogSignatures.TIME_LOG_ID_FK.name()+" WHERE A." + ID.name() +" = ?";
			open();
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
			hasSignature = cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hasSignature;
	}
	
	/**
	 * Unlike hasSignature, a photo row counts only when its LOCAL_PATH is neither null nor an
	 * empty string, so a row that exists but has no local file gives false.
	 */
	public boolean hasImage(int id){
		boolean hasImage = false;
		
		try {
			String query = "SELECT A."+ ID.name() + " FROM " + table + " A JOIN " +TimeLogPhotos.class.getSimpleName() + " B ON A."+ID.name()+" = B."+TimeLogPhotos.TIME_LOG_ID_FK.name()+" WHERE A."+ID.name()+" = ? AND B."+TimeLogPhotos.LOCAL_PATH.name()+" IS NOT NULL AND B."+TimeLogPhotos.LOCAL_PATH.name()+" <> ''";
			open();
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
			hasImage = cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hasImage;
	}
	
	/**
	 * No date condition is applied. It returns the highest-ID row for this user, institution and
	 * log type, whatever its TIME. instId and logType are written into the SQL as numbers, and
	 * only user is bound as a parameter.
	 */
	public TimeLog getTimeLogByCurrentDate(String user, long instId, int logType){
		TimeLog timeLog = null;
		
		try {
			String query = "SELECT A.*, B." + Institutions.INST_NAME.name() + " FROM " + table + " A LEFT JOIN " + Institutions.class.getSimpleName() + " B ON A." + TimeLogs.INSTITUTION_ID.name() + " = B." + Institutions.INST_ID.name() + " WHERE A." + USER.name() + " = ? AND A." + INSTITUTION_ID.name() +" = " + instId + " AND A." + LOG_TYPE.name() + " = " + logType + " ORDER BY A."+ID.name() + " DESC LIMIT 1";
			
			open();
			Cursor cursor = database.rawQuery(query, new String[]{user});
			
			timeLog = cursorToObject(cursor);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeLog;
	}
	
	/**
	 * Finds the log of type 2 (the type that getCurrentUserLastLogout looks up) with the given
	 * batch header. If several rows match, cursorToObject keeps whichever row the query returns
	 * first.
	 */
	public TimeLog getTimeLogOutByBatchHeader(String batchHeader){
		TimeLog timeLog = null;
		
		try {
			String query = "SELECT A.*, B." + Institutions.INST_NAME.name() + " FROM " + table + " A LEFT JOIN " + Institutions.class.getSimpleName() + " B ON A." + TimeLogs.INSTITUTION_ID.name() + " = B." + Institutions.INST_ID.name() + " WHERE A." + LOG_TYPE.name() + " = ? AND A." +BATCH_HEADER.name()+ " = ?";
			
			open();
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(2), batchHeader});
			
			timeLog = cursorToObject(cursor);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeLog;
	}

	/**
	 * Moves one log to another institution by ID. Giving 0 reclassifies it as per-user attendance
	 * in the checks below.
	 */
	public void updateInstitutionId(int timeLogId, long newInstId){
		try {
			ContentValues values = new ContentValues();
			values.put(INSTITUTION_ID.name(), newInstId);
			
			open();
			database.update(table, values, ID.name() + " = ?", new String[]{String.valueOf(timeLogId)});
			values.clear();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the ID is not found or the query throws.
	 */
	public TimeLog getTimeLogById(int id){
		TimeLog timeLog = null;
		
		try {
			String query = "SELECT A.*, B." + Institutions.INST_NAME.name() + " FROM " + table + " A LEFT JOIN " + Institutions.class.getSimpleName() + " B ON A." + TimeLogs.INSTITUTION_ID.name() + " = B." + Institutions.INST_ID.name() + " WHERE A." + ID.name() + " = ?";
			
			open();
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
			
			timeLog = cursorToObject(cursor);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeLog;
	}

    /**
     * A null remarks value stores SQL NULL; getAllUnsentAttendanceLogs later reads that back as an
     * empty string through IFNULL.
     */
    public void updateRemarks(int timeLogId, String remarks){
        try {
            ContentValues values = new ContentValues();
            values.put(REMARKS.name(), remarks);

            open();
            database.update(table, values, ID.name() + " = ?", new String[]{String.valueOf(timeLogId)});
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Returns true when the user has no rows of the kind chosen by mode: per-user rows
	 * (institution 0) for USER, per-institution rows (institution above 0) for INSTITUTION. Any
	 * other mode checks the whole table with no filter. It also returns true if the query throws.
	 */
	public boolean checkIfEntryIsEmpty(AttendanceMode mode, String username){
		boolean isEmpty = true;
		
		try {
			String query = "SELECT * FROM " + table;
			String[] args = null;
			
			// For modes other than USER and INSTITUTION, args stays null, which matches the query
			// because it then has no placeholders.
			switch (mode) {
			case USER:
				query += " WHERE " + USER.name() + " = ? AND " + INSTITUTION_ID.name() + " = 0";
				args = new String[]{username};
				break;
			case INSTITUTION:
				query += " WHERE " + USER.name() + " = ? AND " + INSTITUTION_ID.name() + " > 0";
				args = new String[]{username};
				break;
			default:
				break;
			}
			
			open();
			Cursor cursor = database.rawQuery(query, args);
			isEmpty = !cursor.moveToFirst();
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isEmpty;
	}
	
	/**
	 * Returns true when no log of type 1 exists for today. TIME is compared on its first ten
	 * characters, the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss value, against today's date from
	 * TimerUtil.
	 */
	public boolean checkCurrentDayLogin(int mode, long instId){
		boolean isEmpty = true;
		
		try {
			String query = "SELECT * FROM " +table+" WHERE " + INSTITUTION_ID.name() + " = ? AND "+LOG_TYPE + " = 1" +
						   " AND SUBSTR("+TIME.name()+",1,10) = '"+TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")+"'";
			String[] args = new String[]{String.valueOf(instId)};
			
			// Mode 1 is the per-user check. The institution argument is replaced with 0 and the
			// search is narrowed to the PMRNAME user, so the two bound arguments line up with the
			// two placeholders.
			if(mode == 1){
				query += " AND " + USER.name() + " = ?";
				instId = 0;
				args = new String[]{String.valueOf(instId), prefs.getString("PMRNAME")};
			}

			open();
			Cursor cursor = database.rawQuery(query, args);
			isEmpty = !cursor.moveToFirst();
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isEmpty;
	}
	
	/**
	 * Returns true when there is no type 2 log dated today or earlier for the institution, or, in
	 * mode 1, for the PMRNAME user with institution 0. The ORDER BY and LIMIT do not change
	 * whether a row is found.
	 */
	public boolean isTimeOutEmpty(int mode, long instId){
		boolean isEmpty = true;
		
		try {
			String query = "SELECT * FROM " +table+ " WHERE " + INSTITUTION_ID.name() + " = ? AND "+LOG_TYPE + " = 2" +
						   " AND SUBSTR("+TIME.name()+",1,10) <= '"+TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")+"'";
			
			if(mode == 1){
				query += " AND " + USER.name() + " = '" + prefs.getString("PMRNAME") + "'";
				instId = 0;
			}
			
			query += " ORDER BY "+ID.name()+" DESC LIMIT 1";
			
			open();
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(instId)});
			isEmpty = !cursor.moveToFirst();

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isEmpty;
	}
	
	/**
	 * Builds the list of logs with status 0 that have a signature row, since signatures are an
	 * inner JOIN. A photo and an institution are optional through LEFT JOIN, and IFNULL turns a
	 * missing one into an empty string. Filenames get ".jpg" appended. A log with several photo
	 * rows appears once per photo. Returns null, not an empty list, when nothing matches or the
	 * query throws.
	 */
	public ArrayList<TimeLog> getAllUnsentAttendanceLogs(){
		ArrayList<TimeLog> timeLogs = null;
		
		try {
			String query = "SELECT A."+ID.name()+", A."+USER.name()+", A."+INSTITUTION_ID.name()+", A."+TIME.name()+", A."+LATITUDE.name()+", A."+LONGITUDE.name()+", A."+LOG_TYPE.name()+", A."+BATCH_HEADER.name()+", IFNULL(A."+REMARKS.name()+",'') AS "+REMARKS.name()+", A." + STATUS_ID_FK.name() + ", IFNULL(D."+Institutions.INST_NAME.name()+",'') AS "+Institutions.INST_NAME.name()+", IFNULL(B."+ TimeLogSignatures.FILENAME.name() +" || '.jpg','') AS SIGNATURE_FILENAME, IFNULL(B."+TimeLogSignatures.LOCAL_PATH.name()+",'') AS SIGNATURE_LOCAL_PATH, IFNULL(C."+TimeLogPhotos.FILENAME.name()+" || '.jpg','') AS IMAGE_FILENAME, IFNULL(C." + TimeLogPhotos.LOCAL_PATH.name() +",'') AS IMAGE_LOCAL_PATH FROM "+table+" A "
					   +"JOIN " + TimeLogSignatures.class.getSimpleName() + " B ON A."+ID.name()+" = B."+TimeLogSignatures.TIME_LOG_ID_FK.name()+" "
					   +"LEFT JOIN " + TimeLogPhotos.class.getSimpleName() + " C ON A."+ID.name()+" = C."+TimeLogPhotos.TIME_LOG_ID_FK.name() + " "
					   +"LEFT JOIN " + Institutions.class.getSimpleName() + " D ON A."+INSTITUTION_ID.name()+" = D." +Institutions.INST_ID.name() + " "
					   +"WHERE (A."+TIME.name() + " <> NULL OR A."+TIME.name() + " <> '') AND A."+ STATUS_ID_FK.name() +" = 0 "
					   +"ORDER BY A."+ID.name();
			
			// Writes the full SQL to the debug log, tagged with the table name.
			Log.d(table, query);
			open();
			Cursor cursor = database.rawQuery(query, null);
			if(cursor.moveToFirst()){
				timeLogs = new ArrayList<TimeLog>();
				do {
					TimeLog timeLog = new TimeLog();
					timeLog.setId(cursor.getInt(cursor.getColumnIndex(ID.name())));
					timeLog.setUser(cursor.getString(cursor.getColumnIndex(USER.name())));
					timeLog.setInstitutionId(cursor.getLong(cursor.getColumnIndex(INSTITUTION_ID.name())));
					timeLog.setTime(cursor.getString(cursor.getColumnIndex(TIME.name())));
					timeLog.setLatitude(cursor.getString(cursor.getColumnIndex(LATITUDE.name())));
					timeLog.setLongitude(cursor.getString(cursor.getColumnIndex(LONGITUDE.name())));
					timeLog.setLogType(cursor.getInt(cursor.getColumnIndex(LOG_TYPE.name())));
					timeLog.setRemarks(cursor.getString(cursor.getColumnIndex(REMARKS.name())));
					timeLog.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS_ID_FK.name())));
					timeLog.setBatchHeader(cursor.getString(cursor.getColumnIndex(BATCH_HEADER.name())));
					timeLog.setInstitutionName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.name())));
					timeLog.setSignatureFilename(cursor.getString(cursor.getColumnIndex("SIGNATURE_FILENAME")));
					timeLog.setSignaturePath(cursor.getString(cursor.getColumnIndex("SIGNATURE_LOCAL_PATH")));
					timeLog.setImageFilename(cursor.getString(cursor.getColumnIndex("IMAGE_FILENAME")));
					timeLog.setImagePath(cursor.getString(cursor.getColumnIndex("IMAGE_LOCAL_PATH")));
					
					timeLogs.add(timeLog);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeLogs;
	}
	
	public void updateStatus(String batchHeader){
		try {
			ContentValues values = new ContentValues();
			values.put(STATUS_ID_FK.name(), 1);
			
			open();
			database.update(table, values, TimeLogs.ID.name()+" = ?", new String[]{batchHeader});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same signature inner JOIN and status 0 filter as getAllUnsentAttendanceLogs, so a
	 * true here means that list would normally have rows.
	 */
	public boolean hasUnsentAttendanceRecords(){
		boolean hasUnsentRecords = false;
		
		try {
			String query = "SELECT * FROM "+table+" A JOIN "+TimeLogSignatures.class.getSimpleName()+" B ON A."+ID.name()+" = B."+TimeLogSignatures.TIME_LOG_ID_FK.name()+" WHERE A."+STATUS_ID_FK.name()+" = 0";
			
			open();
			Cursor cursor = database.rawQuery(query, null);
			hasUnsentRecords = cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hasUnsentRecords;
	}
	
	/**
	 * The subquery takes the single row with the latest TIME among institution-0 or
	 * null-institution rows, for all users. SQLite gives the bare ID column from that MAX row. The
	 * outer join then keeps that row only if its USER is PMRNAME, and the method is true only if
	 * that row has log type 1.
	 */
	public boolean currentUserHasActiveLogin(){
		boolean hasActiveLogin = false;
		
		try {
			String query = " SELECT A.* FROM " +table+ " A INNER JOIN (SELECT " +ID+ " , " +INSTITUTION_ID+ " , MAX("+ TIME +") AS LatestDate FROM " +table+ " WHERE ("+INSTITUTION_ID+" = 0 OR "+INSTITUTION_ID+" IS NULL)) B ON A."+ID+" = B."+ID+
						   " AND A."+TIME+" = B.LatestDate AND A."+USER+" = ?";
			
			open();
			Cursor cursor = database.rawQuery(query, new String[]{prefs.getString("PMRNAME")});
			
			if (cursor.moveToFirst()) {
				int logType = cursor.getInt(cursor.getColumnIndex(LOG_TYPE.name()));
				
				if (logType == 1) {
					hasActiveLogin = true;
				}
			}
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hasActiveLogin;
	}
	
	/**
	 * Same as currentUserHasActiveLogin, but the latest row is picked from rows whose institution
	 * is above 0.
	 */
	public boolean currentUserHasActiveInstitutionLogin(){
		boolean hasActiveLogin = false;
		
		try {
			String query = " SELECT A.* FROM " +table+ " A INNER JOIN (SELECT " +ID+ " , " +INSTITUTION_ID+ " , MAX("+ TIME +") AS LatestDate FROM " +table+ " WHERE ("+INSTITUTION_ID+" > 0 AND "+INSTITUTION_ID+" IS NOT NULL)) B ON A."+ID+" = B."+ID+
						   " AND A."+TIME+" = B.LatestDate AND A."+USER+" = ?";
			
			open();
			Cursor cursor = database.rawQuery(query, new String[]{prefs.getString("PMRNAME")});
			
			if (cursor.moveToFirst()) {
				int logType = cursor.getInt(cursor.getColumnIndex(LOG_TYPE.name()));
				
				if (logType == 1) {
					hasActiveLogin = true;
				}
			}
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hasActiveLogin;
	}
	
	/**
	 * True when the current user has no per-user login of type 1, or when that login's TIME is not
	 * today.
	 */
	public boolean previousTimeOutLogExpired(){
		TimeLog lastLogin = getCurrentUserLastLogin();
		return lastLogin == null || !checkIfWithinCurrentDay(lastLogin.getTime());
	}
	
	/**
	 * getCurrentUserLastInstitutionLogin never returns null; when nothing matches it returns a
	 * blank TimeLog, whose time is then what gets checked.
	 */
	public boolean previousInstitutionTimeOutLogExpired(){
		return !checkIfWithinCurrentDay(getCurrentUserLastInstitutionLogin().getTime());
	}
	
	/**
	 * Returns true when the given yyyy-MM-dd HH:mm:ss value falls on today's date from TimerUtil,
	 * despite the local variable's name. The callers negate it.
	 */
	private boolean checkIfWithinCurrentDay(String date){
		boolean isExpired = false;

		String todayDate;

		// Reformats the stored timestamp to its date part so it can be compared with today's date
		// string.
		todayDate = DateUtils.convertToString(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");

		if (todayDate.equalsIgnoreCase(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd"))) {
			isExpired = true;
		}

		return isExpired;
	}
	
	/**
	 * Latest type 2 per-user row (institution 0 or null), chosen across all users and then kept
	 * only if it belongs to PMRNAME. Returns null when that is not the case. INSTITUTION_ID and
	 * the institution name are not copied into the result.
	 */
	public TimeLog getCurrentUserLastLogout(){
		TimeLog timeLog = null;
		
		try {
			String query = " SELECT A.* FROM " +table+ " A INNER JOIN (SELECT " +ID+ " , " +INSTITUTION_ID+ " , MAX("+ TIME +") AS LatestDate FROM " +table+ " WHERE "+LOG_TYPE+" = ? AND ("+INSTITUTION_ID+" = 0 OR "+INSTITUTION_ID+" IS NULL)) B ON A."+ID+" = B."+ID+
					       " AND A."+TIME+" = B.LatestDate AND A."+USER+" = ?";
			
			open();
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(2), prefs.getString("PMRNAME")});
			
			if (cursor.moveToFirst()) {
				timeLog = new TimeLog();
				timeLog.setId(cursor.getInt(cursor.getColumnIndex(ID.name())));
				timeLog.setUser(cursor.getString(cursor.getColumnIndex(USER.name())));
				timeLog.setTime(cursor.getString(cursor.getColumnIndex(TIME.name())));
				timeLog.setLatitude(cursor.getString(cursor.getColumnIndex(LATITUDE.name())));
				timeLog.setLongitude(cursor.getString(cursor.getColumnIndex(LONGITUDE.name())));
				timeLog.setLogType(cursor.getInt(cursor.getColumnIndex(LOG_TYPE.name())));
				timeLog.setRemarks(cursor.getString(cursor.getColumnIndex(REMARKS.name())));
				timeLog.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS_ID_FK.name())));
				timeLog.setBatchHeader(cursor.getString(cursor.getColumnIndex(BATCH_HEADER.name())));
			}
			
			cursor.close();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeLog;
	}

	/**
	 * Same lookup as getCurrentUserLastLogout, but for log type 1. Returns null when the newest
	 * such row is not the current user's.
	 */
	public TimeLog getCurrentUserLastLogin() {
		TimeLog timeLog = null;

		try {
			String query = " SELECT A.* FROM " + table + " A INNER JOIN (SELECT " + ID + " , " + INSTITUTION_ID + " , MAX(" + TIME + ") AS LatestDate FROM " + table + " WHERE " + LOG_TYPE + " = ? AND (" + INSTITUTION_ID + " = 0 OR " + INSTITUTION_ID + " IS NULL)) B ON A." + ID + " = B." + ID +
						   " AND A." + TIME + " = B.LatestDate AND A." + USER + " = ?";

			open();
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(1), prefs.getString("PMRNAME")});

			if (cursor.moveToFirst()) {
				timeLog = new TimeLog();
				timeLog.setId(cursor.getInt(cursor.getColumnIndex(ID.name())));
				timeLog.setUser(cursor.getString(cursor.getColumnIndex(USER.name())));
				timeLog.setTime(cursor.getString(cursor.getColumnIndex(TIME.name())));
				timeLog.setLatitude(cursor.getString(cursor.getColumnIndex(LATITUDE.name())));
				timeLog.setLongitude(cursor.getString(cursor.getColumnIndex(LONGITUDE.name())));
				timeLog.setLogType(cursor.getInt(cursor.getColumnIndex(LOG_TYPE.name())));
				timeLog.setRemarks(cursor.getString(cursor.getColumnIndex(REMARKS.name())));
				timeLog.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS_ID_FK.name())));
				timeLog.setBatchHeader(cursor.getString(cursor.getColumnIndex(BATCH_HEADER.name())));
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeLog;
	}
	
	/**
	 * Starts from a blank TimeLog, so the caller gets an empty object rather than null when
	 * nothing matches or the query throws.
	 */
	public TimeLog getCurrentUserLastInstitutionLogout(){
		TimeLog timeLog = new TimeLog();
		try {
			String query = " SELECT A.* FROM " +table+ " A INNER JOIN (SELECT " +ID+ " , " +INSTITUTION_ID+ " , MAX("+ TIME +") AS LatestDate FROM " +table+ " WHERE "+LOG_TYPE+" = ? AND ("+INSTITUTION_ID+" > 0 AND "+INSTITUTION_ID+" IS NOT NULL)) B ON A."+ID+" = B."+ID+
						   " AND A."+TIME+" = B.LatestDate AND A."+USER+" = ?";
			
			open();
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(2), prefs.getString("PMRNAME")});

			if (cursor.moveToFirst()) {
				timeLog = new TimeLog();
				timeLog.setId(cursor.getInt(cursor.getColumnIndex(ID.name())));
				timeLog.setUser(cursor.getString(cursor.getColumnIndex(USER.name())));
				timeLog.setTime(cursor.getString(cursor.getColumnIndex(TIME.name())));
				timeLog.setLatitude(cursor.getString(cursor.getColumnIndex(LATITUDE.name())));
				timeLog.setLongitude(cursor.getString(cursor.getColumnIndex(LONGITUDE.name())));
				timeLog.setLogType(cursor.getInt(cursor.getColumnIndex(LOG_TYPE.name())));
				timeLog.setRemarks(cursor.getString(cursor.getColumnIndex(REMARKS.name())));
				timeLog.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS_ID_FK.name())));
				timeLog.setBatchHeader(cursor.getString(cursor.getColumnIndex(BATCH_HEADER.name())));
			}
			
			cursor.close();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeLog;
	}
	
	/**
	 * Type 1 version of getCurrentUserLastInstitutionLogout, with the same blank-object result
	 * when there is no match.
	 */
	public TimeLog getCurrentUserLastInstitutionLogin(){
		TimeLog timeLog = new TimeLog();
		try {
			String query = " SELECT A.* FROM " +table+ " A INNER JOIN (SELECT " +ID+ " , " +INSTITUTION_ID+ " , MAX("+ TIME +") AS LatestDate FROM " +table+ " WHERE "+LOG_TYPE+" = ? AND ("+INSTITUTION_ID+" > 0 AND "+INSTITUTION_ID+" IS NOT NULL)) B ON A."+ID+" = B."+ID+
						   " AND A."+TIME+" = B.LatestDate AND A."+USER+" = ?";
			
			open();
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(1), prefs.getString("PMRNAME")});
			
			if (cursor.moveToFirst()) {
				timeLog = new TimeLog();
				timeLog.setId(cursor.getInt(cursor.getColumnIndex(ID.name())));
				timeLog.setUser(cursor.getString(cursor.getColumnIndex(USER.name())));
				timeLog.setTime(cursor.getString(cursor.getColumnIndex(TIME.name())));
				timeLog.setLatitude(cursor.getString(cursor.getColumnIndex(LATITUDE.name())));
				timeLog.setLongitude(cursor.getString(cursor.getColumnIndex(LONGITUDE.name())));
				timeLog.setLogType(cursor.getInt(cursor.getColumnIndex(LOG_TYPE.name())));
				timeLog.setRemarks(cursor.getString(cursor.getColumnIndex(REMARKS.name())));
				timeLog.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS_ID_FK.name())));
				timeLog.setBatchHeader(cursor.getString(cursor.getColumnIndex(BATCH_HEADER.name())));
			}
			
			cursor.close();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeLog;
	}
	
	/**
	 * Returns the highest-ID login for this institution and PMRNAME whose TIME falls on today.
	 * Here "today" comes from TimerUtil, as in the other "today" lookups. When nothing
	 * matches, a blank TimeLog is returned rather than null.
	 */
	public TimeLog getCurrentUserLastInstitutionLogin(long instId){
		TimeLog timeLog = new TimeLog();
		try {
			// DATE(TIME) requires TIME to be stored in a format SQLite's date functions
			// understand, such as yyyy-MM-dd HH:mm:ss. The subquery's MAX(ID) picks the newest
			// login, so the outer query returns at most one row.
			String query = "SELECT * FROM " +table+ " WHERE "+ID+" =  (SELECT MAX(" +ID+ ") FROM "+table+" WHERE "+LOG_TYPE+" = ?  AND "+INSTITUTION_ID+" = ?  AND "+USER+" = ?  AND DATE("+TIME+") = ?)";
			
			open();
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(1), String.valueOf(instId), prefs.getString("PMRNAME"), TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")});
			if (cursor.moveToFirst()) {
				timeLog = new TimeLog();
				timeLog.setId(cursor.getInt(cursor.getColumnIndex(ID.name())));
				timeLog.setUser(cursor.getString(cursor.getColumnIndex(USER.name())));
				timeLog.setTime(cursor.getString(cursor.getColumnIndex(TIME.name())));
				timeLog.setLatitude(cursor.getString(cursor.getColumnIndex(LATITUDE.name())));
				timeLog.setLongitude(cursor.getString(cursor.getColumnIndex(LONGITUDE.name())));
				timeLog.setLogType(cursor.getInt(cursor.getColumnIndex(LOG_TYPE.name())));
				timeLog.setRemarks(cursor.getString(cursor.getColumnIndex(REMARKS.name())));
				timeLog.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS_ID_FK.name())));
				timeLog.setBatchHeader(cursor.getString(cursor.getColumnIndex(BATCH_HEADER.name())));
			}
			
			cursor.close();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeLog;
	}

    /**
     * Deletes every time log whose TIME sorts before the start of the given cycle's date range,
     * for all users and institutions. The comparison is on strings, so TIME and the range start
     * must share a sortable format. When cycleDay finds no range, nothing is deleted.
     */
    public void deletePreviousCycles(long setId, int cycleNumber){
        Cycle cycle = new Cycle();
        cycle.setSetId(setId);
        cycle.setNumber(cycleNumber);

        DateRange dateRange = DataLayer.cycleDay.getDateRange(cycle);

        if(dateRange != null){

            String query = "DELETE FROM "+table+" WHERE "+TIME+" < ?";

            // open() sits outside the try block, so a failure to open is thrown to the caller
            // rather than printed.
            open();

            try {
                database.execSQL(query, new Object[]{dateRange.getStart()});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Tries a full insert first. If insert returns -1, it updates the existing row that has the
	 * same log type and batch header. The return value is then the number of rows updated, not an
	 * ID: for example, a failed insert followed by one matched row returns 1, and no match returns
	 * 0.
	 */
	public long insertUpdate(Object object) {
        TimeLog timeLog = (TimeLog) object;
		
		long id = -1;
		
		try {
			open();
			ContentValues values = new ContentValues();
			
			// Insert value for Time Log
			values.put(TimeLogs.USER.name(), timeLog.getUser());
			// ContentValues holds one value per key, so the second puts of LOG_TYPE and
			// INSTITUTION_ID below just overwrite these with the same values.
			values.put(TimeLogs.INSTITUTION_ID.name(), timeLog.getInstitutionId());
			values.put(TimeLogs.LOG_TYPE.name(), timeLog.getLogType());
			values.put(TimeLogs.TIME.name(), timeLog.getTime());
			values.put(TimeLogs.LATITUDE.name(), timeLog.getLatitude());
			values.put(TimeLogs.LONGITUDE.name(), timeLog.getLongitude());
			values.put(TimeLogs.LOG_TYPE.name(), timeLog.getLogType());
			values.put(TimeLogs.REMARKS.name(), timeLog.getRemarks());
			values.put(TimeLogs.INSTITUTION_ID.name(), timeLog.getInstitutionId());
			values.put(TimeLogs.STATUS_ID_FK.name(), timeLog.getStatus());
			values.put(TimeLogs.BATCH_HEADER.name(), timeLog.getBatchHeader());
			
			// Insert the object to the database
			id = database.insert(table, null, values);
			
			if (id == -1) {
				// The two match keys are removed so the update changes only the other columns and
				// keeps the matched row's identity.
				values.remove(LOG_TYPE.name());
				values.remove(BATCH_HEADER.name());
				
				id = database.update(table, values, String.valueOf(LOG_TYPE) + " = ? AND " + BATCH_HEADER + " = ? ", new String[]{String.valueOf(timeLog.getLogType()), timeLog.getBatchHeader()});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return id;
	}

	/**
	 * Required by the superclass; the real updates go through updateTimeLogRecord,
	 * updateInstitutionId and updateRemarks.
	 */
	@Override
	public void edit(Object object) {
	}

	@Override
	public void delete(Object object) {
	}

    /**
     * Reads column 0 of the highest-ID row, which assumes ID is the first column of the table.
     * Returns 0 when the table is empty or the query throws. It does not call open(), so the
     * database must already be open.
     */
    public long getLastInsertId() {
        String query = "SELECT * FROM "+table+" ORDER BY " +ID+ " DESC LIMIT 1";

        try {
            Cursor cursor = database.rawQuery(query, null);

            if(cursor.moveToFirst()){
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The superclass stubs below always return null; callers use getTimeLogById and the list
     * queries instead.
     */
    @Override
	public Object get(Object object) {
		return null;
	}

	@Override
	public ArrayList<?> getAll() {
		return null;
	}

	@Override
	public ArrayList<?> cursorToList(Cursor cursor) {
		return null;
	}
}
