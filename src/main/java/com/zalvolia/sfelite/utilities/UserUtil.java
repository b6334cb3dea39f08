/*
 * Process-wide lazy singleton that wraps one mutable header map.
 */
package com.zalvolia.sfelite.utilities;

import java.util.HashMap;

/**
 * Holds the extra headers sent with every host request (esc-device-id, esc-uuid, esc-username).
 * Login fills them once; the map is shared, so what one caller puts is seen by all.
 */
public class UserUtil {

    private static UserUtil instance;

    /**
     * getUserData returns this map itself, so callers write into it directly. HashMap is not
     * synchronized, so writes from several threads need locking outside it.
     */
    private final HashMap<String, String> userData = new HashMap<String, String>();

    public static synchronized UserUtil getInstance() {
        if (instance == null) {
            instance = new UserUtil();
        }
        return instance;
    }

    private UserUtil() {
    }

    public HashMap<String, String> getUserData() {
        return userData;
    }
}
