// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.formatter;

/**
 * Turns an axis or entry value into the text drawn for it. Without an override the value is
 * shown as is.
 */
public class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
