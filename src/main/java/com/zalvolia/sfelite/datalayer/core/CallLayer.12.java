package com.zalvolia.sfelite.datalayer.core;

import com.zalvolia.sfelite.constants.CallConfirmationMode;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CallDistrictManagers;
import com.zalvolia.sfelite.database.tables.CallNotes;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Data layer for the Calls table. Queries run against the inherited table and database, and rows
 * are mapped into Call objects through the DatabaseCursor methods below.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {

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
                query.append("(SELECT CDM.").append(CallDistrictManagers.CALL_ID_FK).append(" FROM ").append(CallDistrictManagers.class.getSimpleName()).append(" CDM WHERE CDM.").append(CallDistrictManagers.CALL_ID_FK).append(" = A.").append(Calls.ID).append(" AND (CDM.").append(CallDistrictManagers.SIGNATURE_PATH).append(" IS NOT NULL OR CDM.").append(CallDistrictManagers.SIGNATURE_PATH).append(")) ELSE A.").append(Calls.ID).append(" END) ");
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
                query.append("(SELECT CDM.").append(CallDistrictManagers.CALL_ID_FK).append(" FROM ").append(CallDistrictManagers.class.getSimpleName()).append(" CDM WHERE CDM.").append(CallDistrictManagers.CALL_ID_FK).append(" = A.").append(Calls.ID).append(" AND (CDM.").append(CallDistrictManagers.SIGNATURE_PATH).append(" IS NOT NULL OR CDM.").append(CallDistrictManagers.SIGNATURE_PATH).append(")) ELSE A.").append(Calls.ID).append(" END) ");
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
}
