/*
 * Describes one image that belongs to an exam paper: its URL, the paper's id and name, and a long
 * sort key, each stored as given.
 */
package com.fenvorix.spk.model;

public class ExamPaperImageModel {

    private String id;
    private String imageUrl;
    private String paperId;
    private String paperName;
    /**
     * A long position key kept as set; this class does no sorting, so ordering images by it is
     * left to the caller.
     */
    private long sort;

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getPaperId() {
        return this.paperId;
    }

    public String getPaperName() {
        return this.paperName;
    }

    public long getSort() {
        return this.sort;
    }

    public String getid() {
        return this.id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setid(String id) {
        this.id = id;
    }
}
