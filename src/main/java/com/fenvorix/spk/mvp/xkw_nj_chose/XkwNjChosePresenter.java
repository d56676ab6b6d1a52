/*
 * Uses the store interface from the xkw_zsd package rather than one of its own. getXkwNjList calls
 * xkwNjList once and routes each outcome to either onStagesLoaded or onLoadFailed.
 */
package com.fenvorix.spk.mvp.xkw_nj_chose;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwNjInfo;
import com.fenvorix.spk.mvp.xkw_zsd.XkwZsdChoseStores;

import java.util.List;

import grade.XkwNjChoseView;

/**
 * Loads the xkw stages and their grades (app/xkw/u/stageList) for the grade picker.
 */
public class XkwNjChosePresenter extends BasePresenter<XkwNjChoseView, XkwZsdChoseStores> {
    public XkwNjChosePresenter(XkwNjChoseView mvpView) {
        this.attachView(mvpView);
    }

    public void getXkwNjList() {
        addSubscription(getAppStores().xkwNjList(), new BaseObserver<BaseModel<List<XkwNjInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<XkwNjInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    // An accepted reply must carry at least one stage. Null or empty data becomes
                    // a failure with com.fenvorix.spk.DATA_EMPTY, so onStagesLoaded never gets an
                    // empty list.
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        getMvpView().onStagesLoaded(model);
                    } else {
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    // Rejected replies pass the server message through showError to onLoadFailed.
                    showError(model.getMessage());
                }
            }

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
}
