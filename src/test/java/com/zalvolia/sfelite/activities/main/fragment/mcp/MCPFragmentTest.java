/*
 * Exercises the monthly call plan screen under Robolectric against a HostServer started for each
 * test. The tests plot doctors on cycle days, send the plan, check its status on the host, and
 * filter the synced doctors. openMcp logs in and opens the screen from the drawer; plot drives the
 * contact list and plot activities that the plan action starts; option taps an entry of the
 * floating menu. Because the screen posts its reloads with a delay, the local runUntil advances
 * the main looper clock 100 ms on each check, and find searches a view tree for the first match.
 */
package com.zalvolia.sfelite.activities.main.fragment.mcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.zalvolia.sfelite.HostTestSupport;
import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.login.LoginActivity;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.activities.main.dialog.contactfilter.ContactFilterDialog;
import com.zalvolia.sfelite.activities.main.fragment.mcp.list.MCPContactListActivity;
import com.zalvolia.sfelite.activities.main.fragment.mcp.plot.MCPPlotActivity;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.datalayer.manager.OpenHelper;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Plan;
import com.zalvolia.sfelite.object.PlanDetail;
import com.zalvolia.sfelite.stubs.host.HostServer;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The monthly call plan after a login through the host replacement, reached by the drawer's
 * nav_mcp. The host data plans cycle 2 (approved, the current cycle) and cycle 3 (sent), so the
 * screen opens on cycle 3.
 */
