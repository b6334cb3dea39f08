package com.zalvolia.sfelite.datalayer.core;
import android.util.Log;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CallDistrictManagers;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.Signatures;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.utilities.FlagHelper;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Call queries. The inherited table name is used as the call table, always aliased A.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {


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
		
		// Final order by
		query.append(" ORDER BY ");
		query.append(Institutions.INST_NAME);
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
}
