/*
 * Carries a poet's details and can be passed between Android components as a Parcelable.
 * writeToParcel, the Parcel constructor and readFromParcel all handle the same ten fields in one
 * fixed order, eight Strings and two ints. A Parcel holds no field names, so any change to the
 * order or types in one of these three must be made in all of them. CREATOR is the entry point
 * Android uses to rebuild instances.
 */
package com.fenvorix.spk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 诗人
 */
public class PoetBean implements Parcelable {

    private String id;
    private String authorName;
    private String heandImg;
    private String intro;
    private int shiwenNum;
    private String sourceUrl;
    private String shiwenUrl;
    private int mingjuNum;
    private String mingjuUrl;
    private String voice;

    /**
     * The no-argument constructor leaves every String null and both counts at 0, for callers that
     * fill the bean through setters.
     */
    public PoetBean() {
    }


    /**
     * Android finds this public static CREATOR field by name when unparcelling; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<PoetBean> CREATOR = new Creator<PoetBean>() {
        @Override
        public PoetBean createFromParcel(Parcel source) {
            return new PoetBean(source);
        }

        @Override
        public PoetBean[] newArray(int size) {
            return new PoetBean[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getHeandImg() {
        return heandImg;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public int getMingjuNum() {
        return mingjuNum;
    }

    public String getMingjuUrl() {
        return mingjuUrl;
    }

    public int getShiwenNum() {
        return shiwenNum;
    }

    public String getShiwenUrl() {
        return shiwenUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getVoice() {
        return voice;
    }

    /**
     * Refills an existing instance from a Parcel in the same order as the constructor, overwriting
     * all ten fields; the Parcel must be positioned at the start of a PoetBean's data.
     */
    public void readFromParcel(Parcel source) {
        id = source.readString();
        authorName = source.readString();
        heandImg = source.readString();
        intro = source.readString();
        shiwenNum = source.readInt();
        sourceUrl = source.readString();
        shiwenUrl = source.readString();
        mingjuNum = source.readInt();
        mingjuUrl = source.readString();
        voice = source.readString();
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setHeandImg(String heandImg) {
        this.heandImg = heandImg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMingjuNum(int mingjuNum) {
        this.mingjuNum = mingjuNum;
    }

    public void setMingjuUrl(String mingjuUrl) {
        this.mingjuUrl = mingjuUrl;
    }

    public void setShiwenNum(int shiwenNum) {
        this.shiwenNum = shiwenNum;
    }

    public void setShiwenUrl(String shiwenUrl) {
        this.shiwenUrl = shiwenUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    /**
     * Writes ten values in order: id, authorName, heandImg, intro, the shiwenNum int in fifth
     * place, three Strings, the mingjuNum int in eighth place, then mingjuUrl and voice. Reading a
     * String where an int was written would shift every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.authorName);
        dest.writeString(this.heandImg);
        dest.writeString(this.intro);
        dest.writeInt(this.shiwenNum);
        dest.writeString(this.sourceUrl);
        dest.writeString(this.shiwenUrl);
        dest.writeInt(this.mingjuNum);
        dest.writeString(this.mingjuUrl);
        dest.writeString(this.voice);
    }

    public PoetBean(Parcel in) {
        this.id = in.readString();
        this.authorName = in.readString();
        this.heandImg = in.readString();
        this.intro = in.readString();
        this.shiwenNum = in.readInt();
        this.sourceUrl = in.readString();
        this.shiwenUrl = in.readString();
        this.mingjuNum = in.readInt();
        this.mingjuUrl = in.readString();
        this.voice = in.readString();
    }

}
