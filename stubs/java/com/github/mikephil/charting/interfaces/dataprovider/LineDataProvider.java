package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

/**
 * Stand-in for MPAndroidChart (not served here): the chart that draws line data.
 */
public interface LineDataProvider {
    LineData getLineData();
}
