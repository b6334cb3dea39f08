/*
 * Two stateless conversions that share nothing. parseBoolean(2) and parseBoolean(-1) are both
 * true, so a round trip through toInt turns any non-zero flag into 1.
 */
package com.zalvolia.sfelite.utilities;

/**
 * Converts the int flags stored in the database and sent to the host to booleans and back.
 * true is written as 1 and false as 0; when read, any non-zero value is true, as SQLite treats it
 * in the queries that test these columns directly.
 */
public class FlagHelper {

    public static boolean parseBoolean(int value) {
        return value != 0;
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }
}
