/*
 * Holds one subject option: its id, its subject name and a long file count that is 0 until set;
 * the id accessors are the lowercase getid and setid.
 */
package com.fenvorix.spk.model;

public class ExamSubjectModel {
    private long fileCount;
    private String id;
    private String subject;

    public long getFileCount() {
        return this.fileCount;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getid() {
        return this.id;
    }

    public void setFileCount(long fileCount) {
        this.fileCount = fileCount;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setid(String id) {
        this.id = id;
    }
}
