/*
 * Declares the Retrofit endpoints behind paper downloading, each a form-encoded POST returning an
 * Observable of BaseModel: the filter options for a user, the regions under a parent id, and a
 * filtered, sorted and paged paper list.
 */
package com.fenvorix.spk.mvp.paperdownload;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.DataFiltersModel;
import com.fenvorix.spk.model.ExamPaperModel;
import com.fenvorix.spk.model.ExamProvinceRegionModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The twelve String parameters of paperList are bound to form fields by annotation but filled by
 * position in PaperDownloadPresenter. Swapping two of them would therefore send values under the
 * wrong field names without any compile error. When a field value is null, Retrofit leaves that
 * field out of the request body.
 */
public interface PaperDownloadStores {

    /**
     * 筛选条件：省份、年级、学科、试卷类型
     */
    @POST("app/examdownload/u/filters")
    @FormUrlEncoded
    Observable<BaseModel<DataFiltersModel>> filters(@Field("uid") String uid);

    /**
     * 省份下的地区
     */
    @POST("app/examdownload/u/regionList")
    @FormUrlEncoded
    Observable<BaseModel<List<ExamProvinceRegionModel>>> regionList(@Field("parentId") String parentId);

    /**
     * 试卷列表（筛选、排序、分页）
     */
    @POST("app/examdownload/u/paperList")
    @FormUrlEncoded
    Observable<BaseModel<BasePage<ExamPaperModel>>> paperList(@Field("province") String province,
                                                              @Field("city") String city,
                                                              @Field("year") String year,
                                                              @Field("halfYear") String halfYear,
                                                              @Field("paperType") String paperType,
                                                              @Field("subject") String subject,
                                                              @Field("sort") String sort,
                                                              @Field("defaultValue") String defaultValue,
                                                              @Field("tag") String tag,
                                                              @Field("keyword") String keyword,
                                                              @Field("source") String source,
                                                              @Field("hint") String hint,
                                                              @Field("pageNo") int pageNo,
                                                              @Field("pageSize") int pageSize);
}
