/*
 * Mutable bean for one record of the paged list carried in XkwKbAndVerInfo. Several values are
 * held twice under two naming styles: course_id and courseId, grade_id and gradeId, version_id and
 * versionId. Each pair is separate storage with its own getter and setter, so setting one never
 * updates the other. The isSelect flag starts false.
 */
package com.fenvorix.spk.model.xkw;

public class XkwKbInfo {
    
    private int course_id;
    private String coverUrl;
    private int grade_id;
    private String id;
    private String name;
    /**
     * ordinal is kept as a String, so sorting by it compares text: "10" orders before "9" unless
     * the values are parsed first.
     */
    private String ordinal;
    private String term;
    /**
     * version_id is an int but versionId is a String, so this pair differs in type as well as
     * name, and comparing the two needs a conversion.
     */
    private int version_id;
    private String volume;
    private boolean isSelect;
    /**
     * courseId and gradeId are ints, like their underscore twins, but both read 0 until their own
     * setter is called, whatever the twin holds.
     */
    private int courseId;
    private int gradeId;
    private int subjectId;
    private String subjectName;
    private String versionId;
    
    public int getCourseId() {
        return courseId;
    }
    
    public int getCourse_id() {
        return course_id;
    }
    
    public String getCoverUrl() {
        return coverUrl;
    }
    
    public int getGradeId() {
        return gradeId;
    }
    
    public int getGrade_id() {
        return grade_id;
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getOrdinal() {
        return ordinal;
    }
    
    public int getSubjectId() {
        return subjectId;
    }
    
    public String getSubjectName() {
        return subjectName;
    }
    
    public String getTerm() {
        return term;
    }
    
    public String getVersionId() {
        return versionId;
    }
    
    public int getVersion_id() {
        return version_id;
    }
    
    public String getVolume() {
        return volume;
    }
    
    public boolean isSelect() {
        return isSelect;
    }
    
    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }
    
    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }
    
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    
    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }
    
    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setOrdinal(String ordinal) {
        this.ordinal = ordinal;
    }
    
    public void setSelect(boolean select) {
        isSelect = select;
    }
    
    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }
    
    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
    
    public void setTerm(String term) {
        this.term = term;
    }
    
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
    
    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }
    
    public void setVolume(String volume) {
        this.volume = volume;
    }
}
