/*
 * Loads the declared missed calls for the cycle stored in preferences and tallies them by status
 * into three counters, which the dialog reads after fetching the list. The cycle is built once at
 * construction. The counters start at zero and are filled only as a side effect of
 * getDeclaredMissedCallList.
 */
package com.zalvolia.sfelite.activities.main.dialog.declaredmissedcall;

import android.content.Context;

import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.utility.ReportObject;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class DeclaredMissedCallService {

    private Context mContext;

    private PreferencesManager mPrefs;

    private Cycle mCycle;
    private List<ReportObject> reportObjectList;

    private int approvedCount;
    private int disapprovedCount;
    private int pendingCount;

    public DeclaredMissedCallService(Context mContext) {
        this.mContext = mContext;
        init();
    }

    private void init() {
        initVariables();
        initCurrentCycle();
    }

    private void initVariables() {
        mPrefs = PreferencesManager.getInstance(mContext);

        approvedCount = 0;
        disapprovedCount = 0;
        pendingCount = 0;
    }

    /**
     * The cycle is identified only by its set id and number, read from the CURRENT_CYCLE_SET and
     * CURRENT_CYCLE_NUMBER preference keys.
     */
    private void initCurrentCycle() {
        mCycle = new Cycle();
        mCycle.setSetId(mPrefs.getLong("CURRENT_CYCLE_SET"));
        mCycle.setNumber(mPrefs.getInt("CURRENT_CYCLE_NUMBER"));
    }

    public List<ReportObject> getDeclaredMissedCallList() {
        reportObjectList = DataLayer.missedCall.getDeclaredMissedCallAsList(mCycle);

        processDataCount(reportObjectList);

        // A null result from the data layer counts as nothing and is handed back as an empty list,
        // so callers never receive null.
        return reportObjectList == null ? new ArrayList<>() : reportObjectList;
    }

    private void processDataCount(List<ReportObject> list) {
        if (list != null && list.size() > 0) {
            // Statuses other than 0, 2 and 3 fall through the switch uncounted. Nothing resets the
            // counters here, so each call adds to the earlier totals.
            for (ReportObject reportObject : list) {
                // 0: pending, 2: approved, 3: disapproved
                switch (reportObject.getStatus()) {
                    case 0:
                        pendingCount++;
                        break;
                    case 2:
                        approvedCount++;
                        break;
                    case 3:
                        disapprovedCount++;
                        break;
                }
            }
        }
    }

    public int getApprovedCount() {
        return approvedCount;
    }

    public int getDisapprovedCount() {
        return disapprovedCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }
}
