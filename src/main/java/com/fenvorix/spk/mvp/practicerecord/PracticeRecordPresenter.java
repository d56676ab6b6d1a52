/*
 * Loads the user's practice subjects, and the first page of records for one subject, and sends
 * each to PracticeRecordView. A reply is accepted only when isSuccess() holds and its status code
 * is 1. Otherwise its message goes through showError to the view's showError.
 */
package com.fenvorix.spk.mvp.practicerecord;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PracticeRecordInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import java.util.List;

import contract.PracticeRecordView;

/**
 * Practice records: the subject tabs (PracticeRecordActivity) and one subject's records
 * (PracticeRecordFragment).
 */
public class PracticeRecordPresenter extends BasePresenter<PracticeRecordView, PracticeRecordStores> {

    public PracticeRecordPresenter(PracticeRecordView mvpView) {
        attachView(mvpView);
    }

    public void getSubjectList() {
        // The uid is taken from the view at call time, so a view must be attached.
        addSubscription(getAppStores().subjectList(getMvpView().getUid()), new BaseObserver<BaseModel<List<XkwXkInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<XkwXkInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    // The subject list is passed on as returned, with no check for null or empty,
                    // so an empty list still reaches showCourses.
                    getMvpView().showCourses(model.getData());
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showError(msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void getRecordList(String courseId) {
        // Only the first page is requested, with page size 20, so records past the twentieth are
        // not loaded by this method.
        addSubscription(getAppStores().recordList(getMvpView().getUid(), courseId, 1, 20), new BaseObserver<BaseModel<BasePage<PracticeRecordInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<BasePage<PracticeRecordInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && model.getData().getList() != null && !model.getData().getList().isEmpty()) {
                        getMvpView().showRecords(model.getData());
                    } else {
                        // An empty or missing record list is reported through showError with the
                        // DATA_EMPTY marker instead of calling showRecords.
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showError(msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
