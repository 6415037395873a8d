package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Stand-in for MPAndroidChart (not served here): a slice per entry, clockwise from the rotation
 * angle, with the values written by the data's formatter (as percentages when asked) and an
 * optional legend column.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private boolean drawEntryLabels = true;
    private float rotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    private PieDataSet set() {
        return data.getDataSets().get(0);
    }

    private float total() {
        float total = 0;
        for (int i = 0; i < set().getEntryCount(); i++) total += set().getEntryForIndex(i).getValue();
        return total;
    }

    private RectF circle() {
        float legendWidth = getLegend().isEnabled() ? getWidth() / 3f : 0;
        float size = Math.min(getWidth() - legendWidth, getHeight()) - 8 * density;
        float left = (getWidth() - legendWidth - size) / 2;
        float top = (getHeight() - size) / 2;
        return new RectF(left, top, left + size, top + size);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF circle = circle();
        float total = total();
        float angle = rotationAngle;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set().getEntryCount(); i++) {
            PieEntry e = set().getEntryForIndex(i);
            float sweep = total == 0 ? 0 : e.getValue() / total * 360f;
            paint.setColor(set().getColor(i));
            canvas.drawArc(circle, angle, sweep, true, paint);
            double middle = Math.toRadians(angle + sweep / 2);
            float radius = circle.width() * 0.38f;
            float x = circle.centerX() + (float) Math.cos(middle) * radius;
            float y = circle.centerY() + (float) Math.sin(middle) * radius;
            if (data.isDrawValuesEnabled() && set().isDrawValuesEnabled()) {
                float value = usePercentValues && total != 0 ? e.getValue() / total * 100f : e.getValue();
                // The formatter gets data set index 0 and a null ViewPortHandler here, where
                // MPAndroidChart passes the chart's viewport handler.
                String text = data.getValueFormatter() == null ? String.valueOf(value) : data.getValueFormatter().getFormattedValue(value, e, 0, null);
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize() * density);
                canvas.drawText(text, x, y, paint);
            }
            if (drawEntryLabels && e.getLabel() != null) {
                paint.setColor(entryLabelColor);
                paint.setTextSize(entryLabelTextSize * density);
                canvas.drawText(e.getLabel(), x, y + paint.getTextSize(), paint);
            }
            angle += sweep;
        }
        // Only the hole is drawn here; the transparent circle alpha, slice space and selection
        // shift are stored but never used, while MPAndroidChart draws the translucent ring, gaps
        // between slices and a shifted selected slice.
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(circle.centerX(), circle.centerY(), circle.width() * 0.25f, paint);
        }
        // The legend is always a column in the right third, whatever its alignment, orientation or
        // draw-inside setting, unlike MPAndroidChart, which places it by those settings.
        Legend legend = getLegend();
        if (legend.isEnabled()) {
            paint.setTextSize(10 * density);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = getWidth() * 2 / 3f;
            for (int i = 0; i < set().getEntryCount(); i++) {
                float y = 16 * density * (i + 1);
                paint.setColor(set().getColor(i));
                canvas.drawRect(x, y - 8 * density, x + 8 * density, y, paint);
                paint.setColor(legend.getTextColor());
                canvas.drawText(String.valueOf(set().getEntryForIndex(i).getLabel()), x + 12 * density, y, paint);
            }
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF circle = circle();
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        if (Math.hypot(dx, dy) > circle.width() / 2) return null;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float from = ((angle - rotationAngle) % 360 + 360) % 360;
        float total = total();
        float start = 0;
        for (int i = 0; i < set().getEntryCount(); i++) {
            PieEntry e = set().getEntryForIndex(i);
            start += total == 0 ? 0 : e.getValue() / total * 360f;
            // Every PieEntry has x 0 in this stub, so the highlight's x is 0 for any slice,
            // whereas MPAndroidChart puts the slice index there.
            if (from < start) return new Highlight(e.getX(), e.getY(), 0);
        }
        return null;
    }

    @Override
    protected MPPointF getMarkerPosition(Highlight h) {
        // Always the pie's centre here, whichever slice is selected; MPAndroidChart places the
        // marker along the selected slice.
        RectF circle = circle();
        return new MPPointF(circle.centerX(), circle.centerY());
    }
}
