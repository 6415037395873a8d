/*
 * Holds a type id, a type name and a long usagetimel value, and implements Parcelable so instances
 * can be written to and rebuilt from an Android Parcel.
 */
package cn.gartero.usagetime.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UsageTypeModel implements Parcelable {
    private int typeId;
    private String typeName;
    private long usagetimel;

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public long getUsagetimel() {
        return usagetimel;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUsagetimel(long usagetimel) {
        this.usagetimel = usagetimel;
    }

    public UsageTypeModel() {
    }

    /**
     * Reads int, String, long in exactly the order writeToParcel writes them; reordering either
     * side shifts every later field.
     */
    protected UsageTypeModel(Parcel in) {
        this.typeId = in.readInt();
        this.typeName = in.readString();
        this.usagetimel = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.typeId);
        dest.writeString(this.typeName);
        dest.writeLong(this.usagetimel);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<UsageTypeModel> CREATOR = new Creator<UsageTypeModel>() {
        @Override
        public UsageTypeModel createFromParcel(Parcel source) {
            return new UsageTypeModel(source);
        }

        @Override
        public UsageTypeModel[] newArray(int size) {
            return new UsageTypeModel[size];
        }
    };
}
