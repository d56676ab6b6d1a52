package com.fenvorix.spk.gankao.mvp;

import com.fenvorix.spk.gankao.model.response.CourseDetailModel;
import com.fenvorix.spk.gankao.model.response.CriteriaModel;
import com.fenvorix.spk.gankao.model.response.GankaoBaseModel;
import com.fenvorix.spk.gankao.model.response.ShowCoursesModel;
import com.fenvorix.spk.gankao.model.response.VideoResourceModel;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The course service (ApiClients.getGankaoService()). Every request carries app_id, timestamp and the sign of
 * ParamSigner over all its other fields.
 */
public interface CommonStores {

    /** Grades with their subjects, and the course types. */
    @POST("criteria/list")
    @FormUrlEncoded
    Observable<GankaoBaseModel<CriteriaModel>> getCriteriaList(@Field("app_id") String appId,
                                                               @Field("timestamp") long timestamp,
                                                               @Field("sign") String sign);

    /** One page of the textbooks of a grade and subject, with their version guides. */
    @POST("course/showCourses")
    @FormUrlEncoded
    Observable<GankaoBaseModel<ShowCoursesModel>> getShowCourses(@Field("grade_id") String gradeId,
                                                                 @Field("subject_id") String subjectId,
                                                                 @Field("course_type") String courseType,
                                                                 @Field("take_number") String takeNumber,
                                                                 @Field("tongbu_xtra") String tongbuXtra,
                                                                 @Field("mediatype") String mediatype,
                                                                 @Field("page") String page,
                                                                 @Field("app_id") String appId,
                                                                 @Field("timestamp") long timestamp,
                                                                 @Field("sign") String sign);

    /** A textbook (course) with its lessons and sections. */
    @POST("course/detail")
    @FormUrlEncoded
    Observable<GankaoBaseModel<CourseDetailModel>> getCourseDetail(@Field("course_id") String courseId,
                                                                   @Field("app_id") String appId,
                                                                   @Field("timestamp") long timestamp,
                                                                   @Field("sign") String sign);

    /** The play URL of a section for the user. */
    @POST("video/resource")
    @FormUrlEncoded
    Observable<GankaoBaseModel<VideoResourceModel>> getVideoResource(@Field("uid") String uid,
                                                                     @Field("course_id") String courseId,
                                                                     @Field("section_id") String sectionId,
                                                                     @Field("app_id") String appId,
                                                                     @Field("timestamp") long timestamp,
                                                                     @Field("sign") String sign);
}
