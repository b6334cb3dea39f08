package com.zalvolia.sfelite.datalayer.core;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.Cursor;

import org.joda.time.LocalDate;

public class CallLayer extends CoreLayer implements DatabaseCursor
{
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
}
