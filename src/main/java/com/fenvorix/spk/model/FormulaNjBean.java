/*
 * Describes a node in a tree: each bean has an id, a parentId, a display cname, a selection flag
 * and a list of child beans of the same type. It parcels itself recursively, since writeList
 * writes each child through its own writeToParcel and the Parcel constructor rebuilds them. The
 * selection flag lives on each node with no logic linking a parent's flag to its children.
 */
package com.fenvorix.spk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FormulaNjBean implements Parcelable{

    private String id;
    private String parentId;
    private String cname;
    /**
     * Mutable selection flag, false by default, written into the parcel so it survives being
     * passed between components.
     */
    private boolean isSelect;
    private List<FormulaNjBean> child;

    public FormulaNjBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<FormulaNjBean> getChild() {
        return child;
    }

    public String getCname() {
        return cname;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setChild(List<FormulaNjBean> child) {
        this.child = child;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.parentId);
        dest.writeString(this.cname);
        // The boolean goes in as one byte, 1 or 0; the constructor reads any nonzero byte as true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        // writeList stores each element along with its class, so each child node is parceled in
        // full, with its own children beneath it.
        dest.writeList(this.child);
    }

    public FormulaNjBean(Parcel in) {
        this.id = in.readString();
        this.parentId = in.readString();
        this.cname = in.readString();
        this.isSelect = in.readByte() != 0;
        // child is always given a fresh ArrayList here, so it is never null after unparceling,
        // even for a node whose child field was null when written.
        this.child = new ArrayList<>();
        // The FormulaNjBean class loader lets readList find the CREATOR for each child it reads.
        in.readList(this.child, FormulaNjBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<FormulaNjBean> CREATOR = new Parcelable.Creator<FormulaNjBean>() {
        @Override
        public FormulaNjBean createFromParcel(Parcel source) {
            return new FormulaNjBean(source);
        }

        @Override
        public FormulaNjBean[] newArray(int size) {
            return new FormulaNjBean[size];
        }
    };
}
