/*
 * Fetches the grade list through the njList call of HomeKcStores and routes the outcome to
 * NjChoseView. A non-empty list goes to onNjListLoaded as the whole model. A failed status, a
 * status code other than 1, or a null or empty list ends in showLoadError. The view is attached in
 * the constructor and must still be attached when getNjList is called.
 */
package com.fenvorix.spk.mvp.nj_chose;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.NjInfo;
import com.fenvorix.spk.mvp.home.HomeKcStores;

import java.util.List;

import njchose.NjChoseView;

/**
 * Loads the micro-lesson grade tree (app/evideo/u/treeCourseCategory) for the grade picker.
 */
public class NjChosePresenter extends BasePresenter<NjChoseView, HomeKcStores> {
    public NjChosePresenter(NjChoseView mvpView) {
        this.attachView(mvpView);
    }

    public void getNjList() {
        addSubscription(getAppStores().njList("YOUR_APPEXP_ID"), new BaseObserver<BaseModel<List<NjInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<NjInfo>> model) {
                if (getMvpView() == null) return;
                // Both isSuccess and a status code of exactly 1 are required; if either fails, the
                // server message becomes the error text.
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        getMvpView().onNjListLoaded(model);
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
                getMvpView().showLoadError(errorMessage);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
