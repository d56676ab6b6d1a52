/*
 * Declares the three form-encoded POST calls the settings presenter uses: a version check keyed by
 * versionCode, and logout and consent withdrawal keyed by uid. Each returns an Observable of a
 * BaseModel, with CheckInfo for the version check and a String for the other two.
 */
package com.fenvorix.spk.mvp.setting;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CheckInfo;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SettingStores {

    /**
     * 检查更新：有比 versionCode 新的版本时返回它，否则 data 为空
     */
    @POST("app/member/u/checkVersion")
    @FormUrlEncoded
    Observable<BaseModel<CheckInfo>> checkVersion(@Field("versionCode") String versionCode);

    /**
     * 退出登录
     */
    @POST("app/member/u/logout")
    @FormUrlEncoded
    Observable<BaseModel<String>> logout(@Field("uid") String uid);

    /**
     * 撤回同意（隐私协议）
     */
    @POST("app/member/u/cancelLink")
    @FormUrlEncoded
    Observable<BaseModel<String>> cancelLink(@Field("uid") String uid);
}
