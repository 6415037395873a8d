package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Stand-in for MPAndroidChart (not served here): a chart with x and y axes. Entries stand at
 * their x values; the y axis starts at its minimum (or the lowest value) and ends a little above
 * the highest value. Axis labels are written by the app's formatters.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Half of the space one entry takes on the x axis; bars need room on both sides. */
    protected float xPadding() {
        return 0f;
    }

    protected float xMin() {
        float min = Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : data.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++) min = Math.min(min, set.getEntryForIndex(i).getX());
        return min - xPadding();
    }

    protected float xMax() {
        float max = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : data.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getX());
        return max + xPadding();
    }

    protected float yMin() {
        if (!Float.isNaN(axisLeft.getAxisMinimum())) return axisLeft.getAxisMinimum();
        float min = Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : data.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++) min = Math.min(min, set.getEntryForIndex(i).getY());
        return Math.min(0, min);
    }

    protected float yMax() {
        float max = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : data.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getY());
        float min = yMin();
        return max <= min ? min + 1 : max + (max - min) * 0.1f;
    }

    /** The plotting area inside the axis labels. */
    protected RectF content() {
        float left = axisLeft.isEnabled() ? paint.measureText(axisLeft.getValueFormatter().getFormattedValue(yMax(), axisLeft)) + 8 * density : 4 * density;
        float bottom = getXAxis().isEnabled() ? paint.getTextSize() + 8 * density : 4 * density;
        return new RectF(left, 8 * density, getWidth() - 8 * density, getHeight() - bottom);
    }

    protected float xPixel(RectF c, float x) {
        float span = xMax() - xMin();
        return span == 0 ? c.centerX() : c.left + (x - xMin()) / span * c.width();
    }

    protected float yPixel(RectF c, float y) {
        return c.bottom - (y - yMin()) / (yMax() - yMin()) * c.height();
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = content();
        YAxis left = axisLeft;
        if (left.isEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= 4; i++) {
                float value = yMin() + (yMax() - yMin()) * i / 4;
                float y = yPixel(c, value);
                if (left.isDrawGridLinesEnabled()) {
                    paint.setColor(left.getGridColor());
                    canvas.drawLine(c.left, y, c.right, y, paint);
                }
                paint.setColor(left.getTextColor());
                canvas.drawText(left.getValueFormatter().getFormattedValue(value, left), c.left - 4 * density, y, paint);
            }
        }
        drawValues(canvas, c);
        XAxis x = getXAxis();
        if (x.isEnabled()) {
            if (x.isDrawAxisLineEnabled()) {
                paint.setColor(x.getAxisLineColor());
                canvas.drawLine(c.left, c.bottom, c.right, c.bottom, paint);
            }
            paint.setColor(x.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            IDataSet<? extends Entry> first = data.getDataSets().get(0);
            for (int i = 0; i < first.getEntryCount(); i++) {
                float value = first.getEntryForIndex(i).getX();
                canvas.drawText(x.getValueFormatter().getFormattedValue(value, x), xPixel(c, value), c.bottom + paint.getTextSize() + 4 * density, paint);
            }
        }
    }

    protected abstract void drawValues(Canvas canvas, RectF content);

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF c = content();
        Highlight nearest = null;
        float distance = Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = data.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float d = Math.abs(xPixel(c, e.getX()) - x);
                if (d < distance) {
                    distance = d;
                    nearest = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return nearest;
    }

    @Override
    protected MPPointF getMarkerPosition(Highlight h) {
        RectF c = content();
        return new MPPointF(xPixel(c, h.getX()), yPixel(c, h.getY()));
    }
}
