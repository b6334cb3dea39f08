/*
 * Drives login, the full synchronization run, database upload and key activation against the host
 * as a chain of steps keyed by the integer postMode. An entry point sets the first mode and sends
 * a request. During a sync, each reply, helper callback or handler message then lands in
 * prepareAndSendNextRequest, which reads the current mode, picks the next one and either starts
 * that step's work or moves on at once, until mode 41 reaches end(). Fatal step failures collect
 * in failMessage and non-fatal ones in failContinueMessage, and end() turns both into one notice
 * for the caller's Notifier. State shared across steps lives in fields and preferences: the login
 * reply's cycle details and version table, the call report and beginning balance flags, and the
 * spinner and progress dialogs shown on the main thread.
 */
package com.zalvolia.sfelite.host.request.utilities.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.SFELiteApplication;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.datalayer.manager.OpenHelper;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.data.VersionManager;
import com.zalvolia.sfelite.host.posthandler.HttpPostHandlerNew;
import com.zalvolia.sfelite.host.request.ActivationRequest;
import com.zalvolia.sfelite.host.request.ApprovedMissedCallRequest;
import com.zalvolia.sfelite.host.request.AttendanceRequest;
import com.zalvolia.sfelite.host.request.CallReportRequest;
import com.zalvolia.sfelite.host.request.DoctorUpdateRequest;
import com.zalvolia.sfelite.host.request.LoginRequest;
import com.zalvolia.sfelite.host.request.MissedCallDownloadRequest;
import com.zalvolia.sfelite.host.request.MissedCallRequest;
import com.zalvolia.sfelite.host.request.MultiPartSendDBRequest;
import com.zalvolia.sfelite.host.request.SyncAllRequest;
import com.zalvolia.sfelite.host.request.TimelineUploadRequest;
import com.zalvolia.sfelite.host.request.utilities.ACPDownloader;
import com.zalvolia.sfelite.host.request.utilities.AttendanceSender;
import com.zalvolia.sfelite.host.request.utilities.CheckConfirmationStatus;
import com.zalvolia.sfelite.host.request.utilities.MCPDownloader;
import com.zalvolia.sfelite.host.response.ApprovedMissedCallResponse;
import com.zalvolia.sfelite.host.response.AttendanceDownloadResponseManager;
import com.zalvolia.sfelite.host.response.CallReportResponseManager;
import com.zalvolia.sfelite.host.response.DashboardResponseManager;
import com.zalvolia.sfelite.host.response.MissedCallDownloadResponse;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.response.SyncVersionManager;
import com.zalvolia.sfelite.host.utilities.interfaces.FileOwner;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpMultipartPostHandler;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.Plan;
import com.zalvolia.sfelite.object.utility.FileAttachment;
import com.zalvolia.sfelite.utilities.CallNoteUtility;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.DeviceManager;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.FileDownloader;
import com.zalvolia.sfelite.utilities.FileUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.ImageUtility;
import com.zalvolia.sfelite.utilities.NetworkUtils;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Acts as request owner, notifier and file owner for the helpers and requests it creates, so HTTP
 * replies, step callbacks and file download events all come back to this one object. Which branch
 * runs for any of them depends only on postMode at the moment it arrives. A step's mode must
 * therefore be set before its request or helper starts, and must not change until that step
 * reports back.
 */
public final class ConnectionHandler implements RequestDataOwner, Notifier, FileOwner {
    private Context context;
    private Notifier notifier;
    private PreferencesManager prefs;
    private DialogHelper dialogHelper;

    private ProgressDialog dialog;
    private ProgressDialog determinateDialog;
    private String title = "";
    private String message = "";
    /**
     * Set once any step fails or only notes a problem. When it is true, end() skips
     * DataLayer.performCleanUp and builds a failure report. It is cleared by setDefaults and by
     * the mode 39 and 40 FAIL branch of notifyActivity.
     */
    private boolean failed;
    /**
     * Collects one tab-indented line per failed step from buildFailMessage. If it is still blank
     * after trimming when end() runs, the outcome goes out through the success path even though
     * failed is set.
     */
    private StringBuilder failMessage;
    /**
     * Collects tab-indented lines for problems that let the sync carry on, such as a failed
     * featured product download or a call batch that found no connection. end() puts these lines
     * first, under the fail header.
     */
    private StringBuilder failContinueMessage;
    /**
     * Text from the call sending step in mode 6: either a success message (unless it is the
     * __EMPTY_STRING__ marker) or the tab-indented failure text. end() shows it as the success
     * notice, or adds it to the failure report together with unsent call note warnings.
     * setDefaults does not clear it.
     */
    private String acpMessage;
    /**
     * Key/value table from the login reply. VersionManager.compareVersions reads it in mode 34,
     * and its AM01 value is stored when the call report step succeeds. While it is null, a CANCEL
     * event in modes 1 or 2 does not advance the chain.
     */
    private Hashtable<String, String> latestVersions;
    /**
     * Set by the login reply when the host names a cycle other than the stored one. While it is
     * set, a failure or lost connection at an early enough mode records BALANCE_REQUEST_FAILED in
     * preferences.
     */
    private boolean updateBeginningBalance;
    /**
     * Set on a cycle change, or when the stored LAST_CALL_REPORT_SYNC_DATE is missing or differs
     * from the host's AM01 value. Mode 11 uses it to decide whether the call report is downloaded,
     * and failures up to mode 12 record CALL_REPORT_REQUEST_FAILED while it is set.
     */
    private boolean updateCallReport;
    /**
     * Set when the mode 6 call batch fails or finds no connection, and cleared by a plain SUCCESS
     * event in that mode. While it is set, mode 11 records a call report failure instead of
     * downloading the call report.
     */
    private boolean callSendBatchFailed;

    private boolean isFirstLogin;
    private boolean appUpgraded;
    /**
     * Parsed from the login reply's L351 value. When true, mode 3 re-downloads the current cycle
     * plan whenever the local and host status dates differ, instead of using the ordering checks.
     */
    private boolean currentAcpForceDownload;

    /**
     * Current step of the chain; -1 means idle. Every callback switches on it, so it is set before
     * each request or helper starts and is advanced only by prepareAndSendNextRequest and a few
     * failure paths.
     */
    private int postMode;
    /**
     * Copy of postMode taken at the start of each setDefaults call, before the reset to -1.
     */
    private int lastPostMode;

    /**
     * Host plan details for the current cycle, in the form status^statusDate, taken from the login
     * reply's L357 value. When it is null, mode 3 skips every current plan check and moves on to
     * mode 4.
     */
    private String currentCycleDetailsFromHost;
    /**
     * Next cycle counterpart of the field above, taken from L358 and read in mode 4.
     */
    private String nextCycleDetailsFromHost;
    private VersionManager versionManager;

    private String installerUrl;
    private ProgressDialog downloadDialog;
    private String username;
    /**
     * Timestamp used to build a new database key reference. It is set only by a login that found
     * no stored reference, and the login reply saves username plus this value as
     * DATABASE_KEY_ID_REF.
     */
    private String keyRefTimestamp;

    private ResponseData mockResponseData = null;

    /**
     * Asks mode 34 for a full version comparison. It is set by the three-argument login or by
     * checkForFullSync, and setDefaults does not clear it, so once true it stays true for this
     * instance.
     */
    private boolean fullSync;

