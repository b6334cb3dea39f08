package com.zalvolia.sfelite.datalayer.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertEquals(context.getDatabasePath(Strings.DATABASE_NAME).getPath(), db.getPath());
        for (DatabaseTable[] table : helper.getDatabaseTables()) {
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table[0].getClass().getSimpleName()});
            assertTrue(table[0].getClass().getSimpleName(), cursor.moveToFirst());
            cursor.close();
        }

        // As BootActivity.initializeDatabase.
        assertEquals(0, DataLayer.getRowCount("DayTypes"));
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
        DataLayer.version.initializeVersions();
        ArrayList<Version> versions = DataLayer.version.getAll();
        assertEquals(VersionList.values().length, versions.size());
        assertEquals(VersionList.DAY_TYPES.getCode(), versions.get(3).getCode());
        assertEquals("DayTypeVersion", versions.get(3).getName());
        assertEquals(0, DataLayer.version.getVersionValue(VersionList.DAY_TYPES.getCode()));
    }
}
