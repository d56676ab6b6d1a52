/*
 * Backs the membership page. It loads the plan list and a single activity plan, creates pay orders
 * through wxPay or aliPay for a chosen plan, and loads the user's info, each with the uid read
 * from the view at call time. Each observer accepts a reply only when it is non-null, isSuccess()
 * holds and the status code is 1. It then maps the outcome to its own view callbacks, so showError
 * and a rejected reply can land on different methods.
 */
package com.fenvorix.spk.mvp.vip;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.VipInfo;
import com.fenvorix.spk.model.WxPayModel;

import java.util.List;

public class VipPresenter extends BasePresenter<VipView, VipStores> {

    public VipPresenter(VipView mvpView) {
        attachView(mvpView);
    }

    public void getVipList() {
        addSubscription(getAppStores().vipList(getMvpView().getUid()), new BaseObserver<BaseModel<List<VipInfo>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onErrorMessage(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<VipInfo>> data) {
                if (getMvpView() == null) return;
                // Three outcomes here. An accepted reply with at least one plan gives onVipList.
                // An accepted reply with null or empty data gives onFailure with
                // com.fenvorix.spk.DATA_EMPTY. Anything else gives onFailure with the server
                // message or an empty string.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    if (data.getData() == null || data.getData().size() <= 0)
                        getMvpView().onFailure("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onVipList(data);
                } else {
                    getMvpView().onFailure(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void getActivityVip() {
        addSubscription(getAppStores().activityVip(getMvpView().getUid()), new BaseObserver<BaseModel<VipInfo>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onErrorMessage(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<VipInfo> data) {
                if (getMvpView() == null) return;
                // With no else branch, a missing or rejected activity plan gives no callback; only
                // showError reaches onErrorMessage.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                    getMvpView().onVipInfo(data);
                }
            }
        });
    }

    /**
     * 微信支付
     */
    public void onPay(String vipId) {
        addSubscription(getAppStores().wxPay(getMvpView().getUid(), vipId), new BaseObserver<BaseModel<WxPayModel>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<WxPayModel> data) {
                if (getMvpView() == null) return;
                // A wxPay order also needs non-null data; accepted but empty counts as failure and
                // goes to onError.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                    getMvpView().onWxPayOrder(data);
                } else {
                    getMvpView().onError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    /**
     * 支付宝支付
     */
    public void onAlipayPay(String vipId) {
        addSubscription(getAppStores().aliPay(getMvpView().getUid(), vipId), new BaseObserver<BaseModel<String>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<String> data) {
                if (getMvpView() == null) return;
                // Only the status is checked here; the String order data is passed inside the
                // model as is.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onStringResult(data);
                } else {
                    getMvpView().onError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void getUserInfo() {
        addSubscription(getAppStores().userInfo(getMvpView().getUid()), new BaseObserver<BaseModel<UserEntity>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onUserInfoError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<UserEntity> data) {
                if (getMvpView() == null) return;
                // Both showError and a rejected reply end in onUserInfoError.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onUserInfo(data);
                } else {
                    getMvpView().onUserInfoError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
