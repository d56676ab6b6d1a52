/*
 * Loads the chapter picker's data through two services and hands each result to CourseDetailView.
 * The three course-service calls each build a map of every field they send, sign it with
 * ParamSigner, and pass one timestamp to both the map and the request. Each reply is checked with
 * accepted, then for data, and only then reaches the view. userAuthorization goes to the app
 * server from getAppStores() instead, with fields built by toFields. showError routes each failure
 * to the matching failure callback, and every view call is guarded by a null check on
 * getMvpView().
 */
package com.fenvorix.spk.gankao.mvp.course_detail;

import android.text.TextUtils;

import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.gankao.model.request.UserAuthorizationReq;
import com.fenvorix.spk.gankao.model.response.CourseDetailModel;
import com.fenvorix.spk.gankao.model.response.CriteriaModel;
import com.fenvorix.spk.gankao.model.response.GankaoBaseModel;
import com.fenvorix.spk.gankao.model.response.ShowCoursesModel;
import com.fenvorix.spk.gankao.model.response.UserAuthorizationModel;
import com.fenvorix.spk.gankao.mvp.CommonStores;
import com.fenvorix.spk.model.BaseModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import api.ApiConstants;
import api.ParamSigner;

/**
 * Chapter picker: grades, textbooks per grade and subject, a textbook's lessons (course service, signed) and the
 * play authorisation of a section (app server).
 */
public class CourseDetailPresenter extends BasePresenter<CourseDetailView, UserAuthStores> {

    /**
     * Built once per presenter from the course-service client; only course-service calls go
     * through it, while userAuthorization uses getAppStores().
     */
    private final CommonStores commonStores = ApiClients.getGankaoService().create(CommonStores.class);

    public CourseDetailPresenter(CourseDetailView view) {
        attachView(view);
    }

    /**
     * A reply counts only when all three checks pass: code 10000, status 10000 and tokenOK exactly
     * "YES". The match is case-sensitive, and a null tokenOK just gives false. Code 10000 with
     * status 10001 is rejected. VideoResourcePresenter uses this check too.
     */
    public static boolean accepted(GankaoBaseModel<?> t) {
        return t.getCode() == 10000 && t.getStatus() == 10000 && "YES".equals(t.getTokenOK());
    }

