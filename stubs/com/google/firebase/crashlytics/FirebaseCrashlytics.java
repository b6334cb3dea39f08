// Stand-in for Firebase Crashlytics on the JVM host: the real one needs the app's Firebase project
// and sends its reports to Google's servers, which nothing here may reach.
package com.google.firebase.crashlytics;

/**
 * Takes what the app hands to Crashlytics and sends nothing.
 */
public class FirebaseCrashlytics {

	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
	}

	public void setCustomKey(String key, String value) {
	}
}
