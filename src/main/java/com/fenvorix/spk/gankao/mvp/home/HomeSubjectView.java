/*
 * Callbacks a subject tab screen implements for one course request: separate success or failure
 * methods for the version guide list, the course list and page info, plus getShowCoursesFailure
 * for a rejected reply or missing data.
 */
package com.fenvorix.spk.gankao.mvp.home;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.gankao.model.response.CoursesModel;
import com.fenvorix.spk.gankao.model.response.GankaoPageModel;
import com.fenvorix.spk.gankao.model.response.VerGuideModel;

import java.util.List;

public interface HomeSubjectView extends BaseView {

    void getVerGuideListSuccess(List<VerGuideModel> list);

    void getVerGuideListFailure(String msg);

    void getCoursesListSuccess(List<CoursesModel> list);

    void getCoursesListFailure(String msg);

    void getShowCoursesFailure(String msg);

    void getGankaoPageSuccess(GankaoPageModel pageModel);

    void getGankaoPageFailure(String msg);
}
