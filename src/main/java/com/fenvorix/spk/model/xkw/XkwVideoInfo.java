/*
 * Mutable bean for one video entry with ids, a title, cover paths and a start and end position.
 * kpoint_list nests further objects of this same type, so an entry can carry sub-entries. The
 * cover is held three ways, as coverUrl, cover_url and localCoverUrl, each with its own accessors
 * and none copied into another.
 */
package com.fenvorix.spk.model.xkw;

import java.util.List;

public class XkwVideoInfo {
    private String catalogId;
    private String coverUrl;
    private String cover_url;
    /**
     * startPosition and endPosition are ints that read 0 when unset, and nothing here checks that
     * the start does not exceed the end.
     */
    private int endPosition;
    private String id;
    /**
     * kpoint_list has the parent's type, so a recursive walk goes as deep as the data does; the
     * list at each level may be null.
     */
    private List<XkwVideoInfo> kpoint_list;
    private String matchPolicy;
    private int specialId;
    private int startPosition;
    private String title;
    /**
     * videoId is separate from id; both are Strings and are set independently.
     */
    private String videoId;
    private String localCoverUrl;

    public String getCatalogId() {
        return catalogId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCover_url() {
        return cover_url;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public String getId() {
        return id;
    }

    public List<XkwVideoInfo> getKpoint_list() {
        return kpoint_list;
    }

    public String getLocalCoverUrl() {
        return localCoverUrl;
    }

    public String getMatchPolicy() {
        return matchPolicy;
    }

    public int getSpecialId() {
        return specialId;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKpoint_list(List<XkwVideoInfo> kpoint_list) {
        this.kpoint_list = kpoint_list;
    }

    public void setLocalCoverUrl(String localCoverUrl) {
        this.localCoverUrl = localCoverUrl;
    }

    public void setMatchPolicy(String matchPolicy) {
        this.matchPolicy = matchPolicy;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
