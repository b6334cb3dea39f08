/*
 * End-to-end tests of the ACP screen. Each test logs in through HostTestSupport, opens the ACP
 * fragment from the drawer, and then taps through lists, dialogs and detail activities as a user
 * would. It checks both what the screens show and what reached the test host server through
 * server.uploads. Detail activities are built by hand from the intent that main started, and back
 * hands their result to main as the platform would. Every click or dialog answer idles the main
 * looper, and work that finishes on other threads is awaited with HostTestSupport.runUntil, so the
 * assertions read settled state.
 */
package com.zalvolia.sfelite.activities.main.fragment.acp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvolia.sfelite.HostTestSupport;
import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.login.LoginActivity;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.activities.main.dialog.confirmation.ConfirmationDialog;
import com.zalvolia.sfelite.activities.main.fragment.acp.detail.ACPDetailActivity;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CallReport;
import com.zalvolia.sfelite.stubs.host.HostServer;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The ACP screen after a login with sync through the host replacement: the day's planned calls,
 * a call covered with a note and a signature, sending, missed and incidental calls, and the
 * contactless confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class ACPFragmentTest {
    /**
     * Used to read what the app uploaded and to approve or confirm on the host's side between
     * syncs.
     */
    private HostServer server;
    /**
     * Set by openAcp, which every test calls before touching any screen; helpers that read main
     * fail before that call.
     */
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
    public void aPlannedCallIsCoveredWithANoteAndASignatureSentAndCountedInTheCallReport() {
        openAcp();
        // Both planned doctors sit under the one institution header whose count is 2. Only rows
        // that are laid out can be found, so the header is clicked to expand the group before a
        // doctor's row is looked up.
        assertEquals("Doctor count: 2", text(main, R.id.tvContactCount));
        RecyclerView list = main.findViewById(R.id.rvContactList);
        click(row(list, R.id.tvInstitution, "St. Luke Clinic (2)"));
        assertNotNull(row(list, R.id.tvName, "BEN LIM"));

        ACPDetailActivity detail = openCall("ANA CRUZ");
        start(detail);
        click(detail.findViewById(R.id.mbAddNote));
        // top returns the note dialog because it is the fragment added last.
        DialogFragment note = top(detail);
        ((TextInputLayout) note.getDialog().findViewById(R.id.tilRemarks)).getEditText().setText("Asked for samples");
        click(note.getDialog().findViewById(R.id.mbSave));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rvNote)).getAdapter().getItemCount());

        click(detail.findViewById(R.id.fabFinalize));
        DialogFragment signature = top(detail);
        // Saving before anything is drawn is refused with a message, which must be dismissed
        // before the pad takes a stroke.
        click(signature.getDialog().findViewById(R.id.bSave));
        assertEquals("Please sign before continuing.", HostTestSupport.shownMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        draw(signature.getDialog().findViewById(R.id.spSignature));
        click(signature.getDialog().findViewById(R.id.bSave));
        assertEquals("Do you want to save this signature?", HostTestSupport.shownMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Finalizing finishes off the main thread, so the test waits for the subtitle suffix the
        // screen shows once it is done.
        HostTestSupport.runUntil(() -> subtitle(detail).endsWith(" - Finalized"));
        // The call stored for map 1 on day 1038 now has status 16, and its cancel button is
        // hidden.
        assertEquals(16, DataLayer.call.get(1L, 1038L).getStatus());
        assertEquals(View.GONE, detail.findViewById(R.id.fabCancel).getVisibility());

        back(detail);
        // Back on the ACP screen, the calendar cell for day 1038 shows 1 of its 2 planned calls
        // covered.
        assertEquals("1/2", calendarCell(DataLayer.cycleDay.get(1038L).getDate()));
        click(main.findViewById(R.id.ibSendAll));
        // Sending runs in the background, so the test waits until a dialog message appears.
        HostTestSupport.runUntil(() -> HostTestSupport.shownMessage() != null);
        assertEquals("Calls were sent.", HostTestSupport.shownMessage());
        // The first uploaded call row starts with map 1, cycle day 1038 and then 1. Field 15 names
        // the signature image, which must also be the last field of the image upload and a file
        // the server received.
        String[] call = server.uploads("calls").get(0);
        assertArrayEquals(new String[]{"1", "1038", "1"}, new String[]{call[0], call[1], call[2]});
        assertEquals("Asked for samples", server.uploads("callNotes").get(0)[4]);
        String[] image = server.uploads("images").get(0);
        assertEquals(call[15], image[image.length - 1]);
        assertNotNull(server.file(call[15]));
        // Dismissing the message leaves nothing to send, so the send-all button is hidden.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, main.findViewById(R.id.ibSendAll).getVisibility());

        // The sync downloads the host's call report, which now counts one call for
        // institution-doctor 1 in cycle 2 and none for institution-doctor 2.
        sync();
        assertEquals(1, callsInReport(1));
        assertEquals(0, callsInReport(2));
    }

    @Test
    public void aMissedCallWithAReasonIsDeclaredSentAndApproved() {
        openAcp();
        // The id is read before anything changes, so that the same call's status can be checked at
        // the end.
        long benCall = DataLayer.call.get(2L, 1038L).getId();
        // The floating menu is expanded first so that its search button is shown, and the button
        // id comes from that menu library's own R.
        click(main.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        click(main.findViewById(R.id.fabSearchDoctor));
        DialogFragment search = top(main);
        RecyclerView contacts = search.getDialog().findViewById(R.id.rvContactList);
        click(row(contacts, R.id.tvInstitution, "St. Luke Clinic (2)"));
        click(row(contacts, R.id.tvName, "BEN LIM").findViewById(R.id.vDoctorContent));
        RecyclerView calls = search.getDialog().findViewById(R.id.rvCallList);
        // Only one call is planned for that doctor in the cycle, so it is the list's first child.
        assertEquals(1, calls.getAdapter().getItemCount());
        click(calls.getChildAt(0));
        // Choosing Drop from the call's option list opens the reason dialog.
        choose("Drop");
        DialogFragment reason = top(main);
        ((Spinner) reason.getDialog().findViewById(R.id.sReason)).setSelection(1);
        click(reason.getDialog().findViewById(R.id.bSave));
        assertEquals("Please enter remarks for the selected reason.", HostTestSupport.shownMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        ((TextInputLayout) reason.getDialog().findViewById(R.id.tilRemarks)).getEditText().setText("Medical conference");
        click(reason.getDialog().findViewById(R.id.bSave));
        assertEquals("The call was declared as missed.", HostTestSupport.shownMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        click(search.getDialog().findViewById(R.id.ibClose));
        // 14 is the status the call takes once it has been declared missed.
        assertEquals(14, ((Call) DataLayer.call.get(benCall)).getStatus());
        assertEquals("1 pending, 0 approved", declaredMissedCalls());

        sync();
        // Map, cycle day, reason and remarks.
        assertArrayEquals(new String[]{"2", "1038", "2", "Medical conference"}, server.uploads("missedCalls").get(0));
        // The server approves the declaration for day 1038 and map 2, and the next sync brings
        // that decision down, moving the count from pending to approved.
        server.decideMissedCall(1038, 2, true);
        sync();
        assertEquals("0 pending, 1 approved", declaredMissedCalls());
    }

    @Test
    public void anIncidentalCallAndAnIncidentalActivityAreAddedCoveredAndSent() throws Exception {
        // A doctor outside the cycle's plan: only such doctors are offered for incidental calls.
        Files.write(HostTestSupport.dataFile().toPath(), ("doctor 1 105^D105^Elena Sy^2^1985-01-01^^0917000105^PRC-105^0^^0\n"
                + "instdocmap 1 5^202^105^2^AM^505^^0^2\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // The lines are appended before openAcp, so the login's sync downloads the new doctor and
        // mapping 5.
        openAcp();
        click(main.findViewById(R.id.ibAddIncidental));
        DialogFragment incidental = top(main);
        // Only the doctor outside the plan is offered, so the count is 1.
        assertEquals("Doctor count: 1", text(incidental, R.id.tvContactCount));
        RecyclerView choices = incidental.getDialog().findViewById(R.id.rvContactList);
        click(row(choices, R.id.tvInstitution, "Makati Medical Center (1)"));
        click(row(choices, R.id.tvName, "ELENA SY").findViewById(R.id.vDoctorContent));
        // bActivity switches the same dialog's list to activities, so the single add covers both
        // the picked doctor and the picked activity.
        click(incidental.getDialog().findViewById(R.id.bActivity));
        click(row(choices, R.id.tvActivityName, "District Meeting"));
        click(incidental.getDialog().findViewById(R.id.bAdd));
        // The 2 planned doctors plus the incidental one make 3.
        assertEquals("Doctor count: 3", text(main, R.id.tvContactCount));

        ACPDetailActivity call = openCall("ELENA SY");
        start(call);
        // A note swiped away before the call is finished is deleted.
        click(call.findViewById(R.id.mbAddNote));
        DialogFragment note = top(call);
        ((TextInputLayout) note.getDialog().findViewById(R.id.tilRemarks)).getEditText().setText("Wrong doctor");
        click(note.getDialog().findViewById(R.id.mbSave));
        swipeLeft(((RecyclerView) call.findViewById(R.id.rvNote)).getChildAt(0));
        assertEquals("Do you want to delete this note?", HostTestSupport.shownMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        // With its only note deleted, the note list is hidden, and no call note is uploaded later.
        assertEquals(View.GONE, call.findViewById(R.id.rvNote).getVisibility());
        click(call.findViewById(R.id.fabFinalize));
        DialogFragment signature = top(call);
        draw(signature.getDialog().findViewById(R.id.spSignature));
        click(signature.getDialog().findViewById(R.id.bSave));
        answer(AlertDialog.BUTTON_POSITIVE);
        HostTestSupport.runUntil(() -> subtitle(call).endsWith(" - Finalized"));
        back(call);

        // The ACP screen's activity toggle shows the activity list that holds the activity just
        // added.
        click(main.findViewById(R.id.bActivity));
        click(row(main.findViewById(R.id.rvActivityList), R.id.tvActivityName, "District Meeting"));
        ACPDetailActivity activity = Robolectric.buildActivity(ACPDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        start(activity);
        click(activity.findViewById(R.id.mbAddNote));
        DialogFragment activityNote = top(activity);
        ((TextInputLayout) activityNote.getDialog().findViewById(R.id.tilRemarks)).getEditText().setText("Agenda shared");
        click(activityNote.getDialog().findViewById(R.id.mbSave));
        click(activity.findViewById(R.id.fabFinalize));
        // A note alone does not finalize an activity: the remarks field on the detail screen must
        // be filled first.
        assertEquals("Remarks are required.", HostTestSupport.shownMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        ((TextInputLayout) activity.findViewById(R.id.tilRemarks)).getEditText().setText("Quarterly meeting");
        click(activity.findViewById(R.id.fabFinalize));
        HostTestSupport.runUntil(() -> subtitle(activity).endsWith(" - Finalized"));
        back(activity);

        click(main.findViewById(R.id.ibSendAll));
        HostTestSupport.runUntil(() -> HostTestSupport.shownMessage() != null);
        assertEquals("Calls were sent.", HostTestSupport.shownMessage());
        String[] sent = server.uploads("calls").get(0);
        // The incidental call is uploaded under mapping 5 with 0 as its third field, where the
        // planned call in the first test had 1.
        assertArrayEquals(new String[]{"5", "1038", "0"}, new String[]{sent[0], sent[1], sent[2]});
        assertEquals(0, server.uploads("callNotes").size());
        String[] sentActivity = server.uploads("offTerritoryCalls").get(0);
        // The activity goes up as an off-territory call carrying its remarks, and its note goes in
        // a separate upload, while the deleted call note is never sent.
        assertArrayEquals(new String[]{"1", "1038", "Quarterly meeting"}, new String[]{sentActivity[0], sentActivity[1], sentActivity[2]});
        assertTrue(Arrays.asList(server.uploads("activityNotes").get(0)).contains("Agenda shared"));
    }

    @Test
    public void aContactlessCallWaitsForTheDoctorsConfirmationWhichTheStatusDownloadBrings() throws Exception {
        // Setting 60 turns on contactless mode, so finalizing opens a confirmation dialog that
        // shows the doctor's contact number.
        Files.write(HostTestSupport.dataFile().toPath(), "setting 1 60^CONTACTLESS_F2F_MODE^1\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        openAcp();
        click(row(main.findViewById(R.id.rvContactList), R.id.tvInstitution, "St. Luke Clinic (2)"));
        ACPDetailActivity detail = openCall("ANA CRUZ");
        start(detail);
        // Worked with the regional manager besides the user's own district manager.
        click(detail.findViewById(R.id.cbJointCall));
        DialogFragment managers = top(detail);
        // The picked manager is sent as the second manager in the joint call upload below.
        click(row(managers.getDialog().findViewById(R.id.rvList), R.id.text, "Carlos Mendoza"));
        click(managers.getDialog().findViewById(R.id.mbDone));
        click(detail.findViewById(R.id.fabFinalize));
        DialogFragment confirmation = top(detail);
        assertEquals("Doctor's Contact Number: 0917000101", text(confirmation, R.id.tvContactNumber));
        click(confirmation.getDialog().findViewById(R.id.mbContactlessConfirmation));
        // Waits until a second ConfirmationDialog has replaced the first on top, which happens
        // once the contactless request has been handled.
        HostTestSupport.runUntil(() -> top(detail) instanceof ConfirmationDialog && top(detail) != confirmation);
        // 505 is the status the call holds while it waits for the doctor's confirmation, and
        // sending it does not change that status.
        assertEquals(505, DataLayer.call.get(1L, 1038L).getStatus());
        click(((DialogFragment) top(detail)).getDialog().findViewById(R.id.mbConfirmSMS));
        HostTestSupport.runUntil(() -> HostTestSupport.shownMessage() != null);
        assertEquals("The call was sent.", HostTestSupport.shownMessage());
        // Field 17 of the uploaded call carries 1 for this contactless call.
        assertEquals("1", server.uploads("calls").get(0)[17]);
        // The user's district manager (1) and the picked manager (2) went with the call.
        String[] joint = server.uploads("jointCalls").get(0);
        assertArrayEquals(new String[]{"1", "1", "2"}, new String[]{joint[0], joint[3], joint[4]});
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(505, DataLayer.call.get(1L, 1038L).getStatus());
        back(detail);

        // The server marks the call confirmed. The confirmation status button downloads that, and
        // the test waits for the status to go from 505 to 1.
        server.confirmCall(1, 1038);
        click(main.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        click(main.findViewById(R.id.fabConfirmationStatus));
        HostTestSupport.runUntil(() -> DataLayer.call.get(1L, 1038L).getStatus() == 1);
    }

    /** The plotted count of a day's cell in the cycle calendar. */
    private String calendarCell(String date) {
        click(main.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        click(main.findViewById(R.id.fabCalendar));
        DialogFragment calendar = top(main);
        RecyclerView days = calendar.getDialog().findViewById(R.id.recyclerCalendarView);
        // The dialog loads the calendar again 150 ms after it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Then waits for the progress bar to hide, because the reload finishes off the main
        // thread.
        HostTestSupport.runUntil(() -> calendar.getDialog().findViewById(R.id.pbCalendar).getVisibility() == View.GONE);
        // Cells are matched by label: the yyyy-MM-dd date is reformatted as "MMM d" and
        // upper-cased to match the text the cell shows.
        String label = DateUtils.convertToString(date, "yyyy-MM-dd", "MMM d").toUpperCase();
        String count = ((TextView) row(days, R.id.tvDate, label).findViewById(R.id.tvNumberOfPlot)).getText().toString();
        // The calendar is closed so that later steps find the ACP screen's own fragment or dialogs
        // on top.
        click(calendar.getDialog().findViewById(R.id.ibClose));
        return count;
    }

    /** The pending and approved counts the declared missed calls dialog shows. */
    private String declaredMissedCalls() {
        click(main.findViewById(R.id.fabMissedCall));
        DialogFragment declared = top(main);
        // Reads both counts, then closes the dialog, so this helper can be called again after a
        // later sync.
        String counts = text(declared, R.id.tvPendingCount) + " pending, " + text(declared, R.id.tvApprovedCount) + " approved";
        click(declared.getDialog().findViewById(R.id.ibClose));
        return counts;
    }

    private int callsInReport(long institutionDoctorId) {
        // Returns the count of the first cycle-2 report for that institution-doctor, or -1 when
        // none was downloaded, which fails the equality checks without an exception.
        for (CallReport report : DataLayer.callReport.getByInstDocId(institutionDoctorId)) {
            if (report.getCycleNumber() == 2) {
                return report.getCallCount();
            }
        }
        return -1;
    }

    //region Steps

    private void openAcp() {
        // Any edits to the host's data file must be made before this login, because its sync is
        // what loads them.
        LoginActivity login = HostTestSupport.openLogin();
        HostTestSupport.login(login, "jdelacruz", "Field2024");
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The dashboard the main screen opens with has loaded before the drawer is used.
        HostTestSupport.waitForDashboard(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_acp, 0);
        idle();
    }

    /** Syncs from the drawer and waits for the chain's end, which stamps LAST_SYNC_DATE. */
    private void sync() {
        PreferencesManager prefs = PreferencesManager.getInstance(main);
        // Cleared first so that the wait can tell this sync's stamp from the login's; otherwise
        // the wait would end at once.
        prefs.putString("LAST_SYNC_DATE", "");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sync, 0);
        HostTestSupport.runUntil(() -> !prefs.getString("LAST_SYNC_DATE").isEmpty());
    }

    private ACPDetailActivity openCall(String doctor) {
        // The click goes to the row's content view, which is what starts the detail screen.
        click(row(main.findViewById(R.id.rvContactList), R.id.tvName, doctor).findViewById(R.id.vDoctorContent));
        // The started intent is consumed here, so if the click started nothing the build fails.
        return Robolectric.buildActivity(ACPDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void start(ACPDetailActivity detail) {
        click(detail.findViewById(R.id.fabStart));
        // The call has started once the finalize button is visible.
        HostTestSupport.runUntil(() -> detail.findViewById(R.id.fabFinalize).getVisibility() == View.VISIBLE);
    }

    /** Leaves the detail screen; its result goes back to the ACP screen that started it. */
    private void back(ACPDetailActivity detail) {
        detail.onBackPressed();
        // The result is passed to main by hand, with the detail's intent, result code and result
        // data, because nothing here delivers it automatically.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle();
    }

    /** A stroke across the pad, as a finger draws it. */
    private static void draw(View pad) {
        // The stroke goes down at (40, 40), moves ten times 20 ms apart by 20 px right and 10 px
        // down each time, and lifts at (240, 140), the tenth move's point. Times start from
        // uptimeMillis so that the events match the view's clock.
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 40 + i * 20, 40 + i * 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, 240, 140, 0));
    }

    /** A finger's swipe across a list row, from its right edge to its left. */
    private static void swipeLeft(View row) {
        // The events go to the list, which tracks the swipe, at the row's vertical middle. For an
        // 1100 px row, each of the 10 moves shifts 1100 / 11 = 100 px every 10 ms before the
        // finger lifts 10 px from the left edge, and the one-second idle lets the swipe settle.
        RecyclerView list = (RecyclerView) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, row.getRight() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, row.getRight() - 10 - i * row.getWidth() / 11f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, row.getLeft() + 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void choose(String option) {
        // Clicks every item in the latest AlertDialog's list whose text equals option. An option
        // that is not present clicks nothing, and the failure shows up in the next step instead.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i))) {
                options.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    //endregion

    //region Views

    private static void click(View view) {
        // Clicks, then idles the main looper so that work and dialogs posted by the click are in
        // place before the next step.
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment added last, such as the dialog on top. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // An empty fragment list throws here, and the unchecked cast fails only where the result
        // is used as the wrong type.
        return (T) fragments.get(fragments.size() - 1);
    }

    /** The row of the list whose text view shows the text. */
    private static View row(RecyclerView list, int textId, String text) {
        // Only the children that are currently laid out are searched, so a row in a collapsed
        // group or scrolled out of view is not found and an AssertionError names the missing text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private static String subtitle(ACPDetailActivity detail) {
        // String.valueOf turns a null subtitle into the text null instead of throwing, so polling
        // on its ending simply keeps waiting.
        return String.valueOf(detail.getSupportActionBar().getSubtitle());
    }

    //endregion
}
