/*
 * Shows a list of utility actions and runs the one the user taps, with follow-up steps coming back
 * through the Notifier callbacks. The host activity decides which list UtilityService builds: the
 * main list under MainActivity, the login list under UtilityActivity. A tap stores
 * selectedCategory and then opens a dialog or starts a task, sync, upload or biometric prompt. The
 * notifyActivity overloads read selectedCategory to decide what a returned event means. Clearing
 * data and checking connectivity run in AsyncTasks that share mDialog for their progress spinner.
 * A successful clear leads through a restart message to relaunching the app and ending the current
 * process.
 */
package com.zalvolia.sfelite.activities.main.fragment.utilities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.activities.main.dialog.AboutDialog;
import com.zalvolia.sfelite.activities.main.dialog.PolicyFragmentDialog;
import com.zalvolia.sfelite.activities.utilities.UtilityActivity;
import com.zalvolia.sfelite.adapters.DividerItemDecoration;
import com.zalvolia.sfelite.adapters.UtilityAdapter;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.utilities.manager.ConnectionHandler;
import com.zalvolia.sfelite.object.utility.UtilityItem;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.FileUtils;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.PasswordUtility;
import com.zalvolia.sfelite.utilities.SynchronizeUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UtilityFragment extends Fragment implements UtilityAdapter.UtilityAdapterListener, Notifier {

    private Toolbar toolbar;
    private RecyclerView rvUtility;

    /**
     * Kept from onViewCreated so initUserInterface can look up child views through it.
     */
    private View view;

    private UtilityService utilityService;
    private DialogHelper mDialogHelper;

    private UtilityAdapter mAdapter;

    /**
     * Progress dialog shared by ClearDataTask and CheckConnectivityAsync; each task assigns it in
     * onPreExecute and dismisses it in onPostExecute.
     */
    private Dialog mDialog;
    /**
     * Category of the last tapped item. The SYNC, REFRESH and SUCCESS events act only when it
     * matches one of their cases, so it has to be set before any dialog, sync or upload that
     * reports back.
     */
    private Enums.UtilityCategory selectedCategory;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_utility, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        initUserInterface();
    }

    /**
     * Runs after onViewCreated, so the toolbar and RecyclerView are already bound when they are
     * set up here; the service and dialog helper are built first because both later steps use
     * them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initVariables();
        setupToolbar();
        setupList();
    }

    private void initUserInterface() {
        toolbar = this.view.findViewById(R.id.toolbar);
        rvUtility = view.findViewById(R.id.rvUtility);

        rvUtility.setLayoutManager(new LinearLayoutManager(getContext()));
        rvUtility.addItemDecoration(new DividerItemDecoration(getContext()));
    }

    private void initVariables() {
        utilityService = new UtilityService(getContext());
        mDialogHelper = new DialogHelper(getContext());
    }

    private void setupToolbar() {
        // Title comes from the module name looked up under "TOOL", falling back to the utilities
        // string when that lookup returns null; a host of any other activity type gets no toolbar.
        String module = DataLayer.module.getName("TOOL");
        toolbar.setTitle(module == null ? getActivity().getString(R.string.utilities) : module);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setToolbar(toolbar);
        } else if (getActivity() instanceof UtilityActivity) {
            ((UtilityActivity) getActivity()).setToolbar(toolbar);
        }
    }

    /**
     * Rebuilds both the list and the adapter on every call, which is how the biometrics item label
     * changes after its status is stored. Under any other host activity the list stays empty.
     */
    private void setupList() {
        List<UtilityItem> utilities = new ArrayList<>();
        if (getActivity() instanceof MainActivity) {
            utilities = utilityService.getMainUtilities();
            ((MainActivity) getActivity()).setToolbar(toolbar);
        } else if (getActivity() instanceof UtilityActivity) {
            utilities = utilityService.getLoginUtilities();
        }
        mAdapter = new UtilityAdapter(utilities, this);
        rvUtility.setAdapter(mAdapter);
    }

    private void showPolicyAcceptanceDialog() {
        PolicyFragmentDialog dialog = new PolicyFragmentDialog(true, null);
        dialog.show(getParentFragmentManager(), null);
    }

    /**
     * Reached on RESTART events. When the RESTART_APP flag is set, it clears the flag and shows a
     * message that passes RESTART back to this fragment, so on that second pass the flag is false
     * and restartApp runs. Example: flag true → cycle-change or settings message → RESTART → flag
     * false → restart.
     */
    private void processRestart() {
        if (utilityService.isRestartApp()) {
            utilityService.setRestartApp(false);
            if (utilityService.isCycleChanged()) {
                mDialogHelper.messageAndNotify(this, getContext().getString(R.string.restart_app_cycle_change), Events.RESTART);
            } else {
                mDialogHelper.messageAndNotify(this, getContext().getString(R.string.restart_app_settings), Events.RESTART);
            }
        } else {
            restartApp();
        }
    }

    /**
     * Relaunches the package's launch activity in a new task that replaces the existing ones, then
     * kills this process so the app comes back up in a new process.
     */
    private void restartApp() {
        Intent mStartActivity = Intent.makeRestartActivityTask(getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName()).getComponent());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mStartActivity.setAction(Intent.ACTION_MAIN);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * With nothing left unsent, the password prompt opens at once. Otherwise a confirmation is
     * shown whose confirm event is SYNC, which runs a normal sync, and whose cancel event is
     * CANCEL, which still goes on to the password prompt.
     */
    private void processClearDataConfirmation() {
        if (utilityService.isAllTransactionSent()) {
            showClearDataPasswordConfirmation();
        } else {
            mDialogHelper.confirmAndCancelEvent(this, Events.SYNC, getContext().getString(R.string.confirmation), getContext().getString(R.string.clear_data_unsent_data_confirmation));
        }
    }

    private void showClearDataPasswordConfirmation() {
        // The typed text comes back as INPUT through notifyActivity(Events, String); END has no
        // case in either switch here, so it leaves the fragment unchanged.
        mDialogHelper.promptPassword(this, getContext().getString(R.string.clear_data), getContext().getString(R.string.clear_data_password_confirmation), getContext().getString(R.string.password), Events.INPUT, Events.END);
    }

    /**
     * This fragment is the Notifier for the sync; fullSync is true for the FullSync item and false
     * for the sync done before clearing data.
     */
    private void sync(boolean fullSync) {
        SynchronizeUtility synchronizeUtility = new SynchronizeUtility(getContext(), this);
        synchronizeUtility.syncAll(fullSync);
    }

    private void showAboutDialog() {
        AboutDialog dialog = new AboutDialog();
        dialog.show(getParentFragmentManager(), null);
    }

    private void sendDatabase() {
        boolean isFullSyncMode = false;
        try {
            // FULL_SYNC_MODE is read as an integer flag; a missing or non-numeric value throws and
            // leaves the mode false.
            isFullSyncMode = FlagHelper.parseBoolean(Integer.valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.FULL_SYNC_MODE.toString())));
        } catch (Exception e) { }
        ConnectionHandler connectionHandler = new ConnectionHandler(getActivity(), this, isFullSyncMode);
        // Upload results arrive as SUCCESS or FAIL through the Notifier overloads.
        connectionHandler.sendDatabase();
    }

    /**
     * Disabled and Activated flip directly and the list is rebuilt so the label changes; None and
     * ExplicitDisabled only become Activated after the biometric prompt succeeds.
     */
    private void processFingerPrint() {
        switch (utilityService.getFingerPrintStatus()) {
            case Disabled:
                utilityService.enrollFingerPrint(Enums.FingerPrintStatus.Activated);
                setupList();
                break;
            case Activated:
                utilityService.enrollFingerPrint(Enums.FingerPrintStatus.Disabled);
                setupList();
                break;
            case None:
            case ExplicitDisabled:
                showFingerPrintAuthentication();
                break;
        }
    }

    @Override
    public void onUtilitySelected(UtilityItem item) {
        // Stored before dispatch so any callback that the chosen action triggers later can read
        // it.
        selectedCategory = item.getUtilityCategory();
        switch (item.getUtilityCategory()) {
            case About:
                showAboutDialog();
                break;
            case SendErrorLogs:
                sendDatabase();
                break;
            case ClearData:
                processClearDataConfirmation();
                break;
            case Webtool:
                // Opens the configured web tool URL through ACTION_VIEW, so another app handles
                // the page.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(utilityService.getWebtoolUrl()));
                getActivity().startActivity(webIntent);
                break;
            case CheckConnectivity:
                // Connectivity checks run off the main thread; see CheckConnectivityAsync.
                new CheckConnectivityAsync().execute();
                break;
            case FullSync:
                sync(true);
                break;
            case PrivacyPolicy:
                showPolicyAcceptanceDialog();
                break;
            case Biometrics:
                processFingerPrint();
                break;
        }
    }

    /**
     * This overload and the next two have empty bodies, so those notifications are ignored.
     */
    @Override
    public void notifyActivity(Events event, MenuItem item, Object params) {

    }

    @Override
    public void notifyActivity() {

    }

    @Override
    public void notifyActivity(Events event, Object params) {

    }

    @Override
    public void notifyActivity(Events event) {
        switch (event) {
            // CANCEL comes from the unsent-data confirmation: the user declined to sync, and
            // clearing still goes on to the password step.
            case CANCEL:
                showClearDataPasswordConfirmation();
                break;
            case SYNC:
                switch (selectedCategory) {
                    case ClearData:
                        sync(false);
                        break;
                }
                break;
            // REFRESH acts only when the clear-data flow is active; it reopens the password
            // prompt.
            case REFRESH:
                switch (selectedCategory) {
                    case ClearData:
                        showClearDataPasswordConfirmation();
                        break;
                }
                break;
            case RESTART:
                processRestart();
                break;
            case SUCCESS:
                switch (selectedCategory) {
                    case SendErrorLogs:
                        // After a successful upload the zip file in the app's files directory is
                        // deleted; both SUCCESS overloads do the same, so either form of the event
                        // gives the same result.
                        FileUtils.deleteFile(getContext().getFilesDir().getAbsolutePath() + File.separator + Strings.ZIP_FILE_PATH);
                        mDialogHelper.customMessage(getActivity().getString(R.string.send_db_success));
                        break;
                }
                break;
        }
    }

    @Override
    public void notifyActivity(Events event, String value) {
        switch (event) {
            case INPUT:
                // The typed value must equal the password from PasswordUtility exactly; a match
                // starts ClearDataTask, and anything else only shows a failure message.
                String clearDataPassword = PasswordUtility.getClearDataPassword();
                if (value.equals(clearDataPassword)) {
                    new ClearDataTask().execute();
                } else {
                    mDialogHelper.customMessage(getString(R.string.password_failed));
                }
                break;
            case FAIL:
                // FAIL carries its message text, which is shown as is.
                mDialogHelper.customMessage(value);
                break;
            case SUCCESS:
                switch (selectedCategory) {
                    case SendErrorLogs:
                        FileUtils.deleteFile(getContext().getFilesDir().getAbsolutePath() + File.separator + Strings.ZIP_FILE_PATH);
                        mDialogHelper.customMessage(getActivity().getString(R.string.send_db_success));
                        break;
                }
                break;
        }
    }

    /**
     * Runs UtilityService.clearData off the main thread behind a progress dialog; on success the
     * message it shows reports RESTART, which goes on to processRestart.
     */
    private class ClearDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.loading), getActivity().getString(R.string.wait));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return utilityService.clearData();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mDialog.dismiss();
            // Hides the soft keyboard that the password prompt may have left open.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (success) {
                mDialogHelper.messageAndNotify(UtilityFragment.this, getString(R.string.clear_data_success), Events.RESTART);
            } else {
                // Failure text is built from two strings, e.g. "<clear_data> <failed>!".
                mDialogHelper.customMessage(getString(R.string.clear_data) + " " + getString(R.string.failed) + "!");
            }
        }
    }

    /**
     * Builds the connectivity report off the main thread, because it includes internet and latency
     * probes, then shows the text in a message dialog.
     */
    private class CheckConnectivityAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = ProgressDialog.show(getContext(), getString(R.string.checking), getString(R.string.wait));
        }

        @Override
        protected String doInBackground(Void... params) {
            return utilityService.getConnectivityDescription();
        }

        @Override
        protected void onPostExecute(String data) {
            mDialog.dismiss();
            mDialogHelper.customMessage(data);
            super.onPostExecute(data);
        }
    }

    private void showFingerPrintAuthentication() {
        // Callbacks run on the main executor, so they can rebuild the list and touch views
        // directly.
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(getContext()), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Cancellations (5, 10, 13) are handled the same as any other error
                switch (errorCode) {
                    case 5:
                    case 10:
                    case 13:
                        utilityService.enrollFingerPrint(Enums.FingerPrintStatus.ExplicitDisabled);
                        break;
                    default:
                        utilityService.enrollFingerPrint(Enums.FingerPrintStatus.ExplicitDisabled);
                        break;
                }
                // Any error stores ExplicitDisabled, and the rebuilt list then shows the Enroll
                // label again.
                setupList();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Success stores Activated, so the rebuilt list offers Disable.
                utilityService.enrollFingerPrint(Enums.FingerPrintStatus.Activated);
                setupList();
            }

            @Override
            public void onAuthenticationFailed() {
                // A single unrecognized attempt does not change the stored status; the prompt
                // stays open for another try.
                super.onAuthenticationFailed();
            }
        });

        // Pressing the negative button is reported through onAuthenticationError, which stores
        // ExplicitDisabled like any other error.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.enable_finger_print_title))
                .setSubtitle(getString(R.string.finger_print_login_message))
                .setNegativeButtonText(getString(R.string.cancel))
                .setConfirmationRequired(true)
                .build();

        biometricPrompt.authenticate(promptInfo);
    }
}
