/*
 * Stores, reads and removes missed-call rows, each of which points at a Calls row through
 * CALL_ID_FK. Each method calls the inherited open() before using the inherited database handle,
 * with the table name and database name set in the constructor. Inserts arrive as a
 * caret-delimited string resolved to a call id, or as a ready MissedCall. Reads join back to
 * Calls, and to CycleDays, InstitutionDoctorMaps, Doctors and DoctorClasses for cycle filters and
 * reports, building MissedCall or ReportObject values. The SENT column tracks sync state:
 * getUnsentMissedCalls and hasUnsentMissedCalls read rows where it is 0, and stampStatus sets all
 * of those to 1, while STATUS_APPROVED holds an approval code that add starts at 0 and
 * changeMissedCallStatus overwrites.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.MissedCalls;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.MissedCall;
import com.zalvolia.sfelite.object.utility.ReportObject;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Every failure is printed and swallowed rather than thrown, so callers must check the sentinel
 * results: -1 for ids, null for lists and objects, false, 0 or an empty string.
 */
public class MissedCallLayer extends CoreLayer implements DatabaseCursor {

	public MissedCallLayer(Context context){
		this.context = context;
		// The SQL table name is the simple class name of MissedCalls, so the table in the database
		// must carry exactly that name.
		this.table = MissedCalls.class.getSimpleName();
		// The database name comes from the DATABASE_STORAGE_OPTION preference at construction
		// time, so a later change to that preference does not reach an existing instance.
		this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
	}

	// ------------------------------ INSERT ------------------------------//

