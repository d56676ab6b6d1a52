/*
 * Carries seven strings for one essay record (ids, two titles, content, teacher reviews and links)
 * and can be sent between Android components as a Parcelable. writeToParcel, readFromParcel and
 * the Parcel constructor each handle the fields in the same fixed order, id, essayId, essayTitle,
 * title, essayContent, teacherReviews, links. Because a parcel keeps no field names, adding or
 * reordering a field requires the same change in all three or values will land in the wrong
 * fields.
 */
package com.fenvorix.spk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelTextBean implements Parcelable {

    private String id;
    private String essayId;
    /**
     * A separate field from title; the two are parceled in the third and fourth slots, so swapping
     * those lines in only one method swaps the values.
     */
    private String essayTitle;
    private String title;
    private String essayContent;
    private String teacherReviews;
    /**
     * Kept as one raw string; nothing here splits or checks it.
     */
    private String links;

    public ModelTextBean() {
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getEssayContent() {
        return essayContent;
    }

    public String getEssayId() {
        return essayId;
    }

    public String getEssayTitle() {
        return essayTitle;
    }

    public String getId() {
        return id;
    }

    public String getLinks() {
        return links;
    }

    public String getTeacherReviews() {
        return teacherReviews;
    }

    public String getTitle() {
        return title;
    }

    public void setEssayContent(String essayContent) {
        this.essayContent = essayContent;
    }

    public void setEssayId(String essayId) {
        this.essayId = essayId;
    }

    public void setEssayTitle(String essayTitle) {
        this.essayTitle = essayTitle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setTeacherReviews(String teacherReviews) {
        this.teacherReviews = teacherReviews;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the contract both readers depend on.
        dest.writeString(this.id);
        dest.writeString(this.essayId);
        dest.writeString(this.essayTitle);
        dest.writeString(this.title);
        dest.writeString(this.essayContent);
        dest.writeString(this.teacherReviews);
        dest.writeString(this.links);
    }

    /**
     * Refills an existing instance in place, overwriting all seven fields, in the same order
     * writeToParcel wrote them.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.essayId = source.readString();
        this.essayTitle = source.readString();
        this.title = source.readString();
        this.essayContent = source.readString();
        this.teacherReviews = source.readString();
        this.links = source.readString();
    }

    /**
     * CREATOR builds new instances through this constructor, which reads the same field order as
     * readFromParcel.
     */
    public ModelTextBean(Parcel in) {
        this.id = in.readString();
        this.essayId = in.readString();
        this.essayTitle = in.readString();
        this.title = in.readString();
        this.essayContent = in.readString();
        this.teacherReviews = in.readString();
        this.links = in.readString();
    }

    public static final Parcelable.Creator<ModelTextBean> CREATOR = new Parcelable.Creator<ModelTextBean>() {
        @Override
        public ModelTextBean createFromParcel(Parcel source) {
            return new ModelTextBean(source);
        }

        @Override
        public ModelTextBean[] newArray(int size) {
            return new ModelTextBean[size];
        }
    };
}
