/*
 * Retrofit service for the AI chat endpoints under app/aiChat/u; each method returns an RxJava
 * Observable of the BaseModel envelope. The reads cover the remaining question count, the paged
 * chats of one type and the paged records of one chat. The writes save a user question, with or
 * without images, and an AI reply; each write answers with the stored AiRecordInfo. Every method
 * except the image upload posts form-encoded fields.
 */
package com.fenvorix.spk.mvp.aichat;

import com.fenvorix.spk.doubao.bean.AiRecordInfo;
import com.fenvorix.spk.doubao.bean.QuestionStateInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AiChatStores {

    /**
     * 剩余提问次数
     */
    @POST("app/aiChat/u/questionState")
    @FormUrlEncoded
    Observable<BaseModel<QuestionStateInfo>> questionState(@Field("uid") String uid);

    /**
     * 某次对话的全部记录
     */
    @POST("app/aiChat/u/chatRecordPage")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<AiRecordInfo>>> chatRecordPage(@Field("uid") String uid, @Field("chatId") String chatId,
                                                                @Field("pageNo") int pageNo, @Field("pageSize") int pageSize);

    /**
     * 某种模式的对话列表（学习记录）
     */
    @POST("app/aiChat/u/chatPage")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<AiRecordInfo>>> chatPage(@Field("uid") String uid, @Field("chatType") String chatType,
                                                          @Field("pageNo") int pageNo, @Field("pageSize") int pageSize);

    /**
     * 保存用户提问
     */
    @POST("app/aiChat/u/saveUserMessage")
    @FormUrlEncoded
    Observable<BaseModel<AiRecordInfo>> saveUserMessage(@Field("uid") String uid, @Field("chatType") String chatType,
                                                        @Field("userContent") String userContent, @Field("chatId") String chatId,
                                                        @Field("chatTitle") String chatTitle, @Field("chatSubTitle") String chatSubTitle);

    /**
     * 保存带图片的用户提问
     */
    @POST("app/aiChat/u/saveUserMessageWithImages")
    @Multipart
    Observable<BaseModel<AiRecordInfo>> saveUserMessageWithImages(@Part("uid") RequestBody uid, @Part("chatType") RequestBody chatType,
                                                                  @Part("userContent") RequestBody userContent, @Part("chatId") RequestBody chatId,
                                                                  @Part("chatTitle") RequestBody chatTitle, @Part("chatSubTitle") RequestBody chatSubTitle,
                                                                  @Part List<MultipartBody.Part> files);

    /**
     * 保存 AI 回复
     */
    @POST("app/aiChat/u/saveAiMessage")
    @FormUrlEncoded
    Observable<BaseModel<AiRecordInfo>> saveAiMessage(@Field("uid") String uid, @Field("chatType") String chatType,
                                                      @Field("aiReply") String aiReply, @Field("lastResponseId") String lastResponseId,
                                                      @Field("chatId") String chatId, @Field("chatTitle") String chatTitle,
                                                      @Field("chatSubTitle") String chatSubTitle);
}
