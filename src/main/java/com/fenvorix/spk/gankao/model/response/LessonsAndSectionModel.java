/*
 * Holds one node of a course's catalogue and carries the whole tree through a Parcel.
 * writeToParcel and the Parcel constructor write and read the fields in the same order, with
 * section as a typed list of this same class, so a lesson travels together with all of its
 * sections. level and expand travel too, so an expanded list keeps its state after the trip.
 */
package com.fenvorix.spk.gankao.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a course's catalogue: a lesson (chapter) with its sections, or a section (leaf) with its video.
 * level and expand are local list state; top-level nodes are level 1.
 */
public class LessonsAndSectionModel implements Parcelable {

    private String id;
    private String name;
    private String lesson_id;
    private String cover_img;
    private String video_id;
    private String free;
    private List<LessonsAndSectionModel> section;
    private int level = 1;
    private boolean expand;

    public LessonsAndSectionModel() {
    }

    protected LessonsAndSectionModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        lesson_id = in.readString();
        cover_img = in.readString();
        video_id = in.readString();
        free = in.readString();
        // Reads the nested nodes with this class's own CREATOR, so each one recurses through this
        // constructor; the read order must stay in step with writeToParcel.
        section = in.createTypedArrayList(CREATOR);
        level = in.readInt();
        expand = in.readByte() != 0;
    }

    public static final Creator<LessonsAndSectionModel> CREATOR = new Creator<LessonsAndSectionModel>() {
        @Override
        public LessonsAndSectionModel createFromParcel(Parcel in) {
            return new LessonsAndSectionModel(in);
        }

        @Override
        public LessonsAndSectionModel[] newArray(int size) {
            return new LessonsAndSectionModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(lesson_id);
        dest.writeString(cover_img);
        dest.writeString(video_id);
        dest.writeString(free);
        // A null section is written as an empty list, so after a round trip section is an empty
        // list rather than null; isLeaf treats both alike.
        dest.writeTypedList(section == null ? new ArrayList<>() : section);
        dest.writeInt(level);
        // expand is carried as one byte, 1 for true and 0 for false, and is read back by comparing
        // that byte with 0.
        dest.writeByte((byte) (expand ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Id of the lesson (chapter) a section belongs to. */
    public String getLesson_id() {
        return lesson_id;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getVideo_id() {
        return video_id;
    }

    /** "1" free, "0" VIP only. */
    public String getFree() {
        return free;
    }

    public List<LessonsAndSectionModel> getSection() {
        return section;
    }

    /** A node without sections is a playable section. */
    public boolean isLeaf() {
        // Both null and empty count as a leaf, which covers nodes parsed without a section field
        // and nodes read back from a Parcel.
        return section == null || section.isEmpty();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
