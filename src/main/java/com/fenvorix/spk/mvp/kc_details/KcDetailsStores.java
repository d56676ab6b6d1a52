package com.fenvorix.spk.mvp.kc_details;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.KcKsInfo;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface KcDetailsStores {
    /**
     * A micro-lesson course and one page of its lessons (课时).
     */
    @FormUrlEncoded
    @POST("app/evideo/u/courseDetail")
    Observable<BaseModel<KcKsInfo>> getCourseDetail(@Field("appexpId") String applicationId,
                                                    @Field("id") String courseId,
                                                    @Field("pageNo") int pageNo,
                                                    @Field("pageSize") int pageSize);

    /**
     * The play address of a lesson; the server keeps the course in the user's study record of the day.
     */
    @FormUrlEncoded
    @POST("app/evideo/u/videoPlayUrl")
    Observable<BaseModel<String>> getPlayUrl(@Field("uid") String uid, @Field("courseId") String courseId,
                                             @Field("id") String lessonId);

    /** Whether the user keeps the course in favourites. */
    @FormUrlEncoded
    @POST("app/collection/u/favoriteStatus")
    Observable<BaseModel<Boolean>> favoriteStatus(@Field("uid") String uid, @Field("id") String courseId);

    /** Adds or removes the course in favourites; answers the new state. */
    @FormUrlEncoded
    @POST("app/collection/u/toggleFavorite")
    Observable<BaseModel<Boolean>> toggleFavorite(@Field("uid") String uid, @Field("id") String courseId);
}
