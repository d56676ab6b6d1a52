/*
 * Declares the Retrofit form-encoded POST call for the paper search: keyword, page number and page
 * size go as form fields, and the reply is an Observable of a paged ExamPaperModel result.
 */
package com.fenvorix.spk.mvp.searchpaper;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SearchPaperStores {

    /**
     * 按关键词搜索试卷
     */
    @POST("app/examdownload/u/search")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<ExamPaperModel>>> search(@Field("keyword") String keyword,
                                                           @Field("pageNo") int pageNo,
                                                           @Field("pageSize") int pageSize);
}
