/*
 * Declares the Retrofit POST calls for the composition screens: the list of years, a page of
 * compositions for one year, one composition's analysis, and the model essays of a composition.
 * Each returns an RxJava Observable of BaseModel. yearsList sends no fields, so it carries no
 * @FormUrlEncoded; the other three post form fields.
 */
package com.fenvorix.spk.mvp.composition;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.CompositionBean;
import com.fenvorix.spk.model.ModelTextBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * CompositionPresenter calls all four methods through getAppStores(). modelTextList sends its id
 * as essayId, whereas compositionInfo sends its argument as id.
 */
public interface CompositionStores {

    /**
     * 高考作文年份（无参数，不是表单请求）
     */
    @POST("app/composition/u/yearsList")
    Observable<BaseModel<List<String>>> yearsList();

    /**
     * 某年的高考作文（分页）
     */
    @POST("app/composition/u/list")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<CompositionBean>>> compositionList(@Field("years") String years,
                                                                     @Field("pageNo") int pageNo,
                                                                     @Field("pageSize") int pageSize);

    /**
     * 作文解析
     */
    @POST("app/composition/u/info")
    @FormUrlEncoded
    Observable<BaseModel<CompositionBean>> compositionInfo(@Field("id") String id);

    /**
     * 作文的范文列表
     */
    @POST("app/composition/u/modelTextList")
    @FormUrlEncoded
    Observable<BaseModel<List<ModelTextBean>>> modelTextList(@Field("essayId") String essayId);
}
