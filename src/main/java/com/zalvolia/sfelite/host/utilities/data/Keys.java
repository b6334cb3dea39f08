/*
 * Shared names: JSON keys for data and mapping, and the numeric part names used in multipart
 * posts.
 */
package com.zalvolia.sfelite.host.utilities.data;

public abstract class Keys {
    public static final String MAPPING = "mapping";
    public static final String DATA = "data";

    public static final int MULTIPART_STRINGBODY = 9005;
    public static final int MULTIPART_FILEBODY = 9006;
}
