package com.zalvolia.sfelite.datalayer.core;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.MissedCalls;
import com.zalvolia.sfelite.database.tables.PlanDetails;
import com.zalvolia.sfelite.database.tables.Plans;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.ArrayList;
import java.util.TreeMap;

import net.sqlcipher.Cursor;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * Builds and runs raw SQL for incidental-call doctor lists and call counts on the open database.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {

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
}