    public void getCriteriaList() {
        // Read once, so the signed map and the sent field hold the same timestamp.
        long timestamp = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", ApiConstants.APP_ID);
        params.put("timestamp", timestamp);
        // Only app_id and timestamp are sent, so the sign covers just those two values.
        addSubscription(commonStores.getCriteriaList(ApiConstants.APP_ID, timestamp, ParamSigner.sign(params)),
                new BaseObserver<GankaoBaseModel<CriteriaModel>>(getMvpView()) {
                    @Override
                    public void showError(String msg) {
                        if (getMvpView() != null) {
                            getMvpView().getCriteriaListFailure(msg);
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(GankaoBaseModel<CriteriaModel> t) {
                        // A rejected reply shows the server's msg, or the fallback text when msg
                        // is empty. An accepted reply with no grades shows the empty-data text.
                        // Only a non-empty grade list reaches the view.
                        if (!accepted(t)) {
                            showError(TextUtils.isEmpty(t.getMsg()) ? "请求失败" : t.getMsg());
                        } else if (t.getData() == null || t.getData().getGrades() == null || t.getData().getGrades().isEmpty()) {
                            showError("数据为空");
                        } else if (getMvpView() != null) {
                            getMvpView().getCriteriaListSuccess(t.getData().getGrades());
                        }
                    }
                });
    }

    /** The textbook's detail, then its lessons. */
    public void getCriteriaDetail(String courseId) {
        long timestamp = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("course_id", courseId);
        params.put("app_id", ApiConstants.APP_ID);
        params.put("timestamp", timestamp);
        // The map holds course_id, app_id and timestamp, the same three values passed to
        // getCourseDetail beside the sign.
        addSubscription(commonStores.getCourseDetail(courseId, ApiConstants.APP_ID, timestamp, ParamSigner.sign(params)),
                new BaseObserver<GankaoBaseModel<CourseDetailModel>>(getMvpView()) {
                    @Override
                    public void showError(String msg) {
                        if (getMvpView() != null) {
                            getMvpView().getLessonsListFailure(msg);
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(GankaoBaseModel<CourseDetailModel> t) {
                        if (!accepted(t)) {
                            showError(TextUtils.isEmpty(t.getMsg()) ? "请求失败" : t.getMsg());
                            return;
                        }
                        if (t.getData() == null) {
                            showError("数据为空");
                            return;
                        }
                        // The detail callback fires before the lessons are checked, so the view
                        // gets the textbook's detail even when it has no lessons. In that case
                        // getLessonsListFailure follows with the empty-data text.
                        if (getMvpView() == null) {
                            return;
                        }
                        getMvpView().getCriteriaDetailSuccess(t.getData());
                        if (t.getData().getLessons() != null && !t.getData().getLessons().isEmpty()) {
                            getMvpView().getLessonsListSuccess(t.getData().getLessons());
                        } else {
                            showError("数据为空");
                        }
                    }
                });
    }

    public void getShowCourses(String gradeId, String subjectId, String page) {
        long timestamp = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", ApiConstants.APP_ID);
        params.put("timestamp", timestamp);
        params.put("grade_id", gradeId);
        params.put("subject_id", subjectId);
        // These four fixed values must equal the literals passed to getShowCourses below:
        // course_type "1", take_number "200", tongbu_xtra "1" and mediatype "1". Changing only one
        // place would sign values that are not the ones sent.
        params.put("course_type", "1");
        params.put("take_number", "200");
        params.put("tongbu_xtra", "1");
        params.put("mediatype", "1");
        params.put("page", page);
        addSubscription(commonStores.getShowCourses(gradeId, subjectId, "1", "200", "1", "1", page,
                ApiConstants.APP_ID, timestamp, ParamSigner.sign(params)),
                new BaseObserver<GankaoBaseModel<ShowCoursesModel>>(getMvpView()) {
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
                        if (!accepted(t)) {
                            showError(TextUtils.isEmpty(t.getMsg()) ? "请求失败" : t.getMsg());
                            return;
                        }
                        if (t.getData() == null) {
                            showError("数据为空");
                            return;
                        }
                        if (getMvpView() == null) {
                            return;
                        }
                        // Guides and courses are reported separately. A page with guides but no
                        // courses calls getVerGuideListSuccess and then getCoursesListFailure, so
                        // one reply can give the view one success and one failure.
                        if (t.getData().getGuide() != null && !t.getData().getGuide().isEmpty()) {
                            getMvpView().getVerGuideListSuccess(t.getData().getGuide());
                        } else {
                            getMvpView().getVerGuideListFailure("数据为空");
                        }
                        if (t.getData().getCourses() != null && !t.getData().getCourses().isEmpty()) {
                            getMvpView().getCoursesListSuccess(t.getData().getCourses());
                        } else {
                            getMvpView().getCoursesListFailure("数据为空");
                        }
                    }
                });
    }

    /** Sends every field of the request that is set. */
    public void userAuthorization(UserAuthorizationReq req) {
        // Goes to the app server, not the course service, so no app_id, timestamp or sign is added
        // here; the fields are just what toFields takes from req.
        addSubscription(getAppStores().userAuthorization(toFields(req)),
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
                        // Success needs isSuccess(), statusCode 1 and non-null data together. Any
                        // other reply, such as statusCode 0 with data, shows the server's message.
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

    /**
     * Turns req into form fields with Gson. Each top-level JSON field that is not null becomes a
     * string entry, so the number 5 is sent as "5" and a boolean as "true". For example, a req
     * with uid "u1" and no course id gives just {uid=u1}.
     */
    public static Map<String, String> toFields(UserAuthorizationReq req) {
        Map<String, String> map = new HashMap<>();
        JsonObject json = new Gson().toJsonTree(req).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                map.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return map;
    }
}
