/*
 * Limit setting for one package: a nullable id, the package name, a long limit and a text field,
 * passable between Android components as a Parcelable and built from database rows by
 * UsageLimitModelDao through the four-argument constructor.
 */
package cn.gartero.usagetime.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 存储限时情况
 */
public class UsageLimitModel implements Parcelable {
    private Long id;
    private String pkgName;
    private long usageLimit;
    private String ignoreDataStr;//关闭的日期


    public UsageLimitModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a leading 0 byte means id was
     * null, so no long follows it.
     */
    protected UsageLimitModel(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        pkgName = in.readString();
        usageLimit = in.readLong();
        ignoreDataStr = in.readString();
    }

    public UsageLimitModel(Long id, String pkgName, long usageLimit, String ignoreDataStr) {
        this.id = id;
        this.pkgName = pkgName;
        this.usageLimit = usageLimit;
        this.ignoreDataStr = ignoreDataStr;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, each through the Parcel
     * constructor above.
     */
    public static final Creator<UsageLimitModel> CREATOR = new Creator<UsageLimitModel>() {
        @Override
        public UsageLimitModel createFromParcel(Parcel in) {
            return new UsageLimitModel(in);
        }

        @Override
        public UsageLimitModel[] newArray(int size) {
            return new UsageLimitModel[size];
        }
    };

    public Long getId() {
        return id;
    }

    public String getIgnoreDataStr() {
        return ignoreDataStr;
    }

    public String getPkgName() {
        return pkgName;
    }

    public long getUsageLimit() {
        return usageLimit;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIgnoreDataStr(String ignoreDataStr) {
        this.ignoreDataStr = ignoreDataStr;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUsageLimit(long usageLimit) {
        this.usageLimit = usageLimit;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A presence byte precedes id because a null Long cannot be written with writeLong; changing
     * the order or count of writes here requires the same change in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(id);
        }
        parcel.writeString(pkgName);
        parcel.writeLong(usageLimit);
        parcel.writeString(ignoreDataStr);
    }
}
