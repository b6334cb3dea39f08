// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * A line data set as LineData holds it. LineDataSet is the one implementation.
 */
public interface ILineDataSet {

    void setDrawValues(boolean drawValues);
}
