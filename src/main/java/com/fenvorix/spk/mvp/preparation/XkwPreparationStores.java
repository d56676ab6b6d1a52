/*
 * Declares the Retrofit form POST calls for exam preparation: courses by stage, packs by stage and
 * subject, and node videos by pack id.
 */
package com.fenvorix.spk.mvp.preparation;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwPreparationInfo;
import com.fenvorix.spk.model.xkw.XkwPreparationVideoInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface XkwPreparationStores {
    @FormUrlEncoded
    @POST("app/xkw/u/courseList")
    Observable<BaseModel<List<XkwXkInfo>>> getXkwKmList(@Field("stageId") String stageId);

    /**
     * Both ids travel together in one form body.
     */
    @FormUrlEncoded
    @POST("app/xkw/u/specialList")
    Observable<BaseModel<List<XkwPreparationInfo>>> getSpecialsList(@Field("stageId") String stageId,
                                                                  @Field("subjectId") String subjectId);

    @FormUrlEncoded
    @POST("app/xkw/u/specialNodeVideos")
    Observable<BaseModel<List<XkwPreparationVideoInfo>>> getSpecialNodeVideos(@Field("specialId") String specialId);
}
