/*
 * One point of a history chart: a y value, an x-axis label and the date it stands for. It can also
 * carry detail for that point: a list of UsageStatsModel, a UsageDateModel, a flag for showing the
 * stats and its own HistoryAppUsageTimeAdapter. Because the model holds an adapter, it belongs to
 * the display layer as well as the data layer.
 */
package cn.gartero.usagetime.model;

import cn.gartero.usagetime.adapter.HistoryAppUsageTimeAdapter;

import java.util.Date;
import java.util.List;

public class HistoryDataModel {

    /**
     * 数值y
     */
    private float valueY;

    /**
     * 横坐标描述
     */
    private String descX;

    private Date date;

    /**
     * Defaults to false, so stats stay hidden until the setter turns them on.
     */
    private boolean showUsageStats;

    private List<UsageStatsModel> usageStatsModels;

    private UsageDateModel usageDateModel;

    /**
     * Each point keeps its own adapter, so switching between points can reuse an adapter already
     * built for that point.
     */
    private HistoryAppUsageTimeAdapter usageTimeAdapter;

    public HistoryDataModel() {
    }

    /**
     * Sets only the chart fields; the stats list, date model and adapter stay null until their
     * setters run.
     */
    public HistoryDataModel(float valueY, String descX, Date date) {
        this.valueY = valueY;
        this.descX = descX;
        this.date = date;
    }


    public Date getDate() {
        return date;
    }

    public String getDescX() {
        return descX;
    }

    public UsageDateModel getUsageDateModel() {
        return usageDateModel;
    }


    public List<UsageStatsModel> getUsageStatsModels() {
        return usageStatsModels;
    }

    public HistoryAppUsageTimeAdapter getUsageTimeAdapter() {
        return usageTimeAdapter;
    }

    public float getValueY() {
        return valueY;
    }

    public boolean isShowUsageStats() {
        return showUsageStats;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDescX(String descX) {
        this.descX = descX;
    }

    public void setShowUsageStats(boolean showUsageStats) {
        this.showUsageStats = showUsageStats;
    }

    public void setUsageDateModel(UsageDateModel usageDateModel) {
        this.usageDateModel = usageDateModel;
    }

    public void setUsageStatsModels(List<UsageStatsModel> usageStatsModels) {
        this.usageStatsModels = usageStatsModels;
    }

    public void setUsageTimeAdapter(HistoryAppUsageTimeAdapter usageTimeAdapter) {
        this.usageTimeAdapter = usageTimeAdapter;
    }

    public void setValueY(float valueY) {
        this.valueY = valueY;
    }
}
