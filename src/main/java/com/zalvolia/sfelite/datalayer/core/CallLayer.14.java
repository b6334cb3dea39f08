package com.zalvolia.sfelite.datalayer.core;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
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
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.DoctorClass;
import com.zalvolia.sfelite.object.utility.CallConcentration;
import com.zalvolia.sfelite.object.utility.DoctorCallReach;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * 		Data Layer for handling requests to database
 * 		involving Call objects
 */
@SuppressWarnings("unused")
public class CallLayer extends CoreLayer  implements DatabaseCursor {

	/**
	 * 	Outer enumeration for storing frequently used
	 * 	call concentration field names
	 */
	protected enum CallConFields {
		/**
		 * Enum names are used verbatim both as SQL column aliases and as cursor column lookups, so
		 * renaming a constant changes both sides together.
		 */
		COMPLETED_BY_PLAN,
		COMPLETED_BY_MAX_VISIT,
		PLANNED_WITHOUT_MAX_VISIT,
		PLANNED_WITH_MAX_VISIT,
		VISITED_COUNT,
		PLANNED_COUNT
	}

	/**
	 *
	 * @param setID - long
	 * @param cycle - long
	 * @param onlySavedByUser - boolean
	 * @param callConcentrationBasis - int
	 * @param showSpecial - boolean
	 * @return ArrayList<DoctorCallReach>
	 */
	public ArrayList<DoctorCallReach> getCallReachByDoctorForCycle(long setID, long cycle, boolean onlySavedByUser,
                                                                   int callConcentrationBasis, boolean showSpecial) {

		// These strings are both the SQL aliases and the column names read back from the cursor.
		final String CALL_REACH_COLUMN = "CALL_REACH_COLUMN";
		final String PLAN_REACH_COLUMN = "PLAN_REACH_COLUMN";		
		
		/* building selectSQL query */
		final StringBuilder selectSQL = new StringBuilder();
		selectSQL.append("SELECT ");
		selectSQL.append("A.*, ");
        selectSQL.append("COUNT(").append("G.").append(Calls.INST_DOC_ID_FK).append(") AS ").append(CALL_REACH_COLUMN).append(", ");
        selectSQL.append("COUNT(").append("H.").append(Calls.INST_DOC_ID_FK).append(") AS ").append(PLAN_REACH_COLUMN);
		selectSQL.append(" FROM ");
		selectSQL.append(DoctorClasses.class.getSimpleName()).append(" A ");
		selectSQL.append(" LEFT JOIN ");
		selectSQL.append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ");
		selectSQL.append(" ON ");
		selectSQL.append("A.").append(DoctorClasses.ID).append(" = B.").append(InstitutionDoctorMaps.CLASS_ID_FK);
        // This inner join drops class rows that have no institution-doctor map or no matching
        // institution, so such classes are absent from the result rather than reported with zero
        // counts.
        selectSQL.append(" JOIN ");
        selectSQL.append(Institutions.class.getSimpleName()).append(" INS ");
        selectSQL.append(" ON INS." + Institutions.INST_ID + " = B." + InstitutionDoctorMaps.INSTITUTION_ID_FK);

        // Basis 1 keeps non-generic institutions and 2 keeps generic ones. Any other value adds no
        // filter and counts both.
        switch (callConcentrationBasis){
            // non-generic institutions only
            case 1:
                selectSQL.append(" AND ").append("INS.").append(Institutions.GENERIC).append(" = 0 ");
                break;
            // generic institutions only
            case 2:
                selectSQL.append(" AND ").append("INS.").append(Institutions.GENERIC).append(" = 1 ");
                break;
        }

		selectSQL.append(" LEFT JOIN ");
		selectSQL.append("(");
		// DISTINCT keeps G, and likewise H, to one row per inst doc, so joining both onto B cannot
		// multiply rows, and each COUNT counts a mapped inst doc at most once. Example: a class
		// with three mapped inst docs, two with a qualifying call and all three planned, gives a
		// call reach of 2 and a plan reach of 3.
		selectSQL.append("SELECT DISTINCT ").append("C.").append(Calls.INST_DOC_ID_FK);
		selectSQL.append(" FROM ");
		selectSQL.append(this.table).append(" C ");
		selectSQL.append(" JOIN ");
		selectSQL.append(CycleDays.class.getSimpleName()).append(" D ");
		selectSQL.append(" ON ");
		selectSQL.append("C.").append(Calls.CYCLE_DAY_ID_FK);
		selectSQL.append(" = ");
		selectSQL.append("D.").append(CycleDays.CYCLE_DAY_ID);
		selectSQL.append(" WHERE ");
		// This IN list scans the whole call table, not only the requested cycle. With showSpecial
		// it takes every inst doc that has any call, so it filters nothing further.
		selectSQL.append("C.").append(Calls.INST_DOC_ID_FK).append(" IN (");
		selectSQL.append(" SELECT ").append(Calls.INST_DOC_ID_FK).append(" FROM ").append(table);
		if (!showSpecial) {
			selectSQL.append(" WHERE ").append(Calls.PLANNED).append(" = ").append(1);
		}
		selectSQL.append(" ) AND ");
		selectSQL.append("D.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND ");
		selectSQL.append("D.").append(CycleDays.CYCLE_NUMBER).append(" = ? ");
        // The status test sits in its own parentheses so the optional OR on approved missed calls
        // widens only the status check, not the cycle filter. The closing ") )" after that branch
        // ends this group and then subquery G.
        selectSQL.append(" AND ((C.").append(Calls.STATUS_ID_FK).append(" = ? OR ");
        selectSQL.append("C.").append(Calls.STATUS_ID_FK).append(" = ? ) ");
		if (onlySavedByUser) {
			selectSQL.append(" OR C.").append(Calls.ID).append(" IN (SELECT ").append(MissedCalls.CALL_ID_FK)
					.append(" FROM ").append(MissedCalls.class.getSimpleName()).append(" WHERE ").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2).append(") ");
		}
		selectSQL.append(") ) G ");
		selectSQL.append(" ON ");
        selectSQL.append("B.").append(InstitutionDoctorMaps.ID).append(" = G.").append(Calls.INST_DOC_ID_FK);

