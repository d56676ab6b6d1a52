/*
 * Declares the Retrofit form POST calls behind the collection screens: a user's course list
 * filtered by tag, category and type, the favourite textbooks, and the favourite exam papers. Each
 * call returns an RxJava Observable of BaseModel wrapping a BasePage of items, and each sends
 * pageNo and pageSize as form fields.
 */
package com.fenvorix.spk.mvp.collection;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;
import com.fenvorix.spk.model.GkFavoriteBookModel;
import com.fenvorix.spk.model.KbInfo;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CollectionStores {

    /**
     * 用户的课程列表：tag 1 学习记录（category 为日期 yyyy-MM-dd），tag 2 收藏；type 2 课程
     */
    @POST("app/collection/u/listCollection")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<KbInfo>>> listCollection(@Field("uid") String uid, @Field("tag") String tag,
                                                           @Field("category") String category,
                                                           @Field("type") String type,
                                                           @Field("pageNo") int pageNo,
                                                           @Field("pageSize") int pageSize);

    /**
     * 收藏的教材（课程播放页收藏）
     */
    @POST("app/gkbook/u/favoriteList")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<GkFavoriteBookModel>>> gkbookList(@Field("uid") String uid,
                                                                   @Field("pageNo") int pageNo,
                                                                   @Field("pageSize") int pageSize);

    /**
     * 收藏的试卷（试卷详情收藏）
     */
    @POST("app/examdownload/u/favoriteList")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<ExamPaperModel>>> paperList(@Field("uid") String uid,
                                                             @Field("pageNo") int pageNo,
                                                             @Field("pageSize") int pageSize);
}
