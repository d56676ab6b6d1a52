/*
 * Drives three settings actions against the server: the version check, logout and withdrawing
 * consent. Each sends its request through the store and answers the view with the same rule. A
 * non-null reply with isSuccess() true and status code 1 goes to the success callback. Anything
 * else goes to the failure callback, with the server message or an empty string. Every callback
 * returns early once the view is gone.
 */
package com.fenvorix.spk.mvp.setting;

import com.fenvorix.spk.App;
import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CheckInfo;

import setting.SettingView;

public class SettingPresenter extends BasePresenter<SettingView, SettingStores> {

    public SettingPresenter(SettingView mvpView) {
        attachView(mvpView);
    }

    public void onUpdateVersion() {
        // Sends the app's own version code from App.instance; onVersionChecked receives the whole
        // model unchecked, so its data may be null.
        addSubscription(getAppStores().checkVersion(App.instance.getVersionCode()), new BaseObserver<BaseModel<CheckInfo>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onVersionCheckFailed(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<CheckInfo> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onVersionChecked(data);
                } else {
                    // Rejected replies call the view directly rather than through showError; both
                    // end in onVersionCheckFailed.
                    getMvpView().onVersionCheckFailed(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void logout() {
        // The uid is read from the view when the request is built, before any callback runs.
        addSubscription(getAppStores().logout(getMvpView().getUid()), new BaseObserver<BaseModel<String>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onLogoutFailed(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<String> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onLogoutSuccess(data);
                } else {
                    getMvpView().onLogoutFailed(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void onCancelLink() {
        // Same flow as logout, with the uid sent to cancelLink and the outcome routed to the
        // cancel-link callbacks.
        addSubscription(getAppStores().cancelLink(getMvpView().getUid()), new BaseObserver<BaseModel<String>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onCancelLinkFailed(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<String> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onCancelLinkSuccess(data);
                } else {
                    getMvpView().onCancelLinkFailed(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
