/*
 * Prepares each test's app process before the application's own code runs. attachBaseContext
 * registers the keystore provider, restores the JVM's crash handler, mutes CloseGuard reports and
 * nulls the static instance fields of the app's singleton classes, then lets the superclass attach
 * and writes device settings and a network type name through base. onCreate then resets the static
 * process lifecycle owner and creates every content provider in the manifest. Only after that does
 * it run the application's onCreate, so the app starts with providers and settings in place.
 */
package com.zalvolia.sfelite;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import dalvik.system.CloseGuard;

import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.datalayer.manager.OpenHelper;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.stubs.keystore.AndroidKeyStoreProvider;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.locations.LocationUtility;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric starts this in place of the manifest's SFELiteApplication (it looks for "Test" + the
 * application's name) and so runs the real app. Before the app starts it gives the JVM what a device
 * has: the keystore stand-in and the settings a device's settings provider holds (airplane mode off,
 * no mock location, location on in high accuracy) and a named active network. Each test is a new
 * app process, so the app's singletons kept by the previous test are dropped, and the process
 * lifecycle starts anew.
 */
public class TestSFELiteApplication extends SFELiteApplication {

    /**
     * Read once, when this class is initialized and before any test's app has set a handler, so it
     * stays the JVM's own default for every later process.
     */
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    protected void attachBaseContext(Context base) {
        // Done before the superclass attaches, so the provider is registered before any
        // application code runs.
        AndroidKeyStoreProvider.install();
        // A new process has no crash handler yet; the previous test's is bound to its app.
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        // The database handles a previous test's process left open go unreported when collected,
        // as a process's end closes them without a word.
        CloseGuard.setReporter((message, allocationSite) -> { });
        // For each listed class, a static field whose type is that same class is nulled, so the
        // next lookup builds a new object bound to this process's context. For DataLayer, every
        // static field is nulled whatever its type.
        for (Class<?> singleton : new Class<?>[]{PreferencesManager.class, OpenHelper.class, DataLayer.class,
                URL.class, CustomerDescription.class, UserUtil.class, LocationUtility.class,
                com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler.class,
                com.zalvolia.sfelite.host.utilities.utility.old.HttpMultipartPostHandler.class,
                com.zalvolia.sfelite.host.posthandler.HttpPostHandlerNew.class,
                com.google.firebase.crashlytics.FirebaseCrashlytics.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                // DataLayer's layers and database are process state too.
                if (Modifier.isStatic(field.getModifiers()) && (field.getType() == singleton || singleton == DataLayer.class)) {
                    // The field must not be final: Field.set on a static final field throws
                    // IllegalAccessException even after setAccessible, and that is rethrown as
                    // IllegalStateException, which stops the app from starting.
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // The settings and the network name are written after the superclass has attached and
        // before onCreate, so the app reads them when it first starts.
        super.attachBaseContext(base);
        Settings.Global.putInt(base.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        Settings.Secure.putString(base.getContentResolver(), "mock_location", "0");
        Settings.Secure.putInt(base.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // A device's active network has its type name; Robolectric's connected mobile network has none.
        ReflectionHelpers.setField(((ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo(), "mTypeName", "MOBILE");
    }

    /**
     * A device creates the manifest's content providers before the application's onCreate (among
     * them lifecycle-process's, which ties the process lifecycle the app observes to its
     * activities); Robolectric creates them only when one is queried. The library's process
     * lifecycle owner is static, so the previous test's counts and observers are dropped first.
     */
    @Override
    public void onCreate() {
        // The values written are those of a newly created owner: no started or resumed activities,
        // pause and stop already sent, and a new registry, so observers the previous test's app
        // added no longer receive events.
        try {
            Object owner = ProcessLifecycleOwner.get();
            set(owner, "mStartedCounter", 0);
            set(owner, "mResumedCounter", 0);
            set(owner, "mPauseSent", true);
            set(owner, "mStopSent", true);
            set(owner, "mRegistry", new LifecycleRegistry((ProcessLifecycleOwner) owner));
            // Each provider is created by class name through its no-argument constructor, and
            // attachInfo then runs its onCreate. A class that cannot be loaded or built aborts
            // startup as IllegalStateException.
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(provider.name).getDeclaredConstructor().newInstance()).attachInfo(this, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Looks up the field on the object's runtime class only, so an inherited field is not found
     * and NoSuchFieldException goes to the caller.
     */
    private static void set(Object object, String name, Object value) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }
}
