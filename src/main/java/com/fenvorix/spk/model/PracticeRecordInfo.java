/*
 * Holds one practice record as a mutable bean: identifiers and names for the book, chapter,
 * section, paper and member, three date strings, and integer answer counts. Each of the 27 fields
 * has a getter and a setter that read or assign it directly, with no validation, conversion or
 * derived value. The object therefore carries exactly what was put into it. Unset String fields
 * read back as null and unset int fields as 0. Nothing in the class relates one field to another.
 */
package com.fenvorix.spk.model;

public class PracticeRecordInfo {
    /**
     * The bookGroupName, bookId, bookName and bookSemesterId values are independent strings;
     * setting bookId does not look up or change bookName.
     */
    private String bookGroupName;
    private String bookId;
    private String bookName;
    private String bookSemesterId;
    private String chapterDesc;
    private String chapterId;
    /**
     * chapterIndex defaults to 0 when never set, so a 0 cannot tell an unset index apart from an
     * index of zero.
     */
    private int chapterIndex;
    private String chapterName;
    private String course;
    /**
     * createDate, submitDate and updateDate are kept as raw strings; nothing here parses them or
     * checks their order, so comparing them needs parsing by the caller.
     */
    private String createDate;
    private String difficultyLevel;
    private String examId;
    /**
     * falseNum, notNum, trueNum and questionNum are independent ints: no code here checks that the
     * first three add up to questionNum, and negative values are stored as given.
     */
    private int falseNum;
    private String grade;
    /**
     * id, examId, paperId and memberId are separate strings; none is derived from another.
     */
    private String id;
    private String memberId;
    private int notNum;
    private String paperId;
    private String paperType;
    /**
     * parentStatus is a bare int with no constants or range checks in this class.
     */
    private int parentStatus;
    private int questionNum;
    private String sectionId;
    private String sectionName;
    private String sectionType;
    private String submitDate;
    private int trueNum;
    private String updateDate;

    public String getBookGroupName() {
        return bookGroupName;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookSemesterId() {
        return bookSemesterId;
    }

    public String getChapterDesc() {
        return chapterDesc;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getCourse() {
        return course;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public String getExamId() {
        return examId;
    }

    public int getFalseNum() {
        return falseNum;
    }

    public String getGrade() {
        return grade;
    }

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public int getNotNum() {
        return notNum;
    }

    public String getPaperId() {
        return paperId;
    }

    public String getPaperType() {
        return paperType;
    }

    public int getParentStatus() {
        return parentStatus;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSectionType() {
        return sectionType;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public int getTrueNum() {
        return trueNum;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * The setters assign without null or empty checks, so any String field that is never set, or
     * is set to null, reads back as null.
     */
    public void setBookGroupName(String bookGroupName) {
        this.bookGroupName = bookGroupName;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookSemesterId(String bookSemesterId) {
        this.bookSemesterId = bookSemesterId;
    }

    public void setChapterDesc(String chapterDesc) {
        this.chapterDesc = chapterDesc;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setFalseNum(int falseNum) {
        this.falseNum = falseNum;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setNotNum(int notNum) {
        this.notNum = notNum;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public void setParentStatus(int parentStatus) {
        this.parentStatus = parentStatus;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public void setTrueNum(int trueNum) {
        this.trueNum = trueNum;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
