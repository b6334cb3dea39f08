package com.zalvolia.sfelite.utilities.preferences;

import static org.junit.Assert.assertEquals;

import com.zalvolia.sfelite.stubs.keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferencesManagerTest {
    @Test
    public void storesAndReadsBackString() {
        AndroidKeyStoreProvider.install();
        PreferencesManager prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("DATABASE_STORAGE_OPTION", "SFE_LITE");
        assertEquals("SFE_LITE", prefs.getString("DATABASE_STORAGE_OPTION"));
    }
}
