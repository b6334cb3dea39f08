/*
 * Thin entry point that builds a new ConnectionHandler from the stored Context and Notifier on
 * every request. It keeps no other state, so two calls run two independent handlers.
 */
package com.zalvolia.sfelite.utilities;

import android.content.Context;

import com.zalvolia.sfelite.host.request.utilities.manager.ConnectionHandler;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

/**
 * Starts a synchronization with the host through a new ConnectionHandler, which reports back to
 * the given Notifier.
 */
public class SynchronizeUtility {

    private Context context;
    private Notifier notifier;

    public SynchronizeUtility(Context context, Notifier notifier) {
        this.context = context;
        this.notifier = notifier;
    }

    /**
     * Syncs without credentials (ConnectionHandler.synchronizeAll).
     */
    public void syncAll() {
        // Passes false where syncAll(boolean) passes fullSync.
        new ConnectionHandler(context, notifier, false).synchronizeAll();
    }

    /**
     * Logs in again with the stored USERNAME and PASSWORD and runs the whole chain. With fullSync
     * every table the host lists is requested again from version 0.
     */
    public void syncAll(boolean fullSync) {
        PreferencesManager prefs = PreferencesManager.getInstance(context);
        // fullSync goes both to the constructor and to login. The credentials are the values an
        // earlier login saved in preferences.
        new ConnectionHandler(context, notifier, fullSync).login(prefs.getString("USERNAME"), prefs.getString("PASSWORD"), fullSync);
    }
}
