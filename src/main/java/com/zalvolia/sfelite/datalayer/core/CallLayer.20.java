package com.zalvolia.sfelite.datalayer.core;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import net.sqlcipher.Cursor;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class CallLayer extends CoreLayer implements DatabaseCursor {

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
}
