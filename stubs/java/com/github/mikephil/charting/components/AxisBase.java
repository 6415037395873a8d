package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart (not served here): an axis, its labels and lines.
 */
public class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.LTGRAY;
    private int labelCount = 6;
    private float axisMinimum = Float.NaN;

    public IAxisValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            DecimalFormat format = new DecimalFormat("#.#");
            return (value, axis) -> format.format(value);
        }
        return valueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int count, boolean force) {
        // The force flag is ignored and the count is not clamped, while MPAndroidChart keeps it
        // between 2 and 25 and with force spaces exactly that many labels evenly.
        labelCount = count;
    }

    /** NaN while no minimum is set. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }
}
