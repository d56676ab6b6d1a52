/*
 * Loads the user's downloaded exam papers one page at a time. Each successful page goes to
 * MyDownloadView.onListLoaded, and anything else goes to showError6.
 */
package com.fenvorix.spk.mvp.myDownload;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;

import mydownload.MyDownloadView;

public class MyDownloadPresenter extends BasePresenter<MyDownloadView, MyDownloadStores> {

    /**
     * Sent as pageSize on every loadDownloadList request.
     */
    private static final int PAGE_SIZE = 20;

    public MyDownloadPresenter(MyDownloadView mvpView) {
        attachView(mvpView);
    }

    public void loadDownloadList(int pageNo) {
        // The uid is read from the view when the request is built, so a view must be attached.
        addSubscription(getAppStores().myDownloads(getMvpView().getUid(), pageNo, PAGE_SIZE), new BaseObserver<BaseModel<BasePage<ExamPaperModel>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showError6(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<BasePage<ExamPaperModel>> data) {
                if (getMvpView() == null) return;
                // Unlike the collection lists, an empty or null page is not an error here. Any
                // successful answer, even with no items, reaches onListLoaded, so the view must
                // handle empty pages itself.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onListLoaded(data);
                } else {
                    // A null body becomes an empty message.
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
