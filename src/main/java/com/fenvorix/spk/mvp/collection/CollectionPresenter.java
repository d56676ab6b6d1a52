/*
 * Loads one page of the user's course list for RecordView. The uid, list kind, selected date and
 * type are taken from the view at call time and sent as the uid, tag, category and type fields of
 * listCollection. Pages with items go to onCollectionLoaded; server rejections and empty pages go
 * to showListError.
 */
package com.fenvorix.spk.mvp.collection;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;

import collection.RecordView;

/**
 * Study record: the courses studied on the view's date, 20 a page.
 */
public class CollectionPresenter extends BasePresenter<RecordView, CollectionStores> {

    public CollectionPresenter(RecordView view) {
        attachView(view);
    }

    /**
     * getListKind() fills the tag field and getSelectedDate() fills category. For tag 1, the date
     * therefore has to be in the yyyy-MM-dd form the store expects.
     */
    public void getCollectionList(int page) {
        addSubscription(getAppStores().listCollection(getMvpView().getUid(), getMvpView().getListKind(),
                getMvpView().getSelectedDate(), getMvpView().getType(), page, 20),
                new BaseObserver<BaseModel<BasePage<KbInfo>>>(getMvpView()) {
                    @Override
                    public void showError(String msg) {
                        // The answer can arrive after the screen is gone, so the error is dropped
                        // when no view is attached.
                        if (getMvpView() != null) {
                            getMvpView().showListError(msg);
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(BaseModel<BasePage<KbInfo>> result) {
                        // Both isSuccess() and a status code of 1 are required. Otherwise the
                        // server's message is shown.
                        if (!(result.isSuccess() && result.getStatusCode() == 1)) {
                            showError(result.getMessage());
                        } else if (result.getData() == null || result.getData().getList() == null
                                || result.getData().getList().isEmpty()) {
                            // A page with no items counts as an error. Paging one past the end
                            // therefore reaches showListError with this key.
                            showError("com.fenvorix.spk.DATA_EMPTY");
                        } else {
                            getMvpView().onCollectionLoaded(result);
                        }
                    }
                });
    }
}
