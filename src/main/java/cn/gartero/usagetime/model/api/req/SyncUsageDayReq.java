package cn.gartero.usagetime.model.api.req;

/**
 * Asks the server for the usage it keeps for the day of this time stamp.
 */
public class SyncUsageDayReq {
    private long timestamp;

    public SyncUsageDayReq() {
    }

    public SyncUsageDayReq(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
