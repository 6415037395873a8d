/*
 * Parcelable carrier of a package name and two int times, usage and limit, so one value can travel
 * through Android Parcels such as Intent extras or Bundles. The parcel holds pkgName, then
 * usageTime, then limitTime. The reading constructor and writeToParcel must keep that same order.
 */
package cn.gartero.usagetime.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppWarningModel implements Parcelable {

    private String pkgName;
    private int usageTime;
    private int limitTime;

    public AppWarningModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one order without the other shifts
     * values into the wrong fields.
     */
    protected AppWarningModel(Parcel in) {
        pkgName = in.readString();
        usageTime = in.readInt();
        limitTime = in.readInt();
    }


    public String getPkgName() {
        return pkgName;
    }

    public int getUsageTime() {
        return usageTime;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUsageTime(int usageTime) {
        this.usageTime = usageTime;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeInt(usageTime);
        dest.writeInt(limitTime);
    }

    /**
     * The Parcelable framework needs this static CREATOR to rebuild instances; newArray only
     * allocates an empty typed array of the given size.
     */
    public static final Creator<AppWarningModel> CREATOR = new Creator<AppWarningModel>() {
        @Override
        public AppWarningModel createFromParcel(Parcel in) {
            return new AppWarningModel(in);
        }

        @Override
        public AppWarningModel[] newArray(int size) {
            return new AppWarningModel[size];
        }
    };
}
