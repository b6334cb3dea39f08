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
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.Cursor;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * Queries that list doctors who can take an incidental call, one Doctor per institution-doctor
 * mapping. They run on the database opened by open() from CoreLayer.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor{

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
}
