/*
 * Mutable bean with id, name, ordinal, stage and subject values, plus create and update timestamps
 * held as strings. The subject is stored twice, subject_id as an int and subjectId as a String,
 * each with its own accessors, with subName alongside them. Nothing here keeps the two subject
 * fields in step.
 */
package com.fenvorix.spk.model.xkw;

public class XkwKcInfo {
    /**
     * Timestamps stay raw strings; no parsing or format check happens here.
     */
    private String create_time;
    private String id;
    private String name;
    /**
     * ordinal is a String, so ordering by it is textual unless parsed.
     */
    private String ordinal;
    private int stage_id;
    private int subject_id;
    private String update_time;
    private String subName;
    private String subjectId;
    
    public String getCreate_time() {
        return create_time;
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
    
    public int getStage_id() {
        return stage_id;
    }
    
    public String getSubName() {
        return subName;
    }
    
    public String getSubjectId() {
        return subjectId;
    }
    
    public int getSubject_id() {
        return subject_id;
    }
    
    public String getUpdate_time() {
        return update_time;
    }
    
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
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
    
    public void setStage_id(int stage_id) {
        this.stage_id = stage_id;
    }
    
    public void setSubName(String subName) {
        this.subName = subName;
    }
    
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
    
    public void setSubject_id(int subject_id) {
        this.subject_id = subject_id;
    }
    
    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
    
}
