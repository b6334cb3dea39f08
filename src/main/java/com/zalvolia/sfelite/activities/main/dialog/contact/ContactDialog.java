/*
 * Full-screen dialog fragment that lets the user pick either a contact (institutions with their
 * doctors) or an off-territory activity, see the calls for that pick, and choose what to do with
 * one call. A ContactDialogService built in setup holds the modes, selections, filter data and
 * lists; the UI reads from it and writes selections back to it. Picking a row loads its calls,
 * picking a call builds a menu of options that depends on the call's date, and the chosen option
 * comes back through notifyActivity as an integer that is sent to ContactDialogListener as a
 * Token. Filtering runs in a background task that replaces the contact list data. Setup needs the
 * views bound first, which the lifecycle order of onViewCreated before onActivityCreated gives.
 */
package com.zalvolia.sfelite.activities.main.dialog.contact;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.dialog.MissedCallReasonDialog;
import com.zalvolia.sfelite.activities.main.dialog.contactfilter.ContactFilterDialog;
import com.zalvolia.sfelite.adapters.ActivityAdapter;
import com.zalvolia.sfelite.adapters.ActivityCallAdapter;
import com.zalvolia.sfelite.adapters.ContactAdapter;
import com.zalvolia.sfelite.adapters.ContactCallAdapter;
import com.zalvolia.sfelite.adapters.DividerItemDecoration;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.MissedCall;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.Reason;
import com.zalvolia.sfelite.object.utility.Token;
import com.zalvolia.sfelite.utilities.CallUtility;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.List;

