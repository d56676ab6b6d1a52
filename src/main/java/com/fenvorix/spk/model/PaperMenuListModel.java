/*
 * Groups the option lists for a paper menu: plain area and year Strings plus two nested bean types
 * for courses and paper types, all held as mutable fields. The outer object only stores and
 * returns list references, so a caller that changes a returned list changes the data held here.
 * The nested classes are static, so their instances are created and filled on their own, without
 * an outer instance, and are then placed into the lists through the setters.
 */
package com.fenvorix.spk.model;

import java.util.List;

public class PaperMenuListModel {
    /**
     * None of the four lists is initialised, so each getter returns null until its setter has been
     * called, and callers iterating them must handle that.
     */
    private List<String> areaList;
    private List<CourseListBean> courseList;
    private List<PaperTypeListBean> paperTypeList;

    /**
     * Years are Strings here, unlike the int yearStr in PaperListModel, so values from the two
     * classes need converting before they are compared.
     */
    private List<String> yearList;

    public List<String> getAreaList() {
        return areaList;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public List<PaperTypeListBean> getPaperTypeList() {
        return paperTypeList;
    }

    public List<String> getYearList() {
        return yearList;
    }

    /**
     * Setters keep the list passed in rather than copying it, so later changes the caller makes to
     * that list show through this object.
     */
    public void setAreaList(List<String> areaList) {
        this.areaList = areaList;
    }

    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }

    public void setPaperTypeList(List<PaperTypeListBean> paperTypeList) {
        this.paperTypeList = paperTypeList;
    }

    public void setYearList(List<String> yearList) {
        this.yearList = yearList;
    }

    /**
     * One course entry; like the other beans it only stores values, with String dates and no
     * checks on any field.
     */
    public static class CourseListBean {

        private String createDate;
        private String ico;
        private String id;
        private boolean isNewRecord;
        private String name;
        /**
         * pageApp is typed Object, so whatever is stored comes back untyped and must be cast by
         * the reader.
         */
        private Object pageApp;
        private int pageLimit;
        private int pageNo;
        private int pageSize;
        private String remarks;
        /**
         * sort is a String in this class but an int in PaperTypeListBean, so sorting courses by it
         * compares text, putting "10" before "9".
         */
        private String sort;
        private String updateDate;

        public String getCreateDate() {
            return createDate;
        }

        public String getIco() {
            return ico;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Object getPageApp() {
            return pageApp;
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

        public String getRemarks() {
            return remarks;
        }

        public String getSort() {
            return sort;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        /**
         * Boolean getter named isIsNewRecord; together with setIsNewRecord it forms the JavaBeans
         * property isNewRecord.
         */
        public boolean isIsNewRecord() {
            return isNewRecord;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public void setIco(String ico) {
            this.ico = ico;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsNewRecord(boolean isNewRecord) {
            this.isNewRecord = isNewRecord;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPageApp(Object pageApp) {
            this.pageApp = pageApp;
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

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }
    }

    /**
     * One paper-type entry, carrying label, value, type and parentId alongside the same paging and
     * date fields as CourseListBean; nothing here links a parentId to another entry's id.
     */
    public static class PaperTypeListBean {

        private String createDate;
        private String description;
        private String id;
        private boolean isNewRecord;
        private String label;
        private Object pageApp;
        private int pageLimit;
        private int pageNo;
        private int pageSize;
        private String parentId;
        private String remarks;
        /**
         * sort is an int here, so entries order numerically, and an unset sort reads as 0.
         */
        private int sort;
        private String type;
        private String updateDate;
        /**
         * label and value are separate Strings with no link enforced between them, and either may
         * be null on its own.
         */
        private String value;

        public String getCreateDate() {
            return createDate;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public Object getPageApp() {
            return pageApp;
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

        public String getParentId() {
            return parentId;
        }

        public String getRemarks() {
            return remarks;
        }

        public int getSort() {
            return sort;
        }

        public String getType() {
            return type;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public String getValue() {
            return value;
        }

        public boolean isIsNewRecord() {
            return isNewRecord;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsNewRecord(boolean isNewRecord) {
            this.isNewRecord = isNewRecord;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPageApp(Object pageApp) {
            this.pageApp = pageApp;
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

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
