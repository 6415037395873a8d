/*
 * Holds an app category's id, name and selected flag, and writes them to and reads them from a
 * Parcel so the object can travel in an Intent or Bundle.
 */
package cn.gartero.usagetime.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of apps (a row of ut_apptype); sel marks it chosen in a list.
 */
public class CategoryModel implements Parcelable {
    private int categoryId;
    private String categoryName;
    private boolean sel;

    public CategoryModel() {
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    protected CategoryModel(Parcel in) {
        this.categoryId = in.readInt();
        this.categoryName = in.readString();
        // The boolean travels as one byte: 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        this.sel = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeByte(this.sel ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel source) {
            return new CategoryModel(source);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
