/*
 * Forms a tree of ChapterInfo nodes through subList, each node carrying its ids, name, type and
 * its own expanded flag.
 */
package com.fenvorix.spk.model;

import java.util.List;

public class ChapterInfo {
    private String examId;
    private String id;
    /**
     * False until setExpanded is called; because the accessors are named isExpanded and
     * setExpanded, bean-style mappers see a property called expanded.
     */
    private boolean isExpanded;
    private String name;
    private String paperId;
    /**
     * Null until set, so tree walks must check for null before descending into children.
     */
    private List<ChapterInfo> subList;
    private String type;

    public String getExamId() {
        return this.examId;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPaperId() {
        return this.paperId;
    }

    public List<ChapterInfo> getSubList() {
        return this.subList;
    }

    public String getType() {
        return this.type;
    }

    public boolean isExpanded() {
        return this.isExpanded;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setExpanded(boolean expanded) {
        this.isExpanded = expanded;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setSubList(List<ChapterInfo> subList) {
        this.subList = subList;
    }

    public void setType(String type) {
        this.type = type;
    }
}
