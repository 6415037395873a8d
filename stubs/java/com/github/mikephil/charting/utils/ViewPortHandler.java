package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart (not served here): the chart's drawing area, which the app's value
 * formatters receive and do not read.
 */
public class ViewPortHandler {
}
