package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart (not served here): a data set drawn as a line.
 */
public interface ILineDataSet extends IDataSet<Entry> {
}
