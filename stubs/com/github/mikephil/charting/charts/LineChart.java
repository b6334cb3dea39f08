// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each data set as a line through its entries in list order, optionally filled down to the
 * bottom of the content area (see-through, so lines behind stay visible) and with circles.
 */
public class LineChart extends Chart<LineData> {

    /** Alpha of the fill below a line. */
    private static final int FILL_ALPHA = 85;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return getData();
    }

    @Override
    protected List<? extends DataSet<?>> getDataSets() {
        List<LineDataSet> sets = new ArrayList<>();
        if (getData() != null) {
            for (ILineDataSet set : getData().getDataSets()) {
                sets.add((LineDataSet) set);
            }
        }
        return sets;
    }

    @Override
    protected float getXSpace() {
        return 0f;
    }

    @Override
    protected void drawDataSet(Canvas canvas, DataSet<?> dataSet, RectF content) {
        LineDataSet set = (LineDataSet) dataSet;
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        final float density = getResources().getDisplayMetrics().density;
        Path line = new Path();
        for (Entry e : entries) {
            if (line.isEmpty()) {
                line.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
            } else {
                line.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
            }
        }
        if (set.isDrawFilled()) {
            Path fill = new Path(line);
            // The fill always runs to the bottom of the content area here; MPAndroidChart's
            // default fill formatter stops at zero when a set's values cross it.
            fill.lineTo(toPixelX(entries.get(entries.size() - 1).getX()), content.bottom);
            fill.lineTo(toPixelX(entries.get(0).getX()), content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(FILL_ALPHA);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        if (set.isDrawCircles()) {
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                float radius = set.getCircleRadius() * density;
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), radius, paint);
                // The hole is always drawn, at half the radius; MPAndroidChart draws it only when
                // enabled, with its own radius.
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), radius / 2, paint);
            }
        }
    }
}
