/*
 * Describes one category node as an id, a parentId, a parentIds string, an int level and a title,
 * and can be passed through a Parcel. writeToParcel and the Parcel constructor must keep the same
 * sequence of string and int reads, since the parcel stores no field names.
 */
package com.fenvorix.spk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FormulaCategory implements Parcelable {

    private String id;
    private String parentIds;
    private int level;
    private String title;
    private String parentId;

    public FormulaCategory() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentIds() {
        return parentIds;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentIds(String parentIds) {
        this.parentIds = parentIds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.parentIds);
        // level is written as an int in the third position; the constructor reads it with readInt
        // at the same position, and a mismatch shifts every later field.
        dest.writeInt(this.level);
        dest.writeString(this.title);
        dest.writeString(this.parentId);
    }

    /**
     * Used by CREATOR; it reads the fields in the exact order and type that writeToParcel wrote
     * them.
     */
    public FormulaCategory(Parcel in) {
        this.id = in.readString();
        this.parentIds = in.readString();
        this.level = in.readInt();
        this.title = in.readString();
        this.parentId = in.readString();
    }

    public static final Creator<FormulaCategory> CREATOR = new Creator<FormulaCategory>() {
        @Override
        public FormulaCategory createFromParcel(Parcel source) {
            return new FormulaCategory(source);
        }

        @Override
        public FormulaCategory[] newArray(int size) {
            return new FormulaCategory[size];
        }
    };
}
