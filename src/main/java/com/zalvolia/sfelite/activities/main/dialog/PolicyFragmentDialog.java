/*
 * Shows the policy layout in a dialog, and mViewOnly, fixed by the constructor, drives its
 * behaviour. mViewOnly decides both the cancelable flag in onCreateDialog and whether the Accept
 * button is shown. On accept, the dialog dismisses itself first. It then calls onPolicyAccepted on
 * the listener given to the constructor, or, when none was given, on the host activity if that
 * activity implements PolicyFragmentDialogListener. With neither, accepting only closes the
 * dialog.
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
import com.google.android.material.button.MaterialButton;

/**
 * Dialog that shows the privacy policy and terms of use. Before acceptance it can only be left
 * through the Accept button; opened as view-only it has no button and closes like any dialog.
 */
public class PolicyFragmentDialog extends DialogFragment {

    // variables
    private boolean mViewOnly;

    // user interface
    private MaterialButton mbAccept;

    // dependencies
    private View mView;
    /**
     * Null when built with the empty constructor; the accept handler then falls back to the host
     * activity.
     */
    private PolicyFragmentDialogListener mListener;

    /**
     * Fragments recreated by the system use this constructor, so the listener stays unset in that
     * case.
     */
    public PolicyFragmentDialog() {
        // empty constructor
    }

    /**
     * mViewOnly keeps its default false, so the Accept button shows and the dialog cannot be
     * cancelled.
     */
    public PolicyFragmentDialog(PolicyFragmentDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * isViewOnly true hides the Accept button and lets back or an outside tap close the dialog.
     */
    public PolicyFragmentDialog(boolean isViewOnly, PolicyFragmentDialogListener listener) {
        this.mViewOnly = isViewOnly;
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_policy_dialog, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Until the policy is accepted, back and outside taps do not close the dialog.
        setCancelable(mViewOnly);
        // The title is also removed on the new dialog here, before any content is set on it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full screen width, and height that wraps the content; the transparent background
            // leaves only the layout's own background visible.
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
        // Set before the dialog is shown in onStart.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Function to init the user interface
     */
    private void initUserInterface() {
        mbAccept = mView.findViewById(R.id.mbAccept);
        // GONE also frees the button's space in the layout when the dialog is view-only.
        mbAccept.setVisibility(mViewOnly ? View.GONE : View.VISIBLE);
        mbAccept.setOnClickListener(v -> {
            // The listener is resolved at tap time, so after the system recreates the fragment
            // with the empty constructor, the current host activity is used.
            PolicyFragmentDialogListener listener = mListener;
            if (listener == null && getActivity() instanceof PolicyFragmentDialogListener) {
                listener = (PolicyFragmentDialogListener) getActivity();
            }
            // dismiss comes before the callback, so the dialog is already closing when the
            // listener reacts.
            dismiss();
            if (listener != null) {
                listener.onPolicyAccepted();
            }
        });
    }

    /**
     * interface to notify the acceptance
     */
    public interface PolicyFragmentDialogListener {
        /**
         * function to notify that the policy was accepted
         */
        void onPolicyAccepted();
    }
}
