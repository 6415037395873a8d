package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Stand-in for MPAndroidChart (not served here): a bar per entry; the selected bar is drawn
 * darker.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow;
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public boolean isFitBars() {
        return fitBars;
    }

    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    @Override
    protected float xPadding() {
        return 0.5f;
    }

    @Override
    protected void drawValues(Canvas canvas, RectF c) {
        float unit = xPixel(c, 1) - xPixel(c, 0);
        Highlight selected = getHighlighted();
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float x = xPixel(c, e.getX());
                paint.setColor(set.getColor(i));
                if (selected != null && selected.getX() == e.getX()) paint.setAlpha(160);
                canvas.drawRect(x - unit * 0.35f, yPixel(c, Math.max(0, e.getY())), x + unit * 0.35f, yPixel(c, Math.min(0, e.getY())), paint);
                paint.setAlpha(255);
            }
        }
    }
}
