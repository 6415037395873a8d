/*
 * Holds one ranking entry: an avatar string, a label with its colour string, a name, a phone type,
 * a long timestamp, an int total time and a uuid.
 */
package cn.gartero.usagetime.model;

public class RankModel {
    private String avatar;
    private String label;
    /**
     * Kept as a string; this class never parses it into a colour.
     */
    private String labelColor;
    private String name;
    private String phoneType;
    /**
     * timeStamp is a long and totalTime an int; units are not set in this class, and both are 0
     * when unset.
     */
    private long timeStamp;
    private int totalTime;
    /**
     * Nothing in this class uses uuid to define equality; two entries with the same uuid are still
     * different objects to equals.
     */
    private String uuid;

    public String getAvatar() {
        return avatar;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public String getName() {
        return name;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
