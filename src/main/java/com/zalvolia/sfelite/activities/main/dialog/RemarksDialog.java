/*
 * A no-title, full-width dialog that shows a remarks text and, when it is editable, lets the user
 * change it and return it through RemarksDialogListener. The view is bound in onViewCreated, and
 * DialogHelper and the initial text are set in onActivityCreated, so the text field already exists
 * when it is filled. Save rejects blank input with a message and otherwise dismisses and passes on
 * the text as typed. The back key is disabled; the close button and Save are the only ways out.
 */
package com.zalvolia.sfelite.activities.main.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog that is used for showing and editing remarks.
 */
public class RemarksDialog extends DialogFragment {

    // variables
    private String mValue;
    /**
     * When false, the dialog is read-only: Save is hidden and the text field cannot be focused or
     * clicked.
     */
    private boolean mEditable;

    // user interface
    private TextInputLayout tilRemarks;
    private MaterialButton mbSave;

    // dependencies
    private View mView;
    private DialogHelper mDialogHelper;
    private RemarksDialogListener mListener;

    /**
     * Required for framework recreation; the value, editable flag and listener are then left at
     * their defaults.
     */
    public RemarksDialog() {
        // empty constructor
    }

    public RemarksDialog(String value, boolean isEditable, RemarksDialogListener listener) {
        this.mValue = value;
        this.mEditable = isEditable;
        this.mListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_remarks_dialog, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty onBackPressed keeps the back key from dismissing the dialog.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                //do nothing on back press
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
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mView = view;
        initUserInterface();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // DialogHelper needs a Context and is used only when Save is pressed, so creating it here
        // is early enough.
        setupVariable();
        setupValue();
    }


    /**
     * Function to init the user interface
     */
    private void initUserInterface() {
        tilRemarks = mView.findViewById(R.id.tilRemarks);
        mbSave = mView.findViewById(R.id.mbSave);

        mView.findViewById(R.id.ibClose).setOnClickListener(v -> dismiss());
        mbSave.setOnClickListener(v -> processSave());

        if (mEditable) {
            mbSave.setVisibility(View.VISIBLE);
            // Clickable and focusable are switched together, so a read-only field can neither be
            // focused nor edited.
            tilRemarks.getEditText().setClickable(true);
            tilRemarks.getEditText().setFocusable(true);
        } else {
            mbSave.setVisibility(View.GONE);
            tilRemarks.getEditText().setClickable(false);
            tilRemarks.getEditText().setFocusable(false);
        }
    }

    /**
     * Function to setup the variables
     */
    private void setupVariable() {
        mDialogHelper = new DialogHelper(getContext());
    }

    /**
     * function to setup the value
     */
    private void setupValue() {
        // A null value leaves the field empty.
        tilRemarks.getEditText().setText(mValue);
    }

    /**
     * Function to process save.
     */
    private void processSave() {
        // Input is trimmed only for this check, so "   " is rejected while "  ok " passes and is
        // delivered with its spaces.
        if (tilRemarks.getEditText().getText().toString().trim().length() == 0) {
            mDialogHelper.customMessage(getActivity().getString(R.string.reason_remarks_required_message));
        } else {
            // Dismissing before notifying means the listener already sees the dialog closing.
            dismiss();
            mListener.onRemarksDialogResult(tilRemarks.getEditText().getText().toString());
        }
    }

    /**
     * interface to notify the result
     */
    public interface RemarksDialogListener {
        /**
         * function to notify the entered remarks
         *
         * @param remarks the entered remarks
         */
        void onRemarksDialogResult(String remarks);
    }
}
