package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.OffTerritoryActivities;
import com.zalvolia.sfelite.database.tables.PlanDetailsOffTerritory;
import com.zalvolia.sfelite.database.tables.Plans;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.PlanDetailOffTerritory;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.Cursor;

/**
 * Provides data layer to perform the CRUD operations in off territory plan table i.e.,
 * {@link PlanDetailsOffTerritory}.
 * 
 */
public class PlanDetailOffTerritoryLayer extends CoreLayer implements
		DatabaseCursor {

	public PlanDetailOffTerritoryLayer(Context context) {
		this.context = context;
		table = PlanDetailsOffTerritory.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString(
				"DATABASE_STORAGE_OPTION");
	}

	/**
	 * Add off territory details to the table
	 * 
	 * @param planId
	 * @param offTerritoryDetails
	 *            Multiple off territory details
	 * @return
	 */
	public long add(long planId, String offTerritoryDetails) {
		// Input is "|"-separated records, each "^"-separated: field 0 is the activity id, field 1
		// the cycle day id and field 4 the planned flag; other fields are ignored. An empty string
		// still yields one empty record, and any record with fewer than five fields throws
		// ArrayIndexOutOfBoundsException. A non-numeric field throws NumberFormatException;
		// neither is caught here.
		String[] offTerritoryArr = offTerritoryDetails.split("\\|");

		for (String offTerritory : offTerritoryArr) {

			// Activity details
			String[] activityDetailsArr = offTerritory.split("\\^");

			// Boolean flag
			boolean isPlanned = FlagHelper.parseBoolean(Integer
					.valueOf(activityDetailsArr[4]));

			// Only records flagged as planned by FlagHelper are stored; the rest are dropped
			// without error.
			if (isPlanned) {
				PlanDetailOffTerritory planDetailOffTerritory = new PlanDetailOffTerritory();
				planDetailOffTerritory.setPlanId(planId);
				planDetailOffTerritory.setActivityId(Long
						.valueOf(activityDetailsArr[0]));
				planDetailOffTerritory.setCycleDayId(Long
						.valueOf(activityDetailsArr[1]));

				// Each record is inserted on its own, outside a transaction, so rows written
				// before a failing record stay in the table.
				add(planDetailOffTerritory);
			}
		}

		// Always 0, whatever was inserted; the result carries no row id or count.
		return 0;
	}

	/**
	 * This is for adding Plan from MCP Module
	 * 
	 * @param planId
	 * @param offTerritoryDetails
	 * @return
	 */
	public long addMcpPlan(long planId, String offTerritoryDetails) {
		// Unlike add(long, String), every record is stored and only fields 0 and 1 are read, so
		// records need just two "^"-separated fields.
		String[] offTerritoryArr = offTerritoryDetails.split("\\|");

		for (String offTerritory : offTerritoryArr) {

			// Activity details
			String[] activityDetailsArr = offTerritory.split("\\^");
			PlanDetailOffTerritory planDetailOffTerritory = new PlanDetailOffTerritory();
			planDetailOffTerritory.setPlanId(planId);
			planDetailOffTerritory.setActivityId(Long
					.valueOf(activityDetailsArr[0]));
			planDetailOffTerritory.setCycleDayId(Long
					.valueOf(activityDetailsArr[1]));
			add(planDetailOffTerritory);

		}
		return 0;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or throws. getId() of the argument is
	 * not written; the database assigns the key.
	 */
	public long add(PlanDetailOffTerritory offTerritoryActivity) {

		open();
		long id = -1;
		try {
			ContentValues values = new ContentValues();

			values.put(PlanDetailsOffTerritory.PLAN_ID_FK.name(),
					offTerritoryActivity.getPlanId());
			values.put(PlanDetailsOffTerritory.CYCLE_DAY_ID_FK.name(),
					offTerritoryActivity.getCycleDayId());
			values.put(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name(),
					offTerritoryActivity.getActivityId());

			// Insert the row
			id = database.insert(table, null, values);
			values.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Return the success or failure
		return id;
	}

	/**
	 * Add off territory activities in plan details
	 * 
	 * @param offTerritoryActivities
	 */
	public void add(ArrayList<PlanDetailOffTerritory> offTerritoryActivities) {

		// All rows go in one transaction. setTransactionSuccessful is reached only if the loop
		// completes, so any exception caught below rolls back the whole batch. A null list throws
		// inside the try, and the empty transaction is rolled back.
		open();
		try {
			// Begin the transaction
			database.beginTransaction();

			for (PlanDetailOffTerritory offTerritoryActivity : offTerritoryActivities) {
				// Create the ContentValues object
				ContentValues values = new ContentValues();

				// Put the data in values
				values.put(PlanDetailsOffTerritory.PLAN_ID_FK.name(),
						offTerritoryActivity.getPlanId());
				values.put(PlanDetailsOffTerritory.CYCLE_DAY_ID_FK.name(),
						offTerritoryActivity.getCycleDayId());
				values.put(
						PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name(),
						offTerritoryActivity.getActivityId());

				// Insert the row
				database.insert(table, null, values);
				values.clear();
			}

			// Mark the transaction successful
			database.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction must stay in finally so every beginTransaction is closed, whether or
			// not the batch succeeded.
			database.endTransaction();
		}
	}

	/**
	 * Edit off territory activities in plan details
	 * 
	 * @param object
	 */
	@Override
	public void edit(Object object) {

		// A non-PlanDetailOffTerritory argument throws ClassCastException here, before the try, so
		// it reaches the caller.
		PlanDetailOffTerritory offTerritoryActivity = (PlanDetailOffTerritory) object;
		// Create where string to execute the query
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append(PlanDetailsOffTerritory.PLAN_DETAIL_ID.name());
		whereBuilder.append("=?");

		open();
		try {
			ContentValues values = new ContentValues();

			values.put(PlanDetailsOffTerritory.PLAN_ID_FK.name(),
					offTerritoryActivity.getPlanId());
			values.put(PlanDetailsOffTerritory.CYCLE_DAY_ID_FK.name(),
					offTerritoryActivity.getCycleDayId());
			values.put(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name(),
					offTerritoryActivity.getActivityId());

			// The row is matched on PLAN_DETAIL_ID from getId(); plan, cycle day and activity are
			// all overwritten. No matching row means nothing changes.
			database.update(table, values, whereBuilder.toString(),
					new String[] { String.valueOf(offTerritoryActivity.getId()) });
			values.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete off territory activities in plan details
	 * 
	 * @param id
	 */
	@Override
	public void delete(Object id) {

		// Create where string to execute the query
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append(PlanDetailsOffTerritory.PLAN_DETAIL_ID.name());
		whereBuilder.append("=?");

		open();
		try {
			// id is compared through String.valueOf, so a null argument is bound as the text
			// "null".
			database.delete(table, whereBuilder.toString(),
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method deletes the previous cycle data
	 * 
	 * @param cycleSetId
	 * @param cycleNumber
	 */
	public void deletePreviousCycles(long cycleSetId, int cycleNumber) {

		// Create a query
		StringBuilder sql = new StringBuilder();

		// Removes detail rows whose plan belongs to an earlier cycle set, or to the same cycle set
		// with a lower cycle number. For cycleSetId 3 and cycleNumber 2, plans in sets 1 and 2
		// (any cycle) and set 3 cycle 1 are cleared, while set 3 cycle 2 and later are kept.
		sql.append("DELETE FROM ");
		sql.append(table);
		sql.append(" WHERE ");
		sql.append(PlanDetailsOffTerritory.PLAN_ID_FK);
		sql.append(" IN ( SELECT P.");
		sql.append(Plans.ID.name());
		sql.append(" FROM ");
		sql.append(Plans.class.getSimpleName());
		sql.append(" P ");
		sql.append(" JOIN ");
		sql.append(table);
		sql.append(" PD ");
		sql.append(" ON P.");
		sql.append(Plans.ID.name());
		sql.append(" = PD.");
		sql.append(PlanDetailsOffTerritory.PLAN_ID_FK);
		sql.append(" WHERE P.");
		sql.append(Plans.CYCLE_SET_ID_FK);
		sql.append(" < ");
		// Both values are numeric, so they are appended directly instead of bound as arguments.
		sql.append(cycleSetId);
		sql.append(" OR (P.");
		sql.append(Plans.CYCLE_NUMBER);
		sql.append(" < ");
		sql.append(cycleNumber);
		sql.append(" AND P.");
		sql.append(Plans.CYCLE_SET_ID_FK);
		sql.append(" = ");
		sql.append(cycleSetId);
		sql.append(" ))");

		open();
		try {
			// Execute the sql statement
			database.execSQL(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object get(Object id) {

		PlanDetailOffTerritory planDetailOffTerritory = null;

		// Create select string to execute the query
		StringBuilder selectSQLBuilder = new StringBuilder();
		selectSQLBuilder.append("SELECT * FROM ");
		selectSQLBuilder.append(table);
		selectSQLBuilder.append(" WHERE ");
		selectSQLBuilder.append(PlanDetailsOffTerritory.PLAN_DETAIL_ID
				.name());
		selectSQLBuilder.append(" = ");
		selectSQLBuilder.append(String.valueOf(id));

		open();
		try {

			// Get the cursor
			Cursor cursor = database.rawQuery(selectSQLBuilder.toString(), null);

			// cursorToObject reads only the first row and closes the cursor. The result is null
			// when no row matches or the query throws.
			planDetailOffTerritory = (PlanDetailOffTerritory) cursorToObject(cursor);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return planDetailOffTerritory;
	}

	/**
	 * Delete off territory activities in plan details
	 * 
	 * @param planId
	 */
	public void deleteByPlan(long planId) {

		// Create where string to execute the query
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append(PlanDetailsOffTerritory.PLAN_ID_FK.name());
		whereBuilder.append(" = ?");

		open();
		try {
			database.delete(table, whereBuilder.toString(),
					new String[] { String.valueOf(planId) });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Get the off territory activities by plan Id
	 * 
	 * @param planId
	 * @return
	 */
	public ArrayList<PlanDetailOffTerritory> getByPlanId(long planId) {

		ArrayList<PlanDetailOffTerritory> offTerritoryPlanDetails = null;

		// Create select string to execute the query
		StringBuilder selectSQLBuilder = new StringBuilder();
		selectSQLBuilder.append("SELECT * FROM ");
		selectSQLBuilder.append(table);
		selectSQLBuilder.append(" WHERE ");
		selectSQLBuilder.append(PlanDetailsOffTerritory.PLAN_ID_FK.name());
		selectSQLBuilder.append(" = ");
		selectSQLBuilder.append(planId);

		open();
		try {
			// Get the cursor
			Cursor cursor = database.rawQuery(selectSQLBuilder.toString(), null);

			// cursorToList returns null, not an empty list, when no row matches; callers must
			// check for null.
			offTerritoryPlanDetails = cursorToList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return offTerritoryPlanDetails;
	}

	/**
	 * Return the list of off territory activities to be shown in the plan
	 * screen
	 * 
	 * @param cycleSetId
	 * @param cycleNumber
	 * @return
	 */
	public ArrayList<OffTerritoryCall> getOffTerritoryActivities(
			long cycleSetId, long cycleNumber) {

		ArrayList<OffTerritoryCall> offTerritoryActivities = new ArrayList<OffTerritoryCall>();

		// Select string builder
		StringBuilder selectSQLBuilder = new StringBuilder();
		// Every activity is listed once. The left join keeps activities with no plan detail in the
		// given cycle, and their PLAN_DETAIL_ID comes back NULL.
		selectSQLBuilder.append("SELECT OTA.*, PDC.");
		selectSQLBuilder.append(PlanDetailsOffTerritory.PLAN_DETAIL_ID.name());
		selectSQLBuilder.append(" FROM ");
		selectSQLBuilder.append(OffTerritoryActivities.class.getSimpleName());

		selectSQLBuilder.append(" OTA");
		selectSQLBuilder.append(" LEFT OUTER JOIN");
		selectSQLBuilder.append(" (");
		selectSQLBuilder.append("SELECT DISTINCT PD.");
		selectSQLBuilder.append(PlanDetailsOffTerritory.PLAN_DETAIL_ID.name());
		selectSQLBuilder.append(", PD.");
		selectSQLBuilder
				.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name());
		selectSQLBuilder.append(" FROM ");
		selectSQLBuilder.append(table);
		selectSQLBuilder.append(" PD JOIN ");
		selectSQLBuilder.append(CycleDays.class.getSimpleName());
		selectSQLBuilder.append(" CD ON CD.");
		selectSQLBuilder.append(CycleDays.CYCLE_DAY_ID.name());
		selectSQLBuilder.append(" = PD.");
		selectSQLBuilder
				.append(PlanDetailsOffTerritory.CYCLE_DAY_ID_FK.name());
		// Get data only for cycle set id and cycle number
		selectSQLBuilder.append(" AND CD.");
		selectSQLBuilder.append(CycleDays.CYCLE_SET_ID_FK.name());
		selectSQLBuilder.append(" = ? AND CD.");
		selectSQLBuilder.append(CycleDays.CYCLE_NUMBER.name());
		selectSQLBuilder.append(" = ?");
		selectSQLBuilder.append(") AS PDC ON PDC.");
		selectSQLBuilder
				.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name());
		selectSQLBuilder.append(" = OTA.");
		selectSQLBuilder.append(OffTerritoryActivities.ID.name());

		// Order
		selectSQLBuilder.append(" ORDER BY LOWER(OTA.");
		selectSQLBuilder.append(OffTerritoryActivities.NAME.name());
		selectSQLBuilder.append(")");

		open();
		try {
			Cursor cursor = database.rawQuery(selectSQLBuilder.toString(),
					new String[] { String.valueOf(cycleSetId),
							String.valueOf(cycleNumber) });
			if (cursor.moveToFirst()) {
				offTerritoryActivities = new ArrayList<OffTerritoryCall>();

				do {
					OffTerritoryCall offTerritoryActivity = new OffTerritoryCall();
					offTerritoryActivity.setId(cursor.getLong(cursor
							.getColumnIndex(OffTerritoryActivities.ID.name())));
					offTerritoryActivity
							.setName(cursor.getString(cursor
									.getColumnIndex(OffTerritoryActivities.NAME
											.name())));
					offTerritoryActivity
							.setSignatureRequired(FlagHelper
									.parseBoolean(cursor
											.getInt(cursor
													.getColumnIndex(OffTerritoryActivities.IS_SIGN_REQUIRED
															.name()))));
					offTerritoryActivity
							.setCode(cursor.getString(cursor
									.getColumnIndex(OffTerritoryActivities.CODE
											.name())));

					// Check if plan detail id is present
					int planDetailIndex = cursor
							.getColumnIndex(PlanDetailsOffTerritory.PLAN_DETAIL_ID
									.name());

					// A NULL from the left join reads as 0 here, so "< 1" marks activities without
					// a plan detail in this cycle as unplanned.
					long planDetailId = cursor.getLong(planDetailIndex);

					if (planDetailId < 1) {
						offTerritoryActivity.setPlanned(false);
					} else {
						offTerritoryActivity.setPlanned(true);
					}

					// An activity planned on several days yields one row per plan detail. Rows
					// with the same id are merged into the first one, which becomes planned if any
					// of its rows is. For example, rows (7, none), (7, 12) and (7, 15) give one
					// entry for activity 7 with planned = true.
					boolean hasActivity = false;
					for (OffTerritoryCall activity : offTerritoryActivities) {
						if (activity.getId() == offTerritoryActivity.getId()) {
							if (offTerritoryActivity.isPlanned()) {
								activity.setPlanned(true);
							}
							hasActivity = true;
						}
					}
					if (!hasActivity) {
						offTerritoryActivities.add(offTerritoryActivity);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list is empty, never null, when there are no activities or the query fails.
		return offTerritoryActivities;

	}

	/**
	 * Return list of off territory activities on a particular day of the cycle
	 * 
	 * @param cycleDayId
	 * @return
	 */
	public ArrayList<OffTerritoryCall> getActivitiesOnPlannedDay(long cycleDayId) {

		ArrayList<OffTerritoryCall> offTerritoryActivities = new ArrayList<OffTerritoryCall>();

		// Select string builder
		StringBuilder selectSQLBuilder = new StringBuilder();
		// DISTINCT collapses duplicate plan detail rows for the same activity on this cycle day,
		// so each activity appears once.
		selectSQLBuilder.append("SELECT DISTINCT OTA.* FROM ");
		selectSQLBuilder.append(table);
		selectSQLBuilder.append(" P ");
		selectSQLBuilder.append("JOIN ");
		selectSQLBuilder
				.append(OffTerritoryActivities.class.getSimpleName());
		selectSQLBuilder.append(" OTA");
		selectSQLBuilder.append(" ON P.");
		selectSQLBuilder
				.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name());
		selectSQLBuilder.append(" = OTA.");
		selectSQLBuilder.append(OffTerritoryActivities.ID.name());

		// Get data for the cycle day id
		selectSQLBuilder.append(" AND P.");
		selectSQLBuilder.append(PlanDetailsOffTerritory.CYCLE_DAY_ID_FK);
		selectSQLBuilder.append(" = ? ORDER BY LOWER(OTA.");
		selectSQLBuilder.append(OffTerritoryActivities.NAME.name());
		selectSQLBuilder.append(")");

		open();
		try {
			Cursor cursor = database.rawQuery(selectSQLBuilder.toString(),
					new String[] { String.valueOf(cycleDayId) });
			if (cursor.moveToFirst()) {
				offTerritoryActivities = new ArrayList<OffTerritoryCall>();

				do {
					OffTerritoryCall offTerritoryActivity = new OffTerritoryCall();
					offTerritoryActivity.setId(cursor.getLong(cursor
							.getColumnIndex(OffTerritoryActivities.ID.name())));
					offTerritoryActivity
							.setName(cursor.getString(cursor
									.getColumnIndex(OffTerritoryActivities.NAME
											.name())));
					offTerritoryActivity
							.setSignatureRequired(FlagHelper
									.parseBoolean(cursor
											.getInt(cursor
													.getColumnIndex(OffTerritoryActivities.IS_SIGN_REQUIRED
															.name()))));

					offTerritoryActivity
							.setCode(cursor.getString(cursor
									.getColumnIndex(OffTerritoryActivities.CODE
											.name())));
					// Every row came from a plan detail on this cycle day, so each activity is
					// planned by definition.
					offTerritoryActivity.setPlanned(true);
					offTerritoryActivities.add(offTerritoryActivity);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return offTerritoryActivities;
	}

	/**
	 * Get all the off territory plans
	 * 
	 * @return
	 */
	@Override
	public ArrayList<PlanDetailOffTerritory> getAll() {

		ArrayList<PlanDetailOffTerritory> offTerritoryPlanDetails = null;

		// Create select string to execute the query
		StringBuilder selectSQLBuilder = new StringBuilder();
		selectSQLBuilder.append("SELECT * FROM ");
		selectSQLBuilder.append(table);

		open();
		try {
			// Get the cursor
			Cursor cursor = database.rawQuery(selectSQLBuilder.toString(), null);

			offTerritoryPlanDetails = cursorToList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return offTerritoryPlanDetails;
	}

	/**
	 * get the total count of plans on a date
	 * 
	 * @param date
	 * @return
	 */
	public int getPlanCountOnDate(String date) {

		int count = 0;

		// Create select string to execute the query
		StringBuilder selectSQLBuilder = new StringBuilder();
		selectSQLBuilder.append("SELECT COUNT(*) FROM ");
		selectSQLBuilder.append(table);
		selectSQLBuilder.append(" A JOIN ");
		selectSQLBuilder.append(CycleDays.class.getSimpleName());
		selectSQLBuilder.append(" B ON A.");
		selectSQLBuilder
				.append(PlanDetailsOffTerritory.CYCLE_DAY_ID_FK.name());
		selectSQLBuilder.append(" = B.");
		selectSQLBuilder.append(CycleDays.CYCLE_DAY_ID.name());
		selectSQLBuilder.append(" WHERE B.");
		selectSQLBuilder.append(CycleDays.DATE.name());
		// date is compared as text with CycleDays.DATE, so it must be in exactly the stored
		// format. Both no match and a query error give 0.
		selectSQLBuilder.append(" = ?");

		open();
		try {
			// Get the cursor
			Cursor cursor = database.rawQuery(selectSQLBuilder.toString(),
					new String[] { date });

			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

			// Close the cursor
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Return the plan count
		return count;
	}

	/**
	 * Method to get all the plan details for the off territory activities in
	 * the particular cycle
	 * 
	 * @param cycleSetId
	 * @param cycleNumber
	 * @return
	 */
	public ArrayList<PlanDetailOffTerritory> getAllPlanDetails(long cycleSetId,
			int cycleNumber) {

		// Return plan details
		return getPlanDetails(cycleSetId, cycleNumber, -1);
	}

	/**
	 * Get the plan details for a particular cycle set id and cycle number for
	 * different off territory activities
	 * 
	 * @param cycleSetId
	 * @param cycleNumber
	 * @param offTerritoryActivityId
	 * @return
	 */
	public ArrayList<PlanDetailOffTerritory> getPlanDetails(long cycleSetId,
			int cycleNumber, long offTerritoryActivityId) {

		// Return plan details
		ArrayList<PlanDetailOffTerritory> planDetails = null;

		String[] args = new String[] { String.valueOf(cycleSetId),
				String.valueOf(cycleNumber) };

		// Create query string
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT A.* FROM ");
		sql.append(table);
		sql.append(" A JOIN ");
		sql.append(Plans.class.getSimpleName());
		sql.append(" B ON A.");
		sql.append(PlanDetailsOffTerritory.PLAN_ID_FK.name());
		sql.append(" = B.");
		sql.append(Plans.ID);
		sql.append(" WHERE");

		// A non-positive activity id means "all activities". getAllPlanDetails passes -1 for this
		// reason.
		if (offTerritoryActivityId > 0) {
			sql.append(" A.");
			sql.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name());
			sql.append(" = ? AND ");

			// The args are rebuilt so their order follows the placeholders, with the activity id
			// first. For cycleSetId 5, cycleNumber 2 and activity 9 they become ["9", "5", "2"].
			args = new String[] { String.valueOf(offTerritoryActivityId),
					String.valueOf(cycleSetId), String.valueOf(cycleNumber) };
		}
		sql.append(" B.");
		sql.append(Plans.CYCLE_SET_ID_FK);
		sql.append(" = ? AND B.");
		sql.append(Plans.CYCLE_NUMBER);
		sql.append(" = ?");

		open();
		try {
			// Get the cursor
			Cursor planDetailsCursor = database.rawQuery(sql.toString(), args);
			planDetails = cursorToList(planDetailsCursor);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return planDetails;
	}

	/**
	 * Get the plan details count for a particular cycle set id and cycle number
	 * for all off territory activities
	 * 
	 * @param cycleSetId
	 * @param cycleNumber
	 * @return
	 */
	public int getAllPlanDetailsCount(long cycleSetId, int cycleNumber) {
		return getPlanDetailsCount(cycleSetId, cycleNumber, -1);
	}

	/**
	 * Get the plan details count for a particular cycle set id and cycle number
	 * for different off territory activities
	 * 
	 * @param cycleSetId
	 * @param cycleNumber
	 * @param offTerritoryActivityId
	 * @return
	 */
	public int getPlanDetailsCount(long cycleSetId, int cycleNumber,
			long offTerritoryActivityId) {

		// Return plan detail count
		int planCount = 0;

		String[] args = new String[] { String.valueOf(cycleSetId),
				String.valueOf(cycleNumber) };
		// Create query string
		StringBuilder sql = new StringBuilder();

		// This counts plan detail rows, not activities. An activity planned on three days adds 3.
		sql.append("SELECT COUNT(A.");
		sql.append(PlanDetailsOffTerritory.PLAN_DETAIL_ID.name());
		sql.append(") FROM ");
		sql.append(table);
		sql.append(" A JOIN ");
		sql.append(Plans.class.getSimpleName());
		sql.append(" B ON A.");
		sql.append(PlanDetailsOffTerritory.PLAN_ID_FK.name());
		sql.append(" = B.");
		sql.append(Plans.ID);
		sql.append(" WHERE");

		if (offTerritoryActivityId > 0) {
			sql.append(" A.");
			sql.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name());
			sql.append(" = ? AND ");
			args = new String[] { String.valueOf(offTerritoryActivityId),
					String.valueOf(cycleSetId), String.valueOf(cycleNumber) };

		}
		sql.append(" B.");
		sql.append(Plans.CYCLE_SET_ID_FK);
		sql.append(" = ? AND B.");
		sql.append(Plans.CYCLE_NUMBER);
		sql.append(" = ?");

		open();
		try {
			// Get the cursor
			Cursor planCountCursor = database.rawQuery(sql.toString(), args);
			if (planCountCursor.moveToFirst()) {
				planCount = planCountCursor.getInt(0);
			}
			planCountCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return planCount;
	}

	/**
	 * Get the count of off territory activities which has plans
	 * 
	 * @param cycleSetId
	 * @param cycleNumber
	 * @return
	 */
	public int getDistinctActivitiesWithPlanCount(long cycleSetId,
			int cycleNumber) {
		// Return plan detail count
		int planCount = 0;

		String[] args = new String[] { String.valueOf(cycleSetId),
				String.valueOf(cycleNumber) };
		// Create query string
		StringBuilder sql = new StringBuilder();

		// Each activity is counted once however many days it is planned. If activity 4 is planned
		// on 3 days and activity 7 on 1, this gives 2, while getAllPlanDetailsCount gives 4.
		sql.append("SELECT COUNT(DISTINCT A.");
		sql.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name());
		sql.append(") FROM ");
		sql.append(table);
		sql.append(" A JOIN ");
		sql.append(Plans.class.getSimpleName());
		sql.append(" B ON A.");
		sql.append(PlanDetailsOffTerritory.PLAN_ID_FK.name());
		sql.append(" = B.");
		sql.append(Plans.ID);
		sql.append(" WHERE");

		sql.append(" B.");
		sql.append(Plans.CYCLE_SET_ID_FK);
		sql.append(" = ? AND B.");
		sql.append(Plans.CYCLE_NUMBER);
		sql.append(" = ?");

		open();
		try {
			// Get the cursor
			Cursor planCountCursor = database.rawQuery(sql.toString(), args);
			if (planCountCursor.moveToFirst()) {
				planCount = planCountCursor.getInt(0);
			}
			planCountCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return planCount;

	}

	/**
	 * Delete plan detail for a particular day for the off territory activity
	 * 
	 * @param cycleDayId
	 * @param offTerritoryActivityId
	 */
	public void deletePlanDetail(long cycleDayId, long offTerritoryActivityId) {

		// Create where string to execute the query
		StringBuilder whereBuilder = new StringBuilder();
		// Removes the activity only from this cycle day, across every plan that has it on that
		// day.
		whereBuilder.append(PlanDetailsOffTerritory.CYCLE_DAY_ID_FK.name());
		whereBuilder.append(" = ? AND ");
		whereBuilder
				.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name());
		whereBuilder.append(" = ?");

		open();
		try {
			database.delete(table, whereBuilder.toString(), new String[] {
					String.valueOf(cycleDayId),
					String.valueOf(offTerritoryActivityId) });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Delete all plan details for a particular off territory activity
	 * 
	 * @param offTerritoryActivityId
	 */
	public void deletePlanDetail(long offTerritoryActivityId) {

		// Create where string to execute the query
		StringBuilder whereBuilder = new StringBuilder();
		// Removes the activity from every plan and cycle day, not just the current cycle.
		whereBuilder
				.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name());
		whereBuilder.append(" = ?");

		open();
		try {
			database.delete(table, whereBuilder.toString(), new String[] { String
					.valueOf(offTerritoryActivityId) });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Delete plan detail for an off territory activity in a particular plan
	 * 
	 * @param planId
	 * @param offTerritoryActivityId
	 */
	public void deletePlanDetailByInstDocId(long planId,
			long offTerritoryActivityId) {

		// Create where string to execute the query
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append(PlanDetailsOffTerritory.PLAN_ID_FK.name());
		whereBuilder.append(" = ? AND ");
		whereBuilder
				.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name());
		whereBuilder.append(" = ?");

		open();
		try {
			database.delete(table, whereBuilder.toString(), new String[] {
					String.valueOf(planId),
					String.valueOf(offTerritoryActivityId) });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Get Edited plan Id for an off territory activity
	 * 
	 * @param offTerritoryActivityId
	 * @return
	 */
	public long getEditedPlanId(long offTerritoryActivityId) {

		long planId = 0;

		// Create query string
		StringBuilder query = new StringBuilder();

		query.append("SELECT B.");
		query.append(Plans.ID);
		query.append(" FROM ");
		query.append(table);
		query.append(" A");

		query.append(" JOIN ");
		query.append(Plans.class.getSimpleName());
		query.append(" B");

		query.append(" ON B.");
		// Only plans whose STATUS_ID_FK equals the value bound below (15) are matched.
		query.append(Plans.STATUS_ID_FK.name());
		query.append(" = ?");

		query.append(" AND A.");
		query.append(PlanDetailsOffTerritory.PLAN_ID_FK.name());
		query.append(" = B.");
		query.append(Plans.ID.name());

		query.append(" AND A.");
		query.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name());
		query.append(" = ?");

		open();
		try {
			// The first placeholder is the status id and the second is the activity id; their
			// order must match the query.
			Cursor cursor = database.rawQuery(query.toString(), new String[] {
					String.valueOf(15), String.valueOf(offTerritoryActivityId) });

			// Without ORDER BY, it is not fixed which plan is returned when several match. 0 means
			// no match or an error.
			if (cursor.moveToFirst()) {
				planId = cursor.getLong(0);
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return planId;
	}

	/**
	 * Get whether an off territory activity has plan or not on a particular
	 * date
	 * 
	 * @param offTerritoryActivityId
	 * @param date
	 * @return
	 */
	public boolean hasPlanOnDate(long offTerritoryActivityId, String date) {

		boolean hasPlan = false;

		// Create query string
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT COUNT(*) FROM ");
		sql.append(table);
		sql.append(" A JOIN ");
		sql.append(CycleDays.class.getSimpleName());
		sql.append(" B ON A.");
		sql.append(PlanDetailsOffTerritory.CYCLE_DAY_ID_FK.name());
		sql.append(" = B.");
		sql.append(CycleDays.CYCLE_DAY_ID.name());
		sql.append(" WHERE A.");
		sql.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK.name());
		sql.append(" = ? AND B.");
		sql.append(CycleDays.DATE.name());
		sql.append(" = ?");

		open();
		try {
			// Get the cursor
			Cursor planDetailsCursor = database.rawQuery(sql.toString(),
					new String[] { String.valueOf(offTerritoryActivityId),
							date });
			if (planDetailsCursor.moveToFirst()) {
				// Any plan detail for this activity on a cycle day with this date counts; the
				// number of such rows does not matter.
				if (planDetailsCursor.getInt(0) > 0) {
					hasPlan = true;
				}
			}
			planDetailsCursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hasPlan;

	}

	@Override
	public ArrayList<PlanDetailOffTerritory> cursorToList(Cursor cursor) {

		// Plan details list
		ArrayList<PlanDetailOffTerritory> planDetails = null;

		// Returns null for an empty cursor. The cursor is always closed here, so callers must not
		// read it afterwards.
		if (cursor.moveToFirst()) {

			// Initialize the list
			planDetails = new ArrayList<PlanDetailOffTerritory>();

			do {
				PlanDetailOffTerritory offTerritoryPlanDetail = new PlanDetailOffTerritory();
				offTerritoryPlanDetail.setId(cursor.getLong(cursor
						.getColumnIndex(PlanDetailsOffTerritory.PLAN_DETAIL_ID
								.name())));
				offTerritoryPlanDetail.setPlanId(cursor.getLong(cursor
						.getColumnIndex(PlanDetailsOffTerritory.PLAN_ID_FK
								.name())));
				offTerritoryPlanDetail
						.setCycleDayId(cursor
								.getLong(cursor
										.getColumnIndex(PlanDetailsOffTerritory.CYCLE_DAY_ID_FK
												.name())));
				offTerritoryPlanDetail
						.setActivityId(cursor
								.getLong(cursor
										.getColumnIndex(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK
												.name())));

				// Add the plan detail to the list
				planDetails.add(offTerritoryPlanDetail);

			} while (cursor.moveToNext());
		}

		// Close the cursor
		cursor.close();

		// Returns the plan details list
		return planDetails;
	}

	@Override
	public Object cursorToObject(Cursor cursor) {
		PlanDetailOffTerritory offTerritoryPlanDetail = null;
		// Only the first row is read; any further rows are ignored.
		if (cursor.moveToFirst()) {
			offTerritoryPlanDetail = new PlanDetailOffTerritory();

			offTerritoryPlanDetail.setId(cursor.getLong(cursor
					.getColumnIndex(PlanDetailsOffTerritory.PLAN_DETAIL_ID
							.name())));
			offTerritoryPlanDetail.setPlanId(cursor.getLong(cursor
					.getColumnIndex(PlanDetailsOffTerritory.PLAN_ID_FK.name())));
			offTerritoryPlanDetail
					.setCycleDayId(cursor
							.getLong(cursor
									.getColumnIndex(PlanDetailsOffTerritory.CYCLE_DAY_ID_FK
											.name())));
			offTerritoryPlanDetail
					.setActivityId(cursor
							.getLong(cursor
									.getColumnIndex(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK
											.name())));

		}

		// Close the cursor
		cursor.close();

		return offTerritoryPlanDetail;
	}

	/**
	 * Generate mapping data for MCP
	 * 
	 * @param cycleSetId
	 * @param cycleNumber
	 * @param offTerritoryActId
	 * @return
	 */
	public HashMap<String, HashMap<String, Boolean>> generateMCPMappingDataForCycle(
			long cycleSetId, long cycleNumber, long offTerritoryActId) {

		// HashMap to return
		HashMap<String, HashMap<String, Boolean>> mappedData = null;

		// String builder
		StringBuilder sqlBuilder = new StringBuilder();
		// Builds a map from cycle day date to (activity id as text -> planned). PLANNED is 1 only
		// where a row's activity equals offTerritoryActId.
		sqlBuilder.append(" SELECT *, CASE WHEN A.");
		sqlBuilder
				.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK);
		sqlBuilder.append(" = ? THEN 1 ELSE 0 END AS ");
		sqlBuilder.append("PLANNED");
		sqlBuilder.append(" FROM ");
		sqlBuilder.append(table);
		sqlBuilder.append(" A ");
		sqlBuilder.append(" JOIN ");
		sqlBuilder.append(CycleDays.class.getSimpleName());
		sqlBuilder.append(" B ");
		sqlBuilder.append(" ON A.");
		sqlBuilder.append(PlanDetailsOffTerritory.CYCLE_DAY_ID_FK);
		sqlBuilder.append(" = B.");
		sqlBuilder.append(CycleDays.CYCLE_DAY_ID);
		sqlBuilder.append(" WHERE B.");
		sqlBuilder.append(CycleDays.CYCLE_SET_ID_FK);
		sqlBuilder.append(" = ? AND B.");
		sqlBuilder.append(CycleDays.CYCLE_NUMBER);
		sqlBuilder.append(" = ? ");

		// The activity filter is written as a literal rather than a "?". This keeps exactly three
		// placeholders, which match the three args bound below, whether or not the filter is
		// added. With the filter, every row returned has PLANNED = 1.
		if (offTerritoryActId > 0) {
			sqlBuilder.append(" AND A.");
			sqlBuilder.append(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK);
			sqlBuilder.append(" = '");
			sqlBuilder.append(String.valueOf(offTerritoryActId));
			sqlBuilder.append("'");
		}

		open();

		try {

			// Argument order follows the placeholders: the CASE comparison first, then cycle set,
			// then cycle number.
			Cursor cursor = database.rawQuery(sqlBuilder.toString(),
					new String[] { String.valueOf(offTerritoryActId),
							String.valueOf(cycleSetId),
							String.valueOf(cycleNumber) });
			if (cursor.moveToFirst()) {
				// Initialize map
				mappedData = new HashMap<String, HashMap<String, Boolean>>();

				do {
					String date = cursor.getString(cursor
							.getColumnIndex(CycleDays.DATE.name()));

					HashMap<String, Boolean> offTerritoryMap = mappedData
							.get(date);

					if (offTerritoryMap == null) {
						offTerritoryMap = new HashMap<String, Boolean>();
						mappedData.put(date, offTerritoryMap);
					}

					long offTerritoryActivityId = cursor
							.getLong(cursor
									.getColumnIndex(PlanDetailsOffTerritory.OFF_TERRITORY_ACT_ID_FK
											.name()));
					boolean planned = FlagHelper.parseBoolean(cursor
							.getInt(cursor.getColumnIndex("PLANNED")));

					// If several rows share a date and activity, the last row read overwrites the
					// earlier entry.
					offTerritoryMap.put(
							String.valueOf(offTerritoryActivityId), planned);
				} while (cursor.moveToNext());

			}

			// Close the cursor
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null, not an empty map, when there are no rows or the query fails.
		return mappedData;
	}

	@Override
	public long add(Object object) {
		return -1;
	}

}
