/*
 * Shows one cycle's calendar for either a doctor contact or an off-territory activity, lets the
 * user toggle plotted dates, and saves the result. onCreate creates an MCPPlotService and loads
 * the intent extras into it. It then fills the header, builds the CalendarAdapter on a worker
 * thread and posts the result back through the Handler. When the screen is editable, each date tap
 * toggles the service's mapping and redraws that day. Save and back go through DialogHelper
 * confirmations, and notifyActivity handles their SAVE and PROCEED events. SAVE runs
 * UpdatePlanTask, which writes the plan off the main thread and closes the screen.
 */
package com.zalvolia.sfelite.activities.main.fragment.mcp.plot;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.BaseActivity;
import com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail.ContactInfoDetailActivity;
import com.zalvolia.sfelite.adapters.CalendarAdapter;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.Notifier;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MCPPlotActivity extends BaseActivity implements CalendarAdapter.CalendarAdapterListener, Notifier {

    /**
     * Set on the first date tap in editable mode and never cleared. It decides whether back asks
     * before discarding and whether save offers to save or shows the no-changes message.
     */
    private boolean hasChanges = false;
    /**
     * Taken from the EDITABLE extra, false when absent. It gates both the save button and
     * onDateSelected.
     */
    private boolean mEditable = false;

    private ProgressBar pbCalendar;

    private Dialog mDialog;
    private RecyclerView recyclerCalendarDates;
    private CalendarAdapter mCalendarAdapter;
    private TextView tvCalendarMonth, tvCalendarRange;
    private ImageView ivCalendarPrevious, ivCalendarNext;
    private LinearLayout llCalendarHeader, llCalendarView;

    private DialogHelper mDialogHelper;
    private FloatingActionButton fabSave;
    private TextView tvName, tvTitle;
    private Handler handler;

    private MCPPlotService mcpPlotService;

    /**
     * This overload only calls the one-argument super onCreate, so it sets no layout and loads no
     * data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcp_plot);

        // loadValue must run before loadIntentValue, because it creates the mcpPlotService that
        // receives the extras. setupUI and setupCalendarInterface read the doctor, activity and
        // cycle that the extras load.
        loadValue();
        loadIntentValue();

        initUI();
        setupUI();

        setupCalendarInterface();
        setupCalendarData();

    }

    private void loadIntentValue () {

        Intent intent = getIntent();
        Enums.CategoryMode categoryMode  = (Enums.CategoryMode) intent.getSerializableExtra("CATEGORY_MODE");
        // The cycle keys default to 0, while both ids default to -1. The service only looks up a
        // doctor or activity for ids above 0.
        long cycleSetId = intent.getLongExtra("3M01", 0);
        int cycleNumber = intent.getIntExtra("3M02", 0);

        long institutionDoctorMapId = intent.getLongExtra("3J34", -1);

        long activityId = intent.getLongExtra("ACTIVITY_ID", -1);
        mEditable = intent.getBooleanExtra("EDITABLE", false);

        mcpPlotService.setCalendarCategoryMode(categoryMode);
        mcpPlotService.setupCycle(cycleSetId, cycleNumber);

        mcpPlotService.setInstitutionDoctorMapId(institutionDoctorMapId);
        mcpPlotService.setActivityId(activityId);


    }

    private void loadValue () {

        handler = new Handler();
        mDialogHelper = new DialogHelper(this);
        mcpPlotService = new MCPPlotService(this);

    }

    private void initUI () {

        recyclerCalendarDates = findViewById(R.id.recyclerCalendarView);
        tvCalendarMonth = findViewById(R.id.tvCalendarMonth);
        tvCalendarRange = findViewById(R.id.tvCalendarRange);
        ivCalendarPrevious = findViewById(R.id.ivCalendarPrevious);
        ivCalendarNext = findViewById(R.id.ivCalendarNext);
        llCalendarHeader = findViewById(R.id.llCalendarHeader);
        llCalendarView = findViewById(R.id.llCalendarRoot);
        pbCalendar = findViewById(R.id.pbCalendar);

        fabSave = findViewById(R.id.fabSavePlan);
        tvName = findViewById(R.id.tvName);
        tvTitle = findViewById(R.id.tvTitle);

    }

    private void setupUI () {

        // Contact mode shows the doctor's name and class and offers the more button for contact
        // details. Activity mode shows the activity's name and code and hides that button.
        switch (mcpPlotService.getCalendarCategoryMode()) {
            case Contact: {
                tvName.setText(mcpPlotService.getDoctor().getName());
                tvTitle.setText(mcpPlotService.getDoctor().getDoctorClass().toString());

                findViewById(R.id.more).setVisibility(View.VISIBLE);
                findViewById(R.id.more).setOnClickListener(v -> {
                    pushContactInfoDetailActivity();
                });

            }
            break;

            case Activity: {
                tvName.setText(mcpPlotService.getActivity().getName());
                tvTitle.setText(mcpPlotService.getActivity().getCode());

                findViewById(R.id.more).setVisibility(View.GONE);
            }
            break;
        }

        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());

       // A read-only screen hides the save button and drops its listener, so plotting can't be
       // confirmed.
       if (!mEditable) {
           fabSave.setVisibility(View.GONE);
           fabSave.setOnClickListener(null);
       }
       else {
           fabSave.setOnClickListener(v -> processPlottingConfirmation());
       }

    }

    private void setupCalendarInterface() {
        tvCalendarMonth.setText(getResources().getString(R.string.cycle) + " " +  mcpPlotService.getCycle().getNumber());
        tvCalendarRange.setText(mcpPlotService.getCycleRange());

        // Both arrows stay hidden because the screen shows only the single cycle from the intent.
        ivCalendarNext.setVisibility(View.INVISIBLE);
        ivCalendarPrevious.setVisibility(View.INVISIBLE);
    }

    private void setupCalendarData() {

        pbCalendar.setVisibility(View.VISIBLE);
        ivCalendarPrevious.setVisibility(View.INVISIBLE);
        ivCalendarNext.setVisibility(View.INVISIBLE);
        llCalendarHeader.setVisibility(View.INVISIBLE);

        // The adapter's inputs come from DataLayer queries, so they run on a worker thread. The
        // two mapping-count calls also fill the service's mapping fields, which later date taps
        // toggle. The Handler was created in loadValue on the main thread, so the posted update
        // runs there.
        Thread thread = new Thread(() -> {
            mCalendarAdapter = new CalendarAdapter(this, this, mcpPlotService.getCalendarCycleDaysData(),  mcpPlotService.getCycle(), mcpPlotService.getSelectedCycleDay(), mcpPlotService.getContactMappingCount(),mcpPlotService.getActivityMappingCount(), Enums.ModuleMode.ModuleModeMCP, mcpPlotService.getCalendarCategoryMode());
            handler.post(this::updateCalendarInterface);
        });
        thread.start();

    }

    /**
     * Opens the current doctor's contact details as read-only, passing the doctor id and the
     * institution-doctor id.
     */
    private void pushContactInfoDetailActivity() {
        Intent intent = new Intent(this, ContactInfoDetailActivity.class);
        intent.putExtra("3T05", mcpPlotService.getDoctor().getId());
        intent.putExtra("3J34", mcpPlotService.getDoctor().getInstDocId());
        intent.putExtra("EDITABLE", false);
        startActivity(intent);

    }

    private void processPlottingConfirmation () {

        // With no taps yet, the user gets a message instead of a save prompt.
        if (hasChanges) mDialogHelper.confirmAndNotifyEvent(this, Events.SAVE, getString(R.string.save_changes), getString(R.string.mcp_save_changes));
        else mDialogHelper.customMessage(getString(R.string.no_changes_product_plan));
    }

    private void updateCalendarInterface () {
        recyclerCalendarDates.setAdapter(mCalendarAdapter);
        llCalendarHeader.setVisibility(View.VISIBLE);
        pbCalendar.setVisibility(View.GONE);

    }

    @Override
    public void onDateSelected(CycleDay calendarDate) {
        if (mEditable) {
            hasChanges = true;
            mcpPlotService.processAddingPlottedMap(calendarDate);
            mCalendarAdapter.setPlotted(calendarDate, mcpPlotService.getContactMapping(), mcpPlotService.getActivityMapping());
        }
    }

    @Override
    public void onBackPressed() {

        // Unsaved taps need a confirmation before discarding. Otherwise the screen closes at once.
        if (hasChanges) mDialogHelper.confirmAndCancelEvent(this, Events.PROCEED, getString(R.string.disregard_changes), getString(R.string.mcp_plot_cancel_changes));
        else finish();
    }

    @Override
    public void notifyActivity() {

    }

    /**
     * PROCEED comes from the discard confirmation and closes without saving. SAVE comes from the
     * save confirmation and starts the background write.
     */
    @Override
    public void notifyActivity(Events event) {
        switch (event){
            case PROCEED: {
               finish();
            }
            break;

            case SAVE: new UpdatePlanTask().execute();
            break;

        }

    }

    @Override
    public void notifyActivity(Events event, String message) {

    }

    @Override
    public void notifyActivity(Events event, MenuItem item, Object object) {

    }

    @Override
    public void notifyActivity(Events event, Object object) {

    }

    /**
     * Shows a modal progress dialog, calls savePlan on a background thread, then dismisses the
     * dialog and finishes the activity on the main thread.
     */
    private class UpdatePlanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = ProgressDialog.show(MCPPlotActivity.this, getResources().getString(R.string.saving), getResources().getString(R.string.wait));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mcpPlotService.savePlan();
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            mDialog.dismiss();
            finish();
        }
    }

}
