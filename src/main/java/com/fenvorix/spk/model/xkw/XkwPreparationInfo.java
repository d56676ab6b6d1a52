/*
 * Mutable bean for a titled entry that owns a list of XkwVideoInfo, with stage and subject ids as
 * ints, an ordinal and an examinationTypes string. isExpand sits beside the data and starts false.
 */
package com.fenvorix.spk.model.xkw;

import java.util.List;

public class XkwPreparationInfo {
    /**
     * examinationTypes is a single String, and any list packed inside it is not split here.
     */
    private String examinationTypes;
    private String id;
    /**
     * ordinal is a String, so sorting by it is text order: "10" comes before "2".
     */
    private String ordinal;
    private int stageId;
    private int subjectId;
    private String title;
    private boolean isExpand;
    /**
     * videos is held by reference and stays null until set, so callers should check it before
     * iterating.
     */
    private List<XkwVideoInfo> videos;
    
    public String getExaminationTypes() {
        return examinationTypes;
    }
    
    public String getId() {
        return id;
    }
    
    public String getOrdinal() {
        return ordinal;
    }
    
    public int getStageId() {
        return stageId;
    }
    
    public int getSubjectId() {
        return subjectId;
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
    
    public void setExaminationTypes(String examinationTypes) {
        this.examinationTypes = examinationTypes;
    }
    
    public void setExpand(boolean expand) {
        isExpand = expand;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setOrdinal(String ordinal) {
        this.ordinal = ordinal;
    }
    
    public void setStageId(int stageId) {
        this.stageId = stageId;
    }
    
    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setVideos(List<XkwVideoInfo> videos) {
        this.videos = videos;
    }
}