	@Override
	public long add(Object object)
	{
		long ID = -1;
		// split takes a regex, so the caret is escaped to split on the literal character. The
		// expected shape is "<a>^<b>^<reasonId>" with an optional fourth remarks field.
		String[] string = ((String) object).split("\\^");

		try
		{
			// The first two fields are handed to the call layer to resolve the owning call id. A
			// non-numeric field throws NumberFormatException and fewer than three fields throws
			// ArrayIndexOutOfBoundsException; both land in the catch below, and the method returns
			// -1.
			ID = DataLayer.call.getCallIdForMissedCall(Integer.valueOf(string[0]), Integer.valueOf(string[1]));

			MissedCall missedCall = new MissedCall();
			missedCall.setCallId(ID);
			missedCall.setReasonId(Integer.valueOf(string[2]));

			// String.split drops trailing empty strings, so "1^2^3^" yields three fields and no
			// remarks are set. Only the fourth field is kept, so with "1^2^3^a^b" the remarks are
			// "a" and "b" is lost.
			if(string.length > 3)
				missedCall.setRemarks(string[3]);

			// SENT is written from this value in add(MissedCall), so rows created through the
			// string path count as already sent and getUnsentMissedCalls never returns them.
			missedCall.setMissedCallStatus(1);

			return add(missedCall);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Writes one row and returns the id from database.insert, which is -1 when the insert fails.
	 * The same -1 is returned when an exception is caught.
	 */
	public long add(MissedCall object){

		long ID = -1;
		
		MissedCall missedCall = object;

		open();
		try
		{
			ContentValues initialValues = new ContentValues();

			initialValues.put(MissedCalls.CALL_ID_FK.toString(), missedCall.getCallId());
			initialValues.put(MissedCalls.REASON_ID_FK.toString(), missedCall.getReasonId());
			// The approval code always starts at 0 here, whatever status the passed object
			// carries; only changeMissedCallStatus changes it later.
			initialValues.put(MissedCalls.STATUS_APPROVED.toString(), 0); //by default

			// REMARKS is left out of the insert when null, so the column takes whatever default
			// the table defines instead of an explicit value.
			if(missedCall.getRemarks()!= null)
				initialValues.put(MissedCalls.REMARKS.toString(), missedCall.getRemarks());

			// SENT is copied from the object's missed-call status, which get, getAll and the
			// cursor mappers read back into the same property.
			initialValues.put(MissedCalls.SENT.toString(), missedCall.getMissedCallStatus());
			ID = database.insert(table, null, initialValues);

			//free the container afterwards...
			initialValues.clear();

		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ID;
	}
	
	
	// ------------------------------ UPDATE ------------------------------//

	@Override
	public void edit(Object object)
	{

	}

	
	// ------------------------------ DELETE ------------------------------//

	@Override
	public void delete(Object object)
	{
		// The argument's string form is used as the call id for both deletes: first the
		// missed-call rows pointing at it, then the Calls row with that id.
		String whereClause = MissedCalls.CALL_ID_FK.toString() + "=?";
		open();
		try
		{
			// Delete this as well as the corresponding Call
			database.beginTransaction();
			// Both deletes share one transaction. If the second one throws,
			// setTransactionSuccessful is skipped and endTransaction in the finally block rolls
			// the first one back, so neither row is removed.
			database.delete(table, whereClause, new String[] { String.valueOf(object) });
			database.delete(Calls.class.getSimpleName(), Calls.ID.toString() + "=?", new String[] { String.valueOf(object) });
			database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}
	}
	
	/**
	 * Removes only the missed-call rows for this call id and keeps the Calls row, after which
	 * callHasDeclaredMissedCall returns false for that call.
	 */
	public void deleteMissedCallEntry(long object)
	{
		String whereClause = MissedCalls.CALL_ID_FK.toString() + "=?";
		open();
		try
		{
			// Delete only the missed call entry, the Call itself is kept
			database.delete(table, whereClause, new String[] { String.valueOf(object) });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every missed call whose call falls on a cycle day of the given set and cycle number,
	 * whatever its SENT or approval value; the Calls rows themselves stay. The ids are appended
	 * straight into the SQL, which the long and int parameter types keep numeric.
	 */
	public void deleteByCycle(long cycleSetId, int cycleNumber)
	{
		StringBuilder query = new StringBuilder();
		query.append("DELETE FROM ").append(table);
		query.append(" WHERE ").append(MissedCalls.CALL_ID_FK);
		query.append(" IN (");
		query.append("SELECT A.").append(Calls.ID);
		query.append(" FROM ").append(Calls.class.getSimpleName()).append(" A ");
		query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ");
		query.append(" ON A.").append(Calls.CYCLE_DAY_ID_FK).append(" = B.").append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycleSetId);
		query.append(" AND B.").append(CycleDays.CYCLE_NUMBER).append(" = ").append(cycleNumber);
		query.append(")");
		
		open();
		try
		{
			database.execSQL(query.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes missed calls from cycles before the given one, but only rows whose SENT value is
	 * true (nonzero), since SENT stands alone as a condition. Unsent rows therefore survive until
	 * they have been synced and stamped.
	 */
	public void deletePreviousCycles(long setId, int cycleNumber)
	{
		StringBuilder query = new StringBuilder();
		query.append("DELETE FROM ").append(table);
		query.append(" WHERE ").append(MissedCalls.SENT);
		query.append(" AND ").append(MissedCalls.CALL_ID_FK);
		query.append(" IN ( ");
			query.append(" SELECT C.").append(Calls.ID);
			query.append(" FROM ").append(Calls.class.getSimpleName()).append(" C ");
			query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ");
			query.append(" ON CD.").append(CycleDays.CYCLE_DAY_ID).append(" = C.").append(Calls.CYCLE_DAY_ID_FK);
			// A cycle is earlier when its set id is lower, or when the set matches and the number
			// is lower. With setId 4 and cycleNumber 3, set 3 at any number and set 4 numbers 1
			// and 2 are removed, while set 4 number 3 and set 5 are kept.
			query.append(" WHERE CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" < ").append(setId);
			query.append(" OR (");
				query.append(" CD.").append(CycleDays.CYCLE_NUMBER).append(" < ").append(cycleNumber);
				query.append(" AND CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(setId);
				query.append(" )");
		query.append(" ) ");
		
		open();
		try
		{
			database.execSQL(query.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ------------------------------ RETRIEVE ------------------------------//

    public boolean hasUnsentMissedCalls(){
        // Reports whether any row still has SENT equal to 0, the same filter getUnsentMissedCalls
        // and stampStatus use.
        boolean flag = false;
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) FROM ").append(table);
        query.append(" WHERE ").append(MissedCalls.SENT);
        query.append(" =? ");

        open();
        try
        {
            Cursor c = database.rawQuery(query.toString(), new String[]{String.valueOf(0)});
            // COUNT(*) yields one row even on an empty table, so the result is true only when that
            // count is above zero.
            if(c.moveToFirst() && c.getInt(0) > 0){
                flag = true;
            }
            c.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Returns null rather than an empty list when no unsent rows exist. Each entry carries the
     * call's institution-doctor id and cycle-day id, the reason, the approval code and the
     * remarks, but no row or call id.
     */
    public ArrayList<MissedCall> getUnsentMissedCalls(){

        ArrayList<MissedCall> _list = null;
        StringBuilder query = new StringBuilder();
        // A.* brings in the missed-call columns, and the two Calls columns are selected by name so
        // getColumnIndex can find them by their plain names.
        query.append("SELECT A.*,B.").append(Calls.INST_DOC_ID_FK).append(",B.").append(Calls.CYCLE_DAY_ID_FK);
        query.append(" FROM ").append(table).append(" A ");
        query.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ");
        query.append(" ON A.").append(MissedCalls.CALL_ID_FK);
        query.append(" = B.").append(Calls.ID);
        query.append(" WHERE A.").append(MissedCalls.SENT);
        query.append(" = ? ");

        open();
        try
        {
            Cursor c = database.rawQuery(query.toString(), new String[]{String.valueOf(0)});
            if(c.moveToFirst()){
                _list = new ArrayList<MissedCall>();
                do
                {
                    MissedCall mc = new MissedCall();
                    mc.setInstitutionDoctorId(c.getLong(c.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
                    mc.setCycleDayId(c.getLong(c.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
                    mc.setReasonId(c.getLong(c.getColumnIndex(MissedCalls.REASON_ID_FK.toString())));
                    mc.setStatus(c.getInt(c.getColumnIndex(MissedCalls.STATUS_APPROVED.toString())));

                    if (!c.isNull(c.getColumnIndex(MissedCalls.REMARKS.toString())))
                        mc.setRemarks(c.getString(c.getColumnIndex(MissedCalls.REMARKS.toString())));

                    _list.add(mc);

                } while(c.moveToNext());
            }

            //close cursor and return result
            c.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return _list;
    }

    /**
     * Sets SENT to 1 on every row that currently has 0 in a single update. This includes rows
     * inserted after getUnsentMissedCalls ran, so those are marked sent without ever having been
     * read.
     */
    public void stampStatus(){

        StringBuilder where = new StringBuilder();
        where.append(MissedCalls.SENT).append(" = ? ");
        open();
        try{

            ContentValues contentValues = new ContentValues();
            contentValues.put(MissedCalls.SENT.toString(), 1);
            database.update(table, contentValues, where.toString(), new String[]{String.valueOf(0)});

            //dispose contents
            contentValues.clear();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Looks up the missed call for one call id, given as any object whose string form is that id.
	 * Returns null when no row matches or an exception occurs; cursorToObject closes the cursor.
	 */
	@Override
	public Object get(Object object)
	{
		MissedCall _mc = null;

		StringBuilder query = new StringBuilder();
		// B.* supplies every Calls column the mapper reads, and the four missed-call columns are
		// added by name so one row holds both sides.
		query.append("SELECT B.*,");
		query.append(" A.").append(MissedCalls.REASON_ID_FK.toString()).append(" , ");
		query.append(" A.").append(MissedCalls.REMARKS.toString()).append(" , ");
		query.append(" A.").append(MissedCalls.SENT.toString()).append(" , ");
		query.append(" A.").append(MissedCalls.STATUS_APPROVED.toString());
		query.append(" FROM ").append(table).append(" A ");
		query.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ");
		query.append(" ON A.").append(MissedCalls.CALL_ID_FK.toString());
		query.append(" = B.").append(Calls.ID.toString());
		query.append(" WHERE ").append(MissedCalls.CALL_ID_FK.toString());
		query.append(" = ? ");
		open();
		try
		{
			_mc = cursorToObject(database.rawQuery(query.toString(), new String[] { String.valueOf(object) }));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return _mc;
	}

	@Override
	public ArrayList<MissedCall> getAll()
	{
		// Returns all missed calls joined to their calls, or null when the table has no rows or
		// the query throws.
		ArrayList<MissedCall> _list = null;

		StringBuilder query = new StringBuilder();
		query.append("SELECT B.*,");
		query.append(" A.").append(MissedCalls.REASON_ID_FK.toString()).append(" , ");
		query.append(" A.").append(MissedCalls.REMARKS.toString()).append(" , ");
		query.append(" A.").append(MissedCalls.SENT.toString()).append(" , ");
        query.append(" A.").append(MissedCalls.STATUS_APPROVED.toString());
		query.append(" FROM ").append(table).append(" A ");
		query.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ");
		query.append(" ON A.").append(MissedCalls.CALL_ID_FK.toString());
		query.append(" = B.").append(Calls.ID.toString());
		open();
		try
		{
			_list = cursorToList(database.rawQuery(query.toString(), null));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return _list;
	}

	/**
	 * Maps every row of a Calls-plus-MissedCalls join into a MissedCall and closes the cursor when
	 * done. An empty cursor gives null, not an empty list.
	 */
	@Override
	public ArrayList<MissedCall> cursorToList(Cursor c)
	{
		ArrayList<MissedCall> _list = null;

		if (c.moveToFirst())
		{
			_list = new ArrayList<MissedCall>();
			do
			{
				MissedCall mc = new MissedCall();
				mc.setId(c.getLong(c.getColumnIndex(Calls.ID.toString())));
				mc.setInstitutionDoctorId(c.getLong(c.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
				mc.setCycleDayId(c.getLong(c.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
				mc.setStatus(c.getInt(c.getColumnIndex(Calls.STATUS_ID_FK.toString())));
				// PLANNED, MAKEUP and JOINT_CALL are stored as integers and turned into booleans
				// through FlagHelper.parseBoolean.
				mc.setPlanned(FlagHelper.parseBoolean(c.getInt(c.getColumnIndex(Calls.PLANNED.toString()))));
                mc.setMakeUp(FlagHelper.parseBoolean(c.getInt(c.getColumnIndex(Calls.MAKEUP.toString()))));
				mc.setLatitude(c.getFloat(c.getColumnIndex(Calls.LATITUDE.toString())));
				mc.setLongitude(c.getFloat(c.getColumnIndex(Calls.LONGITUDE.toString())));
				mc.setRetryCount(c.getLong(c.getColumnIndex(Calls.RETRY_COUNT.toString())));
				mc.setJointCall(FlagHelper.parseBoolean(c.getInt(c.getColumnIndex(Calls.JOINT_CALL.toString()))));

                // This second setStatus replaces the value read from Calls.STATUS_ID_FK a few
                // lines above, so the status the object ends up with is the missed call's
                // STATUS_APPROVED code.
                mc.setStatus(c.getInt(c.getColumnIndex(MissedCalls.STATUS_APPROVED.toString())));

				// Nullable columns are copied only when present, so the object keeps its own
				// default for a missing start time, end time, reschedule date or remarks.
				if (!c.isNull(c.getColumnIndex(Calls.START_DATETIME.toString())))
					mc.setStartDateTime(c.getString(c.getColumnIndex(Calls.START_DATETIME.toString())));

				if (!c.isNull(c.getColumnIndex(Calls.END_DATETIME.toString())))
					mc.setEndDateTime(c.getString(c.getColumnIndex(Calls.END_DATETIME.toString())));

				if (!c.isNull(c.getColumnIndex(Calls.RESCHEDULE_DATE.toString())))
					mc.setRescheduleDate(c.getInt(c.getColumnIndex(Calls.RESCHEDULE_DATE.toString())));

				mc.setReasonId(c.getLong(c.getColumnIndex(MissedCalls.REASON_ID_FK.toString())));
				
				if (!c.isNull(c.getColumnIndex(MissedCalls.REMARKS.toString())))
					mc.setRemarks(c.getString(c.getColumnIndex(MissedCalls.REMARKS.toString())));
				
				// SENT is read back into the missed-call status, the same property add(MissedCall)
				// writes to that column.
				mc.setMissedCallStatus(c.getInt(c.getColumnIndex(MissedCalls.SENT.toString())));

				_list.add(mc);

			} while (c.moveToNext());
		}

		c.close();

		return _list;
	}

	/**
	 * Same mapping as cursorToList, but only the first row is read. The cursor is closed, and null
	 * is returned when it is empty.
	 */
	@Override
	public MissedCall cursorToObject(Cursor c)
	{
		MissedCall mc = null;

		if (c.moveToFirst())
		{
			mc = new MissedCall();
			mc.setId(c.getLong(c.getColumnIndex(Calls.ID.toString())));
			mc.setInstitutionDoctorId(c.getLong(c.getColumnIndex(Calls.INST_DOC_ID_FK.toString())));
			mc.setCycleDayId(c.getLong(c.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString())));
			mc.setStatus(c.getInt(c.getColumnIndex(Calls.STATUS_ID_FK.toString())));
			mc.setPlanned(FlagHelper.parseBoolean(c.getInt(c.getColumnIndex(Calls.PLANNED.toString()))));
            mc.setMakeUp(FlagHelper.parseBoolean(c.getInt(c.getColumnIndex(Calls.MAKEUP.toString()))));
			mc.setLatitude(c.getFloat(c.getColumnIndex(Calls.LATITUDE.toString())));
			mc.setLongitude(c.getFloat(c.getColumnIndex(Calls.LONGITUDE.toString())));
			mc.setRetryCount(c.getLong(c.getColumnIndex(Calls.RETRY_COUNT.toString())));
			mc.setJointCall(FlagHelper.parseBoolean(c.getInt(c.getColumnIndex(Calls.JOINT_CALL.toString()))));

            mc.setStatus(c.getInt(c.getColumnIndex(MissedCalls.STATUS_APPROVED.toString())));

			if (!c.isNull(c.getColumnIndex(Calls.START_DATETIME.toString())))
				mc.setStartDateTime(c.getString(c.getColumnIndex(Calls.START_DATETIME.toString())));

			if (!c.isNull(c.getColumnIndex(Calls.END_DATETIME.toString())))
				mc.setEndDateTime(c.getString(c.getColumnIndex(Calls.END_DATETIME.toString())));

			if (!c.isNull(c.getColumnIndex(Calls.RESCHEDULE_DATE.toString())))
				mc.setRescheduleDate(c.getInt(c.getColumnIndex(Calls.RESCHEDULE_DATE.toString())));

			mc.setReasonId(c.getLong(c.getColumnIndex(MissedCalls.REASON_ID_FK.toString())));
			
			if (!c.isNull(c.getColumnIndex(MissedCalls.REMARKS.toString())))
				mc.setRemarks(c.getString(c.getColumnIndex(MissedCalls.REMARKS.toString())));
			
			mc.setMissedCallStatus(c.getInt(c.getColumnIndex(MissedCalls.SENT.toString())));
		}

		c.close();

		return mc;
	}

	/**
	 * Counts every missed-call row, whatever its cycle, SENT value or approval code.
	 */
	public int getCount()
	{
		int count = 0;
		StringBuilder query = new StringBuilder();
		query.append("SELECT COUNT(*) FROM ").append(table);

		open();
		try
		{
			Cursor c = database.rawQuery(query.toString(), null);
			if (c.moveToFirst())
			{
				count = c.getInt(0);
			}

			c.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return count;
	}
	
	/**
	 * Counts the missed calls in the given cycle whose doctor's class has CLASS_VALIDITY set,
	 * since that column stands alone as the last condition. The result is 0 when nothing matches
	 * or the query throws.
	 */
	public int getCount(Cycle cycle)
	{
		int count = 0;
		StringBuilder query = new StringBuilder();
		query.append("SELECT COUNT(*) FROM ").append(table).append(" A ");
		query.append(" JOIN ").append(Calls.class.getSimpleName()).append(" CL ON  A.").append(MissedCalls.CALL_ID_FK);
		query.append(" = CL.").append(Calls.ID);
		query.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ON CL.").append(Calls.INST_DOC_ID_FK);
		query.append(" = IDM.").append(InstitutionDoctorMaps.ID);
		query.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK);
		query.append(" = DC.").append(DoctorClasses.ID);
		query.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ");
		query.append(" ON A.").append(MissedCalls.CALL_ID_FK);
		query.append(" = B.").append(Calls.ID);
		query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" C ");
		query.append(" ON B.").append(Calls.CYCLE_DAY_ID_FK);
		query.append(" = C.").append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE C.").append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? ");
		query.append(" AND C.").append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");
		query.append(" AND DC.").append(DoctorClasses.CLASS_VALIDITY);
		
		open();
		try
		{
			// Arguments are bound in placeholder order, the set id first and the cycle number
			// second.
			Cursor c = database.rawQuery(query.toString(), new String[] { String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()) });
			if (c.moveToFirst())
			{
				count = c.getInt(0);
			}
			
			c.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return count;
	}
	
	public int getCountForCurrentCycle()
	{
		Cycle cycle = new Cycle();
		// The current cycle is rebuilt from the CURRENT_CYCLE_SET and CURRENT_CYCLE_NUMBER
		// preferences on every call, so the count follows whatever those preferences hold at the
		// time.
		cycle.setSetId(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET"));
		cycle.setNumber(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"));
		
		return getCount(cycle);
	}
	
	/**
	 * Counts the missed calls in the given cycle except those with approval code 2. Rows at 0, 1,
	 * 3 or any other value are included, and unlike getCount(Cycle) there is no filter on doctor
	 * class validity.
	 */
	public int getCountWithoutApprovedMissedCalls(Cycle cycle)
	{
		int count = 0;
		StringBuilder query = new StringBuilder();
		query.append("SELECT COUNT(*) FROM ").append(table).append(" A ");
		query.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ");
		query.append(" ON A.").append(MissedCalls.CALL_ID_FK);
		query.append(" = B.").append(Calls.ID);
		query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" C ");
		query.append(" ON B.").append(Calls.CYCLE_DAY_ID_FK);
		query.append(" = C.").append(CycleDays.CYCLE_DAY_ID);
		query.append(" WHERE C.").append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? ");
		query.append(" AND C.").append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? ");
		query.append(" AND A.").append(MissedCalls.STATUS_APPROVED);
		query.append(" <> ? ");
		
		open();
		try
		{
			Cursor c = database.rawQuery(query.toString(), new String[] { String.valueOf(cycle.getSetId()), String.valueOf(cycle.getNumber()), String.valueOf(2) });
			if (c.moveToFirst())
			{
				count = c.getInt(0);
			}
			
			c.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Sets the approval code on every missed call whose call matches both the cycle day and the
	 * institution-doctor id, so one pair may update zero, one or several rows.
	 */
	public void changeMissedCallStatus(String pair, int status)
	{
		// Expects: <cycleDayId>^<institutionDoctorId>
		open();
		try
		{
			String[] ids = pair.split("\\^");
			
			StringBuilder whereClause = new StringBuilder();
			whereClause.append(MissedCalls.CALL_ID_FK).append(" IN (");
			whereClause.append("SELECT ").append(Calls.ID);
			whereClause.append(" FROM ").append(Calls.class.getSimpleName());
			whereClause.append(" WHERE ").append(Calls.CYCLE_DAY_ID_FK).append(" = ? ");
			whereClause.append(" AND ").append(Calls.INST_DOC_ID_FK).append(" = ? ) ");
			
			try
			{
				ContentValues values = new ContentValues();
				values.put(MissedCalls.STATUS_APPROVED.toString(), status);
				// A pair without a caret makes ids[1] throw ArrayIndexOutOfBoundsException here.
				// The inner catch prints it, and no row changes.
				database.update(table, values, whereClause.toString(), new String[] { ids[0], ids[1] });
				
				values.clear();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the cycle-day and institution-doctor id pairs of missed calls with approval code 3,
	 * in the same caret form changeMissedCallStatus and getCallId accept. Rows (10, 7) and (11, 8)
	 * give "10^7|11^8|", with a trailing pipe, and no matches give an empty string.
	 */
	public String getMissedCallData()
	{
		StringBuilder _data = new StringBuilder();
		StringBuilder query = new StringBuilder();
		query.append("Select C.");
		query.append(Calls.CYCLE_DAY_ID_FK);
		query.append(", C.");
		query.append(Calls.INST_DOC_ID_FK);
		query.append(" FROM ");
		query.append(Calls.class.getSimpleName()).append(" C ");
		query.append(" JOIN ").append(table).append(" M ");
		query.append(" ON C.").append(Calls.ID).append(" = M.");
		query.append(MissedCalls.CALL_ID_FK);
		query.append(" WHERE M.").append(MissedCalls.STATUS_APPROVED);
		query.append(" = ").append(3);
		
		open();
		try
		{
			Cursor c = database.rawQuery(query.toString(), null);
			if (c.moveToFirst())
			{
				do
				{
					String cdId = c.getString(c.getColumnIndex(Calls.CYCLE_DAY_ID_FK.toString()));
					String idmId = c.getString(c.getColumnIndex(Calls.INST_DOC_ID_FK.toString()));
					// Rows where either id is null are skipped, so every entry written has both
					// halves.
					if(cdId != null && idmId != null)
					{
						_data.append(cdId);
						_data.append("^");
						_data.append(idmId);
						_data.append("|");
					}
				}
				while(c.moveToNext());
			}
			c.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return _data.toString();
	}
	
	/**
	 * Takes the same "<cycleDayId>^<institutionDoctorId>" pair and returns the call id of the
	 * first matching missed call, or -1 when none match. The split runs outside the try blocks, so
	 * a null argument throws NullPointerException to the caller.
	 */
	public long getCallId(String cycleDayIdBMDocId)
	{
		long ID = -1;
		String[] ids = cycleDayIdBMDocId.split("\\^");
		StringBuilder query = new StringBuilder();
		try
		{
			query.append("SELECT A.").append(MissedCalls.CALL_ID_FK);
			query.append(" FROM ").append(table).append(" A ");
			query.append(" JOIN ").append(Calls.class.getSimpleName()).append(" B ");
			query.append(" ON A.").append(MissedCalls.CALL_ID_FK.toString());
			query.append(" = B.").append(Calls.ID.toString());
			query.append(" WHERE A.").append(MissedCalls.CALL_ID_FK);
			query.append(" IN (");
				query.append("SELECT ").append(Calls.ID);
				query.append(" FROM ").append(Calls.class.getSimpleName());
				query.append(" WHERE ").append(Calls.CYCLE_DAY_ID_FK).append(" = ? ");
				query.append(" AND ").append(Calls.INST_DOC_ID_FK).append(" = ? )");
			
			open();
			try
			{
				// A pair without a caret makes ids[1] throw here; the inner catch absorbs it and
				// -1 is returned.
				Cursor c = database.rawQuery(query.toString(), new String[] {ids[0], ids[1]});
				if(c.moveToFirst())
				{
					ID = c.getLong(c.getColumnIndex(MissedCalls.CALL_ID_FK.toString()));
				}
				c.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ID;
	}
	/**
	 * True when at least one missed-call row references the given call id. SELECT 1 only tests
	 * whether a row exists, without reading any columns.
	 */
	public boolean callHasDeclaredMissedCall(long callId)
	{
		boolean exists = false;
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT 1");
		query.append(" FROM ").append(table);
		query.append(" WHERE ").append(MissedCalls.CALL_ID_FK).append(" = ? ");
		
		open();
		try
		{
			Cursor c = database.rawQuery(query.toString(), new String[] { String.valueOf(callId) });
			exists = c.moveToFirst();
			
			c.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return exists;
	}
	
	/**
	 * Builds report rows for missed calls across all cycles, sorted by doctor name. Inner joins
	 * drop any missed call whose call, doctor map, doctor, cycle day or class row is missing.
	 * Returns null when there are no rows.
	 */
	public ArrayList<ReportObject> getDeclaredMissedCallAsList()
	{
		ArrayList<ReportObject> _list = null;
		
		StringBuilder query = new StringBuilder();
		// Each column is aliased to its own name so getColumnIndex can find it without the table
		// prefix.
		query.append("SELECT D.").append(Doctors.DOC_NAME).append(" AS ").append(Doctors.DOC_NAME);
		query.append(", DC.").append(DoctorClasses.CODE).append(" AS ").append(DoctorClasses.CODE);
		query.append(", CD.").append(CycleDays.DATE).append(" AS ").append(CycleDays.DATE);
		query.append(", M.").append(MissedCalls.STATUS_APPROVED).append(" AS ").append(MissedCalls.STATUS_APPROVED);
		query.append(" FROM ").append(table).append(" M ");
		query.append(" JOIN ").append(Calls.class.getSimpleName()).append(" C ");
		query.append(" ON M.").append(MissedCalls.CALL_ID_FK);
		query.append(" = C.").append(Calls.ID);
		query.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ");
		query.append(" ON C.").append(Calls.INST_DOC_ID_FK);
		query.append(" = IDM.").append(InstitutionDoctorMaps.ID);
		query.append(" JOIN ").append(Doctors.class.getSimpleName()).append(" D ");
		query.append(" ON IDM.").append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		query.append(" = D.").append(Doctors.DOC_ID);
		query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ");
		query.append(" ON C.").append(Calls.CYCLE_DAY_ID_FK);
		query.append(" = CD.").append(CycleDays.CYCLE_DAY_ID);
		query.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ");
		query.append(" ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK);
		query.append(" = DC.").append(DoctorClasses.ID);
		query.append(" ORDER BY D.").append(Doctors.DOC_NAME);
		
		open();
		try
		{
			Cursor c = database.rawQuery(query.toString(), null);
			if(c.moveToFirst())
			{
				_list = new ArrayList<ReportObject>();
				do
				{
					ReportObject ro = new ReportObject();
					ro.setDoctorName(c.getString(c.getColumnIndex(Doctors.DOC_NAME.toString())));
					ro.setClassName(c.getString(c.getColumnIndex(DoctorClasses.CODE.toString())));
					// The stored cycle-day date is reformatted from the yyyy-MM-dd pattern to the
					// MMM dd, yyyy pattern before it goes into the report.
					ro.setDate(DateUtils.convertToString(c.getString(c.getColumnIndex(CycleDays.DATE.toString())),
							"yyyy-MM-dd", "MMM dd, yyyy"));
					ro.setStatus(c.getInt(c.getColumnIndex(MissedCalls.STATUS_APPROVED.toString())));
					
					_list.add(ro);
				}
				while(c.moveToNext());
			}
			c.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return _list;
	}
	/**
	 * Same report limited to one cycle. Here the cycle number is bound before the set id, which
	 * follows the placeholder order of this WHERE clause, the reverse of getCount(Cycle).
	 */
	public ArrayList<ReportObject> getDeclaredMissedCallAsList(Cycle cycle)
	{
		ArrayList<ReportObject> _list = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT D.").append(Doctors.DOC_NAME).append(" AS ").append(Doctors.DOC_NAME);
		query.append(", DC.").append(DoctorClasses.CODE).append(" AS ").append(DoctorClasses.CODE);
		query.append(", CD.").append(CycleDays.DATE).append(" AS ").append(CycleDays.DATE);
		query.append(", M.").append(MissedCalls.STATUS_APPROVED).append(" AS ").append(MissedCalls.STATUS_APPROVED);
		query.append(" FROM ").append(table).append(" M ");
		query.append(" JOIN ").append(Calls.class.getSimpleName()).append(" C ");
		query.append(" ON M.").append(MissedCalls.CALL_ID_FK);
		query.append(" = C.").append(Calls.ID);
		query.append(" JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" IDM ");
		query.append(" ON C.").append(Calls.INST_DOC_ID_FK);
		query.append(" = IDM.").append(InstitutionDoctorMaps.ID);
		query.append(" JOIN ").append(Doctors.class.getSimpleName()).append(" D ");
		query.append(" ON IDM.").append(InstitutionDoctorMaps.DOCTOR_ID_FK);
		query.append(" = D.").append(Doctors.DOC_ID);
		query.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ");
		query.append(" ON C.").append(Calls.CYCLE_DAY_ID_FK);
		query.append(" = CD.").append(CycleDays.CYCLE_DAY_ID);
		query.append(" JOIN ").append(DoctorClasses.class.getSimpleName()).append(" DC ");
		query.append(" ON IDM.").append(InstitutionDoctorMaps.CLASS_ID_FK);
		query.append(" = DC.").append(DoctorClasses.ID);
		query.append(" WHERE CD.").append(CycleDays.CYCLE_NUMBER);
		query.append(" = ? AND CD.").append(CycleDays.CYCLE_SET_ID_FK);
		query.append(" = ? ORDER BY D.").append(Doctors.DOC_NAME);
		
		open();
		try
		{
			Cursor c = database.rawQuery(query.toString(), new String[] { String.valueOf(cycle.getNumber()), String.valueOf(cycle.getSetId())});
			if(c.moveToFirst())
			{
				_list = new ArrayList<ReportObject>();
				do
				{
					ReportObject ro = new ReportObject();
					ro.setDoctorName(c.getString(c.getColumnIndex(Doctors.DOC_NAME.toString())));
					ro.setClassName(c.getString(c.getColumnIndex(DoctorClasses.CODE.toString())));
					ro.setDate(DateUtils.convertToString(c.getString(c.getColumnIndex(CycleDays.DATE.toString())),
							"yyyy-MM-dd", "MMM dd, yyyy"));
					ro.setStatus(c.getInt(c.getColumnIndex(MissedCalls.STATUS_APPROVED.toString())));
					
					_list.add(ro);
				}
				while(c.moveToNext());
			}
			c.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return _list;
	}
}
