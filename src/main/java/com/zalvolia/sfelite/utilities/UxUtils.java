/*
 * Stateless static helpers that show short or long toasts from a text or a string resource, and
 * animate a view's rotation.
 */
package com.zalvolia.sfelite.utilities;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Small UI helpers: toasts and view rotation.
 */
public class UxUtils {

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Animates the view to the given absolute rotation in degrees, so repeating a call with the
     * same angle leaves the view where it is.
     */
    public static void rotate(View view, float degrees) {
        // The animation goes from the current rotation to the target. From 30 degrees,
        // rotate(view, 90) turns the view 60 degrees; from 90 it does not turn at all.
        view.animate().rotation(degrees).start();
    }
}
