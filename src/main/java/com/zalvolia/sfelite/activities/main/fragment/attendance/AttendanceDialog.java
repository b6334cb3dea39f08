/*
 * Lets the user record a day's time-in and then time-out, each through an AttendancePanel child
 * fragment, with storage handled by AttendanceService. After the views are bound it builds the
 * service, checks which of today's two logs already carry a time, and sets the action button's
 * text and tag to TimeIn, TimeOut or New to match. A click on the action button acts on that tag.
 * The panels call back with photo, remarks and signature captures; a signature capture records the
 * attendance, reloads both logs and redraws the state. When the device is online and unsent
 * records exist, it then starts an AttendanceSender, whose result comes back through
 * notifyActivity.
 */
package com.zalvolia.sfelite.activities.main.fragment.attendance;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.fragment.attendance.view.AttendancePanel;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.utilities.AttendanceSender;
import com.zalvolia.sfelite.object.TimeLog;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.NetworkUtils;
import com.zalvolia.sfelite.utilities.Notifier;
import com.google.android.material.button.MaterialButton;

public class AttendanceDialog extends DialogFragment implements View.OnClickListener, AttendancePanel.AttendancePanelListener, Notifier {

    private View view;
    /**
     * Progress dialog for an upload; it is assigned only in sendAttendance and dismissed in
     * notifyActivity.
     */
    private Dialog mDialog;
    private TextView tvTimeIn, tvTimeOut, tvName, tvHint;
    private MaterialButton mbAction;
    private FrameLayout flTimeInContainer, flTimeOutContainer;
    private AppCompatImageButton ibClose;
    private AttendanceService attendanceService;
    /**
     * Kept so the callbacks can refresh both panels after the logs are reloaded or replaced.
     */
    private AttendancePanel timeInFragment, timeOutFragment;
    private DialogHelper mDialogHelper;

