/*
 * Fetches one model essay by id and passes it to CompositionDesView, hiding the page's loading
 * state first. A rejected answer or missing data ends in onError. Nothing happens if the view is
 * detached.
 */
package com.fenvorix.spk.mvp.composition;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.ModelTextBean;

import contract.CompositionDesView;

public class CompositionDesPresenter extends BasePresenter<CompositionDesView, CompositionDesStores> {

    public CompositionDesPresenter(CompositionDesView mvpView) {
        attachView(mvpView);
    }

    /**
     * 范文详情；成功时先关掉页面的加载框
     */
    public void getDetails(String id) {
        addSubscription(getAppStores().modelTextInfo(id), new BaseObserver<BaseModel<ModelTextBean>>(getMvpView()) {
            @Override
            public void showError(String errorMsg) {
                // Returns silently once the view is detached, since the answer can outlive the
                // screen.
                if (getMvpView() == null) return;
                getMvpView().onError(errorMsg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<ModelTextBean> data) {
                if (getMvpView() == null) return;
                // All three conditions must hold. A successful answer with null data goes through
                // showError with the server's message, not a fixed empty-data key.
                if (data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                    getMvpView().hide(-1, "");
                    getMvpView().onDetailsLoaded(data);
                } else {
                    // This routes back through this observer's own showError, so the detached-view
                    // check applies here too.
                    showError(data.getMessage());
                }
            }
        });
    }
}
