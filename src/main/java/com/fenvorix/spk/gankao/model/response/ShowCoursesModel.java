package com.fenvorix.spk.gankao.model.response;

import java.util.List;

/**
 * One page of textbooks of a grade and subject, with the version guides they are grouped by.
 */
public class ShowCoursesModel {

    private List<VerGuideModel> guide;
    private List<CoursesModel> courses;
    private GankaoPageModel page;

    public List<VerGuideModel> getGuide() {
        return guide;
    }

    public List<CoursesModel> getCourses() {
        return courses;
    }

    public GankaoPageModel getPage() {
        return page;
    }
}
