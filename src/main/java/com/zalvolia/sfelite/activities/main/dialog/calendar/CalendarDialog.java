/*
 * Shows a full-width, untitled dialog that lays out one cycle's days as a calendar and reports the
 * day the user picks. Views are bound in onViewCreated. A CalendarDialogService for the cycle is
 * built in onActivityCreated, and then the calendar loads: a background thread builds a
 * CalendarAdapter from the service's day map and category mode, and a Handler posts the result
 * back to the UI thread to fill the header and list. The category toggle writes the mode into the
 * shared service and reloads. Picking a date goes through onDateSelected to the listener before
 * the dialog closes.
 */
package com.zalvolia.sfelite.activities.main.dialog.calendar;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.adapters.CalendarAdapter;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Implements the adapter's listener so the CalendarAdapter built in loadCycleCalendar can call
 * back onDateSelected when a day is tapped.
 */
public class CalendarDialog extends DialogFragment implements CalendarAdapter.CalendarAdapterListener {

    //region Interface

    public interface CalendarDialogListener {
        /**
         * Called once with the tapped day, just before the dialog dismisses itself.
         */
        void onCycleCalendarDateSelected(CycleDay selectedDate);
    }

    //endregion

    //region Attributes

    //region Interface Attributes

    private AppCompatImageButton ibClose;
    private MaterialButtonToggleGroup mbtgCategory;
    private Button bContact;
    private Button bActivity;
    private RecyclerView recyclerCalendarDates;
    private TextView tvCalendarMonth;
    private TextView tvCalendarRange;
    private ImageView ivCalendarPrevious;
    private ImageView ivCalendarNext;
    private LinearLayout llCalendarHeader;
    private LinearLayout llCalendarView;
    private ProgressBar pbCalendar;

    //endregion

    //region Support Attributes

    private Cycle mCycle;
    private CalendarDialogListener mListener;

    //endregion

    //region Adapters

    private CalendarAdapter mCalendarAdapter;

    //endregion

    //region Threaders

    private Handler handler;

    //endregion

    private CalendarDialogService calendarDialogService;

    /**
     * Root view handed to onViewCreated; initUserInterace looks up every widget from it.
     */
    private View mView;

    //endregion

    //region Constructors

    public CalendarDialog() {
    }

    /**
     * Only this constructor sets the cycle and listener. The no-argument one, which the framework
     * uses when it recreates the fragment, leaves mCycle null, so setup dismisses the dialog.
     */
    public CalendarDialog(Cycle cycle, CalendarDialogListener listener) {
        mCycle = cycle;
        mListener = listener;
    }

    //endregion

