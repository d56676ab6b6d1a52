/*
 * Declares the two Retrofit form POST calls behind the practice screen: the user's type tree by
 * uid, and a knowledge tree by type id.
 */
package com.fenvorix.spk.mvp.practice;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PracticeTabModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Both calls share one reply shape, a list of PracticeTabModel.
 */
public interface PracticeStores {

    /**
     * 练习类型树（与 PracticeFragment 的 exTypeTree 同一接口）
     */
    @POST("app/exam/u/exTypeTree")
    @FormUrlEncoded
    Observable<BaseModel<List<PracticeTabModel>>> exTypeTree(@Field("uid") String uid);

    /**
     * 某练习类型下的知识点树（年级 → 科目 → 知识点）
     */
    @POST("app/exam/u/exKnowTree")
    @FormUrlEncoded
    Observable<BaseModel<List<PracticeTabModel>>> exKnowTree(@Field("id") String id);
}
