/*
 * Declares the Retrofit form-POST endpoints behind Home1Presenter: the banner list and two
 * requests under the app/xkw path.
 */
package com.fenvorix.spk.mvp.home1;

import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwKbAndVerInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Home1Stores {
    @FormUrlEncoded
    @POST("app/article/u/bannerList")
    Observable<BaseModel<List<BannerInfo>>> getBannerList(@Field("appexpId") String applicationId);

    /**
     * Combined textbook and version query. It is the only paged endpoint here, and it omits the
     * appexpId field that the banner request sends.
     */
    @FormUrlEncoded
    @POST("app/xkw/u/textbooksAndVersionsList")
    Observable<BaseModel<XkwKbAndVerInfo>> getXkwKbList(
            @Field("courseId") String courseSystemId,
            @Field("gradeId") String classGradeId,
            @Field("subjectId") String subjectId,
            @Field("pageNo") int pageNo,
            @Field("pageSize") int pageSize);

    /**
     * Course list keyed by stage: the caller's courseSystemId is posted in the stageId field.
     */
    @FormUrlEncoded
    @POST("app/xkw/u/courseList")
    Observable<BaseModel<List<XkwXkInfo>>> getXkwKmList(@Field("stageId") String courseSystemId);
}
