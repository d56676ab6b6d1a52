/*
 * Runs the account flows of the login screen against LoginStores: fetching an image captcha,
 * sending an SMS code with it, logging in by phone and code or by a WeChat authorisation code,
 * binding WeChat to the logged-in account, and confirming a merge when both accounts exist.
 * sendCode needs the captcha from getCaptcha, and validCode needs the SMS code that sendCode
 * triggered. bindWechat may hand back two accounts, which bindingConfirm then takes along with the
 * member id to keep. Each observer drops the answer once the view is detached and treats a null
 * BaseModel as a failure with an empty message.
 */
package com.fenvorix.spk.mvp.login;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.WxOrTelUserInfo;

import login.LoginView;

/**
 * Reads the phone from getAccount(), the image captcha from getCaptcha(), its id from
 * getInviteCode() and the SMS code from getPassword().
 */
public class LoginPresenter extends BasePresenter<LoginView, LoginStores> {

    public LoginPresenter(LoginView mvpView) {
        attachView(mvpView);
    }

    /**
     * sendCode later reads this captcha's id through getInviteCode(), so the view has to keep it
     * from onCaptchaResult.
     */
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
                    // Server rejections go to showError2, not to onNetworkError; only this
                    // observer's showError uses onNetworkError.
                    getMvpView().showError2(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void sendCode() {
        // The argument order matches sendSms(phone, captchaId, captcha). Swapping the last two
        // getters would send the typed captcha as its id.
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
                    // A rejected send goes to onVerifyFail; this is the only request here that
                    // uses it.
                    getMvpView().onVerifyFail(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void validCode() {
        // getPassword() holds the SMS code, which is sent as the code field.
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
                // A success without a user entity counts as failure, so onLoginSuccess only
                // receives non-null data.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                    getMvpView().onLoginSuccess(data);
                } else {
                    getMvpView().showError2(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    /**
     * Success and failure reach the same callbacks as validCode, so both login paths end in
     * onLoginSuccess or showError2.
     */
    public void loginWx(String code) {
        addSubscription(getAppStores().loginByWx(code), new BaseObserver<BaseModel<UserEntity>>(getMvpView()) {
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

    /**
     * The answer is the bound user, or both accounts (wxMember and telMember) when the WeChat has one of its own.
     */
    public void bindWechat(String code) {
        // Needs the logged-in uid from the view, unlike the two login calls.
        addSubscription(getAppStores().bindWx(getMvpView().getUid(), code), new BaseObserver<BaseModel<WxOrTelUserInfo>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                // Errors here go to showError2, not onNetworkError, so both kinds of binding
                // failure share one callback.
                getMvpView().showError2(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<WxOrTelUserInfo> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                    // Only when both members are present is it treated as a conflict needing a
                    // choice. With one or neither present, it is taken as a completed bind.
                    if (data.getData().getWxMember() != null && data.getData().getTelMember() != null) {
                        getMvpView().onWxBindInfo(data.getData());
                    } else {
                        // The raw BaseModel cast lets this answer reach onRegisterSuccess, so the
                        // payload the view gets there is a WxOrTelUserInfo.
                        getMvpView().onRegisterSuccess((BaseModel) data);
                    }
                } else {
                    getMvpView().showError2(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void bindingConfirm(WxOrTelUserInfo info, String memberId) {
        // Takes the two member ids from the WxOrTelUserInfo delivered by onWxBindInfo; memberId
        // names the account to keep.
        addSubscription(getAppStores().bindingConfirm(info.getTelMemberId(), info.getWxMemberId(), memberId),
                new BaseObserver<BaseModel<UserEntity>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showError2(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<UserEntity> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                    // The merged account arrives as a UserEntity through onRegisterSuccess, the
                    // same callback a plain bind reaches.
                    getMvpView().onRegisterSuccess(data);
                } else {
                    getMvpView().showError2(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
