/*
 * One static path helper that works on plain strings, with no URL parsing.
 */
package com.zalvolia.sfelite.utilities;

/**
 * String helpers not found in android.text.TextUtils.
 */
public class TextUtils {

    /**
     * Drops the last path component and keeps the separator before it, so
     * "https://host/app/sfehost/" and "https://host/app/sfehost" both give "https://host/app/".
     * A text without "/" is returned as it is.
     */
    public static String deleteLastPathComponent(String path) {
        // Only one trailing slash is stripped, so "a/b//" becomes "a/b/" and then gives "a/b/".
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int index = trimmed.lastIndexOf('/');
        // "/" trims to "" with no slash left, so it comes back unchanged. A null path throws
        // NullPointerException.
        return index < 0 ? path : trimmed.substring(0, index + 1);
    }
}
