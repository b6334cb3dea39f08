/*
 * Reads and writes the Doctors table and turns its rows into Doctor objects, including the joined
 * queries behind call reports, birthday lists and doctor counts. The constructor sets the
 * inherited table name, database option and column names. Most methods call open() before using
 * the inherited database, and they catch and print exceptions so that a failure comes back as -1,
 * 0, false, an empty string or null. Results pass through the cursorToList,
 * cursorToListWithInstDocId and cursorToObject readers, which close the cursor themselves.
 * Deleting a doctor also walks its institution-doctor map ids through DataLayer's shared
 * institutionDoctorMap and planDetail layers to remove plan detail rows.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.SpecializationGroups;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.utilities.ArrayUtility;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Calendar;

import net.sqlcipher.Cursor;

/**
 * Fills the CoreLayer add/edit/delete/get/getAll contract and DatabaseCursor's cursor conversion
 * for doctors. The context, table, databaseName and columns fields are inherited and set in the
 * constructor, while database is used only after open() has been called.
 */
public class DoctorLayer extends CoreLayer implements DatabaseCursor {


	/**
	 * The three inherited fields must be set before any other method runs, because every query
	 * builds its SQL from table, and SyncUtil calls also pass databaseName and columns.
	 */
	public DoctorLayer(Context context) {
		this.context=context;
		table=Doctors.class.getSimpleName();
		// The preference value is kept as databaseName and passed as-is to the SyncUtil bulk add
		// and delete calls.
		databaseName=PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
        // The array is indexed by enum ordinal, so columns[0] is the first declared Doctors
        // constant. delete(ArrayList, Handler) uses that entry as the key column.
        columns = new String[Doctors.values().length];
        for (Doctors column : Doctors.values()) {
            columns[column.ordinal()] = column.toString();
        }
	}

