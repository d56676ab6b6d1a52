/*
 * Retrofit service with two form-encoded POST calls, both keyed by appexpId: one fetches app info
 * carrying the customer service link for a version code, the other a list of banner items for a
 * given type.
 */
package com.fenvorix.spk.mvp.help;

import com.fenvorix.spk.model.AppInfoBean;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CustomerServiceStores {

    @POST("app/member/u/getapp")
    @FormUrlEncoded
    Observable<BaseModel<AppInfoBean>> getCustomerServiceLink(@Field("appexpId") String appexpId, @Field("versionCode") String versionCode);
    @POST("app/article/u/bannerList")
    @FormUrlEncoded
    Observable<BaseModel<List<BannerInfo>>> getHelpList(@Field("appexpId") String appexpId, @Field("type") String type);
}
