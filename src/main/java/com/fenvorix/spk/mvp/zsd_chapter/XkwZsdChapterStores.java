/*
 * Declares the Retrofit GET endpoint that fetches one knowledge point's details by its kpointId
 * query parameter, as an RxJava Observable.
 */
package com.fenvorix.spk.mvp.zsd_chapter;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwZsdDesInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface XkwZsdChapterStores {

    @GET("app/xkw/u/kpointById")
    Observable<BaseModel<XkwZsdDesInfo>> getXkwZsdZjList(@Query("kpointId") String kpointId);
}
