/*
 * Declares the Retrofit endpoint for the user's downloaded papers. It is one form-encoded POST
 * that sends uid, pageNo and pageSize, and it returns an Observable of a BaseModel-wrapped page of
 * ExamPaperModel.
 */
package com.fenvorix.spk.mvp.myDownload;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MyDownloadStores {

    /**
     * 我下载过的试卷
     */
    @POST("app/examdownload/u/myDownloads")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<ExamPaperModel>>> myDownloads(@Field("uid") String uid,
                                                                @Field("pageNo") int pageNo,
                                                                @Field("pageSize") int pageSize);
}
