/*
 * Applies one table's part of a host version sync to the shared local database. add upserts
 * '^'-separated rows and delete removes rows by key. Each runs all its records in one transaction
 * and sends one progress Message per record through updateProgress, with the text from
 * buildSyncMessage. The Handler must be ready to receive messages, because a large table sends one
 * message for every record.
 */
package com.zalvolia.sfelite.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.OpenHelper;
import com.zalvolia.sfelite.object.utility.Progress;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Writes the rows of a host version sync into a table and reports progress to the sync Handler.
 * The database is the shared OpenHelper one; databaseName is the DATABASE_STORAGE_OPTION path it
 * was opened from and is not read again here.
 */
public class SyncUtil {

    /**
     * Each record is one row of '^'-separated fields in column order, e.g. "5^R^Regular^1" for
     * columns ID, CODE, NAME, ENABLED. Split with limit -1, so trailing empty fields are kept; a
     * record with fewer fields than columns is skipped. A row whose insert fails (its key already
     * exists) is updated instead, matched on columns[0] with the first field. All records go in
     * one transaction that a bad record does not roll back. Returns the result for the last
     * record: its row id after an insert, the number of updated rows after an update, or -1.
     */
    public static long add(ArrayList<String> records, String[] columns, String table, String databaseName,
                           Context context, Handler handler) {
        // Stays -1 when records is empty or when every record throws before insert.
        long result = -1;
        SQLiteDatabase database = OpenHelper.getInstance(context).getDatabase();
        String message = buildSyncMessage(context, table, Events.ADD);
        int counter = 0;
        database.beginTransaction();
        try {
            for (String record : records) {
                try {
                    // With fewer fields than columns, fields[i] below throws
                    // ArrayIndexOutOfBoundsException. The catch swallows it, which is how such a
                    // record is skipped.
                    String[] fields = record.split("\\^", -1);
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < columns.length; i++) {
                        // Every value goes in as a String, whatever the column's declared type.
                        values.put(columns[i], fields[i]);
                    }
                    result = database.insert(table, null, values);
                    if (result == -1) {
                        // The key is taken out of the SET values and used only in the WHERE
                        // clause, so the update never rewrites the key of the row it matches.
                        values.remove(columns[0]);
                        result = database.update(table, values, columns[0] + " = ? ", new String[]{fields[0]});
                    }
                    // counter++ reports the records done before this one, as the layers' own
                    // sync loops do.
                    updateProgress(handler, 1, message, records.size(), counter++);
                } catch (Exception e) {
                    // A record that throws before the progress call does not advance counter, and
                    // the loop goes on with the next record.
                    e.printStackTrace();
                }
            }
            // This is reached only after the loop, so endTransaction commits every record that did
            // not throw.
            database.setTransactionSuccessful();
        } finally {
            // In finally, so the transaction is always closed, also when an exception escapes the
            // loop.
            database.endTransaction();
        }
        return result;
    }

    /**
     * Each record is the key of one row to remove, matched against keyColumn, e.g. "5" removes
     * the row whose ID is 5. All deletes go in one transaction; a key that matches nothing is
     * passed over.
     */
    public static void delete(ArrayList<String> records, String table, String keyColumn, String databaseName,
                              Context context, Handler handler) {
        SQLiteDatabase database = OpenHelper.getInstance(context).getDatabase();
        String message = buildSyncMessage(context, table, Events.DEL);
        int counter = 0;
        database.beginTransaction();
        try {
            for (String record : records) {
                // Nothing catches an exception here. It skips setTransactionSuccessful, so
                // endTransaction rolls back every delete of the batch.
                database.delete(table, keyColumn + " = ? ", new String[]{record});
                updateProgress(handler, 1, message, records.size(), counter++);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The progress text for a table, e.g. "Updating data. [Doctors ADD]".
     */
    public static String buildSyncMessage(Context context, String table, Events event) {
        return context.getString(R.string.synchronize_updating) + " [" + table + " " + event + "]";
    }

    /**
     * Sends status in arg1 and a Progress in obj, the form the sync Handler reads: 1 updates the
     * progress dialog, 2 reports a failure, 3 a success.
     */
    public static void updateProgress(Handler handler, int status, String message, int max, int progress) {
        Progress p = new Progress();
        p.setMessage(message);
        p.setMax(max);
        p.setProgress(progress);

        // obtainMessage ties the Message to this handler, so sendMessage delivers it on the
        // handler's own Looper thread, not on the calling sync thread.
        Message update = handler.obtainMessage();
        update.arg1 = status;
        update.obj = p;
        handler.sendMessage(update);
    }
}
