/*
 * Shows a full-screen filter dialog for a contact list. It has three check lists (institution,
 * specialization, class) and one radio group whose meaning depends on the list mode. Earlier
 * filter state in the constructor's SparseArray goes to a ContactFilterService, which supplies the
 * check list items and the saved radio index. onViewCreated binds the views first, and then
 * onActivityCreated builds the service and fills them. Reset clears the items in place. Done has
 * the service pack the checked items and the radio index into the SparseArray, then hands it to
 * the listener.
 */
package com.zalvolia.sfelite.activities.main.dialog.contactfilter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.adapters.CheckListViewAdapter;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.object.utility.CheckListViewItem;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.google.android.material.button.MaterialButton;

/**
 * Implementing OnClickListener lets one onClick serve the close, reset and done buttons,
 * dispatching on the clicked view's id.
 */
public class ContactFilterDialog extends DialogFragment implements View.OnClickListener {
    //region UIs
    private View mView;
    private AppCompatImageButton ibClose;
    private TextView tvInstitution, tvSpecialization;
    private LinearLayout llCallFilterContainer, llPlanFilterContainer;
    private MaterialButton bReset, bDone;
    private RadioGroup rgCallFilter, rgPlanFilter;
    private ListView rvInstitution, rvSpecialization, rvClass;
    //endregion

    private SparseArray<Object> mFilterData;
    /**
     * Created in setupVariables, so it stays null until onActivityCreated runs setup; the click
     * handlers and hasFilter all depend on it.
     */
    private ContactFilterService mContactFilterService;
    private ContactFilterDialogListener mListener;
    private CheckListViewAdapter mInstitutionAdapter, mSpecializationAdapter, mClassAdapter;

    //region flags
    private boolean mHasCallFilter = true;
    /**
     * Chooses which radio container is visible and how radio ids map to indexes; a null mode makes
     * setup dismiss the dialog.
     */
    private Enums.ContactListMode mContactListMode;
    //endregion

    //region Constructors
    public ContactFilterDialog() {
    }

    /**
     * The no-argument constructor leaves the filter data, listener and mode unset. A switch on a
     * null mode throws, so setup dismisses a dialog the system recreated through it.
     */
    public ContactFilterDialog(SparseArray<Object> filterData, ContactFilterDialogListener mListener, Enums.ContactListMode mContactListMode) {
        this.mFilterData = filterData;
        this.mListener = mListener;
        this.mContactListMode = mContactListMode;
    }