    /**
     * Main-thread handler that is given to SyncVersionManager and the response managers. Messages
     * are dispatched on arg1: 1 updates the progress bar, 2 marks the current step failed, 3 marks
     * it done, and 4 opens a new progress bar for the current step. Because it runs on the main
     * looper, dialogs can be changed by messages sent from other threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            switch (message.arg1) {
                case 1:
                    // Update progress of the determinate dialog
                    final com.zalvolia.sfelite.object.utility.Progress progress = (com.zalvolia.sfelite.object.utility.Progress) message.obj;
                    // obj carries a Progress whose max, current value and text replace the bar's.
                    // determinateDialog must already exist from an earlier arg1 4 message.
                    determinateDialog.setMax(progress.getMax());
                    determinateDialog.setProgress(progress.getProgress());
                    determinateDialog.setMessage(progress.getMessage());
                    break;

                case 2:
                    // Failure of operations
                    switch (ConnectionHandler.this.postMode) {
                        case 3:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 15:
                        case 16:
                        case 18:
                        case 19:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 39:
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                            if (determinateDialog != null && determinateDialog.isShowing()) {
                                determinateDialog.dismiss();
                            }
                            break;
                        // A mode 13 failure first advances the mode to 14 and then falls into the
                        // mode 23 branch. prepareAndSendNextRequest therefore resumes from mode
                        // 14's branch, and the doctor update request is not sent.
                        case 13:
                            setPostMode(14);
                        case 23:
                            if (determinateDialog != null && determinateDialog.isShowing()) {
                                determinateDialog.dismiss();
                            }
                            // For modes 13 and 23 the Progress text goes to failContinueMessage
                            // rather than failMessage, and the early return skips
                            // buildFailMessage. The final report then treats these as notes: end()
                            // sees a blank failMessage and uses its success-style notice.
                            final com.zalvolia.sfelite.object.utility.Progress failedProgress = (com.zalvolia.sfelite.object.utility.Progress) message.obj;
                            failed = true;
                            failContinueMessage.append("\t");
                            failContinueMessage.append(failedProgress.getMessage());
                            failContinueMessage.append("\n");
                            prepareAndSendNextRequest();
                            return;
                        default:
                            break;
                    }
                    // buildFailMessage reads the current mode, so the line it adds names the step
                    // that was running when the failure message arrived.
                    buildFailMessage();
                    prepareAndSendNextRequest();
                    break;
                case 3:
                    // Operation successful
                    switch (ConnectionHandler.this.postMode) {
                        // When the call report finishes, the host's AM01 value is stored as the
                        // last call report sync date, which the next login compares against. The
                        // missed call setting flag is cleared, and control then falls through to
                        // close the bar.
                        case 12:
                            //call report download done
                            ConnectionHandler.this.prefs.putString("LAST_CALL_REPORT_SYNC_DATE", latestVersions.get("AM01"));
                            ConnectionHandler.this.prefs.putBoolean("MISSED_CALL_FLAG_SETTING_HAS_CHANGES", false);
                        case 3:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 13:
                        case 15:
                        case 16:
                        case 18:
                        case 19:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 39:
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                            // Dismiss progress dialog
                            if (determinateDialog != null && determinateDialog.isShowing()) {
                                determinateDialog.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                    // Every success message advances the chain, whatever the mode, including modes
                    // that had no progress bar to close.
                    prepareAndSendNextRequest();
                    break;
                case 4:
                    // The spinner is closed first, so only the horizontal bar for the current step
                    // stays on screen. Modes with no case below get a null title and message.
                    if (ConnectionHandler.this.dialog != null && ConnectionHandler.this.dialog.isShowing()) {
                        ConnectionHandler.this.dialog.dismiss();
                    }
                    String dialogTitle = "";
                    String dialogMessage;
                    switch (ConnectionHandler.this.postMode) {
                        case 3:
                            dialogTitle = context.getString(R.string.sync_title);
                            dialogMessage = context.getString(R.string.sync_start_message);
                            break;
                        case 8:
                            dialogTitle = context.getString(R.string.beginning_balance_title);
                            dialogMessage = context.getString(R.string.beginning_balance_message);
                            break;
                        case 9:
                            dialogTitle = context.getString(R.string.material_allocation_title);
                            dialogMessage = context.getString(R.string.material_allocation_process);
                            break;
                        case 10:
                            dialogTitle = context.getString(R.string.sales_report_actual_title);
                            dialogMessage = context.getString(R.string.sales_report_actual_process);
                            break;
                        case 11:
                            dialogTitle = context.getString(R.string.sales_report_target_title);
                            dialogMessage = context.getString(R.string.sales_report_target_process);
                            break;
                        case 12:
                            dialogTitle = context.getString(R.string.call_report_title);
                            dialogMessage = context.getString(R.string.call_report_process);
                            break;
                        case 13:
                            //upload additional info
                            dialogTitle = context.getString(R.string.additional_info_upload_title);
                            dialogMessage = context.getString(R.string.additional_info_upload_message);
                            break;
                        case 15:
                            dialogTitle = context.getString(R.string.missed_call_download_title);
                            dialogMessage = context.getString(R.string.missed_call_download_message);
                            break;
                        case 16:
                            dialogTitle = context.getString(R.string.update_missed_calls);
                            dialogMessage = context.getString(R.string.approve_missed_calls_message);
                            break;
                        case 18:
                            dialogTitle = context.getString(R.string.download_activity_proposal_title);
                            dialogMessage = context.getString(R.string.download_activity_proposal_message);
                            break;
                        case 19:
                            dialogTitle = context.getString(R.string.download_activity_proposal_title);
                            dialogMessage = context.getString(R.string.download_activity_proposal_message);
                            break;
                        case 21:
                            dialogTitle = context.getString(R.string.upload_post);
                            dialogMessage = context.getString(R.string.upload_post_image_message);
                            break;
                        case 22:
                            dialogTitle = context.getString(R.string.upload_post);
                            dialogMessage = context.getString(R.string.upload_post_message);
                            break;
                        case 23:
                            dialogTitle = context.getString(R.string.additional_info_download_title);
                            dialogMessage = context.getString(R.string.additional_info_download_message);
                            break;
                        case 24:
                            dialogTitle = context.getString(R.string.featured_product_download_title);
                            dialogMessage = context.getString(R.string.featured_product_download_message);
                            break;
                        case 25:
                            dialogTitle = context.getString(R.string.detailing_aid_download_title);
                            dialogMessage = context.getString(R.string.detailing_aid_download_message);
                            break;
                        case 26:
                            dialogTitle = context.getString(R.string.price_group_download_title);
                            dialogMessage = context.getString(R.string.price_group_download_message);
                            break;
                        case 27:
                            dialogTitle = context.getString(R.string.sales_order_header_update_title);
                            dialogMessage = context.getString(R.string.sales_order_header_update_message);
                            break;
                        case 28:
                            dialogTitle = context.getString(R.string.return_download_title);
                            dialogMessage = context.getString(R.string.return_download_message);
                            break;
                        case 29:
                            dialogTitle = context.getString(R.string.collection_update_title);
                            dialogMessage = context.getString(R.string.collection_update_message);
                            break;
                        case 30:
                            dialogTitle = "MCP Download";
                            dialogMessage = "Downloading of current cycle MCP...";
                            break;
                        case 31:
                            dialogTitle = "MCP Download";
                            dialogMessage = "Downloading of next cycle MCP...";
                            break;
                        case 33:
                            dialogTitle = context.getString(R.string.dashboard_download_title);
                            dialogMessage = context.getString(R.string.dashboard_download_message);
                            break;
                        case 34:
                            //attendance upload
                            dialogTitle = context.getString(R.string.label_attendance);
                            dialogMessage = context.getString(R.string.msg_uploading_attendance);
                            break;
                        case 35:
                            //call note download
                            dialogTitle = context.getString(R.string.call_note_download_title);
                            dialogMessage = context.getString(R.string.call_note_download_message);
                            break;
                        case 36:
                            dialogMessage = "";
                            break;
                        case 37:
                            dialogTitle = context.getString(R.string.beginning_balance_next_title);
                            dialogMessage = context.getString(R.string.beginning_balance_next_message);
                            break;
                        case 38:
                            //attendance download
                            dialogTitle = context.getString(R.string.attendance_download_title);
                            dialogMessage = context.getString(R.string.attendance_download_message);
                            break;
                        case 39:
                            //remote schedule upload
                            dialogTitle = context.getString(R.string.remote_schedule_upload_title);
                            dialogMessage = context.getString(R.string.remote_schedule_upload_message);
                            break;
                        case 40:
                            //remote schedule download
                            dialogTitle = context.getString(R.string.remote_schedule_download_title);
                            dialogMessage = context.getString(R.string.remote_schedule_download_message);
                            break;
                        case 41:
                            //sales order type download
                            dialogTitle = context.getString(R.string.lbl_so_type_download);
                            dialogMessage = context.getString(R.string.msg_so_type_download);
                            break;
                        case 42:
                            //institution type download
                            dialogTitle = context.getString(R.string.lbl_institution_type_download);
                            dialogMessage = context.getString(R.string.msg_institution_type_download);
                            break;
                        case 43:
                            //contactless confirmation status of current cycle
                            dialogTitle = context.getString(R.string.lbl_contactless_confirmation);
                            dialogMessage = String.format(context.getString(R.string.msg_check_confirmation_status), "Current Cycle");
                            break;
                        case 44:
                            //contactless confirmation status of previous cycle
                            dialogTitle = context.getString(R.string.lbl_contactless_confirmation);
                            dialogMessage = String.format(context.getString(R.string.msg_check_confirmation_status), "Previous Cycle");
                            break;
                        default:
                            dialogTitle = null;
                            dialogMessage = null;
                            break;
                    }

                    // A new dialog is created for every arg1 4 message. An earlier bar is only
                    // closed by the success or failure branches above, not here.
                    determinateDialog = new ProgressDialog(context);
                    determinateDialog.setTitle(dialogTitle);
                    determinateDialog.setMessage(dialogMessage);
                    determinateDialog.setIndeterminate(false);
                    determinateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                    // The percent format setter exists from API level 11. With two fraction
                    // digits, a bar at 1 of 3 shows 33.33%.
                    if (Build.VERSION.SDK_INT >= 11) {
                        NumberFormat numberFormat = NumberFormat.getPercentInstance();
                        numberFormat.setMaximumFractionDigits(2);
                        numberFormat.setMinimumFractionDigits(2);
                        determinateDialog.setProgressPercentFormat(numberFormat);
                    }
                    // Not cancelable, so the bar stays up until a success or failure message
                    // closes it.
                    determinateDialog.setCancelable(false);
                    determinateDialog.show();
                    break;
            }
        }
    };

    /**
     * Takes the preferences singleton, resets step state and clears RESTART_APP. The login reply
     * sets that flag again when the cycle changes.
     */
    public ConnectionHandler(Context context, Notifier notifier, boolean isFullSync) {
        this.context = context;
        this.prefs = PreferencesManager.getInstance(context);
        setDefaults();
        this.notifier = notifier;
        this.dialogHelper = new DialogHelper(context);

        this.prefs.putBoolean("RESTART_APP", false);

    }

    /**
     * Returns the handler to idle: postMode -1 makes prepareAndSendNextRequest do nothing, and
     * both failure builders start empty. Cycle details, the plan force flag and the call report,
     * balance and batch flags are cleared. latestVersions, acpMessage, fullSync, username and the
     * dialogs are kept.
     */
    private void setDefaults() {
        lastPostMode = postMode;
        failed = false;
        failMessage = new StringBuilder();
        failContinueMessage = new StringBuilder();

        postMode = -1;
        currentAcpForceDownload = false;
        currentCycleDetailsFromHost = null;
        nextCycleDetailsFromHost = null;
        updateBeginningBalance = false;
        updateCallReport = false;
        callSendBatchFailed = false;

    }

    private void setPostMode(int mode) {
        postMode = mode;
    }

