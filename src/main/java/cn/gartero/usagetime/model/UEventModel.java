/*
 * Mutable holder that pairs an int event code with a package name and a long timestamp; every
 * field is read and written only through its plain getter and setter.
 */
package cn.gartero.usagetime.model;

public class UEventModel {
    private int event;
    private String pkgName;
    private long timeStamp;

    public int getEvent() {
        return event;
    }

    public String getPkgName() {
        return pkgName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
