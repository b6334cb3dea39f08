/*
 * Shows the current cycle day's call plan as two switchable lists: institutions with their
 * doctors, and off-territory activities. Both lists are fed from ACPService, which also holds the
 * category mode, the filter data and the selected cycle day. Views are bound in onViewCreated,
 * then the service and dialog helper are built in onActivityCreated before the toolbar, listeners,
 * adapters and lists are set up; anything touching acpService depends on that order. Buttons open
 * dialogs or the detail activity, and their results come back through the listener interfaces and
 * Notifier methods, which reload lists and recompute which buttons are visible.
 */
package com.zalvolia.sfelite.activities.main.fragment.acp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.zalvolia.sfelite.activities.main.dialog.calendar.CalendarDialog;
import com.zalvolia.sfelite.activities.main.dialog.contact.ContactDialog;
import com.zalvolia.sfelite.activities.main.dialog.contactfilter.ContactFilterDialog;
import com.zalvolia.sfelite.activities.main.dialog.declaredmissedcall.DeclaredMissedCallDialog;
import com.zalvolia.sfelite.activities.main.fragment.acp.detail.ACPDetailActivity;
import com.zalvolia.sfelite.adapters.ActivityAdapter;
import com.zalvolia.sfelite.adapters.ContactAdapter;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.utilities.CheckConfirmationStatus;
import com.zalvolia.sfelite.host.request.utilities.manager.CallManager;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.Plan;
import com.zalvolia.sfelite.object.utility.Token;
import com.zalvolia.sfelite.utilities.CallNoteUtility;
import com.zalvolia.sfelite.utilities.CallUtility;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.Notifier;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click handler for every button here, as the Notifier for background jobs and dialog
 * confirmations, and as the listener for both adapters and the filter, contact and calendar
 * dialogs.
 */
