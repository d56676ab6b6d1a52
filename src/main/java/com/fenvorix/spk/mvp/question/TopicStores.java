/*
 * Declares the two Retrofit form POST calls that return a QuestionModel of questions, one for a
 * paper id and one for a practice id.
 */
package com.fenvorix.spk.mvp.question;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.QuestionModel;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TopicStores {

    /**
     * 真题试卷的题目
     */
    @POST("app/question/u/paperTopicList")
    @FormUrlEncoded
    Observable<BaseModel<QuestionModel>> paperTopicList(@Field("id") String id);

    /**
     * 知识点练习的题目
     */
    @POST("app/exam/u/exTopicList")
    @FormUrlEncoded
    Observable<BaseModel<QuestionModel>> exTopicList(@Field("id") String id);
}
