/*
 * Holds the state behind the contact filter dialog. It reads earlier filter state from a
 * SparseArray and, when no check lists were saved, loads them lazily from DataLayer.
 * getFilteredData packs the full lists at keys 3 to 5 and the checked subsets at keys 0 to 2, and
 * the dialog adds the radio index at key 6. hasFilter reflects the lists packed by the latest
 * getFilteredData call and the value last passed to setSelectedCallFilter.
 */
package com.zalvolia.sfelite.activities.main.dialog.contactfilter;

import android.content.Context;
import android.util.SparseArray;

import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.DoctorClass;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.Specialization;
import com.zalvolia.sfelite.object.utility.CheckListViewItem;

import java.util.ArrayList;

public class ContactFilterService {
    public Context mContext;

    private SparseArray<Object> mFilterData;

    /**
     * selectedRadio is the index read from key 6 at construction; selectedCallFilter is the one
     * chosen at Done and stays 0 until set.
     */
    private int selectedRadio, selectedCallFilter;
    private ArrayList<CheckListViewItem> institutions, specializations, classes;
    private ArrayList<Institution> checkedInstitutions;
    private ArrayList<Specialization> checkedSpecializations;
    private ArrayList<DoctorClass> checkedClasses;

    public ContactFilterService(Context context, SparseArray<Object> filterData) {
        mContext = context;
        mFilterData = filterData;

        processFilterValue();
    }

    /**
     * When filterData is null, the three lists stay null so the getters load them from DataLayer,
     * and selectedRadio keeps its default of 0.
     */
    private void processFilterValue() {
        //region process Data
        if (mFilterData != null) {

            //selected radio button
            selectedRadio = (Integer) mFilterData.get(6);

            //Check lists
            institutions = (ArrayList<CheckListViewItem>) mFilterData.get(3);
            specializations = (ArrayList<CheckListViewItem>) mFilterData.get(4);
            classes = (ArrayList<CheckListViewItem>) mFilterData.get(5);
        }
        //endregion
    }

    public int getSelectedRadio() {
        return selectedRadio;
    }

    /**
     * Loads once, and later calls return the cached list even when it is empty; a null result from
     * DataLayer becomes an empty list.
     */
    public ArrayList<CheckListViewItem> getInstitutions() {
        //region setup Institutions
        if (institutions == null) {
            ArrayList institutions = DataLayer.institution.getAll();
            if (institutions != null)
                this.institutions = new ArrayList<CheckListViewItem>(institutions);
            else
                this.institutions = new ArrayList<>();
        }
        //endregion
        return institutions;
    }

    /**
     * Loaded once from DataLayer and cached, like the institutions.
     */
    public ArrayList<CheckListViewItem> getSpecializations() {
        //region setup specializations
        if (specializations == null)
            specializations = new ArrayList<>(DataLayer.specialization.getAllSpecializationForAllDoctors());
        //endregion
        return specializations;
    }

    public ArrayList<CheckListViewItem> getClasses() {
        //region setup class
        if (classes == null)
            classes = new ArrayList<>(DataLayer.doctorClass.getAllDoctorClass(false, true));
        //endregion
        return classes;
    }

    /**
     * Rebuilds the checked subsets on every call by casting checked items back to Institution,
     * Specialization and DoctorClass. With two of five institutions checked, key 0 gets those two
     * while key 3 still holds all five. Lists never loaded stay null at keys 3 to 5. A SparseArray
     * is created only when none was supplied; otherwise the caller's array is overwritten.
     */
    public SparseArray<Object> getFilteredData() {

        //region get selected filters
        checkedInstitutions = new ArrayList<>();
        checkedSpecializations = new ArrayList<>();
        checkedClasses = new ArrayList<>();

        //collect checked institutions
        if (institutions != null)
            for (CheckListViewItem institution : institutions)
                if (institution.isChecked())
                    checkedInstitutions.add((Institution) institution);

        //collect checked specializations
        if (specializations != null)
            for (CheckListViewItem specialization : specializations)
                if (specialization.isChecked())
                    checkedSpecializations.add((Specialization) specialization);

        //collect checked classes
        if (classes != null)
            for (CheckListViewItem doctorClass : classes)
                if (doctorClass.isChecked())
                    checkedClasses.add((DoctorClass) doctorClass);

        //endregion

        if (mFilterData == null)
            mFilterData = new SparseArray<>();

        //region add checked items
        mFilterData.put(0, checkedInstitutions);
        mFilterData.put(1, checkedSpecializations);
        mFilterData.put(2, checkedClasses);
        //endregion

        //region add full check lists
        mFilterData.put(3, institutions);
        mFilterData.put(4, specializations);
        mFilterData.put(5, classes);
        //endregion

        return mFilterData;
    }

    /**
     * A non-zero call filter always counts as a filter. With 0, the result is true only if a
     * checked list from the last getFilteredData call is non-empty, and false before that first
     * call.
     */
    public boolean hasFilter() {
        if (selectedCallFilter == 0)
            return (checkedInstitutions != null && !checkedInstitutions.isEmpty()) ||
                    (checkedSpecializations != null && !checkedSpecializations.isEmpty()) ||
                    (checkedClasses != null && !checkedClasses.isEmpty());
        else
            return true;
    }

    public int getSelectedCallFilter() {
        return selectedCallFilter;
    }

    public void setSelectedCallFilter(int selectedCallFilter) {
        this.selectedCallFilter = selectedCallFilter;
    }
}
