/*
 * Stores and queries signature records tied to off-territory calls in a SQLCipher database, in the
 * table named by the simple class name of OffTerritorySignatures. Each method that touches the
 * database calls open() from CoreLayer first and then uses the inherited database field. The
 * public read and write methods catch and print exceptions, so callers get a default (-1, false, 0
 * or null) instead of an error. Several queries join each signature to its off-territory call and
 * filter on both rows' status columns with fixed numeric codes. Two cycle methods pick signatures
 * by the cycle day of their call, and cursorToList and cursorToObject turn rows into objects and
 * close the cursor they are given.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.OffTerritoryCalls;
import com.zalvolia.sfelite.database.tables.OffTerritorySignatures;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.OffTerritorySignature;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class OffTerritorySignatureLayer extends CoreLayer implements DatabaseCursor {

    /**
     * The database name is read once here from the DATABASE_STORAGE_OPTION preference, and the
     * table name is fixed from the OffTerritorySignatures class name.
     */
    public OffTerritorySignatureLayer(Context context) {
        this.context = context;
        this.table = OffTerritorySignatures.class.getSimpleName();
        this.databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
    }

    /**
     * Inserts one signature row with its call id, path and status, and returns the new row id, or
     * -1 if an exception is thrown. The id of the argument is not written, so the database assigns
     * it, and nothing stops a second row for the same call.
     */
    public long add(OffTerritorySignature offTerritorySignature){
        long id = -1;
        open();
        try{
            ContentValues values = new ContentValues();
            values.put(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK.toString(), offTerritorySignature.getOffTerritoryCallId());
            values.put(OffTerritorySignatures.PATH.toString(), offTerritorySignature.getPath());
            values.put(OffTerritorySignatures.STATUS_ID_FK.toString(), offTerritorySignature.getStatus());
            id = database.insert(table, null, values);
            values.clear();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Upserts the signature for one call. It first updates path and status on every row whose call
     * id matches, and inserts only when no row changed. The return value depends on the path
     * taken: after an update it is the number of rows updated (for example 1), after an insert it
     * is the new row id, and -1 if an exception occurs.
     */
    public long updateInsert(OffTerritorySignature offTerritorySignature){
        long id = -1;
        try{
            ContentValues values = new ContentValues();
            values.put(OffTerritorySignatures.PATH.toString(), offTerritorySignature.getPath());
            values.put(OffTerritorySignatures.STATUS_ID_FK.toString(), offTerritorySignature.getStatus());
            String where = OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK + " = ? ";
            String[] whereArgs = new String[]{String.valueOf(offTerritorySignature.getOffTerritoryCallId())};
            open();
            id = database.update(table,values,where,whereArgs);
            // No existing row for this call: insert one
            if(id<1){
                // The call id is added only for the insert, because on the update path it is the
                // WHERE key and does not need rewriting.
                values.put(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK.toString(), offTerritorySignature.getOffTerritoryCallId());
                id = database.insert(table, null, values);
            }
            values.clear();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Does nothing; rows are changed through updateInsert and stampStatus instead.
     */
    @Override
    public void edit(Object o) {
        //Not apply
    }

    /**
     * The untyped add from the interface always returns -1 and writes nothing, so callers must use
     * add(OffTerritorySignature).
     */
    @Override
    public long add(Object o) {
        return -1L;
    }

    /**
     * Deletes by the signature's own primary key. The id becomes text through String.valueOf, so a
     * Long or a String both bind the same way.
     */
    @Override
    public void delete(Object id) {
        String whereClause = OffTerritorySignatures.ID.toString() + "=?";
        this.open();
        try {
            database.delete(this.table, whereClause, new String[]{String.valueOf(id)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every signature of one off-territory call, which can be more than one row if add was
     * called twice for the same call.
     */
    public void deleteByCallId(long id) {
        String whereClause = OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK.toString() + "=?";
        this.open();
        try {
            database.delete(this.table, whereClause, new String[]{String.valueOf(id)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes signatures whose call falls on a cycle day before the given cycle: any lower cycle
     * set, or the same set with a lower cycle number. For cycleSetId 5 and cycleNumber 3, rows on
     * set 4 (any number) and on set 5 numbers 1 and 2 are deleted, while set 5 number 3 and set 6
     * stay. Both values are appended into the SQL directly; as long and int they print as plain
     * numbers.
     */
    public void deletePreviousCycles(long cycleSetId, int cycleNumber) {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM ").append(table).append(" WHERE ").append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK).append(" IN ( ")
                .append("SELECT C.").append(OffTerritoryCalls.ID).append(" FROM ").append(OffTerritoryCalls.class.getSimpleName()).append(" C ")
                .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ").append(" ON CD.")
                .append(CycleDays.CYCLE_DAY_ID).append(" = C.").append(Calls.CYCLE_DAY_ID_FK)
                .append(" WHERE CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" < ").append(cycleSetId).append(" OR ( ")
                .append("CD.").append(CycleDays.CYCLE_NUMBER).append(" < ").append(cycleNumber).append(" AND ")
                .append("CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycleSetId)
                .append(" ) ) ");
        // execSQL returns no row count, so callers cannot tell how many signatures were removed.
        this.open();
        try {
            database.execSQL(query.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when at least one signature with status 0 belongs to a call whose status is 1
     * or 16, across all calls. It returns false when nothing matches or the query throws.
     */
    public boolean hasUnsentSignatures(){
        boolean hasUnsentSignatures = false;
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(DISTINCT A.").append(OffTerritorySignatures.ID).append(") FROM ").append(table).append(" A ")
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK).append(" = ").append("B.").append(OffTerritoryCalls.ID)
                .append(" WHERE A.").append(OffTerritorySignatures.STATUS_ID_FK).append(" = ? AND (")
                .append("B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ? OR ").append("B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ? )");
        open();
        try {
            // The three arguments bind in order to the signature status and the two accepted call
            // statuses.
            Cursor cursor = database.rawQuery(query.toString(), new String[]{
                    String.valueOf(0),
                    String.valueOf(1),
                    String.valueOf(16)}
            );
            if (cursor.moveToFirst()) {
                hasUnsentSignatures = cursor.getInt(0) > 0;
            }
            cursor.close();
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        return hasUnsentSignatures;
    }

    /**
     * Runs the same check narrowed to the calls of one off-territory activity, matched on the
     * call's OFF_TERRITORY_ACT_ID_FK. Unlike hasUnsentSignatures, only call status 1 counts here,
     * so a call with status 16 gives false.
     */
    public boolean hasUnsentSignaturesForOffTerritoryId(long offTerritoryId){
        boolean hasUnsentSignatures = false;
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(DISTINCT A.").append(OffTerritorySignatures.ID).append(") FROM ").append(table).append(" A ")
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK).append(" = ").append("B.").append(OffTerritoryCalls.ID)
                .append(" WHERE A.").append(OffTerritorySignatures.STATUS_ID_FK).append(" = ? AND ")
                .append("B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ? AND ")
                .append("B.").append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK).append(" = ?");
        open();
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{
                    String.valueOf(0),
                    String.valueOf(1),
                    String.valueOf(offTerritoryId)}
            );
            if (cursor.moveToFirst()) {
                hasUnsentSignatures = cursor.getInt(0) > 0;
            }
            cursor.close();
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        return hasUnsentSignatures;
    }

    /**
     * Runs the same check for a single call by its id. It is true only if that call has status 1
     * and owns a signature with status 0.
     */
    public boolean hasUnsentSignaturesForOffTerritoryCallId(long offTerritoryCallId){
        boolean hasUnsentSignatures = false;
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(DISTINCT A.").append(OffTerritorySignatures.ID).append(") FROM ").append(table).append(" A ")
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK).append(" = ").append("B.").append(OffTerritoryCalls.ID)
                .append(" WHERE A.").append(OffTerritorySignatures.STATUS_ID_FK).append(" = ? AND ")
                .append("B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ? AND ")
                .append("B.").append(OffTerritoryCalls.ID).append(" = ?");
        open();
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{
                    String.valueOf(0),
                    String.valueOf(1),
                    String.valueOf(offTerritoryCallId)}
            );
            if (cursor.moveToFirst()) {
                hasUnsentSignatures = cursor.getInt(0) > 0;
            }
            cursor.close();
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        return hasUnsentSignatures;
    }

    /**
     * Overwrites the status of one signature chosen by primary key. Nothing happens if no row has
     * that id, and the number of changed rows is not reported.
     */
    public void stampStatus(long id, int status) {

        StringBuilder query = new StringBuilder();
        query.append(OffTerritorySignatures.ID).append(" = ?");

        this.open();
        try {

            ContentValues values = new ContentValues();
            values.put(OffTerritorySignatures.STATUS_ID_FK.name(), status);

            database.update(table, values, query.toString(), new String[]{String.valueOf(id)});
            values.clear();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads every signature with status 0 whose call has status 1, each filled with the call's
     * activity id and start and end times. It returns null, not an empty list, when none match or
     * the query fails.
     */
    public ArrayList<OffTerritorySignature> getUnsentSignatures(){
        ArrayList<OffTerritorySignature> list = null;
        StringBuilder query = new StringBuilder();
        // Only three call columns are selected next to A.*, so the ID read below is the
        // signature's own id, not the call's.
        query.append("SELECT ").append("A.*").append(", B.").append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK).append(",B.")
            .append(OffTerritoryCalls.START_DATETIME).append(", B.").append(OffTerritoryCalls.END_DATETIME).append(" FROM ").append(table).append(" A ")
            .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
            .append(" ON A.").append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK).append(" = ").append("B.").append(OffTerritoryCalls.ID)
            .append(" WHERE B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ? AND ")
            .append("A.").append(OffTerritorySignatures.STATUS_ID_FK).append(" = ? ");

        open();
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{
                String.valueOf(1),
                String.valueOf(0)}
            );
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    OffTerritorySignature OffTerritorySignature = new OffTerritorySignature();
                    OffTerritorySignature.setId(cursor.getLong(cursor.getColumnIndex(OffTerritorySignatures.ID.name())));
                    OffTerritorySignature.setOffTerritoryCallId(cursor.getLong(cursor.getColumnIndex(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK.name())));
                    OffTerritorySignature.setPath(cursor.getString(cursor.getColumnIndex(OffTerritorySignatures.PATH.name())));
                    OffTerritorySignature.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritorySignatures.STATUS_ID_FK.name())));
                    // These three setters read the joined call columns, which exist only because
                    // of the extra SELECT items. cursorToList does not fill them.
                    OffTerritorySignature.setOffTerritoryActivityId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name())));
                    OffTerritorySignature.setStartDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.name())));
                    OffTerritorySignature.setEndDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.name())));
                    list.add(OffTerritorySignature);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Counts signatures with status 0 whose call has status 1, the same filter as
     * getUnsentSignatures. It returns 0 when none match or the query fails.
     */
    public int getUnsentSignatureCount(){
        int count = 0;
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(DISTINCT A.").append(Calls.ID).append(") FROM ").append(table).append(" A ")
                .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
                .append(" ON A.").append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK).append(" = ").append("B.").append(OffTerritoryCalls.ID)
                .append(" WHERE B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ? AND ")
                .append("A.").append(OffTerritorySignatures.STATUS_ID_FK).append(" = ? ");
        open();
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{
                    String.valueOf(1),
                    String.valueOf(0)}
            );
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the status-0 signature of one call whose status is 1, with the same extra call
     * fields as getUnsentSignatures. Only the first matching row is read, and null means no match
     * or an error.
     */
    public OffTerritorySignature getUnsentSignature(long offTerritoryCallId){
        OffTerritorySignature signature = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append("A.*").append(", B.").append(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK).append(",B.")
            .append(OffTerritoryCalls.START_DATETIME).append(",B.").append(OffTerritoryCalls.END_DATETIME).append(" FROM ").append(table).append(" A ")
            .append(" JOIN ").append(OffTerritoryCalls.class.getSimpleName()).append(" B ")
            .append(" ON A.").append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK).append(" = ").append("B.").append(OffTerritoryCalls.ID)
            .append(" WHERE B.").append(OffTerritoryCalls.STATUS_ID_FK).append(" = ? AND ")
            .append("A.").append(OffTerritorySignatures.STATUS_ID_FK).append(" = ? AND ")
            .append("A.").append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK).append(" = ? ");
        open();
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{
                String.valueOf(1),
                String.valueOf(0),
                String.valueOf(offTerritoryCallId)}
            );
            if (cursor.moveToFirst()) {
                signature = new OffTerritorySignature();

                signature.setId(cursor.getLong(cursor.getColumnIndex(OffTerritorySignatures.ID.toString())));
                signature.setOffTerritoryCallId(cursor.getLong(cursor.getColumnIndex(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK.toString())));
                signature.setPath(cursor.getString(cursor.getColumnIndex(OffTerritorySignatures.PATH.toString())));
                signature.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritorySignatures.STATUS_ID_FK.toString())));
                signature.setOffTerritoryActivityId(cursor.getLong(cursor.getColumnIndex(OffTerritoryCalls.OFF_TERRITORY_ACT_ID_FK.name())));
                signature.setStartDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.START_DATETIME.name())));
                signature.setEndDateTime(cursor.getString(cursor.getColumnIndex(OffTerritoryCalls.END_DATETIME.name())));
            }
            cursor.close();
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        return signature;
    }

    /**
     * Fetches one signature by primary key with only its own four columns filled; the activity id
     * and call times stay unset. cursorToObject closes the cursor.
     */
    @Override
    public Object get(Object id) {

        OffTerritorySignature offTerritorySignature = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(this.table).append(" WHERE ").append(OffTerritorySignatures.ID.toString()).append(" = ?");
        this.open();

        try {
            offTerritorySignature = (OffTerritorySignature) cursorToObject(database.rawQuery(query.toString(), new String[]{String.valueOf(id)}));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return offTerritorySignature;
    }

    /**
     * Returns every row of the table as signatures, or null when the table is empty.
     */
    @Override
    public ArrayList<OffTerritorySignature>getAll(){
        ArrayList<OffTerritorySignature> list = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(table);
        open();
        try {
            list = cursorToList(database.rawQuery(query.toString(), null));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Lists the signatures picked by the same cycle-set and cycle-number conditions as
     * deletePreviousCycles. With cycleSetId 5 and cycleNumber 3 it returns rows on set 4 and on
     * set 5 cycles 1 and 2, and null when none match.
     */
    public ArrayList<OffTerritorySignature> getAllPreviousCycles(long cycleSetId, int cycleNumber) {
        ArrayList<OffTerritorySignature> list = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(table).append(" WHERE ").append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK).append(" IN ( ")
            .append("SELECT C.").append(OffTerritoryCalls.ID).append(" FROM ").append(OffTerritoryCalls.class.getSimpleName()).append(" C ")
            .append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" CD ").append(" ON CD.")
            .append(CycleDays.CYCLE_DAY_ID).append(" = C.").append(OffTerritoryCalls.CYCLE_DAY_ID_FK)
            .append(" WHERE CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" < ").append(cycleSetId).append(" OR ( ")
            .append("CD.").append(CycleDays.CYCLE_NUMBER).append(" < ").append(cycleNumber).append(" AND ")
            .append("CD.").append(CycleDays.CYCLE_SET_ID_FK).append(" = ").append(cycleSetId)
            .append(" ) ) ");
        open();
        try {
            list = cursorToList(database.rawQuery(query.toString(), null));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Maps each row to a signature with id, call id, path and status, then closes the cursor, so
     * the caller must not use it afterwards. An empty cursor gives null rather than an empty list.
     * Columns are found by name, so the query may select extra columns in any order.
     */
    @Override
    public ArrayList<OffTerritorySignature> cursorToList(net.sqlcipher.Cursor cursor) {
        ArrayList<OffTerritorySignature> list = null;
        if (cursor.moveToFirst()) {
            list = new ArrayList<>();
            do {
                OffTerritorySignature offTerritorySignature = new OffTerritorySignature();
                offTerritorySignature.setId(cursor.getLong(cursor.getColumnIndex(OffTerritorySignatures.ID.toString())));
                offTerritorySignature.setOffTerritoryCallId(cursor.getLong(cursor.getColumnIndex(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK.toString())));
                offTerritorySignature.setPath(cursor.getString(cursor.getColumnIndex(OffTerritorySignatures.PATH.toString())));
                offTerritorySignature.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritorySignatures.STATUS_ID_FK.toString())));
                list.add(offTerritorySignature);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Reads only the first row, ignores any others, and closes the cursor either way. It returns
     * null for an empty cursor.
     */
    @Override
    public Object cursorToObject(net.sqlcipher.Cursor cursor) {
        OffTerritorySignature offTerritorySignature = null;
        if (cursor.moveToFirst()) {
            offTerritorySignature = new OffTerritorySignature();
            offTerritorySignature.setId(cursor.getLong(cursor.getColumnIndex(OffTerritorySignatures.ID.toString())));
            offTerritorySignature.setOffTerritoryCallId(cursor.getLong(cursor.getColumnIndex(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK.toString())));
            offTerritorySignature.setPath(cursor.getString(cursor.getColumnIndex(OffTerritorySignatures.PATH.toString())));
            offTerritorySignature.setStatus(cursor.getInt(cursor.getColumnIndex(OffTerritorySignatures.STATUS_ID_FK.toString())));
        }
        cursor.close();
        return offTerritorySignature;
    }

    /**
     * Returns only the stored path of one signature. Column 0 is the single selected column, and
     * null means no row, a null path or an error.
     */
    public String getPathById(long id){
        String path = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT S.").append(OffTerritorySignatures.PATH).append(" FROM ").append(table).append(" S ")
            .append(" WHERE S.").append(OffTerritorySignatures.ID).append(" = ?");
        open();
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{
                String.valueOf(id)
            });
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        return path;
    }

    /**
     * Returns the path of the first signature found for a call. If several rows share that call
     * id, the query has no ORDER BY, so it does not fix which one comes first.
     */
    public String getPathByCallId(long offTerritoryCallId){
        String path = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT S.").append(OffTerritorySignatures.PATH).append(" FROM ").append(table).append(" S ")
            .append(" WHERE S.").append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK).append(" = ?");
        open();
        try {
            Cursor cursor = database.rawQuery(query.toString(), new String[]{
                String.valueOf(offTerritoryCallId)
            });
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        return path;
    }

    /**
     * Loads the first signature of a call with its own four columns, or null when none is found.
     * The call id is concatenated into the SQL instead of bound, which works because a long prints
     * as a plain number.
     */
    public OffTerritorySignature getByCallId(long offTerritoryCallId){
        OffTerritorySignature offTerritorySignature = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(this.table).append(" WHERE ")
            .append(OffTerritorySignatures.OFF_TERRITORY_CALL_ID_FK.toString()).append(" = ")
            .append(String.valueOf(offTerritoryCallId));
        open();
        try {
            offTerritorySignature = (OffTerritorySignature) cursorToObject(database.rawQuery(query.toString(), null));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return offTerritorySignature;
    }
}
