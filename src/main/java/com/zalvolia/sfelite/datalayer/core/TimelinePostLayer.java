/*
 * Stores, updates, deletes and reads timeline posts in the table named after TimelinePosts, using
 * the database, table and context fields inherited from CoreLayer. Each database method calls
 * open() before running its statement, and rows are matched by their code for update, delete and
 * single lookup. The sent flag drives the rest: new rows start unsent, getAllUnsentPosts and
 * hasUnsentTimelinePost find them, stampSent marks them all sent, and cleanupPosts deletes sent
 * rows older than a configured number of days. Every exception is printed and swallowed, so
 * callers get null, -1 or false instead, and the list readers return null rather than an empty
 * list when nothing matches.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.TimelinePosts;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.TimelinePost;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Data layer for timeline posts.
 */
public class TimelinePostLayer extends CoreLayer implements DatabaseCursor {

	/**
	 * Constructor of Post Layer
	 *
	 * @param ctx Application Context
	 */
	public TimelinePostLayer(Context ctx) {
		this.context = ctx;
		// The table name is the simple name of the TimelinePosts class, so every query below
		// addresses a table with exactly that name.
		table = TimelinePosts.class.getSimpleName();
		// The database name comes from the stored preference, so it reflects whatever storage
		// option was saved before this layer was built.
		this.databaseName =
				PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
	}

	/* (non-Javadoc)
	 * @see com.zalvolia.sfelite.datalayer.manager.CoreLayer#add(java.lang.Object)
	 */
	@Override
	public long add(Object tp) {
		// The argument must be a caret-separated string with six fields in the order code, doctor
		// id, message, modified date, post type id, created date; for example
		// "C1^7^Hi~there^m^2^c" gives code C1, doctor 7 and post type 2.
		String post_text = (String) tp;
		// String.split drops trailing empty fields, so a record whose created date is empty yields
		// only five parts and fails on parts[5], which returns -1.
		String[] parts = post_text.split("\\^");
		try {
			TimelinePost post = new TimelinePost();
			post.setCode(parts[0]);
			post.setDoctorId(Long.valueOf(parts[1]));
			// A tilde in the message stands for a line break and is turned into the platform line
			// separator, so "Hi~there" is stored on two lines.
			post.setMessage(parts[2].replace("~", System.getProperty("line.separator")));
			post.setModifiedDate(parts[3]);
			post.setPostTypeId(Long.valueOf(parts[4]));
			post.setCreatedDate(parts[5]);
			// Posts built from this text are stored with status 1 and already marked sent, so
			// getAllUnsentPosts and stampSent never pick them up.
			post.setStatus(1L);
			post.setSent(true);
			return add(post);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Too few fields (ArrayIndexOutOfBounds) or a non-numeric doctor or post type id
			// (NumberFormatException) end here, and nothing is written.
			return -1L;
		}
	}

