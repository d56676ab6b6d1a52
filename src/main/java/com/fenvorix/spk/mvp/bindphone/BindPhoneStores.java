/*
 * Retrofit endpoints under app/member/u for binding a phone or WeChat to the current account.
 * captcha posts no body; the other calls post form-encoded fields. bindPhone and bindWx answer
 * with WxOrTelUserInfo, which holds two accounts when the phone or WeChat already has one.
 * bindingConfirm merges those two accounts, keeps memberId and returns the resulting UserEntity.
 */
package com.fenvorix.spk.mvp.bindphone;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.WxOrTelUserInfo;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Call order for a phone bind: captcha, then sendSms with the captcha id and the captcha text
 * typed by the user, then bindPhone with the SMS code.
 */
public interface BindPhoneStores {

    /**
     * 图形验证码
     */
    @POST("app/member/u/captcha")
    Observable<BaseModel<CaptchaModel>> captcha();

    /**
     * 发送短信验证码
     */
    @POST("app/member/u/sendSms")
    @FormUrlEncoded
    Observable<BaseModel<String>> sendSms(@Field("phone") String phone, @Field("captchaId") String captchaId, @Field("captcha") String captcha);

    /**
     * 绑定手机号；手机号已属另一账号时返回两个账号供选择
     */
    @POST("app/member/u/bindPhone")
    @FormUrlEncoded
    Observable<BaseModel<WxOrTelUserInfo>> bindPhone(@Field("uid") String uid, @Field("openId") String openId, @Field("phone") String phone, @Field("code") String code);

    /**
     * 绑定微信；微信已属另一账号时返回两个账号供选择
     */
    @POST("app/member/u/bindWx")
    @FormUrlEncoded
    Observable<BaseModel<WxOrTelUserInfo>> bindWx(@Field("uid") String uid, @Field("code") String code);

    /**
     * 两个账号合并，保留 memberId
     */
    @POST("app/member/u/bindingConfirm")
    @FormUrlEncoded
    Observable<BaseModel<UserEntity>> bindingConfirm(@Field("telMemberId") String telMemberId, @Field("wxMemberId") String wxMemberId, @Field("memberId") String memberId);
}
