/*
 * Loads three lists for a MatchView through HomeKcStores: a 20-item page of courses, the
 * categories under one parent id, and the category tree. All three follow the same shape.
 * addSubscription pairs the store Observable with an observer built on the view. A reply counts
 * only when isSuccess() is true, the status code is 1 and its list is non-empty, and every other
 * result is passed to that observer's showError. Each request reports failure through a different
 * view callback, so the view can tell which list failed from which method is called.
 */
package com.fenvorix.spk.mvp.home;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;
import com.fenvorix.spk.model.NjInfo;

import java.util.List;

import app.jalvilio.match.MatchView;

public class HomeKcPresenter extends BasePresenter<MatchView, HomeKcStores> {
    public HomeKcPresenter(MatchView mvpView) {
        this.attachView(mvpView);
    } // 构造方法，传入 View，并将 View 与 Presenter 形成连接

    /**
     * Posts to the same listCourseList path as HomeKbPresenter.getKbList with page size 20, but
     * empty or failed pages reach the view through showCourseError.
     */
    public void getKbList(String subjectId, String editionId, int pageIndex) {
        addSubscription(getAppStores().getKbList("YOUR_APPEXP_ID", subjectId, editionId, pageIndex, 20), new BaseObserver<BaseModel<BasePage<KbInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<BasePage<KbInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    // size() > 0 is the non-empty test, and the null body and null list checks
                    // come first so size() is never called on null.
                    if (model.getData() != null && model.getData().getList() != null && model.getData().getList().size() > 0) {
                        getMvpView().showKbPage(model);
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
                getMvpView().showCourseError(errorMessage);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * courseSystemId is posted as pid to listCourseCategory, and a non-empty NjInfo list is handed
     * to showSubjectList.
     */
    public void getKcList(String courseSystemId) {
        addSubscription(getAppStores().getKcList("YOUR_APPEXP_ID", courseSystemId), new BaseObserver<BaseModel<List<NjInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<NjInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && model.getData().size() > 0) {
                        getMvpView().showSubjectList(model);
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
                // Category failures use showNjError, so an empty category list arrives there as
                // the DATA_EMPTY key.
                getMvpView().showNjError(errorMessage);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Takes no arguments, because the tree endpoint is queried with the app id only. A non-empty
     * result goes to showNjList, and failures are delivered through showKbError.
     */
    public void getNjList() {
        addSubscription(getAppStores().njList("YOUR_APPEXP_ID"), new BaseObserver<BaseModel<List<NjInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<NjInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && model.getData().size() > 0) {
                        getMvpView().showNjList(model);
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
                getMvpView().showKbError(errorMessage);
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
