/*
 * Holds the metadata of one exam paper, from file name and size to region, subject, term and
 * counts, with a getter and setter per field. Most fields are Strings stored unparsed;
 * downloadCount and fileSizeMb are primitives exposed through boxed Long and Double accessors,
 * while pageCount and questionCount are boxed Integers that can stay null.
 */
package com.fenvorix.spk.model;

public class ExamPaperModel {
    private String createDate;
    /**
     * Primitive long, so it is 0 until set, and getDownloadCount never returns null.
     */
    private long downloadCount;
    private String extension;
    private String fileName;
    /**
     * Primitive double, so it reads 0.0 until set and getFileSizeMb never returns null; no unit
     * conversion happens here.
     */
    private double fileSizeMb;
    private String grade;
    /**
     * A String rather than a boolean, so any text is accepted and callers must compare it
     * themselves.
     */
    private String hasAnalysis;
    private String id;
    private String onlineUrl;
    private String otherFeatures;
    /**
     * Boxed Integer, unlike downloadCount, so null marks an unset count and unboxing it into an
     * int throws NullPointerException.
     */
    private Integer pageCount;
    private String paperType;
    private String province;
    private Integer questionCount;
    private String region;
    private String remarks;
    private String school;
    /**
     * Both year fields are free Strings; nothing checks that schoolYear and year agree.
     */
    private String schoolYear;
    private String stage;
    private String status;
    private String subject;
    private String term;
    private String textbookVersion;
    private String updateDate;
    private String year;

    public String getCreateDate() {
        return this.createDate;
    }

    /**
     * Autoboxes the primitive into a Long through Long.valueOf, which reuses cached wrappers for
     * values from -128 to 127.
     */
    public Long getDownloadCount() {
        return this.downloadCount;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getFileName() {
        return this.fileName;
    }

    public Double getFileSizeMb() {
        return this.fileSizeMb;
    }

    public String getGrade() {
        return this.grade;
    }

    public String getHasAnalysis() {
        return this.hasAnalysis;
    }

    public String getOnlineUrl() {
        return this.onlineUrl;
    }

    public String getOtherFeatures() {
        return this.otherFeatures;
    }

    public Integer getPageCount() {
        return this.pageCount;
    }

    public String getPaperType() {
        return this.paperType;
    }

    public String getProvince() {
        return this.province;
    }

    public Integer getQuestionCount() {
        return this.questionCount;
    }

    public String getRegion() {
        return this.region;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public String getSchool() {
        return this.school;
    }

    public String getSchoolYear() {
        return this.schoolYear;
    }

    public String getStage() {
        return this.stage;
    }

    public String getStatus() {
        return this.status;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getTerm() {
        return this.term;
    }

    public String getTextbookVersion() {
        return this.textbookVersion;
    }

    public String getUpdateDate() {
        return this.updateDate;
    }

    public String getYear() {
        return this.year;
    }

    /**
     * Lowercase getid and setid mean bean-style mappers see a property named id.
     */
    public String getid() {
        return this.id;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Auto-unboxes the argument, so passing null throws NullPointerException instead of clearing
     * the field.
     */
    public void setDownloadCount(Long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Unboxes the same way as setDownloadCount: a null Double throws NullPointerException, and any
     * other value, NaN included, is stored.
     */
    public void setFileSizeMb(Double fileSizeMb) {
        this.fileSizeMb = fileSizeMb;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHasAnalysis(String hasAnalysis) {
        this.hasAnalysis = hasAnalysis;
    }

    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }

    public void setOtherFeatures(String otherFeatures) {
        this.otherFeatures = otherFeatures;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setQuestionCount(Integer questionCount) {
        this.questionCount = questionCount;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSchoolYear(String schoolYear) {
        this.schoolYear = schoolYear;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setTextbookVersion(String textbookVersion) {
        this.textbookVersion = textbookVersion;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setid(String id) {
        this.id = id;
    }
}
