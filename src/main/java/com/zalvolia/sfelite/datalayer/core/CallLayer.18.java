package com.zalvolia.sfelite.datalayer.core;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CallDistrictManagers;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.SpecializationGroups;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.utility.DoctorCallRate;
import com.zalvolia.sfelite.object.utility.DoctorCallReach;
import com.zalvolia.sfelite.object.utility.IncidentalCall;
import com.zalvolia.sfelite.object.utility.ReportObject;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class CallLayer extends CoreLayer implements DatabaseCursor {

    /**
     * Returns sent calls from any cycle other than the given one whose manager row has no
     * signature path. GROUP BY keeps a call with several manager rows to one entry. Rows are
     * oldest cycle day first, and the result is null if the query throws.
     */
    public ArrayList<Call> sentCallsWithUnsentManagerSignaturesNotRelatedToCycle(Cycle cycle){

        String query = "SELECT A.* FROM " + table + " A LEFT JOIN " + CallDistrictManagers.class.getSimpleName()
                + " B ON B." + CallDistrictManagers.CALL_ID_FK + " = A." + Calls.ID+
                " JOIN " + CycleDays.class.getSimpleName() + " C ON C." + CycleDays.CYCLE_DAY_ID +
                " = A." + Calls.CYCLE_DAY_ID_FK+
                " WHERE B." + CallDistrictManagers.STATUS_ID_FK + " = ? AND A." + Calls.STATUS_ID_FK + " = ?"  +
                " AND (C." + CycleDays.CYCLE_NUMBER + " <> ? OR C." + CycleDays.CYCLE_SET_ID_FK +
                " <> ?) AND A." + Calls.JOINT_CALL +" AND B." + CallDistrictManagers.SIGNATURE_PATH +
                " IS NULL "
                + " GROUP BY A." + Calls.ID
                + " ORDER BY C." + CycleDays.DATE + " ASC ";

        open();

        ArrayList<Call> success = null;

        try {
            // The values follow the placeholder order: manager status, call status, cycle number,
            // then set id. Cycle number comes before set id here, unlike the other queries.
            Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(0), String.valueOf(16), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
            success = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Lists unplanned calls signed on a day of the given cycle, so the date shown is the signing
     * day. Rows are ordered by doctor name ignoring case.
     */
    public ArrayList<ReportObject> getIncidentalCallAsList(Cycle cycle, boolean institution){
        StringBuilder query = new StringBuilder();

        query.append("SELECT ")
                .append("C.").append(Doctors.DOC_NAME)
                .append(", A.").append(Calls.STATUS_ID_FK)
                .append(", D.").append(CycleDays.DATE);
        // The E column and the E join below are gated by the same flag. Changing one without the
        // other breaks the query.
        if(institution)
            query.append(", E.").append(Institutions.INST_NAME);

        query.append(" FROM ").append(table)
                .append(" A JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ON A.").append(Calls.INST_DOC_ID_FK)
                .append(" = B.").append(InstitutionDoctorMaps.ID).append(" JOIN ").append(Doctors.class.getSimpleName())
                .append(" C ON B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" = C.").append(Doctors.DOC_ID)
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" D ON A.").append(Calls.SIGNED_DAY_ID)
                .append(" = D.").append(CycleDays.CYCLE_DAY_ID);
        if(institution)
            query.append(" JOIN ").append(Institutions.class.getSimpleName())
                 .append(" E ON ")
                 .append("B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK)
                 .append(" = E.").append(Institutions.INST_ID);

        query.append(" WHERE NOT A.").append(Calls.PLANNED)
                .append(" AND A.").append(Calls.SIGNED_DAY_ID).append(" > 0")
                .append(" AND D.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND D.").append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ORDER BY C.").append(Doctors.DOC_NAME)
                .append(" COLLATE NOCASE");

        open();

        ArrayList<ReportObject> list = null;

        try {
            // Set id binds first, then cycle number, matching the placeholder order.
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});

            // With no rows the list stays null rather than empty, so callers must check for null.
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    ReportObject object = new ReportObject();
                    object.setDoctorName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
                    // Converts the stored yyyy-MM-dd text to the MMM dd, yyyy display form.
                    object.setDate(DateUtils.convertToString(cursor.getString(cursor.getColumnIndex(CycleDays.DATE.toString())), "yyyy-MM-dd", "MMM dd, yyyy"));
                    object.setStatus(cursor.getInt(cursor.getColumnIndex(Calls.STATUS_ID_FK.toString())));

                    if(institution)
                        object.setInstitutionName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));

                    list.add(object);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Each call is matched to one effective day through the second CycleDays join B. That day is
     * the signed day when it is above 0, else the reschedule date when it is above 0, else the
     * planned cycle day. Only calls whose effective day lies in the given set and cycle number are
     * kept. They must also be unplanned and have a valid doctor class. Returns null when nothing
     * matches or the query throws.
     */
    public ArrayList<IncidentalCall> getIncidentalCalls(long setID, int cycleNumber, boolean status) {
        StringBuilder query = new StringBuilder();

        query.append("SELECT * FROM ").append(table)
                .append(" A JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ON A.").append(Calls.INST_DOC_ID_FK)
                .append(" = IDM.").append(InstitutionDoctorMaps.ID).append(" JOIN ").append(DoctorClasses.class.getSimpleName())
                .append(" DC ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" JOIN ").append(Institutions.class.getSimpleName()).append(" I ON I.").append(Institutions.INST_ID)
                .append(" = IDM.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK)
                .append(" JOIN ").append(Doctors.class.getSimpleName()).append(" D ON D.").append(Doctors.DOC_ID)
                .append(" = IDM.").append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" JOIN ").append(CycleDays.class.getSimpleName())
                .append(" C ON C.").append(CycleDays.CYCLE_DAY_ID).append(" = A.").append(Calls.CYCLE_DAY_ID_FK)
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ON B.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? AND CASE")
                .append(" WHEN A.").append(Calls.SIGNED_DAY_ID).append(" NOT NULL AND A.").append(Calls.SIGNED_DAY_ID).append(" > 0 THEN ")
                .append("A.").append(Calls.SIGNED_DAY_ID).append(" = ")
                .append("B.").append(CycleDays.CYCLE_DAY_ID).append(" WHEN ")
                .append("A.").append(Calls.RESCHEDULE_DATE).append(" IS NOT NULL AND A.").append(Calls.RESCHEDULE_DATE).append(" > 0 THEN ")
                .append("A.").append(Calls.RESCHEDULE_DATE).append(" = ")
                .append("B.").append(CycleDays.CYCLE_DAY_ID).append(" ELSE A.").append(Calls.CYCLE_DAY_ID_FK)
                .append(" = B.").append(CycleDays.CYCLE_DAY_ID).append(" END WHERE NOT A.").append(Calls.PLANNED)
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY);

        // The status values are written into the SQL directly, so the bind array keeps only two
        // entries.
        if(status)
            query.append(" AND (A.").append(Calls.STATUS_ID_FK).append(" = ").append(16)
                    .append(" OR A.").append(Calls.STATUS_ID_FK).append(" = ").append(1).append(") ");


        open();

        ArrayList<IncidentalCall> list = null;

        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(setID), String.valueOf(cycleNumber)});

            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {

                    IncidentalCall call = new IncidentalCall();

                    call.setInstitutionName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
                    call.setDoctorName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
                    call.setVisitedDate(cursor.getString(cursor.getColumnIndex(CycleDays.DATE.toString())));

                    list.add(call);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the current cycle from the CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER preferences,
     * then computes the rate for it.
     */
    public DoctorCallRate getCallRateBySpecializationGroupCurrentCycle(int doctorScope, boolean incidentalCalls, String specGroupCode){
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));
        return getCallRateBySpecializationGroupForCycle(cycle, doctorScope, incidentalCalls, specGroupCode);
    }

    /**
     * COMPLETED counts rows that found an IDM1 match. That needs a call signed with SIGNED_DAY_ID
     * above 0 whose mapping has at least one planned call anywhere in Calls. TARGET sums PLANNED,
     * so it counts planned rows. For example, two signed and one unsigned planned call give
     * COMPLETED 2 and TARGET 3. With incidental calls included, one more signed unplanned call on
     * a mapping that also has a planned call makes COMPLETED 3 and TARGET 3. If the query throws,
     * the returned rate is left unfilled.
     */
    public DoctorCallRate getCallRateBySpecializationGroupForCycle(Cycle cycle, int doctorScope, boolean incidentalCalls, String specGroupCode){
        DoctorCallRate rate = new DoctorCallRate();

        StringBuilder statement = new StringBuilder();
        statement.append(" SELECT SG.")
                .append(SpecializationGroups.NAME)
                .append(" , SUM(CASE WHEN IDM1.").append(InstitutionDoctorMaps.ID)
                .append(" IS NOT NULL THEN 1 ELSE 0 END) AS ").append("COMPLETED")
                .append(" , SUM(C.").append(Calls.PLANNED).append(" ) AS ").append("TARGET")
                .append(" FROM ").append(SpecializationGroups.class.getSimpleName())
                .append(" SG ").append(" JOIN ").append(Specializations.class.getSimpleName())
                .append(" S ").append(" ON SG.").append(SpecializationGroups.CODE)
                .append(" = S.").append(Specializations.SPECIALIZATION_GROUP_CODE)
                .append(" JOIN ").append(Doctors.class.getSimpleName()).append(" D ")
                .append(" ON S.").append(Specializations.ID).append(" = D.")
                .append(Doctors.SPECIALIZATION_ID_FK).append(" JOIN ")
                .append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ")
                .append(" ON D.").append(Doctors.DOC_ID).append(" = IDM.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" JOIN ")
                .append(Institutions.class.getSimpleName()).append(" I ")
                .append(" ON I.").append(Institutions.INST_ID).append(" = IDM.")
                .append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName()).append(" DC ON IDM.")
                .append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.")
                .append(DoctorClasses.ID);

        //Specification of scope
        switch (doctorScope){
            // These conditions extend the ON clause of the DC join, so they must be appended
            // before the next JOIN. Scope 2 keeps generic institutions and 1 keeps non-generic
            // ones. Any other value adds no filter.
            case 2:
                statement.append(" AND I.").append(Institutions.GENERIC).append(" = 1 ");
                break;
            case 1:
                statement.append(" AND I.").append(Institutions.GENERIC).append(" = 0 ");
                break;
        }

        // IDM1 only marks completed rows; its own columns are never read.
        statement.append(" JOIN ").append(Calls.class.getSimpleName())
                .append(" C ").append(" ON IDM.").append(InstitutionDoctorMaps.ID).append(" = C.")
                .append(Calls.INST_DOC_ID_FK).append(" JOIN ").append(CycleDays.class.getSimpleName())
                .append(" CD ").append(" ON C.").append(Calls.CYCLE_DAY_ID_FK).append(" = CD.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM1 ")
                .append(" ON IDM.").append(InstitutionDoctorMaps.ID).append(" = IDM1.")
                .append(InstitutionDoctorMaps.ID).append(" AND C.").append(Calls.SIGNED_DAY_ID)
                .append(" > 0 AND C.").append(Calls.INST_DOC_ID_FK)
                .append(" IN (SELECT ").append(Calls.INST_DOC_ID_FK).append(" FROM ")
                .append(Calls.class.getSimpleName()).append(" WHERE ")
                .append(Calls.PLANNED).append(" ) ")
                .append(" WHERE CD.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND CD.").append(CycleDays.CYCLE_NUMBER)
                .append(" = ? AND DC.").append(DoctorClasses.CLASS_VALIDITY)
                .append(" AND SG.").append(SpecializationGroups.CODE).append(" = ? ");

        //Restrict to planned calls unless incidental calls are included
        if(!incidentalCalls)
            statement.append(" AND C.").append(Calls.PLANNED).append(" = ").append(1);

        open();

        try {
            // Bind order is set id, cycle number, then group code, matching the placeholders. A
            // null code becomes the text "null" through String.valueOf.
            Cursor cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(specGroupCode)});

            if (cursor.moveToFirst()) {
                if(cursor.moveToFirst()){
                    rate.setCallCount(cursor.getInt(cursor.getColumnIndex("COMPLETED")));
                    rate.setPlanCount(cursor.getInt(cursor.getColumnIndex("TARGET")));
                }

            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rate;
    }

    /**
     * Uses the same preference keys as the rate version to build the current cycle.
     */
    public DoctorCallReach getCallReachBySpecializationGroupCurrentCycle(int doctorScope, boolean incidentalCalls, String specGroupCode){
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));
        return getCallReachBySpecializationGroupForCycle(cycle, doctorScope, incidentalCalls, specGroupCode);
    }
}
