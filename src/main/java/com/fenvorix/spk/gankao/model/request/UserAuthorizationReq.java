/*
 * Serializable request body that describes one video section for a user. It carries the uid, the
 * grade, subject and category chain, the course, lesson and section ids with titles, and the video
 * id, cover image and free flag. Every field is a string and starts null. Callers fill the fields
 * they need through setters and read them back through getters, and no method checks their
 * content.
 */
package com.fenvorix.spk.gankao.model.request;

import java.io.Serializable;

public class UserAuthorizationReq implements Serializable {

    /**
     *         <p>"grade_id":"8",  //年级id </p>
     *         <p>"grade_name":"高二", //年级名称 </p>
     *         <p>"version_pic"   //版本图片</p>
     *         <p>"cate_name":"语文-新课标课改", //类别名称</p>
     *         <p>"course_id":"365",    //课程id</p>
     *         <p>"course_name":"热身准备", //课程</p>
     *         <p>"lessons_id":"58",    //课id</p>
     *         <p>"lessons_title":"第五课 琵琶行",//课</p>
     *         <p>"section_id":"3621",  //节ID</p>
     *         <p>"section_title":"引入",   //节标题</p>
     *         <p>"cate_id":"7",    //课程类型id</p>
     *         <p>"subject_id":"2", //科目ID</p>
     *         <p>"subject_name":"语文",    //科目</p>
     *         <p>"parent_cate_name":"高中" //类别名称</p>
     *         <p>"parent_cate_id":"1"      //类别ID 1 高中 4 初中</p>
     *         <p>"uid":"1001","    //用户id</p>
     *         <p>"video_id" string 视频id</p>
     *         <p>"cover_img" string   封面视频图片地址</p>
     *         <p>"free" string 是否免费（1是0否）</p>
     */
    private static final long serialVersionUID = 1L;


    /**
     * Field names follow the snake_case keys listed above, so a serializer that maps by field name
     * emits those keys unchanged.
     */
    private String video_id;
    private String cover_img;
    /**
     * free is a text flag, where 1 means free and 0 means not free according to the key list.
     * Nothing here parses it or rejects other values.
     */
    private String free;
    /**
     * grade_id and grade_name are stored separately and are not kept in step, so setting one
     * leaves the other as it was.
     */
    private String grade_id;
    private String grade_name;
    private String version_pic;
    private String cate_name;
    private String course_id;
    private String course_name;
    /**
     * Ids are strings, so ordering them as text differs from numeric ordering; for example, "58"
     * sorts after "100". Parse them before comparing numerically.
     */
    private String lessons_id;
    private String lessons_title;
    private String section_id;
    private String section_title;
    private String cate_id;
    private String subject_id;
    private String subject_name;
    private String parent_cate_name;
    /**
     * According to the key list, 1 means senior high and 4 means junior high. No method restricts
     * the field to these values.
     */
    private String parent_cate_id;
    /**
     * uid may be left null like any other field; nothing forces it to be set before the object is
     * sent.
     */
    private String uid;

    /**
     * Each getter returns the stored string as it is, or null if it was never set.
     */
    public String getCate_id() {
        return cate_id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getFree() {
        return free;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public String getLessons_id() {
        return lessons_id;
    }

    public String getLessons_title() {
        return lessons_title;
    }

    public String getParent_cate_id() {
        return parent_cate_id;
    }

    public String getParent_cate_name() {
        return parent_cate_name;
    }

    public String getSection_id() {
        return section_id;
    }

    public String getSection_title() {
        return section_title;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion_pic() {
        return version_pic;
    }

    public String getVideo_id() {
        return video_id;
    }

    /**
     * Each setter only assigns. None validates, trims or converts, so null or an empty string is
     * stored as given.
     */
    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public void setLessons_id(String lessons_id) {
        this.lessons_id = lessons_id;
    }

    public void setLessons_title(String lessons_title) {
        this.lessons_title = lessons_title;
    }

    public void setParent_cate_id(String parent_cate_id) {
        this.parent_cate_id = parent_cate_id;
    }

    public void setParent_cate_name(String parent_cate_name) {
        this.parent_cate_name = parent_cate_name;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public void setSection_title(String section_title) {
        this.section_title = section_title;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion_pic(String version_pic) {
        this.version_pic = version_pic;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }
}
