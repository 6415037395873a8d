/*
 * Mutable usage total for one package within an hour range bounded by a start hour and an end
 * hour.
 */
package cn.gartero.usagetime.model;

/**
 * 用来做每个小时的Model
 */

public class UsageHourModel {

    private String pkgName;
    //使用时间长度
    private long usageTime;

    /**
     * 范围,用来区分是哪个时间段的使用时间
     */
    private int rangeStartHour;
    /**
     * Nothing here checks that it lies at or after rangeStartHour or within 0 to 23.
     */
    private int rangeEndHour;

    /**
     * Leaves both range hours at 0, pkgName null and usageTime 0 until the setters run.
     */
    public UsageHourModel() {
    }

    /**
     * Fixes only the range; pkgName stays null and usageTime stays 0 until they are set
     * afterwards.
     */
    public UsageHourModel(int rangeStartHour, int rangeEndHour) {
        this.rangeStartHour = rangeStartHour;
        this.rangeEndHour = rangeEndHour;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getRangeEndHour() {
        return rangeEndHour;
    }

    public int getRangeStartHour() {
        return rangeStartHour;
    }

    public long getUsageTime() {
        return usageTime;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setRangeEndHour(int rangeEndHour) {
        this.rangeEndHour = rangeEndHour;
    }

    public void setRangeStartHour(int rangeStartHour) {
        this.rangeStartHour = rangeStartHour;
    }

    public void setUsageTime(long usageTime) {
        this.usageTime = usageTime;
    }

    @Override
    public String toString() {
        return "UsageHourModel{" +
                "pkgName='" + pkgName + '\'' +
                ", usageTime=" + usageTime +
                ", rangeStartHour=" + rangeStartHour +
                ", rangeEndHour=" + rangeEndHour +
                '}';
    }
}
