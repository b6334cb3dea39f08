package com.zalvolia.sfelite.object.utility;

/**
 * Entry of a dashboard widget's calendar data. Declares no fields or methods, so it carries no
 * state.
 */
public class DashboardCalendar {
}