public class ACPFragment extends Fragment implements View.OnClickListener, Notifier, ContactAdapter.ContactAdapterListener,
        ActivityAdapter.ActivityAdapterListener, ContactFilterDialog.ContactFilterDialogListener, ContactDialog.ContactDialogListener,
        CalendarDialog.CalendarDialogListener {

    //region Class Members
    private View mView;
    /**
     * Progress dialog shared by the filter task and the confirmation-status download.
     * notifyActivity(Events, Object) dismisses it without a null check, so that callback relies on
     * downloadConfirmationStatus having set it first.
     */
    private Dialog mDialog;
    private ACPService acpService;
    private ActivityAdapter mActivityAdapter;
    private ContactAdapter mContactAdapter;
    private DialogHelper mDialogHelper;
    /**
     * Non-null only while a contact dialog is open. showContactDialog uses it to allow a single
     * instance, and onContactDialogDismiss clears it.
     */
    private ContactDialog mContactDialog;
    /**
     * Created only when the filter button is pressed. loadFilterButtonBehavior reads it and is
     * reached only from FilterTask, which runs after this dialog's filter callback.
     */
    private ContactFilterDialog mContactFilterDialog;
    private Toolbar toolbar;
    private AppCompatImageButton ibAddIncidental, btnFilter, ibSendAll;
    private LinearLayout llOverlay;
    private MaterialButtonToggleGroup mbtgCategory;
    private Button bContact, bActivity;
    private SearchView svContact;
    private RecyclerView rvContactList, rvActivityList;
    private TextView tvContactCount;
    private FloatingActionsMenu famOption;
    private FloatingActionButton fabSearchDoctor, fabUnprocessedCall, fabMissedCall;
    private FloatingActionButton fabCalendar, fabConfirmationStatus;
    //endregion

    public ACPFragment() {
    }

    //region Activity LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_acp, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI looks every view up through mView, so mView must be stored first.
        mView = view;
        initUI();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The service and dialog helper must exist before setup, because setup reads acpService
        // for the toolbar, the buttons and the list data.
        initializeVariables();
        setup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after setup on first display as well. It only notifies the adapter of the current
        // category and does not fetch new data.
        reloadList();
        setupButtonBehavior();
    }
    //endregion

    //region Setup
    private void initUI() {
        toolbar = mView.findViewById(R.id.toolbar);
        ibAddIncidental = mView.findViewById(R.id.ibAddIncidental);
        ibSendAll = mView.findViewById(R.id.ibSendAll);
        llOverlay = mView.findViewById(R.id.llOverlay);
        mbtgCategory = mView.findViewById(R.id.mbtgCategory);
        bContact = mView.findViewById(R.id.bContact);
        bActivity = mView.findViewById(R.id.bActivity);
        svContact = mView.findViewById(R.id.svContact);
        btnFilter = mView.findViewById(R.id.btnFilter);
        rvContactList = mView.findViewById(R.id.rvContactList);
        rvActivityList = mView.findViewById(R.id.rvActivityList);
        tvContactCount = mView.findViewById(R.id.tvContactCount);
        famOption = mView.findViewById(R.id.famOption);
        fabSearchDoctor = mView.findViewById(R.id.fabSearchDoctor);
        fabUnprocessedCall = mView.findViewById(R.id.fabUnprocessedCall);
        fabMissedCall = mView.findViewById(R.id.fabMissedCall);
        fabCalendar = mView.findViewById(R.id.fabCalendar);
        fabConfirmationStatus = mView.findViewById(R.id.fabConfirmationStatus);
    }

    private void initializeVariables() {
        // The service holds the state the whole fragment reads: category mode, filter data, cycle
        // and cycle day.
        acpService = new ACPService(getContext());
        mDialogHelper = new DialogHelper(getContext());
    }

    private void setup() {
        setupToolbar();
        setupInterfaceBehavior();
        setupButtonBehavior();
        setupAdapters();
        loadList();
    }

    private void setupToolbar() {
        // A module-configured name is used as the title when present. A null result falls back to
        // the string resource.
        String dynamicTitle = DataLayer.module.getName("ACP");
        toolbar.setTitle(dynamicTitle == null ? getActivity().getString(R.string.acp_title) : dynamicTitle);
        // The subtitle describes the selected cycle day. It is set again from
        // onCycleCalendarDateSelected when the user picks another day.
        toolbar.setSubtitle(acpService.getCurrentCycleDayDescription());
        ((MainActivity) getActivity()).setToolbar(toolbar);
    }

    private void setupInterfaceBehavior() {
        ibSendAll.setOnClickListener(this);
        ibAddIncidental.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        famOption.setOnClickListener(this);
        fabSearchDoctor.setOnClickListener(this);
        fabUnprocessedCall.setOnClickListener(this);
        fabMissedCall.setOnClickListener(this);
        fabCalendar.setOnClickListener(this);
        fabConfirmationStatus.setOnClickListener(this);
        llOverlay.setOnClickListener(this);
        // The overlay is made clickable so that taps behind the expanded menu land on it and
        // collapse the menu, instead of reaching the lists.
        llOverlay.setClickable(true);

        //Set category button text
        bContact.setText(CustomerDescription.getCustomer());
        // The two category buttons take their labels from CustomerDescription, the same text used
        // in the count line.
        bActivity.setText(CustomerDescription.getOffTerritory());

        //Set fab title
        fabSearchDoctor.setTitle(String.format(getString(R.string.search_custom_doctors_calls), CustomerDescription.getCustomer()));

        //Set contact and activity list layouts
        rvContactList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Both lists get their own layout manager here, once, before loadList attaches the
        // adapters.
        rvActivityList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Expanding the menu shows the overlay and the five sub-buttons; collapsing hides them
        // again through hideFabOptionButtons.
        famOption.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                hideFabOptionButtons(false);
            }

            @Override
            public void onMenuCollapsed() {
                hideFabOptionButtons(true);
            }
        });

        svContact.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning true marks the submit as handled. Filtering already happened on each
                // text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Search text goes to the adapter of the current category only. The count line is
                // then rebuilt from that adapter's filtered contents.
                switch (acpService.getCategoryMode()) {
                    case Contact:
                        mContactAdapter.filter(newText);
                        loadContactCount();
                        break;
                    case Activity:
                        mActivityAdapter.filter(newText);
                        loadContactCount();
                        break;
                }
                return false;
            }
        });

        // Only the checked event acts, so the unchecked event for the button being left is
        // ignored. Each switch sets the mode, swaps the visible list and clears any filter and
        // query.
        mbtgCategory.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            switch (checkedId) {
                case R.id.bContact:
                    if (isChecked) {
                        acpService.setCategoryMode(Enums.CategoryMode.Contact);
                        showList();
                        resetFilter();
                    }
                    break;
                case R.id.bActivity:
                    if (isChecked) {
                        acpService.setCategoryMode(Enums.CategoryMode.Activity);
                        showList();
                        resetFilter();
                    }
                    break;
            }
        });
    }

    /**
     * The two checks on ibAddIncidental run in order, and the second always decides its final
     * visibility. For example, outside the cycle with an invalid cycle day, the first check hides
     * the button and the second shows it again. The menu keeps whatever the first check decided.
     */
    private void setupButtonBehavior() {
        if (!acpService.isWithinCycle()) {
            ibAddIncidental.setVisibility(View.GONE);
            famOption.setVisibility(View.GONE);
        }
        else {
            ibAddIncidental.setVisibility(View.VISIBLE);
            famOption.setVisibility(View.VISIBLE);
        }
        if (acpService.isCycleDayValid()) {
            ibAddIncidental.setVisibility(View.GONE);
        }
        else {
            ibAddIncidental.setVisibility(View.VISIBLE);
        }

        //Check if has unsent calls
        if (acpService.hasUnsentCalls()) {
            ibSendAll.setVisibility(View.VISIBLE);
        }
        else {
            ibSendAll.setVisibility(View.GONE);
        }
    }

    private void setupAdapters() {
        // Both adapters are created in ACP list mode and report selections back through this
        // fragment.
        mContactAdapter = new ContactAdapter(getContext(), this, Enums.ContactListMode.ContactListModeACP);
        mContactAdapter.setMode(0);

        mActivityAdapter = new ActivityAdapter(getContext(), this, Enums.ContactListMode.ContactListModeACP);

    }

    /**
     * A true argument hides the overlay and all five menu buttons; false shows them all.
     */
    private void hideFabOptionButtons(boolean hidden) {
        if (hidden) {
            llOverlay.setVisibility(View.GONE);
            fabSearchDoctor.setVisibility(View.GONE);
            fabUnprocessedCall.setVisibility(View.GONE);
            fabMissedCall.setVisibility(View.GONE);
            fabCalendar.setVisibility(View.GONE);
            fabConfirmationStatus.setVisibility(View.GONE);
        }
        else {
            llOverlay.setVisibility(View.VISIBLE);
            fabSearchDoctor.setVisibility(View.VISIBLE);
            fabUnprocessedCall.setVisibility(View.VISIBLE);
            fabMissedCall.setVisibility(View.VISIBLE);
            fabCalendar.setVisibility(View.VISIBLE);
            fabConfirmationStatus.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region List Load Handler
    private void loadList() {
        //Load Contact list
        rvContactList.setAdapter(mContactAdapter);
        // Both adapters are reattached and refilled from the service on every call. This is why
        // REFRESH and a calendar change go through here rather than through reloadList.
        mContactAdapter.setData(acpService.getInstitutionList());

        //Load Activity list
        rvActivityList.setAdapter(mActivityAdapter);
        mActivityAdapter.setData(acpService.getActivityList());

        // Switches list visibility to match the stored mode and refreshes the count line.
        showList();
    }

    private void showList() {
        // The filter button exists only for the contact list, so it is hidden in activity mode.
        switch (acpService.getCategoryMode()) {
            case Contact:
                btnFilter.setVisibility(View.VISIBLE);
                rvContactList.setVisibility(View.VISIBLE);
                rvActivityList.setVisibility(View.GONE);
                break;
            case Activity:
                btnFilter.setVisibility(View.GONE);
                rvContactList.setVisibility(View.GONE);
                rvActivityList.setVisibility(View.VISIBLE);
                break;
        }
        loadContactCount();
    }

    /**
     * Only the adapter of the current category is notified. The other adapter keeps its data until
     * loadList runs again.
     */
    private void reloadList() {
        switch (acpService.getCategoryMode()) {
            case Contact:
                mContactAdapter.notifyDataSetChanged();
                break;
            case Activity:
                mActivityAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void loadContactCount() {
        switch (acpService.getCategoryMode()) {
            case Contact:
                // In contact mode the count is the number of doctors across all institution
                // groups, not the number of institutions. For example, two institutions with 3 and
                // 4 doctors show 7. Activity mode counts adapter items.
                tvContactCount.setText(String.format(getResources().getString(R.string.doctor_count_format), CustomerDescription.getCustomer(), mContactAdapter.getAllGroupChildrenCount()));
                break;
            case Activity:
                tvContactCount.setText(String.format(getResources().getString(R.string.doctor_count_format), CustomerDescription.getOffTerritory(), mActivityAdapter.getItemCount()));
                break;
        }
    }

    private void loadFilterButtonBehavior() {
        // The filter icon turns red while the filter dialog reports an active filter, and gray
        // otherwise.
        if (mContactFilterDialog.hasFilter()) {
            btnFilter.setColorFilter(getResources().getColor(R.color.redCustom));
        }
        else {
            btnFilter.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        }
    }
    //endregion

    //region General Functions
    private void resetFilter() {
        // The stored filter is cleared before the contact data is read back from the service. When
        // the search text changes, clearing it also reaches onQueryTextChange with an empty
        // string, so the adapter filter is rerun.
        acpService.setFilterData(null);
        mContactAdapter.setData(acpService.getInstitutionList());
        svContact.setQuery("", true);
        // Gray matches the state with no filter. loadFilterButtonBehavior is not used here because
        // mContactFilterDialog may still be null.
        btnFilter.setColorFilter(getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * Decides whether an incidental call may be added. With no calls on the cycle, the contact
     * dialog opens directly. With calls and a plan, the plan status decides. With calls and no
     * plan, the restriction setting either blocks the action or asks for confirmation first.
     */
    private void processAllowIncidental() {
        //If there are calls on current cycle
        if (acpService.hasCallOnCurrentCycle()) {
            //If plan exists
            Plan plan;
            if ((plan = acpService.getPlan()) != null) {
                //Incidental calls are allowed only for plan status 2
                if (plan.getStatus() == 2) {
                    showContactDialog(Enums.ContactDialogMode.Incidental);
                }
                else {
                    mDialogHelper.customTitleMessage(getString(R.string.error), getString(R.string.plotting_incidental_error));
                }
            }
            //If no plan
            else {
                //If allow-incidental is disabled
                if (acpService.isRestrictIncidental()) {
                    mDialogHelper.customTitleMessage(getString(R.string.error), getString(R.string.plotting_incidental_disabled));
                }
                else {
                    // Confirming comes back as Events.ADD in notifyActivity(Events), which opens
                    // the contact dialog in Incidental mode.
                    mDialogHelper.confirmAndCancelEvent(this, Events.ADD, getContext().getString(R.string.warning), getString(R.string.incidental_warning));
                }
            }
        }
        //If no calls on current cycle
        else {
            showContactDialog(Enums.ContactDialogMode.Incidental);
        }
    }
    //endregion

    //region Dialogs
    private void showContactFilterDialog() {
        // The dialog is given the current filter data and this fragment. Its result arrives in
        // onFilterContact.
        mContactFilterDialog = new ContactFilterDialog(acpService.getFilterData(), this, Enums.ContactListMode.ContactListModeContactInfo);
        mContactFilterDialog.show(getParentFragmentManager(), null);
    }

    private void showDeclaredMissedCallDialog() {
        DeclaredMissedCallDialog declaredMissedCall = new DeclaredMissedCallDialog();
        declaredMissedCall.show(getParentFragmentManager(), null);
    }

    private void showContactDialog(Enums.ContactDialogMode mode) {
        //Allow only single instance
        if (mContactDialog == null) {
            // The category mode at creation is passed to the dialog. A second request while one is
            // open is ignored.
            mContactDialog = new ContactDialog(mode, acpService.getCategoryMode(), this);
            mContactDialog.show(getParentFragmentManager(), null);
        }
    }

    private void showCalendarDialog() {
        CalendarDialog calendarDialog = new CalendarDialog(acpService.getCycle(), this);
        calendarDialog.show(getParentFragmentManager(), null);
    }

    private void showContactACPDetail(Doctor doctor, long cycleDayId) {
        Intent intent = new Intent(getContext(), ACPDetailActivity.class);
        // The cycle set id, cycle number and cycle day id go out under these keys. Request code 1
        // is what onActivityResult checks when the detail activity returns.
        intent.putExtra("3M01", acpService.getCycle().getSetId());
        intent.putExtra("3M02", acpService.getCycle().getNumber());
        intent.putExtra("3C04", cycleDayId);
        intent.putExtra("CATEGORY_MODE", Enums.CategoryMode.Contact);
        // Contact details are located by the doctor's call id; activity details are located by the
        // off-territory call id below.
        intent.putExtra("CALL_ID", doctor.getCallId());
        startActivityForResult(intent, 1);
    }

    private void showActivityACPDetail(OffTerritoryCall offTerritoryCall) {
        Intent intent = new Intent(getContext(), ACPDetailActivity.class);
        intent.putExtra("3M01", acpService.getCycle().getSetId());
        intent.putExtra("3M02", acpService.getCycle().getNumber());
        intent.putExtra("3C04", offTerritoryCall.getCycleDayId());
        intent.putExtra("CATEGORY_MODE", Enums.CategoryMode.Activity);
        intent.putExtra("OFF_TERRITORY_CALL_ID", offTerritoryCall.getId());
        startActivityForResult(intent, 1);
    }
    //endregion

    @Override
    public void onClick(View v) {
        // Sub-buttons collapse the menu immediately before opening their dialog. The incidental
        // button and the overlay collapse it the normal way.
        switch (v.getId()) {
            case R.id.ibSendAll:
                sendAll();
                break;
            case R.id.ibAddIncidental:
                famOption.collapse();
                processAllowIncidental();
                break;
            case R.id.btnFilter:
                showContactFilterDialog();
                break;
            case R.id.llOverlay:
                famOption.collapse();
                break;
            case R.id.fabSearchDoctor:
                famOption.collapseImmediately();
                showContactDialog(Enums.ContactDialogMode.Default);
                break;
            case R.id.fabUnprocessedCall:
                famOption.collapseImmediately();
                showContactDialog(Enums.ContactDialogMode.Unprocessed);
                break;
            case R.id.fabMissedCall:
                famOption.collapseImmediately();
                showDeclaredMissedCallDialog();
                break;
            case R.id.fabCalendar:
                famOption.collapseImmediately();
                showCalendarDialog();
                break;
            case R.id.fabConfirmationStatus:
                famOption.collapseImmediately();
                downloadConfirmationStatus();
                break;
        }
    }

    //region Adapter Handler
    @Override
    public void onContactSelected(Doctor doctor) {
        // The cycle day comes from the doctor's call, so a call from another day opens under that
        // day.
        showContactACPDetail(doctor, doctor.getCallCycleDayId());
    }

    @Override
    public void onActivitySelected(OffTerritoryCall offTerritoryCall) {
        showActivityACPDetail(offTerritoryCall);
    }
    //endregion

    //region Filter Handler
    @Override
    public void onFilterContact(SparseArray<Object> filterData) {
        // The filter is stored in the service before the task starts, because doInBackground reads
        // it back from there.
        acpService.setFilterData(filterData);
        new FilterTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class FilterTask extends AsyncTask<Void, Void, ArrayList<Institution>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog goes into the shared mDialog field and is dismissed at the end
            // of onPostExecute.
            mDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.wait));
        }

        @Override
        protected ArrayList<Institution> doInBackground(Void... params) {
            // Reads slots 6, 0, 1 and 2 of the stored filter data and passes them, with the cycle,
            // the cycle day and the full institution list, to the shared filter utility off the
            // main thread.
            return CallUtility.filterInstitutionAndDoctors(1, acpService.getCycle(), acpService.getCycleDay(),
                    (Integer) acpService.getFilterData().get(6),
                    acpService.getInstitutions(),
                    (ArrayList) acpService.getFilterData().get(0),
                    (ArrayList) acpService.getFilterData().get(1),
                    (ArrayList) acpService.getFilterData().get(2));
        }

        @Override
        protected void onPostExecute(ArrayList<Institution> results) {
            super.onPostExecute(results);

            // The filtered institutions replace the contact adapter's data. The search text is
            // then cleared without submitting, the count is recomputed and the filter icon
            // recolored before the progress dialog closes.
            mContactAdapter.setData(results);

            svContact.setQuery("", false);
            loadContactCount();
            loadFilterButtonBehavior();

            mDialog.dismiss();
        }
    }
    //endregion

    //region Send All Handler
    private void sendAll() {
        // The outcome comes back through notifyActivity(Events, String) as SUCCESS or FAIL.
        new CallManager(getContext(), this).sendAll();
    }
    //endregion

    //region Confirmation Status Handler
    private void downloadConfirmationStatus() {
        // The dialog is kept in mDialog. notifyActivity(Events, Object) dismisses it when the
        // download reports back, and the FAIL branch dismisses it if it is still showing.
        mDialog = ProgressDialog.show(getContext(), String.format(getString(R.string.msg_check_confirmation_status), "Current"), getString(R.string.wait));
        new CheckConfirmationStatus(getContext(), this).download(acpService.getCycle().getSetId(), acpService.getCycle().getNumber());
    }
    //endregion

    //region Interface Handler
    @Override
    public void notifyActivity() {

    }

    @Override
    public void notifyActivity(Events event, MenuItem menuItem, Object object) {

    }

    /**
     * On SUCCESS, unsent call notes are checked for errors. With errors, the message joins the
     * success text, the server message unless it is the "__EMPTY_STRING__" marker, and the note
     * feedback. For example, a marker message with feedback gives the success text followed
     * directly by the feedback.
     */
    @Override
    public void notifyActivity(Events event, String errorMessage) {
        switch (event) {
            case SUCCESS:
                String errorFeedback = new CallNoteUtility(getActivity(), true).checkErrorsForUnsentCallNotes();
                if (errorFeedback.length() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(getString(R.string.send_call_batch_success));

                    if (!errorMessage.equals("__EMPTY_STRING__")) {
                        stringBuilder.append("\n\n");
                        stringBuilder.append(errorMessage);
                    }
                    if (errorFeedback.length() > 0) {
                        stringBuilder.append(errorFeedback);
                    }

                    // REFRESH is handed to the helper along with this Notifier. The REFRESH case
                    // of notifyActivity(Events) reloads the lists and the buttons.
                    mDialogHelper.messageAndNotify(this, stringBuilder.toString(), Events.REFRESH);
                }
                else {
                    mDialogHelper.messageAndNotify(this, getString(R.string.send_call_batch_success), Events.REFRESH);
                }
                break;
            case FAIL:
                // The null and showing check is needed because a send-all failure can arrive when
                // no progress dialog was ever created.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialogHelper.messageAndNotify(this, errorMessage, Events.REFRESH);
                break;
        }
    }

    @Override
    public void notifyActivity(Events event, Object data) {
        // Reached when the confirmation-status download reports data. The progress dialog closes,
        // then the same refresh as REFRESH runs.
        mDialog.dismiss();
        notifyActivity(Events.REFRESH);
    }

    @Override
    public void notifyActivity(Events event) {
        switch (event) {
            case REFRESH:
                // REFRESH refetches both lists and recomputes button visibility.
                loadList();
                setupButtonBehavior();
                break;
            case ADD:
                // Reached after the user confirms the incidental warning.
                showContactDialog(Enums.ContactDialogMode.Incidental);
                break;
        }
    }
    //endregion

    //region Contact Dialog Handler
    @Override
    public void onIncidentalAdd(List<Doctor> doctorList, List<OffTerritoryCall> offTerritoryCallList) {
        // The dialog is dismissed first, then the calls are stored through the service, and only
        // then are the lists rebuilt so they include the new calls.
        onContactDialogDismiss();
        acpService.insertIncidentalCalls(doctorList, offTerritoryCallList);
        reloadListWithAddedIncidental(doctorList, offTerritoryCallList);
    }

    private void reloadListWithAddedIncidental(List<Doctor> doctorList, List<OffTerritoryCall> offTerritoryCallList) {
        // Doctors take precedence: if both lists have entries, the contact category is shown. With
        // no doctors and two activities, the activity category is shown. With both lists empty,
        // the mode is unchanged.
        boolean hasDoctors = doctorList != null && doctorList.size() > 0;
        boolean hasActivities = offTerritoryCallList != null && offTerritoryCallList.size() > 0;

        if (hasDoctors) {
            // Checking the button also fires the toggle listener, which sets the mode, swaps lists
            // and resets the filter. The explicit mode set keeps the service state right even if
            // the button was already checked and no event fires.
            mbtgCategory.check(R.id.bContact);
            acpService.setCategoryMode(Enums.CategoryMode.Contact);
        } else if (hasActivities) {
            mbtgCategory.check(R.id.bActivity);
            acpService.setCategoryMode(Enums.CategoryMode.Activity);
        }

        // The lists are reloaded and the filter cleared before expanding, so expansion acts on the
        // final, unfiltered contact data.
        loadList();
        resetFilter();

        if (hasDoctors) {
            //expand view with incidental call
            expandContactList(doctorList);
        }
    }

    private void expandContactList(List<Doctor> doctorList) {
        //Expand institutions containing any of the given doctors
        if (doctorList != null && doctorList.size() > 0) {
            // Every institution row is scanned. Inner loops compare doctor ids and stop at the
            // first match, so each institution is expanded at most once, even if it holds several
            // added doctors.
            for (int cont = 0; cont < mContactAdapter.getItemCount(); cont++) {
                Institution institution = mContactAdapter.getInstitution(cont);
                if (institution != null) {
                    boolean found = false;
                    for (Doctor currentDoctor : institution.getDoctors()) {
                        for (Doctor addedDoctor : doctorList) {
                            if (currentDoctor.getId() == addedDoctor.getId()) {
                                found = true;
                                mContactAdapter.expandItems(cont, false);
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTokenProcess(Token token) {
        // The token key must be numeric, since Integer.parseInt throws on any other string. Keys
        // 1, 3, 4 and 5 open a contact call, key 2 tags a missed call, and keys 6 to 9 open an
        // activity. Other keys do nothing.
        switch (Integer.parseInt(token.getKey())) {
            case 1:
            case 3:
            case 4:
            case 5:
                Call call = (Call) token.getValue();
                Doctor doctor = acpService.getCallDoctor(call);
                // The detail screen starts before the dialog is dismissed, and the cycle day comes
                // from the call itself.
                showContactACPDetail(doctor, call.getCycleDayId());
                onContactDialogDismiss();
                break;
            case 2:
                Call missedCall = (Call) token.getValue();
                // Tagging happens for any setting value other than 1. With 1, nothing happens here
                // and the contact dialog stays open.
                if (acpService.getMissedCallAdditionalSetting() != 1) {
                    acpService.tagCallAsMissed(missedCall);
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                showActivityACPDetail((OffTerritoryCall) token.getValue());
                onContactDialogDismiss();
                break;
        }
    }

    @Override
    public void onContactDialogDismiss() {
        // Assumes a dialog is open. Clearing the field lets showContactDialog create a new one
        // next time.
        mContactDialog.dismiss();
        mContactDialog = null;
    }
    //endregion

    //region Calendar Dialog Handler
    @Override
    public void onCycleCalendarDateSelected(CycleDay cycleDay) {
        // The day is set before validation values are recomputed. The filter reset, list reload,
        // button check and subtitle all read that new state, so they must run after it.
        acpService.setCycleDay(cycleDay);
        acpService.loadCycleValidationValues();
        resetFilter();
        loadList();
        setupButtonBehavior();
        setupToolbar();
    }
    //endregion

    //region On Activity Result
    private void reloadListFromRecovered(Intent data) {
        // The detail activity returns the category it ended in, and the fragment switches to it.
        Enums.CategoryMode categoryMode = (Enums.CategoryMode) data.getSerializableExtra("CATEGORY_MODE");
        acpService.setCategoryMode(categoryMode);

        // A missing extra reads as 0. If the service finds no cycle day for the id, the mode is
        // set but nothing is reloaded.
        long cycleDayId = data.getLongExtra("CYCLE_DAY_ID", 0);
        if (acpService.getCycleDay(cycleDayId) != null) {
            //load list of recovered cycle day
            onCycleCalendarDateSelected(acpService.getCycleDay(cycleDayId));

            if (categoryMode == Enums.CategoryMode.Contact) {
                //expand list
                long doctorId = data.getLongExtra("DOCTOR_ID", 0);
                // The single recovered doctor is wrapped in a list, so the institution holding
                // that doctor is expanded after the reload.
                expandContactList(Arrays.asList(acpService.getDoctor(doctorId)));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK restores the returned day and category. Any other
        // result just refreshes the current adapter and the buttons.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            reloadListFromRecovered(data);
        } else {
            reloadList();
            setupButtonBehavior();
        }
    }
    //endregion
}
