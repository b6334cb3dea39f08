package com.zalvolia.sfelite.utilities;

import android.view.MenuItem;

import com.zalvolia.sfelite.constants.Events;

/**
 * Interface for notifying other components of the current application
 *
 */
public interface Notifier
{
    /**
     * Implementations receive application events; the overloads differ only in the payload sent
     * with the event.
     */
    void notifyActivity ();

    void notifyActivity (Events event);

    void notifyActivity (Events event, MenuItem menuItem, Object parameter);

    void notifyActivity (Events event, Object parameter);

    void notifyActivity (Events event, String parameter);
}
