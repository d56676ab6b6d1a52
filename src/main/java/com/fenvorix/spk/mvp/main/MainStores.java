/*
 * Declares the form POST that sends the app's version code and receives update information as a
 * BaseModel of CheckInfo.
 */
package com.fenvorix.spk.mvp.main;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CheckInfo;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MainStores {

    /**
     * 版本检查
     */
    @POST("app/member/u/checkVersion")
    @FormUrlEncoded
    Observable<BaseModel<CheckInfo>> checkVersion(@Field("versionCode") String versionCode);
}
