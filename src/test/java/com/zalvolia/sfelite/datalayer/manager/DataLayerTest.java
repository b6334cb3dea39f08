/*
 * Two Robolectric tests of DataLayer against its real database. The first checks that initialize
 * creates every table of OpenHelper's list in the app's database file, then seeds day types and
 * versions. The second inserts cycle days, time logs and signatures straight into the database,
 * sets the current cycle in preferences and runs performCleanUp. Each test sets the storage
 * preference before initialize, since the database is opened from it.
 */
package com.zalvolia.sfelite.datalayer.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.host.data.VersionList;
import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;
import com.zalvolia.sfelite.object.DayType;
import com.zalvolia.sfelite.object.Version;
import com.zalvolia.sfelite.object.utility.MockDayTypeTable;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void initializeCreatesTheSchemaAndTakesTheBootSeeds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As BootActivity.initializeStorageLocation: the database name, not a path.
        PreferencesManager.getInstance(context).putString("DATABASE_STORAGE_OPTION", Strings.DATABASE_NAME);
        DataLayer.initialize(context);

        // OpenHelper created every table of its list in the app's database file.
        OpenHelper helper = OpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getDatabase();
        // The stored value is a bare name, and the database is opened at the app's database path
        // for that name.
        assertEquals(context.getDatabasePath(Strings.DATABASE_NAME).getPath(), db.getPath());
        // Each entry's first element is an instance whose class simple name is the table name.
        for (DatabaseTable[] table : helper.getDatabaseTables()) {
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table[0].getClass().getSimpleName()});
            // The table name is the failure message, so a missing table is named in the report.
            assertTrue(table[0].getClass().getSimpleName(), cursor.moveToFirst());
            cursor.close();
        }

        // As BootActivity.initializeDatabase.
        assertEquals(0, DataLayer.getRowCount("DayTypes"));
        // The seeds come back as Serializable and are cast to DayType for the layer. They give
        // four rows, with id 1 as "R" Regular, enabled, and id 4 as Weekend, disabled.
        for (Serializable day : MockDayTypeTable.getAll()) {
            DataLayer.dayType.add((DayType) day);
        }
        assertEquals(4, DataLayer.getRowCount("DayTypes"));
        DayType regular = DataLayer.dayType.get(1);
        assertEquals("R", regular.getCode());
        assertEquals("Regular", regular.getName());
        assertTrue(regular.isEnabled());
        DayType weekend = DataLayer.dayType.get(4);
        assertEquals("Weekend", weekend.getName());
        assertFalse(weekend.isEnabled());

        assertEquals(0, DataLayer.getRowCount("Versions"));
        // One version row is added for each VersionList constant, and each starts at value 0.
        DataLayer.version.initializeVersions();
        ArrayList<Version> versions = DataLayer.version.getAll();
        assertEquals(VersionList.values().length, versions.size());
        // getAll lists the DAY_TYPES row fourth, at index 3, under the name "DayTypeVersion".
        assertEquals(VersionList.DAY_TYPES.getCode(), versions.get(3).getCode());
        assertEquals("DayTypeVersion", versions.get(3).getName());
        assertEquals(0, DataLayer.version.getVersionValue(VersionList.DAY_TYPES.getCode()));
    }

    @Test
    public void cleanUpDeletesTheTimeLogsBeforeTheCurrentCycleWithTheirSignaturesAndKeepsItsOwn() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesManager prefs = PreferencesManager.getInstance(context);
        prefs.putString("DATABASE_STORAGE_OPTION", Strings.DATABASE_NAME);
        DataLayer.initialize(context);
        // The rows are inserted straight into the database, past the data layers, so cleanup is
        // the only layer code under test.
        SQLiteDatabase db = OpenHelper.getInstance(context).getDatabase();
        // Cycle 2, the current one, runs through December.
        insert(db, "CycleDays", "CYCLE_DAY_ID", 1002, "CYCLE_SET_ID_FK", 1, "CYCLE_NUMBER", 2, "DAY_NUMBER", 1, "DAY_TYPE_ID_FK", 1, "DATE", "2026-12-01");
        insert(db, "CycleDays", "CYCLE_DAY_ID", 1003, "CYCLE_SET_ID_FK", 1, "CYCLE_NUMBER", 2, "DAY_NUMBER", 31, "DAY_TYPE_ID_FK", 1, "DATE", "2026-12-31");
        // Log 1 falls the day before cycle 2 starts, and log 2 on its first day. Signature 1
        // belongs to log 1 and signature 2 to log 2.
        insert(db, "TimeLogs", "ID", 1, "TIME", "2026-11-30 08:00:00", "LOG_TYPE", 1, "STATUS_ID_FK", 1);
        insert(db, "TimeLogs", "ID", 2, "TIME", "2026-12-01 08:00:00", "LOG_TYPE", 1, "STATUS_ID_FK", 0);
        insert(db, "TimeLogSignatures", "ID", 1, "TIME_LOG_ID_FK", 1);
        insert(db, "TimeLogSignatures", "ID", 2, "TIME_LOG_ID_FK", 2);
        // Cleanup reads the current set and cycle from these preferences, and the previous-cycle
        // flag is true here.
        prefs.putLong("CURRENT_CYCLE_SET", 1);
        prefs.putInt("CURRENT_CYCLE_NUMBER", 2);
        prefs.putBoolean("DELETEPREVCYCLE", true);

        DataLayer.performCleanUp();

        // Only log 2 remains, and the one signature left must be its own: TIME_LOG_ID_FK 2.
        assertEquals(1, DataLayer.getRowCount("TimeLogs"));
        assertEquals(1, DataLayer.getRowCount("TimeLogSignatures"));
        Cursor kept = db.rawQuery("SELECT TIME_LOG_ID_FK FROM TimeLogSignatures", null);
        assertTrue(kept.moveToFirst());
        assertEquals(2, kept.getInt(0));
        kept.close();
    }

    /**
     * Takes column and value pairs in turn. Every value is stored through String.valueOf, so 1002
     * goes in as "1002". An odd count throws ArrayIndexOutOfBoundsException. The row id that
     * insert returns is not checked, so a rejected row shows up only in a later count.
     */
    private static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        db.insert(table, null, values);
    }
}
