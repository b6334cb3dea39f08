/*
 * Replays the app's chain of activities. It builds and sets up the current intent's activity,
 * answers its permission request, lets its posted work run for a second, then follows the next
 * intent it started. The loop stops at the first activity that starts nothing within that second,
 * and that activity is returned.
 */
package com.zalvolia.sfelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Starts the app as a person does on a device: the manifest's launcher activity, every permission
 * it asks for granted, its delays run, and each activity it starts in turn opened, until one stays.
 */
public class Launcher {

    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent of the manifest's launcher activity. If there is none, the loop never runs
        // and null is returned.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                shadowOf(activity).getNextStartedActivity(); // the system's permission dialog, answered here
                shadowOf(app).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]); // all PERMISSION_GRANTED (0)
            }
            // One second of posted work, enough for a splash delay that starts the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class is loaded from the intent's component name. A name that cannot be loaded
            // stops the run with IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
