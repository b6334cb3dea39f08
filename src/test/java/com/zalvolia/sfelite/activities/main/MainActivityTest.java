/*
 * Each test first logs in through HostTestSupport, builds the main activity from the intent the
 * login started, and waits for the dashboard it opens with. One test records a call through
 * ACPDetailService, syncs from the toolbar button and reads the dashboard cards' titles, figures
 * and last chart points. The other drives the drawer's menu by item id to open a screen, sync
 * after the host data is edited, and log out. The private helpers find cards by their position in
 * the dashboard container.
 */
package com.zalvolia.sfelite.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.navigation.NavigationView;
import com.zalvolia.sfelite.HostTestSupport;
import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.login.LoginActivity;
import com.zalvolia.sfelite.activities.main.fragment.acp.detail.ACPDetailService;
import com.zalvolia.sfelite.activities.main.fragment.contactinfo.ContactInfoFragment;
import com.zalvolia.sfelite.constants.CallConfirmationMode;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.utility.CallResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The main screen after a login with sync through the host replacement: the dashboard it opens
 * with, and the drawer's screens, sync and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so the logout test can check that the login activity is still running while main
     * finishes.
     */
    private LoginActivity login;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        HostTestSupport.start();
        login = HostTestSupport.openLogin();
        HostTestSupport.login(login, "jdelacruz", "Field2024");
        // This consumes the intent the login started, so main gets the extras the login put on it.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        HostTestSupport.waitForDashboard(main);
    }

    @After
    public void tearDown() {
        HostTestSupport.stop();
    }

    @Test
    public void dashboardFiguresFollowTheSyncedPlanAndARecordedCall() {
        // The synced plan of cycle 2 holds 4 calls on 4 doctors, 2 of them in General Practice.
        assertEquals("0.00% 0 / 4", figures(0));
        assertEquals(0f, currentCycle(0, 1), 0);

        // Today's call on map 1 (Ana Cruz, General Practice), started and signed as the ACP does.
        ACPDetailService acp = new ACPDetailService(main);
        // The service is set up by hand with the cycle, the cycle day and the call stored for map
        // 1 on day 1038, as the ACP screen would pass them.
        acp.setCycle(1, 2);
        acp.setCycleDay(1038);
        acp.setCategoryMode(Enums.CategoryMode.Contact, DataLayer.call.get(1L, 1038L).getId(), -1);
        assertTrue(acp.startCall());
        // 16 is the status that the ACP tests read on a call finalized with a signature.
        assertTrue(acp.finalizeCallWithSignaturePhoto(new CallResult(16, CallConfirmationMode.NONE, null)));
        // Syncs so the recorded call reaches the host, then waits for the dashboard to load again
        // before reading its cards.
        main.findViewById(R.id.ibSync).performClick();
        HostTestSupport.waitForDashboard(main);

        // One covered call out of the 4 planned gives 1 / 4 = 25.00%, and all three cards show
        // that same fraction here.
        assertEquals("Call Rate 25.00% 1 / 4", title(0) + " " + figures(0));
        assertEquals("Call Reach 25.00% 1 / 4", title(1) + " " + figures(1));
        assertEquals("Call Concentration 25.00% 1 / 4", title(2) + " " + figures(2));
        // Series 0 is the summary, 1 General Practice: the current cycle's point is live.
        assertEquals(25f, currentCycle(0, 0), 0.01);
        // General Practice has 2 of the 4 planned doctors and 1 of them is now covered, so its
        // point is 1 / 2 = 50.
        assertEquals(50f, currentCycle(0, 1), 0.01);
        // The download stored the host's report, the summary (group ALL) included.
        assertTrue(DataLayer.cycleSetReport.getId(1, 1L, 1, "ALL") > 0);
    }

    @Test
    public void drawerOpensAScreenSyncsAgainAndLogsOut() throws Exception {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);

        // performIdentifierAction selects the item as a tap would, which swaps the fragment and
        // closes the drawer. The idle lets that navigation finish.
        drawer.getMenu().performIdentifierAction(R.id.nav_contact_info, 0);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof ContactInfoFragment);
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        String data = new String(Files.readAllBytes(HostTestSupport.dataFile().toPath()), StandardCharsets.UTF_8);
        // Raising the version of doctor 102's row is what makes the next sync fetch its new name.
        data = data.replace("doctor 1 102^D102^Ben Lim^", "doctor 2 102^D102^Benjamin Lim^");
        Files.write(HostTestSupport.dataFile().toPath(), data.getBytes(StandardCharsets.UTF_8));
        drawer.getMenu().performIdentifierAction(R.id.nav_sync, 0);
        // Waits for the stored name rather than a fixed time, because the sync finishes after the
        // menu action returns.
        HostTestSupport.runUntil(() -> "BENJAMIN LIM".equals(DataLayer.doctor.get(102L).getName()));

        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Logout finishes only main, and the login activity beneath it keeps running.
        assertTrue(main.isFinishing());
        assertFalse(login.isFinishing());
    }

    /**
     * Cards are found by child position: 0 is call rate, 1 is call reach and 2 is call
     * concentration, as the titles asserted above show.
     */
    private View card(int index) {
        return ((ViewGroup) main.findViewById(R.id.llDashboardContainer)).getChildAt(index);
    }

    private String title(int index) {
        return ((TextView) card(index).findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The left main text (the percentage) and the right text (done / planned) of a card. */
    private String figures(int index) {
        return ((TextView) card(index).findViewById(R.id.left_main_text)).getText() + " "
                + ((TextView) card(index).findViewById(R.id.right_text)).getText();
    }

    /** The current cycle's (2, the last) point of a line chart's series. */
    private float currentCycle(int card, int series) {
        LineChart chart = card(card).findViewById(R.id.line_graph);
        LineDataSet set = (LineDataSet) chart.getLineData().getDataSetByIndex(series);
        // The last entry is taken as the current cycle's point, and an empty series throws
        // IndexOutOfBoundsException.
        return set.getEntries().get(set.getEntries().size() - 1).getY();
    }
}