    /**
     * Sets up the progress dialog
     */
    private void setupDialog() {
        // Picks the spinner title and message from postMode. Modes without a case here keep the
        // title and message of the last step that had one; mode 32, for example, reuses the
        // previous step's text.
        switch (postMode) {
            case 1:
                title = context.getString(R.string.login_title);
                message = context.getString(R.string.login_message);
                break;

            case 2:
            case 3:
                title = context.getString(R.string.sync_title);
                message = context.getString(R.string.sync_message);
                break;

            case 4:
                title = context.getString(R.string.current_acp_download_title);
                message = context.getString(R.string.current_acp_download_message);
                break;

            case 5:
                title = context.getString(R.string.next_acp_download_title);
                message = context.getString(R.string.next_acp_download_message);
                break;

            case 7:
                title = context.getString(R.string.send_missed_call_batch_title);
                message = context.getString(R.string.send_missed_call_batch_message);
                break;

            case 8:
                title = context.getString(R.string.beginning_balance_title);
                message = context.getString(R.string.beginning_balance_message);
                break;

            case 9:
                title = context.getString(R.string.material_allocation_title);
                message = context.getString(R.string.material_allocation_message);
                break;

            case 10:
                title = context.getString(R.string.sales_report_actual_title);
                message = context.getString(R.string.sales_report_actual_message);
                break;

            case 11:
                title = context.getString(R.string.sales_report_target_title);
                message = context.getString(R.string.sales_report_target_message);
                break;

            case 12:
                title = context.getString(R.string.call_report_title);
                message = context.getString(R.string.call_report_message);
                break;

            case 14:
                title = String.format(context.getString(R.string.doctor_update_title), CustomerDescription.getCustomer());
                message = String.format(context.getString(R.string.doctor_update_message), CustomerDescription.getCustomer());
                break;

            case 15:
                title = context.getString(R.string.missed_call_download_title);
                message = context.getString(R.string.missed_call_download_message);
                break;

            case 16:
                title = context.getString(R.string.update_missed_calls);
                message = context.getString(R.string.approve_missed_calls_message);
                break;

            case 17:
                title = context.getString(R.string.broadcast_update_title);
                message = context.getString(R.string.broadcast_update_message);
                break;

            case 21:
                title = context.getString(R.string.upload_post);
                message = context.getString(R.string.upload_post_image_message);
                break;

            case 22:
                title = context.getString(R.string.upload_post);
                message = context.getString(R.string.upload_post_message);
                break;

            case 24:
                title = context.getString(R.string.featured_product_download_title);
                message = context.getString(R.string.featured_product_download_message);
                break;

            case 25:
                title = context.getString(R.string.detailing_aid_download_title);
                message = context.getString(R.string.detailing_aid_download_message);
                break;

            case 26:
                title = context.getString(R.string.price_group_download_title);
                message = context.getString(R.string.price_group_download_message);
                break;

            case 27:
                title = context.getString(R.string.sales_order_header_update_title);
                message = context.getString(R.string.sales_order_header_update_message);
                break;

            case 28:
                title = context.getString(R.string.return_download_title);
                message = context.getString(R.string.return_download_message);
                break;

            case 29:
                title = context.getString(R.string.collection_update_title);
                message = context.getString(R.string.collection_update_message);
                break;

            case 30:
                title = "MCP Download";
                message = "Downloading of current cycle MCP...";
                break;

            case 31:
                title = "MCP Download";
                message = "Downloading of next cycle MCP...";
                break;

            case 33:
                title = context.getString(R.string.dashboard_download_title);
                message = context.getString(R.string.dashboard_download_message);
                break;

            case 34:
                title = context.getString(R.string.label_attendance);
                message = context.getString(R.string.msg_uploading_attendance);
                break;

            case 35:
                title = context.getString(R.string.call_note_download_title);
                message = context.getString(R.string.call_note_download_message);
                break;

            case 36:
                title = "";
                message = "";
                break;

            case 38:
                title = context.getString(R.string.attendance_download_title);
                message = context.getString(R.string.attendance_download_message);
                break;

            case 39:
                title = context.getString(R.string.label_remote_schedule);
                message = context.getString(R.string.msg_uploading_remote_schedule);
                break;

            case 43:
                title = context.getString(R.string.lbl_contactless_confirmation);
                message = String.format(context.getString(R.string.msg_check_confirmation_status), "Current Cycle");
                break;

            case 44:
                title = context.getString(R.string.lbl_contactless_confirmation);
                message = String.format(context.getString(R.string.msg_check_confirmation_status), "Previous Cycle");
                break;

            case 102:
                title = context.getString(R.string.activation_title);
                message = context.getString(R.string.activation_message);
                break;

            case 103:
                title = context.getString(R.string.send_db);
                message = context.getString(R.string.send_db_message);
                break;

            case 104:
                title = context.getString(R.string.send_db_backup_title);
                message = context.getString(R.string.send_db_backup_message);
                break;

            case 105:
                title = context.getString(R.string.import_db);
                message = context.getString(R.string.import_db_message);
                break;

            default:
                break;
        }

        // Builds the single spinner dialog on first use, updates its text and shows it if hidden.
        // Posting the runnable to the main-looper handler lets setupDialog be called from any
        // thread. The title and message fields are read when the runnable runs, not when it is
        // posted.
        Runnable dialogThread = new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new ProgressDialog(context);
                }
                dialog.setTitle(title);
                dialog.setMessage(message + " " + context.getString(R.string.wait));
                dialog.setIndeterminate(true);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);

                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        };

        handler.post(dialogThread);

    }

    /******************** BEGIN MAIN ENTRY POINTS ********************/

    /**
     * Starts the synchronization process
     *
     * @param username Username
     * @param password Password
     */
    public void login(String username, String password) {
        // Plain login: not a first login and not an upgrade, and fullSync keeps whatever value it
        // already had.
        login(username, password, false, false);
    }

    /**
     * Sets fullSync before the plain login, so mode 34 later asks for a full version comparison.
     */
    public void login(String username, String password, boolean fullSync) {
        this.fullSync = fullSync;
        login(username, password, false, false);
    }

    /**
     * Starts the synchronization process
     *
     * @param username         Username
     * @param password         Password
     * @param isFirstTimeLogin Flag to indicate if this is the first login
     */
    public void login(String username, String password, boolean isFirstTimeLogin, boolean appUpgraded) {
        // These fields are read later in the chain: username for the key reference and request
        // headers, and appUpgraded and isFirstLogin for the version comparison in mode 34.
        this.username = username;
        this.appUpgraded = appUpgraded;
        this.isFirstLogin = isFirstTimeLogin;
        LoginRequest param = new LoginRequest(this);
        param.setUsername(username);
        param.setPassword(password);
        String deviceCode = prefs.getString("DEVICE_CODE");
        // The stored device code is sent as the IMEI, or the username when the stored device code
        // is blank.
        param.setIMEI(deviceCode.equalsIgnoreCase("") ? username : prefs.getString("DEVICE_CODE"));
        param.setAppVersion(DeviceManager.getAppVersion(this.context), Enums.AppType.Lite.id());
        param.setHostURL(URL.getInstance(context).login);

        // Write database key id
        param.setKeyId(OpenHelper.getInstance(context).getDatabaseKeyId());
        // Write database key id reference
        String keyIdReference = prefs.getString("DATABASE_KEY_ID_REF");

        // Reuses a stored key reference. Otherwise it sends the username followed by a 14-digit
        // yyyyMMddHHmmss timestamp, and keeps that timestamp so a successful reply can store the
        // same reference.
        if (keyIdReference != null && !keyIdReference.isEmpty()) {
            param.setKeyIdReference(keyIdReference);
        } else {
            keyRefTimestamp = TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss");
            param.setKeyIdReference(username + keyRefTimestamp);
        }

        int termsAndPolicy = prefs.getInt("TERMS_AND_POLICY");
        // Sends the stored terms-and-policy value joined to its stored date with ^, for example 1^
        // followed by the date, unless the stored value is 3.
        if (termsAndPolicy != 3) {
            param.setTermsAndPolicy(prefs.getInt("TERMS_AND_POLICY")
                    + "^"
                    + prefs.getString("TERMS_AND_POLICY_DATE"));
        }
        // The activation key goes out only on a first login or after an upgrade, and only when a
        // non-empty key is stored.
        if (isFirstTimeLogin || appUpgraded) {
            String activationKey = prefs.getString("ACTIVATION_KEY_USED");
            if (!TextUtils.isEmpty(activationKey)) {
                param.setActivationKeyUsed(activationKey);
            }
        }

        // A stored clear-data date is sent with the request, and the success branch of the login
        // reply removes it from preferences.
        String clearDataDate = this.prefs.getString("CLEAR_DATA_DATE");

        if (clearDataDate != null) {
            param.setClearDataDate(clearDataDate);
        }

        // USERNAME is saved before the request goes out, and synchronizeAll and sendDatabase read
        // it back later.
        this.prefs.putString("USERNAME", username);

        // Mode 1 routes the reply to ParseLoginResponseTask. On a request failure, mode 1 also
        // clears the stored key reference.
        setPostMode(1);
        sendRequest(param, null);
    }

    /**
     * Starts the synchronization process
     */
    public void synchronizeAll() {
        // Starts a sync without logging in. appUpgraded is cleared, so mode 34 does not force a
        // full comparison on that ground. Mode 2 shares the login reply handling and the rest of
        // the chain.
        appUpgraded = false;
        SyncAllRequest param = new SyncAllRequest(this);

        String deviceCode = prefs.getString("DEVICE_CODE");
        // Same IMEI rule as login, using the stored USERNAME when no device code is stored.
        param.setImei(deviceCode.equalsIgnoreCase("")
                ? prefs.getString("USERNAME")
                : prefs.getString("DEVICE_CODE"));
        param.setUserName(prefs.getString("USERNAME"));
        param.setDeviceId(prefs.getString("DEVICE_ID"));
        param.setHostURL(URL.getInstance(context).syncAll);
        setPostMode(2);
        // Unlike login, the user data map goes along as extra headers. The login reply adds the
        // esc-device-id, esc-uuid and esc-username entries to that map.
        sendRequest(param, UserUtil.getInstance().getUserData());
    }

    /**
     * Zips the database file and uploads it as a multipart request under mode 103, and
     * handleSendDBResponse reports the result. With no network the caller is told at once, and
     * neither the mode nor any other state changes.
     */
    public void sendDatabase() {

        if (NetworkUtils.isNetworkAvailable(context)) {

            this.setPostMode(103);

            this.setupDialog();

            MultiPartSendDBRequest param = new MultiPartSendDBRequest(this);

            param.setFlag("2");

            // get database key id reference
            String keyIdReference = prefs.getString("DATABASE_KEY_ID_REF");

            // A blank stored reference is replaced with Strings.EXPORTDB_NAME, but only in the
            // data string built below.
            if (keyIdReference != null && keyIdReference.isEmpty()) {
                keyIdReference = Strings.EXPORTDB_NAME;
            }

            // app name^user name^date^key reference
            String data = context.getString(R.string.app_name)
                    + "^"
                    + (prefs.getString("USERNAME") == null ? "" : prefs.getString("USERNAME"))
                    + "^"
                    + TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")
                    + "^"
                    + keyIdReference;
            // The data field has four ^-separated parts: app name, stored username (or blank),
            // today's date as yyyy-MM-dd, and the key reference.
            param.setData(data);
            // get database name/path

            String databaseName = context.getDatabasePath(prefs.getString("DATABASE_STORAGE_OPTION")).getAbsolutePath();

            // get zip file name
            String zipFileName;
            // get database key id reference
            keyIdReference = prefs.getString("DATABASE_KEY_ID_REF");

            // The reference is read again, so the zip name follows the stored value rather than
            // the EXPORTDB_NAME substitute. A blank reference gives the fixed
            // Strings.ZIP_FILE_PATH name; any other value gives the reference plus .ZIP.
            if (keyIdReference != null && keyIdReference.isEmpty()) {
                // format: {@link Strings#ZIP_FILE_PATH}
                zipFileName = SFELiteApplication.getApp().getApplicationContext().getFilesDir().getAbsolutePath()
                        + File.separator
                        + Strings.ZIP_FILE_PATH;
            } else {
                // format: "{keyIdReference}.ZIP"
                zipFileName = keyIdReference + ".ZIP";
            }

            // get zip path (output)

            String zipOutputPath = SFELiteApplication.getApp().getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separator
                    + Strings.DATABASE_NAME
                    + File.separator
                    + zipFileName;

            // zip database file
            FileUtils.zipFiles(new String[]{
                    databaseName, // file to be zipped (source)
            }, zipOutputPath); // zip output

            File file = new File(zipOutputPath);
            FileAttachment fileAttachment = new FileAttachment();
            fileAttachment.setData(file);
            fileAttachment.setDir("");
            // The zip is attached with the device id as its index, or a blank index when no device
            // id is stored.
            fileAttachment.setIndex(prefs.getString("DEVICE_ID") != null ? prefs.getString("DEVICE_ID") : "");
            fileAttachment.setName(zipFileName);

            param.setFileAttachment(fileAttachment);
            param.setHostURL("https://upload.example/service/postImages.htm");

            // Goes through the multipart handler directly rather than through sendRequest, so the
            // network check at the top of this method is the only one made.
            HttpMultipartPostHandler.getInstance().sendRequest(param);

        } else {
            this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.no_connection));
        }
    }

    /**
     * Sends the key to the activation host under mode 102. handleActivationResponse stores the
     * returned host URL and may go on to download a logo.
     */
    public void sendActivationKey(String activationKey) {
        ActivationRequest param = new ActivationRequest(this);
        param.setActivationKey(activationKey);
        param.setSource("a");
        param.setDeviceModel(DeviceManager.getDeviceName());
        param.setHostURL("https://license.example/service/licenseCheck.htm");
        setPostMode(102);
        sendRequest(param, UserUtil.getInstance().getUserData());
    }

    /******************** END MAIN ENTRY POINTS ********************/

    /**
     * Sends a network request
     */
    private void sendRequest(RequestData param, HashMap<String, String> extraHeaders) {
        // Shows the spinner and makes this handler the request's owner, so the result comes back
        // to handleRequestSent or handleRequestFailed. The extra headers are passed through as
        // given, and login passes null.
        if (NetworkUtils.isNetworkAvailable(context)) {
            setupDialog();
            param.setOwner(this);
            HttpPostHandler.getInstance().sendRequest(param, extraHeaders);
        } else {
            // Without a network the chain stops: the spinner closes, pending flags are recorded,
            // the caller gets a notice, and setDefaults returns to idle.
            ProgressDialog progressDialog = this.dialog;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Mode numbers are compared as numbers. A cut at or before mode 8 marks the beginning
            // balance unsent. A cut at mode 12 marks only the call report, and only when
            // updateCallReport is set.
            if (updateBeginningBalance && postMode <= 8) {
                //SET BEG BAL UNSENT
                prefs.putBoolean("BALANCE_REQUEST_FAILED", true);
            }

            if (updateCallReport) {
                if (postMode <= 12) {
                    prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", true);
                }
            }

            // In modes 1 and 2 the sync never started, so the notice says there is no connection.
            // Later modes say the connection was cut.
            if (postMode == 1 || postMode == 2) {
                this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.no_connection));
            } else {
                this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.connection_cut));
            }

            setDefaults();
        }
    }

    /**
     * Same flow as sendRequest, but the request goes through HttpPostHandlerNew, which also takes
     * whether the body is gzipped.
     */
    private void sendRequestNew(RequestData param, HashMap<String, String> extraHeaders, boolean isGzipped) {

        if (NetworkUtils.isNetworkAvailable(context)) {

            setupDialog();
            param.setOwner(this);
            HttpPostHandlerNew.getInstance().sendRequest(param, extraHeaders, isGzipped);
        } else {

            ProgressDialog progressDialog = this.dialog;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (updateBeginningBalance && postMode <= 8) {
                //SET BEG BAL UNSENT
                prefs.putBoolean("BALANCE_REQUEST_FAILED", true);
            }

            if (updateCallReport) {
                if (postMode <= 12) {
                    prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", true);
                }
            }

            if (postMode == 1
                    || postMode == 2) {
                this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.no_connection));

            } else {
                this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.connection_cut));
            }

            setDefaults();


        }
    }

    /**
     * Advances the chain. It reads postMode, sets the next mode, and either starts that step's
     * request or helper, whose reply calls back here, or recurses straight into the next step when
     * there is nothing to send. Recursion depth grows with each skipped step, but the chain is
     * finite and ends at mode 41.
     */
    private void prepareAndSendNextRequest() {

        // Steps run in this order: 1 or 2, 6, 7, 13, 14, 32, 34, 3, 4, 5, 8, 37, 9, 10, 11, 12,
        // 15, 16, 17, 27, 29, 28, 33, 18, 19, 21, 22, 23, 24, 30, 31, 35, 38, 25, 39, 40, 42, 44,
        // 43, 41, and then end(). The numeric order of the modes does not matter here.
        switch (postMode) {
            case 1:
            case 2:

                // After login or synchronizeAll succeeds, the spinner closes and CallManager sends
                // stored calls under mode 6. Its notifyActivity callbacks resume the chain.
                setPostMode(6);
                dialog.dismiss();

                CallManager callManager = new CallManager(context, this);
                callManager.sendAll();

                break;

            // Runs after the version sync and decides whether the current cycle plan must be
            // downloaded. Every branch ends with the mode set to 4.
            case 3:

                checkForFullSync();

                boolean sendForceDownload = false;
                Cycle currentCycle = new Cycle();
                currentCycle.setSetId(prefs.getLong("CURRENT_CYCLE_SET"));
                currentCycle.setNumber(prefs.getInt("CURRENT_CYCLE_NUMBER"));

                // The host details are split on ^ into status and date. A status that is not
                // numeric makes Integer.valueOf throw NumberFormatException out of this method.
                if (currentCycleDetailsFromHost != null) {
                    String[] delimCurrent = currentCycleDetailsFromHost.split("\\^");

                    int currentPlanStatus = Integer.valueOf(delimCurrent[0]);
                    String currentPlanStatusDate = delimCurrent[1];

                    // Status 12 needs no download: the mode moves to 4 and the next cycle is
                    // checked at once.
                    if (currentPlanStatus == 12) {

                        //no need for download just finalize the plan
                        setPostMode(4);
                        prepareAndSendNextRequest();
                        return;
                    }

                    //No need to download current cycle acp if has call/OT plan for the day
                    if (DataLayer.call.getCoveredCallCount(currentCycle, true, 1, true, null) > 0
                            || DataLayer.offTerritoryCallLayer.getCoveredCallCount(currentCycle, true) > 0) {
                        sendForceDownload = false;
                    } else {

                        // Reached only when the current cycle has no covered calls, regular or
                        // off-territory. With any covered call, the local plan is left as it is.
                        Plan currentPlan = DataLayer.plan.getPlan(currentCycle.getSetId(), currentCycle.getNumber());

                        // No local plan: host status 2 asks for a download, and any other status
                        // is stored as a new plan row built from the raw host details.
                        if (currentPlan == null) {
                            // no plan, request download
                            if (currentPlanStatus == 2) {
                                sendForceDownload = true;
                            } else {

                                sendForceDownload = false;
                                DataLayer.plan.add(currentCycle, currentCycleDetailsFromHost);
                            }

                            // no date check since no plan at all

                        } else {

                            // With the force flag from L351, any difference between the local and
                            // host status dates leads to a download for host status 2, or
                            // otherwise just copies the host status onto the local plan. A
                            // trailing .0 is removed from the host date first, so a host date
                            // ending in :00.0 matches a local one ending in :00.
                            if (currentAcpForceDownload) {

                                if (!currentPlan.getStatusDate().trim().equalsIgnoreCase(
                                        currentPlanStatusDate.trim().replaceAll("\\.0$", ""))) {
                                    if (currentPlanStatus == 2) {
                                        sendForceDownload = true;
                                    } else {

                                        sendForceDownload = false;
                                        DataLayer.plan.stampStatus(currentCycle.getSetId(), currentCycle.getNumber(),
                                                currentPlanStatus, currentPlanStatusDate);
                                    }
                                }
                            } else {
                                // hold plan done
                                if (currentPlanStatus == 2) {

                                    // Host status 2 and local status 2: a download is requested
                                    // only when the local date sorts before the host date. The
                                    // dates are compared as case-insensitive strings, so both
                                    // sides need the same format for that order to hold.
                                    if (currentPlan.getStatus() == 2) {
                                        // check date
                                        if (
                                                currentPlan.getStatusDate().trim().equalsIgnoreCase(
                                                        currentPlanStatusDate.trim().replaceAll("\\.0$", ""))
                                                        || currentPlan.getStatusDate().trim().compareToIgnoreCase(
                                                        currentPlanStatusDate.trim().replaceAll("\\.0$", "")) >= 0) {
                                            // server date is older or just the same
                                            // do not request download
                                            sendForceDownload = false;
                                        } else {
                                            sendForceDownload = true;
                                        }

                                    } else {
                                        // plan done was requested simply request download
                                        sendForceDownload = true;

                                    }
                                } else {
                                    // check for plan done date
                                    if (currentPlan.getStatusDate().compareToIgnoreCase(currentPlanStatusDate) < 0) {
                                        // Host status other than 2 with a later host date copies
                                        // the host status onto the local plan without a download.
                                        // An equal or earlier host date leaves the plan alone.
                                        // This path compares the dates without trimming or
                                        // stripping .0.
                                        sendForceDownload = false;

                                        DataLayer.plan.stampStatus(currentCycle.getSetId(), currentCycle.getNumber(),
                                                currentPlanStatus, currentPlanStatusDate);

                                    } else {
                                        sendForceDownload = false;
                                        // no download; since plan done request was sent
                                    }
                                }
                            }
                        }
                    }
                }

                // The mode is set to 4 before ACPDownloader starts, so its FAIL or SUCCESS
                // callback is handled as the current plan step and then moves on to the next
                // cycle.
                if (sendForceDownload) {

                    setPostMode(4);
                    setupDialog();

                    // Current ACP Download
                    ACPDownloader currentPlanDownloader = new ACPDownloader(context, this);
                    currentPlanDownloader.download(currentCycle.getSetId(), currentCycle.getNumber());
                } else {
                    setPostMode(4);

                    try {
                        prepareAndSendNextRequest();
                    } catch (Throwable e) {
                        throw (e);
                    }
                }

                break;

            case 4:

                // Next ACP Download
                boolean sendForceDownload2 = false;
                // Checks the next cycle plan the same way, with three differences: a host status
                // of 0 or below skips the check, the force flag is not used, and a local status of
                // 15 is treated like 2 in the date comparison. These dates are compared without
                // trimming or stripping .0.
                Cycle nextCycle = new Cycle();
                nextCycle.setSetId(prefs.getLong("NEXT_CYCLE_SET"));
                nextCycle.setNumber(prefs.getInt("NEXT_CYCLE_NUMBER"));

                // A missing L358 value, or a non-positive status, sends the chain straight to mode
                // 5 with no download.
                if (nextCycleDetailsFromHost != null) {

                    String[] delimNext = nextCycleDetailsFromHost.split("\\^");

                    int nextPlanStatus = Integer.valueOf(delimNext[0]);

                    if (nextPlanStatus > 0) {

                        String nextPlanStatusDate = delimNext[1];

                        // Any covered call already made in the next cycle leaves its plan
                        // untouched.
                        if (DataLayer.call.getCoveredCallCount(nextCycle, true, 1, true, null) <= 0) {

                            Plan nextPlan = DataLayer.plan.getPlan(nextCycle.getSetId(), nextCycle.getNumber());

                            if (nextPlan == null) {

                                // no plan, request download
                                if (nextPlanStatus == 2) {
                                    sendForceDownload2 = true;
                                } else {

                                    sendForceDownload2 = false;
                                    DataLayer.plan.add(nextCycle, nextCycleDetailsFromHost);
                                }

                                // no date check since no plan at all

                            } else {

                                // hold plan done
                                if (nextPlanStatus == 2) {

                                    if (nextPlan.getStatus() == 2) {
                                        // check date
                                        if (nextPlan.getStatusDate().equalsIgnoreCase(nextPlanStatusDate) ||
                                                nextPlan.getStatusDate().compareToIgnoreCase(nextPlanStatusDate) >= 0) {
                                            // server date is older or just the same
                                            // do not request download
                                            sendForceDownload2 = false;
                                        } else {

                                            sendForceDownload2 = true;
                                        }

                                    } else if (nextPlan.getStatus() == 15) {
                                        // check date
                                        if (nextPlan.getStatusDate().equalsIgnoreCase(nextPlanStatusDate) ||
                                                nextPlan.getStatusDate().compareToIgnoreCase(nextPlanStatusDate) >= 0) {
                                            // server date is older or just the same
                                            // do not request download
                                            sendForceDownload2 = false;
                                        } else {
                                            sendForceDownload2 = true;
                                        }
                                    } else {

                                        // plan done was requested simply request download
                                        sendForceDownload2 = true;

                                    }
                                } else {

                                    // check for plan done date
                                    if (nextPlan.getStatusDate().compareToIgnoreCase(nextPlanStatusDate) < 0) {

                                        sendForceDownload2 = false;
                                        DataLayer.plan.stampStatus(nextCycle.getSetId(), nextCycle.getNumber(),
                                                nextPlanStatus, nextPlanStatusDate);
                                    } else {

                                        sendForceDownload2 = false;
                                        // no download; since plan done request was sent
                                    }

                                }
                            }
                        }
                    }
                }

                // Mode 5 is set before ACPDownloader starts, so its callbacks are taken as the
                // next plan step.
                if (sendForceDownload2) {

                    setPostMode(5);
                    setupDialog();

                    // Next ACP Download
                    ACPDownloader nextPlanDownloader = new ACPDownloader(context, this);
                    nextPlanDownloader.download(nextCycle.getSetId(), nextCycle.getNumber());
                } else {

                    setPostMode(5);

                    prepareAndSendNextRequest();
                }

                break;

            // This step and several below only set the next mode and recurse, with nothing sent:
            // 5, 7, 8, 37, 9, 10, 16, 17, 27, 29, 28, 33, 19, 22, 23, 25, 31, 39, 40 and 43.
            case 5:

                setPostMode(8);

                prepareAndSendNextRequest();

                break;

            case 6:

                // Mode 7 is set first, so the missed call reply goes to handleMissedCallResponse.
                // With nothing unsent, the step is skipped.
                setPostMode(7);

                if (DataLayer.missedCall.hasUnsentMissedCalls()) {
                    MissedCallRequest param = new MissedCallRequest(this);
                    param.setDeviceId(prefs.getString("DEVICE_ID"));
                    param.setMissedCalls(DataLayer.missedCall.getUnsentMissedCalls());
                    param.setHostURL(URL.getInstance(context).missedCall);
                    sendRequest(param, UserUtil.getInstance().getUserData());
                } else {
                    prepareAndSendNextRequest();
                }

                break;

            case 7:

                setPostMode(13);

                prepareAndSendNextRequest();

                break;

            case 8:

                setPostMode(37);

                prepareAndSendNextRequest();

                break;

            case 37:
                //move to next post mode
                setPostMode(9);
                prepareAndSendNextRequest();

                break;

            case 9:

                setPostMode(10);

                prepareAndSendNextRequest();

                break;

            case 10:

                setPostMode(11);

                prepareAndSendNextRequest();

                break;

            case 11:

                // There are three outcomes, all ending at mode 12. The call report is downloaded
                // when it needs updating and the call batch went through, or whenever the missed
                // call setting changed. It is recorded as failed without a request when it needs
                // updating but the batch failed. Otherwise it is skipped. For example, a cycle
                // change with a failed batch gives a call report failure line and no request.
                if (((updateCallReport || prefs.getBoolean("CALL_REPORT_REQUEST_FAILED")) && !callSendBatchFailed)
                        || prefs.getBoolean("MISSED_CALL_FLAG_SETTING_HAS_CHANGES")) {

                    CallReportRequest param = new CallReportRequest(this);
                    param.setDeviceId(prefs.getString("DEVICE_ID"));
                    param.setCycleSetId(prefs.getLong("CURRENT_CYCLE_SET"));
                    param.setCycleNumber(prefs.getInt("CURRENT_CYCLE_NUMBER"));
                    param.setHostURL(URL.getInstance(context).callReport);
                    setPostMode(12);
                    // Mode 12 is set before sending, so the reply reaches
                    // handleCallReportResponse. If the connection is gone and updateCallReport is
                    // set, CALL_REPORT_REQUEST_FAILED is recorded.
                    sendRequest(param, UserUtil.getInstance().getUserData());

                } else if ((updateCallReport || prefs.getBoolean("CALL_REPORT_REQUEST_FAILED")) && callSendBatchFailed) {

                    // setPostMode(12) runs before buildFailMessage, so the line added is the call
                    // report failure text.
                    setPostMode(12);
                    buildFailMessage();
                    prepareAndSendNextRequest();
                } else {
                    setPostMode(12);

                    prepareAndSendNextRequest();
                }

                break;

            case 12:

                // The login reply sets UPDATE_MISSED_CALL_COVERAGE on a cycle change. Only then is
                // missed call coverage downloaded, and its reply is parsed by
                // MissedCallDownloadResponse, which is given the main handler.
                if (prefs.getBoolean("UPDATE_MISSED_CALL_COVERAGE")) {
                    MissedCallDownloadRequest param = new MissedCallDownloadRequest(this);
                    param.setDeviceId(prefs.getString("DEVICE_ID"));
                    param.setCycleSetId(prefs.getLong("CURRENT_CYCLE_SET"));
                    param.setCycleNumber(prefs.getInt("CURRENT_CYCLE_NUMBER"));
                    param.setHostURL(URL.getInstance(context).missedCallCoverageDownload);
                    setPostMode(15);
                    sendRequest(param, UserUtil.getInstance().getUserData());
                } else {

                    setPostMode(15);

                    prepareAndSendNextRequest();
                }

                break;

            case 15: {

                // The approved missed call request is always sent. When no MISSCALLTIMESTAMP is
                // stored, a fixed early timestamp is written first, and that value is sent.
                if (prefs.getString("MISSCALLTIMESTAMP") == null) {
                    prefs.putString("MISSCALLTIMESTAMP", "1900-01-01 12:00:00.000");
                }

                ApprovedMissedCallRequest param = new ApprovedMissedCallRequest(this);
                param.setDeviceId(prefs.getString("DEVICE_ID"));
                param.setMissCallTimeStamp(prefs.getString("MISSCALLTIMESTAMP"));
                param.setHostURL(URL.getInstance(context).updateMissedCall);
                setPostMode(16);
                sendRequest(param, UserUtil.getInstance().getUserData());

                break;
            }

            case 16:

                setPostMode(17);

                prepareAndSendNextRequest();

                break;

            case 17:

                setPostMode(27);

                prepareAndSendNextRequest();

                break;

            case 13:

                // Mode 14 is set before the check, so the doctor reply is handled as mode 14, and
                // an unchanged doctor list goes straight on to attendance.
                setPostMode(14);

                if (DataLayer.doctor.hasEdited()) {

                    DoctorUpdateRequest param = new DoctorUpdateRequest(this);
                    param.setDeviceId(prefs.getString("DEVICE_ID"));
                    param.setHostURL(URL.getInstance(context).doctorUpdate);

                    if (DataLayer.doctor.hasEdited()) {
                        param.setDoctors(DataLayer.doctor.getEditedDoctors());
                        param.setInstDocMaps(DataLayer.institutionDoctorMap.getEditedInstDocMaps());
                    }

                    sendRequest(param, UserUtil.getInstance().getUserData());
                } else {

                    prepareAndSendNextRequest();
                }
                break;

            case 14:

                // Mode 32 is set before AttendanceSender starts, and its SUCCESS or FAIL callback
                // resumes the chain. A mode 32 failure adds only a tab and a newline to
                // failMessage, which end() trims to nothing.
                setPostMode(32);

                if (DataLayer.timeLogLayer.hasUnsentAttendanceRecords()) {
                    setupDialog();
                    AttendanceSender attendanceSender = new AttendanceSender(context, this);
                    attendanceSender.start();
                } else {
                    prepareAndSendNextRequest();

                }

                break;

            case 18:
                // Closes the spinner left over from earlier steps before the upload steps begin.
                dialog.dismiss();
                setPostMode(19);
                prepareAndSendNextRequest();
                break;

            case 19:
                setPostMode(21);
                prepareAndSendNextRequest();
                break;

            case 21:
                // Unsent timeline posts are uploaded only when the post layer returns a non-null
                // list. Mode 22 is set first so the reply reaches handleTimelineUploadResponse.
                if (DataLayer.post.getAllUnsentPosts() != null) {
                    setPostMode(22);
                    TimelineUploadRequest param = new TimelineUploadRequest(this);
                    param.setHostURL(URL.getInstance(context).timelineUpload);
                    param.setDeviceId(prefs.getString("DEVICE_ID"));
                    param.setTimelinePosts(DataLayer.post.getAllUnsentPosts());
                    sendRequest(param, UserUtil.getInstance().getUserData());
                } else {

                    setPostMode(22);
                    prepareAndSendNextRequest();
                }
                break;

            case 22:
                setPostMode(23);
                prepareAndSendNextRequest();
                break;

            case 23:

                setPostMode(24);
                prepareAndSendNextRequest();
                break;

            case 24:

                // Current cycle MCP: downloaded only when the cycle has neither a plan nor an
                // off-territory plan in any status. Mode 30 is set first, so MCPDownloader's
                // callbacks arrive under it.
                setPostMode(30);
                //move to next post mode
                Cycle cycle = new Cycle();
                cycle.setSetId(prefs.getLong("CURRENT_CYCLE_SET"));
                cycle.setNumber(prefs.getInt("CURRENT_CYCLE_NUMBER"));
                boolean hasExistingData = DataLayer.plan.hasPlanForCycleRegardlessOfStatus(cycle.getSetId(), cycle.getNumber()) ||
                        DataLayer.plan.hasOffTerritoryPlanForCycleRegardlessOfStatus(cycle.getSetId(), cycle.getNumber());

                if (hasExistingData) {
                    prepareAndSendNextRequest();
                } else {
                    setupDialog();
                    MCPDownloader mcpDownloader = new MCPDownloader(context, this);
                    mcpDownloader.download(cycle.getSetId(), cycle.getNumber());
                }

                break;

            case 25:
                setPostMode(39);
                prepareAndSendNextRequest();
                break;

            case 27:
                setPostMode(29);
                prepareAndSendNextRequest();
                break;

            case 28:
                setPostMode(33);
                prepareAndSendNextRequest();
                break;

            case 29:
                setPostMode(28);
                prepareAndSendNextRequest();
                break;

            case 30:

                // Same check for the next cycle, with MCPDownloader's callbacks arriving under
                // mode 31.
                setPostMode(31);
                //move to next post mode
                Cycle nextCycle1 = new Cycle();
                nextCycle1.setSetId(prefs.getLong("NEXT_CYCLE_SET"));
                nextCycle1.setNumber(prefs.getInt("NEXT_CYCLE_NUMBER"));
                boolean hasExistingData2 = DataLayer.plan.hasPlanForCycleRegardlessOfStatus(nextCycle1.getSetId(), nextCycle1.getNumber()) ||
                        DataLayer.plan.hasOffTerritoryPlanForCycleRegardlessOfStatus(nextCycle1.getSetId(), nextCycle1.getNumber());

                if (hasExistingData2) {
                    prepareAndSendNextRequest();
                } else {
                    setupDialog();
                    MCPDownloader mcpDownloader2 = new MCPDownloader(context, this);
                    mcpDownloader2.download(nextCycle1.getSetId(), nextCycle1.getNumber());
                }


                break;

            case 31:

                setPostMode(35);
                prepareAndSendNextRequest();
                break;

            case 32:
                setPostMode(34);
                prepareAndSendNextRequest();
                break;

            case 33:
                setPostMode(18);
                prepareAndSendNextRequest();
                break;

            case 34:
                // Compares the host's versions with the local ones, forcing a full comparison on
                // an upgrade, a first login or a full sync. When something is out of date, the
                // sync request goes out as mode 3; otherwise mode 3's plan checks run directly.
                checkForFullSync();
                versionManager = new VersionManager(context, this, fullSync);
                if (versionManager.compareVersions(latestVersions, appUpgraded || isFirstLogin || fullSync)) {
                    setPostMode(3);
                    sendRequest(versionManager.getRequest(), UserUtil.getInstance().getUserData());
                } else {
                    setPostMode(3);
                    prepareAndSendNextRequest();
                }
                break;

            case 35: {
                // Attendance data is always requested, as mode 38. The reply is parsed by
                // AttendanceDownloadResponseManager, which is given the main handler.
                setPostMode(38);
                AttendanceRequest param = new AttendanceRequest(this);
                param.setDeviceId(prefs.getString("DEVICE_ID"));
                param.setHostURL(URL.getInstance(context).attendanceDownload);
                sendRequest(param, UserUtil.getInstance().getUserData());
                break;
            }

            case 38:
                setPostMode(25);
                prepareAndSendNextRequest();
                break;

            case 39:
                setPostMode(40);
                prepareAndSendNextRequest();
                break;

            case 40:
                setPostMode(42);
                prepareAndSendNextRequest();
                break;

            case 41:
                // Mode 41 is the last step of the chain.
                end();
                break;

            case 42:
                setPostMode(44);
                // Checks the previous cycle's confirmation status first, under mode 44, but only
                // when DataLayer finds a previous cycle. Mode 44 then checks the current cycle
                // under mode 43.
                Cycle previousCycle = DataLayer.cycleDay.getPreviousCycle(prefs.getLong("CURRENT_CYCLE_SET"), prefs.getInt("CURRENT_CYCLE_NUMBER"));
                if (previousCycle != null) {
                    setupDialog();
                    CheckConfirmationStatus previousConfirmationStatus = new CheckConfirmationStatus(context, this);
                    previousConfirmationStatus.download(previousCycle.getSetId(), previousCycle.getNumber());
                } else {
                    prepareAndSendNextRequest();
                }

                break;

            case 43:
                setPostMode(41);
                prepareAndSendNextRequest();
                break;

            case 44:
                setPostMode(43);
                setupDialog();
                CheckConfirmationStatus checkConfirmationStatus = new CheckConfirmationStatus(context, this);
                checkConfirmationStatus.download(prefs.getLong("CURRENT_CYCLE_SET"), prefs.getInt("CURRENT_CYCLE_NUMBER"));
                break;

            default:
                break;
        }
    }

    /**
     * Finishes a sync. Cleanup runs only when nothing failed, every module is flagged to reload,
     * and the caller is told the outcome. A blank failMessage means only notes were gathered: they
     * are shown through DialogHelper with a SUCCESS event. Otherwise the fatal lines follow the
     * notes under a header and footer and go out as FAIL.
     */
    private void end() {

        if (!failed) {
            DataLayer.performCleanUp();
        }

        this.setReloadPrefs();

        // Relies on the spinner created by an earlier setupDialog call.
        ConnectionHandler.this.dialog.dismiss();

        if (failed) {

            if (failMessage != null && failMessage.toString().trim().length() <= 0) {

                failMessage = new StringBuilder(context.getString(R.string.fail_message_header) + "\n\n");

                failMessage.append(failContinueMessage.toString());

                failMessage.append("\n");

                // The call batch text and any unsent call note warnings are added only when the
                // call step left a message.
                if (acpMessage != null) {
                    failMessage.append(acpMessage);
                    failMessage.append("\n\n");
                    failMessage.append(verifyUnsentCalls());
                }

                dialogHelper.messageAndNotify(this.notifier, failMessage.toString().trim(), Events.SUCCESS);
            } else {
                // Example: a failed next plan download plus a failed featured product download
                // gives the header, the featured product line, a blank line, the next plan line,
                // and then the footer.
                String errorExceptionMessage = this.failMessage.toString();

                failMessage = new StringBuilder(context.getString(R.string.fail_message_header) + "\n");

                failMessage.append(failContinueMessage.toString());

                failMessage.append("\n");

                failMessage.append(errorExceptionMessage);

                failMessage.append("\n\n" + context.getString(R.string.fail_message_footer));

                this.notifier.notifyActivity(Events.FAIL, failMessage.toString().trim());
            }

        } else {
            // A NullPointerException thrown by the notifier is caught and turned into a
            // sync-failed notice with the footer.
            if (this.acpMessage != null) {
                try {
                    this.notifier.notifyActivity(Events.SUCCESS, this.acpMessage);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    this.notifier.notifyActivity(Events.FAIL,
                            context.getString(R.string.sync_failed)
                                    + " "
                                    + context.getString(R.string.fail_message_footer));
                }
            } else {
                try {
                    this.notifier.notifyActivity(Events.SUCCESS);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    this.notifier.notifyActivity(Events.FAIL,
                            context.getString(R.string.sync_failed)
                                    + " "
                                    + context.getString(R.string.fail_message_footer));
                }
            }
        }

        // The sync date is recorded whatever the outcome, formatted as MMMM dd, yyyy HH:mm:ss.
        prefs.putString("LAST_SYNC_DATE", DateUtils.convertToString(
                TimerUtil.getInstance().getCurrentDate().getDate(), "MMMM dd, yyyy HH:mm:ss"));

        // Customer wording is reloaded before setDefaults returns the handler to idle.
        CustomerDescription.initializeCustomerDescription();
        setDefaults();
    }

    /**
     * Sets all reload preferences to true so the modules reload their data
     */
    private void setReloadPrefs() {
        prefs.putBoolean("RELOAD_ACP", true);
        prefs.putBoolean("RELOAD_MCP", true);
        prefs.putBoolean("RELOAD_DOCTOR_INFO", true);
        prefs.putBoolean("RELOAD_MATERIAL_MONITORING", true);
        prefs.putBoolean("RELOAD_CALL_REPORT", true);
        prefs.putBoolean("RELOAD_SALES_REPORT", true);
        prefs.putBoolean("RELOAD_STATUS_SUMMARY", true);
        prefs.putBoolean("RELOAD_ACTIVITY_PROPOSAL", true);
        prefs.putBoolean("RELOAD_CUSTOMER_TRANSACTION", true);
    }

    /**
     * Builds the fail message
     */
    private void buildFailMessage() {
        // Marks the sync failed and appends one tab-indented line naming the step in postMode, so
        // the mode must still be the failing step's when this runs. Modes 6 and 32 add only a tab
        // and a newline, which end() trims away. Mode 24 writes its text to failContinueMessage
        // instead and leaves only the tab and newline in failMessage.
        failed = true;
        failMessage.append("\t");
        switch (postMode) {
            case 3:
                failMessage.append(context.getString(R.string.sync_failed));
                break;

            case 4:
                failMessage.append(context.getString(R.string.current_acp_download_failed));
                break;

            case 5:
                failMessage.append(context.getString(R.string.next_acp_download_failed));
                break;

            case 6:
            case 32:
                //no fail setting here
                break;

            case 7:
                failMessage.append(context.getString(R.string.send_missed_call_batch_failed));
                break;

            case 8:
                failMessage.append(context.getString(R.string.beginning_balance_failed));
                break;

            case 9:
                failMessage.append(context.getString(R.string.material_allocation_failed));
                break;

            case 10:
                failMessage.append(context.getString(R.string.sales_report_actual_failed));
                break;

            case 11:
                failMessage.append(context.getString(R.string.sales_report_target_failed));
                break;

            case 12:
                failMessage.append(context.getString(R.string.call_report_failed));
                break;

            case 14:
                failMessage.append(String.format(context.getString(R.string.doctor_update_failed), CustomerDescription.getCustomer().toLowerCase()));
                break;

            case 15:
                failMessage.append(context.getString(R.string.missed_call_download_failed));
                break;

            case 16:
                failMessage.append(context.getString(R.string.approved_miss_call_update_failed));
                break;

            case 17:
                failMessage.append(context.getString(R.string.broadcast_update_failed));
                break;

            case 18:
                failMessage.append(context.getString(R.string.activity_proposal_download_failed));
                break;

            case 19:
                failMessage.append(context.getString(R.string.activity_proposal_update_failed));
                break;

            case 20:
                failMessage.append(context.getString(R.string.detailing_aid_email_request_batch_failed));
                break;

            case 21:
                failMessage.append(context.getString(R.string.timeline_post_image_upload_failed));
                break;

            case 22:
                failMessage.append(context.getString(R.string.timeline_post_upload_failed));
                break;

            case 24:
                //featured product failure does not stop the sync
                failContinueMessage.append("\t");
                failContinueMessage.append(context.getString(R.string.featured_product_download_failed));
                failContinueMessage.append("\n");
                break;

            case 25:
                failMessage.append(context.getString(R.string.detailing_aid_download_failed));
                break;

            case 26:
                failMessage.append(context.getString(R.string.price_group_download_failed));
                break;

            case 27:
                failMessage.append(context.getString(R.string.sales_order_header_download_failed));
                break;

            case 28:
                failMessage.append(context.getString(R.string.returns_download_failed));
                break;

            case 29:
                failMessage.append(context.getString(R.string.collection_download_failed));
                break;

            case 30:
                failMessage.append("Download of Current Cycle MCP Failed");
                break;

            case 31:
                failMessage.append("Download of Next Cycle MCP Failed");
                break;

            case 33:
                failMessage.append(context.getString(R.string.dashboard_download_failed));
                break;

            case 34:
                failMessage.append(context.getString(R.string.send_attendance_failed));
                break;

            case 35:
                failMessage.append(context.getString(R.string.call_note_download_failed));
                break;

            case 37:
                failMessage.append(context.getString(R.string.beginning_balance_next_failed));
                break;

            case 38:
                failMessage.append(context.getString(R.string.attendance_download_failed));
                break;

            case 39:
                failMessage.append(context.getString(R.string.remote_schedule_upload_failed));
                break;

            case 40:
                failMessage.append(context.getString(R.string.remote_schedule_download_failed));
                break;

            case 41:
                failMessage.append(context.getString(R.string.error_sales_order_type_download_failed));
                break;

            case 42:
                failMessage.append(context.getString(R.string.err_institution_type_download));
                break;

            case 43:
                failMessage.append(context.getString(R.string.err_check_confirmation_status));
                break;

            case 44:
                failMessage.append(context.getString(R.string.err_check_confirmation_status));
                break;

            // Modes with no case here, such as 1, 2 or 13, get a generic line.
            default:
                failMessage.append("Uncategorized Error Sync");
                break;
        }

        failMessage.append("\n");
    }

    @Override
    public void handleRequestSent(HttpResponse response) {
        // Routes an HTTP reply by postMode. Replies arriving under modes not listed are ignored,
        // so a step that sends a request must use one of these modes.
        switch (postMode) {
            case 1:
            case 2:
                handleLoginResponse(response);
                break;
            case 3:
                handleSyncResponse(response);
                break;
            case 7:
                handleMissedCallResponse(response);
                break;
            case 12:
                handleCallReportResponse(response);
                break;
            case 14:
                handleDoctorUpdateResponse(response);
                break;
            case 15:
                handleMissedCallDownloadResponse(response);
                break;
            case 16:
                handleApproveMissedCallResponse(response);
                break;
            case 22:
                handleTimelineUploadResponse(response);
                break;
            case 33:
                handleDashboardDownloadResponse(response);
                break;
            case 38:
                handleAttendanceDownloadResponse(response);
                break;
            case 102:
                handleActivationResponse(response);
                break;
            case 103:
                handleSendDBResponse(response);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleRequestFailed(Exception e, RequestData data) {
        // Handles a request that got no usable reply. Login and sync failures stop everything:
        // pending balance and call report flags are recorded and the caller gets the error text.
        // Activation and database modes just report the error. Any other mode is recorded as a
        // failed step and the chain continues.
        switch (postMode) {
            case 1:
                // A failed login clears the stored key reference, then falls through to mode 2, so
                // the next login builds a new reference.
                prefs.putString("DATABASE_KEY_ID_REF", "");
            case 2:

                if (updateBeginningBalance) {
                    prefs.putBoolean("BALANCE_REQUEST_FAILED", true);
                }

                if (updateCallReport) {
                    prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", true);
                }

                break;
            case 102:
            case 103:
            case 104:
            case 105:
                break;
            default:

                // The balance is marked unsent for any mode up to 37, and the call report for any
                // mode up to 12, each only when its flag is set. A failure at mode 15, for
                // example, marks only the balance.
                if (updateBeginningBalance && postMode <= 8) {
                    //SET BEG BAL UNSENT
                    prefs.putBoolean("BALANCE_REQUEST_FAILED", true);
                }
                if (updateBeginningBalance && postMode <= 37) {
                    //SET BEG BAL UNSENT
                    prefs.putBoolean("BALANCE_REQUEST_FAILED", true);
                }

                if (updateCallReport) {
                    if (postMode <= 12) {
                        prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", true);
                    }
                }

                buildFailMessage();
                prepareAndSendNextRequest();
                return;
        }

        // Uses the exception text when it is present and not blank, and the no-response string
        // otherwise.
        String message = (e != null && e.getMessage() != null && !e.getMessage().trim().isEmpty())
                ? e.getMessage()
                : context.getString(R.string.no_reponse_message);
        ConnectionHandler.this.dialog.dismiss();
        this.notifier.notifyActivity(Events.FAIL, message);
        setDefaults();
    }

    /**
     * Handles login response from the host
     *
     * @param response HTTP response
     */
    private void handleLoginResponse(HttpResponse response) {
        // Parses the reply on a background thread; the result is applied on the main thread in
        // onPostExecute.
        new ParseLoginResponseTask().execute(response);
    }

    /**
     * Handles sync response from the host
     *
     * @param response HTTP response
     */
    private void handleSyncResponse(HttpResponse response) {
        new ParseSyncResponseTask().execute(response);
    }

    private void handleMissedCallResponse(HttpResponse response) {
        // Status 1 stamps the missed calls as sent. Status 0, any other status, or a missing code
        // records a mode 7 failure. Every path continues the chain, and a non-numeric code throws
        // from Integer.valueOf.
        ResponseData data = new ResponseData();
        data.parseResponse(response);

        if (data.getResponseCode() != null) {
            int status = Integer.valueOf(data.getResponseCode()).intValue();

            switch (status) {
                case 1:
                    DataLayer.missedCall.stampStatus();
                    prepareAndSendNextRequest();
                    break;
                case 0:
                    buildFailMessage();
                    prepareAndSendNextRequest();
                    break;
                default:
                    buildFailMessage();
                    prepareAndSendNextRequest();
            }
        } else {
            buildFailMessage();
            prepareAndSendNextRequest();
        }
    }

    private void handleCallReportResponse(HttpResponse response) {
        // The response manager is given the main handler. Mode 12 outcomes are then handled by the
        // handler's arg1 3 and 2 branches, and the arg1 3 branch stores AM01.
        CallReportResponseManager callReportResponseManager = new CallReportResponseManager(context, handler);
        callReportResponseManager.setResponse(response);
        callReportResponseManager.start();
    }

    /**
     * Handles doctor update response from the host
     *
     * @param response HTTP response
     */
    private void handleDoctorUpdateResponse(HttpResponse response) {
        // Status 1 stamps the edited doctors as sent, and anything else records a mode 14 failure.
        // The chain continues either way.
        ResponseData data = new ResponseData();

        data.parseResponse(response);

        if (data.getResponseCode() != null) {

            int status = Integer.valueOf(data.getResponseCode()).intValue();

            switch (status) {
                case 1:

                    DataLayer.doctor.stampEditedDoctors();
                    prepareAndSendNextRequest();
                    break;
                case 0:
                    buildFailMessage();
                    prepareAndSendNextRequest();
                    break;
                default:
                    buildFailMessage();
                    prepareAndSendNextRequest();
            }
        } else {
            buildFailMessage();
            prepareAndSendNextRequest();
        }
    }

    /**
     * Handles send database response from the host
     *
     * @param response HTTP response
     */
    private void handleSendDBResponse(HttpResponse response) {
        // Ends the upload. Status 1 is success, status 0 passes on the host's message or a
        // default, and any other status or a missing code reports a missing response code. Every
        // path closes the spinner and resets.
        ResponseData data = new ResponseData();
        data.parseResponse(response);

        if (data.getResponseCode() != null) {

            int status = Integer.valueOf(data.getResponseCode()).intValue();

            switch (status) {

                case 1:
                    ConnectionHandler.this.dialog.dismiss();
                    this.notifier.notifyActivity(Events.SUCCESS);
                    setDefaults();
                    break;

                case 0:
                    ConnectionHandler.this.dialog.dismiss();
                    String failMessage = data.getResponseMessage() != null ? data.getResponseMessage()
                            : context.getString(R.string.no_reponse_message);
                    this.notifier.notifyActivity(Events.FAIL, failMessage);
                    setDefaults();
                    break;

                default:
                    ConnectionHandler.this.dialog.dismiss();
                    this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.no_response_code));
                    setDefaults();
            }
        } else {
            ConnectionHandler.this.dialog.dismiss();
            this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.no_response_code));
            setDefaults();
        }
    }

    /**
     * Handles activation response from the host
     *
     * @param response HTTP response
     */
    private void handleActivationResponse(HttpResponse response) {
        // On status 1, the host URL from LKR2 is stored together with its domain, which is the URL
        // with its last path part removed. A logo URL in AP04 starts a download, and postMode
        // stays 102 so the download callbacks take the logo branches. Without a logo, the caller
        // is told of success.
        ResponseData data = new ResponseData();
        data.parseResponse(response);

        if (data.getResponseCode() != null) {
            int status = Integer.valueOf(data.getResponseCode()).intValue();
            switch (status) {
                case 1:
                    String hostUrl = data.getValue("LKR2");
                    if (!hostUrl.isEmpty()) {
                        prefs.putString("SFE_HOST_URL", hostUrl);
                        prefs.putString(
                                "DOMAIN_URL",
                                com.zalvolia.sfelite.utilities.TextUtils.deleteLastPathComponent(hostUrl));
                        String logoUrl = data.getValue("AP04");
                        ConnectionHandler.this.dialog.dismiss();
                        if (logoUrl != null) {
                            downloadFile(logoUrl);
                        } else {
                            this.notifier.notifyActivity(Events.SUCCESS);
                        }

                    } else {
                        // An empty LKR2 value is reported as no response, and the handler resets.
                        this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.no_reponse_message));
                        setDefaults();
                    }
                    break;
                case 0:
                    ConnectionHandler.this.dialog.dismiss();
                    String failMessage = data.getResponseMessage() != null ? data.getResponseMessage()
                            : context.getString(R.string.no_reponse_message);
                    this.notifier.notifyActivity(Events.FAIL, failMessage);
                    setDefaults();
                    break;
                default:
                    ConnectionHandler.this.dialog.dismiss();
                    this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.no_response_code));
                    setDefaults();

            }
        } else {
            ConnectionHandler.this.dialog.dismiss();
            this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.no_response_code));
            setDefaults();
        }
    }

    /**
     * Downloads a file from a given URL
     *
     * @param URL URL to be downloaded
     */
    private void downloadFile(String URL) {

        // Shows a download bar and starts FileDownloader with this as owner. Progress, data and
        // failure arrive in handleDownloadProgress, receiveFileData and handleDownloadFailed.
        // Installer downloads (modes 1, 2 and any unlisted mode) get a cancel button; logo and
        // database import downloads do not.
        String downloadMessage = "";
        boolean isCancelable = false;

        switch (postMode) {
            case 1:
            case 2:
                downloadMessage = context.getString(R.string.download_installer_message);
                isCancelable = true;
                break;

            case 102:
                downloadMessage = context.getString(R.string.download_logo_message);
                isCancelable = false;
                break;

            case 105:
                downloadMessage = context.getString(R.string.import_db_message);
                isCancelable = false;
                break;

            default:
                downloadMessage = context.getString(R.string.download_installer_message);
                isCancelable = true;
                break;
        }

        downloadDialog = new ProgressDialog(context);
        downloadDialog.setTitle(context.getString(R.string.download));
        downloadDialog.setMessage(downloadMessage + " " + context.getString(R.string.wait));
        downloadDialog.setIndeterminate(true);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(false);

        // Cancel stops the current download, closes the bar, sends CLOSE to the caller and resets
        // the handler.
        if (isCancelable) {
            downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FileDownloader.getInstance().cancelCurrentDownload();
                            dialog.dismiss();
                            ConnectionHandler.this.notifier.notifyActivity(Events.CLOSE);
                            setDefaults();
                        }
                    });
        }
        downloadDialog.show();
        FileDownloader.getInstance().downloadFile(this, URL);
    }

    @Override
    public void receiveFileData(byte[] fileData) {
        // Saves the bytes according to postMode. For mode 105, the fail message is swapped after a
        // successful save, so a later failure names the overwrite rather than the save. Any mode
        // not listed leaves isSuccessful false and reports FAIL with an empty message.
        String failMessage = "";
        boolean isSuccessful = false;

        switch (postMode) {
            case 1:
            case 2:
                isSuccessful = FileUtils.saveFileInExternal(context,
                        "installers", prefs.getString("INSTALLER_FILENAME"),
                        fileData);
                failMessage = context.getString(R.string.installer_save_failed);
                break;

            case 102:
                isSuccessful = ImageUtility.savePicture(context, fileData, "logos", "client_logo", Bitmap.CompressFormat.JPEG);
                failMessage = context.getString(R.string.logo_save_failed);
                break;

            case 105:
                isSuccessful = FileUtils.saveFile(context, "imports",
                        prefs.getString("DATABASE_STORAGE_OPTION"), fileData);
                failMessage = context.getString(R.string.import_db_save_failed);
                if (isSuccessful) {
                    File databaseFile = FileUtils.parseFile(context, "imports",
                            prefs.getString("DATABASE_STORAGE_OPTION"));
                    isSuccessful = DataLayer.importDB(databaseFile.getAbsolutePath());
                    failMessage = context.getString(R.string.import_db_overwrite_failed);
                }
                break;
        }

        downloadDialog.dismiss();
        // Installer success passes the saved file to the caller with OPEN, and logo or import
        // success sends SUCCESS.
        if (isSuccessful) {
            switch (postMode) {
                case 1:
                case 2:
                    this.notifier.notifyActivity(Events.OPEN,
                            FileUtils.parseFileInExternal(context, "installers",
                                    prefs.getString("INSTALLER_FILENAME")));
                    break;

                case 102:
                    this.notifier.notifyActivity(Events.SUCCESS);
                    break;

                case 105:
                    this.notifier.notifyActivity(Events.SUCCESS);
                    break;
            }
        } else {
            this.notifier.notifyActivity(Events.FAIL, failMessage);
        }
        setDefaults();
    }


    @Override
    public void handleDownloadProgress(int progress, int max) {
        // The first progress call switches the bar from indeterminate to showing progress out of
        // max.
        downloadDialog.setIndeterminate(false);
        downloadDialog.setProgress(progress);
        downloadDialog.setMax(max);
    }

    @Override
    public void handleDownloadFailed(Exception e, String finalPath) {
        // Reports a download failure with text chosen by mode; other modes send an empty message.
        String message = "";
        switch (postMode) {
            case 1:
            case 2:
                message = context.getString(R.string.installer_download_failed);
                break;

            case 102:
                message = context.getString(R.string.logo_download_failed);
                break;

            case 105:
                message = context.getString(R.string.import_db_download_failed);
                break;
        }

        downloadDialog.dismiss();
        this.notifier.notifyActivity(Events.FAIL, message);
        setDefaults();
    }

    @Override
    public void notifyActivity(Events event, String message) {
        // Receives events from the helpers started during a sync and decides per step whether a
        // problem is fatal, through buildFailMessage, or only noted, through failContinueMessage.
        // Every handled event ends by advancing the chain.
        switch (postMode) {
            case 4:
                switch (event) {
                    case FAIL:
                        // A current plan download failure flags every module to reload before the
                        // failure is recorded.
                        setReloadPrefs();
                        buildFailMessage();
                        prepareAndSendNextRequest();
                        break;
                    default:
                        break;
                }
                break;

            case 5:
                switch (event) {
                    case FAIL:
                        buildFailMessage();
                        prepareAndSendNextRequest();
                        break;
                    default:
                        break;
                }
                break;

            case 6:
                switch (event) {
                    case SUCCESS:
                        // The __EMPTY_STRING__ marker means the call step had nothing to report,
                        // so acpMessage keeps its earlier value.
                        if (!message.equals("__EMPTY_STRING__")) {
                            acpMessage = message;
                        }
                        prepareAndSendNextRequest();
                        break;

                    case NO_CONNECTION:

                        // No connection while sending calls: pending flags are recorded,
                        // callSendBatchFailed blocks the later call report download, and the
                        // problem is kept as a note rather than a fatal line.
                        if (updateCallReport) {
                            prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", true);

                        }

                        if (updateBeginningBalance) {
                            prefs.putBoolean("BALANCE_REQUEST_FAILED", true);

                        }

                        callSendBatchFailed = true;
                        failed = true;
                        failContinueMessage.append("\t");
                        failContinueMessage.append(context.getString(R.string.send_call_batch_failed));
                        failContinueMessage.append("\n");
                        prepareAndSendNextRequest();
                        break;

                    case FAIL:

                        if (updateCallReport) {
                            prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", true);
                        }

                        if (updateBeginningBalance) {
                            prefs.putBoolean("BALANCE_REQUEST_FAILED", true);
                        }

                        callSendBatchFailed = true;

                        failed = true;
                        // A call batch failure stores its text in acpMessage, replacing any
                        // earlier text, rather than adding it to failMessage.
                        acpMessage = "\t" + message + "\n";
                        prepareAndSendNextRequest();
                        break;
                    default:
                        break;
                }

                break;

            case 21:
            case 34:
                // Failures in modes 21 and 34 are only noted, so they never add a fatal line.
                switch (event) {
                    case FAIL:

                        failed = true;
                        failContinueMessage.append("\t");
                        failContinueMessage.append(message);
                        failContinueMessage.append("\n");

                        prepareAndSendNextRequest();
                        break;

                    case SUCCESS:
                        prepareAndSendNextRequest();
                        break;
                    default:
                        break;
                }
                break;

            case 30:
            case 31:
            case 35:
            case 38:
                // These steps report success through notifyActivity(Events), so only FAIL is
                // handled here.
                switch (event) {
                    case FAIL:
                        buildFailMessage();
                        prepareAndSendNextRequest();
                        break;
                    default:
                        break;
                }
                break;

            case 32:
            case 33:
                switch (event) {
                    case FAIL:
                        buildFailMessage();
                        prepareAndSendNextRequest();
                        break;
                    case SUCCESS:
                        prepareAndSendNextRequest();
                        break;
                    default:
                        break;
                }
                break;

            case 39:
            case 40:
                switch (event) {
                    case FAIL:
                        buildFailMessage();
                        prepareAndSendNextRequest();
                        failed = false;
                        break;
                    default:
                        break;
                }
                break;

            case 41:
            case 42:
                switch (event) {
                    case FAIL:
                        buildFailMessage();
                        prepareAndSendNextRequest();
                        break;
                    case SUCCESS:
                        prepareAndSendNextRequest();
                        break;
                    default:
                        break;
                }
                // falls through to the confirmation status handling
            case 43:
            case 44:
                switch (event) {
                    case FAIL:

                        failed = true;
                        failContinueMessage.append("\t");
                        failContinueMessage.append(message);
                        failContinueMessage.append("\n");

                        prepareAndSendNextRequest();
                        break;
                    case SUCCESS:
                        prepareAndSendNextRequest();
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void notifyActivity(Events event, Object object) {
        // A SUCCESS carrying an object always advances the chain, whatever the current mode.
        switch (event) {
            case SUCCESS:
                prepareAndSendNextRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyActivity() {
        //IGNORE
    }

    @Override
    public void notifyActivity(Events event, MenuItem item, Object object) {
        //IGNORE
    }

    @Override
    public void notifyActivity(Events event) {
        // Handles events that carry no text. In modes 1 and 2, DOWNLOAD starts the installer
        // download from installerUrl, and CANCEL continues the sync only once latestVersions is
        // set. In mode 6, SUCCESS clears callSendBatchFailed. For the helper-driven modes listed
        // below, SUCCESS advances the chain.
        switch (postMode) {
            case 1:
            case 2:
                switch (event) {
                    case DOWNLOAD:
                        downloadFile(installerUrl);
                        break;

                    case CANCEL:
                        if (latestVersions != null) {
                            prepareAndSendNextRequest();
                        }
                        break;
                    default:
                        break;
                }

                break;

            case 6:
                switch (event) {
                    case SUCCESS:
                        callSendBatchFailed = false;
                        prepareAndSendNextRequest();
                        break;
                    default:
                        break;
                }

                break;

            case 105: {
                switch (event) {
                    case CANCEL:
                        // Cancelling a database import passes CANCEL on to the caller and resets
                        // the handler.
                        notifier.notifyActivity(Events.CANCEL);
                        setDefaults();
                        break;
                    default:
                        break;
                }
            }
            break;

            case 4:
            case 5:
            case 30:
            case 31:
            case 32:
            case 33:
            case 35:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
                switch (event) {
                    case SUCCESS:
                        prepareAndSendNextRequest();
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }

    }

    /**
     * This method allows us to mock server responses
     */
    @Override
    public void handleMockResponse(Object response) {
        // Keeps the mock data and runs the reply path for the current mode with a null
        // HttpResponse.
        mockResponseData = (ResponseData) response;
        handleRequestSent(null);
    }

    private void handleApproveMissedCallResponse(HttpResponse response) {
        // Approved missed calls are parsed by a response manager that is given the main handler,
        // so mode 16 outcomes land in the handler's arg1 3 and 2 branches.
        ApprovedMissedCallResponse approveMissedCallResponse = new ApprovedMissedCallResponse(
                context, handler);
        approveMissedCallResponse.setResponse(response);
        approveMissedCallResponse.start();
    }

    private void handleTimelineUploadResponse(HttpResponse response) {
        // Status 1 stamps the posts as sent, and only status 0 records a mode 22 failure. Any
        // other code, or no code at all, continues without a failure line.
        ResponseData data = new ResponseData();
        data.parseResponse(response);

        if (data.getResponseCode() != null) {
            int status = Integer.valueOf(data.getResponseCode()).intValue();

            switch (status) {
                case 1:
                    DataLayer.post.stampSent();
                    prepareAndSendNextRequest();
                    break;

                case 0:
                    buildFailMessage();
                    prepareAndSendNextRequest();
                    break;

                default:
                    prepareAndSendNextRequest();
            }
        } else {
            prepareAndSendNextRequest();
        }
    }

    private void handleMissedCallDownloadResponse(HttpResponse response) {
        MissedCallDownloadResponse missedCallDownloadResponse = new MissedCallDownloadResponse(
                context, handler);
        missedCallDownloadResponse.setResponse(response);
        missedCallDownloadResponse.start();
    }

    private void handleDashboardDownloadResponse(HttpResponse response) {
        DashboardResponseManager dashboardResponseManager = new DashboardResponseManager(context, handler);
        dashboardResponseManager.setResponse(response);
        dashboardResponseManager.start();
    }

    private void handleAttendanceDownloadResponse(HttpResponse response) {
        AttendanceDownloadResponseManager attendanceDownloadResponseManager = new AttendanceDownloadResponseManager(context, handler);
        attendanceDownloadResponseManager.setResponse(response);
        attendanceDownloadResponseManager.start();
    }

    /**
     * Verify unsent calls and returns warnings, if any
     */
    private String verifyUnsentCalls() {

        // Reads the CALL_NOTES_ACP_ENABLED setting, treating a missing or non-numeric value as
        // off, and returns CallNoteUtility's errors for unsent call notes, or an empty string when
        // there are none.
        StringBuilder acpWarnings = new StringBuilder();

        boolean CALLNOTES_FLAG_ON = false;

        try {
            int enable = Integer.parseInt(DataLayer.setting.getValue(SettingIdentifiersStrings.CALL_NOTES_ACP_ENABLED.name()));
            CALLNOTES_FLAG_ON = FlagHelper.parseBoolean(enable);
        } catch (Exception e) {
            CALLNOTES_FLAG_ON = false;
        }

        CallNoteUtility callNoteUtility = new CallNoteUtility(context, CALLNOTES_FLAG_ON);

        String callNoteError = callNoteUtility.checkErrorsForUnsentCallNotes();

        if (callNoteError.length() > 0) {
            acpWarnings.append(callNoteError.toString());
        }

        return acpWarnings.toString();
    }

    private void checkForFullSync() {

        // Turns fullSync on after an upgrade, or when the FULL_SYNC_MODE setting parses to true. A
        // missing or non-numeric setting counts as off, and this method never turns fullSync off.
        boolean fullsync = false;

        if (!appUpgraded) {
            try {
                int enable = Integer.parseInt(DataLayer.setting.getValue(SettingIdentifiersStrings.FULL_SYNC_MODE.toString()));
                fullsync = FlagHelper.parseBoolean(enable);
            } catch (Exception e) {
                fullsync = false;
            }
        } else {
            fullsync = true;
        }

        if (fullsync || fullSync) {
            fullSync = true;
        }
    }

    /**
     * This is used to handle the expected response from the HOST
     */
    private class ParseLoginResponseTask extends AsyncTask<HttpResponse, Void, ResponseData> {
        @Override
        protected ResponseData doInBackground(HttpResponse... params) {
            // Runs on a background thread; onPostExecute then applies the parsed result on the
            // main thread.
            ResponseData data = new ResponseData();
            data.parseResponse(params[0]);

            return data;
        }

        @Override
        protected void onPostExecute(ResponseData data) {
            // Status 1 stores the session values and continues the chain even if one of them fails
            // to parse. Status 0 shows the host's message or a default, and any other status or a
            // missing code reports no response code. Those failure cases close the spinner and
            // reset.
            if (data.getResponseCode() != null) {
                int status = Integer.valueOf(data.getResponseCode()).intValue();

                switch (status) {
                    case 1:
                        try {
                            prefs.putString("DEVICE_ID", data.getValue("3J01"));

                            if (data.getValue("L360") != null)
                                prefs.putString("userdm", data.getValue("L360"));
                            if (data.getValue("L362") != null)
                                prefs.putInt("userdmid", Integer.parseInt(data.getValue("L362")));
                            if (data.getValue("L361") != null)
                                prefs.putString("PMRNAME", data.getValue("L361"));
                            if (data.getValue("EM01") != null){
                                prefs.putString("EMPLOYEE_ID", data.getValue("EM01"));
                            }

                            String sfeHostURL = data.getValue("LKR3");

                            if (sfeHostURL != null && sfeHostURL != null &&
                                    sfeHostURL.length() > 0 && !sfeHostURL.equals("null")) {

                                prefs.putString("SFE_HOST_URL", sfeHostURL);
                            }

                            prefs.removePreference("CLEAR_DATA_DATE");
                            long currentCycleSet = 0;
                            int currentCycleNumber = 0;

                            // L355 is split as set^number, and both stay 0 when it is missing.
                            // Example: with 5/3 stored and L355 of 5^4, the cycle has changed, so
                            // balance and call report are refreshed, coverage is downloaded again,
                            // and, because a cycle was stored before, the previous cycle is
                            // flagged for deletion and the app for restart. A first login with 0/0
                            // stored sets only the refresh flags.
                            if (data.getValue("L355") != null) {
                                String[] delimCurrent = data.getValue("L355").split("\\^");
                                currentCycleSet = Long.valueOf(delimCurrent[0]);
                                currentCycleNumber = Integer.valueOf(delimCurrent[1]);
                            }

                            if (prefs.getLong("CURRENT_CYCLE_SET") == currentCycleSet
                                    && prefs.getInt("CURRENT_CYCLE_NUMBER") == currentCycleNumber) {

                                updateBeginningBalance = false;
                                updateCallReport = false;
                            } else {

                                updateBeginningBalance = true;
                                updateCallReport = true;
                                prefs.putBoolean("UPDATE_MISSED_CALL_COVERAGE", true);

                                /*if previous cycle details are present, then user has moved over to another cycle. set flag below,*/
                                if (prefs.getLong("CURRENT_CYCLE_SET") > 0 && prefs.getInt("CURRENT_CYCLE_NUMBER") > 0) {
                                    prefs.putBoolean("DELETEPREVCYCLE", true);
                                }

                                if (prefs.getLong("CURRENT_CYCLE_SET") > 0 && prefs.getInt("CURRENT_CYCLE_NUMBER") > 0) {
                                    prefs.putBoolean("DID_CYCLE_CHANGE", true);
                                    prefs.putBoolean("HAS_PENDING_CLASS_CHANGE", true);
                                    prefs.putBoolean("RESTART_APP", true);

                                }

                            }

                            prefs.putLong("CURRENT_CYCLE_SET", currentCycleSet);
                            prefs.putInt("CURRENT_CYCLE_NUMBER", currentCycleNumber);
                            long nextCycleSet = 0;
                            int nextCycleNumber = 0;

                            if (data.getValue("L356") != null) {
                                String[] delimNext = data.getValue("L356").split("\\^");

                                // A next cycle value with fewer than two parts leaves the next
                                // cycle at 0/0.
                                if (delimNext.length >= 2) {
                                    nextCycleSet = Long.valueOf(delimNext[0]);
                                    nextCycleNumber = Integer.valueOf(delimNext[1]);
                                }
                            }

                            prefs.putLong("NEXT_CYCLE_SET", nextCycleSet);
                            prefs.putInt("NEXT_CYCLE_NUMBER", nextCycleNumber);
                            currentCycleDetailsFromHost = data.getValue("L357");
                            nextCycleDetailsFromHost = data.getValue("L358");
                            latestVersions = data.getDataTable();

                            // With no cycle change, the call report is still refreshed when the
                            // stored last call report date is missing or differs from AM01, the
                            // value saved when the call report step succeeds.
                            if (!updateCallReport) {

                                String latestVersion = data.getValue("AM01");

                                if (prefs.getString("LAST_CALL_REPORT_SYNC_DATE") != null) {
                                    if (!prefs.getString("LAST_CALL_REPORT_SYNC_DATE").equals(latestVersion)) {
                                        updateCallReport = true;
                                    }
                                } else {
                                    updateCallReport = true;
                                }
                            }

                            // A missing or non-numeric L351 throws here. The catch below then
                            // skips the key reference and header setup, but the chain still
                            // continues.
                            currentAcpForceDownload = FlagHelper.parseBoolean(Integer.parseInt(data.getValue("L351")));

                            //Add database key reference
                            //Join username and Timestamp
                            if (username != null && !username.isEmpty() &&
                                    keyRefTimestamp != null && !keyRefTimestamp.isEmpty()) {

                                // Saved only when this login generated a new timestamp, so an
                                // existing stored reference is kept across later logins.
                                String keyRef = username + keyRefTimestamp;
                                // Write keyref
                                prefs.putString("DATABASE_KEY_ID_REF", keyRef);
                            }

                            /*
                            Add Device ID, UUID, Username to request headers
                             */

                            if (!UserUtil.getInstance().getUserData().containsKey("esc-device-id")) {
                                // Header entries are added only when absent, so an entry already
                                // in the user data map is never replaced here.
                                UserUtil.getInstance().getUserData().put("esc-device-id", String.valueOf(data.getValue("3J01")));
                            }

                            if (!UserUtil.getInstance().getUserData().containsKey("esc-uuid")) {
                                UserUtil.getInstance().getUserData().put("esc-uuid", prefs.getString("DEVICE_CODE"));
                            }

                            if (!UserUtil.getInstance().getUserData().containsKey("esc-username")) {
                                UserUtil.getInstance().getUserData().put("esc-username",
                                        (username != null ? username : prefs.getString("USERNAME")));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block keeps the sync going after any exception above.
                            prepareAndSendNextRequest();
                        }

                        break;

                    case 0:
                        ConnectionHandler.this.dialog.dismiss();
                        String failMessage = (data.getResponseMessage() != null) ? data.getResponseMessage() : context.getString(R.string.no_reponse_message);
                        ConnectionHandler.this.notifier.notifyActivity(Events.FAIL, failMessage);
                        setDefaults();
                        break;

                    default:
                        ConnectionHandler.this.dialog.dismiss();
                        ConnectionHandler.this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.no_response_code));
                        setDefaults();
                }

            } else {
                ConnectionHandler.this.dialog.dismiss();
                ConnectionHandler.this.notifier.notifyActivity(Events.FAIL, context.getString(R.string.no_response_code));
                setDefaults();
            }
        }
    }

    /**
     * This is used to handle the expected response from the HOST
     */
    private class ParseSyncResponseTask extends AsyncTask<HttpResponse, Void, SyncVersionManager> {

        @Override
        protected SyncVersionManager doInBackground(HttpResponse... params) {

            // SyncVersionManager is handed the main-thread handler and parses the reply off the
            // main thread.
            SyncVersionManager syncVersionManager = new SyncVersionManager(handler, context);
            syncVersionManager.parseResponse(params[0]);
            return syncVersionManager;
        }

        @Override
        protected void onPostExecute(SyncVersionManager data) {
            // Status 1 passes on the updates VersionManager found in mode 34 and starts the data
            // sync. Status 0 with the __EMPTY__ message means there is nothing to sync, and the
            // chain continues without a failure line. Any other outcome records a mode 3 failure
            // and continues.
            if (data.getResponseCode() != null) {
                int status = Integer.valueOf(data.getResponseCode()).intValue();

                switch (status) {

                    case 1:
                        data.setVersionUpdates(versionManager.getVersionUpdates());
                        data.startSync();
                        break;

                    case 0:
                        if (data.getResponseMessage() != null && data.getResponseMessage().equalsIgnoreCase("__EMPTY__")) {
                            prepareAndSendNextRequest();
                        } else {
                            buildFailMessage();
                            prepareAndSendNextRequest();
                        }
                        break;

                    default:
                        buildFailMessage();
                        prepareAndSendNextRequest();
                }
            } else {
                buildFailMessage();
                prepareAndSendNextRequest();
            }
        }
    }

}
