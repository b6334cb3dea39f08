/*
 * Shows a full-width dialog where the user chooses how a call is confirmed, and hands that choice
 * with a send-now flag to the listener. setup runs fixed steps in order. It builds a
 * ConfirmationDialogService to resolve the call's doctor and shows the phone and email lines for
 * the allowed modes. It enables SMS and email by whether the doctor has those details, then locks
 * both during a two-minute resend cooldown with a live countdown. Last, it picks the visible
 * buttons from the call status. Every click goes through onClick, which cancels any countdown,
 * dismisses, then notifies the listener.
 */
package com.zalvolia.sfelite.activities.main.dialog.confirmation;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.CallConfirmationMode;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.google.android.material.button.MaterialButton;

import java.util.Date;
import java.util.List;

/**
 * A single click handler serves the close button and all five confirmation buttons.
 */
public class ConfirmationDialog extends DialogFragment implements View.OnClickListener {

    //region Interface

    public interface ConfirmationDialogListener {
        /**
         * sendNow is true only for the SMS and email buttons. The contactless button reports SMS
         * with false.
         */
        void onConfirmationSelected(CallConfirmationMode mode, boolean sendNow);
    }

    //endregion

    //region Constants

    private static final int RESEND_COOLDOWN = 2 * 60 * 1000; //Two minutes

    //endregion

    //region Attributes

    //region Interface Attributes

    private AppCompatImageButton ibClose;
    private MaterialButton mbContactlessConfirmation;
    private MaterialButton mbConfirmSMS;
    private MaterialButton mbConfirmEmail;
    private MaterialButton mbConfirmSignature;
    private MaterialButton mbConfirmPhoto;
    private TextView tvContactNumber;
    private TextView tvEmailAddress;
    private TextView tvCooldown;
    private LinearLayout llCooldownContainer;

    //endregion

    //region Support Attributes

    private Call mCall;
    /**
     * The modes the caller allows decide which contact lines and buttons can appear. When they are
     * null, setup dismisses at once.
     */
    private List<CallConfirmationMode> mCallConfirmationModes;

    //endregion

    private CountDownTimer mCountdownTimer;
    private ConfirmationDialogListener mListener;
    private ConfirmationDialogService confirmationDialogService;

    private View view;

    //endregion

    //region Constructors

    public ConfirmationDialog() {
    }