@RunWith(RobolectricTestRunner.class)
public class MCPFragmentTest {
    private HostServer server;
    /**
     * Kept so the first test can pause and resume MainActivity, making the screen reload.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = HostTestSupport.start();
    }

    @After
    public void tearDown() {
        HostTestSupport.stop();
    }

    @Test
    public void twoPlottedDoctorsAreStoredSentToTheHostAndTheStatusCheckShowsItsDecision() throws Exception {
        // Without the host's plan of cycle 3 the cycle is untouched, so it can be planned.
        String data = new String(Files.readAllBytes(HostTestSupport.dataFile().toPath()), StandardCharsets.UTF_8);
        // The multiline regex drops each plan or plandetail line for the test user whose next two
        // fields are 1 and 3, the same pair passed to getPlan(1, 3); rows of other cycles stay.
        Files.write(HostTestSupport.dataFile().toPath(), data.replaceAll("(?m)^plan(detail)? 0 jdelacruz\\^1\\^3\\^.*\\n", "")
                .getBytes(StandardCharsets.UTF_8));
        openMcp();
        List<CycleDay> weekdays = new ArrayList<>();
        // Only days of type 1 are collected, in the order the returned map gives; the first two
        // become the plotted days.
        for (CycleDay day : DataLayer.cycleDay.getCompleteCycle(1, 3).values()) {
            if (day.getType() == 1) {
                weekdays.add(day);
            }
        }
        long first = weekdays.get(0).getId();
        long second = weekdays.get(1).getId();

        // Checking status before anything has been sent gives a message instead of a status.
        option(R.id.fabCheckStatus);
        runUntil(() -> HostTestSupport.shownMessage() != null);
        assertEquals("No MCP has been uploaded yet.", HostTestSupport.shownMessage());
        confirm();

        // The plan action starts MCPContactListActivity, which started builds from that intent.
        option(R.id.fabPlan);
        Activity list = started(main, MCPContactListActivity.class);
        // The second day tapped twice is taken off again.
        plot(list, "ANA CRUZ", weekdays.get(0), weekdays.get(1), weekdays.get(1));
        // The second doctor is plotted on the day the first doctor's second tap cleared.
        plot(list, "CELIA TAN", weekdays.get(1));

        // Each stored detail is read as institution-doctor id ^ cycle day id, so plotting gave 1
        // on the first day and 3 on the second.
        Plan plan = DataLayer.plan.getPlan(1, 3);
        assertEquals(15, plan.getStatus());
        Set<String> details = new HashSet<>();
        for (PlanDetail detail : DataLayer.planDetail.getByPlanId(plan.getId())) {
            details.add(detail.getInstitutionDoctorId() + "^" + detail.getCycleDayId());
        }
        assertEquals(new HashSet<>(Arrays.asList("1^" + first, "3^" + second)), details);
        // Cycle 2's plan keeps Ana Cruz on its day 1038.
        assertTrue(DataLayer.planDetail.getByPlanId(DataLayer.plan.getPlan(1, 2).getId()).stream()
                .anyMatch(detail -> detail.getInstitutionDoctorId() == 1 && detail.getCycleDayId() == 1038));

        // Finishing the list and then pausing and resuming MainActivity lets the screen reload and
        // show the new plan as Draft.
        list.finish();
        controller.pause().resume();
        runUntil(() -> status().equals("Draft"));
        // Send needs confirming. Its upload carries 1 and 3 in fields 0 and 1 and the details as
        // id^day pairs joined by |, compared here as a set.
        option(R.id.fabSend);
        confirm();
        runUntil(() -> status().equals("Sent"));
        String[] sent = server.uploads("mcp").get(0);
        assertEquals(Arrays.asList("1", "3"), Arrays.asList(sent[0], sent[1]));
        assertEquals(details, new HashSet<>(Arrays.asList(sent[2].split("\\|"))));

        // After a status check, the host's status 3 for this plan shows as Disapproved; status 2
        // shows as Approved once its prompt is confirmed, after which the option menu is hidden.
        server.setPlanStatus("jdelacruz", 1, 3, 3);
        option(R.id.fabCheckStatus);
        runUntil(() -> status().equals("Disapproved"));

        server.setPlanStatus("jdelacruz", 1, 3, 2);
        option(R.id.fabCheckStatus);
        // An approved plan brings its call plan down once the user agrees.
        runUntil(() -> HostTestSupport.shownMessage() != null);
        confirm();
        runUntil(() -> status().equals("Approved"));
        assertEquals(View.GONE, main.findViewById(R.id.famOption).getVisibility());
    }

    @Test
    public void theFilterNarrowsTheSyncedDoctorsAndADayWithNothingPlannedShowsTheEmptyState() {
        openMcp();
        assertEquals("Cycle 3", ((TextView) main.findViewById(R.id.tvCalendarMonth)).getText().toString());
        assertEquals("Sent", status());
        TextView count = main.findViewById(R.id.tvContactCount);
        assertEquals("Doctor count: 4", count.getText().toString());

        // The list's sheet settles at its peek height under the calendar before it is pulled up.
        runUntil(() -> BottomSheetBehavior.from(main.findViewById(R.id.llCalendarViewBottomSheet)).getState()
                == BottomSheetBehavior.STATE_COLLAPSED);
        // Pulling the sheet up reveals the search bar and its filter button.
        main.findViewById(R.id.ivCalendarBottomSheetNav).performClick();
        runUntil(() -> main.findViewById(R.id.flSearch).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btnFilter).performClick();
        runUntil(() -> filterDialog() != null);
        View filter = filterDialog();
        // The institution's check box is a sibling of its label, reached through the label's
        // parent.
        View clinic = find(filter.findViewById(R.id.rvInstitution),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals("St. Luke Clinic"));
        ((View) clinic.getParent()).findViewById(R.id.check).performClick();
        // With plans keeps only doctors who appear in the shown cycle's plan.
        filter.findViewById(R.id.rbWithPlans).performClick();
        filter.findViewById(R.id.bDone).performClick();
        // St. Luke's doctors are Ana Cruz and Ben Lim; only Ana Cruz is in cycle 3's plan.
        runUntil(() -> count.getText().toString().equals("Doctor count: 1"));
        assertEquals("St. Luke Clinic (1)", ((TextView) main.findViewById(R.id.tvInstitution)).getText().toString());

        // Cycle 3's plan has visits on its days 1060 and 1061 only.
        find(main.findViewById(R.id.recyclerCalendarView), v -> v.getTag() instanceof CycleDay
                && ((CycleDay) v.getTag()).getType() == 1 && ((CycleDay) v.getTag()).getId() > 1061).performClick();
        // A type-1 day past 1061 has nothing to list, so the contact view is removed and the empty
        // state shows.
        runUntil(() -> main.findViewById(R.id.rlContactView).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.constraintEmptyState).getVisibility());

        // The previous arrow opens cycle 2 with no day picked: the 4 doctors of its plan.
        main.findViewById(R.id.ivCalendarPrevious).performClick();
        runUntil(() -> count.getText().toString().equals("Doctor count: 4"));
        assertEquals("Cycle 2", ((TextView) main.findViewById(R.id.tvCalendarMonth)).getText().toString());

        // Two institutions of one name, one with Ana Cruz and Dario Go and one with Ben Lim, all
        // planned on day 1038: the picked day lists each institution once.
        SQLiteDatabase db = OpenHelper.getInstance(main).getDatabase();
        // Institution 202 is given the name of the institution listed earlier.
        db.execSQL("UPDATE Institutions SET INST_NAME = 'St. Luke Clinic' WHERE INST_ID = 202");
        // The expression maps an id x to 403 - x, so maps 2 and 4 swap between institutions 201
        // and 202.
        db.execSQL("UPDATE InstitutionDoctorMaps SET INSTITUTION_ID_FK = 403 - INSTITUTION_ID_FK WHERE ID IN (2, 4)");
        // Institution-doctor 4's plan entry moves to day 1038, so all three doctors share that
        // day.
        db.execSQL("UPDATE PlanDetails SET CYCLE_DAY_ID_FK = 1038 WHERE INST_DOC_ID_FK = 4");
        find(main.findViewById(R.id.recyclerCalendarView), v -> v.getTag() instanceof CycleDay
                && ((CycleDay) v.getTag()).getId() == 1038).performClick();
        // Three doctors on the picked day fall into two institution rows, one for each institution
        // even though the names match.
        runUntil(() -> count.getText().toString().equals("Doctor count: 3"));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rvContactList)).getAdapter().getItemCount());
    }

    /**
     * Logs in and opens the MCP screen from the drawer.
     */
    private void openMcp() {
        LoginActivity login = HostTestSupport.openLogin();
        HostTestSupport.login(login, "jdelacruz", "Field2024");
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main = controller.get();
        HostTestSupport.waitForDashboard(main);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mcp, 0);
        // Ready once the count text is non-empty, which happens only after the screen's delayed
        // load.
        runUntil(() -> main.findViewById(R.id.tvContactCount) != null
                && ((TextView) main.findViewById(R.id.tvContactCount)).length() > 0);
    }

    /**
     * Opens the doctor's plot screen from the contact list, taps the days and saves.
     */
    private void plot(Activity list, String doctor, CycleDay... days) {
        // Taps the content area of the row whose name matches; started then checks that
        // MCPPlotActivity opened.
        find(list.findViewById(R.id.rvContactList), v -> v.getId() == R.id.vDoctorContent
                && ((TextView) v.findViewById(R.id.tvName)).getText().toString().equals(doctor)).performClick();
        Activity plot = started(list, MCPPlotActivity.class);
        View calendar = plot.findViewById(R.id.recyclerCalendarView);
        // Days can be tapped only after the calendar has laid out its children.
        runUntil(() -> ((ViewGroup) calendar).getChildCount() > 0);
        for (CycleDay day : days) {
            find(calendar, v -> v.getTag() instanceof CycleDay && ((CycleDay) v.getTag()).getId() == day.getId()).performClick();
        }
        // Save asks for confirmation, and the plot activity finishing marks the save as done.
        plot.findViewById(R.id.fabSavePlan).performClick();
        confirm();
        runUntil(plot::isFinishing);
    }

    private void option(int fab) {
        // The entries are reachable only after the expand button opens the menu.
        main.findViewById(R.id.fab_expand_menu_button).performClick();
        main.findViewById(fab).performClick();
    }

    private String status() {
        return ((TextView) main.findViewById(R.id.tvStatus)).getText().toString();
    }

    private View filterDialog() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactFilterDialog) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Checks that the next started intent targets the expected class, then builds and sets up
        // that activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Taps the positive button of the most recently shown dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches depth first, a parent before its children, and returns the first match or null. A
     * view that is not a ViewGroup ends the loop at once.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the app with its clock moving, as the screen posts its reloads with a delay.
     */
    private static void runUntil(BooleanSupplier condition) {
        HostTestSupport.runUntil(() -> {
            // Each check first moves the main looper clock forward 100 ms, running anything posted
            // with a delay inside that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
