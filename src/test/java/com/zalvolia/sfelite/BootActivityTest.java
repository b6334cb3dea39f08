/*
 * Robolectric check that a cold start through Launcher ends on the login screen after the boot's
 * setup work is done.
 */
package com.zalvolia.sfelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvolia.sfelite.activities.login.LoginActivity;
import com.zalvolia.sfelite.database.tables.DayTypes;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

    @Test
    public void bootPreparesStorageAndDatabaseThenOpensLogin() {
        Activity activity = Launcher.start();

        assertEquals(LoginActivity.class, activity.getClass());
        // The seeded table must hold exactly four rows after boot, which shows the database was
        // created and filled.
        assertEquals(4, DataLayer.getRowCount(DayTypes.class.getSimpleName()));
        // The signatures folder under the app's files directory must exist once boot has prepared
        // storage.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "SFE_LITE/signatures").isDirectory());
    }
}
