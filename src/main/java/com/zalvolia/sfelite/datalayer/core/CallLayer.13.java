package com.zalvolia.sfelite.datalayer.core;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CallDistrictManagers;
import com.zalvolia.sfelite.database.tables.CallNotes;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.MissedCalls;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.utility.DoctorCallRate;
import com.zalvolia.sfelite.utilities.FlagHelper;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Read-only queries over the inherited table joined with cycle days, notes, managers and doctor
 * classes. Every method calls open() itself and catches all exceptions. On failure, list methods
 * return null and count methods return 0.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {
	
	/**
	 * Loads all unsent calls based on their date which don't have post call notes
	 * @return Array of Calls
	 */
	public ArrayList<Call> getUnsentCallDatesWithoutPostCallNotes(Cycle cycle, int status, int lastCallStatus) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT A.* ");
		
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ");
		query.append(" ON B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" = A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		
		query.append(" WHERE ");
		query.append("(A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?");
		query.append(" OR A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?)");
		
		query.append(" AND ");
		query.append("B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ?");
		
		query.append(" AND ");
		query.append("B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ?");
		
		// A call is dropped if it has any note of type 2, 3, 4 or 5, even one of them alone.
		query.append(" AND A.");
		query.append(Calls.ID);
		query.append(" NOT IN (SELECT C.");
		query.append(CallNotes.CALL_ID_FK);
		query.append(" FROM ");
		query.append(CallNotes.class.getSimpleName());
		query.append(" C ");
		query.append("WHERE ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(2);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(3);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(4);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(5);
		query.append(" ) ");
		
		// The two status arguments only choose the PLANNED filter; the status values bound to the
		// query are fixed. Both in {2,3} or both outside it adds no filter. Only status in {2,3}
		// keeps planned calls. Only lastCallStatus in {2,3} keeps unplanned calls.
		if((status == 2 || status == 3) && (lastCallStatus == 2 || lastCallStatus == 3)) {
		//NO NEED TO SPECIFY
		}else if(status == 2 || status == 3){
			query.append(" AND A.");
			query.append(Calls.PLANNED);
		}else if(lastCallStatus == 2 || lastCallStatus == 3) {
			query.append(" AND NOT A.");
			query.append(Calls.PLANNED);
		}
		
		// Both tests are needed because SQL treats '' as a value, not as NULL. A call counts as
		// unposted either way.
		query.append(" AND (A.");
		query.append(Calls.LAST_POSTED_DATE);
		query.append(" IS NULL");
		query.append(" OR A.");
		query.append(Calls.LAST_POSTED_DATE);
		query.append(" = '')");
		
		open();
		
		ArrayList<Call> calls = null;
		
		try {
			// Argument order must follow the placeholders: the two status values, then cycle
			// number, then set id.
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(16), String.valueOf(505), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
			
			calls = cursorToList(cursor);
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return calls;
	}
	
	/**
	 * Loads all unsent calls based on their date which don't have post call notes outside of the current cycle
	 * @return Array of all unsent calls not part of the current cycle which don't have post call notes
	 */
	public ArrayList<Call> getUnsentCallDatesWithoutPostCallNotesNotRelatedToCycle(Cycle cycle, int status, int lastCallStatus) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT A.* ");
		
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ");
		query.append(" ON B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" = A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		
		query.append(" WHERE ");
		query.append("A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?");
		
		// A row is outside the cycle when either the number or the set differs. For example, cycle
		// 3 of another set is included even though the number matches.
		query.append(" AND (");
		
		query.append("B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" <> ?");
		
		query.append(" OR ");
		query.append("B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" <> ?)");
		
		query.append(" AND A.");
		query.append(Calls.ID);
		query.append(" NOT IN (SELECT C.");
		query.append(CallNotes.CALL_ID_FK);
		query.append(" FROM ");
		query.append(CallNotes.class.getSimpleName());
		query.append(" C ");
		query.append("WHERE ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(2);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(3);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(4);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(5);
		query.append(" ) ");
        
        // Same PLANNED rule as in the per-cycle query.
        if((status == 2 || status == 3) && (lastCallStatus == 2 || lastCallStatus == 3)) {
            //NO NEED TO SPECIFY
        }else if(status == 2 || status == 3){
            query.append(" AND ");
            query.append(Calls.PLANNED);
        }else if(lastCallStatus == 2 || lastCallStatus == 3) {
            query.append(" AND NOT ");
            query.append(Calls.PLANNED);
        }
		
		query.append(" AND (A.");
		query.append(Calls.LAST_POSTED_DATE);
		query.append(" IS NULL");
		query.append(" OR A.");
		query.append(Calls.LAST_POSTED_DATE);
		query.append(" = '')");
		
		open();
		
		ArrayList<Call> calls = null;
		
		try {
			// Only three placeholders here: status, cycle number, set id.
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(16), String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
			
			calls = cursorToList(cursor);
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return calls;
	}
	
	/**
	 * Loads all unsent call dates where the call doesn't have post call notes
	 * @return Array of the signed day ID's for specific call
	 */
	public ArrayList<String> getUnsentCallDatesWithoutPostCallNotesCount(int status, int lastCallStatus) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT ");
		query.append(Calls.SIGNED_DAY_ID);
		
		query.append(" FROM ");
		query.append(table);
		
		query.append(" WHERE ");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?");
		query.append(" AND ");
		query.append(Calls.ID);
		query.append(" NOT IN (SELECT ");
		query.append(CallNotes.CALL_ID_FK);
		query.append(" FROM ");
		query.append(CallNotes.class.getSimpleName());
		query.append(" WHERE ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(2);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(3);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(4);
		query.append(" OR ");
		query.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
		query.append(" = ");
		query.append(5);
		query.append(" ) ");
        
        // Same PLANNED rule as in the per-cycle query, applied without a join.
        if((status == 2 || status == 3) && (lastCallStatus == 2 || lastCallStatus == 3)) {
            //NO NEED TO SPECIFY
        }else if(status == 2 || status == 3){
            query.append(" AND ");
            query.append(Calls.PLANNED);
        }else if(lastCallStatus == 2 || lastCallStatus == 3) {
            query.append(" AND NOT ");
            query.append(Calls.PLANNED);
        }
		
		open();
		
		ArrayList<String> calls = null;
		
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(16)});
			
			// Returns null, not an empty list, when nothing matches.
			if(cursor.moveToFirst()) {
				calls = new ArrayList<String>();
				
				do {
					calls.add(cursor.getString(0));
				} while(cursor.moveToNext());
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return calls;
	}
	
	/**
	 * Loads call dates where there's no manager signature
	 * @return Array of the signed day ID's for specified calls
	 */
	public ArrayList<String> getUnsentCallsWithNoManagerSignature() {
		try {
			Integer.valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.SIGNATURE_WORK_WITH_OPTION.name()));
		} catch(Exception e) {}
		
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT A.");
		query.append(Calls.SIGNED_DAY_ID);
		
		query.append(" FROM ");
		query.append(table);
		query.append(" A ");
		
		// The LEFT JOIN plus the IS NULL test keeps calls with no manager row at all as well as
		// calls whose manager row has no signature path.
		query.append(" LEFT JOIN ");
		query.append(CallDistrictManagers.class.getSimpleName());
		query.append(" B ");
		query.append(" ON A.");
		query.append(Calls.ID);
		query.append(" = B.");
		query.append(CallDistrictManagers.CALL_ID_FK);
		
		query.append(" WHERE ");
		query.append("(A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" IS NOT NULL OR A.");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" > 0)");
		
		query.append(" AND ");
		query.append("B.");
		query.append(CallDistrictManagers.SIGNATURE_PATH);
		query.append(" IS NULL");
		
		query.append(" AND A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?");
		
		// JOINT_CALL is used as a bare boolean, so only joint calls remain.
		query.append(" AND A.");
		query.append(Calls.JOINT_CALL);
		
		open();
		
		ArrayList<String> calls = null;
		
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(16)});
			
			// Returns null, not an empty list, when nothing matches.
			if(cursor.moveToFirst()) {
				calls = new ArrayList<String>();
				
				do {
					calls.add(cursor.getString(0));
				} while(cursor.moveToNext());
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return calls;
	}
	
	/**
	 * Returns the count of records where there's a make-up call
	 * @param cycle
	 * @return Call count
	 */
	public int getRecoveredCallCount(Cycle cycle) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT COUNT(*) FROM ");
		query.append(table);
		query.append(" A ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ");
		query.append(" ON A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" =  B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		
		query.append(" WHERE ");
		query.append("B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ?");
		
		query.append(" AND ");
		query.append("B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");

		query.append(" AND ");
		query.append("A.");
		query.append(Calls.MAKEUP);
		query.append(" = ? ");
		
		query.append(" AND (A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? ");
		
		query.append(" OR A.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ?)");
		
		open();
		int count = 0;
		
		try {
			// Argument order: set id, cycle number, makeup flag, then the two accepted status
			// values.
			Cursor cursor = database.rawQuery(query.toString(), new String[]{ String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(FlagHelper.toInt(true)), String.valueOf(16), String.valueOf(1) });
			
			if(cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Returns the count of quick signed calls for the given day
	 * @param cycleDay
	 * @return Quick sign count
	 */
	public int getQuickSignCount(CycleDay cycleDay) {
		// The true flag is written into the SQL; only the signed day is bound.
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT COUNT(*) FROM ");
		query.append(table);
		query.append(" WHERE ");
		query.append(Calls.QUICK_SIGN);
		query.append(" = ");
		query.append(FlagHelper.toInt(true));
		query.append(" AND ");
		query.append(Calls.SIGNED_DAY_ID);
		query.append(" = ?");
		
		open();
		int count = 0;
		
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycleDay.getId())});
			
			if(cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Counts quick-signed calls over every day of the cycle, matched through the cycle day join.
	 * Argument order is set id, then number.
	 */
	public int getQuickSignCount(Cycle cycle) {
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT COUNT(*) FROM ");
		query.append(table);
		query.append(" A ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ");
		
		query.append(" ON A.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" = B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		
		query.append(" WHERE ");
		query.append("A.");
		query.append(Calls.QUICK_SIGN);
		query.append(" = ");
		query.append(FlagHelper.toInt(true));
		query.append(" AND ");
		query.append("B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ?");
		query.append(" AND ");
		query.append("B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ?");
		
		open();
		int count = 0;
		
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber())});
			
			if(cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Returns a list of DoctorCallRate for specified cycle
	 * @param setId
	 * @param cycleNumber
     * @param includeMissed
     * @param filter
     * @param joint
	 * @return List of call rates per doctor class
	 */
	public ArrayList<DoctorCallRate> getCallRateByDoctorForCycle(long setId, long cycleNumber, boolean includeMissed, int filter, boolean joint) {
		// These aliases name the subquery count columns, and cursor lookups later read them by the
		// same names.
		final String CALL_COUNT_COLUMN = "CALL_COUNT_COLUMN";
		final String PLAN_COUNT_COLUMN = "PLAN_COUNT_COLUMN";
		
		StringBuilder query = new StringBuilder();
		
		// The counts come per institution-doctor map from G and H, and SUM rolls them up to the
		// doctor class. For example, a class with two doctors having 3 and 1 calls reports 4.
		// COALESCE turns classes with no matching calls or plans into 0 instead of NULL.
		query.append("SELECT A.*, COALESCE(SUM(G.");
        query.append(CALL_COUNT_COLUMN);
        query.append("), 0) AS ");
        query.append(CALL_COUNT_COLUMN);
        query.append(", COALESCE(SUM(H.");
        query.append(PLAN_COUNT_COLUMN);
        query.append("), 0) AS ");
        query.append(PLAN_COUNT_COLUMN);
        query.append(" FROM ");
		
		query.append(DoctorClasses.class.getSimpleName());
		query.append(" A ");
		
		query.append(" LEFT JOIN ");
		
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" B ");
		
		query.append(" ON A.");
		query.append(DoctorClasses.ID);
		query.append(" = B.");
		query.append(InstitutionDoctorMaps.CLASS_ID_FK);
		
		// This is an inner join after the LEFT JOIN, so a class row survives only if its map row
		// points at an existing institution.
		query.append(" JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" INS ");
		query.append(" ON INS.");
		query.append(Institutions.INST_ID);
		query.append(" = B.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		
		//FILTER GENERIC
		//GENERIC
		if(filter == 2) {
			query.append(" AND INS.");
			query.append(Institutions.GENERIC);
			query.append(" = 1 ");
		//NON GENERIC
		} else if(filter == 1) {
			query.append(" AND INS.");
			query.append(Institutions.GENERIC);
			query.append(" = 0 ");
		}
		
		query.append(" LEFT JOIN (SELECT C.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" AS ");
		query.append(Calls.INST_DOC_ID_FK);
		
		query.append(", COUNT(C.");
		query.append(Calls.ID);
		query.append(") AS ");
		query.append(CALL_COUNT_COLUMN);
		
		query.append(" FROM ");
		query.append(table);
		query.append(" C ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" D ");
		
		query.append(" ON C.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" = D.");
		query.append(CycleDays.CYCLE_DAY_ID);
		
		// Cycle limits sit in the join condition. The inner join still drops calls from other
		// cycles.
		query.append(" AND D.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? AND D.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");
		
		query.append(" WHERE ");

        // When joint is false, only planned calls count. When it is true, planned and unplanned
        // both count.
        if(!joint) {
            query.append(" C.");
            query.append(Calls.PLANNED);
            query.append(" = ");
            query.append(1);
            query.append(" AND ");
        }
		
		// The double parenthesis closes at the final ") " below. This keeps the PLANNED condition
		// applied to both the status test and the missed-call alternative.
		query.append(" ((C.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? OR C.");
		query.append(Calls.STATUS_ID_FK);
		query.append(" = ? )");
		
		// Adds calls with an approved missed record (STATUS_APPROVED = 2), whatever their status.
		if(includeMissed) {
			query.append(" OR C.");
			query.append(Calls.ID);
			query.append(" IN (SELECT ");
			query.append(MissedCalls.CALL_ID_FK);
			query.append(" FROM ");
			query.append(MissedCalls.class.getSimpleName());
			
			query.append(" WHERE ");
			query.append(MissedCalls.STATUS_APPROVED);
			query.append(" = ");
			query.append(2);
			query.append(") ");
		}
		
		query.append(") ");
		
		query.append("GROUP BY C.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" ) G ");
		
		query.append(" ON B.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" = G.");
		query.append(Calls.INST_DOC_ID_FK);
		
		query.append(" LEFT JOIN (SELECT E.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" AS ");
		query.append(Calls.INST_DOC_ID_FK);
		
		query.append(", COUNT(E.");
		query.append(Calls.ID);
		query.append(") AS ");
		query.append(PLAN_COUNT_COLUMN);
		
		query.append(" FROM ");
		query.append(table);
		query.append(" E ");
		
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" F ");
		
		query.append(" ON E.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(" = F.");
		query.append(CycleDays.CYCLE_DAY_ID);
		
		query.append(" WHERE E.");
		query.append(Calls.PLANNED);
		query.append(" = ");
		query.append(1);
		
		query.append(" AND F.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? AND F.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");
		
		// When missed calls are left out of the call count, planned calls with an approved missed
		// record are also taken out of the plan count. Both figures then cover the same calls.
		if(!includeMissed) {
			query.append(" AND E.");
			query.append(Calls.ID);
			query.append(" NOT IN (SELECT K.");
			query.append(MissedCalls.CALL_ID_FK);
			query.append(" FROM ");
			query.append(MissedCalls.class.getSimpleName());
			query.append(" K ");
			
			query.append(" JOIN ");
			query.append(table);
			query.append(" J ");
			
			query.append(" ON K.");
			query.append(MissedCalls.CALL_ID_FK);
			query.append(" = J.");
			query.append(Calls.ID);
			
			query.append(" WHERE ");
			query.append(MissedCalls.STATUS_APPROVED);
			query.append(" = ");
			query.append(2);
			query.append(" AND J.");
			query.append(Calls.PLANNED);
			query.append(" = ");
			query.append(1);
			query.append(")");
		}
		
		query.append(" GROUP BY E.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" ) H ");
		
		query.append(" ON B.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" = H.");
		query.append(Calls.INST_DOC_ID_FK);
		
		// Only classes whose validity matches the bound flag are listed. There is one row per
		// class because of GROUP BY.
		query.append(" WHERE A.");
		query.append(DoctorClasses.CLASS_VALIDITY);
		query.append("  = ? GROUP BY A.");
		query.append(DoctorClasses.ID);
		
		open();
		
		ArrayList<DoctorCallRate> doctorCallRates = null;
		
		try {
			// Seven values in placeholder order: set id and cycle number for G, the two status
			// values, set id and cycle number for H, then the validity flag.
			Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(setId), String.valueOf(cycleNumber), String.valueOf(1), String.valueOf(16), String.valueOf(setId), String.valueOf(cycleNumber), String.valueOf(FlagHelper.toInt(true))});
			
			// Returns null, not an empty list, when no class matches.
			if(cursor.moveToFirst()) {
				doctorCallRates = new ArrayList<DoctorCallRate>();
				
				do {
					DoctorCallRate doctorCallRate = new DoctorCallRate();
					
					// Columns are found by name. A.* supplies the class columns, and the two
					// aliases supply the counts.
					doctorCallRate.setId(cursor.getLong(cursor.getColumnIndex(DoctorClasses.ID.toString())));
					doctorCallRate.setCode(cursor.getString(cursor.getColumnIndex(DoctorClasses.CODE.toString())));
					doctorCallRate.setName(cursor.getString(cursor.getColumnIndex(DoctorClasses.NAME.toString())));
					doctorCallRate.setMaxVisit(cursor.getInt(cursor.getColumnIndex(DoctorClasses.MAX_VISIT.toString())));
					doctorCallRate.setCallCount(cursor.getInt(cursor.getColumnIndex(CALL_COUNT_COLUMN)));
					doctorCallRate.setPlanCount(cursor.getInt(cursor.getColumnIndex(PLAN_COUNT_COLUMN)));
					
					doctorCallRates.add(doctorCallRate);
				} while(cursor.moveToNext());
			}
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return doctorCallRates;
	}


}
