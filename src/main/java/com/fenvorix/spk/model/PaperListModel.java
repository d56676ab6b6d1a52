/*
 * Holds one row of a paper listing as plain mutable fields with getters and setters, and does
 * nothing beyond storing and returning values. Setters check nothing: Strings may be null or
 * empty, ints take any value, and unset fields keep Java defaults of null, 0 and false.
 */
package com.fenvorix.spk.model;

/**
 * No constructor is declared, so only the implicit no-argument one exists and every field has to
 * be filled through its setter.
 */
public class PaperListModel {

    private String areaName;
    private String courseId;
    private String courseName;
    /**
     * Dates are kept as Strings exactly as given; nothing here parses or compares them, so any
     * ordering by date is left to callers.
     */
    private String createDate;
    private String id;
    private boolean isNewRecord;
    /**
     * The three paging ints are stored independently; nothing ties pageNo to pageSize or
     * pageLimit, and each reads 0 until set.
     */
    private int pageLimit;
    private int pageNo;
    private int pageSize;
    private String paperId;
    private String paperTitle;
    private String paperType;
    private String pathUrl;
    private String remarks;
    private int topicNum;
    private int totalScore;
    private String updateDate;
    /**
     * yearStr is an int despite its name, so an unset year reads back as 0 rather than null.
     */
    private int yearStr;

    public String getAreaName() {
        return areaName;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCreateDate() {
        return createDate;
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

    public String getPaperId() {
        return paperId;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public String getPaperType() {
        return paperType;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public int getYearStr() {
        return yearStr;
    }

    /**
     * The boolean getter keeps the doubled prefix isIsNewRecord; under JavaBeans naming it pairs
     * with setIsNewRecord as a property called isNewRecord, so renaming only one side breaks that
     * pairing.
     */
    public boolean isIsNewRecord() {
        return isNewRecord;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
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

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setPaperTitle(String paperTitle) {
        this.paperTitle = paperTitle;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setYearStr(int yearStr) {
        this.yearStr = yearStr;
    }
}
