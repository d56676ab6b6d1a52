package com.fenvorix.spk.mvp.poetry;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.CaodaiBean;
import com.fenvorix.spk.model.FormBean;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.model.PoetryAppreciateBean;
import com.fenvorix.spk.model.PoetryBean;
import com.fenvorix.spk.model.PoetryDesBean;
import com.fenvorix.spk.model.PoetryTypeBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 古诗词
 */
public interface PoetryStores {

    /**
     * 诗词类型（含子类型）
     */
    @POST("app/poetry/u/typeList")
    @FormUrlEncoded
    Observable<BaseModel<List<PoetryTypeBean>>> typeList(@Field("uid") String uid);

    /**
     * 一个类型的分组及各组诗词
     */
    @POST("app/poetry/u/typeContentList")
    @FormUrlEncoded
    Observable<BaseModel<List<PoetryTypeBean>>> typeContentList(@Field("typeId") String typeId);

    /**
     * 朝代
     */
    @POST("app/poetry/u/chaodaiList")
    @FormUrlEncoded
    Observable<BaseModel<List<CaodaiBean>>> chaodaiList(@Field("uid") String uid);

    /**
     * 诗人（按朝代、姓名，分页）
     */
    @POST("app/poetry/u/authorList")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<PoetBean>>> authorList(@Field("chaodaiId") String chaodaiId, @Field("authorName") String authorName,
                                                       @Field("pageNo") int pageNo);

    /**
     * 诗词形式
     */
    @POST("app/poetry/u/xingshiList")
    @FormUrlEncoded
    Observable<BaseModel<List<FormBean>>> xingshiList(@Field("uid") String uid);

    /**
     * 诗词（按标题关键字、作者、朝代、类型、形式，分页）
     */
    @POST("app/poetry/u/contentList")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<PoetryBean>>> contentList(@Field("title") String title, @Field("authorId") String authorId,
                                                          @Field("chaodaiId") String chaodaiId, @Field("typeId") String typeId,
                                                          @Field("xingshiId") String xingshiId, @Field("pageNo") int pageNo);

    /**
     * 诗词详情
     */
    @POST("app/poetry/u/contentInfo")
    @FormUrlEncoded
    Observable<BaseModel<PoetryDesBean>> contentInfo(@Field("uid") String uid, @Field("id") String id);

    /**
     * 收藏 / 取消收藏
     */
    @POST("app/poetry/u/collect")
    @FormUrlEncoded
    Observable<BaseModel<Object>> collect(@Field("uid") String uid, @Field("contentId") String contentId);

    /**
     * 我收藏的诗词（分页）
     */
    @POST("app/poetry/u/collectList")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<PoetryBean>>> collectList(@Field("uid") String uid, @Field("pageNo") int pageNo);

    /**
     * 诗人简介与赏析
     */
    @POST("app/poetry/u/authorIntroList")
    @FormUrlEncoded
    Observable<BaseModel<List<PoetryAppreciateBean>>> authorIntroList(@Field("authorId") String authorId);
}