    public AttendanceDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar and clears the window background so that only the inflated
        // layout's own drawing shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_attendance, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
            }
        };
        // The no-title feature must be requested before any content is set on the window, so it is
        // done here at creation.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applied in onStart, once the dialog window exists, so the dialog fills the screen
            // width and its height follows its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        initUserInterface();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initVariables and setup run here rather than in the constructor because setupTimeLog and
        // the panel setup use the views bound in onViewCreated, which runs earlier in the fragment
        // lifecycle.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        initVariables();
        setup();
    }

    private void initUserInterface() {
        ibClose = view.findViewById(R.id.ibClose);
        tvName = view.findViewById(R.id.tvName);
        tvHint = view.findViewById(R.id.tvHint);
        tvTimeIn = view.findViewById(R.id.tvTimeIn);
        flTimeInContainer = view.findViewById(R.id.flTimeInContainer);
        tvTimeOut = view.findViewById(R.id.tvTimeOut);
        flTimeOutContainer = view.findViewById(R.id.flTimeOutContainer);
        mbAction = view.findViewById(R.id.mbAction);

        mbAction.setOnClickListener(this);
        ibClose.setOnClickListener(this);
    }

    private void initVariables() {
        attendanceService = new AttendanceService(getContext());
        mDialogHelper = new DialogHelper(getContext());
    }

    private void setup() {
        setupTimeLog();
        setupTimeInPanel();
        setupTimeOutPanel();
    }

    private void setupTimeInPanel() {
        // The service constructor always leaves a time-in log. A time-out log exists only when a
        // time-in row was found for today, so the time-out panel can receive null on a fresh day.
        AttendancePanel fragment = new AttendancePanel(attendanceService.getTimeInLog(), this);
        addFragment(fragment, R.id.flTimeInContainer, this);
        showFragment(fragment, this);
        timeInFragment = fragment;
    }

    private void setupTimeOutPanel() {
        AttendancePanel fragment = new AttendancePanel(attendanceService.getTimeOutLog(), this);
        addFragment(fragment, R.id.flTimeOutContainer, this);
        showFragment(fragment, this);
        timeOutFragment = fragment;
    }

    /**
     * Picks one of three states from whether each log has a time. If the time-in has a time and
     * the time-out does not, the state is TimeOut. If both have one, it is New. Any other case,
     * including no time-in, gives TimeIn, and the time-out container is hidden.
     */
    private void setupTimeLog() {
        boolean hasTimeInRecord = attendanceService.hasTimeIn();
        boolean hasTimeOutRecord = attendanceService.hasTimeOut();
        String hintString = "";

        if (hasTimeInRecord && !hasTimeOutRecord) {
            enableTimeInTab(false);
            enableTimeOutTab(true);
            flTimeInContainer.setVisibility(View.VISIBLE);
            flTimeOutContainer.setVisibility(View.VISIBLE);
            mbAction.setText(getContext().getString(R.string.time_out_sentence));
            mbAction.setTag(Enums.TimeLogButtonMode.TimeOut);
            hintString = getContext().getString(R.string.press_time_out_to_record);
        } else if (hasTimeInRecord && hasTimeOutRecord) {
            enableTimeInTab(false);
            enableTimeOutTab(false);
            flTimeInContainer.setVisibility(View.VISIBLE);
            flTimeOutContainer.setVisibility(View.VISIBLE);
            mbAction.setText(getContext().getString(R.string.new_sentence));
            mbAction.setTag(Enums.TimeLogButtonMode.New);
            hintString = getContext().getString(R.string.press_new_to_record);
        } else {
            enableTimeInTab(true);
            enableTimeOutTab(false);
            flTimeInContainer.setVisibility(View.VISIBLE);
            flTimeOutContainer.setVisibility(View.GONE);
            mbAction.setText(getContext().getString(R.string.time_in_sentence));
            mbAction.setTag(Enums.TimeLogButtonMode.TimeIn);
            hintString = getContext().getString(R.string.press_time_in_to_record);
        }

        setHeaderInfo(attendanceService.getPMRName(), hintString);
    }

    /**
     * Only the tab colours change; the tab's clickability and the panel behind it are unaffected.
     */
    private void enableTimeInTab(boolean isEnabled) {
        if (isEnabled) {
            tvTimeIn.setBackgroundColor(getContext().getColor(R.color.md_green_400));
            tvTimeIn.setTextColor(getContext().getColor(android.R.color.white));
        } else {
            tvTimeIn.setBackgroundColor(getContext().getColor(R.color.md_grey_300));
            tvTimeIn.setTextColor(getContext().getColor(R.color.md_grey_700));
        }
    }

    private void enableTimeOutTab(boolean isEnabled) {
        if (isEnabled) {
            tvTimeOut.setBackgroundColor(getContext().getColor(R.color.md_green_400));
            tvTimeOut.setTextColor(getContext().getColor(android.R.color.white));
        } else {
            tvTimeOut.setBackgroundColor(getContext().getColor(R.color.md_grey_300));
            tvTimeOut.setTextColor(getContext().getColor(R.color.md_grey_700));
        }
    }

    private void setHeaderInfo(String name, String hint) {
        tvName.setText(name);
        tvHint.setText(hint);
    }

    /**
     * Starts a new pair. Blank logs replace both in-memory logs, and then a new time-in row is
     * inserted. The time-out log stays a blank object without an id until a later reload.
     * setupTimeLog then finds no time and falls back to the TimeIn state.
     */
    private void processNewTimeLog() {
        attendanceService.resetTimeLog();
        // 1 = time in
        attendanceService.createTimeLog(1);
        timeInFragment.refreshAttendancePanel(attendanceService.getTimeInLog());
        setupTimeLog();
    }

    /**
     * Nothing is recorded here; the panel's signature capture later calls onSignatureCapture,
     * which does the recording.
     */
    private void processTimeIn() {
        timeInFragment.showSignature();
    }

    private void processTimeOut() {
        timeOutFragment.showSignature();
    }

    private void sendAttendance(){
        // With no network or nothing unsent, nothing happens and the records stay unsent for a
        // later attempt.
        if (NetworkUtils.isNetworkAvailable(getContext()) && DataLayer.timeLogLayer.hasUnsentAttendanceRecords()) {
            mDialog = ProgressDialog.show(getActivity(), getContext().getString(R.string.label_attendance), getContext().getString(R.string.msg_uploading_attendance) + " " + getContext().getString(R.string.wait));

            // The dialog passes itself as the Notifier, so the sender's outcome reaches
            // notifyActivity(Events, String).
            AttendanceSender attendanceSender = new AttendanceSender(getContext(), AttendanceDialog.this);
            attendanceSender.start();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.ibClose) {
            dismiss();
        } else if (id == R.id.mbAction) {
            // The tag is always set by setupTimeLog before the button can be pressed.
            Enums.TimeLogButtonMode timeIndicator = (Enums.TimeLogButtonMode) view.getTag();
            switch (timeIndicator) {
                case New:
                    processNewTimeLog();
                    break;
                case TimeIn:
                    processTimeIn();
                    break;
                case TimeOut:
                    processTimeOut();
                    break;
            }
        }
    }

    @Override
    public void onPhotoCapture(AttendancePanel panel, TimeLog timeLog) {
        // The service replaces any earlier photo row and file for this log, then the panel is
        // redrawn from the same log object.
        attendanceService.savePhoto(timeLog);
        panel.refreshAttendancePanel(timeLog);
    }

    @Override
    public void onRemarksCapture(AttendancePanel panel, TimeLog timeLog) {
        attendanceService.saveRemarks(timeLog);
        panel.refreshAttendancePanel(timeLog);
    }

    @Override
    public void onSignatureCapture(AttendancePanel panel, TimeLog timeLog) {
        // The order matters. The signature is stored first, then recordAttendance stamps the time,
        // coordinates and batch header. Only after that does initTimeLogs reload, so after a
        // time-in the reload finds the stamped row. If no time-out row shares its batch header,
        // the reload inserts one carrying it.
        attendanceService.saveSignature(timeLog);
        attendanceService.recordAttendance(timeLog.getLogType());
        attendanceService.initTimeLogs();
        timeInFragment.refreshAttendancePanel(attendanceService.getTimeInLog());
        timeOutFragment.refreshAttendancePanel(attendanceService.getTimeOutLog());
        setupTimeLog();
        // Runs after the record is stamped, so the new log can count among the unsent records.
        sendAttendance();
    }

    private static void addFragment(Fragment fragment, int container, Fragment parent) {
        // Both callers pass this dialog as the parent, so the panels live in the dialog's child
        // fragment manager.
        FragmentManager fragmentManager = parent != null ? parent.getChildFragmentManager() : fragment.getChildFragmentManager();
        // Adds the panel hidden in one transaction; showFragment makes it visible in a second one,
        // committed right after it.
        fragmentManager.beginTransaction().replace(container, fragment).hide(fragment).commit();
    }

    private static void showFragment(Fragment fragment, Fragment parent) {
        FragmentManager fragmentManager = parent != null ? parent.getChildFragmentManager() : fragment.getChildFragmentManager();
        fragmentManager.beginTransaction().show(fragment).commit();
    }

    @Override
    public void notifyActivity() {
    }

    @Override
    public void notifyActivity(Events event) {

    }

    @Override
    public void notifyActivity(Events event, String errorMessage) {
        // SUCCESS and FAIL dismiss the progress dialog opened by sendAttendance, and FAIL also
        // shows an error message. Other events are ignored.
        switch (event) {
            case SUCCESS:
                mDialog.dismiss();
                break;
            case FAIL:
                mDialog.dismiss();
                mDialogHelper.customMessage(getContext().getString(R.string.send_attendance_failed));
                break;
        }
    }

    @Override
    public void notifyActivity(Events event, Object object) {

    }

    @Override
    public void notifyActivity(Events event, MenuItem menuItem, Object object) {

    }
}
