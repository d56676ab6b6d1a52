/*
 * Callback contract a course detail screen implements so a presenter can hand back its request
 * results: lesson, grade, course and version guide lists, a detail model and student
 * authorization. Most results come as a success method taking parsed data paired with a failure
 * method taking a message, while getCriteriaDetailSuccess and getShowCoursesFailure stand without
 * same-named partners.
 */
package com.fenvorix.spk.gankao.mvp.course_detail;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.gankao.model.response.CourseDetailModel;
import com.fenvorix.spk.gankao.model.response.CoursesModel;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.gankao.model.response.LessonsAndSectionModel;
import com.fenvorix.spk.gankao.model.response.UserAuthorizationModel;
import com.fenvorix.spk.gankao.model.response.VerGuideModel;

import java.util.List;

public interface CourseDetailView extends BaseView {

    void getLessonsListSuccess(List<LessonsAndSectionModel> list);

    void getLessonsListFailure(String msg);

    void getCriteriaListSuccess(List<GradesModel> list);

    void getCriteriaListFailure(String msg);

    void getCoursesListSuccess(List<CoursesModel> list);

    void getCoursesListFailure(String msg);

    void getVerGuideListSuccess(List<VerGuideModel> list);

    void getVerGuideListFailure(String msg);

    void getCriteriaDetailSuccess(CourseDetailModel data);

    void getShowCoursesFailure(String msg);

    // 学生授权
    void userAuthorizationSuccess(UserAuthorizationModel data);

    void userAuthorizationFailure(String msg);
}
