/*
 * Declares the single form POST that fetches one model essay by its id as a BaseModel of
 * ModelTextBean. CompositionDesPresenter.getDetails uses it.
 */
package com.fenvorix.spk.mvp.composition;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.ModelTextBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CompositionDesStores {

    /**
     * 范文详情（全文和老师点评）
     */
    @POST("app/composition/u/modelTextInfo")
    @FormUrlEncoded
    Observable<BaseModel<ModelTextBean>> modelTextInfo(@Field("id") String id);
}
