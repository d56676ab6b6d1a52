/*
 * Declares the two Retrofit form-POST endpoints that HomeKbPresenter calls, each returning an
 * RxJava Observable of the BaseModel wrapper.
 */
package com.fenvorix.spk.mvp.home;

import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HomeKbStores {
    @FormUrlEncoded
    @POST("app/article/u/bannerList")
    Observable<BaseModel<List<BannerInfo>>> getBannerList(@Field("appexpId") String applicationId);

    /**
     * Parameter names differ from the wire names: subjectId is posted as pid and editionId as
     * name, with paging carried in pageNo and pageSize.
     */
    @FormUrlEncoded
    @POST("app/evideo/u/listCourseList")
    Observable<BaseModel<BasePage<KbInfo>>> getKbList(
            @Field("appexpId") String applicationId,
            @Field("pid") String subjectId,
            @Field("name") String editionId, @Field("pageNo") int pageNo,
            @Field("pageSize") int pageSize);

}
