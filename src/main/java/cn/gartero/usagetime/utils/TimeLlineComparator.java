/*
 * Orders timeline models by ascending start time, using Long.compare so that large gaps cannot
 * overflow.
 */
package cn.gartero.usagetime.utils;

import cn.gartero.usagetime.model.TimeLineModel;

import java.util.Comparator;

public class TimeLlineComparator implements Comparator<TimeLineModel> {
    @Override
    public int compare(TimeLineModel o1, TimeLineModel o2) {
        return Long.compare(o1.getStartTime(), o2.getStartTime());
    }
}