    //region Dialog

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow()
                .requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Inflated with attachToRoot false because the dialog framework attaches the returned view
        // to its own window.
        return inflater.inflate(R.layout.fragment_acp_calendar_dialog, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back presses are swallowed, so the dialog ends only through the close button or a date
        // pick.
        Dialog d = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
            }
        };
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // The width fills the screen while the height follows the calendar's content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialog.getWindow()
                    .setLayout(width, height);

            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        // Views are bound here, before setup() in onActivityCreated creates the service. The
        // toggle listener uses that service, but it fires only on user input or when a recreated
        // dialog restores its checked button, which both come later.
        initUserInterace();
        initUserInterfaceBehavior();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set here because the dialog window created in onCreateDialog exists by this point.
        getDialog().getWindow()
                .getAttributes().windowAnimations = R.style.DialogAnimation;

        // Runs after onViewCreated, so the views that setup and loadCycleCalendar touch are
        // already bound.
        setup();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads 150 ms after each resume. The handler exists by then because onActivityCreated,
        // which runs setup, precedes onResume.
        handler.postDelayed(this::loadCycleCalendar, 150);
    }

    //endregion

    //region Initialization

    private void initUserInterace() {
        ibClose = mView.findViewById(R.id.ibClose);
        mbtgCategory = mView.findViewById(R.id.mbtgCategory);
        bContact = mView.findViewById(R.id.bContact);
        bActivity = mView.findViewById(R.id.bActivity);

        //Header
        mbtgCategory = mView.findViewById(R.id.mbtgCategory);
        bContact = mView.findViewById(R.id.bContact);
        bActivity = mView.findViewById(R.id.bActivity);

        //Calendar View
        recyclerCalendarDates = mView.findViewById(R.id.recyclerCalendarView);
        tvCalendarMonth = mView.findViewById(R.id.tvCalendarMonth);
        tvCalendarRange = mView.findViewById(R.id.tvCalendarRange);
        ivCalendarPrevious = mView.findViewById(R.id.ivCalendarPrevious);
        ivCalendarNext = mView.findViewById(R.id.ivCalendarNext);
        llCalendarHeader = mView.findViewById(R.id.llCalendarHeader);
        llCalendarView = mView.findViewById(R.id.llCalendarView);
        pbCalendar = mView.findViewById(R.id.pbCalendar);
    }

    private void initUserInterfaceBehavior() {
        // Passing -1 leaves no button checked, so the dialog opens in All mode, matching the
        // service's starting mode.
        mbtgCategory.check(-1);
        // The month arrows stay hidden because the dialog shows a single fixed cycle.
        ivCalendarNext.setVisibility(View.GONE);
        ivCalendarPrevious.setVisibility(View.GONE);

        bContact.setText(CustomerDescription.getCustomer());
        bActivity.setText(CustomerDescription.getOffTerritory());

        ibClose.setOnClickListener(view -> CalendarDialog.this.dismiss());

        // Each check change sets the mode and then reloads. Unchecking either button falls back to
        // All, and any other button id leaves the mode as it was but still reloads.
        mbtgCategory.addOnButtonCheckedListener((materialButtonToggleGroup, buttonId, isChecked) -> {
            switch (buttonId) {
                case R.id.bContact:
                    if (isChecked) {
                        calendarDialogService.setCategoryMode(Enums.CategoryMode.Contact);
                    } else {
                        calendarDialogService.setCategoryMode(Enums.CategoryMode.All);
                    }
                    break;
                case R.id.bActivity:
                    if (isChecked) {
                        calendarDialogService.setCategoryMode(Enums.CategoryMode.Activity);
                    } else {
                        calendarDialogService.setCategoryMode(Enums.CategoryMode.All);
                    }
                    break;
            }

            loadCycleCalendar();
        });
    }

    //endregion

    //region Setup

    private void setup() {
        // Listeners are cleared first so no toggle callback reaches calendarDialogService, which
        // is never created on this path.
        if (mCycle == null) {
            mbtgCategory.clearOnButtonCheckedListeners();
            dismiss();
            return;
        }
        setupVariables();

        loadCycleCalendar();
    }

    private void setupVariables() {
        calendarDialogService = new CalendarDialogService(getContext(), mCycle);

        // The no-argument Handler binds to the calling thread's looper. setup runs on the main
        // thread from onActivityCreated, so posts made from the loader thread land on the UI
        // thread.
        handler = new Handler();
    }

    private void loadCycleCalendar() {
        //Show progress bar
        pbCalendar.setVisibility(View.VISIBLE);
        llCalendarView.setVisibility(View.GONE);

        // The adapter is built off the main thread because it pulls the whole cycle's days from
        // the data layer. It is stored in a field and attached only after the post below.
        Thread threadLoadCalendar = new Thread(() -> {
            //Update Recycler Calendar Adapter
            mCalendarAdapter = new CalendarAdapter(
                    getActivity(),
                    this,
                    calendarDialogService.getCalendarCycleDaysData(),
                    calendarDialogService.getCycle(),
                    null,
                    null,
                    null,
                    Enums.ModuleMode.ModuleModeACP,
                    calendarDialogService.getCategoryMode()
            );
            // Views may only be touched on the UI thread, so attaching the adapter is handed back
            // through the handler.
            handler.post(this::updateCalendarInterface);
        });
        threadLoadCalendar.start();
    }

    //endregion

    //region Update User Interface

    private void updateCalendarInterface() {
        // The dialog may have been closed while the calendar loaded.
        if (!isAdded()) {
            return;
        }
        // The header reads the cycle label string, a space, then the cycle number, for example
        // number 3 shows as the label followed by " 3". getCycleRange queries the day map again on
        // the main thread.
        tvCalendarMonth.setText(getResources().getString(R.string.cycle) + " " + calendarDialogService.getCycle().getNumber());
        tvCalendarRange.setText(calendarDialogService.getCycleRange());

        // Setting a new adapter replaces the previous one, so each reload swaps the whole list.
        recyclerCalendarDates.setAdapter(mCalendarAdapter);

        llCalendarView.setVisibility(View.VISIBLE);
        pbCalendar.setVisibility(View.GONE);
    }

    //endregion

    //region Adapters Listeners

    @Override
    public void onDateSelected(CycleDay selectedDate) {
        // The listener is notified before dismissal, while the fragment is still attached.
        mListener.onCycleCalendarDateSelected(selectedDate);
        dismiss();
    }

    //endregion

}
