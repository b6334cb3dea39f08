package com.zalvolia.sfelite.datalayer.core;
import android.util.Log;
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
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import net.sqlcipher.Cursor;

/**
 * Counting queries for calls within a cycle. Each method builds its SQL as text, runs it, and
 * returns 0 if the query throws.
 */
public class CallLayer extends CoreLayer
implements DatabaseCursor
{
	/**
	 * Counts the planned calls of the given cycle that have no missed-call record.
	 *
	 * @param currentCycle the cycle to count calls for
	 * @param regardlessOfStatus also count the planned calls that do have a missed-call record
	 * @param filterDate only count calls scheduled up to today
	 * @return the number of matching calls
	 */
	public int getUnprocessedCallCountRegardlessOfStatus(Cycle currentCycle, boolean regardlessOfStatus, boolean filterDate) {
		CycleDay today = DataLayer.cycleDay.getCurrentCycleDay();

		StringBuilder query = new StringBuilder();

		int nCount = 0;

		if ( regardlessOfStatus ) {
			// This first part counts planned calls through their missed-call rows.
			query.append(" SELECT COUNT(*) FROM ");
			query.append(table);
			query.append(" A ");

			// The inner join leaves out calls with no matching institution-doctor map.
			query.append(" JOIN ");
			query.append(InstitutionDoctorMaps.class.getSimpleName());
			query.append(" IDM ON IDM.");
			query.append(InstitutionDoctorMaps.ID);
			query.append(" = A.");
			query.append(Calls.INST_DOC_ID_FK);


			query.append(" JOIN ");
			query.append(MissedCalls.class.getSimpleName());
			query.append(" B ");
			query.append(" ON A.");
			query.append(Calls.ID);
			query.append(" = B.");
			query.append(MissedCalls.CALL_ID_FK);

			query.append(" JOIN ");
			query.append(CycleDays.class.getSimpleName());
			query.append(" C ");
			// A call is placed on its reschedule day when RESCHEDULE_DATE is set and above 0,
			// otherwise on its original cycle day. Example: CYCLE_DAY_ID_FK 5 with RESCHEDULE_DATE
			// 12 lands on cycle day 12, and with RESCHEDULE_DATE 0 or NULL it lands on day 5.
			query.append(" ON CASE WHEN A.");
			query.append(Calls.RESCHEDULE_DATE);
			query.append(" > 0 AND A.");
			query.append(Calls.RESCHEDULE_DATE);
			query.append(" IS NOT NULL THEN A.");
			query.append(Calls.RESCHEDULE_DATE);
			query.append(" ELSE A.");
			query.append(Calls.CYCLE_DAY_ID_FK);
			query.append(" END = C.");
			query.append(CycleDays.CYCLE_DAY_ID);
			query.append(" WHERE C.");
			query.append(CycleDays.CYCLE_SET_ID_FK);
			query.append(" = ");
			query.append(currentCycle.getSetId());
			query.append(" AND C.");
			query.append(CycleDays.CYCLE_NUMBER);
			query.append(" = ");
			query.append(currentCycle.getNumber());

			// Only days up to and including today count. The date is compared as quoted text.
			if ( filterDate )  {
				query.append(" AND C.");
				query.append(CycleDays.DATE);
				query.append(" <= '");
				query.append(today.getDate());
				query.append("'");
			}

			query.append(" AND A.");
			query.append(Calls.PLANNED);

			// UNION ALL keeps both count rows even when they are equal, so they can be summed
			query.append(" UNION ALL");
		}

		query.append(" SELECT COUNT(*) FROM ");
		query.append(table);
		query.append(" A ");

		query.append(" JOIN ");
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" IDM ON IDM.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" = A.");
		query.append(Calls.INST_DOC_ID_FK);

		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" C ");
		query.append(" ON CASE WHEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" > 0 AND A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" IS NOT NULL THEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" ELSE A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" END = C.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE C.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ");
		query.append(currentCycle.getSetId());
		query.append(" AND C.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ");
		query.append(currentCycle.getNumber());

		if ( filterDate )  {
			query.append(" AND C.");
			query.append(CycleDays.DATE);
			query.append(" <= '");
			query.append(today.getDate());
			query.append("'");
		}

		// If any missed-call row has a NULL call id, NOT IN matches nothing and this part counts
		// 0.
		query.append(" AND A.").append(Calls.ID).append(" NOT IN ( SELECT ")
				.append(MissedCalls.CALL_ID_FK).append(" FROM ")
				.append(MissedCalls.class.getSimpleName()).append(" )");

		query.append(" AND A.");
		query.append(Calls.PLANNED);

		open();

		try {
			Cursor cursor = database.rawQuery(query.toString(), null);
			// With regardlessOfStatus the query returns two count rows, which are summed here.
			// Example: 3 calls with missed-call rows plus 7 without gives 10. Otherwise there is a
			// single row.
			if (cursor.moveToFirst()) {
				do {
					nCount += cursor.getInt(0);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return nCount;
	}

	/**
	 * Counts planned calls in the cycle, placed by reschedule day as above, whose status is
	 * neither 1 nor 16. Status 14 is also left out unless includeAllStatus is set. Approved missed
	 * calls are excluded only when filterApprovedMissedCalls is false.
	 */
	public int getUnprocessedCallCount(Cycle currentCycle, boolean includeAllStatus, boolean filterDate, boolean filterApprovedMissedCalls) {
		CycleDay today = DataLayer.cycleDay.getCurrentCycleDay();

		StringBuilder query = new StringBuilder();
		// With no GROUP BY this yields one row. Only column 0, the count, is read, and the A.*
		// values are ignored.
		query.append(" SELECT COUNT(*), A.* FROM ");
		query.append(table);
		query.append(" A ");

		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" C ");
		query.append(" ON CASE WHEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" > 0 AND A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" IS NOT NULL THEN A.");
		query.append(Calls.RESCHEDULE_DATE);
		query.append(" ELSE A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" END = C.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE C.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ");
		query.append(currentCycle.getSetId());
		query.append(" AND C.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ");
		query.append(currentCycle.getNumber());

		if ( filterDate )  {
			query.append(" AND C.");
			query.append(CycleDays.DATE);
			query.append(" <= '");
			query.append(today.getDate());
			query.append("'");
		}

		query.append(" AND A.");
		query.append(Calls.PLANNED);

		// 16 and 1 are the statuses getCoveredCallCount counts, so those calls are left out here.
		query.append(" AND A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" NOT IN ( ");
		query.append(1);
		query.append(" , ");
		query.append(16);
		query.append(")");

		if (!includeAllStatus) {
			query.append(" AND A.");
			query.append(Calls.STATUS_ID_FK);
			query.append(" NOT IN (");
			query.append(14);
			query.append(")");
		}

		if (!filterApprovedMissedCalls) {
			query.append(" AND A.");
			query.append(Calls.ID);
			query.append(" NOT IN (SELECT ");
			query.append(MissedCalls.ID);
			query.append(" FROM ");
			query.append(MissedCalls.class.getSimpleName());
			query.append(" WHERE ");
			query.append(MissedCalls.STATUS_APPROVED);
			query.append(")");

		}

		Log.d("JORDAN", "Query: " + query.toString());

		int nCount = 0;

		open();

		try {
			Cursor c = database.rawQuery(query.toString(), null);

			if (c.moveToFirst()) {
				do {
					nCount += c.getInt(0);
				} while (c.moveToNext());
			}

			c.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return nCount;
	}

	/**
	 * Takes the current cycle from the CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER preferences.
	 */
	public int getUnprocessedCallCountForCurrentCycleUpToCurrentDate(boolean includeAllStatus, boolean filterDate) {
		Cycle cycle = new Cycle();
		cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
		cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

		return getUnprocessedCallCount(cycle, includeAllStatus, filterDate, true);
	}
	public int getUnprocessedCallCountForCurrentCycle(boolean includeAllStatus) {
		Cycle cycle = new Cycle();
		cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
		cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

		return getUnprocessedCallCount(cycle, includeAllStatus, true, true);
	}
	/**
	 * Passing false for filterApprovedMissedCalls adds the approved-missed-call exclusion.
	 */
	public int getUnprocessedCallCountForCurrentCycle() {
		Cycle cycle = new Cycle();
		cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
		cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

		return getUnprocessedCallCount(cycle, true, true, false);
	}

	public int getCoveredCallCountForCurrentCycle(boolean checkPlanned, int includeGeneric, boolean checkPlan) {
		Cycle cycle = new Cycle();
		cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
		cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

		return getCoveredCallCount(cycle, checkPlanned, includeGeneric, checkPlan, null);
	}

	public int getCoveredCallCountForCurrentCycle(boolean checkPlanned, int includeGeneric, boolean checkPlan, String specializationGroupCode) {
		Cycle cycle = new Cycle();
		cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
		cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));

		return getCoveredCallCount(cycle, checkPlanned, includeGeneric, checkPlan, specializationGroupCode);
	}

	/**
	 * Counts distinct calls of the cycle with status 16 or 1, placed by their original cycle day
	 * and not by reschedule date. The specialization group filter applies only when
	 * specializationGroupCode is not null.
	 */
	public int getCoveredCallCount(Cycle cycle, boolean checkPlanned, int includeGeneric, boolean checkPlan, String specializationGroupCode) {
		StringBuilder query = new StringBuilder();

		// The inner query groups by call id, so a call that joins several plan detail rows is
		// counted once. Example: one call matching 3 plan details adds 1, not 3.
		query.append("SELECT COUNT(1) FROM (");

		query.append(" SELECT A.");

		query.append(Calls.ID);

		query.append(" FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ON A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" =  B.");
		query.append(CycleDays.CYCLE_DAY_ID);

		query.append(" LEFT JOIN ");
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" IDM ON A.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = IDM.");
		query.append(InstitutionDoctorMaps.ID);

		query.append(" LEFT JOIN ");
		query.append(DoctorClasses.class.getSimpleName());
		query.append(" DC ON IDM.");
		query.append(InstitutionDoctorMaps.CLASS_ID_FK);
		query.append(" = DC.");
		query.append(DoctorClasses.ID);
		query.append(" AND DC.");
		query.append(DoctorClasses.CLASS_VALIDITY);

		query.append(" LEFT JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" INS ");
		query.append(" ON INS.");
		query.append(Institutions.INST_ID);
		query.append(" = IDM.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);

		// 1 joins only non-generic institutions and 2 only generic ones. Any other value puts no
		// generic condition on the join.
		if ( includeGeneric == 1 ) {
			query.append(" AND INS.");
			query.append(Institutions.GENERIC);
			query.append(" = 0 ");
		} else if ( includeGeneric == 2 ) {
			query.append(" AND INS.");
			query.append(Institutions.GENERIC);
			query.append(" = 1 ");
		}

		// Together with the PD check after the WHERE clause, this keeps only calls whose
		// institution-doctor map has a plan detail in a plan of the call's cycle.
		if ( checkPlan ) {
			query.append(" LEFT JOIN ");
			query.append(Plans.class.getSimpleName());
			query.append(" P ");
			query.append(" ON P.");
			query.append(Plans.CYCLE_SET_ID_FK);
			query.append(" = B.");
			query.append(CycleDays.CYCLE_SET_ID_FK);
			query.append(" AND P.");
			query.append(Plans.CYCLE_NUMBER);
			query.append(" = B.");
			query.append(CycleDays.CYCLE_NUMBER);

			query.append(" LEFT JOIN ");
			query.append(PlanDetails.class.getSimpleName());
			query.append(" PD ");
			query.append(" ON P.");
			query.append(Plans.ID);
			query.append(" = PD.");
			query.append(PlanDetails.PLAN_ID_FK);
			query.append(" AND PD.");
			query.append(PlanDetails.INST_DOC_ID_FK);
			query.append(" = A.");
			query.append(Calls.INST_DOC_ID_FK);
			query.append(" AND PD.");
			query.append(PlanDetails.PLAN_DETAIL_ID);
			query.append(" NOT NULL ");
		}

		// These inner joins drop calls whose doctor or specialization is missing, or whose
		// specialization is outside the group.
		if ( specializationGroupCode != null ) {
			query.append(" JOIN ");
			query.append(Doctors.class.getSimpleName());
			query.append(" DOC");
			query.append(" ON IDM.");
			query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
			query.append(" = DOC.");
			query.append(Doctors.DOC_ID);

			query.append(" JOIN ");
			query.append(Specializations.class.getSimpleName());
			query.append(" SPEC");
			query.append(" ON DOC.");
			query.append(Doctors.SPECIALIZATION_ID_FK);
			query.append(" = SPEC.");
			query.append(Specializations.ID);
			query.append(" AND SPEC.");
			query.append(Specializations.SPECIALIZATION_GROUP_CODE);
			query.append(" = ?");
		}

		query.append(" WHERE B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? AND B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");

		query.append(" AND (A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? OR A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? )");

		// A call counts only if its institution-doctor map links to a doctor class passing
		// CLASS_VALIDITY.
		query.append(" AND DC.");
		query.append(DoctorClasses.CLASS_VALIDITY);
		// When checkPlanned is false, the call's planned flag decides. When it is true, the flag
		// is ignored and the institution-doctor map must instead appear in a plan detail on a day
		// of the same cycle.
		if ( !checkPlanned ) {
			query.append(" AND ");
			query.append(Calls.PLANNED);
			query.append(" = ");
			query.append(1);
		} else {
			query.append(" AND A.");
			query.append(Calls.INST_DOC_ID_FK);
			query.append(" IN ( ");
			query.append("SELECT ");
			query.append(PlanDetails.INST_DOC_ID_FK);
			query.append(" FROM ");
			query.append(Plans.class.getSimpleName());
			// Inside this subquery, A, B and C name Plans, PlanDetails and CycleDays, not the
			// outer tables.
			query.append(" A ");
			query.append(" JOIN ");
			query.append(PlanDetails.class.getSimpleName());
			query.append(" B ");
			query.append(" ON A.");
			query.append(Plans.ID);
			query.append(" = B.");
			query.append(PlanDetails.PLAN_ID_FK);

			query.append(" JOIN ");
			query.append(CycleDays.class.getSimpleName());
			query.append(" C ");
			query.append(" ON B.");
			query.append(PlanDetails.CYCLE_DAY_ID_FK);
			query.append(" = C.");
			query.append(CycleDays.CYCLE_DAY_ID);
			query.append(" WHERE C.");
			query.append(CycleDays.CYCLE_SET_ID_FK);
			query.append(" = ");
			// Writing these values into the text keeps the bound arguments at four, or five with a
			// group code.
			query.append(cycle.getSetId());
			query.append(" AND C.");
			query.append(CycleDays.CYCLE_NUMBER);
			query.append(" = ");
			query.append(cycle.getNumber());
			query.append(")");
		}

		if (checkPlan) {
			query.append(" AND PD.");
			query.append(PlanDetails.PLAN_DETAIL_ID);
			query.append(" NOT NULL ");
		}

		query.append(" GROUP BY A.");
		query.append(Calls.ID);

		query.append(")");

		int nCount = 0;

		open();

		try {
			String[] args;
			if ( specializationGroupCode != null ) {
				// the specialization group code placeholder comes before those of the WHERE clause
				args = new String[]{specializationGroupCode, String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(16), String.valueOf(1) };
			} else {
				args = new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(16), String.valueOf(1) };
			}

			Log.d(getClass().getSimpleName(), query.toString());
			Cursor c = database.rawQuery(query.toString(), args);

			if (c.moveToFirst())
				nCount = c.getInt(0);

			c.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return nCount;
	}

	/**
	 * Counts the calls of one institution-doctor map in the cycle with status 16 or 1, placed by
	 * their original cycle day.
	 */
	public int getCoveredCallCount(Cycle cycle, long instDocId, boolean checkPlanned) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT COUNT(*) FROM ");
		query.append(table);
		query.append(" A JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ON A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" =  B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? AND B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");

		query.append(" AND (A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? OR A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? ) ");

		query.append(" AND A.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" = ? ");

		if ( !checkPlanned ) {
			query.append(" AND ");
			query.append(Calls.PLANNED);
			query.append(" = ");
			query.append(1);
		}

		int nCount = 0;

		open();

		try {
			// The argument order follows the placeholders: set id, cycle number, the two statuses,
			// then instDocId.
			Cursor c = database.rawQuery(query.toString(), new String[]{ String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(16), String.valueOf(1), String.valueOf(instDocId) });
			if (c.moveToFirst())
				nCount = c.getInt(0);

			c.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return nCount;
	}


}
