/*
 * Declares two form-encoded POST calls for the splash stage. isShow answers a Boolean for a named
 * switch key. advActivate sends app, user and device identifiers, plus channel and invite data, in
 * one request. Of the two, only isShow is called by SplashPresenter.
 */
package com.fenvorix.spk.mvp.splash;

import com.fenvorix.spk.model.BaseModel;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SplashStores {

    /**
     * 远程开关：key 是否打开
     */
    @POST("app/config/u/isShow")
    @FormUrlEncoded
    Observable<BaseModel<Boolean>> isShow(@Field("key") String key);

    /**
     * 设备激活（广告渠道，每台设备一次）
     */
    @POST("app/adv/u/advActivate")
    @FormUrlEncoded
    Observable<BaseModel<Object>> advActivate(@Field("appKey") String appKey, @Field("uid") String uid,
                                              @Field("imei") String imei, @Field("oaid") String oaid,
                                              @Field("gaid") String gaid, @Field("packageName") String packageName,
                                              @Field("inviteCode") String inviteCode, @Field("mac") String mac,
                                              @Field("channel") String channel, @Field("deviceInfo") String deviceInfo);
}
