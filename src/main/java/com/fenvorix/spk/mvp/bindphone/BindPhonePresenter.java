/*
 * Runs the binding flow in steps. getCaptcha fetches an image captcha. sendCode sends an SMS using
 * the phone, captcha id and captcha text held by the view. bind submits uid, openId, phone and SMS
 * code; bindWechat binds with a WeChat auth code instead. Both binds report through BindObserver,
 * which asks the view to choose when the answer holds two members; bindingConfirm then posts both
 * member ids and the chosen one.
 */
package com.fenvorix.spk.mvp.bindphone;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.WxOrTelUserInfo;

import bindphone.CaptchaView;

/**
 * Binds a phone (captcha, SMS code) or a WeChat (auth code) to the account of getUid(). When the phone or the
 * WeChat already has an account of its own, the answer holds both accounts and the user picks the one to keep.
 */
public class BindPhonePresenter extends BasePresenter<CaptchaView, BindPhoneStores> {

    public BindPhonePresenter(CaptchaView mvpView) {
        attachView(mvpView);
    }

    public void getCaptcha() {
        addSubscription(getAppStores().captcha(), new BaseObserver<BaseModel<CaptchaModel>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onCaptchaFail(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<CaptchaModel> data) {
                if (getMvpView() == null) return;
                // A success envelope with null data counts as a failure, so onCaptchaSuccess is
                // only called with a captcha present.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                    getMvpView().onCaptchaSuccess(data);
                } else {
                    getMvpView().onCaptchaFail(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void sendCode() {
        // The view is told before the request is made. The outcome then arrives as
        // onSendCodeSuccess or onSendCodeFail.
        getMvpView().onSendCodeStart();
        // The phone, captcha id and captcha text are read from the view at call time, so they must
        // be filled in before sendCode runs.
        addSubscription(getAppStores().sendSms(getMvpView().getPhone(), getMvpView().getCaptchaId(), getMvpView().getCaptcha()),
                new BaseObserver<BaseModel<String>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onSendCodeFail(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<String> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onSendCodeSuccess(data);
                } else {
                    getMvpView().onSendCodeFail(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void bind() {
        // All four values come from the view at call time. The answer is handled by BindObserver,
        // the same as for bindWechat.
        addSubscription(getAppStores().bindPhone(getMvpView().getUid(), getMvpView().getOpenId(), getMvpView().getPhone(), getMvpView().getSmsCode()),
                new BindObserver());
    }

    public void bindWechat(String code) {
        // The WeChat auth code is passed in by the caller, not read from the view.
        addSubscription(getAppStores().bindWx(getMvpView().getUid(), code), new BindObserver());
    }

    public void bindingConfirm(WxOrTelUserInfo info, String memberId) {
        // info should be the WxOrTelUserInfo given to showAccountChoice. Its phone and WeChat
        // member ids are sent along with memberId, the account to keep.
        addSubscription(getAppStores().bindingConfirm(info.getTelMemberId(), info.getWxMemberId(), memberId),
                new BaseObserver<BaseModel<UserEntity>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onBindFail(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<UserEntity> data) {
                if (getMvpView() == null) return;
                // The merged account comes back as a UserEntity. As with the captcha, a success
                // envelope with null data counts as a failure.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                    getMvpView().onBindSuccess(data);
                } else {
                    getMvpView().onBindFail(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    /** The bound user, or both accounts to choose from. */
    public class BindObserver extends BaseObserver<BaseModel<WxOrTelUserInfo>> {

        public BindObserver() {
            super(getMvpView());
        }

        @Override
        public void showError(String msg) {
            if (getMvpView() == null) return;
            getMvpView().onBindFail(msg);
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onSuccess(BaseModel<WxOrTelUserInfo> data) {
            if (getMvpView() == null) return;
            if (data != null && data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                // Both members being present means the phone or WeChat already had an account of
                // its own, so the user must choose. If either is missing, the bind is treated as
                // done.
                if (data.getData().getWxMember() != null && data.getData().getTelMember() != null) {
                    getMvpView().showAccountChoice(data.getData());
                } else {
                    getMvpView().onBindSuccess((BaseModel) data);
                }
            } else {
                getMvpView().onBindFail(data == null ? "" : data.getMessage());
            }
        }
    }
}
