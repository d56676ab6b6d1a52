/*
 * Declares the form-encoded POST calls of the membership page, each keyed by uid: the plan list,
 * one activity plan, order creation through wxPay or aliPay, and the user's info. wxPay answers a
 * WxPayModel while aliPay answers its order as a String.
 */
package com.fenvorix.spk.mvp.vip;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.VipInfo;
import com.fenvorix.spk.model.WxPayModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VipStores {

    /**
     * 会员套餐列表
     */
    @POST("app/vip/u/vipList")
    @FormUrlEncoded
    Observable<BaseModel<List<VipInfo>>> vipList(@Field("uid") String uid);

    /**
     * 挽留活动套餐
     */
    @POST("app/vip/u/activityVip")
    @FormUrlEncoded
    Observable<BaseModel<VipInfo>> activityVip(@Field("uid") String uid);

    /**
     * 微信支付下单
     */
    @POST("app/vip/u/wxPay")
    @FormUrlEncoded
    Observable<BaseModel<WxPayModel>> wxPay(@Field("uid") String uid, @Field("vipId") String vipId);

    /**
     * 支付宝下单，返回订单信息
     */
    @POST("app/vip/u/aliPay")
    @FormUrlEncoded
    Observable<BaseModel<String>> aliPay(@Field("uid") String uid, @Field("vipId") String vipId);

    /**
     * 用户信息
     */
    @POST("app/member/u/userInfo")
    @FormUrlEncoded
    Observable<BaseModel<UserEntity>> userInfo(@Field("uid") String uid);
}
