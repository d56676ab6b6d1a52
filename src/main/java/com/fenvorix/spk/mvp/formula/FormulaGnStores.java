/*
 * Retrofit service that posts a parent id as the form field pId and returns the list of child
 * FormulaNjBean categories.
 */
package com.fenvorix.spk.mvp.formula;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FormulaGnStores {

    /**
     * 获取子类目
     */
    @POST("app/formula/u/categoryTree")
    @FormUrlEncoded
    Observable<BaseModel<List<FormulaNjBean>>> categoryTree(@Field("pId") String pId);
}
