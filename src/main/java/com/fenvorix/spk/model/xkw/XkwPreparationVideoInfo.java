/*
 * Lighter form of XkwPreparationInfo with only an id, a title, a list of XkwVideoInfo and an
 * expand flag, and no stage, subject or ordinal. The flag starts false and the videos list stays
 * null until set.
 */
package com.fenvorix.spk.model.xkw;

import java.util.List;

public class XkwPreparationVideoInfo {
    
    private String id;
    private String title;
    private List<XkwVideoInfo> videos;
    private boolean isExpand;
    
    public String getId() {
        return id;
    }
    
    public String getTitle() {
        return title;
    }
    
    public List<XkwVideoInfo> getVideos() {
        return videos;
    }
    
    public boolean isExpand() {
        return isExpand;
    }
    
    public void setExpand(boolean expand) {
        isExpand = expand;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setVideos(List<XkwVideoInfo> videos) {
        this.videos = videos;
    }
}
