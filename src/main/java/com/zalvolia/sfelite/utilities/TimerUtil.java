/*
 * Lazy singleton around the host-adjusted clock. A caller takes one CurrentDate and reads both its
 * Date and its formatted strings from it, so all of them describe the same instant.
 */
package com.zalvolia.sfelite.utilities;

import java.util.Date;

/**
 * Single source of "now" for time stamps. Started early by SFELiteApplication. The time is read
 * from DateUtils.getCurrentDateByHost(), so it follows the host offset once one is set, and the
 * device clock until then.
 */
public class TimerUtil {

    private static TimerUtil instance;

    /**
     * synchronized so that threads racing on the first call still share one instance.
     */
    public static synchronized TimerUtil getInstance() {
        if (instance == null) {
            instance = new TimerUtil();
        }
        return instance;
    }

    private TimerUtil() {
    }

    /**
     * A new snapshot on every call, so two calls may differ by the time passed between them.
     */
    public CurrentDate getCurrentDate() {
        return new CurrentDate(DateUtils.getCurrentDateByHost());
    }

    /**
     * One instant, given as a Date or formatted with a SimpleDateFormat pattern in the default
     * locale, e.g. getDate("yyyy-MM-dd") gives "2024-03-05".
     */
    public static class CurrentDate {

        /**
         * Never reassigned, so every getDate(format) on one snapshot formats the same instant.
         */
        private final Date date;

        private CurrentDate(Date date) {
            this.date = date;
        }

        public Date getDate() {
            return date;
        }

        public String getDate(String format) {
            return DateUtils.convertToString(date, format);
        }
    }
}
