/*
 * Mutable record of one day's usage: a nullable local id, a server id, the day as a Date and a
 * running usage total, plus a deprecated marker field.
 */
package cn.gartero.usagetime.model;

import java.util.Date;

public class UsageDateModel {

    /**
     * Boxed so it can stay null before a local id is assigned, whereas serverId is primitive and
     * defaults to 0.
     */
    private Long id;
    private long serverId;

    private Date time;

    /**
     * 当天保存时候标记
     */
    @Deprecated
    private long flagUsageTime;
    /**
     * 当天累计时长
     */
    private long totalUsageTime;


    public long getFlagUsageTime() {
        return flagUsageTime;
    }

    public Long getId() {
        return id;
    }



    public long getServerId() {
        return serverId;
    }

    public Date getTime() {
        return time;
    }

    public long getTotalUsageTime() {
        return totalUsageTime;
    }

    public void setFlagUsageTime(long flagUsageTime) {
        this.flagUsageTime = flagUsageTime;
    }

    public void setId(Long id) {
        this.id = id;
    }



    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setTotalUsageTime(long totalUsageTime) {
        this.totalUsageTime = totalUsageTime;
    }


    /**
     * Text form lists id, time and both usage fields but leaves out serverId.
     */
    @Override
    public String toString() {
        return "UsageDateModel{" +
                "id=" + id +
                ", time=" + time +
                ", flagUsageTime=" + flagUsageTime +
                ", totalUsageTime=" + totalUsageTime +
                '}';
    }
}
