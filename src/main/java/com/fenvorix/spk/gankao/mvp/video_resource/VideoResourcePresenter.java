/*
 * Serves the single-video screen with two requests, whose results go to VideoResourceView.
 * getPlayVideoResource signs the uid, course, section, app id and one timestamp with ParamSigner
 * and sends them to the course service. It checks the reply with CourseDetailPresenter.accepted
 * before handing the play resource to the view. userAuthorization sends the request's set fields,
 * built by CourseDetailPresenter.toFields, to the app server from getAppStores(). Each request's
 * showError routes its failures to the matching failure callback, and every view call waits for a
 * non-null getMvpView().
 */
package com.fenvorix.spk.gankao.mvp.video_resource;

import android.text.TextUtils;

import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.gankao.model.request.UserAuthorizationReq;
import com.fenvorix.spk.gankao.model.response.GankaoBaseModel;
import com.fenvorix.spk.gankao.model.response.UserAuthorizationModel;
import com.fenvorix.spk.gankao.model.response.VideoResourceModel;
import com.fenvorix.spk.gankao.mvp.CommonStores;
import com.fenvorix.spk.gankao.mvp.course_detail.CourseDetailPresenter;
import com.fenvorix.spk.gankao.mvp.course_detail.UserAuthStores;
import com.fenvorix.spk.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

import api.ApiConstants;
import api.ParamSigner;

/**
 * Single video: the section's play URL (course service, signed) and its play authorisation (app server).
 */
public class VideoResourcePresenter extends BasePresenter<VideoResourceView, UserAuthStores> {

    /**
     * Created per presenter from the course-service client; userAuthorization does not use it.
     */
    private final CommonStores commonStores = ApiClients.getGankaoService().create(CommonStores.class);

    public VideoResourcePresenter(VideoResourceView view) {
        attachView(view);
    }

    public void getPlayVideoResource(String uid, String courseId, String sectionId) {
        // One timestamp serves both the signed map and the request, so the sign covers the value
        // actually sent.
        long timestamp = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("course_id", courseId);
        params.put("section_id", sectionId);
        params.put("app_id", ApiConstants.APP_ID);
        params.put("timestamp", timestamp);
        // The map holds exactly the five fields passed here before the sign, with the same values,
        // so changing an argument means changing its map entry too.
        addSubscription(commonStores.getVideoResource(uid, courseId, sectionId, ApiConstants.APP_ID, timestamp,
                ParamSigner.sign(params)), new BaseObserver<GankaoBaseModel<VideoResourceModel>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() != null) {
                    getMvpView().getVideoListFailure(msg);
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(GankaoBaseModel<VideoResourceModel> t) {
                // The checks run in order. A rejected reply shows the server's msg or the fallback
                // text, and an accepted reply without data shows the empty-data text. Only after
                // both checks does the view get the resource.
                if (!CourseDetailPresenter.accepted(t)) {
                    showError(TextUtils.isEmpty(t.getMsg()) ? "请求失败" : t.getMsg());
                } else if (t.getData() == null) {
                    showError("数据为空");
                } else if (getMvpView() != null) {
                    getMvpView().getVideoListSuccess(t.getData());
                }
            }
        });
    }

    public void userAuthorization(UserAuthorizationReq req) {
        addSubscription(getAppStores().userAuthorization(CourseDetailPresenter.toFields(req)),
                new BaseObserver<BaseModel<UserAuthorizationModel>>(getMvpView()) {
                    @Override
                    public void showError(String msg) {
                        if (getMvpView() != null) {
                            getMvpView().userAuthorizationFailure(msg);
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(BaseModel<UserAuthorizationModel> t) {
                        // Same success rule as in CourseDetailPresenter: isSuccess(), statusCode 1
                        // and non-null data must all hold; otherwise the server's message goes to
                        // userAuthorizationFailure.
                        if (t.isSuccess() && t.getStatusCode() == 1 && t.getData() != null) {
                            if (getMvpView() != null) {
                                getMvpView().userAuthorizationSuccess(t.getData());
                            }
                        } else {
                            showError(t.getMessage());
                        }
                    }
                });
    }
}
