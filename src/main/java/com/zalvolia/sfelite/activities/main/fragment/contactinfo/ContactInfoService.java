/*
 * Loads the contact list's data once, in the constructor: the current cycle from preferences and
 * the complete institution-and-doctor list from DataLayer. It also holds the filter selections, so
 * the filter dialog and the fragment's background filter work from the same values.
 */
package com.zalvolia.sfelite.activities.main.fragment.contactinfo;

import android.content.Context;
import android.util.SparseArray;

import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.List;

public class ContactInfoService {
    //context
    private Context mContext;
    //sharepref
    private PreferencesManager prefs;
    //object
    private Cycle mCurrentCycle;
    private List<Institution> mInstitutionDoctorList;
    /**
     * Null until setFilterData is first called; the fragment passes it to the filter dialog
     * unchanged.
     */
    private SparseArray<Object> mFilterData;


    public ContactInfoService(Context context) {
        mContext = context;
        prefs = PreferencesManager.getInstance(mContext);
        // init data
        initData();
    }

    public List<Institution> getInstitutionDoctorList() {
        return mInstitutionDoctorList;
    }

    public void setFilterData(SparseArray<Object> filterData) {
        mFilterData = filterData;
    }

    public SparseArray<Object> getFilterData() {
        return mFilterData;
    }

    private void initData() {
        // init cycle
        mCurrentCycle = new Cycle();
        // The cycle is rebuilt from two stored preference values rather than looked up in
        // DataLayer.
        mCurrentCycle.setSetId(prefs.getLong("CURRENT_CYCLE_SET"));
        mCurrentCycle.setNumber(prefs.getInt("CURRENT_CYCLE_NUMBER"));
        // init list
        mInstitutionDoctorList = DataLayer.institutionDoctorMap.getAllInstitutionAndDoctors();
    }

    public Cycle getCurrentCycle() {
        return mCurrentCycle;
    }
}
