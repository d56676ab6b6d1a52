/*
 * Declares the Retrofit POST calls for sign-in and account binding: an image captcha, sending an
 * SMS code guarded by that captcha, login by SMS code or WeChat code, binding WeChat to an
 * account, and confirming which of two accounts a merge keeps. captcha sends no fields and so has
 * no @FormUrlEncoded. The other five post their arguments as form fields, and all six return an
 * RxJava Observable of BaseModel.
 */
package com.fenvorix.spk.mvp.login;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.WxOrTelUserInfo;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * LoginPresenter calls all six methods through getAppStores().
 */
public interface LoginStores {

    /**
     * 图形验证码（无参数，不是表单请求）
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
     * 短信验证码登录
     */
    @POST("app/member/u/loginByCode")
    @FormUrlEncoded
    Observable<BaseModel<UserEntity>> loginByCode(@Field("phone") String phone, @Field("code") String code);

    /**
     * 微信授权码登录
     */
    @POST("app/member/u/loginByWx")
    @FormUrlEncoded
    Observable<BaseModel<UserEntity>> loginByWx(@Field("code") String code);

    /**
     * 当前账号绑定微信；微信已属另一账号时返回两个账号供选择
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