        selectSQL.append(" LEFT JOIN ");
        selectSQL.append("(");
        selectSQL.append("SELECT DISTINCT ").append("E.").append(Calls.INST_DOC_ID_FK);
        selectSQL.append(" FROM ");
        selectSQL.append(this.table).append(" E ");
        selectSQL.append(" JOIN ");
        selectSQL.append(CycleDays.class.getSimpleName()).append(" F ");
        selectSQL.append(" ON ");
        selectSQL.append("E.").append(Calls.CYCLE_DAY_ID_FK);
        selectSQL.append(" = ");
        selectSQL.append("F.").append(CycleDays.CYCLE_DAY_ID);
        selectSQL.append(" WHERE ");
        selectSQL.append("E.").append(Calls.PLANNED).append(" = ").append(1);
        selectSQL.append(" AND ");
        selectSQL.append("F.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? AND ");
        selectSQL.append("F.").append(CycleDays.CYCLE_NUMBER).append(" = ? ");

        // In this mode a planned call with an approved missed-call record leaves the plan count.
        // When onlySavedByUser is true, such calls instead count as reached in G.
        if (!onlySavedByUser) {
            selectSQL.append(" AND ");
            selectSQL.append("E.").append(Calls.ID);
            selectSQL.append(" NOT IN (SELECT ").append("K.").append(MissedCalls.CALL_ID_FK);
            selectSQL.append(" FROM ").append(MissedCalls.class.getSimpleName()).append(" K ");
            selectSQL.append(" JOIN ").append(this.table).append(" J ");
            selectSQL.append(" ON ").append("K.").append(MissedCalls.CALL_ID_FK).append(" = ").append("J.").append(Calls.ID);
            selectSQL.append(" WHERE ").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2);
            selectSQL.append(" AND ").append("J.").append(Calls.PLANNED).append(" = ").append(1);
            selectSQL.append(")");
        }
        selectSQL.append(" ) H ");
        selectSQL.append(" ON ");
        selectSQL.append("B.").append(InstitutionDoctorMaps.ID).append(" = H.").append(Calls.INST_DOC_ID_FK);

		selectSQL.append(" WHERE ").append("A.").append(DoctorClasses.CLASS_VALIDITY).append(" = ?");
		// Grouping by the class id gives one row per class, which lets A.* sit beside the counts.
		selectSQL.append(" GROUP BY ").append("A.").append(DoctorClasses.ID);
		
		/* execute sql */
		open();
		// Stays null when the query returns no rows or throws, so callers get null rather than an
		// empty list.
		ArrayList<DoctorCallReach> callReaches = null;
		try {
			// The bind values fill the seven placeholders in text order: set and cycle for
			// subquery G, the two status ids, set and cycle for subquery H, then the class
			// validity flag. Neither optional branch adds a placeholder, so any new "?" must be
			// slotted into this array at its matching position.
			Cursor cursor = database.rawQuery(selectSQL.toString(),
                    new String[]{ String.valueOf(setID), String.valueOf(cycle),
                            String.valueOf(1), String.valueOf(16),
                            String.valueOf(setID), String.valueOf(cycle), String.valueOf(FlagHelper.toInt(true))
                    });

			if (cursor.moveToFirst()) {

				callReaches = new ArrayList<>();

				do {

					final DoctorCallReach doctorReach = new DoctorCallReach();
					doctorReach.setId(cursor.getLong(cursor.getColumnIndex(DoctorClasses.ID.toString())));
					doctorReach.setCode(cursor.getString(cursor.getColumnIndex(DoctorClasses.CODE.toString())));
					doctorReach.setName(cursor.getString(cursor.getColumnIndex(DoctorClasses.NAME.toString())));
					doctorReach.setMaxVisit(cursor.getInt(cursor.getColumnIndex(DoctorClasses.MAX_VISIT.toString())));
					doctorReach.setCallCount(cursor.getInt(cursor.getColumnIndex(CALL_REACH_COLUMN)));
					doctorReach.setPlanCount(cursor.getInt(cursor.getColumnIndex(PLAN_REACH_COLUMN)));

					callReaches.add(doctorReach);

				} while (cursor.moveToNext());

			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return callReaches;
	}





	/**
	 *
	 * @param instDocID - long
	 * @param startDatetime - String
	 * @param endDatetime - String
	 * @return Call
	 */
	public Call get(
		long instDocID,
		String startDatetime,
		String endDatetime) {
	
		/* building selectSQL query */
		StringBuilder selectSQL = new StringBuilder();
		// The match is on exact equality of the stored start and end datetime strings, so the
		// arguments must use the stored format.
		selectSQL.append("SELECT * FROM ").append( this.table );
		selectSQL.append(" WHERE ").append( Calls.INST_DOC_ID_FK ).append(" = ?");
		selectSQL.append(" AND ").append( Calls.START_DATETIME ).append(" = ?");
		selectSQL.append(" AND ").append( Calls.END_DATETIME ).append(" = ?");
		
		/* execute sql */
		Call call;
		this.open();
		try {		
			
			Cursor cursor = database.rawQuery( selectSQL.toString(), new String[] { 
				String.valueOf( instDocID ),
				startDatetime,
				endDatetime
			} );
			
			call = this.cursorToObject( cursor );
			
		} catch (Exception e) {
			
			// Any failure while querying or converting the cursor returns null.
			e.printStackTrace();
		
			call = null;
		}			
	
		return call;
	}


	/**
	 * Get the total call concentration of the Currently set cycle
	 * @param callConcentrationBasis - int (planned budget, generics, both)
	 * @return CallConcentration
	 */
	public CallConcentration getTotalCallConcentrationCurrentCycle(
                                                    int callConcentrationBasis) {

		// The current cycle comes from the CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER preferences,
		// the same pair read by every current-cycle method here.
		final Cycle currentCycle = new Cycle();
		currentCycle.setSetId( PreferencesManager.getInstance(this.context).getLong("CURRENT_CYCLE_SET") );
		currentCycle.setNumber( PreferencesManager.getInstance(this.context).getInt("CURRENT_CYCLE_NUMBER") );

		return this.getTotalCallConcentration(currentCycle,callConcentrationBasis, null);
	}
	
	/**
	 * 	Get the total call concentration of the Currently set cycle
	 * @param callConcentrationBasis - int (planned budget, generics, both)
	 * @param specializationCode - String
	 * @return CallConcentration
	 */
	public CallConcentration getTotalCallConcentrationCurrentCycle(
			int callConcentrationBasis,
			String specializationCode) {

		final Cycle currentCycle = new Cycle();
		currentCycle.setSetId( PreferencesManager.getInstance(this.context).getLong("CURRENT_CYCLE_SET") );
		currentCycle.setNumber( PreferencesManager.getInstance(this.context).getInt("CURRENT_CYCLE_NUMBER") );

		return this.getTotalCallConcentration(currentCycle,callConcentrationBasis, specializationCode);
	}

	/**
	 * For the given cycle, return the total call concentration for that cycle
	 * @param cycle - Cycle
	 * @param callConcentrationBasis - int (planned budget, generics, both)
	 * @param specializationCode
	 * @return CallConcentration
	 */
	public CallConcentration getTotalCallConcentration(
                                final Cycle cycle,
                                int callConcentrationBasis,
								String specializationCode) {
		CallConcentration resultCallCon = null;
		ArrayList<CallConcentration> allClassCallCon = new ArrayList<>();

		// Passes true so each class arrives as its own row before summing.
		allClassCallCon = this.getCallConcentrationsByClass(cycle, true, callConcentrationBasis, specializationCode);
		
		// No class rows yields null, not a zero-filled total.
		if(allClassCallCon.size() > 0){
			resultCallCon = new CallConcentration();
			// The total carries an empty DoctorClass because it belongs to no single class.
			resultCallCon.setDoctorClass(new DoctorClass());
			/* for every call concentration for each doctor class (incl unclassified), summate the
			 * counts */
			for(CallConcentration eachCallCon : allClassCallCon){
				resultCallCon.setCompletedByPlan(resultCallCon.getCompletedByPlan() + eachCallCon.getCompletedByPlan());
				resultCallCon.setCompletedByMaxVisit(resultCallCon.getCompletedByMaxVisit() + eachCallCon.getCompletedByMaxVisit());
				resultCallCon.setPlannedWithoutMaxVisit(resultCallCon.getPlannedWithoutMaxVisit() + eachCallCon.getPlannedWithoutMaxVisit());
				resultCallCon.setPlannedWithMaxVisit(resultCallCon.getPlannedWithMaxVisit() + eachCallCon.getPlannedWithMaxVisit());
				resultCallCon.setPlanned(resultCallCon.getPlanned() + eachCallCon.getPlanned());
				resultCallCon.setCompleted(resultCallCon.getCompleted() + eachCallCon.getCompleted());
			}
			// With nothing planned the percentage is left at its default. Example: 6 completed
			// over 8 planned gives 0.75.
			if(resultCallCon.getPlanned() > 0) {
				resultCallCon.setPercentage(Double.valueOf(resultCallCon.getCompleted()) / (double)resultCallCon.getPlanned());
			}
		}
		return resultCallCon;
	}
	
	/**
	 * Return arraylist of all call concentrations by class for the currently set cycle for this user
	 * @param inclUnclassified - boolean
	 * @param callConcentrationBasis - int (3 cases)
	 * @return ArrayList<CallConcentration>
	 */	
	public ArrayList<CallConcentration> getCallConcentrationsByClassCurrentCycle(
			boolean inclUnclassified,
			int callConcentrationBasis){
		
		Cycle currentCycle = new Cycle();
		currentCycle.setSetId( PreferencesManager.getInstance(this.context).getLong("CURRENT_CYCLE_SET") );
		currentCycle.setNumber( PreferencesManager.getInstance(this.context).getInt("CURRENT_CYCLE_NUMBER") );
		
		return this.getCallConcentrationsByClass(currentCycle,
                inclUnclassified, callConcentrationBasis, null);
	}
	
	/**
	 * For the given cycle, return arraylist of
	 * call concentrations by doctor class
	 * @param cycle - Cycle
	 * @param includeUnclassified - boolean
	 * @param callConcentrationBasis - int
	 * @param specGroup - String, specialization group code or null
	 * @return ArrayList<CallConcentration>
	 */	
	public ArrayList<CallConcentration> getCallConcentrationsByClass(
                                final Cycle cycle,
                                boolean includeUnclassified,
                                int callConcentrationBasis, String specGroup) {

		final String PLANNED_COUNT = "PLANNED_COUNT";
		
		ArrayList<CallConcentration> callConc = new ArrayList<>();

        // setting decides whether completion is measured by plan (0) or by max visit (1)
        int callConBasis = 0;
        // A missing or non-numeric setting is caught and leaves the basis at 0, completion by
        // plan.
        try {
            callConBasis = Integer.valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.CALL_CONCENTRATION_BASIS.name()));
        } catch (Exception e) {
            e.printStackTrace();
        }

		final StringBuilder selectSQL = new StringBuilder();		
		selectSQL.append("SELECT ").append("DC.").append(DoctorClasses.ID).append(", "); /* for storing the found doctor class' id */
		selectSQL.append("DC.").append(DoctorClasses.NAME).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.CODE).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.MAX_VISIT).append(", ");
		selectSQL.append("COUNT(");
		selectSQL.append("CASE ");
		// The outer counts are per class, over inst docs. Example with MAX_VISIT 2: X visited 2 of
		// 2 planned, Y 1 of 1 and Z 1 of 3 give completed by plan 2, completed by max visit 1,
		// planned without max visit 3 and planned with max visit 1.
		selectSQL.append("WHEN ").append("CC.").append(CallConFields.VISITED_COUNT).append(" >= ").append("CC.").append(CallConFields.PLANNED_COUNT).append(" THEN 1 ");
		selectSQL.append("END");
		selectSQL.append(") AS ").append(CallConFields.COMPLETED_BY_PLAN).append(", ");
		selectSQL.append("COUNT(");
		selectSQL.append("CASE ");
		selectSQL.append("WHEN ").append("CC.").append(CallConFields.VISITED_COUNT).append(" >= ").append("CC.").append(DoctorClasses.MAX_VISIT).append(" THEN 1 ");
		selectSQL.append("END");
		selectSQL.append(") AS ").append(CallConFields.COMPLETED_BY_MAX_VISIT).append(", ");
		selectSQL.append("COUNT(").append("CC.").append(CallConFields.PLANNED_COUNT).append(") AS ").append(CallConFields.PLANNED_WITHOUT_MAX_VISIT).append(", ");
		selectSQL.append("COUNT(");
		selectSQL.append("CASE ");
		selectSQL.append("WHEN ").append("CC.").append(CallConFields.PLANNED_COUNT).append(" = ").append("CC.").append(DoctorClasses.MAX_VISIT).append(" THEN 1 ");
		selectSQL.append("END");
		selectSQL.append(") AS ").append(CallConFields.PLANNED_WITH_MAX_VISIT);
		selectSQL.append(" FROM ");
		selectSQL.append(DoctorClasses.class.getSimpleName()).append(" DC ");
		selectSQL.append("JOIN ");
		/***************** EMBEDDED LEVEL 1 ****************/
		selectSQL.append("(");
		selectSQL.append("SELECT ").append("A.").append(Calls.INST_DOC_ID_FK).append(", "); /* we use this to group all cyclecalls by same institution-doctor (i.e. inst doc) */
		selectSQL.append("COUNT(");
		selectSQL.append("CASE ");
		// A planned call counts as visited when its status is 1 or 16, the same pair bound in
		// getCallReachByDoctorForCycle, or when it has an approved missed-call record.
		selectSQL.append("WHEN ").append("A.").append(Calls.STATUS_ID_FK).append(" = ").append(1).append(" OR A.").append(Calls.STATUS_ID_FK).append(" = ").append(16).append(" OR A.").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2).append(" THEN 1 ");
		selectSQL.append("END");
		selectSQL.append(") AS ").append(CallConFields.VISITED_COUNT).append(", ");
		// COUNT() counts every planned call of the cycle for the inst doc, visited or not. This
		// alias comes from the local constant, but the outer SELECT reads it as
		// CallConFields.PLANNED_COUNT, so the two spellings must stay identical.
		selectSQL.append("COUNT() AS ").append(PLANNED_COUNT).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.MAX_VISIT).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.ID).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.NAME).append(", ");
		selectSQL.append("DC.").append(DoctorClasses.CODE);
		selectSQL.append(" FROM ");
		/***************** EMBEDDED LEVEL 2 ************/
		selectSQL.append("( SELECT ");
		selectSQL.append("C.*, ");
		selectSQL.append("MC.").append(MissedCalls.STATUS_APPROVED);
		selectSQL.append(" FROM ");
		/************** DIRECT FORM *****************/
		selectSQL.append(Calls.class.getSimpleName()).append(" C ");
		selectSQL.append("JOIN ");
		selectSQL.append(CycleDays.class.getSimpleName()).append(" CD ");
		selectSQL.append("ON ");
		selectSQL.append("C.").append(Calls.CYCLE_DAY_ID_FK).append(" = ").append("CD.").append(CycleDays.CYCLE_DAY_ID);
            // The join is limited to approved (2) missed-call records, so STATUS_APPROVED in this
            // derived table is either 2 or null.
            selectSQL.append(" LEFT JOIN ");
            selectSQL.append(MissedCalls.class.getSimpleName()).append(" MC ");
            selectSQL.append("ON ");
            selectSQL.append("MC.").append(MissedCalls.CALL_ID_FK).append(" = ").append("C.").append(Calls.ID);
            selectSQL.append(" AND ");
            selectSQL.append("MC.").append(MissedCalls.STATUS_APPROVED).append(" = ").append(2);
		selectSQL.append(" WHERE ");
		// The cycle set and number are written into the SQL text, so the only bound argument in
		// this query is the specialization group.
		selectSQL.append("CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycle.getSetId()).append(" AND ");
		selectSQL.append("CD.").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycle.getNumber()).append(" AND ");
		selectSQL.append("C.").append(Calls.PLANNED);
		/************** DIRECT FORM *****************/
		selectSQL.append(")");
		selectSQL.append(" AS A JOIN ");
		selectSQL.append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ");
		selectSQL.append("ON ");
		selectSQL.append("IDM.").append(InstitutionDoctorMaps.ID).append(" = ").append("A.").append(Calls.INST_DOC_ID_FK);
        selectSQL.append(" LEFT JOIN ");
        selectSQL.append(Institutions.class.getSimpleName()).append(" INS ");
        selectSQL.append(" ON INS." + Institutions.INST_ID + " = IDM." + InstitutionDoctorMaps.INSTITUTION_ID_FK);

        switch (callConcentrationBasis){
            case 1:
                selectSQL.append(" AND ").append("INS.").append(Institutions.GENERIC).append(" = 0 ");
                break;
            case 2:
                selectSQL.append(" AND ").append("INS.").append(Institutions.GENERIC).append(" = 1 ");
                break;
        }

		// Inst docs whose map has no class get null class columns here. The outer join on CC's
		// class id then drops them, so they are never counted in any row.
		selectSQL.append(" LEFT JOIN ");
		selectSQL.append(DoctorClasses.class.getSimpleName()).append(" DC ");
		selectSQL.append("ON ");
		selectSQL.append("DC.").append(DoctorClasses.ID).append(" = ").append("IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK);
		// These inner joins keep only inst docs whose doctor's specialization is in the given
		// group. Their single placeholder is the one argument passed to rawQuery, and a null group
		// passes no arguments.
		if(specGroup != null) {
			selectSQL.append(" JOIN ");
			selectSQL.append(Doctors.class.getSimpleName()).append(" DOC");
			selectSQL.append(" ON ");
			selectSQL.append("IDM.").append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" = ").append("DOC.").append(Doctors.DOC_ID);
			selectSQL.append(" JOIN ");
			selectSQL.append(Specializations.class.getSimpleName()).append(" SPEC");
			selectSQL.append(" ON ");
			selectSQL.append("DOC.").append(Doctors.SPECIALIZATION_ID_FK).append(" = ").append("SPEC.").append(Specializations.ID);
			selectSQL.append(" AND ");
			selectSQL.append("SPEC.").append(Specializations.SPECIALIZATION_GROUP_CODE).append(" = ?");
		}

		selectSQL.append(" GROUP BY ");
		selectSQL.append("A.").append(Calls.INST_DOC_ID_FK); /* we use this to group all cyclecalls by same institution-doctor (i.e. inst doc) */
		selectSQL.append(" ORDER BY ").append(CallConFields.VISITED_COUNT).append(" DESC, ").append(PLANNED_COUNT);
		/***************** EMBEDDED LEVEL 1 ****************/
		selectSQL.append(")");
		selectSQL.append(" AS CC ON ");
		selectSQL.append("CC.").append(DoctorClasses.ID).append(" = ").append("DC.").append(DoctorClasses.ID);
		selectSQL.append(" WHERE ");		
		selectSQL.append("DC.").append(DoctorClasses.CLASS_VALIDITY);
		// Without this GROUP BY the outer COUNTs fold every class into a single row, whose class
		// columns come from one arbitrary joined row. Only with it is there one row per class,
		// ordered by name.
		if(includeUnclassified){
			selectSQL.append(" GROUP BY ");
			selectSQL.append("DC.").append(DoctorClasses.ID);
			selectSQL.append(" ORDER BY ").append("DC.").append(DoctorClasses.NAME);
		}
		/* execute the raw query */
		this.open();
		try {
			Cursor cursor = database.rawQuery(selectSQL.toString(),
					specGroup != null ? new String[]{ specGroup } : null);
			if (cursor.moveToFirst()) {
				do {
					CallConcentration call = new CallConcentration();
					
					DoctorClass doctorClass = new DoctorClass();
					doctorClass.setId( cursor.getLong(cursor.getColumnIndex( DoctorClasses.ID.name() )) );
					doctorClass.setName( cursor.getString(cursor.getColumnIndex( DoctorClasses.NAME.name() )) );
					doctorClass.setCode( cursor.getString(cursor.getColumnIndex( DoctorClasses.CODE.name() )) );
					doctorClass.setMaxVisit( cursor.getInt( cursor.getColumnIndex( DoctorClasses.MAX_VISIT.name() ) ) );
					call.setDoctorClass(doctorClass);

					call.setCompletedByPlan( cursor.getInt(cursor.getColumnIndex( CallConFields.COMPLETED_BY_PLAN.name() )) );
					call.setCompletedByMaxVisit( cursor.getInt(cursor.getColumnIndex( CallConFields.COMPLETED_BY_MAX_VISIT.name() )) );

					call.setPlannedWithoutMaxVisit( cursor.getInt(cursor.getColumnIndex( CallConFields.PLANNED_WITHOUT_MAX_VISIT.name() )) );
					call.setPlannedWithMaxVisit( cursor.getInt(cursor.getColumnIndex( CallConFields.PLANNED_WITH_MAX_VISIT.name() )) );

                    // Both bases divide by the number of planned inst docs. With the example
                    // above, basis 0 gives 2/3 and basis 1 gives 1/3. Any other basis sets neither
                    // field here.
                    if (callConBasis == 0) {
                        call.setCompleted(call.getCompletedByPlan());
                        call.setPlanned(call.getPlannedWithoutMaxVisit());
                    } else if (callConBasis == 1) {
                        call.setCompleted(call.getCompletedByMaxVisit());
                        call.setPlanned(call.getPlannedWithoutMaxVisit());
                    }

					if(call.getPlanned() > 0){ // avoid division by zero
						// Both counts run over the same inst-doc rows, so the percentage is a
						// fraction between 0 and 1, not scaled by 100.
						call.setPercentage(Double.valueOf(call.getCompleted()) / (double)call.getPlanned());
					}

					callConc.add(call);
					
				} while (cursor.moveToNext());

			}/* end if */

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return callConc;
	}

}
