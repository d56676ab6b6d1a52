/*
 * Declares the Retrofit form POST calls for past papers: the filter menu for a uid, and a
 * filtered, paged paper list.
 */
package com.fenvorix.spk.mvp.question;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PaperListModel;
import com.fenvorix.spk.model.PaperMenuListModel;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface QuestionListStores {

    /**
     * 真题筛选菜单（地区、年份、试卷类型、科目）
     */
    @POST("app/question/u/paperMenuList")
    @FormUrlEncoded
    Observable<BaseModel<PaperMenuListModel>> paperMenuList(@Field("uid") String uid);

    /**
     * 真题分页列表
     */
    @POST("app/question/u/paperList")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<PaperListModel>>> paperList(@Field("uid") String uid,
                                                             @Field("area") String area,
                                                             @Field("year") String year,
                                                             @Field("paperType") String paperType,
                                                             @Field("courseId") String courseId,
                                                             @Field("keyword") String keyword,
                                                             @Field("pageNo") int pageNo,
                                                             @Field("pageSize") int pageSize);
}
