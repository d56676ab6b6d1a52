/*
 * Runs a keyword search for exam papers one page at a time and passes the page or an error message
 * to the view. search sends the keyword, the page number and a fixed page size through the store,
 * and onSuccess accepts a reply only when it is non-null, isSuccess() holds and the status code is
 * 1.
 */
package com.fenvorix.spk.mvp.searchpaper;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;

import searchpaper.SearchPaperView;

public class SearchPaperPresenter extends BasePresenter<SearchPaperView, SearchPaperStores> {

    /**
     * Sent as pageSize on every search, so callers only choose the page number.
     */
    private static final int PAGE_SIZE = 20;

    public SearchPaperPresenter(SearchPaperView mvpView) {
        attachView(mvpView);
    }

    public void search(String keyword, int pageNo) {
        addSubscription(getAppStores().search(keyword, pageNo, PAGE_SIZE), new BaseObserver<BaseModel<BasePage<ExamPaperModel>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onSearchError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<BasePage<ExamPaperModel>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onPaperListLoaded(data);
                } else {
                    // Any rejected reply, a null one included, goes through showError, so the view
                    // gets onSearchError with the server message or an empty string.
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
