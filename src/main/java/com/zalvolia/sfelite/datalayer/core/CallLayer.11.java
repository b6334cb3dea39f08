package com.zalvolia.sfelite.datalayer.core;

import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.CallDistrictManagers;
import com.zalvolia.sfelite.database.tables.CallNotes;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;

import java.util.ArrayList;

/**
 * Data access for calls. Every query here selects whole rows from `table` under alias A and turns
 * the cursor into Call objects through cursorToList.
 */
public class CallLayer extends CoreLayer implements DatabaseCursor {

    /**
     * Returns calls whose status is 16. When hasNotes is true, a call is kept only if it has at
     * least one CallNotes row of type 2, 3 or 4. Returns null if the query throws, because the
     * exception is only printed.
     */
    public ArrayList<Call> getUnsentSignedCalls(boolean hasNotes) {
        StringBuilder sb = new StringBuilder();
        // DISTINCT is required because the note join yields one row per matching note. A call with
        // two type-3 notes would otherwise appear twice.
        sb.append("SELECT DISTINCT A.* FROM ");
        sb.append(table);
        sb.append(" A ");
        if (hasNotes) {
            sb.append(" JOIN ");
            sb.append(CallNotes.class.getSimpleName());
            sb.append(" C ");
            sb.append(" ON C.");
            sb.append(CallNotes.CALL_ID_FK);
            sb.append(" = A.");
            sb.append(Calls.ID);
            sb.append(" AND (C.");
            sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
            sb.append(" = ");
            sb.append(3);
            sb.append(" OR C.");
            sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
            sb.append(" = ");
            sb.append(4);
            sb.append(" OR C.");
            sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
            sb.append(" = ");
            sb.append(2);
            sb.append(" ) ");
        }
        sb.append(" WHERE A.").append(Calls.STATUS_ID_FK).append(" = ? ");

        ArrayList<Call> callList = null;
        // open() sits outside the try, so an exception it throws reaches the caller instead of
        // producing a null result.
        open();
        try {
            // The status is bound as the string "16" rather than inlined, unlike the other
            // methods, which write it into the SQL text.
            callList = cursorToList(this.database.rawQuery(sb.toString(), new String[]{String.valueOf(16)}));
        } catch (Exception e) {e.printStackTrace();}

        return callList;
    }

