/*
 * Asks for the reason behind a missed call, with remarks that can be typed only when the chosen
 * reason requires them. onViewCreated finds the views and wires the close and save buttons;
 * onActivityCreated then creates the DialogHelper and fills the reason spinner, whose selection
 * changes switch the remarks field on or off. Save checks that required remarks are present,
 * builds a MissedCall from the selected reason and remarks, dismisses the dialog and passes the
 * record to the listener. Closing reports nothing.
 */
package com.zalvolia.sfelite.activities.main.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.object.MissedCall;
import com.zalvolia.sfelite.object.Reason;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class MissedCallReasonDialog extends DialogFragment {
    /**
     * Set only by the two-argument constructor; when null, setupReasonSpinner dismisses the
     * dialog.
     */
    private List<Reason> mReasonList;

    private View mView;
    private Spinner sReason;
    private TextInputLayout tilRemarks;
    private MaterialButton bSave;

    /**
     * Created before the spinner is set up, so it exists by the time save can be pressed.
     */
    private DialogHelper mDialogHelper;

    public interface MissedCallReasonDialogListener {
        void onReasonSave(MissedCall missedCall);
    }

    private MissedCallReasonDialogListener mListener;

    public MissedCallReasonDialog() {
    }

    public MissedCallReasonDialog(List<Reason> reasons, MissedCallReasonDialogListener listener) {
        mReasonList = reasons;
        mListener = listener;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View rootView = inflater.inflate(R.layout.fragment_missed_call_reason_dialog, container, false);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses are ignored; the dialog closes only through its own buttons
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {

            }
        };
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width but only as tall as its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        initUserInterface();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // The helper comes first so every later step can use it.
        setupVariable();
        setupReasonSpinner();
    }

    private void initUserInterface() {
        sReason = (Spinner) mView.findViewById(R.id.sReason);
        tilRemarks = (TextInputLayout) mView.findViewById(R.id.tilRemarks);
        bSave = (MaterialButton) mView.findViewById(R.id.bSave);
        View bClose = mView.findViewById(R.id.ibClose);

        // Closing dismisses without calling the listener, so no MissedCall is produced.
        bClose.setOnClickListener(v -> dismiss());
        bSave.setOnClickListener(v -> processSaveReason());
    }

    private void setupVariable() {
        mDialogHelper = new DialogHelper(getContext());
    }

    private void setupReasonSpinner() {
        if (mReasonList == null) {
            dismiss();
            return;
        }
        // ArrayAdapter shows each Reason through its toString text.
        ArrayAdapter<Reason> reasonArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mReasonList);
        reasonArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sReason.setAdapter(reasonArrayAdapter);
        // Each new selection re-applies the remarks rule for that reason.
        sReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                checkRemarkRequirement();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Called once directly so the remarks field matches the first reason without waiting for a
        // selection callback.
        checkRemarkRequirement();
    }

    private void processSaveReason() {
        // Remarks count as missing when they trim to nothing, so "   " is refused; accepted
        // remarks are saved with their spaces untrimmed.
        if (((Reason) sReason.getSelectedItem()).isRemarksRequired() &&
                tilRemarks.getEditText().getText().toString().trim().equalsIgnoreCase("")) {
            mDialogHelper.customTitleMessage(getActivity().getString(R.string.reason_remarks_required),
                    getActivity().getString(R.string.reason_remarks_required_message));
        } else {
            MissedCall missedCall = new MissedCall();
            missedCall.setReasonId(((Reason) sReason.getSelectedItem()).getId());
            missedCall.setRemarks(tilRemarks.getEditText().getText().toString());
            // Each record built here starts with status 0.
            missedCall.setStatus(0);

            // The dialog is dismissed before the listener receives the record.
            dismiss();
            mListener.onReasonSave(missedCall);
        }
    }

    // Remarks can be edited only when the selected reason requires them
    private void checkRemarkRequirement() {
        Reason reason = (Reason) sReason.getSelectedItem();

        if (reason != null && reason.isRemarksRequired()) {
            tilRemarks.getEditText().setEnabled(true);
            tilRemarks.getEditText().setFocusable(true);
            tilRemarks.getEditText().setFocusableInTouchMode(true);
        } else {
            tilRemarks.getEditText().setEnabled(false);
            tilRemarks.getEditText().setFocusable(false);
            tilRemarks.getEditText().setFocusableInTouchMode(false);
            // Clears any text typed for an earlier reason, so a reason without required remarks
            // saves an empty remark.
            tilRemarks.getEditText().setText(null);
        }
    }
}
