/*
 * Mutable tree node with an id, parent pId, name, ordinal, stageId, a selection flag, a list of
 * child nodes and one excluded id. Three constructors build a bare node, an id and name pair, or a
 * node already linked to a parent and a stage. isLeaf treats a null or empty child list alike, and
 * shouldSkip tests a candidate id against excludeActivity.
 */
package com.fenvorix.spk.model.xkw;

import android.text.TextUtils;

import java.util.List;

public class XkwNjInfo {

    private String id;
    
    private String pId;
    
    private String name;
    
    private int ordinal;
    
    private String stageId;
    
    private boolean isSelect;
    
    /**
     * excludeActivity has a setter but no getter; it is read only through shouldSkip.
     */
    private String excludeActivity;
    private List<XkwNjInfo> child;

    
    public List<XkwNjInfo> getChild() {
        return child;
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public int getOrdinal() {
        return ordinal;
    }
    
    /**
     * Returns "" in place of a null or empty stageId via TextUtils.isEmpty, so callers can compare
     * or concatenate the result without a null check.
     */
    public String getStageId() {
        return TextUtils.isEmpty(stageId)?"":stageId;
    }
    
    public String getpId() {
        return pId;
    }

    public boolean isLeaf() {
        return child == null || child.isEmpty();
    }

    public boolean isSelect() {
        return isSelect;
    }
    
    public void setChild(List<XkwNjInfo> child) {
        this.child = child;
    }
    
    public void setExcludeActivity(String excludeActivity) {
        this.excludeActivity = excludeActivity;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }
    
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public XkwNjInfo () {
    }
    /**
     * Leaves pId, stageId and child null; getStageId still returns "" for such a node, and isLeaf
     * returns true.
     */
    public XkwNjInfo (String id, String name) {
        this.id = id;
        this.name = name;
    }

    
    public XkwNjInfo (String id, String pId, String name,String stageId) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.stageId=stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    /**
     * Calls equals on childId, so childId must not be null, while a null excludeActivity just
     * gives false. With excludeActivity "7", shouldSkip("7") is true and shouldSkip("8") is false.
     */
    public boolean shouldSkip(String childId){
        return childId.equals(excludeActivity);
    }

}
