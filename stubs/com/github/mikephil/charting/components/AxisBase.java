// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Settings shared by the x and y axes. Sizes, widths and offsets are in dp. A minimum or maximum
 * left unset (NaN) is taken from the data.
 */
public abstract class AxisBase {

    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private float gridLineWidth = 1f;
    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private float xOffset = 5f;
    private float yOffset = 5f;
    private int labelCount = 6;
    private boolean forceLabels;
    private ValueFormatter valueFormatter = new ValueFormatter();

    public boolean isDrawLabels() {
        return drawLabels;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setGridLineWidth(float gridLineWidth) {
        this.gridLineWidth = gridLineWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        // Stored as given; MPAndroidChart clamps text size to 6–24 dp and converts it to pixels.
        this.textSize = textSize;
    }

    public float getAxisMinimum() {
        // Reads NaN until set; MPAndroidChart returns the minimum computed from the data.
        return axisMinimum;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    /** Smallest step between two labels. */
    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean granularityEnabled) {
        this.granularityEnabled = granularityEnabled;
    }

    /** Gap between a y axis and its labels. */
    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    /** Gap between the x axis and its labels. */
    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    /** Most labels drawn along the axis. */
    public int getLabelCount() {
        return labelCount;
    }

    /**
     * Neither overload clamps the count here; MPAndroidChart keeps it between 2 and 25.
     */
    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public void setLabelCount(int labelCount, boolean force) {
        this.labelCount = labelCount;
        this.forceLabels = force;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        // A null formatter stays null here; MPAndroidChart puts a default formatter in its place.
        this.valueFormatter = valueFormatter;
    }
}
