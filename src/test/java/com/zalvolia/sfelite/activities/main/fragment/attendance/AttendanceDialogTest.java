/*
 * Drives the attendance dialog end to end under Robolectric against a HostServer that is started
 * before each test and stopped after it. Each test goes through openMain, which logs in, builds
 * MainActivity, cycles the process lifecycle, finds the dialog and feeds it a GPS fix. The test
 * then presses the action button, signs through sign, and blocks in waitForTheUpload until the
 * host holds the records. Assertions read three things: the local database through DataLayer, the
 * dialog's views, and the field arrays and files the server recorded.
 */
package com.zalvolia.sfelite.activities.main.fragment.attendance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.textfield.TextInputLayout;
import com.zalvolia.sfelite.HostTestSupport;
import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.login.LoginActivity;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.activities.main.dialog.PhotoDialog;
import com.zalvolia.sfelite.activities.main.dialog.RemarksDialog;
import com.zalvolia.sfelite.activities.main.dialog.SignatureDialog;
import com.zalvolia.sfelite.activities.main.fragment.attendance.view.AttendancePanel;
import com.zalvolia.sfelite.activities.utilities.CameraActivity;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.datalayer.manager.OpenHelper;
import com.zalvolia.sfelite.object.TimeLog;
import com.zalvolia.sfelite.stubs.host.HostServer;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The attendance dialog MainActivity opens after a login with sync: time in and time out with a
 * signature (and remarks and a photo where the settings require them), sent to the host replacement
 * and downloaded back.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceDialogTest {
    /**
     * uploads("attendance") lists each attendance record the host received as a field array, in
     * arrival order: the time in comes first and the time out second.
     */
    private HostServer server;
    /**
     * Both this field and dialog are reassigned by every openMain call, so a second call in one
     * test replaces them.
     */
    private MainActivity main;
    private AttendanceDialog dialog;

    @Before
    public void setUp() throws Exception {
        // Started fresh for each test, so its uploads and files hold only what the current test
        // sent.
        server = HostTestSupport.start();
    }

    @After
    public void tearDown() {
        HostTestSupport.stop();
    }

    @Test
    public void timeInWithASignatureIsStoredShownAndSentAndTimeOutClosesIt() throws Exception {
        openMain();
        // Through the background and back, the device has only the newest location request.
        assertEquals(1, shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size());
        // No time in yet: only the time-in panel shows, so the action can't reach a time out.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.flTimeOutContainer).getVisibility());
        assertEquals("Time In", text(dialog.getView(), R.id.mbAction));
        assertEquals("Press TIME IN to record your time in.", text(dialog.getView(), R.id.tvHint));
        assertEquals("Juan Dela Cruz", text(dialog.getView(), R.id.tvName));

        // The action opens a signature pad as a child fragment of the time-in panel; sign looks
        // for it there, so it must be called after this click.
        dialog.getView().findViewById(R.id.mbAction).performClick();
        sign(panel(R.id.flTimeInContainer));
        // Waits for one upload; the record is read only after the app has also flagged it sent.
        waitForTheUpload(1);

        TimeLog timeIn = DataLayer.timeLogLayer.getTimeLogByCurrentDate("Juan Dela Cruz", 0, 1);
        // The stored coordinates are the strings of the fix openMain simulated, which shows the
        // time log took its position from that fix.
        assertEquals("14.5547", timeIn.getLatitude());
        assertEquals("121.0244", timeIn.getLongitude());
        assertEquals(1, timeIn.getStatus());
        String signature = DataLayer.timeLogSignatureLayer.getSignatureByTimeLogId(timeIn.getId()).getFilename();
        // The signature file is looked up in the directory named by the SIGNATURE_STORAGE_OPTION
        // preference.
        assertTrue(new File(PreferencesManager.getInstance(main).getString("SIGNATURE_STORAGE_OPTION"), signature).exists());
        // The panel shows the stored time converted from the 24-hour stored form to a 12-hour form
        // with seconds and AM/PM.
        assertEquals(DateUtils.convertToString(timeIn.getTime(), "yyyy-MM-dd HH:mm:ss", "h:mm:ss a"),
                text(panel(R.id.flTimeInContainer).getView(), R.id.tvTime));
        // After a time in, the action button switches to time out and the time-out panel becomes
        // visible.
        assertEquals("Time Out", text(dialog.getView(), R.id.mbAction));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.flTimeOutContainer).getVisibility());

        // Only the first 10 fields are compared. Index 0 is 1 for a time in; indexes 2 and 3 hold
        // longitude and then latitude; 5 holds the signature filename with a .jpg suffix; 8 holds
        // the batch header that pairs this record with the later time out.
        String[] sent = server.uploads("attendance").get(0);
        assertArrayEquals(new String[]{"1", timeIn.getTime(), "121.0244", "14.5547", "", signature + ".jpg", "", "0",
                timeIn.getBatchHeader(), "1"}, Arrays.copyOf(sent, 10));
        // The host must have received the signature as bytes that BitmapFactory can decode, not
        // just its name.
        assertImage(server.file(signature + ".jpg"));

        dialog.getView().findViewById(R.id.mbAction).performClick();
        sign(panel(R.id.flTimeOutContainer));
        waitForTheUpload(2);

        // The time out is found through the time in's batch header, which is what links the pair.
        TimeLog timeOut = DataLayer.timeLogLayer.getTimeLogOutByBatchHeader(timeIn.getBatchHeader());
        assertNotNull(timeOut.getTime());
        // The second upload is the time out: field 0 becomes 2 and field 8 repeats the same batch
        // header.
        assertEquals("2", server.uploads("attendance").get(1)[0]);
        assertEquals(timeIn.getBatchHeader(), server.uploads("attendance").get(1)[8]);
        assertEquals("New", text(dialog.getView(), R.id.mbAction));
    }

    @Test
    public void theAttendanceDownloadBringsBackWhatTheHostKept() throws Exception {
        openMain();
        dialog.getView().findViewById(R.id.mbAction).performClick();
        sign(panel(R.id.flTimeInContainer));
        waitForTheUpload(1);
        // Field 1 is the uploaded time, kept to compare with what the download restores.
        String time = server.uploads("attendance").get(0)[1];
        // The device loses its time logs; the next login's sync downloads them from the host.
        OpenHelper.getInstance(main).getDatabase().execSQL("DELETE FROM TimeLogs");
        OpenHelper.getInstance(main).getDatabase().execSQL("DELETE FROM TimeLogSignatures");

        // The second openMain logs in again, and that login's sync is what refills the two emptied
        // tables.
        openMain();

        TimeLog timeIn = DataLayer.timeLogLayer.getTimeLogByCurrentDate("Juan Dela Cruz", 0, 1);
        assertEquals(time, timeIn.getTime());
        // The restored signature row carries the filename the host received in field 5.
        assertEquals(server.uploads("attendance").get(0)[5],
                DataLayer.timeLogSignatureLayer.getSignatureByTimeLogId(timeIn.getId()).getFilename());
        assertEquals(DateUtils.convertToString(time, "yyyy-MM-dd HH:mm:ss", "h:mm:ss a"),
                text(panel(R.id.flTimeInContainer).getView(), R.id.tvTime));
        assertEquals("Time Out", text(dialog.getView(), R.id.mbAction));
    }

    @Test
    public void remarksAndAPhotoTheSettingsRequireComeBeforeTheSignatureAndAreSentWithIt() throws Exception {
        // Two setting rows are appended to the host data file, one turning on required remarks and
        // one a required picture. This must happen before openMain, because its login is the sync
        // that delivers the settings.
        String data = new String(Files.readAllBytes(HostTestSupport.dataFile().toPath()), StandardCharsets.UTF_8);
        Files.write(HostTestSupport.dataFile().toPath(), (data + "setting 1 140^ATTENDANCE_REMARKS_REQUIRED^1\n"
                + "setting 1 141^ATTENDANCE_PICTURE_REQUIRED^1\n").getBytes(StandardCharsets.UTF_8));
        openMain();
        AttendancePanel timeInPanel = panel(R.id.flTimeInContainer);

        dialog.getView().findViewById(R.id.mbAction).performClick();
        // With neither remarks nor a photo present, the action shows one combined message and goes
        // no further.
        assertEquals("Remarks and a photo are required for attendance.", HostTestSupport.shownMessage());
        pressPositiveButton();

        // The remarks dialog is taken as the first child fragment of the time-in panel.
        timeInPanel.getView().findViewById(R.id.ibRemarks).performClick();
        idle();
        RemarksDialog remarksDialog = (RemarksDialog) timeInPanel.getChildFragmentManager().getFragments().get(0);
        ((TextInputLayout) remarksDialog.getView().findViewById(R.id.tilRemarks)).getEditText().setText("Field work in Makati");
        remarksDialog.getView().findViewById(R.id.mbSave).performClick();
        idle();
        // With the remarks saved, the check narrows to the missing photo alone.
        dialog.getView().findViewById(R.id.mbAction).performClick();
        assertEquals("A photo is required for attendance.", HostTestSupport.shownMessage());
        pressPositiveButton();

        timeInPanel.getView().findViewById(R.id.ibCamera).performClick();
        idle();
        PhotoDialog photoDialog = (PhotoDialog) timeInPanel.getChildFragmentManager().getFragments().get(0);
        photoDialog.getView().findViewById(R.id.ibPhoto).performClick();
        // The photo button starts CameraActivity for a result; the test answers that request
        // itself with a JPEG it writes to the cache directory.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = new File(main.getCacheDir(), "photo.jpg");
        // A 640 by 480 single-colour bitmap compressed at JPEG quality 90 gives a real, decodable
        // file for the app to keep and upload.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_FILENAME carries the absolute path of the file, which the photo dialog takes
        // before its save is pressed.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra(CameraActivity.RESULT_FILENAME, photo.getAbsolutePath()));
        photoDialog.getView().findViewById(R.id.mbSave).performClick();
        idle();

        // Only with both requirements met does the action reach the signature pad.
        dialog.getView().findViewById(R.id.mbAction).performClick();
        sign(timeInPanel);
        waitForTheUpload(1);

        TimeLog timeIn = DataLayer.timeLogLayer.getTimeLogByCurrentDate("Juan Dela Cruz", 0, 1);
        String image = DataLayer.timeLogPhotoLayer.getPhotoByTimeLogId(timeIn.getId()).getFilename();
        // Field 4 carries the remarks and field 6 the photo filename with .jpg, next to the
        // signature in field 5.
        assertEquals("Field work in Makati", server.uploads("attendance").get(0)[4]);
        assertEquals(image + ".jpg", server.uploads("attendance").get(0)[6]);
        assertImage(server.file(image + ".jpg"));
    }

    /**
     * Logs in with sync (location permission granted, as the app's earlier start left it), opens
     * MainActivity with the attendance dialog it shows, sends the app to the background and back,
     * and gives the device a GPS fix.
     */
    private void openMain() {
        // Granted before login so the app can register for location updates without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = HostTestSupport.openLogin();
        HostTestSupport.login(login, "jdelacruz", "Field2024");
        // MainActivity is built from the intent the login started, so it gets whatever that login
        // put into the intent.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        HostTestSupport.waitForDashboard(main);
        // Stopping and then starting the process lifecycle mimics a trip to the background and
        // back; the first test checks that afterwards only one location listener remains.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        dialog = null;
        // Keeps the last AttendanceDialog among the activity's fragments; dialog stays null if
        // none is shown, and the test then fails on its first use of it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AttendanceDialog) {
                dialog = (AttendanceDialog) fragment;
            }
        }
        // The fix is stamped with the current time and delivered through the shadow
        // LocationManager; the idle lets the app handle it on the main looper.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(14.5547);
        fix.setLongitude(121.0244);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    private AttendancePanel panel(int container) {
        // Returns the child fragment held in the given container, flTimeInContainer or
        // flTimeOutContainer.
        return (AttendancePanel) dialog.getChildFragmentManager().findFragmentById(container);
    }

    /**
     * Draws a stroke on the signature pad the panel opened, saves it and confirms.
     */
    private void sign(AttendancePanel panel) {
        // Idles first so the signature dialog opened by the action is attached before it is looked
        // up.
        idle();
        SignatureDialog signatureDialog = (SignatureDialog) panel.getChildFragmentManager().getFragments().get(0);
        View pad = signatureDialog.getView().findViewById(R.id.spSignature);
        // Draws a zigzag from (30, 40): each move goes 15 px right, then 8i px down for even i or
        // 4i px up for odd i, so i = 1 gives (45, 36) and i = 2 gives (60, 56). Moves are 20 ms
        // apart, and the lift comes at (190, 80) after 240 ms.
        long start = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 30, 40, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, 30 + i * 15, 40 + i * (i % 2 == 0 ? 8 : -4), 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(start, start + 240, MotionEvent.ACTION_UP, 190, 80, 0));
        signatureDialog.getView().findViewById(R.id.bSave).performClick();
        // Save asks for confirmation first; the signature is kept only once the positive button is
        // pressed.
        assertEquals("Do you want to save this signature?", HostTestSupport.shownMessage());
        pressPositiveButton();
    }

    /**
     * Answers the message on screen with its positive button (OK, YES).
     */
    private static void pressPositiveButton() {
        // button1 is the platform id of a dialog's positive button; the idle runs whatever the
        // click posts.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /**
     * Runs until the host keeps that many time logs and the app has marked them sent.
     */
    private void waitForTheUpload(int count) {
        // Both conditions are needed, because the upload count alone can be reached while the app
        // still has the records flagged unsent.
        HostTestSupport.runUntil(() -> server.uploads("attendance").size() == count
                && !DataLayer.timeLogLayer.hasUnsentAttendanceRecords());
    }

    private static void assertImage(byte[] file) {
        // A non-null decode shows the bytes form a real image.
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(file, 0, file.length));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task that is due now on the paused main looper, without moving its clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
