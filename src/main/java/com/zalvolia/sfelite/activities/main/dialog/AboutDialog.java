/*
 * Shows the about dialog. onCreateView removes the title and inflates the layout. onViewCreated
 * finds the two text views and wires the OK button to dismiss. onActivityCreated sets the window
 * animation and then fills the version and last-update texts through DeviceManager. The fragment
 * lifecycle runs onViewCreated before onActivityCreated, so the text views are found before
 * setupValue writes to them. onStart then sizes the window to the screen width.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.utilities.DeviceManager;

/**
 * Dialog that shows the app name, the installed version and when the app package was last
 * updated.
 */
public class AboutDialog extends DialogFragment {

    // user interface
    private TextView tvVersion, tvLastUpdate;

    // dependencies
    private View mView;

    public AboutDialog() {
        // empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to come before the dialog's content is set, so the title is removed
        // here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_about_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT width spans the screen across; WRAP_CONTENT height keeps the window
            // only as tall as its content.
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
        // Set on the dialog's window before it is shown in onStart.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setupValue();
    }

    /**
     * Function to init the user interface
     */
    private void initUserInterface() {
        tvVersion = mView.findViewById(R.id.tvVersion);
        tvLastUpdate = mView.findViewById(R.id.tvLastUpdate);

        mView.findViewById(R.id.mbOk).setOnClickListener(v -> dismiss());
    }

    /**
     * The last update is the modification time of the installed package file.
     */
    private void setupValue() {
        // getContext is non-null here because the fragment is attached while onActivityCreated
        // runs.
        tvVersion.setText(DeviceManager.getAppVersion(getContext()));
        // The date text is formatted with the pattern in Strings.ABOUT_UPDATE_DATE_FORMAT.
        tvLastUpdate.setText(DeviceManager.getAppInstallDate(getContext(), Strings.ABOUT_UPDATE_DATE_FORMAT));
    }
}
