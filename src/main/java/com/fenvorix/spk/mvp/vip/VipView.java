/*
 * Callbacks the VIP presenter calls on the page. Failures arrive through four methods, onFailure,
 * onErrorMessage, onError and onUserInfoError. Which one fires depends on the request and on
 * whether showError or a rejected reply produced it.
 */
package com.fenvorix.spk.mvp.vip;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.VipInfo;
import com.fenvorix.spk.model.WxPayModel;

import java.util.List;

/**
 * 开通会员页
 */
public interface VipView extends BaseView {

    void onVipList(BaseModel<List<VipInfo>> model);

    void onFailure(String msg);

    void onErrorMessage(String msg);

    void onVipInfo(BaseModel<VipInfo> model);

    void onWxPayOrder(BaseModel<WxPayModel> model);

    void onStringResult(BaseModel<String> model);

    void onError(String msg);

    void onUserInfo(BaseModel<UserEntity> model);

    void onUserInfoError(String msg);
}
