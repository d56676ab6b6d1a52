/*
 * Carries four strings (id, name, sourceUrl, backgroundImg) and can be passed between Android
 * components as a Parcelable. writeToParcel, readFromParcel and the Parcel constructor all use the
 * same field order, so a field added to one must go into all three at the same position.
 */
package com.fenvorix.spk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FormBean implements Parcelable {

    private String id;
    private String name;
    private String sourceUrl;
    private String backgroundImg;

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    /**
     * Returns 0 because the object holds only strings and puts no file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, name, sourceUrl, backgroundImg is the contract both readers depend
        // on; reordering these lines scrambles fields on the reading side.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.sourceUrl);
        dest.writeString(this.backgroundImg);
    }

    /**
     * Refills an existing instance from a parcel in place, overwriting all four fields; it must
     * read in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.sourceUrl = source.readString();
        this.backgroundImg = source.readString();
    }

    public FormBean() {
    }

    /**
     * CREATOR uses this constructor; it reads the same order as writeToParcel, and null strings
     * come back as null.
     */
    public FormBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.sourceUrl = in.readString();
        this.backgroundImg = in.readString();
    }

    public static final Parcelable.Creator<FormBean> CREATOR = new Parcelable.Creator<FormBean>() {
        @Override
        public FormBean createFromParcel(Parcel source) {
            return new FormBean(source);
        }

        @Override
        public FormBean[] newArray(int size) {
            return new FormBean[size];
        }
    };
}
