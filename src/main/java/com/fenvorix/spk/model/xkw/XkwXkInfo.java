/*
 * Mutable bean with an id, name, ordinal, stage and subject ids, a selection flag, and create and
 * update timestamps held as strings.
 */
package com.fenvorix.spk.model.xkw;

public class XkwXkInfo {
    private String create_time;
    private String id;
    /**
     * isSelect starts false; its setter is setSelect and its getter isSelect.
     */
    private boolean isSelect;
    private String name;
    /**
     * ordinal is a String, so it is sorted as text unless parsed.
     */
    private String ordinal;
    private int stageId;
    private int subjectId;
    private String update_time;
    
    /**
     * This is the only constructor, and Java adds no no-arg constructor when one is declared, so
     * every instance must be given an id and a name when it is created. Other fields start as
     * null, 0 or false until set.
     */
    public XkwXkInfo (String id, String name) {
        this.id = id;
        this.name = name;
    }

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
    
    public int getStageId() {
        return stageId;
    }
    
    public int getSubjectId() {
        return subjectId;
    }
    
    public String getUpdate_time() {
        return update_time;
    }
    
    public boolean isSelect() {
        return isSelect;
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
    
    public void setSelect(boolean select) {
        isSelect = select;
    }
    
    public void setStageId(int stageId) {
        this.stageId = stageId;
    }
    
    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }
    
    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
