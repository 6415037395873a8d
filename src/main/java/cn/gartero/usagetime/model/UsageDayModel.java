/*
 * Mutable per-user daily total: a numeric id, a uid string, the record date held as text rather
 * than a Date, and the total time as an int.
 */
package cn.gartero.usagetime.model;

public class UsageDayModel {

    /**
     * Primitive long, so an unset record reads as 0 rather than null.
     */
    private long id;
    private String uid;
    //记录的日期
    private String recordDate;
    //记录的使用时长
    private int totalTime;

    public long getId() {
        return id;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public String getUid() {
        return uid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
