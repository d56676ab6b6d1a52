/*
 * Filter criteria response that holds two lists, grades and course types, both made of GradesModel
 * entries. Each list is null until set and is stored and returned as the same reference.
 */
package com.fenvorix.spk.gankao.model.response;

import java.util.List;

public class CriteriaModel  {

    private List<GradesModel> grades;
    private List<GradesModel> courseTypes;

    public List<GradesModel> getCourseTypes() {
        return courseTypes;
    }

    public List<GradesModel> getGrades() {
        return grades;
    }

    public void setCourseTypes(List<GradesModel> courseTypes) {
        this.courseTypes = courseTypes;
    }

    public void setGrades(List<GradesModel> grades) {
        this.grades = grades;
    }
}
