/*
 * Retrofit service for the hot exam-paper list; the call posts pageNo and pageSize as form fields
 * and returns an RxJava Observable of one paged reply.
 */
package com.fenvorix.spk.mvp.exampaper;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TestPaperStores {
    /**
     * 获取热门文档下载列表
     */
    @POST("app/examdownload/u/hotList")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<ExamPaperModel>>> getHotList(@Field("pageNo") int pageNo,
                                                               @Field("pageSize") int pageSize);
}
