/*
 * Lists the doctors or off-territory activities planned in one cycle. The category mode and the
 * cycle's set id and number come from the starting intent. onCreate must copy those into
 * MCPContactListService before the toolbar and list are built, since both read the mode and cycle
 * from it. The search box filters whichever adapter is active, and the filter dialog reruns
 * institution filtering on a background task. Selecting a row opens MCPPlotActivity for that
 * doctor or activity, and returning to this screen only rebinds the existing adapter.
 */
package com.zalvolia.sfelite.activities.main.fragment.mcp.list;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.dialog.contactfilter.ContactFilterDialog;
import com.zalvolia.sfelite.activities.main.fragment.mcp.plot.MCPPlotActivity;
import com.zalvolia.sfelite.adapters.ActivityAdapter;
import com.zalvolia.sfelite.adapters.ContactAdapter;
import com.zalvolia.sfelite.adapters.DividerItemDecoration;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.PlanUtility;

import java.util.ArrayList;

public class MCPContactListActivity extends AppCompatActivity implements ContactAdapter.ContactAdapterListener,
                                                                            ActivityAdapter.ActivityAdapterListener,
                                                                                ContactFilterDialog.ContactFilterDialogListener{

    private MCPContactListService mMCPContactListService;

    // UI members
    private Toolbar mToolbar;
    private SearchView svContact;
    private AppCompatImageButton btnFilter;
    private RecyclerView rvContactList;
    private TextView tvContactCount;

    // Adapters
    private ContactAdapter mContactAdapter;
    private ActivityAdapter mActivityAdapter;

    //Dialog
    private ContactFilterDialog mContactFilterDialog;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcp_contact_list);

        // Order matters: the service must exist before loadIntentValues fills it, and the mode
        // must be set before setupToolbar and loadList switch on it.
        loadValues();
        loadIntentValues();
        initUI();
        setupToolbar();
        loadList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadValues() {
        mMCPContactListService = new MCPContactListService(this);
    }

    private void loadIntentValues() {
        Intent intent = getIntent();

        // Get extra values
        Enums.CategoryMode categoryMode = (Enums.CategoryMode) intent.getSerializableExtra("CATEGORY_MODE");

        // The cycle set id and number arrive under the "3M01" and "3M02" keys and default to 0
        // when absent. pushCalendarPlotActivity uses the same keys to forward them.
        long cycleSetId = intent.getLongExtra("3M01", 0L);
        int cycleNumber = intent.getIntExtra("3M02", 0);

        // Set cycle
        mMCPContactListService.setCalendarCategoryMode(categoryMode);
        mMCPContactListService.setupCycle(cycleSetId, cycleNumber);
    }

    private void initUI() {
        // Find components
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        svContact = (SearchView)findViewById(R.id.svContact);
        btnFilter = (AppCompatImageButton) findViewById(R.id.btnFilter);
        rvContactList = (RecyclerView)findViewById(R.id.rvContactList);
        tvContactCount = (TextView)findViewById(R.id.tvContactCount);

        //SearchView Listener
        svContact.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks a submit as handled, so pressing search adds nothing to the
                // live filtering below.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change filters the current mode's adapter and then refreshes the
                // count, so the label tracks the visible rows.
                switch (mMCPContactListService.getCalendarCategoryMode()){
                    case Contact:
                        mContactAdapter.filter(newText);
                        loadContactCount();
                        break;
                    case Activity:
                        mActivityAdapter.filter(newText);
                        loadContactCount();
                        break;
                }

                // Returning false leaves the SearchView to run its default action for the change.
                return false;
            }

        });
        //Filter Button
        btnFilter.setOnClickListener(view -> showContactFilterDialog());

        // RecyclerView
        rvContactList.setLayoutManager(new LinearLayoutManager(this));
        rvContactList.addItemDecoration(new DividerItemDecoration(this));
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title is the display name the data layer holds for the module keyed "MCP".
            String module = DataLayer.module.getName("MCP");
            getSupportActionBar().setTitle(module);

            // The subtitle joins the customer or off-territory label with the word for cycle and
            // its number, e.g. "<label> - <cycle> 3" for cycle 3.
            switch (mMCPContactListService.getCalendarCategoryMode()){
                case Contact:
                    getSupportActionBar().setSubtitle(CustomerDescription.getCustomer() + " - " + getResources()
                            .getString(R.string.cycle)+ " "+ mMCPContactListService.getCycle().getNumber());
                    break;
                case Activity:
                    getSupportActionBar().setSubtitle(CustomerDescription.getOffTerritory() + " - " + getResources()
                            .getString(R.string.cycle)+ " "+ mMCPContactListService.getCycle().getNumber());
                    break;
            }

            // Navigation
            mToolbar.setNavigationOnClickListener(view -> finish());
        }
    }

    private void loadList(){
        // The old adapter is detached before a new one is built for the current mode.
        rvContactList.setAdapter(null);

        switch (mMCPContactListService.getCalendarCategoryMode()) {
            case Contact:
                mContactAdapter = new ContactAdapter(this, this, Enums.ContactListMode.ContactListModeMCP);
                mContactAdapter.setMode(0);

                rvContactList.setAdapter(mContactAdapter);

                // getInstitutionList also keeps the list in the service, which FilterTask later
                // reads through getInstitutions.
                mContactAdapter.setData(mMCPContactListService.getInstitutionList(), mMCPContactListService.getCycle());
                // expandAll opens every institution group so its doctors are visible and counted.
                mContactAdapter.expandAll();
                // The filter button is shown only for contacts, because FilterTask works on
                // institutions; activity mode hides it.
                btnFilter.setVisibility(View.VISIBLE);
                break;
            case Activity:
                mActivityAdapter = new ActivityAdapter(this, this, Enums.ContactListMode.ContactListModeMCP);
                rvContactList.setAdapter(mActivityAdapter);
                mActivityAdapter.setData(mMCPContactListService.getActivityList(), mMCPContactListService.getCycle());
                btnFilter.setVisibility(View.GONE);
                break;
        }

        loadContactCount();
    }

    private void reloadList(){
        switch (mMCPContactListService.getCalendarCategoryMode()){
            case Contact:
                // This only rebinds the adapter's current data; nothing is fetched again from the
                // data layer.
                mContactAdapter.notifyDataSetChanged();
                break;
            case Activity:
                mActivityAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void loadContactCount(){
        switch (mMCPContactListService.getCalendarCategoryMode()){
            case Contact:
                // In contact mode the count is the number of doctors under all institution groups,
                // not the number of institutions. In activity mode it is the adapter's item count.
                tvContactCount.setText(String.format(getResources().getString(R.string.doctor_count_format),
                        CustomerDescription.getCustomer(), mContactAdapter.getAllGroupChildrenCount()));
                break;
            case Activity:
                tvContactCount.setText(String.format(getResources().getString(R.string.doctor_count_format),
                        CustomerDescription.getOffTerritory(), mActivityAdapter.getItemCount()));
                break;
        }
    }

    private void showContactFilterDialog(){
        // A new dialog is built on every click and seeded with the service's last filter data,
        // which stays null until onFilterContact first sets it.
        mContactFilterDialog = new ContactFilterDialog(mMCPContactListService.getFilterData(), MCPContactListActivity.this, Enums.ContactListMode.ContactListModeMCP);
        mContactFilterDialog.show(getSupportFragmentManager(), null);
    }

    private void loadFilterButtonBehavior(){
        // Red marks an active filter and gray marks none. The check reads the dialog most recently
        // created by showContactFilterDialog.
        if(mContactFilterDialog.hasFilter()){
            btnFilter.setColorFilter(getResources().getColor(R.color.redCustom));
        } else {
            btnFilter.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        }
    }

    private void pushCalendarPlotActivity(long instDocId, long activityId){
        Intent intent = new Intent(MCPContactListActivity.this, MCPPlotActivity.class);

        intent.putExtra("CATEGORY_MODE", mMCPContactListService.getCalendarCategoryMode());
        intent.putExtra("3M01", mMCPContactListService.getCycle().getSetId());
        intent.putExtra("3M02", mMCPContactListService.getCycle().getNumber());
        intent.putExtra("3J34", instDocId);
        intent.putExtra("ACTIVITY_ID", activityId);
        // A doctor passes -1 as the activity id and an activity passes -1 as the instDocId, so
        // only one id is meaningful. The plot screen is always opened as editable from this list.
        intent.putExtra("EDITABLE", true);

        startActivity(intent);
    }

    @Override
    public void onActivitySelected(OffTerritoryCall activity) {
        pushCalendarPlotActivity(-1L, activity.getId());
    }

    @Override
    public void onContactSelected(Doctor doctor) {
        pushCalendarPlotActivity(doctor.getInstDocId(), -1L);
    }

    @Override
    public void onFilterContact(SparseArray<Object> filterData) {
        mMCPContactListService.setFilterData(filterData);
        // Filtering runs off the main thread while a progress dialog covers the screen.
        new FilterTask().execute();
    }

    private class FilterTask extends AsyncTask<Void, Void, ArrayList<Institution>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = ProgressDialog.show(MCPContactListActivity.this,
                    getResources().getString(R.string.loading), getResources().getString(R.string.wait));
        }

        @Override
        protected ArrayList<Institution> doInBackground(Void... voids) {
            // Filter data keys: 6 promo product, 0 specialties, 1 segmentation, 2 territory
            return PlanUtility.filterInstitutionAndDoctors(mMCPContactListService.getCycle(),
                    (Integer) mMCPContactListService.getFilterData().get(6),
                    mMCPContactListService.getInstitutions(),
                    (ArrayList) mMCPContactListService.getFilterData().get(0),
                    (ArrayList) mMCPContactListService.getFilterData().get(1),
                    (ArrayList) mMCPContactListService.getFilterData().get(2),
                    mMCPContactListService.getCycle().getSetId(),
                    mMCPContactListService.getCycle().getNumber());
        }

        @Override
        protected void onPostExecute(ArrayList<Institution> result) {
            super.onPostExecute(result);
            // The filtered result replaces the adapter data. The search text is cleared without
            // submitting, so the new list is not narrowed by the old query.
            mContactAdapter.setData(result);
            mContactAdapter.expandAll();
            svContact.setQuery("", false);
            loadContactCount();
            loadFilterButtonBehavior();
            // The progress dialog is dismissed last, after the list, count and button color are
            // updated.
            mDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so its first call just rebinds the list that
        // was freshly loaded.
        reloadList();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown on this screen.
        return false;
    }
}
