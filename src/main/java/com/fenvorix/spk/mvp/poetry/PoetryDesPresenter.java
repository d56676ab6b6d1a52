/*
 * Handles one poem's detail screen. getContentList fetches the poem by id for the view's uid, and
 * onCollect sends a favourite toggle for a content id. Detail results reach onContentSuccess only
 * with non-null data, while failures and null data go to onContentError. Collect results go to
 * onCollectSuccess or onRequestError. The view must be attached when either call is made, because
 * its uid is read at request time.
 */
package com.fenvorix.spk.mvp.poetry;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PoetryDesBean;

import contract.PoetryDesView;

public class PoetryDesPresenter extends BasePresenter<PoetryDesView, PoetryStores> {

    public PoetryDesPresenter(PoetryDesView mvpView) {
        attachView(mvpView);
    }

    /**
     * 诗词详情
     */
    public void getContentList(String id) {
        addSubscription(getAppStores().contentInfo(getMvpView().getUid(), id), new BaseObserver<BaseModel<PoetryDesBean>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onContentError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<PoetryDesBean> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    // Only null data is rejected here; the fields inside the detail are passed on
                    // unchecked.
                    if (data.getData() == null)
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onContentSuccess(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    /**
     * 收藏 / 取消收藏
     */
    public void onCollect(String contentId) {
        addSubscription(getAppStores().collect(getMvpView().getUid(), contentId), new BaseObserver<BaseModel<Object>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onRequestError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<Object> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    // The payload is not read here; the view gets the whole model and must work
                    // out for itself whether the poem is now collected or not.
                    getMvpView().onCollectSuccess(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
