/*
 * Holds one grade option with its id and a long file count; the id accessors are spelled getid and
 * setid, so bean-style mappers see the property as id.
 */
package com.fenvorix.spk.model;

public class ExamGradeModel {
    private long fileCount;
    private String grade;
    private String id;

    public long getFileCount() {
        return this.fileCount;
    }

    public String getGrade() {
        return this.grade;
    }

    public String getid() {
        return this.id;
    }

    public void setFileCount(long fileCount) {
        this.fileCount = fileCount;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setid(String id) {
        this.id = id;
    }
}
