package com.zalvolia.sfelite.datalayer.manager;

import android.content.Context;

import com.zalvolia.sfelite.stubs.keystore.AndroidKeyStoreProvider;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Test setup: the app as a new process finds it. Robolectric runs every test in one JVM and keeps
 * static fields, so the singletons an earlier test built (bound to that test's context and
 * database file) are dropped first.
 */
public final class FreshProcess {

    public static Context start() throws Exception {
        AndroidKeyStoreProvider.install();
        for (Class<?> type : new Class<?>[]{PreferencesManager.class, OpenHelper.class, DataLayer.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return RuntimeEnvironment.getApplication();
    }
}