public class ContactDialog extends DialogFragment implements View.OnClickListener,Notifier,
        ContactAdapter.ContactAdapterListener,ActivityAdapter.ActivityAdapterListener,ContactFilterDialog.ContactFilterDialogListener ,
        ContactCallAdapter.ContactCallAdapterListener,ActivityCallAdapter.ActivityCallAdapterListener,
        MissedCallReasonDialog.MissedCallReasonDialogListener {

    /**
     * Modes as given to the constructor; they are copied into the service in setupVariables, and
     * later category switches update only the service's copy, not this field.
     */
    private Enums.ContactDialogMode mContactDialogMode;
    private Enums.CategoryMode mCategoryMode;

    /**
     * Receives every outcome: option tokens, incidental additions and close requests. The dialog
     * never dismisses itself on close; it asks this listener to do so.
     */
    private ContactDialogListener mListener;
    /**
     * Set only when the filter dialog is opened; loadFilterButtonBehavior reads it, so it must not
     * run before showContactFilterDialog.
     */
    private ContactFilterDialog mContactFilterDialog;

    /**
     * Shared state for the whole dialog: current category, selected contact, activity and call,
     * filter data, and the lists and settings the option menus depend on.
     */
    private ContactDialogService contactDialogService;
    private DialogHelper mDialogHelper;

    private TextView tvTitle;
    private AppCompatImageButton ibClose;
    private MaterialButtonToggleGroup mbtgCategory;
    private Button bContact;
    private Button bActivity;
    private SearchView svContact;
    private AppCompatImageButton btnFilter;
    private RecyclerView rvContactList;
    private CardView cvCallList;
    private RecyclerView rvCallList;
    private TextView tvContactCount;
    private TextView tvCallCount;
    private MaterialButton bAdd;

    /**
     * Root view kept from onViewCreated so initUserInterace can look up child views.
     */
    private View mView;
    /**
     * Progress dialog shown by FilterTask while filtering and dismissed when it finishes.
     */
    private Dialog mDialog;

    /**
     * When the framework recreates the fragment through this constructor, both modes and the
     * listener are null; the rest of the class expects all three to have been set, so setup
     * dismisses the dialog instead.
     */
    public ContactDialog() {
    }

    /**
     * The real entry point: all three arguments must be given here, because setup reads the modes
     * and the listener gets every result.
     */
    public ContactDialog(Enums.ContactDialogMode mContactDialogMode, Enums.CategoryMode mCategoryMode,ContactDialogListener mListener) {
        this.mContactDialogMode = mContactDialogMode;
        this.mCategoryMode = mCategoryMode;
        this.mListener = mListener;
    }
    //////////////////////////////////////
    // UI Methods
    /////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Transparent window background so only the inflated layout's own shapes are visible;
        // onStart sets it again once the window is laid out.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_contact_dialog, container, false);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back presses are swallowed, so the only way out is the close button, which goes through
        // the listener.
        Dialog dialog = new Dialog(getActivity(),getTheme()){
            @Override
            public void onBackPressed() {
                // onBackPressed does nothing
            }
        };
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // requestFeature has to be called before any content is set on the window, which is why it
        // is done here and not in onCreateView.
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretching the window in onStart, once the dialog window is in use, makes the dialog
            // fill the whole screen instead of wrapping its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        // Binds all view fields; setup, run later from onActivityCreated, relies on them being
        // non-null.
        initUserInterace();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The animation style is set before setup so it applies to the dialog window for its whole
        // life.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setup();
    }

    private void initUserInterace() {
        tvTitle = mView.findViewById(R.id.tvTitle);
        ibClose = mView.findViewById(R.id.ibClose);
        mbtgCategory = mView.findViewById(R.id.mbtgCategory);
        bContact = mView.findViewById(R.id.bContact);
        bActivity = mView.findViewById(R.id.bActivity);
        svContact = mView.findViewById(R.id.svContact);
        btnFilter = mView.findViewById(R.id.btnFilter);
        rvContactList = mView.findViewById(R.id.rvContactList);
        cvCallList = mView.findViewById(R.id.cvCallList);
        rvCallList = mView.findViewById(R.id.rvCallList);
        tvContactCount = mView.findViewById(R.id.tvContactCount);
        tvCallCount = mView.findViewById(R.id.tvCallCount);
        bAdd = mView.findViewById(R.id.bAdd);
    }

    private void setup(){
        // A null mode means the fragment was built with the no-argument constructor, so there is
        // nothing to show.
        if (mContactDialogMode == null) {
            dismiss();
            return;
        }
        // Order matters: the service must exist before the title and behavior read its modes, and
        // the adapters must exist before loadList and loadContactCount use them. The call list is
        // not loaded here; it appears only after a row is picked or the category is switched.
        setupVariables();
        setupDialogTitle();
        setupInterfaceBehavior();
        setupAdapters();
        loadList();
        loadContactCount();
        loadCallCount();
    }

    private void setupVariables(){
        contactDialogService = new ContactDialogService(getContext(),mContactDialogMode,mCategoryMode);
        mDialogHelper = new DialogHelper(getContext());
    }

    private void setupDialogTitle(){
        switch (contactDialogService.getContactDialogMode()){
            case Default:
                // The Default title inserts the customer description into a format string.
                tvTitle.setText(String.format(getContext().getString(R.string.search_custom_doctors_calls),CustomerDescription.getCustomer()));
                break;
            case Unprocessed:
                tvTitle.setText(getContext().getString(R.string.unprocessed_calls));
                break;
            case Incidental:
                tvTitle.setText(getContext().getString(R.string.add_incidental));
                break;
        }
    }

    private void setupInterfaceBehavior(){
        btnFilter.setOnClickListener(this);
        bAdd.setOnClickListener(this);
        ibClose.setOnClickListener(this);
        bContact.setText(CustomerDescription.getCustomer());
        bActivity.setText(CustomerDescription.getOffTerritory());
        rvContactList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContactList.addItemDecoration(new DividerItemDecoration(getContext()));
        rvCallList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The Add button only makes sense in Incidental mode, where rows are multi-selected and
        // handed over together.
        if(contactDialogService.getContactDialogMode() == Enums.ContactDialogMode.Incidental){
            bAdd.setVisibility(View.VISIBLE);
        }else{
            bAdd.setVisibility(View.GONE);
        }

        // The toggle is checked before the checked listener below is registered, so this first
        // check does not reload anything; setup loads the lists itself.
        switch (contactDialogService.getCategoryMode()){
            case Contact:
                mbtgCategory.check(bContact.getId());
                break;
            case Activity:
                mbtgCategory.check(bActivity.getId());
                break;
            default:
                mbtgCategory.check(-1);
                break;
        }

        svContact.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes the submit, because filtering already happens on each
                // text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters the current adapter by text and refreshes the count
                // label, so the count always matches what is shown.
                switch (contactDialogService.getCategoryMode()){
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

        // The listener fires both when a button becomes checked and when one becomes unchecked;
        // only the checked side acts, so a switch reloads once.
        mbtgCategory.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            switch (checkedId){
                case R.id.bContact:
                    if(isChecked){
                        // Switching category rebuilds the list, count, call list and call count
                        // for the new category, then clears both the filter data and the search
                        // text, since a filter from one category does not carry over to the other.
                        contactDialogService.setCategoryMode(Enums.CategoryMode.Contact);
                        loadList();
                        loadContactCount();
                        loadContactCallList();
                        loadCallCount();
                        resetFilter();
                    }
                    break;
                case R.id.bActivity:
                    if(isChecked){
                        contactDialogService.setCategoryMode(Enums.CategoryMode.Activity);
                        loadList();
                        loadContactCount();
                        loadActivityCallList();
                        loadCallCount();
                        resetFilter();
                    }
                    break;
            }
        });
    }

    private ContactAdapter mContactAdapter;
    private ActivityAdapter mActivityAdapter;
    private ContactCallAdapter mContactCallAdapter;
    private ActivityCallAdapter mActivityCallAdapter;

    /**
     * Both row adapters exist before loadList runs; the contact adapter is replaced again in
     * loadList, while the activity adapter built here is the one reused.
     */
    private void setupAdapters(){
        mContactAdapter = new ContactAdapter(getContext(),this, Enums.ContactListMode.ContactListModeContactInfo);
        mContactAdapter.setMode(0);
        mActivityAdapter = new ActivityAdapter(getContext(),this, Enums.ContactListMode.ContactListModeContactInfo);
    }

    private void loadList(){
        switch (contactDialogService.getCategoryMode()){
            case Contact:
                // A new contact adapter is made on every load, so any text filter held by the old
                // adapter is dropped along with it.
                mContactAdapter = new ContactAdapter(getContext(), this, Enums.ContactListMode.ContactListModeContactInfo);
                rvContactList.setAdapter(mContactAdapter);
                // The filter button is shown only for contacts, since FilterTask filters
                // institutions and doctors only.
                mContactAdapter.setData(contactDialogService.getInstitutions());
                btnFilter.setVisibility(View.VISIBLE);
                // Reopens groups whose doctors are already marked selected, so a previous pick
                // stays visible after a reload.
                expandSelectedContact();
                break;
            case Activity:
                rvContactList.setAdapter(mActivityAdapter);
                mActivityAdapter.setData(contactDialogService.getActivities());
                btnFilter.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * For each institution, checks its doctors and expands the group on the first selected doctor
     * found, then stops checking that institution.
     */
    private void expandSelectedContact(){
        if(mContactAdapter.getItemCount() > 0){
            for (int i = 0; i < mContactAdapter.getItemCount(); i++) {
                Institution institution = mContactAdapter.getInstitution(i);
                if(institution != null){
                    for (Doctor doctor : institution.getDoctors()) {
                        if(doctor.isSelected()){
                            mContactAdapter.expandItems(i,false);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void loadContactCallList(){
        List<Call> callList = contactDialogService.getContactCallList();
        // A null list hides the call card completely; an empty list still shows the card, just
        // with no rows.
        if(callList != null){
            cvCallList.setVisibility(View.VISIBLE);
            mContactCallAdapter = new ContactCallAdapter(getContext(),callList,this);
            rvCallList.setAdapter(mContactCallAdapter);
        }else{
            cvCallList.setVisibility(View.GONE);
        }
    }

    private void loadActivityCallList(){
        List<OffTerritoryCall> callList = contactDialogService.getActivityCallList();
        if(callList != null){
            cvCallList.setVisibility(View.VISIBLE);
            mActivityCallAdapter = new ActivityCallAdapter(getContext(),callList,this);
            rvCallList.setAdapter(mActivityCallAdapter);
        }else{
            cvCallList.setVisibility(View.GONE);
        }
    }

    private void loadContactCount(){
        switch (contactDialogService.getCategoryMode()){
            case Contact:
                // The contact count adds up the children of all groups through
                // getAllGroupChildrenCount, while the activity count is the plain item count,
                // because contacts are grouped by institution and activities are flat.
                tvContactCount.setText(String.format(getResources().getString(R.string.doctor_count_format),
                        CustomerDescription.getCustomer(),
                        mContactAdapter.getAllGroupChildrenCount()));
                break;
            case Activity:
                tvContactCount.setText(String.format(getResources().getString(R.string.doctor_count_format),
                        CustomerDescription.getOffTerritory(),
                        mActivityAdapter.getItemCount()));
                break;
        }
    }

    private void loadCallCount(){
        // The call count is shown only in Unprocessed mode and is hidden otherwise, whichever
        // category is active.
        if(contactDialogService.getContactDialogMode() == Enums.ContactDialogMode.Unprocessed){
            tvCallCount.setVisibility(View.VISIBLE);
            switch (contactDialogService.getCategoryMode()){
                case Contact:
                    tvCallCount.setText(String.format(getResources().getString(R.string.call_option_call_count),
                            contactDialogService.getUnprocessedCallCount()));
                    break;
                case Activity:
                    tvCallCount.setText(String.format(getResources().getString(R.string.call_option_call_count),
                            contactDialogService.getUnprocessedActivityCallCount()));
                    break;
            }
        }else{
            tvCallCount.setVisibility(View.GONE);
        }
    }

    private void loadFilterButtonBehavior(){
        // Red tint when a filter is active, gray otherwise. It reads mContactFilterDialog, so it
        // is only safe after the filter dialog has been created.
        if(mContactFilterDialog.hasFilter()){
            btnFilter.setColorFilter(getResources().getColor(R.color.redCustom));
        }else{
            btnFilter.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        }
    }

    private void showContactFilterDialog(){
        // Date filters are offered in every mode except Unprocessed. The current filter data is
        // passed in so the dialog opens with the previous choices.
        boolean withDates = contactDialogService.getContactDialogMode() != Enums.ContactDialogMode.Unprocessed;
        mContactFilterDialog = new ContactFilterDialog(contactDialogService.getFilterData(),this, Enums.ContactListMode.ContactListModeACP,withDates);
        mContactFilterDialog.show(getParentFragmentManager(), null);
    }

    private void showMissedCallReasonDialog(List<Reason> reasons){
        MissedCallReasonDialog missedCallReasonDialog = new MissedCallReasonDialog(reasons,this);
        missedCallReasonDialog.show(getParentFragmentManager(),null);
    }

    private void resetFilter(){
        // The tint is set to gray directly instead of through loadFilterButtonBehavior, since the
        // filter data was just cleared. Setting the query to empty text also runs
        // onQueryTextChange, which clears the adapter's text filter.
        contactDialogService.setFilterData(null);
        svContact.setQuery("",false);
        btnFilter.setColorFilter(getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * Builds the option menu for a contact call. Planned calls with status 0 or 15 get options
     * that depend on whether the call date is before, on or after today; status 1 or 16 and all
     * unplanned calls go straight to option 5; any other status does nothing.
     */
    private void processContactCall(Call call){
        if(call.isPlanned()){
            switch (call.getStatus()) {
                case 0:
                case 15:
                    // Both dates are yyyy-MM-dd strings. With zero-padded year, month and day from
                    // most to least significant, string comparison gives the same order as date
                    // comparison.
                    String currentDateStr = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
                    String callDateStr = call.getCallDateString();
                    String formattedDateStr = DateUtils.convertToString(callDateStr, "yyyy-MM-dd", "MMM dd");

                    // These two checks read the service: whether the call has no missed
                    // declaration yet, and whether it has no transaction today. They decide which
                    // options are offered below.
                    boolean callHasNoTransactionCurrently = contactDialogService.hasNoContactCallDeclaredMissed(call);
                    boolean callHasNoTransactionToday = contactDialogService.hasNoContactCallToday(call);
                    boolean isPastDay = callDateStr.compareToIgnoreCase(currentDateStr) < 0;

                    // A past call that the service does not report as missed falls through to the
                    // else branch; there it is neither today nor in the future, so no menu or
                    // message appears.
                    if (isPastDay && contactDialogService.hasContactCallMissed(call,callDateStr)) {
                        List<String> optionLabelList = new ArrayList<>();
                        List<Integer> optionTokenList = new ArrayList<>();
                        // Past missed call: transact (token 1) needs the recovery setting and no
                        // transaction today, and drop (token 2) needs no missed declaration yet
                        // and the declared-missed setting. For example, with recovery off and
                        // declaring allowed, only "drop" is offered.
                        if (contactDialogService.isRecoveryCallSetting() && callHasNoTransactionToday) {
                            optionLabelList.add(getContext().getString(R.string.call_option_transact));
                            optionTokenList.add(1);
                        }
                        if (callHasNoTransactionCurrently && contactDialogService.isDeclaredMissedCallSetting()) {
                            optionLabelList.add(getContext().getString(R.string.call_option_drop));
                            optionTokenList.add(2);
                        }

                        if (!optionLabelList.isEmpty()) {
                            // The chosen token comes back through notifyActivity with
                            // SINGLE_CHOICE, so the call itself is read from the service and not
                            // passed along.
                            mDialogHelper.singleOptions(this, getContext().getString(R.string.call_option) + " for " + formattedDateStr, optionLabelList, optionTokenList);
                        } else {
                            mDialogHelper.customTitleMessage(getString(R.string.continue_error), getString(R.string.recovery_call_not_enabled_error));
                        }
                    } else {
                        boolean isCurrentDay = callDateStr.compareToIgnoreCase(currentDateStr) == 0;
                        if (isCurrentDay) {
                            List<String> optionLabelList = new ArrayList<>();
                            List<Integer> optionTokenList = new ArrayList<>();
                            if (callHasNoTransactionToday) {
                                optionLabelList.add(getContext().getString(R.string.call_option_transact));
                                optionTokenList.add(1);
                            }
                            if (callHasNoTransactionCurrently && contactDialogService.isDeclaredMissedCallSetting()) {
                                optionLabelList.add(getContext().getString(R.string.call_option_drop));
                                optionTokenList.add(2);
                            }
                            // Reschedule for today (token 3) is offered only when the reschedule
                            // mode setting is 1, 4 or 5 and rescheduling on the current date is
                            // allowed.
                            if ((contactDialogService.getRescheduleModeSetting() == 1 || contactDialogService.getRescheduleModeSetting() == 4 || contactDialogService.getRescheduleModeSetting() == 5) && contactDialogService.isRescheduleCurrentDateSetting()) {
                                optionLabelList.add(getContext().getString(R.string.call_option_reschedule));
                                optionTokenList.add(3);
                            }
                            if (!optionLabelList.isEmpty()) {
                                mDialogHelper.singleOptions(this, getContext().getString(R.string.call_option) + " for " + formattedDateStr, optionLabelList, optionTokenList);
                            } else {
                                mDialogHelper.customTitleMessage(getString(R.string.continue_error), getString(R.string.reschedule_not_allowed));
                            }
                        } else if (callDateStr.compareToIgnoreCase(currentDateStr) > 0) {
                            List<String> optionLabelList = new ArrayList<>();
                            List<Integer> optionTokenList = new ArrayList<>();

                            // A future call's transact option uses token 4, not 1, so the listener
                            // can tell an advanced call apart. Reschedule is offered whenever the
                            // reschedule mode setting is not 0. For example, if canAdvanceCall is
                            // true and the mode is 0, the menu has one entry, transact, with token
                            // 4.
                            if (CallUtility.canAdvanceCall() && callHasNoTransactionToday) {
                                optionLabelList.add(getContext().getString(R.string.call_option_transact));
                                optionTokenList.add(4);
                            }
                            if (contactDialogService.getRescheduleModeSetting() != 0) {
                                optionLabelList.add(getContext().getString(R.string.call_option_reschedule));
                                optionTokenList.add(3);
                            }
                            if (!optionLabelList.isEmpty()) {
                                mDialogHelper.singleOptions(this, getContext().getString(R.string.call_option) + " for " + formattedDateStr, optionLabelList, optionTokenList);
                            } else {
                                mDialogHelper.customTitleMessage(getString(R.string.continue_error), getString(R.string.reschedule_not_allowed));
                            }
                        }
                    }
                    break;
                case 1:
                case 16:
                    // Status 1 or 16 skips the menu and emits token 5 at once.
                    handleContactCallOption(call, 5);
                    break;
            }
        }else {
            handleContactCallOption(call, 5);
        }
    }

    /**
     * Options 1 and 4 emit their token only if CallUtility.checkValidity returns null, and show
     * the error text otherwise. Option 2 opens the missed-call reason picker. Options 3 and 5 emit
     * their token with no checks. Any other value is ignored.
     */
    private void handleContactCallOption(Call call,int option){
        switch (option) {
            case 1:
            case 4:
                // The validity check needs the selected contact, the cycle and cycle day, and the
                // recovery and sandwich-coverage settings from the service. A null result means
                // the call may go ahead.
                String errorMessage = CallUtility.checkValidity(call, contactDialogService.getContactSelected(), getResources(), contactDialogService.getCycleDay(), contactDialogService.isRecoveryCallSetting(), contactDialogService.getSandwichCoverageIntervalSetting(), contactDialogService.getCycle(), getContext());
                if (errorMessage == null) {
                    Token token = new Token();
                    token.setKey(String.valueOf(option));
                    token.setValue(call);
                    mListener.onTokenProcess(token);
                } else {
                    mDialogHelper.customTitleMessage(getString(R.string.continue_error), errorMessage);
                }
                break;
            case 2:
                // The setting is checked again here, since option 2 can also arrive from code
                // paths other than the menu above.
                if (contactDialogService.isDeclaredMissedCallSetting()) {
                    // An empty or missing reason list blocks the declaration, because the reason
                    // picker would have nothing to offer.
                    List<Reason> allReasonsList = DataLayer.reason.getAllReasonsByFlag(2);
                    if (allReasonsList != null && !allReasonsList.isEmpty()) {
                        showMissedCallReasonDialog(allReasonsList);
                    } else {
                        mDialogHelper.customMessage(getString(R.string.missing_missed_call_reasons_error));
                    }
                } else {
                    mDialogHelper.customMessage(getString(R.string.declared_missed_call_not_allowed));
                }
                break;
            case 3:
            case 5:
                Token token = new Token();
                token.setKey(String.valueOf(option));
                token.setValue(call);
                mListener.onTokenProcess(token);
                break;
        }
    }

    /**
     * Same date logic as processContactCall, with tokens 6 (transact), 7 (reschedule) and 8
     * (advance), and 9 for the direct path. No drop option is offered for activities.
     */
    private void processActivityCall(OffTerritoryCall otCall){
        if (otCall.isPlanned()) {
            switch (otCall.getStatus()) {
                case 0:
                case 15:
                    String currentDateStr = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
                    // An activity's date comes from its cycle day and not from the call, in the
                    // same yyyy-MM-dd form, so string comparison still orders the dates.
                    String callDateStr = otCall.getCycleDay().getDate();
                    String formattedDateStr = DateUtils.convertToString(callDateStr, "yyyy-MM-dd", "MMM dd");

                    boolean callHasNoTransactionToday = contactDialogService.hasNoActivityCallToday(otCall);
                    boolean isPastDay = callDateStr.compareToIgnoreCase(currentDateStr) < 0;
                    boolean isHasCallMissed = contactDialogService.hasActivityCallMissed(otCall,callDateStr);
                    // Past missed activity: only transact is possible, and only with the recovery
                    // setting on and no transaction today; otherwise an error is shown.
                    if (isPastDay && isHasCallMissed) {
                        List<String> optionLabelList = new ArrayList<>();
                        List<Integer> optionTokenList = new ArrayList<>();
                        if (contactDialogService.isRecoveryCallSetting() && callHasNoTransactionToday) {
                            optionLabelList.add(getContext().getString(R.string.call_option_transact));
                            optionTokenList.add(6);
                        }
                        if (!optionLabelList.isEmpty()) {
                            mDialogHelper.singleOptions(this, getContext().getString(R.string.call_option) + " for " + formattedDateStr, optionLabelList, optionTokenList);
                        } else {
                            mDialogHelper.customTitleMessage(getString(R.string.continue_error), getString(R.string.recovery_call_not_enabled_error));
                        }
                    }else {
                        boolean isCurrentDay = callDateStr.compareToIgnoreCase(currentDateStr) == 0;
                        if (isCurrentDay) {
                            List<String> optionLabelList = new ArrayList<>();
                            List<Integer> optionTokenList = new ArrayList<>();
                            if (callHasNoTransactionToday) {
                                optionLabelList.add(getContext().getString(R.string.call_option_transact));
                                optionTokenList.add(6);
                            }
                            if ((contactDialogService.getRescheduleModeSetting() == 1 || contactDialogService.getRescheduleModeSetting() == 4 || contactDialogService.getRescheduleModeSetting() == 5) && contactDialogService.isRescheduleCurrentDateSetting()) {
                                optionLabelList.add(getContext().getString(R.string.call_option_reschedule));
                                optionTokenList.add(7);
                            }
                            if (!optionLabelList.isEmpty()) {
                                mDialogHelper.singleOptions(this, getContext().getString(R.string.call_option) + " for " + formattedDateStr, optionLabelList, optionTokenList);
                            } else {
                                mDialogHelper.customTitleMessage(getString(R.string.continue_error), getString(R.string.reschedule_not_allowed));
                            }
                        } else if (callDateStr.compareToIgnoreCase(currentDateStr) > 0) {
                            List<String> optionLabelList = new ArrayList<>();
                            List<Integer> optionTokenList = new ArrayList<>();

                            if (CallUtility.canAdvanceCall() && callHasNoTransactionToday) {
                                optionLabelList.add(getContext().getString(R.string.call_option_transact));
                                optionTokenList.add(8);
                            }
                            if (contactDialogService.getRescheduleModeSetting() != 0) {
                                optionLabelList.add(getContext().getString(R.string.call_option_reschedule));
                                optionTokenList.add(7);
                            }
                            if (!optionLabelList.isEmpty()) {
                                mDialogHelper.singleOptions(this, getContext().getString(R.string.call_option) + " for " + formattedDateStr, optionLabelList, optionTokenList);
                            } else {
                                mDialogHelper.customTitleMessage(getString(R.string.continue_error), getString(R.string.reschedule_not_allowed));
                            }
                        }
                    }
                    break;
                case 1:
                case 16:
                    // Status 1 or 16 emits token 9 and then also asks the listener to close the
                    // dialog; the unplanned path below emits token 9 without that request.
                    handleActivityCallOption(otCall, 9);
                    mListener.onContactDialogDismiss();
                    break;
            }
        }else {
            handleActivityCallOption(otCall, 9);
        }
    }

    /**
     * Options 6 to 9 produce a token; the key is the option number as a string.
     */
    private void handleActivityCallOption(OffTerritoryCall otCall,int option){
        switch (option) {
            case 6:
            case 7:
            case 8:
            case 9:
                Token token = new Token();
                token.setKey(String.valueOf(option));
                token.setValue(otCall);
                mListener.onTokenProcess(token);
                break;
        }
    }

    //////////////////////////////////////
    // Override Methods
    /////////////////////////////////////

    @Override
    public void onClick(View view) {

        btnFilter.setOnClickListener(this);
        bAdd.setOnClickListener(this);
        ibClose.setOnClickListener(this);

        // Dispatches on the view id. Filter opens the filter dialog, Close asks the listener to
        // dismiss, and Add hands over the current multi-selections.
        switch (view.getId()){
            case R.id.btnFilter:
                showContactFilterDialog();
                break;
            case R.id.ibClose:
                mListener.onContactDialogDismiss();
                break;
            case R.id.bAdd:
                // A null adapter gives an empty list instead of null, so the listener always gets
                // two lists.
                mListener.onIncidentalAdd(mContactAdapter != null ? mContactAdapter.getSelectedContacts() : new ArrayList<>(),
                                          mActivityAdapter != null ? mActivityAdapter.getSelectedActivities() : new ArrayList<>());
                break;
        }
    }

    @Override
    public void onContactSelected(Doctor doctor) {
        // Default and Unprocessed modes are single-select: picking the already selected doctor
        // does nothing, and a new pick reloads that doctor's calls and the count.
        switch (contactDialogService.getContactDialogMode()){
            case Default:
            case Unprocessed:
                if(!doctor.equals(contactDialogService.getContactSelected())){
                    contactDialogService.setContactSingleSelect(doctor);
                    loadContactCallList();
                    loadCallCount();
                    mContactAdapter.notifyDataSetChanged();
                }
                break;
            case Incidental:
                // Incidental mode toggles the doctor's own selected flag, so the selection lives
                // on the data objects and is collected later by the Add button.
                if(doctor.isSelected()){
                    doctor.setSelected(false);
                }else{
                    doctor.setSelected(true);
                }
                mContactAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onActivitySelected(OffTerritoryCall activity) {
        // Same single-select versus toggle rules as onContactSelected, applied to activities.
        switch (contactDialogService.getContactDialogMode()){
            case Default:
            case Unprocessed:
                if(!activity.equals(contactDialogService.getActivitySelected())){
                    contactDialogService.setActivitySingleSelect(activity);
                    loadActivityCallList();
                    loadCallCount();
                    mActivityAdapter.notifyDataSetChanged();
                }
                break;
            case Incidental:
                if(activity.isSelected()){
                    activity.setSelected(false);
                }else{
                    activity.setSelected(true);
                }
                mActivityAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onCallSelected(Call call) {
        // The call is stored before the menu opens because the chosen option comes back later
        // through notifyActivity, which reads the call from the service.
        contactDialogService.setCallSelected(call);
        processContactCall(call);
    }

    @Override
    public void onActivityCallSelected(OffTerritoryCall offTerritoryCall) {
        contactDialogService.setOffTerritoryCallSelected(offTerritoryCall);
        processActivityCall(offTerritoryCall);
    }

    @Override
    public void onFilterContact(SparseArray<Object> filterData) {
        // The filter data must be stored before the task starts, since doInBackground reads it
        // from the service.
        contactDialogService.setFilterData(filterData);
        new FilterTask().execute();
    }

    @Override
    public void onReasonSave(MissedCall mMissedCall) {
        // After saving, a message is shown and CANCEL is raised back to this fragment;
        // notifyActivity(Events) then emits token 2 and reloads the call list.
        contactDialogService.saveMissedCall(mMissedCall);
        mDialogHelper.messageAndNotify(this,getContext().getString(R.string.declare_as_missed_success),Events.CANCEL);
    }

    //////////////////////////////////////
    // Override Notifier Methods
    /////////////////////////////////////

    @Override
    public void notifyActivity() {

    }

    @Override
    public void notifyActivity(Events event, MenuItem item, Object data) {

    }

    @Override
    public void notifyActivity(Events event) {
        // CANCEL is raised only by onReasonSave here. It reports the declared-missed call as token
        // "2" and reloads the contact call list to show the new state.
        switch (event){
            case CANCEL:
                Token token = new Token();
                token.setKey(String.valueOf(2));
                token.setValue(contactDialogService.getCallSelected());
                mListener.onTokenProcess(token);
                loadContactCallList();
                break;
        }
    }

    @Override
    public void notifyActivity(Events event, Object data) {
        // The data for SINGLE_CHOICE is expected to be one of the Integer tokens offered through
        // singleOptions, and it is routed by the current category to the matching option handler.
        switch (event) {
            case SINGLE_CHOICE:
                switch (contactDialogService.getCategoryMode()){
                    case Contact:
                        handleContactCallOption(contactDialogService.getCallSelected(),(Integer) data);
                        break;
                    case Activity:
                        handleActivityCallOption(contactDialogService.getOffTerritoryCallSelected(),(Integer) data);
                        break;
                }
                break;
        }
    }

    @Override
    public void notifyActivity(Events event, String message) {

    }

    //////////////////////////////////////
    // AsyncTask classes
    /////////////////////////////////////

    private class FilterTask extends AsyncTask<Void, Void, ArrayList<Institution>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is kept in mDialog so onPostExecute can close it.
            mDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.wait));
        }

        @Override
        protected ArrayList<Institution> doInBackground(Void... params) {
            // Slots 6, 0, 1 and 2 of the stored filter SparseArray are passed as the filter
            // criteria, and the institutions come from the service. The work runs off the main
            // thread, and the result is applied in onPostExecute.
            return CallUtility.filterInstitutionAndDoctors(4,contactDialogService.getCycle(),null,
                    (Integer) contactDialogService.getFilterData().get(6),
                    contactDialogService.getInstitutions(),
                    (ArrayList) contactDialogService.getFilterData().get(0),
                    (ArrayList) contactDialogService.getFilterData().get(1),
                    (ArrayList) contactDialogService.getFilterData().get(2));
        }

        @Override
        protected void onPostExecute(ArrayList<Institution> filterinstitutionList) {
            super.onPostExecute(filterinstitutionList);
            // The filtered result replaces the contact adapter's data. Clearing the search text
            // drops any text filter, and the count and filter tint are refreshed before the
            // progress dialog closes.
            mContactAdapter.setData(filterinstitutionList);
            svContact.setQuery("",false);
            loadContactCount();
            loadFilterButtonBehavior();
            mDialog.dismiss();
        }
    }

    //////////////////////////////////////
    // Interface
    /////////////////////////////////////

    public interface ContactDialogListener{
        /**
         * The key is an option number as a string: "1", "3", "4" and "5" for contact calls, "2"
         * after declaring a call missed, "6" to "9" for activity calls. The value is the matching
         * Call or OffTerritoryCall.
         */
        void onTokenProcess(Token token);
        /**
         * Called only from the Add button, which is visible in Incidental mode, with the doctors
         * and activities whose selected flags are set.
         */
        void onIncidentalAdd(List<Doctor> doctors,List<OffTerritoryCall> offTerritoryCalls);
        /**
         * Called from the Close button, and after status 1 or 16 activity calls emit token 9; the
         * listener decides how to close the dialog.
         */
        void onContactDialogDismiss();
    }
}