    /**
     * Returns the union of two selections of status-16 calls: all of them, and the unplanned ones.
     * noteMode controls the note join on the first half and noteMode2 the join on the second. Only
     * values 2 and 3 add the join. For example, with noteMode 2 and noteMode2 1, an unplanned call
     * with no notes is still returned through the second half.
     */
    public ArrayList<Call> getUnsentSignedCalls(int noteMode, int noteMode2, int districtMode) {
        ArrayList<Call> callList = null;
        try {
            //union of all signed calls and unplanned signed calls
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT A.* FROM ");
            sb.append(table);
            sb.append(" A ");
            //add note join for the first query
            if (noteMode == 2 || noteMode == 3) {
                sb.append(" JOIN ");
                sb.append(CallNotes.class.getSimpleName());
                sb.append(" C ");
                sb.append(" ON C.");
                sb.append(CallNotes.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(3);
                sb.append(" OR C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(4);
                sb.append(" OR C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(2);
                sb.append(" ) ");
            }
            sb.append(" WHERE A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" = ");
            sb.append(16);
            //add joint call condition for the first query
            if (districtMode == 2) {
                sb.append(" AND A.");
                sb.append(Calls.ID);
                sb.append(" IN (CASE WHEN A.");
                sb.append(Calls.JOINT_CALL);
                sb.append(" THEN (SELECT CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" FROM ");
                sb.append(CallDistrictManagers.class.getSimpleName());
                sb.append(" CDM WHERE CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" IS NOT NULL OR CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(")) ELSE A.");
                sb.append(Calls.ID);
                sb.append(" END) ");
            }

            // UNION removes rows that both halves return. A planned-or-not status-16 call that
            // passes both halves therefore appears once.
            sb.append(" UNION ");

            sb.append(" SELECT DISTINCT A.* FROM ");
            sb.append(table);
            sb.append(" A ");
            //add join for unplanned calls
            if (noteMode2 == 2 || noteMode2 == 3) {
                sb.append(" JOIN ");
                sb.append(CallNotes.class.getSimpleName());
                sb.append(" C ");
                sb.append(" ON C.");
                sb.append(CallNotes.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(3);
                sb.append(" OR C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(4);
                sb.append(" OR C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(2);
                sb.append(" ) ");
            }
            sb.append(" WHERE A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" = ");
            sb.append(16);
            sb.append(" AND NOT A.");
            // PLANNED is used as a bare boolean column, so NOT selects rows where it is 0 or
            // false.
            sb.append(Calls.PLANNED);
            //add joint call condition for unplanned calls
            if (districtMode == 2) {
                sb.append(" AND A.");
                sb.append(Calls.ID);
                sb.append(" IN (CASE WHEN A.");
                sb.append(Calls.JOINT_CALL);
                sb.append(" THEN (SELECT CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" FROM ");
                sb.append(CallDistrictManagers.class.getSimpleName());
                sb.append(" CDM WHERE CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" IS NOT NULL OR CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(")) ELSE A.");
                sb.append(Calls.ID);
                sb.append(" END) ");
            }

            this.open();
            // No bind arguments are passed because every value is already inlined into the SQL
            // text.
            callList = cursorToList(this.database.rawQuery(sb.toString(), null));
        } catch (Exception e) {e.printStackTrace();}
        return callList;
    }


    /**
     * Gets the planned and unplanned calls of the given status in the given cycle
     */
    public ArrayList<Call> getUnsentSignedCallsForCycle(int noteMode, int noteMode2, int districtMode, Cycle cycle, int statusId,
                                                        boolean filterUnpostedOnly, boolean filterPostedOnly) {
        ArrayList<Call> callList = null;
        try {
            //union queries for planned and unplanned calls
            StringBuilder sb = new StringBuilder();
            // The CycleDays join limits rows to calls whose cycle day belongs to the given cycle
            // set and cycle number. A call whose cycle day id has no CycleDays row is never
            // returned.
            sb.append("SELECT DISTINCT A.* FROM ");
            sb.append(table);
            sb.append(" A ");
            sb.append(" JOIN ");
            sb.append(CycleDays.class.getSimpleName());
            sb.append(" B ON B.");
            sb.append(CycleDays.CYCLE_DAY_ID);
            sb.append(" = A.");
            sb.append(Calls.CYCLE_DAY_ID_FK);

            //add join for planned calls
            if ((noteMode == 2 || noteMode == 3) && !filterPostedOnly) {
                sb.append(" JOIN ");
                sb.append(CallNotes.class.getSimpleName());
                sb.append(" C ");
                sb.append(" ON C.");
                sb.append(CallNotes.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(3);
                sb.append(" OR C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(4);
                sb.append(" OR C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(2);
                sb.append(" ) ");
            }

            sb.append(" WHERE A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" = ");
            sb.append(statusId);
            sb.append(" AND A.");
            // This half takes planned calls only, and the second half takes unplanned ones, so the
            // two halves never overlap.
            sb.append(Calls.PLANNED);
            sb.append(" AND B.");
            sb.append(CycleDays.CYCLE_SET_ID_FK);
            sb.append(" = ");
            sb.append(cycle.getSetId());
            sb.append(" AND B.");
            sb.append(CycleDays.CYCLE_NUMBER);
            sb.append(" = ");
            sb.append(cycle.getNumber());
            //add filters
            if (filterUnpostedOnly) {
                sb.append(" AND (A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" IS NULL");
                sb.append(" OR A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" = '')");
            }
            if (filterPostedOnly) {
                sb.append(" AND (A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" <> NULL");
                sb.append(" OR A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" <> '')");
            }
            //add joint call condition for planned calls
            if (districtMode == 2) {
                sb.append(" AND A.");
                sb.append(Calls.ID);
                sb.append(" IN (CASE WHEN A.");
                sb.append(Calls.JOINT_CALL);
                sb.append(" THEN (SELECT CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" FROM ");
                sb.append(CallDistrictManagers.class.getSimpleName());
                sb.append(" CDM WHERE CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" IS NOT NULL OR CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(")) ELSE A.");
                sb.append(Calls.ID);
                sb.append(" END) ");
            }

            sb.append(" UNION ");

            sb.append(" SELECT DISTINCT A.* FROM ");
            sb.append(table);
            sb.append(" A ");
            sb.append(" JOIN ");
            sb.append(CycleDays.class.getSimpleName());
            sb.append(" B ON B.");
            sb.append(CycleDays.CYCLE_DAY_ID);
            sb.append(" = A.");
            sb.append(Calls.CYCLE_DAY_ID_FK);

            //add join for unplanned calls
            if ((noteMode2 == 2 || noteMode2 == 3) && !filterPostedOnly) {
                sb.append(" JOIN ");
                sb.append(CallNotes.class.getSimpleName());
                sb.append(" C ");
                sb.append(" ON C.");
                sb.append(CallNotes.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(3);
                sb.append(" OR C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(4);
                sb.append(" OR C.");
                sb.append(CallNotes.CALL_NOTE_TYPE_ID_FK);
                sb.append(" = ");
                sb.append(2);
                sb.append(" ) ");
            }

            sb.append(" WHERE A.");
            sb.append(Calls.STATUS_ID_FK);
            sb.append(" = ");
            sb.append(statusId);
            sb.append(" AND NOT A.");
            sb.append(Calls.PLANNED);
            sb.append(" AND B.");
            sb.append(CycleDays.CYCLE_SET_ID_FK);
            sb.append(" = ");
            sb.append(cycle.getSetId());
            sb.append(" AND B.");
            sb.append(CycleDays.CYCLE_NUMBER);
            sb.append(" = ");
            sb.append(cycle.getNumber());
            //add filters
            if (filterUnpostedOnly) {
                sb.append(" AND (A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" IS NULL");
                sb.append(" OR A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" = '')");
            }
            if (filterPostedOnly) {
                sb.append(" AND (A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" <> NULL");
                sb.append(" OR A.");
                sb.append(Calls.LAST_POSTED_DATE);
                sb.append(" <> '')");
            }
            //add joint call condition for unplanned calls
            if (districtMode == 2) {
                sb.append(" AND A.");
                sb.append(Calls.ID);
                sb.append(" IN (CASE WHEN A.");
                sb.append(Calls.JOINT_CALL);
                sb.append(" THEN (SELECT CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" FROM ");
                sb.append(CallDistrictManagers.class.getSimpleName());
                sb.append(" CDM WHERE CDM.");
                sb.append(CallDistrictManagers.CALL_ID_FK);
                sb.append(" = A.");
                sb.append(Calls.ID);
                sb.append(" AND (CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(" IS NOT NULL OR CDM.");
                sb.append(CallDistrictManagers.SIGNATURE_PATH);
                sb.append(")) ELSE A.");
                sb.append(Calls.ID);
                sb.append(" END) ");
            }

            // The connection is opened only after the query text is fully built, and it is opened
            // inside the try.
            this.open();
            callList = cursorToList(this.database.rawQuery(sb.toString(), null));
        } catch (Exception e) {e.printStackTrace();}
        return callList;
    }

}