	/**
	 * Inserts the post, or updates the existing one with the same code if the insert fails.
	 * @param post post to store
	 * @return inserted row id, or -1 if the insert failed
	 */
	public long add(TimelinePost post) {
		long row = -1L;
		open();
		try {
			ContentValues values = new ContentValues();
			values.put(TimelinePosts.CODE.toString(), post.getCode()); //Code
			values.put(TimelinePosts.DOCTOR_ID_FK.toString(), post.getDoctorId()); //Doctor Id
			values.put(TimelinePosts.POST_TYPE_ID_FK.toString(), post.getPostTypeId()); //Post Type id
			values.put(TimelinePosts.MESSAGE.toString(), post.getMessage()); //Message
			values.put(TimelinePosts.STATUS_ID_FK.toString(), post.getStatus()); //Status Id
			values.put(TimelinePosts.SENT.toString(), FlagHelper.toInt(post.isSent())); //Sent
			values.put(TimelinePosts.CREATED_DATE.toString(), post.getCreatedDate()); //Created Date
			values.put(TimelinePosts.MODIFIED_DATE.toString(), post.getModifiedDate()); //Modified Date
			values.put(TimelinePosts.INST_DOC_ID_FK.toString(), post.getInstDocId()); //Institution Doctor Id
			values.put(TimelinePosts.CYCLE_DAY_ID_FK.toString(), post.getCycleDayId()); //Cycle Day Id
			values.put(TimelinePosts.PLANNED.toString(), FlagHelper.toInt(post.isPlanned())); //Planned

			//Add or Update
			row = database.insert(table, null, values);
			// The insert returns -1 when it fails, for example on a constraint conflict with an
			// existing code; in that case the same values are written over the row with this code.
			if (row == -1L) {
				// The code is removed so the update leaves the key column unchanged and only uses
				// it in the where clause.
				values.remove(TimelinePosts.CODE.toString());
				database.update(table, values,
						new StringBuilder().append(TimelinePosts.CODE.toString()).append(" = ? ").toString(),
						new String[] { post.getCode() });
			}
			values.clear();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		// After the fallback update, row is still -1, so callers cannot tell an updated row from a
		// failed write by this value.
		return row;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalvolia.sfelite.datalayer.manager.CoreLayer#edit(java.lang.Object)
	 */
	@Override
	public void edit(Object tp) {
		// The post is matched by its code; every other stored column is overwritten, while the row
		// id and code are left unchanged, and nothing happens if no row has that code.
		TimelinePost post = (TimelinePost) tp;
		StringBuilder where = new StringBuilder();
		where.append(TimelinePosts.CODE).append(" = ? ");

		open();
		try {
			ContentValues values = new ContentValues();
			values.put(TimelinePosts.DOCTOR_ID_FK.toString(), post.getDoctorId()); //Doctor Id
			values.put(TimelinePosts.POST_TYPE_ID_FK.toString(), post.getPostTypeId()); //Post Type id
			values.put(TimelinePosts.MESSAGE.toString(), post.getMessage()); //Message
			values.put(TimelinePosts.STATUS_ID_FK.toString(), post.getStatus()); //Status Id
			values.put(TimelinePosts.SENT.toString(), FlagHelper.toInt(post.isSent())); //Sent
			values.put(TimelinePosts.CREATED_DATE.toString(), post.getCreatedDate()); //Created Date
			values.put(TimelinePosts.MODIFIED_DATE.toString(), post.getModifiedDate()); //Modified Date
			values.put(TimelinePosts.INST_DOC_ID_FK.toString(), post.getInstDocId()); //Institution Doctor Id
			values.put(TimelinePosts.CYCLE_DAY_ID_FK.toString(), post.getCycleDayId()); //Cycle Day Id
			values.put(TimelinePosts.PLANNED.toString(), FlagHelper.toInt(post.isPlanned())); //Planned

			// If no row has this code, the update changes nothing and no error is raised.
			database.update(table, values, where.toString(), new String[] { post.getCode() });
			values.clear();
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalvolia.sfelite.datalayer.manager.CoreLayer#delete(java.lang.Object)
	 */
	@Override
	public void delete(Object tp) {
		// The argument is the post code, not a TimelinePost; it is turned into text with
		// String.valueOf, so a null argument becomes the text "null".
		StringBuilder where = new StringBuilder();
		where.append(TimelinePosts.CODE.toString()).append(" = ? ");
		open();
		try {
			database.delete(table, where.toString(), new String[] { String.valueOf(tp) });
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Marks all unsent posts as sent.
	 */
	public void stampSent(){
		// Every row whose sent flag is false is switched to true in a single update, whatever post
		// it belongs to, so it should run only after all unsent posts have been handled.
		StringBuilder where = new StringBuilder();
		where.append(TimelinePosts.SENT.toString()).append(" = ? ");

		open();
		try {
			ContentValues values = new ContentValues();
			values.put(TimelinePosts.SENT.toString(), FlagHelper.toInt(true)); //Sent

			database.update(table, values, where.toString(), new String[] { String.valueOf(FlagHelper.toInt(false)) });
			values.clear();
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalvolia.sfelite.datalayer.manager.CoreLayer#get(java.lang.Object)
	 */
	@Override
	public TimelinePost get(Object tp) {
		TimelinePost post = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ")
		.append(table)
		.append(" WHERE ").append(TimelinePosts.CODE)
		.append(" = ?");

		open();
		// The cursor is closed by cursorToObject, and an exception leaves post as null, the same
		// result as a missing code.
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(tp) });
			// Returns null when no row has this code. The lookup row is read through
			// cursorToObject, which also reads the call start and end columns when present.
			post = cursorToObject(cursor); 
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return post;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalvolia.sfelite.datalayer.manager.CoreLayer#getAll()
	 */
	@Override
	public ArrayList<TimelinePost> getAll() {
		ArrayList<TimelinePost> post = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ").append(table);
		open();
		try {
			Cursor cursor = database.rawQuery(query.toString(), null);
			// cursorToList closes the cursor and returns null, not an empty list, when the table
			// has no rows.
			post = cursorToList(cursor);
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return post;
	}

	/**
	 * Method to get All Unsent Posts
	 * @return	List of unsent posts.  If no unsent posts then returns null
	 */
	public ArrayList<TimelinePost> getAllUnsentPosts(){
		// Selects rows whose sent flag equals the integer form of false, the same test
		// hasUnsentTimelinePost and stampSent use.
		ArrayList<TimelinePost> post = null;	
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ").append(table).
		append(" WHERE ").append(TimelinePosts.SENT).
		append(" = ?");
		open();
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(FlagHelper.toInt(false)) });
			post = cursorToList(cursor);
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return post;
	}

	/**
	 * Method to get All posts under this doctor(Contact)
	 * @param doctorId
	 * @return TimelinePost list
	 */
	public ArrayList<TimelinePost> getAllByDoctor(Object doctorId){
		// Rows come back ordered by created date ascending, compared as stored text.
		ArrayList<TimelinePost> post = null;	
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM ").append(table)
		.append(" WHERE ").append(TimelinePosts.DOCTOR_ID_FK)
		.append(" = ? ")
		.append("ORDER BY ").append(TimelinePosts.CREATED_DATE)
		.append(" ASC ");
		open();
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(doctorId) });

			// The rows are read inline rather than through cursorToList, and the row id is not set
			// on these objects.
			if(cursor.moveToFirst()){
				post = new ArrayList<TimelinePost>();
				do{
					TimelinePost object = new TimelinePost();
					object.setCode(cursor.getString(cursor.getColumnIndex(TimelinePosts.CODE.toString())));
					object.setDoctorId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.DOCTOR_ID_FK.toString())));
					object.setPostTypeId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.POST_TYPE_ID_FK.toString())));
					object.setMessage(cursor.getString(cursor.getColumnIndex(TimelinePosts.MESSAGE.toString())));
					object.setStatus(cursor.getLong(cursor.getColumnIndex(TimelinePosts.STATUS_ID_FK.toString())));
					object.setSent(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(TimelinePosts.SENT.toString()))));
					object.setCreatedDate(cursor.getString(cursor.getColumnIndex(TimelinePosts.CREATED_DATE.toString())));
					object.setModifiedDate(cursor.getString(cursor.getColumnIndex(TimelinePosts.MODIFIED_DATE.toString())));
					object.setInstDocId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.INST_DOC_ID_FK.toString())));
					object.setCycleDayId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.CYCLE_DAY_ID_FK.toString())));
					object.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(TimelinePosts.PLANNED.toString()))));
					post.add(object); 
				}while(cursor.moveToNext());
			}
			cursor.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return post;
	}

	/**
	 * Method to get Post cursor under this doctor(Contact)
	 * @param doctorId
	 * @return Rawcursor of posts
	 */
	public Cursor getCursorByDoctor(Object doctorId){
		// The caller owns the returned cursor and must close it; it is null if the query throws.
		Cursor cursor = null;
		StringBuilder query = new StringBuilder();
		// The id column is aliased as _id, the column name Android cursor adapters require.
		// Institution doctor, cycle day and planned columns are not selected, so this cursor
		// cannot be read with cursorToList.
		query.append("SELECT ").append(TimelinePosts.ID).append(" as _id ")
		.append(", ").append(TimelinePosts.CODE)
		.append(", ").append(TimelinePosts.DOCTOR_ID_FK)
		.append(", ").append(TimelinePosts.POST_TYPE_ID_FK)
		.append(", ").append(TimelinePosts.MESSAGE)
		.append(", ").append(TimelinePosts.STATUS_ID_FK)
		.append(", ").append(TimelinePosts.SENT)
		.append(", ").append(TimelinePosts.CREATED_DATE)
		.append(", ").append(TimelinePosts.MODIFIED_DATE)
		.append(" FROM ").append(table)
		.append(" WHERE ").append(TimelinePosts.DOCTOR_ID_FK)
		.append(" = ? ")
		.append("ORDER BY ").append(TimelinePosts.CREATED_DATE)
		.append(" ASC ");
		open();
		try {
			cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(doctorId) });
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Method to get the earliest post date of a doctor
	 * @param doctorId
	 * @return Earliest created date of the doctor's posts
	 */
	public String getLastPostDate(long doctorId){
		// Despite the method name, MIN returns the earliest created date, compared as text.
		String createdDate = null;
		StringBuilder query = new StringBuilder();
		query.append(" SELECT MIN(").append(TimelinePosts.CREATED_DATE)
		.append(") FROM ").append(table)
		.append(" WHERE ").append(TimelinePosts.DOCTOR_ID_FK)
		.append(" = ? ");

		open();
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(doctorId) });
			// An aggregate query without GROUP BY always yields one row, so moveToFirst succeeds
			// even when the doctor has no posts; the value is then NULL and null is returned.
			if(cursor.moveToFirst()){
				createdDate = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return createdDate;
	}

	/**
	 * Method to check if unsent timeline posts exist
	 * @return true, if unsent timeline posts still exist, false otherwise
	 */
	public boolean hasUnsentTimelinePost() {
		boolean hasUnsentPosts = false;
		StringBuilder where = new StringBuilder();
		where.append("SELECT * FROM ");
		where.append(table);
		where.append(" WHERE ");
		where.append(TimelinePosts.SENT);
		where.append(" = ? ");

		open();
		try {
			Cursor cursor = database.rawQuery(where.toString(),
								new String[] { String.valueOf(FlagHelper.toInt(false))});
			// moveToFirst is true only when at least one unsent row exists.
			hasUnsentPosts = cursor.moveToFirst();
			cursor.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}

		return hasUnsentPosts;
	}

	/**
	 * Method to cleanup sent posts created before the configured number of days
	 */
	public void cleanupPosts() {
		// If the setting is missing or not a number, noOfDays stays 0 and the cutoff becomes
		// today, so every sent post created before today is deleted.
		int noOfDays = 0;
		try {
			// Setting 43 holds the number of days to keep sent posts
			noOfDays = Integer.valueOf(DataLayer.setting.getValue(43L));
		} catch (Exception ex) {
		}
		try {
			// The current date comes from TimerUtil rather than the system clock.
			DateTime endDate = new DateTime(TimerUtil.getInstance().getCurrentDate().getDate());
			DateTime startDate = endDate.minusDays(noOfDays);
			// The cutoff is only the year-month-day text, for example 30 days before the current
			// date when the setting is 30.
			String startDateString = startDate.toLocalDate().toString(DateTimeFormat.forPattern("yyyy-MM-dd"));
			// CREATED_DATE is compared with the cutoff as text, so the order is right only when
			// stored dates begin with the same year-month-day form. A post created on the cutoff
			// day itself sorts after the shorter cutoff string and is kept.
			StringBuilder where = new StringBuilder();
			where.append(TimelinePosts.CREATED_DATE.toString());
			where.append(" < ? ");
			where.append("AND ");
			where.append(TimelinePosts.SENT);
			where.append(" = ? ");
			Log.d(this.getClass().getSimpleName(), where.toString() + " : " + startDateString);
			open();
			// Only sent posts are removed, so unsent posts survive cleanup however old they are.
			database.delete(table, where.toString(),
							new String[]{startDateString, String.valueOf(FlagHelper.toInt(true))});
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.zalvolia.sfelite.database.factories.DatabaseCursor#cursorToList(net.sqlcipher.Cursor)
	 */
	@Override
	public ArrayList<TimelinePost> cursorToList(Cursor cursor){
		// The cursor must contain every column read below, as a SELECT * on this table does; a
		// column missing from the cursor gives getColumnIndex -1.
		ArrayList<TimelinePost> post = null;
		// An empty cursor leaves the list null.
		if(cursor.moveToFirst()){
			post = new ArrayList<TimelinePost>();
			do{
				TimelinePost object = new TimelinePost();
				object.setId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.ID.toString())));
				object.setCode(cursor.getString(cursor.getColumnIndex(TimelinePosts.CODE.toString())));
				object.setDoctorId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.DOCTOR_ID_FK.toString())));
				object.setPostTypeId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.POST_TYPE_ID_FK.toString())));
				object.setMessage(cursor.getString(cursor.getColumnIndex(TimelinePosts.MESSAGE.toString())));
				object.setStatus(cursor.getLong(cursor.getColumnIndex(TimelinePosts.STATUS_ID_FK.toString())));
				object.setSent(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(TimelinePosts.SENT.toString()))));
				object.setCreatedDate(cursor.getString(cursor.getColumnIndex(TimelinePosts.CREATED_DATE.toString())));
				object.setModifiedDate(cursor.getString(cursor.getColumnIndex(TimelinePosts.MODIFIED_DATE.toString())));
				object.setInstDocId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.INST_DOC_ID_FK.toString())));
				object.setCycleDayId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.CYCLE_DAY_ID_FK.toString())));
				object.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(TimelinePosts.PLANNED.toString()))));
				post.add(object); 
			}while(cursor.moveToNext());
		}
		//Closing the cursor!
		cursor.close();
		// Null when the cursor had no rows; the cursor is closed in either case.
		return post;
	}

	/* (non-Javadoc)
	 * @see com.zalvolia.sfelite.database.factories.DatabaseCursor#cursorToObject(net.sqlcipher.Cursor)
	 */
	@Override
	public TimelinePost cursorToObject(Cursor cursor){
		TimelinePost object = null;
		// Only the first row is read. The call start and end columns are read only when they are
		// present in the cursor.
		if(cursor.moveToFirst()){
			object = new TimelinePost();
			object.setId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.ID.toString())));
			object.setCode(cursor.getString(cursor.getColumnIndex(TimelinePosts.CODE.toString())));
			object.setDoctorId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.DOCTOR_ID_FK.toString())));
			object.setPostTypeId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.POST_TYPE_ID_FK.toString())));
			object.setMessage(cursor.getString(cursor.getColumnIndex(TimelinePosts.MESSAGE.toString())));
			object.setStatus(cursor.getLong(cursor.getColumnIndex(TimelinePosts.STATUS_ID_FK.toString())));
			object.setSent(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(TimelinePosts.SENT.toString()))));
			object.setCreatedDate(cursor.getString(cursor.getColumnIndex(TimelinePosts.CREATED_DATE.toString())));
			object.setModifiedDate(cursor.getString(cursor.getColumnIndex(TimelinePosts.MODIFIED_DATE.toString())));
			object.setInstDocId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.INST_DOC_ID_FK.toString())));
			// getColumnIndex returns -1 for a column the query did not select, so call times are
			// set only for cursors that include them, such as a join with Calls.
			if (cursor.getColumnIndex(Calls.START_DATETIME.toString()) >= 0) {
				object.setStartDateTime(cursor.getString(cursor.getColumnIndex(Calls.START_DATETIME.toString())));
				object.setEndDateTime(cursor.getString(cursor.getColumnIndex(Calls.END_DATETIME.toString())));
			}
			object.setCycleDayId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.CYCLE_DAY_ID_FK.toString())));
			object.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(TimelinePosts.PLANNED.toString()))));
		}
		//Closing the cursor!
		cursor.close();
		return object;
	}


	/**
	 * Method to get all unsent timeline posts joined with their calls, limited to the given call if its id is positive
	 * @param callId
	 * @return Timeline Post collection
	 */
	public ArrayList<TimelinePost> getAllUnsentPosts(long callId){
		// A callId of zero or less returns unsent posts for every call. Because this is an inner
		// join, a post with no call matching on institution doctor, cycle day and planned is left
		// out, and a post matching several calls appears once per call.
		ArrayList<TimelinePost> post = null;
		// A and B are the table aliases for posts and calls in the joined query.
		final String posts = "A";
		final String calls = "B";
		StringBuilder query = new StringBuilder();
		// Only the two call time columns are taken from Calls, so column names such as the id are
		// read from the post row, with no clash between the two tables.
		query.append("SELECT ").append(posts).append(".*, ")
				.append(calls).append(".").append(Calls.START_DATETIME.toString()).append(", ")
				.append(calls).append(".").append(Calls.END_DATETIME.toString())
				.append(" FROM ").append(table).append(" ").append(posts).append(" ")
				.append(" JOIN ").append(Calls.class.getSimpleName()).append(" ").append(calls).append(" ")
				.append(" ON ").append(posts).append(".").append(TimelinePosts.INST_DOC_ID_FK.toString())
				.append(" = ").append(calls).append(".").append(Calls.INST_DOC_ID_FK.toString())
				.append(" AND ").append(posts).append(".").append(TimelinePosts.CYCLE_DAY_ID_FK.toString())
				.append(" = ").append(calls).append(".").append(Calls.CYCLE_DAY_ID_FK.toString())
				.append(" AND ").append(posts).append(".").append(TimelinePosts.PLANNED.toString())
				.append(" = ").append(calls).append(".").append(Calls.PLANNED.toString())

				.append(" WHERE ").append(posts).append(".").append(TimelinePosts.SENT)
				.append(" = ? ");
		// The call id is appended as a number literal; for example, callId 12 adds "AND B.<id
		// column> = 12" after the sent test.
		if(callId > 0) {
			query.append(" AND ").append(calls).append(".").append(Calls.ID)
					.append(" = ").append(String.valueOf(callId));
		}
		open();
		try {
			Cursor cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(FlagHelper.toInt(false)) });
			if(cursor.moveToFirst()) {
				post = new ArrayList<TimelinePost>();
				do{
					TimelinePost object = new TimelinePost();
					object.setId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.ID.toString())));
					object.setCode(cursor.getString(cursor.getColumnIndex(TimelinePosts.CODE.toString())));
					object.setDoctorId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.DOCTOR_ID_FK.toString())));
					object.setPostTypeId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.POST_TYPE_ID_FK.toString())));
					object.setMessage(cursor.getString(cursor.getColumnIndex(TimelinePosts.MESSAGE.toString())));
					object.setStatus(cursor.getLong(cursor.getColumnIndex(TimelinePosts.STATUS_ID_FK.toString())));
					object.setSent(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(TimelinePosts.SENT.toString()))));
					object.setCreatedDate(cursor.getString(cursor.getColumnIndex(TimelinePosts.CREATED_DATE.toString())));
					object.setModifiedDate(cursor.getString(cursor.getColumnIndex(TimelinePosts.MODIFIED_DATE.toString())));
					object.setInstDocId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.INST_DOC_ID_FK.toString())));
					// The call start and end times are always present here because the query
					// selects them explicitly.
					object.setStartDateTime(cursor.getString(cursor.getColumnIndex(Calls.START_DATETIME.toString())));
					object.setEndDateTime(cursor.getString(cursor.getColumnIndex(Calls.END_DATETIME.toString())));
					object.setCycleDayId(cursor.getLong(cursor.getColumnIndex(TimelinePosts.CYCLE_DAY_ID_FK.toString())));
					object.setPlanned(FlagHelper.parseBoolean(cursor.getInt(cursor.getColumnIndex(TimelinePosts.PLANNED.toString()))));
					post.add(object);
				}while(cursor.moveToNext());
			}
			cursor.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		// Null when no unsent post joins to a matching call, or when the query throws.
		return post;
	}
}
