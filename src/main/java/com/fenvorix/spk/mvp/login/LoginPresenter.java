package com.fenvorix.spk.mvp.login;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.UserEntity;

import login.LoginView;

/**
 * Reads the phone from getAccount(), the image captcha from getCaptcha(), its id from
 * getInviteCode() and the SMS code from getPassword().
 */
public class LoginPresenter extends BasePresenter<LoginView, LoginStores> {

    public LoginPresenter(LoginView mvpView) {
        attachView(mvpView);
    }

    public void getCaptcha() {
        addSubscription(getAppStores().captcha(), new BaseObserver<BaseModel<CaptchaModel>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onNetworkError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<CaptchaModel> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                    getMvpView().onCaptchaResult(data);
                } else {
                    getMvpView().showError2(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void sendCode() {
        addSubscription(getAppStores().sendSms(getMvpView().getAccount(), getMvpView().getInviteCode(), getMvpView().getCaptcha()),
                new BaseObserver<BaseModel<String>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onNetworkError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<String> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onSmsSent(data);
                } else {
                    getMvpView().onVerifyFail(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void validCode() {
        addSubscription(getAppStores().loginByCode(getMvpView().getAccount(), getMvpView().getPassword()),
                new BaseObserver<BaseModel<UserEntity>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onNetworkError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<UserEntity> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                    getMvpView().onLoginSuccess(data);
                } else {
                    getMvpView().showError2(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
