/*
 * Declares the form-encoded POST calls for chapter practice. Two return a question list for the
 * user, one by exam id and one by practice record id. A third saves a single answer with its
 * correctness flag. All take the uid as a form field and return Observables of BaseModel. Both
 * lists use the same QuestionInfo type, so one observer in the presenter handles either.
 */
package com.fenvorix.spk.mvp.synpractice;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.QuestionInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface QuestionPageStores {

    /**
     * 章节练习的题目（母题 levelId=0，其后为子题）
     */
    @POST("app/synpractice/u/questionPage")
    @FormUrlEncoded
    Observable<BaseModel<List<QuestionInfo>>> questionPage(@Field("uid") String uid, @Field("examId") String examId);

    /**
     * 一条练习记录的题目，带作答和批改结果
     */
    @POST("app/synpractice/u/parentQuestionList")
    @FormUrlEncoded
    Observable<BaseModel<List<QuestionInfo>>> parentQuestionList(@Field("uid") String uid, @Field("recordId") String recordId);

    /**
     * 保存一题的作答
     */
    @POST("app/synpractice/u/saveMemberAnswer")
    @FormUrlEncoded
    Observable<BaseModel<Object>> saveMemberAnswer(@Field("uid") String uid,
                                                   @Field("examId") String examId,
                                                   @Field("questionId") String questionId,
                                                   @Field("answer") String answer,
                                                   @Field("isCorrect") int isCorrect);
}
