/*
 * Drives the monthly call plan screen. A cycle calendar sits at the top, and a bottom sheet below
 * it lists either contacts or off-territory activities, chosen by a two-button category toggle.
 * Views are bound in onViewCreated, but the MCPService, the Handler and the DialogHelper are only
 * created in setup. Every listener therefore reads mcpService only when an event fires. Each
 * reload goes through loadCycleCalendar, which builds the calendar adapter on a worker thread and
 * then refreshes the header, sheet, list, filter and action menu on the main thread. Submitting,
 * deleting and checking a plan go through confirmation dialogs or MCPManager, and the results come
 * back through the Notifier callbacks, which reread the plan and rebuild the calendar.
 */
package com.zalvolia.sfelite.activities.main.fragment.mcp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.activities.main.dialog.contactfilter.ContactFilterDialog;
import com.zalvolia.sfelite.activities.main.fragment.mcp.list.MCPContactListActivity;
import com.zalvolia.sfelite.activities.main.fragment.mcp.plot.MCPPlotActivity;
import com.zalvolia.sfelite.adapters.ActivityAdapter;
import com.zalvolia.sfelite.adapters.CalendarAdapter;
import com.zalvolia.sfelite.adapters.ContactAdapter;
import com.zalvolia.sfelite.adapters.DividerItemDecoration;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.utilities.manager.MCPManager;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.PlanUtility;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter, dialog, click and Notifier callbacks so that calendar taps, list taps,
 * filter results and plan request results all return to this fragment.
 */
