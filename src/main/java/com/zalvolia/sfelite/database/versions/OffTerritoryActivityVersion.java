/*
 * Routes off territory activity rows to the data layer: update forwards the rows to
 * DataLayer.offTerritoryActivityLayer's add, and delete forwards them to its delete, each with the
 * caller's Handler.
 */
package com.zalvolia.sfelite.database.versions;

import android.os.Handler;

import com.zalvolia.sfelite.database.factories.TableVersion;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;

import java.util.ArrayList;

public class OffTerritoryActivityVersion extends TableVersion {
    public OffTerritoryActivityVersion(String tableName) {
        super(tableName);
    }

    @Override
    public void update(Object data, Handler handler) {
        // Non-list data throws ClassCastException at this cast, while null passes through
        // unchanged.
        @SuppressWarnings("unchecked") ArrayList<String> rows = (ArrayList<String>) data;
        DataLayer.offTerritoryActivityLayer.add(rows, handler);
    }

    @Override
    public void delete(Object data, Handler handler) {
        @SuppressWarnings("unchecked") ArrayList<String> rows = (ArrayList<String>) data;
        DataLayer.offTerritoryActivityLayer.delete(rows, handler);
    }
}
