/*
 * Builds a tree of nodes through the child list, each with an id, a title, a pId and an int
 * isNnext.
 */
package com.fenvorix.spk.model;

import java.util.List;

public class ChildBeanX {
    private List<ChildBeanX> child;
    private String id;
    /**
     * An int kept as set, 0 by default; the class gives its values no meaning.
     */
    private int isNnext;
    /**
     * Accessors are getPId and setPId, so bean-style mappers see the property as PId, not pId.
     */
    private String pId;
    private String title;

    public List<ChildBeanX> getChild() {
        return this.child;
    }

    public String getId() {
        return this.id;
    }

    public int getIsNnext() {
        return this.isNnext;
    }

    public String getPId() {
        return this.pId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setChild(List<ChildBeanX> child) {
        this.child = child;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsNnext(int isNnext) {
        this.isNnext = isNnext;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
