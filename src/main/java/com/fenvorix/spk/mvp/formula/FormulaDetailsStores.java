/*
 * Retrofit service that posts a formula id as the form field id and returns an untyped BaseModel.
 */
package com.fenvorix.spk.mvp.formula;

import com.fenvorix.spk.model.BaseModel;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FormulaDetailsStores {

    /**
     * 获取公式详情
     */
    @POST("app/formula/u/formulaInfo")
    @FormUrlEncoded
    Observable<BaseModel> formulaInfo(@Field("id") String id);
}
