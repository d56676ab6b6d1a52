/*
 * Loads one page of shown courses for a home subject tab and delivers it to a HomeSubjectView. It
 * builds and signs the same nine request fields as the home presenter's course call and subscribes
 * through addSubscription. It splits an accepted reply into independent version guide, course list
 * and page deliveries, while rejected replies and a missing data object go to
 * getShowCoursesFailure.
 */
package com.fenvorix.spk.gankao.mvp.home;

import android.text.TextUtils;

import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.gankao.model.response.GankaoBaseModel;
import com.fenvorix.spk.gankao.model.response.ShowCoursesModel;
import com.fenvorix.spk.gankao.mvp.CommonStores;

import api.ApiConstants;
import api.ParamSigner;

import java.util.HashMap;
import java.util.Map;

public class HomeSubjectPresenter extends BasePresenter<HomeSubjectView, HomeSubjectPresenter.Store> {

    /**
     * Created with the presenter; createStores returns null and Store is empty, so this shared
     * interface is the only request path used here.
     */
    private final CommonStores commonStores = ApiClients.getGankaoService().create(CommonStores.class);

    public interface Store {

    }

    public HomeSubjectPresenter(HomeSubjectView view) {
        attachView(view);
    }

    @Override
    public Store createStores() {
        return null;
    }


    /**
     * grade_id, subject_id and page are passed as strings both into the signed map and into the
     * request; course_type, take_number, tongbu_xtra and mediatype are fixed at "1", "200", "1"
     * and "1".
     */
    public void getShowCourses(String grade_id,
                               String subject_id,
                               String page) {

        // One timestamp reading is shared by the signature and the request, so the signed and sent
        // values match.
        long timestamp = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", ApiConstants.APP_ID);
        params.put("timestamp", timestamp);
        params.put("grade_id", grade_id);
        params.put("subject_id", subject_id);
        params.put("course_type", "1");
        params.put("take_number", "200");
        params.put("tongbu_xtra", "1");
        params.put("mediatype", "1");
        params.put("page", page);

        String sign = ParamSigner.sign(params);
        // Arguments must carry the same values as the signed map, in the order CommonStores
        // expects: grade, subject, the four fixed values, page, then app id, timestamp and sign.
        addSubscription(commonStores.getShowCourses(
                grade_id,
                subject_id,
                "1",
                "200",
                "1",
                "1",
                page,
                ApiConstants.APP_ID,
                timestamp,
                sign
        ), new BaseObserver<GankaoBaseModel<ShowCoursesModel>>(getMvpView()) {

            @Override
            public void showError(String msg) {
                if (getMvpView() != null) {
                    getMvpView().getShowCoursesFailure(msg);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(GankaoBaseModel<ShowCoursesModel> t) {
                // Code 10000, status 10000 and tokenOK "YES" together mean accepted; for example
                // code 10000 with status 0 goes to showError with the server message, or the fixed
                // failure text when that is empty.
                if (t.getCode() == 10000 &&
                        t.getStatus() == 10000 &&
                        "YES".equals(t.getTokenOK())) {
                    if (t.getData() != null) {
                        // Null and empty guide lists both go to getVerGuideListFailure, and this
                        // does not stop the course and page checks below.
                        if (t.getData().getGuide() != null && !t.getData().getGuide().isEmpty()) {
                            if (getMvpView() != null) {
                                getMvpView().getVerGuideListSuccess(t.getData().getGuide());
                            }
                        } else {
                            if (getMvpView() != null) {
                                getMvpView().getVerGuideListFailure("数据为空");
                            }
                        }

                        if (t.getData().getCourses() != null && !t.getData().getCourses().isEmpty()) {
                            if (getMvpView() != null) {
                                getMvpView().getCoursesListSuccess(t.getData().getCourses());
                            }
                        } else {
                            if (getMvpView() != null) {
                                getMvpView().getCoursesListFailure("数据为空");
                            }
                        }

                        // Page info is delivered whenever it is non-null, regardless of the two
                        // lists.
                        if (t.getData().getPage() != null) {
                            if (getMvpView() != null) {
                                getMvpView().getGankaoPageSuccess(t.getData().getPage());
                            }
                        } else {
                            if (getMvpView() != null) {
                                getMvpView().getGankaoPageFailure("数据为空");
                            }
                        }
                    } else {
                        // Only a missing data object is reported through the general failure
                        // callback.
                        showError("数据为空");
                    }
                } else {
                    showError(TextUtils.isEmpty(t.getMsg()) ? "请求失败" : t.getMsg());
                }
            }
        });
    }
}
