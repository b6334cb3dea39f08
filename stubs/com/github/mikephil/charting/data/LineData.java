// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * The data of a line chart: one data set per line. The list is kept as given.
 */
public class LineData {

    private List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public ILineDataSet getDataSetByIndex(int index) {
        // Throws for an index out of range here; MPAndroidChart returns null.
        return dataSets.get(index);
    }

    /** Switches value text on or off for every data set. */
    public void setDrawValues(boolean drawValues) {
        for (ILineDataSet dataSet : dataSets) {
            dataSet.setDrawValues(drawValues);
        }
    }
}
