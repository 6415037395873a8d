/*
 * Mutable data for one bar: package name, label text, a time value, total usage in milliseconds as
 * read by the adapter's minute conversion, and a selection flag that picks the bar background. For
 * hourly data the time value holds the range start hour rather than a timestamp. Every field has a
 * plain getter and setter, and toString prints them all.
 */
package cn.gartero.usagetime.view.barchart;

public class BarChartEntry {
    private String pkgName;
    private String dateStr;
    private long timeStamp;
    private long totalTime;
    private boolean isSel;

    public String getDateStr() {
        return dateStr;
    }

    public String getPkgName() {
        return pkgName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public String toString() {
        return "BarChartEntry{" +
                "pkgName='" + pkgName + '\'' +
                ", dateStr='" + dateStr + '\'' +
                ", timeStamp=" + timeStamp +
                ", totalTime=" + totalTime +
                ", isSel=" + isSel +
                '}';
    }
}
