// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Entries of one series with the colour and value-text settings they are drawn with. Text
 * sizes are in dp.
 */
public abstract class DataSet<T extends Entry> {

    private List<T> entries;
    private String label;
    private int color = Color.GRAY;
    private boolean drawValues = true;
    /**
     * Defaults to 10 here; MPAndroidChart's data sets default to 17.
     */
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private Typeface valueTypeface = Typeface.DEFAULT;
    /**
     * Values print through String.valueOf here, so 3 shows as 3.0; MPAndroidChart's default
     * formatter rounds to a set number of decimals.
     */
    private ValueFormatter valueFormatter = new ValueFormatter();

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public void setValueTypeface(Typeface valueTypeface) {
        this.valueTypeface = valueTypeface;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
