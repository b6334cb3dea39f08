// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.components;

/**
 * A vertical axis, left or right of the data. Data is scaled against the left axis; the right
 * axis draws its labels and grid over its own range.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }
}
