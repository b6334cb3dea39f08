/*
 * Sets up process-wide state when the app process starts: it relaxes the thread policy, registers
 * a lifecycle observer and keeps a static reference to itself. Crash-screen setup and TimerUtil
 * creation run on a single background thread started from attachBaseContext, so they may finish
 * after onCreate.
 */
package com.zalvolia.sfelite;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.lifecycle.ProcessLifecycleOwner;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.zalvolia.sfelite.activities.crash.CrashActivity;
import com.zalvolia.sfelite.utilities.AppLifecycleObserver;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.concurrent.Executors;

/**
 * Application class.
 * Initializes Various things like {@link #initExceptionActivityHandling()} to
 * initialize crash handling and {@link TimerUtil}
 */
public class SFELiteApplication extends Application
{
    /**
     * Assigned at the end of onCreate; getApp returns null before then.
     */
    private static SFELiteApplication sfeLiteApplication;

    public static SFELiteApplication getApp()
    {
        return sfeLiteApplication;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // permitAll lifts every StrictMode thread check, so disk or network work on the main
        // thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        AppLifecycleObserver appLifecycleObserver=new AppLifecycleObserver();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);
        sfeLiteApplication = this;
    }
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        init(base);
    }

    /**
     * Initializing singleton classes on a background thread
     *
     * @param base Context
     */
    private void init(Context base)
    {
        // A new single-thread executor per call; the work is not awaited.
        Executors.newSingleThreadExecutor().execute(() ->
        {
            /*
             * Exception Handling
             * */
            initExceptionActivityHandling();
            /*
             * Initialize timer util class
             * */
            TimerUtil.getInstance();
        });
    }


    private void initExceptionActivityHandling()
    {
        // Routes uncaught crashes to CrashActivity without error details, with a restart button
        // and a 2000 ms minimum between crashes.
        CaocConfig.Builder.create().errorActivity(CrashActivity.class).backgroundMode(0).enabled(true).trackActivities(true).showErrorDetails(false).showRestartButton(true).logErrorOnRestart(false).minTimeBetweenCrashesMs(2000).apply();
    }

}
