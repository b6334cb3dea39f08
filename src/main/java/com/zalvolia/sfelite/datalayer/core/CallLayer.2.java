package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.PlanDetail;
import com.zalvolia.sfelite.utilities.FlagHelper;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Data access for the call table. Every method calls open() before touching the database and
 * catches its own exceptions, so callers get null (lists) or 0 (counts) instead of an exception.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {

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
}
