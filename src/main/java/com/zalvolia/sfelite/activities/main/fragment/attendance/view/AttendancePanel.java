/*
 * Shows a live clock and three buttons for remarks, photo and signature on one attendance time
 * log. Each button opens a capture dialog, or a read-only view once the log has a recorded time.
 * The views are bound in onViewCreated, and the AttendancePanelService is built later in
 * onActivityCreated, so the service exists only from then on. Dialog results are written to the
 * log or saved through the service, then passed to the listener given at construction. A
 * main-thread Handler ticks the clock once a second until a time is recorded or the view is
 * destroyed.
 */
package com.zalvolia.sfelite.activities.main.fragment.attendance.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.dialog.PhotoDialog;
import com.zalvolia.sfelite.activities.main.dialog.RemarksDialog;
import com.zalvolia.sfelite.activities.main.dialog.SignatureDialog;
import com.zalvolia.sfelite.activities.utilities.ViewImageActivity;
import com.zalvolia.sfelite.object.TimeLog;
import com.zalvolia.sfelite.object.TimeLogPhoto;
import com.zalvolia.sfelite.object.TimeLogSignature;
import com.zalvolia.sfelite.object.utility.SignatureTypeResult;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.UxUtils;

import java.io.File;

public class AttendancePanel extends Fragment implements
        View.OnClickListener,
        RemarksDialog.RemarksDialogListener,
        PhotoDialog.PhotoDialogListener,
        SignatureDialog.SignatureDialogListener {

    private View view;
    private TextView tvTime, tvDate;
    private AppCompatImageButton ibRemarks, ibCamera, ibSign;

    private TimeLog timeLog;

    private AttendancePanelService attendancePanelService;
    private AttendancePanelListener mListener;

    /**
     * Bound to the main looper so the clock Runnable can update the TextViews directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Writes the current time and date from TimerUtil, then reposts itself 1000 ms later, so it
     * repeats until removeCallbacks stops it.
     */
    private Runnable updateDateTimeText = new Runnable() {

        @Override
        public void run() {
            tvTime.setText(TimerUtil.getInstance().getCurrentDate().getDate("h:mm:ss a"));
            tvDate.setText(TimerUtil.getInstance().getCurrentDate().getDate("EEE, MMM dd, yyyy"));

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Each callback gets the service's current TimeLog, which already carries the newly captured
     * value.
     */
    public interface AttendancePanelListener {
        void onRemarksCapture(AttendancePanel AttendancePanel, TimeLog timeLog);
        void onPhotoCapture(AttendancePanel AttendancePanel, TimeLog timeLog);
        void onSignatureCapture(AttendancePanel AttendancePanel, TimeLog timeLog);
    }

    /**
     * Leaves timeLog and mListener null.
     */
    public AttendancePanel() {
    }

    /**
     * Only stores the log and callback; the service that reads settings and the data layer is
     * created later, in onActivityCreated.
     */
    public AttendancePanel(TimeLog timeLog, AttendancePanelListener mListener) {
        this.timeLog = timeLog;
        this.mListener = mListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_attendance_buttons, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        initializeUserInterface();
    }

    /**
     * Runs after onViewCreated, so the TextViews and buttons are bound before initAttendancePanel
     * sets text and tints on them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initializeVariables();
        initAttendancePanel();
    }

    @Override
    public void onDestroyView() {
        // Stops the clock loop so the Runnable no longer writes into the views once they are torn
        // down.
        handler.removeCallbacks(updateDateTimeText);
        super.onDestroyView();
    }

    private void initializeUserInterface() {
        tvTime = view.findViewById(R.id.tvTime);
        tvDate = view.findViewById(R.id.tvDate);

        ibRemarks = view.findViewById(R.id.ibRemarks);
        ibCamera = view.findViewById(R.id.ibCamera);
        ibSign = view.findViewById(R.id.ibSign);

        ibRemarks.setOnClickListener(this);
        ibCamera.setOnClickListener(this);
        ibSign.setOnClickListener(this);
    }

    private void initializeVariables() {
        attendancePanelService = new AttendancePanelService(getContext(), timeLog);
    }

    /**
     * With no log, or a log whose time is null or empty, the clock runs live. With a recorded
     * time, the loop is stopped and that time is shown instead. Icon tints change only when a log
     * exists.
     */
    private void initAttendancePanel() {
        if (attendancePanelService.getTimeLog() != null) {
            String strTime = timeLog.getTime();
            if (strTime == null || strTime.equals("")) {
                handler.post(updateDateTimeText);
            } else {
                handler.removeCallbacks(updateDateTimeText);
                // Reformats the stored 24-hour value, so a time part of 13:05:09 shows as "1:05:09
                // PM", and the same input also gives a weekday, month, day and year line.
                String currTime = DateUtils.convertToString(strTime, "yyyy-MM-dd HH:mm:ss", "h:mm:ss a");
                String currDate = DateUtils.convertToString(strTime, "yyyy-MM-dd HH:mm:ss", "EEE, MMM dd, yyyy");

                tvTime.setText(currTime);
                tvDate.setText(currDate);
            }

            // Remarks count as present only when non-null and non-empty. Photo and signature
            // presence come from the data layer through the service.
            updateRemarksIcon(timeLog.getRemarks() != null && timeLog.getRemarks().length() > 0);
            updateImageIcon(attendancePanelService.hasPhoto());
            updateSignatureIcon(attendancePanelService.hasSignature());

        } else {
            handler.post(updateDateTimeText);
        }
    }

    /**
     * Updates the log in both the fragment and the service so the two stay the same object, then
     * redraws. This needs the service, so it works only after onActivityCreated.
     */
    public void refreshAttendancePanel(TimeLog timeLog) {
        this.timeLog = timeLog;
        attendancePanelService.setTimeLog(timeLog);
        initAttendancePanel();
    }

    /**
     * Shows one message for whatever is still missing, checking the combined case first. With both
     * settings on and neither item captured, the remarks-and-picture message is shown rather than
     * either single one. The signature dialog opens only when nothing is missing.
     */
    public void showSignature(){
        if (attendancePanelService.isRemarksRequired() && attendancePanelService.isPhotoRequired()) {
            DialogHelper dialogHelper = new DialogHelper(getContext());
            dialogHelper.customMessage(getString(R.string.msg_attendance_remarks_picture_required));
        }
        else if (attendancePanelService.isRemarksRequired()) {
            DialogHelper dialogHelper = new DialogHelper(getContext());
            dialogHelper.customMessage(getString(R.string.msg_attendance_remarks_required));
        }
        else if (attendancePanelService.isPhotoRequired()) {
            DialogHelper dialogHelper = new DialogHelper(getContext());
            dialogHelper.customMessage(getString(R.string.msg_attendance_picture_required));
        }
        else {
            SignatureDialog dialog = new SignatureDialog(this);
            dialog.show(getChildFragmentManager(), null);
        }
    }

    /**
     * After a time is recorded, remarks are read-only. A non-null string, even an empty one, opens
     * the dialog without editing, and null gives a toast. Before a time is recorded, the dialog
     * opens editable.
     */
    private void processRemarksAction() {
        if (attendancePanelService.hasTime()) {
            if (attendancePanelService.getTimeLog().getRemarks() != null) {
                showRemarksDialog(false);
            } else {
                UxUtils.showLongToast(getContext(), R.string.err_remarks_not_available);
            }
        } else {
            showRemarksDialog(true);
        }
    }

    /**
     * With a recorded time, the stored photo path opens in the viewer, or a toast shows if no
     * photo row exists. Without one, the capture dialog opens with any existing photo bitmap,
     * which may be null.
     */
    private void processPhotoAction() {
        if (attendancePanelService.hasTime()) {
            TimeLogPhoto tlp = attendancePanelService.getTimeLogPhoto();
            if (tlp != null) {
                viewImageTaken(tlp.getLocalPath());
            } else {
                UxUtils.showLongToast(getContext(), R.string.err_image_not_available);
            }
        } else {
            showPhotoDialog(attendancePanelService.getPhoto());
        }
    }

    private void processSignatureAction() {
        if (attendancePanelService.hasTime()) {
            TimeLogSignature signature = attendancePanelService.getTimeLogSignature();
            // The signature is shown only if its path is non-empty and the file still exists on
            // disk. The photo branch above checks just for a row.
            if (signature != null && signature.getLocalPath().length() > 0 && new File(signature.getLocalPath()).exists()) {
                viewImageTaken(signature.getLocalPath());
            } else {
                UxUtils.toast(getContext(), R.string.err_image_not_available);
            }
        } else {
            showSignature();
        }
    }

    /**
     * With isEditable false, the dialog only displays the current remarks.
     */
    private void showRemarksDialog(boolean isEditable) {
        RemarksDialog remarksDialog = new RemarksDialog(attendancePanelService.getTimeLog().getRemarks(), isEditable, this);
        remarksDialog.show(getChildFragmentManager(), null);
    }

    private void showPhotoDialog(Bitmap bitmap) {
        PhotoDialog dialog = new PhotoDialog(getString(R.string.attendance_photo), bitmap, true, false, this);
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * Passes the file path to ViewImageActivity under the "path" extra, using the parent
     * fragment's context to start it.
     */
    void viewImageTaken(String path) {
        Context context = getParentFragment().getContext();
        Intent intent = new Intent(context, ViewImageActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Routes by view id to one of the three button handlers; any other id does nothing.
        switch (view.getId()) {
            case R.id.ibRemarks:
                processRemarksAction();
                break;
            case R.id.ibCamera:
                processPhotoAction();
                break;
            case R.id.ibSign:
                processSignatureAction();
                break;
        }
    }

    /**
     * colorPrimaryLight marks an item that exists and black one that doesn't; the photo and
     * signature icons below use the same scheme.
     */
    private void updateRemarksIcon(boolean hasRemarks) {
        if(hasRemarks) {
            ibRemarks.setImageTintList(getContext().getColorStateList(R.color.colorPrimaryLight));
        } else {
            ibRemarks.setImageTintList(getContext().getColorStateList(R.color.black));
        }
    }

    private void updateImageIcon(boolean hasImage) {
        if(hasImage){
            ibCamera.setImageTintList(getContext().getColorStateList(R.color.colorPrimaryLight));
        }else{
            ibCamera.setImageTintList(getContext().getColorStateList(R.color.black));
        }
    }

    private void updateSignatureIcon( boolean hasSignature) {
        if (hasSignature) {
            ibSign.setImageTintList(getContext().getColorStateList(R.color.colorPrimaryLight));
        } else {
            ibSign.setImageTintList(getContext().getColorStateList(R.color.black));
        }
    }

    @Override
    public void onRemarksDialogResult(String result) {
        // Setting remarks on timeLog also updates the service's log, since both hold the same
        // object.
        timeLog.setRemarks(result);
        mListener.onRemarksCapture(this, attendancePanelService.getTimeLog());
    }

    @Override
    public void onPhotoDialogResult(File result) {
        // The listener is called only when the service has copied the file and set the log fields;
        // on failure nothing is reported.
        boolean isSaved = attendancePanelService.savePhoto(result);
        if (isSaved) {
            mListener.onPhotoCapture(this, attendancePanelService.getTimeLog());
        }
    }

    @Override
    public void onSignatureResult(SignatureDialog dialog, SignatureTypeResult result) {
        // As with the photo, the listener is called only after a successful save.
        boolean isSaved = attendancePanelService.saveSignature( result.getFile());

        if (isSaved) {
            mListener.onSignatureCapture(this, attendancePanelService.getTimeLog());
        }
    }

    @Override
    public void onSignatureCancel(SignatureDialog dialog) {

    }
}
