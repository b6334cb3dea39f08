// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.Collections;
import java.util.List;

/**
 * Draws each entry as a bar centred on its x value and rising from the bottom of the content area.
 */
public class BarChart extends Chart<BarData> {

    /** Width of a bar in x units. */
    private static final float BAR_WIDTH = 0.8f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends DataSet<?>> getDataSets() {
        if (getData() == null || getData().getDataSet() == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(getData().getDataSet());
    }

    @Override
    protected float getXSpace() {
        return 0.5f;
    }

    @Override
    protected void drawDataSet(Canvas canvas, DataSet<?> dataSet, RectF content) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dataSet.getColor());
        for (Entry e : dataSet.getEntries()) {
            // Every bar is a fixed 0.8 x units wide. In MPAndroidChart the width comes from
            // BarData, which defaults to 0.85.
            canvas.drawRect(toPixelX(e.getX() - BAR_WIDTH / 2), toPixelY(e.getY()),
                    toPixelX(e.getX() + BAR_WIDTH / 2), content.bottom, paint);
        }
    }
}
