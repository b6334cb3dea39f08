package com.zalvolia.sfelite.utilities.preferences;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {
    @Test
    public void storesAndReadsBackString() {
        PreferencesManager prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("DATABASE_STORAGE_OPTION", "SFE_LITE");
        assertEquals("SFE_LITE", prefs.getString("DATABASE_STORAGE_OPTION"));
    }
}
