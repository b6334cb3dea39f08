// Stand-in for Firebase Crashlytics on the JVM host: the real one needs the app's Firebase project
// and sends its reports to Google's servers, which nothing here may reach.
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps what the app hands to Crashlytics, one instance a process as the real one, and sends
 * nothing.
 */
public class FirebaseCrashlytics {

	private static FirebaseCrashlytics instance;

	/**
	 * Starts false here; the real one defaults to the manifest setting, which is on unless the app
	 * turns it off.
	 */
	private boolean collectionEnabled;
	private final Map<String, String> customKeys = new LinkedHashMap<String, String>();

	public static synchronized FirebaseCrashlytics getInstance() {
		if (instance == null) {
			instance = new FirebaseCrashlytics();
		}
		return instance;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public void setCustomKey(String key, String value) {
		customKeys.put(key, value);
	}

	/**
	 * Whether collection was turned on; the real one keeps this in the app's preferences.
	 */
	public boolean isCrashlyticsCollectionEnabled() {
		return collectionEnabled;
	}

	/**
	 * The keys set so far, which the real one attaches to its next report.
	 */
	public Map<String, String> getCustomKeys() {
		return customKeys;
	}
}
