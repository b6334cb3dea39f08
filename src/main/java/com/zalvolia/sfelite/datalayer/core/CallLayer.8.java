package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.text.TextUtils;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CallNotes;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class CallLayer extends CoreLayer implements DatabaseCursor {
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
}
