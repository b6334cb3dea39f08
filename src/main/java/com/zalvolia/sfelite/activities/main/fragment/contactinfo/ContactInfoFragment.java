/*
 * Shows every institution with its doctors in a list, with a search box and a filter dialog.
 * ContactInfoService loads the full list and the current cycle when the activity is created.
 * Search text narrows the adapter in place. Filter choices come back through onFilterContact, are
 * stored in the service, and are applied off the main thread by FilterTask, whose result replaces
 * the adapter data. Choosing a contact opens ContactInfoDetailActivity in editable mode, and the
 * count label is refreshed after each search change and each filter run.
 */
package com.zalvolia.sfelite.activities.main.fragment.contactinfo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.activities.main.dialog.contactfilter.ContactFilterDialog;
import com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail.ContactInfoDetailActivity;
import com.zalvolia.sfelite.adapters.ContactAdapter;
import com.zalvolia.sfelite.adapters.DividerItemDecoration;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.utilities.CallUtility;
import com.zalvolia.sfelite.utilities.CustomerDescription;

import java.util.ArrayList;

public class ContactInfoFragment extends Fragment implements ContactAdapter.ContactAdapterListener,
        ContactFilterDialog.ContactFilterDialogListener  {

    // declare
    private View mView;
    private Toolbar toolbar;
    private AppCompatImageButton btnFilter;
    private SearchView svContact;
    private RecyclerView rvContactList;
    private ContactAdapter mContactAdapter;
    private ContactFilterDialog mContactFilterDialog;
    private Dialog mDialog;
    private TextView tvContactCount;

    /**
     * Created in onActivityCreated, after the views exist; it holds the unfiltered list and the
     * latest filter selections that the dialog and FilterTask share.
     */
    private ContactInfoService mContactInfoService;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_info, container, false);
    }

    private void setupToolbar() {
        // A module name configured for "DOCTOR_INFO" wins; otherwise the default title resource is
        // formatted with the customer description.
        String module = DataLayer.module.getName("DOCTOR_INFO");
        if (module != null) {
            toolbar.setTitle(module);
        } else {
            toolbar.setTitle(String.format(getContext().getString(R.string.contact_information_title), CustomerDescription.getCustomer()));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        // Must run before setupToolbar, because initUI is what assigns toolbar.
        initUI();
        setupToolbar();
        MainActivity mainActivity = (MainActivity) getActivity();
        // The cast assumes the fragment is hosted by MainActivity, which then takes over this
        // toolbar.
        mainActivity.setToolbar(toolbar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //init service
        mContactInfoService = new ContactInfoService(getActivity());
        //init list
        loadContactList();
        // The count comes from the adapter, so it has to follow loadContactList.
        loadContactCount();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initUI() {
        // inits here
        toolbar = mView.findViewById(R.id.toolbar);
        svContact = mView.findViewById(R.id.svContact);
        btnFilter = mView.findViewById(R.id.btnFilter);
        rvContactList = mView.findViewById(R.id.rvContactList);
        tvContactCount = mView.findViewById(R.id.tvContactCount);

        // events here
        btnFilter.setOnClickListener(v -> showContactFilterDialog());
        svContact.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, because filtering already happens on every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Narrows the adapter's current data, which after a filter run is the FilterTask
                // result rather than the full list.
                mContactAdapter.filter(newText);
                loadContactCount();
                return false;
            }
        });
    }

    private void loadContactList() {
        // setup
        mContactAdapter = new ContactAdapter(getContext(), this, Enums.ContactListMode.ContactListModeContactInfo);
        mContactAdapter.setMode(0);
        rvContactList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each call adds one more decoration; this runs once per onActivityCreated.
        rvContactList.addItemDecoration(new DividerItemDecoration(getContext()));
        rvContactList.setAdapter(mContactAdapter);
        // The initial data is the service's complete list, with no filter applied.
        mContactAdapter.setData(mContactInfoService.getInstitutionDoctorList());
    }

    private void loadContactCount(){
        // Formats the customer description and the total number of children across all adapter
        // groups, so the count follows both search and filter.
        tvContactCount.setText(String.format(getResources().getString(R.string.doctor_count_format),CustomerDescription.getCustomer(),mContactAdapter.getAllGroupChildrenCount()));
    }

    private void showContactFilterDialog() {

        // The current filter selections are passed in so earlier choices show again; the result
        // returns through onFilterContact because this fragment is the listener.
        mContactFilterDialog = new ContactFilterDialog(
                mContactInfoService.getFilterData(),
                this,
                Enums.ContactListMode.ContactListModeContactInfo
        );
        mContactFilterDialog.show(getParentFragmentManager(), null);
    }

    // go to detail tab page
    private void pushContactInfoDetailActivity(Doctor doctor) {
        Intent i = new Intent(getContext(), ContactInfoDetailActivity.class);
        // These keys must match the ones ContactInfoDetailActivity reads; EDITABLE true makes it
        // add the timeline tab.
        i.putExtra("3T05", doctor.getId());
        i.putExtra("3J34", doctor.getInstDocId());
        i.putExtra("EDITABLE", true);
        startActivity(i);
    }

    /**
     * CONTACT INFO LISTENERS
     */

    @Override
    public void onContactSelected(Doctor doctor) {
        pushContactInfoDetailActivity(doctor);
    }

    /**
     * FILTER RELATED
     */

    @Override
    public void onFilterContact(SparseArray<Object> data) {
        // Stored before the task starts, so doInBackground reads these new selections.
        mContactInfoService.setFilterData(data);
        new FilterTask().execute();
    }

    private void loadFilterButtonBehavior() {
        // This is only reached from onPostExecute, which follows a dialog callback, so the dialog
        // has been set; red marks an active filter and gray means none.
        if (mContactFilterDialog.hasFilter()) {
            btnFilter.setColorFilter(getResources().getColor(R.color.redCustom));
        } else {
            btnFilter.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        }
    }



    /**
     * Shows a progress dialog, filters in the background, then puts the result in the adapter and
     * updates the count, search box and filter button on the UI thread.
     */
    private class FilterTask extends AsyncTask<Void, Void, ArrayList<Institution>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.wait));
        }

        @Override
        protected ArrayList<Institution> doInBackground(Void... voids) {
            // Always starts from the service's full list, not the adapter's current contents, so
            // each run replaces the previous filter instead of narrowing it further; the
            // selections are read by slot from the stored SparseArray and cast.
            return CallUtility.filterInstitutionAndDoctors(
                    3,
                    mContactInfoService.getCurrentCycle(),
                    null,
                    (Integer) mContactInfoService.getFilterData().get(6),
                    mContactInfoService.getInstitutionDoctorList(),
                    (ArrayList) mContactInfoService.getFilterData().get(0),
                    (ArrayList) mContactInfoService.getFilterData().get(1),
                    (ArrayList) mContactInfoService.getFilterData().get(2));
        }

        @Override
        protected void onPostExecute(ArrayList<Institution> institutionArrayList) {
            super.onPostExecute(institutionArrayList);
            mContactAdapter.setData(institutionArrayList);
            // Clears any search text without submitting it, so the new result is shown without the
            // old search narrowing it.
            svContact.setQuery("", false);
            loadContactCount();
            loadFilterButtonBehavior();
            // Closes the dialog opened in onPreExecute, only after the list and labels are
            // updated.
            mDialog.dismiss();
        }

    }
}
