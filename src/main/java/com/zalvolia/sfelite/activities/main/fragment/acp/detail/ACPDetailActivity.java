/*
 * Shows one planned call, either a contact call or an activity (off-territory) call, and takes it
 * through start, finalize and send. onCreate builds an ACPDetailService from the intent extras,
 * then binds the views, the tab pager, the toolbar and the set of floating buttons.
 * configureButtons picks which buttons are visible from the service's status, and refresh repeats
 * that after every state change. User actions arrive through onClick, the dialog listener
 * callbacks and the Notifier events, and slow service work runs in the AsyncTask inner classes,
 * which share the progress dialog held in mDialog. Leaving the screen always passes through end(),
 * which stores the activity remarks and sets the result the caller receives.
 */
package com.zalvolia.sfelite.activities.main.fragment.acp.detail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.BaseActivity;
import com.zalvolia.sfelite.activities.main.dialog.CustomListDialog;
import com.zalvolia.sfelite.activities.main.dialog.PhotoDialog;
import com.zalvolia.sfelite.activities.main.dialog.SignatureDialog;
import com.zalvolia.sfelite.activities.main.dialog.confirmation.ConfirmationDialog;
import com.zalvolia.sfelite.activities.main.fragment.acp.detail.tabs.activity.ActivityDetailFragment;
import com.zalvolia.sfelite.activities.main.fragment.acp.detail.tabs.note.NoteFragment;
import com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail.ContactInfoDetailActivity;
import com.zalvolia.sfelite.constants.CallConfirmationMode;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Errors;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.host.request.utilities.manager.CallManager;
import com.zalvolia.sfelite.object.utility.CallResult;
import com.zalvolia.sfelite.object.utility.CustomListObject;
import com.zalvolia.sfelite.object.utility.SignatureTypeResult;
import com.zalvolia.sfelite.utilities.CallConfirmationUtil;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.Notifier;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for clicks, checkbox changes, the signature, list, confirmation
 * and photo dialogs, and Notifier events, so every result comes back to a method of this class.
 */
