/*
 * Watches device settings (location mode, airplane mode, Wi-Fi and mobile data, automatic date and
 * time, mock location) and shows a non-cancelable alert dialog for each unwanted state, dismissing
 * it again once the state is fixed. onCreate registers a broadcast receiver and a content observer
 * on the mobile data setting. Those callbacks and onResume call the notify methods, and each one
 * builds its dialog on first need, then shows or closes it through showDialog and closeDialog.
 * onDestroy dismisses the dialogs and unregisters both listeners, so subclasses overriding these
 * lifecycle methods must call super. onResume also makes sure the shared DataLayer database is
 * initialized and open before any check runs.
 */
package com.zalvolia.sfelite.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.PermissionChecker;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.utilities.ArrayUtility;
import com.zalvolia.sfelite.utilities.DeviceManager;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
	
	/**
	 * Observes the mobile data setting once onCreate registers it. The no-argument Handler binds
	 * to the looper of the thread constructing the activity, so onChange runs on the main thread,
	 * where the dialogs may be shown or dismissed.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		
		@Override
		public void onChange(boolean selfChange) {
			// Forwards the single-argument callback to the two-argument form, so either callback
			// ends in the same connectivity check.
			this.onChange(selfChange, null);
		}
		
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			notifyIfConnectionIsDisabled();
		}
	};
	
	/**
	 * Set in onCreate and dereferenced without a null check in notifyGPSSettings, so that method
	 * must not run before onCreate.
	 */
	protected LocationManager mLocationMgr;
	
	/**
	 * Each dialog stays null until its init method first builds it, and is then reused. showDialog
	 * and closeDialog accept null, so closing a dialog that was never built does nothing.
	 */
	protected AlertDialog highAccuracyModeDialog;
	protected AlertDialog gpsDialog;
	protected AlertDialog airplaneModeDialog;
	protected AlertDialog mockLocationDialog;
	protected AlertDialog autoDateTimeDialog;
	protected AlertDialog mockLocationAppDialog;
	protected AlertDialog connectivityDialog;
	protected AlertDialog permissionDialog;
	protected AlertDialog changedPermissionDialog;
	
	 /*
     Broadcast receiver reacting to location, airplane mode and Wi-Fi changes
    */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// The mode-changed action is matched by its string value and triggers the same
			// location check as a provider change.
			if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action) || "android.location.MODE_CHANGED".equals(action)) {
				notifyGPSSettings();
			} else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
				notifyIfAirplaneModeIsEnabled();
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				notifyIfConnectionIsDisabled();
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLocationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		IntentFilter iF = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
		iF.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		iF.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		iF.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		
		// Needed for GPS HIGH ACCURACY MODE
		try {
			// The mode-changed action is added by literal string, which lets receiveable events
			// include switches between location modes, not only provider on or off.
			iF.addAction("android.location.MODE_CHANGED");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Paired with unregisterReceiver in onDestroy; if either is skipped, the receiver outlives
		// the activity or the unregister throws.
		registerReceiver(broadcastReceiver, iF);
		
		Uri uri;
		
		// Above API 16 the mobile_data key is read from Settings.Global, on older levels from
		// Settings.Secure. The observer passes true so changes under that URI also notify.
		if (Build.VERSION.SDK_INT > 16) {
			uri = Settings.Global.getUriFor("mobile_data");
		} else {
			uri = Settings.Secure.getUriFor("mobile_data");
		}
		
		getContentResolver().registerContentObserver(uri, true, contentObserver);
	}
	
	/**
	 * Shows the dialog while airplane mode reads as on, otherwise closes it; the dialog is built
	 * only the first time it is needed.
	 */
	protected void notifyIfAirplaneModeIsEnabled() {
		if (isFlightModeEnabled()) {
			if (airplaneModeDialog == null) {
				initAirplaneModeDialog();
			}
			showDialog(airplaneModeDialog);
		} else if (!isFlightModeEnabled()) {
			closeDialog(airplaneModeDialog);
		}
	}
	
	protected void initAirplaneModeDialog() {
		// Non-cancelable, so the only way out is OK, which opens airplane settings. If the user
		// returns without changing anything, the next broadcast or onResume shows the dialog
		// again.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
		alertDialogBuilder.setTitle(R.string.airplane_mode_label);
		alertDialogBuilder.setMessage(R.string.airplane_mode_enabled_error);
		alertDialogBuilder.setCancelable(false);
		// on pressing OK button
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
				dialog.cancel();
			}
		});
		airplaneModeDialog = alertDialogBuilder.create();
	}
	
	/**
	 * Combines the GPS provider state with the location mode. If GPS is off and the mode is
	 * battery saving, it shows the high accuracy dialog, and in any other mode it shows the GPS
	 * dialog. If GPS is on, sensors-only or battery saving shows the high accuracy dialog, off
	 * shows the GPS dialog, and high accuracy closes both. Opening one dialog always closes the
	 * other first, so at most one of the pair is visible.
	 */
	protected void notifyGPSSettings() {
		// Stays OFF when the setting lookup below throws, which leads to the GPS dialog.
		int locationMode = Settings.Secure.LOCATION_MODE_OFF;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
				localSettingNotFoundException.printStackTrace();
			}
		} else {
			// Before KitKat the mode is derived from the comma-separated allowed-providers string.
			// An empty string gives OFF, and a string containing both gps and network gives
			// HIGH_ACCURACY. The raw values 1 and 2 set for the single-provider cases are compared
			// with the named mode constants in the switch below.
			String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (TextUtils.isEmpty(locationProviders)) {
				locationMode = Settings.Secure.LOCATION_MODE_OFF;
			} else if ((locationProviders.contains("gps")) && (locationProviders.contains("network"))) {
				locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
			} else if (locationProviders.contains("gps")) {
				locationMode = 1;
			} else if (locationProviders.contains("network")) {
				locationMode = 2;
			}
		}
		
		Log.d(getClass().getSimpleName(), "locationMode: " + locationMode);
		Log.d(getClass().getSimpleName(), "mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER): " + (mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)));
		if (!(mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
			if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
				closeDialog(gpsDialog);
				if (highAccuracyModeDialog == null) {
					initHighAccuracyModeDialog();
				}
				showDialog(highAccuracyModeDialog);
			} else {
				closeDialog(highAccuracyModeDialog);
				if (gpsDialog == null) {
					initGPSDialog();
				}
				showDialog(gpsDialog);
			}
		} else if (mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// A mode value matching none of these cases leaves both dialogs as they are.
			switch (locationMode) {
				case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
				case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
					closeDialog(gpsDialog);
					if (highAccuracyModeDialog == null) {
						initHighAccuracyModeDialog();
					}
					showDialog(highAccuracyModeDialog);
					break;
				case Settings.Secure.LOCATION_MODE_OFF:
					closeDialog(highAccuracyModeDialog);
					if (gpsDialog == null) {
						initGPSDialog();
					}
					showDialog(gpsDialog);
					break;
				case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
					closeDialog(gpsDialog);
					closeDialog(highAccuracyModeDialog);
					break;
			}
		}
	}
	
	/*
	 * Method to show the specific dialog
	 * @param dialog The dialog which is needed to be shown
	 */
	protected void showDialog(AlertDialog dialog) {
		// Skips the call when the dialog was never built or is already visible, so repeated
		// notifications do not stack show calls.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/*
	 * Method to close the specific dialog
	 * @param dialog The dialog which is going to be closed
	 */
	protected void closeDialog(AlertDialog dialog) {
		// Only dismisses a dialog that exists and is visible, so callers may pass dialogs that
		// were never created.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * method to create the dialog for the location enable
	 */
	protected void initGPSDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
		alertDialogBuilder.setTitle(R.string.gps_disabled_label);
		alertDialogBuilder.setMessage(R.string.gps_disabled_require_user);
		alertDialogBuilder.setCancelable(false);
		// on pressing OK button
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				
				dialog.cancel();
			}
		});
		
		gpsDialog = alertDialogBuilder.create();
	}
	
	protected void initHighAccuracyModeDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
		alertDialogBuilder.setTitle(R.string.location_mode_label);
		alertDialogBuilder.setMessage(R.string.location_mode_error);
		alertDialogBuilder.setCancelable(false);
		// on pressing OK button
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				
				dialog.cancel();
			}
		});
		
		highAccuracyModeDialog = alertDialogBuilder.create();
	}
	
	/*
	 * Method to check whether the Airplane mode is enabled or disabled
	 */
	protected boolean isFlightModeEnabled() {
		// Above API 16 the flag lives in Settings.Global; any exception there counts as airplane
		// mode off. Older levels read Settings.System, with 0 as the default for a missing value.
		if (Build.VERSION.SDK_INT > 16) {
			try {
				return Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON) == 1;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}
	
	
	/**
	 * isAutoDateTimeEnabled may change the setting before reading it. When the first call returns
	 * false, the else branch calls it a second time, so the request to enable it is made twice
	 * before the dialog is shown.
	 */
	protected void notifyIfAutoDateTimeIsDisabled() {
		if (isAutoDateTimeEnabled()) {
			closeDialog(autoDateTimeDialog);
		} else if (!isAutoDateTimeEnabled()) {
			if (autoDateTimeDialog == null) {
				initAutoDateTimeDialog();
			}
			showDialog(autoDateTimeDialog);
		}
	}
	
	protected void initAutoDateTimeDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
		alertDialogBuilder.setTitle(R.string.auto_datetime_disabled);
		alertDialogBuilder.setMessage(R.string.auto_date_time_disabled_message);
		alertDialogBuilder.setCancelable(false);
		// on pressing OK button
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
				
				dialog.cancel();
			}
		});
		autoDateTimeDialog = alertDialogBuilder.create();
	}
	
	/*
	 * Method to check if the Auto date and time is on or not
	 */
	private boolean isAutoDateTimeEnabled() {
		// Asks DeviceManager to switch automatic date and time on, then reports the resulting
		// state. If either call throws, the method falls through to true, so no dialog appears on
		// devices where the check fails.
		try {
			// If auto-date-and-time option is disabled, enable it programmatically
			DeviceManager.toggleAutoDateTime(this, true);
			return DeviceManager.isAutoDateTimeEnabled(this);
		} catch (Exception ignored) {
			Log.d("SETTINGS", "AUTO DATE AND TIME NOT AVAILABLE");
		}
		return true;
	}
	
	/**
	 * Shows the dialog only when both Wi-Fi and mobile data read as disabled; either one being on
	 * closes it.
	 */
	protected void notifyIfConnectionIsDisabled() {
		if (isWiFiEnabled() || isMobileDataEnabled()) {
			closeDialog(connectivityDialog);
		} else {
			if (!isWiFiEnabled() && !isMobileDataEnabled()) {
				if (connectivityDialog == null) {
					initConnectivityDialog();
				}
				showDialog(connectivityDialog);
			}
		}
	}
	
	/**
	 * Reads the mock location state from DeviceManager with the application context, on every
	 * resume.
	 */
	protected void notifyIfMockLocationIsEnabled() {
		if (DeviceManager.isMockLocationEnabled(getApplicationContext())) {
			if (mockLocationDialog == null) {
				initMockLocationDialog();
			}
			showDialog(mockLocationDialog);
		} else {
			closeDialog(mockLocationDialog);
		}
	}
	
	protected void initMockLocationDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
		alertDialogBuilder.setTitle(R.string.mock_location_label);
		alertDialogBuilder.setMessage(R.string.mock_location_error);
		alertDialogBuilder.setCancelable(false);
		// on pressing OK button
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Re-checks at tap time: developer settings open only if mock location is still
				// on, otherwise the dialog is just dismissed.
				if (DeviceManager.isMockLocationEnabled(getApplicationContext())) {
					startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
				}
				dialog.cancel();
			}
		});
		
		mockLocationDialog = alertDialogBuilder.create();
	}
	
	/*
	 * Method to check if there are applications installed which have the mock location permission
	 */
	protected void notifyIfMockLocationAppInstalled() {
		// Not called from onResume or the receiver, so it runs only when a subclass invokes it.
		if (DeviceManager.areThereMockPermissionApps(getApplicationContext())) {
			if (mockLocationAppDialog == null) {
				initMockLocationAppDialog();
			}
			showDialog(mockLocationAppDialog);
		} else {
			closeDialog(mockLocationAppDialog);
		}
	}
	
	protected void initMockLocationAppDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
		alertDialogBuilder.setTitle(R.string.mock_location_application_label);
		// The app list is read once, when the dialog is built. Because the dialog is then reused,
		// later shows keep that first list. If the list is null, no message is set at all.
		ArrayList<String> runningMockLocationApps = DeviceManager.getRunningMockLocationApps(getApplicationContext());
		if (runningMockLocationApps != null) {
			// The string resource acts as a format pattern whose argument is the app names joined
			// by ArrayUtility.listToCsv.
			alertDialogBuilder.setMessage(String.format(getResources().getString(R.string.mock_location_application_error), ArrayUtility.listToCsv(runningMockLocationApps, null)));
		}
		alertDialogBuilder.setCancelable(false);
		// on pressing OK button
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (DeviceManager.areThereMockPermissionApps(getApplicationContext())) {
					startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
				}
				dialog.cancel();
			}
		});
		
		mockLocationAppDialog = alertDialogBuilder.create();
	}
	
	protected void initConnectivityDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
		alertDialogBuilder.setTitle(R.string.no_connection_label);
		alertDialogBuilder.setMessage(R.string.no_connection_error);
		alertDialogBuilder.setCancelable(false);
		// on pressing OK button
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Re-checks at tap time, opening Wi-Fi settings only if both connections are still
				// off.
				if (!isWiFiEnabled() && !isMobileDataEnabled()) {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
				dialog.cancel();
			}
		});
		
		connectivityDialog = alertDialogBuilder.create();
	}
	
	private boolean isWiFiEnabled() {
		// Uses the application context to get the WifiManager, and reports whether Wi-Fi is
		// switched on rather than whether it is connected.
		WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return manager.isWifiEnabled();
	}
	
	private boolean isMobileDataEnabled() {
		
		// Treats mobile data as off whenever the SIM is not ready. Otherwise it calls
		// getMobileDataEnabled on the manager's runtime class through reflection. If that method
		// is absent, it falls back to the mobile_data setting with default 0. Any other exception
		// keeps the initial false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Without a ready SIM card mobile data counts as disabled
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return false;
		}
		boolean mobileDataEnabled = false; // Assume disabled
		try {
			// getDeclaredMethod finds only methods declared on this exact class, not inherited
			// ones, so a lookup that misses here raises NoSuchMethodException and takes the
			// settings fallback.
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			if (Build.VERSION.SDK_INT > 16) {
				mobileDataEnabled = Settings.Global.getInt(getContentResolver(), "mobile_data", 0) == 1;
			} else {
				mobileDataEnabled = Settings.Secure.getInt(getContentResolver(), "mobile_data", 0) == 1;
			}
		} catch (Exception e) {
			// Some problem accessing the private API
			e.printStackTrace();
		}
		return mobileDataEnabled;
	}
	
	@Override
	protected void onResume() {
		// Opens the database before the checks so subclasses can rely on it once their own
		// onResume runs after super. super.onResume is called last.
		initializeDatabase();
		
		notifyGPSSettings();
		notifyIfAirplaneModeIsEnabled();
		notifyIfAutoDateTimeIsDisabled();
		notifyIfConnectionIsDisabled();
		notifyIfMockLocationIsEnabled();
		
		super.onResume();
	}
	
	/**
	 * Dismisses the six dialogs that onResume and the listeners can raise.
	 */
	private void closeAllDialogs() {
		closeDialog(airplaneModeDialog);
		closeDialog(gpsDialog);
		closeDialog(highAccuracyModeDialog);
		closeDialog(autoDateTimeDialog);
		closeDialog(connectivityDialog);
		closeDialog(mockLocationDialog);
	}
	
	@Override
	public void onDestroy() {
		// Dialogs are dismissed before the activity's window goes away. Both listeners registered
		// in onCreate are then released.
		closeAllDialogs();
		unregisterReceiver(broadcastReceiver);
		getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}
	
	/* Private Methods */
	
	private void initializeDatabase() {
		DataLayer.initialize(getApplicationContext());
		if (null == DataLayer.database) {
			DataLayer.open();
		}
	}
	
	/**
	 * If any required permission is missing, it sets the CHANGED_APP_PERMISSION preference,
	 * dismisses a visible permission dialog and builds a fresh one before showing it. Otherwise it
	 * closes the existing dialog.
	 */
	private void notifyPermission() {
		if (hasRevokedPermissions()) {
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
			}
			PreferencesManager.getInstance(getApplicationContext()).putBoolean("CHANGED_APP_PERMISSION", true);
			initPermissionDialog();
			showDialog(permissionDialog);
		} else {
			closeDialog(permissionDialog);
		}
	}
	
	private boolean hasRevokedPermissions() {
		// Returns true as soon as any one of these six permissions is not granted.
		return PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}
	
	protected void initPermissionDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
		alertDialogBuilder.setTitle(R.string.permission_revoked_label);
		alertDialogBuilder.setMessage(R.string.permission_revoked_error);
		alertDialogBuilder.setCancelable(false);
		// on pressing OK button
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			// Opens this package's app details screen, where permissions can be granted again.
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
				dialog.cancel();
			}
		});
		
		permissionDialog = alertDialogBuilder.create();
	}
	
	/**
	 * Shows the restart dialog only when the preference flag was set by an earlier revocation, the
	 * permission dialog is not visible, and every required permission is granted again.
	 */
	private void notifyChangedPermission() {
		if (PreferencesManager.getInstance(getApplicationContext()).getBoolean("CHANGED_APP_PERMISSION")) {
			if (permissionDialog == null || !permissionDialog.isShowing()) {
				if (!hasRevokedPermissions()) {
					initChangedPermissionDialog();
					showDialog(changedPermissionDialog);
				}
			}
		}
	}
	
	protected void initChangedPermissionDialog() {
		// Builds a task-restarting intent for the package's launch activity; CLEAR_TASK and
		// NEW_TASK make it replace the current task.
		Intent mStartActivity = Intent.makeRestartActivityTask(getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()).getComponent());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mStartActivity.setAction(Intent.ACTION_MAIN);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
		alertDialogBuilder.setTitle(R.string.permission_revoked_restart_label);
		alertDialogBuilder.setMessage(R.string.permission_changed_restart_error);
		alertDialogBuilder.setCancelable(false);
		// on pressing OK button
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Clears the flag before restarting so the new process does not prompt again. It
				// then starts the launch activity and kills the current process, so the app comes
				// back in a fresh process with the new permissions.
				PreferencesManager.getInstance(getApplicationContext()).putBoolean("CHANGED_APP_PERMISSION", false);
				startActivity(mStartActivity);
				dialog.cancel();
				int currentPid = android.os.Process.myPid();
				android.os.Process.killProcess(currentPid);
			}
		});
		
		changedPermissionDialog = alertDialogBuilder.create();
	}
	
}
