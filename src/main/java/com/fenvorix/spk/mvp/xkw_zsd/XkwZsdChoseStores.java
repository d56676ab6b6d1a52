/*
 * Retrofit declarations of three POST endpoints under app/xkw/u, each returning an RxJava
 * Observable of a BaseModel-wrapped list; the presenter in this package calls the subject (by
 * stageId) and knowledge-point (by courseId) ones.
 */
package com.fenvorix.spk.mvp.xkw_zsd;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwNjInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.model.xkw.XkwZsdInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface XkwZsdChoseStores {
    /**
     * Stages, each with its grades as children. No form fields.
     */
    @POST("app/xkw/u/stageList")
    Observable<BaseModel<List<XkwNjInfo>>> xkwNjList();

    @FormUrlEncoded
    @POST("app/xkw/u/courseList")
    Observable<BaseModel<List<XkwXkInfo>>> getXkwKmList(@Field("stageId") String stageId);

    @FormUrlEncoded
    @POST("app/xkw/u/kpointList")
    Observable<BaseModel<List<XkwZsdInfo>>> getXkwZsdList(@Field("courseId") String courseId);
}
