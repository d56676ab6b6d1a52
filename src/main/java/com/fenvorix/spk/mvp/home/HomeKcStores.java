/*
 * Declares the Retrofit form-POST endpoints behind HomeKcPresenter: a paged course list plus two
 * category queries that both decode to a list of NjInfo.
 */
package com.fenvorix.spk.mvp.home;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;
import com.fenvorix.spk.model.NjInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HomeKcStores {
    @FormUrlEncoded
    @POST("app/evideo/u/listCourseList")
    Observable<BaseModel<BasePage<KbInfo>>> getKbList(
            @Field("appexpId") String applicationId,
            @Field("pid") String subjectId,
            @Field("name") String editionId, @Field("pageNo") int pageNo,
            @Field("pageSize") int pageSize);

    /**
     * Fetches the categories beneath one parent. The caller's courseSystemId is sent in the pid
     * field, the same field name the course list uses for its subject id.
     */
    @FormUrlEncoded
    @POST("app/evideo/u/listCourseCategory")
    Observable<BaseModel<List<NjInfo>>> getKcList(
            @Field("appexpId") String applicationId,
            @Field("pid") String courseSystemId);

    /**
     * Category tree request carrying only the app id, with no paging fields.
     */
    @FormUrlEncoded
    @POST("app/evideo/u/treeCourseCategory")
    Observable<BaseModel<List<NjInfo>>> njList(@Field("appexpId") String applicationId);
}
