package com.zalvolia.sfelite.constants;

/**
 * Contains timeout definitions for the application.
 */
public abstract class Timeouts {

    /**
     * POST Timeout for Multipart coded in milliseconds.
     */
    public final static int MULTIPART_TIMEOUT = 180000;
    /**
     * Countdown Timeout used when waiting for processes that may sled and timeout.
     */
    public final static int COUNTDOWN = 30000;
    /**
     * Interval for countdown counters.
     */
    public final static int INTERVAL = 1000;
    /**
     * Location fetching timeout.
     */
    public final static int LOCATION_REQUEST_TIMEOUT = 30000;
    /**
     * Google Play Location Services Fastest interval.
     */
    public final static int PLAYSERVICES_FASTEST_INTERVAL = 1 * 1000;
    /**
     * Google Play Location Services interval.
     */
    public final static int PLAYSERVICES_INTERVAL = 5 * 1000;
    /**
     * Maximum allowance of location data for jelyPoints.
     */
    public final static int LOCATION_SESSION_TIMEOUT = 600000;
    /**
     * Timeout of custom address fetching using GPS coordinates.
     */
    public final static int CUSTOM_ADDRESS_FETCH_TIMEOUT = 3000;
    /**
     * Timeout for posting, in milliseconds.
     */
    public final static int POST_TIMEOUT = 180000;
}
