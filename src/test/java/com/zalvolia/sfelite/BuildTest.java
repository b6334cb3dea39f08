package com.zalvolia.sfelite;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.zalvolia.sfelite.database.tables.DayTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void tableQueryAndLinkedStrings() {
        assertEquals("CREATE TABLE IF NOT EXISTS DayTypes (ID INTEGER PRIMARY KEY, CODE TEXT NOT NULL UNIQUE, "
                + "NAME TEXT NOT NULL, ENABLED INT DEFAULT '1')", DayTypes.ID.getTableQuery());
        assertEquals("SFE Lite", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
