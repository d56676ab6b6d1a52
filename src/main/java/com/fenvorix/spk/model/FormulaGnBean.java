/*
 * Holds one entry with id, categoryId, title, content and parentNames, plus a nested
 * FormulaCategory, and parcels itself for passing between Android components. The nested category
 * is written through writeParcelable, so FormulaCategory's own writeToParcel and CREATOR handle
 * its fields inside this parcel. The write order in writeToParcel and the read order in the Parcel
 * constructor must stay the same, with the category in the fifth slot.
 */
package com.fenvorix.spk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FormulaGnBean implements Parcelable{

    private String id;
    private String categoryId;
    private String title;
    private String content;
    /**
     * Kept apart from categoryId; nothing here checks that the nested category's id matches
     * categoryId.
     */
    private FormulaCategory formulaCategory;
    private String parentNames;

    public FormulaGnBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getContent() {
        return content;
    }

    public FormulaCategory getFormulaCategory() {
        return formulaCategory;
    }

    public String getId() {
        return id;
    }

    public String getParentNames() {
        return parentNames;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFormulaCategory(FormulaCategory formulaCategory) {
        this.formulaCategory = formulaCategory;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentNames(String parentNames) {
        this.parentNames = parentNames;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.categoryId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // writeParcelable records the class name before the object's fields, and a null category
        // is written as a null marker, so a bean without a category can still be parceled.
        dest.writeParcelable(this.formulaCategory, flags);
        dest.writeString(this.parentNames);
    }

    public FormulaGnBean(Parcel in) {
        this.id = in.readString();
        this.categoryId = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        // Reads the nested category with FormulaCategory's class loader so its CREATOR can be
        // found; a null written above comes back as null.
        this.formulaCategory = in.readParcelable(FormulaCategory.class.getClassLoader());
        this.parentNames = in.readString();
    }

    public static final Parcelable.Creator<FormulaGnBean> CREATOR = new Parcelable.Creator<FormulaGnBean>() {
        @Override
        public FormulaGnBean createFromParcel(Parcel source) {
            return new FormulaGnBean(source);
        }

        @Override
        public FormulaGnBean[] newArray(int size) {
            return new FormulaGnBean[size];
        }
    };
}
