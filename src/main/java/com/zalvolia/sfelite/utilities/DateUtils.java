package com.zalvolia.sfelite.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;

/**
 * This class provides methods to manipulate date and time.
 */
public class DateUtils {

    /**
     * Offset in seconds between the device clock and the host reference, set by setDateTimeDiff.
     * It is positive when the device is ahead. It starts at 0, so the "ByHost" methods return
     * plain device time until it is set.
     */
    private static int diffSeconds = 0;

    /**
     * Records how far the device clock is from a host-supplied timestamp. If the host says
     * 10:00:00 while the device reads 10:00:30, diffSeconds becomes 30 and the "ByHost" methods
     * subtract 30 seconds. A string that does not parse with the given pattern leaves the offset
     * as it was.
     */
    public static void setDateTimeDiff(String dateOfTheJson, String theRequiredFormat) {
        Date dateReference = convertToDate(dateOfTheJson, theRequiredFormat);
        if (dateReference == null) {
            return;
        }

        diffSeconds = Seconds.secondsBetween(new DateTime(dateReference.getTime()), new DateTime(System.currentTimeMillis())).getSeconds();
    }

    /**
     * Formats a timestamp in milliseconds as a string.
     *
     * @param timestamp The timestamp in milliseconds.
     * @return The string value of the timestamp.
     */
    public static String convertToString(long timestamp, String theRequiredFormat) {
        Date date = new Date(timestamp);

        return convertToString(date, theRequiredFormat);
    }

    /**
     * Converts the specified date into a string.
     *
     * @param theDate The date to convert.
     * @return The string equivalent of the date.
     */
    public static String convertToString(Date theDate, String theRequiredFormat) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe. The
        // default locale decides month and day names.
        SimpleDateFormat sdf = new SimpleDateFormat(theRequiredFormat, Locale.getDefault());
        return sdf.format(theDate);
    }

    /**
     * Shifts device time back by diffSeconds to approximate host time. The pattern is read by
     * Joda's DateTimeFormat, not SimpleDateFormat.
     */
    public static String getCurrentStringDateByHost(String theRequiredFormat) {
        Date today = new Date(System.currentTimeMillis());
        DateTime date = new DateTime(today.getTime());

        DateTime myTimeForHost = date.minusSeconds(diffSeconds);
        return DateTimeFormat.forPattern(theRequiredFormat).print(myTimeForHost);
    }

    /**
     * Same shift as getCurrentStringDateByHost, returned as a Date.
     */
    public static Date getCurrentDateByHost() {
        Date today = new Date(System.currentTimeMillis());
        DateTime date = new DateTime(today.getTime());
        DateTime myTimeForHost = date.minusSeconds(diffSeconds);
        return myTimeForHost.toDate();
    }

    /**
     * Return current date in specified format
     *
     * @param format Format to use for date
     * @return Formatted string value of the date
     */
    public static String getCurrentDate(String format) {
        return convertToString(new Date(System.currentTimeMillis()), format);
    }

    /**
     * Reformats a date string from one pattern to another. Returns "" instead of throwing when
     * parsing fails.
     */
    public static String convertToString(String theDate, String theTimestampFormat, String theRequiredFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(theTimestampFormat, Locale.getDefault());
        String result = "";
        try {
            Date date = sdf.parse(theDate);
            result = convertToString(date, theRequiredFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Converts the specified string value into a date based on the date format pattern.
     *
     * @param timestampString     The string representation of the date value.
     * @param timestampPattern The format (or pattern) of the date string.
     * @return The date represented by the specified date string and format pattern.
     */
    public static Date convertToDate(String timestampString, String timestampPattern) {
        // Stays null when parsing fails, so callers must handle a null return.
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(timestampPattern, Locale.getDefault());
        try {
            date = sdf.parse(timestampString);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return date;
    }

    /**
     * Converts a String into a <code>java.util.Calendar</code> instance.
     *
     * @param dateString The string representation of the date value.
     * @param pattern    The format (or pattern) of the date string.
     * @return The date represented by the specified date string and format pattern.
     */
    public static Calendar convertToCalendar(String dateString, String pattern) {
        // If parsing fails the calendar keeps the current time, so bad input yields "now" rather
        // than an error.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(dateString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Calculate days between two calendars
     *
     * @param oldDate The old calendar
     * @param newDate The new calendar
     * @return Number of days between the two calendars
     */
    public static int getDayDifference(Calendar oldDate, Calendar newDate) {
        DateTime oldDateTime = new DateTime(oldDate.getTimeInMillis());
        DateTime newDateTime = new DateTime(newDate.getTimeInMillis());
        // Counts whole days, truncated toward zero, and is negative when newDate is earlier. 1 Jan
        // 23:00 to 2 Jan 22:00 gives 0.
        return Days.daysBetween(oldDateTime, newDateTime).getDays();
    }

    /**
     * Retrieve a value to indicate if the specified date is a Saturday or Sunday.
     *
     * @param theDate The date to check.
     * @return The <code>true</code> if the specified date is a Saturday or Sunday,
     * otherwise <code>false</code>.
     */
    public static boolean isWeekEnd(Calendar theDate) {
        int day = theDate.get(Calendar.DAY_OF_WEEK);
        return (Calendar.SUNDAY == day || Calendar.SATURDAY == day);
    }

    /**
     * Convert a string into a date
     *
     * @param theDate     The date to parse
     * @param theDatePattern The format to use
     * @return A new Date instance.
     */
    public static Date parseDate(String theDate, String theDatePattern) {
        Date date;
        SimpleDateFormat format = new SimpleDateFormat(theDatePattern);
        try {
            // On a parse failure this returns null, like convertToDate.
            date = format.parse(theDate);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        return date;
    }

    /**
     * Subtract days from a date
     *
     * @param theDate The date to subtract from
     * @param days    The amount to deduct from the date
     * @return The new date
     */
    public static Date subtractDays(Date theDate, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(theDate);
        // Calendar.add carries into month and year. 2 March minus 3 days gives 27 or 28 February,
        // depending on leap year.
        cal.add(Calendar.DATE, -days);
        return cal.getTime();
    }

    /**
     * Add days to a date
     *
     * @param theDate The date to add to
     * @param days    The number of days to add
     * @return The new date
     */
    public static Date addDays(Date theDate, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(theDate);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based: January is 0 and December is 11.
        return calendar.get(Calendar.MONTH);
    }

    public static int getCurrentDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String getCurrentDateEpochTime() {
        // Seconds since the Unix epoch; the milliseconds are truncated away.
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }
}
