/*
 * Checks the utilities list in both places it appears, the login screen's UtilityActivity and the
 * main screen's drawer, by reading the row titles from rvUtility and clicking rows by title. The
 * first test opens the About dialog and runs the connectivity check with the host up and then
 * stopped. The second runs Web Tool, the biometric toggle, the database upload to UploadServer and
 * a full sync. The third clears data with the password and follows the restart back to login. The
 * helpers lay out the RecyclerView before reading it and press buttons on the latest dialog.
 */
package com.zalvolia.sfelite.activities.main.fragment.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zalvolia.sfelite.BootActivity;
import com.zalvolia.sfelite.HostTestSupport;
import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.login.LoginActivity;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.activities.main.dialog.AboutDialog;
import com.zalvolia.sfelite.activities.utilities.UtilityActivity;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.stubs.host.HostServer;
import com.zalvolia.sfelite.stubs.upload.UploadServer;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The utilities list from the login screen (UtilityActivity) and from the drawer (MainActivity),
 * run against the host replacement and, for the database upload, the upload replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityFragmentTest {
    private HostServer server;
    /**
     * Only the second test creates this server, so tearDown stops it only when it is set.
     */
    private UploadServer upload;

    @Before
    public void setUp() throws Exception {
        server = HostTestSupport.start();
    }

    @After
    public void tearDown() {
        if (upload != null) {
            upload.stop();
        }
        HostTestSupport.stop();
    }

    @Test
    public void loginScreenListsItsUtilitiesShowsTheVersionAndChecksTheHost() {
        LoginActivity login = HostTestSupport.openLogin();
        login.findViewById(R.id.ivUtilities).performClick();
        // The utility activity is built from the intent that the login screen started when its
        // icon was clicked.
        FragmentActivity utilities = Robolectric.buildActivity(UtilityActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Before login the list has five rows, without the items that the drawer version adds.
        assertEquals(Arrays.asList("About", "Send Database", "Check Connectivity", "Clear Data", "Privacy and Terms"), titles(utilities));

        tap(utilities, "About");
        // Idling runs the pending fragment transaction so that the AboutDialog is attached.
        shadowOf(Looper.getMainLooper()).idle();
        AboutDialog about = (AboutDialog) utilities.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof AboutDialog).findFirst().get();
        assertEquals("1.0.2", ((TextView) about.getView().findViewById(R.id.tvVersion)).getText().toString());
        about.dismiss();

        // With the host running, the report shows internet available and a latency in ms; once the
        // server stops, it shows not available and 0 ms.
        assertTrue(checkConnectivity(utilities).matches("(?s).*Internet: Available\n\nAverage Latency: \\d+ ms.*"));
        server.stop();
        assertTrue(checkConnectivity(utilities).contains("Internet: Not Available\n\nAverage Latency: 0 ms"));
    }

    @Test
    public void drawerListsTheUtilitiesAndRunsThem() throws Exception {
        // Listens on port 443 so that the database upload, which goes to a fixed address, reaches
        // this server.
        upload = new UploadServer(443);
        MainActivity main = openUtilitiesFromTheDrawer();
        PreferencesManager prefs = PreferencesManager.getInstance(main);
        assertEquals(Arrays.asList("About", "Send Database", "Web Tool", "Clear Data", "Check Connectivity",
                "Full Synchronize", "Privacy and Terms", "Enable Biometric Login"), titles(main));

        tap(main, "Web Tool");
        // Web Tool starts an intent whose data is the host's base address followed by /webtool/.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/webtool/", shadowOf(main).getNextStartedActivity().getDataString());

        // The biometric row's title follows FINGER_PRINT: Enable stores Activated, after which the
        // row reads Disable, and tapping Disable stores Disabled.
        tap(main, "Enable Biometric Login");
        assertEquals(Enums.FingerPrintStatus.Activated.id(), prefs.getInt("FINGER_PRINT"));
        tap(main, "Disable Biometric Login");
        assertEquals(Enums.FingerPrintStatus.Disabled.id(), prefs.getInt("FINGER_PRINT"));

        // Send error logs: the zipped database reaches the upload service at its fixed address.
        tap(main, "Send Database");
        HostTestSupport.runUntil(() -> HostTestSupport.shownMessage() != null);
        assertEquals("The database was sent.", HostTestSupport.shownMessage());
        // The first upload has a data field that starts with the app name and the user joined by
        // ^, and a file field that is a zip.
        Map<String, byte[]> sent = upload.uploads().get(0);
        assertTrue(new String(sent.get("data")).startsWith("SFE Lite^jdelacruz^"));
        File database = main.getDatabasePath(prefs.getString("DATABASE_STORAGE_OPTION"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(sent.get("file")));
        ZipEntry entry = zip.getNextEntry();
        // The zip's first entry is the database file named by DATABASE_STORAGE_OPTION, and its
        // bytes must match that file exactly.
        assertEquals(database.getName(), entry.getName());
        assertArrayEquals(Files.readAllBytes(database.toPath()), zip.readAllBytes());
        press(DialogInterface.BUTTON_POSITIVE);

        // Full sync asks every table from version 0, so a record the host has not changed comes
        // again and replaces the local edit.
        Doctor doctor = DataLayer.doctor.get(101L);
        doctor.setName("Ana Cruz (seen)");
        DataLayer.doctor.update(doctor);
        // Seeds a known sync date so that a change to it marks the end of the full sync.
        prefs.putString("LAST_SYNC_DATE", "January 01, 2025 08:00:00");
        tap(main, "Full Synchronize");
        HostTestSupport.runUntil(() -> !"January 01, 2025 08:00:00".equals(prefs.getString("LAST_SYNC_DATE")));
        // After the full sync, the doctor's name is the host's value again.
        assertEquals("ANA CRUZ", DataLayer.doctor.get(101L).getName());
    }

    @Test
    public void clearDataAfterThePasswordEmptiesTheTablesAndRestartsAtLogin() {
        MainActivity main = openUtilitiesFromTheDrawer();
        tap(main, "Clear Data");
        // Idling lets the password dialog appear before its field is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The password goes into the first EditText found in the dialog's views.
        findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Clear2024");
        press(DialogInterface.BUTTON_POSITIVE);
        HostTestSupport.runUntil(() -> "Data cleared. The app will now restart.".equals(HostTestSupport.shownMessage()));
        // After clearing, the doctor row is gone and getTableVersions returns null.
        assertNull(DataLayer.doctor.get(101L));
        assertNull(DataLayer.version.getTableVersions());

        // Accepting the message starts BootActivity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BootActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The restarted app boots to the login screen, which asks for the server code again.
        LoginActivity login = HostTestSupport.openLogin();
        // After the restart, the server code field is visible again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tilServerCode).getVisibility());
    }

    /**
     * Logs in, opens the main screen on a device with an enrolled fingerprint and fingerprint
     * login off, and picks Utilities in the drawer.
     */
    private static MainActivity openUtilitiesFromTheDrawer() {
        LoginActivity login = HostTestSupport.openLogin();
        HostTestSupport.login(login, "jdelacruz", "Field2024");
        // Set after login so the drawer's biometric row starts with the Enable title.
        PreferencesManager.getInstance(login).putInt("FINGER_PRINT", Enums.FingerPrintStatus.Disabled.id());
        ShadowBiometricManager biometrics = Shadow.extract(login.getSystemService(BiometricManager.class));
        // The BiometricManager shadow reports that authentication is possible, so the biometric
        // row is listed.
        biometrics.setCanAuthenticate(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        HostTestSupport.waitForDashboard(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_utilities, 0);
        // Idle so the utilities fragment is in place before the callers read its list.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String checkConnectivity(Activity activity) {
        tap(activity, "Check Connectivity");
        // Waits for the report message, reads it, then closes the dialog with the positive button.
        HostTestSupport.runUntil(() -> HostTestSupport.shownMessage() != null);
        String report = HostTestSupport.shownMessage();
        press(DialogInterface.BUTTON_POSITIVE);
        return report;
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rvUtility);
        // A RecyclerView binds children only after measure and layout; the fixed 1080 by 4000 area
        // is tall enough that all the rows checked here get bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static List<String> titles(Activity activity) {
        RecyclerView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks the first bound row whose title matches, or fails the test if no row matches.
     */
    private static void tap(Activity activity, String title) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no utility " + title);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling after the click runs the work that the button posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText, the root included, or null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
