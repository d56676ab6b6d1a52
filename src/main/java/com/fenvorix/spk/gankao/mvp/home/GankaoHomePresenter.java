/*
 * Loads data for the home screen: a banner list through the module's own store interface, and a
 * page of shown courses through the shared CommonStores. Each request is subscribed via
 * addSubscription, and its observer checks the reply and fans the result out to the matching
 * GankaoHomeView success or failure callbacks, skipping them once no view is attached. The course
 * reply is split into three independent deliveries (version guide, course list and page info), so
 * one empty part does not stop the others.
 */
package com.fenvorix.spk.gankao.mvp.home;

import android.text.TextUtils;

import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.gankao.model.response.GankaoBaseModel;
import com.fenvorix.spk.gankao.model.response.ShowCoursesModel;
import com.fenvorix.spk.gankao.mvp.CommonStores;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;

import api.ApiConstants;
import api.ParamSigner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GankaoHomePresenter extends BasePresenter<GankaoHomeView, GankaoHomeStores> {

    /**
     * Created in the constructor after attachView; the banner call uses getAppStores() instead of
     * this field.
     */
    private final CommonStores commonStores;

    public GankaoHomePresenter(GankaoHomeView view) {
        attachView(view);
        commonStores = ApiClients.getGankaoService().create(CommonStores.class);
    }

    /**
     * 文章轮播
     */
    public void getBannerList() {

        // Passes the fixed appexpId value documented on the store interface.
        addSubscription(getAppStores().getBannerList("02d420261a3240b282a78fd660e9a9cf"),
                new BaseObserver<BaseModel<List<BannerInfo>>>(getMvpView()) {

                    @Override
                    public void showError(String msg) {
                        if (getMvpView() == null) {
                            return;
                        }

                        getMvpView().getBannerListFailure(msg);
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(BaseModel<List<BannerInfo>> t) {
                        // Returning early here means neither success nor error callbacks run on a
                        // detached screen.
                        if (getMvpView() == null) {
                            return;
                        }

                        // Success needs both isSuccess() and status code 1; a null or empty list
                        // is reported with the DATA_EMPTY key, so getBannerListSuccess always sees
                        // at least one banner and receives the whole BaseModel, not just the list.
                        if (t.isSuccess() && t.getStatusCode() == 1) {
                            if (t.getData() != null && !t.getData().isEmpty()) {
                                getMvpView().getBannerListSuccess(t);
                            } else {
                                showError("com.fenvorix.spk.DATA_EMPTY");
                            }
                        } else {
                            // Forwards the server message unchanged, with no fallback text.
                            showError(t.getMessage());
                        }
                    }
                });

    }


    public void getShowCourses(String grade_id,
                               String subject_id,
                               String page) {

        // All nine fields go into the signature with the same values later passed to
        // getShowCourses, so the map and the call arguments must be kept in step; course_type is
        // "1" and take_number is "200" in both places.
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
        // Argument order follows CommonStores.getShowCourses: grade, subject, course type, take
        // number, tongbu_xtra, mediatype, page, then app id, timestamp and sign.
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
                // Accepted only when code and status are 10000 and tokenOK is "YES"; anything else
                // reports the server message, or the fixed failure text when it is empty, through
                // showError and so getShowCoursesFailure.
                if (t.getCode() == 10000 &&
                        t.getStatus() == 10000 &&
                        "YES".equals(t.getTokenOK())) {

                    // With data present the three parts below are checked separately: for example,
                    // an empty guide with non-empty courses yields getVerGuideListFailure and
                    // getCoursesListSuccess from the same reply.
                    if (t.getData() != null) {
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

                        // Page info only needs to be non-null; it has no emptiness check.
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
                        // Only a missing data object goes to the general getShowCoursesFailure.
                        showError("数据为空");
                    }
                } else {
                    showError(TextUtils.isEmpty(t.getMsg()) ? "请求失败" : t.getMsg());
                }
            }
        });
    }

}
