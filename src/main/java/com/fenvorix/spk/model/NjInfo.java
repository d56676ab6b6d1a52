/*
 * Describes a node in a tree: each NjInfo has an id, a string level, a cname, a parentId and a
 * list of children of the same type. It parcels itself recursively, since writeTypedList calls
 * each child's writeToParcel and createTypedArrayList rebuilds each child through NjInfo.CREATOR.
 * Unlike FormulaNjBean, no class names go into the parcel, so every child must be an NjInfo.
 */
package com.fenvorix.spk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NjInfo implements Parcelable {

    private String id;
    /**
     * Level is a String here, not the int used in FormulaCategory, so callers must parse it before
     * doing any numeric comparison.
     */
    private String level;
    private String cname;
    private String parentId;
    private List<NjInfo> child;

    public NjInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<NjInfo> getChild() {
        return child;
    }

    public String getCname() {
        return cname;
    }

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    public String getParentId() {
        return parentId;
    }

    public void setChild(List<NjInfo> child) {
        this.child = child;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.level);
        dest.writeString(this.cname);
        dest.writeString(this.parentId);
        // writeTypedList writes only each element's fields, without its class, and writes a null
        // list as a null marker.
        dest.writeTypedList(this.child);
    }

    public NjInfo(Parcel in) {
        this.id = in.readString();
        this.level = in.readString();
        this.cname = in.readString();
        this.parentId = in.readString();
        // createTypedArrayList rebuilds each child with NjInfo.CREATOR, so a node written with a
        // null child list reads back with a null list.
        this.child = in.createTypedArrayList(NjInfo.CREATOR);
    }

    public static final Parcelable.Creator<NjInfo> CREATOR = new Parcelable.Creator<NjInfo>() {
        @Override
        public NjInfo createFromParcel(Parcel source) {
            return new NjInfo(source);
        }

        @Override
        public NjInfo[] newArray(int size) {
            return new NjInfo[size];
        }
    };
}