public class ACPDetailActivity extends BaseActivity implements View.OnClickListener, Notifier,
        SignatureDialog.SignatureDialogListener, CheckBox.OnCheckedChangeListener, CustomListDialog.CustomListDialogListener, ConfirmationDialog.ConfirmationDialogListener, PhotoDialog.PhotoDialogListener {
    /**
     * Holds all call state: category mode, status, call objects and confirmation settings. It is
     * created in loadValue and configured in loadIntentValue, and every other method reads it, so
     * both must run before anything else.
     */
    private ACPDetailService acpDetailService;

    /**
     * Set true only in CallFinalizer.onPostExecute when a finalized call reports isMakeUp. No
     * Contact or Activity path sets it back to false. setupResultIntent reads it to choose
     * RESULT_OK with ids or RESULT_CANCELED.
     */
    private boolean reloadListFromRecovered;

    /**
     * Created only in Activity mode by setupViewPager. Every shown use is inside an Activity-mode
     * branch, because in Contact mode it stays null.
     */
    private ActivityDetailFragment mActivityDetailFragment;
    private NoteFragment mNoteFragment;

    private Toolbar toolbar;

    private AppCompatImageButton ibWarning;
    private AppCompatImageButton ibMore;

    private LinearLayout llCheckbox;
    private CheckBox cbJointCall;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FloatingActionButton fabStart;
    private FloatingActionButton fabCancel;
    private FloatingActionButton fabFinalize;
    private FloatingActionButton fabSend;
    private FloatingActionButton fabManagerSignature;

    /**
     * There are two separate SignatureDialog references so that onSignatureResult and
     * onSignatureCancel can tell, by identity, whether the call signature or the manager signature
     * dialog answered.
     */
    private SignatureDialog mSignatureDialog;
    private SignatureDialog mManagerSignatureDialog;

    /**
     * Kept so that onCustomDialogSelected and onCustomDialogClosed can dismiss the same dialog
     * they were called from.
     */
    private CustomListDialog mCustomListDialog;

    /**
     * A shared progress dialog. Each AsyncTask assigns it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private Dialog mDialog;

    private DialogHelper mDialogHelper;

    /**
     * Only delegates to the superclass. All screen setup lives in the single-argument onCreate
     * below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acp_detail);


        // The order matters. loadValue creates the service, loadIntentValue configures it,
        // initUserInterface reads isJointCall from it, and setup reads the category mode and
        // status.
        loadValue();
        loadIntentValue();
        initUserInterface();
        setup();
    }


    private void loadIntentValue() {
        Intent intent = getIntent();

        // A missing extra falls back to 0 for the cycle values and to -1 for both call ids. The
        // category mode is read as a Serializable and cast to the enum.
        long seriesId = intent.getLongExtra("3M01", 0);
        int cycleId = intent.getIntExtra("3M02", 0);
        long cycleDayId = intent.getLongExtra("3C04", 0);
        Enums.CategoryMode categoryMode = (Enums.CategoryMode) intent.getSerializableExtra("CATEGORY_MODE");
        long callId = intent.getLongExtra("CALL_ID", -1);
        long offTerritoryCallId = intent.getLongExtra("OFF_TERRITORY_CALL_ID", -1);


        // The service is fully configured here, before any view code asks it for the mode, call or
        // status.
        acpDetailService.setCycle(seriesId, cycleId);
        acpDetailService.setCycleDay(cycleDayId);
        acpDetailService.setCategoryMode(categoryMode, callId, offTerritoryCallId);
    }

    private void loadValue() {
        acpDetailService = new ACPDetailService(this);
        mDialogHelper = new DialogHelper(this);
    }

    private void initUserInterface() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ibMore = (AppCompatImageButton) findViewById(R.id.ibMore);
        ibWarning = (AppCompatImageButton) findViewById(R.id.ibWarning);

        llCheckbox = (LinearLayout) findViewById(R.id.llCheckbox);
        cbJointCall = (CheckBox) findViewById(R.id.cbJointCall);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        fabStart = (FloatingActionButton) findViewById(R.id.fabStart);
        fabCancel = (FloatingActionButton) findViewById(R.id.fabCancel);
        fabFinalize = (FloatingActionButton) findViewById(R.id.fabFinalize);
        fabSend = (FloatingActionButton) findViewById(R.id.fabSend);
        fabManagerSignature = (FloatingActionButton) findViewById(R.id.fabManagerSignature);

        // The toolbar becomes the action bar so the up arrow shows. loadToolbar routes that
        // arrow's click to end().
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The initial state is set before the change listener is attached further down. That way
        // restoring it does not call onCheckedChanged, which would write joint-call state and open
        // the manager dialog.
        if (acpDetailService.isJointCall()) {
            cbJointCall.setChecked(true);
        } else {
            cbJointCall.setChecked(false);
        }

        ibWarning.setOnClickListener(this);

        ibMore.setOnClickListener(this);

        fabCancel.setOnClickListener(this);

        fabStart.setOnClickListener(this);

        fabSend.setOnClickListener(this);

        fabFinalize.setOnClickListener(this);

        // Attached after the initial setChecked call. From here on, any change to the box,
        // including ones made in code, goes through onCheckedChanged.
        cbJointCall.setOnCheckedChangeListener(this);

        fabManagerSignature.setOnClickListener(this);
    }


    /**
     * Runs after initUserInterface because it uses the bound views. setupViewPager creates the
     * fragments that loadFragmentData later fills.
     */
    private void setup() {
        setupViewPager();
        loadToolbar();
        configureButtons();
    }

    /**
     * Title and subtitle come from the doctor in Contact mode and from the activity in Activity
     * mode. The more button is shown only for Contact, since pushContactInfoDetailActivity reads
     * the doctor and the call.
     */
    private void loadToolbar() {
        if (getSupportActionBar() != null) {
            switch (acpDetailService.getCategoryMode()) {
                case Contact:
                    getSupportActionBar().setTitle(acpDetailService.getDoctor().getName());
                    getSupportActionBar().setSubtitle(acpDetailService.getCoverageDescription());

                    ibMore.setVisibility(View.VISIBLE);
                    break;
                case Activity:
                    getSupportActionBar().setTitle(acpDetailService.getActivity().getName());
                    getSupportActionBar().setSubtitle(acpDetailService.getCoverageDescription());

                    ibMore.setVisibility(View.GONE);
                    break;
            }

            // The navigation arrow goes through end(), exactly as back does, so remarks are saved
            // and a result is set either way.
            toolbar.setNavigationOnClickListener(v -> end());
        }
    }

    /**
     * Tabs appear in the order they are added. Activity mode gets Detail then Notes, and Contact
     * mode gets Notes only.
     */
    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        if (acpDetailService.getCategoryMode() == Enums.CategoryMode.Activity) {
            adapter.addFragment(mActivityDetailFragment = new ActivityDetailFragment(acpDetailService.getOffTerritoryCall()), getString(R.string.detail_title));
        }

        adapter.addFragment(mNoteFragment = new NoteFragment(acpDetailService.getCategoryMode(), acpDetailService.getCall(), acpDetailService.getOffTerritoryCall()), getString(R.string.notes_title));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Only changes visibility, icons and tags for the listed status values. Any other status
     * leaves the buttons as the layout or the previous call left them.
     */
    private void configureButtons() {
        switch (acpDetailService.getStatus()) {
            case 0:
            case 15:
                // A valid call that has not started shows only Start. A started call shows
                // Finalize, with an icon and tag chosen below, plus the enabled joint-call
                // checkbox.
                if (acpDetailService.isCallValid()) {
                    if (acpDetailService.isCallNotStarted()) {
                        llCheckbox.setVisibility(View.GONE);

                        fabStart.setVisibility(View.VISIBLE);

                        fabCancel.setVisibility(View.GONE);
                        fabFinalize.setVisibility(View.GONE);
                        fabSend.setVisibility(View.GONE);
                        fabManagerSignature.setVisibility(View.GONE);
                    } else {
                        llCheckbox.setVisibility(View.VISIBLE);
                        cbJointCall.setEnabled(true);

                        fabStart.setVisibility(View.GONE);
                        fabSend.setVisibility(View.GONE);
                        fabManagerSignature.setVisibility(View.GONE);
                        fabFinalize.setVisibility(View.VISIBLE);

                        // In Contact mode the tag is chosen in a fixed order. F2F confirmation
                        // enabled gives ALL, otherwise a required photo gives PHOTO before a
                        // required signature gives SIGNATURE, otherwise NONE. For example, with
                        // F2F disabled and a photo required, the button shows the camera icon and
                        // the tap opens PhotoDialog.
                        if (acpDetailService.getCategoryMode() == Enums.CategoryMode.Contact) {
                            fabCancel.setVisibility(View.VISIBLE);

                            if (acpDetailService.getCallConfirmationUtil().isCallConfirmationF2FEnabled()) {
                                fabFinalize.setIcon(R.drawable.ic_save_white);
                                // onClick casts this tag back into the mode passed to finalize, so
                                // the icon and the action always match.
                                fabFinalize.setTag(CallConfirmationMode.ALL);
                            } else {
                                if (acpDetailService.getCallConfirmationUtil().isRequiredF2F(CallConfirmationMode.PHOTO)) {
                                    fabFinalize.setIcon(R.drawable.ic_camera_white);
                                    fabFinalize.setTag(CallConfirmationMode.PHOTO);
                                } else if (acpDetailService.getCallConfirmationUtil().isRequiredF2F(CallConfirmationMode.SIGNATURE)) {
                                    fabFinalize.setIcon(R.drawable.ic_sign_white);
                                    fabFinalize.setTag(CallConfirmationMode.SIGNATURE);
                                } else {
                                    fabFinalize.setTag(CallConfirmationMode.NONE);
                                    fabFinalize.setIcon(R.drawable.ic_save_white);
                                }
                            }
                        } else {
                            // Activity mode uses only the activity's signature flag: SIGNATURE if
                            // it is required, otherwise NONE.
                            if (acpDetailService.getActivity().isSignatureRequired()) {
                                fabFinalize.setIcon(R.drawable.ic_sign_white);
                                fabFinalize.setTag(CallConfirmationMode.SIGNATURE);
                            } else {
                                fabFinalize.setIcon(R.drawable.ic_save_white);
                                fabFinalize.setTag(CallConfirmationMode.NONE);
                            }
                        }
                    }
                } else {
                    // For a call that is not valid, an advance call still offers Start, which
                    // onClick sends to AdvanceTask instead of the validity checker.
                    if (acpDetailService.isAdvanceCall()) {
                        llCheckbox.setVisibility(View.GONE);

                        fabCancel.setVisibility(View.GONE);
                        fabFinalize.setVisibility(View.GONE);
                        fabSend.setVisibility(View.GONE);
                        fabManagerSignature.setVisibility(View.GONE);

                        fabStart.setVisibility(View.VISIBLE);
                    } else {
                        llCheckbox.setVisibility(View.GONE);

                        fabStart.setVisibility(View.GONE);
                        fabSend.setVisibility(View.GONE);
                        fabManagerSignature.setVisibility(View.GONE);
                        fabFinalize.setVisibility(View.GONE);
                        fabSend.setVisibility(View.GONE);
                    }
                }
                break;
            // Status 1 is read-only. The checkbox is shown but disabled, and the warning icon and
            // resend button appear only when the service reports the call incomplete.
            case 1:
                fabStart.setVisibility(View.GONE);
                fabSend.setVisibility(View.GONE);
                fabFinalize.setVisibility(View.GONE);
                fabSend.setVisibility(View.GONE);
                fabManagerSignature.setVisibility(View.GONE);

                llCheckbox.setVisibility(View.VISIBLE);
                cbJointCall.setEnabled(false);

                if (acpDetailService.isIncomplete()) {
                    ibWarning.setVisibility(View.VISIBLE);
                    fabSend.setVisibility(View.VISIBLE);
                    fabSend.setIcon(R.drawable.ic_resend);
                } else {
                    ibWarning.setVisibility(View.GONE);
                }
                break;
            // These are the two statuses CallFinalizer writes: 16 for NONE, SIGNATURE and PHOTO,
            // and 505 for SMS and EMAIL. Both show Send and a disabled checkbox.
            case 16:
            case 505:

                fabStart.setVisibility(View.GONE);
                fabCancel.setVisibility(View.GONE);
                fabFinalize.setVisibility(View.GONE);
                fabManagerSignature.setVisibility(View.GONE);

                fabSend.setVisibility(View.VISIBLE);
                llCheckbox.setVisibility(View.VISIBLE);
                cbJointCall.setEnabled(false);


                if (acpDetailService.getCategoryMode() == Enums.CategoryMode.Contact) {
                    // Only a 505 contact call that has a last posted date gets the resend icon.
                    // Its warning icon then follows isIncomplete.
                    if (acpDetailService.getStatus() == 505) {
                        if (acpDetailService.getCall().getLastPostedDate() != null) {
                            fabSend.setIcon(R.drawable.ic_resend);
                            if (acpDetailService.isIncomplete()) {
                                ibWarning.setVisibility(View.VISIBLE);
                            } else {
                                ibWarning.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * Hands the service's current call objects to the existing fragments, so after reloadCallData
     * the tabs do not keep showing the objects they were built with.
     */
    private void loadFragmentData() {
        switch (acpDetailService.getCategoryMode()) {
            case Contact:
                mNoteFragment.setCall(acpDetailService.getCall());
                break;
            case Activity:
                mActivityDetailFragment.setActivityCall(acpDetailService.getOffTerritoryCall());
                mNoteFragment.setOffTerritoryCall(acpDetailService.getOffTerritoryCall());
                break;
        }
    }

    /**
     * Redraws buttons, toolbar and fragments from the service as it is. It does not reload data
     * itself; the REFRESH event calls reloadCallData first.
     */
    private void refresh() {
        configureButtons();
        loadToolbar();

        loadFragmentData();
    }

    /**
     * Reached through the CANCEL event after the user confirms the dialog opened by fabCancel. It
     * does nothing if the call has not started.
     */
    private void cancel() {
        if (!acpDetailService.isCallNotStarted()) {
            if (acpDetailService.cancelCall()) {
                refresh();
            } else {
                mDialogHelper.customMessage(getString(R.string.error_failed_to_cancel_call));
            }
        }
    }

    /**
     * Only Activity mode has checks, and Contact mode always returns true. The fragment's remarks
     * are first copied into the off-territory call, so the check sees what the user typed. Null or
     * empty remarks fail. A missing photo fails when the activity requires a picture.
     */
    private boolean validateRequired() {
        switch (acpDetailService.getCategoryMode()) {
            case Activity:
                if (acpDetailService.getCategoryMode() == Enums.CategoryMode.Activity) {
                    acpDetailService.getOffTerritoryCall().setRemarks(mActivityDetailFragment.getRemarksValue());
                }

                if (acpDetailService.getOffTerritoryCall().getRemarks() == null || acpDetailService.getOffTerritoryCall().getRemarks().length() == 0) {
                    mDialogHelper.customTitleMessage(getString(R.string.continue_error), getString(R.string.remarks_required));
                    return false;
                }

                if (mActivityDetailFragment.getActivityDetailService().getActivity().isPictureRequired()) {
                    if (mActivityDetailFragment.getActivityDetailService().getActivityPhoto() == null) {
                        mDialogHelper.customTitleMessage(getString(R.string.continue_error), getString(R.string.photo_required));
                        return false;
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Dispatches on the tag from fabFinalize or on the mode chosen in ConfirmationDialog. ALL
     * opens that dialog, whose in-person choice comes back here through onConfirmationSelected.
     * SMS and EMAIL finalize at once with status 505 and no validation. NONE and SIGNATURE
     * validate first. PHOTO goes straight to the photo dialog.
     */
    private void finalize(CallConfirmationMode confirmationMode) {
        switch (confirmationMode) {
            case ALL:
                showConfirmationDialog();
                break;
            case PHOTO:
                showPhotoDialog();
                break;
            case SIGNATURE:
                if (validateRequired()) {
                    showSignatureDialog();
                }
                break;
            case SMS:
            case EMAIL:
                new CallFinalizer().execute(new CallResult(505, confirmationMode, null));
                break;
            case NONE:
                if (validateRequired()) {
                    new CallFinalizer().execute(new CallResult(16, CallConfirmationMode.NONE, null));
                }
                break;
        }
    }

    /**
     * Activity calls are sent by off-territory id. A contact call with contactless confirmation
     * reopens the confirmation dialog instead, and onConfirmationSelected then stores the mode and
     * sends. The notifyActivity SUCCESS and FAIL branches show the outcomes and trigger REFRESH.
     */
    private void processSend() {
        switch (acpDetailService.getCategoryMode()) {
            case Activity:
                new CallManager(this, this).sendOffTerritoryCall(acpDetailService.getOffTerritoryCall().getId());
                break;
            case Contact:
                if (acpDetailService.isContactlessConfirmation()) {
                    showConfirmationDialog();
                } else {
                    new CallManager(this, this).send(acpDetailService.getCall().getId());
                }
                break;
        }
    }

    /**
     * Opens the contact's detail screen read-only (EDITABLE false), keyed by the doctor id and the
     * call's institution doctor id.
     */
    private void pushContactInfoDetailActivity() {
        Intent contactInfoDetailIntent = new Intent(this, ContactInfoDetailActivity.class);
        contactInfoDetailIntent.putExtra("3T05", acpDetailService.getDoctor().getId());
        contactInfoDetailIntent.putExtra("3J34", acpDetailService.getCall().getInstitutionDoctorId());
        contactInfoDetailIntent.putExtra("EDITABLE", false);
        startActivity(contactInfoDetailIntent);
    }

    /**
     * On the finalize path, validateRequired has already copied the fragment remarks into the
     * off-territory call. Those remarks are therefore the ones persisted before the activity
     * signature dialog opens.
     */
    private void showSignatureDialog() {
        switch (acpDetailService.getCategoryMode()) {
            case Contact:
                mSignatureDialog = new SignatureDialog(true, acpDetailService.getContactSignatureMessage(), acpDetailService.getDoctor().getName(), this);
                break;
            case Activity:
                acpDetailService.updateActivityRemarks(acpDetailService.getOffTerritoryCall().getRemarks());
                mSignatureDialog = new SignatureDialog(true, acpDetailService.getActivitySignatureMessage(), acpDetailService.getActivity().getName(), this);
                break;
        }

        mSignatureDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The dialog is stored in its own field so that onSignatureResult can route its result to the
     * manager-signature save rather than to call finalizing.
     */
    private void showManagerSignatureDialog() {

        mManagerSignatureDialog = new SignatureDialog("Manager Signature", true, null, acpDetailService.getManagerSignatureSignatories(), this);
        mManagerSignatureDialog.show(getSupportFragmentManager(), null);
    }

    private void showPhotoDialog() {
        PhotoDialog dialog = new PhotoDialog(getString(R.string.photo_title), acpDetailService.isPhotoCameraEnabled(), acpDetailService.isPhotoGalleryEnabled(), this);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * A multi-select list of district managers from the service. The choice returns through
     * onCustomDialogSelected, and a dismissal returns through onCustomDialogClosed.
     */
    private void showDistrictManagerDialog() {
        mCustomListDialog = new CustomListDialog(Enums.CustomDialogEvent.MultiSelect, this);
        mCustomListDialog.setObjects(acpDetailService.getModifiedDistrictManagerList());
        mCustomListDialog.setTitleLabel(getString(R.string.district_managers));
        mCustomListDialog.setupActionButton(getString(R.string.doctor));
        mCustomListDialog.setupActionButton(getString(R.string.add));
        mCustomListDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Offers the call's F2F confirmation modes from the CallConfirmationUtil singleton. The
     * selection returns through onConfirmationSelected.
     */
    private void showConfirmationDialog() {
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(acpDetailService.getCall(), CallConfirmationUtil.getInstance().getCallConfirmationModesF2F(), this);
        confirmationDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Shows the service's warning text with a RETRY event. The RETRY branch of
     * notifyActivity(Events, Object) runs processSend again.
     */
    private void displayWarningMessage() {
        mDialogHelper.confirmAndCancelEvent(this, Events.RETRY, getString(R.string.warning), acpDetailService.getWarningDescription(), null);
    }

    /**
     * In Activity mode the remarks are copied from the fragment again, so the finalized call
     * carries the latest text. The call is then finalized with status 16 and the signature
     * result's own confirmation mode.
     */
    private void processsSignatureResult(SignatureTypeResult signatureResult) {
        if (acpDetailService.getCategoryMode() == Enums.CategoryMode.Activity) {
            acpDetailService.getOffTerritoryCall().setRemarks(mActivityDetailFragment.getRemarksValue());
        }

        new CallFinalizer().execute(new CallResult(16, signatureResult.getConfirmationMode(), signatureResult));
    }

    private void processManagerSignatureResult(SignatureTypeResult signatureResult) {
        new ManagerSignatureFinalizer().execute(signatureResult);
    }

    /**
     * In Activity mode the fragment's remarks are written back even when nothing was finalized, so
     * text typed on the detail tab is kept. Only then is the result set and the activity finished.
     */
    private void end() {
        if(acpDetailService.getCategoryMode() == Enums.CategoryMode.Activity) {
            acpDetailService.updateActivityRemarks(mActivityDetailFragment.getRemarksValue());
        }

        setupResultIntent();
        finish();
    }

    /**
     * Only after a make-up call has been finalized does the caller get RESULT_OK with the category
     * mode and the call's signed day id. Contact mode also adds the doctor id. Otherwise the
     * result is RESULT_CANCELED with no data.
     */
    private void setupResultIntent() {
        Intent intent = new Intent();

        if (reloadListFromRecovered) {
            switch (acpDetailService.getCategoryMode()) {
                case Contact:
                    intent.putExtra("CATEGORY_MODE", Enums.CategoryMode.Contact);
                    intent.putExtra("DOCTOR_ID", acpDetailService.getDoctor().getId());
                    intent.putExtra("CYCLE_DAY_ID", acpDetailService.getCall().getSignedDayId());
                    break;
                case Activity:
                    intent.putExtra("CATEGORY_MODE", Enums.CategoryMode.Activity);
                    intent.putExtra("CYCLE_DAY_ID", acpDetailService.getOffTerritoryCall().getSignedDayId());
                    break;
            }

            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Back goes through end() so remarks and the result are handled the same way as with the
     * toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        end();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibWarning:
                displayWarningMessage();
                break;
            case R.id.ibMore:
                pushContactInfoDetailActivity();
                break;
            case R.id.fabCancel:
                // Cancelling asks for confirmation first. The CANCEL event sent after confirming
                // reaches notifyActivity(Events), which calls cancel().
                mDialogHelper.confirmAndNotifyEvent(this, Events.CANCEL, "", getString(R.string.msg_cancel_call_coverage));
                break;
            case R.id.fabFinalize:
                finalize((CallConfirmationMode) v.getTag());
                break;
            case R.id.fabSend:
                processSend();
                break;
            case R.id.fabManagerSignature:
                showManagerSignatureDialog();
                break;
            case R.id.fabStart:
                // An advance call is checked against the reschedule rules in AdvanceTask. Other
                // calls are checked by StartCallValidityChecker, which starts the call only if
                // validation passes.
                if (acpDetailService.isAdvanceCall()) {
                    new AdvanceTask().execute();
                } else {
                    new StartCallValidityChecker().execute();
                }
                break;
            case R.id.btnBack:
                end();
                break;
        }
    }

    @Override
    public void notifyActivity() {

    }

    /**
     * A FAIL event shows its message and then raises REFRESH, so the screen reloads call data
     * after a failure.
     */
    @Override
    public void notifyActivity(Events event, String message) {
        switch (event) {
            case FAIL:
                mDialogHelper.messageAndNotify(this, message, Events.REFRESH);
                break;
        }
    }

    @Override
    public void notifyActivity(Events event, Object object) {
        switch (event) {
            case RETRY:
                processSend();
                break;
        }
    }

    @Override
    public void notifyActivity(Events event) {
        // SUCCESS shows a message that depends on the mode and then raises REFRESH. REFRESH
        // reloads the call from the service before redrawing, so the new status picks the buttons.
        switch (event) {
            case SUCCESS:
                switch (acpDetailService.getCategoryMode()) {
                    case Contact:
                        mDialogHelper.messageAndNotify(this, getString(R.string.send_call_single_success), Events.REFRESH);
                        break;
                    case Activity:
                        mDialogHelper.messageAndNotify(this, getString(R.string.send_off_territory_call_single_success), Events.REFRESH);
                        break;
                }
                break;
            case CANCEL:
                cancel();
                break;
            case REFRESH:
                acpDetailService.reloadCallData();

                refresh();
                break;
        }
    }

    @Override
    public void notifyActivity(Events event, MenuItem item, Object object) {

    }

    @Override
    public void onSignatureResult(SignatureDialog signatureDialog, SignatureTypeResult signatureResult) {
        // The dialogs are compared by reference. The call signature result finalizes the call, and
        // the manager signature result only saves that signature.
        if (signatureDialog == mSignatureDialog) {
            mSignatureDialog.dismiss();

            processsSignatureResult(signatureResult);
        } else if (signatureDialog == mManagerSignatureDialog) {
            mManagerSignatureDialog.dismiss();

            processManagerSignatureResult(signatureResult);
        }
    }

    @Override
    public void onSignatureCancel(SignatureDialog signatureDialog) {
        if (signatureDialog == mSignatureDialog) {
            // Cancelling the call signature dialog updates the service's retry count. Cancelling
            // the manager dialog only closes it.
            mSignatureDialog.dismiss();

            acpDetailService.updateRetryCount();
        } else if (signatureDialog == mManagerSignatureDialog) {
            mManagerSignatureDialog.dismiss();
        }
    }

    /**
     * Runs for user taps and for setChecked calls with a new state made after the listener was
     * attached. For example, onCustomDialogClosed with no managers selected unchecks the box,
     * which arrives here as false and deletes the district manager.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        acpDetailService.updateJointCall(isChecked);

        if (isChecked) {
            showDistrictManagerDialog();
        } else {
            acpDetailService.deleteDistrictManager();
        }
    }

    /**
     * If saving the selected managers fails, the box is unchecked. That change comes back through
     * onCheckedChanged and clears the joint call.
     */
    @Override
    public void onCustomDialogSelected(ArrayList<CustomListObject> result) {
        if (!acpDetailService.saveCallDistrictManager(result)) {
            cbJointCall.setChecked(false);
        }

        mCustomListDialog.dismiss();
    }

    @Override
    public void onCustomDialogClosed() {
        // Syncs the box with whether managers are actually saved. Setting the state it already has
        // does not raise onCheckedChanged.
        if (acpDetailService.hasSelectedWorkWithManagers()) {
            cbJointCall.setChecked(true);
        } else {
            cbJointCall.setChecked(false);
        }

        mCustomListDialog.dismiss();
    }

    /**
     * An in-person choice re-enters finalize with that mode. A contactless choice stores the mode
     * on the call and sends it right away without finalizing here.
     */
    @Override
    public void onConfirmationSelected(CallConfirmationMode type, boolean isContactless) {
        if (!isContactless) {
            finalize(type);
        } else {
            acpDetailService.updateCallConfirmationMode(type);

            new CallManager(this, this).send(acpDetailService.getCall().getId());
        }
    }

    /**
     * The photo is wrapped in a SignatureTypeResult with PHOTO mode so it goes through the same
     * finalize path as a signature, with status 16.
     */
    @Override
    public void onPhotoDialogResult(File photoFile) {
        SignatureTypeResult photoResult = new SignatureTypeResult();
        photoResult.setConfirmationMode(CallConfirmationMode.PHOTO);
        photoResult.setFile(photoFile);

        new CallFinalizer().execute(new CallResult(16, CallConfirmationMode.PHOTO, photoResult));
    }

    /**
     * Two parallel lists: the fragment at index i has the title at index i. addFragment is the
     * only writer, so the two sizes always match.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Finalizes on a background thread behind the progress dialog. On success it flags make-up
     * calls for the result intent and redraws. For SMS and EMAIL it reopens the confirmation
     * dialog.
     */
    private class CallFinalizer extends AsyncTask<CallResult, Void, Boolean> {
        private boolean isContactlessConfirmation = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = ProgressDialog.show(ACPDetailActivity.this, getString(R.string.saving), getString(R.string.wait));
        }

        @Override
        protected Boolean doInBackground(CallResult... params) {
            // Computed in doInBackground and read in onPostExecute. AsyncTask makes writes from
            // the background step visible to the UI-thread callback.
            isContactlessConfirmation = params[0].getConfirmationMode() == CallConfirmationMode.SMS || params[0].getConfirmationMode() == CallConfirmationMode.EMAIL;

            return acpDetailService.finalizeCallWithSignaturePhoto(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                // Only a make-up call changes the flag. Any mode other than Contact or Activity
                // resets it to false.
                switch (acpDetailService.getCategoryMode()) {
                    case Contact:
                        if (acpDetailService.getCall().isMakeUp()) {
                            reloadListFromRecovered = true;
                        }
                        break;
                    case Activity:
                        if (acpDetailService.getOffTerritoryCall().isMakeUp()) {
                            reloadListFromRecovered = true;
                        }
                        break;
                    default:
                        reloadListFromRecovered = false;
                        break;
                }

                refresh();

                if (isContactlessConfirmation) {
                    showConfirmationDialog();
                }
            } else {
                mDialogHelper.customTitleMessage(getString(R.string.error), getString(R.string.error_failed_to_finalize_call));
            }

            // Dismissed after the error or success handling, so the message is shown while the
            // progress dialog is still open.
            mDialog.dismiss();
        }
    }

    /**
     * Saves the manager signature in the background. The manager signature button is hidden only
     * if the save succeeds and the service then reports a signature; anything else shows the save
     * error.
     */
    private class ManagerSignatureFinalizer extends AsyncTask<SignatureTypeResult, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = ProgressDialog.show(ACPDetailActivity.this, getString(R.string.saving), getString(R.string.wait));
        }

        @Override
        protected Boolean doInBackground(SignatureTypeResult... params) {
            return acpDetailService.finalizeManagerSignature(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success && acpDetailService.hasManagerSignature()) {
                fabManagerSignature.setVisibility(View.GONE);
            } else {
                mDialogHelper.customTitleMessage(getString(R.string.error), getString(R.string.error_failed_to_save_manager_signature));
            }

            mDialog.dismiss();
        }
    }

    /**
     * validateCall returns null when the call may start, or a message explaining why not. Null
     * leads to startCall and a redraw, while a message is shown and the screen is still refreshed.
     */
    private class StartCallValidityChecker extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = ProgressDialog.show(ACPDetailActivity.this, getString(R.string.checking), getString(R.string.wait));
        }

        @Override
        protected String doInBackground(Void... params) {
            return acpDetailService.validateCall();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before any message so the result dialog is not covered by the progress
            // dialog.
            mDialog.dismiss();

            if (result == null) {
                if (acpDetailService.startCall()) {
                    refresh();
                } else {
                    mDialogHelper.customMessage(getString(R.string.error_failed_to_start_call));
                }
            } else {
                mDialogHelper.customTitleMessage(getString(R.string.continue_error), result);
                refresh();
            }
        }
    }

    /**
     * Checks an advance call against the reschedule rules in the background and turns each
     * returned error into one line of one combined message.
     */
    private class AdvanceTask extends AsyncTask<Void, Void, ArrayList<Errors>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = ProgressDialog.show(ACPDetailActivity.this, getString(R.string.checking), getString(R.string.wait));
        }

        @Override
        protected ArrayList<Errors> doInBackground(Void... params) {

            return acpDetailService.validateRescheduleCall();
        }

        @Override
        protected void onPostExecute(ArrayList<Errors> result) {
            super.onPostExecute(result);

            final ACPDetailActivity context = ACPDetailActivity.this;

            mDialog.dismiss();

            // An empty error list shows the reschedule-forward message on its own.
            if (result.isEmpty()) {
                mDialogHelper.customTitleMessage(context.getString(R.string.continue_error), context.getString(R.string.reschedule_forward_error));
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (Errors errors : result) {
                    // A newline goes only between texts already added. For example,
                    // [MAX_VISIT_WEEK, PASSED_DATE] gives two lines. An error that falls to
                    // default adds nothing, so it adds no blank line either.
                    if (stringBuilder.length() > 0)
                        stringBuilder.append("\n");

                    switch (errors) {
                        case RESCHEDULE_BACKWARD:
                            stringBuilder.append(context.getString(R.string.reschedule_backward_error));
                            break;
                        case RESCHEDULE_FORWARD:
                            stringBuilder.append(context.getString(R.string.reschedule_forward_error));
                            break;
                        case MAX_VISIT_CYCLE:
                            stringBuilder.append(context.getString(R.string.max_plot_cycle_error));
                            break;
                        case MAX_VISIT_WEEK:
                            stringBuilder.append(context.getString(R.string.max_plot_week_error));
                            break;
                        case RESCHEDULE_FOR_TODAY_NOT_ALLOWED:
                            stringBuilder.append(context.getString(R.string.reschedule_today_error));
                            break;
                        case RESCHEDULE_WEEK_LIMIT:
                            stringBuilder.append(context.getString(R.string.reschedule_limit_week));
                            break;
                        case EXISTING_CALL:
                            // This message and the consecutive-calls one are format strings. The
                            // first is filled with the lowercased customer description, the second
                            // with the doctor's name and the service's coverage interval.
                            stringBuilder.append(String.format(context.getString(R.string.existing_call_error), CustomerDescription.getCustomer().toLowerCase()));
                            break;
                        case MAX_VISIT_WEEK_GT_MAX_VISIT_CYCLE:
                            stringBuilder.append(context.getString(R.string.max_plot_week_gt_max_plot_cycle_error));
                            break;
                        case PASSED_DATE:
                            stringBuilder.append(context.getResources().getString(R.string.passed_date_error));
                            break;
                        case CONSECUTIVE_CALLS:
                            stringBuilder.append(String.format(getString(R.string.continue_error_adjacent), acpDetailService.getDoctor().getName(), String.valueOf(acpDetailService.getSandwhichCoverageInterval())));
                            break;
                        default:
                            break;
                    }
                }

                mDialogHelper.customTitleMessage(context.getString(R.string.continue_error), stringBuilder.toString());
            }
        }
    }
}
