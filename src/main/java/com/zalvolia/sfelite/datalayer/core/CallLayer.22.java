package com.zalvolia.sfelite.datalayer.core;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.MissedCalls;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import net.sqlcipher.Cursor;

import org.joda.time.LocalDate;

public class CallLayer extends CoreLayer implements DatabaseCursor {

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

}
