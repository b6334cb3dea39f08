package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvolia.sfelite.constants.CallConfirmationMode;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CallDistrictManagers;
import com.zalvolia.sfelite.database.tables.CallNotes;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.MissedCalls;
import com.zalvolia.sfelite.database.tables.PlanDetails;
import com.zalvolia.sfelite.database.tables.Plans;
import com.zalvolia.sfelite.database.tables.Signatures;
import com.zalvolia.sfelite.database.tables.SpecializationGroups;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.utilities.CheckConfirmationStatus;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CallReport;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.DoctorClass;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;
import com.zalvolia.sfelite.object.PlanDetail;
import com.zalvolia.sfelite.object.RescheduledCall;
import com.zalvolia.sfelite.object.utility.CallConcentration;
import com.zalvolia.sfelite.object.utility.DoctorCallRate;
import com.zalvolia.sfelite.object.utility.DoctorCallReach;
import com.zalvolia.sfelite.object.utility.GraphData;
import com.zalvolia.sfelite.object.utility.IncidentalCall;
import com.zalvolia.sfelite.object.utility.ReportObject;
import com.zalvolia.sfelite.utilities.ArrayUtility;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.NumberUtility;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import net.sqlcipher.Cursor;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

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
	public Call get(Object id) {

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

    /**
     * Calls of one inst-doc in the given cycle, any status except 14, ordered by effective day.
     * The reschedule date is used when above 0, otherwise the cycle day id, so a call on day 120
     * rescheduled to 125 sorts as 125. Returns null on error.
     */
    public ArrayList<Call> getAllIncludingMissed(long cycleSetId, int cycleNumber, long instDocId) {
        ArrayList<Call> calls = null;

        StringBuilder query = new StringBuilder();
        query.append("SELECT *,")
                .append(" CASE WHEN ").append(Calls.RESCHEDULE_DATE).append(" > 0 THEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" END AS ").append("CYCLE_DAY")
                .append(" FROM ").append(table).append(" A")
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = ?")
                .append(" AND A.").append(Calls.CYCLE_DAY_ID_FK)
                .append(" = B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ?")
                .append(" AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ?")
                .append(" AND A.").append(Calls.STATUS_ID_FK).append(" <> ").append(14)
                .append(" ORDER BY ").append("CYCLE_DAY");

        open();
        try {
            // Bind order matches the placeholders: instDocId, set id, cycle number.
            Cursor c = database.rawQuery(
                    query.toString(),
                    new String[]{String.valueOf(instDocId), String.valueOf(cycleSetId), String.valueOf(cycleNumber)});
            calls = cursorToList(c);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return calls;
    }

    /**
     * Planned calls in the cycle with status 0 or 15 whose effective day is at or before endDate.
     * The effective day is the reschedule date when it is set and above 0, otherwise the cycle
     * day. With endDate 130, a call on day 128 rescheduled to 135 is left out, and one on day 132
     * rescheduled to 129 is kept. A NULL PLANNED does not pass the filter.
     */
    public ArrayList<Call> getUnprocessedCalls(Cycle cycle, CycleDay endDate, long instDocId) {
        ArrayList<Call> calls = null;

        StringBuilder query = new StringBuilder();

        query.append("SELECT A.*,")
                .append(" CASE WHEN ").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL AND ")
                .append(Calls.RESCHEDULE_DATE).append(" > 0 THEN ").append(Calls.RESCHEDULE_DATE)
                .append(" ELSE ").append(Calls.CYCLE_DAY_ID_FK).append(" END AS ASSIGNED_DAY_ID ")
                .append(" FROM ").append(table).append(" A")
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ON A.").append(Calls.INST_DOC_ID_FK)
                .append(" = ?").append(" AND A.").append(Calls.CYCLE_DAY_ID_FK).append(" = B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ?")
                .append(" AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ?")
                .append(" AND (A.").append(Calls.STATUS_ID_FK).append(" = ?")
                .append(" OR A.").append(Calls.STATUS_ID_FK).append(" = ?)")
                .append(" AND A.").append(Calls.PLANNED)
                .append(" AND CASE WHEN A.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL AND A.")
                .append(Calls.RESCHEDULE_DATE).append(" > 0 THEN A.").append(Calls.RESCHEDULE_DATE).append(" <= ?")
                .append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" <= ? END ")
                .append(" ORDER BY ASSIGNED_DAY_ID");


        open();
        try {
            // Values must follow placeholder order. The end day id appears twice, once for each
            // CASE branch.
            Cursor c = database.rawQuery(query.toString(), new String[]{
                    String.valueOf(instDocId),
                    String.valueOf(cycle.getSetId()),
                    String.valueOf(cycle.getNumber()),
                    String.valueOf(0),
                    String.valueOf(15),
                    String.valueOf(endDate.getId()),
                    String.valueOf(endDate.getId()),
            });

            calls = cursorToList(c);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return calls;
    }

    /**
     * Turns each plan detail into a planned call with status 0. If the row already exists, its
     * status and planned flag are reset instead, overwriting whatever status it had. A null list
     * does nothing. A failing row is skipped, so the remaining details are still written.
     */
    public void copyPlanDetails(ArrayList<PlanDetail> details) {
        if (details != null) {
            String whereClause = Calls.INST_DOC_ID_FK + " = ? AND " + Calls.CYCLE_DAY_ID_FK + " = ?";
            ContentValues cv = new ContentValues();

            open();
            try {
                for (PlanDetail pd : details) {
                    // The same ContentValues is reused for every detail. The keys removed before
                    // an update are put back here, so each insert carries both ids.
                    cv.clear();
                    cv.put(Calls.INST_DOC_ID_FK.toString(), pd.getInstitutionDoctorId());
                    cv.put(Calls.CYCLE_DAY_ID_FK.toString(), pd.getCycleDayId());
                    cv.put(Calls.STATUS_ID_FK.toString(), 0);
                    cv.put(Calls.PLANNED.toString(), 1);

                    try {
                        // A failed insert means a record with the same ids exists, so it is updated instead
                        if (database.insert(table, null, cv) == -1) {
                            // The ids are the keys of the existing record and are not changed
                            cv.remove(Calls.INST_DOC_ID_FK.toString());
                            cv.remove(Calls.CYCLE_DAY_ID_FK.toString());

                            database.update(table, cv, whereClause,
                                    new String[]{String.valueOf(pd.getInstitutionDoctorId()), String.valueOf(pd.getCycleDayId())});
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the institutions that have doctors with a call on endDayId, each institution holding
     * those doctors, leaving out status 14. The day a call falls on is the signed day if it is
     * above 0, otherwise the reschedule date if above 0, otherwise the cycle day. For example, a
     * call with signed day 140, reschedule 138 and cycle day 135 only matches 140. Returns null
     * when nothing matches or on error.
     */
    public ArrayList<Institution> getDoctorsOnDay(long endDayId) {
        ArrayList<Institution> institutions = null;

        StringBuilder query = new StringBuilder();
        // GROUP BY institution and inst-doc gives one row per doctor per institution. If a doctor
        // has several calls that day, SQLite takes the call columns from one of them. The DC join
        // only filters: mappings whose class has no DoctorClasses row are dropped. The call id is
        // aliased so it can be read back as CALL_ID.
        query.append("SELECT A.").append(Calls.STATUS_ID_FK).append(", A.")
                .append(Calls.CYCLE_DAY_ID_FK).append(", A.")
                .append(Calls.SIGNED_DAY_ID).append(", A.")
                .append(Calls.RESCHEDULE_DATE).append(", A.")
                .append(Calls.PLANNED).append(", A.").append(Calls.MAKEUP).append(", E.")
                .append(Specializations.NAME).append(", B.").append(InstitutionDoctorMaps.ID).append(", ")
                .append("A.").append(Calls.ID).append(" AS ").append("CALL_ID").append(", ")
                .append("A.").append(Calls.JOINT_CALL).append(", ")
                .append("C.*, D.* ")
                .append("FROM ").append(table).append(" A")
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = B.").append(InstitutionDoctorMaps.ID)
                .append(" AND ")
                .append(" CASE WHEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" NOT NULL AND A.").append(Calls.SIGNED_DAY_ID)
                .append(" > 0 THEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" = ? WHEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" NOT NULL AND A.").append(Calls.RESCHEDULE_DATE)
                .append(" > 0 THEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" = ? ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" = ? END")
                .append(" JOIN ").append(Institutions.class.getSimpleName()).append(" C")
                .append(" ON B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" = C.").append(Institutions.INST_ID)
                .append(" JOIN ").append(Doctors.class.getSimpleName()).append(" D")
                .append(" ON B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" = D.").append(Doctors.DOC_ID)
                .append(" JOIN ").append(Specializations.class.getSimpleName()).append(" E")
                .append(" ON D.").append(Doctors.SPECIALIZATION_ID_FK).append(" = E.").append(Specializations.ID)
                .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" WHERE A.").append(Calls.STATUS_ID_FK).append(" <> ?")
                .append(" GROUP BY ").append(Institutions.INST_ID).append(", B.").append(InstitutionDoctorMaps.ID)
                .append(" ORDER BY ").append(Institutions.INST_ID).append(",").append(Institutions.INST_NAME)
                .append(", D.").append(Doctors.DOC_NAME);

        open();
        try {
            // endDayId is bound three times, once per CASE branch, and then status 14.
            Cursor c = database.rawQuery(query.toString(), new String[]{
                    String.valueOf(endDayId), String.valueOf(endDayId), String.valueOf(endDayId), String.valueOf(14)
            });

            if (c.moveToFirst()) {
                institutions = new ArrayList<Institution>();
                // -1 makes the first row always start an institution. Grouping only works because
                // of ORDER BY INST_ID; without it one institution would be split into several
                // entries.
                long instId = -1;
                Institution inst = null;
                Doctor doctor;

                do {
                    // Rows are ordered by institution, so a new id starts a new institution
                    if (instId != c.getInt(
                            c.getColumnIndex(Institutions.INST_ID.toString()))) {

                        inst = new Institution();
                        inst.setId(c.getLong(
                                c.getColumnIndex(Institutions.INST_ID.toString())));
                        inst.setCode(c.getString(
                                c.getColumnIndex(Institutions.INST_CODE.toString())));
                        inst.setName(c.getString(
                                c.getColumnIndex(Institutions.INST_NAME.toString())));
                        inst.setLocation(c.getString(
                                c.getColumnIndex(Institutions.INST_LOCATION.toString())));
                        inst.setLongitude(c.getDouble(
                                c.getColumnIndex(Institutions.LONGITUDE.toString())));
                        inst.setLatitude(c.getDouble(
                                c.getColumnIndex(Institutions.LATITUDE.toString())));
                        inst.setDoctors(new ArrayList<Doctor>());
                        institutions.add(inst);

                        instId = inst.getId();
                    }

                    doctor = new Doctor();
                    doctor.setId(c.getLong(
                            c.getColumnIndex(Doctors.DOC_ID.toString())));
                    doctor.setCode(c.getString(
                            c.getColumnIndex(Doctors.DOC_CODE.toString())));
                    doctor.setBirthday(c.getString(
                            c.getColumnIndex(Doctors.BIRTHDAY.toString())));
                    doctor.setContactNumber(c.getString(
                            c.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
                    doctor.setInstDocId(c.getLong(
                            c.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
                    doctor.setName(c.getString(
                            c.getColumnIndex(Doctors.DOC_NAME.toString())));
                    doctor.setSpecializationId(c.getLong(
                            c.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
                    doctor.setSpouse(c.getString(
                            c.getColumnIndex(Doctors.SPOUSE.toString())));
                    doctor.setCallStatus(c.getInt(
                            c.getColumnIndex(Calls.STATUS_ID_FK.toString())));
                    doctor.setPlanned(FlagHelper.parseBoolean(c.getInt(
                            c.getColumnIndex(Calls.PLANNED.toString()))));
                    doctor.setMakeUp(FlagHelper.parseBoolean(c.getInt(
                            c.getColumnIndex(Calls.MAKEUP.toString()))));
                    doctor.setCallCycleDayId(c.getLong(
                            c.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
                    doctor.setCallRescheduleDate(c.getLong(
                            c.getColumnIndex(Calls.RESCHEDULE_DATE.toString())));
                    doctor.setCallSignedDayId(c.getLong(
                            c.getColumnIndex(Calls.SIGNED_DAY_ID.toString())));
                    doctor.setSpecialization(c.getString(
                            c.getColumnIndex(Specializations.NAME.toString())));
                    doctor.setEmail(c.getString(
                            c.getColumnIndex(Doctors.EMAIL_ADDRESS.toString())));
                    doctor.setPrcLicense(c.getString(
                            c.getColumnIndex(Doctors.PRC_LICENSE.toString())));
                    doctor.setCallId(c.getLong(
                            c.getColumnIndex("CALL_ID")));
                    doctor.setJointCall(FlagHelper.parseBoolean(c.getInt(
                            c.getColumnIndex(Calls.JOINT_CALL.toString()))));

                    inst.getDoctors().add(doctor);
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return institutions;
    }

    /**
     * Calls of an inst-doc, one row per call. B is joined only on set and number, not on the
     * call's own day, so each call pairs with every day of that cycle. GROUP BY A.ID collapses
     * these back to one row. No calls are returned if the cycle has no days.
     */
    public ArrayList<Call> getCallsForDoctor(long setId, int cycleNumber, long instDocId) {
        ArrayList<Call> calls = null;

        StringBuilder query = new StringBuilder();
        query.append("SELECT A.* FROM ").append(table).append(" A")
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B")
                .append(" ON B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ?")
                .append(" AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ?")
                .append(" AND A.").append(Calls.INST_DOC_ID_FK).append(" = ?")
                .append(" GROUP BY A.").append(Calls.ID)
                .append(" ORDER BY ").append(CycleDays.DATE);

        open();
        try {
            Cursor c = database.rawQuery(query.toString(),
                    new String[]{
                            String.valueOf(setId),
                            String.valueOf(cycleNumber),
                            String.valueOf(instDocId)
                    });

            calls = cursorToList(c);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return calls;
    }

    /**
     * Gets the calls of a doctor in the given cycle, leaving out calls
     * with status 16 or 1
     *
     * @param setId     The current cycle set id
     * @param cycleNum  The current cycle number
     * @param instDocId The inst-doc ID of the doctor
     * @return The calls for the doctor, or null on error
     */
    public ArrayList<Call> getUncoveredCallsForDoctor(long setId, int cycleNum, long instDocId) {
        ArrayList<Call> calls = null;

        StringBuilder query = new StringBuilder();
        // The two excluded statuses are bound as the last two values, 16 then 1.
        query.append("SELECT A.*")
                .append(" FROM ").append(table).append(" A ")
                .append("JOIN ").append(CycleDays.class.getSimpleName())
                .append(" B ").append("ON B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" = A.").append(Calls.CYCLE_DAY_ID_FK).append(" WHERE ")
                .append(CycleDays.CYCLE_SET_ID_FK).append(" = ?")
                .append(" AND B.").append(CycleDays.CYCLE_NUMBER)
                .append(" = ? AND A.").append(Calls.INST_DOC_ID_FK).append(" = ?")
                .append(" AND A.").append(Calls.STATUS_ID_FK)
                .append(" NOT IN (?, ?) ")
                .append("GROUP BY A.").append(Calls.ID)
                .append(" ORDER BY ").append(CycleDays.DATE);

        open();
        try {
            Cursor c = database.rawQuery(query.toString(),
                    new String[]{
                            String.valueOf(setId),
                            String.valueOf(cycleNum),
                            String.valueOf(instDocId),
                            String.valueOf(16),
                            String.valueOf(1)
                    });

            calls = cursorToList(c);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return calls;
    }

    /**
     * Counts calls whose day is the cycle day with the given date, using the same signed day, then
     * reschedule date, then cycle day rule as getDoctorsOnDay, and leaving out status 14. The day
     * subquery is repeated per branch, so date is bound three times. If no cycle day has that
     * date, the subquery yields NULL, nothing matches and the count is 0.
     */
    public int getCallCountOnDate(String date, int planned) {
        int count = 0;
        StringBuilder dayIdQuery = new StringBuilder()
                .append("(SELECT ").append(CycleDays.CYCLE_DAY_ID).append(" FROM ")
                .append(CycleDays.class.getSimpleName())
                .append(" WHERE ").append(CycleDays.DATE).append(" = ?")
                .append(")");

        StringBuilder query =
                new StringBuilder()
                        .append("SELECT COUNT(*) FROM ").append(table)
                        .append(" WHERE CASE WHEN ").append(Calls.SIGNED_DAY_ID)
                        .append(" NOT NULL AND ")
                        .append(Calls.SIGNED_DAY_ID).append(" > 0 THEN ")
                        .append(Calls.SIGNED_DAY_ID).append(" = ").append(dayIdQuery)
                        .append(" WHEN ").append(Calls.RESCHEDULE_DATE)
                        .append(" NOT NULL AND ")
                        .append(Calls.RESCHEDULE_DATE).append(" > 0 THEN ")
                        .append(Calls.RESCHEDULE_DATE).append(" = ").append(dayIdQuery)
                        .append(" ELSE ").append(Calls.CYCLE_DAY_ID_FK).append(" = ")
                        .append(dayIdQuery).append(" END AND ").append(Calls.STATUS_ID_FK)
                        .append(" <> ?");

        // 2: planned calls only, 1: unplanned calls only, anything else: all calls
        switch (planned) {
            case 2:
                query.append(" AND ").append(Calls.PLANNED);
                break;
            case 1:
                // NOT on a NULL PLANNED is NULL, so calls with no flag are counted neither as
                // planned nor as unplanned. Only the "all calls" case includes them.
                query.append(" AND NOT ").append(Calls.PLANNED);
                break;
        }

        open();
        try {
            // Three dates for the three subqueries, then the excluded status.
            Cursor c = database.rawQuery(query.toString(), new String[]{
                    date, date, date,
                    String.valueOf(14)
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
     * Same day rule and planned filter as getCallCountOnDate, but counts only status 16 or 1, the
     * two statuses getUncoveredCallsForDoctor leaves out.
     */
    public int getProcessedCallCountOnDate(String date, int planned) {
        int count = 0;
        StringBuilder dayIdQuery = new StringBuilder()
                .append("(SELECT ").append(CycleDays.CYCLE_DAY_ID).append(" FROM ")
                .append(CycleDays.class.getSimpleName())
                .append(" WHERE ").append(CycleDays.DATE).append(" = ?")
                .append(")");

        StringBuilder query =
                new StringBuilder()
                        .append("SELECT COUNT(*) FROM ").append(table)
                        .append(" WHERE CASE WHEN ").append(Calls.SIGNED_DAY_ID)
                        .append(" NOT NULL AND ")
                        .append(Calls.SIGNED_DAY_ID).append(" > 0 THEN ")
                        .append(Calls.SIGNED_DAY_ID).append(" = ").append(dayIdQuery)
                        .append(" WHEN ").append(Calls.RESCHEDULE_DATE)
                        .append(" NOT NULL AND ")
                        .append(Calls.RESCHEDULE_DATE).append(" > 0 THEN ")
                        .append(Calls.RESCHEDULE_DATE).append(" = ").append(dayIdQuery)
                        .append(" ELSE ").append(Calls.CYCLE_DAY_ID_FK).append(" = ")
                        .append(dayIdQuery).append(" END AND (")
                        .append(Calls.STATUS_ID_FK).append(" = ?")
                        .append(" OR ").append(Calls.STATUS_ID_FK).append(" = ?)");

        // 2: planned calls only, 1: unplanned calls only, anything else: all calls
        switch (planned) {
            case 2:
                query.append(" AND ").append(Calls.PLANNED);
                break;
            case 1:
                query.append(" AND NOT ").append(Calls.PLANNED);
                break;
        }

        open();
        try {
            // Three dates, then the two counted statuses.
            Cursor c = database.rawQuery(query.toString(), new String[]{
                    date, date, date,
                    String.valueOf(16),
                    String.valueOf(1)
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
     * Counts calls on the date whose PLANNED is NULL or false. Unlike the other counts, it matches
     * only the original cycle day, so signed and rescheduled days are ignored. The IS NULL test is
     * needed because NOT NULL alone would drop calls with no flag. As an inner join, the condition
     * in ON filters just as WHERE would.
     */
    public int getIncidentalCountOnDate(String date) {
        int count = 0;

        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) FROM ").append(table).append(" A")
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B")
                .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" = B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" AND (A.").append(Calls.PLANNED).append(" IS NULL OR NOT A.").append(Calls.PLANNED).append(")")
                .append(" WHERE B.").append(CycleDays.DATE).append(" = ?");


        open();
        try {
            Cursor c = database.rawQuery(query.toString(), new String[]{
                    date
            });
            if (c.moveToFirst())
                count = c.getInt(0);
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public boolean hasCallOnDate(long instDocId, String date, int planned)
    {
        // Cycle day id of the given date; the call's effective day is its signed day,
        // else its reschedule day, else its scheduled cycle day.
        StringBuilder scheduledDayQuery = new StringBuilder();
        // The parentheses let this work as a scalar subquery after "=". If several cycle days
        // share the date, SQLite uses only the first row.
        scheduledDayQuery.append("(");
        scheduledDayQuery.append("SELECT ");
        scheduledDayQuery.append(CycleDays.CYCLE_DAY_ID);
        scheduledDayQuery.append(" FROM ");
        scheduledDayQuery.append(CycleDays.class.getSimpleName());
        scheduledDayQuery.append(" WHERE ");
        scheduledDayQuery.append(CycleDays.DATE);
        scheduledDayQuery.append(" = ");
        scheduledDayQuery.append("?");
        scheduledDayQuery.append(")");

        StringBuilder builder = new StringBuilder();

        builder.append("SELECT COUNT(*) FROM ");
        builder.append(table);
        // Each call is matched on exactly one day, picked by the first branch that applies. For
        // example, a call with SIGNED_DAY_ID 0, RESCHEDULE_DATE 7 and CYCLE_DAY_ID_FK 5 compares 7
        // to the day id, so it does not count on day 5. If the date has no cycle day, the subquery
        // yields NULL and no call matches.
        builder.append(" WHERE CASE WHEN ");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" NOT NULL AND ");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" > 0 THEN ");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" = ");
        builder.append(scheduledDayQuery);
        builder.append(" WHEN ");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" NOT NULL AND ");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" > 0 THEN ");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" = ");
        builder.append(scheduledDayQuery);
        builder.append(" ELSE ");
        builder.append(Calls.CYCLE_DAY_ID_FK);
        builder.append(" = ");
        builder.append(scheduledDayQuery);
        builder.append(" END AND ");
        builder.append(Calls.INST_DOC_ID_FK);
        builder.append(" = ? AND ");
        builder.append(Calls.STATUS_ID_FK);
        builder.append(" <> ?");

        // 1 keeps only unplanned calls and 2 keeps only planned ones. Any other value adds no
        // PLANNED filter.
        switch (planned)
        {

            case 1:
                builder.append(" AND NOT ");
                builder.append(Calls.PLANNED);
                break;

            case 2:
                builder.append(" AND ");
                builder.append(Calls.PLANNED);
                break;

        }

        boolean results = false;
        open();
        try
        {
            // A null date becomes the text "null", which matches no cycle day.
            String dateArg = String.valueOf(date);
            // Values bind to the placeholders from left to right. The date goes in three times,
            // once for each copy of the day subquery, then the inst-doc id, then the excluded
            // status 14. If the CASE branches or the filters are reordered, this array must be
            // reordered to match.
            Cursor cursor = database.rawQuery(builder.toString(), new String[]{dateArg, dateArg, dateArg, String.valueOf(instDocId), String.valueOf(14)});
            if (cursor.moveToFirst())
            {
                if (cursor.getInt(0) > 0)
                {
                    results = true;
                }
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Counts calls for this inst-doc with status 16 or 1 whose end time falls on the given date.
     */
    public boolean hasBeenCalledOnDate(long instDocId, String date)
    {

        StringBuilder statement = new StringBuilder();
        statement.append("SELECT COUNT(*) FROM ");
        statement.append(table);
        statement.append(" WHERE ");
        statement.append(Calls.INST_DOC_ID_FK);
        statement.append(" = ? AND ");
        // SQLite's DATE() yields YYYY-MM-DD, so date must use that form or no row matches.
        statement.append("DATE(");
        statement.append(Calls.END_DATETIME);
        statement.append(") = ? AND (");
        statement.append(Calls.STATUS_ID_FK);
        statement.append(" = ? OR ");
        statement.append(Calls.STATUS_ID_FK);
        statement.append(" = ?)");

        // The result starts as true, so if the query throws, this method reports the doctor as
        // called.
        boolean results = true;
        open();
        try
        {
            Cursor cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(instDocId), date, String.valueOf(16), String.valueOf(1)});
            if (cursor.moveToFirst())
            {
                if (cursor.getInt(0) == 0)
                {
                    results = false;
                }
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Works like the String overload, but a call also matches when it was signed on this cycle
     * day, even if its end time is on another date. cycleDay is dereferenced for both its date and
     * its id, so it must not be null.
     */
    public boolean hasBeenCalledOnDate(long instDocId, CycleDay cycleDay)
    {

        StringBuilder statement = new StringBuilder();
        statement.append("SELECT COUNT(*) FROM ");
        statement.append(table);
        statement.append(" WHERE ");
        statement.append(Calls.INST_DOC_ID_FK);
        statement.append(" = ? AND (");
        statement.append("DATE(");
        statement.append(Calls.END_DATETIME);
        statement.append(") = ? OR ");
        statement.append(Calls.SIGNED_DAY_ID);
        statement.append(" = ? ");
        statement.append(") AND (");
        statement.append(Calls.STATUS_ID_FK);
        statement.append(" = ? OR ");
        statement.append(Calls.STATUS_ID_FK);
        statement.append(" = ?)");

        boolean results = true;
        open();
        try
        {
            Cursor cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(instDocId), cycleDay.getDate(), String.valueOf(cycleDay.getId()), String.valueOf(16), String.valueOf(1)});
            if (cursor.moveToFirst())
            {
                if (cursor.getInt(0) == 0)
                {
                    results = false;
                }
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Counts unplanned calls whose effective day lies in the given cycle set and cycle number. The
     * effective day follows the same signed, reschedule, scheduled rule as hasCallOnDate. When
     * completed is true, only status 16 or 1 counts.
     */
    public int getIncidentalCount(long cycleSetId, int cycleNumber, boolean completed)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*) FROM ");
        builder.append(table);
        // These are inner joins. A call whose inst-doc id has no map row, or whose map row has no
        // class row, is left out of the count.
        builder.append(" A JOIN ");
        builder.append(InstitutionDoctorMaps.class.getSimpleName());
        builder.append(" IDM ON A.");
        builder.append(Calls.INST_DOC_ID_FK);
        builder.append(" = IDM.");
        builder.append(InstitutionDoctorMaps.ID);
        builder.append(" JOIN ");
        builder.append(DoctorClasses.class.getSimpleName());
        builder.append(" DC ON IDM.");
        builder.append(InstitutionDoctorMaps.CLASS_ID_FK);
        builder.append(" = DC.");
        builder.append(DoctorClasses.ID);
        builder.append(" JOIN ");
        builder.append(CycleDays.class.getSimpleName());
        builder.append(" B ON B.");
        builder.append(CycleDays.CYCLE_SET_ID_FK);
        builder.append(" = ? AND B.");
        builder.append(CycleDays.CYCLE_NUMBER);
        builder.append(" = ? AND ");
        builder.append("CASE WHEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" NOT NULL AND A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" WHEN ");
        builder.append(" A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" IS NOT NULL AND A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" ELSE A.");
        builder.append(Calls.CYCLE_DAY_ID_FK);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" END WHERE NOT A.");
        builder.append(Calls.PLANNED);
        // The statuses are written as literals rather than bound, so the argument array stays at
        // two values whether or not completed is set.
        if (completed)
        {
            builder.append(" AND (A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(16);
            builder.append(" OR A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(1);
            builder.append(") ");

        }


        open();
        int count = 0;
        try
        {
            Cursor cursor = database.rawQuery(builder.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber)});
            if (cursor.moveToFirst())
            {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Gives the same count as the three-argument overload, further narrowed by the inner join to
     * Institutions and by the institution's GENERIC flag.
     */
    public int getIncidentalCount(long cycleSetId, int cycleNumber, boolean completed, int generic)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*) FROM ");
        builder.append(table);
        builder.append(" A JOIN ");
        builder.append(InstitutionDoctorMaps.class.getSimpleName());
        builder.append(" IDM ON A.");
        builder.append(Calls.INST_DOC_ID_FK);
        builder.append(" = IDM.");
        builder.append(InstitutionDoctorMaps.ID);
        builder.append(" JOIN ");
        builder.append(DoctorClasses.class.getSimpleName());
        builder.append(" DC ON IDM.");
        builder.append(InstitutionDoctorMaps.CLASS_ID_FK);
        builder.append(" = DC.");
        builder.append(DoctorClasses.ID);
        builder.append(" JOIN ");
        builder.append(Institutions.class.getSimpleName());
        builder.append(" I ON I.");
        builder.append(Institutions.INST_ID);
        builder.append(" = IDM.");
        builder.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        builder.append(" JOIN ");
        builder.append(CycleDays.class.getSimpleName());
        builder.append(" B ON B.");
        builder.append(CycleDays.CYCLE_SET_ID_FK);
        builder.append(" = ? AND B.");
        builder.append(CycleDays.CYCLE_NUMBER);
        builder.append(" = ? AND ");
        builder.append("CASE WHEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" NOT NULL AND A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" WHEN ");
        builder.append(" A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" IS NOT NULL AND A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" ELSE A.");
        builder.append(Calls.CYCLE_DAY_ID_FK);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" END WHERE NOT A.");
        builder.append(Calls.PLANNED);
        if (completed)
        {
            builder.append(" AND (A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(16);
            builder.append(" OR A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(1);
            builder.append(") ");

        }

        // 1 keeps GENERIC = 0 and 2 keeps GENERIC = 1. Any other value applies no filter.
        switch (generic)
        {
            case 1:
                builder.append(" AND I.");
                builder.append(Institutions.GENERIC);
                builder.append(" = 0 ");
                break;

            case 2:
                builder.append(" AND I.");
                builder.append(Institutions.GENERIC);
                builder.append(" = 1 ");
                break;
        }

        open();
        int count = 0;
        try
        {
            Cursor cursor = database.rawQuery(builder.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber)});
            if (cursor.moveToFirst())
            {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * This overload has no map or class joins, so calls count even without those rows. The third
     * bound value, institutionId, is compared with INST_DOC_ID_FK.
     */
    public int getIncidentalCount(long cycleSetId, int cycleNumber, long institutionId, boolean completed)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*) FROM ");
        builder.append(table);
        builder.append(" A JOIN ");
        builder.append(CycleDays.class.getSimpleName());
        builder.append(" B ON B.");
        builder.append(CycleDays.CYCLE_SET_ID_FK);
        builder.append(" = ? AND B.");
        builder.append(CycleDays.CYCLE_NUMBER);
        builder.append(" = ? AND ");
        builder.append("CASE WHEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" NOT NULL AND A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.SIGNED_DAY_ID);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" WHEN ");
        builder.append(" A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" IS NOT NULL AND A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" > 0 THEN A.");
        builder.append(Calls.RESCHEDULE_DATE);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" ELSE A.");
        builder.append(Calls.CYCLE_DAY_ID_FK);
        builder.append(" = B.");
        builder.append(CycleDays.CYCLE_DAY_ID);
        builder.append(" END WHERE NOT A.");
        builder.append(Calls.PLANNED);
        builder.append(" AND A.");
        builder.append(Calls.INST_DOC_ID_FK);
        builder.append(" = ?");
        if (completed)
        {
            builder.append(" AND (A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(16);
            builder.append(" OR A.");
            builder.append(Calls.STATUS_ID_FK);
            builder.append(" = ");
            builder.append(1);
            builder.append(") ");

        }

        open();
        int count = 0;
        try
        {
            Cursor cursor = database.rawQuery(builder.toString(), new String[]{String.valueOf(cycleSetId), String.valueOf(cycleNumber), String.valueOf(institutionId)});
            if (cursor.moveToFirst())
            {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * The current cycle set and number are read from preferences on every call, so any change
     * stored there is picked up.
     */
    public boolean hasCallsOnCurrentCycle(boolean planned, boolean canceled)
    {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return hasCall(cycle, planned, canceled);
    }

    /**
     * Calls are matched by their scheduled cycle day only. Signed and reschedule days are ignored
     * here, unlike the date-based queries above.
     */
    public boolean hasCall(Cycle cycle, boolean planned, boolean canceled)
    {

        StringBuilder statement = new StringBuilder();
        statement.append("SELECT COUNT(*) FROM ");
        statement.append(table);
        statement.append(" A JOIN ");
        statement.append(CycleDays.class.getSimpleName());
        statement.append(" B ON A.");
        statement.append(Calls.CYCLE_DAY_ID_FK);
        statement.append(" =  B.");
        statement.append(CycleDays.CYCLE_DAY_ID);
        statement.append(" WHERE B.");
        statement.append(CycleDays.CYCLE_SET_ID_FK);
        statement.append(" = ? AND B.");
        statement.append(CycleDays.CYCLE_NUMBER);
        statement.append(" = ? ");
        // When canceled is false, rows with status 14 are dropped.
        if(!canceled)
        {
            statement.append(" AND A.");
            statement.append(Calls.STATUS_ID_FK);
            statement.append(" <> ");
            statement.append(14);
        }
        if (!planned)
        {
            statement.append(" AND A.");
            statement.append(Calls.PLANNED);
            statement.append(" = ");
            statement.append(1);
        }
        boolean results = false;
        open();
        try
        {
            Cursor cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});
            if (cursor.moveToFirst())
            {
                if (cursor.getInt(0) > 0)
                {
                    results = true;
                }
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * The excluded status 14 is bound last, after the cycle set, cycle number and inst-doc id.
     */
    public boolean hasCall(Cycle cycle, long instDocId, boolean planned)
    {
        StringBuilder statement = new StringBuilder();
        statement.append("SELECT COUNT(*) FROM ");
        statement.append(table);
        statement.append(" A JOIN ");
        statement.append(CycleDays.class.getSimpleName());
        statement.append(" B ON A.");
        statement.append(Calls.CYCLE_DAY_ID_FK);
        statement.append(" =  B.");
        statement.append(CycleDays.CYCLE_DAY_ID);
        statement.append(" WHERE B.");
        statement.append(CycleDays.CYCLE_SET_ID_FK);
        statement.append(" = ? AND B.");
        statement.append(CycleDays.CYCLE_NUMBER);
        statement.append(" = ? AND A.");
        statement.append(Calls.INST_DOC_ID_FK);
        statement.append(" = ? AND A.");
        statement.append(Calls.STATUS_ID_FK);
        statement.append(" <> ?");

        if (!planned)
        {
            statement.append(" AND A.");
            statement.append(Calls.PLANNED);
            statement.append(" = ");
            statement.append(1);
        }

        boolean results = false;
        open();
        try
        {
            Cursor cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(instDocId), String.valueOf(14)});
            if (cursor.moveToFirst())
            {
                if (cursor.getInt(0) > 0)
                {
                    results = true;
                }
            }
            cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return results;
    }

    public int getCallCountForCurrentCycle(boolean planned, int generalId)
    {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return getCallCount(cycle, planned, generalId, null);
    }

    public int getCallCountForCurrentCycle(boolean planned, int generalId, String filter)
    {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return getCallCount(cycle, planned, generalId, filter);
    }

    /**
     * Counts the calls of the given cycle, leaving out approved missed calls.
     *
     * @param cycle
     *            - the cycle whose calls are counted
     * @param planned
     *            - if false, only planned calls are counted
     * @param doctorType
     *            - 1 for non-generic institutions, 2 for generic ones, anything else for all
     * @param psm
     *            - specialization group code to filter on, or null for all
     * @return the number of calls
     */
    public int getCallCount(Cycle cycle, boolean planned, int doctorType,
                            String psm) {

        // The SQL placeholders appear in text order: the psm one comes inside the joins, before
        // the WHERE clause. The parameters array below must keep that order.
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT COUNT(*) FROM ( ");
        sb.append(" SELECT C.*");
        sb.append(" FROM ");
        sb.append(table);
        sb.append(" C JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" CD ON C.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" =  CD.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" LEFT JOIN ");
        sb.append(InstitutionDoctorMaps.class.getSimpleName());
        sb.append(" IDM ON C.");
        sb.append(Calls.INST_DOC_ID_FK);
        sb.append(" = IDM.");
        sb.append(InstitutionDoctorMaps.ID);
        sb.append(" LEFT JOIN ");
        sb.append(DoctorClasses.class.getSimpleName());
        sb.append(" DC ON IDM.");
        sb.append(InstitutionDoctorMaps.CLASS_ID_FK);
        sb.append(" = DC.");
        sb.append(DoctorClasses.ID);
        sb.append(" AND DC.");
        sb.append(DoctorClasses.CLASS_VALIDITY);
        sb.append(" LEFT JOIN ");
        sb.append(Institutions.class.getSimpleName());
        sb.append(" INS ");
        sb.append(" ON INS.");
        sb.append(Institutions.INST_ID);
        sb.append(" = IDM.");
        sb.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);

        // This condition goes into the ON clause of the institution join. It must be appended
        // right after that join and before any further JOIN. Any doctorType other than 1 or 2 adds
        // nothing.
        switch (doctorType) {
            case 1:
                sb.append(" AND INS.");
                sb.append(Institutions.GENERIC);
                sb.append(" = 0 ");
                break;
            case 2:
                sb.append(" AND INS.");
                sb.append(Institutions.GENERIC);
                sb.append(" = 1 ");
                break;
        }
        // Inner joins, so when psm is given, only calls whose doctor has a specialization in that
        // group are counted.
        if (psm != null) {
            sb.append(" JOIN ");
            sb.append(Doctors.class.getSimpleName());
            sb.append(" DOC");
            sb.append(" ON IDM.");
            sb.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
            sb.append(" = DOC.");
            sb.append(Doctors.DOC_ID);
            sb.append(" JOIN ");
            sb.append(Specializations.class.getSimpleName());
            sb.append(" SPEC");
            sb.append(" ON DOC.");
            sb.append(Doctors.SPECIALIZATION_ID_FK);
            sb.append(" = SPEC.");
            sb.append(Specializations.ID);
            sb.append(" AND SPEC.");
            sb.append(Specializations.SPECIALIZATION_GROUP_CODE);
            sb.append(" = ?");
        }

        sb.append(" WHERE CD.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ? AND CD.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ? ");

        // Requires a true class validity on the joined class row. A call with no matching class
        // row gets NULL here and is left out.
        sb.append(" AND DC.");
        sb.append(DoctorClasses.CLASS_VALIDITY);

        if (!planned) {
            sb.append(" AND C.");
            sb.append(Calls.PLANNED);
            sb.append(" = ");
            sb.append(1);
        }

        // EXCEPT compares whole rows, so both sides must select C.* from the same table. EXCEPT
        // also drops duplicate rows, so each call is counted once. Only missed calls with approval
        // status 2 are taken out.
        sb.append(" EXCEPT SELECT C.* FROM ");
        sb.append(Calls.class.getSimpleName());
        sb.append(" C JOIN ");
        sb.append(MissedCalls.class.getSimpleName());
        sb.append(" M ON C.");
        sb.append(Calls.ID);
        sb.append(" = M.");
        sb.append(MissedCalls.CALL_ID_FK);
        sb.append(" JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" CD ON C.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" =  CD.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE CD.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ? AND CD.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ? AND M.");
        sb.append(MissedCalls.STATUS_APPROVED);
        sb.append(" = ");
        sb.append(2);

        sb.append(")");

        // Stays 0 when the query fails or returns no row.
        int count = 0;
        open();
        try {
            String[] parameters;
            // Five values when psm is set (psm, then set id and number for the main query, then
            // set id and number again for the EXCEPT part). Four values otherwise.
            if (psm != null) {
                parameters = new String[]{
                        psm,
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber()),
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber())};
            } else {
                parameters = new String[]{
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber()),
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber())};
            }
            Cursor cursor = database.rawQuery(sb.toString(), parameters);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Counts one doctor mapping's calls in a cycle. A call is placed on its signed day if set,
     * else on its reschedule day, else on its original cycle day.
     */
    public int getCallCount(Cycle cycle, long doctorId, boolean planned,
                            boolean countCancelled) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT COUNT(*) FROM ");
        sb.append(table);
        sb.append(" A ");
        sb.append(" JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" B ");
        // The CASE picks the first positive, non-null day id. A signed day wins over a reschedule
        // date, so a call is counted in the cycle where it ended up.
        sb.append(" ON CASE WHEN ");
        sb.append(Calls.SIGNED_DAY_ID);
        sb.append(" > 0 AND A.");
        sb.append(Calls.SIGNED_DAY_ID);
        sb.append(" IS NOT NULL THEN A.");
        sb.append(Calls.SIGNED_DAY_ID);
        sb.append(" WHEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" > 0 AND A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" IS NOT NULL THEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" ELSE A.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" END = B.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE B.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ? AND B.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ? AND A.");
        sb.append(Calls.INST_DOC_ID_FK);
        sb.append(" = ? ");

        if (!planned) {
            sb.append(" AND A.");
            sb.append(Calls.PLANNED);
            sb.append(" = ");
            sb.append(1);
        }
        // Status 14 is left out only when countCancelled is false.
        if (!countCancelled) {
            sb.append(" AND A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" <> ");
            sb.append(14);
        }

        int count = 0;
        open();
        try {
            // The order is set id, cycle number, doctor id, matching the three placeholders.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{
                    String.valueOf(cycle.getSetId()),
                    String.valueOf(cycle.getNumber()), String.valueOf(doctorId)});

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Unlike the overload above, this one places calls only by their original cycle day and
     * ignores signed and reschedule days.
     */
    public int getCallCount(Cycle cycle, long rxnId, boolean planned, boolean countCancelled, boolean excludeMissed) {

        StringBuilder sb = new StringBuilder();
        // COUNT over a subquery so the optional EXCEPT can remove approved missed calls by id
        // before counting.
        sb.append("SELECT COUNT(1) FROM (");
        sb.append("SELECT A.");
        sb.append(Calls.ID);
        sb.append(" FROM ");
        sb.append(table);
        sb.append(" A JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" B ON A.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" =  B.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE B.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ? AND B.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ? ");
        sb.append("AND A.");
        sb.append(Calls.INST_DOC_ID_FK);
        sb.append(" = ? ");

        if (!planned) {
            sb.append(" AND A.");
            sb.append(Calls.PLANNED);
            sb.append(" = ");
            sb.append(1);
        }
        if (!countCancelled) {
            sb.append(" AND A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" <> ");
            sb.append(14);
        }

        // Compares call ids only. The excluded ids are limited to the same cycle by two more
        // placeholders.
        if (excludeMissed) {
            sb.append(" EXCEPT SELECT CALL.");
            sb.append(Calls.ID);
            sb.append(" FROM ");
            sb.append(MissedCalls.class.getSimpleName());
            sb.append(" MISS ");
            sb.append(" JOIN ");
            sb.append(Calls.class.getSimpleName());
            sb.append(" CALL ");
            sb.append(" ON MISS.");
            sb.append(MissedCalls.CALL_ID_FK);
            sb.append(" = CALL.");
            sb.append(Calls.ID);
            sb.append(" AND MISS.");
            sb.append(MissedCalls.STATUS_APPROVED);
            sb.append(" = ");
            sb.append(2);
            sb.append(" JOIN ");
            sb.append(CycleDays.class.getSimpleName());
            sb.append(" B ");
            sb.append(" ON CALL.");
            sb.append(Calls.CYCLE_DAY_ID_FK);
            sb.append(" =  B.");
            sb.append(CycleDays.CYCLE_DAY_ID);
            sb.append(" WHERE B.");
            sb.append(CycleDays.CYCLE_SET_ID_FK);
            sb.append(" = ? AND B.");
            sb.append(CycleDays.CYCLE_NUMBER);
            sb.append(" = ? ");
        }
        sb.append(")");

        int count = 0;
        open();
        try {
            String[] parameters;
            // Three values for the main query, and two more for the EXCEPT part when excludeMissed
            // is true.
            if (excludeMissed) {
                parameters = new String[]{
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber()), String.valueOf(rxnId),
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber())};
            } else {
                parameters = new String[]{
                        String.valueOf(cycle.getSetId()),
                        String.valueOf(cycle.getNumber()), String.valueOf(rxnId)};
            }
            Cursor cursor = database.rawQuery(sb.toString(), parameters);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts a doctor mapping's calls across all cycles, with no cycle filter.
     */
    public int getCallCount(long doctorId, boolean planned,
                            boolean countCancelled) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) FROM ");
        sb.append(table);
        sb.append(" A");
        sb.append(" WHERE A.");
        sb.append(Calls.INST_DOC_ID_FK);
        sb.append(" = ? ");
        if (!planned) {
            sb.append(" AND A.");
            sb.append(Calls.PLANNED);
            sb.append(" = ");
            sb.append(1);
        }
        if (!countCancelled) {
            sb.append(" AND A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" <> ");
            sb.append(14);
        }
        int count = 0;
        open();
        try {
            Cursor cursor = database.rawQuery(sb.toString(),
                    new String[]{String.valueOf(doctorId)});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Gets all undone calls up to today
     */
    public ArrayList<Call> getAllUnprocessedCallsAsOfToday(long cycleSetId, int cycleNumber) {
        // Values are written straight into the SQL, so no parameters are passed to rawQuery.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT A.*");
        sb.append(" FROM ");
        sb.append(Calls.class.getSimpleName());
        sb.append(" A ");
        sb.append(" JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" B ");
        // Places a call on its reschedule day when that is positive, else on its original cycle
        // day. Signed days are not considered here.
        sb.append(" ON CASE WHEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" IS NOT NULL AND A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" > 0 THEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" ELSE A.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" END = B.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE B.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ");
        sb.append(cycleSetId);
        sb.append(" AND B.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ");
        sb.append(cycleNumber);
        sb.append(" AND B.");
        sb.append(CycleDays.DATE);
        // The date is compared as text, for example '2023-04-09' <= '2023-04-10'. This only gives
        // date order if the stored dates use the same yyyy-MM-dd form.
        sb.append(" <= '");

        sb.append(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd"));

        sb.append("'");

        sb.append(" AND A.");
        sb.append(Calls.PLANNED);
        sb.append(" = ");
        sb.append(1);
        // Only status 0 or 15 counts as undone.
        sb.append(" AND (A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" = ");
        sb.append(0);
        sb.append(" OR A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" = ");
        sb.append(15);
        sb.append(")");
        open();
        try {
            Cursor cursor = database.rawQuery(sb.toString(), null);
            ArrayList<Call> calls = cursorToList(cursor);
            return calls;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null, not an empty list, when the query fails.
            return null;
        }
    }

    /**
     * Gets the planned, not yet processed calls of the given cycle day
     */
    public ArrayList<Call> getAllUnprocessedCalls(long cycleDayId) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT A.*");
        sb.append(" FROM ");
        sb.append(Calls.class.getSimpleName());
        sb.append(" A");
        sb.append(" JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" B");
        sb.append(" ON A.");
        sb.append(Calls.STATUS_ID_FK);
        // These three placeholders get 16, 1 and 14 in that order. A call with any of those
        // statuses is left out.
        sb.append(" <> ? AND");
        sb.append(" A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" <> ? AND");
        sb.append(" A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" <> ? AND");
        // Planned
        sb.append(" A.");
        // The PLANNED column is used as a truth value, so any non-zero value counts as planned.
        sb.append(Calls.PLANNED);
        sb.append(" AND CASE WHEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" IS NOT NULL AND A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" > 0 THEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" ELSE A.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" END = B.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE B.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" = ?");

        // Leaves out every call that has a missed-call row, whatever its approval status.
        sb.append(" AND A.");
        sb.append(Calls.ID);
        sb.append(" NOT IN ( SELECT ");
        sb.append(MissedCalls.CALL_ID_FK);
        sb.append(" FROM ");
        sb.append(MissedCalls.class.getSimpleName());
        sb.append(" )");

        open();
        try {
            // The order must match: the three statuses first, then the cycle day id.
            Cursor cursor = database.rawQuery(sb.toString(),
                    new String[]{String.valueOf(16),
                            String.valueOf(1),
                            String.valueOf(14),
                            String.valueOf(cycleDayId)});

            ArrayList<Call> calls = cursorToList(cursor);

            return calls;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached after a failed query, so callers get null rather than an empty list.
        return null;
    }

    /**
     * Counts unprocessed planned calls in the cycle up to the current cycle day's date. When
     * include is true, it also adds the planned calls of that period that have a missed-call row.
     */
    public int getUnprocessedCallCount(Cycle cycle, boolean include) {
        // The current cycle day must be set. Its date bounds both parts of the query and is read
        // before the try block.
        CycleDay currentCycleDay = DataLayer.cycleDay.getCurrentCycleDay();
        StringBuilder sb = new StringBuilder();

        // This part does not filter on status, so a missed call is counted whatever its status.
        if (include) {
            sb.append(" SELECT COUNT(*) FROM ");
            sb.append(table);
            sb.append(" A ");
            sb.append(" JOIN ");
            sb.append(InstitutionDoctorMaps.class.getSimpleName());
            sb.append(" IDM ON IDM.");
            sb.append(InstitutionDoctorMaps.ID);
            sb.append(" = A.");
            sb.append(Calls.INST_DOC_ID_FK);
            sb.append(" JOIN ");
            sb.append(MissedCalls.class.getSimpleName());
            sb.append(" B ");
            sb.append(" ON A.");
            sb.append(Calls.ID);
            sb.append(" = B.");
            sb.append(MissedCalls.CALL_ID_FK);
            sb.append(" JOIN ");
            sb.append(CycleDays.class.getSimpleName());
            sb.append(" C ");
            sb.append(" ON CASE WHEN A.");
            sb.append(Calls.RESCHEDULE_DATE);
            sb.append(" > 0 AND A.");
            sb.append(Calls.RESCHEDULE_DATE);
            sb.append(" IS NOT NULL THEN A.");
            sb.append(Calls.RESCHEDULE_DATE);
            sb.append(" ELSE A.");
            sb.append(Calls.CYCLE_DAY_ID_FK);
            sb.append(" END = C.");
            sb.append(CycleDays.CYCLE_DAY_ID);
            sb.append(" WHERE C.");
            sb.append(CycleDays.DATE);
            sb.append(" <= '");
            // The date is inlined between quotes and compared as text against the stored cycle day
            // dates.
            sb.append(currentCycleDay.getDate());
            sb.append("' AND C.");
            sb.append(CycleDays.CYCLE_SET_ID_FK);
            sb.append(" = ");
            sb.append(cycle.getSetId());
            sb.append(" AND C.");
            sb.append(CycleDays.CYCLE_NUMBER);
            sb.append(" = ");
            sb.append(cycle.getNumber());
            sb.append(" AND A.");
            sb.append(Calls.PLANNED);
            // UNION ALL keeps both counts even when they are equal
            sb.append(" UNION ALL");
        }

        sb.append(" SELECT COUNT(*) FROM ");
        sb.append(table);
        sb.append(" A ");
        sb.append(" JOIN ");
        sb.append(InstitutionDoctorMaps.class.getSimpleName());
        sb.append(" IDM ON IDM.");
        sb.append(InstitutionDoctorMaps.ID);
        sb.append(" = A.");
        sb.append(Calls.INST_DOC_ID_FK);
        sb.append(" JOIN ");
        sb.append(CycleDays.class.getSimpleName());
        sb.append(" C ");
        sb.append(" ON CASE WHEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" > 0 AND A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" IS NOT NULL THEN A.");
        sb.append(Calls.RESCHEDULE_DATE);
        sb.append(" ELSE A.");
        sb.append(Calls.CYCLE_DAY_ID_FK);
        sb.append(" END = C.");
        sb.append(CycleDays.CYCLE_DAY_ID);
        sb.append(" WHERE C.");
        sb.append(CycleDays.DATE);
        sb.append(" <= '");
        sb.append(currentCycleDay.getDate());
        sb.append("' AND C.");
        sb.append(CycleDays.CYCLE_SET_ID_FK);
        sb.append(" = ");
        sb.append(cycle.getSetId());
        sb.append(" AND C.");
        sb.append(CycleDays.CYCLE_NUMBER);
        sb.append(" = ");
        sb.append(cycle.getNumber());

        // The main part counts calls with no missed-call row and status 0 or 15. Rows in missed
        // calls are counted only by the optional part above.
        sb.append(" AND A.");
        sb.append(Calls.ID);
        sb.append(" NOT IN ( SELECT ");
        sb.append(MissedCalls.CALL_ID_FK);
        sb.append(" FROM ");
        sb.append(MissedCalls.class.getSimpleName());
        sb.append(" ) AND (A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" = ");
        sb.append(0);
        sb.append(" OR A.");
        sb.append(Calls.STATUS_ID_FK);
        sb.append(" = ");
        sb.append(15);
        sb.append(" ) ");
        sb.append(" AND A.");
        sb.append(Calls.PLANNED);

        // With include true, the query returns two rows. They are summed below, so a call can only
        // add to the total through one of the two parts.
        int count = 0;
        Log.d("CallLayer", "Query: " + sb.toString());
        open();
        try {
            Cursor cursor = database.rawQuery(sb.toString(), null);
            // Sums every returned row. It is one row without include and two with it.
            if (cursor.moveToFirst()) {
                do {
                    int temp = cursor.getInt(0);
                    count += temp;
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public int getUnprocessedCallCountRegardlessStatus(boolean include,
                                                       boolean include2) {

        // The cycle comes from the stored CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER preferences,
        // not from the caller.
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong(
                "CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt(
                "CURRENT_CYCLE_NUMBER"));

        return getUnprocessedCallCountRegardlessOfStatus(cycle, include,
                include2);
    }

	/**
	 * Counts the planned calls of the given cycle that have no missed-call record.
	 *
	 * @param currentCycle the cycle to count calls for
	 * @param regardlessOfStatus also count the planned calls that do have a missed-call record
	 * @param filterDate only count calls scheduled up to today
	 * @return the number of matching calls
	 */
	public int getUnprocessedCallCountRegardlessOfStatus(Cycle currentCycle, boolean regardlessOfStatus, boolean filterDate) {
		CycleDay today = DataLayer.cycleDay.getCurrentCycleDay();

		StringBuilder query = new StringBuilder();

		int nCount = 0;

		if ( regardlessOfStatus ) {
			// This first part counts planned calls through their missed-call rows.
			query.append(" SELECT COUNT(*) FROM ");
			query.append(table);
			query.append(" A ");

			// The inner join leaves out calls with no matching institution-doctor map.
			query.append(" JOIN ");
			query.append(InstitutionDoctorMaps.class.getSimpleName());
			query.append(" IDM ON IDM.");
			query.append(InstitutionDoctorMaps.ID);
			query.append(" = A.");
			query.append(Calls.INST_DOC_ID_FK);


			query.append(" JOIN ");
			query.append(MissedCalls.class.getSimpleName());
			query.append(" B ");
			query.append(" ON A.");
			query.append(Calls.ID);
			query.append(" = B.");
			query.append(MissedCalls.CALL_ID_FK);

			query.append(" JOIN ");
			query.append(CycleDays.class.getSimpleName());
			query.append(" C ");
			// A call is placed on its reschedule day when RESCHEDULE_DATE is set and above 0,
			// otherwise on its original cycle day. Example: CYCLE_DAY_ID_FK 5 with RESCHEDULE_DATE
			// 12 lands on cycle day 12, and with RESCHEDULE_DATE 0 or NULL it lands on day 5.
			query.append(" ON CASE WHEN A.");
			query.append(Calls.RESCHEDULE_DATE);
			query.append(" > 0 AND A.");
			query.append(Calls.RESCHEDULE_DATE);
			query.append(" IS NOT NULL THEN A.");
			query.append(Calls.RESCHEDULE_DATE);
			query.append(" ELSE A.");
			query.append(Calls.CYCLE_DAY_ID_FK);
			query.append(" END = C.");
			query.append(CycleDays.CYCLE_DAY_ID);
			query.append(" WHERE C.");
			query.append(CycleDays.CYCLE_SET_ID_FK);
			query.append(" = ");
			query.append(currentCycle.getSetId());
			query.append(" AND C.");
			query.append(CycleDays.CYCLE_NUMBER);
			query.append(" = ");
			query.append(currentCycle.getNumber());

			// Only days up to and including today count. The date is compared as quoted text.
			if ( filterDate )  {
				query.append(" AND C.");
				query.append(CycleDays.DATE);
				query.append(" <= '");
				query.append(today.getDate());
				query.append("'");
			}

			query.append(" AND A.");
			query.append(Calls.PLANNED);

			// UNION ALL keeps both count rows even when they are equal, so they can be summed
			query.append(" UNION ALL");
		}

		query.append(" SELECT COUNT(*) FROM ");
		query.append(table);
		query.append(" A ");

		query.append(" JOIN ");
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" IDM ON IDM.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" = A.");
		query.append(Calls.INST_DOC_ID_FK);

		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" C ");
		query.append(" ON CASE WHEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" > 0 AND A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" IS NOT NULL THEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" ELSE A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" END = C.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE C.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ");
		query.append(currentCycle.getSetId());
		query.append(" AND C.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ");
		query.append(currentCycle.getNumber());

		if ( filterDate )  {
			query.append(" AND C.");
			query.append(CycleDays.DATE);
			query.append(" <= '");
			query.append(today.getDate());
			query.append("'");
		}

		// If any missed-call row has a NULL call id, NOT IN matches nothing and this part counts
		// 0.
		query.append(" AND A.").append(Calls.ID).append(" NOT IN ( SELECT ")
				.append(MissedCalls.CALL_ID_FK).append(" FROM ")
				.append(MissedCalls.class.getSimpleName()).append(" )");

		query.append(" AND A.");
		query.append(Calls.PLANNED);

		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), null);
			// With regardlessOfStatus the query returns two count rows, which are summed here.
			// Example: 3 calls with missed-call rows plus 7 without gives 10. Otherwise there is a
			// single row.
			if (cursor.moveToFirst()) {
				do {
					nCount += cursor.getInt(0);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return nCount;
	}

	/**
	 * Counts planned calls in the cycle, placed by reschedule day as above, whose status is
	 * neither 1 nor 16. Status 14 is also left out unless includeAllStatus is set. Approved missed
	 * calls are excluded only when filterApprovedMissedCalls is false.
	 */
	public int getUnprocessedCallCount(Cycle currentCycle, boolean includeAllStatus, boolean filterDate, boolean filterApprovedMissedCalls) {
		CycleDay today = DataLayer.cycleDay.getCurrentCycleDay();

		StringBuilder query = new StringBuilder();
		// With no GROUP BY this yields one row. Only column 0, the count, is read, and the A.*
		// values are ignored.
		query.append(" SELECT COUNT(*), A.* FROM ");
		query.append(table);
		query.append(" A ");

		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" C ");
		query.append(" ON CASE WHEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" > 0 AND A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" IS NOT NULL THEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" ELSE A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" END = C.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE C.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ");
		query.append(currentCycle.getSetId());
		query.append(" AND C.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ");
		query.append(currentCycle.getNumber());

		if ( filterDate )  {
			query.append(" AND C.");
			query.append(CycleDays.DATE);
			query.append(" <= '");
			query.append(today.getDate());
			query.append("'");
		}

		query.append(" AND A.");
		query.append(Calls.PLANNED);

		// 16 and 1 are the statuses getCoveredCallCount counts, so those calls are left out here.
		query.append(" AND A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" NOT IN ( ");
		query.append(1);
		query.append(" , ");
		query.append(16);
		query.append(")");

		if (!includeAllStatus) {
			query.append(" AND A.");
			query.append(Calls.STATUS_ID_FK);
			query.append(" NOT IN (");
			query.append(14);
			query.append(")");
		}

		if (!filterApprovedMissedCalls) {
			query.append(" AND A.");
			query.append(Calls.ID);
			query.append(" NOT IN (SELECT ");
			query.append(MissedCalls.ID);
			query.append(" FROM ");
			query.append(MissedCalls.class.getSimpleName());
			query.append(" WHERE ");
			query.append(MissedCalls.STATUS_APPROVED);
			query.append(")");

		}

		Log.d("JORDAN", "Query: " + query.toString());

		int nCount = 0;

		open();

		try {
			Cursor c = database.rawQuery(query.toString(), null);

			if (c.moveToFirst()) {
				do {
					nCount += c.getInt(0);
				} while (c.moveToNext());
			}

			c.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return nCount;
	}

	/**
	 * Takes the current cycle from the CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER preferences.
	 */
	public int getUnprocessedCallCountForCurrentCycleUpToCurrentDate(boolean includeAllStatus, boolean filterDate) {
		Cycle cycle = new Cycle();
		cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
		cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

		return getUnprocessedCallCount(cycle, includeAllStatus, filterDate, true);
	}

	public int getUnprocessedCallCountForCurrentCycle(boolean includeAllStatus) {
		Cycle cycle = new Cycle();
		cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
		cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

		return getUnprocessedCallCount(cycle, includeAllStatus, true, true);
	}

	/**
	 * Passing false for filterApprovedMissedCalls adds the approved-missed-call exclusion.
	 */
	public int getUnprocessedCallCountForCurrentCycle() {
		Cycle cycle = new Cycle();
		cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
		cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

		return getUnprocessedCallCount(cycle, true, true, false);
	}

	public int getCoveredCallCountForCurrentCycle(boolean checkPlanned, int includeGeneric, boolean checkPlan) {
		Cycle cycle = new Cycle();
		cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
		cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

		return getCoveredCallCount(cycle, checkPlanned, includeGeneric, checkPlan, null);
	}

	public int getCoveredCallCountForCurrentCycle(boolean checkPlanned, int includeGeneric, boolean checkPlan, String specializationGroupCode) {
		Cycle cycle = new Cycle();
		cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
		cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

		return getCoveredCallCount(cycle, checkPlanned, includeGeneric, checkPlan, specializationGroupCode);
	}

	/**
	 * Counts distinct calls of the cycle with status 16 or 1, placed by their original cycle day
	 * and not by reschedule date. The specialization group filter applies only when
	 * specializationGroupCode is not null.
	 */
	public int getCoveredCallCount(Cycle cycle, boolean checkPlanned, int includeGeneric, boolean checkPlan, String specializationGroupCode) {
		StringBuilder query = new StringBuilder();

		// The inner query groups by call id, so a call that joins several plan detail rows is
		// counted once. Example: one call matching 3 plan details adds 1, not 3.
		query.append("SELECT COUNT(1) FROM (");

		query.append(" SELECT A.");

		query.append(Calls.ID);

		query.append(" FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ON A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" =  B.");
		query.append(CycleDays.CYCLE_DAY_ID);

		query.append(" LEFT JOIN ");
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" IDM ON A.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = IDM.");
		query.append(InstitutionDoctorMaps.ID);

		query.append(" LEFT JOIN ");
		query.append(DoctorClasses.class.getSimpleName());
		query.append(" DC ON IDM.");
		query.append(InstitutionDoctorMaps.CLASS_ID_FK);
		query.append(" = DC.");
		query.append(DoctorClasses.ID);
		query.append(" AND DC.");
		query.append(DoctorClasses.CLASS_VALIDITY);

		query.append(" LEFT JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" INS ");
		query.append(" ON INS.");
		query.append(Institutions.INST_ID);
		query.append(" = IDM.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);

		// 1 joins only non-generic institutions and 2 only generic ones. Any other value puts no
		// generic condition on the join.
		if ( includeGeneric == 1 ) {
			query.append(" AND INS.");
			query.append(Institutions.GENERIC);
			query.append(" = 0 ");
		} else if ( includeGeneric == 2 ) {
			query.append(" AND INS.");
			query.append(Institutions.GENERIC);
			query.append(" = 1 ");
		}

		// Together with the PD check after the WHERE clause, this keeps only calls whose
		// institution-doctor map has a plan detail in a plan of the call's cycle.
		if ( checkPlan ) {
			query.append(" LEFT JOIN ");
			query.append(Plans.class.getSimpleName());
			query.append(" P ");
			query.append(" ON P.");
			query.append(Plans.CYCLE_SET_ID_FK);
			query.append(" = B.");
			query.append(CycleDays.CYCLE_SET_ID_FK);
			query.append(" AND P.");
			query.append(Plans.CYCLE_NUMBER);
			query.append(" = B.");
			query.append(CycleDays.CYCLE_NUMBER);

			query.append(" LEFT JOIN ");
			query.append(PlanDetails.class.getSimpleName());
			query.append(" PD ");
			query.append(" ON P.");
			query.append(Plans.ID);
			query.append(" = PD.");
			query.append(PlanDetails.PLAN_ID_FK);
			query.append(" AND PD.");
			query.append(PlanDetails.INST_DOC_ID_FK);
			query.append(" = A.");
			query.append(Calls.INST_DOC_ID_FK);
			query.append(" AND PD.");
			query.append(PlanDetails.PLAN_DETAIL_ID);
			query.append(" NOT NULL ");
		}

		// These inner joins drop calls whose doctor or specialization is missing, or whose
		// specialization is outside the group.
		if ( specializationGroupCode != null ) {
			query.append(" JOIN ");
			query.append(Doctors.class.getSimpleName());
			query.append(" DOC");
			query.append(" ON IDM.");
			query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
			query.append(" = DOC.");
			query.append(Doctors.DOC_ID);

			query.append(" JOIN ");
			query.append(Specializations.class.getSimpleName());
			query.append(" SPEC");
			query.append(" ON DOC.");
			query.append(Doctors.SPECIALIZATION_ID_FK);
			query.append(" = SPEC.");
			query.append(Specializations.ID);
			query.append(" AND SPEC.");
			query.append(Specializations.SPECIALIZATION_GROUP_CODE);
			query.append(" = ?");
		}

		query.append(" WHERE B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? AND B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");

		query.append(" AND (A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? OR A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? )");

		// A call counts only if its institution-doctor map links to a doctor class passing
		// CLASS_VALIDITY.
		query.append(" AND DC.");
		query.append(DoctorClasses.CLASS_VALIDITY);
		// When checkPlanned is false, the call's planned flag decides. When it is true, the flag
		// is ignored and the institution-doctor map must instead appear in a plan detail on a day
		// of the same cycle.
		if ( !checkPlanned ) {
			query.append(" AND ");
			query.append(Calls.PLANNED);
			query.append(" = ");
			query.append(1);
		} else {
			query.append(" AND A.");
			query.append(Calls.INST_DOC_ID_FK);
			query.append(" IN ( ");
			query.append("SELECT ");
			query.append(PlanDetails.INST_DOC_ID_FK);
			query.append(" FROM ");
			query.append(Plans.class.getSimpleName());
			// Inside this subquery, A, B and C name Plans, PlanDetails and CycleDays, not the
			// outer tables.
			query.append(" A ");
			query.append(" JOIN ");
			query.append(PlanDetails.class.getSimpleName());
			query.append(" B ");
			query.append(" ON A.");
			query.append(Plans.ID);
			query.append(" = B.");
			query.append(PlanDetails.PLAN_ID_FK);

			query.append(" JOIN ");
			query.append(CycleDays.class.getSimpleName());
			query.append(" C ");
			query.append(" ON B.");
			query.append(PlanDetails.CYCLE_DAY_ID_FK);
			query.append(" = C.");
			query.append(CycleDays.CYCLE_DAY_ID);
			query.append(" WHERE C.");
			query.append(CycleDays.CYCLE_SET_ID_FK);
			query.append(" = ");
			// Writing these values into the text keeps the bound arguments at four, or five with a
			// group code.
			query.append(cycle.getSetId());
			query.append(" AND C.");
			query.append(CycleDays.CYCLE_NUMBER);
			query.append(" = ");
			query.append(cycle.getNumber());
			query.append(")");
		}

		if (checkPlan) {
			query.append(" AND PD.");
			query.append(PlanDetails.PLAN_DETAIL_ID);
			query.append(" NOT NULL ");
		}

		query.append(" GROUP BY A.");
		query.append(Calls.ID);

		query.append(")");

		int nCount = 0;

		open();

		try {
			String[] args;
			if ( specializationGroupCode != null ) {
				// the specialization group code placeholder comes before those of the WHERE clause
				args = new String[]{specializationGroupCode, String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(16), String.valueOf(1) };
			} else {
				args = new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(16), String.valueOf(1) };
			}

			Log.d(getClass().getSimpleName(), query.toString());
			Cursor c = database.rawQuery(query.toString(), args);

			if (c.moveToFirst())
				nCount = c.getInt(0);

			c.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return nCount;
	}

	/**
	 * Counts the calls of one institution-doctor map in the cycle with status 16 or 1, placed by
	 * their original cycle day.
	 */
	public int getCoveredCallCount(Cycle cycle, long instDocId, boolean checkPlanned) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT COUNT(*) FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ON A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" =  B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? AND B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");

		query.append(" AND (A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? OR A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? ) ");

		query.append(" AND A.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = ? ");

		if ( !checkPlanned ) {
			query.append(" AND ");
			query.append(Calls.PLANNED);
			query.append(" = ");
			query.append(1);
		}

		int nCount = 0;

		open();

		try {
			// The argument order follows the placeholders: set id, cycle number, the two statuses,
			// then instDocId.
			Cursor c = database.rawQuery(query.toString(), new String[]{ String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(16), String.valueOf(1), String.valueOf(instDocId) });
			if (c.moveToFirst())
				nCount = c.getInt(0);

			c.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return nCount;
	}

    /**
     * Counts calls for one institution-doctor link in the cycle whose status is 16 or 1. With
     * includeUnplanned false, only planned calls count. Returns 0 when nothing matches or the
     * query throws.
     */
    public int getCoveredCallCount(Cycle cycle, long institutionDoctorId, boolean includeUnplanned, boolean planMissed) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
                .append("COUNT(1) FROM (")
                .append("SELECT A.")
                .append(Calls.ID)
                .append(" FROM ")
                .append(table)
                .append(" A JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" B ")
                .append("ON A.")
                .append(Calls.CYCLE_DAY_ID_FK)
                .append(" =  B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" WHERE B.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ")
                .append(" AND (A.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? OR A.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? ) ")
                .append(" AND A.")
                .append(Calls.INST_DOC_ID_FK)
                .append(" = ? ");

        // This applies to the call branch only. The missed-call branch appended below has no
        // planned filter.
        if (!includeUnplanned) {
            query.append(" AND ")
                    .append(Calls.PLANNED)
                    .append(" = ")
                    .append(1);
        }
        // Also count missed calls whose approval status is 3
        if (planMissed) {
            // UNION removes duplicate call ids. A call that is both covered and a missed call with
            // approval status 3 is counted once. This branch checks neither the call's status nor
            // its planned flag.
            query.append(" UNION ")
                    .append("SELECT MISS.")
                    .append(MissedCalls.CALL_ID_FK)
                    .append(" FROM ")
                    .append(MissedCalls.class.getSimpleName())
                    .append(" MISS ")
                    .append(" JOIN ")
                    .append(Calls.class.getSimpleName())
                    .append(" CALL ")
                    .append(" ON MISS.")
                    .append(MissedCalls.CALL_ID_FK)
                    .append(" = CALL.")
                    .append(Calls.ID)
                    .append(" AND MISS.")
                    .append(MissedCalls.STATUS_APPROVED)
                    .append(" = ")
                    .append(3)
                    .append(" JOIN ")
                    .append(CycleDays.class.getSimpleName())
                    .append(" B ")
                    .append(" ON CALL.")
                    .append(Calls.CYCLE_DAY_ID_FK)
                    .append(" =  B.")
                    .append(CycleDays.CYCLE_DAY_ID)
                    .append(" WHERE B.")
                    .append(CycleDays.CYCLE_SET_ID_FK)
                    .append(" = ? AND B.")
                    .append(CycleDays.CYCLE_NUMBER)
                    .append(" = ? ")
                    .append(" AND ")
                    .append("CALL.")
                    .append(Calls.INST_DOC_ID_FK)
                    .append(" = ?");
        }
        // This closes the derived table opened after COUNT(1), in both variants of the query.
        query.append(")");
        open();
        int count = 0;
        try {
            // The argument order matches the placeholders. For the call branch it is cycle set,
            // cycle number, the two statuses and the link. For the missed branch it is cycle set,
            // cycle number and the link again.
            String args[] = planMissed ?
                    new String[]{String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(16),
                            String.valueOf(1),
                            String.valueOf(institutionDoctorId),
                            String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(institutionDoctorId)} :
                    new String[]{String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(16),
                            String.valueOf(1),
                            String.valueOf(institutionDoctorId)};

            Cursor cursor = database.rawQuery(query.toString(), args);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }

    /**
     * Builds one report per institution-doctor link of the institution. Returns null when the link
     * list is null; an empty list gives an empty report list.
     */
    public ArrayList<CallReport> getReports(Cycle cycle, long institutionId, boolean unplanned, boolean missed) {
        ArrayList<Long> instDocIds = DataLayer.institutionDoctorMap.getInstitutionDoctorIdList(institutionId);
        if (instDocIds != null) {
            ArrayList<CallReport> reports = new ArrayList<>();
            CallReport report;
            long classId;
            for (Long instDocId : instDocIds) {
                classId = DataLayer.institutionDoctorMap.getDoctorClassId(instDocId);
                report = new CallReport();
                report.setCycleSetId(cycle.getSetId());
                report.setCycleNumber(cycle.getNumber());
                report.setInstitutionDoctorId(instDocId);
                report.setClassId(classId);
                report.setCallCount(getCoveredCallCount(cycle, instDocId,
                        unplanned));
                report.setPlanCount(getCallCount(cycle, instDocId,
                        unplanned, missed));
                report.setDoctorMaxVisit(DataLayer.doctorClass.get(classId).getMaxVisit());
                reports.add(report);
            }
            return reports;
        }
        return null;
    }

    /**
     * Links are filtered by the doctor, class and specialization lists. Class id and max visit
     * come from each map row rather than from separate lookups. Plan counts are always requested
     * with false for unplanned. Returns null when the map list is null.
     */
    public ArrayList<CallReport> getReports(Cycle cycle, long institutionId, ArrayList<Long> doctorIds,
                                            ArrayList<Long> doctorClassList,
                                            ArrayList<Integer> specificationIdList, boolean unplanned,
                                            boolean missed, boolean plannedMissed, boolean targetCheck) {
        ArrayList<InstitutionDoctorMap> maps =
                DataLayer.institutionDoctorMap.getInstitutionDoctorIdList(institutionId, doctorIds,
                        doctorClassList, specificationIdList);
        if (maps != null) {
            ArrayList<CallReport> reports = new ArrayList<>();
            CallReport report;
            for (InstitutionDoctorMap map : maps) {
                report = new CallReport();
                report.setCycleSetId(cycle.getSetId());
                report.setCycleNumber(cycle.getNumber());
                report.setInstitutionDoctorId(map.getInstitutionId());
                report.setClassId(map.getDoctorClassId());
                report.setCallCount(getCoveredCallCount(cycle, map.getId(),
                        unplanned, plannedMissed));
                report.setPlanCount(getCallCount(cycle, map.getId(),
                        false, missed, targetCheck));
                report.setDoctorMaxVisit(map.getDoctorClassMaxVisit());
                reports.add(report);
            }
            return reports;
        }
        return null;
    }

    /**
     * Builds one report per link matching the institution, doctor and class filters. Covered
     * counts never include approved missed calls. Plan counts are always requested with false and
     * true as the unplanned and last flags. Returns null when the link list is null.
     */
    public ArrayList<CallReport> getReportsByInstitutionId(Cycle cycle, long institutionId,
                                                           ArrayList<Long> doctorIds,
                                                           ArrayList<Long> doctorClassList,
                                                           boolean unplanned, boolean missed) {
        ArrayList<Long> instDocIds =
                DataLayer.institutionDoctorMap.
                        getInstitutionDoctorIdListByInstitutionId(institutionId, doctorIds,
                                doctorClassList);
        if (instDocIds != null) {
            ArrayList<CallReport> reports = new ArrayList<>();
            CallReport report;
            long classId;
            for (Long instDocId : instDocIds) {
                classId = DataLayer.institutionDoctorMap.getDoctorClassId(instDocId);
                report = new CallReport();
                report.setCycleSetId(cycle.getSetId());
                report.setCycleNumber(cycle.getNumber());
                report.setInstitutionDoctorId(instDocId);
                report.setClassId(classId);
                report.setCallCount(getCoveredCallCount(cycle, instDocId,
                        unplanned, false));
                report.setPlanCount(getCallCount(cycle, instDocId,
                        false, missed, true));
                report.setDoctorMaxVisit(DataLayer.doctorClass.get(classId).getMaxVisit());
                reports.add(report);
            }
            return reports;
        }
        return null;
    }

    /**
     * Reads the current cycle set and number from preferences and counts with no specialization
     * filter.
     */
    public int getReachedDoctorCountForCurrentCycle(boolean unplanned, int insType, boolean includePlanDetails) {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).
                getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).
                getInt("CURRENT_CYCLE_NUMBER"));
        return getReachedDoctorCountForCycle(cycle, unplanned, insType, includePlanDetails, null);
    }

    /**
     * Same as the overload above, but restricted to the given specialization group; a null code
     * means no group filter.
     */
    public int getReachedDoctorCountForCurrentCycle(boolean unplanned, int insType, boolean includePlanDetails, String specializationGroupCode) {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).
                getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).
                getInt("CURRENT_CYCLE_NUMBER"));
        return getReachedDoctorCountForCycle(cycle, unplanned, insType, includePlanDetails, specializationGroupCode);
    }

    /**
     * Counts distinct doctors, so a doctor mapped to several institutions counts once. Only calls
     * with status 16 or 1 in the cycle count, and only for doctors who have a plan detail in a
     * plan of the same cycle. Returns 0 when nothing matches or the query throws.
     */
    public int getReachedDoctorCount(Cycle cycle) {
        StringBuilder query = new StringBuilder();
        // Inside the IN subquery the aliases A, B and C are reused and refer to Plans, PlanDetails
        // and InstitutionDoctorMaps, not to the outer tables.
        query.append(" SELECT ")
                .append("COUNT(1)")
                .append(" FROM (")
                .append(" SELECT DISTINCT C.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ")
                .append(table)
                .append(" A ")
                .append(" JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" B ")
                .append(" ON A.")
                .append(Calls.CYCLE_DAY_ID_FK)
                .append(" =  B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" C ")
                .append(" ON A.")
                .append(Calls.INST_DOC_ID_FK)
                .append(" =  C.")
                .append(InstitutionDoctorMaps.ID)
                .append(" WHERE B.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ")
                .append(" AND (A.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? OR A.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ? ) ")
                .append(" AND C.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" IN ")
                .append("(SELECT DISTINCT C.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ")
                .append(Plans.class.getSimpleName())
                .append(" A ")
                .append(" JOIN ")
                .append(PlanDetails.class.getSimpleName())
                .append(" B ")
                .append(" ON A.")
                .append(Plans.ID)
                .append(" = B.")
                .append(PlanDetails.PLAN_ID_FK)
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" C ")
                .append(" ON B.")
                .append(PlanDetails.INST_DOC_ID_FK)
                .append(" = C.")
                .append(InstitutionDoctorMaps.ID)
                .append(" WHERE A.")
                .append(Plans.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append(" AND A.")
                .append(Plans.CYCLE_NUMBER)
                .append(" = ? ")
                .append(")")
                .append(")");
        open();
        int count = 0;
        try {
            // The arguments follow placeholder order: cycle set and number for the calls, the two
            // statuses, then cycle set and number for the plan subquery.
            String args[] = new String[]{String.valueOf(cycle.getSetId()),
                    String.valueOf(cycle.getNumber()),
                    String.valueOf(16),
                    String.valueOf(1),
                    String.valueOf(cycle.getSetId()),
                    String.valueOf(cycle.getNumber())};

            Cursor cursor = database.rawQuery(query.toString(), args);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }

    /**
     * Counts distinct institution-doctor links, not doctors, that have a call with status 1 or 16
     * in the given cycle. A link reached by several calls counts once, so three calls on one link
     * and one call on another give 2. Returns 0 when nothing matches or the query throws.
     */
    public int getReachedDoctorCountForCycle(Cycle cycle, boolean unplanned, int insType, boolean includePlanDetails, String specializationGroupCode) {
        StringBuilder query = new StringBuilder();
        // Placeholders appear in text order: cycle set and number in the joined doctor subquery,
        // then the specialization group code when one is given, then cycle set and number in the
        // outer WHERE, then cycle set and number in the trailing IN subquery. The argument arrays
        // below must keep that order.
        query.append(" SELECT ")
                .append("COUNT(DISTINCT ")
                .append(Calls.INST_DOC_ID_FK)
                .append(") FROM ( ")
                .append(" SELECT C.")
                .append(Calls.INST_DOC_ID_FK)
                .append(", I.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(table)
                .append(" C ")
                .append(" LEFT JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" I ")
                .append(" ON C.")
                .append(Calls.INST_DOC_ID_FK)
                .append(" = I.")
                .append(InstitutionDoctorMaps.ID)
                .append(" AND I.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" IN ")
                .append("( SELECT I.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(table)
                .append(" C ")
                .append(" LEFT JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" I ")
                .append(" ON C.")
                .append(Calls.INST_DOC_ID_FK)
                .append(" = I.")
                .append(InstitutionDoctorMaps.ID)
                .append(" LEFT JOIN ")
                .append(DoctorClasses.class.getSimpleName())
                .append(" DC ")
                .append(" ON I.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" LEFT JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" CD ")
                .append(" ON CD.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" = C.")
                .append(Calls.CYCLE_DAY_ID_FK)
                .append(" WHERE ");
        // The condition ends in AND so that the cycle filter appended next always completes the
        // WHERE, whether or not the planned filter is added.
        if (!unplanned) {
            query.append(" C.")
                    .append(Calls.PLANNED)
                    .append(" = ")
                    .append(1)
                    .append(" AND ");
        }
        query.append(" CD.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND CD.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ")
                .append(") ")
                .append(" LEFT JOIN ")
                .append(DoctorClasses.class.getSimpleName())
                .append(" DC ")
                .append(" ON I.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" AND DC.")
                .append(DoctorClasses.CLASS_VALIDITY)
                .append(" LEFT  JOIN ")
                .append(Institutions.class.getSimpleName())
                .append(" INS ")
                .append(" ON INS.")
                .append(Institutions.INST_ID)
                .append(" = I.")
                .append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        // insType 1 keeps non-generic institutions, 2 keeps generic ones, anything else keeps all
        if (insType != 1) {
            if (insType == 2) {
                query.append(" AND INS.")
                        .append(Institutions.GENERIC)
                        .append(" = 1 ");
            }
        } else {
            query.append(" AND INS.")
                    .append(Institutions.GENERIC)
                    .append(" = 0 ");
        }

        // This inner join drops calls with no matching cycle day, so the outer WHERE on CD only
        // sees calls that belong to a cycle day.
        query.append(" JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" CD ")
                .append(" ON CD.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" = C.")
                .append(Calls.CYCLE_DAY_ID_FK);
        // Joining plans of the same cycle, and a plan detail for the same link, keeps only links
        // that were planned in that cycle.
        if (includePlanDetails) {
            query.append(" JOIN ")
                    .append(Plans.class.getSimpleName())
                    .append(" P ")
                    .append(" ON P.")
                    .append(Plans.CYCLE_SET_ID_FK)
                    .append(" = CD.")
                    .append(CycleDays.CYCLE_SET_ID_FK)
                    .append(" AND P.")
                    .append(Plans.CYCLE_NUMBER)
                    .append(" = CD.")
                    .append(CycleDays.CYCLE_NUMBER)
                    .append(" JOIN ")
                    .append(PlanDetails.class.getSimpleName())
                    .append(" PD ")
                    .append(" ON P.")
                    .append(Plans.ID)
                    .append(" = PD.")
                    .append(PlanDetails.PLAN_ID_FK)
                    .append(" AND PD.")
                    .append(PlanDetails.INST_DOC_ID_FK)
                    .append(" = C.")
                    .append(Calls.INST_DOC_ID_FK)
                    .append(" AND PD.")
                    .append(PlanDetails.PLAN_DETAIL_ID)
                    .append(" NOT NULL ");
        }

        // The inner joins to doctors and specializations drop every doctor whose specialization is
        // not in the requested group. With a null code these joins are not added and no
        // specialization filter applies.
        if (specializationGroupCode != null) {
            query.append(" JOIN ").append(Doctors.class.getSimpleName()).append(" DOC")
                    .append(" ON I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" = DOC.")
                    .append(Doctors.DOC_ID).append(" JOIN ").append(Specializations.class.getSimpleName())
                    .append(" SPEC").append(" ON DOC.").append(Doctors.SPECIALIZATION_ID_FK).append(" = SPEC.")
                    .append(Specializations.ID).append(" AND SPEC.").append(Specializations.SPECIALIZATION_GROUP_CODE)
                    .append(" = ?");
        }

        // The IN test here also drops rows where the left join to InstitutionDoctorMaps found no
        // link, because a null doctor id never matches IN. This makes the earlier left join behave
        // like an inner join.
        query.append(" WHERE CD.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append(" AND CD.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ")
                .append(" AND (C.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ")
                .append(1)
                .append(" OR C.")
                .append(Calls.STATUS_ID_FK)
                .append(" = ")
                .append(16)
                .append(" ) ")
                .append(" AND I.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" IN ")
                .append("( SELECT I.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(table)
                .append(" C ")
                .append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName())
                .append(" I ")
                .append(" ON C.")
                .append(Calls.INST_DOC_ID_FK)
                .append(" = I.")
                .append(InstitutionDoctorMaps.ID)
                .append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName())
                .append(" DC ")
                .append(" ON I.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" CD ")
                .append(" ON CD.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" = C.")
                .append(Calls.CYCLE_DAY_ID_FK)
                .append(" WHERE ");
        if (!unplanned) {
            query.append(" C.")
                    .append(Calls.PLANNED)
                    .append(" = ")
                    .append(1)
                    .append(" AND ");
        }
        // The outer DC.CLASS_VALIDITY test drops rows whose class join found nothing or whose
        // class is not valid. This turns the left join to DoctorClasses into a filter.
        query.append(" CD.")
                .append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append("AND CD.")
                .append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ")
                .append(") ")
                .append(" AND DC.")
                .append(DoctorClasses.CLASS_VALIDITY);
        if (includePlanDetails) {
            query.append(" AND PD.")
                    .append(PlanDetails.PLAN_DETAIL_ID)
                    .append(" NOT NULL ");
        }
        // Grouping by link gives one row per link, and the outer COUNT(DISTINCT) then counts those
        // rows.
        query.append(" GROUP BY C.")
                .append(Calls.INST_DOC_ID_FK)
                .append(")");

        open();
        int count = 0;
        try {
            // The specialization group code placeholder sits between the first subquery and the outer WHERE
            String args[] = specializationGroupCode != null ?
                    new String[]{String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            specializationGroupCode,
                            String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber())} :
                    new String[]{String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber()),
                            String.valueOf(cycle.getSetId()),
                            String.valueOf(cycle.getNumber())};
            Cursor cursor = database.rawQuery(query.toString(), args);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }

    /**
     * Reads the current cycle from the same preference keys as the reach counts and delegates with
     * no specialization group.
     */
    public int getDoctorCountForCurrentCycle(boolean unplanned, int insType) {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).
                getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).
                getInt("CURRENT_CYCLE_NUMBER"));
        return getDoctorCountForCycle(cycle, unplanned, insType, null);
    }

    /**
     * Reads the current cycle set and number from preferences and delegates; the three filters
     * pass through unchanged.
     */
    public int getDoctorCountForCurrentCycle(boolean classFilter, int institutionFilter, String specializationCode) {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return getDoctorCountForCycle(cycle, classFilter, institutionFilter, specializationCode);
    }

    public int getDoctorCount(Cycle cycle) {
        // Counts distinct doctor ids. A doctor counts when they have a call in the cycle, appear
        // in a plan for the same cycle and have a class whose validity column is true. They also
        // need at least one call in the cycle without a missed-call row of approval status 2.
        // INTERSECT applies to the whole first SELECT, so a doctor must satisfy both halves.
        StringBuilder stringBuilder = new StringBuilder(" SELECT COUNT(1)")
                .append(" FROM (")
                .append("SELECT DISTINCT C.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" =  B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" C ")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" =  C.")
                .append(InstitutionDoctorMaps.ID)
                .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON C.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ?").append(" AND B.")
                .append(CycleDays.CYCLE_NUMBER).append(" = ? ")
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY)
                .append(" AND C.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" IN (").append("SELECT DISTINCT C.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(Plans.class.getSimpleName()).append(" A ")
                .append(" JOIN ").append(PlanDetails.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Plans.ID).append(" = B.")
                .append(PlanDetails.PLAN_ID_FK)
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" C ")
                .append(" ON B.").append(PlanDetails.INST_DOC_ID_FK).append(" = C.")
                .append(InstitutionDoctorMaps.ID)
                .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON C.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" WHERE A.").append(Plans.CYCLE_SET_ID_FK).append(" = ? ")
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY)
                .append(" AND A.").append(Plans.CYCLE_NUMBER).append(" = ? ").append(")")
                .append(" INTERSECT ")
                .append("SELECT C.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(Calls.class.getSimpleName()).append(" A ")
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" C ")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = C.")
                .append(InstitutionDoctorMaps.ID)
                .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON C.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" =  B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" AND A.").append(Calls.ID).append(" NOT IN (")
                .append("SELECT M.").append(MissedCalls.CALL_ID_FK).append(" FROM ")
                .append(MissedCalls.class.getSimpleName()).append(" M ")
                .append(" WHERE M.").append(MissedCalls.STATUS_APPROVED)
                .append(" = ").append(2)
                .append(" )")
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ?").append(" AND B.")
                .append(CycleDays.CYCLE_NUMBER).append(" = ? ").append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY)
                .append(")");
        open();

        int doctorCount = 0;
        try {
            // There are six placeholders, as three set and number pairs in query order: the outer
            // cycle-day filter, the plan subquery, then the INTERSECT half. Set 5, number 3 binds
            // 5, 3, 5, 3, 5, 3.
            String[] args = new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()),
                    String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()),
                    String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())};
            Cursor cursor = database.rawQuery(stringBuilder.toString(), args);
            // COUNT without GROUP BY always yields one row, so doctorCount stays 0 only when the
            // query throws.
            if (cursor.moveToFirst())
                doctorCount = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            // Any failure is swallowed and 0 is returned, which a caller cannot tell apart from a
            // cycle with no doctors.
            e.printStackTrace();
        }

        return doctorCount;
    }

    /**
     * Counts links seen in the cycle's calls and plan, minus those whose calls were all missed
     * with approval status 2. A null specializationCode skips the specialization joins and their
     * args.
     */
    public int getDoctorCountForCycle(Cycle cycle, boolean classValidityFilterOn, int institutionFilter, String specializationCode){
        StringBuilder stringBuilder = new StringBuilder();

        // This counts distinct institution-doctor link ids, so a doctor called at two institutions
        // counts twice. getDoctorCount counts doctor ids instead.
        stringBuilder.append(" SELECT COUNT(DISTINCT ").append(Calls.INST_DOC_ID_FK).append(")");
        stringBuilder.append(" FROM ").append("( ");

        // This is the first SELECT of the EXCEPT pair. Its LEFT JOIN condition holds two
        // placeholders, which is why args starts with set and number.
        stringBuilder.append("SELECT C.").append(Calls.INST_DOC_ID_FK).append(" FROM ").append(table).append(" C ")
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" I ")
                .append(" ON C.").append(Calls.INST_DOC_ID_FK).append(" = I.").append(InstitutionDoctorMaps.ID)
                .append(" AND I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" IN ").append("( SELECT I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(table).append(" C ")
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" I ")
                .append(" ON C.").append(Calls.INST_DOC_ID_FK).append(" = I.").append(InstitutionDoctorMaps.ID)
                .append(" LEFT JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON I.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" LEFT JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ")
                .append(" ON CD.").append(CycleDays.CYCLE_DAY_ID).append(" = C.").append(Calls.CYCLE_DAY_ID_FK)
                .append(" WHERE ")
                .append(" C.").append(Calls.INST_DOC_ID_FK)
                .append(" IN (").append("SELECT A.").append(PlanDetails.INST_DOC_ID_FK)
                .append(" FROM ").append(PlanDetails.class.getSimpleName()).append(" A ")
                .append(" JOIN ").append(Plans.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(PlanDetails.PLAN_ID_FK).append(" = B.").append(Plans.ID)
                .append(" WHERE B.").append(Plans.CYCLE_SET_ID_FK)
                .append(" = ").append(cycle.getSetId())
                .append(" AND B.").append(Plans.CYCLE_NUMBER)
                .append(" = ").append(cycle.getNumber())
                .append(")")
                .append(" AND CD.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND CD.").append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ) ");

        stringBuilder.append(" LEFT JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON I.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY);

        stringBuilder.append(" LEFT JOIN ").append(Institutions.class.getSimpleName()).append(" INS ")
                .append(" ON INS.").append(Institutions.INST_ID).append(" = I.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);

        // 1 keeps non-generic institutions only, 2 keeps generic ones only; any other value keeps all
        switch (institutionFilter){
            case 1:
                stringBuilder.append(" AND INS.").append(Institutions.GENERIC)
                        .append(" = ").append(0).append(" ");
                break;
            case 2:
                stringBuilder.append(" AND INS.").append(Institutions.GENERIC)
                        .append(" = ").append(1).append(" ");
                break;
        }

        // This inner join, with the WHERE below, restricts rows to the given cycle. The CD alias
        // inside the earlier subquery is a separate scope.
        stringBuilder.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ")
                .append(" ON CD.").append(CycleDays.CYCLE_DAY_ID).append(" = C.").append(Calls.CYCLE_DAY_ID_FK);

        // This adds one placeholder for the group code. The same join is repeated in the EXCEPT
        // half, so args carries the code twice.
        if(specializationCode != null){
            stringBuilder.append(" JOIN ").append(Doctors.class.getSimpleName()).append(" DOC")
                    .append(" ON I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                    .append(" = DOC.").append(Doctors.DOC_ID)
                    .append(" JOIN ").append(Specializations.class.getSimpleName()).append(" SPEC")
                    .append(" ON DOC.").append(Doctors.SPECIALIZATION_ID_FK)
                    .append(" = SPEC.").append(Specializations.ID)
                    .append(" AND SPEC.").append(Specializations.SPECIALIZATION_GROUP_CODE)
                    .append(" = ?");
        }

        stringBuilder.append(" WHERE CD.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append(" AND CD.").append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ");

        // Plan membership puts the set id and number in as numeric literals, not placeholders, so
        // they take no slot in args. Turning them into placeholders means inserting matching args
        // at the right positions.
        stringBuilder.append(" AND C.").append(Calls.INST_DOC_ID_FK)
                .append(" IN (").append("SELECT A.").append(PlanDetails.INST_DOC_ID_FK)
                .append(" FROM ").append(PlanDetails.class.getSimpleName()).append(" A ")
                .append(" JOIN ").append(Plans.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(PlanDetails.PLAN_ID_FK).append(" = B.").append(Plans.ID)
                .append(" WHERE B.").append(Plans.CYCLE_SET_ID_FK)
                .append(" = ").append(cycle.getSetId())
                .append(" AND B.").append(Plans.CYCLE_NUMBER)
                .append(" = ").append(cycle.getNumber())

                .append(")")

                .append(" EXCEPT ")

                .append(" SELECT ").append(Calls.INST_DOC_ID_FK)
                .append(" FROM (")
                .append(" SELECT COUNT(C.").append(Calls.INST_DOC_ID_FK).append(") ").append("CALL_COUNT").append(" , ")
                .append("COUNT(M.").append(MissedCalls.ID).append(") ").append("MISSED_COUNT").append(" , ")
                .append("C.").append(Calls.INST_DOC_ID_FK).append(" FROM ").append(table).append(" C ")
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" I ")
                .append(" ON C.").append(Calls.INST_DOC_ID_FK).append(" = I.").append(InstitutionDoctorMaps.ID)
                .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON I.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" LEFT JOIN ").append(MissedCalls.class.getSimpleName()).append(" M ")
                .append(" ON C.").append(Calls.ID).append(" = M.").append(MissedCalls.CALL_ID_FK)
                .append(" AND M.").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2)
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ")
                .append(" ON CD.").append(CycleDays.CYCLE_DAY_ID).append(" = C.").append(Calls.CYCLE_DAY_ID_FK);

        // Check if specialization is applicable
        if(specializationCode != null){
            stringBuilder.append(" JOIN ").append(Doctors.class.getSimpleName()).append(" DOC")
                    .append(" ON I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                    .append(" = DOC.").append(Doctors.DOC_ID)
                    .append(" JOIN ").append(Specializations.class.getSimpleName()).append(" SPEC")
                    .append(" ON DOC.").append(Doctors.SPECIALIZATION_ID_FK)
                    .append(" = SPEC.").append(Specializations.ID)
                    .append(" AND SPEC.").append(Specializations.SPECIALIZATION_GROUP_CODE)
                    .append(" = ?");
        }

        stringBuilder.append(" WHERE CD.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append(" AND CD.").append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ");

        // EXCEPT drops links where every call in the cycle has a missed-call row with approval
        // status 2. COUNT(M.ID) skips the NULLs the LEFT JOIN leaves for calls without such a row.
        // Three calls with three such rows gives 3 = 3, so the link is removed; three calls with
        // two gives 3 against 2, so it stays.
        stringBuilder.append(" AND C.").append(Calls.INST_DOC_ID_FK)
                .append(" IN (").append("SELECT A.").append(PlanDetails.INST_DOC_ID_FK)
                .append(" FROM ").append(PlanDetails.class.getSimpleName()).append(" A ")
                .append(" JOIN ").append(Plans.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(PlanDetails.PLAN_ID_FK).append(" = B.").append(Plans.ID)
                .append(" WHERE B.").append(Plans.CYCLE_SET_ID_FK)
                .append(" = ").append(cycle.getSetId())
                .append(" AND B.").append(Plans.CYCLE_NUMBER)
                .append(" = ").append(cycle.getNumber())

                .append(")").append(" GROUP BY ").append(Calls.INST_DOC_ID_FK)
                .append(") WHERE ").append("CALL_COUNT").append(" = ").append("MISSED_COUNT")
                .append(")");

        open();

        int doctorCount = 0;
        try{
            // Arguments follow the order of the placeholders in the query
            List<String> args = new ArrayList<>();
            // With a specialization code the list is set, number, code, set, number, code, set,
            // number, eight values. Without one the two codes drop out, leaving six.
            args.add(String.valueOf(cycle.getSetId()));
            args.add(String.valueOf(cycle.getNumber()));
            if (specializationCode != null)
                args.add(specializationCode);
            args.add(String.valueOf(cycle.getSetId()));
            args.add(String.valueOf(cycle.getNumber()));
            if (specializationCode != null)
                args.add(specializationCode);
            args.add(String.valueOf(cycle.getSetId()));
            args.add(String.valueOf(cycle.getNumber()));
            Cursor cursor = database.rawQuery(stringBuilder.toString(), args.toArray(new String[0]));
            if(cursor.moveToFirst())
                doctorCount = cursor.getInt(0);
            cursor.close();
        }
        catch (Exception e){
            // As in getDoctorCount, a failure returns 0.
            e.printStackTrace();
        }

        return doctorCount;
    }

    /**
     * Returns true only when at least one call has status id 16. An empty table or any query
     * failure gives false.
     */
    public boolean hasSignedCalls() {
        StringBuilder stringBuilder = new StringBuilder("SELECT COUNT(*) FROM ").append(table)
                .append(" WHERE ").append(Calls.STATUS_ID_FK).append(" = ? ");
        open();
        Cursor cursor;
        boolean hasSignedCalls = false;
        try {
            cursor = database.rawQuery(stringBuilder.toString(), new String[] { String.valueOf(16) });
            if (cursor.moveToFirst()){
                if(cursor.getInt(0) > 0)
                    hasSignedCalls = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasSignedCalls;
    }

   /**
    * Checks whether the given cycle has signed calls, planned or unplanned,
    * taking the call notes modes into account
    *
    * @param cycleSetId
    * @param cycleNumber
    */
   public boolean hasSignedCalls(long cycleSetId, int cycleNumber) {
      // Builds one sum over two counts for the cycle: signed planned calls and signed unplanned
      // calls. Each count may also require call notes, depending on its mode.
      StringBuilder stringBuilderQuery = new StringBuilder();
      stringBuilderQuery.append("SELECT SUM(CALL_COUNT) FROM ( ");
      stringBuilderQuery.append(" SELECT COUNT(*) AS CALL_COUNT FROM ")
               .append(table)
               .append("  A JOIN ").append(CycleDays.class.getSimpleName()).append(" B ON A.").append(Calls.CYCLE_DAY_ID_FK)
               .append(" = B.").append(CycleDays.CYCLE_DAY_ID)
               .append(" AND A.").append(Calls.STATUS_ID_FK).append(" = ? ").append(" AND A.").append(Calls.PLANNED);


      // Call notes mode applied to planned calls
      int callNotesModeForPlanned = 0;
      try {
         // A missing or non-numeric setting makes Integer.valueOf throw, and the mode stays 0.
         callNotesModeForPlanned = Integer.valueOf(DataLayer.setting.getValue(13L));
      } catch (Exception e) {
         // keep the default mode
      }
      // Call notes mode applied to unplanned calls
      int callNotesModeForUnplanned = 0;
      try {
         callNotesModeForUnplanned = Integer.valueOf(DataLayer.setting.getValue(17L));
      } catch (Exception e) {
         // keep the default mode
      }
      boolean isCallNoteModeEnabled=false;
      try {
         isCallNoteModeEnabled = FlagHelper.parseBoolean(Integer.parseInt(DataLayer.setting.getValue(SettingIdentifiersStrings.CALL_NOTES_ACP_ENABLED.name())));
      } catch (Exception e) {
         // keep it disabled
      }
      // When the call notes flag is off or unreadable, both modes are forced to 0, so neither half
      // joins CallNotes.
      if (!isCallNoteModeEnabled){
         callNotesModeForPlanned=0;
         callNotesModeForUnplanned=0;
      }
      // Modes 2 and 3 count a planned call only if it has a note of type 2, 3 or 4. The inner join
      // counts a call once per matching note, which does not change the more-than-zero result.
      if (callNotesModeForPlanned == 2 || callNotesModeForPlanned == 3) {
         stringBuilderQuery.append(" JOIN ").append(CallNotes.class.getSimpleName()).append(" C ").append(" ON C.").append(CallNotes.CALL_ID_FK).append(" = A.").append(Calls.ID)
                 .append(" AND (C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(3)
                 .append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(4)
                 .append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(2)
                 .append(" ) ");
      }

      stringBuilderQuery.append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND B.")
              .append(CycleDays.CYCLE_NUMBER).append(" = ? ");
      // UNION drops a row that equals the other, so two equal counts are summed once. The sum is
      // still zero only when both counts are zero, and the caller only tests for more than zero.
      stringBuilderQuery.append(" UNION ")
              .append("SELECT COUNT(*) AS CALL_COUNT FROM ")
              .append(table)
              .append("  A JOIN ").append(CycleDays.class.getSimpleName()).append(" B ON A.").append(Calls.CYCLE_DAY_ID_FK)
              .append(" = B.").append(CycleDays.CYCLE_DAY_ID)
              .append(" AND A.").append(Calls.STATUS_ID_FK).append(" = ? ").append(" AND NOT A.").append(Calls.PLANNED);
      if (callNotesModeForUnplanned == 2 || callNotesModeForUnplanned == 3) {
         stringBuilderQuery.append(" JOIN ").append(CallNotes.class.getSimpleName()).append(" C ").append(" ON C.").append(CallNotes.CALL_ID_FK).append(" = A.").append(Calls.ID)
                 .append(" AND (C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(3)
                 .append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(4)
                 .append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(2)
                 .append(" ) ");
      }

      stringBuilderQuery.append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND B.")
              .append(CycleDays.CYCLE_NUMBER).append(" = ? ");

      stringBuilderQuery.append(" ) ");

      boolean flag = false;

      open();

      Cursor cursor = null;
      try {
         // Placeholder order must match the query text: status, cycle set and cycle number for the
         // planned half, then the same three for the unplanned half. The status placeholder sits
         // in the join condition, ahead of the WHERE placeholders.
         cursor = database.rawQuery(stringBuilderQuery.toString(), new String[] {
                 String.valueOf(16)
                 , String.valueOf(cycleSetId)
                 , String.valueOf(cycleNumber)
                 , String.valueOf(16)
                 , String.valueOf(cycleSetId)
                 , String.valueOf(cycleNumber)
         });
         // The outer SUM always reads two rows, so the first row exists whenever the query runs.
         // Any failure leaves the result false.
         flag = cursor.moveToFirst() && (cursor.getInt(0) > 0);
         cursor.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return flag;
   }

   /**
    * This method checks the missed call for the given date
    *
    * @param date
    */
   public boolean hasMissed(String date) {
      StringBuilder stringBuilderQuery = new StringBuilder();
      // A call is dated by its reschedule day when that value is positive, otherwise by its cycle
      // day. Calls with a null status, or with status 14, 16 or 1, never count as missed.
      stringBuilderQuery.append("SELECT COUNT(*) FROM ")
              .append(table)
              .append(" A JOIN ")
              .append(CycleDays.class.getSimpleName())
              .append(" B ON CASE WHEN A.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL AND A.").append(Calls.RESCHEDULE_DATE)
              .append(" > 0 THEN A.").append(Calls.RESCHEDULE_DATE).append(" = B.").append(CycleDays.CYCLE_DAY_ID)
              .append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" = B.").append(CycleDays.CYCLE_DAY_ID)
              .append(" END AND (A.").append(Calls.STATUS_ID_FK).append(" IS NOT NULL AND (A.").append(Calls.STATUS_ID_FK)
              .append(" <> ? AND A.").append(Calls.STATUS_ID_FK).append(" <> ? AND A.").append(Calls.STATUS_ID_FK).append(" <> ?)) WHERE ")
              .append("B.").append(CycleDays.DATE).append(" = ? AND A.").append(Calls.PLANNED);

      open();

      boolean flag = false;

      try {
         // Arguments follow placeholder order: the three excluded statuses, then the cycle day
         // date.
         Cursor cursor = database.rawQuery(stringBuilderQuery.toString(), new String[] {
                 String.valueOf(14)
                 , String.valueOf(16)
                 , String.valueOf(1)
                 , date
         });
         flag = cursor.moveToFirst() && (cursor.getInt(0) > 0);
         cursor.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return flag;
   }// End method

   /**
    * This method checks the missed call for the given date
    * and institution doctor mapping
    *
    * @param date
    * @param instDocId
    */
   public boolean hasMissed(String date, long instDocId) {
      StringBuilder stringBuilderQuery = new StringBuilder();
      stringBuilderQuery.append("SELECT COUNT(*) FROM ")
              .append(table)
              .append(" A JOIN ")
              .append(CycleDays.class.getSimpleName())
              .append(" B ON CASE WHEN A.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL AND A.").append(Calls.RESCHEDULE_DATE)
              .append(" > 0 THEN A.").append(Calls.RESCHEDULE_DATE).append(" = B.").append(CycleDays.CYCLE_DAY_ID)
              .append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" = B.").append(CycleDays.CYCLE_DAY_ID)
              .append(" END AND (A.").append(Calls.STATUS_ID_FK).append(" IS NOT NULL AND (A.").append(Calls.STATUS_ID_FK)
              .append(" <> ? AND A.").append(Calls.STATUS_ID_FK).append(" <> ? AND A.").append(Calls.STATUS_ID_FK).append(" <> ?)) WHERE ")
              .append("B.").append(CycleDays.DATE).append(" = ? AND A.").append(Calls.INST_DOC_ID_FK).append(" = ? AND A.").append(Calls.PLANNED);

      open();

      boolean flag = false;

      try {
         // Same as the single-argument version, with the mapping id last to match the
         // INST_DOC_ID_FK placeholder.
         Cursor cursor = database.rawQuery(stringBuilderQuery.toString(), new String[] {
                 String.valueOf(14)
                 , String.valueOf(16)
                 , String.valueOf(1)
                 , date
                 , String.valueOf(instDocId)
         });
         flag = cursor.moveToFirst() && (cursor.getInt(0) > 0);
         cursor.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return flag;
   }// End method

   /**
    * @param call
    * @see Call
    **/
   public boolean update(Call call) {
      // Every field in the values is written, so stale fields on the passed call overwrite what is
      // stored.
      String whereClause = new StringBuilder().append(Calls.ID).append(" = ?").toString();
      ContentValues contentValues = new ContentValues();

      open();

      boolean updated = false;

      try {
            contentValues.put(Calls.STATUS_ID_FK.toString(), call.getStatus());
            contentValues.put(Calls.PLANNED.toString(), call.isPlanned());
            contentValues.put(Calls.MAKEUP.toString(), call.isMakeUp());
            contentValues.put(Calls.START_DATETIME.toString(), call.getStartDateTime());
            contentValues.put(Calls.END_DATETIME.toString(), call.getEndDateTime());
            contentValues.put(Calls.LATITUDE.toString(), call.getLatitude());
            contentValues.put(Calls.LONGITUDE.toString(), call.getLongitude());
            contentValues.put(Calls.RESCHEDULE_DATE.toString(), call.getRescheduleDate());
            contentValues.put(Calls.SIGNED_DAY_ID.toString(), call.getSignedDayId());
            contentValues.put(Calls.RETRY_COUNT.toString(), call.getRetryCount());
            contentValues.put(Calls.JOINT_CALL.toString(), call.isJointCall());
            contentValues.put(Calls.QUICK_SIGN.toString(), call.isQuickSignMatched());
            contentValues.put(Calls.PROVIDER.name(), call.getProvider());
            contentValues.put(Calls.CALL_INSTRUCT_ID_FK.toString(), call.getCallInstructionId());
         if (call.getLocationTimestamp() != null) {
            // The timestamp is converted from "MMM dd, yyyy HH:mm:ss.SSS" to "yyyy-MM-dd
            // HH:mm:ss.SSS". If conversion yields an empty string, the raw non-empty value is
            // stored instead. A null timestamp leaves the column unchanged.
            String locationTimestamp = DateUtils.convertToString(call.getLocationTimestamp(), "MMM dd, yyyy HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS");
            if (!TextUtils.isEmpty(locationTimestamp))
                  contentValues.put(Calls.LOCATION_TIMESTAMP.name(), locationTimestamp);
            else if (!TextUtils.isEmpty(call.getLocationTimestamp()))
                  contentValues.put(Calls.LOCATION_TIMESTAMP.name(), call.getLocationTimestamp());
            }
            contentValues.put(Calls.DOCTOR_PROXY.toString(), call.getDoctorProxy());
            contentValues.put(Calls.CALL_STARTED.toString(), FlagHelper.toInt(call.isCallStarted()));
            contentValues.put(Calls.LAST_POSTED_DATE.toString(),call.getLastPostedDate());
         contentValues.put(Calls.CALL_MODE_ID.toString(),call.getCallModeId());
         // A null confirmation mode throws here, so no row is written and the method returns
         // false.
         contentValues.put(Calls.CONTACTLESS_MODE.toString(),call.getCallConfirmationMode().getId());

            // True only when a row with this call id was changed. Any exception while filling the
            // values also returns false.
            if (database.update(table, contentValues, whereClause, new String[]{String.valueOf(call.getId())}) > 0) updated = true;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return updated;
   }

   /**
    * This method sets the retry count
    * for the given call
    *
    * @param callId
    * @param count
    */
   public void setRetryCount(long callId, long count) {
      String whereClause = new StringBuilder().append(Calls.ID).append(" = ?").toString();
      ContentValues contentValues = new ContentValues();

      open();

      try {
         // Errors are printed and swallowed, and the caller gets no sign of whether a row matched.
         contentValues.put(Calls.RETRY_COUNT.toString(), count);
         database.update(table, contentValues, whereClause, new String[]{String.valueOf(callId)});
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         contentValues.clear();
      }

   }// End method

   /**
    * This method sets the joint call flag
    * for the given call
    *
    * @param callId
    * @param status
    */
   public void setJointCall(long callId, boolean status) {
      String whereClause = new StringBuilder().append(Calls.ID).append(" = ?").toString();
      ContentValues contentValues = new ContentValues();

      open();

      try {
         // The flag is stored as an int through FlagHelper, unlike update, which puts the boolean
         // directly.
         contentValues.put(Calls.JOINT_CALL.toString(), FlagHelper.toInt(status));
         database.update(table, contentValues, whereClause, new String[]{String.valueOf(callId)});
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         contentValues.clear();
      }

   }// End method

   /**
    * This method sets the status of the given call
    *
    * @param id
    * @param status
    */
   public void stampStatus(long id, int status) {
      String whereClause = new StringBuilder().append(Calls.ID).append(" = ? ").toString();

      open();

      try {
         ContentValues contentValues = new ContentValues();
         contentValues.put(Calls.STATUS_ID_FK.toString(), status);
         database.update(table, contentValues, whereClause, new String[]{String.valueOf(id)});
         contentValues.clear();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * This method clears out the
    * unprocessed incidental calls and their
    * call notes dated before today
    */
   public int deleteUnprocessedIncidentals() {
      // The date is read once so that notes and calls are cleared against the same cutoff.
      String currentDate = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
      // Call notes are cleared before the calls themselves.
      DataLayer.callNote.deleteUnprocessedIncidentalCallsCallNotes(currentDate);
      return deleteUnprocessedIncidentalCalls(currentDate);
   }// End method

   /**
    * This method clears out the
    * unprocessed incidental calls dated
    * before the given date
    *
    * @return number of deleted calls
    */
   public int deleteUnprocessedIncidentalCalls(String date) {
      // Dates are "yyyy-MM-dd" strings, so the text comparison in the query orders them by day.
      ArrayList<Call> unprocessedCalls = getUnprocessedIncidentals(date);
      int count = 0;

      if ((unprocessedCalls != null) && (!unprocessedCalls.isEmpty())) {
         StringBuilder deleteQuery = new StringBuilder().append(Calls.ID).append(" = ?");

         open();

         // Each call is deleted on its own, so a failed delete does not stop the rest, and the
         // count holds only rows actually removed.
         for (Call call : unprocessedCalls) {
            try {
               count += database.delete(table, deleteQuery.toString(), new String[]{String.valueOf(call.getId())});
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         // Notes are deleted for every listed call, including one whose own delete failed.
         for (Call call : unprocessedCalls) {
            DataLayer.callNote.deleteByCallId(call.getId());
         }
      }

      return count;
   }// End method

   /**
    * @return array list of calls
    * @see Call
    */
   public ArrayList<Call> getUnprocessedIncidentals(String date) {
      StringBuilder selectQuery = new StringBuilder();
      // Selects calls that are unplanned or have no planned value, have status 0 or 15, and fall
      // on a cycle day strictly before the given date.
      selectQuery.append("SELECT * FROM ").append(table)
              .append(" A JOIN ").append(CycleDays.class.getSimpleName()).append(" B ON ")
              .append("(A.").append(Calls.PLANNED).append(" IS NULL OR NOT A.").append(Calls.PLANNED).append(") AND ")
              .append("(A.").append(Calls.STATUS_ID_FK).append(" = ? OR A.").append(Calls.STATUS_ID_FK).append(" = ?) AND ")
              .append("A.").append(Calls.CYCLE_DAY_ID_FK).append(" = B.").append(CycleDays.CYCLE_DAY_ID).append(" WHERE ")
              .append("B.").append(CycleDays.DATE).append(" < ?");

      open();

      ArrayList<Call> calls = null;

      try {
         // Arguments follow placeholder order: status 0, status 15, then the cutoff date.
         calls = cursorToList(database.rawQuery(selectQuery.toString(), new String[]{String.valueOf(0)
                 , String.valueOf(15), date}));
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Null when the query fails, and otherwise whatever cursorToList builds from the cursor.
      return calls;
   }// End method

   /**
    * @see Doctor
    *
    *      This method list out the institutions -
    *      doctors -mapping for incidental call
    */
   public ArrayList<Institution> getDoctorListForIncidentalCallWithCyclePlan(long cycleSetId, int cycleNumber) {
      // Runs one doctor query per institution. It sets the doctor list on each institution object
      // from getAll, even those left out of the result.
      ArrayList<Institution> listOfAllInstitutions = DataLayer.institution.getAll();
      ArrayList<Institution> listOfInstitutions = new ArrayList<Institution>();

      // Get all the institutions
      for (Institution institution : listOfAllInstitutions) {
         // Get the doctors for incidental call of each institution
         institution.setDoctors(getDoctorsForIncidentalCallWithCyclePlan(cycleSetId, cycleNumber, institution.getId()));
         // If any doctor(s) found, add that to the list
         if ((institution.getDoctors() != null) && (!institution.getDoctors().isEmpty()))
            listOfInstitutions.add(institution);
      }

      return listOfInstitutions;
   }// End method

   /**
    * @see Doctor
    *
    *      This method list out the doctors for the given institution
    *      ID
    */
   public ArrayList<Doctor> getDoctorsForIncidentalCallWithCyclePlan(long cycleSetId, int cycleNumber, long institutionId) {
      StringBuilder stringBuilderQuery = new StringBuilder();

      // Get the doctor details mapped to the given institution
      stringBuilderQuery.append("SELECT A.").append(InstitutionDoctorMaps.ID)
              .append(", C.* FROM ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" A JOIN ")
              .append(Institutions.class.getSimpleName()).append(" B ON B.").append(Institutions.INST_ID).append(" = ? AND A.")
              .append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" = B.").append(Institutions.INST_ID)
              .append(" JOIN ").append(Doctors.class.getSimpleName()).append(" C ON A.")
              .append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" = C.").append(Doctors.DOC_ID);

      // Get the planned calls of the given cycle whose status differs from the given one,
      // dated by signed day, else reschedule date, else cycle day
      stringBuilderQuery.append(" LEFT OUTER JOIN ")
              .append("(SELECT D.").append(Calls.ID).append(", D.").append(Calls.INST_DOC_ID_FK).append(", E.").append(CycleDays.DATE).append(" FROM ")
              .append(table).append(" D JOIN ").append(CycleDays.class.getSimpleName())
              .append(" E ON E.").append(CycleDays.CYCLE_DAY_ID).append(" = CASE WHEN D.").append(Calls.SIGNED_DAY_ID).append(" NOT NULL AND D.").append(Calls.SIGNED_DAY_ID).append(" > 0")
              .append(" THEN D.").append(Calls.SIGNED_DAY_ID).append(" WHEN D.").append(Calls.RESCHEDULE_DATE).append(" NOT NULL").append(" AND D.").append(Calls.RESCHEDULE_DATE).append(" > 0")
              .append(" THEN D.").append(Calls.RESCHEDULE_DATE).append(" ELSE D.").append(Calls.CYCLE_DAY_ID_FK).append(" END AND E.")
              .append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND E.").append(CycleDays.CYCLE_NUMBER).append(" = ? AND D.").append(Calls.PLANNED).append(" AND D.")
              .append(Calls.STATUS_ID_FK).append(" <> ?) AS F ON A.").append(InstitutionDoctorMaps.ID).append(" = F.").append(Calls.INST_DOC_ID_FK);

      // Keep the doctors having such a call on a day other than today
      stringBuilderQuery.append(" WHERE F.").append(Calls.ID).append(" IS NOT NULL AND F.")
              .append(CycleDays.DATE).append(" <>  ? GROUP BY A.").append(InstitutionDoctorMaps.ID).append(" ORDER BY C.").append(Doctors.DOC_NAME);

      open();

      ArrayList<Doctor> doctors = null;

      try {
         // Argument order: institution id, cycle set, cycle number, excluded status 14, then today
         // as "yyyy-MM-dd".
         Cursor cursor = database.rawQuery(stringBuilderQuery.toString(), new String[]{
                 String.valueOf(institutionId)
                 , String.valueOf(cycleSetId), String.valueOf(cycleNumber), String.valueOf(14)
                 , TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")
         });
         // Null, not an empty list, when no doctor matches or the query fails.
         if (cursor.moveToFirst()) {
            doctors = new ArrayList<Doctor>();
            do {
               Doctor doctor = new Doctor();
               // Both the doctor id and the mapping id are read by column name, which relies on
               // the two tables using different names for their ids.
               doctor.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
               doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
               doctor.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
               doctor.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
               doctor.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
               doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
               doctor.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
               doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
               doctors.add(doctor);
            }
            while (cursor.moveToNext());
         }
         cursor.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return doctors;
   }// End method

   /**
    * @see Doctor
    *
    *      This method list out the institutions -
    *      doctors -mapping for incidental call
    */
   public ArrayList<Institution> getDoctorListForIncidentalCallToday(long cycleSetId, int cycleNumber) {
      // Same shape as the cycle-plan version, but each institution is filled by
      // getDoctorsForIncidentalCallToday.
      ArrayList<Institution> listOfAllInstitutions = DataLayer.institution.getAll();
      ArrayList<Institution> listOfInstitutions = new ArrayList<Institution>();

      // Get all the institutions
      for (Institution institution : listOfAllInstitutions) {
         // Get the doctors for incidental call of each institution
         institution.setDoctors(getDoctorsForIncidentalCallToday(cycleSetId, cycleNumber, institution.getId()));
         // If any doctor(s) found, add that to the list
         if ((institution.getDoctors() != null) && (!institution.getDoctors().isEmpty()))
            listOfInstitutions.add(institution);
      }

      return listOfInstitutions;
   }// End method

    /**
     * Returns every doctor mapped to the given institution, ordered by name. Returns null, not an
     * empty list, when there are no rows or the query throws.
     */
    public ArrayList<Doctor> getDoctorsForIncidentalCallToday(long cycleSetId, int cycleNumber, long institutionId){
        StringBuilder query = new StringBuilder();
        query.append("SELECT A." + InstitutionDoctorMaps.ID + ", C.* FROM ");
        query.append(InstitutionDoctorMaps.class.getSimpleName()).append(" A ");
        query.append("JOIN ").append(Institutions.class.getSimpleName()).append(" B ")
                .append("ON ").append("B.").append(Institutions.INST_ID).append(" = ? ").append("AND ")
                .append("A.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" = ")
                .append("B.").append(Institutions.INST_ID).append(" ");
        query.append("JOIN ").append(Doctors.class.getSimpleName()).append(" C ")
                .append("ON ").append("A.").append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" = ")
                .append("C.").append(Doctors.DOC_ID).append(" ");
        // F is left-joined and nothing filters on its columns, so a doctor appears whether or not
        // a matching call exists.
        query.append("LEFT OUTER JOIN (SELECT D.").append(Calls.ID).append(", D.").append(Calls.INST_DOC_ID_FK).append(", ")
                .append("E.").append(CycleDays.DATE).append(" ");
        // The call's effective day is the signed day if it is set and above zero, else the
        // reschedule date under the same test, else the planned cycle day.
        query.append("FROM ").append(table).append(" D ")
                .append("JOIN ").append(CycleDays.class.getSimpleName()).append(" E ")
                .append("ON ").append("E.").append(CycleDays.CYCLE_DAY_ID).append(" = ")
                .append("CASE WHEN D.").append(Calls.SIGNED_DAY_ID).append(" NOT NULL ").append("AND ").append("D.").append(Calls.SIGNED_DAY_ID).append(" > 0 ")
                .append("THEN D.").append(Calls.SIGNED_DAY_ID).append(" ")
                .append("WHEN D.").append(Calls.RESCHEDULE_DATE).append(" NOT NULL ").append("AND ").append("D.").append(Calls.RESCHEDULE_DATE).append(" > 0 ")
                .append("THEN D.").append(Calls.RESCHEDULE_DATE).append(" ")
                .append("ELSE D.").append(Calls.CYCLE_DAY_ID_FK).append(" ").append("END ")
                .append("AND ").append("E.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? ")
                .append("AND ").append("E.").append(CycleDays.CYCLE_NUMBER).append(" = ? ");
        // PLANNED is tested as a truth value, so any non-zero value counts as planned.
        query.append("AND ").append("D.").append(Calls.PLANNED).append(" ")
                .append("AND ").append("D.").append(Calls.STATUS_ID_FK).append(" <> ? ")
                .append("AND ").append("E.").append(CycleDays.DATE).append(" <> ?) AS F ")
                .append("ON ").append("A.").append(InstitutionDoctorMaps.ID).append(" = ").append("F.").append(Calls.INST_DOC_ID_FK).append(" ");
        // A mapping with several matching calls in F would give several rows, so grouping keeps
        // one row per mapping.
        query.append("GROUP BY A.").append(InstitutionDoctorMaps.ID).append(" ")
                .append("ORDER BY ").append("C.").append(Doctors.DOC_NAME).append(" ");
        open();
        ArrayList<Doctor> doctors = null;
        try
        {
            // The bind values must follow the order of the "?" marks: institution id, cycle set
            // id, cycle number, the status compared with "<>", then today's date in yyyy-MM-dd.
            Cursor c = database.rawQuery(query.toString(),
                    new String[]{String.valueOf(institutionId), String.valueOf(cycleSetId), String.valueOf(cycleNumber), String.valueOf(14), TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")});

            // The list is created only when there is a first row, which is where the null result
            // comes from.
            if(c.moveToFirst()){
                doctors = new ArrayList<>();
                Doctor doctor;
                do{
                    doctor = new Doctor();
                    doctor.setId(c.getLong(c.getColumnIndex(Doctors.DOC_ID.toString())));
                    doctor.setInstDocId(c.getLong(c.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
                    doctor.setCode(c.getString(c.getColumnIndex(Doctors.DOC_CODE.toString())));
                    doctor.setName(c.getString(c.getColumnIndex(Doctors.DOC_NAME.toString())));
                    doctor.setBirthday(c.getString(c.getColumnIndex(Doctors.BIRTHDAY.toString())));
                    doctor.setSpecializationId(c.getLong(c.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
                    doctor.setSpouse(c.getString(c.getColumnIndex(Doctors.SPOUSE.toString())));
                    doctor.setContactNumber(c.getString(c.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
                    doctors.add(doctor);
                }while(c.moveToNext());
            }

            c.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return doctors;
    }

    /**
     * Runs one doctor query per institution and sets its doctor list on every Institution object.
     * Only institutions left with at least one doctor are returned.
     */
    public ArrayList<Institution> getDoctorListForIncidentalCallWithCyclePlanV2(long cycleSetId, int cycleNumber){
        ArrayList<Institution> institutions = DataLayer.institution.getAll();
        ArrayList<Institution> cycleInstitutions = new ArrayList<>();
        for(Institution institution : institutions) {
            ArrayList<Doctor> doctor = getDoctorsForIncidentalCallWithCyclePlanV2(cycleSetId, cycleNumber, institution.getId());
            institution.setDoctors(doctor);
            if(institution.getDoctors() != null && !institution.getDoctors().isEmpty()){
                cycleInstitutions.add(institution);
            }
        }
        return cycleInstitutions;
    }

    /**
     * Returns the doctors at one institution who have a planned call in this cycle and pass every
     * exclusion below. Returns null when none qualify or the query throws.
     */
    public ArrayList<Doctor> getDoctorsForIncidentalCallWithCyclePlanV2(long cycleSetId, int cycleNumber, long institutionId){

        // This date drives the same-day and started-today checks. The week window below uses the
        // device's LocalDate instead.
        String date = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
        Date cycleDate = DateUtils.parseDate(date, "yyyy-MM-dd");

        LocalDate localDateNow = new LocalDate();

        // Joda weeks run Monday to Sunday, so this is the Saturday of that ISO week.
        String weekEndingDate = localDateNow.withDayOfWeek(DateTimeConstants.SATURDAY).toString();  //gets Saturday of the current week
        String weekStartingDate;
        // On a Sunday the ISO Saturday is the day before, so both ends are recomputed for a week
        // starting today.
        if(localDateNow.getDayOfWeek() == DateTimeConstants.SUNDAY) {
            weekStartingDate = localDateNow.withDayOfWeek(DateTimeConstants.SUNDAY).toString();
            // the week runs Sunday to Saturday, so on a Sunday it ends six days ahead
            weekEndingDate = localDateNow.plusDays(6).toString();
        }else{
            // On Monday to Saturday, the ISO Monday minus one day is the Sunday that opens this
            // week. For example, on a Wednesday the window is the Sunday three days back through
            // the Saturday three days ahead.
            weekStartingDate = localDateNow.withDayOfWeek(DateTimeConstants.MONDAY).minusDays(1).toString();
        }

        DateUtils.addDays(cycleDate, 0);
        DateUtils.subtractDays(cycleDate, 0);

        // Every value is written into the SQL text and nothing is bound. Ids and the cycle number
        // go in as bare numbers, and dates go in quoted as yyyy-MM-dd.
        StringBuilder query = new StringBuilder();
        // The mapping ID is selected next to the doctor columns because the row reader looks both
        // up by column name.
        query.append("SELECT").append(" A.*, ").append("B.").append(InstitutionDoctorMaps.ID).append(" ");
        query.append("FROM ").append(Doctors.class.getSimpleName()).append(" A ").append(" ");
        query.append("JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ").append(" ");
        query.append("ON ").append("A.").append(Doctors.DOC_ID).append(" = B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" ");
        query.append("JOIN ").append(Specializations.class.getSimpleName()).append(" SP ").append(" ");
        query.append("ON ").append("A.").append(Doctors.SPECIALIZATION_ID_FK).append(" = SP.").append(Specializations.ID).append(" ");
        query.append("JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ").append(" ");
        query.append("ON ").append("B.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID).append(" ");
        // In the weekly-limit check, DC is the outer query's class row, so each doctor is compared
        // with the weekly cap of its own class. That check counts calls by effective day. The
        // cycle-limit check counts by planned cycle day only and reads the cap from its own class
        // join. The same-day check compares the effective day against today's cycle days at this
        // institution.
        query.append("WHERE ").append("B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" = ").append(institutionId).append(" ");
        //Select doctors with planned calls in the current cycle
        query.append("AND ").append("B.").append(InstitutionDoctorMaps.ID)
                .append(" IN ")
                    .append("(SELECT DISTINCT ").append(Calls.INST_DOC_ID_FK).append(" ")
                    .append("FROM ").append(Calls.class.getSimpleName()).append(" ")
                    .append("WHERE ").append(Calls.CYCLE_DAY_ID_FK)
                        .append(" IN ")
                        .append("(SELECT ").append(CycleDays.CYCLE_DAY_ID).append(" ")
                        .append("FROM ").append(CycleDays.class.getSimpleName()).append(" ")
                        .append("WHERE ").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycleNumber).append(" ")
                        .append("AND ").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycleSetId).append(" ) ")
                    .append("AND ").append(Calls.PLANNED).append(" = ").append(FlagHelper.toInt(true)).append(") ").append(" ");
        //exclude doctors who reached the weekly visit limit
        query.append("AND ").append("B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ").append(" ")
                .append("(SELECT ").append("ID FROM (SELECT ")
                    .append("A.").append(InstitutionDoctorMaps.ID).append(" AS ID, COUNT(B.").append(Calls.ID).append(") ").append(" ")
                    .append("FROM ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" A ").append(" ")
                    .append("JOIN ").append(Calls.class.getSimpleName()).append(" B ").append(" ")
                    .append("ON A.").append(InstitutionDoctorMaps.ID).append(" = B.").append(Calls.INST_DOC_ID_FK).append(" ")
                    .append("WHERE CASE WHEN ").append("B.").append(Calls.SIGNED_DAY_ID).append(" NOT NULL ").append("AND ").append("B.").append(Calls.SIGNED_DAY_ID).append(" > 0 ")
                        .append("THEN B.").append(Calls.SIGNED_DAY_ID).append(" ")
                    .append("WHEN ").append("B.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL ").append("AND ").append("B.").append(Calls.RESCHEDULE_DATE).append(" > 0 ")
                        .append("THEN B.").append(Calls.RESCHEDULE_DATE).append(" ")
                    .append("ELSE ").append("B.").append(Calls.CYCLE_DAY_ID_FK).append(" ").append("END ")
                    .append("IN (SELECT ").append(CycleDays.CYCLE_DAY_ID).append(" ")
                        .append("FROM ").append(CycleDays.class.getSimpleName()).append(" ")
                        .append("WHERE ").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycleNumber).append(" ")
                        .append("AND ").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycleSetId).append(" ")
                        .append("AND ").append(CycleDays.DATE).append(" >= ").append("'").append(weekStartingDate).append("'").append(" ")
                        .append("AND ").append(CycleDays.DATE).append(" <= ").append("'").append(weekEndingDate).append("'").append(" ) ")
                        .append("GROUP BY 1 ").append("HAVING COUNT(B.").append(Calls.ID).append(") >= DC.").append(DoctorClasses.MAX_VISIT_PER_WEEK).append(" )) ").append(" ");
        //exclude doctors who reached the maximum visits in the cycle
        query.append("AND ").append("B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ").append(" ")
                .append("(SELECT ").append("ID FROM (SELECT ")
                    .append("A.").append(InstitutionDoctorMaps.ID).append(" AS ID, COUNT(B.").append(Calls.ID).append(") ").append(" ")
                    .append("FROM ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" A ").append(" ")
                    .append("JOIN ").append(Calls.class.getSimpleName()).append(" B ").append(" ")
                    .append("ON A.").append(InstitutionDoctorMaps.ID).append(" = B.").append(Calls.INST_DOC_ID_FK).append(" ")
                    .append("JOIN ").append(DoctorClasses.class.getSimpleName()).append(" C ").append(" ")
                    .append("ON A.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = C.").append(DoctorClasses.ID).append(" ")
                    .append("WHERE ").append("B.").append(Calls.CYCLE_DAY_ID_FK).append(" IN (SELECT ").append(CycleDays.CYCLE_DAY_ID).append(" ")
                        .append("FROM ").append(CycleDays.class.getSimpleName()).append(" ")
                        .append("WHERE ").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycleNumber).append(" ")
                        .append("AND ").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycleSetId).append(" ) ")
                        .append("GROUP BY 1 ").append("HAVING COUNT(B.").append(Calls.ID).append(") >= C.").append(DoctorClasses.MAX_VISIT).append(" )) ").append(" ");
        //exclude doctors already scheduled on the same day
        query.append("AND ").append("B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ").append(" ")
                .append("(SELECT ").append("ID FROM (SELECT ")
                    .append("A.").append(Calls.INST_DOC_ID_FK).append(" AS ID, ")
                    .append("CASE WHEN ")
                        .append("A.").append(Calls.SIGNED_DAY_ID).append(" NOT NULL ").append("AND ").append("A.").append(Calls.SIGNED_DAY_ID).append(" > 0 ")
                        .append("THEN ").append("A.").append(Calls.SIGNED_DAY_ID).append(" ")
                    .append("WHEN ")
                        .append("A.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL ")
                        .append("AND A.").append(Calls.RESCHEDULE_DATE).append(" > 0 ")
                        .append("THEN A.").append(Calls.RESCHEDULE_DATE).append(" ")
                    .append("ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" ").append("END ")
                    .append("AS SCHEDULE")
                    .append(" FROM ").append(Calls.class.getSimpleName()).append(" A ")
                    .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
                    .append(" ON ").append("A.").append(Calls.INST_DOC_ID_FK).append(" = B.").append(InstitutionDoctorMaps.ID)
                    .append(" WHERE SCHEDULE IN (SELECT ").append(CycleDays.CYCLE_DAY_ID).append(" FROM ").append(CycleDays.class.getSimpleName()).append(" WHERE ").append(CycleDays.DATE).append(" = '").append(date).append("' ) ")
                    .append("AND B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" = ").append(institutionId).append(" ))").append(" ");
        //exclude doctors with a call started today in status 1 or 16
        query.append("AND ").append("B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ").append(" ")
                .append("(SELECT ").append(Calls.INST_DOC_ID_FK).append(" FROM ").append(Calls.class.getSimpleName()).append(" ")
                .append("WHERE DATE(").append(Calls.START_DATETIME).append(") ")
                .append(" = ").append("'").append(date).append("'").append(" ")
                .append("AND (").append(Calls.STATUS_ID_FK).append(" = ").append(1).append(" OR ")
                .append(Calls.STATUS_ID_FK).append(" = ").append(16).append("))").append(" ");
        //Order by doctor name
        query.append("ORDER BY A.").append(Doctors.DOC_NAME);

        open();
        ArrayList<Doctor> doctors = null;
        try
        {
            // The second argument is null because there are no placeholders.
            Cursor c = database.rawQuery(query.toString(), null);
            // An empty result leaves doctors null. The institution loops treat null and empty the
            // same.
            if(c.moveToFirst()){
                doctors = new ArrayList<>();
                Doctor doctor;
                do{
                    doctor = new Doctor();
                    doctor.setId(c.getLong(c.getColumnIndex(Doctors.DOC_ID.toString())));
                    doctor.setInstDocId(c.getLong(c.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
                    doctor.setCode(c.getString(c.getColumnIndex(Doctors.DOC_CODE.toString())));
                    doctor.setName(c.getString(c.getColumnIndex(Doctors.DOC_NAME.toString())));
                    doctor.setBirthday(c.getString(c.getColumnIndex(Doctors.BIRTHDAY.toString())));
                    doctor.setSpecializationId(c.getLong(c.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
                    doctor.setSpouse(c.getString(c.getColumnIndex(Doctors.SPOUSE.toString())));
                    doctor.setContactNumber(c.getString(c.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
                    doctors.add(doctor);
                }while(c.moveToNext());
            }

            c.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return doctors;
    }

    /**
     * Same shape as the V2 loop: one query per institution, and only institutions with a non-empty
     * doctor list are kept.
     */
    public ArrayList<Institution> getDoctorListForIncidentalCallWithoutCyclePlan(long cycleSetId, int cycleNumber){
        ArrayList<Institution> institutions = DataLayer.institution.getAll();
        ArrayList<Institution> cycleInstitutions = new ArrayList<>();
        for(Institution institution : institutions) {
            ArrayList<Doctor> doctor = getDoctorsForIncidentalCallWithoutCyclePlan(cycleSetId, cycleNumber, institution.getId());
            institution.setDoctors(doctor);
            if(institution.getDoctors() != null && !institution.getDoctors().isEmpty()){
                cycleInstitutions.add(institution);
            }
        }
        return cycleInstitutions;
    }

	/*************************************************************************
	 * Incidental Call Part
	 *************************************************************************/
	/**
	 * Doctors of the institution that are not planned in the cycle, not over their weekly
	 * or cycle visit limit, not scheduled today and not already called today.
	 */
	public ArrayList<Doctor> getDoctorsForIncidentalCallWithoutCyclePlan(long cycle_set_id, int cycleNumber, long institutionId)
	{
		// The query matches currentDate by equality against CycleDays.DATE and against DATE(...)
		// of call times, so it must stay in yyyy-MM-dd form.
		String currentDate = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
		Date currentDateObj = DateUtils.parseDate(currentDate, "yyyy-MM-dd");

		LocalDate date = new LocalDate();
		// This is the Saturday of the current Monday-based week, in yyyy-MM-dd form. The query
		// compares these strings with CycleDays.DATE as text, so the result follows date order
		// only while that column holds the same zero-padded form.
		String end_date = date.withDayOfWeek(6).toString();
		// Joda numbers days from Monday=1 to Sunday=7. From Monday to Saturday the week window
		// starts on the Sunday before this week's Monday; on a Sunday it starts on that day. The
		// weekly visit limit counts calls whose day falls from start_date to end_date inclusive.
		String start_date = date.getDayOfWeek() == 7 ? date.withDayOfWeek(7).toString() : date.withDayOfWeek(1).minusDays(1).toString();

		DateUtils.addDays(currentDateObj, 0);
		DateUtils.subtractDays(currentDateObj, 0);

		StringBuilder queryBuilder = new StringBuilder();
		// A doctor mapping is offered only if it passes every NOT IN filter. It must have no
		// planned call in this cycle. It must have fewer calls this week than
		// DC.MAX_VISIT_PER_WEEK, where a call counts on its signed day if that is positive, else
		// on its reschedule date if that is positive, else on its cycle day. It must have fewer
		// calls in the cycle than the class MAX_VISIT, counted by cycle day only. It must have no
		// call at this institution whose effective day is today, and no call of status 1 or 16
		// that started today. The inner joins to Specializations and DoctorClasses also drop
		// doctors without a matching row. Ids are numbers appended straight into the SQL.
		queryBuilder.append("SELECT A.*, B.").append(InstitutionDoctorMaps.ID)
				.append(" FROM ").append(Doctors.class.getSimpleName()).append(" A ")
				.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
				.append(" ON A.").append(Doctors.DOC_ID).append(" = B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
				.append(" JOIN ").append(Specializations.class.getSimpleName()).append(" SP ")
				.append(" ON A.").append(Doctors.SPECIALIZATION_ID_FK).append(" = SP.").append(Specializations.ID)
				.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
				.append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
				.append(" WHERE B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" = ").append(institutionId)
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
					.append(" (SELECT DISTINCT ").append(Calls.INST_DOC_ID_FK)
					.append(" FROM ").append(Calls.class.getSimpleName()).append(" WHERE ")
					.append(Calls.CYCLE_DAY_ID_FK).append(" IN (SELECT ").append(CycleDays.CYCLE_DAY_ID)
						.append(" FROM ").append(CycleDays.class.getSimpleName()).append(" WHERE ").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycleNumber)
						.append(" AND ").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycle_set_id)
						.append(" ) AND ")
					.append(Calls.PLANNED).append(" = ").append(FlagHelper.toInt(true)).append(") ")
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
					.append(" (SELECT ID FROM (SELECT A.").append(InstitutionDoctorMaps.ID).append(" AS ID, COUNT(B.").append(Calls.ID).append(") ")
					.append(" FROM ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" A ")
					.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ")
					.append(" ON A.").append(InstitutionDoctorMaps.ID).append(" = B.").append(Calls.INST_DOC_ID_FK)
					.append(" WHERE CASE WHEN B.").append(Calls.SIGNED_DAY_ID).append(" NOT NULL AND B.").append(Calls.SIGNED_DAY_ID).append(" > 0 THEN B.").append(Calls.SIGNED_DAY_ID)
						.append(" WHEN B.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL AND B.").append(Calls.RESCHEDULE_DATE).append(" > 0 THEN B.").append(Calls.RESCHEDULE_DATE)
						.append(" ELSE B.").append(Calls.CYCLE_DAY_ID_FK).append(" END IN (SELECT ").append(CycleDays.CYCLE_DAY_ID)
					.append(" FROM ").append(CycleDays.class.getSimpleName()).append(" WHERE ").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycleNumber)
					.append(" AND ").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycle_set_id)
					.append(" AND ").append(CycleDays.DATE).append(" >= '").append(start_date).append("' ")
					.append(" AND ").append(CycleDays.DATE).append(" <= '").append(end_date).append("' ) ")
					.append(" GROUP BY 1 HAVING COUNT(B.").append(Calls.ID).append(") >= DC.").append(DoctorClasses.MAX_VISIT_PER_WEEK).append(" )) ")
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
					.append(" (SELECT ID FROM (SELECT A.").append(InstitutionDoctorMaps.ID).append(" AS ID, COUNT(B.").append(Calls.ID).append(") ")
					.append(" FROM ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" A ")
					.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ")
					.append(" ON A.").append(InstitutionDoctorMaps.ID).append(" = B.").append(Calls.INST_DOC_ID_FK)
					.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" C ")
					.append(" ON A.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = C.").append(DoctorClasses.ID)
					.append(" WHERE B.").append(Calls.CYCLE_DAY_ID_FK).append(" IN (SELECT ").append(CycleDays.CYCLE_DAY_ID)
						.append(" FROM ").append(CycleDays.class.getSimpleName()).append(" WHERE ").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycleNumber)
						.append(" AND ").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycle_set_id).append(" ) ")
					.append(" GROUP BY 1 HAVING COUNT(B.").append(Calls.ID).append(") >= C.").append(DoctorClasses.MAX_VISIT).append(" )) ")
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
					.append(" (SELECT ID FROM (SELECT A.").append(Calls.INST_DOC_ID_FK).append(" AS ID, ")
					.append("CASE WHEN A.").append(Calls.SIGNED_DAY_ID).append(" NOT NULL AND A.").append(Calls.SIGNED_DAY_ID).append(" > 0 THEN A.").append(Calls.SIGNED_DAY_ID)
						.append(" WHEN A.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL AND A.").append(Calls.RESCHEDULE_DATE).append(" > 0 THEN A.").append(Calls.RESCHEDULE_DATE)
						.append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" END AS SCHEDULE ")
					.append(" FROM ").append(Calls.class.getSimpleName()).append(" A ")
					.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
					.append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = B.").append(InstitutionDoctorMaps.ID)
					.append(" WHERE SCHEDULE IN (SELECT ").append(CycleDays.CYCLE_DAY_ID)
						.append(" FROM ").append(CycleDays.class.getSimpleName()).append(" WHERE ").append(CycleDays.DATE).append(" = '").append(currentDate).append("' )")
					.append(" AND B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" = ").append(institutionId)
					.append(" )) ")
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
					.append(" (SELECT ").append(Calls.INST_DOC_ID_FK).append(" FROM ").append(Calls.class.getSimpleName()).append(" WHERE DATE(").append(Calls.START_DATETIME.toString()).append(") ")
						.append(" = '").append(currentDate).append("' ")
						.append(" AND (")
						.append(Calls.STATUS_ID_FK).append(" = ").append(1)
						.append(" OR ")
						.append(Calls.STATUS_ID_FK).append(" = ").append(16)
						.append("))")
				.append(" ORDER BY A.").append(Doctors.DOC_NAME);

		// This stays null when the query returns no rows or throws, so callers get null rather
		// than an empty list.
		ArrayList<Doctor> doctors = null;
		open();
		try
		{
			// Rows are read by column name. The mapping id comes from the extra B.ID column
			// selected after A.*.
			Cursor cursor = database.rawQuery(queryBuilder.toString(), null);
			if(cursor.moveToFirst())
			{
				doctors = new ArrayList<>();
				do
				{
					Doctor doctor = new Doctor();
					doctor.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
					doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
					doctor.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
					doctor.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
					doctor.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
					doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
					doctor.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
					doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
					doctors.add(doctor);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return doctors;
	}

	/**
	 * Attaches to each institution the doctors from getDoctorsForIncidentalCallAll. Only
	 * institutions with at least one such doctor are kept, in the order getAll returns them.
	 */
	public ArrayList<Institution> getDoctorListForIncidentalCallAll(long cycle_set_id, int cycleNumber)
	{
		ArrayList<Institution> institutions = DataLayer.institution.getAll();

		ArrayList<Institution> result = new ArrayList<>();

		for(Institution institution : institutions)
		{
			ArrayList<Doctor> doctors = getDoctorsForIncidentalCallAll(cycle_set_id, cycleNumber, institution.getId());
			institution.setDoctors(doctors);
			// The null check is needed because getDoctorsForIncidentalCallAll returns null, not an
			// empty list, when no doctor qualifies.
			if(institution.getDoctors() != null && !institution.getDoctors().isEmpty())
			{
				result.add(institution);
			}
		}
		return result;
	}

	/**
	 * Doctors of the institution that are not over their weekly or cycle visit limit,
	 * not scheduled today and not already called today.
	 */
	public ArrayList<Doctor> getDoctorsForIncidentalCallAll(long cycle_set_id, int cycleNumber, long institutionId)
	{
		String currentDate = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
		Date currentDateObj = DateUtils.parseDate(currentDate, "yyyy-MM-dd");

		LocalDate date = new LocalDate();
		String end_date = date.withDayOfWeek(6).toString();
		// This is the same Sunday-to-Saturday window as in
		// getDoctorsForIncidentalCallWithoutCyclePlan.
		String start_date = date.getDayOfWeek() == 7 ? date.withDayOfWeek(7).toString() : date.withDayOfWeek(1).minusDays(1).toString();

		DateUtils.addDays(currentDateObj, 0);
		DateUtils.subtractDays(currentDateObj, 0);

		StringBuilder queryBuilder = new StringBuilder();
		// These are the same filters as in getDoctorsForIncidentalCallWithoutCyclePlan, with two
		// differences. A planned call in the cycle does not exclude the doctor. The last filter
		// tests the day a status 1 or 16 call ended rather than the day it started.
		queryBuilder.append("SELECT A.*, B.").append(InstitutionDoctorMaps.ID)
				.append(" FROM ").append(Doctors.class.getSimpleName()).append(" A ")
				.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
				.append(" ON A.").append(Doctors.DOC_ID).append(" = B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
				.append(" JOIN ").append(Specializations.class.getSimpleName()).append(" SP ")
				.append(" ON A.").append(Doctors.SPECIALIZATION_ID_FK).append(" = SP.").append(Specializations.ID)
				.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
				.append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
				.append(" WHERE B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" = ").append(institutionId)
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
					.append(" (SELECT ID FROM (SELECT A.").append(InstitutionDoctorMaps.ID).append(" AS ID, COUNT(B.").append(Calls.ID).append(") ")
					.append(" FROM ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" A ")
					.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ")
					.append(" ON A.").append(InstitutionDoctorMaps.ID).append(" = B.").append(Calls.INST_DOC_ID_FK)
					.append(" WHERE CASE WHEN B.").append(Calls.SIGNED_DAY_ID).append(" NOT NULL AND B.").append(Calls.SIGNED_DAY_ID).append(" > 0 THEN B.").append(Calls.SIGNED_DAY_ID)
						.append(" WHEN B.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL AND B.").append(Calls.RESCHEDULE_DATE).append(" > 0 THEN B.").append(Calls.RESCHEDULE_DATE)
						.append(" ELSE B.").append(Calls.CYCLE_DAY_ID_FK).append(" END IN (SELECT ").append(CycleDays.CYCLE_DAY_ID)
					.append(" FROM ").append(CycleDays.class.getSimpleName()).append(" WHERE ").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycleNumber)
					.append(" AND ").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycle_set_id)
					.append(" AND ").append(CycleDays.DATE).append(" >= '").append(start_date).append("' ")
					.append(" AND ").append(CycleDays.DATE).append(" <= '").append(end_date).append("' ) ")
					.append(" GROUP BY 1 HAVING COUNT(B.").append(Calls.ID).append(") >= DC.").append(DoctorClasses.MAX_VISIT_PER_WEEK).append(" )) ")
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
					.append(" (SELECT ID FROM (SELECT A.").append(InstitutionDoctorMaps.ID).append(" AS ID, COUNT(B.").append(Calls.ID).append(") ")
					.append(" FROM ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" A ")
					.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ")
					.append(" ON A.").append(InstitutionDoctorMaps.ID).append(" = B.").append(Calls.INST_DOC_ID_FK)
					.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" C ")
					.append(" ON A.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = C.").append(DoctorClasses.ID)
					.append(" WHERE B.").append(Calls.CYCLE_DAY_ID_FK).append(" IN (SELECT ").append(CycleDays.CYCLE_DAY_ID)
						.append(" FROM ").append(CycleDays.class.getSimpleName()).append(" WHERE ").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycleNumber)
						.append(" AND ").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycle_set_id).append(" ) ")
					.append(" GROUP BY 1 HAVING COUNT(B.").append(Calls.ID).append(") >= C.").append(DoctorClasses.MAX_VISIT).append(" )) ")
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
					.append(" (SELECT ID FROM (SELECT A.").append(Calls.INST_DOC_ID_FK).append(" AS ID, ")
					.append("CASE WHEN A.").append(Calls.SIGNED_DAY_ID).append(" NOT NULL AND A.").append(Calls.SIGNED_DAY_ID).append(" > 0 THEN A.").append(Calls.SIGNED_DAY_ID)
						.append(" WHEN A.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL AND A.").append(Calls.RESCHEDULE_DATE).append(" > 0 THEN A.").append(Calls.RESCHEDULE_DATE)
						.append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" END AS SCHEDULE ")
					.append(" FROM ").append(Calls.class.getSimpleName()).append(" A ")
					.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
					.append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = B.").append(InstitutionDoctorMaps.ID)
					.append(" WHERE SCHEDULE IN (SELECT ").append(CycleDays.CYCLE_DAY_ID)
						.append(" FROM ").append(CycleDays.class.getSimpleName()).append(" WHERE ").append(CycleDays.DATE).append(" = '").append(currentDate).append("' )")
					.append(" AND B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" = ").append(institutionId)
					.append(" )) ")
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
					.append(" (SELECT ").append(Calls.INST_DOC_ID_FK).append(" FROM ").append(Calls.class.getSimpleName()).append(" WHERE DATE(").append(Calls.END_DATETIME.toString()).append(") ")
						.append(" = '").append(currentDate).append("' ")
						.append(" AND (")
						.append(Calls.STATUS_ID_FK).append(" = ").append(1)
						.append(" OR ")
						.append(Calls.STATUS_ID_FK).append(" = ").append(16)
						.append("))")
				.append(" ORDER BY A.").append(Doctors.DOC_NAME);
		// This stays null when nothing qualifies or the query throws.
		ArrayList<Doctor> doctors = null;
		open();
		try
		{
			Cursor cursor = database.rawQuery(queryBuilder.toString(), null);
			if(cursor.moveToFirst())
			{
				doctors = new ArrayList<>();
				do
				{
					Doctor doctor = new Doctor();
					doctor.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
					doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
					doctor.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
					doctor.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
					doctor.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
					doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
					doctor.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
					doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
					doctors.add(doctor);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return doctors;
	}

	/*************************************************************************
	 * Send Report Part
	 *************************************************************************/
	/** Returns the signed calls that are not yet sent */
	public ArrayList<Call> getUnsentSignedCalls()
	{
		StringBuilder queryBuilder = new StringBuilder();
		// Status 16 is passed as a bound argument. It is one of the two statuses the
		// incidental-call queries treat as already called today.
		queryBuilder.append("SELECT DISTINCT A.* FROM ").append(table).append(" A ")
				.append(" WHERE A.").append(Calls.STATUS_ID_FK).append(" = ? ");

		// This stays null if the query throws.
		ArrayList<Call> calls = null;
		open();
		try
		{
			Cursor cursor = database.rawQuery(queryBuilder.toString(),
					new String[]{String.valueOf(16)});
			calls = cursorToList(cursor);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return calls;
	}

	/**
	 * Counts the same rows as getUnsentSignedCalls, by distinct call id. The result stays 0 when
	 * there is no row or the query fails.
	 */
	public int getUnsentSignedCallsCount()
	{
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT COUNT(DISTINCT A.").append(Calls.ID).append(") FROM ").append(table).append(" A ")
				.append(" WHERE A.").append(Calls.STATUS_ID_FK).append(" = ? ");

		int count = 0;
		open();
		try
		{
			Cursor cursor = database.rawQuery(queryBuilder.toString(), new String[]{String.valueOf(16)});
			if(cursor.moveToFirst())
			{
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return count;
	}

    /**
     * Returns calls whose status is 16. When hasNotes is true, a call is kept only if it has at
     * least one CallNotes row of type 2, 3 or 4. Returns null if the query throws, because the
     * exception is only printed.
     */
    public ArrayList<Call> getUnsentSignedCalls(boolean hasNotes) {
        StringBuilder sb = new StringBuilder();
        // DISTINCT is required because the note join yields one row per matching note. A call with
        // two type-3 notes would otherwise appear twice.
        sb.append("SELECT DISTINCT A.* FROM ");
        sb.append(table);
        sb.append(" A ");
        if (hasNotes) {
            sb.append(" JOIN ");
            sb.append(CallNotes.class.getSimpleName());
            sb.append(" C ");
            sb.append(" ON C.");
            sb.append(CallNotes.CALL_ID_FK);
            sb.append(" = A.");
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
        sb.append(" WHERE A.").append(Calls.STATUS_ID_FK).append(" = ? ");

        ArrayList<Call> callList = null;
        // open() sits outside the try, so an exception it throws reaches the caller instead of
        // producing a null result.
        open();
        try {
            // The status is bound as the string "16" rather than inlined, unlike the other
            // methods, which write it into the SQL text.
            callList = cursorToList(this.database.rawQuery(sb.toString(), new String[]{String.valueOf(16)}));
        } catch (Exception e) {e.printStackTrace();}

        return callList;
    }

    /**
     * Returns the union of two selections of status-16 calls: all of them, and the unplanned ones.
     * noteMode controls the note join on the first half and noteMode2 the join on the second. Only
     * values 2 and 3 add the join. For example, with noteMode 2 and noteMode2 1, an unplanned call
     * with no notes is still returned through the second half.
     */
    public ArrayList<Call> getUnsentSignedCalls(int noteMode, int noteMode2, int districtMode) {
        ArrayList<Call> callList = null;
        try {
            //union of all signed calls and unplanned signed calls
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT A.* FROM ");
            sb.append(table);
            sb.append(" A ");
            //add note join for the first query
            if (noteMode == 2 || noteMode == 3) {
                sb.append(" JOIN ");
                sb.append(CallNotes.class.getSimpleName());
                sb.append(" C ");
                sb.append(" ON C.");
                sb.append(CallNotes.CALL_ID_FK);
                sb.append(" = A.");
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
            sb.append(" WHERE A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" = ");
            sb.append(16);
            //add joint call condition for the first query
            if (districtMode == 2) {
                sb.append(" AND A.");
                sb.append(Calls.ID);
                sb.append(" IN (CASE WHEN A.");
                sb.append(Calls.JOINT_CALL);
                sb.append(" THEN (SELECT CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" FROM ");
                sb.append(CallDistrictManagers.class.getSimpleName());
                sb.append(" CDM WHERE CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" IS NOT NULL AND CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" <> '')) ELSE A.");
                sb.append(Calls.ID);
                sb.append(" END) ");
            }

            // UNION removes rows that both halves return. A planned-or-not status-16 call that
            // passes both halves therefore appears once.
            sb.append(" UNION ");

            sb.append(" SELECT DISTINCT A.* FROM ");
            sb.append(table);
            sb.append(" A ");
            //add join for unplanned calls
            if (noteMode2 == 2 || noteMode2 == 3) {
                sb.append(" JOIN ");
                sb.append(CallNotes.class.getSimpleName());
                sb.append(" C ");
                sb.append(" ON C.");
                sb.append(CallNotes.CALL_ID_FK);
                sb.append(" = A.");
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
            sb.append(" WHERE A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" = ");
            sb.append(16);
            sb.append(" AND NOT A.");
            // PLANNED is used as a bare boolean column, so NOT selects rows where it is 0 or
            // false.
            sb.append(Calls.PLANNED);
            //add joint call condition for unplanned calls
            if (districtMode == 2) {
                sb.append(" AND A.");
                sb.append(Calls.ID);
                sb.append(" IN (CASE WHEN A.");
                sb.append(Calls.JOINT_CALL);
                sb.append(" THEN (SELECT CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" FROM ");
                sb.append(CallDistrictManagers.class.getSimpleName());
                sb.append(" CDM WHERE CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" IS NOT NULL AND CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" <> '')) ELSE A.");
                sb.append(Calls.ID);
                sb.append(" END) ");
            }

            this.open();
            // No bind arguments are passed because every value is already inlined into the SQL
            // text.
            callList = cursorToList(this.database.rawQuery(sb.toString(), null));
        } catch (Exception e) {e.printStackTrace();}
        return callList;
    }

    /**
     * Gets the planned and unplanned calls of the given status in the given cycle
     */
    public ArrayList<Call> getUnsentSignedCallsForCycle(int noteMode, int noteMode2, int districtMode, Cycle cycle, int statusId,
                                                        boolean filterUnpostedOnly, boolean filterPostedOnly) {
        ArrayList<Call> callList = null;
        try {
            //union queries for planned and unplanned calls
            StringBuilder sb = new StringBuilder();
            // The CycleDays join limits rows to calls whose cycle day belongs to the given cycle
            // set and cycle number. A call whose cycle day id has no CycleDays row is never
            // returned.
            sb.append("SELECT DISTINCT A.* FROM ");
            sb.append(table);
            sb.append(" A ");
            sb.append(" JOIN ");
            sb.append(CycleDays.class.getSimpleName());
            sb.append(" B ON B.");
            sb.append(CycleDays.CYCLE_DAY_ID);
            sb.append(" = A.");
            sb.append(Calls.CYCLE_DAY_ID_FK);

            //add join for planned calls
            if ((noteMode == 2 || noteMode == 3) && !filterPostedOnly) {
                sb.append(" JOIN ");
                sb.append(CallNotes.class.getSimpleName());
                sb.append(" C ");
                sb.append(" ON C.");
                sb.append(CallNotes.CALL_ID_FK);
                sb.append(" = A.");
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

            sb.append(" WHERE A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" = ");
            sb.append(statusId);
            sb.append(" AND A.");
            // This half takes planned calls only, and the second half takes unplanned ones, so the
            // two halves never overlap.
            sb.append(Calls.PLANNED);
            sb.append(" AND B.");
            sb.append(CycleDays.CYCLE_SET_ID_FK);
            sb.append(" = ");
            sb.append(cycle.getSetId());
            sb.append(" AND B.");
            sb.append(CycleDays.CYCLE_NUMBER);
            sb.append(" = ");
            sb.append(cycle.getNumber());
            //add filters
            if (filterUnpostedOnly) {
                sb.append(" AND (A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" IS NULL");
                sb.append(" OR A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" = '')");
            }
            if (filterPostedOnly) {
                sb.append(" AND (A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" <> NULL");
                sb.append(" OR A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" <> '')");
            }
            //add joint call condition for planned calls
            if (districtMode == 2) {
                sb.append(" AND A.");
                sb.append(Calls.ID);
                sb.append(" IN (CASE WHEN A.");
                sb.append(Calls.JOINT_CALL);
                sb.append(" THEN (SELECT CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" FROM ");
                sb.append(CallDistrictManagers.class.getSimpleName());
                sb.append(" CDM WHERE CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" IS NOT NULL AND CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" <> '')) ELSE A.");
                sb.append(Calls.ID);
                sb.append(" END) ");
            }

            sb.append(" UNION ");

            sb.append(" SELECT DISTINCT A.* FROM ");
            sb.append(table);
            sb.append(" A ");
            sb.append(" JOIN ");
            sb.append(CycleDays.class.getSimpleName());
            sb.append(" B ON B.");
            sb.append(CycleDays.CYCLE_DAY_ID);
            sb.append(" = A.");
            sb.append(Calls.CYCLE_DAY_ID_FK);

            //add join for unplanned calls
            if ((noteMode2 == 2 || noteMode2 == 3) && !filterPostedOnly) {
                sb.append(" JOIN ");
                sb.append(CallNotes.class.getSimpleName());
                sb.append(" C ");
                sb.append(" ON C.");
                sb.append(CallNotes.CALL_ID_FK);
                sb.append(" = A.");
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

            sb.append(" WHERE A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" = ");
            sb.append(statusId);
            sb.append(" AND NOT A.");
            sb.append(Calls.PLANNED);
            sb.append(" AND B.");
            sb.append(CycleDays.CYCLE_SET_ID_FK);
            sb.append(" = ");
            sb.append(cycle.getSetId());
            sb.append(" AND B.");
            sb.append(CycleDays.CYCLE_NUMBER);
            sb.append(" = ");
            sb.append(cycle.getNumber());
            //add filters
            if (filterUnpostedOnly) {
                sb.append(" AND (A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" IS NULL");
                sb.append(" OR A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" = '')");
            }
            if (filterPostedOnly) {
                sb.append(" AND (A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" <> NULL");
                sb.append(" OR A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" <> '')");
            }
            //add joint call condition for unplanned calls
            if (districtMode == 2) {
                sb.append(" AND A.");
                sb.append(Calls.ID);
                sb.append(" IN (CASE WHEN A.");
                sb.append(Calls.JOINT_CALL);
                sb.append(" THEN (SELECT CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" FROM ");
                sb.append(CallDistrictManagers.class.getSimpleName());
                sb.append(" CDM WHERE CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" IS NOT NULL AND CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" <> '')) ELSE A.");
                sb.append(Calls.ID);
                sb.append(" END) ");
            }

            // The connection is opened only after the query text is fully built, and it is opened
            // inside the try.
            this.open();
            callList = cursorToList(this.database.rawQuery(sb.toString(), null));
        } catch (Exception e) {e.printStackTrace();}
        return callList;
    }

	 /**
     * Get all unsent, signed calls that are not assigned to the current cycle
     *
     * @param firstNoteMode                Note mode applied to planned calls
     * @param secondNoteMode               Note mode applied to unplanned calls
     * @param districtManagerSignatureMode Joint call signature mode
     * @param cycle                        The current cycle
     * @param statusId                     Status the calls must have
     * @param lastPostedNull               Only include calls that were never posted
     * @param lastPostedNotNull            Only include calls that were already posted
     * @return An arraylist of Call objects
     */
    public ArrayList<Call> getUnsentSignedCallsNotRelatedToCycle(int firstNoteMode, int secondNoteMode, int districtManagerSignatureMode, Cycle cycle, int statusId, boolean lastPostedNull, boolean lastPostedNotNull) {
        // Stays null when the query returns no rows or anything throws, so callers must check for
        // null rather than only for an empty list.
        ArrayList<Call> calls = null;
        try {
            StringBuilder query = new StringBuilder();

            query.append("SELECT DISTINCT A.* FROM ").append(table).append(" A ");

            // Inner join, so a call whose cycle day id has no CycleDays row is never returned. The
            // join is needed to compare the call's cycle set and number.
            query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ON B.").append(CycleDays.CYCLE_DAY_ID).append(" = A.").append(Calls.CYCLE_DAY_ID_FK);

            //Note modes 2 and 3 require a call note of type 3, 4 or 2
            if ((firstNoteMode == 2 || firstNoteMode == 3) && !lastPostedNotNull) {
                // Inner join with the type test in the ON clause. Calls without a qualifying note
                // drop out, and a call with several qualifying notes yields several rows that
                // DISTINCT collapses back to one.
                query.append(" JOIN ").append(CallNotes.class.getSimpleName()).append(" C ");
                query.append(" ON C.").append(CallNotes.CALL_ID_FK).append(" = A.").append(Calls.ID);
                query.append(" AND (C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(3);
                query.append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(4);
                query.append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(2);
                query.append(" ) ");
            }


            query.append(" WHERE A.").append(Calls.STATUS_ID_FK).append(" = ").append(statusId);
            // PLANNED is used as a bare truth value. This half returns planned calls under
            // firstNoteMode, and the second half returns unplanned calls under secondNoteMode.
            query.append(" AND A.").append(Calls.PLANNED);

            // A call counts as outside the current cycle when either its set id or its cycle
            // number differs. Example: for set 5, number 2, a call on set 5, number 1 is included,
            // while a call on set 5, number 2 is excluded.
            query.append(" AND (B.").append(CycleDays.CYCLE_SET_ID_FK).append(" <> ").append(cycle.getSetId());
            query.append(" OR B.").append(CycleDays.CYCLE_NUMBER).append(" <> ").append(cycle.getNumber()).append(") ");

            // An empty string is treated the same as NULL, meaning never posted. With both flags
            // false, no posted-date filter is applied.
            if (lastPostedNull) {
                query.append(" AND (A.").append(Calls.LAST_POSTED_DATE).append(" IS NULL");
                query.append(" OR A.").append(Calls.LAST_POSTED_DATE).append(" = '')");

            }

            if (lastPostedNotNull) {
                query.append(" AND (A.").append(Calls.LAST_POSTED_DATE).append(" <> NULL");
                query.append(" OR A.").append(Calls.LAST_POSTED_DATE).append(" <> '')");
            }
            //In signature mode 2, joint calls are only picked when a district manager signature path is set
            if (districtManagerSignatureMode == 2) {
                // Non-joint calls always pass, because the ELSE branch yields their own id.
                query.append(" AND A.").append(Calls.ID).append(" IN (CASE WHEN A.").append(Calls.JOINT_CALL).append(" THEN ");
                query.append("(SELECT CDM.").append(CallDistrictManagers.CALL_ID_FK).append(" FROM ").append(CallDistrictManagers.class.getSimpleName()).append(" CDM WHERE CDM.").append(CallDistrictManagers.CALL_ID_FK).append(" = A.").append(Calls.ID).append(" AND (CDM.").append(CallDistrictManagers.SIGNATURE_PATH).append(" IS NOT NULL AND CDM.").append(CallDistrictManagers.SIGNATURE_PATH).append(" <> '')) ELSE A.").append(Calls.ID).append(" END) ");
            }

            // UNION also removes duplicate rows across the two halves. There is no ORDER BY, so
            // the row order is not defined.
            query.append(" UNION ");
            // This half mirrors the first one for unplanned calls. Any filter changed above must
            // be changed here as well, or the two halves will select differently.
            query.append(" SELECT DISTINCT A.* FROM ").append(table).append(" A ");
            query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ON B.").append(CycleDays.CYCLE_DAY_ID).append(" = A.").append(Calls.CYCLE_DAY_ID_FK);

            //Note modes 2 and 3 require a call note of type 3, 4 or 2
            if ((secondNoteMode == 2 || secondNoteMode == 3) && !lastPostedNotNull) {
                query.append(" JOIN ").append(CallNotes.class.getSimpleName()).append(" C ");
                query.append(" ON C.").append(CallNotes.CALL_ID_FK).append(" = A.").append(Calls.ID);
                query.append(" AND (C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(3);
                query.append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(4);
                query.append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" = ").append(2);
                query.append(" ) ");
            }

            query.append(" WHERE A.").append(Calls.STATUS_ID_FK).append(" = ").append(statusId);
            query.append(" AND NOT A.").append(Calls.PLANNED);

            query.append(" AND (B.").append(CycleDays.CYCLE_SET_ID_FK).append(" <> ").append(cycle.getSetId());
            query.append(" OR B.").append(CycleDays.CYCLE_NUMBER).append(" <> ").append(cycle.getNumber()).append(") ");

            if (lastPostedNull) {
                query.append(" AND (A.").append(Calls.LAST_POSTED_DATE).append(" IS NULL");
                query.append(" OR A.").append(Calls.LAST_POSTED_DATE).append(" = '')");

            }

            if (lastPostedNotNull) {
                query.append(" AND (A.").append(Calls.LAST_POSTED_DATE).append(" <> NULL");
                query.append(" OR A.").append(Calls.LAST_POSTED_DATE).append(" <> '')");
            }

            //In signature mode 2, joint calls are only picked when a district manager signature path is set
            if (districtManagerSignatureMode == 2) {
                query.append(" AND A.").append(Calls.ID).append(" IN (CASE WHEN A.").append(Calls.JOINT_CALL).append(" THEN ");
                query.append("(SELECT CDM.").append(CallDistrictManagers.CALL_ID_FK).append(" FROM ").append(CallDistrictManagers.class.getSimpleName()).append(" CDM WHERE CDM.").append(CallDistrictManagers.CALL_ID_FK).append(" = A.").append(Calls.ID).append(" AND (CDM.").append(CallDistrictManagers.SIGNATURE_PATH).append(" IS NOT NULL AND CDM.").append(CallDistrictManagers.SIGNATURE_PATH).append(" <> '')) ELSE A.").append(Calls.ID).append(" END) ");
            }

            // The connection must be open before rawQuery. The cursor is closed inside
            // cursorToList.
            open();
            {
                // Every value is concatenated into the SQL text, so no bind arguments are passed.
                Cursor cursor = database.rawQuery(query.toString(), null);
                calls = cursorToList(cursor);
            }
        } catch (Exception ex) {
            // Any failure, including a null cycle when the filter is built, is only printed, and
            // the method returns null.
            ex.printStackTrace();
        }
        return calls;
    }

    /**
     * @param firstNoteMode  Note mode applied to planned calls
     * @param secondNoteMode Note mode applied to unplanned calls
     * @return Count of all signed calls ready to be saved
     */
    public int countUnsentSignedCalls(int firstNoteMode, int secondNoteMode) {
        StringBuilder query = new StringBuilder();

        // Full rows are selected only so they can be counted. Unlike the list query, there is no
        // cycle filter here.
        query.append("SELECT DISTINCT A.* FROM ").append(table).append(" A ");
        if (firstNoteMode == 2 || firstNoteMode == 3) {
            query.append(" JOIN ").append(CallNotes.class.getSimpleName()).append(" C ");
            query.append(" ON C.").append(CallNotes.CALL_ID_FK).append(" = A.").append(Calls.ID);
            query.append(" AND (C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" <> ").append(3);
            query.append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" <> ").append(4);
            query.append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" <> ").append(2);
            query.append(" ) ");
        }
        // Status is fixed at 16, one of the two values getUnsentSignedCall accepts.
        query.append(" WHERE A.").append(Calls.STATUS_ID_FK).append(" = ").append(16);
        query.append(" AND A.").append(Calls.PLANNED);
        query.append(" UNION ");

        query.append(" SELECT DISTINCT A.* FROM ").append(table).append(" A ");
        if (secondNoteMode == 2 || secondNoteMode == 3) {
            query.append(" JOIN ").append(CallNotes.class.getSimpleName()).append(" C ");
            query.append(" ON C.").append(CallNotes.CALL_ID_FK).append(" = A.").append(Calls.ID);
            query.append(" AND (C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" <> ").append(3);
            query.append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" <> ").append(4);
            query.append(" OR C.").append(CallNotes.CALL_NOTE_TYPE_ID_FK).append(" <> ").append(2);
            query.append(" ) ");
        }
        query.append(" WHERE A.").append(Calls.STATUS_ID_FK).append(" = ").append(16);
        query.append(" AND NOT A.").append(Calls.PLANNED);

        open();
        int bCount = 0;
        try {
            Cursor cursor = database.rawQuery(query.toString(), null);
            // getCount gives the number of result rows. An empty result leaves the count at 0.
            if (cursor.moveToFirst()) {
                bCount = cursor.getCount();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bCount;
    }

    /**
     * Returns the call with this id only when its status is 16 or 505. Otherwise it returns null,
     * and it also returns null on any failure.
     */
    public Call getUnsentSignedCall(long callId) {
        Call call = null;

        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(table);
        query.append(" WHERE (").append(Calls.STATUS_ID_FK).append(" = ? OR ").append(Calls.STATUS_ID_FK).append(" = ?)");
        query.append(" AND ").append(Calls.ID).append(" = ?");

        open();
        try {
            // Values are passed as bind arguments, which rawQuery takes as strings.
            Cursor cursor = database.rawQuery(query.toString(), new String[]{
                    String.valueOf(16),
                    String.valueOf(505),
                    String.valueOf(callId)
            });

            call = cursorToObject(cursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return call;
    }

    /**
     * Returns a Call retrieved from the first row of the provided cursor object.<br>
     * The fields are assigned using the column index of each field.
     *
     * @param cursor Cursor object
     * @return Call object, or null if the cursor is empty
     */
    @Override
    public Call cursorToObject(Cursor cursor) {
        Call call = null;

        // Only the first row is read, even if the cursor holds more.
        if (cursor.moveToFirst()) {
            call = new Call();
            call.setId(cursor.getLong(cursor.getColumnIndex(Calls.ID.toString())));
            call.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
            call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
            call.setStatus(cursor.getInt(cursor.getColumnIndex(Calls.STATUS_ID_FK.toString())));
            call.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.PLANNED.toString()))));
            call.setMakeUp(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.MAKEUP.toString()))));

            call.setLatitude(cursor.getDouble(cursor.getColumnIndex(Calls.LATITUDE.toString())));
            call.setLongitude(cursor.getDouble(cursor.getColumnIndex(Calls.LONGITUDE.toString())));

            call.setRetryCount(cursor.getLong(cursor.getColumnIndex(Calls.RETRY_COUNT.toString())));
            call.setJointCall(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.JOINT_CALL.toString()))));
            call.setQuickSignMatched(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.QUICK_SIGN.toString()))));
            call.setProvider(cursor.getString(cursor.getColumnIndex(Calls.PROVIDER.name())));
            call.setCallInstructionId(cursor.getLong(cursor.getColumnIndex(Calls.CALL_INSTRUCT_ID_FK.toString())));
            // Nullable columns are checked first, so the setter is skipped and the Call keeps its
            // own default.
            if (!cursor.isNull(cursor.getColumnIndex(Calls.START_DATETIME.toString()))) {
                call.setStartDateTime(cursor.getString(cursor.getColumnIndex(Calls.START_DATETIME.toString())));
            }

            if (!cursor.isNull(cursor.getColumnIndex(Calls.END_DATETIME.toString()))) {
                call.setEndDateTime(cursor.getString(cursor.getColumnIndex(Calls.END_DATETIME.toString())));
            }

            if (!cursor.isNull(cursor.getColumnIndex(Calls.RESCHEDULE_DATE.toString()))) {
                call.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(Calls.RESCHEDULE_DATE.toString())));
            }

            if (!cursor.isNull(cursor.getColumnIndex(Calls.SIGNED_DAY_ID.toString()))) {
                call.setSignedDayId(cursor.getLong(cursor.getColumnIndex(Calls.SIGNED_DAY_ID.toString())));
            }

            if (!cursor.isNull(cursor.getColumnIndex(Calls.LOCATION_TIMESTAMP.name()))) {
                call.setLocationTimestamp(cursor.getString(cursor.getColumnIndex(Calls.LOCATION_TIMESTAMP.name())));
            }

            if(!cursor.isNull(cursor.getColumnIndex(Calls.DOCTOR_PROXY.name ()))){
                call.setDoctorProxy(cursor.getString(cursor.getColumnIndex(Calls.DOCTOR_PROXY.name ())));
            }

            call.setCallStarted(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.CALL_STARTED.toString()))));
            // Read without a null check, so the posted date may be null or an empty string,
            // matching the two cases the list query treats as never posted.
            call.setLastPostedDate(cursor.getString(cursor.getColumnIndex(Calls.LAST_POSTED_DATE.name())));
            call.setCallModeId(cursor.getLong(cursor.getColumnIndex(Calls.CALL_MODE_ID.name())));
            call.setCallConfirmationMode(CallConfirmationMode.get(cursor.getLong(cursor.getColumnIndex(Calls.CONTACTLESS_MODE.name()))));
        }

        // The cursor is closed here on every non-throwing path, so the caller must not use it
        // afterwards.
        cursor.close();
        return call;
    }

    /**
     * Returns a list of Call objects retrieved from the provided cursor object.
     *
     * @param cursor Cursor object
     * @return list of Call objects, or null if the cursor is empty
     */
    @Override
    public ArrayList<Call> cursorToList(Cursor cursor) {
        ArrayList<Call> calls = null;

        // Returns null, not an empty list, when there are no rows. The field mapping must stay in
        // step with cursorToObject.
        if (cursor.moveToFirst()) {
            calls = new ArrayList<>();
            do {
                Call call = new Call();
                call.setId(cursor.getLong(cursor.getColumnIndex(Calls.ID.toString())));
                call.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
                call.setCycleDayId(cursor.getLong(cursor.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
                call.setStatus(cursor.getInt(cursor.getColumnIndex(Calls.STATUS_ID_FK.toString())));
                call.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.PLANNED.toString()))));
                call.setMakeUp(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.MAKEUP.toString()))));

                call.setLatitude(cursor.getDouble(cursor.getColumnIndex(Calls.LATITUDE.toString())));
                call.setLongitude(cursor.getDouble(cursor.getColumnIndex(Calls.LONGITUDE.toString())));

                call.setRetryCount(cursor.getLong(cursor.getColumnIndex(Calls.RETRY_COUNT.toString())));
                call.setJointCall(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.JOINT_CALL.toString()))));
                call.setQuickSignMatched(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.QUICK_SIGN.toString()))));
                call.setProvider(cursor.getString(cursor.getColumnIndex(Calls.PROVIDER.name())));
                call.setCallInstructionId(cursor.getLong(cursor.getColumnIndex(Calls.CALL_INSTRUCT_ID_FK.toString())));

                if (!cursor.isNull(cursor.getColumnIndex(Calls.START_DATETIME.toString()))) {
                    call.setStartDateTime(cursor.getString(cursor.getColumnIndex(Calls.START_DATETIME.toString())));
                }
                if (!cursor.isNull(cursor.getColumnIndex(Calls.END_DATETIME.toString()))) {
                    call.setEndDateTime(cursor.getString(cursor.getColumnIndex(Calls.END_DATETIME.toString())));
                }
                if (!cursor.isNull(cursor.getColumnIndex(Calls.RESCHEDULE_DATE.toString()))) {
                    call.setRescheduleDate(cursor.getLong(cursor.getColumnIndex(Calls.RESCHEDULE_DATE.toString())));
                }

                if (!cursor.isNull(cursor.getColumnIndex(Calls.SIGNED_DAY_ID.toString()))) {
                    call.setSignedDayId(cursor.getLong(cursor.getColumnIndex(Calls.SIGNED_DAY_ID.toString())));
                }

                if (!cursor.isNull(cursor.getColumnIndex(Calls.LOCATION_TIMESTAMP.name()))) {
                    call.setLocationTimestamp(cursor.getString(cursor.getColumnIndex(Calls.LOCATION_TIMESTAMP.name())));
                }
                if(!cursor.isNull(cursor.getColumnIndex(Calls.DOCTOR_PROXY.name ()))){
                    call.setDoctorProxy(cursor.getString(cursor.getColumnIndex(Calls.DOCTOR_PROXY.name ())));
                }
                call.setCallStarted(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.CALL_STARTED.toString()))));
                call.setLastPostedDate(cursor.getString(cursor.getColumnIndex(Calls.LAST_POSTED_DATE.name())));
                call.setCallModeId(cursor.getLong(cursor.getColumnIndex(Calls.CALL_MODE_ID.name())));
                call.setCallConfirmationMode(CallConfirmationMode.get(cursor.getLong(cursor.getColumnIndex(Calls.CONTACTLESS_MODE.name()))));
                calls.add(call);
            }
            while (cursor.moveToNext());
        }

        // The cursor is closed after the last row, so the caller must not reuse it.
        cursor.close();

        return calls;
    }

    /**
     * Get the last call end date on the basis of institution doctor id
     *
     * @param institutionDoctorId Institution Doctor Id
     *
     * @return String date
     */
    public String getLastVisitOnDoctor(long institutionDoctorId) {
        String lastVisitOnDoctor = null;

        StringBuilder query = new StringBuilder();
        // MAX compares END_DATETIME as text. This gives the latest time because the stored
        // "yyyy-MM-dd HH:mm:ss" form is zero-padded and starts with the year.
        query.append("SELECT MAX(").append(Calls.END_DATETIME).append(") FROM ").append(Calls.class.getSimpleName());
        // The id is a long, so it is appended as a numeric literal.
        query.append(" WHERE ").append(Calls.INST_DOC_ID_FK).append(" = ").append(institutionDoctorId);
        // Excluding empty strings means a doctor whose calls all lack an end time yields NULL, not
        // an empty string.
        query.append( " and ").append(Calls.END_DATETIME.toString()).append(" != ''");


        open();
        try {
            Cursor cursor = database.rawQuery(query.toString(), null);

            // An aggregate always returns exactly one row, so the null check below is what handles
            // a doctor with no finished calls.
            if(cursor.moveToFirst()) {
                String lastVisit = cursor.getString(0);
                if(lastVisit != null) {
                    // Converts the stored timestamp into the display form, for example month name,
                    // day, and year.
                    lastVisitOnDoctor = DateUtils.convertToString(lastVisit, "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy");
                }
            }

            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lastVisitOnDoctor;

    }

	/**
	 * Loads all unsent calls based on their date which don't have post call notes
	 * @return Array of Calls
	 */
	public ArrayList<Call> getUnsentCallDatesWithoutPostCallNotes(Cycle cycle, int status, int lastCallStatus) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT A.* ");
		
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ");
		query.append(" ON B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" = A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		
		query.append(" WHERE ");
		query.append("(A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?");
		query.append(" OR A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?)");
		
		query.append(" AND ");
		query.append("B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ?");
		
		query.append(" AND ");
		query.append("B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ?");
		
		// A call is dropped if it has any note of type 2, 3, 4 or 5, even one of them alone.
		query.append(" AND A.");
		query.append(Calls.ID);
		query.append(" NOT IN (SELECT C.");
		query.append(CallNotes.CALL_ID_FK);
		query.append(" FROM ");
		query.append(CallNotes.class.getSimpleName());
		query.append(" C ");
		query.append("WHERE ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(2);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(3);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(4);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(5);
		query.append(" ) ");
		
		// The two status arguments only choose the PLANNED filter; the status values bound to the
		// query are fixed. Both in {2,3} or both outside it adds no filter. Only status in {2,3}
		// keeps planned calls. Only lastCallStatus in {2,3} keeps unplanned calls.
		if((status == 2 || status == 3) && (lastCallStatus == 2 || lastCallStatus == 3)) {
		//NO NEED TO SPECIFY
		}else if(status == 2 || status == 3){
			query.append(" AND A.");
			query.append(Calls.PLANNED);
		}else if(lastCallStatus == 2 || lastCallStatus == 3) {
			query.append(" AND NOT A.");
			query.append(Calls.PLANNED);
		}
		
		// Both tests are needed because SQL treats '' as a value, not as NULL. A call counts as
		// unposted either way.
		query.append(" AND (A.");
		query.append(Calls.LAST_POSTED_DATE);
		query.append(" IS NULL");
		query.append(" OR A.");
		query.append(Calls.LAST_POSTED_DATE);
		query.append(" = '')");
		
		open();
		
		ArrayList<Call> calls = null;
		
		try {
			// Argument order must follow the placeholders: the two status values, then cycle
			// number, then set id.
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(16), String.valueOf(505), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
			
			calls = cursorToList(cursor);
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return calls;
	}

	/**
	 * Loads all unsent calls based on their date which don't have post call notes outside of the current cycle
	 * @return Array of all unsent calls not part of the current cycle which don't have post call notes
	 */
	public ArrayList<Call> getUnsentCallDatesWithoutPostCallNotesNotRelatedToCycle(Cycle cycle, int status, int lastCallStatus) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT A.* ");
		
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ");
		query.append(" ON B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" = A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		
		query.append(" WHERE ");
		query.append("A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?");
		
		// A row is outside the cycle when either the number or the set differs. For example, cycle
		// 3 of another set is included even though the number matches.
		query.append(" AND (");
		
		query.append("B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" <> ?");
		
		query.append(" OR ");
		query.append("B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" <> ?)");
		
		query.append(" AND A.");
		query.append(Calls.ID);
		query.append(" NOT IN (SELECT C.");
		query.append(CallNotes.CALL_ID_FK);
		query.append(" FROM ");
		query.append(CallNotes.class.getSimpleName());
		query.append(" C ");
		query.append("WHERE ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(2);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(3);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(4);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(5);
		query.append(" ) ");
        
        // Same PLANNED rule as in the per-cycle query.
        if((status == 2 || status == 3) && (lastCallStatus == 2 || lastCallStatus == 3)) {
            //NO NEED TO SPECIFY
        }else if(status == 2 || status == 3){
            query.append(" AND ");
            query.append(Calls.PLANNED);
        }else if(lastCallStatus == 2 || lastCallStatus == 3) {
            query.append(" AND NOT ");
            query.append(Calls.PLANNED);
        }
		
		query.append(" AND (A.");
		query.append(Calls.LAST_POSTED_DATE);
		query.append(" IS NULL");
		query.append(" OR A.");
		query.append(Calls.LAST_POSTED_DATE);
		query.append(" = '')");
		
		open();
		
		ArrayList<Call> calls = null;
		
		try {
			// Only three placeholders here: status, cycle number, set id.
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(16), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
			
			calls = cursorToList(cursor);
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return calls;
	}

	/**
	 * Loads all unsent call dates where the call doesn't have post call notes
	 * @return Array of the signed day ID's for specific call
	 */
	public ArrayList<String> getUnsentCallDatesWithoutPostCallNotesCount(int status, int lastCallStatus) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT ");
		query.append(Calls.SIGNED_DAY_ID);
		
		query.append(" FROM ");
		query.append(table);
		
		query.append(" WHERE ");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?");
		query.append(" AND ");
		query.append(Calls.ID);
		query.append(" NOT IN (SELECT ");
		query.append(CallNotes.CALL_ID_FK);
		query.append(" FROM ");
		query.append(CallNotes.class.getSimpleName());
		query.append(" WHERE ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(2);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(3);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(4);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(5);
		query.append(" ) ");
        
        // Same PLANNED rule as in the per-cycle query, applied without a join.
        if((status == 2 || status == 3) && (lastCallStatus == 2 || lastCallStatus == 3)) {
            //NO NEED TO SPECIFY
        }else if(status == 2 || status == 3){
            query.append(" AND ");
            query.append(Calls.PLANNED);
        }else if(lastCallStatus == 2 || lastCallStatus == 3) {
            query.append(" AND NOT ");
            query.append(Calls.PLANNED);
        }
		
		open();
		
		ArrayList<String> calls = null;
		
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(16)});
			
			// Returns null, not an empty list, when nothing matches.
			if(cursor.moveToFirst()) {
				calls = new ArrayList<String>();
				
				do {
					calls.add(cursor.getString(0));
				} while(cursor.moveToNext());
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return calls;
	}

	/**
	 * Loads call dates where there's no manager signature
	 * @return Array of the signed day ID's for specified calls
	 */
	public ArrayList<String> getUnsentCallsWithNoManagerSignature() {
		try {
			Integer.valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.SIGNATURE_WORK_WITH_OPTION.name()));
		} catch(Exception e) {}
		
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT A.");
		query.append(Calls.SIGNED_DAY_ID);
		
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		
		// The LEFT JOIN plus the IS NULL test keeps calls with no manager row at all as well as
		// calls whose manager row has no signature path.
		query.append(" LEFT JOIN ");
		query.append(CallDistrictManagers.class.getSimpleName());
		query.append(" B ");
		query.append(" ON A.");
		query.append(Calls.ID);
		query.append(" = B.");
		query.append(CallDistrictManagers.CALL_ID_FK);
		
		query.append(" WHERE ");
		query.append("(A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" IS NOT NULL OR A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" > 0)");
		
		query.append(" AND ");
		query.append("B.");
		query.append(CallDistrictManagers.SIGNATURE_PATH);
		query.append(" IS NULL");
		
		query.append(" AND A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?");
		
		// JOINT_CALL is used as a bare boolean, so only joint calls remain.
		query.append(" AND A.");
		query.append(Calls.JOINT_CALL);
		
		open();
		
		ArrayList<String> calls = null;
		
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(16)});
			
			// Returns null, not an empty list, when nothing matches.
			if(cursor.moveToFirst()) {
				calls = new ArrayList<String>();
				
				do {
					calls.add(cursor.getString(0));
				} while(cursor.moveToNext());
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return calls;
	}

	/**
	 * Returns the count of records where there's a make-up call
	 * @param cycle
	 * @return Call count
	 */
	public int getRecoveredCallCount(Cycle cycle) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT COUNT(*) FROM ");
		query.append(table);
		query.append(" A ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ");
		query.append(" ON A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" =  B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		
		query.append(" WHERE ");
		query.append("B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ?");
		
		query.append(" AND ");
		query.append("B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");

		query.append(" AND ");
		query.append("A.");
		query.append(Calls.MAKEUP);
		query.append(" = ? ");
		
		query.append(" AND (A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? ");
		
		query.append(" OR A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?)");
		
		open();
		int count = 0;
		
		try {
			// Argument order: set id, cycle number, makeup flag, then the two accepted status
			// values.
			Cursor cursor = database.rawQuery(query.toString(), new String[]{ String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(FlagHelper.toInt(true)), String.valueOf(16), String.valueOf(1) });
			
			if(cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return count;
	}

	/**
	 * Returns the count of quick signed calls for the given day
	 * @param cycleDay
	 * @return Quick sign count
	 */
	public int getQuickSignCount(CycleDay cycleDay) {
		// The true flag is written into the SQL; only the signed day is bound.
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT COUNT(*) FROM ");
		query.append(table);
		query.append(" WHERE ");
		query.append(Calls.QUICK_SIGN);
		query.append(" = ");
		query.append(FlagHelper.toInt(true));
		query.append(" AND ");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" = ?");
		
		open();
		int count = 0;
		
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycleDay.getId())});
			
			if(cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return count;
	}

	/**
	 * Counts quick-signed calls over every day of the cycle, matched through the cycle day join.
	 * Argument order is set id, then number.
	 */
	public int getQuickSignCount(Cycle cycle) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT COUNT(*) FROM ");
		query.append(table);
		query.append(" A ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ");
		
		query.append(" ON A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" = B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		
		query.append(" WHERE ");
		query.append("A.");
		query.append(Calls.QUICK_SIGN);
		query.append(" = ");
		query.append(FlagHelper.toInt(true));
		query.append(" AND ");
		query.append("B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ?");
		query.append(" AND ");
		query.append("B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ?");
		
		open();
		int count = 0;
		
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});
			
			if(cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return count;
	}

	/**
	 * Returns a list of DoctorCallRate for specified cycle
	 * @param setId
	 * @param cycleNumber
     * @param includeMissed
     * @param filter
     * @param joint
	 * @return List of call rates per doctor class
	 */
	public ArrayList<DoctorCallRate> getCallRateByDoctorForCycle(long setId, long cycleNumber, boolean includeMissed, int filter, boolean joint) {
		// These aliases name the subquery count columns, and cursor lookups later read them by the
		// same names.
		final String CALL_COUNT_COLUMN = "CALL_COUNT_COLUMN";
		final String PLAN_COUNT_COLUMN = "PLAN_COUNT_COLUMN";
		
		StringBuilder query = new StringBuilder();
		
		// The counts come per institution-doctor map from G and H, and SUM rolls them up to the
		// doctor class. For example, a class with two doctors having 3 and 1 calls reports 4.
		// COALESCE turns classes with no matching calls or plans into 0 instead of NULL.
		query.append("SELECT A.*, COALESCE(SUM(G.");
        query.append(CALL_COUNT_COLUMN);
        query.append("), 0) AS ");
        query.append(CALL_COUNT_COLUMN);
        query.append(", COALESCE(SUM(H.");
        query.append(PLAN_COUNT_COLUMN);
        query.append("), 0) AS ");
        query.append(PLAN_COUNT_COLUMN);
        query.append(" FROM ");
		
		query.append(DoctorClasses.class.getSimpleName());
		query.append(" A ");
		
		query.append(" LEFT JOIN ");
		
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" B ");
		
		query.append(" ON A.");
		query.append(DoctorClasses.ID);
		query.append(" = B.");
		query.append(InstitutionDoctorMaps.CLASS_ID_FK);
		
		// This is an inner join after the LEFT JOIN, so a class row survives only if its map row
		// points at an existing institution.
		query.append(" JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" INS ");
		query.append(" ON INS.");
		query.append(Institutions.INST_ID);
		query.append(" = B.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		
		//FILTER GENERIC
		//GENERIC
		if(filter == 2) {
			query.append(" AND INS.");
			query.append(Institutions.GENERIC);
			query.append(" = 1 ");
		//NON GENERIC
		} else if(filter == 1) {
			query.append(" AND INS.");
			query.append(Institutions.GENERIC);
			query.append(" = 0 ");
		}
		
		query.append(" LEFT JOIN (SELECT C.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" AS ");
		query.append(Calls.INST_DOC_ID_FK);
		
		query.append(", COUNT(C.");
		query.append(Calls.ID);
		query.append(") AS ");
		query.append(CALL_COUNT_COLUMN);
		
		query.append(" FROM ");
		query.append(table);
		query.append(" C ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" D ");
		
		query.append(" ON C.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" = D.");
		query.append(CycleDays.CYCLE_DAY_ID);
		
		// Cycle limits sit in the join condition. The inner join still drops calls from other
		// cycles.
		query.append(" AND D.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? AND D.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");
		
		query.append(" WHERE ");

        // When joint is false, only planned calls count. When it is true, planned and unplanned
        // both count.
        if(!joint) {
            query.append(" C.");
            query.append(Calls.PLANNED);
            query.append(" = ");
            query.append(1);
            query.append(" AND ");
        }
		
		// The double parenthesis closes at the final ") " below. This keeps the PLANNED condition
		// applied to both the status test and the missed-call alternative.
		query.append(" ((C.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? OR C.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? )");
		
		// Adds calls with an approved missed record (STATUS_APPROVED = 2), whatever their status.
		if(includeMissed) {
			query.append(" OR C.");
			query.append(Calls.ID);
			query.append(" IN (SELECT ");
			query.append(MissedCalls.CALL_ID_FK);
			query.append(" FROM ");
			query.append(MissedCalls.class.getSimpleName());
			
			query.append(" WHERE ");
			query.append(MissedCalls.STATUS_APPROVED);
			query.append(" = ");
			query.append(2);
			query.append(") ");
		}
		
		query.append(") ");
		
		query.append("GROUP BY C.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" ) G ");
		
		query.append(" ON B.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" = G.");
		query.append(Calls.INST_DOC_ID_FK);
		
		query.append(" LEFT JOIN (SELECT E.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" AS ");
		query.append(Calls.INST_DOC_ID_FK);
		
		query.append(", COUNT(E.");
		query.append(Calls.ID);
		query.append(") AS ");
		query.append(PLAN_COUNT_COLUMN);
		
		query.append(" FROM ");
		query.append(table);
		query.append(" E ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" F ");
		
		query.append(" ON E.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" = F.");
		query.append(CycleDays.CYCLE_DAY_ID);
		
		query.append(" WHERE E.");
		query.append(Calls.PLANNED);
		query.append(" = ");
		query.append(1);
		
		query.append(" AND F.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? AND F.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");
		
		// When missed calls are left out of the call count, planned calls with an approved missed
		// record are also taken out of the plan count. Both figures then cover the same calls.
		if(!includeMissed) {
			query.append(" AND E.");
			query.append(Calls.ID);
			query.append(" NOT IN (SELECT K.");
			query.append(MissedCalls.CALL_ID_FK);
			query.append(" FROM ");
			query.append(MissedCalls.class.getSimpleName());
			query.append(" K ");
			
			query.append(" JOIN ");
			query.append(table);
			query.append(" J ");
			
			query.append(" ON K.");
			query.append(MissedCalls.CALL_ID_FK);
			query.append(" = J.");
			query.append(Calls.ID);
			
			query.append(" WHERE ");
			query.append(MissedCalls.STATUS_APPROVED);
			query.append(" = ");
			query.append(2);
			query.append(" AND J.");
			query.append(Calls.PLANNED);
			query.append(" = ");
			query.append(1);
			query.append(")");
		}
		
		query.append(" GROUP BY E.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" ) H ");
		
		query.append(" ON B.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" = H.");
		query.append(Calls.INST_DOC_ID_FK);
		
		// Only classes whose validity matches the bound flag are listed. There is one row per
		// class because of GROUP BY.
		query.append(" WHERE A.");
		query.append(DoctorClasses.CLASS_VALIDITY);
		query.append("  = ? GROUP BY A.");
		query.append(DoctorClasses.ID);
		
		open();
		
		ArrayList<DoctorCallRate> doctorCallRates = null;
		
		try {
			// Seven values in placeholder order: set id and cycle number for G, the two status
			// values, set id and cycle number for H, then the validity flag.
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(setId), String.valueOf(cycleNumber), String.valueOf(1), String.valueOf(16), String.valueOf(setId), String.valueOf(cycleNumber), String.valueOf(FlagHelper.toInt(true))});
			
			// Returns null, not an empty list, when no class matches.
			if(cursor.moveToFirst()) {
				doctorCallRates = new ArrayList<DoctorCallRate>();
				
				do {
					DoctorCallRate doctorCallRate = new DoctorCallRate();
					
					// Columns are found by name. A.* supplies the class columns, and the two
					// aliases supply the counts.
					doctorCallRate.setId(cursor.getLong(cursor.getColumnIndex(DoctorClasses.ID.toString())));
					doctorCallRate.setCode(cursor.getString(cursor.getColumnIndex(DoctorClasses.CODE.toString())));
					doctorCallRate.setName(cursor.getString(cursor.getColumnIndex(DoctorClasses.NAME.toString())));
					doctorCallRate.setMaxVisit(cursor.getInt(cursor.getColumnIndex(DoctorClasses.MAX_VISIT.toString())));
					doctorCallRate.setCallCount(cursor.getInt(cursor.getColumnIndex(CALL_COUNT_COLUMN)));
					doctorCallRate.setPlanCount(cursor.getInt(cursor.getColumnIndex(PLAN_COUNT_COLUMN)));
					
					doctorCallRates.add(doctorCallRate);
				} while(cursor.moveToNext());
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return doctorCallRates;
	}

	/**
	 * 	Outer enumeration for storing frequently used
	 * 	call concentration field names
	 */
	protected enum CallConFields {
		/**
		 * Enum names are used verbatim both as SQL column aliases and as cursor column lookups, so
		 * renaming a constant changes both sides together.
		 */
		COMPLETED_BY_PLAN,
		COMPLETED_BY_MAX_VISIT,
		PLANNED_WITHOUT_MAX_VISIT,
		PLANNED_WITH_MAX_VISIT,
		VISITED_COUNT,
		PLANNED_COUNT
	}

	/**
	 *
	 * @param setID - long
	 * @param cycle - long
	 * @param onlySavedByUser - boolean
	 * @param callConcentrationBasis - int
	 * @param showSpecial - boolean
	 * @return ArrayList<DoctorCallReach>
	 */
	public ArrayList<DoctorCallReach> getCallReachByDoctorForCycle(long setID, long cycle, boolean onlySavedByUser,
                                                                   int callConcentrationBasis, boolean showSpecial) {

		// These strings are both the SQL aliases and the column names read back from the cursor.
		final String CALL_REACH_COLUMN = "CALL_REACH_COLUMN";
		final String PLAN_REACH_COLUMN = "PLAN_REACH_COLUMN";		
		
		/* building selectSQL query */
		final StringBuilder selectSQL = new StringBuilder();
		selectSQL.append("SELECT ");
		selectSQL.append("A.*, ");
        selectSQL.append("COUNT(").append("G.").append(Calls.INST_DOC_ID_FK).append(") AS ").append(CALL_REACH_COLUMN).append(", ");
        selectSQL.append("COUNT(").append("H.").append(Calls.INST_DOC_ID_FK).append(") AS ").append(PLAN_REACH_COLUMN);
		selectSQL.append(" FROM ");
		selectSQL.append(DoctorClasses.class.getSimpleName()).append(" A ");
		selectSQL.append(" LEFT JOIN ");
		selectSQL.append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ");
		selectSQL.append(" ON ");
		selectSQL.append("A.").append(DoctorClasses.ID).append(" = B.").append(InstitutionDoctorMaps.CLASS_ID_FK);
        // This inner join drops class rows that have no institution-doctor map or no matching
        // institution, so such classes are absent from the result rather than reported with zero
        // counts.
        selectSQL.append(" JOIN ");
        selectSQL.append(Institutions.class.getSimpleName()).append(" INS ");
        selectSQL.append(" ON INS." + Institutions.INST_ID + " = B." + InstitutionDoctorMaps.INSTITUTION_ID_FK);

        // Basis 1 keeps non-generic institutions and 2 keeps generic ones. Any other value adds no
        // filter and counts both.
        switch (callConcentrationBasis){
            // non-generic institutions only
            case 1:
                selectSQL.append(" AND ").append("INS.").append(Institutions.GENERIC).append(" = 0 ");
                break;
            // generic institutions only
            case 2:
                selectSQL.append(" AND ").append("INS.").append(Institutions.GENERIC).append(" = 1 ");
                break;
        }

		selectSQL.append(" LEFT JOIN ");
		selectSQL.append("(");
		// DISTINCT keeps G, and likewise H, to one row per inst doc, so joining both onto B cannot
		// multiply rows, and each COUNT counts a mapped inst doc at most once. Example: a class
		// with three mapped inst docs, two with a qualifying call and all three planned, gives a
		// call reach of 2 and a plan reach of 3.
		selectSQL.append("SELECT DISTINCT ").append("C.").append(Calls.INST_DOC_ID_FK);
		selectSQL.append(" FROM ");
		selectSQL.append(this.table).append(" C ");
		selectSQL.append(" JOIN ");
		selectSQL.append(CycleDays.class.getSimpleName()).append(" D ");
		selectSQL.append(" ON ");
		selectSQL.append("C.").append(Calls.CYCLE_DAY_ID_FK);
		selectSQL.append(" = ");
		selectSQL.append("D.").append(CycleDays.CYCLE_DAY_ID);
		selectSQL.append(" WHERE ");
		// This IN list scans the whole call table, not only the requested cycle. With showSpecial
		// it takes every inst doc that has any call, so it filters nothing further.
		selectSQL.append("C.").append(Calls.INST_DOC_ID_FK).append(" IN (");
		selectSQL.append(" SELECT ").append(Calls.INST_DOC_ID_FK).append(" FROM ").append(table);
		if (!showSpecial) {
			selectSQL.append(" WHERE ").append(Calls.PLANNED).append(" = ").append(1);
		}
		selectSQL.append(" ) AND ");
		selectSQL.append("D.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND ");
		selectSQL.append("D.").append(CycleDays.CYCLE_NUMBER).append(" = ? ");
        // The status test sits in its own parentheses so the optional OR on approved missed calls
        // widens only the status check, not the cycle filter. The closing ") )" after that branch
        // ends this group and then subquery G.
        selectSQL.append(" AND ((C.").append(Calls.STATUS_ID_FK).append(" = ? OR ");
        selectSQL.append("C.").append(Calls.STATUS_ID_FK).append(" = ? ) ");
		if (onlySavedByUser) {
			selectSQL.append(" OR C.").append(Calls.ID).append(" IN (SELECT ").append(MissedCalls.CALL_ID_FK)
					.append(" FROM ").append(MissedCalls.class.getSimpleName()).append(" WHERE ").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2).append(") ");
		}
		selectSQL.append(") ) G ");
		selectSQL.append(" ON ");
        selectSQL.append("B.").append(InstitutionDoctorMaps.ID).append(" = G.").append(Calls.INST_DOC_ID_FK);

        selectSQL.append(" LEFT JOIN ");
        selectSQL.append("(");
        selectSQL.append("SELECT DISTINCT ").append("E.").append(Calls.INST_DOC_ID_FK);
        selectSQL.append(" FROM ");
        selectSQL.append(this.table).append(" E ");
        selectSQL.append(" JOIN ");
        selectSQL.append(CycleDays.class.getSimpleName()).append(" F ");
        selectSQL.append(" ON ");
        selectSQL.append("E.").append(Calls.CYCLE_DAY_ID_FK);
        selectSQL.append(" = ");
        selectSQL.append("F.").append(CycleDays.CYCLE_DAY_ID);
        selectSQL.append(" WHERE ");
        selectSQL.append("E.").append(Calls.PLANNED).append(" = ").append(1);
        selectSQL.append(" AND ");
        selectSQL.append("F.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND ");
        selectSQL.append("F.").append(CycleDays.CYCLE_NUMBER).append(" = ? ");

        // In this mode a planned call with an approved missed-call record leaves the plan count.
        // When onlySavedByUser is true, such calls instead count as reached in G.
        if (!onlySavedByUser) {
            selectSQL.append(" AND ");
            selectSQL.append("E.").append(Calls.ID);
            selectSQL.append(" NOT IN (SELECT ").append("K.").append(MissedCalls.CALL_ID_FK);
            selectSQL.append(" FROM ").append(MissedCalls.class.getSimpleName()).append(" K ");
            selectSQL.append(" JOIN ").append(this.table).append(" J ");
            selectSQL.append(" ON ").append("K.").append(MissedCalls.CALL_ID_FK).append(" = ").append("J.").append(Calls.ID);
            selectSQL.append(" WHERE ").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2);
            selectSQL.append(" AND ").append("J.").append(Calls.PLANNED).append(" = ").append(1);
            selectSQL.append(")");
        }
        selectSQL.append(" ) H ");
        selectSQL.append(" ON ");
        selectSQL.append("B.").append(InstitutionDoctorMaps.ID).append(" = H.").append(Calls.INST_DOC_ID_FK);

		selectSQL.append(" WHERE ").append("A.").append(DoctorClasses.CLASS_VALIDITY).append(" = ?");
		// Grouping by the class id gives one row per class, which lets A.* sit beside the counts.
		selectSQL.append(" GROUP BY ").append("A.").append(DoctorClasses.ID);
		
		/* execute sql */
		open();
		// Stays null when the query returns no rows or throws, so callers get null rather than an
		// empty list.
		ArrayList<DoctorCallReach> callReaches = null;
		try {
			// The bind values fill the seven placeholders in text order: set and cycle for
			// subquery G, the two status ids, set and cycle for subquery H, then the class
			// validity flag. Neither optional branch adds a placeholder, so any new "?" must be
			// slotted into this array at its matching position.
			Cursor cursor = database.rawQuery(selectSQL.toString(),
                    new String[]{ String.valueOf(setID), String.valueOf(cycle),
                            String.valueOf(1), String.valueOf(16),
                            String.valueOf(setID), String.valueOf(cycle), String.valueOf(FlagHelper.toInt(true))
                    });

			if (cursor.moveToFirst()) {

				callReaches = new ArrayList<>();

				do {

					final DoctorCallReach doctorReach = new DoctorCallReach();
					doctorReach.setId(cursor.getLong(cursor.getColumnIndex(DoctorClasses.ID.toString())));
					doctorReach.setCode(cursor.getString(cursor.getColumnIndex(DoctorClasses.CODE.toString())));
					doctorReach.setName(cursor.getString(cursor.getColumnIndex(DoctorClasses.NAME.toString())));
					doctorReach.setMaxVisit(cursor.getInt(cursor.getColumnIndex(DoctorClasses.MAX_VISIT.toString())));
					doctorReach.setCallCount(cursor.getInt(cursor.getColumnIndex(CALL_REACH_COLUMN)));
					doctorReach.setPlanCount(cursor.getInt(cursor.getColumnIndex(PLAN_REACH_COLUMN)));

					callReaches.add(doctorReach);

				} while (cursor.moveToNext());

			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return callReaches;
	}

	/**
	 *
	 * @param instDocID - long
	 * @param startDatetime - String
	 * @param endDatetime - String
	 * @return Call
	 */
	public Call get(
		long instDocID,
		String startDatetime,
		String endDatetime) {
	
		/* building selectSQL query */
		StringBuilder selectSQL = new StringBuilder();
		// The match is on exact equality of the stored start and end datetime strings, so the
		// arguments must use the stored format.
		selectSQL.append("SELECT * FROM ").append( this.table );
		selectSQL.append(" WHERE ").append( Calls.INST_DOC_ID_FK ).append(" = ?");
		selectSQL.append(" AND ").append( Calls.START_DATETIME ).append(" = ?");
		selectSQL.append(" AND ").append( Calls.END_DATETIME ).append(" = ?");
		
		/* execute sql */
		Call call;
		this.open();
		try {		
			
			Cursor cursor = database.rawQuery( selectSQL.toString(), new String[] { 
				String.valueOf( instDocID ),
				startDatetime,
				endDatetime
			} );
			
			call = this.cursorToObject( cursor );
			
		} catch (Exception e) {
			
			// Any failure while querying or converting the cursor returns null.
			e.printStackTrace();
		
			call = null;
		}			
	
		return call;
	}

	/**
	 * Get the total call concentration of the Currently set cycle
	 * @param callConcentrationBasis - int (planned budget, generics, both)
	 * @return CallConcentration
	 */
	public CallConcentration getTotalCallConcentrationCurrentCycle(
                                                    int callConcentrationBasis) {

		// The current cycle comes from the CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER preferences,
		// the same pair read by every current-cycle method here.
		final Cycle currentCycle = new Cycle();
		currentCycle.setSetId( PreferencesManager.getInstance(this.context).getLong("CURRENT_CYCLE_SET") );
		currentCycle.setNumber( PreferencesManager.getInstance(this.context).getInt("CURRENT_CYCLE_NUMBER") );

		return this.getTotalCallConcentration(currentCycle,callConcentrationBasis, null);
	}

	/**
	 * 	Get the total call concentration of the Currently set cycle
	 * @param callConcentrationBasis - int (planned budget, generics, both)
	 * @param specializationCode - String
	 * @return CallConcentration
	 */
	public CallConcentration getTotalCallConcentrationCurrentCycle(
			int callConcentrationBasis,
			String specializationCode) {

		final Cycle currentCycle = new Cycle();
		currentCycle.setSetId( PreferencesManager.getInstance(this.context).getLong("CURRENT_CYCLE_SET") );
		currentCycle.setNumber( PreferencesManager.getInstance(this.context).getInt("CURRENT_CYCLE_NUMBER") );

		return this.getTotalCallConcentration(currentCycle,callConcentrationBasis, specializationCode);
	}

	/**
	 * For the given cycle, return the total call concentration for that cycle
	 * @param cycle - Cycle
	 * @param callConcentrationBasis - int (planned budget, generics, both)
	 * @param specializationCode
	 * @return CallConcentration
	 */
	public CallConcentration getTotalCallConcentration(
                                final Cycle cycle,
                                int callConcentrationBasis,
								String specializationCode) {
		CallConcentration resultCallCon = null;
		ArrayList<CallConcentration> allClassCallCon = new ArrayList<>();

		// Passes true so each class arrives as its own row before summing.
		allClassCallCon = this.getCallConcentrationsByClass(cycle, true, callConcentrationBasis, specializationCode);
		
		// No class rows yields null, not a zero-filled total.
		if(allClassCallCon.size() > 0){
			resultCallCon = new CallConcentration();
			// The total carries an empty DoctorClass because it belongs to no single class.
			resultCallCon.setDoctorClass(new DoctorClass());
			/* for every call concentration for each doctor class (incl unclassified), summate the
			 * counts */
			for(CallConcentration eachCallCon : allClassCallCon){
				resultCallCon.setCompletedByPlan(resultCallCon.getCompletedByPlan() + eachCallCon.getCompletedByPlan());
				resultCallCon.setCompletedByMaxVisit(resultCallCon.getCompletedByMaxVisit() + eachCallCon.getCompletedByMaxVisit());
				resultCallCon.setPlannedWithoutMaxVisit(resultCallCon.getPlannedWithoutMaxVisit() + eachCallCon.getPlannedWithoutMaxVisit());
				resultCallCon.setPlannedWithMaxVisit(resultCallCon.getPlannedWithMaxVisit() + eachCallCon.getPlannedWithMaxVisit());
				resultCallCon.setPlanned(resultCallCon.getPlanned() + eachCallCon.getPlanned());
				resultCallCon.setCompleted(resultCallCon.getCompleted() + eachCallCon.getCompleted());
			}
			// With nothing planned the percentage is left at its default. Example: 6 completed
			// over 8 planned gives 0.75.
			if(resultCallCon.getPlanned() > 0) {
				resultCallCon.setPercentage(Double.valueOf(resultCallCon.getCompleted()) / (double)resultCallCon.getPlanned());
			}
		}
		return resultCallCon;
	}

	/**
	 * Return arraylist of all call concentrations by class for the currently set cycle for this user
	 * @param inclUnclassified - boolean
	 * @param callConcentrationBasis - int (3 cases)
	 * @return ArrayList<CallConcentration>
	 */	
	public ArrayList<CallConcentration> getCallConcentrationsByClassCurrentCycle(
			boolean inclUnclassified,
			int callConcentrationBasis){
		
		Cycle currentCycle = new Cycle();
		currentCycle.setSetId( PreferencesManager.getInstance(this.context).getLong("CURRENT_CYCLE_SET") );
		currentCycle.setNumber( PreferencesManager.getInstance(this.context).getInt("CURRENT_CYCLE_NUMBER") );
		
		return this.getCallConcentrationsByClass(currentCycle,
                inclUnclassified, callConcentrationBasis, null);
	}

	/**
	 * For the given cycle, return arraylist of
	 * call concentrations by doctor class
	 * @param cycle - Cycle
	 * @param includeUnclassified - boolean
	 * @param callConcentrationBasis - int
	 * @param specGroup - String, specialization group code or null
	 * @return ArrayList<CallConcentration>
	 */	
	public ArrayList<CallConcentration> getCallConcentrationsByClass(
                                final Cycle cycle,
                                boolean includeUnclassified,
                                int callConcentrationBasis, String specGroup) {

		final String PLANNED_COUNT = "PLANNED_COUNT";
		
		ArrayList<CallConcentration> callConc = new ArrayList<>();

        // setting decides whether completion is measured by plan (0) or by max visit (1)
        int callConBasis = 0;
        // A missing or non-numeric setting is caught and leaves the basis at 0, completion by
        // plan.
        try {
            callConBasis = Integer.valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.CALL_CONCENTRATION_BASIS.name()));
        } catch (Exception e) {
            e.printStackTrace();
        }

		final StringBuilder selectSQL = new StringBuilder();		
		selectSQL.append("SELECT ").append("DC.").append(DoctorClasses.ID).append(", "); /* for storing the found doctor class' id */
		selectSQL.append("DC.").append(DoctorClasses.NAME).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.CODE).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.MAX_VISIT).append(", ");
		selectSQL.append("COUNT(");
		selectSQL.append("CASE ");
		// The outer counts are per class, over inst docs. Example with MAX_VISIT 2: X visited 2 of
		// 2 planned, Y 1 of 1 and Z 1 of 3 give completed by plan 2, completed by max visit 1,
		// planned without max visit 3 and planned with max visit 1.
		selectSQL.append("WHEN ").append("CC.").append(CallConFields.VISITED_COUNT).append(" >= ").append("CC.").append(CallConFields.PLANNED_COUNT).append(" THEN 1 ");
		selectSQL.append("END");
		selectSQL.append(") AS ").append(CallConFields.COMPLETED_BY_PLAN).append(", ");
		selectSQL.append("COUNT(");
		selectSQL.append("CASE ");
		selectSQL.append("WHEN ").append("CC.").append(CallConFields.VISITED_COUNT).append(" >= ").append("CC.").append(DoctorClasses.MAX_VISIT).append(" THEN 1 ");
		selectSQL.append("END");
		selectSQL.append(") AS ").append(CallConFields.COMPLETED_BY_MAX_VISIT).append(", ");
		selectSQL.append("COUNT(").append("CC.").append(CallConFields.PLANNED_COUNT).append(") AS ").append(CallConFields.PLANNED_WITHOUT_MAX_VISIT).append(", ");
		selectSQL.append("COUNT(");
		selectSQL.append("CASE ");
		selectSQL.append("WHEN ").append("CC.").append(CallConFields.PLANNED_COUNT).append(" = ").append("CC.").append(DoctorClasses.MAX_VISIT).append(" THEN 1 ");
		selectSQL.append("END");
		selectSQL.append(") AS ").append(CallConFields.PLANNED_WITH_MAX_VISIT);
		selectSQL.append(" FROM ");
		selectSQL.append(DoctorClasses.class.getSimpleName()).append(" DC ");
		selectSQL.append("JOIN ");
		/***************** EMBEDDED LEVEL 1 ****************/
		selectSQL.append("(");
		selectSQL.append("SELECT ").append("A.").append(Calls.INST_DOC_ID_FK).append(", "); /* we use this to group all cyclecalls by same institution-doctor (i.e. inst doc) */
		selectSQL.append("COUNT(");
		selectSQL.append("CASE ");
		// A planned call counts as visited when its status is 1 or 16, the same pair bound in
		// getCallReachByDoctorForCycle, or when it has an approved missed-call record.
		selectSQL.append("WHEN ").append("A.").append(Calls.STATUS_ID_FK).append(" = ").append(1).append(" OR A.").append(Calls.STATUS_ID_FK).append(" = ").append(16).append(" OR A.").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2).append(" THEN 1 ");
		selectSQL.append("END");
		selectSQL.append(") AS ").append(CallConFields.VISITED_COUNT).append(", ");
		// COUNT() counts every planned call of the cycle for the inst doc, visited or not. This
		// alias comes from the local constant, but the outer SELECT reads it as
		// CallConFields.PLANNED_COUNT, so the two spellings must stay identical.
		selectSQL.append("COUNT() AS ").append(PLANNED_COUNT).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.MAX_VISIT).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.ID).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.NAME).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.CODE);
		selectSQL.append(" FROM ");
		/***************** EMBEDDED LEVEL 2 ************/
		selectSQL.append("( SELECT ");
		selectSQL.append("C.*, ");
		selectSQL.append("MC.").append(MissedCalls.STATUS_APPROVED);
		selectSQL.append(" FROM ");
		/************** DIRECT FORM *****************/
		selectSQL.append(Calls.class.getSimpleName()).append(" C ");
		selectSQL.append("JOIN ");
		selectSQL.append(CycleDays.class.getSimpleName()).append(" CD ");
		selectSQL.append("ON ");
		selectSQL.append("C.").append(Calls.CYCLE_DAY_ID_FK).append(" = ").append("CD.").append(CycleDays.CYCLE_DAY_ID);
            // The join is limited to approved (2) missed-call records, so STATUS_APPROVED in this
            // derived table is either 2 or null.
            selectSQL.append(" LEFT JOIN ");
            selectSQL.append(MissedCalls.class.getSimpleName()).append(" MC ");
            selectSQL.append("ON ");
            selectSQL.append("MC.").append(MissedCalls.CALL_ID_FK).append(" = ").append("C.").append(Calls.ID);
            selectSQL.append(" AND ");
            selectSQL.append("MC.").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2);
		selectSQL.append(" WHERE ");
		// The cycle set and number are written into the SQL text, so the only bound argument in
		// this query is the specialization group.
		selectSQL.append("CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycle.getSetId()).append(" AND ");
		selectSQL.append("CD.").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycle.getNumber()).append(" AND ");
		selectSQL.append("C.").append(Calls.PLANNED);
		/************** DIRECT FORM *****************/
		selectSQL.append(")");
		selectSQL.append(" AS A JOIN ");
		selectSQL.append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ");
		selectSQL.append("ON ");
		selectSQL.append("IDM.").append(InstitutionDoctorMaps.ID).append(" = ").append("A.").append(Calls.INST_DOC_ID_FK);
        selectSQL.append(" LEFT JOIN ");
        selectSQL.append(Institutions.class.getSimpleName()).append(" INS ");
        selectSQL.append(" ON INS." + Institutions.INST_ID + " = IDM." + InstitutionDoctorMaps.INSTITUTION_ID_FK);

        switch (callConcentrationBasis){
            case 1:
                selectSQL.append(" AND ").append("INS.").append(Institutions.GENERIC).append(" = 0 ");
                break;
            case 2:
                selectSQL.append(" AND ").append("INS.").append(Institutions.GENERIC).append(" = 1 ");
                break;
        }

		// Inst docs whose map has no class get null class columns here. The outer join on CC's
		// class id then drops them, so they are never counted in any row.
		selectSQL.append(" LEFT JOIN ");
		selectSQL.append(DoctorClasses.class.getSimpleName()).append(" DC ");
		selectSQL.append("ON ");
		selectSQL.append("DC.").append(DoctorClasses.ID).append(" = ").append("IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK);
		// These inner joins keep only inst docs whose doctor's specialization is in the given
		// group. Their single placeholder is the one argument passed to rawQuery, and a null group
		// passes no arguments.
		if(specGroup != null) {
			selectSQL.append(" JOIN ");
			selectSQL.append(Doctors.class.getSimpleName()).append(" DOC");
			selectSQL.append(" ON ");
			selectSQL.append("IDM.").append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" = ").append("DOC.").append(Doctors.DOC_ID);
			selectSQL.append(" JOIN ");
			selectSQL.append(Specializations.class.getSimpleName()).append(" SPEC");
			selectSQL.append(" ON ");
			selectSQL.append("DOC.").append(Doctors.SPECIALIZATION_ID_FK).append(" = ").append("SPEC.").append(Specializations.ID);
			selectSQL.append(" AND ");
			selectSQL.append("SPEC.").append(Specializations.SPECIALIZATION_GROUP_CODE).append(" = ?");
		}

		selectSQL.append(" GROUP BY ");
		selectSQL.append("A.").append(Calls.INST_DOC_ID_FK); /* we use this to group all cyclecalls by same institution-doctor (i.e. inst doc) */
		selectSQL.append(" ORDER BY ").append(CallConFields.VISITED_COUNT).append(" DESC, ").append(PLANNED_COUNT);
		/***************** EMBEDDED LEVEL 1 ****************/
		selectSQL.append(")");
		selectSQL.append(" AS CC ON ");
		selectSQL.append("CC.").append(DoctorClasses.ID).append(" = ").append("DC.").append(DoctorClasses.ID);
		selectSQL.append(" WHERE ");		
		selectSQL.append("DC.").append(DoctorClasses.CLASS_VALIDITY);
		// Without this GROUP BY the outer COUNTs fold every class into a single row, whose class
		// columns come from one arbitrary joined row. Only with it is there one row per class,
		// ordered by name.
		if(includeUnclassified){
			selectSQL.append(" GROUP BY ");
			selectSQL.append("DC.").append(DoctorClasses.ID);
			selectSQL.append(" ORDER BY ").append("DC.").append(DoctorClasses.NAME);
		}
		/* execute the raw query */
		this.open();
		try {
			Cursor cursor = database.rawQuery(selectSQL.toString(),
					specGroup != null ? new String[]{ specGroup } : null);
			if (cursor.moveToFirst()) {
				do {
					CallConcentration call = new CallConcentration();
					
					DoctorClass doctorClass = new DoctorClass();
					doctorClass.setId( cursor.getLong(cursor.getColumnIndex( DoctorClasses.ID.name() )) );
					doctorClass.setName( cursor.getString(cursor.getColumnIndex( DoctorClasses.NAME.name() )) );
					doctorClass.setCode( cursor.getString(cursor.getColumnIndex( DoctorClasses.CODE.name() )) );
					doctorClass.setMaxVisit( cursor.getInt( cursor.getColumnIndex( DoctorClasses.MAX_VISIT.name() ) ) );
					call.setDoctorClass(doctorClass);

					call.setCompletedByPlan( cursor.getInt(cursor.getColumnIndex( CallConFields.COMPLETED_BY_PLAN.name() )) );
					call.setCompletedByMaxVisit( cursor.getInt(cursor.getColumnIndex( CallConFields.COMPLETED_BY_MAX_VISIT.name() )) );

					call.setPlannedWithoutMaxVisit( cursor.getInt(cursor.getColumnIndex( CallConFields.PLANNED_WITHOUT_MAX_VISIT.name() )) );
					call.setPlannedWithMaxVisit( cursor.getInt(cursor.getColumnIndex( CallConFields.PLANNED_WITH_MAX_VISIT.name() )) );

                    // Both bases divide by the number of planned inst docs. With the example
                    // above, basis 0 gives 2/3 and basis 1 gives 1/3. Any other basis sets neither
                    // field here.
                    if (callConBasis == 0) {
                        call.setCompleted(call.getCompletedByPlan());
                        call.setPlanned(call.getPlannedWithoutMaxVisit());
                    } else if (callConBasis == 1) {
                        call.setCompleted(call.getCompletedByMaxVisit());
                        call.setPlanned(call.getPlannedWithoutMaxVisit());
                    }

					if(call.getPlanned() > 0){ // avoid division by zero
						// Both counts run over the same inst-doc rows, so the percentage is a
						// fraction between 0 and 1, not scaled by 100.
						call.setPercentage(Double.valueOf(call.getCompleted()) / (double)call.getPlanned());
					}

					callConc.add(call);
					
				} while (cursor.moveToNext());

			}/* end if */

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return callConc;
	}

    /**
     * Deletes the calls of doctors whose status is 7.
     */
    public void deleteCallDetailsOfDoctorsTaggedAsInactive() {
        StringBuilder whereClause = new StringBuilder();
        // The subquery walks from each call through its institution-doctor map to the doctor. Only
        // calls whose doctor has the bound status are deleted.
        whereClause.append(Calls.ID).append(" IN ( ")
                .append("SELECT C.").append(Calls.ID)
                .append(" FROM ").append(CallLayer.this.table).append(" C ")
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" I ")
                .append(" ON C.").append(Calls.INST_DOC_ID_FK)
                .append(" = I.").append(InstitutionDoctorMaps.ID)
                .append(" JOIN ").append(Doctors.class.getSimpleName()).append(" D ")
                .append(" ON I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" = D.").append(Doctors.DOC_ID)
                .append(" WHERE D.").append(Doctors.DOCTOR_STATUS_ID_FK)
                .append(" = ?").append(")");

        open();

        try {
            // The number of deleted rows is discarded, and a failure is only printed.
            database.delete(CallLayer.this.table, whereClause.toString(),
                    new String[]{String.valueOf(7)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the other calls of the doctor that fall on the day before, the day of or the day after the input date
     * in the given cycle.
     *
     * @param instDocIdFk  input institution doctor map ID
     * @param date         input current date
     * @param callId       call ID to exclude
     * @param cycleSetIdFk cycle set ID
     * @param cycleNumber  cycle number
     * @return int count
     */
    public int isAnAdjacentCallPresent(long instDocIdFk, String date, long callId, long cycleSetIdFk, int cycleNumber) {

        Date dateFormat = DateUtils.convertToDate(date, "yyyy-MM-dd");

        // The window is the day before through the day after, inclusive. For day D it covers D-1,
        // D and D+1.
        Date nextDate = DateUtils.addDays(dateFormat, 1);
        Date previousDate = DateUtils.subtractDays(dateFormat, 1);

        StringBuilder sqlStatement = new StringBuilder();
        // A call's effective cycle day is its signed day when that is above 0, else its reschedule
        // value when set and above 0, else its planned cycle day. The reschedule column is
        // compared to a cycle day ID here, not to a date. Calls whose effective day has no
        // CycleDays row drop out of the join.
        sqlStatement.append("SELECT COUNT(*) FROM ")
                .append(CallLayer.this.table)
                .append(" A ")
                .append(" JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" B ")
                .append(" ON B.").append(CycleDays.CYCLE_DAY_ID.name())
                .append(" = CASE WHEN A.")
                .append(Calls.SIGNED_DAY_ID.name())
                .append(" > 0 ")
                .append(" THEN A.")
                .append(Calls.SIGNED_DAY_ID.name())
                .append(" WHEN A.")
                .append(Calls.RESCHEDULE_DATE.name())
                .append(" IS NOT NULL ")
                .append(" AND A.")
                .append(Calls.RESCHEDULE_DATE.name())
                .append(" > 0 ")
                .append(" THEN A.")
                .append(Calls.RESCHEDULE_DATE.name())
                .append(" ELSE A.")
                .append(Calls.CYCLE_DAY_ID_FK.name())
                .append(" END ")
                .append(" WHERE A.")
                .append(Calls.INST_DOC_ID_FK.name())
                .append(" = ?")
                .append(" AND B.")
                .append(CycleDays.DATE.name())
                .append(" BETWEEN ? AND ?")
                .append(" AND A.").append(Calls.ID)
                .append(" != ?")
                .append(" AND B.").append(CycleDays.CYCLE_SET_ID_FK.name())
                .append(" = ?")
                .append(" AND B.").append(CycleDays.CYCLE_NUMBER.name())
                .append(" = ?");

        int count = 0;

        open();

        try {
            // Arguments are positional and must follow the placeholder order: map ID, lower date,
            // upper date, excluded call, cycle set, cycle number.
            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{String.valueOf(instDocIdFk), DateUtils.convertToString(previousDate, "yyyy-MM-dd"),
                    DateUtils.convertToString(nextDate, "yyyy-MM-dd"), String.valueOf(callId),
                    String.valueOf(cycleSetIdFk), String.valueOf(cycleNumber)});

            // COUNT always yields one row, so the check only guards against an empty cursor.
            if (cursor.moveToFirst())
                count = cursor.getInt(0);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Zero is returned both when nothing matches and when the query fails, so callers cannot
        // tell the two apart.
        return count;
    }

    /**
     * Counts the other calls of the doctor with status 1 or 16 that fall within the given range of days around
     * the input date in the given cycle.
     *
     * @param instDocIdFk       input institution doctor map ID
     * @param date              input current date
     * @param callId            call ID to exclude
     * @param cycleSetIdFk      cycle set ID
     * @param currentCycleNo    cycle no
     * @param adjacentCallRange adjacent call range
     * @return int count
     */
    public int isAnAdjacentCallPresent(long instDocIdFk, String date, long callId, long cycleSetIdFk, int currentCycleNo, int adjacentCallRange) {

        Date dateFormat = DateUtils.convertToDate(date, "yyyy-MM-dd");

        // The window spans adjacentCallRange days on each side, inclusive. A range of 2 covers
        // five days, and 0 covers only the given day.
        Date nextDate = DateUtils.addDays(dateFormat, adjacentCallRange);
        Date previousDate = DateUtils.subtractDays(dateFormat, adjacentCallRange);

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append(" SELECT COUNT (*) FROM ").append(CallLayer.this.table)
                .append(" A JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON CASE WHEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" > 0 AND A.").append(Calls.SIGNED_DAY_ID)
                .append(" IS NOT NULL THEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" WHEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" > 0 AND A.").append(Calls.RESCHEDULE_DATE)
                .append(" IS NOT NULL ")
                .append(" THEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK)
                .append(" END = B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" WHERE A.").append(Calls.INST_DOC_ID_FK).append(" = ?")
                .append(" AND B.").append(CycleDays.DATE).append(" BETWEEN ? AND ?")
                .append(" AND A.").append(Calls.ID).append(" <> ? AND ( A.").append(Calls.STATUS_ID_FK)
                .append(" = ? OR A.").append(Calls.STATUS_ID_FK).append(" = ? ) AND B.").append(CycleDays.CYCLE_SET_ID_FK.name())
                .append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER.name())
                .append(" = ? ");

        int count = 0;

        open();

        try {
            // Only calls with status 1 or 16 are counted here. The first overload counts calls of
            // any status.
            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{String.valueOf(instDocIdFk), DateUtils.convertToString(previousDate, "yyyy-MM-dd"),
                    DateUtils.convertToString(nextDate, "yyyy-MM-dd"), String.valueOf(callId), String.valueOf(1),
                    String.valueOf(16), String.valueOf(cycleSetIdFk), String.valueOf(currentCycleNo)});

            if (cursor.moveToFirst())
                count = cursor.getInt(0);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Gets the call status from call table by taking callId as the input parameter.
     *
     * @param callId input call id
     * @return int status id
     */
    public int checkCallStatus(long callId) {

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append(" SELECT ").append(Calls.STATUS_ID_FK)
                .append(" FROM ").append(CallLayer.this.table)
                .append(" WHERE ").append(Calls.ID).append(" = ?");


        int statusID = 0;

        open();

        try {
            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{String.valueOf(callId)});

            if (cursor.moveToFirst())
                statusID = cursor.getInt(cursor.getColumnIndex(Calls.STATUS_ID_FK.name()));

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is 0 when the call does not exist or the query fails.
        return statusID;
    }

    /**
     * Counts the calls of the given instDocIdFk on the cycle days between the input dates in the cycle of the
     * given cycle day, excluding the given call ID.
     *
     * @param instDocIdFk inputed institution doctor map ID
     * @param callId      call ID to exclude
     * @param startDate   start cycle day date
     * @param endDate     end cycle day date
     * @param cycleDay    cycle day giving the cycle set and number
     * @return int count
     */
    public int callCountForGivenDatesForDoctor(long instDocIdFk, long callId, String startDate,
                                               String endDate, CycleDay cycleDay) {

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append(" SELECT COUNT(*) FROM ").append(CallLayer.this.table)
                .append(" A ").append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON CASE WHEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" > 0 AND A.").append(Calls.SIGNED_DAY_ID)
                .append(" IS NOT NULL THEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" WHEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" > 0 AND A.").append(Calls.RESCHEDULE_DATE)
                .append(" IS NOT NULL THEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" END ")
                .append(" = B.").append(CycleDays.CYCLE_DAY_ID).append(" WHERE B.").append(CycleDays.DATE)
                .append(" >= ?").append(" AND B.").append(CycleDays.DATE).append(" <= ?").append(" AND A.")
                .append(Calls.INST_DOC_ID_FK).append(" = ? ").append(" AND A.").append(Calls.ID).append(" <> ? AND B.")
                .append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? ");

        int callCount = 0;

        open();

        try {

            // The dates come first in this argument list, unlike the adjacency queries. Both
            // bounds are inclusive and must be yyyy-MM-dd text. A null cycleDay throws inside the
            // try, so the method returns 0.
            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{startDate, endDate,
                    String.valueOf(instDocIdFk), String.valueOf(callId),
                    String.valueOf(cycleDay.getCycleSetId()),
                    String.valueOf(cycleDay.getCycleNumber())});

            if (cursor.moveToFirst())
                callCount = cursor.getInt(0);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return callCount;
    }

    /**
     * Counts the calls with status 16 or 1 of the given instDocIdFk on the cycle days between the input dates in
     * the cycle of the given cycle day, excluding the given call ID.
     *
     * @param instDocIdFk inputed institution doctor map ID
     * @param callId      call ID to exclude
     * @param startDate   start cycle day date
     * @param endDate     end cycle day date
     * @param cycleDay    cycle day giving the cycle set and number
     * @return int count
     */
    public int unsignedCallCountForGivenDatesForDoctor(long instDocIdFk, long callId, String startDate,
                                                       String endDate, CycleDay cycleDay) {

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append(" SELECT COUNT(*) FROM ").append(CallLayer.this.table)
                .append(" A ").append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON CASE WHEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" > 0 AND A.").append(Calls.SIGNED_DAY_ID)
                .append(" IS NOT NULL THEN A.").append(Calls.SIGNED_DAY_ID)
                .append(" WHEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" > 0 AND A.").append(Calls.RESCHEDULE_DATE)
                .append(" IS NOT NULL THEN A.").append(Calls.RESCHEDULE_DATE)
                .append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK).append(" END ")
                .append(" = B.").append(CycleDays.CYCLE_DAY_ID).append(" WHERE B.").append(CycleDays.DATE)
                .append(" >= ?").append(" AND B.").append(CycleDays.DATE).append(" <= ?").append(" AND A.")
                .append(Calls.INST_DOC_ID_FK).append(" = ? ").append(" AND A.").append(Calls.ID).append(" <> ? AND B.")
                .append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? ")
                .append(" AND A.").append(Calls.STATUS_ID_FK).append(" IN (?, ?) ");

        int callCount = 0;

        open();

        try {

            // The last two arguments fill the IN list with statuses 16 and 1. The remaining order
            // matches the plain date-range count.
            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{startDate, endDate,
                    String.valueOf(instDocIdFk), String.valueOf(callId),
                    String.valueOf(cycleDay.getCycleSetId()),
                    String.valueOf(cycleDay.getCycleNumber()), String.valueOf(16), String.valueOf(1)});

            if (cursor.moveToFirst())
                callCount = cursor.getInt(0);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return callCount;
    }

    /**
     * Gets the start time of the call ID.
     *
     * @param callId call ID
     * @return String start time of call
     */
    public String getStartTimeOfCallId(long callId) {

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append(" SELECT ").append(Calls.START_DATETIME).append(" FROM ")
                .append(table).append(" WHERE ").append(Calls.ID).append(" = ? ");

        String startTime = null;
        open();

        try {

            Cursor cursor = database.rawQuery(sqlStatement.toString(), new String[]{String.valueOf(callId)});

            if (cursor.moveToFirst())
                startTime = cursor.getString(0);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is null when no row matches, when the stored value is null, or when the query
        // fails.
        return startTime;
    }

    /**
     * Updates the start time for the call ID in call table.
     *
     * @param callId    call ID
     * @param startTime start time
     * @return int count
     */
    public int updateStartTimeOfCallId(long callId, String startTime) {

        ContentValues newValue = new ContentValues();

        open();

        int count = 0;

        try {

            newValue.put(Calls.START_DATETIME.name(), startTime);

            // The result is the number of rows changed. It is 0 when no call has this ID or the
            // update fails.
            count = database.update(table, newValue, Calls.ID + " = ? ", new String[]{String.valueOf(callId)});

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Gets the call map for each day for current cycle
     *
     * @return map of cycle day date to call count
     */
    public LinkedHashMap<String, Integer> getCallCountPerCycleDayForCurrentCycle(boolean planned) {
        Cycle cycle = new Cycle();
        // The current cycle is taken from the CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER
        // preferences on every call.
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return getCallCountPerCycleDay(cycle, planned);
    }

    /**
     * Gets the call map per cycle day, leaving out calls with an approved (2) missed call entry
     *
     * @param cycle          cycle
     * @param includePlanned if false then only planned calls are counted, else all calls
     * @return map of cycle day date to call count
     */
    public LinkedHashMap<String, Integer> getCallCountPerCycleDay(Cycle cycle, boolean includePlanned) {

        StringBuilder sqlStatement = new StringBuilder();

        // Unlike the adjacency and date-range counts, this joins only on the planned cycle day.
        // Signed and rescheduled calls are still counted on their original day.
        sqlStatement.append("SELECT ")
                .append("COUNT(1)")
                .append(",")
                .append(CycleDays.DATE)
                .append(" FROM ")
                .append("(" +
                        "SELECT ")
                .append("A.")
                .append(Calls.ID)
                .append(" , ")
                .append("B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" , ")
                .append("B.")
                .append(CycleDays.DATE)
                .append(" , ")
                .append("B.")
                .append(CycleDays.DAY_NUMBER)
                .append(" FROM ")
                .append(CallLayer.this.table)
                .append(" A JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" B ")
                .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" =  B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = IDM.").append(InstitutionDoctorMaps.ID)
                .append(" LEFT JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? ")
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY);
        // The flag reads inversely to its name. Passing false restricts the count to rows with
        // PLANNED = 1, while true counts every call.
        if(!includePlanned){
            sqlStatement.append(" AND A.").append(Calls.PLANNED).append(" = ").append(1);
        }
        // EXCEPT keeps only rows not found in the second query, matched on all four columns. Both
        // halves must select the same columns in the same order. It also returns distinct rows, so
        // a call repeated by the joins is counted once per day.
        sqlStatement.append(" EXCEPT " +
                "SELECT ").append("A.").append(Calls.ID).append(" , ")
                .append("B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" , ").append("B.").append(CycleDays.DATE)
                .append(" , ").append("B.").append(CycleDays.DAY_NUMBER)
                .append(" FROM ").append(Calls.class.getSimpleName()).append(" A JOIN ")
                .append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" =  B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = IDM.").append(InstitutionDoctorMaps.ID)
                .append(" LEFT JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" JOIN ").append(MissedCalls.class.getSimpleName()).append(" M ")
                .append(" ON A.").append(Calls.ID).append(" = M.").append(MissedCalls.CALL_ID_FK)
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? ")
                .append(" AND M.").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2)
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY)
                .append(" ORDER BY ").append(CycleDays.DAY_NUMBER)
                .append(") GROUP BY ")
                .append(CycleDays.CYCLE_DAY_ID);

        open();

        LinkedHashMap<String, Integer> out = null;

        try {
            // The set and number are bound twice because each half of the EXCEPT has its own pair
            // of placeholders, in that order.
            String[] vararg = {String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()),
                               String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())};

            Cursor cursor = database.rawQuery(sqlStatement.toString(), vararg);

            if (cursor.moveToFirst()) {
                out = new LinkedHashMap<>();
                do {

                    // Keys are cycle day dates while grouping is by cycle day ID. If two cycle
                    // days share a date, the later row overwrites the earlier count.
                    out.put(cursor.getString(1), cursor.getInt(0));

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is null, not an empty map, when no rows match or the query fails.
        return out;

    }

    /**
     * Gets the count of calls with status 16 or 1 per cycle day for the current cycle.
     *
     * @return map of cycle day and respective counts
     */

    public LinkedHashMap<String,Integer> getCoveredCallCountPerCycleDayForCurrentCycle(boolean planned) {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return getCoveredCallCountPerCycleDay(cycle, planned);
    }

    /**
     * Counts calls with status 16 or 1 per cycle day of the given cycle, keyed by cycle day date.
     * Calls are placed on their planned cycle day and must have a valid doctor class. When
     * includePlanned is false, only rows with PLANNED = 1 are counted. The result is null when
     * nothing matches or the query fails.
     */
    public LinkedHashMap<String, Integer> getCoveredCallCountPerCycleDay(Cycle cycle, boolean includePlanned) {
        StringBuilder sqlStatement = new StringBuilder();

        sqlStatement.append("SELECT ")
                .append("COUNT(1)")
                .append(",")
                .append(CycleDays.DATE)
                .append(" FROM ")
                .append("(" +
                        "SELECT ")
                .append("A.")
                .append(Calls.ID)
                .append(" , ")
                .append("B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" , ")
                .append("B.")
                .append(CycleDays.DATE)
                .append(" , ")
                .append("B.")
                .append(CycleDays.DAY_NUMBER)
                .append(" FROM ")
                .append(CallLayer.this.table)
                .append(" A JOIN ")
                .append(CycleDays.class.getSimpleName())
                .append(" B ")
                .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" =  B.").append(CycleDays.CYCLE_DAY_ID)
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = IDM.").append(InstitutionDoctorMaps.ID)
                .append(" LEFT JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? ")
                .append(" AND (A.").append(Calls.STATUS_ID_FK).append(" = ? ")
                .append(" OR A.").append(Calls.STATUS_ID_FK).append(" = ? )")
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY);
        if(!includePlanned){
            sqlStatement.append(" AND ").append(Calls.PLANNED).append(" = ").append(1);
        }
        // The ORDER BY sits inside the subquery and the outer GROUP BY has none. The map keeps
        // whatever row order the cursor returns.
        sqlStatement.append(" ORDER BY ").append(CycleDays.DAY_NUMBER)
                .append(") GROUP BY ")
                .append(CycleDays.CYCLE_DAY_ID);
        open();

        LinkedHashMap<String, Integer> out = null;

        try {
            // The status values are bound after the set and number, matching the placeholder order
            // in the WHERE clause.
            String[] vararg = {String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()),
                String.valueOf(16), String.valueOf(1)};

            Cursor cursor = database.rawQuery(sqlStatement.toString(), vararg);

            if (cursor.moveToFirst()) {
                out = new LinkedHashMap<>();
                do {

                    out.put(cursor.getString(1), cursor.getInt(0));

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Get a count of reached doctors per cycle day for a cycle
     *
     * @param cycle Cycle
     * @return LinkedHashMap<String, Integer>
     */
    public LinkedHashMap<String, Integer> getReachedDoctorCountPerCycleDayForCycle(Cycle cycle) {
        StringBuilder query = new StringBuilder();

        query.append(" SELECT");
        query.append(" COUNT(");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append("), ");
        query.append(CycleDays.DATE);
        query.append(", ");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" FROM ( SELECT C.");
        query.append(Calls.ID);
        query.append(", I.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(", CD.");
        query.append(CycleDays.DATE);
        query.append(", CD.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" FROM ");
        query.append(table);
        query.append(" C ");
        query.append(" JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" I ");
        query.append(" ON C.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = I.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" JOIN ");
        query.append(DoctorClasses.class.getSimpleName());
        query.append(" DC ");
        query.append(" ON I.");
        query.append(InstitutionDoctorMaps.CLASS_ID_FK);
        query.append(" = DC.");
        query.append(DoctorClasses.ID);
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" CD ");
        query.append(" ON CD.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" = C.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" WHERE CD.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ? AND CD.");
        query.append(CycleDays.CYCLE_NUMBER);
        // SQL binds AND tighter than OR, so as written the class validity check applies only to
        // the status 16 branch, and status 1 calls pass without it.
        query.append(" = ? AND (C.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ");
        query.append(1);
        query.append(" OR C.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ");
        query.append(16);
        query.append(" AND DC.");
        query.append(DoctorClasses.CLASS_VALIDITY);
        query.append(" ) ");
        query.append(" AND I.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        // Only doctors that have a planned call in the same cycle are counted.
        query.append(" IN ( SELECT I.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" FROM ");
        query.append(table);
        query.append(" C ");
        query.append(" JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" I ");
        query.append(" ON C.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = I.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" JOIN ");
        query.append(DoctorClasses.class.getSimpleName());
        query.append(" DC ");
        query.append(" ON I.");
        query.append(InstitutionDoctorMaps.CLASS_ID_FK);
        query.append(" = DC.");
        query.append(DoctorClasses.ID);
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" CD ");
        query.append(" ON CD.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" = C.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" WHERE C.");
        query.append(Calls.PLANNED);
        query.append(" = ? AND CD.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ? AND CD.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" = ? ) ");
        query.append(" AND DC.");
        query.append(DoctorClasses.CLASS_VALIDITY);
        // Grouping by doctor leaves one row per doctor, so a doctor with several qualifying calls
        // is counted once. The cycle day columns are bare in this grouping, so SQLite takes them
        // from one of that doctor's rows. The outer GROUP BY then counts doctors per cycle day.
        query.append(" GROUP BY I.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" ORDER BY CD.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(") GROUP BY ");
        query.append(CycleDays.CYCLE_DAY_ID);

        // open() is outside the try, so a failure to open propagates instead of returning null.
        open();
        // Stays null when the query returns no rows or throws, so callers get null rather than an
        // empty map.
        LinkedHashMap<String, Integer> linkedHashMap = null;
        try {
            // The five bind values fill the placeholders in the order they appear in the text: set
            // id and cycle number in the outer filter, then planned = 1, set id and cycle number
            // in the doctor subquery. Reordering the SQL means reordering this array too.
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(1), String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});
            if (cursor.moveToFirst()) {
                linkedHashMap = new LinkedHashMap<>();
                do {
                    // Keyed by date text (column 1) with the count (column 0). Two cycle days with
                    // the same date would share one key, and the later row would overwrite the
                    // earlier one. The map keeps the cursor's row order.
                    linkedHashMap.put(cursor.getString(1), cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return linkedHashMap;
    }

    /**
     * Get a count of reached doctors per cycle day for the current cycle
     *
     * @return LinkedHashMap<String, Integer>
     */
    public LinkedHashMap<String, Integer> getReachedDoctorCountPerCycleDayForCurrentCycle() {
        Cycle cycle = new Cycle();
        // The current cycle is identified only by these two preference keys, the set id and the
        // cycle number.
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));
        return getReachedDoctorCountPerCycleDayForCycle(cycle);
    }

    /**
     * Get call concentrations by class for the current cycle
     *
     * @return GraphData
     */
    public GraphData getCallConcentrationsByClassForCurrentCycle() {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        ArrayList<CallConcentration> callConcentrationsByClass = getCallConcentrationsByClass(cycle, true, 1, null);
        GraphData graphData = null;
        // Returns null rather than an empty GraphData when there are no concentrations.
        if (callConcentrationsByClass != null && callConcentrationsByClass.size() > 0) {
            graphData = new GraphData();
            for (CallConcentration callConcentration : callConcentrationsByClass) {
                // Keyed by class code, so two entries with the same code keep only the last
                // percentage.
                graphData.put(callConcentration.getDoctorClass().getCode(), NumberUtility.decimalToPercent(callConcentration.getPercentage()));
            }
        }
        return graphData;
    }

    /**
     * Get a count of uncovered calls for the cycle of a cycle day
     *
     * @param cycleDay CycleDay
     * @return int
     */
    public int uncoveredCallCountForCycle(CycleDay cycleDay) {
        // Counts planned calls with no signed day (null or 0) across the whole cycle of the given
        // day, matched on set id and cycle number, not just that day.
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(1) FROM ");
        query.append(table);
        query.append(" A ");
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" B ");
        query.append(" ON A.");
        query.append(Calls.CYCLE_DAY_ID_FK.toString());
        query.append(" = B.");
        query.append(CycleDays.CYCLE_DAY_ID.toString());
        query.append(" WHERE A.");
        // PLANNED is used as a bare truth value, so any non-zero value counts as planned.
        query.append(Calls.PLANNED.toString());
        query.append(" AND (A.");
        query.append(Calls.SIGNED_DAY_ID.toString());
        query.append(" IS NULL ");
        query.append(" OR A.");
        query.append(Calls.SIGNED_DAY_ID.toString());
        query.append(" = 0)");
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_SET_ID_FK.toString());
        query.append(" = ? ");
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_NUMBER.toString());
        query.append(" = ? ");

        // Stays 0 when there is no row or the query throws, which looks the same as a real zero
        // count.
        int i = 0;
        try {
            open();
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycleDay.getCycleSetId()), String.valueOf(cycleDay.getCycleNumber())});
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Get a count of uncovered calls for the cycle of a cycle day, optionally
     * leaving out calls with an approved missed call in that cycle
     *
     * @param cycleDay CycleDay
     * @return int
     */
    public int uncoveredCallCountForCycle(CycleDay cycleDay, boolean excludeApprovedMissedCalls) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) FROM ");
        query.append("(");
        query.append("SELECT A.* FROM ");
        query.append(table);
        query.append(" A");
        query.append(" JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" B ");
        query.append(" ON A.");
        query.append(Calls.CYCLE_DAY_ID_FK.toString());
        query.append(" = B.");
        query.append(CycleDays.CYCLE_DAY_ID.toString());
        query.append(" JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" C ");
        query.append(" ON A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = C.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" JOIN ");
        query.append(DoctorClasses.class.getSimpleName());
        query.append(" D ON C.");
        query.append(InstitutionDoctorMaps.CLASS_ID_FK);
        query.append(" = D.");
        query.append(DoctorClasses.ID);
        query.append(" WHERE B.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ? AND B.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" = ? AND (A.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ? OR A.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ? OR A.");
        query.append(Calls.STATUS_ID_FK);
        query.append(" = ?) AND D.");
        query.append(DoctorClasses.CLASS_VALIDITY);
        // Only calls whose doctor class has a validity of exactly 1 are counted.
        query.append(" = 1");

        // EXCEPT compares whole rows and also removes duplicates. Both sides select every column
        // of the calls table only (A.* and C.*), so the column lists line up. Adding a column to
        // one side alone breaks the query.
        if (excludeApprovedMissedCalls) {
            query.append(" EXCEPT ");
            query.append("SELECT C.* FROM ");
            query.append(table);
            query.append(" C ");
            query.append(" JOIN ");
            query.append(MissedCalls.class.getSimpleName());
            query.append(" M ");
            query.append(" ON M.");
            query.append(MissedCalls.CALL_ID_FK);
            query.append(" = C.");
            query.append(Calls.ID);
            query.append(" JOIN ");
            query.append(CycleDays.class.getSimpleName());
            query.append(" CD ");
            query.append(" ON CD.");
            query.append(CycleDays.CYCLE_DAY_ID);
            query.append(" = C.");
            query.append(Calls.CYCLE_DAY_ID_FK);
            query.append(" WHERE M.");
            query.append(MissedCalls.STATUS_APPROVED);
            query.append(" = ");
            query.append(String.valueOf(2));
            query.append(" AND CD.");
            query.append(CycleDays.CYCLE_SET_ID_FK);
            query.append(" = ");
            // Set id and cycle number are written into the text here rather than bound, because
            // the bind array below covers only the five placeholders in the first SELECT. A
            // placeholder added here would need a matching value in that array, in order.
            query.append(String.valueOf(cycleDay.getCycleSetId()));
            query.append(" AND CD.");
            query.append(CycleDays.CYCLE_NUMBER);
            query.append(" = ");
            query.append(String.valueOf(cycleDay.getCycleNumber()));
        }

        // Closes the derived table opened before the inner SELECT. COUNT(*) counts its rows after
        // any EXCEPT.
        query.append(")");
        int i = 0;
        try {
            open();
            // The bind values follow the text order: set id, cycle number, then the three status
            // values for the OR list.
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycleDay.getCycleSetId()), String.valueOf(cycleDay.getCycleNumber()), String.valueOf(0), String.valueOf(15), String.valueOf(14)});
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Get a count of calls for a cycle day that may still be recovered
     *
     * @param cycleDay CycleDay
     * @return int
     */
    public int getForPossibleRecoveryCount(CycleDay cycleDay) {
        // Every branch works out a call's effective day the same way. The signed day is used if it
        // is set and above 0. Otherwise the reschedule value is used if it is set and above 0.
        // Otherwise the scheduled cycle day is used. The result is matched against a cycle day id.
        // For example, signed 0, reschedule 42 and scheduled day 17 give 42.
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) FROM ");
        query.append("(");
        query.append("SELECT * FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" B ON ");
        query.append("CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = B.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" C ON A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = C.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" JOIN ");
        query.append(Institutions.class.getSimpleName());
        query.append(" D ON C.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" = D.");
        query.append(Institutions.INST_ID);
        query.append(" JOIN ");
        query.append(Doctors.class.getSimpleName());
        query.append(" E ON C.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" = E.");
        query.append(Doctors.DOC_ID);
        query.append(" JOIN ");
        query.append(Specializations.class.getSimpleName());
        query.append(" F ON E.");
        query.append(Doctors.SPECIALIZATION_ID_FK);
        query.append(" = F.");
        query.append(Specializations.ID);
        // Limits the result to institutions that have at least one call whose effective day is the
        // given cycle day.
        query.append(" WHERE C.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" IN ");
        query.append("( SELECT B.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" B ON ");
        query.append("A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = B.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" WHERE ");
        query.append("CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = ");
        query.append(cycleDay.getId());
        query.append(") AND ");
        query.append("A.");
        query.append(Calls.ID);
        query.append(" NOT IN ");
        query.append("(SELECT ");
        query.append(Calls.ID);
        query.append(" FROM ");
        query.append(table);
        query.append(" WHERE CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = ");
        query.append(cycleDay.getId());
        query.append(") AND ");
        query.append("B.");
        query.append(CycleDays.DATE);
        // The date is written into the SQL as a quoted literal, so the earlier-than test depends
        // on how the stored dates compare against that text.
        query.append(" < ");
        query.append("'");
        query.append(cycleDay.getDate());
        query.append("'");
        // Keeps planned, unsigned calls whose effective day falls earlier in the same cycle (same
        // set id and cycle number).
        query.append(" AND A.");
        query.append(Calls.PLANNED);
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ");
        query.append(cycleDay.getCycleSetId());
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" = ");
        query.append(cycleDay.getCycleNumber());
        query.append(" AND (A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NULL OR A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" = 0 )");
        // One row per institution-doctor mapping, whatever the number of matching calls.
        query.append(" GROUP BY A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" UNION ");
        query.append("SELECT *, NULL, NULL, NULL, NULL FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(CycleDays.class.getSimpleName());
        query.append(" B ON CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = B.");
        query.append(CycleDays.CYCLE_DAY_ID);
        query.append(" JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" C ON A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = C.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" JOIN ");
        query.append(Institutions.class.getSimpleName());
        query.append(" D ON C.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" = D.");
        query.append(Institutions.INST_ID);
        query.append(" JOIN ");
        query.append(Doctors.class.getSimpleName());
        query.append(" E ON C.");
        query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" = E.");
        query.append(Doctors.DOC_ID);
        query.append(" JOIN ");
        query.append(Specializations.class.getSimpleName());
        query.append(" F ON E.");
        query.append(Doctors.SPECIALIZATION_ID_FK);
        query.append(" = F.");
        query.append(Specializations.ID);
        query.append(" WHERE C.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" IN ");
        query.append("( SELECT B.");
        query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" FROM ");
        query.append(table);
        query.append(" A JOIN ");
        query.append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" B ON ");
        query.append("A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(" = B.");
        query.append(InstitutionDoctorMaps.ID);
        query.append(" WHERE ");
        query.append("CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = ");
        query.append(cycleDay.getId());
        query.append(") AND ");
        query.append("A.");
        query.append(Calls.ID);
        query.append(" NOT IN ");
        query.append("(SELECT ");
        query.append(Calls.ID);
        query.append(" FROM ");
        query.append(table);
        query.append(" WHERE CASE WHEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" WHEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" IS NOT NULL ");
        query.append("AND A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" > 0 ");
        query.append("THEN A.");
        query.append(Calls.RESCHEDULE_DATE);
        query.append(" ELSE A.");
        query.append(Calls.CYCLE_DAY_ID_FK);
        query.append(" END = ");
        query.append(cycleDay.getId());
        query.append(") AND ");
        query.append("B.");
        query.append(CycleDays.DATE);
        query.append(" < ");
        query.append("'");
        query.append(cycleDay.getDate());
        query.append("'");
        query.append(" AND A.");
        query.append(Calls.PLANNED);
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_SET_ID_FK);
        query.append(" = ");
        query.append(cycleDay.getCycleSetId());
        query.append(" AND B.");
        query.append(CycleDays.CYCLE_NUMBER);
        query.append(" = ");
        query.append(cycleDay.getCycleNumber());
        query.append(" AND (A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" IS NULL OR A.");
        query.append(Calls.SIGNED_DAY_ID);
        query.append(" = 0 )");
        query.append(" GROUP BY A.");
        query.append(Calls.INST_DOC_ID_FK);
        query.append(")");
        // Ordering only affects row order, not the count read below.
        query.append(" ORDER BY ");
        query.append(Institutions.INST_NAME);
        query.append(", ");
        query.append(Doctors.DOC_NAME);

        // open() is outside the try, so a failure to open propagates instead of returning 0.
        open();
        int i = 0;
        try {
            // All values are concatenated into the text, so no bind arguments are passed.
            Cursor cursor = database.rawQuery(query.toString(), null);
            if (cursor.moveToFirst()) {
                // The outer query is a single COUNT(*), so only the first column of the first row
                // is read. The result is 0 when the query throws.
                i = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

	/**
	 * Returns institutions that have a call on the selected day, each with the doctors whose
	 * planned, unsigned calls fell on an earlier day of the same cycle. Calls whose effective day
	 * is the selected day are left out. Returns null when nothing matches or the query fails,
	 * never an empty list.
	 */
	public ArrayList<Institution> getForPossibleRecovery(CycleDay selectedDay) {
		StringBuilder query = new StringBuilder();
		// Outer SELECT wraps the UNION so a single ORDER BY applies to rows from both branches.
		query.append("SELECT * FROM (");
		
		// 1st set of queries
		query.append("SELECT * FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(CycleDays.class.getSimpleName());
		// Effective day of a call: the signed day if positive, else the reschedule value, else the
		// planned day. The reschedule column is matched against cycle day ids here, so it must
		// hold an id. A null or 0 falls through to the next choice.
		query.append(" B ON CASE WHEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" > 0 THEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" WHEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" > 0 THEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" ELSE A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" END = B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" JOIN ");
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" C ON A.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = C.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" D ON C.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" = D.");
		query.append(Institutions.INST_ID);
		query.append(" JOIN ");
		query.append(Doctors.class.getSimpleName());
		query.append(" E ON C.");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		query.append(" = E.");
		query.append(Doctors.DOC_ID);
		query.append(" JOIN ");
		query.append(Specializations.class.getSimpleName());
		query.append(" F ON E.");
		query.append(Doctors.SPECIALIZATION_ID_FK);
		query.append(" = F.");
		query.append(Specializations.ID);
		
		
		
		// Institutions that have calls on the selected day
		query.append(" WHERE C.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" IN ( SELECT B.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" B ON A.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = B.");
		query.append(InstitutionDoctorMaps.ID);
		
		// Effective day of the call: signed day, else reschedule date, else planned day
		query.append(" WHERE CASE WHEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" > 0 THEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" WHEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" > 0 THEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" ELSE A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" END = ");
		query.append(selectedDay.getId());
		query.append(") AND A.");
		query.append(Calls.ID);
		query.append(" NOT IN (SELECT ");
		query.append(Calls.ID);
		query.append(" FROM ");
		query.append(table);
		query.append(" WHERE CASE WHEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" > 0 THEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" WHEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" > 0 THEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" ELSE A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" END = ");
		query.append(selectedDay.getId());
		query.append(")");
		
		query.append(" AND B.");
		query.append(CycleDays.DATE);
		query.append(" < ?");

		// Filter on planned calls only
		query.append(" AND A.");
		query.append(Calls.PLANNED);
		
		// Same cycle set and cycle number as the selected day, so missed calls from earlier cycles
		// never appear.
		query.append(" AND B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ");
		query.append(selectedDay.getCycleSetId());
		
		query.append(" AND B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ");
		query.append(selectedDay.getCycleNumber());

		// Only calls without a signed day
		query.append(" AND (A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" IS NULL OR A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" = 0 )");
		
		// One row per institution-doctor pair, so a doctor with several overdue calls is listed
		// once. The other columns come from one of the grouped rows.
		query.append(" GROUP BY A.");
		query.append(Calls.INST_DOC_ID_FK);
		
		// UNION the results of the two queries
		
		query.append(" UNION ");

		// 2nd set of queries
		query.append("SELECT *, NULL, NULL, NULL, NULL FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ON CASE WHEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" > 0 THEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" WHEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" > 0 THEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" ELSE A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" END = B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" JOIN ");
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" C ON A.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = C.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" D ON C.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" = D.");
		query.append(Institutions.INST_ID);
		query.append(" JOIN ");
		query.append(Doctors.class.getSimpleName());
		query.append(" E ON C.");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		query.append(" = E.");
		query.append(Doctors.DOC_ID);
		query.append(" JOIN ");
		query.append(Specializations.class.getSimpleName());
		query.append(" F ON E.");
		query.append(Doctors.SPECIALIZATION_ID_FK);
		query.append(" = F.");
		query.append(Specializations.ID);
		
		
		// Institutions that have calls on the selected day
		query.append(" WHERE C.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" IN ( SELECT B.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" B ON A.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = B.");
		query.append(InstitutionDoctorMaps.ID);
		
		// Effective day of the call: signed day, else reschedule date, else planned day
		query.append(" WHERE CASE WHEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" > 0 THEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" WHEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" > 0 THEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" ELSE A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" END = ");
		query.append(selectedDay.getId());
		query.append(") AND A.");
		query.append(Calls.ID);
		query.append(" NOT IN (SELECT ");
		query.append(Calls.ID);
		query.append(" FROM ");
		query.append(table);
		query.append(" WHERE CASE WHEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" > 0 THEN A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" WHEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" IS NOT NULL AND A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" > 0 THEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" ELSE A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" END = ");
		query.append(selectedDay.getId());
		query.append(")");
		
		query.append(" AND B.");
		query.append(CycleDays.DATE);
		query.append(" < ?");

		// Filter on planned calls only
		query.append(" AND A.");
		query.append(Calls.PLANNED);
		
		query.append(" AND B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ");
		query.append(selectedDay.getCycleSetId());
		
		query.append(" AND B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ");
		query.append(selectedDay.getCycleNumber());

		// Only calls without a signed day
		query.append(" AND (A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" IS NULL OR A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" = 0 )");
		
		query.append(" GROUP BY A.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(")");
		
		// Final order by; the institution id keeps each institution's rows together even when
		// two share a name.
		query.append(" ORDER BY ");
		query.append(Institutions.INST_NAME);
		query.append(", ");
		query.append(Institutions.INST_ID);
		query.append(", ");
		query.append(Doctors.DOC_NAME);

		open();
		Log.d("JORDAN", "QUERY: " + query.toString());
		Cursor cursor;
		Institution inst = null;
		ArrayList<Institution> institutions = null;
		try {
			// Two placeholders, one in each UNION branch, both bound to the selected day's date so
			// each branch keeps only days strictly before it. Adding another ? earlier in the
			// query would shift this binding order.
			cursor = database.rawQuery(query.toString(),
					new String[]{String.valueOf(selectedDay.getDate()), String.valueOf(selectedDay.getDate())});
			if(cursor.moveToFirst()) {
				long instId = -1;
				institutions = new ArrayList<Institution>();
				do {
					
					//create a new institution object when the institution changes
					if(instId != cursor.getInt(cursor.getColumnIndex(Institutions.INST_ID.toString()))) {
						inst = new Institution();
						inst.setId(cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString())));
						inst.setCode(cursor.getString(cursor.getColumnIndex(Institutions.INST_CODE.toString())));
						inst.setName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
						inst.setLocation(cursor.getString(cursor.getColumnIndex(Institutions.INST_LOCATION.toString())));
						inst.setLongitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LONGITUDE.toString())));
						inst.setLatitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LATITUDE.toString())));
						inst.setDoctors(new ArrayList<Doctor>());
						institutions.add(inst);
						instId = inst.getId();
					}
					
					Doctor d = new Doctor();
					d.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
					d.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
					d.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
					d.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
					// The institution-doctor id comes from the call row, so it identifies the pair
					// that the call was grouped on.
					d.setInstDocId(cursor.getLong(cursor.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
					d.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
					d.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
					d.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
					d.setCallStatus(cursor.getInt(cursor.getColumnIndex(Calls.STATUS_ID_FK.toString())));
					d.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.PLANNED.toString()))));
					d.setMakeUp(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Calls.MAKEUP.toString()))));
					d.setCallCycleDayId(cursor.getLong(cursor.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
					d.setCallRescheduleDate(cursor.getLong(cursor.getColumnIndex(Calls.RESCHEDULE_DATE.toString())));
					d.setCallSignedDayId(cursor.getLong(cursor.getColumnIndex(Calls.SIGNED_DAY_ID.toString())));
					d.setSpecialization(cursor.getString(cursor.getColumnIndex(Specializations.NAME.toString())));
					d.setEmail(cursor.getString(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString())));
					d.setPrcLicense(cursor.getString(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString())));
					
					inst.getDoctors().add(d);
					
				} while(cursor.moveToNext());
			}
			// Reached only when the query succeeds; on an exception the result stays null, or
			// holds whatever was filled in before the failure.
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Callers must handle null as well as a list.
		return institutions;
	}

	/** Get the calls with status 1 that have a signature record with status 0
	 * in the specified cycle
	 *  
	 * @param cycle the cycle being filtered on
	 * @return ArrayList of call records, or null on error
	 */
	public ArrayList<Call> sentCallsWithUnsentSignaturesForCycle(Cycle cycle) {
		StringBuilder query = new StringBuilder();
		
		// Only call columns are returned, so cursorToList reads call rows regardless of the joins.
		query.append("SELECT A.* FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(Signatures.class.getSimpleName());
		query.append(" B ON B.");
		query.append(Signatures.CALL_ID_FK);
		query.append(" = A.");
		query.append(Calls.ID);
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" C ON C.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" = A.");
		// Cycle membership is taken from the planned day only, not from the signed or rescheduled
		// day.
		query.append(Calls.CYCLE_DAY_ID_FK);
		
		query.append(" WHERE B.");
		query.append(Signatures.STATUS_ID_FK);
		query.append(" = ? AND A.");
		query.append(Calls.STATUS_ID_FK);
		
		//filter on the specific cycle
		query.append(" = ? AND C.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? AND C.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? ");
		// A call with several matching signature rows would otherwise be listed once per
		// signature.
		query.append(" GROUP BY A.");
		query.append(Calls.ID);
		// Oldest planned day first.
		query.append(" ORDER BY C.");
		query.append(CycleDays.DATE);
		query.append(" ASC ");
		
		open();
		ArrayList<Call> calls = null;
		try {
			// Binding order follows the placeholders: signature status 0, call status 1, cycle
			// number, set id.
			calls = cursorToList(database.rawQuery(query.toString(), 
					new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())}));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return calls;
	}

	/** Get the calls with status 1 that have a signature record with status 0
	 * in any cycle other than the one specified.
	 *   
	 * @param cycle the cycle being excluded
	 * @return ArrayList of call records, or null on error
	 */
	public ArrayList<Call> sentCallsWithUnsentSignaturesNotRelatedToCycle(Cycle cycle) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT A.* FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(Signatures.class.getSimpleName());
		query.append(" B ON B.");
		query.append(Signatures.CALL_ID_FK);
		query.append(" = A.");
		query.append(Calls.ID);
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" C ON C.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" = A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		
		query.append(" WHERE B.");
		query.append(Signatures.STATUS_ID_FK);
		query.append(" = ? AND A.");
		query.append(Calls.STATUS_ID_FK);
		
		//filter on a different cycle
		query.append(" = ? AND (C.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" <> ? OR C.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" <> ?) ");
		query.append(" GROUP BY A.");
		query.append(Calls.ID);
		query.append(" ORDER BY C.");
		query.append(CycleDays.DATE);
		query.append(" ASC ");
		
		open();
		ArrayList<Call> calls = null;
		try {
			calls = cursorToList(database.rawQuery(query.toString(), 
					new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())}));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return calls;
	}

	/** Get the joint calls with status 16 in the specified cycle whose district manager
	 * record has status 0 and no signature path yet.
	 * 
	 * @param cycle the cycle being filtered on
	 * @return ArrayList of call records, or null on error
	 */
	public ArrayList<Call> sentCallsWithUnsentManagerSignaturesForCycle(Cycle cycle) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT A.* FROM ");
		query.append(table);
		// The WHERE clause tests B's status, so calls with no district manager row are never
		// returned despite the LEFT JOIN.
		query.append(" A LEFT JOIN ");
		query.append(CallDistrictManagers.class.getSimpleName());
		query.append(" B ON B.");
		query.append(CallDistrictManagers.CALL_ID_FK);
		query.append(" = A.");
		query.append(Calls.ID);
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" C ON C.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" = A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		
		query.append(" WHERE B.");
		query.append(CallDistrictManagers.STATUS_ID_FK);
		query.append(" = ? AND A.");
		query.append(Calls.STATUS_ID_FK);
		
		//filter on the specific cycle
		query.append(" = ? AND C.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? AND C.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? ");
		
		// Only joint calls whose manager signature is still missing
		query.append(" AND A.");
		// JOINT_CALL is used as a truth value; any nonzero value passes.
		query.append(Calls.JOINT_CALL);
		query.append(" AND B.");
		query.append(CallDistrictManagers.SIGNATURE_PATH);
		query.append(" IS NULL ");
		
		// Collapses duplicate manager rows so each call appears once.
		query.append(" GROUP BY A.");
		query.append(Calls.ID);
		query.append(" ORDER BY C.");
		query.append(CycleDays.DATE);
		query.append(" ASC ");
		
		open();
		ArrayList<Call> calls = null;
		try {
			// Binding order: manager status 0, call status 16, cycle number, set id.
			calls = cursorToList(database.rawQuery(query.toString(), 
					new String[]{String.valueOf(0), String.valueOf(16), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())}));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return calls;
	}

    /**
     * Returns sent calls from any cycle other than the given one whose manager row has no
     * signature path. GROUP BY keeps a call with several manager rows to one entry. Rows are
     * oldest cycle day first, and the result is null if the query throws.
     */
    public ArrayList<Call> sentCallsWithUnsentManagerSignaturesNotRelatedToCycle(Cycle cycle){

        String query = "SELECT A.* FROM " + table + " A LEFT JOIN " + CallDistrictManagers.class.getSimpleName()
                + " B ON B." + CallDistrictManagers.CALL_ID_FK + " = A." + Calls.ID+
                " JOIN " + CycleDays.class.getSimpleName() + " C ON C." + CycleDays.CYCLE_DAY_ID +
                " = A." + Calls.CYCLE_DAY_ID_FK+
                " WHERE B." + CallDistrictManagers.STATUS_ID_FK + " = ? AND A." + Calls.STATUS_ID_FK + " = ?"  +
                " AND (C." + CycleDays.CYCLE_NUMBER + " <> ? OR C." + CycleDays.CYCLE_SET_ID_FK +
                " <> ?) AND A." + Calls.JOINT_CALL +" AND B." + CallDistrictManagers.SIGNATURE_PATH +
                " IS NULL "
                + " GROUP BY A." + Calls.ID
                + " ORDER BY C." + CycleDays.DATE + " ASC ";

        open();

        ArrayList<Call> success = null;

        try {
            // The values follow the placeholder order: manager status, call status, cycle number,
            // then set id. Cycle number comes before set id here, unlike the other queries.
            Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(0), String.valueOf(16), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
            success = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Lists unplanned calls signed on a day of the given cycle, so the date shown is the signing
     * day. Rows are ordered by doctor name ignoring case.
     */
    public ArrayList<ReportObject> getIncidentalCallAsList(Cycle cycle, boolean institution){
        StringBuilder query = new StringBuilder();

        query.append("SELECT ")
                .append("C.").append(Doctors.DOC_NAME)
                .append(", A.").append(Calls.STATUS_ID_FK)
                .append(", D.").append(CycleDays.DATE);
        // The E column and the E join below are gated by the same flag. Changing one without the
        // other breaks the query.
        if(institution)
            query.append(", E.").append(Institutions.INST_NAME);

        query.append(" FROM ").append(table)
                .append(" A JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ON A.").append(Calls.INST_DOC_ID_FK)
                .append(" = B.").append(InstitutionDoctorMaps.ID).append(" JOIN ").append(Doctors.class.getSimpleName())
                .append(" C ON B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" = C.").append(Doctors.DOC_ID)
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" D ON A.").append(Calls.SIGNED_DAY_ID)
                .append(" = D.").append(CycleDays.CYCLE_DAY_ID);
        if(institution)
            query.append(" JOIN ").append(Institutions.class.getSimpleName())
                 .append(" E ON ")
                 .append("B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK)
                 .append(" = E.").append(Institutions.INST_ID);

        query.append(" WHERE NOT A.").append(Calls.PLANNED)
                .append(" AND A.").append(Calls.SIGNED_DAY_ID).append(" > 0")
                .append(" AND D.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND D.").append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ORDER BY C.").append(Doctors.DOC_NAME)
                .append(" COLLATE NOCASE");

        open();

        ArrayList<ReportObject> list = null;

        try {
            // Set id binds first, then cycle number, matching the placeholder order.
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});

            // With no rows the list stays null rather than empty, so callers must check for null.
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    ReportObject object = new ReportObject();
                    object.setDoctorName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
                    // Converts the stored yyyy-MM-dd text to the MMM dd, yyyy display form.
                    object.setDate(DateUtils.convertToString(cursor.getString(cursor.getColumnIndex(CycleDays.DATE.toString())), "yyyy-MM-dd", "MMM dd, yyyy"));
                    object.setStatus(cursor.getInt(cursor.getColumnIndex(Calls.STATUS_ID_FK.toString())));

                    if(institution)
                        object.setInstitutionName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));

                    list.add(object);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Each call is matched to one effective day through the second CycleDays join B. That day is
     * the signed day when it is above 0, else the reschedule date when it is above 0, else the
     * planned cycle day. Only calls whose effective day lies in the given set and cycle number are
     * kept. They must also be unplanned and have a valid doctor class. Returns null when nothing
     * matches or the query throws.
     */
    public ArrayList<IncidentalCall> getIncidentalCalls(long setID, int cycleNumber, boolean status) {
        StringBuilder query = new StringBuilder();

        query.append("SELECT * FROM ").append(table)
                .append(" A JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ON A.").append(Calls.INST_DOC_ID_FK)
                .append(" = IDM.").append(InstitutionDoctorMaps.ID).append(" JOIN ").append(DoctorClasses.class.getSimpleName())
                .append(" DC ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" JOIN ").append(Institutions.class.getSimpleName()).append(" I ON I.").append(Institutions.INST_ID)
                .append(" = IDM.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK)
                .append(" JOIN ").append(Doctors.class.getSimpleName()).append(" D ON D.").append(Doctors.DOC_ID)
                .append(" = IDM.").append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" JOIN ").append(CycleDays.class.getSimpleName())
                .append(" C ON C.").append(CycleDays.CYCLE_DAY_ID).append(" = A.").append(Calls.CYCLE_DAY_ID_FK)
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ON B.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? AND CASE")
                .append(" WHEN A.").append(Calls.SIGNED_DAY_ID).append(" NOT NULL AND A.").append(Calls.SIGNED_DAY_ID).append(" > 0 THEN ")
                .append("A.").append(Calls.SIGNED_DAY_ID).append(" = ")
                .append("B.").append(CycleDays.CYCLE_DAY_ID).append(" WHEN ")
                .append("A.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL AND A.").append(Calls.RESCHEDULE_DATE).append(" > 0 THEN ")
                .append("A.").append(Calls.RESCHEDULE_DATE).append(" = ")
                .append("B.").append(CycleDays.CYCLE_DAY_ID).append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK)
                .append(" = B.").append(CycleDays.CYCLE_DAY_ID).append(" END WHERE NOT A.").append(Calls.PLANNED)
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY);

        // The status values are written into the SQL directly, so the bind array keeps only two
        // entries.
        if(status)
            query.append(" AND (A.").append(Calls.STATUS_ID_FK).append(" = ").append(16)
                    .append(" OR A.").append(Calls.STATUS_ID_FK).append(" = ").append(1).append(") ");


        open();

        ArrayList<IncidentalCall> list = null;

        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(setID), String.valueOf(cycleNumber)});

            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {

                    IncidentalCall call = new IncidentalCall();

                    call.setInstitutionName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
                    call.setDoctorName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
                    call.setVisitedDate(cursor.getString(cursor.getColumnIndex(CycleDays.DATE.toString())));

                    list.add(call);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the current cycle from the CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER preferences,
     * then computes the rate for it.
     */
    public DoctorCallRate getCallRateBySpecializationGroupCurrentCycle(int doctorScope, boolean incidentalCalls, String specGroupCode){
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));
        return getCallRateBySpecializationGroupForCycle(cycle, doctorScope, incidentalCalls, specGroupCode);
    }

    /**
     * COMPLETED counts rows that found an IDM1 match. That needs a call signed with SIGNED_DAY_ID
     * above 0 whose mapping has at least one planned call anywhere in Calls. TARGET sums PLANNED,
     * so it counts planned rows. For example, two signed and one unsigned planned call give
     * COMPLETED 2 and TARGET 3. With incidental calls included, one more signed unplanned call on
     * a mapping that also has a planned call makes COMPLETED 3 and TARGET 3. If the query throws,
     * the returned rate is left unfilled.
     */
    public DoctorCallRate getCallRateBySpecializationGroupForCycle(Cycle cycle, int doctorScope, boolean incidentalCalls, String specGroupCode){
        DoctorCallRate rate = new DoctorCallRate();

        StringBuilder statement = new StringBuilder();
        statement.append(" SELECT SG.")
                .append(SpecializationGroups.NAME)
                .append(" , SUM(CASE WHEN IDM1.").append(InstitutionDoctorMaps.ID)
                .append(" IS NOT NULL THEN 1 ELSE 0 END) AS ").append("COMPLETED")
                .append(" , SUM(C.").append(Calls.PLANNED).append(" ) AS ").append("TARGET")
                .append(" FROM ").append(SpecializationGroups.class.getSimpleName())
                .append(" SG ").append(" JOIN ").append(Specializations.class.getSimpleName())
                .append(" S ").append(" ON SG.").append(SpecializationGroups.CODE)
                .append(" = S.").append(Specializations.SPECIALIZATION_GROUP_CODE)
                .append(" JOIN ").append(Doctors.class.getSimpleName()).append(" D ")
                .append(" ON S.").append(Specializations.ID).append(" = D.")
                .append(Doctors.SPECIALIZATION_ID_FK).append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ")
                .append(" ON D.").append(Doctors.DOC_ID).append(" = IDM.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" JOIN ")
                .append(Institutions.class.getSimpleName()).append(" I ")
                .append(" ON I.").append(Institutions.INST_ID).append(" = IDM.")
                .append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName()).append(" DC ON IDM.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.")
                .append(DoctorClasses.ID);

        //Specification of scope
        switch (doctorScope){
            // These conditions extend the ON clause of the DC join, so they must be appended
            // before the next JOIN. Scope 2 keeps generic institutions and 1 keeps non-generic
            // ones. Any other value adds no filter.
            case 2:
                statement.append(" AND I.").append(Institutions.GENERIC).append(" = 1 ");
                break;
            case 1:
                statement.append(" AND I.").append(Institutions.GENERIC).append(" = 0 ");
                break;
        }

        // IDM1 only marks completed rows; its own columns are never read.
        statement.append(" JOIN ").append(Calls.class.getSimpleName())
                .append(" C ").append(" ON IDM.").append(InstitutionDoctorMaps.ID).append(" = C.")
                .append(Calls.INST_DOC_ID_FK).append(" JOIN ").append(CycleDays.class.getSimpleName())
                .append(" CD ").append(" ON C.").append(Calls.CYCLE_DAY_ID_FK).append(" = CD.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM1 ")
                .append(" ON IDM.").append(InstitutionDoctorMaps.ID).append(" = IDM1.")
                .append(InstitutionDoctorMaps.ID).append(" AND C.").append(Calls.SIGNED_DAY_ID)
                .append(" > 0 AND C.").append(Calls.INST_DOC_ID_FK)
                .append(" IN (SELECT ").append(Calls.INST_DOC_ID_FK).append(" FROM ")
                .append(Calls.class.getSimpleName()).append(" WHERE ")
                .append(Calls.PLANNED).append(" ) ")
                .append(" WHERE CD.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND CD.").append(CycleDays.CYCLE_NUMBER)
                .append(" = ? AND DC.").append(DoctorClasses.CLASS_VALIDITY)
                .append(" AND SG.").append(SpecializationGroups.CODE).append(" = ? ");

        //Restrict to planned calls unless incidental calls are included
        if(!incidentalCalls)
            statement.append(" AND C.").append(Calls.PLANNED).append(" = ").append(1);

        open();

        try {
            // Bind order is set id, cycle number, then group code, matching the placeholders. A
            // null code becomes the text "null" through String.valueOf.
            Cursor cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(specGroupCode)});

            if (cursor.moveToFirst()) {
                if(cursor.moveToFirst()){
                    rate.setCallCount(cursor.getInt(cursor.getColumnIndex("COMPLETED")));
                    rate.setPlanCount(cursor.getInt(cursor.getColumnIndex("TARGET")));
                }

            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rate;
    }

    /**
     * Uses the same preference keys as the rate version to build the current cycle.
     */
    public DoctorCallReach getCallReachBySpecializationGroupCurrentCycle(int doctorScope, boolean incidentalCalls, String specGroupCode){
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));
        return getCallReachBySpecializationGroupForCycle(cycle, doctorScope, incidentalCalls, specGroupCode);
    }

    /**
     * Call Count and Plan Count in a Cycle for a particular Specialization Group
     * @param cycle
     * @param institutionFilter : 1 for non-generic institutions only, 2 for generic ones only
     * @param unplannedFilter : Whether to include Unplanned Calls
     * @return
     */
    public DoctorCallReach getCallReachBySpecializationGroupForCycle(Cycle cycle, int institutionFilter, boolean unplannedFilter, String specializationGroup) {
        DoctorCallReach doctorCallReach = new DoctorCallReach();

        StringBuilder query = new StringBuilder();
        query.append(" SELECT SG.").append(SpecializationGroups.NAME);
        // IDM1 is non-null only for rows that pass the extra LEFT JOIN conditions below, so
        // COMPLETED counts distinct maps with a signed call whose map has a planned call
        // somewhere. A map with two signed planned calls adds 1, not 2.
        query.append(" , COUNT(DISTINCT IDM1.").append(InstitutionDoctorMaps.ID).append(" ) AS ").append("COMPLETED");
        // TARGET counts each map with a planned call once, however many planned calls it has.
        query.append(" , COUNT(DISTINCT(CASE WHEN C.").append(Calls.PLANNED).append(" THEN IDM.").append(InstitutionDoctorMaps.ID).append(" ELSE NULL END)) AS ").append("TARGET");
        query.append(" FROM ").append(SpecializationGroups.class.getSimpleName()).append(" SG ");
        query.append(" JOIN ").append(Specializations.class.getSimpleName()).append(" S ");
        query.append(" ON SG.").append(SpecializationGroups.CODE);
        query.append(" = S.").append(Specializations.SPECIALIZATION_GROUP_CODE);
        query.append(" JOIN ").append(Doctors.class.getSimpleName()).append(" D ");
        query.append(" ON S.").append(Specializations.ID);
        query.append(" = D.").append(Doctors.SPECIALIZATION_ID_FK);
        query.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ");
        query.append(" ON D.").append(Doctors.DOC_ID);
        query.append(" = IDM.").append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" JOIN ").append(Institutions.class.getSimpleName()).append(" I ");
        query.append(" ON I.").append(Institutions.INST_ID);
        query.append(" = IDM.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
        query.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC");
        query.append(" ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK);
        query.append(" = DC.").append(DoctorClasses.ID);
        // DC is an inner join, so the GENERIC condition in its ON clause drops rows just as a
        // WHERE condition would. Any filter value other than 1 or 2 keeps both kinds.
        switch(institutionFilter)
        {
            case 1:
                query.append(" AND I.").append(Institutions.GENERIC).append(" = 0 ");
                break;
            case 2:
                query.append(" AND I.").append(Institutions.GENERIC).append(" = 1 ");
                break;
            default:
                break;
        }
        query.append(" JOIN ").append(Calls.class.getSimpleName()).append(" C ");
        query.append(" ON IDM.").append(InstitutionDoctorMaps.ID);
        query.append(" = C.").append(Calls.INST_DOC_ID_FK);
        query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ");
        query.append(" ON C.").append(Calls.CYCLE_DAY_ID_FK);
        query.append(" = CD.").append(CycleDays.CYCLE_DAY_ID);
        query.append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM1 ");
        query.append(" ON IDM.").append(InstitutionDoctorMaps.ID);
        query.append(" = IDM1.").append(InstitutionDoctorMaps.ID);
        query.append(" AND C.").append(Calls.SIGNED_DAY_ID);
        // The subquery has no cycle condition, so a planned call for the map in any cycle
        // qualifies it.
        query.append(" > 0 AND C.").append(Calls.INST_DOC_ID_FK).append(" IN ");
        query.append("(SELECT ").append(Calls.INST_DOC_ID_FK);
        query.append(" FROM ").append(Calls.class.getSimpleName());
        query.append(" WHERE ").append(Calls.PLANNED).append(" ) ");
        // The three placeholders are bound in text order: set id, cycle number, then group code.
        query.append(" WHERE CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND CD.").append(CycleDays.CYCLE_NUMBER).append(" = ? ");
        query.append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY);
        query.append(" AND SG.").append(SpecializationGroups.CODE).append(" = ? ");
        if(!unplannedFilter)
        {
            query.append(" AND C.").append(Calls.PLANNED).append(" = ").append(1);
        }
        // Only the first row is read. With no matching calls the returned object keeps whatever
        // counts it was created with.
        query.append(" GROUP BY SG.").append(SpecializationGroups.NAME);
        open();
        try
        {
            Cursor cursor = database.rawQuery(query.toString(),
                    new String[] {String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), specializationGroup });
            if(cursor.moveToFirst())
            {
                doctorCallReach.setCallCount(cursor.getInt(cursor.getColumnIndex("COMPLETED")));
                doctorCallReach.setPlanCount(cursor.getInt(cursor.getColumnIndex("TARGET")));
            }
            cursor.close();
        }catch (Exception e)
        {
            // Errors are only printed; the caller still gets a DoctorCallReach.
            e.printStackTrace();
        }
        return doctorCallReach;
    }

    /**
     * Get the Ongoing Call
     * @return  Call Object
     */
    public Call getOnGoingCall()
    {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(table);
        // START_DATETIME is used as a truth value, so calls with a null or zero start are skipped.
        // SIGNED_DAY_ID = 0 keeps unsigned calls only.
        query.append(" WHERE ").append(Calls.START_DATETIME);
        query.append(" AND ").append(Calls.SIGNED_DAY_ID).append(" = 0 ");
        query.append(" AND ").append(Calls.STATUS_ID_FK).append(" <> ").append("?");
        // With several open calls, the one with the earliest start is returned.
        query.append(" ORDER BY ").append(Calls.START_DATETIME);
        query.append(" LIMIT 1");
        Call call = null;
        open();
        try
        {
            Cursor cursor = database.rawQuery(query.toString(),
                    new String[] {String.valueOf(505)});
            if(cursor.moveToFirst())
            {
                call = cursorToObject(cursor);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Null when no call matches or the query fails.
        return call;
    }

    /**
     * Get Call report for each Doctors
     * @param cycle
     * @param institutionIds
     * @param classIds
     * @param allIds
     * @param includeMissedCall
     * @param monthEndMissedCallContext
     * @param classValidity
     * @param isCycleTemplated
     * @param unplannedFilter
     * @return
     */
    public HashMap<String, CallReport> getCallRateCountPerCycle(Cycle cycle, ArrayList<Long> institutionIds,
                                                                ArrayList<Long> classIds, ArrayList<Integer> allIds,
                                                                boolean includeMissedCall, int monthEndMissedCallContext, boolean classValidity,
                                                                boolean isCycleTemplated, boolean unplannedFilter)
    {
        HashMap<String, CallReport> callReports = new HashMap<String, CallReport>();

        StringBuilder query = new StringBuilder();
        query.append(" SELECT C.").append(Doctors.DOC_ID);
        query.append(", C.").append(Doctors.DOC_NAME);
        query.append(", D.").append(InstitutionDoctorMaps.ID).append(" AS ").append("INST_DOC_ID");
        query.append(", G.").append(DoctorClasses.ID).append(" AS ").append("CLASS_ID");
        query.append(", G.").append(DoctorClasses.MAX_VISIT);
        query.append(", D.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" AS ").append("INST_ID");
        // Q joins only when the call is signed, so this counts signed call rows per doctor.
        query.append(", SUM(CASE WHEN Q.").append(InstitutionDoctorMaps.ID).append(" IS NOT NULL THEN 1 ELSE 0 END) AS ").append("CALL_COUNT_COLUMN");
        query.append(", SUM(E.").append(Calls.PLANNED).append(") AS ").append("PLAN_COUNT_COLUMN");
        // This placeholder comes before the WHERE placeholders, so it is bound first (see the
        // argument array).
        query.append(", SUM(CASE WHEN H.").append(MissedCalls.STATUS_APPROVED).append(" = ? THEN 1 ELSE 0 END) AS ").append("MISSED_CALL_COLUMN");
        query.append(" FROM ").append(Specializations.class.getSimpleName()).append(" B JOIN ");
        query.append(Doctors.class.getSimpleName()).append(" C ON B.").append(Specializations.ID);
        query.append(" = C.").append(Doctors.SPECIALIZATION_ID_FK);
        query.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" D ON C.").append(Doctors.DOC_ID);
        query.append(" = D.").append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" JOIN ").append(table).append(" E ON D.").append(InstitutionDoctorMaps.ID);
        query.append(" = E.").append(Calls.INST_DOC_ID_FK);
        query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" F ON E.").append(Calls.CYCLE_DAY_ID_FK);
        query.append(" = F.").append(CycleDays.CYCLE_DAY_ID);
        query.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" G ON D.").append(InstitutionDoctorMaps.CLASS_ID_FK);
        query.append(" = G.").append(DoctorClasses.ID);
        query.append(" LEFT JOIN ").append(MissedCalls.class.getSimpleName()).append(" H ON E.").append(Calls.ID);
        query.append(" = H.").append(MissedCalls.CALL_ID_FK);
        // Q is a LEFT JOIN, so unsigned calls stay in the rows and still count toward
        // PLAN_COUNT_COLUMN.
        query.append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" Q ON D.").append(InstitutionDoctorMaps.ID);
        query.append(" = Q.").append(InstitutionDoctorMaps.ID).append(" AND E.").append(Calls.SIGNED_DAY_ID).append(" > 0 ");
        query.append(" WHERE F.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND F.").append(CycleDays.CYCLE_NUMBER).append(" = ? ");
        // For templated cycles, any call to a map planned in this cycle's plan details is kept,
        // even if the call itself is unplanned. Otherwise only calls flagged PLANNED are kept.
        if(isCycleTemplated)
        {
            query.append(" AND E.").append(Calls.INST_DOC_ID_FK);
            query.append(" IN ( SELECT ").append(PlanDetails.INST_DOC_ID_FK);
            query.append(" FROM ").append(Plans.class.getSimpleName()).append(" A ");
            query.append(" JOIN ").append(PlanDetails.class.getSimpleName()).append(" B ");
            query.append(" ON A.").append(Plans.ID).append(" = B.").append(PlanDetails.PLAN_ID_FK);
            query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" C ");
            query.append(" ON B.").append(PlanDetails.CYCLE_DAY_ID_FK).append(" = C.").append(CycleDays.CYCLE_DAY_ID);
            // Set id and number are concatenated into the text, not bound, so the argument array
            // keeps exactly three values.
            query.append(" WHERE C.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycle.getSetId());
            query.append(" AND C.").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycle.getNumber());
            query.append(" )");
        }
        else
        {
            query.append(" AND E.").append(Calls.PLANNED);
        }
        // A null or empty list applies no institution filter rather than matching nothing.
        if(institutionIds != null && institutionIds.size() != 0)
        {
            query.append(" AND D.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
            query.append(" IN (").append(ArrayUtility.listToCsv(institutionIds, null)).append(")");
        }
        if(classIds != null && classIds.size() != 0)
        {
            query.append(" AND D.").append(InstitutionDoctorMaps.CLASS_ID_FK);
            query.append(" IN (").append(ArrayUtility.listToCsv(classIds, null)).append(")");
        }
        if(classValidity)
        {
            query.append(" AND G.").append(DoctorClasses.CLASS_VALIDITY);
        }
        // Set id and number are fixed by the WHERE clause, so each doctor forms one group. If a
        // doctor has several maps, SQLite takes INST_DOC_ID, CLASS_ID and INST_ID from one row of
        // that group.
        query.append(" GROUP BY C.").append(Doctors.DOC_ID);
        query.append(", F.").append(CycleDays.CYCLE_SET_ID_FK);
        query.append(", F.").append(CycleDays.CYCLE_NUMBER);
        query.append(" ORDER BY C.").append(Doctors.DOC_ID);
        open();
        try
        {
            Cursor cursor = database.rawQuery(query.toString(),
                    new String[] {String.valueOf(2), String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});
            if(cursor.moveToFirst())
            {
                callReports = new HashMap<String, CallReport>();
                do
                {
                    CallReport callReport = new CallReport();
                    callReport.setCycleSetId(cycle.getSetId());
                    callReport.setCycleNumber(cycle.getNumber());
                    callReport.setDoctorId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
                    callReport.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex("INST_DOC_ID")));
                    callReport.setClassId(cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                    callReport.setInstitutionId(cursor.getLong(cursor.getColumnIndex("INST_ID")));
                    int planCount = cursor.getInt(cursor.getColumnIndex("PLAN_COUNT_COLUMN"));
                    int callCount = cursor.getInt(cursor.getColumnIndex("CALL_COUNT_COLUMN"));
                    // Approved missed calls either lower the plan count or add to the call count.
                    // Example: plan 5, calls 3, missed 1 gives 3 of 4 when missed calls are
                    // excluded or context is 1, and 4 of 5 otherwise.
                    if(includeMissedCall)
                    {
                        if(monthEndMissedCallContext == 1)
                        {
                            planCount = planCount - cursor.getInt(cursor.getColumnIndex("MISSED_CALL_COLUMN"));
                        }
                        else
                        {
                            callCount = callCount + cursor.getInt(cursor.getColumnIndex("MISSED_CALL_COLUMN"));
                        }
                    }
                    else
                    {
                        planCount = planCount - cursor.getInt(cursor.getColumnIndex("MISSED_CALL_COLUMN"));
                    }
                    callReport.setCallCount(callCount);
                    callReport.setPlanCount(planCount);
                    callReport.setDoctorMaxVisit(cursor.getInt(cursor.getColumnIndex(DoctorClasses.MAX_VISIT.toString())));
                    // Keyed by the doctor id as a string, one report per doctor.
                    callReports.put(String.valueOf(callReport.getDoctorId()), callReport);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Empty, not null, when nothing matches. After an error it holds only the reports added
        // before the failure.
        return callReports;
    }

    /**
     * Get Call count for a particular Specialization Group
     * @param specializationGroup
     * @param signedOnly
     * @param distinctDoctorCount
     * @return
     */
    public double getCallCountBySpecializationGroup(String specializationGroup, boolean signedOnly,
                                                   boolean distinctDoctorCount)
    {
        // Returned as a double; it stays 0 when the query fails, because the exception is
        // swallowed.
        double callCount = 0;
        StringBuilder query = new StringBuilder();
        // True counts calls once per map; false counts every call row.
        if(distinctDoctorCount)
        {
            query.append("SELECT COUNT(DISTINCT E.").append(Calls.INST_DOC_ID_FK).append(")");
        }
        else
        {
            query.append("SELECT COUNT(E.").append(Calls.INST_DOC_ID_FK).append(")");
        }

        query.append(" FROM ").append(Specializations.class.getSimpleName()).append(" B ");
        query.append(" LEFT JOIN ").append(Doctors.class.getSimpleName()).append(" C ");
        query.append("ON B.").append(Specializations.ID);
        query.append(" = C.").append(Doctors.SPECIALIZATION_ID_FK);
        query.append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName());
        query.append(" D ON C.").append(Doctors.DOC_ID);
        query.append(" = D.").append(InstitutionDoctorMaps.DOCTOR_ID_FK);
        query.append(" LEFT JOIN ").append(table).append(" E ON D.").append(InstitutionDoctorMaps.ID);
        query.append(" = E.").append(Calls.INST_DOC_ID_FK);
        // Rows without a call have a null PLANNED and fail this test, so the LEFT JOINs keep only
        // doctors with planned calls. No cycle condition applies, so all cycles are counted.
        query.append(" WHERE E.").append(Calls.PLANNED);
        query.append(" AND B.").append(Specializations.SPECIALIZATION_GROUP_CODE).append(" = ? ");
        if(signedOnly)
        {
            query.append(" AND E.").append(Calls.SIGNED_DAY_ID);
            query.append(" > ").append(0);
        }
        open();
        try
        {
            Cursor cursor = database.rawQuery(query.toString(),
                    new String[] {specializationGroup});
            if(cursor.moveToFirst())
            {
                // COUNT always yields one row, so with no matches the count read here is 0.
                callCount = cursor.getDouble(0);
            }
            cursor.close();
        }catch (Exception e)
        {
        }
        return callCount;
    }

	public ArrayList<Institution> getDoctorsForIncidentalCallWithCyclePlanV3(
			long cycle_set_id, int cycle_number) {
		try {

		TreeMap<String, Institution> list = new TreeMap<String, Institution>();

		String currentDate = TimerUtil.getInstance().getCurrentDate()
				.getDate("yyyy-MM-dd");
		Date date = DateUtils.parseDate(currentDate, "yyyy-MM-dd");

        // The week window uses the device's own clock, while currentDate comes from TimerUtil. On
        // a Wednesday the window runs from the Sunday before to the Saturday after. Both ends are
        // yyyy-MM-dd strings, so the string comparisons in the SQL follow date order.
        LocalDate dt = new LocalDate();
        String helper_weekdays_end = dt
                .withDayOfWeek(DateTimeConstants.SATURDAY).toString();
        // Joda weeks run Monday to Sunday, so Monday minus one day is the Sunday before. On a
        // Sunday the start is that day itself.
        String helper_weekdays_start = dt.getDayOfWeek() == DateTimeConstants.SUNDAY ? dt.withDayOfWeek(DateTimeConstants.SUNDAY).toString() : dt
                .withDayOfWeek(DateTimeConstants.MONDAY).minusDays(1).toString();

		DateUtils.addDays(date, 0);
		DateUtils.subtractDays(date, 0);

		// Planned doctors of the cycle, leaving out those at their weekly or
		// cycle visit limit, those scheduled today and those with a call today
		// of status 1 or 16.
		StringBuilder query = new StringBuilder("");

		// Each row is one institution-doctor mapping, so a doctor linked to two institutions
		// appears under both. The DC join supplies the weekly limit the first exclusion compares
		// against.
		query.append("SELECT A.*, INS.*, B.")
				.append(InstitutionDoctorMaps.ID).append(", SP.")
				.append(Specializations.NAME).append(" FROM ")
				.append(Doctors.class.getSimpleName()).append(" A ")
				.append(" JOIN ")
				.append(InstitutionDoctorMaps.class.getSimpleName())
				.append(" B ").append(" ON A.").append(Doctors.DOC_ID)
				.append(" = B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
				.append(" JOIN ")
				.append(Institutions.class.getSimpleName()).append(" INS ")
				.append(" ON B.")
				.append(InstitutionDoctorMaps.INSTITUTION_ID_FK)
				.append(" = INS.").append(Institutions.INST_ID)
				.append(" JOIN ")
				.append(Specializations.class.getSimpleName()).append(" SP ")
				.append(" ON A.").append(Doctors.SPECIALIZATION_ID_FK)
				.append(" = SP.").append(Specializations.ID)
				.append(" JOIN ")
				.append(DoctorClasses.class.getSimpleName()).append(" DC ")
				.append(" ON B.")
				.append(InstitutionDoctorMaps.CLASS_ID_FK)
				.append(" = DC.")
				.append(DoctorClasses.ID).append(" WHERE B.")
				.append(InstitutionDoctorMaps.ID).append(" IN ")
				.append(" (SELECT DISTINCT ").append(Calls.INST_DOC_ID_FK)
				.append(" FROM ").append(Calls.class.getSimpleName())
				.append(" WHERE ").append(Calls.CYCLE_DAY_ID_FK)
				.append(" IN (SELECT ")
				.append(CycleDays.CYCLE_DAY_ID).append(" FROM ")
				.append(CycleDays.class.getSimpleName())
				.append(" WHERE ")
				.append(CycleDays.CYCLE_NUMBER).append(" = ")
				.append(cycle_number).append(" AND ")
				.append(CycleDays.CYCLE_SET_ID_FK).append(" = ")
				.append(cycle_set_id).append(" ) AND ")
				.append(Calls.PLANNED).append(" = ")
				.append(FlagHelper.toInt(true)).append(") ")
				.append(" AND B.").append(InstitutionDoctorMaps.ID)
				.append(" NOT IN ")
				.append(" (SELECT ID FROM (SELECT A.")
				.append(InstitutionDoctorMaps.ID).append(" AS ID, COUNT(B.")
				.append(Calls.ID).append(") ")
				.append(" FROM ")
				.append(InstitutionDoctorMaps.class.getSimpleName())
				.append(" A ").append(" JOIN ")
				.append(Calls.class.getSimpleName()).append(" B ")
				.append(" ON A.").append(InstitutionDoctorMaps.ID)
				.append(" = B.").append(Calls.INST_DOC_ID_FK)
				.append(" WHERE ")
				.append("CASE WHEN B.").append(Calls.SIGNED_DAY_ID)
				.append(" NOT NULL AND B.").append(Calls.SIGNED_DAY_ID)
				.append(" > 0 THEN B.").append(Calls.SIGNED_DAY_ID)
				.append(" WHEN B.").append(Calls.RESCHEDULE_DATE)
				.append(" IS NOT NULL AND B.")
				.append(Calls.RESCHEDULE_DATE).append(" > 0 THEN B.")
				.append(Calls.RESCHEDULE_DATE).append(" ELSE B.")
				.append(Calls.CYCLE_DAY_ID_FK)
				.append(" END IN (SELECT ").append(CycleDays.CYCLE_DAY_ID)
				.append(" FROM ")
				.append(CycleDays.class.getSimpleName()).append(" WHERE ")
				.append(CycleDays.CYCLE_NUMBER).append(" = ");

		// A call counts toward the weekly limit on its effective day: the signed day if above 0,
		// else the reschedule date if above 0, else the planned cycle day. That day must be in
		// this cycle and inside the week window. A doctor whose class allows 2 visits per week and
		// already has 2 such calls is dropped. The cycle limit after this counts by planned cycle
		// day only and ignores signed and rescheduled days. The today exclusion matches the
		// effective day against cycle days of any cycle set dated today.
		query.append(cycle_number).append(" AND ")
				.append(CycleDays.CYCLE_SET_ID_FK).append(" = ")
				.append(cycle_set_id).append(" AND ")
				.append(CycleDays.DATE).append(" >= '")
				.append(helper_weekdays_start).append("' ")
				.append(" AND ").append(CycleDays.DATE).append(" <= '")
				.append(helper_weekdays_end).append("' ")
				.append(") ")
				.append(" GROUP BY 1").append(" HAVING ")
				.append("COUNT(B.").append(Calls.ID).append(")").append(" >= DC.")
				.append(DoctorClasses.MAX_VISIT_PER_WEEK)
				.append(" )) ")
				.append(" AND B.").append(InstitutionDoctorMaps.ID)
				.append(" NOT IN ")
				.append(" (SELECT ID FROM (SELECT A.")
				.append(InstitutionDoctorMaps.ID).append(" AS ID, COUNT(B.")
				.append(Calls.ID).append(") ")
				.append(" FROM ")
				.append(InstitutionDoctorMaps.class.getSimpleName())
				.append(" A ").append(" JOIN ")
				.append(Calls.class.getSimpleName()).append(" B ")
				.append(" ON A.").append(InstitutionDoctorMaps.ID)
				.append(" = B.").append(Calls.INST_DOC_ID_FK)
				.append(" JOIN ")
				.append(DoctorClasses.class.getSimpleName()).append(" C ")
				.append(" ON A.")
				.append(InstitutionDoctorMaps.CLASS_ID_FK)
				.append(" = C.").append(DoctorClasses.ID)
				.append(" WHERE B.")
				.append(Calls.CYCLE_DAY_ID_FK).append(" IN (SELECT ")
				.append(CycleDays.CYCLE_DAY_ID)
				.append(" FROM ").append(CycleDays.class.getSimpleName())
				.append(" WHERE ")
				.append(CycleDays.CYCLE_NUMBER).append(" = ")
				.append(cycle_number).append(" AND ")
				.append(CycleDays.CYCLE_SET_ID_FK).append(" = ")
				.append(cycle_set_id).append(" ) ")
				.append(" GROUP BY 1").append(" HAVING ")
				.append("COUNT(B.").append(Calls.ID).append(")").append(" >= C.")
				.append(DoctorClasses.MAX_VISIT)
				.append(" )) ")
				.append(" AND B.").append(InstitutionDoctorMaps.ID)
				.append(" NOT IN ")
				.append(" (SELECT ID FROM (SELECT A.")
				.append(Calls.INST_DOC_ID_FK).append(" AS ID, ")
				.append("CASE WHEN A.").append(Calls.SIGNED_DAY_ID)
				.append(" NOT NULL AND A.").append(Calls.SIGNED_DAY_ID)
				.append(" > 0 THEN A.").append(Calls.SIGNED_DAY_ID)
				.append(" WHEN A.").append(Calls.RESCHEDULE_DATE)
				.append(" IS NOT NULL AND A.")
				.append(Calls.RESCHEDULE_DATE).append(" > 0 THEN A.")
				.append(Calls.RESCHEDULE_DATE).append(" ELSE A.")
				.append(Calls.CYCLE_DAY_ID_FK)
				.append(" END AS SCHEDULE").append(" ")
				.append(" FROM ")
				.append(Calls.class.getSimpleName()).append(" A ")
				.append(" JOIN ")
				.append(InstitutionDoctorMaps.class.getSimpleName())
				.append(" B ").append(" ON A.")
				.append(Calls.INST_DOC_ID_FK).append(" = B.")
				.append(InstitutionDoctorMaps.ID)
				.append(" WHERE SCHEDULE IN (SELECT ")
				.append(CycleDays.CYCLE_DAY_ID).append(" FROM ")
				.append(CycleDays.class.getSimpleName())
				.append(" WHERE ").append(CycleDays.DATE).append(" = '")
				.append(currentDate).append("' ")
				.append(")))")
				.append(" AND B.").append(InstitutionDoctorMaps.ID)
				.append(" NOT IN ").append(" (SELECT ")
				.append(Calls.INST_DOC_ID_FK).append(" FROM ")
				.append(Calls.class.getSimpleName())
				.append(" WHERE ").append("DATE(")
				.append(Calls.START_DATETIME).append(") ").append(" = '")
				.append(currentDate).append("' ").append(" AND (")
				.append(Calls.STATUS_ID_FK).append(" = ")
				.append(1).append(" OR ")
				.append(Calls.STATUS_ID_FK).append(" = ")
				.append(16).append("))")
				.append(" ORDER BY A.")
				.append(Doctors.DOC_NAME);

		open();

		try {
			// Any failure while querying or reading rows is printed and swallowed. The caller then
			// gets only the institutions built before the failure, possibly an empty list.
			Cursor cursor = database.rawQuery(query.toString(), null);
			// An empty result leaves the map empty, so an empty list is returned.
			if (cursor.moveToFirst()) {
				do {
					long inst_id = cursor.getLong(cursor
							.getColumnIndex(Institutions.INST_ID.toString()));
					// Rows arrive sorted by doctor name, so each institution's doctors keep that
					// order. Institution fields are read only from the first row seen for it.
					Institution institution = list.get(String
							.valueOf(inst_id));

					if (institution == null) {
						institution = new Institution();
						institution
								.setId(cursor.getLong(cursor
										.getColumnIndex(Institutions.INST_ID
												.toString())));
						institution
								.setCode(cursor.getString(cursor
										.getColumnIndex(Institutions.INST_CODE
												.toString())));
						institution
								.setName(cursor.getString(cursor
										.getColumnIndex(Institutions.INST_NAME
												.toString())));
						institution
								.setDeliveryLeadTime(cursor.getInt(cursor
										.getColumnIndex(Institutions.DELIVERY_LEAD_TIME
												.toString())));
						// Location and contact person stay unset when the column is NULL.
						if (!cursor.isNull(cursor
								.getColumnIndex(Institutions.INST_LOCATION
										.toString()))) {
							institution.setLocation(cursor
									.getString(cursor
											.getColumnIndex(Institutions.INST_LOCATION
													.toString())));
						}

						if (!cursor.isNull(cursor
								.getColumnIndex(Institutions.CONTACT_PERSON
										.toString()))) {
							institution.setContactPerson(cursor.getString(cursor
									.getColumnIndex(Institutions.CONTACT_PERSON
											.toString())));
						}
						institution
								.setPaymentTermId(cursor.getLong(cursor
										.getColumnIndex(Institutions.PAYMENT_TERMS_ID
												.toString())));
						institution
								.setBillToId(cursor.getLong(cursor
										.getColumnIndex(Institutions.BILL_TO_ID_FK
												.toString())));
						institution
								.setShipToId(cursor.getLong(cursor
										.getColumnIndex(Institutions.SHIP_TO_ID_FK
												.toString())));

					}

					ArrayList<Doctor> doctors = null;
					if (institution.getDoctors() != null) {
						doctors = institution.getDoctors();
					} else {
						doctors = new ArrayList<Doctor>();
					}

					Doctor doc = new Doctor();
					doc.setId(cursor.getLong(cursor
							.getColumnIndex(Doctors.DOC_ID.toString())));
					doc.setInstDocId(cursor.getLong(cursor
							.getColumnIndex(InstitutionDoctorMaps.ID
									.toString())));
					doc.setCode(cursor.getString(cursor
							.getColumnIndex(Doctors.DOC_CODE.toString())));
					doc.setName(cursor.getString(cursor
							.getColumnIndex(Doctors.DOC_NAME.toString())));
					doc.setBirthday(cursor.getString(cursor
							.getColumnIndex(Doctors.BIRTHDAY.toString())));
					doc.setSpecializationId(cursor.getLong(cursor
							.getColumnIndex(Doctors.SPECIALIZATION_ID_FK
									.toString())));
					doc.setSpecialization(cursor.getString(cursor
							.getColumnIndex(Specializations.NAME.toString())));
					doc.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
					doc.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));

					doctors.add(doc);
					institution.setDoctors(doctors);

					// Keys are the id as a string, so institutions come back in string order of
					// their ids, e.g. 10 before 9. They are not ordered by name or by numeric id.
					list.put(String.valueOf(inst_id), institution);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<Institution>(list.values());
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	public ArrayList<Institution> getDoctorsForIncidentalCallWithoutCyclePlanV2(long cyclePeriodID, int day){
		try{
			// Keyed by the institution id as text, so the result is ordered by that text, not by
			// doctor name. For example, "10" comes before "9".
			TreeMap<String, Institution> mapIndex = new TreeMap<String, Institution>();
			// Today's date comes from TimerUtil as "yyyy-MM-dd". The SQL compares dates as plain
			// text, which only orders correctly because this format puts the year first.
			String currentDate = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
			Date date = DateUtils.parseDate(currentDate, "yyyy-MM-dd");
			LocalDate localDateNow = new LocalDate();
			// The week bounds use the device clock through Joda, where Monday is 1 and Sunday is
			// 7. Day 6 is the Saturday of the current Monday-to-Sunday week.
			String maxWeekDate = localDateNow.withDayOfWeek(6).toString();
			
			// The week is taken as Sunday to Saturday. On a Sunday the minimum is that Sunday
			// while the maximum is the day before, so the weekly range then matches no cycle days.
			String minWeekDate = "";
//			FOR SUNDAY
			if(localDateNow.getDayOfWeek() == 7)
				minWeekDate = localDateNow.withDayOfWeek(7).toString();
			else
				minWeekDate = localDateNow.withDayOfWeek(1).minusDays(1).toString();
			
			DateUtils.addDays(date, 0);
			DateUtils.subtractDays(date, 0);
			
			StringBuffer queryFull = new StringBuffer();
			// Lists one row per institution-doctor mapping that passes every NOT IN filter. A
			// doctor linked to several institutions therefore appears under each of them. The
			// weekly and today filters place a call on its signed day if that is positive, else on
			// its reschedule date if positive, else on its cycle day. The cycle filter counts
			// calls by cycle day only.
			queryFull.append("SELECT A.*, INS.*, B.").append(InstitutionDoctorMaps.ID).append(", SP.").append(Specializations.NAME)
				.append(" FROM ").append(Doctors.class.getSimpleName()).append(" A ")
				.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
					.append(" ON A.").append(Doctors.DOC_ID).append(" = B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
				.append(" JOIN ").append(Specializations.class.getSimpleName()).append(" SP ")
					.append(" ON A.").append(Doctors.SPECIALIZATION_ID_FK).append(" = SP.").append(Specializations.ID)
				.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
					.append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
				.append(" JOIN ").append(Institutions.class.getSimpleName()).append(" INS ")
					.append(" ON B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" = INS.").append(Institutions.INST_ID)
				.append(" WHERE B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
				
//					DO NOT INCLUDE DOCTORS FOR THE CYCLE THAT HAS ALREADY PLANNED CALLS
				.append(" (SELECT DISTINCT ").append(Calls.INST_DOC_ID_FK)
					.append(" FROM ").append(Calls.class.getSimpleName()).append(" WHERE ").append(Calls.CYCLE_DAY_ID_FK)
						.append(" IN (SELECT ").append(CycleDays.CYCLE_DAY_ID).append(" FROM ").append(CycleDays.class.getSimpleName())
							.append(" WHERE ").append(CycleDays.CYCLE_NUMBER).append(" = ").append(day)
								.append(" AND ").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cyclePeriodID)
						.append(" ) AND ").append(Calls.PLANNED).append(" = ").append(FlagHelper.toInt(true)).append(") ")
						
//					DO NOT INCLUDE DOCTORS THAT REACHED THE MAX VISITS PER WEEK
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
				.append(" (SELECT ID FROM ")
						.append("(SELECT A.").append(InstitutionDoctorMaps.ID).append(" AS ID, COUNT(B.").append(Calls.ID).append(") ")
						.append(" FROM ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" A ")
							.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ")
							.append(" ON A.").append(InstitutionDoctorMaps.ID).append(" = B.").append(Calls.INST_DOC_ID_FK)
						.append(" WHERE CASE WHEN B.").append(Calls.SIGNED_DAY_ID)
							.append(" NOT NULL AND B.").append(Calls.SIGNED_DAY_ID).append(" > 0 THEN B.").append(Calls.SIGNED_DAY_ID)
							.append(" WHEN B.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL")
							.append(" AND B.").append(Calls.RESCHEDULE_DATE).append(" > 0 THEN B.").append(Calls.RESCHEDULE_DATE)
							.append(" ELSE B.").append(Calls.CYCLE_DAY_ID_FK).append(" END IN")
						.append(" (SELECT ").append(CycleDays.CYCLE_DAY_ID).append(" FROM ").append(CycleDays.class.getSimpleName())
							.append(" WHERE ").append(CycleDays.CYCLE_NUMBER).append(" = ").append(day)
							.append(" AND ").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cyclePeriodID)
							.append(" AND ").append(CycleDays.DATE).append(" >= '").append(minWeekDate).append("' ")
							.append(" AND ").append(CycleDays.DATE).append(" <= '").append(maxWeekDate).append("' ) ")
						.append(" GROUP BY 1 HAVING COUNT(B.").append(Calls.ID).append(") >= DC.").append(DoctorClasses.MAX_VISIT_PER_WEEK)
					.append(" )) ")
				
//				DO NOT INCLUDE DOCTORS THAT REACHED THE MAX VISITS IN THIS CYCLE
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
				.append(" (SELECT ID FROM ")
					.append("(SELECT A.").append(InstitutionDoctorMaps.ID).append(" AS ID, COUNT(B.").append(Calls.ID).append(") ")
						.append(" FROM ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" A ")
		                  .append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ")
		                  .append(" ON A.").append(InstitutionDoctorMaps.ID).append(" = B.").append(Calls.INST_DOC_ID_FK)
		                  .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" C ")
		                  .append(" ON A.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = C.").append(DoctorClasses.ID)
		                  .append(" WHERE B.").append(Calls.CYCLE_DAY_ID_FK).append(" IN")
		                  .append(" (SELECT ").append(CycleDays.CYCLE_DAY_ID).append(" FROM ").append(CycleDays.class.getSimpleName())
						.append(" WHERE ").append(CycleDays.CYCLE_NUMBER).append(" = ").append(day)
						.append(" AND ").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cyclePeriodID)
						.append(" ) ").append(" GROUP BY 1 HAVING COUNT(B.").append(Calls.ID).append(") >= C.").append(DoctorClasses.MAX_VISIT)
					.append(" )) ")
				
//				DO NOT INCLUDE DOCTORS ALREADY SCHEDULED FOR TODAY
//				BASED ON SIGNED DAY, RESCHEDULE DATE AND CYCLE DAY ID
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
				.append(" (SELECT ID FROM ")
					.append("(SELECT A.").append(Calls.INST_DOC_ID_FK).append(" AS ID, CASE WHEN A.").append(Calls.SIGNED_DAY_ID)
							.append(" NOT NULL AND A.").append(Calls.SIGNED_DAY_ID).append(" > 0 THEN A.").append(Calls.SIGNED_DAY_ID)
							.append(" WHEN A.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL")
					.append(" AND A.").append(Calls.RESCHEDULE_DATE).append(" > 0 THEN A.").append(Calls.RESCHEDULE_DATE)
							.append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK)
					.append(" END AS SCHEDULE ")
						.append(" FROM ").append(Calls.class.getSimpleName()).append(" A ")
						.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
						.append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = B.").append(InstitutionDoctorMaps.ID)
						.append(" WHERE SCHEDULE IN (SELECT ").append(CycleDays.CYCLE_DAY_ID).append(" FROM ").append(CycleDays.class.getSimpleName())
							.append(" WHERE ").append(CycleDays.DATE).append(" = '").append(currentDate).append("' ))) ")
				
//				DO NOT INCLUDE DOCTORS WITH A CALL STARTED TODAY WITH STATUS 1 OR 16
				.append(" AND B.").append(InstitutionDoctorMaps.ID).append(" NOT IN ")
				.append(" (SELECT ").append(Calls.INST_DOC_ID_FK).append(" FROM ").append(Calls.class.getSimpleName())
					.append(" WHERE DATE(").append(Calls.START_DATETIME).append(") ")
					.append(" = '").append(currentDate).append("' ")
					.append(" AND (").append(Calls.STATUS_ID_FK).append(" = ").append(1)
					.append(" OR ").append(Calls.STATUS_ID_FK).append(" = ").append(16).append("))")
				
				.append(" ORDER BY A.").append(Doctors.DOC_NAME);
			
			open();
			Cursor c = null;
			try{
				c = database.rawQuery(queryFull.toString(), null);
				// With no matching rows, moveToFirst is false and an empty list is returned.
				if(c.moveToFirst()){
					do{
						Institution inst = mapIndex.get(String.valueOf(c.getLong(c.getColumnIndex(Institutions.INST_ID.toString()))));
						
						// Institution fields are read only from the first row for each
						// institution. Later rows for the same institution only add doctors.
						if(inst == null){
							inst = new Institution();
							inst.setId(c.getLong(c.getColumnIndex(Institutions.INST_ID.toString())));
							inst.setCode(c.getString(c.getColumnIndex(Institutions.INST_CODE.toString())));
							inst.setName(c.getString(c.getColumnIndex(Institutions.INST_NAME.toString())));
							inst.setDeliveryLeadTime(c.getInt(c.getColumnIndex(Institutions.DELIVERY_LEAD_TIME.toString())));

							// Location and contact person are set only when the column is not
							// NULL, so they keep the Institution defaults otherwise.
							if(!c.isNull(c.getColumnIndex(Institutions.INST_LOCATION.toString())))
								inst.setLocation(c.getString(c.getColumnIndex(Institutions.INST_LOCATION.toString())));
						  if(!c.isNull(c.getColumnIndex(Institutions.CONTACT_PERSON.toString())))
							  inst.setContactPerson(c.getString(c.getColumnIndex(Institutions.CONTACT_PERSON.toString())));
							inst.setPaymentTermId(c.getLong(c.getColumnIndex(Institutions.PAYMENT_TERMS_ID.toString())));
							inst.setBillToId(c.getLong(c.getColumnIndex(Institutions.BILL_TO_ID_FK.toString())));
							inst.setShipToId(c.getLong(c.getColumnIndex(Institutions.SHIP_TO_ID_FK.toString())));
						}

						// Reuses the institution's existing list so its doctors accumulate in the
						// query's doctor-name order.
						ArrayList<Doctor> gpMedrepDoctors = (inst.getDoctors() != null) ? inst.getDoctors() : new ArrayList<>();
						Doctor doctor = new Doctor();
						doctor.setId(c.getLong(c.getColumnIndex(Doctors.DOC_ID.toString())));
						doctor.setInstDocId(c.getLong(c.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
						doctor.setCode(c.getString(c.getColumnIndex(Doctors.DOC_CODE.toString())));
						doctor.setName(c.getString(c.getColumnIndex(Doctors.DOC_NAME.toString())));
						doctor.setBirthday(c.getString(c.getColumnIndex(Doctors.BIRTHDAY.toString())));
						doctor.setSpecializationId(c.getLong(c.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
						doctor.setSpecialization(c.getString(c.getColumnIndex(Specializations.NAME.toString())));
						doctor.setSpouse(c.getString(c.getColumnIndex(Doctors.SPOUSE.toString())));
						doctor.setContactNumber(c.getString(c.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
						gpMedrepDoctors.add(doctor);

						inst.setDoctors(gpMedrepDoctors);
						// Stores the same object again under its id. This is only needed the first
						// time, when the institution was just created.
						mapIndex.put(String.valueOf(c.getLong(c.getColumnIndex(Institutions.INST_ID.toString()))), inst);

					}while(c.moveToNext());
				}
				c.close();
			}catch(Exception e) {
				// A failing query or row read is printed, not thrown. Institutions already
				// collected are still returned.
				e.printStackTrace();
			}

			// Copies the map values, so the returned list follows the text order of the
			// institution ids.
			return new ArrayList<Institution>(mapIndex.values());
		}catch(Throwable undeclared$) {
			// Any other Throwable is passed to rethrow$ and whatever that returns is thrown.
			throw rethrow$(undeclared$);
		}
	}

    public ArrayList<Institution> getDoctorsForIncidentalCallAllV2(long cycleSetId, int cycleNum) {
        try {
            // Keys are the institution id as text, so the returned list is in string order of ids,
            // e.g. "10" comes before "9", not in numeric order.
            TreeMap<String, Institution> institutionsHashMap = new TreeMap<>();
            String todayDate = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");

            Date today = DateUtils.parseDate(todayDate, "yyyy-MM-dd");
            LocalDate now = new LocalDate();

            // Joda numbers Monday as 1 and Sunday as 7. The week is taken to start on Sunday: on a
            // Wednesday this gives the Sunday three days earlier, and on a Sunday it gives that
            // same day.
            String weekstart = now.getDayOfWeek() == 7 ? now.withDayOfWeek(7).toString() : now.withDayOfWeek(1).minusDays(1).toString();
            // This is the Saturday of the Monday-based week that holds today. On a Wednesday it is
            // three days ahead.
            String weekend = now.withDayOfWeek(6).toString();
            DateUtils.addDays(today, 0);
            DateUtils.subtractDays(today, 0);


            // A call's effective day is its signed day if that is above 0, else its reschedule
            // date if that is above 0, else its planned cycle day. The weekly and today checks
            // both use this order. The dates are compared as 'yyyy-MM-dd' text, which sorts the
            // same way as the dates themselves. Ordering by doctor name keeps each institution's
            // doctor list in name order.
            String coreQuery = "SELECT A.*, INS.*, " +
                    "B." + InstitutionDoctorMaps.ID + ", " +
                    "SP." + Specializations.NAME + " " +
                    "FROM " + Doctors.class.getSimpleName() + " A " +
                    "JOIN " + InstitutionDoctorMaps.class.getSimpleName() + " B " +
                    "ON A." + Doctors.DOC_ID + " = B." + InstitutionDoctorMaps.DOCTOR_ID_FK + " " +

                    "JOIN " + Specializations.class.getSimpleName() + " SP " +
                    "ON A." + Doctors.SPECIALIZATION_ID_FK + " = SP." + Specializations.ID + " " +

                    "JOIN " + DoctorClasses.class.getSimpleName() + " DC " +
                    "ON B." + InstitutionDoctorMaps.CLASS_ID_FK + " = DC." + DoctorClasses.ID + " " +

                    "JOIN " + Institutions.class.getSimpleName() + " INS " +
                    "ON B." + InstitutionDoctorMaps.INSTITUTION_ID_FK + " = INS." + Institutions.INST_ID + " " +

                    // check if plan maxed out on weekly level
                    "WHERE B." + InstitutionDoctorMaps.ID + " NOT IN " +
                    " (SELECT ID FROM " +
                    " (SELECT A." + InstitutionDoctorMaps.ID + " AS ID, COUNT(B." + Calls.ID + ") " +
                    " FROM " + InstitutionDoctorMaps.class.getSimpleName() + " A " +
                    " JOIN " + Calls.class.getSimpleName() + " B " +
                    " ON A." + InstitutionDoctorMaps.ID + " = B." + Calls.INST_DOC_ID_FK + " " +
                    "WHERE CASE WHEN B." + Calls.SIGNED_DAY_ID + " NOT NULL AND B." + Calls.SIGNED_DAY_ID + " > 0 THEN " +
                    "B." + Calls.SIGNED_DAY_ID + " " +
                    "WHEN B." + Calls.RESCHEDULE_DATE + " IS NOT NULL AND B." + Calls.RESCHEDULE_DATE + " > 0  THEN " +
                    "B." + Calls.RESCHEDULE_DATE + " ELSE " +
                    "B." + Calls.CYCLE_DAY_ID_FK + " END IN " +
                    "(SELECT " + CycleDays.CYCLE_DAY_ID + " FROM " +
                    CycleDays.class.getSimpleName() + " " +
                    "WHERE " + CycleDays.CYCLE_NUMBER + " = " + cycleNum + " AND " +
                    CycleDays.CYCLE_SET_ID_FK + " = " + cycleSetId + " AND "
                    + CycleDays.DATE + " >= '" + weekstart + "' AND "
                    + CycleDays.DATE + " <= '" + weekend + "' ) " +
                    " GROUP BY 1 HAVING COUNT(B." + Calls.ID + ") >= DC." + DoctorClasses.MAX_VISIT_PER_WEEK + " )) " +

                    // check if doctor reached the max visits in the cycle
                    " AND B." + InstitutionDoctorMaps.ID + " NOT IN " +
                    " (SELECT ID FROM " +
                    " (SELECT A." + InstitutionDoctorMaps.ID + " AS ID, COUNT(B." + Calls.ID + ") " +
                    " FROM " + InstitutionDoctorMaps.class.getSimpleName() + " A " +
                    " JOIN " + Calls.class.getSimpleName() + " B " +
                    " ON A." + InstitutionDoctorMaps.ID + " = B." + Calls.INST_DOC_ID_FK + " " +
                    " JOIN " + DoctorClasses.class.getSimpleName() + " C " +
                    " ON A." + InstitutionDoctorMaps.CLASS_ID_FK + " = C." + DoctorClasses.ID + " " +
                    "WHERE B." + Calls.CYCLE_DAY_ID_FK + " IN " +
                    "(SELECT " + CycleDays.CYCLE_DAY_ID + " FROM " +
                    CycleDays.class.getSimpleName() + " " +
                    "WHERE " + CycleDays.CYCLE_NUMBER + " = " + cycleNum + " AND " +
                    CycleDays.CYCLE_SET_ID_FK + " = " + cycleSetId + " ) " +
                    " GROUP BY 1 HAVING COUNT(B." + Calls.ID + ") >= C." + DoctorClasses.MAX_VISIT + " )) " +

                    // check if doctor already has a call scheduled today
                    " AND B." + InstitutionDoctorMaps.ID + " NOT IN " +
                    " (SELECT ID FROM " +
                    " (SELECT A." + Calls.INST_DOC_ID_FK + " AS ID, CASE WHEN A." + Calls.SIGNED_DAY_ID + " NOT NULL AND A." + Calls.SIGNED_DAY_ID + " > 0 THEN " +
                    "A." + Calls.SIGNED_DAY_ID + " " +
                    "WHEN A." + Calls.RESCHEDULE_DATE + " IS NOT NULL AND A." + Calls.RESCHEDULE_DATE + " > 0  THEN " +
                    "A." + Calls.RESCHEDULE_DATE + " ELSE " +
                    "A." + Calls.CYCLE_DAY_ID_FK + " END AS SCHEDULE " +
                    " FROM " + Calls.class.getSimpleName() + " A " +
                    "JOIN " + InstitutionDoctorMaps.class.getSimpleName() + " B " +
                    "ON A." + Calls.INST_DOC_ID_FK + " = B." + InstitutionDoctorMaps.ID + " " +
                    "WHERE SCHEDULE IN (SELECT " + CycleDays.CYCLE_DAY_ID + " FROM " +
                    CycleDays.class.getSimpleName() + " WHERE " +
                    CycleDays.DATE + " = '" + todayDate + "' ))) " +

                    // check if doctor has a call ending today with status 1 or 16
                    " AND B." + InstitutionDoctorMaps.ID + " NOT IN " +
                    " (SELECT " + Calls.INST_DOC_ID_FK + " FROM " + Calls.class.getSimpleName() +
                    " WHERE DATE(" + Calls.END_DATETIME + ") " +
                    " = '" + todayDate + "'" +
                    " AND (" + Calls.STATUS_ID_FK + " = " + 1 + " OR " + Calls.STATUS_ID_FK + " = " + 16 + "))" +
                    " ORDER BY A." + Doctors.DOC_NAME;

            open();
            try {
                Cursor cursor = database.rawQuery(coreQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        long instId = cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString()));
                        // A row comes back for each doctor mapping, so an institution repeats
                        // across rows. Its fields are read only from the first row seen, and later
                        // rows only add doctors.
                        Institution object = institutionsHashMap.get(String.valueOf(instId));
                        if (object == null) {
                            object = new Institution();
                            object.setId(cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString())));
                            object.setCode(cursor.getString(cursor.getColumnIndex(Institutions.INST_CODE.toString())));
                            object.setName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
                            object.setDeliveryLeadTime(cursor.getInt(cursor.getColumnIndex(Institutions.DELIVERY_LEAD_TIME.toString())));
                            // A null location or contact person leaves that field unset rather
                            // than storing null text.
                            if (!cursor.isNull(cursor.getColumnIndex(Institutions.INST_LOCATION.toString()))) {
                                object.setLocation(cursor.getString(cursor.getColumnIndex(Institutions.INST_LOCATION.toString())));
                            }
                            if (!cursor.isNull(cursor.getColumnIndex(Institutions.CONTACT_PERSON.toString()))) {
                                object.setContactPerson(cursor.getString(cursor.getColumnIndex(Institutions.CONTACT_PERSON.toString())));
                            }
                            object.setPaymentTermId(cursor.getLong(cursor.getColumnIndex(Institutions.PAYMENT_TERMS_ID.toString())));
                            object.setBillToId(cursor.getLong(cursor.getColumnIndex(Institutions.BILL_TO_ID_FK.toString())));
                            object.setShipToId(cursor.getLong(cursor.getColumnIndex(Institutions.SHIP_TO_ID_FK.toString())));
                        }
                        // The doctor list is made only the first time an institution is seen.
                        // After that, rows append to the same list.
                        ArrayList<Doctor> doctors = object.getDoctors() != null ? object.getDoctors() : new ArrayList<>();
                        Doctor doc = new Doctor();
                        doc.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
                        doc.setInstDocId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
                        doc.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
                        doc.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
                        doc.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
                        doc.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
                        doc.setSpecialization(cursor.getString(cursor.getColumnIndex(Specializations.NAME.toString())));
                        doc.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
                        doc.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
                        doctors.add(doc);
                        object.setDoctors(doctors);
                        institutionsHashMap.put(String.valueOf(instId), object);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            } catch (Exception ex) {
                // If the query fails, the error is printed and the institutions collected so far
                // are returned, which may be none.
                ex.printStackTrace();
            }

            return new ArrayList<>(institutionsHashMap.values());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Counts planned calls in the given cycle, matched by effective day, whose status is neither 1
     * nor 16. When oneCycle is false, only days up to the current cycle day's date count. When
     * checkDelivered is false, status 14 is also left out. When checkMissed is false, calls with a
     * missed-call record of approval status 2 are left out.
     */
    public int getUnprocessedCallCountForCycle(Cycle currCycle, boolean oneCycle, boolean checkMissed,boolean checkDelivered) {
        int count = 0;
        // The current day is read even when oneCycle is true, though its date is only used when
        // oneCycle is false.
        CycleDay current = DataLayer.cycleDay.getCurrentCycleDay();
        String _corequery = "";
        // COUNT(*) with no GROUP BY gives exactly one row, so the loop below adds a single value.
        _corequery += " SELECT COUNT(*), A.* FROM " + this.table;
        _corequery +=  " A JOIN " + CycleDays.class.getSimpleName() +
                " C ON CASE WHEN A." + Calls.SIGNED_DAY_ID + " > 0 AND A." + Calls.SIGNED_DAY_ID + " THEN A." + Calls.SIGNED_DAY_ID +
                " WHEN A." + Calls.RESCHEDULE_DATE + " > 0 AND A." + Calls.RESCHEDULE_DATE + " THEN A." + Calls.RESCHEDULE_DATE +
                " ELSE A." + Calls.CYCLE_DAY_ID_FK + "" +
                " END = C." + CycleDays.CYCLE_DAY_ID;
        _corequery += " WHERE C." + CycleDays.CYCLE_SET_ID_FK + " = ? " +
                " AND C." + CycleDays.CYCLE_NUMBER + " = ? ";
        if (!oneCycle) {
            _corequery +=  " AND C." + CycleDays.DATE + " <= '" + current.getDate() + "'";
        }
        // PLANNED is used as a bare condition, so only rows where that column is non-zero pass.
        _corequery +=  " AND A." + Calls.PLANNED;

        _corequery +=  " AND A." + Calls.STATUS_ID_FK + " " +
                "NOT IN (" + 1 + ", " + 16 + ")";

        if(!checkDelivered){
            _corequery +=  " AND A." + Calls.STATUS_ID_FK +
                    " NOT IN (" + 14 + ")";
        }
        if (!checkMissed) {
            _corequery +=  " AND A." + Calls.ID + " NOT IN (SELECT " + MissedCalls.CALL_ID_FK + " FROM " + MissedCalls.class.getSimpleName() + " WHERE " + MissedCalls.STATUS_APPROVED + " = " + 2 + ")";
        }

        open();
        Cursor cursor1 = null;
        try {
            // The arguments bind in placeholder order: the cycle set id first, then the cycle
            // number.
            cursor1 = database.rawQuery(
                    _corequery,
                    new String[]{String.valueOf(currCycle.getSetId()), String.valueOf(currCycle.getNumber())}
            );
            if (cursor1.moveToFirst()) {
                do {
                    count += cursor1.getInt(0);

                } while (cursor1.moveToNext());
            }
            cursor1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays 0 if the query fails or nothing matches.
        return count;
    }

    /**
     * These are the values for the type argument. The switch treats any value other than
     * TYPE_INTERSECT or TYPE_MINUS like TYPE_ACTUAL and adds no plan filter.
     */
    private static final int TYPE_ACTUAL = 0;

    private static final int TYPE_INTERSECT = 1;

    private static final int TYPE_MINUS = 2;

    /**
     *
     * @param type: 1 = keep only doctors that are in the plan of the cycle,
     *              2 = leave out doctors that are in the plan of the cycle,
     *              any other value = no plan filter
     * @param cycleSetId
     * @param cycleNo
     * @return
     */
    public ArrayList<Institution> getInstitutionDoctorsForIncidentalCallWith(final int type, long cycleSetId, int cycleNo) {
        try {
            // Keyed by the institution id as a string, so institutions sort as text, not as
            // numbers: "10" comes before "9". The returned list follows this order, not the SQL
            // ORDER BY.
            TreeMap<String, Institution> institutionsMap = new TreeMap<>();

            final String todaysDate = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
            DateUtils.parseDate(todaysDate, "yyyy-MM-dd");
            // The week bounds come from the device's local date through LocalDate, while the daily
            // filter uses the TimerUtil date above.
            final LocalDate today = new LocalDate();
            // week runs from Sunday to Saturday
            final String weekEnd = today.getDayOfWeek() == DateTimeConstants.SUNDAY
                        ? today.plusDays(6).toString()
                        : today.withDayOfWeek(DateTimeConstants.SATURDAY).toString();
            // Joda weeks begin on Monday, so on a Sunday withDayOfWeek would land in the previous
            // Monday-to-Sunday week. A Sunday is therefore its own start, with the end six days
            // later. Any other day steps back one day from that week's Monday. On a Wednesday the
            // range runs from the Sunday three days earlier to the Saturday three days later.
            // LocalDate.toString gives yyyy-MM-dd, the same form as todaysDate.
            final String weekStart = today.getDayOfWeek() == DateTimeConstants.SUNDAY
                        ? today.withDayOfWeek(DateTimeConstants.SUNDAY).toString()
                        : today.withDayOfWeek(DateTimeConstants.MONDAY).minusDays(1).toString();

            // The base select gives one row per institution-doctor mapping. Its inner joins mean a
            // mapping without its institution, doctor or specialization row is never listed. Every
            // branch of the compound query below starts with this same select, because EXCEPT and
            // INTERSECT need equal column lists and compare whole rows. A column added to only one
            // branch breaks the query.
            final StringBuilder selectStatementI = new StringBuilder();

            selectStatementI.append("SELECT A.*, B.*, C.*, S.");
            selectStatementI.append(Specializations.NAME);
            selectStatementI.append(" FROM ");
            selectStatementI.append(Institutions.class.getSimpleName());
            selectStatementI.append(" A ");
            selectStatementI.append(" JOIN ");
            selectStatementI.append(InstitutionDoctorMaps.class.getSimpleName());
            selectStatementI.append(" B ");
            selectStatementI.append(" ON A.");
            selectStatementI.append(Institutions.INST_ID);
            selectStatementI.append(" = B.");
            selectStatementI.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
            selectStatementI.append(" JOIN ");
            selectStatementI.append(Doctors.class.getSimpleName());
            selectStatementI.append(" C ");
            selectStatementI.append(" ON B.");
            selectStatementI.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
            selectStatementI.append(" = C.");
            selectStatementI.append(Doctors.DOC_ID);
            selectStatementI.append(" JOIN ");
            selectStatementI.append(Specializations.class.getSimpleName());
            selectStatementI.append(" S ");
            selectStatementI.append(" ON C.");
            selectStatementI.append(Doctors.SPECIALIZATION_ID_FK);
            selectStatementI.append(" = S.");
            selectStatementI.append(Specializations.ID);

            final String selectStatement = selectStatementI.toString();

            final String CALLS = Calls.class.getSimpleName(),
                    INST_DOC_IDS = String.valueOf(InstitutionDoctorMaps.ID),
                    CALLS_INST_DOC_ID_FK = String.valueOf(Calls.INST_DOC_ID_FK),
                    CYCLE_DAYS = CycleDays.class.getSimpleName(),
                    CALLS_SIGNED_DAY_ID = String.valueOf(Calls.SIGNED_DAY_ID),
                    CYCLE_DAY_IDS = String.valueOf(CycleDays.CYCLE_DAY_ID),
                    DOCTOR_CLASSES = DoctorClasses.class.getSimpleName(),
                    DOC_CLASS_FK = String.valueOf(InstitutionDoctorMaps.CLASS_ID_FK),
                    DOC_CLASS_IDS = String.valueOf(DoctorClasses.ID),
                    ACTUAL_DATE = String.valueOf(CycleDays.DATE),
                    CYCLE_SET_ID = String.valueOf(CycleDays.CYCLE_SET_ID_FK),
                    CYCLE_NO = String.valueOf(CycleDays.CYCLE_NUMBER),
                    INST_DOC_IDS_GROUP = String.valueOf(InstitutionDoctorMaps.ID);

            final StringBuilder incidentalCallQuery = new StringBuilder();

            // Docs_with_unplanned_excess_call_for_today
            incidentalCallQuery.append(selectStatementI.toString());
            // This is an inner join on the doctor class, so a mapping whose class id finds no row
            // here is never offered.
            incidentalCallQuery.append(" JOIN ");
            incidentalCallQuery.append(DoctorClasses.class.getSimpleName());
            incidentalCallQuery.append(" DC1 ");
            incidentalCallQuery.append(" ON B.");
            incidentalCallQuery.append(InstitutionDoctorMaps.CLASS_ID_FK);
            incidentalCallQuery.append(" = DC1.");
            incidentalCallQuery.append(Calls.ID);
            // Leave out doctors already called today
            incidentalCallQuery.append(" EXCEPT ");
            incidentalCallQuery.append(selectStatementI.toString());
            incidentalCallQuery.append(" JOIN ");
            incidentalCallQuery.append(Calls.class.getSimpleName());
            incidentalCallQuery.append(" D ");
            incidentalCallQuery.append(" ON B.");
            incidentalCallQuery.append(InstitutionDoctorMaps.ID);
            incidentalCallQuery.append(" = D.");
            incidentalCallQuery.append(Calls.INST_DOC_ID_FK);
            incidentalCallQuery.append(" JOIN ");
            incidentalCallQuery.append(CycleDays.class.getSimpleName());
            incidentalCallQuery.append(" E ");
            incidentalCallQuery.append(" ON");
            // A call belongs to the first positive value among its signed day, its reschedule
            // value and its planned cycle day. A signed or rescheduled call therefore counts on
            // that day rather than the planned one.
            incidentalCallQuery.append(" CASE WHEN D.");
            incidentalCallQuery.append(Calls.SIGNED_DAY_ID);
            incidentalCallQuery.append(" > 0 THEN D.");
            incidentalCallQuery.append(Calls.SIGNED_DAY_ID);
            incidentalCallQuery.append(" WHEN D.");
            incidentalCallQuery.append(Calls.RESCHEDULE_DATE);
            incidentalCallQuery.append(" > 0 THEN D.");
            incidentalCallQuery.append(Calls.RESCHEDULE_DATE);
            incidentalCallQuery.append(" ELSE D.");
            incidentalCallQuery.append(Calls.CYCLE_DAY_ID_FK);
            incidentalCallQuery.append(" END");
            incidentalCallQuery.append(" = E.");
            incidentalCallQuery.append(CycleDays.CYCLE_DAY_ID);
            incidentalCallQuery.append(" WHERE E.");
            incidentalCallQuery.append(CycleDays.DATE);
            // Dates and ids are written into the SQL text, which is why rawQuery gets no
            // arguments.
            incidentalCallQuery.append(" = '");
            incidentalCallQuery.append(todaysDate);
            incidentalCallQuery.append("'");
            incidentalCallQuery.append(" AND E.");
            incidentalCallQuery.append(CycleDays.CYCLE_SET_ID_FK);
            incidentalCallQuery.append(" = ");
            incidentalCallQuery.append(cycleSetId);
            incidentalCallQuery.append(" AND E.");
            incidentalCallQuery.append(CycleDays.CYCLE_NUMBER);
            incidentalCallQuery.append(" = ");
            incidentalCallQuery.append(cycleNo);
            // Leave out doctors that reached their weekly visit limit
            incidentalCallQuery.append(" EXCEPT ");
            // Only calls matched through their signed day count toward the week, and BETWEEN
            // includes both the Sunday and the Saturday. A weekly maximum of 0 means no limit.
            // With a maximum of 2, a second signed call this week removes the mapping. SQLite
            // allows the bare columns in this grouped select, and each group is one mapping with
            // one class row.
            incidentalCallQuery.append((selectStatement +
                    " JOIN " + CALLS + " D  ON "+ "B."+ INST_DOC_IDS +" = D."+CALLS_INST_DOC_ID_FK +
                    " JOIN " + CYCLE_DAYS + " E  ON D."+ CALLS_SIGNED_DAY_ID +" = E."+ CYCLE_DAY_IDS +
                    " JOIN " + DOCTOR_CLASSES + " F  ON B."+ DOC_CLASS_FK +" = F."+DOC_CLASS_IDS +
                    " WHERE" +
                    " E." + ACTUAL_DATE + " BETWEEN " + "'%1' AND '%2'" +
                    " AND E." + CYCLE_SET_ID + " = " + cycleSetId +
                    " AND E." + CYCLE_NO + " = " + cycleNo +
                    " GROUP BY (" + "B." + INST_DOC_IDS_GROUP + ")")
                    .replace("%1", weekStart)
                    .replace("%2", weekEnd) +

                    " HAVING COUNT(D."+Calls.ID+") >= F."+DoctorClasses.MAX_VISIT_PER_WEEK + " AND F."+DoctorClasses.MAX_VISIT_PER_WEEK+ " <> 0" +
                    " EXCEPT ");
            // Leave out doctors that reached their visit limit for the cycle
            incidentalCallQuery.append(selectStatementI.toString());
            incidentalCallQuery.append(" JOIN ");
            incidentalCallQuery.append(Calls.class.getSimpleName());
            incidentalCallQuery.append(" D ");
            incidentalCallQuery.append(" ON B.");
            incidentalCallQuery.append(InstitutionDoctorMaps.ID);
            incidentalCallQuery.append(" = D.");
            incidentalCallQuery.append(Calls.INST_DOC_ID_FK);
            incidentalCallQuery.append(" JOIN ");
            incidentalCallQuery.append(CycleDays.class.getSimpleName());
            incidentalCallQuery.append(" E ");
            // Unlike the weekly branch, calls join by their planned cycle day, need not be signed,
            // and have no date range. Every call in this cycle set and number counts. A maximum of
            // 0 again means no limit; with 4, the fourth call removes the mapping.
            incidentalCallQuery.append(" ON D.");
            incidentalCallQuery.append(Calls.CYCLE_DAY_ID_FK);
            incidentalCallQuery.append(" = E.");
            incidentalCallQuery.append(CycleDays.CYCLE_DAY_ID);
            incidentalCallQuery.append(" JOIN ");
            incidentalCallQuery.append(DoctorClasses.class.getSimpleName());
            incidentalCallQuery.append(" F ");
            incidentalCallQuery.append(" ON B.");
            incidentalCallQuery.append(InstitutionDoctorMaps.CLASS_ID_FK);
            incidentalCallQuery.append(" = F.");
            incidentalCallQuery.append(DoctorClasses.ID);
            incidentalCallQuery.append(" WHERE");
            incidentalCallQuery.append(" E.");
            incidentalCallQuery.append(CycleDays.CYCLE_SET_ID_FK);
            incidentalCallQuery.append(" = ");
            incidentalCallQuery.append(cycleSetId);
            incidentalCallQuery.append(" AND E.");
            incidentalCallQuery.append(CycleDays.CYCLE_NUMBER);
            incidentalCallQuery.append(" = ");
            incidentalCallQuery.append(cycleNo);
            incidentalCallQuery.append(" GROUP BY (");
            incidentalCallQuery.append("B.");
            incidentalCallQuery.append(InstitutionDoctorMaps.ID);
            incidentalCallQuery.append(")");

            incidentalCallQuery.append(" HAVING COUNT(D.");
            incidentalCallQuery.append(Calls.ID);
            incidentalCallQuery.append(") >= F.");
            incidentalCallQuery.append(DoctorClasses.MAX_VISIT);
            incidentalCallQuery.append(" AND F.");
            incidentalCallQuery.append(DoctorClasses.MAX_VISIT);
            incidentalCallQuery.append(" <> 0");
            // ENDOF Docs_with_unplanned_excess_call_for_today

            switch (type) {
                // Keeps only mappings that appear in a plan detail of a plan for this cycle set
                // and number.
                case TYPE_INTERSECT:
                    incidentalCallQuery.append(" INTERSECT ");
                    incidentalCallQuery.append(selectStatementI.toString());
                    incidentalCallQuery.append(" JOIN ");
                    incidentalCallQuery.append(PlanDetails.class.getSimpleName());
                    incidentalCallQuery.append(" D ");
                    incidentalCallQuery.append(" ON B.");
                    incidentalCallQuery.append(InstitutionDoctorMaps.ID);
                    incidentalCallQuery.append(" = D.");
                    incidentalCallQuery.append(PlanDetails.INST_DOC_ID_FK);
                    incidentalCallQuery.append(" JOIN ");
                    incidentalCallQuery.append(Plans.class.getSimpleName());
                    incidentalCallQuery.append(" E ");
                    incidentalCallQuery.append(" ON E.");
                    incidentalCallQuery.append(Plans.ID);
                    incidentalCallQuery.append(" = D.");
                    incidentalCallQuery.append(PlanDetails.PLAN_ID_FK);
                    incidentalCallQuery.append(" WHERE");
                    incidentalCallQuery.append(" E.");
                    incidentalCallQuery.append(CycleDays.CYCLE_SET_ID_FK);
                    incidentalCallQuery.append(" = ");
                    incidentalCallQuery.append(cycleSetId);
                    incidentalCallQuery.append(" AND E.");
                    incidentalCallQuery.append(CycleDays.CYCLE_NUMBER);
                    incidentalCallQuery.append(" = ");
                    incidentalCallQuery.append(cycleNo);
                    break;
                // Drops mappings that appear in a plan for this cycle set and number, leaving the
                // unplanned ones.
                case TYPE_MINUS:
                    //EXCEPT (MINUS)
                    incidentalCallQuery.append(" EXCEPT ");
                    incidentalCallQuery.append(selectStatementI.toString());
                    incidentalCallQuery.append(" JOIN ");
                    incidentalCallQuery.append(PlanDetails.class.getSimpleName());
                    incidentalCallQuery.append(" D ");
                    incidentalCallQuery.append(" ON B.");
                    incidentalCallQuery.append(InstitutionDoctorMaps.ID);
                    incidentalCallQuery.append(" = D.");
                    incidentalCallQuery.append(PlanDetails.INST_DOC_ID_FK);
                    incidentalCallQuery.append(" JOIN ");
                    incidentalCallQuery.append(Plans.class.getSimpleName());
                    incidentalCallQuery.append(" E ");
                    incidentalCallQuery.append(" ON E.");
                    incidentalCallQuery.append(Plans.ID);
                    incidentalCallQuery.append(" = D.");
                    incidentalCallQuery.append(PlanDetails.PLAN_ID_FK);
                    incidentalCallQuery.append(" WHERE");
                    incidentalCallQuery.append(" E.");
                    incidentalCallQuery.append(CycleDays.CYCLE_SET_ID_FK);
                    incidentalCallQuery.append(" = ");
                    incidentalCallQuery.append(cycleSetId);
                    incidentalCallQuery.append(" AND E.");
                    incidentalCallQuery.append(CycleDays.CYCLE_NUMBER);
                    incidentalCallQuery.append(" = ");
                    incidentalCallQuery.append(cycleNo);
                    break;
                default: case TYPE_ACTUAL:
                    break;
            }
            // SQLite evaluates EXCEPT and INTERSECT left to right with equal precedence, and ORDER
            // BY sorts the whole compound result. Doctors therefore reach each institution's list
            // in doctor-name order.
            incidentalCallQuery.append(" ORDER BY C.");
            incidentalCallQuery.append(Doctors.DOC_NAME);

            final String query = incidentalCallQuery.toString();

            // open() has to run before database is used.
            open();

            try {
                Cursor c = database.rawQuery(query, null);
                // No rows gives an empty list.
                if (c.moveToFirst()) {
                    do {
                        long instId = c.getLong(c.getColumnIndex(Institutions.INST_ID.toString()));
                        // Rows come one per mapping. An institution is built from its first row
                        // only, and later rows just add doctors.
                        Institution ins = institutionsMap.get(String.valueOf(instId));

                        if (ins == null) {
                            ins = new Institution();

                            ins.setId(c.getLong(c.getColumnIndex(Institutions.INST_ID.toString())));
                            ins.setCode(c.getString(c.getColumnIndex(Institutions.INST_CODE.toString())));
                            ins.setName(c.getString(c.getColumnIndex(Institutions.INST_NAME.toString())));
                            ins.setDeliveryLeadTime(c.getInt(c.getColumnIndex(Institutions.DELIVERY_LEAD_TIME.toString())));

                            // Location and contact person may be NULL and then stay unset on the
                            // object.
                            if (!c.isNull(c.getColumnIndex(Institutions.INST_LOCATION.toString()))) {
                                ins.setLocation(c.getString(c.getColumnIndex(Institutions.INST_LOCATION.toString())));
                            }

                            if (!c.isNull(c.getColumnIndex(Institutions.CONTACT_PERSON.toString()))) {
                                ins.setContactPerson(c.getString(c.getColumnIndex(Institutions.CONTACT_PERSON.toString())));
                            }

                            ins.setPaymentTermId(c.getLong(c.getColumnIndex(Institutions.PAYMENT_TERMS_ID.toString())));
                            ins.setBillToId(c.getLong(c.getColumnIndex(Institutions.BILL_TO_ID_FK.toString())));
                            ins.setShipToId(c.getLong(c.getColumnIndex(Institutions.SHIP_TO_ID_FK.toString())));
                        }

                        // load doctors
                        ArrayList<Doctor> doctors;

                        // A new Institution may have no list yet. The list made here is then
                        // reused for that institution's later rows.
                        if (ins.getDoctors() != null) {
                            doctors = ins.getDoctors();
                        } else {
                            doctors = new ArrayList<>();
                        }

                        Doctor doctor = new Doctor();

                        doctor.setId(c.getLong(c.getColumnIndex(Doctors.DOC_ID.toString())));
                        // A doctor mapped to two institutions appears in both lists, told apart by
                        // the mapping id.
                        doctor.setInstDocId(c.getLong(c.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
                        doctor.setCode(c.getString(c.getColumnIndex(Doctors.DOC_CODE.toString())));
                        doctor.setName(c.getString(c.getColumnIndex(Doctors.DOC_NAME.toString())));
                        doctor.setBirthday(c.getString(c.getColumnIndex(Doctors.BIRTHDAY.toString())));
                        doctor.setSpecializationId(c.getLong(c.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
                        doctor.setSpecialization(c.getString(c.getColumnIndex(Specializations.NAME.toString())));
                        doctor.setSpouse(c.getString(c.getColumnIndex(Doctors.SPOUSE.toString())));
                        doctor.setContactNumber(c.getString(c.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
                        doctors.add(doctor);
                        ins.setDoctors(doctors);

                        institutionsMap.put(String.valueOf(instId), ins);
                    } while (c.moveToNext());
                }
                // If reading throws, the error is printed and the institutions gathered so far are
                // returned.
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return new ArrayList<>(institutionsMap.values());
        } catch (Throwable thrown) {
            // rethrows unchanged, checked or not
            throw rethrow$(thrown);
        }
    }

    /**
     * Counts calls of doctors whose specialization group code equals groupSpecCode, only for
     * mappings in a plan of the given cycle set and number. With isCompliant, it counts distinct
     * mappings instead of calls: a mapping with 3 calls adds 1, not 3.
     */
    public int getCallCountBy(String groupSpecCode, boolean signed, boolean isCompliant, boolean mustBeMissedCall,
                              boolean isUnplanned, Cycle cycle) {
        int count = 0;

        final StringBuilder selectStatementI = new StringBuilder();

        if (isCompliant) {
            selectStatementI.append(" SELECT COUNT(DISTINCT E.").append(Calls.INST_DOC_ID_FK).append(")");
        } else {
            selectStatementI.append(" SELECT COUNT(E.").append(Calls.INST_DOC_ID_FK).append(")");
        }

        selectStatementI.append(" FROM ")
                .append(Specializations.class.getSimpleName()).append(" B ")
                .append(" LEFT JOIN ")
                .append(Doctors.class.getSimpleName()).append(" C ")
                .append(" ON B.").append(Specializations.ID).append(" = C.").append(Doctors.SPECIALIZATION_ID_FK)
                .append(" LEFT JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName()).append(" D ")
                .append(" ON C.").append(Doctors.DOC_ID).append(" = D.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" LEFT JOIN ")
                .append(Calls.class.getSimpleName()).append(" E ")
                .append(" ON D.").append(InstitutionDoctorMaps.ID).append(" = E.").append(Calls.INST_DOC_ID_FK);
        // Only calls with a MissedCalls row whose STATUS_APPROVED is 2 count. Unless isCompliant
        // is set, a call with two such rows is counted twice.
        if (mustBeMissedCall) selectStatementI.append(" JOIN ").append(MissedCalls.class.getSimpleName()).append(" F ")
                .append(" ON E.").append(Calls.ID).append(" = F.").append(MissedCalls.CALL_ID_FK)
                .append(" AND F.").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2);
        selectStatementI.append(" WHERE B.").append(Specializations.SPECIALIZATION_GROUP_CODE).append(" = ? ");

        if (signed) {
            selectStatementI.append(" AND E.").append(Calls.SIGNED_DAY_ID).append(" > 0");
        }

        // Only planned calls unless unplanned ones are asked for
        if (!isUnplanned) {
            // With isUnplanned true no PLANNED test is added, so planned and unplanned calls both
            // count. SQLite takes the bare column as true when it is non-zero.
            selectStatementI.append(" AND E.").append(Calls.PLANNED);
        }

        // This IN test on E drops rows with no call, so the left joins above act as inner joins.
        selectStatementI.append(" AND E.").append(Calls.INST_DOC_ID_FK).append(" IN ")
                .append("( ")
                    .append("SELECT A.").append(PlanDetails.INST_DOC_ID_FK)
                    .append(" FROM ").append(PlanDetails.class.getSimpleName()).append(" A ")
                    .append(" JOIN ").append(Plans.class.getSimpleName()).append(" B ")
                    .append(" ON A.").append(PlanDetails.PLAN_ID_FK).append(" = B.").append(Plans.ID)
                    .append(" WHERE ")
                    .append("B.").append(Plans.CYCLE_SET_ID_FK).append(" = ? ")
                    .append(" AND B.").append(Plans.CYCLE_NUMBER).append(" = ? ")
                .append(")");

        open();

        final String query = selectStatementI.toString();

        try {
            // Arguments bind to the ? marks in text order: group code, cycle set id, cycle number.
            // A null cycle throws here and the method returns 0.
            Cursor c = database.rawQuery(query,  new String[] {groupSpecCode, String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});
            if (c.moveToFirst()) {
                do {
                    // The aggregate query returns a single row, so the loop reads one count.
                    count += c.getInt(0);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed query also returns 0, the same as no matching calls.
        return count;
    }

    /**
     * Calculates call reach statistics for the doctors of a specialization group.
     *
     * Each institution-doctor mapping with at least one planned call is counted:
     * - as planned (plan count)
     * - as covered (call count) when at least one of its calls was signed
     *
     * The MISSED_CALL_FLAG setting decides how approved missed calls are treated:
     * - set: approved missed calls count as covered
     * - not set: a mapping whose planned calls are all approved missed calls is
     *   left out of the plan count
     */
    public DoctorCallReach getCallReachCountBy(String field) {
        // Returned with its default counts when no mapping matches or the query fails.
        DoctorCallReach doctorReach = new DoctorCallReach();
        
        boolean missedCallFlag = false;

        try {
            // A missing or non-numeric setting throws here and leaves missedCallFlag false.
            int value = Integer
                    .valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.MISSED_CALL_FLAG
                            .toString()));

            missedCallFlag = FlagHelper
                    .parseBoolean(value);

        } catch (Exception e) {
        }

        // Mappings without any call fall into one NULL group whose TARGET_COUNT sums to 0, so
        // HAVING removes them. The missed-call join also requires STATUS_APPROVED, so unapproved
        // missed calls leave F null and add nothing to APPROVED_COUNT.
        StringBuilder buf = new StringBuilder();

        // Query for call reach:
        buf.append(" SELECT")

        // Count calls that were signed (covered):
        // 1. Check if call's SIGNED_DAY_ID > 0
        .append(" SUM(CASE WHEN E.").append(Calls.SIGNED_DAY_ID)

        .append(" > 0 ")

        .append(" THEN 1 ELSE 0 END) AS ").append("COVERED_COUNT")

        .append(", ")

        // Count calls that were planned:
        // 1. Check if call's PLANNED flag is true
        .append(" SUM(CASE WHEN E.").append(Calls.PLANNED)

        .append(" THEN 1 ELSE 0 END) AS ").append("TARGET_COUNT")

        .append(", ")

        // Count approved missed calls:
        // 1. Look at missed calls table
        // 2. Check if the missed call is approved
        .append(" SUM(CASE WHEN F.").append(MissedCalls.STATUS_APPROVED)

        .append(" THEN 1 ELSE 0 END) AS ").append("APPROVED_COUNT")

        .append(" FROM ")

        // First table: Specializations (to filter by specialization group):
        // This determines which set of doctors we're analyzing
        .append(Specializations.class.getSimpleName()).append(" B ")

        // Join to find doctors with this specialization:
        // Link: Which doctors have this specialization?
        .append(" LEFT JOIN ").append(Doctors.class.getSimpleName()).append(" C ")
        .append(" ON B.").append(Specializations.ID)
        .append(" = C.").append(Doctors.SPECIALIZATION_ID_FK)

        // Join to find which doctors are assigned to institutions:
        // Link: Which (doctor,institution) combinations exist?
        .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" D ")
        .append(" ON C.").append(Doctors.DOC_ID)
        .append(" = D.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)

        // Join to find which calls exist for each (doctor,institution):
        // Link: Did we have calls for each combination?
        .append(" LEFT JOIN ").append(Calls.class.getSimpleName()).append(" E ")
        .append(" ON D.").append(InstitutionDoctorMaps.ID)
        .append(" = E.").append(Calls.INST_DOC_ID_FK)

        // Join to find any approved missed calls:
        // Link: Do any calls have approved missed call records?
        // Match the specific call record (ID to CALL_ID_FK)
        .append(" LEFT JOIN ").append(MissedCalls.class.getSimpleName()).append(" F")
        .append(" ON E.").append(Calls.ID)
        .append(" = F.").append(MissedCalls.CALL_ID_FK)
        .append(" AND F.").append(MissedCalls.STATUS_APPROVED)

        // Only analyze doctors with the specified specialization group:
        .append(" WHERE B.").append(Specializations.SPECIALIZATION_GROUP_CODE)
        .append(" = ? ")

        // Group by institution-doctor mapping:
        // This ensures each mapping is counted once
        .append(" GROUP BY E.").append(Calls.INST_DOC_ID_FK)

        // Only include mappings that were planned to be called:
        .append(" HAVING ").append("TARGET_COUNT")
        .append(" > 0");

        open();

        try {

            // Execute the statistics query
            Cursor cursor = database.rawQuery(buf.toString(),
                    new String[] {
                            field
                    });

            if (cursor.moveToFirst()) {

                doctorReach = new DoctorCallReach();

                // Counts to track totals:
                int coveredCount = 0; // Number of mappings covered
                int planCount = 0; // Number of mappings planned

                do {

                    int covered = cursor.getInt(cursor
                            .getColumnIndex("COVERED_COUNT"));

                    int approved = cursor.getInt(cursor
                            .getColumnIndex("APPROVED_COUNT"));

                    int plan = cursor.getInt(cursor
                            .getColumnIndex("TARGET_COUNT"));

                    // Example: a mapping with 3 planned calls, none signed and 3 approved missed
                    // calls. With the flag set, covered becomes 3, so the mapping counts as
                    // planned and covered. Without it, plan drops to 0 and the mapping counts as
                    // neither.
                    if (missedCallFlag) {
                        // If approved missed calls count as covered:
                        covered += approved;
                    } else {
                        // HAVING already makes plan above 0 here. The approved > 0 guard keeps a
                        // mapping with no approved missed calls from being dropped.
                        if (plan == approved && approved > 0) {

                            plan = 0; // Set to 0 for conditional counting below
                        } else if (plan > 0) {

                            plan = 1; // Set to 1 for conditional counting below
                        }
                    }

                    // Count this mapping if it was covered:
                    coveredCount += covered > 0 ? 1 : 0;

                    // Count this mapping if it was planned:
                    // Conditional counting based on missed call flag setting:
                    planCount += plan > 0 ? 1 : 0;

                } while (cursor.moveToNext());

                doctorReach.setCallCount(coveredCount);

                doctorReach.setPlanCount(planCount);
            }

            cursor.close();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return doctorReach;
    }

    /**
     * Returns the highest call ID, or 0 when the table is empty or the query fails.
     */
    private long getLastInsertedId() {

        String query = String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT 1", Calls.ID.name(),
                table, Calls.ID.name());

        long lastInsertedId = 0;

        try {

            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                lastInsertedId = cursor.getLong(0);
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastInsertedId;
    }

    public void getCallsDueForSending(boolean pending) {
    }

    /**
     * Parses records separated by '|', each with fields separated by '^', and sets
     * the status of the matching calls (institution-doctor id, cycle day id) to 1
     * when the record's 21st field is set.
     */
    public void processCallsForConfirmation(Object response) {

        // An empty or null response gives a single record with fewer than 21 fields, so nothing is
        // updated.
        String[] records = String.valueOf(response).split("\\|");

        for (String record : records) {

            String[] fields = record.split("\\^");

            // The length check keeps index 20 in range before it is parsed.
            if (fields.length > 20 && FlagHelper.parseBoolean(Integer.parseInt(fields[20]))) {

                String instDocId = fields[0];

                String cycleDayId = fields[1];

                StringBuilder builder = new StringBuilder();

                builder.append(Calls.INST_DOC_ID_FK).append(" = ?")

                .append(" AND ").append(Calls.CYCLE_DAY_ID_FK).append(" = ?");

                open();

                ContentValues values = new ContentValues();

                values.put(Calls.STATUS_ID_FK.name(), 1);

                try {

                    database.update(table, values, builder.toString(), new String[] {

                            instDocId,

                            cycleDayId

                    });

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Returns the latest LAST_POSTED_DATE of calls in the given cycle set and cycle number that
	 * have contactless mode 1 or 2 and status 505. Returns null when none match or the query
	 * fails.
	 */
	public String getlastSyncDate(long cycleId, int cycleNo) {

		StringBuilder builder = new StringBuilder();

		builder.append("SELECT MAX(A.").append(Calls.LAST_POSTED_DATE.name()).append(")")

		.append(" FROM ").append(table).append(" A")

		.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")

		.append(" ON A.").append(Calls.CYCLE_DAY_ID_FK)

		.append(" = B.").append(CycleDays.CYCLE_DAY_ID)

		.append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK)

		.append(" = ").append(cycleId)

		.append(" AND B.").append(CycleDays.CYCLE_NUMBER)

		.append(" = ").append(cycleNo)

		.append(" AND A.").append(Calls.CONTACTLESS_MODE)

		.append(" IN (1,2)")

		.append(" AND A.").append(Calls.LAST_POSTED_DATE)

		.append(" IS NOT NULL")

		.append(" AND A.").append(Calls.STATUS_ID_FK)

		.append(" = ?");

		open();

		String maxDate = null;

		try {

			Cursor cursor = database.rawQuery(builder.toString(), new String[] {

					String.valueOf(505)

			});

			// MAX over no rows still yields one row holding NULL, so getString returns null here.
			if (cursor.moveToFirst())

				maxDate = cursor.getString(0);

			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return maxDate;
	}

	/**
	 * For each item, records the ID of a call in status 505 for its mapping and cycle day, then
	 * sets all such calls to status 1. The select must run before the update, because afterwards
	 * the calls no longer match status 505.
	 */
	public ArrayList<Long> updateCallConfirmedStatus(ArrayList<CheckConfirmationStatus.CheckConfirmationStatusObject> list) {

		ArrayList<Long> calls = new ArrayList<Long>();

		StringBuilder builderA = new StringBuilder();

		builderA.append("SELECT * FROM ").append(table).append(" WHERE ");

		StringBuilder builderB = new StringBuilder();

		builderB.append(Calls.INST_DOC_ID_FK).append(" = ?")

		.append(" AND ").append(Calls.CYCLE_DAY_ID_FK).append(" = ?")

		.append(" AND ").append(Calls.STATUS_ID_FK).append(" = ?");

		ContentValues values = new ContentValues();

		long callId = 0;

		open();

		try {

			for (CheckConfirmationStatus.CheckConfirmationStatusObject object : list) {

				values.put(Calls.STATUS_ID_FK.toString(), 1);

				Cursor cursor = database
						.rawQuery(
								builderA.toString() + builderB.toString(),
								new String[] {

										String.valueOf(object.getMdiMapID()),

										String.valueOf(object.getCycleCalendarObject().getID()),

										String.valueOf(505)

								});

				// An item with no matching call adds no ID, and its update then changes no rows.
				if (cursor != null && cursor.moveToFirst()) {

					callId = cursor.getLong(cursor.getColumnIndex(Calls.ID.name()));

					calls.add(callId);
				}

				if (cursor != null)

					cursor.close();

				database.update(table, values, builderB.toString(),

				new String[] {

				String.valueOf(object.getMdiMapID()),

				String.valueOf(object.getCycleCalendarObject().getID()),

				String.valueOf(505)

				});

			}

		} catch (Exception e) {

			// An exception ends the loop, and the IDs collected up to that point are still
			// returned.
			e.printStackTrace();
		}

		return calls;
	}

	/**
	 * Sets the contactless mode of the call with this ID. A failing update is ignored without any
	 * report.
	 */
	public void updateContactlessMode(Call call) {

		ContentValues values = new ContentValues();

		values.put(Calls.CONTACTLESS_MODE.name(), Long.valueOf(call.getCallConfirmationMode().getId()));

		try {

			database.update(table, values, Calls.ID.name() + " = ?",

			new String[] {

				String.valueOf(call.getId())

			});

		} catch (Exception e) {

		}
	}

	/**
	 * Returns 0 when no call has this ID or the query fails.
	 */
	public int getStatus(long callId) {

		StringBuilder builder = new StringBuilder();

		builder.append("SELECT ").append(Calls.STATUS_ID_FK.toString())

		.append(" FROM ").append(table)

		.append(" WHERE ").append(Calls.ID.toString())

		.append(" = ").append(String.valueOf(callId));

		open();

		int status = 0;

		try {

			Cursor cursor = database.rawQuery(builder.toString(), null);

			if (cursor.moveToFirst())

				status = cursor.getInt(cursor.getColumnIndex(Calls.STATUS_ID_FK.toString()));

			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Throws the given Throwable unchanged, checked or not. It is declared to return an exception
	 * so that callers can write "throw rethrow$(t)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
