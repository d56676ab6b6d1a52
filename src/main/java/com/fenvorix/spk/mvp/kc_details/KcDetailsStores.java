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
}
