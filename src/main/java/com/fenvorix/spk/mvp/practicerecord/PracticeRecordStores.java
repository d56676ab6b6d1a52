/*
 * Declares the Retrofit form POST calls for synchronized-practice records: the subjects for a uid,
 * and one page of records for a uid and course id.
 */
package com.fenvorix.spk.mvp.practicerecord;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PracticeRecordInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * pageNo and pageSize are primitive ints and so are always sent; the presenter passes 1 and 20.
 */
public interface PracticeRecordStores {

    /**
     * 同步练习的科目
     */
    @POST("app/synpractice/u/subjectList")
    @FormUrlEncoded
    Observable<BaseModel<List<XkwXkInfo>>> subjectList(@Field("uid") String uid);

    /**
     * 某科目的练习记录
     */
    @POST("app/synpractice/u/recordList")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<PracticeRecordInfo>>> recordList(@Field("uid") String uid,
                                                                   @Field("courseId") String courseId,
                                                                   @Field("pageNo") int pageNo,
                                                                   @Field("pageSize") int pageSize);
}
