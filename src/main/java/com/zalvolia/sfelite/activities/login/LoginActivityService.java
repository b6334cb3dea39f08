/*
 * Keeps login state in PreferencesManager and sends requests through ConnectionHandler, which
 * calls back through the Notifier methods. processCredentials hashes the password, then either
 * logs in directly or first sends the server code for activation. A successful activation chains
 * into a login that reuses the same stored fields. mLoginRequestMode is set before each request so
 * the callbacks know which step finished, and a successful login stores the username and hash
 * before the listener is told.
 */
package com.zalvolia.sfelite.activities.login;

import android.content.Context;
import android.view.MenuItem;

import androidx.biometric.BiometricManager;

import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.request.utilities.manager.ConnectionHandler;
import com.zalvolia.sfelite.utilities.AppUtil;
import com.zalvolia.sfelite.utilities.DeviceManager;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.PasswordUtility;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LoginActivityService implements Notifier {

	private enum LoginRequestMode {
		ACTIVATION_MODE,
		LOGIN_MODE
	}

	/**
	 * Set just before every ConnectionHandler request and read only in the notifyActivity
	 * callbacks.
	 */
	private LoginRequestMode mLoginRequestMode;
	private LoginActivityServiceListener mListener;

	private Context mContext;
	private PreferencesManager sPreferenceManager;
	private UserUtil sUserUtil;
	private ConnectionHandler mConnectionHandler;

	/**
	 * These fields survive from processCredentials through the chained activation and login;
	 * mPassword always holds the hash, never the typed text.
	 */
	private String mServerCode, mUsername, mPassword;

	public LoginActivityService(Context context, LoginActivityServiceListener listener) {
		this.mContext = context;
		this.mListener = listener;
		init();
	}

	private void init() {
		sPreferenceManager = PreferencesManager.getInstance(mContext);
		sUserUtil = UserUtil.getInstance();
		// The full-sync flag is read once, at construction, so later changes to the setting do not
		// reach this handler.
		mConnectionHandler = new ConnectionHandler(mContext, this, isAlwaysFullSync());
	}

	public boolean hasCredentials() {
		// Presence is judged by the stored username alone; the stored password is not checked.
		return sPreferenceManager.getString("USERNAME") != null;
	}

	public String getCredentialUsername() {
		return sPreferenceManager.getString("USERNAME");
	}

	private String getCredentialPassword() {
		return sPreferenceManager.getString("PASSWORD");
	}

	public boolean hasPolicyAcceptance() {
		// Any non-zero stored value counts as accepted; setPolicyAsAccepted writes 2.
		return sPreferenceManager.getInt("TERMS_AND_POLICY") != 0;
	}

	public void setPolicyAsAccepted() {
		sPreferenceManager.putInt("TERMS_AND_POLICY", 2);
		sPreferenceManager.putString("TERMS_AND_POLICY_DATE", TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * The typed password is hashed with the username and then compared to the stored hash,
	 * ignoring case, as is the username. With nothing stored, both comparisons are against null
	 * and return false.
	 */
	public boolean validateOfflineCredentials(String username, String rawPassword) {
		String password = PasswordUtility.getHashedPassword(username, rawPassword);
		String credentialPassword = getCredentialPassword();
		return username.equalsIgnoreCase(getCredentialUsername()) &&
				password.equalsIgnoreCase(credentialPassword);
	}

	/**
	 * Requires both the activation flag and a stored last sync date; the flag alone is not enough.
	 */
	public boolean isAppActivated() {
		return sPreferenceManager.getBoolean("IS_ACTIVATED") &&
				sPreferenceManager.getString("LAST_SYNC_DATE") != null;
	}

	private boolean isAppUpgraded() {
		// A missing stored version makes equalsIgnoreCase return false, so a first login counts as
		// upgraded.
		return !(DeviceManager.getAppVersion(mContext).equalsIgnoreCase(getAppVersion()));
	}

	private String getAppVersion() {
		return sPreferenceManager.getString("APP_VERSION");
	}

	private String getDeviceId() {
		return sPreferenceManager.getString("DEVICE_ID");
	}

	private String getDeviceUUID() {
		String uuid = sPreferenceManager.getString("DEVICE_CODE");
		// The fallback makes a new UUID on each call without storing it; initializeDeviceUUID
		// stores one when setup runs.
		return (uuid == null) ? AppUtil.getUUIDString() : uuid;
	}

	public String getActivationKey() {
		return sPreferenceManager.getString("ACTIVATION_KEY_USED");
	}

	private boolean isAlwaysFullSync() {
		boolean isAlwaysFullSync = false;
		try {
			// A missing setting or a non-integer value throws, and the default of false is kept.
			isAlwaysFullSync = FlagHelper.parseBoolean(Integer.valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.FULL_SYNC_MODE.toString())));
		} catch (Exception exception) {
			// missing or malformed setting: keep the default
		}
		return isAlwaysFullSync;
	}

	public void initializeDeviceUUID() {
		if (sPreferenceManager.getString("DEVICE_CODE") == null) {
			sPreferenceManager.putString("DEVICE_CODE", AppUtil.getUUIDString());
		}
	}

	/**
	 * Reuses the stored hash as is, without hashing again; mServerCode is left unchanged.
	 */
	public void processBiometricLogin() {
		mUsername = getCredentialUsername();
		mPassword = getCredentialPassword();
		processLogin(mUsername, mPassword);
	}

	public void processCredentials(String serverCode, String username, String rawPassword) {
		mServerCode = serverCode;
		mUsername = username;
		mPassword = PasswordUtility.getHashedPassword(username, rawPassword);
		if (isAppActivated()) {
			processLogin(mUsername, mPassword);
		} else {
			processAppActivation(mServerCode);
		}
	}

	private void processLogin(String username, String password) {
		mLoginRequestMode = LoginRequestMode.LOGIN_MODE;
		// The third argument is true when no username is stored yet, which means a first login;
		// the fourth is true when the running version differs from the stored one.
		mConnectionHandler.login(username, password, !hasCredentials(), isAppUpgraded());
	}

	private void processAppActivation(String serverCode) {
		mLoginRequestMode = LoginRequestMode.ACTIVATION_MODE;
		mConnectionHandler.sendActivationKey(serverCode);
	}

	/**
	 * Stores the current version, so isAppUpgraded is false next time. Each key is added to the
	 * shared UserUtil map only when absent, so earlier values are kept.
	 */
	private void updateHeaderRequestCredetials() {
		sPreferenceManager.putString("APP_VERSION", DeviceManager.getAppVersion(mContext));
		if (!sUserUtil.getUserData().containsKey("esc-device-id")) {
			sUserUtil.getUserData().put("esc-device-id", getDeviceId());
		}
		if (!sUserUtil.getUserData().containsKey("esc-uuid")) {
			sUserUtil.getUserData().put("esc-uuid", getDeviceUUID());
		}
		if (!sUserUtil.getUserData().containsKey("esc-username")) {
			sUserUtil.getUserData().put("esc-username", mUsername);
		}
	}

	private void updateLoginCredentials() {
		sPreferenceManager.putString("USERNAME", mUsername);
		sPreferenceManager.putString("PASSWORD", mPassword);
	}

	public void updateCrashlyticsKeys() {
		FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
		firebaseCrashlytics.setCrashlyticsCollectionEnabled(true);
		firebaseCrashlytics.setCustomKey("Username", sPreferenceManager.getString("USERNAME"));
		// The client key uses the display client name setting when there is one, and otherwise the
		// host from URL.
		String client = DataLayer.setting.getValue(SettingIdentifiersStrings.DISPLAY_CLIENT_NAME.name());
		if (client != null) {
			firebaseCrashlytics.setCustomKey("Client", client);
		} else {
			firebaseCrashlytics.setCustomKey("Client", URL.getInstance(mContext).host);
		}
	}

	private void updateActivationCredentials() {
		sPreferenceManager.putBoolean("IS_ACTIVATED", true);
		sPreferenceManager.putString("ACTIVATION_KEY_USED", mServerCode);
	}

	public boolean isFingerPrintActivated() {
		return sPreferenceManager.getInt("FINGER_PRINT") == Enums.FingerPrintStatus.Activated.id();
	}

	public boolean isFingerPrintNotYetEnrolled() {
		return sPreferenceManager.getInt("FINGER_PRINT") == Enums.FingerPrintStatus.None.id();
	}

	public void enrollFingerPrint(Enums.FingerPrintStatus status) {
		sPreferenceManager.putInt("FINGER_PRINT", status.id());
	}

	public void updateAppFirstLaunch() {
		if (sPreferenceManager.getBoolean("IS_FIRST_LAUNCH") == false) {
			//first successful login
			sPreferenceManager.putBoolean("IS_FIRST_LAUNCH", true);
		}
	}

	/**
	 * Only BIOMETRIC_SUCCESS counts; any other canAuthenticate result, such as no hardware or
	 * nothing enrolled, gives false.
	 */
	public boolean checkFingerprintAvailability() {
		BiometricManager biometricManager = BiometricManager.from(mContext);
		return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
	}

	@Override
	public void notifyActivity() {

	}

	@Override
	public void notifyActivity(Events event, String errorMessage) {
		switch (event) {
			case SUCCESS:
				switch (mLoginRequestMode) {
					case LOGIN_MODE:
						updateLoginCredentials();
						mListener.onLoginProcessResult(true, errorMessage);
						break;
				}
				break;
			case FAIL:
				mListener.onLoginProcessResult(false, errorMessage);
				break;
		}
	}

	@Override
	public void notifyActivity(Events event) {
		switch (event) {
			case SUCCESS:
				switch (mLoginRequestMode) {
					case LOGIN_MODE:
						updateHeaderRequestCredetials();
						updateLoginCredentials();
						updateAppFirstLaunch();
						mListener.onLoginProcessResult(true, null);
						break;
					case ACTIVATION_MODE:
						updateActivationCredentials();
						processLogin(mUsername, mPassword);
						break;
				}
				break;
		}
	}

	@Override
	public void notifyActivity(Events event, MenuItem menuItem, Object payload) {

	}

	@Override
	public void notifyActivity(Events event, Object payload) {

	}

	/**
	 * Gets one result for each login attempt; the message is null on success through
	 * notifyActivity(Events).
	 */
	public interface LoginActivityServiceListener {
		void onLoginProcessResult(boolean status, String errorMessage);
	}

}
