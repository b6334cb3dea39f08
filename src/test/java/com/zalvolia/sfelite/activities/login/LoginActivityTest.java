/*
 * Tests the login screen without a host server. Preferences are seeded so the app starts as if it
 * were already activated and synced, and the test then types into the fields and clicks. Offline
 * login is checked against the saved hashed password, and the utilities icon and fingerprint login
 * are checked through the activity each starts. One test walks the first-run path of policy
 * acceptance and activation, which has to wait for a network failure on another thread. Each
 * action ends by idling the main looper, so posted work and dialogs are showing when the
 * assertions run.
 */
package com.zalvolia.sfelite.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.zalvolia.sfelite.Launcher;
import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.activities.utilities.UtilityActivity;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.utilities.PasswordUtility;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Built from this test's application, which exists before the test instance is created. Values
     * put here are read by the app once Launcher.start opens it, so each test writes them before
     * starting.
     */
    private final PreferencesManager prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());

    /** What accepting the terms, an activation and a first sync of user "mrep" (password "secret") leave. */
    private void activatedAndSynced() {
        prefs.putInt("TERMS_AND_POLICY", 2);
        prefs.putString("TERMS_AND_POLICY_DATE", "2024-01-15 08:00:00");
        prefs.putBoolean("IS_ACTIVATED", true);
        prefs.putString("ACTIVATION_KEY_USED", "DEMO");
        prefs.putString("SFE_HOST_URL", "http://127.0.0.1:8080/sfehost/");
        prefs.putString("DOMAIN_URL", "http://127.0.0.1:8080/");
        prefs.putString("LAST_SYNC_DATE", "January 15, 2024 08:00:00");
        prefs.putString("USERNAME", "mrep");
        // Stored as PasswordUtility hashes it from the username and password, which is the form
        // the offline login compares against.
        prefs.putString("PASSWORD", PasswordUtility.getHashedPassword("mrep", "secret"));
    }

    /**
     * Sets both fields through the edit texts inside their TextInputLayouts and clicks login. The
     * idle then runs what the click posted, so any resulting dialog is already showing when this
     * returns.
     */
    private static void login(Activity activity, String username, String password) {
        ((TextInputLayout) activity.findViewById(R.id.tilUsername)).getEditText().setText(username);
        ((TextInputLayout) activity.findViewById(R.id.tilPassword)).getEditText().setText(password);
        activity.findViewById(R.id.bLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the DialogHelper dialog on screen, if one is. */
    private static String shownMessage() {
        // Only the latest dialog is examined. A dismissed dialog, or one that is not an
        // AlertDialog, gives null, which lets a caller poll until a message appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static String started(Activity activity) {
        // Each call takes one intent from the shadow's queue. If nothing was started, the null
        // intent throws and fails the test.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void emptyUserNameShowsMissingField() {
        activatedAndSynced();
        login(Launcher.start(), "", "secret");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.missing_field), shownMessage());
    }

    @Test
    public void shortPasswordShowsBelowMinimum() {
        activatedAndSynced();
        // Two characters are fewer than the minimum password length the screen accepts.
        login(Launcher.start(), "mrep", "ab");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.below_minimum), shownMessage());
    }

    @Test
    public void offlineLoginChecksTheSavedCredentials() {
        activatedAndSynced();
        Activity activity = Launcher.start();
        login(activity, "mrep", "wrong");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_username_password), shownMessage());

        // The second attempt is made on the same activity and succeeds with the password whose
        // hash was saved.
        login(activity, "mrep", "secret");
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    @Test
    public void utilitiesIconOpensTheUtilities() {
        activatedAndSynced();
        Activity activity = Launcher.start();
        activity.findViewById(R.id.ivUtilities).performClick();
        assertEquals(UtilityActivity.class.getName(), started(activity));
    }

    @Test
    public void activationFailsAtTheLicenceCheck() throws InterruptedException {
        // Without activatedAndSynced, the app opens on the terms and policy dialog as its first
        // fragment, and that dialog must be accepted before the server code field is filled.
        Activity activity = Launcher.start();
        DialogFragment policy = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        policy.requireView().findViewById(R.id.mbAccept).performClick();
        ((TextInputLayout) activity.findViewById(R.id.tilServerCode)).getEditText().setText("DEMO");
        login(activity, "mrep", "secret");

        // The licence server is reached over the network on the handler's own thread.
        for (int i = 0; i < 300 && shownMessage() == null; i++) {
            // At most 300 rounds of 100 ms, about 30 seconds, and each round idles the looper so
            // that a result posted from the other thread can show.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Failed connecting to host. Please try again.", shownMessage());
        // Activation did not complete, so IS_ACTIVATED stays false.
        assertFalse(prefs.getBoolean("IS_ACTIVATED"));
    }

    @Test
    public void fingerprintLogsInWithTheSavedCredentials() {
        activatedAndSynced();
        // With this status saved and a device that can authenticate, the login screen opens a
        // biometric prompt when it starts, which the lines below complete.
        prefs.putInt("FINGER_PRINT", Enums.FingerPrintStatus.Activated.id());
        // The device has a fingerprint enrolled.
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        Activity activity = Launcher.start();

        // Completing the prompt makes the app log in with the saved credentials without any
        // typing; the idle lets it start main.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), started(activity));
    }
}
