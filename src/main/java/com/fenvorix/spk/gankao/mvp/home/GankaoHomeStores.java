/*
 * Retrofit declaration of the home banner request: a form-encoded POST carrying one appexpId
 * field, returning the wrapped banner list as an Observable that the home presenter subscribes to.
 */
package com.fenvorix.spk.gankao.mvp.home;

import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GankaoHomeStores {

    /**
     * 获取轮播图
     *
     * @param appexpId 取值为：文章模块 02d420261a3240b282a78fd660e9a9cf
     */
    @POST("app/article/u/bannerList")
    @FormUrlEncoded
    Observable<BaseModel<List<BannerInfo>>> getBannerList(@Field("appexpId") String appexpId);

}
