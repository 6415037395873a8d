/*
 * Callback for a tapped bar, given its adapter position and entry.
 */
package cn.gartero.usagetime.view.barchart;

public interface BarChartAdapterListener {
    void onBarChartClick(int pos, BarChartEntry item);
}
