/*
 * Holds the cycle shown by the calendar dialog and its current category filter, and reads that
 * cycle's days from the data layer on every request. The dialog writes the mode from its toggle
 * buttons and reads it back each time it builds an adapter.
 */
package com.zalvolia.sfelite.activities.main.dialog.calendar;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.utilities.DateUtils;

import java.util.LinkedHashMap;

public class CalendarDialogService {

    private Context mContext;
    private Cycle mCycle;
    private PreferenceManager mPrefs;
    /**
     * Starts as All. It changes only through setCategoryMode, which the dialog calls from its
     * toggle listener.
     */
    private Enums.CategoryMode mCategoryMode;

    public CalendarDialogService(Context context, Cycle cycle) {
        mContext = context;
        mCycle = cycle;
        mCategoryMode = Enums.CategoryMode.All;
    }

    /**
     * Queries the data layer on each call, by the cycle's set id and number, with no caching.
     */
    public LinkedHashMap<String, CycleDay> getCalendarCycleDaysData() {
        return DataLayer.cycleDay.getCompleteCycle(mCycle.getSetId(), mCycle.getNumber());
    }

    public void setCategoryMode(Enums.CategoryMode mode) {
        mCategoryMode = mode;
    }

    public Enums.CategoryMode getCategoryMode() {
        return mCategoryMode;
    }

    public Cycle getCycle() {
        return mCycle;
    }
    /**
     * The first and last entries of the ordered map give the range ends. Each date is reformatted
     * from yyyy-MM-dd to an abbreviated month and two-digit day, then joined with " - ". At least
     * one day is expected, since index 0 is read unconditionally.
     */
    public String getCycleRange() {
        Object[] cycleDays = getCalendarCycleDaysData().values().toArray();
        CycleDay startCycleDay = (CycleDay) cycleDays[0];
        CycleDay endCycleDay = (CycleDay) cycleDays[cycleDays.length - 1];
        return DateUtils.convertToString(startCycleDay.getDate(), "yyyy-MM-dd", "MMM dd") + " - " + DateUtils.convertToString(endCycleDay.getDate(), "yyyy-MM-dd", "MMM dd");
    }
}
