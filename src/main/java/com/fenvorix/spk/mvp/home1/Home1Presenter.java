/*
 * Drives a Home1View with banners, a combined textbook-and-version result and a course list, all
 * fetched through Home1Stores. Each method hands the store Observable to addSubscription with an
 * observer built on the view. A reply is accepted only when isSuccess() is true and the status
 * code is 1; empty or failed replies go through that observer's showError to a method-specific
 * failure callback. The textbook request differs from the others: it reads two parts of one
 * payload, a versions list and a page of textbooks, and reports them separately.
 */
package com.fenvorix.spk.mvp.home1;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwKbAndVerInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import java.util.List;

import home1view.Home1View;

public class Home1Presenter extends BasePresenter<Home1View, Home1Stores> {
    public Home1Presenter(Home1View mvpView) {
        this.attachView(mvpView);
    } // 构造方法，传入 View，并将 View 与 Presenter 形成连接

    public void getBannerList() {
        // Reply handling matches HomeKbPresenter's banner request: missing or empty data becomes
        // the DATA_EMPTY key at getBannerListFailure.
        addSubscription(getAppStores().getBannerList("YOUR_APPEXP_ID"), new BaseObserver<BaseModel<List<BannerInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<BannerInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        getMvpView().getBannerListSuccess(model);
                    } else {
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String errorMessage) {
                if (getMvpView() == null) return;
                getMvpView().getBannerListFailure(errorMessage);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * courseStageId is posted as courseId and classGradeId as gradeId, with page sent as pageNo
     * and a fixed page size of 200. No app id is sent with this request.
     */
    public void getKbList(String courseStageId, String classGradeId, String subjectId, int page) {
        addSubscription(getAppStores().getXkwKbList(
                courseStageId,classGradeId,subjectId,page,200
        ), new BaseObserver<BaseModel<XkwKbAndVerInfo>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<XkwKbAndVerInfo> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null) {
                        // Versions are shown first and on their own. For example, a reply with two
                        // versions and an empty textbook page calls showVersions and then
                        // showKbError with DATA_EMPTY.
                        if (model.getData().getVersions() != null && !model.getData().getVersions().isEmpty()) {
                            getMvpView().showVersions(model.getData().getVersions());
                        }
                        if (model.getData().getPage() != null && model.getData().getPage().getList() != null && !model.getData().getPage().getList().isEmpty()) {
                            // Only the inner page object is passed on, not the whole BaseModel as
                            // in the home presenters.
                            getMvpView().showKbPage(model.getData().getPage());
                        } else {
                            showError("com.fenvorix.spk.DATA_EMPTY");
                        }
                    } else {
                        // A null payload skips showVersions as well and reports DATA_EMPTY.
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String errorMessage) {
                if (getMvpView() == null) return;
                getMvpView().showKbError(errorMessage);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void getKcLists(String courseSystemId) {
        // courseSystemId is sent as stageId, and no app id is posted with it.
        addSubscription(getAppStores().getXkwKmList(courseSystemId), new BaseObserver<BaseModel<List<XkwXkInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<XkwXkInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        getMvpView().showKmList(model);
                    } else {
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String errorMessage) {
                if (getMvpView() == null) return;
                // Empty or failed course lists are reported through showKmError.
                getMvpView().showKmError(errorMessage);
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
