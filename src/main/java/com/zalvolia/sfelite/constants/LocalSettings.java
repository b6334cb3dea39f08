package com.zalvolia.sfelite.constants;

/**
 * Defaults used on the device when the matching host setting cannot be read.
 */
public abstract class LocalSettings {
    /**
     * Used when setting 8 (show location) is missing or not a number: the location is shown.
     */
    public static final boolean SHOW_LOCATION_DEFAULT_VALUE = true;
}
