/*
 * Robolectric shadow that replaces one static method of CustomActivityOnCrash, so a crash can open
 * its crash screen in a test without ending the JVM.
 */
package com.zalvolia.sfelite;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On a device CustomActivityOnCrash ends the crashed process after starting the crash screen
 * (Process.killProcess, then System.exit). Under Robolectric the process is the test JVM, which
 * must go on (Robolectric's own killProcess ends nothing either); set for all tests in
 * robolectric.properties.
 */
@Implements(CustomActivityOnCrash.class)
public class ShadowCustomActivityOnCrash {

    /**
     * The empty body drops only the process exit. The crash handling that comes before this call
     * still runs.
     */
    @Implementation
    protected static void killCurrentProcess() {
    }
}
