/*
 * Mutable bean for one tab entry: an id, a pId, a title, an int isNnext value and a list of
 * ChildBeanX children, each with a plain getter and setter.
 */
package com.fenvorix.spk.model;

import java.util.List;

public class PracticeTabModel {

    /**
     * Holds ChildBeanX items, not PracticeTabModel instances, and stays null until set, so
     * getChild can return null.
     */
    private List<ChildBeanX> child;
    private String id;
    /**
     * isNnext is a raw int; no constants or checks here limit its values.
     */
    private int isNnext;
    private String pId;
    private String title;

    public List<ChildBeanX> getChild() {
        return child;
    }

    public void setChild(List<ChildBeanX> child) {
        this.child = child;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsNnext() {
        return isNnext;
    }

    public void setIsNnext(int isNnext) {
        this.isNnext = isNnext;
    }

    public String getPId() {
        return pId;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
