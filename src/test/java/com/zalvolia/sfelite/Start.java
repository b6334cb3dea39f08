/*
 * A manual run, not an assertion test. It reaches a screen through Launcher, optionally logs in
 * against the local host, then prints what a person would see. print walks the view tree
 * depth-first. It skips hidden views with their subtrees, prints a TextInputLayout as one field
 * line without going inside, and otherwise prints the view and then its children.
 */
package com.zalvolia.sfelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zalvolia.sfelite.activities.login.LoginActivity;
import com.zalvolia.sfelite.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the app from the manifest's launcher as a person starts it and
 * prints the screen it reached with the texts it shows, then those of any dialog open over it.
 * With -Duser and -Dpassword it starts the host replacement (HostTestSupport) first, logs in on
 * the login screen with sync ticked and prints the main screen it reaches once the dashboard is
 * loaded.
 * Its name fits none of surefire's test patterns, so plain test runs leave it out and
 * {@code -Dtest=Start} runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("user");
        String password = System.getProperty("password");
        // Both properties are needed. With only one set, the run prints the launch screen without
        // a login.
        boolean login = user != null && password != null;
        if (login) {
            // Started before Launcher, so the activation preferences are in place when boot reads
            // them.
            HostTestSupport.start();
        }
        Activity activity = Launcher.start();
        if (login) {
            // The cast needs the launch to have ended on the login screen, which is where an
            // activated app without a session stops.
            HostTestSupport.login((LoginActivity) activity, user, password);
            // Takes the intent that login only peeked at.
            Intent main = shadowOf(activity).getNextStartedActivity();
            // Null when the login ended with a message instead. Then the login screen and that
            // dialog are printed.
            if (main != null) {
                activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
                HostTestSupport.waitForDashboard(activity);
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        // getShownDialogs also returns dialogs that have been dismissed, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }
        if (login) {
            HostTestSupport.stop();
        }
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is hidden, so returning here skips the
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextInputLayout) {
            EditText field = ((TextInputLayout) view).getEditText();
            System.out.println("  field \"" + ((TextInputLayout) view).getHint() + "\": " + field.getText());
            // Returning keeps the inner EditText from being printed a second time as plain text.
            return;
        }
        // Tested before Button, because CompoundButton extends Button and would otherwise print as
        // a plain button.
        if (view instanceof CompoundButton) {
            System.out.println("  " + (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof Button) {
            System.out.println("  button [" + ((TextView) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.isClickable() && view.getContentDescription() != null) {
            System.out.println("  icon (" + view.getContentDescription() + ")");
        }
        // Children are printed after the view itself, in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