    /**
     * Only this constructor fills the call, modes and listener. A framework recreation through the
     * no-argument constructor leaves them null.
     */
    public ConfirmationDialog(Call call, List<CallConfirmationMode> callConfirmationModes, ConfirmationDialogListener listener) {
        mCall = call;
        mCallConfirmationModes = callConfirmationModes;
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

        return inflater.inflate(R.layout.fragment_confirmation_dialog, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back presses are swallowed, so the dialog closes only through one of its buttons.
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

        this.view = view;

        initializeUserInterface();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow()
                .getAttributes().windowAnimations = R.style.DialogAnimation;

        // Runs after onViewCreated, so every widget setup touches is already bound.
        setup();
    }

    //endregion

    //region Initialization

    private void initializeUserInterface() {
        ibClose = view.findViewById(R.id.ibClose);
        mbContactlessConfirmation = view.findViewById(R.id.mbContactlessConfirmation);
        mbConfirmSMS = view.findViewById(R.id.mbConfirmSMS);
        mbConfirmEmail = view.findViewById(R.id.mbConfirmEmail);
        mbConfirmSignature = view.findViewById(R.id.mbConfirmSignature);
        mbConfirmPhoto = view.findViewById(R.id.mbConfirmPhoto);
        tvContactNumber = view.findViewById(R.id.tvContactNumber);
        tvEmailAddress = view.findViewById(R.id.tvEmailAddress);
        tvCooldown = view.findViewById(R.id.tvCooldown);
        llCooldownContainer = view.findViewById(R.id.llCooldownContainer);

        // All six buttons share this fragment as listener and are told apart by id in onClick.
        ibClose.setOnClickListener(this);
        mbContactlessConfirmation.setOnClickListener(this);
        mbConfirmSMS.setOnClickListener(this);
        mbConfirmEmail.setOnClickListener(this);
        mbConfirmSignature.setOnClickListener(this);
        mbConfirmPhoto.setOnClickListener(this);
    }

    //endregion

    //region Setup

    private void setup() {
        if (mCallConfirmationModes == null) {
            dismiss();
            return;
        }
        // Order matters. The cooldown runs after the contact details, so its disabling of SMS and
        // email wins. setupButtons comes last and changes visibility only.
        initVariables();
        setupUserInterface();
        setupDoctorContactDetails();
        setupResendCooldown();
        setupButtons();
    }

    private void initVariables() {
        confirmationDialogService = new ConfirmationDialogService(getContext(), mCall);
    }

    private void setupUserInterface() {
        // A line shows whenever its mode is allowed, even when the doctor lacks that detail; it
        // then carries the red error text.
        tvContactNumber.setVisibility(mCallConfirmationModes.contains(CallConfirmationMode.SMS) ? View.VISIBLE : View.GONE);
        tvEmailAddress.setVisibility(mCallConfirmationModes.contains(CallConfirmationMode.EMAIL) ? View.VISIBLE : View.GONE);
    }

    private void setupDoctorContactDetails() {
        // Both values come from the doctor resolved once when the service was constructed.
        String doctorContact = confirmationDialogService.getDoctor().getContactNumber();
        String doctorEmail = confirmationDialogService.getDoctor().getEmail();

        // A non-empty number shows as the customer label plus the number in black and enables SMS.
        // A null or empty one shows the red error text with the customer description formatted in
        // and disables SMS.
        if (doctorContact != null && !doctorContact.isEmpty()) {
            tvContactNumber.setText(String.format("%s%s: %s", CustomerDescription.getCustomer(), getString(R.string.label_contact_number), doctorContact));
            tvContactNumber.setTextColor(getResources().getColor(R.color.black));
            mbConfirmSMS.setEnabled(true);
        } else {
            tvContactNumber.setText(String.format(getString(R.string.err_doctor_contact_not_available), CustomerDescription.getCustomer()));
            tvContactNumber.setTextColor(getResources().getColor(R.color.md_red_400));
            mbConfirmSMS.setEnabled(false);
        }

        if (doctorEmail != null && !doctorEmail.isEmpty()) {
            tvEmailAddress.setText(String.format("%s%s: %s", CustomerDescription.getCustomer(), getString(R.string.label_doctor_email_address), doctorEmail));
            tvEmailAddress.setTextColor(getResources().getColor(R.color.black));
            mbConfirmEmail.setEnabled(true);
        } else {
            tvEmailAddress.setText(String.format(getString(R.string.err_doctor_contact_email_not_available), CustomerDescription.getCustomer()));
            tvEmailAddress.setTextColor(getResources().getColor(R.color.md_red_400));
            mbConfirmEmail.setEnabled(false);
        }

        // Contactless is enabled when at least one allowed channel has data. For example, with
        // only EMAIL allowed and an email on file, it is enabled even though no phone number
        // exists.
        if ((mCallConfirmationModes.contains(CallConfirmationMode.SMS) && doctorContact != null && !doctorContact.isEmpty()) || (mCallConfirmationModes.contains(CallConfirmationMode.EMAIL) && doctorEmail != null && !doctorEmail.isEmpty())) {
            mbContactlessConfirmation.setEnabled(true);
        } else {
            mbContactlessConfirmation.setEnabled(false);
        }
    }

    private void setupResendCooldown() {
        // This local shadows the field and reads the service's call, which is the same object
        // passed in initVariables.
        Call mCall = confirmationDialogService.getCall();

        // With no last posted date there is no cooldown, so the countdown container stays hidden.
        if (mCall.getLastPostedDate() != null && !mCall.getLastPostedDate().isEmpty()) {
            llCooldownContainer.setVisibility(View.VISIBLE);

            Date lastPostedDate = DateUtils.convertToDate(confirmationDialogService.getCall().getLastPostedDate(), "yyyy-MM-dd HH:mm:ss");
            // Holds the milliseconds elapsed since the last post: TimerUtil's current time minus
            // the posted time, which is parsed with the pattern yyyy-MM-dd HH:mm:ss.
            long timeUntilRelease =  (TimerUtil.getInstance().getCurrentDate().getDate().getTime() - lastPostedDate.getTime());

            // Example: a post 45 s ago gives 45000, which is below 120000. Both buttons are
            // disabled and the timer runs for 75000 ms, ticking every second.
            if (timeUntilRelease < RESEND_COOLDOWN) {
                mbConfirmSMS.setEnabled(false);
                mbConfirmEmail.setEnabled(false);
                mCountdownTimer = new CountDownTimer(RESEND_COOLDOWN - timeUntilRelease, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A failure while formatting or updating, such as a missing context, only
                        // prints a stack trace and the countdown continues.
                        try {
                            // At 75000 ms left, minutes is 1 and seconds is (75000 - 60000) / 1000
                            // = 15. Integer division drops any partial second.
                            long minutes = millisUntilFinished / 60000;
                            long seconds = (millisUntilFinished - (minutes * 60000)) / 1000;
                            String remainingTime = String.format(getContext().getString(R.string.msg_remaining_time_before_resend), minutes, seconds);

                            tvCooldown.setText(remainingTime);
                            tvCooldown.setTextColor(getResources().getColor(R.color.md_red_400));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the field lets end() skip cancelling a finished timer. Both
                        // buttons are then re-enabled and the countdown is hidden.
                        mCountdownTimer = null;
                        mbConfirmSMS.setEnabled(true);
                        mbConfirmEmail.setEnabled(true);
                        llCooldownContainer.setVisibility(View.GONE);
                    }
                }.start();
            } else {
                llCooldownContainer.setVisibility(View.GONE);
            }
        } else {
            llCooldownContainer.setVisibility(View.GONE);
        }
    }

    private void setupButtons() {
        Call mCall = confirmationDialogService.getCall();
        // A status of 505 shows the SMS and email buttons when allowed. Any other status shows
        // signature, photo and contactless instead, so the two groups are never visible together.
        mbConfirmSMS.setVisibility((mCall.getStatus() == 505 && mCallConfirmationModes.contains(CallConfirmationMode.SMS)) ? View.VISIBLE: View.GONE);
        mbConfirmEmail.setVisibility((mCall.getStatus() == 505 && mCallConfirmationModes.contains(CallConfirmationMode.EMAIL)) ? View.VISIBLE: View.GONE);
        mbConfirmSignature.setVisibility((mCall.getStatus() != 505 && mCallConfirmationModes.contains(CallConfirmationMode.SIGNATURE)) ? View.VISIBLE: View.GONE);
        mbConfirmPhoto.setVisibility((mCall.getStatus() != 505 && mCallConfirmationModes.contains(CallConfirmationMode.PHOTO)) ? View.VISIBLE: View.GONE);
        mbContactlessConfirmation.setVisibility((mCall.getStatus() != 505 && (mCallConfirmationModes.contains(CallConfirmationMode.SMS) || mCallConfirmationModes.contains(CallConfirmationMode.EMAIL))) ? View.VISIBLE: View.GONE);
    }

    //endregion

    //region End

    private void end() {
        // Cancelling stops further ticks from updating the views after the dialog is gone.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        this.dismiss();
    }

    //endregion

    //region Events

    @Override
    public void onClick(View view) {

        // Clicks from views with none of the matched ids are ignored.
        int id = view.getId();

        if (id == R.id.ibClose) {
            end();
        } else if (id == R.id.mbContactlessConfirmation) {
            // The dialog is dismissed first, then the listener receives SMS without send-now.
            end();
            mListener.onConfirmationSelected(CallConfirmationMode.SMS, false);
        } else if (id == R.id.mbConfirmSMS) {
            end();
            mListener.onConfirmationSelected(CallConfirmationMode.SMS, true);
        } else if (id == R.id.mbConfirmEmail) {
            end();
            mListener.onConfirmationSelected(CallConfirmationMode.EMAIL, true);
        } else if (id == R.id.mbConfirmSignature) {
            end();
            mListener.onConfirmationSelected(CallConfirmationMode.SIGNATURE, false);
        } else if (id == R.id.mbConfirmPhoto) {
            end();
            mListener.onConfirmationSelected(CallConfirmationMode.PHOTO, false);
        }
    }

    //endregion

    //region Lifecycle

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //endregion

}
