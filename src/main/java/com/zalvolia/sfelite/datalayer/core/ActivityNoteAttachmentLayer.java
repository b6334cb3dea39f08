/*
 * Reads and writes rows of the ActivityNoteAttachments table through the database handle inherited
 * from CoreLayer, and maps each row to an ActivityNoteAttachment. Most writes are keyed by the
 * owning activity note's id: add updates or inserts by that key, updateStatus and
 * updateToDeleteStatus change every row for a note, and delete removes them all, while stampSent
 * alone targets one attachment by its own ID. Read queries join attachments to ActivityNotes and,
 * when tied to a call, also to OffTerritoryCalls, then pass the cursor to cursorToList or
 * cursorToObject, which close it. Each method that touches the database calls open() first, and
 * errors raised inside its try are printed and swallowed, so callers get 0, null or an empty list
 * instead of an exception.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.ActivityNoteAttachments;
import com.zalvolia.sfelite.database.tables.ActivityNotes;
import com.zalvolia.sfelite.database.tables.OffTerritoryCalls;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.ActivityNoteAttachment;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Table names are the simple class names of the table types, and column names are the names of
 * their constants, so renaming a constant changes the SQL column it refers to.
 */
public class ActivityNoteAttachmentLayer extends CoreLayer implements
	DatabaseCursor
{

    /**
     * Fills the inherited fields the queries use: the context, the table name that every statement
     * below targets, and the database name read from the DATABASE_STORAGE_OPTION preference.
     */
    public ActivityNoteAttachmentLayer(Context context)
    {
        this.context = context;
        this.table = ActivityNoteAttachments.class.getSimpleName();
        this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
    }

    /**
     * Maps every row from the first onward into a new ActivityNoteAttachment and then closes the
     * cursor. Columns are read by name, so their order in the query does not matter. An empty
     * cursor gives an empty list rather than null, and unlike cursorToObject a null cursor is not
     * checked for here. STATUS_ID_FK is not read, so the mapped objects carry no status.
     */
    @Override
    public ArrayList<ActivityNoteAttachment> cursorToList(Cursor cursor)
    {
        ArrayList<ActivityNoteAttachment> activityNoteAttachments =
                new ArrayList<ActivityNoteAttachment>();

        if(cursor.moveToFirst())
        {
            activityNoteAttachments = new ArrayList<ActivityNoteAttachment>();

            do {
                ActivityNoteAttachment activityNoteAttachment = new ActivityNoteAttachment();
                activityNoteAttachment.setId(cursor.getInt(cursor.getColumnIndex(ActivityNoteAttachments.ID.name())));
                activityNoteAttachment.setActivityNoteId(cursor.getInt(cursor.getColumnIndex(ActivityNoteAttachments.ACTIVITY_NOTE_ID_FK.name())));
                activityNoteAttachment.setFilename(cursor.getString(cursor.getColumnIndex(ActivityNoteAttachments.FILENAME.name())));
                activityNoteAttachment.setPath(cursor.getString(cursor.getColumnIndex(ActivityNoteAttachments.PATH.name())));
                activityNoteAttachment.setLocalPath(cursor.getString(cursor.getColumnIndex(ActivityNoteAttachments.LOCAL_PATH.name())));
                activityNoteAttachment.setSent(cursor.getInt(cursor.getColumnIndex(ActivityNoteAttachments.SENT.name())));
                activityNoteAttachment.setModifiedDate(cursor.getString(cursor.getColumnIndex(ActivityNoteAttachments.MODIFIED_DATE.name())));

                activityNoteAttachments.add(activityNoteAttachment);

            }while (cursor.moveToNext());
        }
        cursor.close();

        return activityNoteAttachments;
    }

    /**
     * Returns only the first row, or null when the cursor is null or empty. A non-null cursor is
     * always closed here, so callers must not read it afterwards.
     */
    @Override
    public ActivityNoteAttachment cursorToObject(Cursor cursor)
    {
        ActivityNoteAttachment activityNoteAttachment = null;
        if (cursor == null)
            return null;

        if(cursor.moveToFirst()) {

            activityNoteAttachment = new ActivityNoteAttachment();
            activityNoteAttachment.setId(cursor.getInt(cursor.getColumnIndex(ActivityNoteAttachments.ID.name())));
            activityNoteAttachment.setActivityNoteId(cursor.getInt(cursor.getColumnIndex(ActivityNoteAttachments.ACTIVITY_NOTE_ID_FK.name())));
            activityNoteAttachment.setFilename(cursor.getString(cursor.getColumnIndex(ActivityNoteAttachments.FILENAME.name())));
            activityNoteAttachment.setPath(cursor.getString(cursor.getColumnIndex(ActivityNoteAttachments.PATH.name())));
            activityNoteAttachment.setLocalPath(cursor.getString(cursor.getColumnIndex(ActivityNoteAttachments.LOCAL_PATH.name())));
            activityNoteAttachment.setSent(cursor.getInt(cursor.getColumnIndex(ActivityNoteAttachments.SENT.name())));
            activityNoteAttachment.setModifiedDate(cursor.getString(cursor.getColumnIndex(ActivityNoteAttachments.MODIFIED_DATE.name())));
        }
        cursor.close();

        return activityNoteAttachment;
    }

    @Override
    public ArrayList<?> getAll()
    {
        return null;
    }

    @Override
    public Object get(Object id)
    {
        return null;
    }

    /**
     * Matches on ACTIVITY_NOTE_ID_FK rather than the attachment ID, so this removes every
     * attachment of the given note. The id is bound as its String.valueOf text, so a Long 42 binds
     * as "42".
     */
    @Override
    public void delete(Object id)
    {
        String whereClause = ActivityNoteAttachments.ACTIVITY_NOTE_ID_FK.name() + " = ?";

        try
        {
            open();
            database.delete(table, whereClause, new String[]{String.valueOf(id)});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public long add(Object object)
    {
        return 0;
    }

    @Override
    public void edit(Object object)
    {
    }

    /**
     * Works as an upsert per note. It first updates every row whose ACTIVITY_NOTE_ID_FK equals the
     * attachment's note id, and inserts only when no row matched. For example, the first add for
     * note 42 updates 0 rows and inserts one. A second add for note 42 overwrites that row's
     * filename, paths, sent flag and date instead of adding another row. The object's own id is
     * never written.
     */
    public void add(ActivityNoteAttachment activityNoteAttachment)
    {
        try
        {
            ContentValues cv = new ContentValues();
            cv.put(ActivityNoteAttachments.FILENAME.name(), activityNoteAttachment.getFilename());
            cv.put(ActivityNoteAttachments.PATH.name(), activityNoteAttachment.getPath());
            cv.put(ActivityNoteAttachments.LOCAL_PATH.name(), activityNoteAttachment.getLocalPath());
            cv.put(ActivityNoteAttachments.SENT.name(), activityNoteAttachment.getSent());
            cv.put(ActivityNoteAttachments.MODIFIED_DATE.name(), activityNoteAttachment.getModifiedDate());

            String whereClause = ActivityNoteAttachments.ACTIVITY_NOTE_ID_FK.name() + " = ?";

            open();

            int numberOfRecordsUpdated = this.database.update(this.table, cv, whereClause,
                                                              new String[]{String.valueOf(activityNoteAttachment.getActivityNoteId())});

            if(numberOfRecordsUpdated == 0)
            {
                // The foreign key joins the values only for the insert, because the update's WHERE
                // clause already fixes it for the matched rows.
                cv.put(ActivityNoteAttachments.ACTIVITY_NOTE_ID_FK.name(), activityNoteAttachment.getActivityNoteId());
                this.database.insert(this.table, null, cv);
            }

            cv.clear();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first attachment stored for the note, or null when there is none or the query
     * throws; cursorToObject closes the cursor.
     */
    public ActivityNoteAttachment getAttachmentByActivityNoteId(long activityNoteId)
    {
        ActivityNoteAttachment activityNoteAttachment = null;
        try
        {
            String query = "SELECT * FROM " +
            		this.table +
                    " WHERE " +
                    ActivityNoteAttachments.ACTIVITY_NOTE_ID_FK.name() +
                    " = ?";

            open();

            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(activityNoteId)});
            activityNoteAttachment = cursorToObject(cursor);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return activityNoteAttachment;
    }

    /**
     * Sets status 1 and sent 1 on every attachment of the note, whose id arrives as text and is
     * bound unchanged. These are the two conditions getAllExpiredForDeletion requires, so the rows
     * become candidates once their note's date has passed.
     */
    public void updateStatus(String id)
    {
        try
        {
            ContentValues cv = new ContentValues();
            cv.put(ActivityNoteAttachments.STATUS_ID_FK.name(), 1);

            cv.put(ActivityNoteAttachments.SENT.name(), 1);

            String whereClause = ActivityNoteAttachments.ACTIVITY_NOTE_ID_FK.name() + " = ?";

            open();
            database.update(this.table, cv, whereClause, new String[]{id});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the status and leaves SENT as it was. Because getAllExpiredForDeletion requires
     * status 1, rows set to 8 here no longer appear in that query.
     */
    public void updateToDeleteStatus(long activityNoteId)
    {
        try
        {
            ContentValues cv = new ContentValues();
            cv.put(ActivityNoteAttachments.STATUS_ID_FK.name(), 8);

            String whereClause = ActivityNoteAttachments.ACTIVITY_NOTE_ID_FK.name() + " = ?";

            open();
            database.update(this.table, cv, whereClause,
                            new String[]{String.valueOf(activityNoteId)});

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Returns sent, status-1 attachments whose parent note's DATETIME sorts before DATE('NOW'),
     * which is SQLite's current UTC date as YYYY-MM-DD text. With dates stored as text in that
     * form, a note from yesterday qualifies. A note from today does not, even at 00:01, because
     * its longer string sorts after the bare date.
     */
    public ArrayList<ActivityNoteAttachment> getAllExpiredForDeletion()
    {
        ArrayList<ActivityNoteAttachment> records = new ArrayList<ActivityNoteAttachment>();

        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT A.* FROM ").append(this.table).append(" A JOIN ").append(ActivityNotes.class.getSimpleName()).append(" B ON B.").append(ActivityNotes.ID).
                append(" = A.").append(ActivityNoteAttachments.ACTIVITY_NOTE_ID_FK).
                append(" WHERE B.").append(ActivityNotes.DATETIME).append(" < DATE('NOW') ")
                .append(" AND A.").append(ActivityNoteAttachments.STATUS_ID_FK)
                .append(" = ").append(1)
                .append(" AND A.").append(ActivityNoteAttachments.SENT)
                .append(" = ").append(1);

        // open() is outside the try here, so a failure there reaches the caller; a failing query
        // instead leaves the empty list.
        this.open();
        try
        {
            Cursor cursor = this.database.rawQuery(queryString.toString(), null);
            records = cursorToList(cursor);
            cursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return records;
    }

    /**
     * Counts attachments of one off-territory call with status 1, following attachment to note by
     * ACTIVITY_NOTE_ID_FK and note to call by ACTIVITY_CALL_ID_FK. Sent and unsent attachments are
     * both counted here. The result is 0 when no row comes back or the query throws.
     */
    public int getAttachmentCount(long callId)
    {

        StringBuilder queryString = new StringBuilder();
        queryString.append(" SELECT COUNT(*)")
                .append(" FROM ")
                .append(ActivityNoteAttachments.class.getSimpleName())
                .append(" ANA ")
                .append(" JOIN ").append(ActivityNotes.class.getSimpleName()).append(" AN ")
                .append(" ON AN.").append(ActivityNotes.ID.toString()).append(" = ANA.").append(ActivityNoteAttachments.ACTIVITY_NOTE_ID_FK.toString())
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" OC ")
                .append(" ON OC.").append(OffTerritoryCalls.ID.toString()).append(" = AN.").append(ActivityNotes.ACTIVITY_CALL_ID_FK.toString())
                .append(" WHERE OC.").append(OffTerritoryCalls.STATUS_ID_FK.toString())
                .append(" = ").append(1)
                .append(" AND OC.").append(OffTerritoryCalls.ID.toString()).append(" = ? ");

        int numberOfAttachmentsForThisCallExist = 0;

        this.open();
        try
        {
            Cursor cursor = this.database.rawQuery(queryString.toString(), new String[]{String.valueOf( callId)});
            if (cursor.moveToFirst())
            {
                numberOfAttachmentsForThisCallExist = cursor.getInt(0);
            }
            cursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return numberOfAttachmentsForThisCallExist;
    }

    /**
     * Returns attachments not yet sent that belong to status-1 off-territory calls. SQLite's NOT
     * on SENT matches 0 but yields NULL for a NULL flag, so attachments with no sent value are
     * left out. The result is null, not empty, if the query throws, so callers should check for
     * both.
     */
    public ArrayList<ActivityNoteAttachment> getUnsentImages(long callId)
    {
        ArrayList<ActivityNoteAttachment> activityNoteAttachments = null;

        StringBuilder query = new StringBuilder();
        query.append(" SELECT ANA.*")
                .append(" FROM ")
                .append(ActivityNoteAttachments.class.getSimpleName())
                .append(" ANA ")
                .append(" JOIN ").append(ActivityNotes.class.getSimpleName()).append(" AN ")
                .append(" ON AN.").append(ActivityNotes.ID.toString()).append(" = ANA.").append(ActivityNoteAttachments.ACTIVITY_NOTE_ID_FK.toString())
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" OC ")
                .append(" ON OC.").append(OffTerritoryCalls.ID.toString()).append(" = AN.").append(ActivityNotes.ACTIVITY_CALL_ID_FK.toString())
                .append(" WHERE OC.").append(OffTerritoryCalls.STATUS_ID_FK.toString())
                .append(" = ").append(1)
                .append(" AND NOT ANA.").append(ActivityNoteAttachments.SENT);

        String[] queryParams = null;
        // A callId above 0 narrows the query to that call. A callId of 0 or less leaves
        // queryParams null and returns matching attachments across all calls.
        if(callId > 0)
        {
            queryParams = new String[]{String.valueOf(callId)};
            // The filter and its bound value are set in the same branch, so the count of
            // placeholders always equals the length of queryParams.
            query.append(" AND OC.").append(OffTerritoryCalls.ID.toString()).append(" = ? ");
        }

        this.open();
        try
        {
            Cursor cursor = this.database.rawQuery(query.toString(), queryParams);

            activityNoteAttachments = cursorToList(cursor);

            cursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return activityNoteAttachments;
    }

    /**
     * This is the only update keyed on the attachment's own ID, so it marks a single row sent and
     * leaves other attachments of the same note unchanged. The stored value is whatever
     * FlagHelper.toInt returns for true.
     */
    public void stampSent(long activityNoteAttachmentId)
    {

        StringBuilder whereClause = new StringBuilder();
        whereClause.append(ActivityNoteAttachments.ID.toString()).append(" = ? ");

        this.open();

        try
        {
            ContentValues cv = new ContentValues();
            cv.put(ActivityNoteAttachments.SENT.toString(), FlagHelper.toInt(true));

            this.database.update(this.table, cv, whereClause.toString(), new String[]{String.valueOf(activityNoteAttachmentId)});

            cv.clear();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
