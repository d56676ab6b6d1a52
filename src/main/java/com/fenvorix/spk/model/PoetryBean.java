/*
 * Carries one 诗词 entry: its title, content, content title and id, voice, author, 朝代 and like flag.
 * It is Parcelable so it can travel inside Intents or Bundles. writeToParcel writes eight strings
 * and then the int isLike, and the Parcel constructor reads them back in the same order. CREATOR
 * uses that constructor to rebuild single instances and arrays.
 */
package com.fenvorix.spk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 诗词
 */
public class PoetryBean implements Parcelable {

    private String id;
    private String title;
    private String content;
    private String contentTitle;
    private String contentId;
    private String voice;
    private String authorName;
    private String chaodai;
    /** 1 when the user likes this poem. */
    private int isLike;

    public PoetryBean() {
    }

    /**
     * The read order must match writeToParcel exactly, because a Parcel is positional. If two
     * reads were swapped, the voice value could land in contentTitle with no error raised.
     */
    public PoetryBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.contentTitle = in.readString();
        this.contentId = in.readString();
        this.voice = in.readString();
        this.authorName = in.readString();
        this.chaodai = in.readString();
        this.isLike = in.readInt();
    }

    public static final Creator<PoetryBean> CREATOR = new Creator<PoetryBean>() {
        @Override
        public PoetryBean createFromParcel(Parcel source) {
            return new PoetryBean(source);
        }

        @Override
        public PoetryBean[] newArray(int size) {
            return new PoetryBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, title, content, contentTitle, contentId, voice, authorName, chaodai,
        // isLike. A new field has to be added at the same spot in the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.contentTitle);
        dest.writeString(this.contentId);
        dest.writeString(this.voice);
        dest.writeString(this.authorName);
        dest.writeString(this.chaodai);
        dest.writeInt(this.isLike);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentId() {
        return contentId;
    }

    public String getVoice() {
        return voice;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getChaodai() {
        return chaodai;
    }

    public int getIsLike() {
        return isLike;
    }
}
