/*
 * Loads the introduction and appreciation entries for one author id and hands the whole model to
 * PoetDesView.onIntroLoaded. Unlike the other poetry presenters, it reports only null data as
 * DATA_EMPTY, so an empty list still reaches onIntroLoaded. Server failures and null responses go
 * to onRequestFailed.
 */
package com.fenvorix.spk.mvp.poetry;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PoetryAppreciateBean;

import java.util.List;

import contract.PoetDesView;

public class PoetDesPresenter extends BasePresenter<PoetDesView, PoetryStores> {

    public PoetDesPresenter(PoetDesView mvpView) {
        attachView(mvpView);
    }

    /**
     * 诗人简介与赏析
     */
    public void getAuthorIntroList(String authorId) {
        addSubscription(getAppStores().authorIntroList(authorId), new BaseObserver<BaseModel<List<PoetryAppreciateBean>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onRequestFailed(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<PoetryAppreciateBean>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    // Only null is checked here, so an author with no entries is shown as an empty
                    // success rather than an error.
                    if (data.getData() == null)
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onIntroLoaded(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
