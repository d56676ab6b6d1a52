/*
 * Response model for one course's detail. It holds the category, parent category, grade, subject
 * and volume ids and names, the price, description, duration, flags and cover pictures, and a list
 * of lessons with their sections. Every scalar is kept as a string, as in the sample above, so
 * numeric values such as price and grade_id need parsing by the caller. Field names mix camelCase
 * and snake_case like the sample keys, so under name-based JSON mapping, renaming a field changes
 * which key fills it.
 */
package com.fenvorix.spk.gankao.model.response;

import java.util.List;

public class CourseDetailModel {


    /**
     * cateId : 8
     * cateName : 复习及同步课程-语文、数学、英语、物理、化学、生物
     * courseId : 414
     * courseName : 同步课堂
     * description : 中考总复习（即中考初中会考复习 ...),是初中学业的系统总结阶段，也是考生系统整理知识的最后阶段。
     * duration : 26分钟
     * gradeName : null
     * grade_id : 7
     * is_realbook : 0
     * is_tongbu : 1
     * media_type : 0
     * parentCateId : 4
     * parentCateName : 初中
     * price : 888.00
     * revision_num : 2
     * status : 1
     * subjectName : 语文
     * subject_id : 2
     * type : 2
     * volume_id : 75
     * volume_title : 必修上册
     */

    private String cateId;
    private String cateName;
    private String courseId;
    private String courseName;
    private String description;
    /**
     * duration is display text with a unit suffix, as in the sample, not a plain number.
     */
    private String duration;
    /**
     * The sample shows gradeName as null while grade_id is set, so the name can be missing even
     * when the id exists.
     */
    private String gradeName;
    private String grade_id;
    private String is_realbook;
    /**
     * is_tongbu, is_realbook and status are text flags such as "0" or "1", not booleans, and must
     * be compared as strings.
     */
    private String is_tongbu;
    private String media_type;
    private String parentCateId;
    private String parentCateName;
    /**
     * price holds two decimals as text, for example "888.00", and must be parsed before any
     * arithmetic.
     */
    private String price;
    private String revision_num;
    private String status;
    private String subjectName;
    private String subject_id;
    /**
     * title_pic, title_pic_hd and version_pic have no sample value above and are null until set.
     */
    private String title_pic;
    private String title_pic_hd;
    /**
     * type and media_type are codes stored as strings; this class gives their values no meaning.
     */
    private String type;
    private String version_pic;
    private String volume_id;
    private String volume_title;
    /**
     * Holds the nested lesson entries; it is null, not an empty list, until setLessons is called.
     */
    private List<LessonsAndSectionModel> lessons;

    public String getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getIs_realbook() {
        return is_realbook;
    }

    public String getIs_tongbu() {
        return is_tongbu;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getParentCateId() {
        return parentCateId;
    }

    public String getParentCateName() {
        return parentCateName;
    }

    public String getPrice() {
        return price;
    }

    public String getRevision_num() {
        return revision_num;
    }

    public String getStatus() {
        return status;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getTitle_pic() {
        return title_pic;
    }

    public String getTitle_pic_hd() {
        return title_pic_hd;
    }

    public String getType() {
        return type;
    }

    public String getVersion_pic() {
        return version_pic;
    }

    public String getVolume_id() {
        return volume_id;
    }

    public String getVolume_title() {
        return volume_title;
    }

    /**
     * Returns the stored list reference itself, so changes the caller makes to it show up in this
     * model.
     */
    public List<LessonsAndSectionModel> getLessons() {
        return lessons;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setIs_realbook(String is_realbook) {
        this.is_realbook = is_realbook;
    }

    public void setIs_tongbu(String is_tongbu) {
        this.is_tongbu = is_tongbu;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public void setParentCateId(String parentCateId) {
        this.parentCateId = parentCateId;
    }

    public void setParentCateName(String parentCateName) {
        this.parentCateName = parentCateName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRevision_num(String revision_num) {
        this.revision_num = revision_num;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setTitle_pic(String title_pic) {
        this.title_pic = title_pic;
    }

    public void setTitle_pic_hd(String title_pic_hd) {
        this.title_pic_hd = title_pic_hd;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion_pic(String version_pic) {
        this.version_pic = version_pic;
    }

    public void setVolume_id(String volume_id) {
        this.volume_id = volume_id;
    }

    public void setVolume_title(String volume_title) {
        this.volume_title = volume_title;
    }

    /**
     * Stores the given list reference without copying, so later changes to that list are visible
     * here.
     */
    public void setLessons(List<LessonsAndSectionModel> lessons) {
        this.lessons = lessons;
    }


}
