// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that keeps its data and axis settings and draws them plainly: grid lines, the data
 * (by the subclass), axis lines, axis labels and value texts. Data is scaled against the left
 * axis; the right axis labels its own range over the same height. The whole x range is always
 * shown: zoom, scaling and touch settings are only stored, and values are never selected by touch.
 */
public abstract class Chart<T> extends View {

    private T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * Legend settings are stored, but onDraw never draws a legend. MPAndroidChart draws one by
     * default.
     */
    private final Legend legend = new Legend();
    private Description description;
    private boolean drawGridBackground;
    private boolean drawBorders;
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private float extraTopOffset;
    private float extraBottomOffset;
    private float zoomScaleX = 1f;
    private float zoomScaleY = 1f;
    private OnChartValueSelectedListener onChartValueSelectedListener;

    /** The area the data is drawn in and the ranges mapped onto it, set on every onDraw. */
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The data sets of the current data, empty when no data is set. */
    protected abstract List<? extends DataSet<?>> getDataSets();

    /** Room in x units kept before the first and after the last entry. */
    protected abstract float getXSpace();

    /** Draws one data set inside the content area, using toPixelX and toPixelY. */
    protected abstract void drawDataSet(Canvas canvas, DataSet<?> dataSet, RectF content);

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        // The description is stored but never drawn. MPAndroidChart draws its text in the chart's
        // lower right corner.
        this.description = description;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        // Stored only: no grid background is filled. In MPAndroidChart, true fills the content
        // area with the grid background colour.
        this.drawGridBackground = drawGridBackground;
    }

    public void setDrawBorders(boolean drawBorders) {
        // Stored only: no border is drawn. In MPAndroidChart, true strokes a border around the
        // content area.
        this.drawBorders = drawBorders;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    /** Extra room above the content area, in dp. */
    public void setExtraTopOffset(float extraTopOffset) {
        this.extraTopOffset = extraTopOffset;
    }

    /** Extra room below the x axis labels, in dp. */
    public void setExtraBottomOffset(float extraBottomOffset) {
        this.extraBottomOffset = extraBottomOffset;
    }

    /** Stores the scale factors only; the whole range stays visible. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        this.zoomScaleX = scaleX;
        this.zoomScaleY = scaleY;
    }

    /**
     * The axis and the centre values are ignored. In MPAndroidChart they place the zoom centre in
     * that axis's values.
     */
    public void zoom(float scaleX, float scaleY, float x, float y, YAxis.AxisDependency axis) {
        zoom(scaleX, scaleY, x, y);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.onChartValueSelectedListener = listener;
    }

    protected float toPixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    protected float toPixelY(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<? extends DataSet<?>> dataSets = getDataSets();
        if (dataSets.isEmpty()) {
            // With no data, nothing is drawn. MPAndroidChart draws its no-data text instead.
            return;
        }
        final float density = getResources().getDisplayMetrics().density;

        // Ranges: unset axis limits come from the data; the y range always holds 0.
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE, dataYMin = 0f, dataYMax = 0f;
        for (DataSet<?> set : dataSets) {
            for (Entry e : set.getEntries()) {
                dataXMin = Math.min(dataXMin, e.getX());
                dataXMax = Math.max(dataXMax, e.getX());
                dataYMin = Math.min(dataYMin, e.getY());
                dataYMax = Math.max(dataYMax, e.getY());
            }
        }
        if (dataXMin > dataXMax) {
            dataXMin = 0f;
            dataXMax = 0f;
        }
        float[] xRange = range(xAxis, dataXMin - getXSpace(), dataXMax + getXSpace());
        float[] leftRange = range(axisLeft, dataYMin, dataYMax);
        float[] rightRange = range(axisRight, dataYMin, dataYMax);
        xMin = xRange[0];
        xMax = xRange[1];
        yMin = leftRange[0];
        yMax = leftRange[1];

        // X labels at whole x values, at most labelCount of them.
        List<Float> xValues = new ArrayList<>();
        int first = (int) Math.ceil(xMin);
        int slots = (int) Math.floor(xMax) - first + 1;
        int step = Math.max(1, Math.max((int) Math.ceil(xAxis.getGranularity()),
                (int) Math.ceil(slots / (double) Math.max(1, xAxis.getLabelCount()))));
        for (int x = first; x <= xMax; x += step) {
            xValues.add((float) x);
        }

        // Content area: the view less padding, offsets and room for the labels.
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + extraTopOffset * density;
        float bottom = getHeight() - getPaddingBottom() - extraBottomOffset * density;
        if (axisLeft.isDrawLabels()) {
            left += widestLabel(axisLeft, yValues(axisLeft, leftRange), density) + axisLeft.getXOffset() * density;
            top = Math.max(top, getPaddingTop() + axisLeft.getTextSize() * density / 2);
        }
        if (axisRight.isDrawLabels()) {
            right -= widestLabel(axisRight, yValues(axisRight, rightRange), density) + axisRight.getXOffset() * density;
            top = Math.max(top, getPaddingTop() + axisRight.getTextSize() * density / 2);
        }
        if (xAxis.isDrawLabels()) {
            int lines = 1;
            for (float x : xValues) {
                lines = Math.max(lines, xAxis.getValueFormatter().getFormattedValue(x).split("\n").length);
            }
            setText(xAxis, density);
            bottom -= lines * textPaint.getFontSpacing() + xAxis.getYOffset() * density;
        }
        content.set(left, top, right, bottom);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        // Grid lines.
        paint.setStyle(Paint.Style.STROKE);
        if (xAxis.isDrawGridLines()) {
            // Grid lines are always light gray here. MPAndroidChart uses each axis's grid colour.
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(xAxis.getGridLineWidth() * density);
            for (float x : xValues) {
                canvas.drawLine(toPixelX(x), content.top, toPixelX(x), content.bottom, paint);
            }
        }
        drawYGrid(canvas, axisLeft, leftRange, density);
        drawYGrid(canvas, axisRight, rightRange, density);

        // Data, clipped to the content area.
        canvas.save();
        canvas.clipRect(content);
        for (DataSet<?> set : dataSets) {
            drawDataSet(canvas, set, content);
        }
        canvas.restore();

        // Axis lines.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        if (xAxis.isDrawAxisLine()) {
            // Axis lines take the axis text colour and a fixed 1 dp width. MPAndroidChart uses the
            // axis line colour and width.
            paint.setColor(xAxis.getTextColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (axisLeft.isDrawAxisLine()) {
            paint.setColor(axisLeft.getTextColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isDrawAxisLine()) {
            paint.setColor(axisRight.getTextColor());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }

        // Axis labels.
        if (xAxis.isDrawLabels()) {
            setText(xAxis, density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (float x : xValues) {
                float y = content.bottom + xAxis.getYOffset() * density;
                for (String line : xAxis.getValueFormatter().getFormattedValue(x).split("\n")) {
                    y += textPaint.getFontSpacing();
                    canvas.drawText(line, toPixelX(x), y - textPaint.descent(), textPaint);
                }
            }
        }
        drawYLabels(canvas, axisLeft, leftRange, Paint.Align.RIGHT, content.left - axisLeft.getXOffset() * density, density);
        drawYLabels(canvas, axisRight, rightRange, Paint.Align.LEFT, content.right + axisRight.getXOffset() * density, density);

        // Value texts above each bar or point.
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (DataSet<?> set : dataSets) {
            if (!set.isDrawValues()) {
                continue;
            }
            textPaint.setTextSize(set.getValueTextSize() * density);
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTypeface(set.getValueTypeface());
            for (Entry e : set.getEntries()) {
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()),
                        toPixelX(e.getX()), toPixelY(e.getY()) - 4 * density, textPaint);
            }
        }
    }

    private static float[] range(AxisBase axis, float dataMin, float dataMax) {
        float min = Float.isNaN(axis.getAxisMinimum()) ? dataMin : axis.getAxisMinimum();
        float max = Float.isNaN(axis.getAxisMaximum()) ? dataMax : axis.getAxisMaximum();
        return new float[]{min, max > min ? max : min + 1f};
    }

    /** labelCount values spread evenly from the minimum to the maximum of the range. */
    private static float[] yValues(YAxis axis, float[] range) {
        int count = Math.max(2, axis.getLabelCount());
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            // Labels split the range exactly, so a 0 to 7 range with 6 labels gives 0, 1.4, 2.8
            // and so on. MPAndroidChart rounds the interval to a round value.
            values[i] = range[0] + i * (range[1] - range[0]) / (count - 1);
        }
        return values;
    }

    private float yPixel(float value, float[] range) {
        return content.bottom - (value - range[0]) / (range[1] - range[0]) * content.height();
    }

    private void setText(AxisBase axis, float density) {
        textPaint.setTextSize(axis.getTextSize() * density);
        textPaint.setColor(axis.getTextColor());
        textPaint.setTypeface(null);
    }

    private float widestLabel(YAxis axis, float[] values, float density) {
        setText(axis, density);
        float widest = 0f;
        for (float v : values) {
            widest = Math.max(widest, textPaint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        }
        return widest;
    }

    private void drawYGrid(Canvas canvas, YAxis axis, float[] range, float density) {
        if (!axis.isDrawGridLines()) {
            return;
        }
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(axis.getGridLineWidth() * density);
        for (float v : yValues(axis, range)) {
            canvas.drawLine(content.left, yPixel(v, range), content.right, yPixel(v, range), paint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float[] range, Paint.Align align, float x, float density) {
        if (!axis.isDrawLabels()) {
            return;
        }
        setText(axis, density);
        textPaint.setTextAlign(align);
        for (float v : yValues(axis, range)) {
            float y = yPixel(v, range) - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v), x, y, textPaint);
        }
    }
}
