// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.components;

/**
 * One legend row: a label and the colour of its swatch.
 */
public class LegendEntry {

    public String label;
    /**
     * Starts at 0 here; MPAndroidChart starts it at ColorTemplate.COLOR_NONE.
     */
    public int formColor;
}
