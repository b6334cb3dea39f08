/*
 * Routes reason rows to the data layer, reshaping them on update: each caret-separated row gets a
 * copy of its fifth field appended before DataLayer.reason's add receives them. Delete forwards
 * the rows unchanged to DataLayer.reason's delete.
 */
package com.zalvolia.sfelite.database.versions;

import android.os.Handler;

import com.zalvolia.sfelite.database.factories.TableVersion;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;

import java.util.ArrayList;

public class ReasonVersion extends TableVersion {

    public ReasonVersion(String tableName) {
        super(tableName);
    }

    @Override
    public void update(Object data, Handler handler) {
        @SuppressWarnings("unchecked") ArrayList<String> rows = (ArrayList<String>) data;
        ArrayList<String> filtered = new ArrayList<>();
        // A null or empty input leaves filtered empty, so add receives an empty list rather than
        // null.
        if (rows != null && rows.size() > 0) {
            for (String row : rows) {
                // The limit of -1 keeps trailing empty fields, so parts[4] exists whenever a row
                // has at least five fields even if some are blank; a row with fewer throws
                // ArrayIndexOutOfBoundsException, and a null row throws NullPointerException.
                String[] parts = row.split("\\^", -1);
                // For example "a^b^c^d^e^f" becomes "a^b^c^d^e^f^e", since parts[4] is "e".
                filtered.add(row + "^" + parts[4]);
            }
        }
        DataLayer.reason.add(filtered, handler);
    }

    @Override
    public void delete(Object data, Handler handler) {
        @SuppressWarnings("unchecked") ArrayList<String> rows = (ArrayList<String>) data;
        DataLayer.reason.delete(rows, handler);
    }
}
