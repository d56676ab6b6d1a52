/*
 * Loads, for a ChoseView, the subjects of a stage and the knowledge points of a subject, each
 * request passed to addSubscription with its own BaseObserver. Both loads follow one rule: a reply
 * counts only when isSuccess() holds, the status code is 1 and the data list is non-null and
 * non-empty. An empty or null list is reported as the "com.fenvorix.spk.DATA_EMPTY" key, and any
 * other failure as the server's message. Subject results go to onSubjectsLoaded or onLoadFailed,
 * and knowledge-point results to onZsdLoaded or onZsdLoadFailed, so the view can tell which of the
 * two loads failed.
 */
package com.fenvorix.spk.mvp.xkw_zsd;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.model.xkw.XkwZsdInfo;

import java.util.List;

import contract.ChoseView;

/**
 * Subjects of a stage and the knowledge points of a subject for a ChoseView.
 */
public class XkwZsdChosePresenter extends BasePresenter<ChoseView, XkwZsdChoseStores> {
    public XkwZsdChosePresenter(ChoseView mvpView) {
        this.attachView(mvpView);
    }

    public void getKmLists(String stageId) {
        addSubscription(getAppStores().getXkwKmList(stageId), new BaseObserver<BaseModel<List<XkwXkInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<XkwXkInfo>> model) {
                // The view may have been detached while the request was in flight; nothing is
                // delivered then.
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        getMvpView().onSubjectsLoaded(model);
                    } else {
                        // A fixed key rather than readable text, so views can compare against it
                        // and tell "nothing there" apart from a real error.
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    showError(model.getMessage());
                }
            }

            // Overridden so that the empty-data and failed-status cases above both end in
            // onLoadFailed.
            @Override
            public void showError(String errorMessage) {
                if (getMvpView() == null) return;
                getMvpView().onLoadFailed(errorMessage);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void getKbLists(String courseId) {
        addSubscription(getAppStores().getXkwZsdList(courseId), new BaseObserver<BaseModel<List<XkwZsdInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<XkwZsdInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        getMvpView().onZsdLoaded(model);
                    } else {
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    showError(model.getMessage());
                }
            }

            // Failures of the knowledge-point load go to onZsdLoadFailed, kept apart from the
            // subject load's onLoadFailed.
            @Override
            public void showError(String errorMessage) {
                if (getMvpView() == null) return;
                getMvpView().onZsdLoadFailed(errorMessage);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
