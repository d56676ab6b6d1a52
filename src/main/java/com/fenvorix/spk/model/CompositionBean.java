/*
 * Carries one composition entry and implements Parcelable so it can be written to and rebuilt from
 * an Android Parcel; the Parcel constructor, readFromParcel and writeToParcel all move the same
 * eight fields in one fixed order, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.fenvorix.spk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CompositionBean implements Parcelable {
    /**
     * Android reads this static CREATOR to unmarshal instances; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of i nulls.
     */
    public static final Parcelable.Creator<CompositionBean> CREATOR = new Parcelable.Creator<CompositionBean>() {
        public CompositionBean createFromParcel(Parcel parcel) {
            return new CompositionBean(parcel);
        }

        public CompositionBean[] newArray(int i) {
            return new CompositionBean[i];
        }
    };
    private String erDetails;
    private String erParsing;
    private String id;
    private String links;
    private String location;
    private String title;
    private String writeGuide;
    private int years;

    public CompositionBean() {
    }

    /**
     * Returns 0 because no field is a file descriptor, which the CONTENTS_FILE_DESCRIPTOR bit
     * would report.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly writeToParcel's order; swapping any two reads would hand each later
     * field another field's data.
     */
    public CompositionBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.years = in.readInt();
        this.location = in.readString();
        this.erDetails = in.readString();
        this.erParsing = in.readString();
        this.writeGuide = in.readString();
        this.links = in.readString();
    }

    public String getErDetails() {
        return this.erDetails;
    }

    public String getErParsing() {
        return this.erParsing;
    }

    public String getId() {
        return this.id;
    }

    public String getLinks() {
        return this.links;
    }

    public String getLocation() {
        return this.location;
    }

    public String getTitle() {
        return this.title;
    }

    public String getWriteGuide() {
        return this.writeGuide;
    }

    public int getYears() {
        return this.years;
    }

    /**
     * Refills an existing instance with the same reads in the same order as the Parcel
     * constructor, so the two must change together.
     */
    public void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.years = in.readInt();
        this.location = in.readString();
        this.erDetails = in.readString();
        this.erParsing = in.readString();
        this.writeGuide = in.readString();
        this.links = in.readString();
    }

    public void setErDetails(String erDetails) {
        this.erDetails = erDetails;
    }

    public void setErParsing(String erParsing) {
        this.erParsing = erParsing;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWriteGuide(String writeGuide) {
        this.writeGuide = writeGuide;
    }

    public void setYears(int years) {
        this.years = years;
    }

    /**
     * flags is ignored; years is the only int, written third, so a new field must be written and
     * read at the same position in all three methods.
     */
    public void writeToParcel(Parcel s, int flags) {
        s.writeString(this.id);
        s.writeString(this.title);
        s.writeInt(this.years);
        s.writeString(this.location);
        s.writeString(this.erDetails);
        s.writeString(this.erParsing);
        s.writeString(this.writeGuide);
        s.writeString(this.links);
    }
}
