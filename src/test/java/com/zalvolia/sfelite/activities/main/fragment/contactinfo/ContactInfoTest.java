/*
 * Exercises the contact info list, a doctor's detail screen and its timeline under Robolectric
 * against a HostServer started for each test. openContactInfo logs in and opens the list from the
 * drawer. openDoctor builds on it: it expands the second institution, taps a doctor and builds the
 * detail activity from the started intent, which it keeps in detailIntent so later steps can
 * rebuild that screen. rows, timeline and loadMore read and drive RecyclerView rows, while
 * progressShowing and HostTestSupport.runUntil let the tests wait for background work to end.
 */
package com.zalvolia.sfelite.activities.main.fragment.contactinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvolia.sfelite.HostTestSupport;
import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.login.LoginActivity;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.activities.main.dialog.contactfilter.ContactFilterDialog;
import com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail.ContactInfoDetailActivity;
import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.TimelinePost;
import com.zalvolia.sfelite.object.utility.CheckListViewItem;
import com.zalvolia.sfelite.stubs.host.HostServer;
import com.zalvolia.sfelite.utilities.TimerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact info screens after a login with sync through the host replacement: the list with
 * its search and filter, a doctor's details and their edit, and the doctor's timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {
    /**
     * Receives the sync's uploads; the tests read its "doctors" and "timelinePosts" rows as field
     * arrays.
     */
    private HostServer server;
    /**
     * Kept so the list test can recreate MainActivity while the filter is open.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * Set by openDoctor to the intent MainActivity started for the detail screen, so a test can
     * build fresh detail activities for the same doctor.
     */
    private Intent detailIntent;

    @Before
    public void setUp() throws Exception {
        server = HostTestSupport.start();
    }

    @After
    public void tearDown() {
        HostTestSupport.stop();
    }

    @Test
    public void listShowsTheSyncedDoctorsAndSearchAndFilterNarrowIt() {
        RecyclerView list = openContactInfo();
        TextView count = main.findViewById(R.id.tvContactCount);

        // The synced data holds four doctors in two institutions of two each; each header shows
        // its group's count in brackets.
        assertEquals("Doctor count: 4", count.getText().toString());
        assertEquals(List.of("Makati Medical Center (2)", "St. Luke Clinic (2)"), rows(list));
        // Tapping the second header expands it and adds its two doctor rows below it.
        list.getChildAt(1).performClick();
        idle();
        assertEquals(List.of("Makati Medical Center (2)", "St. Luke Clinic (2)", "ANA CRUZ", "BEN LIM"), rows(list));

        SearchView search = main.findViewById(R.id.svContact);
        // A part of a name narrows both the count and the groups; a query matching nobody leaves
        // the adapter empty.
        search.setQuery("ben", false);
        idle();
        assertEquals("Doctor count: 1", count.getText().toString());
        assertEquals(List.of("St. Luke Clinic (1)"), rows(list));
        search.setQuery("nobody", false);
        idle();
        assertEquals("Doctor count: 0", count.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());

        // The filter is taken as the newest fragment. Checking its first class and pressing Done
        // filters the list to two doctors and clears the search query.
        main.findViewById(R.id.btnFilter).performClick();
        idle();
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        Dialog filter = ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
        ListView classes = filter.findViewById(R.id.rvClass);
        ((CheckListViewItem) classes.getAdapter().getItem(0)).setChecked(true);
        filter.findViewById(R.id.bDone).performClick();
        // The count is polled instead of idled once, so work started by Done can finish.
        HostTestSupport.runUntil(() -> count.getText().toString().equals("Doctor count: 2"));
        assertEquals("", search.getQuery().toString());

        // Turned while the filter is open, the screen is rebuilt without the filter.
        main.findViewById(R.id.btnFilter).performClick();
        idle();
        mainController.recreate();
        idle();
        for (Fragment fragment : mainController.get().getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof ContactFilterDialog);
        }
    }

    @Test
    public void anEditIsStoredAndSyncedAndItsTimelinePostComesBackInTheDownload() {
        // The doctor opened here is the one stored under id 102, as the database reads below show.
        ContactInfoDetailActivity detail = openDoctor("BEN LIM");
        assertEquals("BEN LIM", detail.getSupportActionBar().getTitle().toString());
        assertEquals("D102", field(detail, R.id.tilCode));
        assertEquals("Class B (2X)", field(detail, R.id.tilClass));
        assertEquals("PRC-102", field(detail, R.id.tilPrc));
        assertEquals("July 30", field(detail, R.id.tilBirthday));
        assertEquals("Carla Lim", field(detail, R.id.tilSpouse));
        assertEquals("0917000102", field(detail, R.id.tilContact));
        assertEquals("ben.lim@example.com", field(detail, R.id.tilEmailAddress));

        ((TextInputLayout) detail.findViewById(R.id.tilContact)).getEditText().setText("0999111222");
        // The wait ends at the result message; by then the new number is already in the database.
        detail.findViewById(R.id.fabContactInfoUpdate).performClick();
        HostTestSupport.runUntil(() -> HostTestSupport.shownMessage() != null);
        assertEquals("Doctor information was updated.", HostTestSupport.shownMessage());
        assertEquals("0999111222", DataLayer.doctor.get(102L).getContactNumber());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming adds a timeline post that names the changed field and its new value, above
        // the Load More footer.
        assertEquals(List.of("Updated Doctor Information\nContact Number\n0999111222\n", "footer"), timeline(detail));
        TimelinePost post = DataLayer.post.getAllByDoctor(102L).get(0);

        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Selecting nav_sync uploads the edited doctor and the new post; the wait ends once the
        // post upload exists and no progress dialog is showing.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_sync));
        HostTestSupport.runUntil(() -> !server.uploads("timelinePosts").isEmpty() && !progressShowing());
        assertNull(HostTestSupport.shownMessage());
        // Field 6 of the doctor upload is the contact number and field 0 of the post upload is the
        // post's code; afterwards neither record is flagged for sending.
        assertEquals("0999111222", server.uploads("doctors").get(0)[6]);
        assertEquals(post.getCode(), server.uploads("timelinePosts").get(0)[0]);
        assertFalse(DataLayer.post.hasUnsentTimelinePost());
        assertFalse(DataLayer.doctor.get(102L).isEdited());

        // Without the post on this device, Load More brings it back from the host. It asks for
        // posts before now, to the second: the clock moves past the post's second first.
        DataLayer.post.delete(post.getCode());
        HostTestSupport.runUntil(() -> TimerUtil.getInstance().getCurrentDate().getDate(Strings.TIMELINE_DATE_FORMATTING)
                .compareTo(post.getCreatedDate()) > 0);
        // A freshly built detail screen shows only the footer, since the post is gone from the
        // device.
        detail = Robolectric.buildActivity(ContactInfoDetailActivity.class, detailIntent).setup().get();
        assertEquals(List.of("footer"), timeline(detail));
        // Load More asks the host; the wait ends once the doctor has any local post again, which
        // getAllByDoctor reports as non-null.
        loadMore(detail);
        HostTestSupport.runUntil(() -> DataLayer.post.getAllByDoctor(102L) != null);
        assertEquals(List.of(post.getMessage(), "footer"), timeline(detail));

        // Left while the save runs (here on the calling thread, so it ends first), the screen shows
        // nothing more and the edit is stored.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The executor override stays in force for the rest of this test.
        ActivityController<ContactInfoDetailActivity> left = Robolectric.buildActivity(ContactInfoDetailActivity.class, detailIntent).setup();
        ((TextInputLayout) left.get().findViewById(R.id.tilSpouse)).getEditText().setText("Carla Tan-Lim");
        left.get().findViewById(R.id.fabContactInfoUpdate).performClick();
        // Pausing, stopping and destroying the screen after the save must not fail, and the spouse
        // read back afterwards shows the edit was stored.
        left.pause().stop().destroy();
        idle();
        assertEquals("Carla Tan-Lim", DataLayer.doctor.get(102L).getSpouse());
    }

    @Test
    public void badDetailsAreRefusedUnchangedOnesSaveNothingAndAnEmptyHostTimelineEndsLoadMore() {
        // This doctor is stored under id 101.
        ContactInfoDetailActivity detail = openDoctor("ANA CRUZ");
        TextInputLayout email = detail.findViewById(R.id.tilEmailAddress);
        TextInputLayout prc = detail.findViewById(R.id.tilPrc);
        email.getEditText().setText("ana.cruz@");
        // The email lacks a domain and the PRC has four characters, one under the minimum of five.
        // Both errors show at once and nothing is stored.
        prc.getEditText().setText("1234");
        detail.findViewById(R.id.fabContactInfoUpdate).performClick();
        idle();
        assertEquals("Invalid email address", email.getError().toString());
        assertEquals("PRC: must be 5 to 10 characters long.", prc.getError().toString());
        assertEquals("ana.cruz@example.com", DataLayer.doctor.get(101L).getEmail());

        // Restoring the stored values makes the save find no difference, so the doctor is not
        // flagged edited and no post is created.
        email.getEditText().setText("ana.cruz@example.com");
        prc.getEditText().setText("PRC-101");
        detail.findViewById(R.id.fabContactInfoUpdate).performClick();
        HostTestSupport.runUntil(() -> HostTestSupport.shownMessage() != null);
        assertEquals("There are no changes to save.", HostTestSupport.shownMessage());
        assertFalse(DataLayer.doctor.get(101L).isEdited());
        // getAllByDoctor returns null, not an empty list, when a doctor has no posts.
        assertNull(DataLayer.post.getAllByDoctor(101L));
        ShadowDialog.getLatestDialog().dismiss();

        // The host has no posts for this doctor, so once Load More ends the footer is hidden and
        // no row counts as visible.
        loadMore(detail);
        HostTestSupport.runUntil(() -> !progressShowing());
        assertEquals(List.of(), timeline(detail));
    }

    /**
     * Logs in and opens the contact info screen from the drawer; returns its list.
     */
    private RecyclerView openContactInfo() {
        // Logs in with sync, which fills the database the list reads.
        LoginActivity login = HostTestSupport.openLogin();
        HostTestSupport.login(login, "jdelacruz", "Field2024");
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main = mainController.get();
        HostTestSupport.waitForDashboard(main);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Selecting the drawer item directly switches to the fragment without opening the drawer.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_contact_info));
        idle();
        return main.findViewById(R.id.rvContactList);
    }

    /**
     * Opens the contact list, expands St. Luke Clinic and taps its doctor.
     */
    private ContactInfoDetailActivity openDoctor(String name) {
        RecyclerView list = openContactInfo();
        // Child 1 is the second institution header; expanding it puts its doctors on screen.
        list.getChildAt(1).performClick();
        idle();
        // Taps the content area of each visible doctor row whose name matches. A name with no row
        // leaves no started intent, and the assertion below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView doctor = list.getChildAt(i).findViewById(R.id.tvName);
            if (doctor != null && doctor.getText().toString().equals(name)) {
                list.getChildAt(i).findViewById(R.id.vDoctorContent).performClick();
            }
        }
        detailIntent = shadowOf(main).getNextStartedActivity();
        assertNotNull(detailIntent);
        ContactInfoDetailActivity detail = Robolectric.buildActivity(ContactInfoDetailActivity.class, detailIntent).setup().get();
        idle();
        return detail;
    }

    /**
     * The list rows on screen: institution headers and doctor names.
     */
    private static List<String> rows(RecyclerView list) {
        // A row with a name view is read as a doctor, and any other row as an institution header.
        // Only attached children are read, so rows scrolled off screen are not listed.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView doctor = list.getChildAt(i).findViewById(R.id.tvName);
            TextView institution = list.getChildAt(i).findViewById(R.id.tvInstitution);
            rows.add((doctor != null ? doctor : institution).getText().toString());
        }
        return rows;
    }

    /**
     * The timeline tab's visible rows: post texts, and "footer" for a shown Load More.
     */
    private static List<String> timeline(ContactInfoDetailActivity detail) {
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the pager is the timeline tab; the idle lets it lay out its rows.
        idle();
        RecyclerView timeline = detail.findViewById(R.id.rvTimeline);
        List<String> rows = new ArrayList<>();
        // A visible row without a post text view is the footer; hidden rows, including a hidden
        // footer, are left out.
        for (int i = 0; i < timeline.getChildCount(); i++) {
            View row = timeline.getChildAt(i);
            TextView content = row.findViewById(R.id.tvPostContent);
            if (row.getVisibility() == View.VISIBLE) {
                rows.add(content != null ? content.getText().toString() : "footer");
            }
        }
        return rows;
    }

    private static void loadMore(ContactInfoDetailActivity detail) {
        // Calls timeline first so the tab is shown and laid out, then taps the button in the last
        // attached row, which is the footer.
        timeline(detail);
        RecyclerView timeline = detail.findViewById(R.id.rvTimeline);
        timeline.getChildAt(timeline.getChildCount() - 1).findViewById(R.id.mbFooter).performClick();
    }

    private static String field(ContactInfoDetailActivity detail, int id) {
        return ((TextInputLayout) detail.findViewById(id)).getEditText().getText().toString();
    }

    private static boolean progressShowing() {
        // True while any shown ProgressDialog is still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Runs the tasks due now on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
