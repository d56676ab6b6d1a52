/*
 * Describes a category node that can hold child categories and a list of content items, and passes
 * the whole tree between Android components as a Parcelable. writeToParcel, the Parcel constructor
 * and readFromParcel share one fixed order of twelve values, which differs from the field
 * declaration order, so the three must change together. Children are written with writeTypedList,
 * so each child's own writeToParcel runs and the tree is nested depth-first inside one Parcel.
 */
package com.fenvorix.spk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PoetryTypeBean implements Parcelable {

    private String id;
    private String parentIds;
    private String name;
    private int level;

    private String sourceUrl;

    /**
     * pId and parentId are two separate String fields, each with its own place in the Parcel, and
     * nothing here keeps them equal.
     */
    private String pId;
    /**
     * child and contentList start as empty ArrayLists, so a freshly built node has non-null lists
     * until a setter or unparcelling replaces them.
     */
    private List<PoetryTypeBean> child = new ArrayList<>();

    private List<PoetryBean> contentList = new ArrayList<>();
    private int sort;


    private String backgroundImg;
    private String parentId;
    private String isAppShow;

    public PoetryTypeBean() {
    }


    /**
     * createFromParcel calls the Parcel constructor, which uses this same CREATOR for each child,
     * so nested children are rebuilt recursively.
     */
    public static final Creator<PoetryTypeBean> CREATOR = new Creator<PoetryTypeBean>() {
        @Override
        public PoetryTypeBean createFromParcel(Parcel source) {
            return new PoetryTypeBean(source);
        }

        @Override
        public PoetryTypeBean[] newArray(int size) {
            return new PoetryTypeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public List<PoetryTypeBean> getChild() {
        return child;
    }

    public List<PoetryBean> getContentList() {
        return contentList;
    }

    public String getId() {
        return id;
    }

    public String getIsAppShow() {
        return isAppShow;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentIds() {
        return parentIds;
    }

    public int getSort() {
        return sort;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getpId() {
        return pId;
    }

    public void readFromParcel(Parcel source) {
        id = source.readString();
        parentIds = source.readString();
        name = source.readString();
        pId = source.readString();
        // createTypedArrayList gives null when a null child list was written, so child can be null
        // after reading even though it starts non-null.
        child = source.createTypedArrayList(PoetryTypeBean.CREATOR);
        // contentList is replaced with a fresh list before readList because readList only appends;
        // reusing the old list would keep its earlier items.
        contentList = new ArrayList();
        source.readList(contentList, PoetryBean.class.getClassLoader());
        sort = source.readInt();
        level = source.readInt();
        sourceUrl = source.readString();
        isAppShow = source.readString();
        backgroundImg = source.readString();
        parentId = source.readString();
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public void setChild(List<PoetryTypeBean> child) {
        this.child = child;
    }

    public void setContentList(List<PoetryBean> contentList) {
        this.contentList = contentList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAppShow(String isAppShow) {
        this.isAppShow = isAppShow;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentIds(String parentIds) {
        this.parentIds = parentIds;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.parentIds);
        dest.writeString(this.name);
        dest.writeString(this.pId);
        // Order written: id, parentIds, name, pId, child, contentList, sort, level, sourceUrl,
        // isAppShow, backgroundImg, parentId. The two ints come after the lists, so a new field
        // must take the same slot here and in both readers.
        dest.writeTypedList(this.child);
        // writeList stores each item together with its type, so readList needs a class loader that
        // can find the PoetryBean class, which is taken from PoetryBean.class.
        dest.writeList(this.contentList);
        dest.writeInt(this.sort);
        dest.writeInt(this.level);
        dest.writeString(this.sourceUrl);
        dest.writeString(this.isAppShow);
        dest.writeString(this.backgroundImg);
        dest.writeString(this.parentId);
    }

    public PoetryTypeBean(Parcel in) {
        this.id = in.readString();
        this.parentIds = in.readString();
        this.name = in.readString();
        this.pId = in.readString();
        this.child = in.createTypedArrayList(CREATOR);
        this.contentList = new ArrayList();
        in.readList(this.contentList, PoetryBean.class.getClassLoader());
        this.sort = in.readInt();
        this.level = in.readInt();
        this.sourceUrl = in.readString();
        this.isAppShow = in.readString();
        this.backgroundImg = in.readString();
        this.parentId = in.readString();
    }


}
