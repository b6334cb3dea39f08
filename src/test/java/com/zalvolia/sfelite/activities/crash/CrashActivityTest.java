/*
 * Checks the crash path end to end. An exception thrown on a plain thread reaches the app's
 * default uncaught handler, which starts the crash activity. The test builds that activity from
 * the recorded intent and follows its restart button to the boot activity.
 */
package com.zalvolia.sfelite.activities.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalvolia.sfelite.BootActivity;
import com.zalvolia.sfelite.HostTestSupport;
import com.zalvolia.sfelite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The crash screen CustomActivityOnCrash opens after an uncaught exception.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashActivityTest {
    @Before
    public void setUp() throws Exception {
        HostTestSupport.start();
    }

    @After
    public void tearDown() {
        HostTestSupport.stop();
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashScreenWhoseButtonRestartsTheApp() throws Exception {
        HostTestSupport.openLogin();
        // A separate thread lets the exception escape to the default handler instead of failing
        // the test thread, and join waits until that handler has run before the started activity
        // is read.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("test crash");
        });
        thread.start();
        thread.join();

        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        View restart = screen.findViewById(R.id.bRestart);
        assertTrue(restart.isShown());
        restart.performClick();
        assertEquals(BootActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