	@Override
	public long add(Object data) {
		long id=-1;
		String[] temp = (String[]) data;
		open();
		try {
			ContentValues contentValues = new ContentValues();
			Doctors[] columns = Doctors.values();
			for (int index = 0; index < columns.length; index++) {
				// The values are stored as text under each column name in declaration order, so
				// temp[i] must belong to Doctors.values()[i].
				contentValues.put(columns[index].toString(), temp[index]);
			}
			id = database.insert(table, null, contentValues);
			// insert returns -1 when the row cannot be added, for example when the key is already
			// taken. The row is then rewritten in place, keyed on the first column.
			if (id == -1) {
				// insert failed, update the existing row instead
				contentValues.remove(columns[0].toString());
				if (database.update(table, contentValues,
						columns[0].toString() + " = ? ",
						new String[] { temp[0] }) != -1) {
					// On this path the result is temp[0] parsed as a long. A non-numeric key
					// throws NumberFormatException, the catch handles it, and the method returns
					// the -1 still held in id.
					id = Long.parseLong(temp[0]);
				}
			}
            contentValues.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

    /**
     * Bulk path: SyncUtil receives this layer's column list, table and database option along with
     * the caller's Handler, and its return value is passed straight through. This method does not
     * call open().
     */
    public long add(ArrayList<String> list, Handler handler) {
        return SyncUtil.add(list, columns, table, databaseName, context, handler);
    }

    /**
     * Removes the listed doctors through SyncUtil, keyed on columns[0], and then cleans up plan
     * details for each of them. Long.valueOf runs outside any try, so a non-numeric id in the list
     * throws NumberFormatException after the SyncUtil delete has already been issued.
     */
    public void delete(ArrayList<String> list, Handler handler) {
        SyncUtil.delete(list, table, columns[0], databaseName, context, handler);
        for (String doctorId : list) {
            // The map ids are looked up after the doctor rows are deleted, so this cleanup depends
            // on the InstitutionDoctorMaps rows still being present at that point.
            ArrayList<Long> instDocIds = DataLayer.institutionDoctorMap.getInstitutionDoctorMapIds(Long.valueOf(doctorId));
            if (instDocIds != null && !instDocIds.isEmpty()) {
                for (long id : instDocIds) {
                    long planId = DataLayer.planDetail.getEditedPlanId(id);
                    // A plan id of 0 or below from getEditedPlanId means there is no plan to touch
                    // for that map id, so that id is skipped.
                    if (planId > 0) {
                        DataLayer.planDetail.deletePlanDetailByInstDocId(planId, id);
                    }
                }
            }
        }
    }

    /**
     * Inserts a single doctor and does not fall back to an update. The caller gets the new row id,
     * or -1 when the insert fails or throws.
     */
    public long add(Doctor doctor) {
        long id = -1;
        open();
        try {
            ContentValues values = new ContentValues();
            values.put(Doctors.DOC_ID.toString(), doctor.getId());
            values.put(Doctors.DOC_CODE.toString(), doctor.getCode());
            values.put(Doctors.DOC_NAME.toString(), doctor.getName());
            values.put(Doctors.SPECIALIZATION_ID_FK.toString(), doctor.getSpecializationId());
            // Null optional fields are left out of the values entirely, so the inserted row takes
            // whatever the column default is for them.
            if (doctor.getBirthday() != null) {
                values.put(Doctors.BIRTHDAY.toString(), doctor.getBirthday());
            }
            if (doctor.getContactNumber() != null) {
                values.put(Doctors.CONTACT_NUMBER.toString(), doctor.getContactNumber());
            }
            if (doctor.getSpouse() != null) {
                values.put(Doctors.SPOUSE.toString(), doctor.getSpouse());
            }
            // The edited flag is stored as the integer produced by FlagHelper.toInt. hasEdited,
            // getEditedDoctors and stampEditedDoctors compare against that same encoding.
            values.put(Doctors.EDITED.toString(), FlagHelper.toInt(doctor.isEdited()));
            if (doctor.getPrcLicense() != null) {
                values.put(Doctors.PRC_LICENSE.toString(), doctor.getPrcLicense());
            }
            if (doctor.getEmail() != null) {
                values.put(Doctors.EMAIL_ADDRESS.toString(), doctor.getEmail());
            }
            id = database.insert(table, null, values);
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Rewrites every column except DOC_ID on the row whose DOC_ID equals doctor.getId(). The
     * result is the number of rows changed: 0 if no row matches or if the update throws.
     */
    public long update(Doctor doctor) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(Doctors.DOC_ID.toString()).append("=?");
        long count = 0;
        open();
        try {
            ContentValues values = new ContentValues();
            values.put(Doctors.DOC_CODE.toString(), doctor.getCode());
            values.put(Doctors.DOC_NAME.toString(), doctor.getName());
            values.put(Doctors.SPECIALIZATION_ID_FK.toString(), doctor.getSpecializationId());
            // Unlike add(Doctor), a null optional field here keeps the value already stored rather
            // than clearing it, because the column is left out of the update.
            if (doctor.getBirthday() != null) {
                values.put(Doctors.BIRTHDAY.toString(), doctor.getBirthday());
            }
            if (doctor.getContactNumber() != null) {
                values.put(Doctors.CONTACT_NUMBER.toString(), doctor.getContactNumber());
            }
            if (doctor.getSpouse() != null) {
                values.put(Doctors.SPOUSE.toString(), doctor.getSpouse());
            }
            values.put(Doctors.EDITED.toString(), FlagHelper.toInt(doctor.isEdited()));
            if (doctor.getPrcLicense() != null) {
                values.put(Doctors.PRC_LICENSE.toString(), doctor.getPrcLicense());
            }
            if (doctor.getEmail() != null) {
                values.put(Doctors.EMAIL_ADDRESS.toString(), doctor.getEmail());
            }
            count = database.update(table, values, whereClause.toString(), new String[]{ String.valueOf(doctor.getId()) });
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Changes only EMAIL_ADDRESS on the row with the given id and returns the number of rows
     * changed. A null email is stored as NULL.
     */
    public long update(long id, String email) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(Doctors.DOC_ID.toString()).append("=?");
        long count = 0;
        open();
        try {
            ContentValues values = new ContentValues();
            values.put(Doctors.EMAIL_ADDRESS.toString(), email);
            count = database.update(table, values, whereClause.toString(), new String[]{ String.valueOf(id) });
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

	@Override
	public void edit(Object object) {
		
	}

	@Override
	@Deprecated
	public void delete(Object bundle) {
		StringBuffer whereClause=new StringBuffer();
		whereClause.append(Doctors.DOC_ID.toString()).append("=?");
		open();
		try {
			database.delete(table, whereClause.toString(), new String[]{String.valueOf(bundle)});
		} catch (Exception e) {
			e.printStackTrace();
		}
        // This line is outside the try, so a bundle whose text is not a long throws
        // NumberFormatException after the delete has been attempted.
        ArrayList<Long> instDocIds = DataLayer.institutionDoctorMap.getInstitutionDoctorMapIds(Long.valueOf((String.valueOf(bundle))));
        if (instDocIds != null && !instDocIds.isEmpty()) {
            for (long id : instDocIds) {
                long planId = DataLayer.planDetail.getEditedPlanId(id);
                if (planId > 0) {
                    DataLayer.planDetail.deletePlanDetailByInstDocId(planId, id);
                }
            }
        }
	}

	@Override
	public Doctor get(Object bundle) {
		StringBuffer query=new StringBuffer();
		query.append("SELECT * FROM ").append(table)
				.append(" WHERE ").append(Doctors.DOC_ID.toString()).append(" = ? ");
		open();
		try {
			Cursor cursor=database.rawQuery(query.toString(), new String[]{String.valueOf(bundle)});
			// cursorToObject reads only the first row and closes the cursor before returning.
			Doctor doctor=(Doctor)cursorToObject(cursor);
			cursor.close();
			return doctor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Get Doctor by ID, together with its institution doctor map ID.
     *
     * @param id Doctor's ID
     * @return {@link Doctor} Doctor
     */
    @Deprecated
    public Doctor getOld(long id) {
        // The LEFT JOIN keeps a doctor that has no map row, and its inst doc id is then left
        // unset. When a doctor has several map rows, cursorToObjectOld keeps only the first one
        // the query returns.
        Cursor cursor;
        StringBuilder retrieveDoctorQuery = new StringBuilder();
        retrieveDoctorQuery.append("SELECT A.*, ")
                .append("B.").append(InstitutionDoctorMaps.ID.toString())
                .append(" FROM ").append(table).append(" A ")
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Doctors.DOC_ID.toString())
                .append(" = B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK.toString())
                .append(" WHERE ").append(Doctors.DOC_ID.toString()).append(" = ? ");

        Doctor doctor = null;

        open();
        try {
            cursor = database.rawQuery(retrieveDoctorQuery.toString(), new String[] {String.valueOf(id)});
            doctor = (Doctor) cursorToObjectOld(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doctor;
    }

    /**
     * Check if there is any doctor that has been edited.
     *
     * @return true if any doctor has been edited, false otherwise.
     */
    public boolean hasEdited() {
        // Counts the rows whose EDITED column equals FlagHelper.toInt(true), with the flag passed
        // as a text argument. The result is true only when that count is above zero, and false
        // when the query fails.
        Cursor cursor;
        StringBuilder hasEditedQuery = new StringBuilder();
        hasEditedQuery.append("SELECT COUNT(*) FROM ").append(table).append(" WHERE ")
                .append(Doctors.EDITED).append(" = ? ");

        boolean hasEdited = false;

        open();
        try {
            cursor = database.rawQuery(hasEditedQuery.toString(), new String[] {String.valueOf(FlagHelper.toInt(true))});

            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0) && cursor.getInt(0) > 0) {
                    hasEdited = true;
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasEdited;
    }

    /**
     * Returns the doctors whose edited flag is set. The result is null, not an empty list, when no
     * doctor is flagged or the query fails, because cursorToList only creates the list once it
     * finds a row.
     */
    public ArrayList<Doctor> getEditedDoctors() {
        Cursor cursor;
        StringBuilder getEditedDoctorsQuery = new StringBuilder();
        getEditedDoctorsQuery.append("SELECT * FROM ").append(table).append(" WHERE ")
                .append(Doctors.EDITED).append(" = ? ");

        ArrayList<Doctor> doctors = null;

        open();
        try {
            cursor = database.rawQuery(getEditedDoctorsQuery.toString(), new String[] {String.valueOf(FlagHelper.toInt(true))});
            doctors =  cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doctors;
    }

    /**
     * Clears the edited flag on every row that has it set. After this runs, hasEdited returns
     * false and getEditedDoctors returns null until another row is marked edited.
     */
    public void stampEditedDoctors() {
        StringBuilder stampEditedDoctorsWhereClause = new StringBuilder();
        stampEditedDoctorsWhereClause.append(Doctors.EDITED).append(" = ? ");

        open();
        try {
            ContentValues values = new ContentValues();
            values.put(Doctors.EDITED.toString(), FlagHelper.toInt(false));
            database.update(table, values, stampEditedDoctorsWhereClause.toString(), new String[]{ String.valueOf(FlagHelper.toInt(true)) });
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the DOC_ID of a doctor whose DOC_CODE equals code, or 0 when no row matches or the
     * query fails. If several rows share the code, the first row the cursor returns is used, and
     * there is no ORDER BY to fix which one that is.
     */
    public long getId(String code) {
        Cursor cursor;
        long id = 0;

        StringBuilder getIdQuery = new StringBuilder();
        getIdQuery.append("SELECT ").append(Doctors.DOC_ID.toString()).append(" FROM ")
                .append(table).append(" WHERE ").append(Doctors.DOC_CODE.toString())
                .append(" = ? ");

        open();
        try {
            cursor = database.rawQuery(getIdQuery.toString(), new String[] { code });
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Returns the e-mail of one doctor with exactly this name. The result is "" when no row
     * matches or the query fails, and null when the matching row's EMAIL_ADDRESS is NULL. LIMIT 1
     * with no ORDER BY means duplicate names give an unspecified match.
     */
    public String getEmailByName(String name) {
        Cursor cursor;
        String email = "";
        StringBuilder getEmailQuery = new StringBuilder();
        getEmailQuery.append("SELECT ").append(Doctors.EMAIL_ADDRESS.toString()).append(" FROM ")
                .append(table).append(" WHERE ").append(Doctors.DOC_NAME.toString())
                .append(" = ? LIMIT 1");

        open();
        try {
            cursor = database.rawQuery(getEmailQuery.toString(), new String[] { name });

            if (cursor.moveToFirst()) {
                email = cursor.getString(0);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return email;
    }

	@Override
	public ArrayList<Doctor> getAll() {
		StringBuffer query=new StringBuffer();
		query.append("SELECT * FROM ").append(table).append(" ORDER BY ")
				.append(Doctors.DOC_NAME.toString()).append(",").append(Doctors.DOC_ID.toString());
		open();
		try {
			Cursor cursor=database.rawQuery(query.toString(), null);
			return (ArrayList<Doctor>)cursorToList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Lists doctors whose birthday month and day fall between today and offset days later,
	 * inclusive. Negative offsets are raised to 0, so the range never ends before today and offset
	 * 0 means today only.
	 */
	public ArrayList<Doctor> getBirthdayCelebrants(int offset){
        if (offset < 0) {
            offset = 0;
        }
		Calendar calendar = Calendar.getInstance();
        // Year of the last day in the range
        calendar.setTime(DateUtils.addDays(DateUtils.getCurrentDateByHost(), offset));
		String endYear=String.valueOf(calendar.get(Calendar.YEAR));
        StringBuffer query=new StringBuffer();
		// Each birthday is moved into the year of the range's last day and into the year of today,
		// keeping its month and day, and is then compared as yyyy-MM-dd text. Example: today
		// 2024-03-10 and offset 7 give year 2024 and bounds 2024-03-10 to 2024-03-17; a birthday
		// of 1980-03-15 becomes 2024-03-15 and matches. For a NULL or unparseable birthday strftime returns NULL, so
		// that row never matches.
		String today=TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
		String lastDay=DateUtils.convertToString(DateUtils.addDays(DateUtils.getCurrentDateByHost(), offset), "yyyy-MM-dd");
		// The two clauses matter when the range crosses into a new year. endYear is then the next
		// year and catches birthdays after the turn, while the clause with today's year catches
		// those before it. When no year is crossed, both clauses use the same year and match the
		// same rows.
		query.append("SELECT * FROM ").append(table)
				.append(" WHERE (").append(birthdayBetween(endYear, today, lastDay))
				.append(") OR (").append(birthdayBetween(today.substring(0, 4), today, lastDay)).append(")")
				.append(" ORDER BY ")
                .append("strftime('%m-%d',").append(Doctors.BIRTHDAY).append(")")
				.append(", ").append(Doctors.DOC_NAME);
		open();
		try {
			Cursor cursor=database.rawQuery(query.toString(), null);
			return (ArrayList<Doctor>)cursorToList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The birthday's month and day, moved into year, fall between from and to (yyyy-MM-dd text).
	 */
	private static String birthdayBetween(String year, String from, String to) {
		// Both sides are zero-padded yyyy-MM-dd text, so SQLite's string comparison orders them
		// the same way as the dates. The year is written into the strftime format itself, so only
		// the birthday's month and day come from the column. The arguments are placed in the SQL
		// as literal text, not bound.
		return "strftime('"+year+"-%m-%d',"+Doctors.BIRTHDAY+") >= strftime('%Y-%m-%d','"+from+"')"
				+" AND strftime('"+year+"-%m-%d',"+Doctors.BIRTHDAY+") <= strftime('%Y-%m-%d','"+to+"')";
	}

	/**
	 * Counts with the same WHERE clause as getBirthdayCelebrants, and also raises a negative
	 * offset to 0. An empty match or a failed query returns 0.
	 */
	public int getBirthdayCelebrantsCount(int offset){
        if (offset < 0) {
            offset = 0;
        }
        int count=0;
		Calendar calendar = Calendar.getInstance();
        // Year of the last day in the range
        calendar.setTime(DateUtils.addDays(DateUtils.getCurrentDateByHost(), offset));
		String endYear=String.valueOf(calendar.get(Calendar.YEAR));
		String today=TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
		// Here the last day is computed from TimerUtil's current date plus offset, while endYear
		// just above comes from DateUtils.getCurrentDateByHost.
		String lastDay=DateUtils.convertToString(DateUtils.addDays(TimerUtil.getInstance().getCurrentDate().getDate(), offset), "yyyy-MM-dd");
		StringBuilder query=new StringBuilder();
		query.append("SELECT COUNT(0) FROM ").append(table)
				.append(" WHERE (").append(birthdayBetween(endYear, today, lastDay))
				.append(") OR (").append(birthdayBetween(today.substring(0, 4), today, lastDay)).append(")");
		// Writes the full generated SQL to the debug log on every call.
		Log.d(getClass().getSimpleName(), "Birthdate query: " + query.toString());
		open();
		try {
			Cursor cursor=database.rawQuery(query.toString(), null);
			if(cursor.moveToFirst()){
				count=cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * A null or empty list adds no WHERE clause and returns every doctor. Otherwise the ids become
	 * an unquoted comma list inside IN (...), built by ArrayUtility.listToCsv with a null quote.
	 */
	public ArrayList<Doctor> getBySpecializationId(ArrayList<Long> specializationId){
		StringBuffer query=new StringBuffer();
		query.append("SELECT * FROM ").append(table);
		if((specializationId!=null) && (specializationId.size()!=0)){
			query.append(" WHERE ").append(Doctors.SPECIALIZATION_ID_FK).append(" IN (")
				 .append(ArrayUtility.listToCsv(specializationId, null)).append(")");
		}
		query.append(" ORDER BY ").append(Doctors.DOC_NAME).append(",")
		     .append(Doctors.DOC_ID);
		open();
		try {
			Cursor cursor=database.rawQuery(query.toString(), null);
			return (ArrayList<Doctor>)cursorToList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds the call report doctor list with one row per doctor-to-institution pairing. The inner
	 * JOINs to DoctorClasses, Specializations and SpecializationGroups drop doctors that have no
	 * map row or that have no matching class, specialization or group row, even though B itself is
	 * LEFT JOINed. DISTINCT removes identical rows.
	 */
	public ArrayList<Doctor> getCallReportDoctors(ArrayList<Long> institutionId, ArrayList<Long> specializationId, ArrayList<String> groupCode, ArrayList<Long> classId, ArrayList<Integer> callStatusId, boolean attachInstInfo, boolean useExtendedQuery){
		StringBuffer query=new StringBuffer();
		query.append("SELECT DISTINCT A.*, B.").append(InstitutionDoctorMaps.ID.toString());
		// The institution columns are selected whenever either flag is set, which matches the flag
		// that cursorToListWithInstDocId uses to decide whether to read them.
		if(attachInstInfo || useExtendedQuery){
			query.append(", C.").append(Institutions.INST_NAME)
			     .append(", C.").append(Institutions.INST_ID);
		}
		query.append(" FROM ").append(table).append(" A ")
			 .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
			 .append(" ON A.").append(Doctors.DOC_ID)
			 .append(" = B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
			 .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
			 .append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK)
			 .append(" = DC. ").append(DoctorClasses.ID)
			 .append(" JOIN ").append(Specializations.class.getSimpleName()).append(" S ")
			 .append(" ON A.").append(Doctors.SPECIALIZATION_ID_FK)
			 .append(" = S. ").append(Specializations.ID)
			 .append(" JOIN ").append(SpecializationGroups.class.getSimpleName()).append(" SG ")
			 .append(" ON S.").append(Specializations.SPECIALIZATION_GROUP_CODE)
			 .append(" = SG. ").append(SpecializationGroups.CODE);
		if(attachInstInfo || useExtendedQuery){
			 query.append(" LEFT JOIN ").append(Institutions.class.getSimpleName()).append(" C ")
			 .append(" ON C.").append(Institutions.INST_ID)
			 .append(" = B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		}
		// WHERE is written only when at least one filter list is non-empty. Each filter below adds
		// AND only if an earlier one was written, so any combination gives valid SQL. For example,
		// only classId and groupCode produce "WHERE B.class IN (...) AND SG.code IN (...)".
		if(((specializationId !=null) && (specializationId.size()!=0))
			|| ((classId != null) && (classId.size() != 0))
			|| ((institutionId !=null) && (institutionId.size()!=0))
			|| ((groupCode!=null)&&(groupCode.size() != 0))){
			query.append(" WHERE ");
		}
		if(((institutionId !=null) && (institutionId.size()!=0))){
			query.append(" B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" IN (")
			     .append(ArrayUtility.listToCsv(institutionId, null)).append(")");
		}
		if((specializationId !=null) && (specializationId.size()!=0)){
			if((institutionId !=null) && (institutionId.size()!=0)){
				query.append(" AND ");
			}
			query.append(" A.").append(Doctors.SPECIALIZATION_ID_FK).append(" IN (")
				  .append(ArrayUtility.listToCsv(specializationId, null)).append(")");
		}
		if((classId!=null) && (classId.size()!=0)){
			if(((institutionId !=null) && (institutionId.size()!=0))
				|| ((specializationId !=null) && (specializationId.size()!=0))){
				query.append(" AND ");
			}
			query.append(" B.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" IN (")
				 .append(ArrayUtility.listToCsv(classId, null)).append(")");
		}
		if((groupCode!=null) && (groupCode.size()!=0)){
			if(((institutionId !=null) && (institutionId.size()!=0))
					|| ((specializationId !=null) && (specializationId.size()!=0))
					|| ((classId!=null) && (classId.size()!=0))){
				query.append(" AND ");
			}
			// The group codes are text, so listToCsv wraps each one in the given quote character
			// before joining them.
			query.append(" SG.").append(SpecializationGroups.CODE).append(" IN (")
				 .append(ArrayUtility.listToCsv(groupCode, "\"")).append(")");
		}
		// Grouping by institution id reduces the result to one row per institution. SQLite then
		// takes the doctor columns from a single row of each group.
		if(useExtendedQuery){
			query.append(" GROUP BY ").append(" B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		}
		query.append(" ORDER BY ");
		// When institution columns are present, rows are sorted by institution name first, then by
		// doctor name and id.
		if((attachInstInfo)||(useExtendedQuery)){
			query.append(" C.").append(Institutions.INST_NAME).append(",");
		}
		query.append(" A.").append(Doctors.DOC_NAME).append(",")
			 .append(" A.").append(Doctors.DOC_ID);
		open();
		try {
			Cursor cursor=database.rawQuery(query.toString(), null);
			// attachInstInfo is passed as includeInstInfo, and the third argument repeats the same
			// OR used to build the SELECT, so the reader looks for institution columns only when
			// the query selected them.
			return cursorToListWithInstDocId(cursor,attachInstInfo, (attachInstInfo || useExtendedQuery));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same joins and filters as getCallReportDoctors, but keeps only doctors with at least one
	 * call in the current cycle whose status equals either bound status value. Because WHERE ( ...
	 * ) is always present, every optional filter starts with AND.
	 */
	public ArrayList<Doctor> getCallReportDoctorsWithData(ArrayList<Long> institutionId, ArrayList<Long> specializationId, ArrayList<String> groupCode, ArrayList<Long> classId, ArrayList<Integer> callStatusId, boolean attachInstInfo, boolean useExtendedQuery){
		StringBuffer query=new StringBuffer();
		if(useExtendedQuery)
		query.append("SELECT * FROM (");
		query.append(" SELECT DISTINCT A.* , B.").append(InstitutionDoctorMaps.ID.toString());
		if(attachInstInfo || useExtendedQuery){
		query.append(", C.").append(Institutions.INST_NAME)
			 .append(", C.").append(Institutions.INST_ID);
		}
		query.append(" FROM ").append(table).append(" A ")
			 .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
			 .append(" ON A.").append(Doctors.DOC_ID)
			 .append(" = B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
			 .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
			 .append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK)
			 .append(" = DC.").append( DoctorClasses.ID)
			 .append(" JOIN ").append(Specializations.class.getSimpleName()).append(" S ")
			 .append(" ON A.").append(Doctors.SPECIALIZATION_ID_FK)
			 .append(" = S. ").append(Specializations.ID)
			 .append(" JOIN ").append(SpecializationGroups.class.getSimpleName()).append(" SG ")
			 .append(" ON S.").append(Specializations.SPECIALIZATION_GROUP_CODE)
			 .append(" = SG. ").append(SpecializationGroups.CODE);
		 if(attachInstInfo || useExtendedQuery){
			 query.append(" LEFT JOIN ").append(Institutions.class.getSimpleName()).append(" C ")
			 .append(" ON C.").append(Institutions.INST_ID)
			 .append(" = B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		 }
		 // Inside the subquery, A, B and C name Calls, CycleDays and InstitutionDoctorMaps, hiding
		 // the outer aliases. The subquery returns the doctor ids of calls in the chosen cycle
		 // number and cycle set.
		 query.append(" WHERE (")
			 .append(" A.").append(Doctors.DOC_ID)
			 .append(" IN ")
			 .append(" (SELECT C.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
			 .append(" FROM ").append(Calls.class.getSimpleName()).append(" A ")
			 .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
			 .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK)
			 .append(" = B.").append(CycleDays.CYCLE_DAY_ID)
			 .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" C ")
			 .append(" ON A.").append(Calls.INST_DOC_ID_FK)
			 .append(" = C.").append(InstitutionDoctorMaps.ID)
			 .append(" WHERE (A.").append(Calls.STATUS_ID_FK).append(" = ? OR A.").append(Calls.STATUS_ID_FK).append(" = ? ) AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? AND B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? ")
			 .append("))");
		// These B, A and SG references sit outside the subquery, so they refer to the outer
		// InstitutionDoctorMaps, Doctors and SpecializationGroups aliases again.
		if(((institutionId !=null) && (institutionId.size()!=0))){
			query.append(" AND B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" IN (")
			     .append(ArrayUtility.listToCsv(institutionId, null)).append(")");
		}
		if((specializationId !=null) && (specializationId.size()!=0)){
			query.append(" AND A.").append(Doctors.SPECIALIZATION_ID_FK).append(" IN (")
				  .append(ArrayUtility.listToCsv(specializationId, null)).append(")");
		}
		if((classId!=null) && (classId.size()!=0)){
			query.append(" AND ")
				 .append(" B.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" IN (")
				 .append(ArrayUtility.listToCsv(classId, null)).append(")");
		}
		if((groupCode!=null) && (groupCode.size()!=0)){
			query.append(" AND SG.").append(SpecializationGroups.CODE).append(" IN (")
				 .append(ArrayUtility.listToCsv(groupCode, "'")).append(")");
		}
		if(useExtendedQuery){
			query.append(" GROUP BY ").append(" B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		}
		query.append(" ORDER BY ");
		if((attachInstInfo)||(useExtendedQuery)){
			query.append(" C.").append(Institutions.INST_NAME).append(",");
		}
		query.append(" A.").append(Doctors.DOC_NAME).append(",")
			 .append(" A.").append(Doctors.DOC_ID);
		if(useExtendedQuery)	
		query.append(" ) GROUP BY ").append(Institutions.INST_ID).append(" ORDER BY ").append(Institutions.INST_NAME);
		// The cycle set and cycle number come from preferences at each call, so the result follows
		// whatever cycle is current at that moment.
		long cycleSetId=PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET");
		int cycleNumber=PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER");
		open();
		try {
            // The four values fill the ? marks in the order they appear: the two status
            // comparisons, then the cycle number, then the cycle set id. Changing the order breaks
            // the filter.
            String[] args = new String[]{
                    String.valueOf(16),
                    String.valueOf(1),
                    String.valueOf(cycleNumber),
                    String.valueOf(cycleSetId)};

			Cursor cursor=database.rawQuery(query.toString(), args);
			return cursorToListWithInstDocId(cursor,attachInstInfo, (attachInstInfo || useExtendedQuery));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Mirror of getCallReportDoctorsWithData with NOT IN: it keeps mapped doctors that have no
	 * call with either status value in the current cycle number and cycle set. The joins, optional
	 * filters, grouping and arguments are the same.
	 */
	public ArrayList<Doctor> getCallReportDoctorsWithoutData(ArrayList<Long> institutionId, ArrayList<Long> specializationId, ArrayList<String> groupCode, ArrayList<Long> classId, ArrayList<Integer> callStatusId, boolean attachInstInfo, boolean useExtendedQuery){
		StringBuffer query=new StringBuffer();
		query.append("SELECT DISTINCT A.* , B.").append(InstitutionDoctorMaps.ID.toString());
		if(attachInstInfo || useExtendedQuery){
		query.append(", C.").append(Institutions.INST_NAME)
			 .append(", C.").append(Institutions.INST_ID);
		}
		query.append(" FROM ").append(table).append(" A ")
			 .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
			 .append(" ON A.").append(Doctors.DOC_ID)
			 .append(" = B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
			 .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
			 .append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK)
			 .append(" = DC. ").append(DoctorClasses.ID)
			 .append(" JOIN ").append(Specializations.class.getSimpleName()).append(" S ")
			 .append(" ON A.").append(Doctors.SPECIALIZATION_ID_FK)
			 .append(" = S. ").append(Specializations.ID)
			 .append(" JOIN ").append(SpecializationGroups.class.getSimpleName()).append(" SG ")
			 .append(" ON S.").append(Specializations.SPECIALIZATION_GROUP_CODE)
			 .append(" = SG. ").append(SpecializationGroups.CODE);
		 if(attachInstInfo || useExtendedQuery){
			 query.append(" LEFT JOIN ").append(Institutions.class.getSimpleName()).append(" C ")
			 .append(" ON C.").append(Institutions.INST_ID)
			 .append(" = B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		 }
		 // The subquery is the same as in getCallReportDoctorsWithData, so the two methods split
		 // the mapped doctors by whether such a call exists.
		 query.append(" WHERE (")
			 .append(" A.").append(Doctors.DOC_ID)
			 .append(" NOT IN ")
			 .append(" (SELECT C.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
			 .append(" FROM ").append(Calls.class.getSimpleName()).append(" A ")
			 .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
			 .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK)
			 .append(" = B.").append(CycleDays.CYCLE_DAY_ID)
			 .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" C ")
			 .append(" ON A.").append(Calls.INST_DOC_ID_FK)
			 .append(" = C.").append(InstitutionDoctorMaps.ID)
			 .append(" WHERE (A.").append(Calls.STATUS_ID_FK).append(" = ? OR A.").append(Calls.STATUS_ID_FK).append(" = ? ) AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? AND B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? ")
			 .append("))");
		if(((institutionId !=null) && (institutionId.size()!=0))){
			query.append(" AND B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" IN (")
			     .append(ArrayUtility.listToCsv(institutionId, null)).append(")");
		}
		if((specializationId !=null) && (specializationId.size()!=0)){
			query.append(" AND A.").append(Doctors.SPECIALIZATION_ID_FK).append(" IN (")
				  .append(ArrayUtility.listToCsv(specializationId, null)).append(")");
		}
		if((classId!=null) && (classId.size()!=0)){
			query.append(" AND ")
				 .append(" B.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" IN (")
				 .append(ArrayUtility.listToCsv(classId, null)).append(")");
		}
		if((groupCode!=null) && (groupCode.size()!=0)){
			query.append(" AND SG.").append(SpecializationGroups.CODE).append(" IN (")
				 .append(ArrayUtility.listToCsv(groupCode, "'")).append(")");
		}
		if(useExtendedQuery){
			query.append(" GROUP BY ").append(" B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		}
		query.append(" ORDER BY ");
		if((attachInstInfo)||(useExtendedQuery)){
			query.append(" C.").append(Institutions.INST_NAME).append(",");
		}
		query.append(" A.").append(Doctors.DOC_NAME).append(",")
			 .append(" A.").append(Doctors.DOC_ID);
		// These preference reads and the four-value args array must stay in step with the four ?
		// marks in the subquery above.
		long cycleSetId=PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET");
		int cycleNumber=PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER");
		open();
		try {
            String[] args = new String[]{
                    String.valueOf(16),
                    String.valueOf(1),
                    String.valueOf(cycleNumber),
                    String.valueOf(cycleSetId)};

			Cursor cursor=database.rawQuery(query.toString(), args);
			return cursorToListWithInstDocId(cursor,attachInstInfo, (attachInstInfo || useExtendedQuery));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Like getCallReportDoctorsWithData, but counts only calls whose PLANNED value is not 1. A
	 * doctor is kept if at least one of their calls in the current cycle passes that test.
	 */
	public ArrayList<Doctor> getCallReportDoctorsIncidentalOnly(ArrayList<Long> institutionId, ArrayList<Long> specializationId, ArrayList<String> groupCode, ArrayList<Long> classId, ArrayList<Integer> callStatusId, boolean attachInstInfo, boolean useExtendedQuery){
		StringBuffer query=new StringBuffer();
		query.append("SELECT DISTINCT A.* , B.").append(InstitutionDoctorMaps.ID.toString());
		if(attachInstInfo || useExtendedQuery){
		query.append(", C.").append(Institutions.INST_NAME)
			 .append(", C.").append(Institutions.INST_ID);
		}
		query.append(" FROM ").append(table).append(" A ")
			 .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
			 .append(" ON A.").append(Doctors.DOC_ID)
			 .append(" = B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
			 .append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ")
			 .append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK)
			 .append(" = DC. ").append(DoctorClasses.ID)
			 .append(" JOIN ").append(Specializations.class.getSimpleName()).append(" S ")
			 .append(" ON A.").append(Doctors.SPECIALIZATION_ID_FK)
			 .append(" = S. ").append(Specializations.ID)
			 .append(" JOIN ").append(SpecializationGroups.class.getSimpleName()).append(" SG ")
			 .append(" ON S.").append(Specializations.SPECIALIZATION_GROUP_CODE)
			 .append(" = SG. ").append(SpecializationGroups.CODE);
		 if(attachInstInfo || useExtendedQuery){
			 query.append(" LEFT JOIN ").append(Institutions.class.getSimpleName()).append(" C ")
			 .append(" ON C.").append(Institutions.INST_ID)
			 .append(" = B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		 }
		 query.append(" WHERE (")
			 .append(" A.").append(Doctors.DOC_ID)
			 .append(" IN ")
			 .append(" (SELECT C.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)
			 .append(" FROM ").append(Calls.class.getSimpleName()).append(" A ")
			 .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")
			 .append(" ON A.").append(Calls.CYCLE_DAY_ID_FK)
			 .append(" = B.").append(CycleDays.CYCLE_DAY_ID)
			 .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" C ")
			 .append(" ON A.").append(Calls.INST_DOC_ID_FK)
			 .append(" = C.").append(InstitutionDoctorMaps.ID)
			 .append(" WHERE (A.").append(Calls.STATUS_ID_FK).append(" = ? OR A.").append(Calls.STATUS_ID_FK).append(" = ? ) AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ? AND B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ? ")
			 .append(" AND A.").append(Calls.PLANNED).append(" != ").append(1)
			 .append("))");
		if(((institutionId !=null) && (institutionId.size()!=0))){
			query.append(" AND B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" IN (")
			     .append(ArrayUtility.listToCsv(institutionId, null)).append(")");
		}
		if((specializationId !=null) && (specializationId.size()!=0)){
			query.append(" AND A.").append(Doctors.SPECIALIZATION_ID_FK).append(" IN (")
				  .append(ArrayUtility.listToCsv(specializationId, null)).append(")");
		}
		if((classId!=null) && (classId.size()!=0)){
			query.append(" AND ")
				 .append(" B.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" IN (")
				 .append(ArrayUtility.listToCsv(classId, null)).append(")");
		}
		if((groupCode!=null) && (groupCode.size()!=0)){
			query.append(" AND ")
				 .append(" SG.").append(SpecializationGroups.CODE).append(" IN (")
				 .append(ArrayUtility.listToCsv(groupCode, "'")).append(")");
		}
		if(useExtendedQuery){
			query.append(" GROUP BY ").append(" B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK);
		}
		query.append(" ORDER BY ");
		if((attachInstInfo)||(useExtendedQuery)){
			query.append(" C.").append(Institutions.INST_NAME).append(",");
		}
		query.append(" A.").append(Doctors.DOC_NAME).append(",")
			 .append(" A.").append(Doctors.DOC_ID);
		// The cycle set and cycle number are bound in the same order as in the other call report
		// queries.
		long cycleSetId=PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET");
		int cycleNumber=PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER");
		open();
		try {
            String[] args = new String[]{
                    String.valueOf(16),
                    String.valueOf(1),
                    String.valueOf(cycleNumber),
                    String.valueOf(cycleSetId)};

			Cursor cursor=database.rawQuery(query.toString(), args);
			return cursorToListWithInstDocId(cursor,attachInstInfo, (attachInstInfo || useExtendedQuery));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Retrieves all of the doctors together with their institution doctor map ID.
     *
     * @return ArrayList<Doctor> List of all of the doctors
     */
    @Deprecated
    public ArrayList<Doctor> getAllOld(){
        // Because of the LEFT JOIN, a doctor mapped to several institutions appears once per map
        // row, each time with its own inst doc id. An unmapped doctor appears once with the id
        // unset.
        StringBuilder query=new StringBuilder();
        query.append("SELECT A.*, ")
                .append("B.").append(InstitutionDoctorMaps.ID.toString())
                .append(" FROM ").append(table).append(" A ")
                .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Doctors.DOC_ID.toString())
                .append(" = B.").append(InstitutionDoctorMaps.DOCTOR_ID_FK.toString())
                .append(" ORDER BY ").append(Doctors.DOC_NAME.toString())
                .append(",").append(Doctors.DOC_ID.toString());
        open();
        try {
            Cursor cursor=database.rawQuery(query.toString(), null);
            return cursorToListOld(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
	public ArrayList<Doctor> cursorToList(Cursor cursor) {
		ArrayList<Doctor> doctors=null;
		if(cursor.moveToFirst()){
			doctors=new ArrayList<Doctor>();
			do{
				Doctor doctor=new Doctor();
				doctor.setId(cursor.getLong(cursor.getColumnIndex(
						Doctors.DOC_ID.toString())));
				doctor.setCode(cursor.getString(cursor.getColumnIndex(
						Doctors.DOC_CODE.toString())));
				doctor.setName(cursor.getString(cursor.getColumnIndex(
						Doctors.DOC_NAME.toString())));
				doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(
						Doctors.SPECIALIZATION_ID_FK.toString())));
				// The nullable columns are read only when they are not NULL, so Doctor keeps its
				// own default for a missing value instead of being given an explicit null.
				if (!cursor.isNull(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())))
                {
                    doctor.setBirthday(cursor.getString(cursor.getColumnIndex(
                            Doctors.BIRTHDAY.toString())));
                }
				if (!cursor.isNull(cursor.getColumnIndex(Doctors.SPOUSE.toString())))
                {
                    doctor.setSpouse(cursor.getString(cursor.getColumnIndex(
                            Doctors.SPOUSE.toString())));
                }
				if (!cursor.isNull(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())))
                {
                    doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(
                            Doctors.CONTACT_NUMBER
                                    .toString())));
                }
                // EDITED is read as an integer and converted with FlagHelper.parseBoolean, the
                // counterpart of the toInt encoding used on write.
                doctor.setEdited(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Doctors.EDITED.toString()))));
                if (!cursor.isNull(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString()))) {
                    doctor.setPrcLicense(cursor.getString(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString())));
                }
                if (!cursor.isNull(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString()))) {
                    doctor.setEmail(cursor.getString(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString())));
                }
				doctors.add(doctor);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return doctors;
	}
	
	/**
	 * Reads the same doctor fields as cursorToList, plus the map id and, when either flag is true,
	 * the institution id and name. Those institution columns must be in the result whenever a flag
	 * is true. The two flags are only used together, as an OR.
	 */
	public ArrayList<Doctor> cursorToListWithInstDocId(Cursor cursor, boolean includeInstInfo, boolean useExtendedQuery){
		ArrayList<Doctor> doctors=null;
		if(cursor.moveToFirst()){
			doctors=new ArrayList<Doctor>();
			do{
				Doctor doctor=new Doctor();
				doctor.setId(cursor.getLong(cursor.getColumnIndex(
						Doctors.DOC_ID.toString())));
				doctor.setCode(cursor.getString(cursor.getColumnIndex(
						Doctors.DOC_CODE.toString())));
				doctor.setName(cursor.getString(cursor.getColumnIndex(
						Doctors.DOC_NAME.toString())));
				doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(
						Doctors.SPECIALIZATION_ID_FK.toString())));
				if (!cursor.isNull(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())))
                {
                    doctor.setBirthday(cursor.getString(cursor.getColumnIndex(
                            Doctors.BIRTHDAY.toString())));
                }
				if (!cursor.isNull(cursor.getColumnIndex(Doctors.SPOUSE.toString())))
                {
                    doctor.setSpouse(cursor.getString(cursor.getColumnIndex(
                            Doctors.SPOUSE.toString())));
                }
				if (!cursor.isNull(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())))
                {
                    doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(
                            Doctors.CONTACT_NUMBER
                                    .toString())));
                }
                doctor.setEdited(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Doctors.EDITED.toString()))));
                if (!cursor.isNull(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString()))) {
                    doctor.setPrcLicense(cursor.getString(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString())));
                }
                if (!cursor.isNull(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString()))) {
                    doctor.setEmail(cursor.getString(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString())));
                }
				// The map id is optional because the call report queries reach
				// InstitutionDoctorMaps through a LEFT JOIN.
				if(!cursor.isNull(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString()))){
					doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(
						InstitutionDoctorMaps.ID.toString())));
				}
				// The institution fields are set only when the query added the C columns. Callers
				// pass the same OR that decided whether those columns were selected.
				if((includeInstInfo)||(useExtendedQuery)){
					doctor.setInstitutionId(cursor.getLong(cursor.getColumnIndex(Institutions.INST_ID.toString())));
					doctor.setInstitutionName(
						cursor.getString(cursor.getColumnIndex(Institutions.INST_NAME.toString())));
				}
				doctors.add(doctor);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return doctors;
	}

    /**
     * Cursor to list for queries joined with the institution doctor map,
     * including the institution doctor map ID.
     *
     * @param cursor {@link Cursor} Database cursor
     * @return {@link ArrayList<Doctor>} List of Doctor
     */
    @Deprecated
    public ArrayList<Doctor> cursorToListOld(Cursor cursor) {
        // Used by getAllOld, whose LEFT JOIN can repeat a doctor once per map row. Each row
        // becomes its own Doctor carrying that row's map id.
        ArrayList<Doctor> doctors=null;
        if(cursor.moveToFirst()){
            doctors=new ArrayList<Doctor>();
            do{
                Doctor doctor=new Doctor();
                doctor.setId(cursor.getLong(cursor.getColumnIndex(
                        Doctors.DOC_ID.toString())));
                doctor.setCode(cursor.getString(cursor.getColumnIndex(
                        Doctors.DOC_CODE.toString())));
                doctor.setName(cursor.getString(cursor.getColumnIndex(
                        Doctors.DOC_NAME.toString())));
                doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(
                        Doctors.SPECIALIZATION_ID_FK.toString())));
                if (!cursor.isNull(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())))
                {
                    doctor.setBirthday(cursor.getString(cursor.getColumnIndex(
                            Doctors.BIRTHDAY.toString())));
                }
                if (!cursor.isNull(cursor.getColumnIndex(Doctors.SPOUSE.toString())))
                {
                    doctor.setSpouse(cursor.getString(cursor.getColumnIndex(
                            Doctors.SPOUSE.toString())));
                }
                if (!cursor.isNull(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())))
                {
                    doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(
                            Doctors.CONTACT_NUMBER
                                    .toString())));
                }
                // A NULL map id means the doctor has no InstitutionDoctorMaps row, so inst doc id
                // stays at Doctor's default.
                if(!cursor.isNull(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString()))){
                    doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(
                            InstitutionDoctorMaps.ID.toString())));
                }
                doctor.setEdited(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Doctors.EDITED.toString()))));
                if (!cursor.isNull(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString()))) {
                    doctor.setPrcLicense(cursor.getString(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString())));
                }
                if (!cursor.isNull(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString()))) {
                    doctor.setEmail(cursor.getString(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString())));
                }
                doctors.add(doctor);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return doctors;
    }

	@Override
	public Object cursorToObject(Cursor cursor) {
		Doctor doctor=null;
		if(cursor.moveToFirst()){
			doctor=new Doctor();
			doctor.setId(cursor.getLong(cursor.getColumnIndex(
					Doctors.DOC_ID.toString())));
			doctor.setCode(cursor.getString(cursor.getColumnIndex(
					Doctors.DOC_CODE.toString())));
			doctor.setName(cursor.getString(cursor.getColumnIndex(
					Doctors.DOC_NAME.toString())));
			doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(
					Doctors.SPECIALIZATION_ID_FK.toString())));
			if (!cursor.isNull(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())))
            {
                doctor.setBirthday(cursor.getString(cursor.getColumnIndex(
                        Doctors.BIRTHDAY.toString())));
            }
			if (!cursor.isNull(cursor.getColumnIndex(Doctors.SPOUSE.toString())))
            {
                doctor.setSpouse(cursor.getString(cursor.getColumnIndex(
                        Doctors.SPOUSE.toString())));
            }
			if (!cursor.isNull(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())))
            {
                doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(
                        Doctors.CONTACT_NUMBER
						.toString())));
            }
            doctor.setEdited(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Doctors.EDITED.toString()))));
            if (!cursor.isNull(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString()))) {
                doctor.setPrcLicense(cursor.getString(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString())));
            }
            if (!cursor.isNull(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString()))) {
                doctor.setEmail(cursor.getString(cursor.getColumnIndex(Doctors.EMAIL_ADDRESS.toString())));
            }

		}
		cursor.close();
		return doctor;
	}

    /**
     * Doctor cursor to object, including the inst doc ID.
     *
     * @param cursor {@link Cursor} Database cursor
     * @return {@link Doctor} Doctor
     */
    @Deprecated
    public Object cursorToObjectOld(Cursor cursor) {
        // Converts only the first row of getOld's LEFT JOIN result and closes the cursor. It
        // returns null when no doctor matched.
        Doctor doctor=null;
        if(cursor.moveToFirst()){
            doctor=new Doctor();
            doctor.setId(cursor.getLong(cursor.getColumnIndex(
                    Doctors.DOC_ID.toString())));
            doctor.setCode(cursor.getString(cursor.getColumnIndex(
                    Doctors.DOC_CODE.toString())));
            doctor.setName(cursor.getString(cursor.getColumnIndex(
                    Doctors.DOC_NAME.toString())));
            doctor.setSpecializationId(cursor.getLong(cursor.getColumnIndex(
                    Doctors.SPECIALIZATION_ID_FK.toString())));
            if (!cursor.isNull(cursor.getColumnIndex(Doctors.BIRTHDAY.toString())))
            {
                doctor.setBirthday(cursor.getString(cursor.getColumnIndex(
                        Doctors.BIRTHDAY.toString())));
            }
            if (!cursor.isNull(cursor.getColumnIndex(Doctors.SPOUSE.toString())))
            {
                doctor.setSpouse(cursor.getString(cursor.getColumnIndex(
                        Doctors.SPOUSE.toString())));
            }
            if (!cursor.isNull(cursor.getColumnIndex(Doctors.CONTACT_NUMBER.toString())))
            {
                doctor.setContactNumber(cursor.getString(cursor.getColumnIndex(
                        Doctors.CONTACT_NUMBER
                                .toString())));
            }
            // Reads the map id only when it is not NULL, because a doctor with no map row comes
            // back from the LEFT JOIN with NULL in that column.
            if(!cursor.isNull(cursor.getColumnIndex(InstitutionDoctorMaps.ID.toString()))){
                doctor.setInstDocId(cursor.getLong(cursor.getColumnIndex(
                        InstitutionDoctorMaps.ID.toString())));
            }

            doctor.setEdited(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(Doctors.EDITED.toString()))));
            if (!cursor.isNull(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString()))) {
                doctor.setPrcLicense(cursor.getString(cursor.getColumnIndex(Doctors.PRC_LICENSE.toString())));
            }
        }
        cursor.close();
        return doctor;
    }
	
	/**
	 * Deletes every doctor whose DOCTOR_STATUS_ID_FK equals the fixed value bound below. Unlike
	 * delete(Object), it does not walk map ids to remove plan details.
	 */
	public void deleteDoctorsTaggedAsInactive() {
		StringBuffer whereClause=new StringBuffer();
		whereClause.append(Doctors.DOCTOR_STATUS_ID_FK).append(" = ? ");
		open();
		try {
			database.delete(table, whereClause.toString(),
					new String[]{String.valueOf(7)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Return the count of doctors mapped to an existing doctor class
     *
     * @return {@link int} Doctors count
     */
    public int countValidDoctors() {
        // Counts the joined doctor-to-map rows that have a matching DoctorClasses row, so a doctor
        // mapped to two institutions counts twice. CLASS_VALIDITY is not checked here, which makes
        // the result equal to countDoctors(false).
        Cursor cursor;
        StringBuilder countValidDoctorQuery = new StringBuilder();
        countValidDoctorQuery.append(" SELECT COUNT(1) FROM ").append(table).append(" A ")
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Doctors.DOC_ID).append(" = B.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName()).append(" C ")
                .append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK)
                .append(" = C.").append(DoctorClasses.ID);

        int count = 0;

        open();
        try {
            cursor = database.rawQuery(countValidDoctorQuery.toString(), null);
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
     * Get the count of all the doctors or just the valid doctors.
     *
     * @param isValid true if only valid records are required, false if all records are required.
     * @return {@link int} Doctors count.
     */
    public int countDoctors(boolean isValid) {
        // Counts doctor-to-map rows whose class id has a DoctorClasses row, one per mapping, with
        // an optional test on class validity. The result is 0 on failure.
        Cursor cursor;
        StringBuilder countDoctorQuery = new StringBuilder();
        countDoctorQuery.append(" SELECT COUNT(1) FROM ").append(table).append(" A ")
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Doctors.DOC_ID).append(" = B.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName()).append(" C ")
                .append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = C.")
                .append(DoctorClasses.ID);

        if (isValid) {
            // The column is used directly as the condition, so SQLite keeps rows where
            // CLASS_VALIDITY is a non-zero number and drops those where it is 0 or NULL.
            countDoctorQuery.append(" WHERE C.").append(DoctorClasses.CLASS_VALIDITY);
        }

        int count = 0;

        open();
        try {
            cursor = database.rawQuery(countDoctorQuery.toString(), null);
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
     * Get institution count with valid doctors.
     *
     * @return {@link int} Institution count with valid doctor
     */
    public int countInstitutionsWithValidDoctors() {
        Cursor cursor;
        StringBuilder countInstitutionsWithValidDoctorQuery = new StringBuilder();
        // The inner query produces one row per institution that has at least one mapped doctor
        // with an existing class. The outer COUNT of that column then gives the number of
        // institutions, skipping a NULL institution id. CLASS_VALIDITY is not tested.
        countInstitutionsWithValidDoctorQuery.append(" SELECT COUNT(").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(") FROM ")
                .append("(SELECT B.").append(InstitutionDoctorMaps.INSTITUTION_ID_FK).append(" FROM ")
                .append(table).append(" A ")
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Doctors.DOC_ID).append(" = B.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName()).append(" C ")
                .append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK).append(" = C.")
                .append(DoctorClasses.ID)
                .append(" GROUP BY B.")
                .append(InstitutionDoctorMaps.INSTITUTION_ID_FK)
                .append(")");

        int count = 0;

        open();
        try {
            cursor = database.rawQuery(countInstitutionsWithValidDoctorQuery.toString(), null);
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
     * Return the count of doctors with valid doctor class
     *
     * @param isMontage true to match the current class, false to match the new class
     * @return {@link int} Valid Doctors count
     */
    public int countValidDoctors(boolean isMontage) {
        // Counts doctor-to-map rows whose class is valid, using CLASS_VALIDITY as a truth value
        // the same way countDoctors(true) does. The flag only chooses which class column of the
        // map is joined to DoctorClasses.
        Cursor cursor;
        StringBuilder countValidDoctorQuery = new StringBuilder();
        countValidDoctorQuery.append(" SELECT COUNT(1) FROM ").append(table).append(" A ")
                .append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(Doctors.DOC_ID).append(" = B.")
                .append(InstitutionDoctorMaps.DOCTOR_ID_FK).append(" JOIN ")
                .append(DoctorClasses.class.getSimpleName()).append(" C ");
        // When true, the join uses the map's CLASS_ID_FK; otherwise it uses NEW_CLASS_ID_FK. A map
        // row whose chosen column has no matching class row is left out of the count.
        if (isMontage) {
            countValidDoctorQuery.append(" ON B.").append(InstitutionDoctorMaps.CLASS_ID_FK);
        } else {
            countValidDoctorQuery.append(" ON B.").append(InstitutionDoctorMaps.NEW_CLASS_ID_FK);
        }
                countValidDoctorQuery.append(" = C.").append(DoctorClasses.ID)
                .append(" WHERE C.").append(DoctorClasses.CLASS_VALIDITY);

        int count = 0;

        open();
        try {
            cursor = database.rawQuery(countValidDoctorQuery.toString(), null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

}
