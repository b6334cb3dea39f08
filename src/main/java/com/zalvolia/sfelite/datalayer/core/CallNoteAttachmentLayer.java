/*
 * Reads and writes rows of the CallNoteAttachments table through the inherited database handle,
 * and maps each row to a CallNoteAttachment. Most writes are keyed by the owning call note: add
 * updates or inserts by CALL_NOTE_ID_FK, updateStatus and updateToDeleteStatus change all rows of
 * a note, and delete removes them all, while stampSent alone targets one attachment ID. Queries
 * join attachments to CallNotes and, when tied to a call, to Calls, then hand the cursor to
 * cursorToList or cursorToObject, which close it. Each database method calls open() first, and
 * errors raised inside its try are printed and swallowed.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CallNoteAttachments;
import com.zalvolia.sfelite.database.tables.CallNotes;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.CallNoteAttachment;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * The table name is the simple class name of CallNoteAttachments, and each column name is a
 * constant's name, so the SQL here follows those types.
 */
public class CallNoteAttachmentLayer extends CoreLayer implements
	DatabaseCursor
{

    /**
     * Fills the inherited context, table and databaseName fields. Every statement below uses the
     * table name, and databaseName is read from the DATABASE_STORAGE_OPTION preference.
     */
    public CallNoteAttachmentLayer(Context context)
    {
        this.context = context;
        this.table = CallNoteAttachments.class.getSimpleName();
        this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
    }

    /**
     * Builds one CallNoteAttachment per row, looking columns up by name, and closes the cursor
     * when done. No rows gives an empty list. Unlike cursorToObject, a null cursor is not guarded
     * against here. STATUS_ID_FK is not mapped.
     */
    @Override
    public ArrayList<CallNoteAttachment> cursorToList(Cursor cursor)
    {
        ArrayList<CallNoteAttachment> callNoteAttachments = new ArrayList<CallNoteAttachment>();

        if(cursor.moveToFirst())
        {
            callNoteAttachments = new ArrayList<CallNoteAttachment>();

            do
            {
                CallNoteAttachment note = new CallNoteAttachment();
                note.setId(cursor.getInt(cursor.getColumnIndex(CallNoteAttachments.ID.name())));
                note.setCallNoteId(cursor.getInt(cursor.getColumnIndex(CallNoteAttachments.CALL_NOTE_ID_FK.name())));
                note.setFilename(cursor.getString(cursor.getColumnIndex(CallNoteAttachments.FILENAME.name())));
                note.setPath(cursor.getString(cursor.getColumnIndex(CallNoteAttachments.PATH.name())));
                note.setLocalPath(cursor.getString(cursor.getColumnIndex(CallNoteAttachments.LOCAL_PATH.name())));
                note.setSent(cursor.getInt(cursor.getColumnIndex(CallNoteAttachments.SENT.name())));
                note.setModifiedDate(cursor.getString(cursor.getColumnIndex(CallNoteAttachments.MODIFIED_DATE.name())));


                callNoteAttachments.add(note);

            }while (cursor.moveToNext());
        }
        cursor.close();

        return callNoteAttachments;
    }

    /**
     * Maps only the first row and closes the cursor. It returns null for a null or empty cursor,
     * so callers read null as "no attachment".
     */
    @Override
    public CallNoteAttachment cursorToObject(Cursor cursor)
    {
        CallNoteAttachment callNoteAttachments = null;
        if (cursor == null)
            return null;

        if(cursor.moveToFirst())
        {

            callNoteAttachments = new CallNoteAttachment();
            callNoteAttachments.setId(cursor.getInt(cursor.getColumnIndex(CallNoteAttachments.ID.name())));
            callNoteAttachments.setCallNoteId(cursor.getInt(cursor.getColumnIndex(CallNoteAttachments.CALL_NOTE_ID_FK.name())));
            callNoteAttachments.setFilename(cursor.getString(cursor.getColumnIndex(CallNoteAttachments.FILENAME.name())));
            callNoteAttachments.setPath(cursor.getString(cursor.getColumnIndex(CallNoteAttachments.PATH.name())));
            callNoteAttachments.setLocalPath(cursor.getString(cursor.getColumnIndex(CallNoteAttachments.LOCAL_PATH.name())));
            callNoteAttachments.setSent(cursor.getInt(cursor.getColumnIndex(CallNoteAttachments.SENT.name())));
            callNoteAttachments.setModifiedDate(cursor.getString(cursor.getColumnIndex(CallNoteAttachments.MODIFIED_DATE.name())));
        }
        cursor.close();

        return callNoteAttachments;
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
     * Removes every attachment belonging to the call note with the given id, not a single
     * attachment. The id is bound as its String.valueOf text.
     */
    @Override
    public void delete(Object id)
    {
        String whereClause = CallNoteAttachments.CALL_NOTE_ID_FK.name() + " = ?";

        try
        {
            this.open();
            this.database.delete(this.table, whereClause, new String[]{String.valueOf(id)});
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
     * Acts as an upsert per call note. Every row for the note's id gets the new filename, paths,
     * sent flag and date, and only if that changes 0 rows is a new row inserted with
     * CALL_NOTE_ID_FK set. For note 7, the first call inserts a row and later calls overwrite it.
     * The attachment's own id is not used.
     */
    public void add(CallNoteAttachment callNoteAttachments)
    {
        try
        {
            ContentValues cv = new ContentValues();
            cv.put(CallNoteAttachments.FILENAME.name(), callNoteAttachments.getFilename());
            cv.put(CallNoteAttachments.PATH.name(), callNoteAttachments.getPath());
            cv.put(CallNoteAttachments.LOCAL_PATH.name(), callNoteAttachments.getLocalPath());
            cv.put(CallNoteAttachments.SENT.name(), callNoteAttachments.getSent());
            cv.put(CallNoteAttachments.MODIFIED_DATE.name(), callNoteAttachments.getModifiedDate());

            String whereClause = CallNoteAttachments.CALL_NOTE_ID_FK.name() + " = ?";

            open();

            int numberOfRecordsUpdated = this.database.update(this.table, cv, whereClause, new String[]{String.valueOf(callNoteAttachments.getCallNoteId())});

            if(numberOfRecordsUpdated == 0)
            {
                // The key joins the values only for the insert, because the update already matched
                // rows by it.
                cv.put(CallNoteAttachments.CALL_NOTE_ID_FK.name(), callNoteAttachments.getCallNoteId());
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
     * Returns the first attachment for the call note, or null if none exists or the query throws.
     */
    public CallNoteAttachment getAttachmentByCallNoteId(long callNoteId)
    {
        CallNoteAttachment callNoteAttachment = null;
        try
        {
            String q = "SELECT * FROM " + this.table +
                    " WHERE " + CallNoteAttachments.CALL_NOTE_ID_FK.name() +
                    " = ?";

            open();
            Cursor cursor = this.database.rawQuery(q, new String[]{String.valueOf(callNoteId)});

            callNoteAttachment = cursorToObject(cursor);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return callNoteAttachment;
    }

    /**
     * Sets status 1 and sent 1 on every attachment of the note, which is the pair
     * getAllExpiredForDeletion requires. The id arrives as text and is bound unchanged.
     */
    public void updateStatus(String callNoteId)
    {
        try
        {
            ContentValues cv = new ContentValues();
            cv.put(CallNoteAttachments.STATUS_ID_FK.name(), 1);
            cv.put(CallNoteAttachments.SENT.name(), 1);

            String whereClause = CallNoteAttachments.CALL_NOTE_ID_FK.name() + " = ?";

            open();
            this.database.update(this.table, cv, whereClause, new String[]{callNoteId});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the status and leaves SENT as it was, so these rows stop meeting the status-1
     * condition of getAllExpiredForDeletion.
     */
    public void updateToDeleteStatus(long callNoteId)
    {
        try
        {
            ContentValues cv = new ContentValues();
            cv.put(CallNoteAttachments.STATUS_ID_FK.name(), 8);

            String whereClause = CallNoteAttachments.CALL_NOTE_ID_FK.name() + " = ?";

            open();
            this.database.update(this.table, cv, whereClause, new String[]{String.valueOf(callNoteId)});

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Selects sent, status-1 attachments whose call note's DATETIME sorts before DATE('NOW'), the
     * current UTC date as YYYY-MM-DD text. With text dates in that form, yesterday's notes qualify
     * and today's do not. open() runs outside the try, so its failure reaches the caller, while a
     * query failure returns the empty list.
     */
    public ArrayList<CallNoteAttachment> getAllExpiredForDeletion()
    {
        ArrayList<CallNoteAttachment> records = new ArrayList<CallNoteAttachment>();

        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT A.* FROM ").append(this.table).append(" A JOIN ").append(CallNotes.class.getSimpleName()).append(" B ON B.").append(CallNotes.ID).
                append(" = A.").append(CallNoteAttachments.CALL_NOTE_ID_FK).
                append(" WHERE B.").append(CallNotes.DATETIME).append(" < DATE('NOW') ")
                .append(" AND A.").append(CallNoteAttachments.STATUS_ID_FK)
                .append(" = ").append(1)
                .append(" AND A.").append(CallNoteAttachments.SENT)
                .append(" = ").append(1);

        this.open();
        try
        {
            Cursor cursor = this.database.rawQuery(queryString.toString(), null);

            // cursorToList closes the cursor itself, so nothing else has to close it on this path.
            records = cursorToList(cursor);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return records;
    }


    /**
     * Finds unsent attachments whose call has status 1 or 505. NOT CNA.SENT is true for 0 and
     * unknown for NULL, so rows without a sent value are skipped. A callId of 0 or less leaves
     * queryParams null and covers all calls, while a positive one appends a bound filter. The
     * result is null if the query throws.
     */
    public ArrayList<CallNoteAttachment> getUnsentImages(long callId)
    {
        ArrayList<CallNoteAttachment> callNoteAttachments = null;

        StringBuilder query = new StringBuilder();
        query.append(" SELECT CNA.*")
                .append(" FROM ")
                .append(CallNoteAttachments.class.getSimpleName())
                .append(" CNA ")
                .append(" JOIN ").append(CallNotes.class.getSimpleName()).append(" CN ")
                .append(" ON CN.").append(CallNotes.ID.toString()).append(" = CNA.").append(CallNoteAttachments.CALL_NOTE_ID_FK.toString())
                .append(" JOIN ").append(Calls.class.getSimpleName()).append(" C ")
                .append(" ON C.").append(Calls.ID.toString()).append(" = CN.").append(CallNotes.CALL_ID_FK.toString())
                .append(" WHERE (C.").append(Calls.STATUS_ID_FK.toString())
                .append(" = ").append(1)
                .append(" OR ").append("C.").append(Calls.STATUS_ID_FK.toString())
                .append(" = ").append(505)
                .append(" ) AND NOT CNA.").append(CallNoteAttachments.SENT);

        String[] queryParams = null;
        if(callId > 0)
        {
            queryParams = new String[]{String.valueOf(callId)};
            // The clause and queryParams are set together, so the single placeholder always has
            // its value.
            query.append(" AND C.").append(Calls.ID.toString()).append(" = ? ");
        }

        this.open();
        try
        {
            Cursor cursor = this.database.rawQuery(query.toString(), queryParams);

            callNoteAttachments = cursorToList(cursor);

            cursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return callNoteAttachments;
    }


    /**
     * Counts attachments with SENT = 0 for one call whose status is 1. Unlike getUnsentImages,
     * calls with status 505 are not counted, and the call id is always bound. The result is 0 when
     * no row comes back or the query throws.
     */
    public int getAttachmentCount(long callId)
    {

        StringBuilder queryString = new StringBuilder();
        queryString.append(" SELECT COUNT(*)")
                .append(" FROM ")
                .append(CallNoteAttachments.class.getSimpleName())
                .append(" CNA ")
                .append(" JOIN ").append(CallNotes.class.getSimpleName()).append(" CN ")
                .append(" ON CN.").append(CallNotes.ID.toString()).append(" = CNA.").append(CallNoteAttachments.CALL_NOTE_ID_FK.toString())
                .append(" JOIN ").append(Calls.class.getSimpleName()).append(" C ")
                .append(" ON C.").append(Calls.ID.toString()).append(" = CN.").append(CallNotes.CALL_ID_FK.toString())
                .append(" WHERE C.").append(Calls.STATUS_ID_FK.toString())
                .append(" = ").append(1)
                .append(" AND CNA.").append(CallNoteAttachments.SENT).append(" = 0 ")
                .append(" AND C.").append(Calls.ID.toString()).append(" = ? ");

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
     * The value passed as callNoteId is matched against the attachment's ID column, so exactly
     * that attachment is marked sent and others under the same note keep their flags. The stored
     * value is whatever FlagHelper.toInt returns for true.
     */
    public void stampSent(long callNoteId)
    {

        StringBuilder whereClause = new StringBuilder();
        whereClause.append(CallNoteAttachments.ID.toString()).append(" = ? ");

        this.open();

        try
        {
            ContentValues cv = new ContentValues();
            cv.put(CallNoteAttachments.SENT.toString(), FlagHelper.toInt(true));

            this.database.update(this.table, cv, whereClause.toString(), new String[]{String.valueOf(callNoteId)});

            cv.clear();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
