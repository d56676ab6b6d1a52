/*
 * Holds one paper-type option: its id, its name and a long file count; the id accessors are the
 * lowercase getid and setid.
 */
package com.fenvorix.spk.model;

public class ExamPaperTypeModel {
    private long fileCount;
    private String id;
    private String paperType;

    public long getFileCount() {
        return this.fileCount;
    }

    public String getPaperType() {
        return this.paperType;
    }

    public String getid() {
        return this.id;
    }

    public void setFileCount(long fileCount) {
        this.fileCount = fileCount;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public void setid(String id) {
        this.id = id;
    }
}
