/*
 * Callbacks the home screen implements to receive results from the home presenter: the whole
 * banner reply, the version guide and course lists, and page info on success, each with a failure
 * method taking a message, plus getShowCoursesFailure for rejected or data-less course replies.
 */
package com.fenvorix.spk.gankao.mvp.home;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.gankao.model.response.CoursesModel;
import com.fenvorix.spk.gankao.model.response.GankaoPageModel;
import com.fenvorix.spk.gankao.model.response.VerGuideModel;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;

import java.util.List;

public interface GankaoHomeView extends BaseView {

    void getBannerListSuccess(BaseModel<List<BannerInfo>> baseModel);

    void getBannerListFailure(String msg);

    void getVerGuideListSuccess(List<VerGuideModel> list);

    void getVerGuideListFailure(String msg);

    void getCoursesListSuccess(List<CoursesModel> list);

    void getCoursesListFailure(String msg);

    void getShowCoursesFailure(String msg);

    void getGankaoPageSuccess(GankaoPageModel pageModel);

    void getGankaoPageFailure(String msg);
}
