/*
 * Reads and writes PlanDetails rows, each linking a plan, a cycle day and an institution-doctor
 * mapping, through the database handle inherited from CoreLayer. Methods that touch the database
 * call open() first and build their SQL from the enum column names of the table classes. They
 * catch exceptions from the database work and print them, so callers see null, 0, -1 or false
 * instead of an error. PlanDetail lookups go through cursorToList or cursorToObject, which return
 * null rather than an empty result when nothing matches. The larger queries join Plans, CycleDays,
 * InstitutionDoctorMaps, Institutions, Doctors and Specializations to build Institution objects
 * whose Doctor lists are flagged as planned or not for one cycle.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.PlanDetails;
import com.zalvolia.sfelite.database.tables.Plans;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.PlanDetail;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.Cursor;

public class PlanDetailLayer extends CoreLayer implements DatabaseCursor {
	/**
	 * The table name comes from the PlanDetails class name, so the SQL table must be named exactly
	 * like that class. The database name is read from the DATABASE_STORAGE_OPTION preference,
	 * which open() in the parent layer presumably uses; a context is needed before either can be
	 * resolved.
	 */
	public PlanDetailLayer(Context context) {
		this.context = context;
		this.table = PlanDetails.class.getSimpleName();
		this.databaseName = PreferencesManager.getInstance(this.context).getString("DATABASE_STORAGE_OPTION");
	}

	/**
	 * Parses a packed string with items separated by '|' and fields separated by '^'. Field 0 is
	 * the institution-doctor id, field 1 is the cycle day id, and field 3 is an integer flag; only
	 * items whose flag parses true are stored. For example, "12^34^a^1|13^35^b^0" adds one row
	 * (plan, day 34, inst-doc 12) and skips the second item. Each item must have at least four
	 * numeric-ready fields, otherwise the split or parse throws out of this method, because
	 * nothing here catches it. The return value is 0 whatever is stored.
	 */
	public long add(long planId, String data) {
		String[] strPlanDetails = data.split("\\|");
		for (String item : strPlanDetails) {
			String[] itemDetails = item.split("\\^");
			if (FlagHelper.parseBoolean(Integer.valueOf(itemDetails[3]))) {
				PlanDetail planDetail = new PlanDetail();
				planDetail.setPlanId(planId);
				planDetail.setInstitutionDoctorId(Long.valueOf(itemDetails[0]));
				planDetail.setCycleDayId(Long.valueOf(itemDetails[1]));
				// Goes through the single-row add, so an item already present for this plan, day
				// and mapping is not inserted twice.
				add(planDetail);
			}
		}

		return 0;
	}

	/**
	 * Uses the same '|' and '^' format as add(long, String) but stores every item without checking
	 * a flag, so only fields 0 and 1 are needed per item. A malformed item throws to the caller
	 * after the items before it have already been saved.
	 */
	public long addMcpPlan(long planId, String data) {
		String[] strPlanDetails = data.split("\\|");
		for (String item : strPlanDetails) {
			String[] itemDetails = item.split("\\^");
			PlanDetail planDetail = new PlanDetail();
			planDetail.setPlanId(planId);
			planDetail.setInstitutionDoctorId(Long.valueOf(itemDetails[0]));
			planDetail.setCycleDayId(Long.valueOf(itemDetails[1]));
			add(planDetail);
		}

		return 0;
	}
	
	/**
	 * Inserts one row only when no row with the same plan, cycle day and institution-doctor id
	 * exists. It returns that existing row's id when there is one, and the new row id otherwise.
	 * The result stays -1 if the lookup or insert throws, and it is also -1 when SQLite's insert
	 * reports failure.
	 */
	public long add(PlanDetail planDetail) {
		long result = -1;

		open();
		try {
			String query = "SELECT " +PlanDetails.PLAN_DETAIL_ID.name()+ " FROM " +
					table+ " WHERE " +PlanDetails.PLAN_ID_FK.name()+ " = ? AND " +
					PlanDetails.CYCLE_DAY_ID_FK.name()+ " = ? AND " +
					PlanDetails.INST_DOC_ID_FK.name()+ " = ?";
			Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(planDetail.getPlanId()),
					String.valueOf(planDetail.getCycleDayId()), String.valueOf(planDetail.getInstitutionDoctorId())});
			// Only the first match is read; if duplicates already exist, the id of whichever row
			// SQLite returns first is used.
			if (cursor.moveToFirst()) {
				result = cursor.getLong(cursor.getColumnIndex(PlanDetails.PLAN_DETAIL_ID.name()));
			}
			cursor.close();
			
			// A result of -1 here means the lookup found nothing, so the insert runs only for new
			// combinations.
			if (result < 0) {
				ContentValues values = new ContentValues();
				values.put(PlanDetails.PLAN_ID_FK.toString(), planDetail.getPlanId());
				values.put(PlanDetails.CYCLE_DAY_ID_FK.toString(), planDetail.getCycleDayId());
				values.put(PlanDetails.INST_DOC_ID_FK.toString(), planDetail.getInstitutionDoctorId());
				result = database.insert(this.table, null, values);
				values.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Bulk insert inside one transaction, with no duplicate check unlike the single-row add. If
	 * any insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
	 * block rolls back every row of the batch. An empty list commits an empty transaction.
	 */
	public void add(ArrayList<PlanDetail> planDetails) {
		open();
		try {
			database.beginTransaction();
			for (PlanDetail planDetail : planDetails) {
				ContentValues values = new ContentValues();
				values.put(PlanDetails.PLAN_ID_FK.toString(), planDetail.getPlanId());
				values.put(PlanDetails.CYCLE_DAY_ID_FK.toString(), planDetail.getCycleDayId());
				values.put(PlanDetails.INST_DOC_ID_FK.toString(), planDetail.getInstitutionDoctorId());
				database.insert(this.table, null, values);
				values.clear();
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * The Object form of add returns -1 and touches no rows; typed callers use add(PlanDetail) or
	 * the list form instead.
	 */
	@Override
	public long add(Object object) {
		return -1;
	}

	/**
	 * Overwrites plan, cycle day and mapping ids of the row whose PLAN_DETAIL_ID equals the
	 * object's getId(). The object must be a PlanDetail or the cast throws before the try block.
	 */
	@Override
	public void edit(Object object) {
		PlanDetail planDetail = (PlanDetail) object;
		String whereClause = PlanDetails.PLAN_DETAIL_ID.toString()+ "=?";

		open();
		try {
			ContentValues values = new ContentValues();
			values.put(PlanDetails.PLAN_ID_FK.toString(), planDetail.getPlanId());
			values.put(PlanDetails.CYCLE_DAY_ID_FK.toString(), planDetail.getCycleDayId());
			values.put(PlanDetails.INST_DOC_ID_FK.toString(), planDetail.getInstitutionDoctorId());
			database.update(this.table, values, whereClause, new String[] {String.valueOf(planDetail.getId())});
			values.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void delete(Object object) {
		String whereClause = PlanDetails.PLAN_DETAIL_ID.toString()+ "=?";

		open();
		try {
			database.delete(this.table, whereClause, new String[] {String.valueOf(object)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes details belonging to plans from earlier cycles: any plan in a lower cycle set, or in
	 * the same set with a lower cycle number. For example, with current set 5 and number 3, plans
	 * at (4, 9) and (5, 2) lose their details while (5, 3) and (6, 1) keep them. The join to this
	 * table inside the subquery only narrows the plan ids to those that have details and does not
	 * change which rows are deleted.
	 */
	public void deletePreviousCycles(long currentCycleSetId, int currentCycleNumber) {
		StringBuilder query = new StringBuilder();
		query.append("DELETE FROM ");
		query.append(this.table);
		query.append(" WHERE ");
		query.append(PlanDetails.PLAN_ID_FK);
		// Both numbers are appended directly into the SQL text rather than bound, which works
		// because they are numeric types.
		query.append(" IN ( SELECT P.");
		query.append(Plans.ID);
		query.append(" FROM ");
		query.append(Plans.class.getSimpleName());
		query.append(" P ");
		query.append(" JOIN ");
		query.append(this.table);
		query.append(" PD ");
		query.append(" ON P.");
		query.append(Plans.ID);
		query.append(" = PD.");
		query.append(PlanDetails.PLAN_ID_FK);
		query.append(" WHERE P.");
		query.append(Plans.CYCLE_SET_ID_FK);
		query.append(" < ");
		query.append(currentCycleSetId);
		query.append(" OR (P.");
		query.append(Plans.CYCLE_NUMBER);
		query.append(" < ");
		query.append(currentCycleNumber);
		query.append(" AND P.");
		query.append(Plans.CYCLE_SET_ID_FK);
		query.append(" = ");
		query.append(currentCycleSetId);
		query.append(" ))");

		open();
		try {
			database.execSQL(query.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object get(Object object) {
		PlanDetail planDetail = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ");
		query.append(this.table);
		query.append(" WHERE ");
		query.append(PlanDetails.PLAN_DETAIL_ID.toString());
		query.append(" = ");
		query.append(String.valueOf(object));

		open();
		try {
			planDetail = (PlanDetail) cursorToObject(database.rawQuery(query.toString(), null));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return planDetail;
	}
	
	/**
	 * Deletes every detail of one plan in a single statement, for example before the plan's
	 * details are saved again.
	 */
	public void deleteByPlan(long planID) {
		String whereClause = PlanDetails.PLAN_ID_FK+ " = ?";

		open();
		try {
			database.delete(this.table, whereClause, new String[] {String.valueOf(planID)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null, not an empty list, when the plan has no details, so callers need a null check.
	 */
	public ArrayList<PlanDetail> getByPlanId(long planId) {
		String query = "SELECT * FROM " +this.table+ " WHERE " + PlanDetails.PLAN_ID_FK.toString()+ " = " +planId;
		ArrayList<PlanDetail> items = null;
		
		open();
		try {
			items = cursorToList(database.rawQuery(query, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return items;
	}
	
	/**
	 * This query ends with the comparison and no value after it, so its outcome is whatever SQLite
	 * and the catch block make of that text; items stays null if the query throws.
	 */
	public ArrayList<PlanDetail> getCurrentCyclePlanDetails() {
		ArrayList<PlanDetail> items = null;
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ");
		query.append(this.table);
		query.append(" WHERE ");
		query.append(PlanDetails.PLAN_ID_FK.toString());
		query.append(" = ");

		open();
		try {
			items = cursorToList(database.rawQuery(query.toString(), null));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}
	
	public ArrayList<PlanDetail> getNextCyclePlanDetails() {
		ArrayList<PlanDetail> items = null;
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ");
		query.append(this.table);
		query.append(" WHERE ");
		query.append(PlanDetails.PLAN_ID_FK.toString());
		query.append(" = ");

		open();
		try {
			items = cursorToList(database.rawQuery(query.toString(), null));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}
	
	/**
	 * Lists the details for one institution-doctor mapping inside one plan; both ids are appended
	 * as numbers, and null is returned when there are none.
	 */
	public ArrayList<PlanDetail> getPlanDetailsByInstitutionDoctorId(long institutionDoctorId, long planId) {
		ArrayList<PlanDetail> items = null;
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ");
		query.append(this.table);
		query.append(" WHERE ");
		query.append(PlanDetails.INST_DOC_ID_FK.toString());
		query.append(" = ");
		query.append(institutionDoctorId);
		query.append(" AND ");
		query.append(PlanDetails.PLAN_ID_FK.toString());
		query.append(" = ");
		query.append(planId);
		
		open();
		try {
			items = cursorToList(database.rawQuery(query.toString(), null));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}
	
	/**
	 * Lists every detail scheduled on one cycle day across all plans, or null when the day has
	 * none.
	 */
	public ArrayList<PlanDetail> getPlanDetailsByCycleDayId(long cyclDayId) {
		ArrayList<PlanDetail> items = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ");
		query.append(this.table);
		query.append(" WHERE ");
		query.append(PlanDetails.CYCLE_DAY_ID_FK.toString());
		query.append(" = ");
		query.append(cyclDayId);
		
		open();
		try {
			items = cursorToList(database.rawQuery(query.toString(), null));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}
	
	/**
	 * Runs one getInstitutionDoctors query per institution, so the cost grows with the institution
	 * count. Institutions whose doctor list comes back null or empty are left out of the result,
	 * so every returned institution has at least one doctor.
	 */
	public ArrayList<Institution> getAllInstitutionAndDoctors(long currentCycleSetId, int currentCyclenumber) {
		// Get all the institutions
		ArrayList<Institution> institutions = DataLayer.institution.getAll();
		ArrayList<Institution> results = new ArrayList<>();
		
		for (Institution institution : institutions) {
			institution.setDoctors(getInstitutionDoctors(currentCycleSetId, currentCyclenumber, institution.getId()));
			if (institution.getDoctors() != null && !institution.getDoctors().isEmpty()) {
				results.add(institution);
			}
		}
		
		return results;
	}
	
	/**
	 * Returns the doctors mapped to one institution, each flagged as planned if any detail exists
	 * for that mapping in a plan of the given cycle set and number. The LEFT OUTER JOIN keeps
	 * unplanned doctors, and GROUP BY on the mapping id folds several plan details for one mapping
	 * into a single row. The result is null when the institution has no matching doctors. The
	 * inner joins to Doctors and Specializations drop mappings whose doctor or specialization row
	 * is missing.
	 */
	public ArrayList<Doctor> getInstitutionDoctors(long currentCycleSetId, int currentCyclenumber, long institutionId) {
		ArrayList<Doctor> doctors = null;
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT A.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(", C.*, F.");
		query.append(PlanDetails.PLAN_DETAIL_ID);
		query.append(", G.");
		query.append(Specializations.NAME);
		query.append(" FROM ");
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" A JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" B ON B.");
		query.append(Institutions.INST_ID);
		// The bound values follow the order of the '?' marks in the text: institution id here,
		// then cycle set id and cycle number in the subquery, which matches the argument array
		// below.
		query.append(" = ? AND A.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" = B.");
		query.append(Institutions.INST_ID);
		query.append(" JOIN ");
		query.append(Doctors.class.getSimpleName());
		query.append(" C ON A.");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		query.append(" = C.");
		query.append(Doctors.DOC_ID);
		query.append(" LEFT OUTER JOIN (SELECT D.");
		query.append(PlanDetails.PLAN_DETAIL_ID);
		query.append(", D.");
		query.append(PlanDetails.INST_DOC_ID_FK);
		query.append(" FROM ");
		query.append(this.table);
		query.append(" D JOIN ");
		query.append(Plans.class.getSimpleName());
		query.append(" E ON E.");
		query.append(Plans.CYCLE_SET_ID_FK);
		query.append(" = ? AND E.");
		query.append(Plans.CYCLE_NUMBER);
		query.append(" = ? AND D.");
		query.append(PlanDetails.PLAN_ID_FK);
		query.append(" = E.");
		query.append(Plans.ID);
		query.append(") AS F ON A.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" = F.");
		query.append(PlanDetails.INST_DOC_ID_FK);
		query.append(" JOIN ");
		query.append(Specializations.class.getSimpleName());
		query.append(" G ON C.");
		query.append(Doctors.SPECIALIZATION_ID_FK);
		query.append(" = G.");
		query.append(Specializations.ID);
		query.append(" GROUP BY A.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" ORDER BY C.");
		query.append(Doctors.DOC_NAME);

		open();
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(institutionId),
					String.valueOf(currentCycleSetId), String.valueOf(currentCyclenumber) });
			if (cursor.moveToFirst()) {
				doctors = new ArrayList<Doctor>();
				do {
					Doctor doctor = new Doctor();
					doctor.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
					doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
					doctor.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
					doctor.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
					doctor.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
					doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
					doctor.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
					doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
					doctor.setSpecialization(cursor.getString(cursor.getColumnIndex(Specializations.NAME.toString())));
					
					// An unplanned doctor has NULL in this column from the outer join, which
					// getLong reads as 0, so the check against 1 treats it as unplanned.
					long planDetailId = cursor.getLong(cursor.getColumnIndex(PlanDetails.PLAN_DETAIL_ID.toString()));
					if (planDetailId < 1) {
						doctor.setPlanned(false);
					} else {
						doctor.setPlanned(true);
					}
					
					doctors.add(doctor);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doctors;
	}
	
	/**
	 * Builds institutions with their doctors for one cycle in a single query instead of one per
	 * institution. Doctors are joined through their mapping, specialization and a doctor class row
	 * that must pass the CLASS_VALIDITY test. A doctor counts as planned when any detail on a
	 * cycle day of this cycle set and number points at the mapping. isGeneric keeps either generic
	 * or non-generic institutions only.
	 */
	public ArrayList<Institution> getInstitutionDoctorsv2(long currentCycleSetId, long currentCyclenumber, boolean isNewClassificationEnabled, boolean isGeneric) {
		ArrayList<Institution> result = null;
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT D.*, I.*, PDC.");
		query.append(PlanDetails.PLAN_DETAIL_ID);
		query.append(" , S.");
		query.append(Specializations.NAME);
		query.append(" , ID.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" FROM ");
		query.append(Doctors.class.getSimpleName());
	    query.append(" D ");
	    query.append(" JOIN ");
	    query.append(InstitutionDoctorMaps.class.getSimpleName());
	    query.append(" ID ");
	    query.append(" ON ID.");
	    query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
	    query.append(" = D.");
	    query.append(Doctors.DOC_ID);
	    query.append(" JOIN ");
	    query.append(Institutions.class.getSimpleName());
	    query.append(" I ");
	    query.append(" ON ID.");
	    query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
	    query.append(" = I.");
	    query.append(Institutions.INST_ID);
	    query.append(" JOIN ");
	    query.append(Specializations.class.getSimpleName());
	    query.append(" S ");
	    query.append(" ON S.");
	    query.append(Specializations.ID);
	    query.append(" = D.");
	    query.append(Doctors.SPECIALIZATION_ID_FK);
	    
		query.append(" JOIN ");
		query.append(DoctorClasses.class.getSimpleName());
		query.append(" DC ");
		// The flag chooses which mapping column is matched to the class id: CLASS_ID_FK when true
		// and NEW_CLASS_ID_FK when false.
		if (isNewClassificationEnabled == true) {
			query.append(" ON ID.");
			query.append(InstitutionDoctorMaps.CLASS_ID_FK);
		} else {
			query.append(" ON ID.");
			query.append(InstitutionDoctorMaps.NEW_CLASS_ID_FK);
		}
		
		query.append(" = DC.");
		query.append(DoctorClasses.ID);
		// The bare column after AND acts as a truth test, so classes whose validity value is 0 or
		// NULL drop their doctors from the result.
		query.append(" AND DC.");
		query.append(DoctorClasses.CLASS_VALIDITY);

	    query.append(" LEFT OUTER JOIN (SELECT DISTINCT PD.");
	    query.append(PlanDetails.PLAN_DETAIL_ID);
	    query.append(" , PD.");
	    query.append(PlanDetails.INST_DOC_ID_FK);
	    query.append(" FROM ");
	    query.append(this.table);
	    query.append(" PD ");
	   
	    query.append(" JOIN ");
	    query.append(CycleDays.class.getSimpleName());
	    query.append(" CD ");
	    query.append(" ON CD.");
	    query.append(CycleDays.CYCLE_DAY_ID);
	    query.append(" = PD.");
	    query.append(PlanDetails.CYCLE_DAY_ID_FK);
	    query.append(" AND CD.");
	    query.append(CycleDays.CYCLE_SET_ID_FK);
	    query.append(" = ? AND CD.");
	    query.append(CycleDays.CYCLE_NUMBER);
	    // Unlike getInstitutionDoctors, planned status here is decided through CycleDays rather
	    // than Plans, so any detail on a day of this cycle counts whatever plan holds it.
	    query.append(" = ?) AS PDC ON PDC.");
	    query.append(PlanDetails.INST_DOC_ID_FK);
	    query.append(" = ID.");
	    query.append(InstitutionDoctorMaps.ID);
	    query.append(" WHERE ");
	    if (isGeneric == true) {
	        query.append(" I.");
	        query.append(Institutions.GENERIC);
	    } else {
	        query.append(" NOT I.");
	        query.append(Institutions.GENERIC);
	    }
	    query.append(" GROUP BY ID.");
	    query.append(InstitutionDoctorMaps.ID);
	    // Ordering by institution id right after the lowercased name keeps each institution's rows
	    // together even when two institutions share a name. The grouping loop below depends on
	    // this, because it starts a new Institution whenever the id changes.
	    query.append(" ORDER BY LOWER(I.");
	    query.append(Institutions.INST_NAME);
	    query.append(") , I.");
	    query.append(Institutions.INST_ID);
	    query.append(" , LOWER(D.");
	    query.append(Doctors.DOC_NAME);
	    query.append(")");
	    

		open();
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(currentCycleSetId),
					String.valueOf(currentCyclenumber) });
			Institution institution = null;
			long previousInstitutionId = -1;
			if (cursor.moveToFirst()) {
				result = new ArrayList<Institution>();
				do {
					// Rows arrive grouped by institution, so comparing with the previous id is
					// enough to know when to open a new Institution. A repeat of an earlier id
					// after a different one would create a second entry for it.
					if (previousInstitutionId != cursor.getInt(cursor.getColumnIndex(Institutions.INST_ID.toString()))) {
						institution = new Institution();
						
						institution.setId(cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString())));
						institution.setCode(cursor.getString(cursor.getColumnIndex(Institutions.INST_CODE.toString())));
						institution.setName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
						institution.setLocation(cursor.getString(cursor.getColumnIndex(Institutions.INST_LOCATION.toString())));
						institution.setLongitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LONGITUDE.toString())));
						institution.setLatitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LATITUDE.toString())));
						institution.setDoctors(new ArrayList<Doctor>());
						
						result.add(institution);
						previousInstitutionId = institution.getId();
					}

					Doctor doctor = new Doctor();
					doctor.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
					doctor.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
					doctor.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
					doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
					doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
					doctor.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
					doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
					doctor.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
					doctor.setSpecialization(cursor.getString(cursor.getColumnIndex(Specializations.NAME.toString())));
					
					long planDetailId = cursor.getLong(cursor.getColumnIndex(PlanDetails.PLAN_DETAIL_ID.toString()));
					if (planDetailId < 1) {
						doctor.setPlanned(false);
					} else {
						doctor.setPlanned(true);
					}
					
					// institution cannot be null here, because the first row always differs from
					// the starting value of -1 and so creates one.
					institution.getDoctors().add(doctor);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (IllegalStateException ise) {
		    if (isGeneric) return getInstitutionDoctorsv2(currentCycleSetId, currentCyclenumber, isNewClassificationEnabled, false);
		    ise.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Lists the institutions and doctors that have a detail on the given cycle day, grouped the
	 * same way as getInstitutionDoctorsv2. Every doctor is marked planned, because only rows
	 * joined to a detail are returned. The class join always uses NEW_CLASS_ID_FK and also
	 * requires a valid class. The result is null when the day has nothing planned.
	 */
	public ArrayList<Institution> getDoctorsOnPlannedDay(long cycleDayId) {
		ArrayList<Institution> result = null;
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT B.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(", SP.");
		query.append(Specializations.NAME);
		// The specialization name gets an alias so it cannot be confused with a NAME column
		// brought in by C.* or D.*; it is read back under that alias below.
		query.append(" AS ");
		query.append("SPECIALIZATION_NAME");
		query.append(", C.*, D.* FROM ");
		query.append(this.table);
		query.append(" A JOIN ");
		query.append(InstitutionDoctorMaps.class.getSimpleName());
		query.append(" B ON A.");
		query.append(PlanDetails.INST_DOC_ID_FK);
		query.append(" = B.");
		query.append(InstitutionDoctorMaps.ID);
		query.append(" AND A.");
		query.append(PlanDetails.CYCLE_DAY_ID_FK);
		query.append(" = ? JOIN ");
		query.append(Institutions.class.getSimpleName());
		query.append(" C ON B.");
		query.append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		query.append(" = C.");
		query.append(Institutions.INST_ID);
		query.append(" JOIN ");
		query.append(Doctors.class.getSimpleName());
		query.append(" D ON B.");
		query.append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		query.append(" = D.");
		query.append(Doctors.DOC_ID);
		query.append(" JOIN ");
		query.append(Specializations.class.getSimpleName());
		query.append(" SP ");
		query.append(" ON D.");
		query.append(Doctors.SPECIALIZATION_ID_FK);
		query.append(" = SP.");
		query.append(Specializations.ID);

		query.append(" JOIN ");
		query.append(DoctorClasses.class.getSimpleName());
		query.append(" DC ");
		query.append(" ON B.");
		query.append(InstitutionDoctorMaps.NEW_CLASS_ID_FK);
		query.append(" = DC.");
		query.append(DoctorClasses.ID);
		query.append(" AND DC.");
		query.append(DoctorClasses.CLASS_VALIDITY);
		// Sorting by institution id after the name keeps each institution's rows together for
		// the loop below, even when two institutions share a name.
		query.append(" ORDER BY C.");
		query.append(Institutions.INST_NAME);
		query.append(", C.");
		query.append(Institutions.INST_ID);
		query.append(", D.");
		query.append(Doctors.DOC_NAME);

		open();
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(cycleDayId) });
			Institution institution = null;
			long previousInstitutionId = -1;
			if (cursor.moveToFirst()) {
				result = new ArrayList<Institution>();
				do {
					if (previousInstitutionId != cursor.getInt(cursor.getColumnIndex(Institutions.INST_ID.toString()))) {
						institution = new Institution();
						institution.setId(cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString())));
						institution.setCode(cursor.getString(cursor.getColumnIndex(Institutions.INST_CODE.toString())));
						institution.setName(cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
						institution.setLocation(cursor.getString(cursor.getColumnIndex(Institutions.INST_LOCATION.toString())));
						institution.setLongitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LONGITUDE.toString())));
						institution.setLatitude(cursor.getDouble(cursor.getColumnIndex(Institutions.LATITUDE.toString())));
						
						institution.setDoctors(new ArrayList<Doctor>());
						previousInstitutionId = institution.getId();
						
						result.add(institution);
					}

					Doctor doctor = new Doctor();
					doctor.setId(cursor.getLong(cursor.getColumnIndex(Doctors.DOC_ID.toString())));
					doctor.setCode(cursor.getString(cursor.getColumnIndex(Doctors.DOC_CODE.toString())));
					doctor.setBirthday(cursor.getString(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())));
					doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())));
					doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString())));
					doctor.setName(cursor.getString(cursor.getColumnIndex(Doctors.DOC_NAME.toString())));
					doctor.setSpecializationId(cursor
						.getLong(cursor.getColumnIndex(Doctors.SPECIALIZATION_ID_FK.toString())));
					doctor.setSpecialization(cursor.getString(cursor.getColumnIndex("SPECIALIZATION_NAME")));
					doctor.setSpouse(cursor.getString(cursor.getColumnIndex(Doctors.SPOUSE.toString())));
					doctor.setPlanned(true);
					
					institution.getDoctors().add(doctor);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public ArrayList<PlanDetail> getAll() {
		ArrayList<PlanDetail> planDetails = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ");
		query.append(this.table);

		open();
		try {
			planDetails = cursorToList(database.rawQuery(query.toString(), null));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return planDetails;
	}
	
	/**
	 * Counts details on the cycle day whose DATE equals the given string. The comparison is plain
	 * text equality, so the argument must use exactly the stored date format. The result is 0 when
	 * nothing matches or the query fails.
	 */
	public int getPlanCountOnDate(String date) {
		int count = 0;
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT COUNT(*) FROM ");
		query.append(this.table);
		query.append(" A JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ON A.");
		query.append(PlanDetails.CYCLE_DAY_ID_FK);
		query.append(" = B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE B.");
		query.append(CycleDays.DATE);
		query.append(" = ?");
		
		open();
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { date });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (IllegalStateException ise) {
		    ise.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}
	
	/**
	 * Returns the details of one mapping in plans of the given cycle set and number, or null when
	 * there are none. The argument array lists instDocId first because its placeholder comes first
	 * in the WHERE clause.
	 */
	public ArrayList<PlanDetail> getPlanDetails(long cycleSetId, int cycleNumber, long instDocId) {
        ArrayList<PlanDetail> results = null;
        
        StringBuilder query = new StringBuilder();
        query.append("SELECT A.* FROM ");
        query.append(this.table);
        query.append(" A JOIN ");
        query.append(Plans.class.getSimpleName());
        query.append(" B ON A.");
        query.append(PlanDetails.PLAN_ID_FK);
        query.append(" = B.");
        query.append(Plans.ID);
        query.append(" WHERE A.");
        query.append(PlanDetails.INST_DOC_ID_FK);
        query.append(" = ? AND B.");
        query.append(Plans.CYCLE_SET_ID_FK);
        query.append(" = ? AND B.");
        query.append(Plans.CYCLE_NUMBER);
        query.append(" = ?");

        open();
        try {
            results = cursorToList(database.rawQuery(query.toString(), new String[] {
                    String.valueOf(instDocId), String.valueOf(cycleSetId), String.valueOf(cycleNumber)
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }
	
	/**
	 * Same joins and filter as getPlanDetails but returns only the count, which is 0 when nothing
	 * matches or the query throws.
	 */
	public int getPlanDetailsCount(long cycleSetId, int cycleNumber, long instDocId) {
	    int count = 0;
        
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) FROM ");
        query.append(this.table);
        query.append(" A JOIN ");
        query.append(Plans.class.getSimpleName());
        query.append(" B ON A.");
        query.append(PlanDetails.PLAN_ID_FK);
        query.append(" = B.");
        query.append(Plans.ID);
        query.append(" WHERE A.");
        query.append(PlanDetails.INST_DOC_ID_FK);
        query.append(" = ? AND B.");
        query.append(Plans.CYCLE_SET_ID_FK);
        query.append(" = ? AND B.");
        query.append(Plans.CYCLE_NUMBER);
        query.append(" = ?");
        
        open();
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[] {
                    String.valueOf(instDocId), String.valueOf(cycleSetId), String.valueOf(cycleNumber)
            });
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
	}
	
	/**
	 * Removes a mapping from one cycle day in every plan that has it, not just one plan.
	 */
	public void deletePlanDetail(long cycleDayId, long instDoctorId) {
		String whereClause = PlanDetails.CYCLE_DAY_ID_FK + " = ? AND "+
			PlanDetails.INST_DOC_ID_FK + " = ?";

		open();
		try {
			database.delete(this.table, whereClause, new String[] {String.valueOf(cycleDayId), String.valueOf(instDoctorId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes a mapping from all days of all plans.
	 */
	public void deletePlanDetail(long instDoctorId) {
		String whereClause = PlanDetails.INST_DOC_ID_FK + " = ?";

		open();
		try {
			database.delete(this.table, whereClause, new String[] {String.valueOf(instDoctorId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes a mapping from every cycle day of one plan.
	 */
	public void deletePlanDetailByInstDocId(long planId, long instDocId) {
		String whereClause = PlanDetails.PLAN_ID_FK + " = ? AND "+
			PlanDetails.INST_DOC_ID_FK + " = ?";

		open();
		try {
			database.delete(this.table, whereClause, new String[] {String.valueOf(planId), String.valueOf(instDocId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds a plan with status id 15 that contains a detail for this mapping and returns its id.
	 * Only the first row is read, so if several such plans exist, whichever SQLite returns first
	 * wins. The result is 0 when there is none.
	 */
	public long getEditedPlanId(long instDocId) {
		long result = 0;
		StringBuilder query = new StringBuilder();
		query.append("SELECT B.");
		query.append(Plans.ID);
		query.append(" FROM ");
		query.append(this.table);
		query.append(" A");
		query.append(" JOIN ");
		query.append(Plans.class.getSimpleName());
		query.append(" B");
		query.append(" ON B.");
		query.append(Plans.STATUS_ID_FK);
		query.append(" = ?");
		query.append(" AND A.");
		query.append(PlanDetails.PLAN_ID_FK);
		query.append(" = B.");
		query.append(Plans.ID);
		query.append(" AND A.");
		query.append(PlanDetails.INST_DOC_ID_FK);
		query.append(" = ?");
		
		open();
		try {
			// Plan status id 15
			Cursor cursor = database.rawQuery(query.toString(), new String[] {String.valueOf(15), 
				String.valueOf(instDocId)});
			if (cursor.moveToFirst()) {
				result = cursor.getLong(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * True when at least one detail for this mapping sits on a cycle day whose DATE equals the
	 * given string exactly. It is false otherwise, including when the query fails.
	 */
	public boolean hasPlanOnDate(long instDocId, String date) {
		boolean result = false;
		StringBuilder query = new StringBuilder();
		query.append("SELECT COUNT(*) FROM ");
		query.append(this.table);
		query.append(" A JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ON A.");
		query.append(PlanDetails.CYCLE_DAY_ID_FK);
		query.append(" = B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE A.");
		query.append(PlanDetails.INST_DOC_ID_FK);
		query.append(" = ? AND B.");
		query.append(CycleDays.DATE);
		query.append(" = ?");
		
		open();
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] {String.valueOf(instDocId), date});
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<PlanDetail> cursorToList(Cursor cursor) {
		ArrayList<PlanDetail> planDetails;
		
		if (cursor.moveToFirst()) {
			planDetails = new ArrayList<PlanDetail>();
			do {
				PlanDetail planDetail = new PlanDetail();
				planDetail.setId(cursor.getLong(cursor.getColumnIndex(PlanDetails.PLAN_DETAIL_ID.toString())));
				planDetail.setPlanId(cursor.getLong(cursor.getColumnIndex(PlanDetails.PLAN_ID_FK.toString())));
				planDetail.setCycleDayId(cursor.getLong(cursor.getColumnIndex(PlanDetails.CYCLE_DAY_ID_FK.toString())));
				planDetail.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(PlanDetails.INST_DOC_ID_FK.toString())));
				planDetails.add(planDetail);
			} while (cursor.moveToNext());
		} else {
			planDetails = null;
		}
		cursor.close();
		
		return planDetails;
	}

	@Override
	public Object cursorToObject(Cursor cursor) {
		PlanDetail planDetail;
		
		if (cursor.moveToFirst()) {
			planDetail = new PlanDetail();
			planDetail.setId(cursor.getLong(cursor.getColumnIndex(PlanDetails.PLAN_DETAIL_ID.toString())));
			planDetail.setPlanId(cursor.getLong(cursor.getColumnIndex(PlanDetails.PLAN_ID_FK.toString())));
			planDetail.setCycleDayId(cursor.getLong(cursor.getColumnIndex(PlanDetails.CYCLE_DAY_ID_FK.toString())));
			planDetail.setInstitutionDoctorId(cursor.getLong(cursor.getColumnIndex(PlanDetails.INST_DOC_ID_FK.toString())));
		} else {
			planDetail = null;
		}
		cursor.close();
		
		return planDetail;
	}

	/**
	 * Builds a map from cycle day DATE to a map of institution-doctor id string to planned flag
	 * for every detail in the given cycle. When instDocId is positive, the rows are limited to
	 * that mapping, so each one matches the CASE test and is stored as true. When instDocId is 0
	 * or less, every detail of the cycle is listed, and only ids equal to that value would be
	 * true. The result is null when the cycle has no details.
	 */
	public HashMap<String, HashMap<String, Boolean>> generateMCPMappingDataForCycle(long cycleSetId, long cycleNumber, long instDocId) {
		HashMap<String, HashMap<String, Boolean>> result = null;
		
		StringBuilder query = new StringBuilder();
		query.append(" SELECT *, CASE WHEN A.");
		query.append(PlanDetails.INST_DOC_ID_FK);
		// This CASE placeholder comes first in the text, which is why instDocId leads the argument
		// array below.
		query.append(" = ? THEN 1 ELSE 0 END AS ");
		query.append("PLANNED");
		query.append(" FROM ");
		query.append(this.table);
		query.append(" A ");
		query.append(" JOIN ");
		query.append(CycleDays.class.getSimpleName());
		query.append(" B ");
		query.append(" ON A.");
		query.append(PlanDetails.CYCLE_DAY_ID_FK);
		query.append(" = B.");
		query.append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE B.");
		query.append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? AND B.");
		query.append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");
		// The mapping filter is written into the SQL as a quoted literal rather than a
		// placeholder, so the three bound arguments still line up with the three '?' marks.
		// SQLite's type affinity lets the quoted number match the integer column.
		if (instDocId > 0) {
			query.append(" AND A.");
			query.append(PlanDetails.INST_DOC_ID_FK);
			query.append(" = '");
			query.append(String.valueOf(instDocId));
			query.append("'");
		}

		String dateKey = null;
		HashMap<String, Boolean> items = null;
		open();
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] {
					String.valueOf(instDocId),
					String.valueOf(cycleSetId),
					String.valueOf(cycleNumber)
			});

			if (cursor.moveToFirst()) {
				result = new HashMap<>();

				do {
					dateKey = cursor.getString(cursor.getColumnIndex(CycleDays.DATE.name()));
					items = result.get(dateKey);
					if (items == null) {
						items = new HashMap<>();
						result.put(dateKey, items);
					}

					long instDoctorId = cursor.getLong(cursor.getColumnIndex(PlanDetails.INST_DOC_ID_FK.name()));
					boolean planned = FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex("PLANNED")));
					// Several details for the same mapping on one date share a key, so later rows
					// overwrite earlier ones with the same value.
					items.put(String.valueOf(instDoctorId), planned);
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	} 
}
