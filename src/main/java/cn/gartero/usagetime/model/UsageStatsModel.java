/*
 * Per-package usage record that can be passed between Android components as a Parcelable. It holds
 * a nullable id, the package and app names, usage totals and timestamps, a launch count, a record
 * date, a status flag and a notification count, plus an event type and timestamp. Identity for
 * equals and hashCode rests on the package name alone. The Parcel constructor and writeToParcel
 * share one field order, and eventType is not part of it.
 */
package cn.gartero.usagetime.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UsageStatsModel implements Parcelable {

    public static final String UNLOCK_TIME = "unlockTime";
    /**
     * Values for status; an instance that never had its status set holds 0, which is
     * STATUS_NORMAL.
     */
    public static final int STATUS_FILTER = 1;
    public static final int STATUS_NORMAL = 0;
    /**
     * Nullable, so it is parcelled behind a presence byte.
     */
    private Long id;

    private String packageName;
    @Deprecated
    private long firstTimeStamp;
    @Deprecated
    private long lastTimeStamp;
    private long lastTimeUsed;
    private long totalTimeInFor;
    /**
     * Boxed and starting at 0; it can still be set to null, which the parcel code encodes with a
     * presence byte.
     */
    private Integer launchCount = 0;
    private String appName;
    private String recordDate;
    private int status;
    /**
     * Neither timeStamp nor eventType is set by the long constructor, so they keep 0 and -1 there.
     */
    private long timeStamp = 0;
    /**
     * -1 is the value before setEventType runs; it is not parcelled, so an instance rebuilt from a
     * Parcel also holds -1.
     */
    private int eventType = -1;
    /**
     * Sets every field except timeStamp and eventType; the two deprecated stamps are still stored
     * and parcelled.
     */
    public UsageStatsModel(Long id, String packageName, long firstTimeStamp, long lastTimeStamp, long lastTimeUsed,
            long totalTimeInFor, Integer launchCount, String appName, String recordDate, int status,
            int notificationCount) {
        this.id = id;
        this.packageName = packageName;
        this.firstTimeStamp = firstTimeStamp;
        this.lastTimeStamp = lastTimeStamp;
        this.lastTimeUsed = lastTimeUsed;
        this.totalTimeInFor = totalTimeInFor;
        this.launchCount = launchCount;
        this.appName = appName;
        this.recordDate = recordDate;
        this.status = status;
        this.notificationCount = notificationCount;
    }
    public UsageStatsModel() {
    }

    /**
     * Reads in writeToParcel's order; a 0 byte before id or launchCount means that field was null
     * and no value follows it.
     */
    protected UsageStatsModel(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        packageName = in.readString();
        firstTimeStamp = in.readLong();
        lastTimeStamp = in.readLong();
        lastTimeUsed = in.readLong();
        totalTimeInFor = in.readLong();
        if (in.readByte() == 0) {
            launchCount = null;
        } else {
            launchCount = in.readInt();
        }
        appName = in.readString();
        recordDate = in.readString();
        status = in.readInt();
        timeStamp = in.readLong();
        notificationCount = in.readInt();
    }

    public static final Creator<UsageStatsModel> CREATOR = new Creator<UsageStatsModel>() {
        @Override
        public UsageStatsModel createFromParcel(Parcel in) {
            return new UsageStatsModel(in);
        }

        @Override
        public UsageStatsModel[] newArray(int size) {
            return new UsageStatsModel[size];
        }
    };


    /**
     * Declared after CREATOR but an ordinary instance field, filled by the long constructor and
     * parcelled last.
     */
    private int notificationCount;

    /**
     * Compares packageName only, so two records of one package with different dates or totals are
     * equal, and a hash set of these keeps one per package.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UsageStatsModel)) {
            return false;
        }
        return this.packageName.equals(((UsageStatsModel) obj).getPackageName());
    }

    /**
     * Hashes the same field equals compares, so equal objects hash alike; a null package name
     * hashes to 0.
     */
    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    public String getAppName() {
        return appName;
    }

    public int getEventType() {
        return eventType;
    }

    public long getFirstTimeStamp() {
        return firstTimeStamp;
    }

    public Long getId() {
        return id;
    }

    public long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public Integer getLaunchCount() {
        return launchCount;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public int getStatus() {
        return status;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getTotalTimeInFor() {
        return totalTimeInFor;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setFirstTimeStamp(long firstTimeStamp) {
        this.firstTimeStamp = firstTimeStamp;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastTimeStamp(long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    public void setLaunchCount(Integer launchCount) {
        this.launchCount = launchCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTotalTimeInFor(long totalTimeInFor) {
        this.totalTimeInFor = totalTimeInFor;
    }

    /**
     * Leaves out id, packageName, recordDate, status and the two deprecated stamps.
     */
    @Override
    public String toString() {
        return "UsageStatsModel{" +
                "appName='" + appName +
                ", lastTimeUsed=" + lastTimeUsed +
                ", totalTimeInFor=" + totalTimeInFor +
                ", launchCount=" + launchCount +
                ", timeStamp=" + timeStamp +
                ", eventType=" + eventType +
                ", notificationCount=" + notificationCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; eventType is skipped, while
     * timeStamp goes just before notificationCount.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(id);
        }
        parcel.writeString(packageName);
        parcel.writeLong(firstTimeStamp);
        parcel.writeLong(lastTimeStamp);
        parcel.writeLong(lastTimeUsed);
        parcel.writeLong(totalTimeInFor);
        if (launchCount == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(launchCount);
        }
        parcel.writeString(appName);
        parcel.writeString(recordDate);
        parcel.writeInt(status);
        parcel.writeLong(timeStamp);
        parcel.writeInt(notificationCount);
    }
}
