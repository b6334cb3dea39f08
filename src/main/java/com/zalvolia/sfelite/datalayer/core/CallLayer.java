package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.zalvolia.sfelite.constants.CallConfirmationMode;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.RescheduledCall;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Data layer for call records: adds, edits, deletes and queries calls.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {

	public CallLayer(Context context){
		this.context = context;
		// The table name is the simple class name of Calls.
		this.table = Calls.class.getSimpleName();
		// The database name comes from the DATABASE_STORAGE_OPTION preference.
		this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
	}

	@Override
	public long add(Object object) {

		String records = String.valueOf(object);

		String delims = "\\|";

		// Records are separated by "|" and fields within a record by "^". Both are escaped because
		// split takes a regular expression.
		String[] callIds = records.split(delims);

		// Ids continue from the last inserted id, one per record. With a last id of 10 and three
		// records, the calls get 11, 12 and 13. The rescheduled row below uses the id returned by
		// the insert instead.
		long callID = getLastInsertedId();

		for (String callId: callIds) {

			delims = "\\^";

			// The -1 limit keeps trailing empty fields, so "a^b^" splits into three elements, not
			// two. Without it a record ending in empty optional fields would come out shorter, and
			// the length checks below would skip them.
			String[] fields = callId.split(delims,-1);

			Call call = new Call();

			call.setId(++callID);
			// Fields 0 to 13 are required and parsed outside the try below. A missing or
			// non-numeric value throws out of this method. Records before it are already inserted;
			// the rest are not processed.
			call.setInstitutionDoctorId(Long.valueOf(fields[0]));
			call.setCycleDayId(Long.valueOf(fields[1]));
			call.setStatus(Integer.valueOf(fields[2]));
			call.setPlanned(FlagHelper.parseBoolean(Integer.valueOf(fields[3])));
			call.setMakeUp(FlagHelper.parseBoolean(Integer.valueOf(fields[4])));
			call.setStartDateTime(fields[5]);
			call.setEndDateTime(fields[6]);
			call.setLatitude(Double.valueOf(fields[7]));
			call.setLongitude(Double.valueOf(fields[8]));
			call.setRescheduleDate(Long.valueOf(fields[9]));
			call.setSignedDayId(Long.valueOf(fields[10]));
			call.setRetryCount(Long.valueOf(fields[11]));
			call.setJointCall(FlagHelper.parseBoolean(Integer.valueOf(fields[12])));
			call.setQuickSignMatched(FlagHelper.parseBoolean(Integer.valueOf(fields[13])));
			if(call.getInstitutionDoctorId() == 70006) {
				call.getLastPostedDate();
			}
			// Fields 14 onward are optional. A parse failure here is only logged, and the call is
			// still inserted with the fields set up to that point.
			try {
				if(fields.length > 14){
					call.setProvider(fields[14]);
				}
				if(fields.length > 15 && !TextUtils.isEmpty(fields[15])){
					call.setCallInstructionId(Long.valueOf(fields[15]));
				}
				if(fields.length > 16){
					call.setLocationTimestamp(fields[16]);
				}

				if(fields.length > 17){
					call.setDoctorProxy(fields[17]);
				}

				if(fields.length > 18 && !fields[18].isEmpty()){
					call.setCallConfirmationMode(CallConfirmationMode.get(Long.parseLong(fields[18])));
				}

				// Field 20 is read before field 19 because the posted flag in field 19 only
				// applies once a last-posted date is present.
				if(fields.length > 20){
					call.setLastPostedDate(fields[20]);
				}

				if(fields.length > 19 && call.getLastPostedDate() != null && !call.getLastPostedDate().isEmpty()){
					boolean isPosted = false;
					try{
						isPosted = FlagHelper.parseBoolean(Integer.parseInt(fields[19]));
					}catch (NumberFormatException nfe){
						isPosted = false;
					}
					// When a last-posted date exists, the status from field 2 is replaced: 1 if
					// the flag parses as true, otherwise 505. A non-numeric flag counts as not
					// posted.
					call.setStatus(isPosted ? 1 : 505);
				}

			} catch (IndexOutOfBoundsException | NumberFormatException e) {
				e.printStackTrace();
			}

			call.getStatus();

			// This is -1 when the insert fails.
			long carryForwardCallId = add(call);

			// The reschedule date holds a cycle day id; it becomes the rescheduled row's cycle
			// day. Any non-zero value creates a RescheduledCall with reason 0 and empty remarks.
			if (call.getRescheduleDate() != 0) {
				RescheduledCall rescheduledCall = new RescheduledCall();
				rescheduledCall.setCallId(carryForwardCallId);
				rescheduledCall.setReasonId(0);
				rescheduledCall.setRemarks("");
				rescheduledCall.setCycleDayId(call.getRescheduleDate());
				rescheduledCall.setRescheduledCallStatus(1);
				DataLayer.rescheduledCall.add(rescheduledCall);
			}
		}

		return 0;
	}


	/**
	 * Inserts one row and returns the id assigned by the database, or -1 on failure. The call's
	 * own id is not written to any column.
	 */
	public long add(Call call) {

		open();

		long insertId = -1;

		try {
			ContentValues values = new ContentValues();
			values.put(Calls.INST_DOC_ID_FK.toString(), (call.getInstitutionDoctorId()));
			values.put(Calls.CYCLE_DAY_ID_FK.toString(), call.getCycleDayId());
			values.put(Calls.STATUS_ID_FK.toString(), call.getStatus());
			values.put(Calls.PLANNED.toString(), FlagHelper.toInt(call.isPlanned()));
			values.put(Calls.MAKEUP.toString(), FlagHelper.toInt(call.isMakeUp()));
			values.put(Calls.LATITUDE.toString(), call.getLatitude());
			values.put(Calls.LONGITUDE.toString(), call.getLongitude());
			// Null start and end times leave those columns out of the insert.
			if(call.getStartDateTime() != null) {
				values.put(Calls.START_DATETIME.toString(), call.getStartDateTime());
			}
			if(call.getEndDateTime() != null) {
				values.put(Calls.END_DATETIME.toString(), call.getEndDateTime());
			}
			values.put(Calls.RESCHEDULE_DATE.toString(), call.getRescheduleDate());
			values.put(Calls.SIGNED_DAY_ID.toString(), call.getSignedDayId());
			values.put(Calls.RETRY_COUNT.toString(), call.getRetryCount());
			values.put(Calls.JOINT_CALL.toString(), FlagHelper.toInt(call.isJointCall()));
			values.put(Calls.QUICK_SIGN.toString(), FlagHelper.toInt(call.isQuickSignMatched()));
			values.put(Calls.PROVIDER.name(), call.getProvider());
			values.put(Calls.CALL_INSTRUCT_ID_FK.toString(), call.getCallInstructionId());
			values.put(Calls.DOCTOR_PROXY.toString(), call.getDoctorProxy());
			values.put(Calls.CALL_STARTED.toString(), FlagHelper.toInt(call.isCallStarted()));
			// Converts a timestamp in "MMM dd, yyyy HH:mm:ss.SSS" form to "yyyy-MM-dd
			// HH:mm:ss.SSS". If conversion yields an empty string, the raw value is stored
			// unchanged. A blank timestamp leaves the column unset.
			if(call.getLocationTimestamp() != null && call.getLocationTimestamp().trim().length() > 0) {
				String formattedTs = DateUtils.convertToString(call.getLocationTimestamp(), "MMM dd, yyyy HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS");
				if(!TextUtils.isEmpty(formattedTs)){
					values.put(Calls.LOCATION_TIMESTAMP.name(), formattedTs);
				}else if(!TextUtils.isEmpty(call.getLocationTimestamp())){
					values.put(Calls.LOCATION_TIMESTAMP.name(), call.getLocationTimestamp());
				}
			}
			if(call.getLastPostedDate() != null && !call.getLastPostedDate().isEmpty()){
				values.put(Calls.LAST_POSTED_DATE.toString(), call.getLastPostedDate());
			}

			if(call.getCallConfirmationMode() != null) {
				values.put(Calls.CONTACTLESS_MODE.toString(), call.getCallConfirmationMode().getId());
			}

			insertId = database.insert(table, null, values);

			values.clear();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return insertId;
	}


	/**
	 * Provider, call instruction, quick sign, location timestamp, last posted date and
	 * confirmation mode are not updated here, so they keep their stored values.
	 */
	@Override
	@Deprecated
	public void edit(Object object) {

		Call call = (Call) object;

		String whereClause = Calls.ID.toString() + "=?";

		open();

		try {
			ContentValues values = new ContentValues();
			values.put(Calls.INST_DOC_ID_FK.toString(), (call.getInstitutionDoctorId()));
			values.put(Calls.CYCLE_DAY_ID_FK.toString(), call.getCycleDayId());
			values.put(Calls.STATUS_ID_FK.toString(), call.getStatus());
			values.put(Calls.PLANNED.toString(), FlagHelper.toInt(call.isPlanned()));
			values.put(Calls.MAKEUP.toString(), FlagHelper.toInt(call.isMakeUp()));
			values.put(Calls.LATITUDE.toString(), call.getLatitude());
			values.put(Calls.LONGITUDE.toString(), call.getLongitude());
			if(call.getStartDateTime() != null) {
				values.put(Calls.START_DATETIME.toString(), call.getStartDateTime());
			}
			if(call.getEndDateTime() != null) {
				values.put(Calls.END_DATETIME.toString(), call.getEndDateTime());
			}
			values.put(Calls.RESCHEDULE_DATE.toString(), call.getRescheduleDate());
			values.put(Calls.SIGNED_DAY_ID.toString(), call.getSignedDayId());
			values.put(Calls.RETRY_COUNT.toString(), call.getRetryCount());
			values.put(Calls.JOINT_CALL.toString(), FlagHelper.toInt(call.isJointCall()));
			values.put(Calls.DOCTOR_PROXY.toString(), call.getDoctorProxy());
			values.put(Calls.CALL_STARTED.toString(), FlagHelper.toInt(call.isCallStarted()));
			database.update(table, values, whereClause, new String[] {String.valueOf(call.getId())});

			values.clear();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	@Override
	public void delete(Object id) {

		String whereClause = Calls.ID.toString() + "=?";

		open();

		try {
			database.delete(table, whereClause, new String[] {String.valueOf(id)});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The id must be a Long. Notes are deleted even when the call delete throws, because this
		// runs outside the try.
		DataLayer.callNote.deleteByCallId((Long) id);
	}


	/**
	 * Deletes every call whose original cycle day belongs to the given cycle set and cycle number.
	 * Reschedule and signed days are not considered.
	 */
	public void deleteByCycle(long cycleSetId, int cycleNumber) {

		String sql = "DELETE FROM " + table + " WHERE " + Calls.ID + " IN (" +
				"SELECT A." + Calls.ID + " FROM " + table + " A " +
				" JOIN " + CycleDays.class.getSimpleName() + " B " +
				" ON A." + Calls.CYCLE_DAY_ID_FK + " = B." + CycleDays.CYCLE_DAY_ID +
				" WHERE B." + CycleDays.CYCLE_SET_ID_FK + " = " + cycleSetId +
				" AND B." + CycleDays.CYCLE_NUMBER + " = " + cycleNumber + ")";

		open();

		try {
			database.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deletePreviousCycles(long cycleSetId, int cycleNumber) {

		String sql = "DELETE FROM " + table + " WHERE " + Calls.ID + " NOT IN (" +
				"SELECT " + Calls.ID + " FROM ( SELECT MAX(C." + Calls.END_DATETIME + "), C." + Calls.ID +
				" FROM " + table + " C " +
				" JOIN " + CycleDays.class.getSimpleName() + " CD " +
				" ON CD." + CycleDays.CYCLE_DAY_ID + " = C." + Calls.CYCLE_DAY_ID_FK +
				" WHERE CD." + CycleDays.CYCLE_SET_ID_FK + " < " + cycleSetId +
				" OR (CD." + CycleDays.CYCLE_NUMBER + " < " + cycleNumber + " AND CD." + CycleDays.CYCLE_SET_ID_FK + " = " + cycleSetId + ")" +
				" AND C." + Calls.SIGNED_DAY_ID + " <> " + 0 +
				" GROUP BY C." +
				Calls.INST_DOC_ID_FK +
				") UNION SELECT C." + Calls.ID +
				" FROM " + table + " C " +
				" JOIN " + CycleDays.class.getSimpleName() + " CD " +
				" ON CD." + CycleDays.CYCLE_DAY_ID + " = C." + Calls.CYCLE_DAY_ID_FK +
				" WHERE CD." + CycleDays.CYCLE_SET_ID_FK + " >= " + cycleSetId +
				" AND CD." + CycleDays.CYCLE_NUMBER + " >= " + cycleNumber + ")";

		open();

		try {
			database.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes the calls of the cycles before the given cycle, keeping for each
	 * institution doctor the call with the latest end date time and the calls with status 16.
	 * @param cycleSetId - set id of the cycle before which calls are to be deleted
	 * @param cycleNumber - cycle before which calls are to be deleted
	 */
	public void deletePreviousCyclesV2(long cycleSetId, int cycleNumber) {

		String sql = "DELETE FROM " + table +
				" WHERE " + Calls.CYCLE_DAY_ID_FK + " IN (" +
				"SELECT " + CycleDays.CYCLE_DAY_ID + " FROM " + CycleDays.class.getSimpleName() +
				" WHERE " + CycleDays.CYCLE_SET_ID_FK + " < " + cycleSetId +
				" OR (" + CycleDays.CYCLE_SET_ID_FK + " = " + cycleSetId + " AND " + CycleDays.CYCLE_NUMBER + " < " + cycleNumber + " ) " +
				"AND " + Calls.ID + " NOT IN (SELECT " + Calls.ID +
				" FROM " + table + " A " +
				" JOIN (SELECT " + Calls.INST_DOC_ID_FK + "," +
				" MAX(" + Calls.END_DATETIME + ") AS DATETIME" +
				" FROM " + table +
				" GROUP BY " + Calls.INST_DOC_ID_FK + ") B" +
				" ON A." + Calls.INST_DOC_ID_FK + " = B." + Calls.INST_DOC_ID_FK +
				" AND A." + Calls.END_DATETIME + " = B.DATETIME" +
				" AND A." + Calls.END_DATETIME + " IS NOT NULL" +
				" AND A." + Calls.END_DATETIME + " <> ''))" +
				" AND " + Calls.STATUS_ID_FK + " <> " + String.valueOf(16) + ")";

		open();

		try {
			database.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public Object get(Object id) {

		// The id is written into the SQL text. Returns null if the query throws.
		String sql = "SELECT * FROM " + table + " WHERE " + Calls.ID.toString() + " = " + String.valueOf(id);

		open();

		Call call = null;

		try {
			call = cursorToObject(database.rawQuery(sql, null));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return call;
	}

	@Override
	public ArrayList<Call> getAll() {

		// Returns null, not an empty list, if the query throws.
		String sql = "SELECT * FROM " + table;

		open();

		ArrayList<Call> calls = null;

		try {
			calls = cursorToList(database.rawQuery(sql, null));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return calls;
	}

	public long getId(long instDocID, long cycleDayId){

		String sql = "";

		open();

		long id = -1;

		try {
			Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(instDocID), String.valueOf(cycleDayId)});
			if (cursor.moveToFirst()){
				id = cursor.getLong(0);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return id;
	}

	/**
	 * The day to match is chosen per row. It is the signed day if positive, else the reschedule
	 * date if positive, else the original cycle day. For example, a call with signed day 7 and
	 * cycle day 3 matches only cycleDayId 7. Calls with status 14 are excluded.
	 */
	public Call get(long instDocId, long cycleDayId) {
		String sql = "SELECT * FROM " + table +
				" WHERE " + Calls.INST_DOC_ID_FK +
				" = ? AND CASE WHEN " + Calls.SIGNED_DAY_ID +
				" NOT NULL AND " + Calls.SIGNED_DAY_ID + " > 0 THEN " + Calls.SIGNED_DAY_ID + " = ?" +
				" WHEN " + Calls.RESCHEDULE_DATE +
				" NOT NULL AND " + Calls.RESCHEDULE_DATE  + " > 0 THEN " + Calls.RESCHEDULE_DATE  +
				" = ?" +
				" ELSE " + Calls.CYCLE_DAY_ID_FK +
				" = ? END" +
				" AND " + Calls.STATUS_ID_FK +
				" <> ?";


		open();
		Call calls = null;

		try {
			// cycleDayId is bound three times, once for each branch of the CASE.
			calls = cursorToObject(database.rawQuery(sql, new String[] {String.valueOf(instDocId), String.valueOf(cycleDayId), String.valueOf(cycleDayId), String.valueOf(cycleDayId), String.valueOf(14)}));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return calls;
	}

	/**
	 * Selection uses the call's original cycle day, so rescheduling does not move a call into
	 * another cycle here. Status 14 is excluded.
	 */
	public ArrayList<Call> getAll(long cycleSetId, int cycleNumber) {

		String sql = "SELECT * " +
				" FROM " + table + " A" +
				" JOIN " + CycleDays.class.getSimpleName() + " B" +
				" ON A." + Calls.CYCLE_DAY_ID_FK + " = B." + CycleDays.CYCLE_DAY_ID +
				" WHERE B." + CycleDays.CYCLE_SET_ID_FK + " = ? AND B." +
				CycleDays.CYCLE_NUMBER + " = ? AND A." + Calls.STATUS_ID_FK + " <> ?";

		open();

		ArrayList<Call> calls = null;

		try {
			calls = cursorToList(database.rawQuery(sql, new String[] {String.valueOf(cycleSetId), String.valueOf(cycleNumber), String.valueOf(14)}));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return calls;
	}

	/**
	 * Matches the original cycle day only and ignores reschedule and signed days. Returns -1 when
	 * no row matches.
	 */
	public long getCallIdForMissedCall(long instDocID, long cycleDayID) {

		String sql =	" SELECT " + Calls.ID +
				" FROM " + table +
				" WHERE " + Calls.INST_DOC_ID_FK + " = ? AND " +
				Calls.CYCLE_DAY_ID_FK + " = ?";

		open();

		long id = -1;

		try {
			Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(instDocID), String.valueOf(cycleDayID)});
			if (cursor.moveToFirst()){
				id = cursor.getLong(cursor.getColumnIndex(Calls.ID.toString()));
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return id;
	}

	/**
	 * Gets all the calls for the given cycle set and cycle number for the given
	 * instDocId, ordered by their rescheduled or original cycle day
	 * @param cycleSetId - the cycle set for which the calls need to be found
	 * @param cycleNumber - the cycle number of @param cycleSetId for which calls need to be found
	 * @param instDocId - the instDocId for which the call needs to be found
	 * @return - arraylist of all the calls
	 */
	public ArrayList<Call> getAll(long cycleSetId, int cycleNumber, long instDocId) {
		ArrayList<Call> calls = null;

		// CYCLE_DAY is the reschedule date when positive, otherwise the original cycle day id.
		// Rows are ordered on that value. The join still filters by the original cycle day.
		String sql = "SELECT *, CASE WHEN " + Calls.RESCHEDULE_DATE + " > 0 THEN A." + Calls.RESCHEDULE_DATE + " ELSE A." + Calls.CYCLE_DAY_ID_FK + " END AS " + "CYCLE_DAY" +
				" FROM " + table + " A" +
				" JOIN " + CycleDays.class.getSimpleName() + " B" +
				" ON A." + Calls.INST_DOC_ID_FK + " = ?" +
				" AND A." + Calls.CYCLE_DAY_ID_FK + " = B." + CycleDays.CYCLE_DAY_ID +
				" WHERE B." + CycleDays.CYCLE_SET_ID_FK + " = ? AND B." +
				CycleDays.CYCLE_NUMBER + " = ? " +
				" ORDER BY " + "CYCLE_DAY";
		open();

		try {
			calls = cursorToList(database.rawQuery(sql, new String[] {String.valueOf(instDocId), String.valueOf(cycleSetId), String.valueOf(cycleNumber)}));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return calls;
	}
}
