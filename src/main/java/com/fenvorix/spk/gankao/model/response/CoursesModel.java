/*
 * Response model for one entry in a course list. It holds the id, name, category and parent
 * category, grade, subject, teacher, price, view count and several picture fields, all as strings,
 * plus a local isSelect flag. isSelect does not appear among the sample keys; it starts false and
 * changes only through setSelect.
 */
package com.fenvorix.spk.gankao.model.response;

public class CoursesModel {

    /**
     * cateId : 1                               类别id 1-精准课程
     * cateName : 精准学习课程                    类别
     * created_at : 1593153405
     * ding : 0
     * grade_id : 0
     * id : 380
     * is_loose : 1
     * media_type : 0
     * name : 古代汉语
     * parent_cateId : 8
     * price : 11.00
     * revision_num : 1
     * subject_id : 10
     * teacherId : 1
     * views : 1
     */

    private String cateId;
    private String cateName;
    /**
     * created_at is numeric text, as in the sample, and must be parsed before comparing or
     * ordering.
     */
    private String created_at;
    private String ding;
    private String grade_id;
    private String id;
    private String is_loose;
    private String media_type;
    private String name;
    /**
     * Spelled parent_cateId, unlike cateId. Under name-based mapping this mixed spelling must
     * match the incoming key exactly.
     */
    private String parent_cateId;
    /**
     * pic, title_pic, version_pic and version_pic_org are separate image fields with no sample
     * value, and each is null until set.
     */
    private String pic;
    /**
     * price is text with two decimals, for example "11.00", and must be parsed before any
     * arithmetic.
     */
    private String price;
    private String revision_num;
    private String subject_id;
    private String teacherId;
    private String teacherName;
    private String teacherTitlePic;
    private String title_pic;
    private String version_pic;
    private String version_pic_org;
    /**
     * views is a count kept as text, so numeric sorting needs parsing first.
     */
    private String views;
    private boolean isSelect;

    public String getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDing() {
        return ding;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getId() {
        return id;
    }

    public String getIs_loose() {
        return is_loose;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getName() {
        return name;
    }

    public String getParent_cateId() {
        return parent_cateId;
    }

    public String getPic() {
        return pic;
    }

    public String getPrice() {
        return price;
    }

    public String getRevision_num() {
        return revision_num;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherTitlePic() {
        return teacherTitlePic;
    }

    public String getTitle_pic() {
        return title_pic;
    }

    public String getVersion_pic() {
        return version_pic;
    }

    public String getVersion_pic_org() {
        return version_pic_org;
    }

    public String getViews() {
        return views;
    }

    /**
     * The boolean getter isSelect pairs with setSelect, which bean-style tools read as a property
     * named select.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDing(String ding) {
        this.ding = ding;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_loose(String is_loose) {
        this.is_loose = is_loose;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_cateId(String parent_cateId) {
        this.parent_cateId = parent_cateId;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRevision_num(String revision_num) {
        this.revision_num = revision_num;
    }

    /**
     * Writes only the local flag; no other field changes.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeacherTitlePic(String teacherTitlePic) {
        this.teacherTitlePic = teacherTitlePic;
    }

    public void setTitle_pic(String title_pic) {
        this.title_pic = title_pic;
    }

    public void setVersion_pic(String version_pic) {
        this.version_pic = version_pic;
    }

    public void setVersion_pic_org(String version_pic_org) {
        this.version_pic_org = version_pic_org;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