    /**
     * Same as the three-argument form but can hide the call filter: with hasCallFilter false, ACP
     * and ContactInfo modes show neither radio container, while MCP mode is unaffected.
     */
    public ContactFilterDialog(SparseArray<Object> filterData, ContactFilterDialogListener mListener, Enums.ContactListMode mContactListMode, boolean hasCallFilter) {
        this.mFilterData = filterData;
        this.mListener = mListener;
        this.mContactListMode = mContactListMode;
        this.mHasCallFilter = hasCallFilter;
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before content is attached to the window, which is why the
        // title bar is dropped here, ahead of inflating the layout.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_contact_filter_dialog, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty onBackPressed override makes the back key do nothing, so the dialog closes
        // only through the close or done buttons or a dismiss from code.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
            }
        };
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Setting MATCH_PARENT in onStart, once the window exists, makes the dialog fill the
            // screen; the transparent background removes the default dialog frame so only the
            // layout's views show.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        initUI();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists by this point so its animation can be set; setup runs after
        // onViewCreated has bound every view field it touches.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismissAllowingStateLoss dismisses even after the host has saved its state, where a
        // plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    private void initUI() {
        tvInstitution = mView.findViewById(R.id.tvInstitution);
        tvSpecialization = mView.findViewById(R.id.tvSpecialization);

        ibClose = mView.findViewById(R.id.ibClose);
        bReset = mView.findViewById(R.id.bReset);
        bDone = mView.findViewById(R.id.bDone);

        ibClose.setOnClickListener(this);
        bReset.setOnClickListener(this);
        bDone.setOnClickListener(this);

        llCallFilterContainer = mView.findViewById(R.id.llCallFilterContainer);
        llPlanFilterContainer = mView.findViewById(R.id.llPlanFilterContainer);
        rgCallFilter = mView.findViewById(R.id.rgCallFilter);
        rgPlanFilter = mView.findViewById(R.id.rgPlanFilter);

        rvInstitution = mView.findViewById(R.id.rvInstitution);
        rvSpecialization = mView.findViewById(R.id.rvSpecialization);
        rvClass = mView.findViewById(R.id.rvClass);

        // Header labels come from CustomerDescription rather than from fixed layout strings.
        tvInstitution.setText(CustomerDescription.getGroupName());
        tvSpecialization.setText(CustomerDescription.getSpecialization());
    }

    private void setup() {
        if (mContactListMode == null) {
            dismiss();
            return;
        }
        setupVariables();
        setupInterfaceValues();
    }

    private void setupVariables() {

        //region setup ContactFilterService
        mContactFilterService = new ContactFilterService(getActivity(), mFilterData);
        //endregion

    }

    private void setupInterfaceValues() {

        //region set selected radio
        int resId = 0;
        // The saved radio index maps to a button id: in ACP and ContactInfo modes 0, 1 and 2 pick
        // all, with and without call; in MCP mode 0 to 3 pick all, with, without and partial plan.
        // For example, a saved 3 in MCP mode checks rbPartialPLan.
        switch (mContactListMode) {
            case ContactListModeACP:
            case ContactListModeContactInfo:
                llCallFilterContainer.setVisibility(View.VISIBLE);
                llPlanFilterContainer.setVisibility(View.GONE);
                switch (mContactFilterService.getSelectedRadio()) {
                    case 0:
                        resId = R.id.rbAllCall;
                        break;
                    case 1:
                        resId = R.id.rbWithCall;
                        break;
                    case 2:
                        resId = R.id.rbWithoutCall;
                        break;
                }

                // Hiding both containers still leaves a call radio button checked, so
                // getSelectedRadioFilter keeps returning the saved call index at Done.
                if (!mHasCallFilter) {
                    llCallFilterContainer.setVisibility(View.GONE);
                    llPlanFilterContainer.setVisibility(View.GONE);
                }
                break;
            case ContactListModeMCP:
                llCallFilterContainer.setVisibility(View.GONE);
                llPlanFilterContainer.setVisibility(View.VISIBLE);
                switch (mContactFilterService.getSelectedRadio()) {
                    case 0:
                        resId = R.id.rbAllPlan;
                        break;
                    case 1:
                        resId = R.id.rbWithPlans;
                        break;
                    case 2:
                        resId = R.id.rbWithoutPlans;
                        break;
                    case 3:
                        resId = R.id.rbPartialPLan;
                        break;
                }
                break;
        }
        // RadioButton.toggle only checks an unchecked button and never unchecks it; the RadioGroup
        // then clears the other buttons in that group.
        RadioButton selectedRadioButton = mView.findViewById(resId);
        selectedRadioButton.toggle();
        //endregion

        //region setup Institution's check list
        mInstitutionAdapter = new CheckListViewAdapter(getActivity(), mContactFilterService.getInstitutions());
        // getInstitutions returns the same cached list on every call, so this adapter,
        // resetFilters and the service's getFilteredData all work on one set of items.
        rvInstitution.setAdapter(mInstitutionAdapter);
        rvInstitution.setNestedScrollingEnabled(true);
        //endregion

        //region setup Specialization's check list
        mSpecializationAdapter = new CheckListViewAdapter(getActivity(), mContactFilterService.getSpecializations());
        rvSpecialization.setAdapter(mSpecializationAdapter);
        rvSpecialization.setNestedScrollingEnabled(true);
        //endregion

        //region setup DoctorClass' check list
        mClassAdapter = new CheckListViewAdapter(getActivity(), mContactFilterService.getClasses());
        rvClass.setAdapter(mClassAdapter);
        rvClass.setNestedScrollingEnabled(true);
        //endregion

    }

    /**
     * Items are unchecked in place and the three adapters are then told to redraw; nothing reaches
     * the listener until Done is pressed.
     */
    private void resetFilters() {
        //uncheck institutions
        if (mContactFilterService.getInstitutions() != null)
            for (CheckListViewItem institution : mContactFilterService.getInstitutions())
                if (institution.isChecked())
                    institution.setChecked(false);

        //uncheck specializations
        if (mContactFilterService.getSpecializations() != null)
            for (CheckListViewItem specialization : mContactFilterService.getSpecializations())
                if (specialization.isChecked())
                    specialization.setChecked(false);

        //uncheck classes
        if (mContactFilterService.getClasses() != null)
            for (CheckListViewItem doctorClass : mContactFilterService.getClasses())
                if (doctorClass.isChecked())
                    doctorClass.setChecked(false);

        // Only the radio group shown for the current mode is reset to its "all" button; a mode
        // outside these cases leaves the radios as they are.
        switch (mContactListMode) {
            case ContactListModeACP:
            case ContactListModeContactInfo:
                //reset Call filter
                RadioButton radioButton = mView.findViewById(R.id.rbAllCall);
                radioButton.toggle();
                break;
            case ContactListModeMCP:
                //reset Plan filter
                radioButton = mView.findViewById(R.id.rbAllPlan);
                radioButton.toggle();
                break;
        }

        // The items were changed directly rather than through the adapters, so each adapter must
        // be notified before the lists redraw the cleared checks.
        mInstitutionAdapter.notifyDataSetChanged();
        mSpecializationAdapter.notifyDataSetChanged();
        mClassAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibClose:
                dismiss();
                break;
            case R.id.bReset:
                this.resetFilters();
                break;
            case R.id.bDone:
                // getFilteredData also records the radio index in the service, which hasFilter
                // reads afterwards.
                mListener.onFilterContact(getFilteredData());
                dismiss();
                break;
        }
    }

    /**
     * The service fills keys 0 to 5 and this adds key 6, the radio index, for example 2 for
     * "without call" in ACP mode. When the constructor got a SparseArray, that same instance is
     * filled and returned, so the caller's array is updated in place.
     */
    private SparseArray<Object> getFilteredData() {
        SparseArray<Object> filteredData = mContactFilterService.getFilteredData();

        mContactFilterService.setSelectedCallFilter(getSelectedRadioFilter());
        filteredData.put(6, mContactFilterService.getSelectedCallFilter());

        return filteredData;
    }

    /**
     * Maps the checked button of the group for this mode back to the index that
     * setupInterfaceValues reads; any other id, including the "all" buttons, gives 0.
     */
    private int getSelectedRadioFilter() {
        switch (mContactListMode) {
            case ContactListModeACP:
            case ContactListModeContactInfo:
                int rbId = rgCallFilter.findViewById(rgCallFilter.getCheckedRadioButtonId()).getId();
                switch (rbId) {
                    case R.id.rbWithCall:
                        return 1;
                    case R.id.rbWithoutCall:
                        return 2;
                    default:
                        return 0;
                }
            case ContactListModeMCP:
                rbId = rgPlanFilter.findViewById(rgPlanFilter.getCheckedRadioButtonId()).getId();
                switch (rbId) {
                    case R.id.rbWithPlans:
                        return 1;
                    case R.id.rbWithoutPlans:
                        return 2;
                    case R.id.rbPartialPLan:
                        return 3;
                    default:
                        return 0;
                }
            default:
                return 0;
        }
    }

    /**
     * Receives the SparseArray filled at keys 0 to 6 when Done is pressed.
     */
    public interface ContactFilterDialogListener {
        void onFilterContact(SparseArray<Object> filterData);
    }

    /**
     * Delegates to the service, so it can be called only after setup has created it; it reports
     * the state packed at the last Done.
     */
    public boolean hasFilter() {
        return mContactFilterService.hasFilter();
    }
}