public class MCPFragment extends Fragment implements CalendarAdapter.CalendarAdapterListener, ActivityAdapter.ActivityAdapterListener
        , View.OnClickListener, ContactAdapter.ContactAdapterListener, ContactFilterDialog.ContactFilterDialogListener, Notifier {

    /**
     * Created in setup on the main thread. It runs the delayed reload from onResume, the calendar
     * results posted from the worker thread, and the delayed bottom sheet sizing.
     */
    private Handler handler;
    private ProgressBar pbCalendar;
    private FrameLayout flSearch;
    /**
     * Progress dialog that FilterTask shows before filtering and dismisses once the filtered list
     * is applied.
     */
    private Dialog mDialog;
    private TextView tvCalendarMonth;
    private TextView tvCalendarRange;
    private TextView tvContactCount;
    private TextView tvStatus;
    private ImageView ivCalendarPrevious;
    private ImageView ivCalendarNext;
    private ImageView ivBottomSheetNav;
    private Button bActivity;
    private Button bContact;
    private RecyclerView recyclerCalendarDates;
    private AppCompatImageButton btnFilter;
    private RecyclerView rvContactList;
    private RelativeLayout rlContactView;
    private SearchView svContact;
    private LinearLayout llCalendarHeader;
    private LinearLayout llCalendarView;
    private LinearLayout llOverlay;
    private ConstraintLayout constraintLayoutEmpty;
    private Toolbar toolbar;
    private LinearLayout llBottomSheet;
    private MaterialButtonToggleGroup mbtgCategory;

    private FloatingActionsMenu famOption;
    private FloatingActionButton fabPlan;
    private FloatingActionButton fabSend;
    private FloatingActionButton fabClear;
    private FloatingActionButton fabCheckStatus;

    /**
     * Holds the screen's selection state (active cycle, selected day, category mode, filter data)
     * and answers all data queries. It stays null until onActivityCreated runs setup.
     */
    private MCPService mcpService;
    private CalendarAdapter mCalendarAdapter;
    private ActivityAdapter mActivityAdapter;
    private ContactAdapter mContactAdapter;
    private ContactFilterDialog mContactFilterDialog;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Used while the list has items: it animates the search field and the chevron as the sheet
     * opens and closes.
     */
    private BottomSheetBehavior.BottomSheetCallback callbackEnabled;
    /**
     * Used while the list is empty: it forces the sheet back to collapsed on every state change.
     */
    private BottomSheetBehavior.BottomSheetCallback callbackDisabled;
    private DialogHelper mDialogHelper;
    private View mView;

    private boolean hasSetPeekHeight = false;

    /**
     * The title is the module name stored for "MCP", or a string resource when that lookup returns
     * null. The toolbar is then handed to the host, which must be a MainActivity for the cast to
     * succeed.
     */
    private void setupToolbar() {
        String toolbarTitle =  DataLayer.module.getName("MCP");

        if(toolbarTitle == null)
            toolbarTitle = getContext().getString(R.string.mcp_title);

        toolbar.setTitle(toolbarTitle);
        ((MainActivity) getActivity()).setToolbar(toolbar);
    }


    public MCPFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mcp, container, false);
    }


    /**
     * Binds views, listeners and bottom sheet callbacks and sets up the toolbar. No data is loaded
     * here, because mcpService does not exist until onActivityCreated.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mView = view;
        initUI();
        initCallbacks();
        setupToolbar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before onResume, because the delayed reload posted there uses the handler and
        // mcpService created by setup.
        setup();
    }

    private void initUI() {
        toolbar = mView.findViewById(R.id.toolbar);
        mbtgCategory = mView.findViewById(R.id.mbtgCategory);
        bContact = mView.findViewById(R.id.bContact);
        bActivity = mView.findViewById(R.id.bActivity);
        fabPlan = mView.findViewById(R.id.fabPlan);
        fabSend = mView.findViewById(R.id.fabSend);
        flSearch = mView.findViewById(R.id.flSearch);
        svContact = mView.findViewById(R.id.svContact);
        btnFilter = mView.findViewById(R.id.btnFilter);
        llOverlay = mView.findViewById(R.id.llOverlay);
        famOption = mView.findViewById(R.id.famOption);
        fabPlan = mView.findViewById(R.id.fabPlan);
        fabSend = mView.findViewById(R.id.fabSend);
        fabClear = mView.findViewById(R.id.fabClear);
        fabCheckStatus = mView.findViewById(R.id.fabCheckStatus);
        recyclerCalendarDates = mView.findViewById(R.id.recyclerCalendarView);
        tvContactCount = mView.findViewById(R.id.tvContactCount);
        rlContactView = mView.findViewById(R.id.rlContactView);
        rvContactList = mView.findViewById(R.id.rvContactList);

        tvCalendarMonth = mView.findViewById(R.id.tvCalendarMonth);
        tvCalendarRange = mView.findViewById(R.id.tvCalendarRange);
        ivCalendarPrevious = mView.findViewById(R.id.ivCalendarPrevious);
        ivCalendarNext = mView.findViewById(R.id.ivCalendarNext);
        llCalendarHeader = mView.findViewById(R.id.llCalendarHeader);
        ivBottomSheetNav = mView.findViewById(R.id.ivCalendarBottomSheetNav);
        llCalendarView = mView.findViewById(R.id.llCalendarRoot);
        constraintLayoutEmpty = mView.findViewById(R.id.constraintEmptyState);
        llBottomSheet = mView.findViewById(R.id.llCalendarViewBottomSheet);
        pbCalendar = mView.findViewById(R.id.pbCalendar);
        tvStatus = mView.findViewById(R.id.tvStatus);

        ivCalendarPrevious.setOnClickListener(this);
        ivCalendarNext.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        ivBottomSheetNav.setOnClickListener(this);
        llOverlay.setOnClickListener(this);
        llOverlay.setClickable(true);
        famOption.setOnClickListener(this);
        fabPlan.setOnClickListener(this);
        fabSend.setOnClickListener(this);
        fabClear.setOnClickListener(this);
        fabCheckStatus.setOnClickListener(this);

        // Configure bottomSheet
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(callbackEnabled);
        // The sheet starts hidden. updateBottomSheetBehaviorInterface later gives it a measured
        // peek height and collapses it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Configure CategoryButtons
        {
            bContact.setText(CustomerDescription.getCustomer());
            bActivity.setText(CustomerDescription.getOffTerritory());
            // Both cases clear the selected day before changing mode and then rebuild the whole
            // calendar, because CalendarAdapter is built with the category mode and with both
            // mapping counts.
            mbtgCategory.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
                // A switch also unchecks the other button, which must not reload as well.
                if (!isChecked) {
                    return;
                }
                switch (checkedId) {
                    case R.id.bContact:
                        mcpService.setSelectedCycleDay(null);
                        mcpService.setCategoryMode(Enums.CategoryMode.Contact);
                        loadCycleCalendar();
                        break;
                    case R.id.bActivity:
                        mcpService.setSelectedCycleDay(null);
                        mcpService.setCategoryMode(Enums.CategoryMode.Activity);
                        loadCycleCalendar();
                        break;
                    default:
                        break;
                }
            });
        }


        svContact.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query is consumed and does nothing more; filtering happens as the
                // text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters whichever adapter matches the current mode and refreshes the count label
                // after each change. The null checks cover a mode whose list has never produced an
                // adapter.
                switch (mcpService.getCategoryMode()) {
                    case Contact:
                        if(mContactAdapter != null) {
                            mContactAdapter.filter(newText);
                            loadContactCount();
                        }
                        break;
                    case Activity:
                        if(mActivityAdapter != null) {
                            mActivityAdapter.filter(newText);
                            loadContactCount();
                        }
                        break;
                    default:
                        break;
                }


                // Returning false lets SearchView also perform its default handling for the text
                // change.
                return false;
            }
        });

        // LIST
        rvContactList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The layout manager and divider are set once here; reloadList only swaps the adapter on
        // this RecyclerView.
        rvContactList.addItemDecoration(new DividerItemDecoration(getContext()));

        // FAB OPTIONS
        {
            // Expanding the menu shows the overlay plus only the buttons the plan state allows.
            // Collapsing hides all of them again.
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
        }
    }

    private void initCallbacks() {
        // A fully expanded sheet fades the search field in and a collapsed sheet fades it out,
        // each with a chevron animation of matching direction. Dragging, settling and other states
        // leave avd null, so the icon stays unchanged.
        callbackEnabled = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                Transition transition = new Fade();
                transition.setDuration(300);
                TransitionManager.beginDelayedTransition(flSearch, transition);

                AnimatedVectorDrawableCompat avd = null;
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    flSearch.setVisibility(View.VISIBLE);
                    avd = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.ic_chevron_up_to_down);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    flSearch.setVisibility(View.GONE);
                    avd = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.ic_chevron_down_to_up);
                }

                if (avd != null) {
                    ivBottomSheetNav.setImageDrawable(avd);
                    avd.start();
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };

        callbackDisabled = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Whatever state the sheet tries to enter, it is sent straight back to collapsed,
                // so an empty sheet cannot be opened.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the plan on every return to the screen, for example after MCPContactListActivity
        // or MCPPlotActivity finishes. The reload is posted 150 ms later instead of running
        // inline.
        handler.postDelayed(() -> reload(), 150);
    }

    private void reload() {
        // The plan is reloaded first so that the calendar adapter built next reads the updated
        // plan.
        mcpService.loadCyclePlan();
        loadCycleCalendar();
    }

    /**
     * Called from onActivityCreated on the main thread, so the new Handler posts its work to the
     * main thread.
     */
    private void setup() {
        mcpService = new MCPService(getContext());
        handler = new Handler();
        mDialogHelper = new DialogHelper(getContext());
    }

    /**
     * Shows the spinner and hides the arrows and header until the new adapter is ready, so the
     * cycle cannot be switched while a load is running.
     */
    private void loadCycleCalendar() {
        pbCalendar.setVisibility(View.VISIBLE);
        ivCalendarPrevious.setVisibility(View.INVISIBLE);
        ivCalendarNext.setVisibility(View.INVISIBLE);
        llCalendarHeader.setVisibility(View.INVISIBLE);

        constraintLayoutEmpty.setVisibility(View.INVISIBLE);

        // Building the adapter reads every calendar value from mcpService on this worker thread;
        // only view updates are posted back.
        new Thread(() -> {

            // Load Adapter
            mCalendarAdapter = new CalendarAdapter(getActivity(), this,
                    mcpService.getCalendarCycleDaysData(),
                    mcpService.getActiveCycle(),
                    mcpService.getSelectedCycleDay(),
                    mcpService.getContactMappingCount(),
                    mcpService.getActivityMappingCount(),
                    Enums.ModuleMode.ModuleModeMCP,
                    mcpService.getCategoryMode());

            // The order matters. reloadList creates the adapters that loadContactCount and the
            // search listener depend on. resetFilter then clears the filter and query for the new
            // data. loadButtonBehavior shows the permitted buttons before hideFabOptionButtons
            // hides the child buttons again, so the menu starts collapsed.
            handler.post(() -> {
                // The screen may have been left while the calendar loaded.
                if (!isAdded()) {
                    return;
                }
                updateCalendarInterface();
                updateBottomSheetBehaviorInterface();
                reloadList();
                resetFilter();
                loadButtonBehavior();
                updateFabButtonTitle();
                hideFabOptionButtons(true);
            });

        }).start();

    }

    /**
     * Passing false does not show every button; loadButtonBehavior decides which ones the plan
     * state permits.
     */
    private void hideFabOptionButtons(boolean hide) {
        if (hide) {
            llOverlay.setVisibility(View.GONE);
            fabPlan.setVisibility(View.GONE);
            fabCheckStatus.setVisibility(View.GONE);
            fabClear.setVisibility(View.GONE);
            fabSend.setVisibility(View.GONE);
        } else {
            llOverlay.setVisibility(View.VISIBLE);
            loadButtonBehavior();
        }
    }

    private void updateCalendarInterface() {
        // The header shows the cycle string followed by the active cycle number, with the range
        // text from mcpService beneath it.
        tvCalendarMonth.setText(getResources().getString(R.string.cycle) + " " + mcpService.getActiveCycle().getNumber());
        tvCalendarRange.setText(mcpService.getCycleRange());
        recyclerCalendarDates.setAdapter(mCalendarAdapter);

        // The status label is hidden whenever mcpService returns no description.
        String statusDescription = mcpService.getPlanStatusDescription();
        if(statusDescription != null) {
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(statusDescription);
        } else {
            tvStatus.setVisibility(View.GONE);
        }

        // Only two cycles are reachable. The current cycle offers only Next, and any other active
        // cycle offers only Previous, which makes the current cycle active again.
        if (mcpService.isActiveCurrentCycle()) {
            ivCalendarNext.setVisibility(View.VISIBLE);
            ivCalendarPrevious.setVisibility(View.INVISIBLE);
        } else {
            ivCalendarNext.setVisibility(View.INVISIBLE);
            ivCalendarPrevious.setVisibility(View.VISIBLE);
        }

        llCalendarHeader.setVisibility(View.VISIBLE);
        pbCalendar.setVisibility(View.GONE);
    }

    private void updateBottomSheetBehaviorInterface() {
        // The 300 ms delay lets views finish layout, so their heights are real. The peek height is
        // the room left after the calendar, category buttons and toolbar. For example, a 1800 px
        // root minus a 900 px calendar, 120 px buttons and a 160 px toolbar gives a 620 px peek.
        handler.postDelayed(() -> {
            int peekHeight = mView.getHeight() - llCalendarView.getHeight() - mbtgCategory.getHeight() - toolbar.getHeight();
            bottomSheetBehavior.setPeekHeight(peekHeight);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            // update constraintLayout (for empty state)
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(constraintLayoutEmpty.getWidth(), bottomSheetBehavior.getPeekHeight());
            // The empty-state view is sized to the same peek height, so it fills the strip the
            // collapsed sheet would occupy.
            constraintLayoutEmpty.setLayoutParams(params);
            constraintLayoutEmpty.setVisibility(View.VISIBLE);

            // Made non-hideable only after collapsing, so the sheet can leave its initial hidden
            // state but cannot be swiped away afterwards.
            bottomSheetBehavior.setHideable(false);

        }, 300);

    }

    private void toggleBottomSheet() {
        // Any state other than expanded, including dragging or settling, leads to expanding; only
        // an expanded sheet collapses.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void reloadList() {

        // Each non-empty load creates a fresh adapter for the mode, which drops any text filter
        // applied to the old one. An empty list creates no adapter; the list container is hidden
        // and the empty state shown instead.
        switch (mcpService.getCategoryMode()) {
            case Contact:
                List<Institution> contactList = mcpService.getInstitutionList();
                if (contactList.size() > 0) {
                    showEmptyListState(false);

                    mContactAdapter = new ContactAdapter(getContext(), this, Enums.ContactListMode.ContactListModeMCP);
                    mContactAdapter.setMode(0);
                    rvContactList.setAdapter(mContactAdapter);
                    mContactAdapter.setData(contactList, mcpService.getActiveCycle());
                    // The filter button appears only for contacts, because FilterTask filters
                    // institutions.
                    btnFilter.setVisibility(View.VISIBLE);
                    loadContactCount();
                } else {
                    showEmptyListState(true);
                }
                break;
            case Activity:
                List<OffTerritoryCall> activityList = mcpService.getActivityList();
                if (activityList.size() > 0) {
                    showEmptyListState(false);

                    mActivityAdapter = new ActivityAdapter(getContext(), this, Enums.ContactListMode.ContactListModeMCP);
                    rvContactList.setAdapter(mActivityAdapter);
                    mActivityAdapter.setData(activityList, mcpService.getActiveCycle());
                    // Activities have no filter dialog, so the filter button is hidden in this
                    // mode.
                    btnFilter.setVisibility(View.GONE);
                    loadContactCount();
                } else {
                    showEmptyListState(true);
                }
                break;
        }
    }

    private void loadContactCount() {
        switch (mcpService.getCategoryMode()) {
            case Contact:
                // Contacts are counted with getAllGroupChildrenCount and activities with
                // getItemCount, so the adapter for the current mode must already exist. The label
                // is doctor_count_format filled with the category description and that count.
                tvContactCount.setText(String.format(getResources().getString(R.string.doctor_count_format), CustomerDescription.getCustomer(), mContactAdapter.getAllGroupChildrenCount()));
                break;
            case Activity:
                tvContactCount.setText(String.format(getResources().getString(R.string.doctor_count_format), CustomerDescription.getOffTerritory(), mActivityAdapter.getItemCount()));
                break;
        }
    }

    private void loadButtonBehavior() {
        // The status check button and the menu are visible in every state except approved.
        fabCheckStatus.setVisibility(View.VISIBLE);
        famOption.setVisibility(View.VISIBLE);

        // The checks run in order, and the first match wins. Approved hides the whole menu.
        // Disapproved offers plan and clear. Sent leaves only the status check. Edited offers
        // plan, send and clear. Any other state offers only plan. A cycle that is both sent and
        // edited is therefore treated as sent.
        if (mcpService.isCycleApproved(mcpService.getActiveCycle())) {
            famOption.setVisibility(View.GONE);
            fabPlan.setVisibility(View.GONE);
            fabSend.setVisibility(View.GONE);
            fabCheckStatus.setVisibility(View.GONE);
            fabClear.setVisibility(View.GONE);
        } else if (mcpService.isCycleDisapproved(mcpService.getActiveCycle())) {
            fabPlan.setVisibility(View.VISIBLE);
            fabSend.setVisibility(View.GONE);
            fabClear.setVisibility(View.VISIBLE);
        } else if (mcpService.isCycleSent(mcpService.getActiveCycle())) {
            fabPlan.setVisibility(View.GONE);
            fabSend.setVisibility(View.GONE);
            fabClear.setVisibility(View.GONE);
        } else if (mcpService.isCycleEdited(mcpService.getActiveCycle())){
            fabPlan.setVisibility(View.VISIBLE);
            fabSend.setVisibility(View.VISIBLE);
            fabClear.setVisibility(View.VISIBLE);
        } else {
            fabPlan.setVisibility(View.VISIBLE);
            fabSend.setVisibility(View.GONE);
            fabClear.setVisibility(View.GONE);
        }

        updateFabButtonTitle();
    }

    private void updateFabButtonTitle() {
        switch (mcpService.getCategoryMode()) {
            case Contact:
                // The plan button is labelled with the current category's description, while the
                // clear and status titles carry the active cycle number.
                fabPlan.setTitle(String.format(getResources().getString(R.string.mcp_plan_start), CustomerDescription.getCustomer()));
                break;
            case Activity:
                fabPlan.setTitle(String.format(getResources().getString(R.string.mcp_plan_start), CustomerDescription.getOffTerritory()));
                break;
        }

        fabClear.setTitle(String.format(getResources().getString(R.string.mcp_delete_plan), String.valueOf(mcpService.getActiveCycle().getNumber())));
        fabCheckStatus.setTitle(String.format(getResources().getString(R.string.mcp_check_plan), String.valueOf(mcpService.getActiveCycle().getNumber())));
    }

    private void loadFilterButtonBehavior() {
        // Red marks an active filter and grey means none. This reads mContactFilterDialog, so it
        // may only run after that dialog has returned a result, as it does from FilterTask.
        if (mContactFilterDialog.hasFilter())
            btnFilter.setColorFilter(getResources().getColor(R.color.redCustom));
        else
            btnFilter.setColorFilter(getResources().getColor(android.R.color.darker_gray));
    }

    private void resetFilter() {
        // Clears the stored filter data, empties the search field without submitting it, and
        // restores the grey filter tint.
        mcpService.setFilterData(null);
        svContact.setQuery("", false);
        btnFilter.setColorFilter(getResources().getColor(android.R.color.darker_gray));
    }

    private void showEmptyListState(boolean show) {
        // An empty list also hides the chevron and swaps in callbackDisabled, keeping the sheet
        // collapsed. A non-empty list restores the chevron and callbackEnabled.
        if (show) {
            rlContactView.setVisibility(View.GONE);
            constraintLayoutEmpty.setVisibility(View.VISIBLE);
            ivBottomSheetNav.setVisibility(View.GONE);
            bottomSheetBehavior.setBottomSheetCallback(callbackDisabled);
        } else {
            rlContactView.setVisibility(View.VISIBLE);
            constraintLayoutEmpty.setVisibility(View.GONE);
            ivBottomSheetNav.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setBottomSheetCallback(callbackEnabled);
        }
    }

    private void showContactFilterDialog() {

        // The dialog opens with the current filter data, and the chosen filter returns through
        // onFilterContact.
        mContactFilterDialog = new ContactFilterDialog(
                mcpService.getFilterData(),
                this,
                Enums.ContactListMode.ContactListModeMCP);
        mContactFilterDialog.show(getParentFragmentManager(), null);
    }

    private void pushContactListActivity(Enums.CategoryMode categoryMode) {
        Intent intent = new Intent(getContext(), MCPContactListActivity.class);
        // The active cycle's set id and number go under the keys "3M01" and "3M02", the same keys
        // pushCalendarPlotActivity uses.
        intent.putExtra("CATEGORY_MODE", categoryMode);
        intent.putExtra("3M01", mcpService.getActiveCycle().getSetId());
        intent.putExtra("3M02", mcpService.getActiveCycle().getNumber());
        startActivity(intent);
    }

    private void pushCalendarPlotActivity(long institutionDoctorSetId, long offTerritoryCallId) {

        Intent intent = new Intent(getContext(), MCPPlotActivity.class);
        // Only one of the two ids is real; the caller passes -1 for the other, as
        // onContactSelected and onActivitySelected do.
        intent.putExtra("CATEGORY_MODE", mcpService.getCategoryMode());
        intent.putExtra("3M01", mcpService.getActiveCycle().getSetId());
        intent.putExtra("3M02", mcpService.getActiveCycle().getNumber());
        intent.putExtra("3J34", institutionDoctorSetId);
        intent.putExtra("ACTIVITY_ID", offTerritoryCallId);

        // Plots stay editable unless the cycle is approved or already sent, so a disapproved cycle
        // can still be edited.
        boolean editable = !mcpService.isCycleApproved(mcpService.getActiveCycle())
                && !mcpService.isCycleSent(mcpService.getActiveCycle());
        intent.putExtra("EDITABLE", editable);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabPlan:
                // Each menu action first collapses the menu immediately, without animation, and
                // then acts.
                famOption.collapseImmediately();
                pushContactListActivity(mcpService.getCategoryMode());
                break;
            case R.id.fabCheckStatus:
                famOption.collapseImmediately();
                // The status request reports back through this fragment's Notifier methods.
                new MCPManager(getContext(), this).requestStatus(mcpService.getActiveCycle().getSetId(), mcpService.getActiveCycle().getNumber());
                break;
            // Send and clear only ask for confirmation here. A confirmed choice returns as SUBMIT
            // or DEL to notifyActivity(Events), which does the work.
            case R.id.fabSend:
                famOption.collapseImmediately();
                mDialogHelper.confirmAndNotifyEvent(this, Events.SUBMIT
                        , getContext().getString(R.string.mcp_submit)
                        , getContext().getString(R.string.mcp_send_confirmation));
                break;
            case R.id.fabClear:
                famOption.collapseImmediately();
                mDialogHelper.confirmAndNotifyEvent(this, Events.DEL
                        , getContext().getString(R.string.warning)
                        , getContext().getString(R.string.mcp_clear_confirmation));
                break;
            case R.id.ivCalendarPrevious:
                // The arrow is hidden at once so it cannot be tapped again while loading. The
                // selected day is cleared because it belongs to the cycle being left.
                ivCalendarPrevious.setVisibility(View.INVISIBLE);
                mcpService.setSelectedCycleDay(null);
                mcpService.setCurrentCycleAsActive();
                loadCycleCalendar();
                break;
            case R.id.ivCalendarNext:
                ivCalendarNext.setVisibility(View.INVISIBLE);
                mcpService.setSelectedCycleDay(null);
                mcpService.setNextCycleAsActive();
                loadCycleCalendar();
                break;
            case R.id.llOverlay:
                // The overlay collapses the menu with animation, which fires onMenuCollapsed and
                // hides the buttons and the overlay.
                famOption.collapse();
                break;
            case R.id.ivCalendarBottomSheetNav:
                toggleBottomSheet();
                break;
            case R.id.btnFilter:
                showContactFilterDialog();
                break;
        }
    }

    @Override
    public void onDateSelected(CycleDay selectedCycleDay) {
        // Days are compared by reference, so tapping a different day selects it and tapping the
        // selected day again clears the selection. For example, tapping A selects A, tapping A
        // again selects nothing, and then tapping B selects B. The adapter and the service are
        // both updated, so the highlight and the list agree.
        if (mcpService.getSelectedCycleDay() == null || mcpService.getSelectedCycleDay() != selectedCycleDay) {
            mCalendarAdapter.setSelectedCycleDay(selectedCycleDay);
            mcpService.setSelectedCycleDay(selectedCycleDay);
        } else {
            mCalendarAdapter.setSelectedCycleDay(null);
            mcpService.setSelectedCycleDay(null);
        }

        // The list is rebuilt for the new selection, and any filter or search text from before is
        // discarded.
        reloadList();
        resetFilter();
    }

    @Override
    public void onContactSelected(Doctor doctor) {
        // -1 fills the activity id, which does not apply to a contact.
        pushCalendarPlotActivity(doctor.getInstDocId(), -1);
    }

    @Override
    public void onActivitySelected(OffTerritoryCall offTerritoryCall) {
        // -1 fills the contact id, which does not apply to an activity.
        pushCalendarPlotActivity(-1, offTerritoryCall.getId());
    }

    @Override
    public void onFilterContact(SparseArray<Object> filterData) {
        // The filter is stored in the service first, because FilterTask reads it from there.
        mcpService.setFilterData(filterData);
        new MCPFragment.FilterTask().execute();
    }

    @Override
    public void notifyActivity(Events event, String message) {
        switch (event) {
            // A missing connection and a general failure are both reported by showing the message
            // text.
            case NO_CONNECTION:
                mDialogHelper.customMessage(message);
                break;
            case FAIL:
                mDialogHelper.customMessage(message);
                break;
        }
    }

    @Override
    public void notifyActivity() {

    }

    @Override
    public void notifyActivity(Events event) {
        switch (event) {
            case DEL:
                // After deleting, the day selection is cleared and the plan reread, so the
                // calendar is rebuilt for the emptied cycle.
                mcpService.deleteActiveCycleData();
                mcpService.setSelectedCycleDay(null);
                mcpService.loadCyclePlan();
                loadCycleCalendar();
                break;
            case SUBMIT:
                // Submits the active plan's id; the outcome returns through this fragment's
                // Notifier methods.
                new MCPManager(getContext(), this).sendMCP(mcpService.getActivePlan().getId());
                break;
            case SUCCESS:
                // Rereads the plan and rebuilds the calendar so the new status and the matching
                // buttons appear.
                mcpService.loadCyclePlan();
                loadCycleCalendar();
                break;
        }
    }

    @Override
    public void notifyActivity(Events ev, Object object) {

    }

    @Override
    public void notifyActivity(Events ev, MenuItem item, Object object) {

    }

    /**
     * Filters institutions off the main thread behind a progress dialog. It is started only from
     * onFilterContact, after the filter has been stored.
     */
    private class FilterTask extends AsyncTask<Void, Void, ArrayList<Institution>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.wait));

        }

        @Override
        protected ArrayList<Institution> doInBackground(Void... voids) {

            // Reads slots 6, 0, 1 and 2 of the stored filter data through casts, so the dialog
            // must store values of those types in those slots. The active cycle's set id and
            // number are passed along with them.
            return PlanUtility.filterInstitutionAndDoctors(
                    mcpService.getActiveCycle(),
                    (Integer) mcpService.getFilterData().get(6),
                    mcpService.getInstitutions(),
                    (ArrayList) mcpService.getFilterData().get(0),
                    (ArrayList) mcpService.getFilterData().get(1),
                    (ArrayList) mcpService.getFilterData().get(2),
                    mcpService.getActiveCycle().getSetId(),
                    mcpService.getActiveCycle().getNumber());

        }

        @Override
        protected void onPostExecute(ArrayList<Institution> list) {
            super.onPostExecute(list);
            // Replaces the contact adapter's data, which requires that reloadList has already
            // created it; the filter button is only visible once it has. The search text is then
            // cleared, and the count and tint refreshed, before the progress dialog closes.
            mContactAdapter.setData(list);
            svContact.setQuery("", false);
            loadContactCount();
            loadFilterButtonBehavior();

            mDialog.dismiss();
        }
    }
}
