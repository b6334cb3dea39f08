/*
 * Routes doctor rows to the data layer: update hands the incoming rows to DataLayer.doctor's add,
 * and delete hands them to its delete, each with the caller's Handler.
 */
package com.zalvolia.sfelite.database.versions;

import android.os.Handler;

import com.zalvolia.sfelite.database.factories.TableVersion;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;

import java.util.ArrayList;

public class DoctorVersion extends TableVersion {

    public DoctorVersion(String tableName) {
        super(tableName);
    }

    @Override
    public void update(Object data, Handler handler) {
        // A non-list data throws ClassCastException at this cast; null goes on to the data layer.
        @SuppressWarnings("unchecked") ArrayList<String> rows = (ArrayList<String>) data;
        DataLayer.doctor.add(rows, handler);
    }

    @Override
    public void delete(Object data, Handler handler) {
        @SuppressWarnings("unchecked") ArrayList<String> rows = (ArrayList<String>) data;
        DataLayer.doctor.delete(rows, handler);
    }
}
