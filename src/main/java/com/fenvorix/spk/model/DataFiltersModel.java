/*
 * Groups four option lists, for grade, paper type, province and subject; each list is stored and
 * returned by reference and is null until set.
 */
package com.fenvorix.spk.model;

import java.util.List;

public class DataFiltersModel {
    private List<ExamGradeModel> gradeList;
    private List<ExamPaperTypeModel> paperTypeList;
    /**
     * Unlike the other three lists, its items carry no fileCount; they hold level, parent and
     * sortNo instead.
     */
    private List<ExamProvinceRegionModel> provinceList;
    private List<ExamSubjectModel> subjectList;

    public List<ExamGradeModel> getGradeList() {
        return this.gradeList;
    }

    public List<ExamPaperTypeModel> getPaperTypeList() {
        return this.paperTypeList;
    }

    public List<ExamProvinceRegionModel> getProvinceList() {
        return this.provinceList;
    }

    public List<ExamSubjectModel> getSubjectList() {
        return this.subjectList;
    }

    public void setGradeList(List<ExamGradeModel> gradeList) {
        this.gradeList = gradeList;
    }

    public void setPaperTypeList(List<ExamPaperTypeModel> paperTypeList) {
        this.paperTypeList = paperTypeList;
    }

    public void setProvinceList(List<ExamProvinceRegionModel> provinceList) {
        this.provinceList = provinceList;
    }

    public void setSubjectList(List<ExamSubjectModel> subjectList) {
        this.subjectList = subjectList;
    }
}
