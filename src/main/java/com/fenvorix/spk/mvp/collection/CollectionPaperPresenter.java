/*
 * Loads the user's favourite exam papers one page at a time and sends each answer to
 * ExamPaperView. A page with items goes to showExamPapers, while a server rejection or an empty
 * page goes through showError to showExamError. The uid is read from the attached view when the
 * request is built, and the request is handed to addSubscription.
 */
package com.fenvorix.spk.mvp.collection;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;

import app.ui.book.ExamPaperView;

/**
 * Favourite papers, 20 a page.
 */
public class CollectionPaperPresenter extends BasePresenter<ExamPaperView, CollectionStores> {

    public CollectionPaperPresenter(ExamPaperView view) {
        attachView(view);
    }

    /**
     * page is sent unchanged as pageNo. The uid comes from getMvpView() at call time, so a view
     * must be attached when this is called.
     */
    public void getCollectList(int page) {
        addSubscription(getAppStores().paperList(getMvpView().getUid(), page, 20),
                new BaseObserver<BaseModel<BasePage<ExamPaperModel>>>(getMvpView()) {
                    @Override
                    public void showError(String msg) {
                        if (getMvpView() != null) {
                            getMvpView().showExamError(msg);
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(BaseModel<BasePage<ExamPaperModel>> result) {
                        // Both isSuccess() and a status code of 1 must hold. If either fails, the
                        // server's message goes to the view as the error.
                        if (!(result.isSuccess() && result.getStatusCode() == 1)) {
                            showError(result.getMessage());
                        } else if (result.getData() == null || result.getData().getList() == null
                                || result.getData().getList().isEmpty()) {
                            // A null page, a null list or zero items is reported as an error with
                            // this key instead of being passed on. Asking for a page past the last
                            // one therefore ends in showExamError, not an empty list.
                            showError("com.fenvorix.spk.DATA_EMPTY");
                        } else {
                            getMvpView().showExamPapers(result);
                        }
                    }
                });
    }
}
