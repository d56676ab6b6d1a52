package com.fenvorix.spk.mvp.login;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.UserEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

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
}
