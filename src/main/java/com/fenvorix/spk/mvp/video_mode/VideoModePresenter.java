/*
 * Feeds the course player from two back ends. Course detail and play URL requests go through
 * commonStores, each with a timestamp and a signature over its parameters. Authorisation and
 * favourites go through the app store. Every request uses the inner Observer, which sends failures
 * to onPlayFailed. Course-service replies are judged by CourseDetailPresenter.accepted; app
 * replies by isSuccess() and status code 1.
 */
package com.fenvorix.spk.mvp.video_mode;

import android.text.TextUtils;

import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.gankao.model.request.UserAuthorizationReq;
import com.fenvorix.spk.gankao.model.response.CourseDetailModel;
import com.fenvorix.spk.gankao.model.response.GankaoBaseModel;
import com.fenvorix.spk.gankao.model.response.UserAuthorizationModel;
import com.fenvorix.spk.gankao.model.response.VideoResourceModel;
import com.fenvorix.spk.gankao.mvp.CommonStores;
import com.fenvorix.spk.gankao.mvp.course_detail.CourseDetailPresenter;
import com.fenvorix.spk.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

import api.ApiConstants;
import api.ParamSigner;
import contract.CourseVideoView;

/**
 * Course player: the course's catalogue and play URLs (course service, signed), the play authorisation and the
 * textbook favourite (app server).
 */
public class VideoModePresenter extends BasePresenter<CourseVideoView, VideoModeStores> {

    /**
     * Built once per presenter from ApiClients.getGankaoService(), separate from the store
     * getAppStores() returns.
     */
    private final CommonStores commonStores = ApiClients.getGankaoService().create(CommonStores.class);

    public VideoModePresenter(CourseVideoView view) {
        attachView(view);
    }

    /**
     * Base for every observer here: it binds to the view at construction and routes each
     * showError, including those raised in onSuccess, to onPlayFailed. Favourite and authorisation
     * failures therefore reach the player's failure callback too.
     */
    public abstract class Observer<T> extends BaseObserver<T> {
        public Observer() {
            super(getMvpView());
        }

        @Override
        public void showError(String msg) {
            if (getMvpView() != null) {
                getMvpView().onPlayFailed(msg);
            }
        }

        @Override
        public void onFinished() {
        }
    }

    public void getCourseDetail(String courseId) {
        // The same timestamp goes into the signed map and into the request, so the sign covers the
        // exact value sent.
        long timestamp = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("course_id", courseId);
        params.put("app_id", ApiConstants.APP_ID);
        params.put("timestamp", timestamp);
        addSubscription(commonStores.getCourseDetail(courseId, ApiConstants.APP_ID, timestamp, ParamSigner.sign(params)),
                new Observer<GankaoBaseModel<CourseDetailModel>>() {
                    @Override
                    public void onSuccess(GankaoBaseModel<CourseDetailModel> t) {
                        if (!CourseDetailPresenter.accepted(t)) {
                            // A rejected reply with an empty message falls back to a fixed text,
                            // so the view never gets an empty error here.
                            showError(TextUtils.isEmpty(t.getMsg()) ? "请求失败" : t.getMsg());
                        } else if (t.getData() == null) {
                            // Accepted but without data is still a failure, reported with the
                            // fixed string com.fenvorix.spk.DATA_EMPTY.
                            showError("com.fenvorix.spk.DATA_EMPTY");
                        } else if (getMvpView() != null) {
                            getMvpView().onCourseDetail(t.getData());
                        }
                    }
                });
    }

    public void getGankaoPlayUrl(String uid, String courseId, String sectionId) {
        long timestamp = System.currentTimeMillis();
        // Signed the same way as getCourseDetail with uid and section_id added, so every request
        // field except the sign is in the map.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("course_id", courseId);
        params.put("section_id", sectionId);
        params.put("app_id", ApiConstants.APP_ID);
        params.put("timestamp", timestamp);
        addSubscription(commonStores.getVideoResource(uid, courseId, sectionId, ApiConstants.APP_ID, timestamp,
                ParamSigner.sign(params)), new Observer<GankaoBaseModel<VideoResourceModel>>() {
            @Override
            public void onSuccess(GankaoBaseModel<VideoResourceModel> t) {
                if (!CourseDetailPresenter.accepted(t)) {
                    showError(TextUtils.isEmpty(t.getMsg()) ? "请求失败" : t.getMsg());
                } else if (getMvpView() != null) {
                    // An accepted reply without data still calls onPlayUrlLoaded, with an empty
                    // string.
                    getMvpView().onPlayUrlLoaded(t.getData() == null ? "" : t.getData().getV2_mediaUrl());
                }
            }
        });
    }

    public void userAuthorization(UserAuthorizationReq req) {
        // The request object is turned into form fields by CourseDetailPresenter.toFields and sent
        // with no signature.
        addSubscription(getAppStores().userAuthorization(CourseDetailPresenter.toFields(req)),
                new Observer<BaseModel<UserAuthorizationModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UserAuthorizationModel> t) {
                        if (!(t.isSuccess() && t.getStatusCode() == 1)) {
                            showError(t.getMessage());
                        } else if (getMvpView() != null) {
                            getMvpView().onPlayAuthorized(t.getData());
                        }
                    }
                });
    }

    public void getBookFavoriteStatus(String courseId) {
        addSubscription(getAppStores().favoriteStatus(getMvpView().getUid(), courseId),
                new Observer<BaseModel<Boolean>>() {
                    @Override
                    public void onSuccess(BaseModel<Boolean> t) {
                        // A rejected status check gives no callback at all, and null data reads as
                        // not favourited through Boolean.TRUE.equals.
                        if (t.isSuccess() && t.getStatusCode() == 1 && getMvpView() != null) {
                            getMvpView().onFavoriteState(Boolean.TRUE.equals(t.getData()));
                        }
                    }
                });
    }

    public void toggleBookFavorite(String courseId, String title) {
        addSubscription(getAppStores().toggleFavorite(getMvpView().getUid(), courseId, title),
                new Observer<BaseModel<Boolean>>() {
                    @Override
                    public void onSuccess(BaseModel<Boolean> t) {
                        // Unlike the status check, a rejected toggle is reported; the new state is
                        // read the same null-tolerant way.
                        if (!(t.isSuccess() && t.getStatusCode() == 1)) {
                            showError(t.getMessage());
                        } else if (getMvpView() != null) {
                            getMvpView().onFavoriteToggled(Boolean.TRUE.equals(t.getData()));
                        }
                    }
                });
    }
}
