/*
 * Asks the server whether a remote switch is on and passes the answer, or the failure, back to the
 * splash view. The key is passed along with it, so one view can tell several switch lookups apart.
 */
package com.fenvorix.spk.mvp.splash;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;

import view.BaseView;

public class SplashPresenter extends BasePresenter<BaseView, SplashStores> {

    public SplashPresenter(BaseView view) {
        attachView(view);
    }

    /**
     * Reads the remote switch key: its value goes to onSwitchChanged; when it can't be read, onKeyEvent lets the
     * flow go on with the default.
     */
    public void onShow(String key) {
        addSubscription(getAppStores().isShow(key), new BaseObserver<BaseModel<Boolean>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() != null) {
                    getMvpView().onKeyEvent(msg, key);
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(BaseModel<Boolean> result) {
                // Only isSuccess() with status code 1 counts; any other reply goes through
                // showError and ends in onKeyEvent with the server message.
                if (result.isSuccess() && result.getStatusCode() == 1) {
                    if (getMvpView() != null) {
                        // getData() is passed on unchecked.
                        getMvpView().onSwitchChanged(result.getData(), key);
                    }
                } else {
                    showError(result.getMessage());
                }
            }
        });
    }
}
