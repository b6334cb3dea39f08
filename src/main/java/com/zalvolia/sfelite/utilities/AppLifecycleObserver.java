/*
 * Links app lifecycle events to location tracking: on ON_START it switches the shared
 * LocationUtility to foreground location, and on ON_STOP to background location. The annotated
 * methods run only after this observer has been added to a lifecycle.
 */
package com.zalvolia.sfelite.utilities;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zalvolia.sfelite.utilities.locations.LocationUtility;

public class AppLifecycleObserver implements LifecycleObserver {
    public static final String TAG = "com.zalvolia.sfelite.utilities.AppLifecycleObserver";

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        //on foreground
        LocationUtility.getInstance().startForegroundLocation();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        LocationUtility.getInstance().startBackgroundLocation();
    }
}
