/*
 * Stores and queries plan rows, each keyed by a cycle set id and a cycle number, in the Plans
 * table of the database chosen by a stored preference. It also runs count and validation queries
 * that join plans to their detail rows, institution-doctor maps, doctor classes, doctors and cycle
 * days. Writes go through add, edit and stampStatus. Deletes of a single plan also call the plan
 * detail and off-territory detail layers, so rows for that plan id are removed there too.
 * Approving a plan with status 2 copies its details to the call layer. Each method calls open()
 * before it touches the database, and reads turn cursors into Plan objects through cursorToObject
 * or cursorToList, which also close them.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.PlanDetails;
import com.zalvolia.sfelite.database.tables.PlanDetailsOffTerritory;
import com.zalvolia.sfelite.database.tables.Plans;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.Plan;
import com.zalvolia.sfelite.object.utility.Token;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.Cursor;

import org.joda.time.LocalDate;

/**
 * Implements DatabaseCursor through cursorToObject and cursorToList, which every Plan-returning
 * query here uses to map and close its cursor.
 */
public class PlanLayer extends CoreLayer implements DatabaseCursor{
	
	public PlanLayer(Context context) {
		super();
		this.context = context;
		// The table name is the simple class name of Plans, so every query built from this field
		// targets the Plans table.
		this.table = Plans.class.getSimpleName();
		// The database name comes from the DATABASE_STORAGE_OPTION preference, read once when the
		// layer is built.
		this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
	}

	@Override
	public long add(Object objItem) {
		
		// Expects a caret-separated string "setId^number^status^date". For example, "12^3^1^x"
		// gives set 12, cycle 3, status 1 and status date "x". Fewer than four parts, or
		// non-numeric first fields, throw before any database work, and nothing here catches it.
		String[] split = String.valueOf(objItem).split("\\^");
		
		Plan obj = new Plan();
		obj.setCycleSetId(Long.valueOf(split[0]));
		obj.setCycleNumber(Integer.valueOf(split[1]));
		obj.setStatus(Integer.valueOf(split[2]));
		obj.setStatusDate(split[3]);
		
		return add(obj);
	}
	
	/**
	 * The cycle supplies the key columns, so the string only holds "status^date". For example,
	 * "2^x" gives status 2 with status date "x".
	 */
	public long add(Cycle cycle, String plan) {
		
		String[] split = plan.split("\\^");
		
		Plan obj = new Plan();
		obj.setCycleSetId(cycle.getSetId());
		obj.setCycleNumber(cycle.getNumber());
		obj.setStatus(Integer.valueOf(split[0]));
		obj.setStatusDate(split[1]);
		
		return add(obj);
	}
	
