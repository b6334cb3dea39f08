/*
 * Drives the login screen against the test host server that setUp starts and checks what a login
 * with sync leaves behind: the main activity started, crash reporting enabled with its keys, and
 * master data in DataLayer's tables. A wrong password must leave the user on the login screen with
 * the host's message. A second login after the host's data file is edited must bring in only the
 * changed rows.
 */
package com.zalvolia.sfelite.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvolia.sfelite.HostTestSupport;
import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.stubs.host.HostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Login with sync through the host replacement, behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class HostLoginTest {
    /**
     * Kept so a test can compare the stored setting with the port that server.s3() listens on in
     * this run.
     */
    private HostServer server;

    @Before
    public void setUp() throws Exception {
        server = HostTestSupport.start();
    }

    @After
    public void tearDown() {
        HostTestSupport.stop();
    }

    @Test
    public void loginWithSyncRunsTheChainStoresTheMasterDataAndOpensMain() {
        LoginActivity login = HostTestSupport.openLogin();
        HostTestSupport.login(login, "jdelacruz", "Field2024");

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        assertEquals("jdelacruz", FirebaseCrashlytics.getInstance().getCustomKeys().get("Username"));
        assertEquals("Zalvolia Pharma", FirebaseCrashlytics.getInstance().getCustomKeys().get("Client"));
        // The host data holds this name in mixed case, but the stored name is upper-cased.
        assertEquals("BEN LIM", DataLayer.doctor.get(102L).getName());
        assertEquals(1038, DataLayer.cycleDay.getCurrentCycleDay().getId());
        // Setting 34 must hold the port of the server.s3() endpoint this run opened, written as
        // text.
        assertEquals(String.valueOf(server.s3().getPort()), DataLayer.setting.getValue(34L));
        assertEquals(2, DataLayer.plan.getPlan(1, 2).getStatus());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals("Monthly Call Plan", drawer.getMenu().findItem(R.id.nav_mcp).getTitle().toString());
    }

    @Test
    public void wrongPasswordShowsTheHostMessage() {
        LoginActivity login = HostTestSupport.openLogin();
        HostTestSupport.login(login, "jdelacruz", "Wrong2024");

        assertEquals("Invalid username or password.", HostTestSupport.shownMessage());
        // Null means no activity was started, so the failed login kept the user on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void secondSyncBringsOnlyWhatChangedInTheHostData() throws Exception {
        HostTestSupport.login(HostTestSupport.openLogin(), "jdelacruz", "Field2024");
        // A local mark on doctor 101: a sync that sent the whole table again would overwrite it.
        Doctor untouched = DataLayer.doctor.get(101L);
        untouched.setName("Ana Cruz (seen)");
        DataLayer.doctor.update(untouched);
        String data = new String(Files.readAllBytes(HostTestSupport.dataFile().toPath()), StandardCharsets.UTF_8);
        // The row for doctor 102 moves from version 1 to 2 with a new name, and a "del" line at
        // version 2 removes doctor 104. The search text must match the file exactly, or replace
        // changes nothing and the name assertion fails.
        data = data.replace("doctor 1 102^D102^Ben Lim^", "doctor 2 102^D102^Benjamin Lim^") + "doctor 2 del 104\n";
        Files.write(HostTestSupport.dataFile().toPath(), data.getBytes(StandardCharsets.UTF_8));

        HostTestSupport.login(HostTestSupport.openLogin(), "jdelacruz", "Field2024");

        assertEquals("BENJAMIN LIM", DataLayer.doctor.get(102L).getName());
        assertNull(DataLayer.doctor.get(104L));
        assertEquals("ANA CRUZ (SEEN)", DataLayer.doctor.get(101L).getName());
        // The version stored under 3J02 rises to 2.0, the version of the rows that changed.
        assertEquals(2.0, DataLayer.version.getTableVersions().get("3J02"), 0);
    }
}
