/*
 * Holds the fields of a single paper as plain mutable values with getters and setters and no
 * behaviour of its own. It carries both a single courseId and a courseIds String, plus gradeIds,
 * and nothing here keeps these consistent or parses the id Strings.
 */
package com.fenvorix.spk.model;

public class PaperModel {

    private String courseId;
    /**
     * courseIds and gradeIds are single Strings, not lists; any splitting into separate ids is
     * left to callers.
     */
    private String courseIds;
    private String createDate;
    private String gradeIds;
    private String id;
    private boolean isNewRecord;
    /**
     * Paging fields default to 0 and are not validated, so a pageSize of 0 is stored like any
     * other value.
     */
    private int pageLimit;
    private int pageNo;
    private int pageSize;
    private String paperTitle;
    private String paperType;
    /**
     * passScore and totalScore are set independently with no range check, so negatives or a
     * passScore above totalScore are stored as given, and both read 0 until set.
     */
    private int passScore;
    private String pathUrl;
    private String remarks;
    private int totalScore;
    private String updateDate;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseIds() {
        return courseIds;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getGradeIds() {
        return gradeIds;
    }

    public String getId() {
        return id;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public String getPaperType() {
        return paperType;
    }

    public int getPassScore() {
        return passScore;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * isIsNewRecord pairs with setIsNewRecord as the JavaBeans property isNewRecord and returns
     * false until set.
     */
    public boolean isIsNewRecord() {
        return isNewRecord;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseIds(String courseIds) {
        this.courseIds = courseIds;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setGradeIds(String gradeIds) {
        this.gradeIds = gradeIds;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.isNewRecord = isNewRecord;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPaperTitle(String paperTitle) {
        this.paperTitle = paperTitle;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public void setPassScore(int passScore) {
        this.passScore = passScore;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
