/*
 * Mutable bean with an id, name, ordinal, stage, subject and course ids, and a selection flag. A
 * list of these arrives in XkwKbAndVerInfo beside the paged XkwKbInfo records.
 */
package com.fenvorix.spk.model.xkw;

public class XkwVerInfo {
    
    /**
     * ordinal is a String, so sorting by it compares text unless parsed.
     */
    private String ordinal;
    
    private boolean isSelect;
    
    private String id;
    
    private int stageId;
    
    private String name;
    
    private int subjectId;
    private int courseId;
    
    public int getCourseId() {
        return courseId;
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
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
    
    public boolean isSelect() {
        return isSelect;
    }
    
    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setOrdinal(String ordinal) {
        this.ordinal = ordinal;
    }
    
    public void setSelect(boolean select) {
        isSelect = select;
    }
    
    public void setStageId(int stageId) {
        this.stageId = stageId;
    }
    
    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * The no-arg constructor is declared explicitly because Java adds no default constructor once
     * another one exists; without it, instances could only be built through the two-argument form.
     */
    public XkwVerInfo () {
    }

    /**
     * Sets only id and name. stageId, subjectId and courseId stay 0, ordinal stays null and
     * isSelect stays false until their setters are called.
     */
    public XkwVerInfo (String id, String name) {
        this.id = id;
        this.name = name;
    }

}
