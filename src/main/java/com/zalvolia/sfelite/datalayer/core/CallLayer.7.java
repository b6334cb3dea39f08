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
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import net.sqlcipher.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts over call records. Each method calls open() before querying and uses the inherited table
 * with Calls columns.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {

    /**
     * Reads the current cycle set and number from preferences and delegates; the three filters
     * pass through unchanged.
     */
    public int getDoctorCountForCurrentCycle(boolean classFilter, int institutionFilter, String specializationCode) {
        Cycle cycle = new Cycle();
        cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
        cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

        return getDoctorCountForCycle(cycle, classFilter, institutionFilter, specializationCode);
    }

    public int getDoctorCount(Cycle cycle) {
        // Counts distinct doctor ids. A doctor counts when they have a call in the cycle, appear
        // in a plan for the same cycle and have a class whose validity column is true. They also
        // need at least one call in the cycle without a missed-call row of approval status 2.
        // INTERSECT applies to the whole first SELECT, so a doctor must satisfy both halves.
        StringBuilder stringBuilder = new StringBuilder(" SELECT COUNT(1)")
                .append(" FROM (")
                .append("SELECT DISTINCT C.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(table).append(" A ")
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" =  B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" C ")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" =  C.")
                .append(InstitutionDoctorMaps.ID)
                .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON C.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ?").append(" AND B.")
                .append(CycleDays.CYCLE_NUMBER).append(" = ? ")
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY)
                .append(" AND C.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" IN (").append("SELECT DISTINCT C.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(Plans.class.getSimpleName()).append(" A ")
                .append(" JOIN ").append(PlanDetails.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Plans.ID).append(" = B.")
                .append(PlanDetails.PLAN_ID_FK)
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" C ")
                .append(" ON B.").append(PlanDetails.INST_DOC_ID_FK).append(" = C.")
                .append(InstitutionDoctorMaps.ID)
                .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON C.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" WHERE A.").append(Plans.CYCLE_SET_ID_FK).append(" = ? ")
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY)
                .append(" AND A.").append(Plans.CYCLE_NUMBER).append(" = ? ").append(")")
                .append(" INTERSECT ")
                .append("SELECT C.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(Calls.class.getSimpleName()).append(" A ")
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" C ")
                .append(" ON A.").append(Calls.INST_DOC_ID_FK).append(" = C.")
                .append(InstitutionDoctorMaps.ID)
                .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON C.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.")
                .append(DoctorClasses.ID)
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" =  B.")
                .append(CycleDays.CYCLE_DAY_ID)
                .append(" AND A.").append(Calls.ID).append(" NOT IN (")
                .append("SELECT M.").append(MissedCalls.CALL_ID_FK).append(" FROM ")
                .append(MissedCalls.class.getSimpleName()).append(" M ")
                .append(" WHERE M.").append(MissedCalls.STATUS_APPROVED)
                .append(" = ").append(2)
                .append(" )")
                .append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ?").append(" AND B.")
                .append(CycleDays.CYCLE_NUMBER).append(" = ? ").append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY)
                .append(")");
        open();

        int doctorCount = 0;
        try {
            // There are six placeholders, as three set and number pairs in query order: the outer
            // cycle-day filter, the plan subquery, then the INTERSECT half. Set 5, number 3 binds
            // 5, 3, 5, 3, 5, 3.
            String[] args = new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()),
                    String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()),
                    String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())};
            Cursor cursor = database.rawQuery(stringBuilder.toString(), args);
            // COUNT without GROUP BY always yields one row, so doctorCount stays 0 only when the
            // query throws.
            if (cursor.moveToFirst())
                doctorCount = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            // Any failure is swallowed and 0 is returned, which a caller cannot tell apart from a
            // cycle with no doctors.
            e.printStackTrace();
        }

        return doctorCount;
    }

    /**
     * Counts links seen in the cycle's calls and plan, minus those whose calls were all missed
     * with approval status 2. A null specializationCode skips the specialization joins and their
     * args.
     */
    public int getDoctorCountForCycle(Cycle cycle, boolean classValidityFilterOn, int institutionFilter, String specializationCode){
        StringBuilder stringBuilder = new StringBuilder();

        // This counts distinct institution-doctor link ids, so a doctor called at two institutions
        // counts twice. getDoctorCount counts doctor ids instead.
        stringBuilder.append(" SELECT COUNT(DISTINCT ").append(Calls.INST_DOC_ID_FK).append(")");
        stringBuilder.append(" FROM ").append("( ");

        // This is the first SELECT of the EXCEPT pair. Its LEFT JOIN condition holds two
        // placeholders, which is why args starts with set and number.
        stringBuilder.append("SELECT C.").append(Calls.INST_DOC_ID_FK).append(" FROM ").append(table).append(" C ")
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" I ")
                .append(" ON C.").append(Calls.INST_DOC_ID_FK).append(" = I.").append(InstitutionDoctorMaps.ID)
                .append(" AND I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" IN ").append("( SELECT I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                .append(" FROM ").append(table).append(" C ")
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" I ")
                .append(" ON C.").append(Calls.INST_DOC_ID_FK).append(" = I.").append(InstitutionDoctorMaps.ID)
                .append(" LEFT JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON I.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" LEFT JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ")
                .append(" ON CD.").append(CycleDays.CYCLE_DAY_ID).append(" = C.").append(Calls.CYCLE_DAY_ID_FK)
                .append(" WHERE ")
                .append(" C.").append(Calls.INST_DOC_ID_FK)
                .append(" IN (").append("SELECT A.").append(PlanDetails.INST_DOC_ID_FK)
                .append(" FROM ").append(PlanDetails.class.getSimpleName()).append(" A ")
                .append(" JOIN ").append(Plans.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(PlanDetails.PLAN_ID_FK).append(" = B.").append(Plans.ID)
                .append(" WHERE B.").append(Plans.CYCLE_SET_ID_FK)
                .append(" = ").append(cycle.getSetId())
                .append(" AND B.").append(Plans.CYCLE_NUMBER)
                .append(" = ").append(cycle.getNumber())
                .append(")")
                .append(" AND CD.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? AND CD.").append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ) ");

        stringBuilder.append(" LEFT JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON I.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY);

        stringBuilder.append(" LEFT JOIN ").append(Institutions.class.getSimpleName()).append(" INS ")
                .append(" ON INS.").append(Institutions.INST_ID).append(" = I.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);

        // 1 keeps non-generic institutions only, 2 keeps generic ones only; any other value keeps all
        switch (institutionFilter){
            case 1:
                stringBuilder.append(" AND INS.").append(Institutions.GENERIC)
                        .append(" = ").append(0).append(" ");
                break;
            case 2:
                stringBuilder.append(" AND INS.").append(Institutions.GENERIC)
                        .append(" = ").append(1).append(" ");
                break;
        }

        // This inner join, with the WHERE below, restricts rows to the given cycle. The CD alias
        // inside the earlier subquery is a separate scope.
        stringBuilder.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ")
                .append(" ON CD.").append(CycleDays.CYCLE_DAY_ID).append(" = C.").append(Calls.CYCLE_DAY_ID_FK);

        // This adds one placeholder for the group code. The same join is repeated in the EXCEPT
        // half, so args carries the code twice.
        if(specializationCode != null){
            stringBuilder.append(" JOIN ").append(Doctors.class.getSimpleName()).append(" DOC")
                    .append(" ON I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                    .append(" = DOC.").append(Doctors.DOC_ID)
                    .append(" JOIN ").append(Specializations.class.getSimpleName()).append(" SPEC")
                    .append(" ON DOC.").append(Doctors.SPECIALIZATION_ID_FK)
                    .append(" = SPEC.").append(Specializations.ID)
                    .append(" AND SPEC.").append(Specializations.SPECIALIZATION_GROUP_CODE)
                    .append(" = ?");
        }

        stringBuilder.append(" WHERE CD.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append(" AND CD.").append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ");

        // Plan membership puts the set id and number in as numeric literals, not placeholders, so
        // they take no slot in args. Turning them into placeholders means inserting matching args
        // at the right positions.
        stringBuilder.append(" AND C.").append(Calls.INST_DOC_ID_FK)
                .append(" IN (").append("SELECT A.").append(PlanDetails.INST_DOC_ID_FK)
                .append(" FROM ").append(PlanDetails.class.getSimpleName()).append(" A ")
                .append(" JOIN ").append(Plans.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(PlanDetails.PLAN_ID_FK).append(" = B.").append(Plans.ID)
                .append(" WHERE B.").append(Plans.CYCLE_SET_ID_FK)
                .append(" = ").append(cycle.getSetId())
                .append(" AND B.").append(Plans.CYCLE_NUMBER)
                .append(" = ").append(cycle.getNumber())

                .append(")")

                .append(" EXCEPT ")

                .append(" SELECT ").append(Calls.INST_DOC_ID_FK)
                .append(" FROM (")
                .append(" SELECT COUNT(C.").append(Calls.INST_DOC_ID_FK).append(") ").append("CALL_COUNT").append(" , ")
                .append("COUNT(M.").append(MissedCalls.ID).append(") ").append("MISSED_COUNT").append(" , ")
                .append("C.").append(Calls.INST_DOC_ID_FK).append(" FROM ").append(table).append(" C ")
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" I ")
                .append(" ON C.").append(Calls.INST_DOC_ID_FK).append(" = I.").append(InstitutionDoctorMaps.ID)
                .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
                .append(" ON I.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = DC.").append(DoctorClasses.ID)
                .append(" LEFT JOIN ").append(MissedCalls.class.getSimpleName()).append(" M ")
                .append(" ON C.").append(Calls.ID).append(" = M.").append(MissedCalls.CALL_ID_FK)
                .append(" AND M.").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2)
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ")
                .append(" ON CD.").append(CycleDays.CYCLE_DAY_ID).append(" = C.").append(Calls.CYCLE_DAY_ID_FK);

        // Check if specialization is applicable
        if(specializationCode != null){
            stringBuilder.append(" JOIN ").append(Doctors.class.getSimpleName()).append(" DOC")
                    .append(" ON I.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
                    .append(" = DOC.").append(Doctors.DOC_ID)
                    .append(" JOIN ").append(Specializations.class.getSimpleName()).append(" SPEC")
                    .append(" ON DOC.").append(Doctors.SPECIALIZATION_ID_FK)
                    .append(" = SPEC.").append(Specializations.ID)
                    .append(" AND SPEC.").append(Specializations.SPECIALIZATION_GROUP_CODE)
                    .append(" = ?");
        }

        stringBuilder.append(" WHERE CD.").append(CycleDays.CYCLE_SET_ID_FK)
                .append(" = ? ")
                .append(" AND CD.").append(CycleDays.CYCLE_NUMBER)
                .append(" = ? ");

        // EXCEPT drops links where every call in the cycle has a missed-call row with approval
        // status 2. COUNT(M.ID) skips the NULLs the LEFT JOIN leaves for calls without such a row.
        // Three calls with three such rows gives 3 = 3, so the link is removed; three calls with
        // two gives 3 against 2, so it stays.
        stringBuilder.append(" AND C.").append(Calls.INST_DOC_ID_FK)
                .append(" IN (").append("SELECT A.").append(PlanDetails.INST_DOC_ID_FK)
                .append(" FROM ").append(PlanDetails.class.getSimpleName()).append(" A ")
                .append(" JOIN ").append(Plans.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(PlanDetails.PLAN_ID_FK).append(" = B.").append(Plans.ID)
                .append(" WHERE B.").append(Plans.CYCLE_SET_ID_FK)
                .append(" = ").append(cycle.getSetId())
                .append(" AND B.").append(Plans.CYCLE_NUMBER)
                .append(" = ").append(cycle.getNumber())

                .append(")").append(" GROUP BY ").append(Calls.INST_DOC_ID_FK)
                .append(") WHERE ").append("CALL_COUNT").append(" = ").append("MISSED_COUNT")
                .append(")");

        open();

        int doctorCount = 0;
        try{
            // Arguments follow the order of the placeholders in the query
            List<String> args = new ArrayList<>();
            // With a specialization code the list is set, number, code, set, number, code, set,
            // number, eight values. Without one the two codes drop out, leaving six.
            args.add(String.valueOf(cycle.getSetId()));
            args.add(String.valueOf(cycle.getNumber()));
            if (specializationCode != null)
                args.add(specializationCode);
            args.add(String.valueOf(cycle.getSetId()));
            args.add(String.valueOf(cycle.getNumber()));
            if (specializationCode != null)
                args.add(specializationCode);
            args.add(String.valueOf(cycle.getSetId()));
            args.add(String.valueOf(cycle.getNumber()));
            Cursor cursor = database.rawQuery(stringBuilder.toString(), args.toArray(new String[0]));
            if(cursor.moveToFirst())
                doctorCount = cursor.getInt(0);
            cursor.close();
        }
        catch (Exception e){
            // As in getDoctorCount, a failure returns 0.
            e.printStackTrace();
        }

        return doctorCount;
    }

    /**
     * Returns true only when at least one call has status id 16. An empty table or any query
     * failure gives false.
     */
    public boolean hasSignedCalls() {
        StringBuilder stringBuilder = new StringBuilder("SELECT COUNT(*) FROM ").append(table)
                .append(" WHERE ").append(Calls.STATUS_ID_FK).append(" = ? ");
        open();
        Cursor cursor;
        boolean hasSignedCalls = false;
        try {
            cursor = database.rawQuery(stringBuilder.toString(), new String[] { String.valueOf(16) });
            if (cursor.moveToFirst()){
                if(cursor.getInt(0) > 0)
                    hasSignedCalls = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasSignedCalls;
    }
}