	/**
	 * Returns the insert result, which is the new row id. When the insert fails and the update
	 * path runs instead, it still returns -1, even if the update changed a row.
	 */
	public long add(Plan obj) {
		long statusCode = -1;
		String whereClause = Plans.CYCLE_SET_ID_FK + " = ? AND " + Plans.CYCLE_NUMBER + " = ?";	
		this.open();
		
		try {
			
			ContentValues values = new ContentValues();
			values.put(Plans.CYCLE_SET_ID_FK.toString(), obj.getCycleSetId());
			values.put(Plans.CYCLE_NUMBER.toString(),  obj.getCycleNumber());
			values.put(Plans.STATUS_ID_FK.toString(), obj.getStatus());
			values.put(Plans.STATUS_DATE.toString(), obj.getStatusDate());
			// A failed insert, such as a clash on the set/number key, returns -1 here rather than
			// throwing.
			statusCode = database.insert(table, null, values);
			
			//Case for insertion error, performs an update instead.
			if (statusCode == -1) {
				
				// The key columns are removed so the update only rewrites status and status date
				// on the row that matches the same set id and cycle number.
				values.remove(Plans.CYCLE_SET_ID_FK.toString());
				values.remove(Plans.CYCLE_NUMBER.toString());
				
				database.update(table, values, whereClause, new String[] {String.valueOf(obj.getCycleSetId()), String.valueOf(obj.getCycleNumber())});
				
			}
			
			values.clear();
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return statusCode;
	}

	
	/**
	 * Inserts the whole list in one transaction and has no update fallback. A row whose insert
	 * returns -1 is skipped without notice, and the other rows still commit.
	 */
	public void add(ArrayList<Plan> objList) {
		this.open();
		try {
			database.beginTransaction();
			for(Plan obj : objList) {
				ContentValues values = new ContentValues();
				values.put(Plans.CYCLE_SET_ID_FK.toString(), obj.getCycleSetId());
				values.put(Plans.CYCLE_NUMBER.toString(), obj.getCycleNumber());
				values.put(Plans.STATUS_ID_FK.toString(), obj.getStatus());
				values.put(Plans.STATUS_DATE.toString(), obj.getStatusDate());
				
				database.insert(table, null, values);
				values.clear();
			}
			// This line is only reached when no exception escaped the loop, so endTransaction in
			// the finally block commits. Otherwise it rolls back every insert in the list. A null
			// list fails inside the try and is rolled back the same way.
			database.setTransactionSuccessful();
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			database.endTransaction();
		}
	}
	
	@Override
	public void edit(Object objItem) {
		
		// Requires a Plan. Any other type throws ClassCastException before open() runs.
		Plan obj = (Plan)objItem;
		// Matches by row id, not by set and number, so all four columns, keys included, are
		// overwritten on the row with obj.getId().
		String whereClause = Plans.ID.toString() + "=?";	
		this.open();
		
		try {
			
			ContentValues values = new ContentValues();
			values.put(Plans.CYCLE_SET_ID_FK.toString(), obj.getCycleSetId());
			values.put(Plans.CYCLE_NUMBER.toString(),  obj.getCycleNumber());
			values.put(Plans.STATUS_ID_FK.toString(), obj.getStatus());
			values.put(Plans.STATUS_DATE.toString(), obj.getStatusDate());
			database.update(table, values, whereClause, new String[] { String.valueOf(obj.getId()) });
			values.clear();
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void delete(Object objItem) {
		
		String whereClause = Plans.ID.toString() + "=?";		
		this.open();
		
		try {
			// The id is turned into text for the bind argument, so any object whose string form is
			// the row id works here.
			database.delete(table, whereClause, new String[] { String.valueOf( objItem ) });
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// Delete plan details and plan details off territory as well.
		DataLayer.planDetail.deleteByPlan( (Long) objItem );
		DataLayer.planDetailOffTerritoryLayer.deleteByPlan( (Long) objItem );
	}
	
	/**
	 * Same as delete(Object) but takes a primitive id, so the cascade calls need no cast.
	 */
	public void delete(long id) {
		
		String whereClause = Plans.ID.toString() + "=?";		
		this.open();
		
		try {
			database.delete(table, whereClause, new String[] { String.valueOf( id ) });
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// Delete plan details and plan details off territory as well.
		DataLayer.planDetail.deleteByPlan( id );
		DataLayer.planDetailOffTerritoryLayer.deleteByPlan( id );
	}
	
	/**
	 * Uses the cycle set and number stored in the CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER
	 * preferences, then deletes by those keys rather than by id.
	 */
	public void deleteCurrentCyclePlan() {
		long cycleSetId = PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET");
		int cycleNumber = PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER");
		
		// The plan id must be read before the row is deleted. Afterwards getId finds no row and
		// returns 0, and the detail deletes would target plan 0.
		long planId = getId(cycleSetId, cycleNumber);
		
		String whereClause = Plans.CYCLE_SET_ID_FK + " = ? AND " + Plans.CYCLE_NUMBER + " = ?";
		this.open();
			
		try {
			database.delete(table, whereClause, new String[] { String.valueOf(cycleSetId), String.valueOf(cycleNumber) });
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Delete plan details and plan details off territory as well.
		DataLayer.planDetail.deleteByPlan(planId);
		DataLayer.planDetailOffTerritoryLayer.deleteByPlan(planId);
	}
	
	public void deletePreviousCycles(long cycleSetId, int cycleNumber) {
		// Values are concatenated straight into the SQL. For example, with set 5 and cycle 3, rows
		// (4, 9) and (5, 2) are deleted, while (5, 3), (5, 4) and (6, 1) stay. Any set below the
		// given one is removed whatever its cycle number.
		String query = "DELETE FROM " + table + " WHERE " + Plans.CYCLE_SET_ID_FK + " < " + cycleSetId + " OR (" + Plans.CYCLE_NUMBER + " < " + cycleNumber + " AND " + Plans.CYCLE_SET_ID_FK + " = " + cycleSetId + " ) ";
		
		open();
		
		try {
			database.execSQL(query);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object get(Object id) {
		
		String query = "SELECT * FROM " + table + " WHERE " + Plans.ID.toString() + " = ?";
				
		Object obj = null;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(id) });
			obj = cursorToObject(cursor);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public Plan getByDate(String statusDate) {
		
		String query = "SELECT * FROM " + table + " WHERE " + Plans.ID.toString() + " = ";
				
		Object obj = null;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(query, null);
			obj = cursorToObject(cursor);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return (Plan) obj;
	}
	
	public Plan getByDate(Date statusDate) {
		
		String query = "SELECT * FROM " + table + " WHERE " + Plans.ID.toString() + " = ";
				
		Object obj = null;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(query, null);
			obj = cursorToObject(cursor);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return (Plan) obj;
	}
	
	public Plan getCurrentCyclePlan() {
		
		String query = "SELECT * FROM " + table + " WHERE " + Plans.ID.toString() + " = ";
				
		Object obj = null;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(query, null);
			obj = cursorToObject(cursor);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return (Plan) obj;
	}
	
	public Plan getNextCyclePlan() {
		
		String query = "SELECT * FROM " + table + " WHERE " + Plans.ID.toString() + " = ";
				
		Object obj = null;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(query, null);
			obj = cursorToObject(cursor);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return (Plan) obj;
	}
	
	@Override
	public ArrayList<Plan> getAll() {
		
		String queryString = "SELECT * FROM " + table;
				
		ArrayList<Plan> objList = null;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(queryString, null);
			objList = cursorToList(cursor);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return objList;
	}
	
	/**
	 * Returns the plan for a set and cycle number, or null when none exists. If several rows
	 * matched, only the first is mapped.
	 */
	public Plan getPlan(long cycleSetId, int cycleNumber) {
		String queryString = "SELECT * FROM " + table + " WHERE " + Plans.CYCLE_SET_ID_FK + " = ? AND " + Plans.CYCLE_NUMBER + " = ?";
			
		Plan obj = null;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(queryString, new String[] { String.valueOf(cycleSetId), String.valueOf(cycleNumber) });
			
			obj = (Plan) cursorToObject(cursor);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Counts detail rows, not distinct doctors, joined to this cycle's plan. It gives 0 both when
	 * the plan has no details and when no plan exists.
	 */
	public int getDetailCount(long cycleSetId, int cycleNumber) {
		
		String queryString = "SELECT COUNT (*) FROM " + table + " A "
				+ "JOIN " + PlanDetails.class.getSimpleName() + " B "
				+ "ON A." + Plans.ID + " = " + "B." + PlanDetails.PLAN_ID_FK + " " 
				+ "WHERE A." + Plans.CYCLE_SET_ID_FK + " = ? AND A." + Plans.CYCLE_NUMBER + " = ?";
		
		int count = 0;
		this.open();
		try {
			
			Cursor cursor = database.rawQuery(queryString, new String[] { String.valueOf(cycleSetId), String.valueOf(cycleNumber) });
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			
			cursor.close();

		} catch(Exception e) { 
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Counts distinct doctors by following detail rows through institution-doctor maps to Doctors.
	 * A doctor planned at two institutions counts once.
	 */
	public int getDistinctDoctorCount(long cycleSetId, int cycleNumber) {
		
		String queryString = "SELECT COUNT(DISTINCT D." + Doctors.DOC_ID + ") FROM " + table + " A "
				+ "JOIN " + PlanDetails.class.getSimpleName() + " B "
				+ "ON A." + Plans.ID + " = " + "B." + PlanDetails.PLAN_ID_FK + " "
				+ "AND A." + Plans.CYCLE_SET_ID_FK + " = ? AND A." + Plans.CYCLE_NUMBER + " = ? "
				+ "JOIN " + InstitutionDoctorMaps.class.getSimpleName() + " C "
				+ "ON B." + PlanDetails.INST_DOC_ID_FK + " = C." + InstitutionDoctorMaps.ID + " "
				+ "JOIN " + Doctors.class.getSimpleName() + " D "
				+ "ON C." + InstitutionDoctorMaps.DOCTOR_ID_FK + " = D." + Doctors.DOC_ID;
		
		int count = 0;
		this.open();
		try {
			
			Cursor cursor = database.rawQuery(queryString, new String[] { String.valueOf(cycleSetId), String.valueOf(cycleNumber) });
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			
			cursor.close();

		} catch(Exception e) { 
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Returns -1 when no plan row exists for the set and cycle number, so callers can tell "no
	 * plan" apart from any stored status id.
	 */
	public int getStatus(long cycleSetId, int cycleNumber) {
		String queryString = "SELECT " + Plans.STATUS_ID_FK + " FROM " + table + " WHERE " + Plans.CYCLE_SET_ID_FK + " = ? AND " + Plans.CYCLE_NUMBER + " = ?";
			
		int status = -1;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(queryString, new String [] { String.valueOf(cycleSetId), String.valueOf(cycleNumber) });
			
			if(cursor.moveToFirst()) {
				status = cursor.getInt(0);
			}
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Returns 0 when no plan exists, and callers here pass that 0 on to the detail layers.
	 */
	public long getId(long cycleSetId, int cycleNumber) {
		String queryString = "SELECT " + Plans.ID.toString() + " FROM " + table + " WHERE " + Plans.CYCLE_SET_ID_FK.toString() + " = ? AND " + Plans.CYCLE_NUMBER.toString() + " = ?";
			
		long id = 0;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(queryString, new String [] { String.valueOf(cycleSetId), String.valueOf(cycleNumber) });
			
			if(cursor.moveToFirst()) {
				// The column is looked up by name, which works because the query selects only
				// Plans.ID under its own name.
				id = cursor.getLong(cursor.getColumnIndex(Plans.ID.toString()));
			}
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Checks only the Plans row. A plan with no detail rows still counts as present here, unlike
	 * hasPlanForCycleRegardlessOfStatus.
	 */
	public boolean hasPlan(long cycleSetId, int cycleNumber) {
		String queryString = "SELECT COUNT(*)" + " FROM " + table + " WHERE " + Plans.CYCLE_SET_ID_FK + " = ? AND " + Plans.CYCLE_NUMBER + " = ?";
			
		boolean hasPlan = false;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(queryString, new String [] { String.valueOf(cycleSetId), String.valueOf(cycleNumber) });
			
			if(cursor.moveToFirst()) {
				hasPlan = (cursor.getInt(0) > 0);
			}
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return hasPlan;
	}
	
	/**
	 * True when the cycle's plan has at least one detail row for the given institution-doctor id.
	 * getPlanCount runs the same join and returns the count itself.
	 */
	public boolean hasPlan(Cycle cycle, long instDocId) {
		String queryString = "SELECT COUNT(*) FROM " + table + " A JOIN " + PlanDetails.class.getSimpleName() + " B ON A." + Plans.CYCLE_SET_ID_FK + " = ? AND A." + 
				Plans.CYCLE_NUMBER + " = ? AND A." + Plans.ID + " = B." + PlanDetails.PLAN_ID_FK + " WHERE B." + PlanDetails.INST_DOC_ID_FK + " = ?";
			
		boolean hasPlan = false;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(queryString, new String [] { String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(instDocId) });
			
			if(cursor.moveToFirst()) {
				hasPlan = (cursor.getInt(0) > 0);
			}
			
			cursor.close();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return hasPlan;
	}
	
	/**
	 * Returns how many detail rows in the cycle's plan point at this institution-doctor id. For
	 * example, three planned days for the same id give 3.
	 */
	public int getPlanCount(Cycle cycle, long instDocId) {
		String queryString = "SELECT COUNT(*) FROM " + table + " A JOIN " + PlanDetails.class.getSimpleName() + " B ON A." + Plans.CYCLE_SET_ID_FK + " = ? AND A." + 
				Plans.CYCLE_NUMBER + " = ? AND A." + Plans.ID + " = B." + PlanDetails.PLAN_ID_FK + " WHERE B." + PlanDetails.INST_DOC_ID_FK + " = ?";
			
		int planCount = 0;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(queryString, new String [] { String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(instDocId) });
			
			if(cursor.moveToFirst()) {
				planCount = cursor.getInt(0);
			}
			
			cursor.close();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return planCount;
	}
	
	/**
	 * Removes call notes, rescheduled calls, missed calls, calls, off-territory calls and
	 * rescheduled off-territory calls for the cycle. The Plans rows and plan details are left as
	 * they are.
	 */
	public void deleteACP(long cycleSetId, int cycleNumber) {
		DataLayer.callNote.deleteByCycle(cycleSetId, cycleNumber);			
		DataLayer.rescheduledCall.deleteByCycle(cycleSetId, cycleNumber);	
		DataLayer.missedCall.deleteByCycle(cycleSetId, cycleNumber);	
		DataLayer.call.deleteByCycle(cycleSetId, cycleNumber);	
		
		DataLayer.offTerritoryCallLayer.deleteByCycle(cycleSetId, cycleNumber);
		DataLayer.rescheduledOffTerritoryCallLayer.deleteByCycle(cycleSetId, cycleNumber);		
	}
	
	/**
	 * Stamps the new status with the current time in "yyyy-MM-dd HH:mm:ss" form.
	 */
	public void stampStatus(long cycleSetId, int cycleNumber, int statusId) {
		String whereClause = Plans.CYCLE_SET_ID_FK + " = ? AND " + Plans.CYCLE_NUMBER + " = ?";	
		this.open();
		
		//Determines if the update was made
		int flag = 0;
		
		try {
			
			ContentValues values = new ContentValues();
			values.put(Plans.STATUS_ID_FK.toString(), statusId);
			values.put(Plans.STATUS_DATE.toString(), TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
			
			// update returns the number of rows changed. It stays 0 when no plan exists for the
			// keys or the update throws, which skips the copy below.
			flag = database.update(table, values, whereClause, new String[] {String.valueOf(cycleSetId), String.valueOf(cycleNumber)});
			values.clear();
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		//Will just execute the update on PlanDetailLayer if the plan has been updated successfully.
		if (flag > 0) {
			
			//Copies all plan details to call acts for an approved plan (status 2). Must be done after successful change of status.
			if (statusId == 2){
				// Looks up the id after the update, since the copy is driven by the plan id's
				// detail rows rather than by the set and cycle keys.
				long planId = getId(cycleSetId, cycleNumber);
				DataLayer.call.copyPlanDetails(DataLayer.planDetail.getByPlanId(planId));
			}
		}
		
	}
	
	/**
	 * The inner join makes this true only when the cycle's plan has at least one detail row,
	 * whatever its status.
	 */
	public boolean hasPlanForCycleRegardlessOfStatus(long cycleSetId, long cycleNumber) {
		String queryString = "SELECT COUNT(*) FROM " + table + " A "
				+ " JOIN " + PlanDetails.class.getSimpleName() + " B "
				+ " ON A." + Plans.ID + " = B." + PlanDetails.PLAN_ID_FK
				+ " WHERE A." + Plans.CYCLE_SET_ID_FK + " = ? AND "  + Plans.CYCLE_NUMBER + " = ? ";
		
		boolean hasPlan = false;
		this.open();
		try {
			Cursor cursor = database.rawQuery(queryString, new String [] { String.valueOf(cycleSetId), String.valueOf(cycleNumber) });
			if(cursor.moveToFirst()) {
				hasPlan = (cursor.getInt(0) > 0);
			}
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return hasPlan;
	}
	
	public boolean isPlanForCycleApproved(long cycleSetId, long cycleNumber) {
		String queryString = "SELECT COUNT(*) FROM " + table + " A "
				+ " JOIN " + PlanDetails.class.getSimpleName() + " B "
				+ " ON A." + Plans.ID + " = B." + PlanDetails.PLAN_ID_FK
				+ " WHERE A." + Plans.CYCLE_SET_ID_FK + " = ? AND "  + Plans.CYCLE_NUMBER + " = ? AND "
				+ Plans.STATUS_ID_FK + " = ?";
		
		boolean isApproved = false;
		this.open();
		try {
			// Status 2 marks an approved plan
			Cursor cursor = database.rawQuery(queryString, new String [] { String.valueOf(cycleSetId), String.valueOf(cycleNumber), String.valueOf(2) });
			if(cursor.moveToFirst()) {
				isApproved = (cursor.getInt(0) > 0);
			}
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return isApproved;
	}
	
	/**
	 * Same check as hasPlanForCycleRegardlessOfStatus, but against the off-territory detail table.
	 * A plan with only off-territory details is found here and not there.
	 */
	public boolean hasOffTerritoryPlanForCycleRegardlessOfStatus(long cycleSetId, long cycleNumber) {
		String queryString = "SELECT COUNT(*) FROM " + table + " A "
				+ " JOIN " + PlanDetailsOffTerritory.class.getSimpleName() + " B "
				+ " ON A." + Plans.ID + " = B." + PlanDetailsOffTerritory.PLAN_ID_FK
				+ " WHERE A." + Plans.CYCLE_SET_ID_FK + " = ? AND "  + Plans.CYCLE_NUMBER + " = ? ";
		
		boolean hasPlan = false;
		this.open();
		try {
			Cursor cursor = database.rawQuery(queryString, new String [] { String.valueOf(cycleSetId), String.valueOf(cycleNumber) });
			if(cursor.moveToFirst()) {
				hasPlan = (cursor.getInt(0) > 0);
			}
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		} 

		return hasPlan;
	}
	
	/**
	 * Stores the given status and date as they are. Unlike the three-argument overload, it never
	 * copies details to calls, even for status 2.
	 */
	public void stampStatus(long cycleSetId, int cycleNumber, int statusId, String statusDate) {
		String whereClause = Plans.CYCLE_SET_ID_FK + " = ? AND " + Plans.CYCLE_NUMBER + " = ?";	
		this.open();
		
		try {
			
			ContentValues values = new ContentValues();
			values.put(Plans.STATUS_ID_FK.toString(), statusId);
			values.put(Plans.STATUS_DATE.toString(), statusDate);
			
			database.update(table, values, whereClause, new String[] {String.valueOf(cycleSetId), String.valueOf(cycleNumber)});
			values.clear();
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public ArrayList<Token> fetchPlannedDoctorsWithoutMaxFrequency(Cycle cycle) {
		
		// The inner query counts detail rows per institution-doctor id on this cycle's days. The
		// outer query reads the max visit count from the class in NEW_CLASS_ID_FK and flags an
		// exact match. For example, with max visit 4, a doctor planned 4 times is dropped, while
		// one planned 3 or 5 times is kept. Results are ordered by doctor name.
		String query = " SELECT A." + PlanDetails.INST_DOC_ID_FK + " , A." + PlanDetails.PLAN_ID_FK  + " , D." + Doctors.DOC_NAME + " , CASE WHEN " + "PLANNED_COUNT" + " = C." + DoctorClasses.MAX_VISIT + " THEN 1 ELSE 0 END AS " + "MAX_FREQUENCY" + " "
				+ " FROM (SELECT COUNT(1) AS " + "PLANNED_COUNT" + " , A." + PlanDetails.INST_DOC_ID_FK + " , A." + PlanDetails.PLAN_ID_FK + " FROM " + PlanDetails.class.getSimpleName() + " A "
				+ " JOIN " + InstitutionDoctorMaps.class.getSimpleName() + " B "
				+ " ON A." + PlanDetails.INST_DOC_ID_FK + " = B." + InstitutionDoctorMaps.ID + " "
				+ " JOIN " + CycleDays.class.getSimpleName() + " C "
				+ " ON A." + PlanDetails.CYCLE_DAY_ID_FK + " = C." + CycleDays.CYCLE_DAY_ID + " "
				+ " WHERE C." + CycleDays.CYCLE_SET_ID_FK + " = ? AND C." + CycleDays.CYCLE_NUMBER + " = ?"
				+ " GROUP BY A." + PlanDetails.INST_DOC_ID_FK + " ) AS A"
				+ " JOIN " + InstitutionDoctorMaps.class.getSimpleName() + " B "
				+ " ON A." + PlanDetails.INST_DOC_ID_FK + " = B." + InstitutionDoctorMaps.ID + " "
				+ " JOIN " + DoctorClasses.class.getSimpleName() + " C "
				+ " ON B." + InstitutionDoctorMaps.NEW_CLASS_ID_FK + " = C." + DoctorClasses.ID + " "
				+ " JOIN " + Doctors.class.getSimpleName() + " D "
				+ " ON B." + InstitutionDoctorMaps.DOCTOR_ID_FK + " = D." + Doctors.DOC_ID + " "
				+ " WHERE " + "MAX_FREQUENCY" + " = 0 "
				+ " ORDER BY D." + Doctors.DOC_NAME;
				
		// Stays null when no doctor qualifies, so callers get null rather than an empty list.
		ArrayList<Token> doctorList = null;
		this.open();
		try {
			
			Cursor cursor = database.rawQuery(query, new String [] { String.valueOf( cycle.getSetId() ), String.valueOf( cycle.getNumber() ) });
			
			if(cursor.moveToFirst()) {
				doctorList = new ArrayList<Token>();

				do {
										
					Token token = new Token();
					// The outer token's key is the institution-doctor id. Its value is a nested
					// token holding the plan id as key and the doctor name as value.
					token.setKey(String.valueOf(cursor.getInt( cursor.getColumnIndex( PlanDetails.INST_DOC_ID_FK.name() ) )));
					
					Token tokenVal = new Token();
					tokenVal.setKey(String.valueOf( cursor.getInt( cursor.getColumnIndex( PlanDetails.PLAN_ID_FK.name() ) )));
					tokenVal.setValue(cursor.getString( cursor.getColumnIndex( Doctors.DOC_NAME.name() ) ));
					token.setValue(tokenVal);
					
					doctorList.add( token );					
					
				}while(cursor.moveToNext());
			}
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		} 
		
		return doctorList;
	}
	
	/**
	 * Matches detail rows for the doctor on the day before, the day itself or the day after.
	 * BETWEEN is inclusive, so a detail on the given date also returns true.
	 */
	public boolean hasAdjacentPlanForDate(LocalDate date, long instDocId, Cycle cycle) {
		boolean hasAdjacentPlan = false;
		LocalDate startDate = date.minusDays(1);
		LocalDate endDate = date.plusDays(1);
		
		String query = " SELECT COUNT() FROM " + PlanDetails.class.getSimpleName() + " A "
				+ " JOIN " + CycleDays.class.getSimpleName() + " B "
				+ " ON A." + PlanDetails.CYCLE_DAY_ID_FK + " = B." + CycleDays.CYCLE_DAY_ID + " "
				+ " WHERE B." + CycleDays.DATE + " BETWEEN ? AND ? AND B." + CycleDays.CYCLE_SET_ID_FK + " = ? AND B." + CycleDays.CYCLE_NUMBER + " = ?"
				+ " AND A." + PlanDetails.INST_DOC_ID_FK + " = ? ";
		

		this.open();
		
		try {
			// Dates are bound as "yyyy-MM-dd" text, whose string order matches date order, so
			// BETWEEN on the stored text keeps calendar order.
			Cursor cursor = database.rawQuery(query, new String [] { startDate.toString( "yyyy-MM-dd" ), endDate.toString( "yyyy-MM-dd" ) , String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf( instDocId ) });
			
			if(cursor.moveToFirst()) {
				hasAdjacentPlan = (cursor.getInt(0) > 0);
			}
			
			cursor.close();
			
		} catch(Exception e) {
			e.printStackTrace();
		} 
		
		return hasAdjacentPlan;
	}
	
	/**
	 * Widens the window to the given number of days on each side. For example, 2 checks five days,
	 * D-2 through D+2, and 0 checks only D itself.
	 */
	public boolean hasAdjacentPlanForDate(LocalDate date, long instDocId, Cycle cycle, int minimumDaysOfSeperation) {
		boolean hasAdjacentPlan = false;
		LocalDate startDate = date.minusDays(minimumDaysOfSeperation);
		LocalDate endDate = date.plusDays(minimumDaysOfSeperation);
		
		String query = " SELECT COUNT() FROM " + PlanDetails.class.getSimpleName() + " A "
				+ " JOIN " + CycleDays.class.getSimpleName() + " B "
				+ " ON A." + PlanDetails.CYCLE_DAY_ID_FK + " = B." + CycleDays.CYCLE_DAY_ID + " "
				+ " WHERE B." + CycleDays.DATE + " BETWEEN ? AND ? AND B." + CycleDays.CYCLE_SET_ID_FK + " = ? AND B." + CycleDays.CYCLE_NUMBER + " = ?"
				+ " AND A." + PlanDetails.INST_DOC_ID_FK + " = ? ";
		

		this.open();
		
		try {
			Cursor cursor = database.rawQuery(query, new String [] { startDate.toString( "yyyy-MM-dd" ), endDate.toString( "yyyy-MM-dd" ) , String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf( instDocId ) });
			
			if(cursor.moveToFirst()) {
				hasAdjacentPlan = (cursor.getInt(0) > 0);
			}
			
			cursor.close();
			
		} catch(Exception e) {
			e.printStackTrace();
		} 
		
		return hasAdjacentPlan;
	}
	
	/**
	 * Counts distinct institution-doctor ids among the detail rows of the cycle's plan. For
	 * example, two details for one id and one for another give 2.
	 */
	public int getTotalCustomerWithPlan(Cycle cycle, boolean isPrimary) {
		
		String queryString = "SELECT COUNT(DISTINCT(B." + PlanDetails.INST_DOC_ID_FK + ")) FROM " + table + " A "
				+ "JOIN " + PlanDetails.class.getSimpleName() + " B "
				+ "ON A." + Plans.CYCLE_SET_ID_FK + " = ? AND A." + Plans.CYCLE_NUMBER + " = ? AND A." + Plans.ID + " = B." + PlanDetails.PLAN_ID_FK;
				
		int overMaxVisitDoctors = 0;
		this.open();
		try {
			
			Cursor cursor = database.rawQuery(queryString, new String [] { String.valueOf( cycle.getSetId() ), String.valueOf( cycle.getNumber() ) });
			
			if(cursor.moveToFirst()) {
				overMaxVisitDoctors = cursor.getInt(0);
			}
			
			cursor.close();
			
		} catch(Exception e) {
			e.printStackTrace();
		} 
		
		return overMaxVisitDoctors;
	}
	
	/**
	 * Lists institution-doctor ids whose planned detail count for the cycle is above their class's
	 * max visit. isPrimary picks which class column is joined.
	 */
	public ArrayList<String> validatePlansOverMaxVisitFor(Cycle cycle, boolean isPrimary) {

		StringBuilder sqlBuffer = new StringBuilder();
		sqlBuffer.append(" SELECT C.");
		sqlBuffer.append(InstitutionDoctorMaps.ID);
		sqlBuffer.append(" , COUNT(");
		sqlBuffer.append("C." + InstitutionDoctorMaps.ID);
		sqlBuffer.append(") AS ");
		sqlBuffer.append("PLANNED");
		sqlBuffer.append(" , D.");
		sqlBuffer.append(DoctorClasses.MAX_VISIT);
		sqlBuffer.append(" FROM ");
		sqlBuffer.append(table);
		sqlBuffer.append(" A ");
		sqlBuffer.append(" JOIN ");
		sqlBuffer.append(PlanDetails.class.getSimpleName());
		sqlBuffer.append(" B ");
		sqlBuffer.append(" ON A.");
		sqlBuffer.append(Plans.ID);
		sqlBuffer.append(" = B.");
		sqlBuffer.append(PlanDetails.PLAN_ID_FK);
		sqlBuffer.append(" JOIN ");
		sqlBuffer.append(InstitutionDoctorMaps.class.getSimpleName());
		sqlBuffer.append(" C ");
		sqlBuffer.append(" ON B.");
		sqlBuffer.append(PlanDetails.INST_DOC_ID_FK);
		sqlBuffer.append(" = C.");
		sqlBuffer.append(InstitutionDoctorMaps.ID);
		sqlBuffer.append(" JOIN ");
		sqlBuffer.append(DoctorClasses.class.getSimpleName());
		sqlBuffer.append(" D ");
		
		// The primary case joins the class in CLASS_ID_FK, otherwise the class in NEW_CLASS_ID_FK,
		// so the same plan can pass one check and fail the other.
		if(isPrimary) {
			sqlBuffer.append(" ON C.");
			sqlBuffer.append(InstitutionDoctorMaps.CLASS_ID_FK);
		}else {
			sqlBuffer.append(" ON C.");
			sqlBuffer.append(InstitutionDoctorMaps.NEW_CLASS_ID_FK);
		}
		
		sqlBuffer.append(" = D.");
		sqlBuffer.append(DoctorClasses.ID);
		sqlBuffer.append(" WHERE A.");
		sqlBuffer.append(Plans.CYCLE_SET_ID_FK);
		sqlBuffer.append(" = ? ");
		sqlBuffer.append(" AND A.");
		sqlBuffer.append(Plans.CYCLE_NUMBER);
		sqlBuffer.append(" = ? ");
		sqlBuffer.append(" GROUP BY ");
		sqlBuffer.append(" C.");
		sqlBuffer.append(InstitutionDoctorMaps.ID);
		
		String queryString = sqlBuffer.toString();
		
		ArrayList<String> doctorIdList = null;
		this.open();
		
		try {
			Cursor cursor = database.rawQuery(queryString, new String [] { String.valueOf( cycle.getSetId() ), String.valueOf( cycle.getNumber() ) });
			if(cursor.moveToFirst()) {
				
				// Stays null when the cycle has no planned details. It is an empty list when
				// details exist but none is over the limit.
				doctorIdList = new ArrayList<String>();
				
				do {
					
					// The comparison is strict. With max visit 4, 5 planned is reported and 4
					// planned is not.
					boolean overMaxVisit = ( cursor.getInt(cursor.getColumnIndex("PLANNED")) > cursor.getInt(cursor.getColumnIndex(DoctorClasses.MAX_VISIT.toString())) );
					
					if (overMaxVisit) {
						doctorIdList.add(String.valueOf(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString()))));
					}
					
				}while(cursor.moveToNext());
			
			}
			cursor.close();
		} catch(Exception e) {
			// Errors are suppressed; whatever was collected so far is returned.
		}
		
		return doctorIdList;
	}

	/**
	 * Maps every row to a Plan and closes the cursor itself, so callers must not use the cursor
	 * afterwards. Returns null when the cursor is empty.
	 */
	@Override
	public ArrayList<Plan> cursorToList(Cursor cursor) {
		
		ArrayList<Plan> objList = null;
		if(cursor.moveToFirst()) {
			objList = new ArrayList<Plan>();
			do{
				Plan obj = new Plan();
				obj.setId(cursor.getLong(cursor.getColumnIndex(Plans.ID.toString())));
				obj.setCycleSetId(cursor.getLong(cursor.getColumnIndex(Plans.CYCLE_SET_ID_FK.toString())));
				obj.setCycleNumber(cursor.getInt(cursor.getColumnIndex(Plans.CYCLE_NUMBER.toString())));
				obj.setStatus(cursor.getInt(cursor.getColumnIndex(Plans.STATUS_ID_FK.toString())));
				obj.setStatusDate(cursor.getString(cursor.getColumnIndex(Plans.STATUS_DATE.toString())));
				
				objList.add(obj);
				
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return objList;
	}
	
	/**
	 * Maps only the first row and then closes the cursor. Returns null when the cursor has no
	 * rows.
	 */
	@Override
	public Object cursorToObject(Cursor cursor) {
		
		Plan obj = null;
		if(cursor.moveToFirst()) {
			
			obj = new Plan();
			obj.setId(cursor.getLong(cursor.getColumnIndex(Plans.ID.toString())));
			obj.setCycleSetId(cursor.getLong(cursor.getColumnIndex(Plans.CYCLE_SET_ID_FK.toString())));
			obj.setCycleNumber(cursor.getInt(cursor.getColumnIndex(Plans.CYCLE_NUMBER.toString())));
			obj.setStatus(cursor.getInt(cursor.getColumnIndex(Plans.STATUS_ID_FK.toString())));
			obj.setStatusDate(cursor.getString(cursor.getColumnIndex(Plans.STATUS_DATE.toString())));
		}
		cursor.close();
		
		return obj;
	}
}
