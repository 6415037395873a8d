/*
 * A plain data holder for a user's profile fields, written to and read back from a Parcel field by
 * field in a fixed order.
 */
package cn.gartero.usagetime.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user of the app's own server; uid is the device's UUID.
 */
public class UserModel implements Parcelable {
    private String uid;
    private String openId;
    private String name;
    private String avatar;
    private int gender;
    private String year;
    private int job;
    private String province;
    private String city;
    private String tel;
    private int version;

    /**
     * The empty constructor lets callers such as SyncDataUtils build a model that holds only the
     * uid.
     */
    public UserModel() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getJob() {
        return job;
    }

    public void setJob(int job) {
        this.job = job;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Reads eleven values in exactly the order writeToParcel writes them: uid, openId, name,
     * avatar, gender, year, job, province, city, tel, version. A field added on one side must be
     * added at the same place on the other.
     */
    protected UserModel(Parcel in) {
        this.uid = in.readString();
        this.openId = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.gender = in.readInt();
        this.year = in.readString();
        this.job = in.readInt();
        this.province = in.readString();
        this.city = in.readString();
        this.tel = in.readString();
        this.version = in.readInt();
    }

    /**
     * Any of the strings may be null; writeString and readString carry null through, so unset
     * fields come back unset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.openId);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeInt(this.gender);
        dest.writeString(this.year);
        dest.writeInt(this.job);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.tel);
        dest.writeInt(this.version);
    }

    /**
     * Zero, because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild the object from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            // Only allocates the array; its slots start out null.
            return new UserModel[size];
        }
    };
}
