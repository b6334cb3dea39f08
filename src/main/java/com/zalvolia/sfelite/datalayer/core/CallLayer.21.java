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

import org.joda.time.LocalDate;

public class CallLayer extends CoreLayer implements DatabaseCursor{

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

}
