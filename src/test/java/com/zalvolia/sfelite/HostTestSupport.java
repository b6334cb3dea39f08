/*
 * Static fixture whose state is one running HostServer and one temp copy of the host data. start
 * must run before the other helpers, and stop undoes what start set. openLogin and login drive
 * real activities. runUntil pumps the main looper while background threads work, which is how
 * every wait here is done.
 */
package com.zalvolia.sfelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zalvolia.sfelite.activities.login.LoginActivity;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.stubs.host.HostServer;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.TextUtils;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for tests that talk to the host replacement (stubs HostServer). In a test:
 * {@code HostServer server = HostTestSupport.start();} (in @Before) gives a host on a free loopback
 * port (the app state is fresh through TestSFELiteApplication), with the preferences an activation and a first sync leave
 * (IS_ACTIVATED, SFE_HOST_URL pointing at the host, LAST_SYNC_DATE, accepted terms, fingerprint
 * login declined); {@link #openLogin()} boots through BootActivity to the login screen;
 * {@link #login} fills it in with sync ticked, clicks bLogin and runs the chain until it ends;
 * {@link #stop()} in @After. The host serves a copy of host-data.txt ({@link #dataFile()}), so a
 * test may edit it; a test reads what the app sent through server.uploads(kind) and file(name).
 */
public final class HostTestSupport {

	private static HostServer server;
	private static File dataFile;

	private HostTestSupport() {
	}

	public static HostServer start() throws Exception {
		// A fresh temp copy for each start, so a test's edits never reach the shared default data
		// file.
		dataFile = File.createTempFile("host-data", ".txt");
		Files.copy(new File(HostServer.DEFAULT_DATA_FILE).toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Port 0 lets the server pick the port. getHostUrl and s3().getPort() report what it
		// picked.
		server = new HostServer(0, dataFile);
		// The device's HTTP proxy, which HttpURLConnection (the S3 SDK's client) takes for other
		// than loopback addresses: S3's addresses reach the S3 replacement.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Set after the server is built, because the S3 replacement's port is known only then.
		System.setProperty("http.proxyPort", String.valueOf(server.s3().getPort()));
		PreferencesManager prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
		prefs.putBoolean("IS_ACTIVATED", true);
		prefs.putString("ACTIVATION_KEY_USED", "LOCAL-TEST");
		prefs.putString("SFE_HOST_URL", server.getHostUrl());
		// The domain is the host URL without its last path component, so ".../app/sfehost/" gives
		// ".../app/".
		prefs.putString("DOMAIN_URL", TextUtils.deleteLastPathComponent(server.getHostUrl()));
		// Written in the pattern the app formats this preference with, so a first sync counts as
		// already done.
		prefs.putString("LAST_SYNC_DATE", DateUtils.convertToString(new Date(), "MMMM dd, yyyy HH:mm:ss"));
		prefs.putInt("TERMS_AND_POLICY", 2);
		prefs.putString("TERMS_AND_POLICY_DATE", "2025-01-01 08:00:00");
		prefs.putInt("FINGER_PRINT", Enums.FingerPrintStatus.ExplicitDisabled.id());
		return server;
	}

	public static File dataFile() {
		return dataFile;
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
			// Cleared inside the null check, so a second stop leaves the system properties alone.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// Deleted on every stop, whether or not a server was running.
		dataFile.delete();
	}

	/**
	 * Boots the app (BootActivity, permissions granted) and opens the login screen it starts.
	 */
	public static LoginActivity openLogin() {
		Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		// The permissions BootActivity asked for during setup. They are granted before the result
		// is delivered.
		String[] permissions = shadowOf(boot).getLastRequestedPermission().requestedPermissions;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		// The zero-filled array reports every permission as PERMISSION_GRANTED.
		boot.onRequestPermissionsResult(1230, permissions, new int[permissions.length]);
		// Runs main-looper work posted for up to one second, so the boot's delayed start of the
		// next screen takes place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(boot).getNextStartedActivity();
		// The login screen is built from the intent boot started, with its extras.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// Drops the permission request the screen starts, so the next started activity is the
		// one the login leads to.
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
		return login;
	}

	/**
	 * Logs in on the login screen with sync ticked and runs the sync chain until it ends: the
	 * next screen is started or a message is shown.
	 */
	public static void login(LoginActivity activity, String username, String password) {
		((TextInputLayout) activity.findViewById(R.id.tilUsername)).getEditText().setText(username);
		((TextInputLayout) activity.findViewById(R.id.tilPassword)).getEditText().setText(password);
		((CheckBox) activity.findViewById(R.id.cbSync)).setChecked(true);
		activity.findViewById(R.id.bLogin).performClick();
		// peek leaves the intent in place, so a caller such as Start can still take it with
		// getNextStartedActivity.
		runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || shownMessage() != null);
	}

	/**
	 * Waits, as a person must before the drawer unlocks, until the dashboard the main screen opens
	 * with has loaded (its loading panel gone).
	 */
	public static void waitForDashboard(Activity main) {
		View loading = main.findViewById(R.id.rvLoading);
		// The view is looked up once, so the wait sees the same loading panel throughout.
		runUntil(() -> loading.getVisibility() == View.GONE);
	}

	/**
	 * The text of the message dialog on screen (not a progress dialog), or null.
	 */
	public static String shownMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A progress dialog shown during the sync is excluded, so it does not end login's wait as
		// if it were a result.
		if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
			return null;
		}
		TextView message = dialog.findViewById(android.R.id.message);
		// A dialog without an android.R.id.message view counts as no message.
		return message == null ? null : message.getText().toString();
	}

	/**
	 * Runs the main looper, letting the app's threads and the host work, until the condition
	 * holds (fails after 30 seconds).
	 */
	public static void runUntil(BooleanSupplier condition) {
		// nanoTime measures the 30 seconds without regard to changes of the wall clock.
		long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// idle runs what is already posted to the main looper. The 20 ms sleep then gives the
			// app's worker threads and the host time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure, not as a silent return.
				throw new AssertionError(e);
			}
		}
	}
}
