/*
 * Groups a list of TimeLineModel.Entry values with an int usage time for one time slice.
 */
package cn.gartero.usagetime.model;

import java.util.List;

public class TimeFragmentModel {
    private List<TimeLineModel.Entry> entries;
    /**
     * Nothing here keeps usageTime equal to the sum of the entries' usage times; each is set on
     * its own.
     */
    private int usageTime;


    public List<TimeLineModel.Entry> getEntries() {
        return entries;
    }

    public int getUsageTime() {
        return usageTime;
    }

    public void setEntries(List<TimeLineModel.Entry> entries) {
        this.entries = entries;
    }

    public void setUsageTime(int usageTime) {
        this.usageTime = usageTime;
    }
}
