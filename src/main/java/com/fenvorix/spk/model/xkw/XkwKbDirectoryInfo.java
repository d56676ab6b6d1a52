/*
 * Mutable node for a nested directory tree. Each node keeps its own ids and text fields, a list of
 * child nodes, and two further values, an expand flag and a depth level. isLeaf derives leaf
 * status from the child list alone.
 */
package com.fenvorix.spk.model.xkw;

import java.util.List;

public class XkwKbDirectoryInfo {
    private String coverUrl;
    private String create_time;
    private String id;
    private String name;
    private int ordinal;
    /**
     * parent_id and textbook_id are ints while id and pId are Strings, so linking a node to its
     * parent needs a conversion on one side.
     */
    private int parent_id;
    private int textbook_id;
    private String type;
    private String update_time;
    private String pId;

    /**
     * isExpand starts false, and nothing in this class changes it except setExpand.
     */
    private boolean isExpand;
    private List<XkwKbDirectoryInfo> child;
    /**
     * Starts at 1 rather than 0, so a node whose level was never set reads as depth 1.
     */
    private int level = 1;

    public List<XkwKbDirectoryInfo> getChild() {
        return child;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCreate_time() {
        return create_time;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public int getParent_id() {
        return parent_id;
    }


    /**
     * True both when child is null and when it is an empty list. For example, a node given child =
     * new ArrayList<>() counts as a leaf, the same as one whose list was never set.
     */
    public boolean isLeaf() {
        return child == null || child.isEmpty();
    }
    
    public int getTextbook_id() {
        return textbook_id;
    }

    public String getType() {
        return type;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getpId() {
        return pId;
    }

    public void setChild(List<XkwKbDirectoryInfo> child) {
        this.child = child;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setTextbook_id(int textbook_id) {
        this.textbook_id = textbook_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }
}
